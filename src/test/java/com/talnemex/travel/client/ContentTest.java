package com.talnemex.travel.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talnemex.travel.client.activity.AroundDetailActivity;
import com.talnemex.travel.client.activity.AttrcationActivity;
import com.talnemex.travel.client.activity.JingdianDetailActivity;
import com.talnemex.travel.client.activity.LiuyanActivity;
import com.talnemex.travel.client.activity.NewsActivity;
import com.talnemex.travel.client.activity.PinglunActivity;
import com.talnemex.travel.client.activity.RaidersDetailWebViewActivity;
import com.talnemex.travel.client.activity.RefreshListActivity;
import com.talnemex.travel.client.activity.TravelGuideActivity;
import com.talnemex.travel.client.activity.VoiceActivity;
import com.talnemex.travel.client.activity.WebViewActivity;
import com.talnemex.travel.client.util.GongTong;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubserver.ServerStore;

/** Content screens: news, guides, attraction and surround details, comments, messages, voice, red tour, theme lists. */
public class ContentTest extends AppTestBase {

    @Test
    public void newsListAndDetail() {
        JsonObject newest = newest("news");
        NewsActivity list = open(NewsActivity.class);
        ListView l = list.findViewById(R.id.list);
        waitFor(() -> l.getAdapter().getCount() == Math.min(10, rows("news").size()));
        assertEquals(s(newest, "title"), text(row(l, 0), R.id.title));
        assertEquals(s(newest, "create_time"), text(row(l, 0), R.id.time));
        shadowOf(l).performItemClick(0);
        Intent i = next(WebViewActivity.class);
        assertEquals(id(newest), i.getIntExtra("id", 0));

        WebViewActivity d = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        waitFor(() -> text(d, R.id.name).equals(s(newest, "title")));
        assertEquals(s(newest, "create_time"), text(d, R.id.gonglue_time));
        assertEquals(praise("news", id(newest)) + "", text(d, R.id.dianzan));
        assertEquals(page("news", id(newest)), loaded(d));
        emptiedByRefresh(l, "news");
    }

