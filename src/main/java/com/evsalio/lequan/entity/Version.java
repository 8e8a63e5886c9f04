/*
 * Read-only update descriptor, filled reflectively; the version fields are plain ints, and callers
 * compare them with the installed version themselves.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 版本信息：版本号、更新标志（2为强制更新）、最后强制更新的版本号、应用名、下载地址、更新说明。
 */
public class Version implements Serializable {

    private int version;
    private int updateFlag;
    /**
     * Separate from version, so an optional update can still be forced when the installed version
     * is at or below this value.
     */
    private int lastForceVersion;
    private String appName;
    private String url;
    private String updateInfo;

    public int getVersion() {
        return version;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public int getLastForceVersion() {
        return lastForceVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }
}
