/*
 * Read-only identity record filled by parsing; every field is a String, including phone and ID
 * number, and frontImage and backImage hold paths, not image data.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 实名认证信息：姓名、手机号、身份证号、身份证正反面照片路径、支付宝账号。
 */
public class Authentication implements Serializable {

    private String userName;
    private String phone;
    private String idCard;
    private String frontImage;
    private String backImage;
    private String alipay;

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getFrontImage() {
        return frontImage;
    }

    public String getBackImage() {
        return backImage;
    }

    public String getAlipay() {
        return alipay;
    }
}
