/*
 * Serializable holder for one product row in a list: images, name, current and original price, id,
 * like, share and sales counts, and tag type. The accessors store and return values unchanged,
 * with no checks.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 商品列表实体类
 */
public class CommodityList implements Serializable {

    private String commodityImages;       //商品图片
    private String commodityName;         //商品名称
    private int cprice;                   //商品实际价格
    private String id;                    //商品id
    /**
     * Like and share counts are plain ints that start at 0 and are never updated except through
     * their setters.
     */
    private int likeCount;                //点赞次数
    private int oprice;                   //商品原价
    private int sales;                    //商品销量
    private int shareCount;               //分享次数
    private int tagType;                  //商品标签类型


    /**
     * All strings start null and all counts start at 0.
     */
    public CommodityList() {
    }

    /**
     * The order here (images, name, cprice, id, likeCount, oprice, sales, shareCount, tagType)
     * differs from the Commodity and Good constructors. Positional calls must follow this list; an
     * int placed in the wrong slot still compiles.
     */
    public CommodityList(String commodityImages, String commodityName, int cprice, String id, int likeCount,
                         int oprice, int sales, int shareCount, int tagType) {

        this.commodityImages = commodityImages;
        this.commodityName = commodityName;
        this.cprice = cprice;
        this.id = id;
        this.likeCount = likeCount;
        this.oprice = oprice;
        this.sales = sales;
        this.shareCount = shareCount;
        this.tagType = tagType;
    }

    public String getCommodityImages() {
        return commodityImages;
    }

    public void setCommodityImages(String commodityImages) {
        this.commodityImages = commodityImages;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public int getCprice() {
        return cprice;
    }

    public void setCprice(int cprice) {
        this.cprice = cprice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getOprice() {
        return oprice;
    }

    public void setOprice(int oprice) {
        this.oprice = oprice;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
}
