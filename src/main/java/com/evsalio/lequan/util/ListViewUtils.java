/*
 * Pixel measurements for layouts. They give the screen size from the default display's metrics, an
 * estimated scroll offset for a ListView, and a view's edges relative to its parent, which read 0
 * until the view is laid out.
 */
package com.evsalio.lequan.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

public class ListViewUtils {
	
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/** 列表已滚动的高度(px)，按首个可见项的高度估算 */
	public static int getScrollHeight(ListView listView) {
		View first = listView.getChildAt(0);
		if (first == null) {
			return 0;
		}
		// Assumes every row is as tall as the first visible child. Position 3, height 100 and top
		// -40 give 340; with no row attached the method returns 0.
		return listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
	}

	/** 获取控件顶边相对父布局的位置(px) */
	public static int getViewTop(View view) {
		return view.getTop();
	}

	/** 获取控件底边相对父布局的位置(px) */
	public static int getViewBottom(View view) {
		return view.getBottom();
	}

	/** 获取控件左边相对父布局的位置(px) */
	public static int getViewLeft(View view) {
		return view.getLeft();
	}

	/** 获取控件右边相对父布局的位置(px) */
	public static int getViewRight(View view) {
		return view.getRight();
	}
}
