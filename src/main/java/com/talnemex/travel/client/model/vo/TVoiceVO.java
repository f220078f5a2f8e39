/*
 * Extends the voice explanation model with a single extra field, the attraction's name, which
 * stays null until setAttraction_name is called.
 */
package com.talnemex.travel.client.model.vo;

import com.talnemex.travel.client.model.TVoice;

/**
 * 语音讲解VO
 */
public class TVoiceVO extends TVoice {
    private static final long serialVersionUID = 1L;

    private String attraction_name;

    public String getAttraction_name() {
        return attraction_name;
    }

    public void setAttraction_name(String attraction_name) {
        this.attraction_name = attraction_name;
    }

}
