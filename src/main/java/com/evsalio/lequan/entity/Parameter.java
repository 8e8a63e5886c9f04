/*
 * Read-only key/name pair tagged with a group; nothing here assigns the fields, so they come from
 * reflective deserialization.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * raw/param 中的一条参数：paraType 分组，paraId 与 paraName 成对。
 */
public class Parameter implements Serializable {

    private String paraId;
    private String paraName;
    private String paraType;

    public String getParaId() {
        return paraId;
    }

    public String getParaName() {
        return paraName;
    }

    public String getParaType() {
        return paraType;
    }
}
