/*
 * Tests the group-buying flow across GroupBuyingActivity, GroupDetailActivity and
 * GroupAccountActivity, passing each screen the intent the previous one started. The rule supplies
 * sign-in, a store of records that the tests read and edit, and waits for toasts and started
 * activities. The join test follows the whole path: detail screen, token popup, checkout with an
 * address placed in the store, then a new order record and the payment screen. Helpers open a
 * detail screen by groupBuyId, type a token into the popup, and wait for a view to show a text.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group buying: the groups, joining with a token or starting a group, and the group's checkout into an order. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyingActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Test
    public void theGroupBuysAndMineThenOneOpensItsDetail() throws Exception {
        // A flag of 0 lists every group buy. The flag 1 screen at 160 lists only the signed-in
        // user's.
        GroupBuyingActivity all = Robolectric.buildActivity(GroupBuyingActivity.class, new Intent().putExtra("flag", 0)).setup().get();
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.recyclerview);
        mall.idleUntil("the group buys", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // The holder is created and bound by hand, so the first row can be read without relying on
        // layout.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        assertEquals("3人拼团价", ((TextView) first.itemView.findViewById(R.id.tv_people_num)).getText().toString());
        first.itemView.performClick();
        // A row tap passes that row's groupBuyId to the detail screen.
        assertEquals("gb1", mall.waitForStarted(GroupDetailActivity.class).getStringExtra("groupBuyId"));

        // Sign-in comes before the flag 1 screen is built, so its list loads for that user.
        mall.signIn("13800138001");
        GroupBuyingActivity mine = Robolectric.buildActivity(GroupBuyingActivity.class, new Intent().putExtra("flag", 1)).setup().get();
        final RecyclerView myList = (RecyclerView) mine.findViewById(R.id.recyclerview);
        mall.idleUntil("my group buys", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return myList.getAdapter().getItemCount() == 1;
            }
        });
    }

    @Test
    public void joinWithTheTokenThenBuyIntoAnOrder() throws Exception {
        mall.signIn("13800138000");
        final GroupDetailActivity detail = open("gb1");
        // The member count is awaited first so the button text is read only after the group has
        // loaded.
        waitForText(detail, R.id.tv_people_num_bot, "已经有2人参团");
        assertEquals("我有口令\n我要参团", text(detail, R.id.tv_buy));

        // A wrong token gives a toast and leaves the group as it was, so the right token can still
        // be entered.
        enterToken(detail, "000000");
        mall.waitForToast("口令错误，请核对后再试");
        enterToken(detail, "518518");
        // Joining turns two members into three, which completes the group, and the buy button
        // switches from token entry to purchase.
        waitForText(detail, R.id.tv_people_num, "该拼团已有3人参团，已经成团。");
        assertEquals("参团成功\n立即购买", text(detail, R.id.tv_buy));

        // Once the user has joined, rl_buy starts the checkout instead of opening the token popup.
        detail.findViewById(R.id.rl_buy).performClick();
        Intent checkout = mall.waitForStarted(GroupAccountActivity.class);
        // The checkout gets the group's own id, G1, not the group-buy id gb1.
        assertEquals("G1", checkout.getStringExtra("groupId"));

        // The checkout builds its consignee line from this record's consigneeName and phone.
        JsonObject address = new JsonObject();
        address.addProperty("id", "a1");
        address.addProperty("userId", "10001");
        address.addProperty("consigneeName", "张三");
        address.addProperty("phone", "13800138000");
        address.addProperty("provinceName", "广东省");
        address.addProperty("cityName", "深圳市");
        address.addProperty("areaName", "南山区");
        address.addProperty("addressDetails", "科技园1号");
        address.addProperty("is_default", 1);
        mall.store().records("addresses").removeAll(mall.store().records("addresses", "10001")); // this one the only one
        mall.store().records("addresses").add(address);
        // The checkout is built from the exact intent the detail screen started, so it carries
        // groupId G1.
        GroupAccountActivity account = Robolectric.buildActivity(GroupAccountActivity.class, checkout).setup().get();
        // The shown total is ￥79, and the order at 213 stores 7900, so amountMoney is kept in
        // hundredths of the displayed price.
        waitForText(account, R.id.tv_total_bot, "应付：￥79");
        assertEquals("收货人：张三      13800138000", text(account, R.id.tv_name_phone));

        // The count before the commit is taken so the new order can be found at index before, the
        // slot a record appended by the commit takes.
        final int before = mall.store().records("orders", "10001").size();
        account.findViewById(R.id.tv_commit).performClick();
        mall.idleUntil("the order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.store().records("orders", "10001").size() == before + 1;
            }
        });
        JsonObject order = mall.store().records("orders", "10001").get(before);
        assertEquals(0, order.get("status").getAsInt());
        assertEquals(7900, order.get("amountMoney").getAsInt());
        assertEquals("1002", order.getAsJsonArray("items").get(0).getAsJsonObject().get("commodityId").getAsString());
        // The payment screen receives the new order's number in orderNosStr.
        assertEquals(order.get("orderNo").getAsString(), mall.waitForStarted(PayWaysActivity.class).getStringExtra("orderNosStr"));
    }

    @Test
    public void startAGroupAndAFullGroupRefusesItsToken() throws Exception {
        mall.signIn("13800138000");
        // gb2 is already full, so entering a token is refused while starting a new group is still
        // offered.
        GroupDetailActivity detail = open("gb2");
        waitForText(detail, R.id.tv_group, "我没有口令\n我要组团");
        enterToken(detail, "262626");
        mall.waitForToast("该团人数已满");

        // Starting a group makes the user its first member and shows the new group's token.
        detail.findViewById(R.id.rl_group).performClick();
        waitForText(detail, R.id.tv_people_num, "该拼团已有1人参团");
        String token = mall.store().records("groups", "10001").get(0).get("groupBuytoken").getAsString();
        // The token shown on screen must equal the one saved on the user's group record.
        assertEquals(token, text(detail, R.id.tv_command));
    }

    @Test
    public void aGroupBuyOpenedAfterOneThatIsGoneShowsItsDetail() throws Exception {
        // The controller is kept so newIntent reaches this same activity instead of a new one.
        ActivityController<GroupDetailActivity> detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("groupBuyId", "gb1")).setup();
        waitForText(detail.get(), R.id.tv_title, "花溪 玻尿酸补水面膜 10片 三人团");
        // An unknown id only gives a toast. The next intent, gb2, must still load its title, so
        // the screen keeps working after a failed lookup.
        detail.newIntent(new Intent().putExtra("groupBuyId", "gb9"));
        mall.waitForToast("该拼团活动不存在");
        detail.newIntent(new Intent().putExtra("groupBuyId", "gb2"));
        waitForText(detail.get(), R.id.tv_title, "南岸牧场 婴儿配方奶粉 1段 两人团");
    }

    private GroupDetailActivity open(String groupBuyId) {
        return Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("groupBuyId", groupBuyId)).setup().get();
    }

    /**
     * rl_buy opens the token popup only while the user has not yet joined. The popup is taken from
     * the application shadow's latest window.
     */
    private void enterToken(GroupDetailActivity detail, String token) {
        detail.findViewById(R.id.rl_buy).performClick();
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ((EditText) content.findViewById(R.id.edit)).setText(token);
        content.findViewById(R.id.tv_sure).performClick();
    }

    /**
     * The null check keeps the wait going while the view is absent, instead of throwing.
     */
    private void waitForText(final android.app.Activity activity, final int id, final String want) throws Exception {
        mall.idleUntil(want, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id) != null && want.equals(text(activity, id));
            }
        });
    }

    /**
     * The view must be a TextView. Any other view fails the cast.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
