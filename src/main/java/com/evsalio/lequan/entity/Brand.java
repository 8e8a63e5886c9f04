/*
 * One row of a mixed brand list, where type decides which other fields apply. Only tagName and
 * type have setters, which is enough to build a title row in code; the brand fields come only from
 * parsing.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 品牌列表的一项：type 1 为标签标题（tagName），type 2 为品牌（id、中文名、图片）。
 */
public class Brand implements Serializable {

    private String id;
    private String chnBrand;
    private String imageUrl;
    private String tagName;
    private int type;

    public String getId() {
        return id;
    }

    public String getChnBrand() {
        return chnBrand;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
