/*
 * Read-only category record filled by parsing; image is a string reference, and any field missing
 * from the JSON reads as null.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 商品分类：分类名、分类id及分类图片。
 */
public class Category implements Serializable {

    private String cateId;
    private String cateName;
    private String image;

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getImage() {
        return image;
    }
}
