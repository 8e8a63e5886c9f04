/*
 * Read-only and filled by parsing; discountMoney is whole yuan, unlike Account's fen, so 5 means 5
 * yuan, not 5 fen.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 结算时金额最大的可用优惠券：gson 按字段名读入；优惠金额单位为元。
 */
public class MaxUserCoupon implements Serializable {

    private String userCouponId;
    private int discountMoney;

    public String getUserCouponId() {
        return userCouponId;
    }

    public int getDiscountMoney() {
        return discountMoney;
    }
}
