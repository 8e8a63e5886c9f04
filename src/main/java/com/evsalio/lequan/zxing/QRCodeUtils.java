/*
 * Encodes text as a QR code with ZXing, paints the module matrix into an ARGB bitmap of the
 * requested size and can overlay a logo in the centre.
 */
package com.evsalio.lequan.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeUtils {

	/**
	 * 把文本编码成二维码图片
	 * @param content 文本
	 * @param width 宽（像素）
	 * @param height 高（像素）
	 * @param logo 画在中间的图标，为null时不画
	 * @return 二维码图片，编码失败时为null
	 */
	public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A quiet zone one module wide.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// Row-major order: pixel (x, y) sits at y * width + x; set modules become opaque black and
		// the rest opaque white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null) {
			// The logo square is a fifth of the shorter side and centred: for 500×400 it is 80 px,
			// drawn from (210, 160) to (290, 240), with the logo scaled to fit.
			int size = Math.min(width, height) / 5;
			Rect dst = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
			new Canvas(bitmap).drawBitmap(logo, null, dst, null);
		}
		return bitmap;
	}
}
