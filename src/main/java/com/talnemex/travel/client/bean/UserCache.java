/*
 * Static state shared across the process: login fields and an in-memory list of click records
 * matched on type, tid and user id. setClickRecord appends records, queryClicekRecord reports
 * whether a match is absent, and indexOfClickRecord finds the first match so that remove can drop
 * it.
 */
package com.talnemex.travel.client.bean;

import com.talnemex.travel.client.util.ClickRecordBean;

import java.util.ArrayList;
import java.util.List;

public class UserCache {

    public static boolean isLogin = false;
    public static String PHONE = "00000000000";
    public static String PWD = "YOUR_PASSWORD";
    public static int userid = -1;
    public static String token = "";
    public static List<ClickRecordBean> crList = new ArrayList<ClickRecordBean>();

    /**
     * Appends without checking for an existing match, so calling it twice with the same values
     * stores two records.
     */
    public static void setClickRecord(int type, int tid, int uid) {
        ClickRecordBean cr = new ClickRecordBean();
        cr.type = type;
        cr.tid = tid;
        cr.userid = uid;
        crList.add(cr);
    }

    /**
     * Returns true when no record matches. For example, after setClickRecord(1, 5, 7), a query for
     * (1, 5, 7) gives false and (1, 5, 8) gives true; an empty list also gives true.
     */
    public static boolean queryClicekRecord(int type, int tid, int uid) {
        if (crList.size() != 0) {
            for (int i = 0; i < crList.size(); i++) {
                if (crList.get(i).type == type && crList.get(i).tid == tid && crList.get(i).userid == uid) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Returns the index of the first match, or -1 if there is none; a later duplicate of the same
     * values stays in the list after remove.
     */
    public static int indexOfClickRecord(int type, int tid, int uid) {
        int position = -1;
        for (int i = 0; i < crList.size(); i++) {
            if (crList.get(i).type == type && crList.get(i).tid == tid && crList.get(i).userid == uid) {
               position = i;
               break;
            }
        }
        return position;
    }

    /**
     * Expects an index from indexOfClickRecord; -1 or any index outside the list throws
     * IndexOutOfBoundsException.
     */
    public static void remove(int position) {
        crList.remove(position);
    }
}
