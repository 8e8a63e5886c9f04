/*
 * Read-only record of one product line inside an order, holding price, quantity and the chosen
 * variant; nothing in the class assigns its fields, so they are filled reflectively, for example
 * by a JSON mapper or by Java deserialization.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 订单中的一件商品；status 为退货状态。
 */
public class OrderItem implements Serializable {

    /**
     * The reference fields stay null and the int fields stay 0 for any key missing from the source
     * data.
     */
    private String id;
    private String commodityId;
    private String image;
    private String commodityName;
    private String property;
    /**
     * Price is kept as a plain int; any unit conversion is up to the screens that display it.
     */
    private int price;
    private int quantity;
    private int status;

    public String getId() {
        return id;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getImage() {
        return image;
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

    public int getStatus() {
        return status;
    }
}
