/*
 * Robolectric tests of HomePageActivity and the pieces it uses. They cover the cached-user login
 * and access count at launch, the four bottom tabs and their pages, exiting with two back presses,
 * the side menu and its entries, and the home banner, attractions list and entry buttons. They
 * also cover the camera permission asked before the scanner opens, the AppRegister receiver, and a
 * few public helpers. Pages are found by their fragment-manager tags, and views are driven with
 * clicks and raw touch events. The main looper is idled so that posted work runs before each
 * check.
 */
package com.talnemex.travel.client;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnemex.lib.viewpager.CustomScrollViewPager;
import com.talnemex.travel.client.activity.AboutUsActivity;
import com.talnemex.travel.client.activity.AttrcationActivity;
import com.talnemex.travel.client.activity.HomePageActivity;
import com.talnemex.travel.client.activity.JingdianDetailActivity;
import com.talnemex.travel.client.activity.LoginActivity;
import com.talnemex.travel.client.activity.MapActivity;
import com.talnemex.travel.client.activity.NewsActivity;
import com.talnemex.travel.client.activity.RefreshListActivity;
import com.talnemex.travel.client.activity.ScanActivity;
import com.talnemex.travel.client.activity.SetActivity;
import com.talnemex.travel.client.activity.SpecialtyActivity;
import com.talnemex.travel.client.activity.TravelGuideActivity;
import com.talnemex.travel.client.activity.VoiceActivity;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.fragment.AroundFragment;
import com.talnemex.travel.client.fragment.HomeFragment;
import com.talnemex.travel.client.fragment.MyFragment;
import com.talnemex.travel.client.fragment.ShoppingFragment;
import com.talnemex.travel.client.model.TUser;
import com.talnemex.travel.client.qidongframgent.TopFragment;
import com.talnemex.travel.client.receiver.AppRegister;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.ExpandTextViewDelegator;
import com.talnemex.travel.client.util.SharedPreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubserver.ServerStore;

public class StartAndHomeTest extends AppTestBase {

    /**
     * Launches with no extras and runs setup, so the pager and its first pages exist when this
     * returns.
     */
    private static HomePageActivity start() {
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    /** The page fragment the home ViewPager shows at position i. */
    private static Fragment page(HomePageActivity a, int i) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>. A page that
        // has not been created yet gives null.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
    }

    /** The bottom tab strip (the 推荐 page holds another strip with the same id, found first by findViewById). */
    private static ViewGroup tabs(Activity a) {
        // Takes the child just after the pager in the pager's parent, so the inner strip on a
        // page, which has the same id, is never picked.
        ViewGroup root = (ViewGroup) a.findViewById(R.id.view_pager).getParent();
        return (ViewGroup) root.getChildAt(root.indexOfChild(a.findViewById(R.id.view_pager)) + 1);
    }

