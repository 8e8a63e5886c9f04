/*
 * Covers SettingActivity's rows, each test building a fresh screen with settings(). The version
 * check reads the store's version record: at the app's own version the row's text changes and no
 * dialog opens, while a higher version opens an alert with the update info whose positive button
 * starts UpdateService with a download url. Robolectric only records that start, so the test runs
 * the service by hand and waits for the installer. Other tests clear the image loader's disk
 * cache, open the agreement and address screens, and log out, checking the app token, the
 * remembered password and a MainActivity left open.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.util.UpdateService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the version check and the update download, the cache, the agreement, addresses, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void theCurrentVersionIsTheNewest() throws Exception {
        final SettingActivity settings = settings();
        settings.findViewById(R.id.rl_check_update).performClick();
        // The check's answer arrives asynchronously, so the test waits on the row's text; the
        // dialog assertion afterwards confirms that no update was offered.
        mall.idleUntil("the version check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已是最新版本".equals(((TextView) settings.findViewById(R.id.tv_check_update)).getText().toString());
            }
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        // Raising the store's version to 2 makes the check offer an update; updateInfo becomes the
        // dialog's message checked below.
        mall.store().data.getAsJsonObject("version").addProperty("version", 2);
        mall.store().data.getAsJsonObject("version").addProperty("updateInfo", "新增扫码登录");
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_check_update).performClick();
        mall.idleUntil("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增扫码登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button's click posted, so the service start is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent download = shadowOf(settings.getApplication()).getNextStartedService();
        assertEquals("http://h5.mall.example/download/lequan.apk", download.getStringExtra("url"));
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and onStartCommand is called directly.
        UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        // The file the download is expected to write, named after the app in the service's
        // external downloads directory.
        final File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "乐全.apk");
        // The download runs off the main thread; an ACTION_VIEW start is the install request, so
        // once it is seen the file is complete and can be read.
        mall.idleUntil("the installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent install = shadowOf(mall.app()).getNextStartedActivity();
                return install != null && Intent.ACTION_VIEW.equals(install.getAction());
            }
        });
        // The file carries the version and update info set above, so its contents show it came
        // from the version record this test changed.
        assertEquals("乐全 2: 新增扫码登录", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void clearingTheCacheEmptiesTheImagesCache() throws Exception {
        // Puts a 1024-byte file into the image loader's disk cache directory, so clearing has
        // something to remove and its removal can be checked.
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        Files.write(new File(cache, "picture").toPath(), new byte[1024]);
        // Granted before the screen is built, so clearing runs with storage write permission
        // already held.
        shadowOf(mall.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = settings();
        TextView size = (TextView) settings.findViewById(R.id.tv_clear_cache);

        settings.findViewById(R.id.rl_clear_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After clearing, the row shows its prompt instead of a size, and the seeded file is gone
        // from the directory.
        assertEquals("点击清除缓存", size.getText().toString());
        assertFalse(new File(cache, "picture").exists());
    }

    @Test
    public void theAgreementAndTheAddressesOpen() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_service).performClick();
        // The agreement intent is the first start recorded; building the screen from it shows the
        // page counter 1/1.
        Intent agreement = shadowOf(settings.getApplication()).getNextStartedActivity();
        LeQuanServiceActivity service = Robolectric.buildActivity(LeQuanServiceActivity.class, agreement).setup().get();
        assertEquals("1/1", ((TextView) service.findViewById(R.id.tv_c_page)).getText().toString());

        // The recorded starts are consumed in order; the agreement's intent was already taken, so
        // the next one is the address screen's.
        settings.findViewById(R.id.rl_my_address).performClick();
        assertEquals(AddressActivity.class.getName(),
                shadowOf(settings.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutSignsTheUserOutEverywhere() throws Exception {
        mall.signIn("13800138000");
        // Remembers the phone and a password in the user preferences, so logout can be seen to
        // blank the stored password.
        mall.app().getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE).edit()
                .putString("phone", "13800138000").putString("passWord", "E1DB6F0379E148A24BE84916D1457BD0").commit();
        // MainActivity stays open through the logout; the cart and personal tabs are both visited
        // while signed in, so the later checks see views already loaded change without reopening
        // the screen.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_shoppingcart).performClick();
        main.findViewById(R.id.tab_personal).performClick();
        // The personal tab loads the user's nickname asynchronously; waiting for it ensures the
        // tab holds signed-in data before logging out.
        mall.idleUntil("the user's centre", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "乐全用户".equals(((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
            }
        });

        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_logout).performClick();
        // Idles so everything logout posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isFinishing());
        // Logout clears the app's token and overwrites the stored password with "" rather than
        // removing it, since a removed key would read back as the default null.
        assertNull(((MyApplication) mall.app()).getUserToken());
        assertEquals("", mall.app().getSharedPreferences("com.evsalio.lequan.activity_user", Context.MODE_PRIVATE)
                .getString("passWord", null));
        // The still-open MainActivity now shows tv_login and hides ll_buy without being rebuilt.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_buy).getVisibility());
    }
}
