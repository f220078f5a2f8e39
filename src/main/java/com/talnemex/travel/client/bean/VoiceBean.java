/*
 * Serializable bean holding an id, a name, an image given both as a URL string and as an int, an
 * mp3 string and a JingDian object, all exposed through plain getters and setters. Serializing a
 * VoiceBean also writes the JingDian it holds, so writing fails with NotSerializableException
 * whenever that field is set to a non-serializable object.
 */
package com.talnemex.travel.client.bean;

import java.io.Serializable;

public class VoiceBean implements Serializable {
    private String id;
    private String imgurl;
    private int imgLocal;
    private String name;
    private JingDian jingDian;
    private String resMp3;

    public String getResMp3() {
        return resMp3;
    }

    public void setResMp3(String resMp3) {
        this.resMp3 = resMp3;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    /**
     * The int form of the image is separate from imgurl; setting one does not change the other.
     */
    public int getImgLocal() {
        return imgLocal;
    }

    public void setImgLocal(int imgLocal) {
        this.imgLocal = imgLocal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JingDian getJingDian() {
        return jingDian;
    }

    public void setJingDian(JingDian jingDian) {
        this.jingDian = jingDian;
    }
}
