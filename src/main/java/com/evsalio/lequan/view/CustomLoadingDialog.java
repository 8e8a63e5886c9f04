/*
 * Waiting dialog for network requests, created only through the static factory with its own style
 * and layout; touches outside the window do not close it.
 */
package com.evsalio.lequan.view;

import android.app.Dialog;
import android.content.Context;

import com.evsalio.lequan.activity.R;

/**
 * 网络请求时的等待对话框
 */
public class CustomLoadingDialog extends Dialog {

    private CustomLoadingDialog(Context context) {
        super(context, R.style.CustomLoadingDialog);
        setContentView(R.layout.dialog_custom_loading);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 创建等待对话框
     * @param context 当前运行上下文（Activity）
     */
    public static CustomLoadingDialog createDialog(Context context) {
        return new CustomLoadingDialog(context);
    }
}
