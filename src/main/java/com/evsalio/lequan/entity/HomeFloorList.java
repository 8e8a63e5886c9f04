/*
 * Read-only floor entry filled by parsing; url and id are both kept, and detailType picks which
 * one a click uses, so a caller reads detailType first.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 楼层中的一项：图片、名称及点击跳转（detailType 决定用 url 还是 id）。
 */
public class HomeFloorList implements Serializable {

    private String id;
    private String name;
    private String image;
    private String url;
    private int detailType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public int getDetailType() {
        return detailType;
    }
}
