package com.talnemex.travel.client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.talnemex.travel.client.bean.UserCache;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Random;

import stubserver.ServerStore;

/** Test-only setup for ShoppingTest: a new logged-in user, the Alipay answer a test sets, the media scan a camera intent needs. */
public class ShoppingFixtures {

    /** Registers and logs in a new user (UserCache as after a login); returns its id. */
    static int freshLogin() {
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        AppTestBase.post(UrlConstant.getValidationCode, "mobilephone=" + phone + "&type=1");
        AppTestBase.post(UrlConstant.registOrfindPwd, "mobilephone=" + phone + "&password=pw1234&type=1&validateCode=" + ServerStore.lastCode(phone));
        JsonObject data = AppTestBase.post(UrlConstant.login, "mobilephone=" + phone + "&password=pw1234").getAsJsonObject("data");
        UserCache.token = data.get("token").getAsString();
        UserCache.userid = data.getAsJsonObject("user").get("id").getAsInt();
        UserCache.isLogin = true;
        return UserCache.userid;
    }

    /** Lets one test make the Alipay stand-in answer a given result string (the stand-in itself stays unpaid). */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        static String answer;

        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            return answer;
        }
    }

    /** The media store's scan the platform runs on a camera intent's file:// output (targetSdk < 30): answers the same file. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
