/*
 * Mutable holder for one property and its choices. propertyValueList is null until it is set or
 * parsed, and the getter returns the stored list itself, not a copy.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品属性：属性名及其全部可选值。
 */
public class CommodityProperty implements Serializable {

    private String propertyName;
    private List<String> propertyValueList;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public List<String> getPropertyValueList() {
        return propertyValueList;
    }

    public void setPropertyValueList(List<String> propertyValueList) {
        this.propertyValueList = propertyValueList;
    }
}
