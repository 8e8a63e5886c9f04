/*
 * Read-only fan record filled by parsing; create_time keeps the JSON's snake_case key, and
 * masterMoney 250 reads as 2.50 yuan.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 我的粉丝：头像、昵称、关注时间（毫秒）、手机号与贡献金额（分）。
 */
public class Fans implements Serializable {

    private String logo;
    private String nickname;
    private long create_time;
    private String phone;
    private int masterMoney;

    public String getLogo() {
        return logo;
    }

    public String getNickname() {
        return nickname;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getPhone() {
        return phone;
    }

    public int getMasterMoney() {
        return masterMoney;
    }
}
