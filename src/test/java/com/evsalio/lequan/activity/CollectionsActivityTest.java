package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.ListView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.Rows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My collections, the goods tab: the goods newest first, one opening its screen, share. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void theGoodsCollectedNewestFirstOpenAndShare() throws Exception {
        mall.signIn("13800138000");
        CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.viewPager).findViewById(R.id.xlistview);
        mall.idleUntil("the goods", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Rows.count(list) == 2;
            }
        });
        assertEquals("花溪 玻尿酸补水面膜 10片", Rows.text(list, 0, R.id.tv_desc));
        assertEquals("￥129", Rows.text(list, 1, R.id.tv_price));

        Rows.tap(list, 1);
        assertEquals("1004", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));

        Rows.view(list, 0).findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(mall.app()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://h5.mall.example/commodity/detail.html?c=1002"));
    }
}
