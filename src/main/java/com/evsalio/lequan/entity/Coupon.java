/*
 * Read-only coupon record filled by parsing. couponType is a String, so compare it with "1" or "2"
 * as text. The three money fields are doubles, unlike the int amounts in CouponGet, and both times
 * are longs.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 我的红包/优惠券列表中的一张：类型（1 红包，2 优惠券）、分类名、金额与有效期（毫秒）。
 */
public class Coupon implements Serializable {

    private String couponType;
    private String categoryName;
    private double couponMoney;     //红包金额
    private double fullMoney;       //满多少可用
    private double discountMoney;   //优惠金额
    private long startTime;
    private long expireTime;

    public String getCouponType() {
        return couponType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public double getCouponMoney() {
        return couponMoney;
    }

    public double getFullMoney() {
        return fullMoney;
    }

    public double getDiscountMoney() {
        return discountMoney;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
