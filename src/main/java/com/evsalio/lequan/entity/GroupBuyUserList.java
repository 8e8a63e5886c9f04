/*
 * Read-only record of one participant's phone, filled by parsing.
 */
package com.evsalio.lequan.entity;

import java.io.Serializable;

/**
 * 参团人员：手机号。
 */
public class GroupBuyUserList implements Serializable {

    private String phone;

    public String getPhone() {
        return phone;
    }
}
