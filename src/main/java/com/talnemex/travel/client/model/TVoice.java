/*
 * Holds one audio guide entry with its id, name and URL. It is Serializable with a fixed version
 * id, and SurroundInfoVo embeds one.
 */
package com.talnemex.travel.client.model;

import java.io.Serializable;

/**
 * 语音讲解
 */
public class TVoice implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String voice_name;
    private String voice_url;

    public Integer getId() {
        return id;
    }

    public String getVoice_name() {
        return voice_name;
    }

    public String getVoice_url() {
        return voice_url;
    }
}
