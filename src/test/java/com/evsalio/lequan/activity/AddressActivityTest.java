/*
 * Checks two address lists: AddressActivity, reached by tapping the address row in
 * SettingActivity, and AddressUseActivity, opened directly as checkout would. Both fill an
 * XListView whose adapter wraps the rows with a header and a footer. The helpers therefore read
 * the wrapped adapter for counts and views, while item clicks use list positions that include the
 * header. The signed-in user starts with two addresses, the default first. Deleting, adding and
 * the empty case are checked against the rule's store for user 10001.
 */
package com.evsalio.lequan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.entity.Address;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's addresses: AddressActivity (from Settings) and AddressUseActivity (from checkout). */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    @Before
    public void signIn() {
        mall.signIn("13800138000");
    }

    /** The list's own rows (the XListView adds a header and a footer). */
    private ListAdapter rows(Activity screen) {
        // Positions in the unwrapped adapter start at 0 for the first address; the ListView's own
        // positions are one higher because of the header.
        return ((HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.xlistview)).getAdapter()).getWrappedAdapter();
    }

    private void waitForRows(final Activity screen, final int count) throws Exception {
        mall.idleUntil(count + " addresses", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counting the wrapped adapter leaves out the header and the footer.
                return rows(screen).getCount() == count;
            }
        });
    }

    private String rowText(Activity screen, int position, int id) {
        ListView list = (ListView) screen.findViewById(R.id.xlistview);
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so any
        // position can be read.
        return ((TextView) rows(screen).getView(position, null, list).findViewById(id)).getText().toString();
    }

    private AddressActivity openFromSettings() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_my_address).performClick();
        // The settings row starts AddressActivity; waitForStarted returns that intent, and the
        // test replays it to build the screen.
        Intent intent = mall.waitForStarted(AddressActivity.class);
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        waitForRows(addresses, 2);
        return addresses;
    }

    @Test
    public void settingsListTheAddressesTheDefaultFirst() throws Exception {
        AddressActivity addresses = openFromSettings();

        assertEquals("张乐", rowText(addresses, 0, R.id.tv_name));
        assertEquals("广东省深圳市南山区科技园路1号", rowText(addresses, 0, R.id.tv_address));
        // Of the two rows, only the default shows tv_tag; the other's tag is INVISIBLE, so it
        // keeps its space.
        assertEquals(View.VISIBLE, rows(addresses).getView(0, null, null).findViewById(R.id.tv_tag).getVisibility());
        assertEquals("13900139000", rowText(addresses, 1, R.id.tv_phone));
        assertEquals("北京市海淀区中关村大街2号", rowText(addresses, 1, R.id.tv_address)); // the city is the province
        assertEquals(View.INVISIBLE, rows(addresses).getView(1, null, null).findViewById(R.id.tv_tag).getVisibility());
    }

    @Test
    public void aLongPressDeletesTheAddressAfterTheConfirmationTillNoneIsLeft() throws Exception {
        AddressActivity addresses = openFromSettings();
        ListView list = (ListView) addresses.findViewById(R.id.xlistview);

        for (int left = 1; left >= 0; left--) {
            // Position 1 is the first address because of the header, so each round deletes
            // whatever address is first until none is left.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
            PopupWindow confirm = shadowOf(mall.app()).getLatestPopupWindow();
            assertEquals("是否确认删除?", ((TextView) confirm.getContentView().findViewById(R.id.tv_prompt)).getText().toString());
            // After confirming, the list reloads, and the store's count must equal the rows shown.
            confirm.getContentView().findViewById(R.id.tv_sure).performClick();
            waitForRows(addresses, left);
            assertEquals(left, mall.store().records("addresses", "10001").size());
        }
        // Once no address is left, the empty note is shown.
        assertEquals(View.VISIBLE, addresses.findViewById(R.id.tv_no_address).getVisibility());
    }

    @Test
    public void aTapEditsTheAddressAndTheAddButtonAddsOneThenTheListReloads() throws Exception {
        AddressActivity addresses = openFromSettings();
        ListView list = (ListView) addresses.findViewById(R.id.xlistview);

        // List position 2 is the second address, id 2, which is opened with the update flag.
        list.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult edit = shadowOf(addresses).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("update", edit.intent.getStringExtra("flag"));
        assertEquals("2", ((Address) edit.intent.getSerializableExtra("address")).getId());

        addresses.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(addresses).getNextStartedActivityForResult();
        assertEquals("add", add.intent.getStringExtra("flag"));
        // deepCopy keeps the original record untouched when its id is overwritten.
        JsonObject added = mall.store().records("addresses", "10001").get(1).deepCopy();
        added.addProperty("id", "3");
        mall.store().records("addresses").add(added); // as the add screen stores it
        // RESULT_OK from the add screen makes the list reload, and the third address appears.
        shadowOf(addresses).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        waitForRows(addresses, 3);
    }

    @Test
    public void checkoutsListAddsAnAddressAndHandsTheChosenOneBack() throws Exception {
        AddressUseActivity use = Robolectric.buildActivity(AddressUseActivity.class).setup().get();
        waitForRows(use, 2);

        use.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(use).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("add", add.intent.getStringExtra("flag"));

        ListView list = (ListView) use.findViewById(R.id.xlistview);
        // Position 1 is the first address, id 1. Here a tap hands it back with RESULT_OK and
        // finishes the screen instead of opening an editor.
        list.performItemClick(null, 1, 0);
        assertTrue(use.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(use).getResultCode());
        assertEquals("1", ((Address) shadowOf(use).getResultIntent().getSerializableExtra("address")).getId());
    }

    @Test
    public void checkoutsListShowsTheEmptyNoteWithoutAddresses() throws Exception {
        // Clearing every address before the screen opens makes its first load come back empty.
        mall.store().records("addresses").clear();
        final AddressUseActivity use = Robolectric.buildActivity(AddressUseActivity.class).setup().get();
        mall.idleUntil("the empty note", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return use.findViewById(R.id.tv_no_address).getVisibility() == View.VISIBLE;
            }
        });
    }
}
