package com.talnemex.travel.client.model.vo;

/**
 * 景区推荐
 */
public class AttractionRecommendVo {
}
