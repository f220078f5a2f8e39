package com.talnemex.travel.client.bean;

/**
 * 周边
 */
public class AroundBean {
}
