/*
 * Holds one activity post: its id, like count, text content and creation time, with the time kept
 * as a plain String. The class is Serializable with a fixed version id, so instances can go
 * through object streams.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 农家乐活动
 */
public class TFarmerActive implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer praise_sum;
    private String content;
    private String create_time;

    public TFarmerActive() {
    }

    /**
     * Copies each field from the given instance, so the copy's praise_sum can change without
     * touching the source. A null argument throws NullPointerException.
     */
    public TFarmerActive(TFarmerActive farmerActive) {
        this.id = farmerActive.id;
        this.praise_sum = farmerActive.praise_sum;
        this.content = farmerActive.content;
        this.create_time = farmerActive.create_time;
    }

    public Integer getId() {
        return id;
    }

    public Integer getPraise_sum() {
        return praise_sum;
    }

    public void setPraise_sum(Integer praise_sum) {
        this.praise_sum = praise_sum;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
