/*
 * Serializable comment record exposing only its text and its creation time as a string.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 评论
 */
public class TComments implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String content;
    private String create_time;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
