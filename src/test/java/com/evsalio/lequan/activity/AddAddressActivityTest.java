/*
 * Drives AddAddressActivity under Robolectric as a signed-in user. Each test fills the fields,
 * chooses a region through a real ChangeCityActivity whose result is fed back, and supplies ID
 * card pictures by answering the gallery pick and crop intents by hand. A test submits through
 * layout_do, waits through MallRule.idleUntil until the screen finishes, then reads the addresses
 * the rule's store keeps under user 10001. That user starts with two addresses, so a new one lands
 * at index 2. All helpers share the screen field, so open must run before any of them.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.entity.Address;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing an address (AddAddressActivity), its region through ChangeCityActivity and the ID card's pictures. */
@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Set by open and read by every helper below, so open has to come first in each test.
     */
    private AddAddressActivity screen;

    @Before
    public void signIn() {
        // The tests then read the records stored under user 10001, which this sign-in owns.
        mall.signIn("13800138000");
    }

    /**
     * The flag extra selects the mode ("add" or "update" in these tests), and the address extra is
     * added only when one is given. setup() runs create, start and resume, so views exist before
     * any findViewById.
     */
    private void open(String flag, Address address) {
        Intent intent = new Intent(mall.app(), AddAddressActivity.class);
        intent.putExtra("flag", flag);
        if (address != null) {
            intent.putExtra("address", address);
        }
        screen = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
    }

    /**
     * Casts the view, so an id that is not an EditText throws ClassCastException.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the region and picks province, city (and district, if given) in ChangeCityActivity, handing its result back. */
    private void chooseRegion(int... positions) {
        // The region field starts ChangeCityActivity for a result. The recorded intent is used
        // both to build the picker and to deliver its result, so the request code matches.
        screen.findViewById(R.id.tv_area).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChangeCityActivity.class.getName(), started.intent.getComponent().getClassName());
        ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, started.intent).setup().get();
        ListView list = (ListView) city.findViewById(R.id.lv_city);
        // Each click goes one level down. For example, (2, 0, 2) picks the third province, its
        // first city and that city's third district.
        for (int position : positions) {
            list.performItemClick(null, position, 0);
        }
        // The picker must finish by itself after the last level; a two-level pick such as (2, 2)
        // ends at a city that has no districts.
        assertTrue(city.isFinishing());
        // Passes the picker's own result code and intent back to the address screen, as the system
        // would when the picker finishes.
        shadowOf(screen).receiveResult(started.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

    /** Takes an ID card side's picture from the gallery, as the gallery and the crop screen hand it back. */
    private void pictureFromGallery(int side) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // an earlier chooser's closing
        screen.findViewById(side).performClick();
        // Clicking a side opens a chooser popup with album and camera entries; the album entry
        // starts the gallery pick.
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Each side has its own request code, which is how the result is routed to the front or
        // the back picture.
        assertEquals(side == R.id.iv_positive ? AddAddressActivity.REQUEST_PICK_POSITIVE : AddAddressActivity.REQUEST_PICK_NEGATIVE,
                pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The URI ends in the side's view id, so the two sides hand back different URIs.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + side)));
        // A successful pick makes the screen start the crop action at once. The test answers it
        // with a 200 by 200 bitmap in the data extra, the size that outputX asks for.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A different colour per side makes the two pictures differ.
        cropped.eraseColor(side == R.id.iv_positive ? 0xffcc3333 : 0xff3333cc);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals("选择成功", ShadowToast.getTextOfLatestToast());
    }

    private void waitForFinish() throws Exception {
        // Save runs off the main thread, so the loop idles until the screen finishes. RESULT_OK is
        // what the list screen reloads on.
        mall.idleUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aNewDefaultAddressWithItsRegionAndIdCardPicturesIsStored() throws Exception {
        open("add", null);
        assertEquals("新增收货地址", text(R.id.tv_header));
        type(R.id.et_name, "王新");
        type(R.id.et_phone, "13700137000");
        chooseRegion(2, 0, 2); // 广东省 广州市 天河区
        assertEquals("广东省广州市天河区", text(R.id.tv_area));
        type(R.id.et_address, "体育西路3号");
        type(R.id.et_id_num, "440101199001011234");
        pictureFromGallery(R.id.iv_positive);
        pictureFromGallery(R.id.iv_negative);
        // A single tap on the toggle marks the new address as default.
        screen.findViewById(R.id.iv_is_default).performClick();

        screen.findViewById(R.id.layout_do).performClick();
        waitForFinish();
        // New records are appended, so the new address is third after the two present at the
        // start.
        List<JsonObject> addresses = mall.store().records("addresses", "10001");
        assertEquals(3, addresses.size());
        JsonObject added = addresses.get(2);
        assertEquals("王新", added.get("consigneeName").getAsString());
        assertEquals("广州市", added.get("cityName").getAsString());
        assertEquals("天河区", added.get("areaName").getAsString());
        assertEquals("440101199001011234", added.get("idCard").getAsString());
        // The stored values are paths under /idcard/, not the picked content URIs.
        assertTrue(added.get("plusCardImage").getAsString().startsWith("/idcard/"));
        assertTrue(added.get("antiCardImage").getAsString().startsWith("/idcard/"));
        assertEquals(1, added.get("is_default").getAsInt());
        // Setting a new default clears the flag on the earlier default.
        assertEquals(0, addresses.get(0).get("is_default").getAsInt()); // the default before
    }

    @Test
    public void theIdCardPicturesSentAreNotLeftOnTheSharedStorage() throws Exception {
        open("add", null);
        type(R.id.et_name, "王新");
        type(R.id.et_phone, "13700137000");
        chooseRegion(2, 0, 2);
        type(R.id.et_address, "体育西路3号");
        pictureFromGallery(R.id.iv_positive);
        pictureFromGallery(R.id.iv_negative);
        screen.findViewById(R.id.layout_do).performClick();
        waitForFinish();
        // The front picture's temporary file is on external storage and the back's is in the cache
        // dir; both must be gone once the save is done.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp1.jpg").exists());
        assertFalse(new File(screen.getCacheDir(), "temp2.jpg").exists());
    }

    @Test
    public void aCityWithoutDistrictsIsStoredAsTheProvincesDistrict() throws Exception {
        open("add", null);
        type(R.id.et_name, "赵东");
        type(R.id.et_phone, "13600136000");
        chooseRegion(2, 2); // 广东省 东莞市, which has no districts
        assertEquals("广东省东莞市", text(R.id.tv_area));
        type(R.id.et_address, "南城路4号");

        screen.findViewById(R.id.layout_do).performClick();
        waitForFinish();
        JsonObject added = mall.store().records("addresses", "10001").get(2);
        // With no district level the names shift up one: the province is stored as cityName and
        // the city as areaName.
        assertEquals("广东省", added.get("cityName").getAsString());
        assertEquals("东莞市", added.get("areaName").getAsString());
        // Without the default tap is_default stays 0, and without pictures plusCardImage is an
        // empty string.
        assertEquals(0, added.get("is_default").getAsInt());
        assertEquals("", added.get("plusCardImage").getAsString());
    }

    @Test
    public void editingChangesTheStoredAddress() throws Exception {
        // The test keeps the store's own JsonObject, so the asserts after saving read the live
        // record that the update changes.
        JsonObject stored = mall.store().records("addresses", "10001").get(1);
        open("update", new Gson().fromJson(stored, Address.class));
        assertEquals("李全", text(R.id.et_name));
        // The area text joins province, city and district, even where the city repeats the
        // province.
        assertEquals("北京市北京市海淀区", text(R.id.tv_area));

        type(R.id.et_name, "李全新");
        screen.findViewById(R.id.layout_do).performClick();
        waitForFinish();
        assertEquals("李全新", stored.get("consigneeName").getAsString());
        assertEquals("海淀区", stored.get("areaName").getAsString());
        // An update changes the existing record and adds none, so the count stays at two.
        assertEquals(2, mall.store().records("addresses", "10001").size());
    }

    @Test
    public void aCropAnsweredWithoutDataLeavesTheSideUnchosen() throws Exception {
        open("add", null);
        // This is the first chooser in the test, so no idle is needed before it, unlike in
        // pictureFromGallery.
        screen.findViewById(R.id.iv_negative).performClick();
        shadowOf(mall.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // A crop result with no data intent must not count as a picture, so the success toast
        // never appears.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertFalse("选择成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBackSideIsPhotographedWithTheCameraPermission() throws Exception {
        // Both the CAMERA grant and mounted external storage are set before the screen opens.
        shadowOf(mall.app()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("add", null);
        screen.findViewById(R.id.iv_negative).performClick();
        shadowOf(mall.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        // The back side's camera request has its own code, apart from the gallery codes.
        assertEquals(AddAddressActivity.REQUEST_CAMERA_NEGATIVE, capture.requestCode);
    }

    @Test
    public void anEmptyNameOrAWrongPhoneIsNotSent() throws Exception {
        open("add", null);
        // With the name empty, the consignee prompt comes first even though the phone is valid.
        type(R.id.et_phone, "13700137000");
        screen.findViewById(R.id.layout_do).performClick();
        assertEquals(screen.getString(R.string.please_enter_the_consignee), ShadowToast.getTextOfLatestToast());

        type(R.id.et_name, "王新");
        // Seven digits fail the local phone check. Neither attempt sends anything, so the store
        // keeps its two records.
        type(R.id.et_phone, "1370013");
        screen.findViewById(R.id.layout_do).performClick();
        assertEquals(screen.getString(R.string.please_enter_the_correct_phone_number), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(2, mall.store().records("addresses", "10001").size());
    }

    @Test
    public void anAddressTheStandInRefusesShowsItsMessage() throws Exception {
        open("add", null);
        type(R.id.et_name, "王新");
        type(R.id.et_phone, "23700137000"); // eleven digits, but no mobile number
        chooseRegion(0, 0, 0);
        type(R.id.et_address, "东四1号");

        screen.findViewById(R.id.layout_do).performClick();
        // The number passes the local check, so the request goes out. The refusal arrives later as
        // a toast carrying the server's message, which is why the test waits instead of asserting
        // at once.
        mall.idleUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused save leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
