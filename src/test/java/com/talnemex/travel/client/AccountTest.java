/*
 * Drives the account screens under Robolectric against a stub server whose rows and issued codes
 * ServerStore exposes. Each result is checked in the UI, in ACache, in UserCache and on the
 * server. Helpers register a fresh phone, seed the cached user so the launcher logs in by itself,
 * open the 我的 tab, type into fields and read back started activities and their request codes.
 * Tests that change a password use a fresh account, so the PHONE/PASSWORD login stays valid for
 * the others.
 */
package com.talnemex.travel.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnemex.travel.client.activity.AlertHeadActivity;
import com.talnemex.travel.client.activity.AlertPwdActivity;
import com.talnemex.travel.client.activity.HomePageActivity;
import com.talnemex.travel.client.activity.LoginActivity;
import com.talnemex.travel.client.activity.RegisterActivity;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.fragment.MyFragment;
import com.talnemex.travel.client.model.TUser;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.SharedPreUtil;
import com.talnemex.travel.client.util.UserContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubserver.ServerStore;

/** Accounts (login, register / find password, 我的 tab, change password, change avatar) and their rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
public class AccountTest extends AppTestBase {
    /**
     * Application context shared by ACache, SharedPreUtil and the intents built here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static String freshPhone() {
        // Zero-pads to 8 digits after 139, so nextInt 42 gives 13900000042; the 3 as second digit
        // passes isMobileNO.
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    private static String register(String pwd) {
        String phone = freshPhone();
        // The code request has to come first, because ServerStore.lastCode has a code for this
        // phone only once it was asked for.
        post(UrlConstant.getValidationCode, "type=1&mobilephone=" + phone);
        post(UrlConstant.registOrfindPwd, "type=1&mobilephone=" + phone + "&password=" + pwd
                + "&validateCode=" + ServerStore.lastCode(phone));
        // Registered straight through the API with no screen involved; the phone is returned for
        // later logins.
        return phone;
    }

    private JsonObject cachedUser() { // TUser has no token getter
        // A user must be cached: with none, getAsObject gives null, Gson turns it into JsonNull
        // and getAsJsonObject throws.
        return new Gson().toJsonTree(ACache.get(app).getAsObject("user")).getAsJsonObject();
    }

    private static JsonObject serverUser(String phone) {
        for (JsonElement e : ServerStore.store("users").getAsJsonArray()) {
            if (phone.equals(e.getAsJsonObject().get("mobilephone").getAsString())) return e.getAsJsonObject();
        }
        // null means the server has no account for the phone, which tests use to show nothing was
        // created.
        return null;
    }

    private static int loginCode(String phone, String pwd) {
        // The server's result code; tests treat 200 as accepted.
        return post(UrlConstant.login, "mobilephone=" + phone + "&password=" + pwd).get("code").getAsInt();
    }

    private static MyFragment openMyTab(HomePageActivity home) {
        // the launcher's own tab strip follows its view_pager (the 推荐 page has a viewpager_indicator too)
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.view_pager).getParent()).getChildAt(1)).getChildAt(3).performClick();
        settle();
        // Looked up by type after settle, once the tab click has been handled.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return (MyFragment) f;
        }
        throw new AssertionError("no 我的 page");
    }

    /** The user cached on disk; the launcher started, its auto-login landed; 我的 open. */
    private MyFragment myTabAs(String phone, String pwd) {
        // Gson fills TUser by field name, giving a cache entry with phone and password but no
        // token.
        ACache.get(app).put("user", new Gson().fromJson("{mobilephone:'" + phone + "',passwords:'" + pwd + "'}", TUser.class));
        HomePageActivity home = start(HomePageActivity.class, null);
        // Auto-login is done once UserCache holds a non-empty token.
        waitFor(() -> !UserCache.token.isEmpty());
        return openMyTab(home);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so clicks work at
        // once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types into fields: id, text, id, text, ... */
    private static void fill(Activity a, Object... idText) {
        // Arguments come in pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
        // id.
        for (int i = 0; i < idText.length; i += 2) ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Object in, int id) {
        // Takes an Activity or a View such as a fragment's root.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String toast() {
        // null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent nextForResult(Activity a, Class<?> type, int request) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // A null type skips the component check, for the gallery and camera intents.
        if (type != null) assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // For example, request 2 from a fragment at index 0 arrives as 0x10002, and masking with
        // 0xffff gives back 2.
        assertEquals(request, next.requestCode & 0xffff); // a fragment's request carries its index in the high bits
        return next.intent;
    }

    private static int centerPixel(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static List<Integer> size(ImageView view) {
        // Assumes the ImageView holds a BitmapDrawable; anything else throws ClassCastException.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return Arrays.asList(b.getWidth(), b.getHeight());
    }

    private static int centerPixel(ImageView view) {
        return centerPixel(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static File png(File file, int color, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets one color, so the centre pixel still identifies the picture after any
        // scaling.
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality, so the color reads back exactly.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's media store: a query answers the picked file (DATA); a scan keeps the file Uri. */
    public static class Media extends ContentProvider {
        /**
         * Must be set before the gallery result arrives, because every query answers with this one
         * path.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call with a file Uri for the path passed as arg.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            // The Uri and selection are ignored, so any picked item id resolves to path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /** 我的 → 点击登录 → login → stored, remembered, RESULT_OK → masked phone. */
    @Test
    public void loginFromMyTab() throws Exception {
        HomePageActivity home = start(HomePageActivity.class, null);
        View my = openMyTab(home).getView();
        assertEquals("点击登录", text(my, R.id.name));
        my.findViewById(R.id.name).performClick();
        // The tab asks with request 1, and the intent it built is replayed into a real
        // LoginActivity.
        Intent loginIntent = nextForResult(home, LoginActivity.class, 1);
        LoginActivity login = start(LoginActivity.class, loginIntent);
        fill(login, R.id.phone, PHONE, R.id.pwd, PASSWORD);
        click(login, R.id.login);
        // Login runs asynchronously; finishing marks that the server answered and the result was
        // set.
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The token the server issued for user row 1 must match every copy the app keeps.
        String token = ServerStore.row("users", 1).get("token").getAsString();
        assertEquals(token, UserCache.token);
        assertEquals(token, cachedUser().get("token").getAsString());
        // what the launcher's auto-login reads after a restart (StartAndHomeTest's cached-user start)
        assertEquals(PHONE, cachedUser().get("mobilephone").getAsString());
        assertEquals(PASSWORD, cachedUser().get("passwords").getAsString());
        // UserContent has no getters, so its token is read by reflection.
        Field f = UserContent.class.getDeclaredField("userToken");
        f.setAccessible(true);
        assertEquals(token, f.get(UserContent.getUserContent()));
        assertEquals(PHONE, SharedPreUtil.getLoginUserName(app));
        assertEquals(PASSWORD, SharedPreUtil.getLoginPwd(app));

        // Hands the login result back to the launcher as a return from LoginActivity would, so the
        // tab shows the masked phone.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals("138****8000", text(my, R.id.name));
    }

    /** Login rules: empty/bad phone refused without a request; wrong password: the server's msg, nothing stored. */
    @Test
    public void loginRefusesBadPhoneAndWrongPassword() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The password is filled, so only the empty phone can be refused.
        fill(login, R.id.phone, "", R.id.pwd, PASSWORD);
        click(login, R.id.login);
        assertEquals("手机号不能为空", toast());
        fill(login, R.id.phone, "12800138000");
        click(login, R.id.login);
        assertEquals("请输入正确的手机号", toast());
        // No progress dialog appeared, which shows neither refusal sent a request.
        assertNull("no request", ShadowDialog.getLatestDialog());

        fill(login, R.id.phone, PHONE, R.id.pwd, "wrong");
        click(login, R.id.login);
        waitFor(() -> "手机号或密码错误".equals(toast()));
        // Both must be false: the screen stays open and UserCache is not logged in.
        assertFalse(login.isFinishing() || UserCache.isLogin);
        assertNull(ACache.get(app).getAsObject("user"));
    }

    /** Register (type 1) and find password (type 2) with the code the server logged. */
    @Test
    public void registerAndFindPassword() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(login, R.id.register);
        // Login's register button opens RegisterActivity in sign-up mode, titled 用户注册.
        RegisterActivity reg = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("用户注册", text(reg, R.id.title));
        String phone = freshPhone();
        TextView getCode = reg.findViewById(R.id.get_auth_code);
        fill(reg, R.id.phone, phone);
        getCode.performClick();
        // The countdown starts with the button disabled at 60秒 and drops by one per second of
        // main-looper time.
        waitFor(() -> !getCode.isEnabled());
        assertEquals("60秒", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", getCode.getText().toString());
        // Sixty more seconds, 61 in all, end the countdown, so the button is enabled and reads
        // 重新获取 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        // The code is read from the server's record for this phone.
        fill(reg, R.id.auth_code, ServerStore.lastCode(phone), R.id.pwd, "pw1111", R.id.pwd_again, "pw1111");
        click(reg, R.id.register);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        assertEquals("pw1111", serverUser(phone).get("passwords").getAsString());

        // forget_pwd opens the same RegisterActivity in find-password mode, with its own title.
        click(login, R.id.forget_pwd);
        RegisterActivity find = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("找回密码", text(find, R.id.title));
        fill(find, R.id.phone, phone);
        click(find, R.id.get_auth_code);
        waitFor(() -> !find.findViewById(R.id.get_auth_code).isEnabled());
        fill(find, R.id.auth_code, ServerStore.lastCode(phone), R.id.pwd, "pw2222", R.id.pwd_again, "pw2222");
        click(find, R.id.register);
        waitFor(find::isFinishing);
        assertEquals("密码设置成功", toast());
        // The reset took effect: the new password logs in and the old one is refused.
        assertEquals(200, loginCode(phone, "pw2222"));
        assertNotEquals(200, loginCode(phone, "pw1111"));
    }

    /** Register rules: field checks refuse without a request; wrong code: the server's msg, no user. */
    @Test
    public void registerRefusesBadFieldsAndWrongCode() {
        RegisterActivity reg = start(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("type", 1));
        // With no phone typed yet, the code button refuses with a toast.
        click(reg, R.id.get_auth_code);
        assertEquals("请先输入手机号", toast());
        String phone = freshPhone();
        // Each row fills one field, clicks register and expects the toast of the next unmet check.
        // Fields keep their text, so each row fixes the previous failure, and the rows follow the
        // order in which the checks run.
        Object[][] steps = {{R.id.phone, "", "手机号不能为空"}, {R.id.phone, "1380013800", "请输入正确的手机号"},
                {R.id.phone, phone, "请输入验证码"}, {R.id.auth_code, "000000", "密码不能为空"},
                {R.id.pwd, "abc123", "请输入确认密码"}, {R.id.pwd_again, "abc124", "两次输入的密码不一致"}};
        for (Object[] s : steps) {
            fill(reg, s[0], s[1]);
            click(reg, R.id.register);
            assertEquals(s[2], toast());
        }
        assertNull("no request", ShadowDialog.getLatestDialog());

        click(reg, R.id.get_auth_code);
        waitFor(() -> !reg.findViewById(R.id.get_auth_code).isEnabled());
        // Uses 999999 unless that is the real code, so the typed code is always wrong. The
        // confirmation is set to abc123 so only the code fails.
        fill(reg, R.id.auth_code, ServerStore.lastCode(phone).equals("999999") ? "999998" : "999999", R.id.pwd_again, "abc123");
        click(reg, R.id.register);
        waitFor(() -> "验证码错误".equals(toast()));
        assertEquals("重新获取", text(reg, R.id.get_auth_code));
        assertTrue("a new code can be asked for", reg.findViewById(R.id.get_auth_code).isEnabled());
        assertFalse(reg.isFinishing());
        assertNull(serverUser(phone));
    }

    /** Masked phone and avatar; logout with confirmation; then the entries ask for login. */
    @Test
    public void myTabLoggedInLogoutAndEntries() {
        // Logs the seed user in before the launcher starts.
        loginSeedUser();
        HomePageActivity home = start(HomePageActivity.class, null);
        View my = openMyTab(home).getView();
        assertEquals("138****8000", text(my, R.id.name));
        ImageView head = my.findViewById(R.id.head);
        // Reference color: the centre pixel of the server's avatar file, compared with what the
        // head view ends up showing.
        int avatar = centerPixel(BitmapFactory.decodeFile(ServerStore.file("images/head.png").toString()));
        // Waits because the head view is filled asynchronously.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && centerPixel(head) == avatar);

        my.findViewById(R.id.exit_login).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the logout dialog with its positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("点击登录", text(my, R.id.name));
        assertNotEquals(View.VISIBLE, my.findViewById(R.id.exit_login).getVisibility());
        assertNotEquals(avatar, centerPixel(head));
        assertNull(ACache.get(app).getAsObject("user"));
        // Logged-out state: userid -1 and an empty token.
        assertEquals(-1, UserCache.userid);
        assertEquals("", UserCache.token);

        for (int id : new int[]{R.id.my_order, R.id.my_collection, R.id.alert_pwd}) {
            // Reset, so each toast checked comes from this click alone.
            ShadowToast.reset();
            my.findViewById(id).performClick();
            assertEquals("请先登录", toast());
            // Each entry both shows the toast and starts LoginActivity with request 1.
            nextForResult(home, LoginActivity.class, 1);
        }
    }

    /** 我的 → 修改密码 → the new password (trimmed) logs in, the old one no longer. */
    @Test
    public void changePassword() {
        String phone = register("old111");
        MyFragment my = myTabAs(phone, "old111");
        my.getView().findViewById(R.id.alert_pwd).performClick();
        // 修改密码 is started from the fragment with request 2.
        AlertPwdActivity alert = start(AlertPwdActivity.class, nextForResult(my.getActivity(), AlertPwdActivity.class, 2));
        // The trailing space must not reach the server, which stores new222.
        fill(alert, R.id.old_pwd, "old111", R.id.new_pwd, "new222 ");
        click(alert, R.id.submit);
        waitFor(alert::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        assertEquals("new222", serverUser(phone).get("passwords").getAsString());
        // The cached token still matches UserCache after the change.
        assertEquals(UserCache.token, cachedUser().get("token").getAsString());
        assertEquals(200, loginCode(phone, "new222"));
        assertNotEquals(200, loginCode(phone, "old111"));
    }

    /** 我的 → avatar → gallery pick, camera shot, previews → save → the upload is the avatar. */
    @Test
    public void changeAvatar() throws Exception {
        String phone = register("pic111");
        MyFragment my = myTabAs(phone, "pic111");
        my.getView().findViewById(R.id.head).performClick();
        AlertHeadActivity head = start(AlertHeadActivity.class, nextForResult(my.getActivity(), AlertHeadActivity.class, 2));
        ImageView preview = head.findViewById(R.id.head);
        // Registers Media under the "media" authority that MediaStore Uris use, so the app's
        // gallery query reaches it.
        Robolectric.setupContentProvider(Media.class, "media");

        File photos = new File(LecoConstant.SDCARD_PATH_PHOTO); // a fresh device has no photo folder
        for (File f : photos.exists() ? photos.listFiles() : new File[0]) {
            f.delete();
        }
        photos.delete();
        // An 800x600 green picture that the preview has to shrink to fit.
        Media.path = png(new File(app.getCacheDir(), "picked.png"), Color.GREEN, 800, 600).getPath();
        click(head, R.id.xiangce);
        Intent pick = nextForResult(head, null, 100);
        // The returned Uri is the pick's data Uri plus an item id, and Media answers it with the
        // green file.
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
        assertEquals(Color.GREEN, centerPixel(preview));
        assertEquals(Arrays.asList(400, 300), size(preview)); // fits 400x400, proportions kept
        click(head, R.id.paizhao); // the camera writes the EXTRA_OUTPUT file
        Intent shot = nextForResult(head, null, 101);
        // Writes a 40x30 blue picture where the app asked the camera to save, before the result
        // comes back.
        png(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE, 40, 30);
        shadowOf(head).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(Color.BLUE, centerPixel(preview));
        assertEquals(Arrays.asList(40, 30), size(preview)); // a small picture is not enlarged
        click(head, R.id.paizhao); // a second shot, cancelled: the blue picture stays the one to save
        shadowOf(head).receiveResult(nextForResult(head, null, 101), Activity.RESULT_CANCELED, null);

        click(head, R.id.save);
        waitFor(head::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
        // The server recorded the upload's path; decoding that file shows it is the blue camera
        // picture, not the green pick.
        String icon = serverUser(phone).get("header_icon").getAsString();
        assertEquals(Color.BLUE, centerPixel(BitmapFactory.decodeFile(ServerStore.file(icon).toString())));
        // The cached user holds the same icon path.
        assertEquals(icon, cachedUser().get("header_icon").getAsString());
    }

    /** A token the server refuses (a login elsewhere): change password stores nothing, shows nothing. */
    @Test
    public void staleTokenIsRefused() {
        String phone = register("tok111");
        myTabAs(phone, "tok111");
        // Keeps the token the app got from auto-login, before a second login replaces it on the
        // server.
        String stale = UserCache.token;
        // Logging in again through the API makes the server issue a new token, so the app's one is
        // stale.
        loginCode(phone, "tok111");
        AlertPwdActivity alert = start(AlertPwdActivity.class, new Intent(app, AlertPwdActivity.class));
        fill(alert, R.id.old_pwd, "tok111", R.id.new_pwd, "tok222");
        click(alert, R.id.submit);
        // The progress dialog shown for the request; once it closes, the server's refusal has been
        // handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(alert.isFinishing());
        // No toast at all, not even a failure message.
        assertNull(toast());
        assertEquals(stale, UserCache.token);
        assertEquals(stale, cachedUser().get("token").getAsString());
        // The password on the server is unchanged.
        assertEquals("tok111", serverUser(phone).get("passwords").getAsString());
    }

    /** The remembered password: stored DES-encrypted, back in LoginActivity's fields. */
    @Test
    public void rememberedPasswordRoundTrip() {
        SharedPreUtil.setUserNameAndPassword(app, "13912345678", "s3cret!中");
        // Reads the raw value SharedPreUtil wrote, using its preference file and key names as they
        // stand.
        String stored = app.getSharedPreferences(" sh login preference", 0).getString("sh login password", "");
        // Must be non-empty and must not contain the plain password.
        assertFalse(stored, stored.isEmpty() || stored.contains("s3cret"));
        // The round trip keeps the non-ASCII 中, so the text encoding survives end to end.
        assertEquals("s3cret!中", SharedPreUtil.getLoginPwd(app));
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // LoginActivity prefills both fields from the remembered values.
        assertEquals("13912345678", text(login, R.id.phone));
        assertEquals("s3cret!中", text(login, R.id.pwd));
    }

}
