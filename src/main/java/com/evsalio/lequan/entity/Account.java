/*
 * Read-only checkout summary: with no setters or constructor, fields are filled only by parsing,
 * and a missing key leaves 0, false or null.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 结算信息：gson 按字段名读入；金额单位为分，积分为个数。
 */
public class Account implements Serializable {

    /**
     * Read from the JSON key defaultAddress; when the key is absent it stays false.
     */
    private boolean defaultAddress; //是否有默认地址
    private String addressId;
    private String nickName;        //收货人
    private String phoneNum;
    private String address;         //完整收货地址
    private int freight;            //运费
    /**
     * redPacketCount and couponCount are counts of usable items, not amounts, so they stay 0 when
     * none are sent.
     */
    private int redPacketCount;     //可用红包数
    private int couponCount;        //可用优惠券数
    private int integral;           //可用积分
    private int balance;            //可用余额
    private int totalPrice;         //总价（包含运费）

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getAddress() {
        return address;
    }

    public int getFreight() {
        return freight;
    }

    public int getRedPacketCount() {
        return redPacketCount;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public int getIntegral() {
        return integral;
    }

    public int getBalance() {
        return balance;
    }

    public int getTotalPrice() {
        return totalPrice;
    }
}
