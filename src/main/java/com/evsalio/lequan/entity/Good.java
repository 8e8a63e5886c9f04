/*
 * Serializable holder for a full product record: name, prices, detail, attribute id, images,
 * counts, property, status, tag, master commission and description. Each getter returns its field
 * as stored and each setter replaces it with no checks. Only the no-arg and all-fields
 * constructors exist, so partial records are built with setters.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 商品实体类
 */
public class Good implements Serializable {

    private String commodityName;   //商品名称
    /**
     * Price fields are ints with no unit conversion here; cprice and oprice are separate values
     * and neither is derived from the other.
     */
    private int cprice;             //商品实际价格
    private String detail;          //商品详情
    /**
     * Kept as a String even though it names an id, so no numeric parsing takes place in this
     * class.
     */
    private String genericAttribute;//属性值id
    private String id;              //商品id
    private String images;          //商品图片
    private int likeCount;          //点赞次数
    private int oprice;             //商品原价
    /**
     * Free-form String; any structure inside it is left to the code that reads it.
     */
    private String property;        //属性
    private int sales;              //商品销量
    private int shareCount;         //分享次数
    /**
     * The int status is stored as given; no value range is enforced here.
     */
    private int status;             //商品状态
    private int tagType;            //商品标签
    /**
     * An int like the prices, stored unchanged and not computed from cprice.
     */
    private int masterCommission;   //达客分成
    private String description;     //商品描述


    /**
     * Leaves every String null and every int 0.
     */
    public Good() {
    }

    /**
     * Fifteen positional parameters with runs of adjacent ints (likeCount, oprice) and (sales,
     * shareCount, status, tagType, masterCommission). Any two of these can be swapped without a
     * compile error, so callers must match this order exactly.
     */
    public Good(String commodityName, int cprice, String detail, String genericAttribute, String id, String images, int likeCount, int oprice, String property, int sales, int shareCount, int status, int tagType, int masterCommission, String description) {

        this.commodityName = commodityName;
        this.cprice = cprice;
        this.detail = detail;
        this.genericAttribute = genericAttribute;
        this.id = id;
        this.images = images;
        this.likeCount = likeCount;
        this.oprice = oprice;
        this.property = property;
        this.sales = sales;
        this.shareCount = shareCount;
        this.status = status;
        this.tagType = tagType;
        this.masterCommission = masterCommission;
        this.description = description;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getGenericAttribute() {
        return genericAttribute;
    }

    public void setGenericAttribute(String genericAttribute) {
        this.genericAttribute = genericAttribute;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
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

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getMasterCommission() {
        return masterCommission;
    }

    public void setMasterCommission(int masterCommission) {
        this.masterCommission = masterCommission;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
