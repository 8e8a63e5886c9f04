/*
 * Read-only cart row pairing a product with a stock entry; nothing here keeps quantity within
 * iquantity or checks checked.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 购物车中的一件商品：gson 按字段名读入；价格单位为分，checked 为 1 表示已勾选，iquantity 为库存。
 */
public class ShoppingCartGood implements Serializable {

    private String commodityId;
    /**
     * A cart row is keyed by inventory entry as well as by product, so one product can appear once
     * for each variant.
     */
    private String inventoryId;
    private String commodityName;
    private String imageUrl;
    private String property;
    private int price;
    private int quantity;
    private int iquantity;
    /**
     * Stored as an int flag rather than a boolean, so any value other than 1 reads as not
     * selected.
     */
    private int checked;

    public String getCommodityId() {
        return commodityId;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProperty() {
        return property;
    }

    public int getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getIquantity() {
        return iquantity;
    }

    public int getChecked() {
        return checked;
    }
}
