/*
 * Serializable value object of ten String fields, each with a getter and setter. No method reads
 * another field or derives a value, so every field, times included, is whatever text the caller
 * stored.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 订单,活动,商品 消息部分实体类
 */
public class Message implements Serializable{

    /**
     * type is free text, and nothing here limits it to a fixed set of values.
     */
    private String type;
    private String body;
    private String img;
    private String commodityid;
    private String url;
    private String groupid;
    private String logisticsCode;
    private String logisticNo;
    /**
     * start_time and expire_time are plain strings, so nothing here parses them or checks their
     * order; to compare them, a caller must parse them in a known format.
     */
    private String start_time;
    private String expire_time;

    /**
     * Leaves every field null.
     */
    public Message() {
    }

    /**
     * Ten String parameters are assigned by position, so swapping two of them still compiles; call
     * sites must follow this exact order, e.g. logisticsCode before logisticNo.
     */
    public Message(String type, String body, String img, String commodityid, String url, String groupid, String logisticsCode, String logisticNo, String start_time, String expire_time) {
        this.type = type;
        this.body = body;
        this.img = img;
        this.commodityid = commodityid;
        this.url = url;
        this.groupid = groupid;
        this.logisticsCode = logisticsCode;
        this.logisticNo = logisticNo;
        this.start_time = start_time;
        this.expire_time = expire_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCommodityid() {
        return commodityid;
    }

    public void setCommodityid(String commodityid) {
        this.commodityid = commodityid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public String getLogisticNo() {
        return logisticNo;
    }

    public void setLogisticNo(String logisticNo) {
        this.logisticNo = logisticNo;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }
}
