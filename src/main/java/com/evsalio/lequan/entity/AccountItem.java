/*
 * One line of checkout goods for display; it is read-only and filled by parsing, so absent keys
 * leave null strings and zero numbers.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 结算商品项：gson 按字段名读入；价格单位为分，iquantity 为库存。
 */
public class AccountItem implements Serializable {

    private String imageUrl;
    private String commodityName;
    /**
     * The chosen spec is kept as one string, not split into name/value pairs.
     */
    private String property;
    private int price;
    private int quantity;
    private int iquantity;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCommodityName() {
        return commodityName;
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
}
