/*
 * Coupon offered for claiming, filled by parsing. Its status is the only field with a setter, so
 * the state can be changed in memory, for example from 1 to 3, without parsing again.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 领券中心的一张优惠券：金额以分计，时间为毫秒；getCouponStatus 1 可领取，2 已领完，3 已领取。
 */
public class CouponGet implements Serializable {

    private String id;
    private String categoryId;
    private String cateName;
    /**
     * Both amounts are ints in fen, so 10000 reads as 100.00 yuan.
     */
    private int fullMoney;
    private int discountMoney;
    private long startTime;
    private long expireTime;
    private int getCouponStatus;

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCateName() {
        return cateName;
    }

    public int getFullMoney() {
        return fullMoney;
    }

    public int getDiscountMoney() {
        return discountMoney;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getGetCouponStatus() {
        return getCouponStatus;
    }

    public void setGetCouponStatus(int getCouponStatus) {
        this.getCouponStatus = getCouponStatus;
    }
}
