/*
 * Serializable holder for payment settings: a free-payment switch, the phone number, the
 * free-payment amount and a payment-password status. Values are stored and returned as given, with
 * no checks.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 请求lepay返回值
 */
public class LepayInfo implements Serializable {

    /**
     * An int flag rather than a boolean, so any int, not just 0 or 1, can be stored.
     */
    private int isFree;             //是否开启免密支付
    private String phone;           //用户手机号
    /**
     * An int amount with no unit conversion here.
     */
    private int freeQuota;          //免密支付金额
    /**
     * Holds an int status, not password text.
     */
    private int payPassword;        //是否开启过支付密码


    public LepayInfo() {
    }

    public LepayInfo(int isFree, String phone, int freeQuota, int payPassword) {

        this.isFree = isFree;
        this.phone = phone;
        this.freeQuota = freeQuota;
        this.payPassword = payPassword;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getFreeQuota() {
        return freeQuota;
    }

    public void setFreeQuota(int freeQuota) {
        this.freeQuota = freeQuota;
    }

    public int getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(int payPassword) {
        this.payPassword = payPassword;
    }
}