    private static void tapTab(Activity a, int i) {
        tabs(a).getChildAt(i).performClick();
        // Idling the main looper runs the page change and any posted work before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Turns a missing start into null so that the failure message names the expected class
        // instead of throwing a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void startShowsFourTabsCountsTheAccessAndLogsTheCachedUserIn() {
        // Puts the user in ACache under the key user, where the start screen looks for a user to
        // log in.
        TUser cached = new Gson().fromJson("{\"id\":1,\"mobilephone\":\"" + PHONE + "\",\"passwords\":\"" + PASSWORD + "\"}", TUser.class);
        ACache.get(RuntimeEnvironment.getApplication()).put("user", cached);
        int before = ServerStore.accessCount();
        HomePageActivity a = start();
        // Waits for both the token and the access count to change, then checks that the count rose
        // by exactly one.
        waitFor(() -> !UserCache.token.isEmpty() && ServerStore.accessCount() > before);
        assertEquals(before + 1, ServerStore.accessCount());
        assertTrue(UserCache.isLogin);
        assertEquals(1, UserCache.userid);
        assertEquals(ServerStore.row("users", 1).get("token").getAsString(), UserCache.token);

        ViewGroup tabs = tabs(a);
        assertEquals(R.id.viewpager_indicator, tabs.getId());
        String[] names = {"首页", "推荐", "赶集", "我的"};
        Class<?>[] pages = {HomeFragment.class, AroundFragment.class, ShoppingFragment.class, MyFragment.class};
        assertEquals(4, tabs.getChildCount());
        ViewPager pager = a.findViewById(R.id.view_pager);
        for (int i = 3; i >= 0; i--) { // from the last tab back, so every tap moves to another page
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            tapTab(a, i);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
            assertEquals(pages[i], page(a, i).getClass());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsEveryScreen() throws InterruptedException {
        HomePageActivity home = start();
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The first press only shows the toast and keeps the screen open.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Thread.sleep(2100); // the app times the presses with System.currentTimeMillis, the real clock here
        home.onBackPressed(); // more than 2 s later: asks again
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // A second press within the window finishes both the home screen and the other open
        // screen.
        assertTrue(about.isFinishing());
    }

    @Test
    public void sideMenuOpensFromHomeAndMyTabAndItsEntriesStartTheirScreens() {
        HomePageActivity a = null;
        View menu = null;
        // Two ways to open the menu: btn_menu on tab 0 and left_menu on tab 3. Each run starts a
        // fresh activity.
        for (int[] tabAndButton : new int[][]{{0, R.id.btn_menu}, {3, R.id.left_menu}}) {
            a = start();
            menu = a.getSupportFragmentManager().findFragmentById(R.id.left_frame).getView();
            assertFalse(menu.isShown());
            tapTab(a, tabAndButton[0]);
            page(a, tabAndButton[0]).getView().findViewById(tabAndButton[1]).performClick();
            assertTrue(menu.isShown());
            View root = a.getSlidingMenu();
            long t = SystemClock.uptimeMillis(); // a tap on the strip of content still in view puts the menu away
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, root.getWidth() - 5, root.getHeight() / 2f, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, root.getWidth() - 5, root.getHeight() / 2f, 0));
            assertFalse(menu.isShown());
            // Once the menu is closed, the content is back at x = 0.
            int[] at = new int[2];
            a.findViewById(R.id.view_pager).getLocationOnScreen(at);
            assertEquals(0, at[0]);
            // Reopens the menu so that the entries below can be clicked on the last activity.
            page(a, tabAndButton[0]).getView().findViewById(tabAndButton[1]).performClick();
        }
        // Each entry's start is taken off the queue before the next click, so every check sees
        // only its own start.
        menu.findViewById(R.id.about_us).performClick();
        assertStarted(a, AboutUsActivity.class);
        menu.findViewById(R.id.left_login).performClick();
        assertStarted(a, LoginActivity.class);
        menu.findViewById(R.id.left_shezhi).performClick();
        assertStarted(a, SetActivity.class);
        menu.findViewById(R.id.left_qiuzhu).performClick(); // the phone permission first: no call without it
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // The permission request shows up as a started activity with the platform's request
        // action. Nothing else starts until the permission is granted.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting the permission and then replaying the result with the same request code starts
        // the call intent.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getDataString());
    }

