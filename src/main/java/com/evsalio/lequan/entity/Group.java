/*
 * Serializable holder for a group-buy offer: start and end times, product and inventory ids, name,
 * image, description, group price, status, participant limits, original price and property. All
 * members are plain field accessors; no method compares times, prices or limits. Objects are
 * filled either by the all-fields constructor or by setters after the no-arg constructor.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 *  团购对象
 */
public class Group implements Serializable {

    /**
     * Start and end are longs, stored as given; this class does not check that endTime comes after
     * beginTime or choose a time unit.
     */
    private long beginTime;         //开团时间
    private String commodityId;     //商品编号
    private long endTime;           //结束时间
    private String groupBuyDesc;    //团购商品描述
    private String groupBuyImage;   //团购图片
    private String groupBuyName;    //团购商品名称
    /**
     * groupBuyPrice and oprice are separate ints; any discount is whatever the difference of the
     * stored values is, and it is not computed here.
     */
    private int groupBuyPrice;      //团购价格
    private int groupStatus;        //团购状态
    private String id;              //团购id
    /**
     * Another String id alongside commodityId; the two are independent fields.
     */
    private String inventoryId;     //库存id
    /**
     * maximumNumber and minimumNumber are stored independently. Any check that the minimum does
     * not exceed the maximum must happen outside this class.
     */
    private int maximumNumber;      //最多几人拼团
    private int minimumNumber;      //最少几人拼团
    private int oprice;             //原价
    private String property;        //属性


    /**
     * Times, prices, limits and status start at 0 and the Strings start null.
     */
    public Group() {
    }

    /**
     * Parameters follow alphabetical field order. Long beginTime and endTime are split by
     * commodityId, and maximumNumber comes before minimumNumber. For example, passing (…, 2, 5, …)
     * for a group of two to five people sets the maximum to 2 and the minimum to 5, so the limits
     * must be given maximum first.
     */
    public Group(long beginTime, String commodityId, long endTime, String groupBuyDesc, String groupBuyImage, String groupBuyName, int groupBuyPrice, int groupStatus, String id, String inventoryId, int maximumNumber, int minimumNumber, int oprice, String property) {

        this.beginTime = beginTime;
        this.commodityId = commodityId;
        this.endTime = endTime;
        this.groupBuyDesc = groupBuyDesc;
        this.groupBuyImage = groupBuyImage;
        this.groupBuyName = groupBuyName;
        this.groupBuyPrice = groupBuyPrice;
        this.groupStatus = groupStatus;
        this.id = id;
        this.inventoryId = inventoryId;
        this.maximumNumber = maximumNumber;
        this.minimumNumber = minimumNumber;
        this.oprice = oprice;
        this.property = property;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getGroupBuyDesc() {
        return groupBuyDesc;
    }

    public void setGroupBuyDesc(String groupBuyDesc) {
        this.groupBuyDesc = groupBuyDesc;
    }

    public String getGroupBuyImage() {
        return groupBuyImage;
    }

    public void setGroupBuyImage(String groupBuyImage) {
        this.groupBuyImage = groupBuyImage;
    }

    public String getGroupBuyName() {
        return groupBuyName;
    }

    public void setGroupBuyName(String groupBuyName) {
        this.groupBuyName = groupBuyName;
    }

    public int getGroupBuyPrice() {
        return groupBuyPrice;
    }

    public void setGroupBuyPrice(int groupBuyPrice) {
        this.groupBuyPrice = groupBuyPrice;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public int getMaximumNumber() {
        return maximumNumber;
    }

    public void setMaximumNumber(int maximumNumber) {
        this.maximumNumber = maximumNumber;
    }

    public int getMinimumNumber() {
        return minimumNumber;
    }

    public void setMinimumNumber(int minimumNumber) {
        this.minimumNumber = minimumNumber;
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
}
