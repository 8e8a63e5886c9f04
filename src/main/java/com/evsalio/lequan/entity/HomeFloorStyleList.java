/*
 * Serializable container for one home floor style: a list of floor entries, a list of product
 * rows, a style name and an int style. Getters hand out the stored list objects themselves and
 * setters keep the given references, so no copy is made in either direction.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 楼层样式列表实体类
 */
public class HomeFloorStyleList implements Serializable {

    /**
     * Holds the reference passed in; a list changed after being stored here shows the change
     * through this object too.
     */
    private List<HomeFloorList> homeFloorList;            //楼层列表
    private List<CommodityList> commodityList;            //商品列表
    private String homefloorStyleName;                      //楼层样式名
    /**
     * Style is an int, 0 by default, with no range check here.
     */
    private int style;              //楼层样式


    /**
     * Both lists start null rather than empty, so readers must handle null before iterating.
     */
    public HomeFloorStyleList() {
    }

    /**
     * Stores both list arguments directly, so the caller and this object share the same list
     * instances.
     */
    public HomeFloorStyleList(List<HomeFloorList> homeFloorList, List<CommodityList> commodityList,
                              String homefloorStyleName, int style) {

        this.homeFloorList = homeFloorList;
        this.commodityList = commodityList;
        this.homefloorStyleName = homefloorStyleName;
        this.style = style;
    }

    /**
     * Returns the stored list itself, which can be null when it was never set.
     */
    public List<HomeFloorList> getHomeFloorList() {
        return homeFloorList;
    }

    public void setHomeFloorList(List<HomeFloorList> homeFloorList) {
        this.homeFloorList = homeFloorList;
    }

    public List<CommodityList> getCommodityList() {
        return commodityList;
    }

    public void setCommodityList(List<CommodityList> commodityList) {
        this.commodityList = commodityList;
    }

    public String getHomefloorStyleName() {
        return homefloorStyleName;
    }

    public void setHomefloorStyleName(String homefloorStyleName) {
        this.homefloorStyleName = homefloorStyleName;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
