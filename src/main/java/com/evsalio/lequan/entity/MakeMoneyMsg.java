/*
 * Serializable holder pairing an int monery value with a nickname; ShareMakeMoney carries a list
 * of these as its adList.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

public class MakeMoneyMsg implements Serializable{

    private int monery;
    private String nickname;

    public MakeMoneyMsg() {
    }

    /**
     * Stores both values exactly as given, with no check on either.
     */
    public MakeMoneyMsg(int monery, String nickname) {
        this.monery = monery;
        this.nickname = nickname;
    }

    public int getMonery() {
        return monery;
    }

    public void setMonery(int monery) {
        this.monery = monery;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
