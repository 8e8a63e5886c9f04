/*
 * Tag whose id and name are fixed after parsing; selected is the only mutable field, and
 * UserInterestActivity sets it from the list after a successful save.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 兴趣标签：编号、名称、用户是否已选
 */
public class Interest implements Serializable {

    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
