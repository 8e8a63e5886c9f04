/*
 * Serializable holder for one formed group: the group-buy id it belongs to, its status, its token,
 * the leader user id and its own id. Accessors return and store the raw values with no checks.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 拼团
 */
public class GroupBuyGroup implements Serializable {

    private String groupBuyId;      //团购id
    private int groupBuyStatus;     //团购状态
    /**
     * Spelled groupBuytoken, and the getter and setter keep the same casing, so any name-based
     * mapping sees the property as groupBuytoken.
     */
    private String groupBuytoken;      //拼团号
    private String groupUserId;     //团长id
    private String id;              //编号


    /**
     * Strings start null and groupBuyStatus starts at 0.
     */
    public GroupBuyGroup() {
    }

    /**
     * Four Strings and one int in positional order; the String ids can be swapped without a
     * compile error, so their order must be kept.
     */
    public GroupBuyGroup(String groupBuyId, int groupBuyStatus, String groupBuytoken, String groupUserId, String id) {
        this.groupBuyId = groupBuyId;
        this.groupBuyStatus = groupBuyStatus;
        this.groupBuytoken = groupBuytoken;
        this.groupUserId = groupUserId;
        this.id = id;
    }

    public String getGroupBuyId() {
        return groupBuyId;
    }

    public void setGroupBuyId(String groupBuyId) {
        this.groupBuyId = groupBuyId;
    }

    public int getGroupBuyStatus() {
        return groupBuyStatus;
    }

    public void setGroupBuyStatus(int groupBuyStatus) {
        this.groupBuyStatus = groupBuyStatus;
    }

    public String getGroupBuytoken() {
        return groupBuytoken;
    }

    public void setGroupBuytoken(String groupBuytoken) {
        this.groupBuytoken = groupBuytoken;
    }

    public String getGroupUserId() {
        return groupUserId;
    }

    public void setGroupUserId(String groupUserId) {
        this.groupUserId = groupUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
