/*
 * Serializable snapshot of four int flags, one per message category, with plain getters and
 * setters.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 消息类型 状态 0 为 未读 ，1 已读
 */
public class MessageStatus implements Serializable{

    /**
     * These are ints rather than booleans, so nothing here keeps a value at 0 or 1; any int a
     * caller sets comes back unchanged.
     */
    private int msgDiscount;
    private int msgLogistics;
    private int msgSystem;
    private int msgMoney;

    /**
     * All four fields start at 0, which the class comment defines as unread.
     */
    public MessageStatus() {
    }

    public MessageStatus(int msgDiscount, int msgLogistics, int msgSystem, int msgMoney) {
        this.msgDiscount = msgDiscount;
        this.msgLogistics = msgLogistics;
        this.msgSystem = msgSystem;
        this.msgMoney = msgMoney;
    }

    public int getMsgDiscount() {
        return msgDiscount;
    }

    public void setMsgDiscount(int msgDiscount) {
        this.msgDiscount = msgDiscount;
    }

    public int getMsgLogistics() {
        return msgLogistics;
    }

    public void setMsgLogistics(int msgLogistics) {
        this.msgLogistics = msgLogistics;
    }

    public int getMsgMoney() {
        return msgMoney;
    }

    public void setMsgMoney(int msgMoney) {
        this.msgMoney = msgMoney;
    }

    public int getMsgSystem() {
        return msgSystem;
    }

    public void setMsgSystem(int msgSystem) {
        this.msgSystem = msgSystem;
    }
}
