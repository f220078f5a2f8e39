/*
 * Holds one product's display data: name, icon, address, unit, description, HTML page path and
 * three prices in fen. There are no setters, so values arrive only by reflection or
 * deserialization. The class is Serializable with a fixed version id.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 商品（价格单位：分）
 */
public class TGoods implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String goods_icon;
    /**
     * In fen, so a stored 1990 stands for 19.90 yuan; original_price and post_fee use the same
     * unit.
     */
    private Integer current_price;
    private Integer original_price;
    private Integer post_fee;
    private String unit;
    private String goods_addr;
    private String htmlPath;
    private String special_desc;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGoods_icon() {
        return goods_icon;
    }

    public Integer getCurrent_price() {
        return current_price;
    }

    public Integer getOriginal_price() {
        return original_price;
    }

    public Integer getPost_fee() {
        return post_fee;
    }

    public String getUnit() {
        return unit;
    }

    public String getGoods_addr() {
        return goods_addr;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public String getSpecial_desc() {
        return special_desc;
    }
}
