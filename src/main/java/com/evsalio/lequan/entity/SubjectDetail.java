/*
 * Serializable record with the same fields as NationalPavilionSubject plus littleImage: a title,
 * content, images, a commodityIds string, a countryShopId, creator and updater ids with long
 * timestamps, and a disabled flag. Members are plain accessors with no derived values.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

public class SubjectDetail implements Serializable {
        /**
         * A single String; nothing here splits it into separate ids.
         */
        private String commodityIds;
        private String content;
        private String countryShopId;
        /**
         * createDateTime and updateDateTime are longs set independently; no other setter refreshes
         * them, and both read 0 after the no-argument constructor.
         */
        private long createDateTime;
        private String createUserId;
        /**
         * Defaults to false, so isDisabled() returns false until it is set.
         */
        private boolean disabled;
        private String homePageImage;
        private String id;
        private String title;
        private String topImage;
        private long updateDateTime;
        private String updateUserId;
        /**
         * littleImage is the only field NationalPavilionSubject lacks, so a field-by-field copy
         * from that class has no source for it and leaves it null unless it is set.
         */
        private String littleImage;

    /**
     * Leaves every String null.
     */
    public SubjectDetail() {
    }

    /**
     * Thirteen positional arguments; createUserId comes before disabled here but after it in
     * NationalPavilionSubject's constructor, and littleImage is last, so call sites must follow
     * this order exactly.
     */
    public SubjectDetail(String commodityIds, String content, String countryShopId, long createDateTime, String createUserId, boolean disabled, String homePageImage, String id, String title, String topImage, long updateDateTime, String updateUserId, String littleImage) {
        this.commodityIds = commodityIds;
        this.content = content;
        this.countryShopId = countryShopId;
        this.createDateTime = createDateTime;
        this.createUserId = createUserId;
        this.disabled = disabled;
        this.homePageImage = homePageImage;
        this.id = id;
        this.title = title;
        this.topImage = topImage;
        this.updateDateTime = updateDateTime;
        this.updateUserId = updateUserId;
        this.littleImage = littleImage;
    }

    public String getCommodityIds() {
        return commodityIds;
    }

    public void setCommodityIds(String commodityIds) {
        this.commodityIds = commodityIds;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLittleImage() {
        return littleImage;
    }

    public void setLittleImage(String littleImage) {
        this.littleImage = littleImage;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public long getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(long updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public String getTopImage() {
        return topImage;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }

    public String getHomePageImage() {
        return homePageImage;
    }

    public void setHomePageImage(String homePageImage) {
        this.homePageImage = homePageImage;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Holds only the id string; no object is held or looked up here.
     */
    public String getCountryShopId() {
        return countryShopId;
    }

    public void setCountryShopId(String countryShopId) {
        this.countryShopId = countryShopId;
    }

}
