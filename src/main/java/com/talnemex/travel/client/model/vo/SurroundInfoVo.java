/*
 * Holds one map marker: position, icon, name, two integer keys, an optional TVoice and a distance,
 * which is its only settable field.
 */
package com.talnemex.travel.client.model.vo;

import com.talnemex.travel.client.model.TVoice;

/**
 * 地图上的景点/消费点
 */
public class SurroundInfoVo {

    private Double lat;
    private Double lng;
    private String icon;
    private String name;
    private Integer type_id;
    private Integer type;
    private TVoice voice;
    /**
     * Primitive, so it reads 0.0 until setDistance runs, while lat and lng stay boxed and may be
     * null.
     */
    private double distance;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public Integer getType_id() {
        return type_id;
    }

    public Integer getType() {
        return type;
    }

    public TVoice getVoice() {
        return voice;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
