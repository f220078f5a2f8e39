/*
 * Robolectric tests that drive the travel client's map, route, address, settings, about and scan
 * screens against the stub server's data stores. Each test builds real activities and feeds them
 * input through Android shadows: GPS fixes go to the shadow LocationManager, taps are synthetic
 * touch events on the map view, and camera frames are hand-built QR images. Results are read back
 * from the map's on-screen markers, the latest shadow dialog or toast, and the queue of
 * started-activity intents. The static ACache.openorclose flag is shared between the voice switch
 * screen and the map's autoplay, so tests set it before opening the map. Because the map and
 * detail screens read the last known location, fix is called before those screens need it.
 */
package com.talnemex.travel.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnemex.travel.client.activity.AboutUsActivity;
import com.talnemex.travel.client.activity.AddrActivity;
import com.talnemex.travel.client.activity.AroundDetailActivity;
import com.talnemex.travel.client.activity.JingdianDetailActivity;
import com.talnemex.travel.client.activity.MapActivity;
import com.talnemex.travel.client.activity.OpenCloseVicon;
import com.talnemex.travel.client.activity.RouteMapActivity;
import com.talnemex.travel.client.activity.ScanActivity;
import com.talnemex.travel.client.activity.SetActivity;
import com.talnemex.travel.client.activity.VoiceActivity;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.SharedPreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.ServerStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapAndSettingsTest extends AppTestBase {
    /**
     * The Robolectric application, used for system services, permission grants and the queue of
     * activities the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mapShowsMarkersFiltersLocatesAndAutoplaysNearestVoice() {
        // Registers the guide voice with ShadowMediaPlayer; an unregistered data source makes the
        // shadow player fail when the voice is set.
        addVoice();
        OpenCloseVicon sw = Robolectric.buildActivity(OpenCloseVicon.class).setup().get();
        View toggle = sw.findViewById(R.id.open_close);
        assertEquals(R.mipmap.closecc, shadowOf(toggle.getBackground()).getCreatedFromResId());
        // One click flips the switch: the shared ACache.openorclose flag becomes true, which turns
        // on the map's autoplay later in this test, and the background changes to the open image.
        toggle.performClick();
        assertTrue(ACache.openorclose);
        assertEquals(R.mipmap.opencc, shadowOf(toggle.getBackground()).getCreatedFromResId());

        // Set before the map starts so the last known location is already in place when it first
        // asks.
        fix(39.27054, 121.94341); // standing at 青山湖
        MapActivity a = openMap();
        MapView mv = a.findViewById(R.id.mapview);
        AMap map = mv.getMap();
        // Markers and places are compared as "lat,lng" string sets, so marker order and duplicates
        // do not matter.
        assertEquals(places("attractions"), markers(map, false)); // all in view where the map opens
        // Taps 5 px inside the top-right corner of the map view, where this test expects the
        // my-location button.
        tap(mv, mv.getWidth() - 5, 5); // the map's my-location button
        waitFor(() -> map.getMyLocation() != null);
        assertEquals(39.27054, map.getMyLocation().getLatitude(), 1e-6);
        // The fix equals 青山湖's position and the switch is on, so its voice autoplays; stopPlayback
        // returns the dialog text and closes it.
        assertEquals("青山湖讲解\n语音时长：2:30", stopPlayback());
        tap(mv, mv.getWidth() - 5, 5); // again: the camera goes to the fix
        assertEquals(121.94341, map.getCameraPosition().target.longitude, 1e-4);

        Set<String> spots = places("attractions"), shops = places("surrounds");
        // The marker at the fix is 青山湖's own marker, so the set still fits inside the attraction
        // positions.
        assertTrue(spots.containsAll(markers(map, false)) && markers(map, false).contains("39.27054,121.94341"));
        a.findViewById(R.id.look_xiaofei).performClick();
        // After switching to the shop layer every marker position must come from the surrounds
        // table, and titles are checked because the shop is identified by name.
        assertTrue(shops.containsAll(markers(map, false)) && markers(map, true).contains("湖边米粉店"));
        tapMarker(mv, new LatLng(39.27117, 121.94425)); // its info window shows the name; a tap on it opens the place
        // The info window's text view is found by its label and then tapped at its centre in
        // map-view coordinates.
        TextView info = find(mv, TextView.class, "湖边米粉店");
        int[] at = new int[2], m0 = new int[2];
        info.getLocationInWindow(at);
        mv.getLocationInWindow(m0);
        // Both positions are window coordinates; subtracting the map's own position gives the
        // point relative to the map view that dispatchTouchEvent expects.
        tap(mv, at[0] - m0[0] + info.getWidth() / 2f, at[1] - m0[1] + info.getHeight() / 2f);
        assertNext(AroundDetailActivity.class, 1);
        a.findViewById(R.id.look_jingdian).performClick();
        assertTrue(spots.containsAll(markers(map, false)) && markers(map, false).contains("39.27691,121.93697"));

        // Tapping this attraction's marker opens a dialog whose buttons are found by their labels.
        tapMarker(mv, new LatLng(39.27691, 121.93697)); // 烈士纪念馆
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "查看详情").performClick();
        assertNext(JingdianDetailActivity.class, 2);
        // The dialog closed when the detail screen was opened, so the marker is tapped again to
        // get a fresh one.
        tapMarker(mv, new LatLng(39.27691, 121.93697));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "播放语音").performClick();
        assertEquals("纪念馆讲解\n语音时长：2:30", stopPlayback());
    }

    @Test
    public void autoplayPicksTheNearestPlaceAndPlaysItOnlyIfItHasAVoice() {
        addVoice();
        fix(39.27054, 121.94341);
        MapActivity a = openMap();
        MapView mv = a.findViewById(R.id.mapview);
        tap(mv, mv.getWidth() - 5, 5);
        waitFor(() -> mv.getMap().getMyLocation() != null);
        // The latest dialog at this point is the one autoplay would have replaced; staying hidden
        // shows nothing played while the switch was off.
        Dialog before = ShadowDialog.getLatestDialog();
        assertFalse(before.isShowing()); // switch off: nothing plays

        ACache.openorclose = true;
        // The nearest place is the shop, which has no voice, so no new dialog may appear.
        fix(39.27117, 121.94425); // 湖边米粉店 (no voice) is nearer than 青山湖
        assertSame(before, ShadowDialog.getLatestDialog());
        fix(39.27684, 121.93704); // by 烈士纪念馆
        assertEquals("纪念馆讲解\n语音时长：2:30", stopPlayback());
        Dialog played = ShadowDialog.getLatestDialog();
        // The fix moves about 0.00007 degrees in each axis and the same place stays nearest, so
        // the same dialog must still be the latest.
        fix(39.27698, 121.9369); // still nearest to it: not played again
        assertSame(played, ShadowDialog.getLatestDialog());
        fix(39.26655, 121.94957); // 古镇老街
        assertEquals("老街讲解\n语音时长：2:30", stopPlayback());
    }

    /** Rule: the nearest place's voice stops the one still playing, and closing the map stops it too. */
    @Test
    public void aNewVoiceOrClosingTheMapStopsThePlayingOne() {
        // A 600000 ms (ten minute) voice keeps the first player in the STARTED state when the next
        // fix arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlConstant.SERVER_URL + "/voice/guide.wav"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded, so the test can count how many are
        // playing at once.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ACache.openorclose = true;
        fix(39.27684, 121.93704); // by 烈士纪念馆
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        MapView mv = c.get().findViewById(R.id.mapview);
        tap(mv, mv.getWidth() - 5, 5);
        waitFor(() -> playing(players) == 1);
        fix(39.26655, 121.94957); // 古镇老街
        // The new nearest place created a second player, and the first must have been stopped,
        // leaving exactly one playing.
        assertEquals(2, players.size());
        assertEquals(1, playing(players));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        // Taking the map through pause, stop and destroy must leave no player started.
        c.pause().stop().destroy();
        assertEquals(0, playing(players));
    }

    /**
     * Counts the recorded players whose shadow state is STARTED.
     */
    private static long playing(List<MediaPlayer> players) {
        return players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED).count();
    }

    @Test
    @Config(qualifiers = "w400dp-h860dp")
    public void guideButtonOpensRouteMapFromTheFix() {
        // No fix has been set yet in this test, so both detail screens must refuse to open a route
        // and show a toast instead.
        for (Class<? extends Activity> screen : Arrays.asList(AroundDetailActivity.class, JingdianDetailActivity.class)) {
            Activity noFix = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", 1)).setup().get();
            // Waits for the place to load, so the click acts on a filled screen and not on an
            // empty one.
            waitFor(() -> ((TextView) noFix.findViewById(R.id.name)).length() > 0);
            noFix.findViewById(R.id.guide).performClick();
            settle();
            assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        JingdianDetailActivity d = Robolectric.buildActivity(JingdianDetailActivity.class,
                new Intent(app, JingdianDetailActivity.class).putExtra("id", 1)).setup().get();
        waitFor(() -> "青山湖".contentEquals(((TextView) d.findViewById(R.id.name)).getText()));
        // The fix is set after the screen loads; the guide button reads it at click time.
        fix(39.2627, 121.9215);
        d.findViewById(R.id.guide).performClick();
        Intent route = next();
        assertEquals(RouteMapActivity.class.getName(), route.getComponent().getClassName());
        // The route screen gets the start point as a NaviLatLng extra built from the fix.
        NaviLatLng start = route.getParcelableExtra("NaviLatLng");
        assertEquals(39.2627, start.getLatitude(), 1e-6);
        assertEquals(121.9215, start.getLongitude(), 1e-6);

        RouteMapActivity r = Robolectric.buildActivity(RouteMapActivity.class, route).setup().get();
        AMap map = ((MapView) r.findViewById(R.id.mapview)).getMap();
        settle();
        // The camera must have zoomed in beyond the level of 12 to frame the two route end points.
        assertTrue(map.getCameraPosition().zoom > 12);
        // Only two markers are shown: the fix as 我的位置 and 青山湖's position as 目的地.
        assertEquals(Set.of("我的位置", "目的地"), markers(map, true));
        assertEquals(Set.of("39.2627,121.9215", "39.27054,121.94341"), markers(map, false));
    }

    @Test
    public void addressScreenShowsTheSpotOfItsTypeAndTheOthers() {
        // The type extra names the spot whose texts fill the name fields; the remaining spots fill
        // jd2 to jd4 in this order.
        AddrActivity a = Robolectric.buildActivity(AddrActivity.class,
                new Intent(app, AddrActivity.class).putExtra("type", "小石棚遗址")).setup().get();
        assertEquals("地址信息", text(a, R.id.title));
        assertEquals("小石棚遗址", text(a, R.id.name));
        assertEquals("小石棚遗址语音介绍", text(a, R.id.name2));
        assertEquals("小石棚遗址景点详情", text(a, R.id.name3));
        assertEquals("小石棚遗址", text(a, R.id.jd1));
        assertEquals("紫云花溪|小黑山森林公园|关向应纪念馆",
                text(a, R.id.jd2) + "|" + text(a, R.id.jd3) + "|" + text(a, R.id.jd4));
    }

    @Test
    public void settingsOpenVoiceSwitchAndUpdateDownloadsAndInstalls() {
        SetActivity s = Robolectric.buildActivity(SetActivity.class).setup().get();
        s.findViewById(R.id.voice_set).performClick();
        // The voice setting opens the switch screen; next consumes that intent from the queue.
        assertEquals(OpenCloseVicon.class.getName(), next().getComponent().getClassName());

        s.findViewById(R.id.check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The update dialog shows the info text of the stub server's version record.
        assertEquals(ServerStore.store("version").getAsJsonObject().get("info").getAsString(),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Accepting the update asks for storage permission before any download starts.
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is made on the shadow application first, then the result callback is delivered
        // by hand, since Robolectric shows no permission dialog.
        s.onRequestPermissionsResult(125, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The screen stores the id of its DownloadManager request, and the test uses it to fetch
        // that request from the shadow.
        long id = SharedPreUtil.getDownloadId(app);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(Uri.parse(UrlConstant.SERVER_URL + "/app/travel-2.apk"), shadowOf(request).getUri());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion with its id makes the app
        // start the install intent.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the download's own destination as an APK archive.
        assertEquals(shadowOf(request).getDestination(), install.getData());
        assertTrue(install.getData().getPath().endsWith("xiangying.apk"));
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateCheckSaysLatestWhenTheServerVersionIsNotNewer() throws Exception {
        // Sets the installed versionCode equal to the server's, so the server version is not newer
        // and no update dialog may appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode =
                ServerStore.store("version").getAsJsonObject().get("version_code").getAsInt();
        SetActivity s = Robolectric.buildActivity(SetActivity.class).setup().get();
        s.findViewById(R.id.check_update).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutShowsItsTitleAndTheVersion() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("关于我们", text(a, R.id.title));
        assertEquals("版本 1.0", text(a, R.id.version));
    }

    @Test
    public void scanOpensTheVoiceOfAScannedIdAndShowsOtherText() throws Exception {
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        SurfaceView surface = a.findViewById(R.id.surface_view);
        // The fake surface holder does not call its callbacks itself, so surfaceCreated is fired
        // by hand to open the camera and start the preview.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
        // The screen's camera is read from its private field to feed preview frames into it.
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        // Text that is not an id is shown on the screen as the scan result.
        shadowOf(camera).invokePreviewCallback(frame(camera, "青山湖欢迎你"));
        assertEquals("青山湖欢迎你", text(a, R.id.scan_result));
        // A scanned "2" opens the voice screen for place 2 and finishes the scanner.
        shadowOf(camera).invokePreviewCallback(frame(camera, "2"));
        assertNext(VoiceActivity.class, 2);
        assertTrue(a.isFinishing());
    }

    /** An NV21 preview frame of the camera's preview size showing a QR code of the text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The frame must match the preview size the camera reports, because the decoder reads the
        // bytes with that width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR square is as large as the shorter side; for example a 640x480 preview gets a 480
        // by 480 code.
        int side = Math.min(size.width, size.height);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                java.util.Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so
        // 640x480 needs 640*480*3/2 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 makes every pixel white; only the luma plane is then changed.
        java.util.Arrays.fill(data, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (m.get(x, y)) {
                    // Each dark module sets one luma byte to black at row y, column x, drawing the
                    // code in the top-left square of the frame.
                    data[y * size.width + x] = 0;
                }
            }
        }
        return data;
    }

    private void addVoice() {
        // Registers the guide voice with a 1000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlConstant.SERVER_URL + "/voice/guide.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the map and lets its places load (the loading dialog closes). */
    private static MapActivity openMap() {
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Right after setup the latest dialog is the loading one, and the places are loaded once
        // it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return a;
    }

    /** The device's location: the last known GPS fix, also sent to the listeners. */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Gives the fix the current wall-clock time and elapsed-realtime stamp.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        // Sends the fix to registered listeners as well as storing it as the last known location.
        shadowOf(lm).simulateLocation(l);
        // Runs three seconds of main-looper time so the listeners and any delayed work they post
        // have run before the test checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The message of the playing-voice dialog, closed with its 取消播放 button. */
    private static String stopPlayback() {
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Fails when no voice dialog is showing.
        assertTrue(d.isShowing());
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // The negative button is 取消播放; settle lets the dismissal run before the next step.
        d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        settle();
        return message;
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a click and not a long press or
        // drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void tapMarker(MapView mv, LatLng at) {
        android.graphics.Point p = mv.getMap().getProjection().toScreenLocation(at);
        // Taps 10 px above the marker's projected position.
        tap(mv, p.x, p.y - 10);
    }

    /**
     * Depth-first search in child order, returning the first view of the given type whose text
     * equals the label, or null when none matches.
     */
    private static <T extends TextView> T find(View v, Class<T> type, String label) {
        if (type.isInstance(v) && label.contentEquals(((TextView) v).getText())) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T b = find(((ViewGroup) v).getChildAt(i), type, label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Titles, or positions as "lat,lng", of the markers now on the map's screen. */
    private static Set<String> markers(AMap map, boolean titles) {
        Set<String> s = new HashSet<>();
        // Only markers on screen are returned, so the set shows what is visible in the current
        // camera view.
        for (Marker m : map.getMapScreenMarkers()) {
            // Positions are joined as latitude + "," + longitude with Double's own formatting, the
            // same as places, so equal coordinates give equal strings.
            s.add(titles ? m.getTitle() : m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return s;
    }

    private static Set<String> places(String table) {
        Set<String> s = new HashSet<>();
        // Reads latitude and longitude of each row in a stub server table into the same "lat,lng"
        // form as markers.
        for (JsonElement e : ServerStore.store(table).getAsJsonArray()) {
            s.add(e.getAsJsonObject().get("latitude").getAsDouble() + "," + e.getAsJsonObject().get("longitude").getAsDouble());
        }
        return s;
    }

    private void assertNext(Class<?> screen, int id) {
        Intent i = next();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // An intent with no id extra gives 0 here and fails the check.
        assertEquals(id, i.getIntExtra("id", 0));
    }

    private Intent next() {
        // A one-element array lets the lambda store the intent it took from the queue; each call
        // consumes one started activity.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        return i[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
