/*
 * Robolectric tests of the shopping screens, run against the stubserver store: the goods list and
 * its category grid, the goods detail, filling in and paying for an order, the order list and
 * order detail, refund requests with photos, and the favourites list. Each test opens a screen
 * with open, drives it with clicks and typed text, then checks view texts, started intents,
 * toasts, dialogs and the rows the server wrote to the store. Tests that swap a store put the old
 * value back in finally. Tests that use freshLogin get a new user, and ordersOf filters the orders
 * by that user's id.
 */
package com.talnemex.travel.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talnemex.travel.client.activity.AroundDetailActivity;
import com.talnemex.travel.client.activity.FillOrderActivity;
import com.talnemex.travel.client.activity.JingdianDetailActivity;
import com.talnemex.travel.client.activity.LoginActivity;
import com.talnemex.travel.client.activity.MyCollectionActivity;
import com.talnemex.travel.client.activity.MyOrderActivity;
import com.talnemex.travel.client.activity.OrderDetailActivity;
import com.talnemex.travel.client.activity.RaidersDetailWebViewActivity;
import com.talnemex.travel.client.activity.RefundRequestActivity;
import com.talnemex.travel.client.activity.SpecialtyActivity;
import com.talnemex.travel.client.activity.WebViewActivity;
import com.talnemex.travel.client.activity.shoppingwebview.ShopDetil;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.model.TGoods;
import com.talnemex.travel.client.util.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talnemex.travel.client.ShoppingFixtures.freshLogin;
import static org.robolectric.Shadows.shadowOf;

import stubserver.ServerStore;

/** Shopping: goods, goods detail, fill order, my orders and order detail, refund request, my collection. */
public class ShoppingTest extends AppTestBase {

    /**
     * Points the intent at the given class and runs setup, which creates, starts and resumes the
     * activity, so its views exist when this returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Clicks the views in the order given. An id the activity lacks makes findViewById return
     * null, and the click then throws and fails the test.
     */
    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /** The texts of the views, in order. */
    private static List<String> texts(Activity a, int... ids) {
        List<String> l = new ArrayList<>();
        for (int id : ids) {
            l.add(((TextView) a.findViewById(id)).getText().toString());
        }
        return l;
    }

    private static String text(Activity a, int id) {
        return texts(a, id).get(0);
    }
    /** The texts of one view id over the rows of a list or grid. */
    private static List<String> column(AdapterView<?> list, int id) {
        // Builds each row with getView and no recycled view, so every adapter row is read, not
        // only the rows the list has laid out. The texts are trimmed before they are compared.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString().trim());
        }
        return l;
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // Passes the position as both the position and the id to the item listener, then calls
        // settle before the caller makes its checks.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** The screen the activity started, checked to be of the given class. */
    private static Intent next(Activity a, Class<?> screen) {
        // Takes the next started intent off the shadow's queue, so each call uses up one start. If
        // nothing was started, the intent is null and the next line throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String auth() {
        // Query-string prefix for calls that need a logged-in user. It is built from the UserCache
        // id and token, which freshLogin sets.
        return "client_type=android&user_id=" + UserCache.userid + "&token=" + UserCache.token;
    }

    private static List<JsonObject> ordersOf(int user) {
        // Copies the whole orders store, then drops the rows of other users from the copy. The
        // result keeps store order, and the store array itself is not shortened.
        List<JsonObject> l = new ArrayList<>();
        ServerStore.store("orders").getAsJsonArray().forEach(e -> l.add(e.getAsJsonObject()));
        l.removeIf(o -> o.get("user_id").getAsInt() != user);
        return l;
    }

    private static FillOrderActivity fillOrder(int goodsId) {
        // Builds the goods extra from the store row with the app's own Gson, under the same goods
        // key that the detail screen's buy button passes.
        TGoods goods = GsonUtil.getGson().fromJson(ServerStore.row("goods", goodsId), TGoods.class);
        return open(FillOrderActivity.class, new Intent().putExtra("goods", goods));
    }

