/*
 * Serializable group of items under one seller name, holding an int freight and an int subPrice
 * alongside a list of AccountItem.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;
import java.util.List;

public class SubOrders implements Serializable{

    private int freight;
    private String sellerName;
    private List<AccountItem> subItems ;

    /**
     * subPrice is stored, not computed: nothing here sums subItems or adds freight, so it matches
     * them only if the caller keeps it that way.
     */
    private int subPrice ;

    public SubOrders() {
    }

    public SubOrders(int freight, String sellerName, List<AccountItem> subItems, int subPrice) {
        this.freight = freight;
        this.sellerName = sellerName;
        // The list is kept by reference, not copied.
        this.subItems = subItems;
        this.subPrice = subPrice;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public List<AccountItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<AccountItem> subItems) {
        this.subItems = subItems;
    }

    public int getSubPrice() {
        return subPrice;
    }

    public void setSubPrice(int subPrice) {
        this.subPrice = subPrice;
    }
}
