/*
 * Serializable holder for one home floor product: images, name, two prices, time, description,
 * sales, sort order, tag type, a default type and a subject image. Plain getters and setters
 * return and store fields as given, with no checks or conversions. Only defaultType has a starting
 * value other than the Java default.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 首页楼层商品列表
 */
public class Commodity implements Serializable {

    private String id;              //商品id
    private String commodityImages; //商品默认图片
    private String commodityName;   //商品名称
    /**
     * Current price as an int; its unit is whatever the source supplies, and nothing here converts
     * it.
     */
    private int cprice;             //商品实际价格
    /**
     * Held as a long; no format or unit is applied in this class.
     */
    private long createTime;        //创建时间
    private String description;     //商品描述
    private int oprice;             //商品原价
    private int sales;              //商品销量
    private int sort;               //商品排序
    private int tagType;            //商品标签
    /**
     * The initializer runs before either constructor body. The no-arg path keeps 1, while the full
     * constructor overwrites it with its argument, so a caller passing 0 gets 0.
     */
    private int defaultType = 1;    //默认商品类型
    private String subjectImage;


    /**
     * Results in null strings, zero numbers and defaultType 1.
     */
    public Commodity() {
    }

    /**
     * Twelve positional arguments with several neighbouring ints (cprice, then oprice, sales,
     * sort, tagType, defaultType); swapping two of them still compiles, so callers must keep this
     * exact order.
     */
    public Commodity(String id, String commodityImages, String commodityName, int cprice, long createTime, String description, int oprice, int sales, int sort, int tagType, int defaultType, String subjectImage) {
        this.id = id;
        this.commodityImages = commodityImages;
        this.commodityName = commodityName;
        this.cprice = cprice;
        this.createTime = createTime;
        this.description = description;
        this.oprice = oprice;
        this.sales = sales;
        this.sort = sort;
        this.tagType = tagType;
        this.defaultType = defaultType;
        this.subjectImage = subjectImage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(int defaultType) {
        this.defaultType = defaultType;
    }

    public String getSubjectImage() {
        return subjectImage;
    }

    public void setSubjectImage(String subjectImage) {
        this.subjectImage = subjectImage;
    }
}
