/*
 * Read-only order record for a fan, filled by parsing; status is a bare int with no named values
 * here, and both money fields are fen ints, so orderMoney 5990 reads as 59.90 yuan.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 粉丝订单详情：订单号、状态（0-8）、奖励与订单金额（分）、交易时间（毫秒）和粉丝昵称。
 */
public class FansOrderDetail implements Serializable {

    private String orderNo;
    private int status;
    private int masterMoney;
    private long createTime;
    private int orderMoney;
    private String nickname;

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    public int getMasterMoney() {
        return masterMoney;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getOrderMoney() {
        return orderMoney;
    }

    public String getNickname() {
        return nickname;
    }
}