    @Test
    public void guidesListPraiseCommentAndDetail() {
        loginSeedUser();
        JsonObject newest = newest("guides");
        int gid = id(newest), before = praise("guides", gid);
        ActivityController<TravelGuideActivity> c = Robolectric.buildActivity(TravelGuideActivity.class, new Intent()).setup();
        TravelGuideActivity a = c.get();
        ListView l = a.findViewById(R.id.list);
        // page 1 is asked for twice (onCreate, onResume): wait until both answers are in
        waitFor(() -> l.getAdapter().getCount() == 5 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(s(newest, "title"), text(row(l, 0), R.id.big_title));
        row(l, 0).findViewById(R.id.dianzan).performClick();
        assertEquals(before + 1 + "", text(row(l, 0), R.id.dianzan));
        waitFor(() -> praise("guides", gid) == before + 1);
        row(l, 0).findViewById(R.id.pinglun).performClick();
        extras(next(PinglunActivity.class), 3, gid);
        row(l, 0).performClick();
        Intent detail = next(RaidersDetailWebViewActivity.class);
        assertEquals(gid, detail.getIntExtra("id", 0));
        l.setSelection(4); // the end of page 1 loads page 2
        waitFor(() -> l.getAdapter().getCount() == Math.min(10, rows("guides").size()));
        c.pause().stop().restart().start().resume(); // back on the list: page 1 once, then paging goes on
        waitFor(() -> l.getAdapter().getCount() == 5);
        l.setSelection(4);
        waitFor(() -> l.getAdapter().getCount() == Math.min(10, rows("guides").size()));

        RaidersDetailWebViewActivity d = Robolectric.buildActivity(RaidersDetailWebViewActivity.class, detail).setup().get();
        waitFor(() -> text(d, R.id.name).equals(s(newest, "title")));
        assertEquals(before + 1 + "", text(d, R.id.dianzan));
        assertEquals(s(newest, "create_time"), text(d, R.id.gonglue_time));
        assertEquals(page("guides", gid), loaded(d));
        emptiedByRefresh(l, "guides");
    }

    @Test
    public void attractionDetail() {
        detailActions(JingdianDetailActivity.class, "attractions", 3, "openingTime", 2, 1, 1);
    }

    @Test
    public void surroundDetail() {
        detailActions(AroundDetailActivity.class, "surrounds", 8, "openningTime", 1, 4, 5);
    }

    /** Taps while the detail is not there (its request failed) do nothing and the screen stays. */
    @Test
    public void detailTapsBeforeLoad() {
        loginSeedUser();
        beforeLoad(JingdianDetailActivity.class, "attractions", R.id.tel, R.id.luxian, R.id.dianzan, R.id.pinglun, R.id.share);
        beforeLoad(WebViewActivity.class, "news", R.id.dianzan, R.id.pinglun, R.id.share);
        beforeLoad(RaidersDetailWebViewActivity.class, "guides", R.id.dianzan);
    }

    private static void beforeLoad(Class<? extends Activity> screen, String table, int... buttons) {
        JsonElement old = ServerStore.swap(table, JsonNull.INSTANCE);
        try {
            Activity a = open(screen, "id", 1);
            settle();
            for (int b : buttons) {
                click(a, b);
            }
            assertFalse(a.isFinishing());
            assertNull(next(null));
        } finally {
            ServerStore.swap(table, old);
        }
    }

    /** Every action of a detail screen, with its type codes for the message, praise/comments and favourites. */
    private void detailActions(Class<? extends Activity> screen, String table, int id, String openKey, int msgType, int type, int favType) {
        post(UrlConstant.cancelMyFavorite, fav(loginSeedUser(), favType, id));
        JsonObject item = ServerStore.row(table, id);
        int before = praise(table, id);
        Activity a = open(screen, "id", id);
        waitFor(() -> text(a, R.id.name).equals(s(item, "name")));
        assertEquals(page(table, id), loaded(a));

        click(a, R.id.tel);
        assertEquals(View.VISIBLE, a.findViewById(R.id.reservation_dialog).getVisibility());
        assertEquals(s(item, "phone"), text(a, R.id.yuyue_tel));
        click(a, R.id.reservation_dialog_liuyan);
        extras(next(LiuyanActivity.class), msgType, id);
        click(a, R.id.tel);
        click(a, R.id.reservation_dialog_tel);
        Intent call = next(null);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + s(item, "phone"), call.getDataString());

        click(a, R.id.luxian);
        assertEquals(s(item, "route_infor"), dialogMessage());
        click(a, R.id.open_time);
        assertEquals("开放时间\n" + s(item, openKey), dialogMessage());

        click(a, R.id.dianzan);
        assertEquals(before + 1 + "", text(a, R.id.dianzan));
        waitFor(() -> praise(table, id) == before + 1);

        waitFor(() -> icon(a) == R.mipmap.ccc11); // isFavorite 1: not a favourite yet
        click(a, R.id.collect);
        assertEquals(R.mipmap.collect, icon(a));
        waitFor(() -> favs(favType, id) == 1);
        click(a, R.id.collect);
        assertEquals(R.mipmap.ccc11, icon(a));
        waitFor(() -> favs(favType, id) == 0);

        click(a, R.id.pinglun);
        extras(next(PinglunActivity.class), type, id);
        click(a, R.id.share);
        Intent chooser = next(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(s(item, "name"), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void commentsHeaderListAndPost() throws InterruptedException {
        String token = loginSeedUser();
        JsonObject item = ServerStore.row("attractions", 1);
        List<JsonObject> comments = rows("comments", "type", 1, "type_id", 1);
        PinglunActivity a = open(PinglunActivity.class, "type", 1, "type_id", 1);
        ListView l = a.findViewById(R.id.list);
        waitFor(() -> text(a, R.id.name_1).equals(s(item, "name")));
        assertEquals("评论  " + comments.size() + " 条", text(a, R.id.pinglun_num));
        assertEquals(s(item, "praise_sum"), text(a, R.id.dianzan));
        assertEquals(comments.size(), l.getAdapter().getCount());
        assertEquals(s(comments.get(comments.size() - 1), "content"), text(row(l, 0), R.id.content));
        waitFor(() -> ((ImageView) a.findViewById(R.id.img1)).getDrawable() != null);

        String content = "湖边很安静 " + System.nanoTime();
        input(a).setText(content);
        click(a, R.id.send);
        while (rows("comments", "type", 1, "type_id", 1, "user_id", 1, "content", content).isEmpty()) {
            Thread.sleep(50);
        }
        // the list is asked for once the post is answered, so it shows what came in before that too
        Thread.sleep(500);
        String other = "另一台手机 " + System.nanoTime();
        post(UrlConstant.addComments, fav(token, 1, 1) + "&content=" + enc(other));
        waitFor(() -> text(a, R.id.pinglun_num).equals("评论  " + (comments.size() + 2) + " 条"));
        assertEquals(other, text(row(l, 0), R.id.content));
        assertEquals(content, text(row(l, 1), R.id.content));
    }

    @Test
    public void leaveMessage() {
        loginSeedUser();
        LiuyanActivity a = open(LiuyanActivity.class, "type", 2, "type_id", 1);
        String content = "周六上午两位 " + System.nanoTime();
        ((EditText) a.findViewById(R.id.content)).setText(content);
        click(a, R.id.liuyan);
        waitFor(a::isFinishing);
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("messages", "type", 2, "type_id", 1, "user_id", 1, "content", content).size());
    }

    @Test
    public void voiceGuidesPlay() {
        List<JsonObject> voices = rows("voices");
        for (JsonObject v : voices) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlConstant.SERVER_URL + "/" + s(v, "voice_url")),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ActivityController<VoiceActivity> c = Robolectric.buildActivity(VoiceActivity.class, new Intent()).setup();
        ListView l = c.get().findViewById(R.id.list);
        waitFor(() -> l.getAdapter().getCount() == 10);
        assertEquals(s(voices.get(1), "voice_name"), text(row(l, 1), R.id.name));
        row(l, 1).findViewById(R.id.play).performClick();
        assertEquals("播放中", text(row(l, 1), R.id.play));
        assertEquals("播放", text(row(l, 0), R.id.play));
        l.setSelection(9); // the end of page 1 loads page 2; back on the list: page 1 once, then paging goes on
        waitFor(() -> l.getAdapter().getCount() == voices.size());
        c.pause().stop().restart().start().resume();
        waitFor(() -> l.getAdapter().getCount() == 10);
        l.setSelection(9);
        waitFor(() -> l.getAdapter().getCount() == voices.size());

        JsonObject last = voices.get(voices.size() - 1);
        ListView lb = open(VoiceActivity.class, "id", id(last)).findViewById(R.id.list);
        waitFor(() -> lb.getAdapter().getCount() > 0 && "播放中".equals(text(row(lb, 0), R.id.play)));
        assertEquals(s(last, "voice_name"), text(row(lb, 0), R.id.name));
        emptiedByRefresh(l, "voices");
    }

    @Test
    public void redTourOpensAttraction() {
        List<JsonObject> red = rows("attractions", "red", true);
        ListView l = open(AttrcationActivity.class).findViewById(R.id.list);
        waitFor(() -> l.getAdapter().getCount() == red.size());
        assertEquals(s(red.get(0), "name"), text(row(l, 0), R.id.name));
        row(l, 0).performClick();
        assertEquals(id(red.get(0)), next(JingdianDetailActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void themeListsVideoAndFullScreen() throws Exception {
        String[] titles = {"红色之旅", "绿色农业", "生态之旅", "农家乐"};
        ActivityController<RefreshListActivity> c = null;
        for (int t = 0; t <= 3; t++) { // list by label t; types 1-3 show video type t + 1
            List<JsonObject> places = rows("surrounds", "label", t);
            String intro = t == 0 ? "" : s(rows("videos", "type", t + 1).get(0), "description");
            c = Robolectric.buildActivity(RefreshListActivity.class, new Intent().putExtra("type", t)).setup();
            RefreshListActivity a = c.get();
            ListView l = a.findViewById(R.id.list);
            waitFor(() -> l.getAdapter().getCount() == places.size() && text(a, R.id.xuanchuan_text).equals(intro));
            assertEquals(titles[t], text(a, R.id.title));
            assertEquals(s(places.get(0), "name"), text(row(l, 0), R.id.name));
            assertEquals(t == 0 ? View.GONE : View.VISIBLE, a.findViewById(R.id.play_view).getVisibility());
            shadowOf(l).performItemClick(0);
            assertEquals(id(places.get(0)), next(AroundDetailActivity.class).getIntExtra("id", 0));
        }
        RefreshListActivity a = c.get();
        click(a, R.id.play_view);
        assertEquals(View.GONE, a.findViewById(R.id.play_view).getVisibility());
        TextView intro = a.findViewById(R.id.xuanchuan_text);
        click(a, R.id.show_text);
        assertEquals(50, intro.getMaxLines());
        click(a, R.id.show_text);
        assertEquals(2, intro.getMaxLines());

        java.lang.reflect.Field f = RefreshListActivity.class.getDeclaredField("mController");
        f.setAccessible(true);
        ViewGroup controller = (ViewGroup) f.get(a);
        TextView full = (TextView) controller.getChildAt(controller.getChildCount() - 1);
        assertEquals("全屏", full.getText().toString());
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(View.GONE, a.findViewById(R.id.title_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.content).getVisibility());
    }

    /** Rule: a theme list opened in landscape and turned to portrait shows its title and list. */
    @Test
    @Config(qualifiers = "land")
    public void themeListOpenedInLandscapeTurnsToPortrait() {
        ActivityController<RefreshListActivity> c = Robolectric.buildActivity(RefreshListActivity.class, new Intent().putExtra("type", 1)).setup();
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        RefreshListActivity a = c.get();
        ListView l = a.findViewById(R.id.list);
        waitFor(() -> l.getChildCount() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.content).getVisibility());
    }

    /** A guest's praise, favourite and comment; the click record; the favourite state 0. */
    @Test
    public void praiseOnceFavouriteStateAndGuest() {
        int p = praise("attractions", 4);
        JingdianDetailActivity g = open(JingdianDetailActivity.class, "id", 4);
        click(g, R.id.dianzan);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(g, R.id.collect);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        PinglunActivity pg = open(PinglunActivity.class, "type", 1, "type_id", 4);
        input(pg).setText("guest");
        ShadowToast.reset();
        click(pg, R.id.send);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(p, praise("attractions", 4));
        assertTrue(rows("comments", "content", "guest").isEmpty());

        // the click record blocks a second praise of the same item, also on a new screen
        String token = loginSeedUser();
        int np = praise("news", 3);
        WebViewActivity n1 = open(WebViewActivity.class, "id", 3);
        waitFor(() -> !text(n1, R.id.name).isEmpty());
        click(n1, R.id.dianzan);
        waitFor(() -> praise("news", 3) == np + 1);
        WebViewActivity n2 = open(WebViewActivity.class, "id", 3);
        waitFor(() -> text(n2, R.id.dianzan).equals(np + 1 + ""));
        click(n2, R.id.dianzan);
        assertEquals("你已经点过赞了", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(np + 1, praise("news", 3));
        assertEquals(np + 1 + "", text(n2, R.id.dianzan));

        // isFavorite 0 (a favourite): collect icon and a tap cancels (1 and adding: detailActions)
        post(UrlConstant.addMyFavorite, fav(token, 2, 4));
        WebViewActivity f = open(WebViewActivity.class, "id", 4);
        waitFor(() -> !text(f, R.id.name).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.mipmap.collect, icon(f));
        click(f, R.id.collect);
        assertEquals(R.mipmap.ccc11, icon(f));
        waitFor(() -> favs(2, 4) == 0);
    }

    @Test
    public void relativeTimes() {
        long now = System.currentTimeMillis(), m = 60_000, d = 24 * 60 * m;
        long[] ago = {10_000, 5 * m + 30_000, 2 * d + 30_000, 15 * d, 65 * d, 800 * d};
        String[] shown = {"刚刚", "5分钟前", "2天前", "2星期前", "2个月前", "2年前"};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < ago.length; i++) {
            assertEquals(shown[i], GongTong.getTime(format.format(new Date(now - ago[i]))));
        }
        // hours: a time at 12 o'clock; create_time is 24-hour (HH), 12:xx is noon, not midnight
        Calendar noon = Calendar.getInstance();
        noon.setTimeInMillis(now);
        int hours = (noon.get(Calendar.HOUR_OF_DAY) + 12) % 24;
        noon.add(Calendar.HOUR_OF_DAY, -hours);
        assertEquals(hours == 0 ? "刚刚" : hours + "小时前", GongTong.getTime(format.format(noon.getTime())));
    }

    /** A guide time in another format (2024/04/10 09:00:00): the guides list shows the row without a relative time. */
    @Test
    public void guideTimeInAnotherFormat() {
        JsonArray guides = ServerStore.store("guides").getAsJsonArray();
        for (JsonElement g : guides) {
            g.getAsJsonObject().addProperty("create_time", s(g.getAsJsonObject(), "create_time").replace('-', '/'));
        }
        JsonElement old = ServerStore.swap("guides", guides);
        try {
            JsonObject newest = newest("guides");
            ListView l = open(TravelGuideActivity.class).findViewById(R.id.list);
            waitFor(() -> l.getAdapter().getCount() == 5 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            assertEquals(s(newest, "title"), text(row(l, 0), R.id.big_title));
            assertEquals("作者：" + s(newest, "author") + "   ", text(row(l, 0), R.id.author));
        } finally {
            ServerStore.swap("guides", old);
        }
    }

    /** Starts a screen with int extras given as name, value pairs. */
    private static <T extends Activity> T open(Class<T> c, Object... extras) {
        Intent i = new Intent();
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra((String) extras[k], (Integer) extras[k + 1]);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The next started screen, checked to be of the given class (null: any intent). */
    private static Intent next(Class<?> c) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (c != null) {
            assertEquals(c.getName(), i.getComponent().getClassName());
        }
        return i;
    }

    private static void extras(Intent i, int type, int typeId) {
        assertEquals(type, i.getIntExtra("type", 0));
        assertEquals(typeId, i.getIntExtra("type_id", 0));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static View row(ListView l, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(android.R.id.content), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The comment box (list rows use the id content too). */
    private static EditText input(PinglunActivity a) {
        return ((View) a.findViewById(R.id.send).getParent()).findViewById(R.id.content);
    }

    private static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview_one)).getLastLoadedUrl();
    }

    private static String page(String table, int id) {
        return UrlConstant.SERVER_URL + "/" + s(ServerStore.row(table, id), "htmlPath");
    }

    private static int icon(Activity a) {
        return shadowOf(a.findViewById(R.id.collect).getBackground()).getCreatedFromResId();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String fav(String token, int type, int typeId) {
        return "user_id=1&client_type=android&token=" + token + "&type=" + type + "&type_id=" + typeId;
    }

    private static int favs(int type, int typeId) {
        return rows("favorites", "user_id", 1, "type", type, "type_id", typeId).size();
    }

    private static JsonObject newest(String table) {
        return rows(table).stream().max((a, b) -> s(a, "create_time").compareTo(s(b, "create_time"))).get();
    }

    private static int praise(String table, int id) {
        return ServerStore.row(table, id).get("praise_sum").getAsInt();
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** Rows of a server table whose fields equal the given key/value pairs. */
    private static List<JsonObject> rows(String table, Object... kv) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : ServerStore.store(table).getAsJsonArray()) {
            boolean match = true;
            for (int k = 0; k < kv.length; k += 2) {
                JsonElement v = e.getAsJsonObject().get((String) kv[k]);
                match &= v != null && v.getAsString().equals(String.valueOf(kv[k + 1]));
            }
            if (match) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }
}
