/*
 * Holds one travel guide: title, subtitle, author, icon, content, HTML page path, creation time
 * and like count. praise_sum is the only field with a setter, so it is the one value callers can
 * change after the object is filled. The other fields come from reflection or deserialization. The
 * class is Serializable with a fixed version id.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 攻略
 */
public class TTravelstategy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String title;
    private String sub_title;
    private String author;
    private String travel_icon;
    private Integer praise_sum;
    private String create_time;
    private String htmlPath;
    private String content;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getAuthor() {
        return author;
    }

    public String getTravel_icon() {
        return travel_icon;
    }

    public Integer getPraise_sum() {
        return praise_sum;
    }

    public void setPraise_sum(Integer praise_sum) {
        this.praise_sum = praise_sum;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public String getContent() {
        return content;
    }
}
