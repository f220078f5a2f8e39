/*
 * Holds an attraction's data, read through getters; praise_sum is the only field with a setter.
 * Because it is Serializable, a whole instance can be put in an Intent or Bundle.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 景区
 */
public class TAttraction implements Serializable {

    /**
     * A fixed id keeps serialized instances readable while the class changes compatibly.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String attraction_icon;
    private String attraction_intro;
    /**
     * Boxed, so it can be null until set; unboxing a null value throws.
     */
    private Integer praise_sum;
    private String openingTime;
    private String address;
    private String htmlPath;
    /**
     * Boxed Doubles, so latitude and longitude can be null.
     */
    private Double latitude;
    private Double longitude;
    private String phone;
    private String route_infor;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAttraction_icon() {
        return attraction_icon;
    }

    public String getAttraction_intro() {
        return attraction_intro;
    }

    public Integer getPraise_sum() {
        return praise_sum;
    }

    public void setPraise_sum(Integer praise_sum) {
        this.praise_sum = praise_sum;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public String getAddress() {
        return address;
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
}
