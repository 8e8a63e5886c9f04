/*
 * Read-only pair filled by parsing; either field is null when its key is missing.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 首页频道（专题）：id 及频道名，每个频道是首页的一个标签页。
 */
public class HomepagerTheme implements Serializable {

    private String id;
    private String subjectName;

    public String getId() {
        return id;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
