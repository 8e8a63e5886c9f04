/*
 * Serializable profile summary holding eight int counters or amounts and two strings, image and
 * nickName, with getters and setters and no other logic.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

public class PersonInfo implements Serializable {
    /**
     * All eight ints share one declaration; as primitives they read 0, not null, when unset, so a
     * caller cannot tell a missing value from a real zero.
     */
    private  int all,applyRefund,balance,delivered,integral,shopping,waitDelivery,waitPay;
    private String image,nickName;

    public PersonInfo() {
    }

    /**
     * Parameters run in alphabetical order, which places image, integral and nickName among the
     * ints, unlike the field declarations; for example, the fifth argument is image, not integral.
     */
    public PersonInfo(int all, int applyRefund, int balance, int delivered, String image, int integral, String nickName, int shopping, int waitDelivery, int waitPay) {
        this.all = all;
        this.applyRefund = applyRefund;
        this.balance = balance;
        this.delivered = delivered;
        this.image = image;
        this.integral = integral;
        this.nickName = nickName;
        this.shopping = shopping;
        this.waitDelivery = waitDelivery;
        this.waitPay = waitPay;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getApplyRefund() {
        return applyRefund;
    }

    public void setApplyRefund(int applyRefund) {
        this.applyRefund = applyRefund;
    }

    /**
     * balance is a plain int with no unit or scaling applied here, so it holds whole numbers up to
     * Integer.MAX_VALUE.
     */
    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getDelivered() {
        return delivered;
    }

    public void setDelivered(int delivered) {
        this.delivered = delivered;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getShopping() {
        return shopping;
    }

    public void setShopping(int shopping) {
        this.shopping = shopping;
    }

    public int getWaitDelivery() {
        return waitDelivery;
    }

    public void setWaitDelivery(int waitDelivery) {
        this.waitDelivery = waitDelivery;
    }

    public int getWaitPay() {
        return waitPay;
    }

    public void setWaitPay(int waitPay) {
        this.waitPay = waitPay;
    }
}