    /**
     * The name, phone and address fields of the order form, in the order that type fills them.
     */
    private static final int[] CONTACT = {R.id.customer_name, R.id.customer_phone, R.id.customer_address};

    /** Types the values into the fields, in order. */
    private static void type(Activity a, int[] ids, String... values) {
        // Pairs ids and values by index. Passing fewer values than ids throws.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static String savedName(Activity a) {
        // Reads the contact name that the order screen saves. The empty-string default means that
        // no name has been saved.
        return a.getSharedPreferences(FillOrderActivity.FILE_NAME, 0).getString("name", "");
    }

    private static OrderDetailActivity orderDetail(int id) {
        OrderDetailActivity a = open(OrderDetailActivity.class, new Intent().putExtra("id", id));
        // Waits until the order number has text, so the detail response has been applied before
        // callers read the views.
        waitFor(() -> text(a, R.id.orderid).length() > 0);
        return a;
    }

    /** Whether the user sees the view (it and its parents visible). */
    private static boolean shown(Activity a, int id) {
        // isShown is false if the view or any of its ancestors is not visible, so hiding a panel
        // also hides the views inside it.
        return a.findViewById(id).isShown();
    }

    /** Four categories and >>, the expander shows all in grid_title, a category loads its goods, close folds back. */
    @Test
    public void goodsCategoriesAndList() {
        SpecialtyActivity a = open(SpecialtyActivity.class, new Intent());
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
        ListView list = (ListView) a.findViewById(R.id.list);
        // Seven goods load at first. Waiting on the row count ensures the first response is on
        // screen before the checks.
        waitFor(() -> list.getAdapter().getCount() == 7);
        // The grid shows the first four categories and a >> cell at position 4. The list all holds
        // the six categories that the expanded grid shows.
        List<String> all = Arrays.asList("茶叶", "水果", "腊味", "米面", "手工艺", "山货"), shortList = Arrays.asList("茶叶", "水果", "腊味", "米面", ">>");
        assertEquals(shortList, column(grid, R.id.name));
        assertFalse(shown(a, R.id.grid_title));
        assertEquals(Arrays.asList("青山绿茶", "高山红茶", "蜜桔", "烟熏腊肉", "手工米粉", "竹编果篮", "野生香菇"), column(list, R.id.name));

        // Position 4 is the >> cell. Tapping it expands the grid to every category and starts its
        // own goods query.
        tapItem(grid, 4);
        assertTrue(shown(a, R.id.grid_title));
        assertEquals(all, column(grid, R.id.name));
        List<String> newGoods = new ArrayList<>(); // >> goes on with the query it sets (show_new=0), not the old list
        // The expected list is the names of the goods whose show_new is 0, in store order.
        ServerStore.store("goods").getAsJsonArray().forEach(e -> {
            if (e.getAsJsonObject().get("show_new").getAsInt() == 0) {
                newGoods.add(e.getAsJsonObject().get("name").getAsString());
            }
        });
        waitFor(() -> column(list, R.id.name).equals(newGoods));
        // In the expanded grid, position 5 is the sixth category, and it holds one good.
        tapItem(grid, 5);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("野生香菇"), column(list, R.id.name));

