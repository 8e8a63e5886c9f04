/*
 * A clickable text span that does nothing on click and draws in the paint's link colour without an
 * underline.
 */
package com.evsalio.lequan.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 不加下划线的ClickableSpan，点击事件为空
 */
public class NoUnderlineSpan extends ClickableSpan {   

@Override
public void onClick(View widget) {

}

@Override
public void updateDrawState(TextPaint ds) {   
        ds.setColor(ds.linkColor);   
        ds.setUnderlineText(false);   
    }   
}
