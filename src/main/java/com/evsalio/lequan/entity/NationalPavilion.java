/*
 * Serializable record for a pavilion entry holding names, three image strings, an id, a creator
 * id, a long creation time and a disabled flag. Every member is a plain field accessor; nothing
 * derives or validates a value.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

public class NationalPavilion implements Serializable{
    private String categoryImage;
    private String chineseName;
    /**
     * Held as a long whose unit and epoch are not fixed here; the no-argument constructor leaves
     * it at 0.
     */
    private long createDateTime;
    private String createUserId;
    /**
     * Defaults to false, so isDisabled() returns false until setDisabled(true) is called.
     */
    private boolean disabled;
    private String englishName;
    private String homePageImage;
    /**
     * No equals or hashCode uses id, so two instances with the same id are still distinct objects
     * to sets and maps.
     */
    private String id;
    private String topImage;

    public NationalPavilion() {
    }

    /**
     * Nine positional arguments, four of them Strings in a row (englishName, homePageImage, id,
     * topImage), so swapping two of them compiles silently.
     */
    public NationalPavilion(String categoryImage, String chineseName, long createDateTime, String createUserId, boolean disabled, String englishName, String homePageImage, String id, String topImage) {
        this.categoryImage = categoryImage;
        this.chineseName = chineseName;
        this.createDateTime = createDateTime;
        this.createUserId = createUserId;
        this.disabled = disabled;
        this.englishName = englishName;
        this.homePageImage = homePageImage;
        this.id = id;
        this.topImage = topImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopImage() {
        return topImage;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }
}
