/*
 * Read-only product summary for sharing, filled reflectively.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 分享赚钱页的推荐商品。
 */
public class ShareGood implements Serializable {

    private String id;
    private String commodityName;
    /**
     * Kept as a single string; this class neither splits it nor checks its format.
     */
    private String commodityImages;

    public String getId() {
        return id;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityImages() {
        return commodityImages;
    }
}
