/*
 * Serializable page container grouping three lists (adList of MakeMoneyMsg, carousel and list)
 * with an int total.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;
import java.util.List;

public class ShareMakeMoney implements Serializable{

    /**
     * Each list is stored as passed and returned as the same reference, so changing a returned
     * list changes this object; serializing succeeds only if the list implementation and its
     * elements are serializable.
     */
    private List<MakeMoneyMsg> adList;
    private List<MakeMoneyBanner> carousel;
    private List<ShareGood> list;
    /**
     * total is stored independently of list.size(), and nothing here keeps the two equal.
     */
    private int total;

    public ShareMakeMoney() {
    }

    public ShareMakeMoney(List<MakeMoneyMsg> adList, List<MakeMoneyBanner> carousel, List<ShareGood> list, int total) {
        this.adList = adList;
        this.carousel = carousel;
        this.list = list;
        this.total = total;
    }

    public List<MakeMoneyMsg> getAdList() {
        return adList;
    }

    public void setAdList(List<MakeMoneyMsg> adList) {
        this.adList = adList;
    }

    public List<MakeMoneyBanner> getCarousel() {
        return carousel;
    }

    public void setCarousel(List<MakeMoneyBanner> carousel) {
        this.carousel = carousel;
    }

    public List<ShareGood> getList() {
        return list;
    }

    public void setList(List<ShareGood> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
