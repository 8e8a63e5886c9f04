/*
 * Read-only and filled only by parsing; both prices are whole fen, so cprice 990 and oprice 1500
 * read as 9.90 and 15.00 yuan.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 凑单商品：商品 id、图片、名称、现价与原价（分）。
 */
public class AddCommodity implements Serializable {

    private String commodityId;
    private String commodityImages;
    private String commodityName;
    private int cprice;
    private int oprice;

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityImages() {
        return commodityImages;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public int getCprice() {
        return cprice;
    }

    public int getOprice() {
        return oprice;
    }
}
