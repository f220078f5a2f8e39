/*
 * Serializable type with no fields of its own, only a fixed serialVersionUID.
 */
package com.talnemex.travel.client.bean;

import java.io.Serializable;

/**
 * 景点
 */
public class JingDian implements Serializable {

    private static final long serialVersionUID = 1L;
}
