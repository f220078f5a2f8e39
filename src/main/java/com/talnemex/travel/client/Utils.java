package com.talnemex.travel.client;

public class Utils {
    /** 当前详情页目的地坐标，供 RouteMapActivity 使用 */
    public static Double lat, lng;
}
