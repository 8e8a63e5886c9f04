/*
 * Decodes a barcode or QR code from a picture: either the image URI the activity was started with
 * or one the user picks from the gallery. Both routes go through decodePicture, which reads the
 * image bounds, downsamples large images and converts the bitmap to a luminance source. ZXing's
 * MultiFormatReader then searches it for QR and common product formats. On success the text and a
 * format code go back through setResult and the activity finishes; on failure a toast is shown and
 * it stays open.
 */
package com.evsalio.lequan.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.evsalio.lequan.activity.BaseActivity;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.view.MyToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：识别图片中的条形码或二维码。
 * 相机预览在此只是一块占位的区域；识别的是用户从相册选的图片，或启动时 intent 的 data 所指的图片。
 * 结果：RESULT_OK，"result" 为识别出的文本，"barcodeFormat" 为 1（条形码）或 2（二维码）。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_PICK_IMAGE = 1;
	private TextView headerText;
	private TextView pickText;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(getString(R.string.scan));
		pickText = (TextView) findViewById(R.id.tv_pick);
		pickText.setOnClickListener(this);
		// A data URI on the launching intent is decoded at once, with no tap needed.
		Uri picture = getIntent().getData();
		if (picture != null) {
			decodePicture(picture);
		}
	}

	@Override
	public void onClick(View v) {
		// The view argument is ignored, so any view given this listener opens the gallery picker;
		// only pickText is registered.
		intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI is ignored.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			decodePicture(data.getData());
		}
	}

	/**
	 * 识别图片，成功时带着结果关闭页面
	 */
	private void decodePicture(Uri uri) {
		Result result = null;
		try {
			// 先读尺寸，大照片按2的倍数缩小后再识别，整张照片和同样大的像素数组会占满内存
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass only fills outWidth and outHeight, without allocating pixels, so the
			// stream is opened again for the real decode.
			options.inJustDecodeBounds = true;
			InputStream bounds = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(bounds, null, options);
			bounds.close();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample size until the longer side fits in 2048: for a 5000×3000 photo,
			// 5000/2 = 2500 is too big and 5000/4 = 1250 fits, so it decodes at a quarter.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
				options.inSampleSize *= 2;
			}
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				// decodeStream returns null for data it cannot decode, which ends in the same
				// not-recognised toast.
				if (bitmap != null) {
					result = decode(bitmap);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result == null) {
			MyToast.showMessage(this, "未识别到条形码或二维码");
			return;
		}
		intent = new Intent();
		intent.putExtra("result", result.getText());
		// 2 for QR_CODE, 1 for every other accepted format.
		intent.putExtra("barcodeFormat", result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? 2 : 1);
		setResult(RESULT_OK, intent);
		finish();
	}

	private Result decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, which RGBLuminanceSource reduces to brightness values for the
		// binarizer.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		// TRY_HARDER makes the reader search more thoroughly at the cost of speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// 二维码和商品条形码
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
		try {
			return new MultiFormatReader().decode(binaryBitmap, hints);
		} catch (NotFoundException e) {
			// Only NotFoundException is caught; null tells decodePicture that no code was found.
			return null;
		}
	}
}
