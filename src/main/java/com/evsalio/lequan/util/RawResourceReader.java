package com.evsalio.lequan.util;

import android.content.Context;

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
			try {
				InputStream ins = context.getResources().openRawResource(
						rawResourceId);
				// 获取InputStream的长度
				int size = ins.available();
				// 创建byte数组
				byte[] buffer = new byte[size];
				// 将文件中的数据读到byte数组中
				ins.read(buffer);
				return new String(buffer, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
