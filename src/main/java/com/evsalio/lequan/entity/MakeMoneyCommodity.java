/*
 * Serializable holder for one product in the commission listing: image, name, current price, share
 * commission and id. Plain accessors store and return these with no checks or derived values.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 赚钱商品列表
 */
public class MakeMoneyCommodity implements Serializable {

    private String commodityImages;     //商品图片
    private String commodityName;       //商品名称
    private int cprice;                 //商品实际价格
    /**
     * Stored as an int next to cprice; it is not computed from the price in this class.
     */
    private int shareCommission;                //商品达客分成
    private String id;                    //商品id

    /**
     * Leaves the Strings null and both ints 0.
     */
    public MakeMoneyCommodity() {
    }


    /**
     * Order is images, name, cprice, shareCommission, id. The two ints sit next to each other, so
     * swapping price and commission compiles without error and must be avoided.
     */
    public MakeMoneyCommodity(String commodityImages, String commodityName, int cprice, int shareCommission, String id) {
        this.commodityImages = commodityImages;
        this.commodityName = commodityName;
        this.cprice = cprice;
        this.shareCommission = shareCommission;
        this.id = id;
    }

    /**
     * Accessors are declared in reverse field order, but each one only reads or writes its own
     * field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getShareCommission() {
        return shareCommission;
    }

    public void setShareCommission(int shareCommission) {
        this.shareCommission = shareCommission;
    }

    public int getCprice() {
        return cprice;
    }

    public void setCprice(int cprice) {
        this.cprice = cprice;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getCommodityImages() {
        return commodityImages;
    }

    public void setCommodityImages(String commodityImages) {
        this.commodityImages = commodityImages;
    }
}
