/*
 * Holds an update record: an integer version code, a text description and a URL. It is not
 * Serializable.
 */
package com.talnemex.travel.client.model;

/**
 * 版本信息
 */
public class TVersion {

    private Integer version_code;
    private String info;
    private String url;

    public Integer getVersion_code() {
        return version_code;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }
}
