/*
 * Serializable holder for one carousel entry: image, link, click type and the id the click opens.
 * It has only plain accessors and no checks, so any value, including null, is stored as given.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 轮播图列表实体类
 */
public class Banner implements Serializable {

    private String bannerImage;     //轮播图片
    private String url;             //轮播图链接
    /**
     * Stored as an int; the no-arg constructor leaves it at 0 until set.
     */
    private int detailType;         //详情点击类型
    private String id;              //详情对应的id


    /**
     * Leaves the strings null and detailType 0, so every field must be filled by setters.
     */
    public Banner() {
    }

    public Banner(String bannerImage, String url, int detailType, String id) {
        this.bannerImage = bannerImage;
        this.url = url;
        this.detailType = detailType;
        this.id = id;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
