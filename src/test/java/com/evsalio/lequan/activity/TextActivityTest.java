/*
 * Starts TextActivity with and without its integer "type" extra: type 1 fills the header and
 * content from the integral_explain and integral_desc strings, while a missing type or type 0
 * finishes the activity at once with the program_exception toast.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * Type 1 keeps the activity open and takes both texts from string resources, not from the
     * intent.
     */
    @Test
    public void typeOneShowsThePointsExplanation() {
        Intent intent = new Intent().putExtra("type", 1);
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.integral_explain),
                ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
        assertEquals(activity.getString(R.string.integral_desc),
                ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aStartWithoutTheTypeFinishesWithTheErrorToast() {
        // No type at all makes setup finish the activity and show the program_exception toast.
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.program_exception), ShadowToast.getTextOfLatestToast());

        // Type 0 is refused the same way; only the finishing is checked here.
        TextActivity typeZero = Robolectric.buildActivity(TextActivity.class, new Intent().putExtra("type", 0)).setup().get();
        assertTrue(typeZero.isFinishing());
    }
}
