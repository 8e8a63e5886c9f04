/*
 * Read-only points record filled by parsing; a change is stored as separate income and pay ints
 * rather than one signed value, and type is a bare int.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 积分记录：时间（毫秒）、类型（1-6，对应图标）、收入、支出与说明。
 */
public class Integral implements Serializable {

    private long createTime;
    private int type;
    private int income;
    private int pay;
    private String describes;

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public int getIncome() {
        return income;
    }

    public int getPay() {
        return pay;
    }

    public String getDescribes() {
        return describes;
    }
}
