/*
 * Read-only pair of amount and payee name, filled reflectively.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 扫码付款时待支付的订单：金额（分）与收款方名称
 */
public class PayInfo implements Serializable {
    private int money;
    private String payName;

    public int getMoney() {
        return money;
    }

    public String getPayName() {
        return payName;
    }
}
