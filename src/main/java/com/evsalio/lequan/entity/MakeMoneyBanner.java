/*
 * Read-only image/link pair filled by parsing; either field is null when its key is missing.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 分享赚钱页的轮播图：图片路径与点击链接。
 */
public class MakeMoneyBanner implements Serializable {

    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
