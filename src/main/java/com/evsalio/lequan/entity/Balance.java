/*
 * Read-only record filled by parsing; a change is split into pay and income ints rather than one
 * signed amount, so pay 1500 means 15.00 yuan went out.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 余额明细中的一条：type 为变动类型，pay/income 为支出/收入（分）
 */
public class Balance implements Serializable {
    private long createTime;
    private int type;
    private int pay;
    private int income;
    private String describes;

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public int getPay() {
        return pay;
    }

    public int getIncome() {
        return income;
    }

    public String getDescribes() {
        return describes;
    }
}
