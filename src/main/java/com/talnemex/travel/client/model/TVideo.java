/*
 * Holds a video's description and URL, read-only to callers.
 */
package com.talnemex.travel.client.model;

/**
 * 视频
 */
public class TVideo {

    private String description;
    private String url;

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
