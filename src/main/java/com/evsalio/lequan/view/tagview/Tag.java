/*
 * Serializable record for one tag: its id, display title and checked flag, which TagListView turns
 * into the text colour.
 */
package com.evsalio.lequan.view.tagview;

import java.io.Serializable;

/**
 * TagListView 中的一个标签：id、文字，及是否选中（选中的标签文字为红色）。
 */
public class Tag implements Serializable {

    private int id;
    /**
     * Read only when TagListView.setTags builds the views, so changing it later doesn't recolour
     * an existing view.
     */
    private boolean checked;
    private String title;

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
