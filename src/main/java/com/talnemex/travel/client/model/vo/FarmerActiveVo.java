/*
 * Extends a farmer activity record with display data taken from related records: the surround's
 * name, the owner's name, phone and avatar, the activity's images and a comment total. The class
 * never fills these itself, so callers set them after construction and each stays null until then.
 */
package com.talnemex.travel.client.model.vo;

import com.talnemex.travel.client.model.TFarmerActive;
import com.talnemex.travel.client.model.TFarmerActiveImage;

import java.util.List;

/**
 * 农家乐活动
 */
public class FarmerActiveVo extends TFarmerActive {
    /** 农家乐名字 */
    private String surround_name;
    /** 农家乐业主名 */
    private String farmer_name;
    /** 手机号 */
    private String farmer_phone;
    /** 头像 */
    private String farmer_icon;
    /** 图片集合 */
    private List<TFarmerActiveImage> images;
    //评论总数
    private Integer comment_sum;

    /**
     * Leaves both the inherited and the added fields at their defaults.
     */
    public FarmerActiveVo() {
        super();
    }

    /**
     * Inherited fields come from TFarmerActive's copying constructor, while every field added here
     * starts null and must be set separately.
     */
    public FarmerActiveVo(TFarmerActive farmerActive) {
        super(farmerActive);
    }

    public String getSurround_name() {
        return surround_name;
    }

    public void setSurround_name(String surround_name) {
        this.surround_name = surround_name;
    }

    public String getFarmer_name() {
        return farmer_name;
    }

    public void setFarmer_name(String farmer_name) {
        this.farmer_name = farmer_name;
    }

    public String getFarmer_phone() {
        return farmer_phone;
    }

    public void setFarmer_phone(String farmer_phone) {
        this.farmer_phone = farmer_phone;
    }

    public String getFarmer_icon() {
        return farmer_icon;
    }

    public void setFarmer_icon(String farmer_icon) {
        this.farmer_icon = farmer_icon;
    }

    public List<TFarmerActiveImage> getImages() {
        return images;
    }

    public void setImages(List<TFarmerActiveImage> images) {
        this.images = images;
    }

    public Integer getComment_sum() {
        return comment_sum;
    }

    public void setComment_sum(Integer comment_sum) {
        this.comment_sum = comment_sum;
    }
}
