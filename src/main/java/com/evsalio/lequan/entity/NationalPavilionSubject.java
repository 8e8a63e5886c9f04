/*
 * Serializable record for a subject tied to a country shop, holding a title, content, images, a
 * commodityIds string, creator and updater ids with long timestamps, and a disabled flag. Every
 * member is an accessor with no logic, so any consistency between fields, such as the update time
 * not coming before the creation time, is up to callers.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

public class NationalPavilionSubject implements Serializable{
    /**
     * A single String rather than a list; this class does not split it into separate ids.
     */
    private String commodityIds;

    private String content;

    /**
     * Holds only the id string; no object reference or lookup lives here.
     */
    private String countryShopId;

    private long createDateTime;

    private boolean disabled;

    private String createUserId;

    private String homePageImage;

    private String id;

    private String title;

    private String topImage;

    /**
     * updateDateTime and createDateTime are separate longs that change only through their own
     * setters; nothing here refreshes updateDateTime when another field changes.
     */
    private long updateDateTime;

    private String updateUserId;

    /**
     * Leaves the Strings null, both timestamps at 0 and disabled false.
     */
    public NationalPavilionSubject() {
    }

    /**
     * disabled comes before createUserId here, the reverse of SubjectDetail's constructor, so code
     * that converts between the two must follow each order exactly.
     */
    public NationalPavilionSubject(String commodityIds, String content, String countryShopId, long createDateTime, boolean disabled, String createUserId, String homePageImage, String id, String title, String topImage, long updateDateTime, String updateUserId) {
        this.commodityIds = commodityIds;
        this.content = content;
        this.countryShopId = countryShopId;
        this.createDateTime = createDateTime;
        this.disabled = disabled;
        this.createUserId = createUserId;
        this.homePageImage = homePageImage;
        this.id = id;
        this.title = title;
        this.topImage = topImage;
        this.updateDateTime = updateDateTime;
        this.updateUserId = updateUserId;
    }

    public String getCommodityIds() {
        return commodityIds;
    }

    public void setCommodityIds(String commodityIds) {
        this.commodityIds = commodityIds;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCountryShopId() {
        return countryShopId;
    }

    public void setCountryShopId(String countryShopId) {
        this.countryShopId = countryShopId;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getHomePageImage() {
        return homePageImage;
    }

    public void setHomePageImage(String homePageImage) {
        this.homePageImage = homePageImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopImage() {
        return topImage;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }

    public long getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(long updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