        click(a, R.id.close_type);
        assertFalse(shown(a, R.id.grid_title));
        assertEquals(shortList, column(grid, R.id.name));
        // After the grid folds back, position 1 is the second category again. Its only good is
        // priced 29.9.
        tapItem(grid, 1);
        waitFor(() -> column(list, R.id.name).equals(Arrays.asList("蜜桔")));
        assertEquals("¥29.9", column(list, R.id.price).get(0));

    }

    /** Rule: fewer than four categories fill the short list before >>; a pull then leaving the screen opens no dialog on it. */
    @Test
    public void goodsFewCategoriesAndLeaveDuringPull() {
        JsonArray two = new JsonArray();
        JsonArray types = ServerStore.store("goods_types").getAsJsonArray();
        two.add(types.get(0));
        two.add(types.get(1));
        // swap returns the previous store value. The finally block puts it back so that later
        // tests see the seeded categories.
        JsonElement old = ServerStore.swap("goods_types", two);
        try {
            SpecialtyActivity a = open(SpecialtyActivity.class, new Intent());
            AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
            ListView list = (ListView) a.findViewById(R.id.list);
            waitFor(() -> list.getAdapter().getCount() > 0);
            // With two categories, the grid shows two cells followed directly by >>, with nothing
            // padding the row.
            assertEquals(Arrays.asList(types.get(0).getAsJsonObject().get("name").getAsString(),
                    types.get(1).getAsJsonObject().get("name").getAsString(), ">>"), column(grid, R.id.name));

            // The pull goes to the list's parent, the refresh container. Leaving right after the
            // pull means the refresh answer arrives while the screen is finishing.
            pull((View) list.getParent());
            click(a, R.id.back);
            // The dialog count is taken after leaving. The three settles let the pending refresh
            // answer arrive, and the count must not grow.
            int dialogs = ShadowDialog.getShownDialogs().size();
            settle();
            settle();
            settle();
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        } finally {
            ServerStore.swap("goods_types", old);
        }
    }

    /** Details, the web details toggle, buy → login when logged out, fill order with the goods when logged in. */
    @Test
    public void goodsDetailToggleAndBuy() {
        ShopDetil a = open(ShopDetil.class, new Intent().putExtra("id", 3));
        waitFor(() -> text(a, R.id.shopping_title).length() > 0);
        // Seeded goods 3: title, price and old price per box, origin, and description, read in
        // that order.
        assertEquals(Arrays.asList("蜜桔", "￥29.9/箱", "￥35.9/箱", "产地：河西果园", "皮薄多汁"), texts(a, R.id.shopping_title,
                R.id.shopping_price, R.id.shopping_old_price, R.id.shopping_address, R.id.shopping_desc));
        WebView web = (WebView) a.findViewById(R.id.webview_one);
        // The web part loads the goods page by id, so the URL ends with the id 3.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/html/goods/3.html"));

        // The toggle swaps the web view for the upper part and flips the hint text. A second click
        // restores both.
        click(a, R.id.shopping_lookdeitel);
        assertTrue(web.isShown() && !shown(a, R.id.shangbufen));
        assertEquals("点击隐藏商品详情", text(a, R.id.dianji_show_or_in));
        click(a, R.id.shopping_lookdeitel);
        assertTrue(!web.isShown() && shown(a, R.id.shangbufen));
        assertEquals("点击显示商品详情", text(a, R.id.dianji_show_or_in));

        // While logged out, buy starts the login screen with finishAfterLogin set. After
        // loginSeedUser, the same button starts the order form with the TGoods extra.
        click(a, R.id.shopping_queding);
        assertTrue(next(a, LoginActivity.class).getBooleanExtra("finishAfterLogin", false));
        loginSeedUser();
        click(a, R.id.shopping_queding);
        TGoods goods = (TGoods) next(a, FillOrderActivity.class).getSerializableExtra("goods");
        assertEquals(3, goods.getId().intValue());
        assertEquals("蜜桔", goods.getName());
    }

    /** Rule: buy before the detail has loaded (the server failed) opens nothing; the screen stays. */
    @Test
    public void goodsBuyBeforeDetailOpensNothing() {
        loginSeedUser();
        // With the goods store set to null, the detail request fails, so no goods are held when
        // buy is pressed. The finally block restores the store.
        JsonElement old = ServerStore.swap("goods", JsonNull.INSTANCE);
        try {
            ShopDetil a = open(ShopDetil.class, new Intent().putExtra("id", 3));
            settle();
            click(a, R.id.shopping_queding);
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        } finally {
            ServerStore.swap("goods", old);
        }
    }

    /** Quantity (add lowers, sub raises) and total, contact checks, pay-way box, order placed; both billing stand-ins answer unpaid. */
    @Test
    public void fillOrderPlacesOrderUnpaid() {
        // freshLogin gives a new user with no orders, so ordersOf(uid) sees only the orders placed
        // in this test.
        int uid = freshLogin();
        FillOrderActivity a = fillOrder(1);
        assertEquals(Arrays.asList("1", "合计：17.5"), texts(a, R.id.show_number, R.id.total)); // 12.5 a piece + 5.0 postage
        // On this form, sub raises the count and add lowers it, stopping at 1. Two subs take 1 to
        // 3, for a total of 3 × 12.5 + 5 = 42.5. Three adds then give 2, 1 and 1. One more sub
        // gives 2, for 2 × 12.5 + 5 = 30.0.
        click(a, R.id.sub, R.id.sub);
        assertEquals(Arrays.asList("3", "合计：42.5"), texts(a, R.id.show_number, R.id.total));
        click(a, R.id.add, R.id.add, R.id.add);
        assertEquals(Arrays.asList("1", "合计：17.5"), texts(a, R.id.show_number, R.id.total));
        click(a, R.id.sub);
        assertEquals(Arrays.asList("2", "合计：30.0"), texts(a, R.id.show_number, R.id.total));

        // With the contact fields empty, the button shows all three toasts and keeps the pay-way
        // box hidden. Once all three are filled, it opens the box, and close_tankuang hides it
        // again.
        click(a, R.id.shopping_queding);
        assertTrue(ShadowToast.showedToast("请填写姓名") && ShadowToast.showedToast("请填写电话号码") && ShadowToast.showedToast("请填写具体地址"));
        assertFalse(shown(a, R.id.check_payway));
        type(a, CONTACT, "李四", "13700001111", "长沙市湖滨路2号");
        click(a, R.id.shopping_queding);
        assertTrue(shown(a, R.id.check_payway));
        click(a, R.id.close_tankuang);
        assertFalse(shown(a, R.id.check_payway));

        // The weixin button only shows its toast and stores no order.
        click(a, R.id.shopping_queding, R.id.order_pay_weixin);
        settle();
        assertEquals("你的手机不支付微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(ordersOf(uid).isEmpty());

        // The zhifubao button stores the order. Then the pay call answers unpaid and the failure
        // toast appears.
        click(a, R.id.order_pay_zhifubao);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> orders = ordersOf(uid);
        assertEquals(1, orders.size());
        JsonObject o = orders.get(0);
        // Prices are in cents: 1250 × 2 + 500 = 3000, shown as 30.0. The amount is 2 and status 0
        // means unpaid.
        assertEquals(Arrays.asList(1250 * 2 + 500, 2, 0), Arrays.asList(o.get("pay_price").getAsInt(), o.get("amount").getAsInt(), o.get("status").getAsInt()));
        assertEquals("合计：" + o.get("pay_price").getAsInt() / 100.0, text(a, R.id.total)); // the total shown is the total paid
        assertEquals(Arrays.asList("alipay", "长沙市湖滨路2号"), Arrays.asList(o.get("pay_way").getAsString(), o.get("customer_address").getAsString()));
        // After a failed payment, the box closes, no screen starts and the contact is not saved.
        assertFalse(shown(a, R.id.check_payway));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", savedName(a));
    }

    /** Rule (PayResult through the app): 6001 → 支付失败, 8000 → 支付结果确认中, 9000 → 支付成功, my orders, contact kept. */
    @Test
    @Config(shadows = ShoppingFixtures.ShadowPayTask.class)
    public void payResultStatusesAndContactKeptAfterPaid() {
        loginSeedUser();
        FillOrderActivity a = fillOrder(2);
        type(a, CONTACT, "王五", "13700002222", "长沙市橘子洲3号");
        // Each case sets the pay answer, pays again on the same screen and waits for that case's
        // toast. The answer string follows the resultStatus={…};memo={…};result={…} form that the
        // app reads.
        for (String[] c : new String[][]{{"6001", "支付失败"}, {"8000", "支付结果确认中"}, {"9000", "支付成功"}}) {
            ShoppingFixtures.ShadowPayTask.answer = "resultStatus={" + c[0] + "};memo={};result={out_trade_no=\"1\"}";
            click(a, R.id.shopping_queding, R.id.order_pay_zhifubao);
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            // Only 9000 counts as paid: it starts the order list and saves the contact name. 6001
            // and 8000 start nothing and save nothing.
            boolean paid = c[0].equals("9000");
            if (paid) {
                next(a, MyOrderActivity.class);
            }
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(paid ? "王五" : "", savedName(a));
        }
        // A new order form fills the saved contact back into the three fields.
        assertEquals(Arrays.asList("王五", "13700002222", "长沙市橘子洲3号"),
                texts(fillOrder(2), CONTACT));
    }

    /** My orders paged (10 + 1), a row opens its detail (status text, pay way, no buttons at 待付款); confirm receipt. */
    @Test
    public void myOrdersPagedDetailAndConfirmReceipt() {
        int uid = freshLogin();
        // Adds eleven orders at 3990 cents, one more than a first page of 10. Only the last one
        // uses pay_way weixinApp.
        for (int i = 0; i < 11; i++) {
            post(UrlConstant.addOrder, auth() + "&goods_id=3&amount=1&total_price=3990&customer_name=" + enc("赵六")
                    + "&customer_phone=13700003333&customer_address=" + enc("长沙") + "&pay_way=" + (i == 10 ? "weixinApp" : "alipay"));
        }
        MyOrderActivity list = open(MyOrderActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter().getCount() == 10);
        // Selecting the tenth row reaches the end of the list and loads the second page, for 11
        // rows in all.
        rows.setSelection(9);
        waitFor(() -> rows.getAdapter().getCount() == 11);
        // Row 0 is the newest order: 3990 cents, shown as 39.9.
        assertEquals(Arrays.asList("蜜桔", "待付款", "总支付：39.9元"), Arrays.asList(column(rows, R.id.name).get(0),
                column(rows, R.id.status).get(0), column(rows, R.id.price).get(0)));
        // The click goes to the row view that the adapter builds, whose own listener opens the
        // detail screen.
        rows.getAdapter().getView(0, null, rows).performClick();
        // ordersOf keeps store order, so index 10 is the eleventh order, the newest one.
        JsonObject newest = ordersOf(uid).get(10);
        int id = next(list, OrderDetailActivity.class).getIntExtra("id", 0);
        assertEquals(newest.get("id").getAsInt(), id);

        OrderDetailActivity d = orderDetail(id);
        assertEquals(Arrays.asList(newest.get("order_no").getAsString(), "待付款", "微信支付", "赵六"),
                texts(d, R.id.orderid, R.id.status, R.id.payType, R.id.username));
        // An unpaid order shows neither the confirm-receipt button nor the refund button.
        assertTrue(!shown(d, R.id.qudingshouhuo) && !shown(d, R.id.refund_request_btn));

        loginSeedUser();
        // Seeded order 3 has been shipped (status 2), so confirm receipt is shown. After
        // confirming, the store has status 3, the refund button appears and confirm hides.
        OrderDetailActivity shipped = orderDetail(3);
        assertEquals("已发货/待收货", text(shipped, R.id.status));
        assertTrue(shown(shipped, R.id.qudingshouhuo) && !shown(shipped, R.id.refund_request_btn));
        click(shipped, R.id.qudingshouhuo);
        waitFor(() -> shown(shipped, R.id.refund_request_btn));
        assertEquals(3, ServerStore.row("orders", 3).get("status").getAsInt());
        assertTrue(!shown(shipped, R.id.qudingshouhuo));
    }

    /** Rule: a refresh that finds no orders any more shows none. */
    @Test
    public void myOrdersRefreshToNoneShowsNone() {
        freshLogin();
        // Adds one order so the list has a row before the refresh.
        post(UrlConstant.addOrder, auth() + "&goods_id=3&amount=1&total_price=3990&customer_name=a&customer_phone=13700003333&customer_address=b&pay_way=alipay");
        MyOrderActivity a = open(MyOrderActivity.class, new Intent());
        ListView rows = (ListView) a.findViewById(R.id.list);
        waitFor(() -> rows.getCount() == 1);
        emptiedByRefresh(rows, "orders");
    }

    /** Rule, over the seed orders 1-5 as the store has them now: status text, pay way and buttons by status. */
    @Test
    public void orderButtonsByStatus() {
        loginSeedUser();
        // Indexed by status 0 to 4.
        String[] statusText = {"待付款", "已付款/待发货", "已发货/待收货", "已收货/已完成", "退款中"};
        // Reads each seeded order's status from the store as it is now, then checks the texts and
        // buttons against it. Confirm shows only at status 2; refund shows at status 1 or 3.
        for (int id = 1; id <= 5; id++) {
            JsonObject o = ServerStore.row("orders", id);
            int s = o.get("status").getAsInt();
            OrderDetailActivity d = orderDetail(id);
            assertEquals(Arrays.asList(statusText[s], o.get("pay_way").getAsString().equals("alipay") ? "支付宝支付" : "微信支付"),
                    texts(d, R.id.status, R.id.payType));
            assertEquals("order " + id, s == 2, shown(d, R.id.qudingshouhuo));
            assertEquals("order " + id, s == 1 || s == 3, shown(d, R.id.refund_request_btn));
        }
    }

    /** Empty money/reason toasts, three photos (gallery, camera, gallery), multipart submit, success dialog, stored refund. */
    @Test
    public void refundRequestWithThreePhotos() throws Exception {
        // MediaScan answers the media store call with a file URI for the path it is given, so the
        // screen gets the same file back after a camera shot.
        Robolectric.setupContentProvider(ShoppingFixtures.MediaScan.class, MediaStore.AUTHORITY);
        loginSeedUser();
        RefundRequestActivity a = open(RefundRequestActivity.class, new Intent().putExtra("id", 2));
        // exit_login is the submit button on this screen. With the money empty, and then with the
        // reason empty, each press shows its toast.
        click(a, R.id.exit_login);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(a, new int[]{R.id.refund_money}, "39.9");
        click(a, R.id.exit_login);
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());

        File png = new File(a.getCacheDir(), "picked.png");
        Files.copy(ServerStore.file("images/red.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Each slot lists the button that opens the chooser, the image view that should then show,
        // and the chooser entry to press. check_by_telephone picks from the gallery and photograph
        // opens the camera.
        int[][] slots = {{R.id.refund_image_delete1, R.id.refund_image1, R.id.check_by_telephone},
                {R.id.refund_image_delete2, R.id.refund_image2, R.id.photograph},
                {R.id.refund_image_delete3, R.id.refund_image3, R.id.check_by_telephone}};
        for (int[] slot : slots) {
            click(a, slot[0]);
            assertTrue(shown(a, R.id.replace_picture));
            click(a, slot[2]);
            Intent request = shadowOf(a).getNextStartedActivity(), result = null;
            // The camera returns no data. It writes the file named in EXTRA_OUTPUT, so the test
            // copies the picture there and leaves the result intent null.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) { // the camera writes the file it was given
                Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.copy(png.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                assertEquals(Intent.ACTION_PICK, request.getAction());
                result = new Intent().setData(Uri.fromFile(png));
            }
            // Answers with the exact request intent so the screen matches its own request code.
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
            assertTrue(shown(a, slot[1]));
        }

        // Records the size before submitting, so the new refund is the row at index before.
        int before = ServerStore.store("refunds").getAsJsonArray().size();
        type(a, new int[]{R.id.refund_reason}, "商品破损");
        click(a, R.id.exit_login);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("申请提交成功，请等待处理！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        JsonArray refunds = ServerStore.store("refunds").getAsJsonArray();
        assertEquals(before + 1, refunds.size());
        JsonObject r = refunds.get(before).getAsJsonObject();
        assertEquals(Arrays.asList(2, 3), Arrays.asList(r.get("order_id").getAsInt(), r.getAsJsonArray("images").size()));
        assertEquals("商品破损", r.get("reason").getAsString());
        // Status 4 matches index 4 of the status texts in orderButtonsByStatus.
        assertEquals(4, ServerStore.row("orders", 2).get("status").getAsInt()); // 退款中
        for (JsonElement img : r.getAsJsonArray("images")) { // the 320x180 picture fits 800x800 as it is
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ServerStore.file(img.getAsString()).toString(), bounds);
            assertEquals(Arrays.asList(320, 180), Arrays.asList(bounds.outWidth, bounds.outHeight));
        }
    }

    /** Rule: a picked file that is no picture, or a camera result on a recreated screen (path lost), leaves the slot empty. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a text file gives no picture
    public void refundPhotoNotReadLeavesSlotEmpty() throws Exception {
        Robolectric.setupContentProvider(ShoppingFixtures.MediaScan.class, MediaStore.AUTHORITY);
        loginSeedUser();
        // Kept as a controller so that the screen can be recreated later in the test.
        ActivityController<RefundRequestActivity> c = Robolectric.buildActivity(RefundRequestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RefundRequestActivity.class).putExtra("id", 2)).setup();
        RefundRequestActivity a = c.get();
        File notes = new File(a.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        // Picks a text file from the gallery. Decoding fails, so image 1 stays hidden.
        click(a, R.id.refund_image_delete1, R.id.check_by_telephone);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertFalse(shown(a, R.id.refund_image1));

        // Takes a camera shot, then recreates the screen before the result arrives. The new
        // instance gets the result with null data and no saved path, leaves slot 1 hidden and does
        // not finish.
        click(a, R.id.refund_image_delete1, R.id.photograph);
        Intent camera = shadowOf(a).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(ServerStore.file("images/red.png"), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        RefundRequestActivity again = c.recreate().get();
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(shown(again, R.id.refund_image1));
        assertFalse(again.isFinishing());
    }

    /** My collection paged (10 + 1); each row opens the detail of its type with type_id as "id". */
    @Test
    public void myCollectionOpensDetailByType() {
        freshLogin();
        // Pairs of type and type_id: 11 favourites, one more than a first page of 10.
        int[][] favs = {{1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {1, 2}, {2, 2}, {3, 2}, {4, 2}, {5, 2}, {4, 3}};
        for (int[] f : favs) {
            post(UrlConstant.addMyFavorite, auth() + "&type=" + f[0] + "&type_id=" + f[1]);
        }
        MyCollectionActivity a = open(MyCollectionActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 10);
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 11);
        // Indexed by type 1 to 5. Index 0 is unused.
        Class<?>[] screens = {null, JingdianDetailActivity.class, WebViewActivity.class, RaidersDetailWebViewActivity.class,
                ShopDetil.class, AroundDetailActivity.class};
        for (int i = 0; i < favs.length; i++) {
            // The list shows newest first, so row i is the favourite added at favs.length - 1 - i.
            // For example, row 0 is {4, 3}, which opens type 4's screen with id 3.
            int[] f = favs[favs.length - 1 - i]; // newest first
            tapItem(list, i);
            assertEquals(f[1], next(a, screens[f[0]]).getIntExtra("id", 0));
        }
    }

    /** Favourites removed elsewhere, then a pull to refresh: the list shows no rows. */
    @Test
    public void myCollectionRefreshShowsAnEmptyList() {
        freshLogin();
        post(UrlConstant.addMyFavorite, auth() + "&type=1&type_id=1");
        MyCollectionActivity a = open(MyCollectionActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.list);
        // getChildCount counts laid-out rows, so this waits until the one favourite is on screen.
        waitFor(() -> list.getChildCount() == 1);
        emptiedByRefresh(list, "favorites");
    }
}
