/*
 * Holds the account fields; the test builds one from JSON with Gson by field name, and ACache
 * stores it under "user". token can be set but has no getter, so it is read back through
 * reflection or JSON conversion.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 用户
 */
public class TUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String mobilephone;
    private String passwords;
    private String header_icon;
    private String token;

    public Integer getId() {
        return id;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getPasswords() {
        return passwords;
    }

    public String getHeader_icon() {
        return header_icon;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
