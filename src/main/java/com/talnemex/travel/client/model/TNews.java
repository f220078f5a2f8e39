/*
 * Holds one news item: title, icon path, HTML page path, like count, content and a creation time
 * kept as an unparsed String. Every field is read-only to callers and is set by reflection or
 * deserialization. The class is Serializable with a fixed version id.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 资讯
 */
public class TNews implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String title;
    private String news_icon;
    private String htmlPath;
    private Integer praise_sum;
    private String create_time;
    private String content;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNews_icon() {
        return news_icon;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public Integer getPraise_sum() {
        return praise_sum;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }
}
