/*
 * Shows a QR code for the signed-in user. onCreate reads the token from the application before
 * initViews runs. initViews sizes the image view from the screen width and, only when a token
 * exists, encodes a share page address carrying the token as userId into a 500 by 500 bitmap shown
 * in that view.
 */
package com.evsalio.lequan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.zxing.QRCodeUtils;

/**
 *分享应用界面
 */
@SuppressWarnings("deprecation")
public class QRCodeActivity extends BaseActivity{
	private TextView headerText;
	private ImageView imageQRCode;
	private MyApplication app;
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		
		// The token must be read before initViews, which decides from it whether to draw the code.
		app = (MyApplication)getApplication();
		token = app.getUserToken();
		
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(getString(R.string.qrcode));
		imageQRCode = (ImageView) findViewById(R.id.iv_qrcode);
		
		adjustQrCodeSize();
		if (token != null) {
			loadQrCode();
		}
	}

	/**
	 * 按屏幕宽度调整二维码尺寸
	 */
	private void adjustQrCodeSize() {
		//动态设置二维码的大小
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageQRCode.getLayoutParams();
		// Both sides use the screen width so the code stays square. For example, a 1080 px wide
		// screen gives a 540 by 540 view with a 216 px bottom margin.
		params.width = (width / 2);
		params.height = (width / 2);
		params.bottomMargin = (width / 5);
		
		imageQRCode.setLayoutParams(params);
	}
	
	private void loadQrCode() {
		String url = "http://h5.shop.example/activityRecommendCoupon/activityRecommendGetCoupon.html?userId="+token;
		// The bitmap is always 500 by 500; the ImageView scales it to the size set in
		// adjustQrCodeSize.
		Bitmap bit = QRCodeUtils.createQRCode(url, 500, 500, null);
		imageQRCode.setImageBitmap(bit);
	}
	
}
