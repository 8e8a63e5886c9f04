/*
 * Read-only article summary filled by parsing; the three counters are ints that default to 0 when
 * absent.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 社区文章：标题、副标题、列表图、点赞数、评论数、收藏数与版式（0 大图，1 小图）。
 */
public class Article implements Serializable {

    private String id;
    private String title;
    private String subTitle;
    private String listImg;
    private int likeCount;
    private int commentCount;
    private int collectionCount;
    /**
     * Compare with 0 or 1 before choosing a row layout; no other value has a meaning defined here.
     */
    private int communityType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getListImg() {
        return listImg;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public int getCommunityType() {
        return communityType;
    }
}
