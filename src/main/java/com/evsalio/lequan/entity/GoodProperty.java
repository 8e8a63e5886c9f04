/*
 * Holds one inventory record as parsed. property carries the spec as a raw JSON string, while
 * ipropertyList, the only settable field, holds it split into name/value pairs. ipropertyList
 * stays null until something sets it or the JSON carries it.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条库存记录：规格 JSON（property）、图片、价格（分）、库存，以及解析后的规格列表。
 */
public class GoodProperty implements Serializable {

    private String id;
    private String property;
    private String imageUrl;
    private int price;
    private int quantity;
    private List<InventoryProperty> ipropertyList;

    public String getId() {
        return id;
    }

    public String getProperty() {
        return property;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public List<InventoryProperty> getIpropertyList() {
        return ipropertyList;
    }

    public void setIpropertyList(List<InventoryProperty> ipropertyList) {
        this.ipropertyList = ipropertyList;
    }
}
