/*
 * Runs the scanner end to end without a camera: a barcode or QR bitmap is written as a PNG into a
 * temporary folder and handed to CaptureActivity as if picked from a gallery. scan() opens the
 * home screen, taps its scan icon and builds the scanner from the intent the home screen started.
 * It then taps pick and answers the pick request with the file's URI. When the scanner finishes,
 * its result code and intent are passed back to the home activity, whose handling starts the
 * screen each test waits for. Native graphics mode gives the bitmaps real pixels for the decoder
 * to read.
 */
package com.evsalio.lequan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evsalio.lequan.MallRule;
import com.evsalio.lequan.zxing.CaptureActivity;
import com.evsalio.lequan.zxing.QRCodeUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan (the home scan icon → CaptureActivity, a picture picked): a stocked barcode opens GoodDetailActivity, an
 * unknown one NoCommodityActivity and its recommendations; a QR code with token= SaoLoginActivity (LoginActivity
 * signed out); an http link asks before the browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
    @Rule
    public MallRule mall = new MallRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by each scan(); the link test reads the browser intent from it, so it holds the home
     * screen of the latest scan.
     */
    private MainActivity main;

    /** A picture of the code as a gallery would hand it: a PNG file. */
    private Uri picture(Bitmap bitmap) throws Exception {
        // The file lives under the JUnit temporary folder, which is removed after each test.
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the bars keep their exact black and white edges; the quality of
            // 100 has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private Bitmap barcode(String digits) throws Exception {
        // Encodes the 13 digits as EAN-13 at a requested size of 400 by 200. The loops use the
        // matrix's own width and height rather than the requested ones.
        BitMatrix m = new MultiFormatWriter().encode(digits, BarcodeFormat.EAN_13, 400, 200);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // Each set module becomes a black pixel and each clear one a white pixel.
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Taps the home scan icon, picks the picture in the scanner and hands its result back to the home tab. */
    private CaptureActivity scan(Bitmap code) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera permission is granted before the tap, so the start of the scanner is not held
        // back by a permission request.
        shadowOf(mall.app()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_sao).performClick();
        // The scanner is built from the very intent the home screen started, so its extras are the
        // ones the app sends.
        Intent captureIntent = mall.waitForStarted(CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, captureIntent).setup().get();
        capture.findViewById(R.id.tv_pick).performClick();
        // Reads the request the scanner started for a result and checks that it is a gallery pick.
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers that request as the gallery would, with RESULT_OK and the PNG's URI as data.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(code)));
        // Only a finished scanner has a result for the home screen. When nothing is recognised the
        // scanner stays open and nothing is passed back, which the blank-picture test relies on.
        if (capture.isFinishing()) {
            // Robolectric does not deliver the result by itself, so the scanner's code and intent
            // are handed to the home screen against the original capture intent, matching its
            // request.
            shadowOf(main).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
        return capture;
    }

    @Test
    public void aStockedBarcodeOpensItsCommodity() throws Exception {
        // This barcode is one the store stocks as commodity 1002.
        scan(barcode("6901234560022"));
        assertEquals("1002", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));
    }

    @Test
    public void anUnknownBarcodeOpensNoCommodityWhoseRecommendationsOpenTheirCommodity() throws Exception {
        // A valid EAN-13 that the store lacks leads to the no-commodity screen.
        scan(barcode("6901234560992"));
        Intent none = mall.waitForStarted(NoCommodityActivity.class);
        NoCommodityActivity screen = Robolectric.buildActivity(NoCommodityActivity.class, none).setup().get();
        final GridView grid = (GridView) screen.findViewById(R.id.mGridView);
        mall.idleUntil("the recommendations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the six recommendations, loaded after the screen opens, are in the
                // grid.
                return grid.getAdapter().getCount() == 6;
            }
        });
        // Position 0, the first recommendation, is commodity 1005.
        grid.performItemClick(null, 0, 0);
        assertEquals("1005", mall.waitForStarted(GoodDetailActivity.class).getStringExtra("commodityId"));
    }

    @Test
    public void aLoginQrCodeOpensTheScanLoginOrTheLoginWhenSignedOut() throws Exception {
        // Signed out, a QR code holding token= goes to the login.
        scan(QRCodeUtils.createQRCode("token=a1b2c3", 300, 300, null));
        mall.waitForStarted(LoginActivity.class);

        mall.signIn("13800138000");
        // After sign-in the same code opens the scan-login screen, with the text after token= as
        // its extra.
        scan(QRCodeUtils.createQRCode("token=a1b2c3", 300, 300, null));
        assertEquals("a1b2c3", mall.waitForStarted(SaoLoginActivity.class).getStringExtra("token"));
    }

    @Test
    public void aLinkAsksBeforeTheBrowser() throws Exception {
        scan(QRCodeUtils.createQRCode("http://h5.mall.example/activityconfig/activityIndex.html?id=spring", 300, 300, null));
        // The link is not opened at once: a confirmation popup appears, and only its sure button
        // starts the browser.
        PopupWindow prompt = shadowOf(mall.app()).getLatestPopupWindow();
        assertEquals("是否跳转浏览器", ((android.widget.TextView) prompt.getContentView().findViewById(R.id.tv_prompt)).getText().toString());
        prompt.getContentView().findViewById(R.id.tv_sure).performClick();
        // The VIEW intent is started from the home screen, the activity that handled the scanner's
        // result.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://h5.mall.example/activityconfig/activityIndex.html?id=spring", browser.getDataString());
    }

    @Test
    public void aPictureWithoutACodeKeepsTheScannerOpen() throws Exception {
        // A plain white picture carries no code at all.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        CaptureActivity capture = scan(blank);
        // The scanner stays open and shows the not-recognised toast.
        assertFalse(capture.isFinishing());
        assertEquals("未识别到条形码或二维码", ShadowToast.getTextOfLatestToast());
    }
}
