/*
 * Drives the home activity under Robolectric to check the second and third tabs of its page
 * indicator, and the image gallery activity, against the server replacement's data read through
 * ServerStore. Helpers open a tab by clicking an indicator child, pick a fragment by class out of
 * a fragment manager, and read row names by building each row view from a ListView's adapter.
 * Expected values come from the store rather than fixed lists, so the tests follow whatever the
 * store is seeded with. Tests that change the store swap an entry and put the old one back in a
 * finally block, so later tests see the seeded data.
 */
package com.talnemex.travel.client;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnemex.travel.client.activity.HomePageActivity;
import com.talnemex.travel.client.activity.PinglunActivity;
import com.talnemex.travel.client.fragment.AroundFragment;
import com.talnemex.travel.client.fragment.ImageGalleryActivity;
import com.talnemex.travel.client.fragment.ShoppingFragment;
import com.talnemex.travel.client.fragment.around.EntertainmentFragment;
import com.talnemex.travel.client.fragment.around.HotelFragment;
import com.talnemex.travel.client.fragment.around.XiaochiFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubserver.ServerStore;

/** The 推荐 and 赶集 tabs of the launcher, and the image gallery. */
public class TabsTest extends AppTestBase {

    private HomePageActivity openTab(int tab) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked at once; tab is a child index of the indicator, 1 for the around
        // tab and 2 for the market tab in these tests.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.viewpager_indicator)).getChildAt(tab).performClick();
        settle();
        return home;
    }

    /**
     * Returns the first fragment in list order that is an instance of type, so a subclass also
     * matches; when none matches, the AssertionError names the class, so a failing test says which
     * page was missing.
     */
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * getView() is null until the fragment has created its view, which would throw here, so
     * callers look lists up only after the tab has been opened.
     */
    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.list);
    }

    /** The names of the server's surround places of a type, in the server's order. */
    private static List<String> surrounds(int type) {
        List<String> names = new ArrayList<>();
        // store() returns a deep copy, so this read leaves the server's data untouched; array
        // order is kept, e.g. entries of types 1, 2, 1 give the type 1 names from positions 0 and
        // 2 in that order.
        for (JsonElement e : ServerStore.store("surrounds").getAsJsonArray()) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                names.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position, so
            // names are read from all rows and not just the ones laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void scrollToEnd(ListView list) {
        // Selecting position count-1, e.g. 4 when five rows are loaded, is how the tests reach the
        // end of a list, the point that asks for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
    }

    /** Three lists by type, five rows a page; the end of the list loads page 2, a pull reloads page 1. */
    @Test
    public void aroundTabListsLoadMoreAndRefresh() {
        HomePageActivity home = openTab(1);
        AroundFragment around = fragment(home.getSupportFragmentManager().getFragments(), AroundFragment.class);
        ViewGroup tabs = (ViewGroup) around.getView().findViewById(R.id.viewpager_indicator);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // The three sub-tabs must appear in this order: food, hotels, entertainment.
        assertEquals(Arrays.asList("美食小吃", "酒店住宿", "休闲娱乐"), titles);

        List<Fragment> pages = around.getChildFragmentManager().getFragments();
        ListView food = list(fragment(pages, XiaochiFragment.class));
        // The waits below expect type 1 to hold six places: a first page of five, then one more on
        // page 2.
        List<String> type1 = surrounds(1);
        waitFor(() -> food.getAdapter().getCount() == 5);
        assertEquals(type1.subList(0, 5), names(food));
        // Hotels and entertainment are compared whole and without a wait, so their first page must
        // already hold every place of types 2 and 3.
        assertEquals(surrounds(2), names(list(fragment(pages, HotelFragment.class))));
        assertEquals(surrounds(3), names(list(fragment(pages, EntertainmentFragment.class))));

        scrollToEnd(food);
        waitFor(() -> food.getAdapter().getCount() == 6);
        // Equality with all six places in order shows page 2 is appended after page 1, not put in
        // its place.
        assertEquals(type1, names(food));

        // Returning to row 0 first puts the list back at its top before the pull, which is given
        // the list's parent view.
        food.setSelection(0);
        settle();
        pull((View) food.getParent());
        // The count falling back from 6 to 5 shows a refresh replaces the rows with page 1 rather
        // than adding to them.
        waitFor(() -> food.getAdapter().getCount() == 5);
        assertEquals(type1.subList(0, 5), names(food));
    }

    /** Rule: a page shorter than 5 ends paging; reaching the end again sends no request (no progress dialog). */
    @Test
    public void lastShortPageEndsPaging() {
        HomePageActivity home = openTab(1);
        List<Fragment> pages = fragment(home.getSupportFragmentManager().getFragments(), AroundFragment.class)
                .getChildFragmentManager().getFragments();
        ListView food = list(fragment(pages, XiaochiFragment.class));
        waitFor(() -> food.getAdapter().getCount() == 5);
        scrollToEnd(food);
        // Page 2 held one row, fewer than 5, so the food list has now reached its end.
        waitFor(() -> food.getAdapter().getCount() == 6);
        for (ListView l : new ListView[]{food, list(fragment(pages, HotelFragment.class)), list(fragment(pages, EntertainmentFragment.class))}) {
            // Rows and shown dialogs are recorded per list before scrolling; the hotel and
            // entertainment lists got a single short page, so they are at their end too.
            int rows = l.getAdapter().getCount(), dialogs = ShadowDialog.getShownDialogs().size();
            scrollToEnd(l);
            settle();
            settle();
            settle();
            // An unchanged dialog count is taken as the sign that no request went out.
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertEquals(rows, l.getAdapter().getCount());
        }
    }

    /** Rule: a pull that finds no places any more leaves each of the three lists empty on screen. */
    @Test
    public void refreshToNoPlacesEmptiesTheLists() {
        HomePageActivity home = openTab(1);
        List<Fragment> pages = fragment(home.getSupportFragmentManager().getFragments(), AroundFragment.class)
                .getChildFragmentManager().getFragments();
        List<ListView> lists = Arrays.asList(list(fragment(pages, XiaochiFragment.class)),
                list(fragment(pages, HotelFragment.class)), list(fragment(pages, EntertainmentFragment.class)));
        // getChildCount counts rows laid out on screen rather than adapter rows, which is what
        // this rule is about.
        waitFor(() -> lists.stream().allMatch(l -> l.getChildCount() > 0));
        // The old array is kept for the finally block, so a failed wait still leaves the seeded
        // places for other tests.
        JsonElement surrounds = ServerStore.swap("surrounds", new JsonArray());
        try {
            lists.forEach(l -> pull((View) l.getParent()));
            waitFor(() -> lists.stream().allMatch(l -> l.getChildCount() == 0));
        } finally {
            ServerStore.swap("surrounds", surrounds);
        }
    }

    /** Rule: leaving the app within two seconds of a pull or a load-more closes it without a crash. */
    @Test
    public void leavingRightAfterAPullOrLoadMore() {
        // The controller is kept, unlike openTab, so the test can drive the activity's lifecycle.
        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
        ((ViewGroup) c.get().findViewById(R.id.viewpager_indicator)).getChildAt(1).performClick();
        List<Fragment> pages = fragment(c.get().getSupportFragmentManager().getFragments(), AroundFragment.class)
                .getChildFragmentManager().getFragments();
        ListView food = list(fragment(pages, XiaochiFragment.class));
        waitFor(() -> food.getAdapter().getCount() == 5);
        // A pull followed at once by a load-more leaves both requests pending when the activity is
        // torn down.
        pull((View) food.getParent());
        scrollToEnd(food);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Pause, stop and destroy run before the replies are handled; the settles after this let
        // any late reply arrive.
        c.pause().stop().destroy();
        settle();
        settle();
        settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // nothing more is fetched
    }

    /** Farmer activities with their image grids, praise (server count grows), comments type 6, gallery. */
    @Test
    public void marketTabImagesPraiseCommentsGallery() {
        HomePageActivity home = openTab(2);
        // The user is logged in after the tab opens, before the praise and comment clicks below.
        loginSeedUser();
        ListView list = list(fragment(home.getSupportFragmentManager().getFragments(), ShoppingFragment.class));
        List<JsonObject> actives = new ArrayList<>();
        for (JsonElement e : ServerStore.store("farmer_actives").getAsJsonArray()) {
            actives.add(e.getAsJsonObject());
        }
        // Comparing the create_time strings b to a sorts newest first, the order the list is
        // expected to show; a string comparison orders them by time only when all stamps share one
        // fixed-width format.
        actives.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
        waitFor(() -> list.getAdapter().getCount() == actives.size());
        // The nine image slots of a row's grid; a row must show exactly as many as its activity
        // has images.
        int[] grid = {R.id.ganji_image01, R.id.ganji_image02, R.id.ganji_image03, R.id.ganji_image04, R.id.ganji_image05,
                R.id.ganji_image06, R.id.ganji_image07, R.id.ganji_image08, R.id.ganji_image09};
        for (int i = 0; i < actives.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            int shown = 0;
            for (int id : grid) {
                View image = row.findViewById(id);
                // An image counts only when both it and its parent are visible, since a hidden
                // parent hides its images too.
                shown += image.getVisibility() == View.VISIBLE && ((View) image.getParent()).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(actives.get(i).getAsJsonArray("images").size(), shown);
            assertEquals(actives.get(i).get("surround_name").getAsString(), ((TextView) row.findViewById(R.id.ganji_title)).getText().toString());
        }

        JsonObject first = actives.get(0);
        // The server's praise count is read before the click so the wait below can check it grew
        // by exactly one.
        int id = first.get("id").getAsInt(), before = ServerStore.row("farmer_actives", id).get("praise_sum").getAsInt();
        View row = list.getAdapter().getView(0, null, list);
        TextView praise = (TextView) row.findViewById(R.id.dianzan);
        praise.performClick();
        // The label shows the listed count plus one right after the click, e.g. 3 becomes "4",
        // without waiting for the server.
        assertEquals(String.valueOf(first.get("praise_sum").getAsInt() + 1), praise.getText().toString());
        waitFor(() -> ServerStore.row("farmer_actives", id).get("praise_sum").getAsInt() == before + 1);

        row.findViewById(R.id.pinglun).performClick();
        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(PinglunActivity.class.getName(), comments.getComponent().getClassName());
        // Comments on a farmer activity are opened with type 6 and the activity's id as type_id.
        assertEquals(6, comments.getIntExtra("type", 0));
        assertEquals(id, comments.getIntExtra("type_id", 0));

        row.findViewById(R.id.look_image).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        List<String> paths = new ArrayList<>();
        first.getAsJsonArray("images").forEach(e -> paths.add(e.getAsJsonObject().get("image").getAsString()));
        // The gallery receives every image path of the activity, in the order the activity lists
        // them.
        assertEquals(paths, gallery.getStringArrayListExtra("imgPaths"));
    }

    /** Rule: after a load-more, leaving and coming back starts again from page 1 (no row twice); a refresh to none shows none. */
    @Test
    public void marketTabResumeAndRefreshToNone() {
        // Starts from a copy of the store's activities, which the waits below show hold four;
        // three copies are added to make seven, enough for a page of five and a page of two.
        JsonArray seven = ServerStore.store("farmer_actives").getAsJsonArray();
        for (int i = 0; i < 3; i++) {
            JsonObject copy = seven.get(i).getAsJsonObject().deepCopy();
            // Ids 100 to 102 make the copies distinct rows on the server.
            copy.addProperty("id", 100 + i);
            seven.add(copy);
        }
        JsonElement old = ServerStore.swap("farmer_actives", seven);
        try {
            ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
            ((ViewGroup) home.get().findViewById(R.id.viewpager_indicator)).getChildAt(2).performClick();
            ListView list = list(fragment(home.get().getSupportFragmentManager().getFragments(), ShoppingFragment.class));
            waitFor(() -> list.getAdapter().getCount() == 5);
            scrollToEnd(list);
            waitFor(() -> list.getAdapter().getCount() == 7);
            // Pause, stop, restart and resume stand for leaving the app and coming back.
            home.pause().stop().restart().resume();
            settle();
            // Five rows, not 7 or 12, shows paging started again from page 1 and no row was added
            // twice.
            assertEquals(5, list.getAdapter().getCount());

            emptiedByRefresh(list, "farmer_actives");
        } finally {
            ServerStore.swap("farmer_actives", old);
        }
    }

    /** The n/N counter follows a swipe and stays on a recreated screen (rotation); no images closes the gallery. */
    @Test
    public void galleryCounterAndNoImages() {
        // Three paths give a counter of the form n/3, starting at 1 for the first image.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putStringArrayListExtra("imgPaths", new ArrayList<>(Arrays.asList("images/red.png", "images/green.png", "images/blue.png")));
        ActivityController<ImageGalleryActivity> controller = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup();
        FragmentActivity gallery = controller.get();
        TextView counter = (TextView) gallery.findViewById(R.id.image_number);
        assertEquals("1/3", counter.getText().toString());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        // One leftward swipe moves the pager from item 0 to item 1.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation does, so the same item and counter must come back.
        FragmentActivity rotated = controller.recreate().get();
        settle();
        assertEquals(1, ((ViewPager) rotated.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("2/3", ((TextView) rotated.findViewById(R.id.image_number)).getText().toString());

        Intent empty = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putStringArrayListExtra("imgPaths", new ArrayList<>());
        // An empty path list makes the gallery finish during setup.
        assertTrue(Robolectric.buildActivity(ImageGalleryActivity.class, empty).setup().get().isFinishing());
    }

    /**
     * Sends a drag from 90% to 10% of the width at mid-height: a down, eight moves of 10% each 10
     * ms apart, and an up at 100 ms, quick and long enough to page forward.
     */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // Before layout the width is 0, which would put every event at x 0, so the pager must
        // already be laid out.
        float w = v.getWidth(), y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        settle();
    }
}
