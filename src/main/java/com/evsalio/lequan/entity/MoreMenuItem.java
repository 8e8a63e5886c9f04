/*
 * Unlike the other entities, it is not Serializable and is set only through its constructor, so
 * both fields are fixed once it is built.
 */
package com.evsalio.lequan.entity;

import android.graphics.drawable.Drawable;

/**
 * 更多菜单中的一项：图标（可为 null）与文字。
 */
public class MoreMenuItem {

    private Drawable icon;
    private String title;

    public MoreMenuItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
