/*
 * One order as shown in the order list, carrying header data (number, times, status, amount,
 * logistics) and its product lines in item. Only type and realPosition have setters, so the
 * list-building code can tag the same order object as several row kinds. Every other field is
 * read-only and is filled reflectively when the order is deserialized.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表中的一单；type 与 realPosition 由 OrderListBuilder 填写，用来区分头、商品、尾三种行。
 */
public class OrderM implements Serializable {

    /**
     * Row kind and row index are the only mutable state here; copies that share one order must
     * each get their own setType and setRealPosition calls.
     */
    private int type;
    private int realPosition;
    /**
     * Null when the source data has no item list, so callers must check before iterating.
     */
    private List<OrderItem> item;
    private int status;
    private String orderNo;
    /**
     * The two times are raw longs, with their unit and epoch defined by whatever produced the
     * data.
     */
    private long createTime;
    private long sendtime;
    private int amountMoney;
    private int orderTimeout;
    private String outTradeNo;
    private String logisticsCode;
    private String logisticsNo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRealPosition() {
        return realPosition;
    }

    public void setRealPosition(int realPosition) {
        this.realPosition = realPosition;
    }

    public List<OrderItem> getItem() {
        return item;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSendtime() {
        return sendtime;
    }

    public int getAmountMoney() {
        return amountMoney;
    }

    public int getOrderTimeout() {
        return orderTimeout;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }
}