    @Test
    public void homeShowsTheNewsBannerTurningEveryThreeSecondsAndTheLatestAttractions() {
        HomePageActivity a = start();
        View home = page(a, 0).getView();
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        waitFor(() -> banner.getAdapter() != null);
        // The banner holds at most 10 news items.
        assertEquals(Math.min(10, ServerStore.store("news").getAsJsonArray().size()), banner.getAdapter().getCount());
        assertEquals(0, banner.getCurrentItem());
        // After 3000 ms of main-looper time, the banner has turned once, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, banner.getCurrentItem());

        ListView list = home.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        JsonObject newest = null;
        // The newest attraction is the one with the highest id.
        for (JsonElement e : ServerStore.store("attractions").getAsJsonArray()) {
            if (newest == null || e.getAsJsonObject().get("id").getAsInt() > newest.get("id").getAsInt()) {
                newest = e.getAsJsonObject();
            }
        }
        // The list holds at most 15 attractions, newest first. Row 0 opens its detail with that
        // attraction's id.
        assertEquals(Math.min(15, ServerStore.store("attractions").getAsJsonArray().size()), list.getAdapter().getCount());
        assertEquals(newest.get("name").getAsString(), ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(JingdianDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.get("id").getAsInt(), detail.getIntExtra("id", -1));
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        HomePageActivity a = start();
        View home = page(a, 0).getView();
        // Each row gives an entry id, the expected screen and the expected type extra. -1 is the
        // default passed to getIntExtra, so it matches when no type extra is sent.
        Object[][] entries = {
                {R.id.voice_explain, VoiceActivity.class, -1},
                {R.id.travel_strategy, TravelGuideActivity.class, -1},
                {R.id.route_recommend, MapActivity.class, -1},
                {R.id.video_enjoy, SpecialtyActivity.class, -1},
                {R.id.red_xy, AttrcationActivity.class, -1},
                {R.id.keji_xy, RefreshListActivity.class, 1},
                {R.id.green_xy, RefreshListActivity.class, 2},
                {R.id.nongjiale, RefreshListActivity.class, 3},
                {R.id.news_trends, NewsActivity.class, -1},
        };
        for (Object[] e : entries) {
            home.findViewById((Integer) e[0]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            assertEquals(e[2], next.getIntExtra("type", -1));
        }
    }

    @Test
    public void scanAsksForTheCameraFirstAndOpensTheScannerOnceGranted() {
        HomePageActivity a = start();
        View scan = page(a, 0).getView().findViewById(R.id.btn_scan);
        scan.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity()); // no scanner yet

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertStarted(a, ScanActivity.class);
        scan.performClick(); // already granted: straight to the scanner
        assertStarted(a, ScanActivity.class);
    }

    @Test
    public void appRegisterReceivesWeChatsRefreshBroadcast() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        boolean registered = false;
        // Records whether any receiver registered for the action is an AppRegister. The broadcast
        // is then sent and its onReceive runs on the main looper.
        for (android.content.BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh)) {
            registered |= r instanceof AppRegister;
        }
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle(); // runs onReceive: registering with the stand-in must not throw
        assertTrue(registered);
    }

    @Test
    public void publicPiecesNothingCallsYet() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TopFragment top = new TopFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, top).commitNow();
        int[] dots = {R.id.image_dian1, R.id.image_dian2, R.id.image_dian3, R.id.image_dian4};
        // For each position p, dot p shows the hongdian drawable and the other three show baidian.
        for (int p = 0; p < 4; p++) {
            top.setSelected(p);
            for (int d = 0; d < 4; d++) {
                assertEquals(d == p ? R.mipmap.hongdian : R.mipmap.baidian,
                        shadowOf(top.getView().findViewById(dots[d]).getBackground()).getCreatedFromResId());
            }
        }

        // Builds a layout holding the four ids the delegator looks up. The 3 passed in is the
        // collapsed line count.
        LinearLayout layout = new LinearLayout(host);
        TextView text = new TextView(host);
        text.setId(R.id.text_content);
        RelativeLayout more = new RelativeLayout(host);
        more.setId(R.id.show_more);
        ImageView spread = new ImageView(host);
        spread.setId(R.id.spread);
        ImageView shrink = new ImageView(host);
        shrink.setId(R.id.shrink_up);
        layout.addView(text);
        layout.addView(more);
        layout.addView(spread);
        layout.addView(shrink);
        new ExpandTextViewDelegator(host, layout, 3);
        assertEquals(3, text.getMaxLines());
        // Each click on show_more toggles between all lines with shrink_up shown, and 3 lines with
        // spread shown.
        more.performClick();
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        assertEquals(View.VISIBLE, shrink.getVisibility());
        assertEquals(View.GONE, spread.getVisibility());
        more.performClick();
        assertEquals(3, text.getMaxLines());
        assertEquals(View.GONE, shrink.getVisibility());
        assertEquals(View.VISIBLE, spread.getVisibility());

        // A three-page adapter, so a swipe from page 0 has a page to move to.
        CustomScrollViewPager pager = new CustomScrollViewPager(host);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new TextView(host);
                container.addView(v);
                return v;
            }
        });
        host.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // With scrolling off, the swipe leaves the pager on page 0. With it on, the same swipe
        // moves to page 1.
        pager.setCanScroll(false);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem()); // swipe ignored
        pager.setCanScroll(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());

        // getDownloadId gives -1 before any id is stored. After setDownloadId it gives back the
        // stored 42.
        assertEquals(-1, SharedPreUtil.getDownloadId(host));
        SharedPreUtil.setDownloadId(host, 42);
        assertEquals(42, SharedPreUtil.getDownloadId(host));
    }

    /**
     * Drags from 90% to 10% of the width through four points over 100 ms, then idles 500 ms so the
     * pager settles on its new page.
     */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2;
        float[] xs = {v.getWidth() * 0.9f, v.getWidth() * 0.7f, v.getWidth() * 0.4f, v.getWidth() * 0.1f};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

}
