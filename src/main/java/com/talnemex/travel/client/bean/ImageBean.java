/*
 * Serializable holder of one image path, a public field starting as null.
 */
package com.talnemex.travel.client.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imagePath = null;
}
