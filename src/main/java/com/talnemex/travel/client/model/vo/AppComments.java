/*
 * Extends the comment model with the commenter's avatar and mobile number, both kept as plain
 * strings.
 */
package com.talnemex.travel.client.model.vo;

import com.talnemex.travel.client.model.TComments;

import java.io.Serializable;

/**
 * 评论
 */
public class AppComments extends TComments implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 头像 */
    private String header_icon;
    /** 手机 */
    private String mobilephone;

    public AppComments() {
        super();
    }

    /**
     * Sets only the avatar and phone; the inherited comment fields keep whatever the implicit call
     * to the TComments no-argument constructor leaves in them.
     */
    public AppComments(String header_icon, String mobilephone) {
        this.header_icon = header_icon;
        this.mobilephone = mobilephone;
    }

    public String getHeader_icon() {
        return header_icon;
    }

    public void setHeader_icon(String header_icon) {
        this.header_icon = header_icon;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }
}
