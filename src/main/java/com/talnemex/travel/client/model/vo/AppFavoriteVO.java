/*
 * Holds one favorite entry: two integer keys, type and type_id, plus a name and icon for display.
 * The fields are read-only to callers, and the class is not Serializable.
 */
package com.talnemex.travel.client.model.vo;

/**
 * 我的收藏
 */
public class AppFavoriteVO {

    private Integer type;
    private Integer type_id;
    private String name;
    private String icon;

    public Integer getType() {
        return type;
    }

    public Integer getType_id() {
        return type_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
