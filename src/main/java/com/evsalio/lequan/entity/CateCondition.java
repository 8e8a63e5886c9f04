/*
 * Mutable id/name pair; unlike Category it carries no image, and both fields can be set after
 * construction.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 国家馆筛选用的商品分类：分类 id 与名称。
 */
public class CateCondition implements Serializable {

    private String cateId;
    private String cateName;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }
}
