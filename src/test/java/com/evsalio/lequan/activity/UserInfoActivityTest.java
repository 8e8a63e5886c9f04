/*
 * Drives UserInfoActivity under Robolectric with the MallRule: each test signs in, opens the
 * screen and waits until the profile has loaded, then acts on its rows. Rows that start another
 * screen for a result go through choose, which builds that screen from the asked intent, taps it
 * and hands its result back, because Robolectric only records started activities. Popups, dialogs
 * and toasts are reached through the latest PopupWindow, Dialog and Toast shadows. After saving,
 * the tests read the store and open a second screen to check what was kept.
 */
package com.evsalio.lequan.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's info from Settings: each row's chooser handed back, 完成 stores them, and they show again. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * JUnit makes a new test object per test, so each test gets its own rule; app, signIn, store
     * and idleUntil below all go through it.
     */
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Opens the screen with the flag extra set to normal and returns only once tv_phone shows
     * 13800138000, so no row is tapped before the profile has arrived; every caller has signed in
     * with that number first.
     */
    private UserInfoActivity open() throws Exception {
        Intent intent = new Intent(mall.app(), UserInfoActivity.class).putExtra("flag", "normal");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        mall.idleUntil("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13800138000".equals(text(info, R.id.tv_phone));
            }
        });
        return info;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the chooser that the row starts for a result, taps its items, and hands its result back. */
    private <T extends Activity> T choose(Activity info, int row, Class<T> chooser, int list, int... items) throws Exception {
        info.findViewById(row).performClick();
        // Robolectric records the started intent instead of launching it; this takes the next
        // recorded one, which must name the chooser class the row was expected to start.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(chooser.getName(), asked.intent.getComponent().getClassName());
        // The chooser is built from that very intent, so it sees the extras the row sent.
        T screen = Robolectric.buildActivity(chooser, asked.intent).setup().get();
        for (int item : items) {
            shadowOf((ListView) screen.findViewById(list)).performItemClick(item);
        }
        // A chooser that already finished on the taps needs no confirm; any other is confirmed
        // with btn_sure and waited on until it finishes, so its result code and intent are set
        // before they are read.
        if (!screen.isFinishing()) {
            screen.findViewById(R.id.btn_sure).performClick();
            final T waiting = screen;
            mall.idleUntil("the chooser's answer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return waiting.isFinishing();
                }
            });
        }
        // Hands the chooser's result back as if the system returned it, which runs
        // UserInfoActivity's result handling for that row.
        shadowOf(info).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void eachRowIsHandedBackStoredAndShownAgain() throws Exception {
        mall.signIn("13800138000");
        final UserInfoActivity info = open();

        // The nickname row opens a popup rather than a screen; its edit box is filled and tv_sure
        // confirms it.
        info.findViewById(R.id.ll_nickname).performClick();
        PopupWindow popup = shadowOf(mall.app()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.edit)).setText("小乐");
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        // Position 1 of the sex list is expected to show 女 and be stored as 2, position 2 of the
        // skin types to show 敏感肌 and be stored as 3: each stored value is the position plus one.
        choose(info, R.id.ll_sex, ListChooseActivity.class, R.id.lv_choose, 1);
        choose(info, R.id.ll_skintype, ListChooseActivity.class, R.id.lv_choose, 2);
        // The first item of lv_city is tapped three times; the test then relies only on the
        // province extra of the chooser's answer.
        ChangeCityActivity city = choose(info, R.id.ll_place, ChangeCityActivity.class, R.id.lv_city, 0, 0, 0);
        String place = shadowOf(city).getResultIntent().getStringExtra("province");
        info.findViewById(R.id.ll_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1990, 2, 5) is 5 March 1990, expected as 1990-3-5
        // without zero padding.
        birthday.updateDate(1990, 2, 5);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that anything the OK button posted has run before the next row
        // is opened.
        shadowOf(Looper.getMainLooper()).idle();
        // Interests at positions 0 and 2 are expected to be stored as the ids 1,3, again position
        // plus one.
        choose(info, R.id.ll_interset, UserInterestActivity.class, R.id.lv_interest, 0, 2);
        assertEquals("小乐 女 敏感肌 1990-3-5", text(info, R.id.tv_nickname) + " " + text(info, R.id.tv_sex) + " "
                + text(info, R.id.tv_skintype) + " " + text(info, R.id.tv_birthday));
        String placeShown = text(info, R.id.tv_place);
        // The shown place must begin with the returned province and have more after it, whatever
        // names the city list holds.
        assertTrue(placeShown, placeShown.startsWith(place) && placeShown.length() > place.length());

        // Pressing btn_sure sends the update; the screen finishing is taken as the sign that the
        // answer came back, and 更新成功 is the toast it leaves.
        info.findViewById(R.id.btn_sure).performClick();
        mall.idleUntil("stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // The nickname is read from the user record, the other fields from the first profiles
        // record of user 10001.
        assertEquals("小乐", mall.store().users.get("10001").nickName);
        JsonObject profile = mall.store().records("profiles", "10001").get(0);
        assertEquals("2 3 1990-3-5 1,3", profile.get("sex").getAsString() + " " + profile.get("skinType").getAsString()
                + " " + profile.get("birthdate").getAsString() + " " + profile.get("interestIds").getAsString());

        // A new screen shares no state with the first one, so matching texts show the values came
        // back from the store.
        UserInfoActivity again = open();
        assertEquals("小乐 女 敏感肌 1990-3-5 " + placeShown, text(again, R.id.tv_nickname) + " " + text(again, R.id.tv_sex)
                + " " + text(again, R.id.tv_skintype) + " " + text(again, R.id.tv_birthday) + " " + text(again, R.id.tv_place));
    }

    @Test
    public void aPickedAndCroppedPictureIsUploaded() throws Exception {
        mall.signIn("13800138000");
        UserInfoActivity info = open();
        // The avatar row opens a popup whose tv_album item starts a pick for result.
        info.findViewById(R.id.ll_avatar).performClick();
        shadowOf(mall.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick with an image URI makes the screen ask for a crop next.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop answers with a 200 by 200 bitmap in the data extra; the test waits for the 上传成功
        // toast before reading the user's image path.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        mall.idleUntil("uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上传成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("/logo/10001_1.jpg", mall.store().users.get("10001").image);
    }

    @Test
    public void aCropAnsweredWithoutItsPictureUploadsNothing() throws Exception {
        mall.signIn("13800138000");
        UserInfoActivity info = open();
        info.findViewById(R.id.ll_avatar).performClick();
        shadowOf(mall.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // This crop answer carries only a crop extra and no data bitmap, so no upload is waited
        // for and the image path is expected to stay /user/10001.png instead of a /logo path.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        assertEquals("/user/10001.png", mall.store().users.get("10001").image);
    }

    @Test
    public void aFutureBirthdayIsRefusedAndASignedOutUserIsToldToSignIn() throws Exception {
        mall.signIn("13800138000");
        UserInfoActivity info = open();
        info.findViewById(R.id.ll_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1 of next year is after today on any day the test runs, so the date must be
        // refused with a toast and tv_birthday left empty.
        birthday.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("生日不能晚于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(info, R.id.tv_birthday));

        // Clearing the store's tokens signs the user out while the open screen is left as it is.
        mall.store().tokens.clear();
        // Built directly rather than through open, which would wait for a phone number that a
        // signed-out screen never shows.
        Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("flag", "normal")).setup();
        mall.idleUntil("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请先登录".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
