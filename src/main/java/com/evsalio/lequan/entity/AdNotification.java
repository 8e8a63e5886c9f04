/*
 * Read-only pair of notice text and link, filled by parsing; either is null when its key is
 * absent.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 首页滚动公告：公告文字及点击打开的链接。
 */
public class AdNotification implements Serializable {

    private String message;
    private String url;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
