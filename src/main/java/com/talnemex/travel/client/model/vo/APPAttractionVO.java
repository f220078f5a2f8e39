/*
 * Extends the attraction model with a serializable comment total, which the two accessors store
 * and return unchanged and which stays null until set.
 */
package com.talnemex.travel.client.model.vo;

import com.talnemex.travel.client.model.TAttraction;

import java.io.Serializable;

/**
 * 景区VO
 */
public class APPAttractionVO extends TAttraction implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer comment_sum;

    public Integer getComment_sum() {
        return comment_sum;
    }

    public void setComment_sum(Integer comment_sum) {
        this.comment_sum = comment_sum;
    }

}
