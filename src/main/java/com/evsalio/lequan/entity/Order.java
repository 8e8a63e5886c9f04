/*
 * Read-only order record filled by parsing. It carries status, consignee address, a money
 * breakdown and a tracking pair. Every money field is an int in fen, so freight 800 reads as 8.00
 * yuan, and a missing key reads as 0.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 订单详情中的订单；金额均以分为单位，freeFreight 为 1 时免运费
 */
public class Order implements Serializable {
    /**
     * status is a bare int; its values are not named here.
     */
    private int status;
    private String orderNo;
    private long createTime;
    private String consigneeName;
    private String phone;
    private String provinceName;
    private String cityName;
    private String areaName;
    private String addressDetails;
    private int orderMoney;
    /**
     * freeFreight is an int flag stored beside freight; freight keeps its own value whether or not
     * freeFreight is 1.
     */
    private int freeFreight;
    private int freight;
    private int integralMoney;
    private int disMoney;
    private int couponMoney;
    private int useBalanceTotal;
    private int amountMoney;
    /**
     * logisticsCode and logisticsNo form a pair; MessageActivity's openMessage opens
     * LogisticsActivity only when both of its matching message fields are non-blank.
     */
    private String logisticsCode;
    private String logisticsNo;

    public int getStatus() {
        return status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAddressDetails() {
        return addressDetails;
    }

    public int getOrderMoney() {
        return orderMoney;
    }

    public int getFreeFreight() {
        return freeFreight;
    }

    public int getFreight() {
        return freight;
    }

    public int getIntegralMoney() {
        return integralMoney;
    }

    public int getDisMoney() {
        return disMoney;
    }

    public int getCouponMoney() {
        return couponMoney;
    }

    public int getUseBalanceTotal() {
        return useBalanceTotal;
    }

    public int getAmountMoney() {
        return amountMoney;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }
}
