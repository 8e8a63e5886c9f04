/*
 * Read-only tracking entry; datetime stays the String it was received as and is not parsed into a
 * date.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 物流轨迹中的一条
 */
public class Logistics implements Serializable {
    private String remark;
    private String datetime;

    public String getRemark() {
        return remark;
    }

    public String getDatetime() {
        return datetime;
    }
}
