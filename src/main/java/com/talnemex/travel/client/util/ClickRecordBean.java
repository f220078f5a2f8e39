/*
 * Groups three public, mutable int fields with no methods or validation.
 */
package com.talnemex.travel.client.util;

public class ClickRecordBean {
    //用户的id
    public int userid;
    //点击的内容的id
    public int tid;
    //点击的内容的类型
    public int type;
}
