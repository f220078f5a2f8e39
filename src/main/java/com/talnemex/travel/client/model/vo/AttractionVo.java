/*
 * Groups one attraction with its list of recommendations and its list of voice entries in a single
 * object. Unlike the APP*VO classes it holds the model instead of extending it, and it is not
 * Serializable.
 */
package com.talnemex.travel.client.model.vo;

import com.talnemex.travel.client.model.TAttraction;
import com.talnemex.travel.client.model.TVoice;

import java.util.List;

public class AttractionVo {

    private TAttraction attraction;

    private List<AttractionRecommendVo> recommends;

    private List<TVoice> voices;


    public TAttraction getAttraction() {
        return attraction;
    }

    public void setAttraction(TAttraction attraction) {
        this.attraction = attraction;
    }

    public List<AttractionRecommendVo> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<AttractionRecommendVo> recommends) {
        this.recommends = recommends;
    }

    public List<TVoice> getVoices() {
        return voices;
    }

    public void setVoices(List<TVoice> voices) {
        this.voices = voices;
    }
}
