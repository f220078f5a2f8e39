/*
 * Serializable holder for one list entry: four int fields and four String fields. Each field is
 * read and written only through its own getter and setter, with no checks, so unset ints read as 0
 * and unset Strings read as null.
 */
package com.talnemex.travel.client.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure, and
 * adding, removing or retyping a field changes it.
 */
public class DemoGanJI implements Serializable {
    //赶集网假数据
    private int image_o;
    /**
     * The int fields take any int a caller passes; nothing here checks their range or meaning.
     */
    private int title_image;
    private int ganji_image01;
    private int ganji_image02;
    /**
     * The String fields are kept exactly as given, including null and empty strings.
     */
    private String ganji_title;
    private String ganji_jieshao;
    private String ganji_liulan;
    private String ganji_fabutime;

    public int getImage_o() {
        return image_o;
    }

    public void setImage_o(int image_o) {
        this.image_o = image_o;
    }

    public int getTitle_image() {
        return title_image;
    }

    public void setTitle_image(int title_image) {
        this.title_image = title_image;
    }

    public int getGanji_image01() {
        return ganji_image01;
    }

    public void setGanji_image01(int ganji_image01) {
        this.ganji_image01 = ganji_image01;
    }

    public int getGanji_image02() {
        return ganji_image02;
    }

    public void setGanji_image02(int ganji_image02) {
        this.ganji_image02 = ganji_image02;
    }

    public String getGanji_title() {
        return ganji_title;
    }

    public void setGanji_title(String ganji_title) {
        this.ganji_title = ganji_title;
    }

    public String getGanji_jieshao() {
        return ganji_jieshao;
    }

    public void setGanji_jieshao(String ganji_jieshao) {
        this.ganji_jieshao = ganji_jieshao;
    }

    public String getGanji_liulan() {
        return ganji_liulan;
    }

    public void setGanji_liulan(String ganji_liulan) {
        this.ganji_liulan = ganji_liulan;
    }

    public String getGanji_fabutime() {
        return ganji_fabutime;
    }

    public void setGanji_fabutime(String ganji_fabutime) {
        this.ganji_fabutime = ganji_fabutime;
    }
}
