/*
 * Mutable name/value pair; the accessors getpName and getpValue follow the field names pName and
 * pValue, which are also the keys a field-name parser reads.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 库存规格中的一对属性名与属性值。
 */
public class InventoryProperty implements Serializable {

    private String pName;
    private String pValue;

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpValue() {
        return pValue;
    }

    public void setpValue(String pValue) {
        this.pValue = pValue;
    }
}
