/*
 * Shows short toasts and cancels the previous one first, so rapid messages replace each other
 * instead of queueing.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class MyToast {
    private static Toast toast;

    /**
     * 显示提示信息，新的提示替换仍在显示的上一条
     * @param context 当前运行上下文
     * @param message 提示内容
     */
    public static void showMessage(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used, so the static toast holds no Activity.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
