/*
 * Read-only refundable-amount record for one product in an order, filled reflectively; nothing in
 * the class checks the counts or amounts against each other.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 申请退货时某件商品的可退信息；money/useBalance 以分为单位，canRefunds 为最大可退数量
 */
public class Refund implements Serializable {
    private String orderNo;
    private String image;
    private String commodityName;
    private String property;
    private int money;
    /**
     * Unlike money and useBalance, the class comment gives no unit for useIntegral.
     */
    private int useIntegral;
    private int useBalance;
    private int canRefunds;

    public String getOrderNo() {
        return orderNo;
    }

    public String getImage() {
        return image;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getProperty() {
        return property;
    }

    public int getMoney() {
        return money;
    }

    public int getUseIntegral() {
        return useIntegral;
    }

    public int getUseBalance() {
        return useBalance;
    }

    public int getCanRefunds() {
        return canRefunds;
    }
}
