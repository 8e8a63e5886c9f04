/*
 * Read-only shipping address set only by parsing. The field names, including the snake_case
 * is_default, must match the JSON keys exactly, since a renamed field is silently left at its
 * default.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 收货地址：JsonUtils 按字段名读入；is_default 为 1 表示默认地址，身份证正反面图片为相对路径。
 */
public class Address implements Serializable {

    private String id;
    private String consigneeName;   //收货人
    private String phone;
    private String provinceName;
    private String cityName;
    private String areaName;
    private String addressDetails;  //门牌号等
    /**
     * An int, not a boolean: test is_default == 1. A missing key reads as 0, meaning not default.
     */
    private int is_default;         //0为否，1为是
    private String idCard;
    private String plusCardImage;   //身份证正面
    private String antiCardImage;   //身份证反面

    public String getId() {
        return id;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAddressDetails() {
        return addressDetails;
    }

    public int getIs_default() {
        return is_default;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getPlusCardImage() {
        return plusCardImage;
    }

    public String getAntiCardImage() {
        return antiCardImage;
    }
}
