/*
 * Holds a single image path, which has no setter and is filled only by reflection or
 * deserialization.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 农家乐活动图片
 */
public class TFarmerActiveImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String image;

    public String getImage() {
        return image;
    }
}
