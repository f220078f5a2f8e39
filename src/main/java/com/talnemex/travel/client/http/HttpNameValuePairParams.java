/*
 * Collects name/value pairs in order and encodes them as a UTF-8 urlencoded form string.
 */
package com.talnemex.travel.client.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 表单参数（name=value），按添加顺序以 UTF-8 form-urlencoded 发送
 */
public class HttpNameValuePairParams {

    /**
     * Package-private so HttpMultipartEntity can write the same pairs as text parts.
     */
    final List<String[]> pairs = new ArrayList<String[]>();

    public void add(String name, int value) {
        add(name, String.valueOf(value));
    }

    public void add(String name, String value) {
        pairs.add(new String[]{name, value});
    }

    /**
     * Pairs are joined with '&', and a null value leaves "name=". Adding ("page", 2) then ("q", "a
     * b") gives "page=2&q=a+b".
     */
    String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }
}
