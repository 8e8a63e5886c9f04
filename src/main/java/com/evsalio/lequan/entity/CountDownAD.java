/*
 * Read-only splash ad settings filled by parsing; a missing status reads as 0, which is not the
 * show value, and countDown is a whole number.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 启动页倒计时广告：状态（1为显示）、图片地址、倒计时秒数、点击广告打开的链接。
 */
public class CountDownAD implements Serializable {

    private int status;
    private String imgUrl;
    private int countDown;
    private String advertisingUrl;

    public int getStatus() {
        return status;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getCountDown() {
        return countDown;
    }

    public String getAdvertisingUrl() {
        return advertisingUrl;
    }
}
