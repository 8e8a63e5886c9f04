/*
 * Reads a raw resource fully into a UTF-8 string, returning null for a null context, a negative id
 * or any read failure.
 */
package com.evsalio.lequan.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 此Class用于读取Raw下的文件
 */
public class RawResourceReader {
	private RawResourceReader() {
	};

	/**
	 * 根据资源ID读取raw下文件信息
	 * 
	 * @param context
	 * @param rawResourceId
	 * @return
	 */
	public static String readRawResource(Context context, int rawResourceId) {
		if (context != null && rawResourceId >= 0) {
			InputStream ins = null;
			try {
				ins = context.getResources().openRawResource(
						rawResourceId);
				// 获取InputStream的长度
				int size = ins.available();
				// available() only sizes the initial buffer; the loop below reads until end of
				// stream, so an underestimate just grows the buffer.
				ByteArrayOutputStream out = new ByteArrayOutputStream(size);
				// 创建byte数组
				byte[] buffer = new byte[4096];
				// 将文件中的数据读到byte数组中
				int n;
				while ((n = ins.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return new String(out.toByteArray(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed on both the success and failure paths.
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
