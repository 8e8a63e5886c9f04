/*
 * Serializable record for one returned order line: ids for the commodity, inventory and order
 * detail, money and count fields as ints, a long create time, and int codes for audit state,
 * refund reason and status. Every member is a plain accessor, so no method checks that
 * refundCount, payMoney, price or the refund amounts agree with one another.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

public class ReturnOrderItem implements Serializable{

    /**
     * auditState, refundReason and status are raw int codes; this class defines no constants or
     * enum for them, so their meaning depends on whatever produced the value.
     */
    private int auditState;
    private String auditDescription;
    private String commodityId;
    private String commodityName;
    /**
     * A long whose unit and zone are not set here; it is 0 when unset.
     */
    private long createTime;
    /**
     * fields and property are free-form Strings; nothing here parses them.
     */
    private String fields;
    private String id;
    private String image;
    private String inventoryId;
    private String orderDetailId;
    /**
     * payMoney, price, refundIntegral and refundBalance are ints, so they hold whole units only,
     * and arithmetic a caller does on them, such as price times refundCount, wraps past
     * Integer.MAX_VALUE.
     */
    private int payMoney;
    private int price;
    private String property;
    private int refundCount;
    private String refundOrderNo;
    private int refundReason;
    private int status;
    /**
     * refundIntegral and refundBalance are declared last here but come right after payMoney in the
     * constructor.
     */
    private int refundIntegral;
    private int refundBalance;

    /**
     * Leaves Strings null and every int code and createTime at 0, which a reader cannot tell apart
     * from an explicitly set 0.
     */
    public ReturnOrderItem() {
    }

    /**
     * Nineteen positional arguments with runs of the same type, e.g. payMoney, refundIntegral,
     * refundBalance and price are four ints in a row and fields through orderDetailId are five
     * Strings, so a swap compiles silently; follow this parameter order, not the field order.
     */
    public ReturnOrderItem(int auditState, String auditDescription, String commodityId, String commodityName, long createTime, String fields, String id, String image, String inventoryId, String orderDetailId, int payMoney, int refundIntegral, int refundBalance, int price, String property, int refundCount, String refundOrderNo, int refundReason, int status) {
        this.auditState = auditState;
        this.auditDescription = auditDescription;
        this.commodityId = commodityId;
        this.commodityName = commodityName;
        this.createTime = createTime;
        this.fields = fields;
        this.id = id;
        this.image = image;
        this.inventoryId = inventoryId;
        this.orderDetailId = orderDetailId;
        this.payMoney = payMoney;
        this.refundIntegral = refundIntegral;
        this.refundBalance = refundBalance;
        this.price = price;
        this.property = property;
        this.refundCount = refundCount;
        this.refundOrderNo = refundOrderNo;
        this.refundReason = refundReason;
        this.status = status;
    }

    public int getAuditState() {
        return auditState;
    }

    public void setAuditState(int auditState) {
        this.auditState = auditState;
    }

    public String getAuditDescription() {
        return auditDescription;
    }

    public void setAuditDescription(String auditDescription) {
        this.auditDescription = auditDescription;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(String orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public int getRefundIntegral() {
        return refundIntegral;
    }

    public void setRefundIntegral(int refundIntegral) {
        this.refundIntegral = refundIntegral;
    }

    public int getRefundBalance() {
        return refundBalance;
    }

    public void setRefundBalance(int refundBalance) {
        this.refundBalance = refundBalance;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public int getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public String getRefundOrderNo() {
        return refundOrderNo;
    }

    public void setRefundOrderNo(String refundOrderNo) {
        this.refundOrderNo = refundOrderNo;
    }

    public int getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(int refundReason) {
        this.refundReason = refundReason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
