/*
 * Starts ImageShowerActivity with a list of image URLs and a starting index, then checks the
 * pager's page count and current page and which indicator dot uses the focused drawable. The image
 * loader singleton is set up before each test if it is not already, because this screen starts
 * without the app having done so.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds the screen with start and reads the focused dot through focusedDot.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShowerActivityTest {

    @Before
    public void initImageLoader() {
        // the app initialises the image loader when it starts; this test starts the screen alone
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
    }

    /**
     * putStringArrayListExtra takes an ArrayList, so the varargs are copied into one.
     */
    private ImageShowerActivity start(int index, String... urls) {
        Intent intent = new Intent()
                .putExtra("index", index)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(urls)));
        return Robolectric.buildActivity(ImageShowerActivity.class, intent).setup().get();
    }

    /**
     * Returns the focused dot's index, or -1 if none is focused, and fails if more than one is.
     */
    private int focusedDot(LinearLayout points) {
        int focused = -1;
        for (int i = 0; i < points.getChildCount(); i++) {
            // The drawable's shadow records the resource it was created from, which tells focused
            // and unfocused dots apart.
            int res = shadowOf(((ImageView) points.getChildAt(i)).getDrawable()).getCreatedFromResId();
            if (res == R.drawable.image_shower_focused) {
                assertEquals("one focused dot", -1, focused);
                focused = i;
            }
        }
        return focused;
    }

    @Test
    public void showsTheImagesItIsHandedAtTheGivenPosition() {
        ImageShowerActivity activity = start(1, "http://img.mall.example/a.jpg",
                "http://img.mall.example/b.jpg", "http://img.mall.example/c.jpg");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_pager);
        LinearLayout points = (LinearLayout) activity.findViewById(R.id.layout_points);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, points.getChildCount());
        assertEquals(1, focusedDot(points));

        // The dot is checked right after the page change with no idling, so the indicator has to
        // follow the pager synchronously.
        pager.setCurrentItem(2);
        assertEquals(2, focusedDot(points));
    }

    @Test
    public void aSingleImageHasNoPageIndicator() {
        ImageShowerActivity activity = start(0, "http://img.mall.example/a.jpg");
        // With one image the indicator row is hidden entirely, not left as a single dot.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_points).getVisibility());
    }
}
