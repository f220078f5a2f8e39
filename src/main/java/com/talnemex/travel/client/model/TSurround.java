/*
 * Holds one nearby place: name, icon, opening hours, address, phone, route text, description, like
 * count, HTML page path and a latitude/longitude pair. Callers can only read the fields; values
 * are set by reflection or deserialization. The fixed version id keeps stored copies readable
 * while the fields stay compatible.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 周边（农家乐、美食、酒店、娱乐）
 */
public class TSurround implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String surround_icon;
    private String openningTime;
    private String address;
    private Integer praise_sum;
    private String htmlPath;
    /**
     * Boxed Double, so a missing coordinate stays null rather than 0.0; check both before doing
     * map math with them.
     */
    private Double latitude;
    private Double longitude;
    private String phone;
    private String route_infor;
    private String description;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurround_icon() {
        return surround_icon;
    }

    public String getOpenningTime() {
        return openningTime;
    }

    public String getAddress() {
        return address;
    }

    public Integer getPraise_sum() {
        return praise_sum;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoute_infor() {
        return route_infor;
    }

    public String getDescription() {
        return description;
    }
}
