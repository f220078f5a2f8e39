/*
 * Main screen: a four-tab pager of fragments with a left sliding menu, plus two background
 * requests made at startup. When a user object is cached under "user", onCreate logs in again with
 * its stored phone and password. On success it refreshes UserCache, the cache and UserContent from
 * the server's reply; on a rejected login it drops the cached user. A visit request is posted on
 * every onCreate. Tabs come from MyAdapter's parallel name and icon arrays, and the app exits only
 * on a second back press within two seconds.
 */
package com.talnemex.travel.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.talnemex.lib.viewpager.view.indicator.Indicator;
import com.talnemex.lib.viewpager.view.indicator.IndicatorViewPager;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.fragment.AroundFragment;
import com.talnemex.travel.client.fragment.HomeFragment;
import com.talnemex.travel.client.fragment.LeftFragment;
import com.talnemex.travel.client.fragment.MyFragment;
import com.talnemex.travel.client.fragment.ShoppingFragment;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.TUser;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.MLog;
import com.talnemex.travel.client.util.UserContent;
import com.talnemex.lib.viewpager.CustomScrollViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends SlidingFragmentActivity {

	private IndicatorViewPager indicatorViewPager;
	private Indicator indicator;

	/**
	 * Holds the last fragment handed out by getFragmentForPage or passed to switchContent.
	 */
	private Fragment mFragment;

	/**
	 * Viewpager控件
	 */
	private CustomScrollViewPager viewPager;
	/**
	 * Viewpager 适配器
	 */
	MyAdapter myAdapter;

	/**
	 * 侧边栏目录
	 */
	public static SlidingMenu slidingMenu;

	/**
	 * Time of the last back press that showed the exit hint; 0 means there has been none yet.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_layout);

		// 从服务器登录
		TUser user = (TUser) ACache.get(getBaseContext()).getAsObject("user");
		// Login starts only when a previous session left a user object in ACache.
		if (user != null) {
			login(user.getMobilephone(), user.getPasswords());
		}

		// 统计用户打开app
		countAppAccess();

		initUI();
		// 初始化SlidingMenu
		initSlidingMenu();

		// Registers with APP, whose exit() is what onBackPressed calls on a second press.
		APP.getInstance().addActivity(this);
	}

	/**
	 * 初始化界面控件
	 */
	private void initUI() {
		viewPager = (CustomScrollViewPager) findViewById(R.id.view_pager);
		indicator = (Indicator) findViewById(R.id.viewpager_indicator);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		myAdapter = new MyAdapter(getSupportFragmentManager());
		indicatorViewPager.setAdapter(myAdapter);
		viewPager.setCanScroll(false);
		// ViewPager的缓存页数
		viewPager.setOffscreenPageLimit(4);
		// ViewPager预加载页数
		viewPager.setPrepareNumber(0);
	}

	/**
	 * 初始化SlidingMenu
	 */
	private void initSlidingMenu() {

		// The behind view must be set before its left_frame container can receive LeftFragment in
		// the transaction below.
		setBehindContentView(R.layout.left_frame);
		// 将左侧侧边栏界面显示
		FragmentTransaction leftfragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment_left = new LeftFragment();
		leftfragmentTransaction.replace(R.id.left_frame, fragment_left);
		leftfragmentTransaction.commit();

		// Stored in the static field so other classes can reach the menu; onDestroy clears it
		// again.
		slidingMenu = getSlidingMenu();
		// 左侧菜单
		slidingMenu.setMode(SlidingMenu.LEFT);
		// 设置滑动视图
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 褪色
		slidingMenu.setFadeDegree(0.45f);
		// 设置触摸模式
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// 是否开启淡入淡出
		slidingMenu.setFadeEnabled(false);
		// 上拉效果
		slidingMenu.setBehindScrollScale(0.45F);
	}

	/**
	 * 切换主界面显示Framgent
	 * 
	 * @param from
	 *            当前显示的Fragment
	 * @param to
	 *            要显示的Fragment
	 */
	private void switchContent(Fragment from, Fragment to) {
		if (mFragment != to) {
			mFragment = to;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A fragment that is not yet attached is added to R.id.content; one already added is only
		// shown, so its state survives switching.
		if (!to.isAdded()) { // 判断要切换的fragment是否被app添加
			transaction.hide(from).add(R.id.content, to).commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	/**
	 * Viewpager 适配器
	 * 
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		/**
		 * 文字
		 */
		private String[] tabNames = { "首页", "推荐", "赶集", "我的" };

		/**
		 * 图标
		 */
		private int[] tabIcons = { R.drawable.maintab_1_selector, R.drawable.maintab_2_selector, R.drawable.maintab_3_selector, R.drawable.maintab_4_selector };

		private LayoutInflater inflater;

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			// tabNames and tabIcons are indexed together, so both arrays must keep the same
			// length; the count follows tabNames.
			return tabNames.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Tab views are reused when offered, and the root of the tab_main layout must be a
			// TextView for the cast below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_main, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabNames[position]);
			// The icon goes in the top slot, above the label.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Each call builds a new fragment and also records it in mFragment; a position of 4 or
			// more returns whatever mFragment last held.
			if (position < getCount()) {
				if (position == 0) {
					mFragment = new HomeFragment();
				}
				if (position == 1) {
					mFragment = new AroundFragment();
				}
				if (position == 2) {
					mFragment = new ShoppingFragment();
				}
				if (position == 3) {
					mFragment = new MyFragment();
				}
			}

			return mFragment;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态的侧边栏不再持有已销毁的界面
		if (slidingMenu == getSlidingMenu()) {
			slidingMenu = null;
		}
	}

	@Override
	public void onBackPressed() {
		// 退出app，销毁activity
		long currentTime = System.currentTimeMillis();
		// Two presses within 2000 ms exit the app. A press at 10000 ms with exitTime 0 shows the
		// hint and stores 10000. A press at 11500 ms differs by 1500 and exits, while one at 13000
		// ms would show the hint again.
		if (currentTime - exitTime >= 2000) {
			Toast.makeText(HomePageActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
			exitTime = currentTime;
		} else {
			APP.getInstance().exit();
		}
	}

	// 登录
	private void login(final String phone, final String password) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();

		// The progress layout replaces the dialog's content after show, and hint_content must
		// exist in that layout.
		alertDialog.setContentView(R.layout.progress_layout);
		TextView hint_text = (TextView) alertDialog.findViewById(R.id.hint_content);
		hint_text.setText("登录中...");

		AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());

		HttpNameValuePairParams params = new HttpNameValuePairParams();
		params.add("mobilephone", phone);
		params.add("password", password);

		httpTask.asyncHttpPostTask(UrlConstant.login, params, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onComplete(String result) {
				// The dialog is dismissed first, so it closes for every reply, including an empty
				// or malformed one.
				alertDialog.dismiss();
				// An empty reply changes nothing: the cached user and the login flags stay as they
				// were.
				if (!TextUtils.isEmpty(result)) {
					// 响应中含有token，不写入日志
					MLog.e("登录");
					try {
						// 1.先从json中获取状态码code
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");

						if (code == 200) { // 登陆成功
							JSONObject data = jsonObject.getJSONObject("data");
							// The token is stored before the user is parsed, so it can be copied
							// onto the TUser and into UserContent.
							UserCache.token = data.getString("token");

							// 将从服务器中获取的信息存入缓存中去
							JSONObject userData = data.getJSONObject("user");
							TUser user = GsonUtil.getGson().fromJson(userData.toString(), new TypeToken<TUser>() {
							}.getType());
							user.setToken(UserCache.token);
							// 设置登陆成功
							UserCache.isLogin = true;
							UserCache.userid = user.getId();

							// The refreshed user, now carrying its token, replaces the cached copy
							// that started this login.
							ACache.get(getBaseContext()).put("user", user);
							UserContent.getUserContent().setUserId(user.getId());
							UserContent.getUserContent().setUserHeadIcon(user.getHeader_icon());
							UserContent.getUserContent().setUserPhone(user.getMobilephone());
							UserContent.getUserContent().setUserPassword(user.getPasswords());
							UserContent.getUserContent().setUserToken(UserCache.token);

							HomePageActivity.this.setResult(RESULT_OK);
						} else {
							// A rejected login removes the cached user, so the next start skips
							// the automatic login.
							ACache.get(HomePageActivity.this).remove("user");
							UserCache.isLogin = false;
							Toast.makeText(HomePageActivity.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * 统计用户打开app
	 */
	private void countAppAccess() {
		AsyncHttpTask httpTask = new AsyncHttpTask(this);

		HttpNameValuePairParams params = new HttpNameValuePairParams();

		httpTask.asyncHttpPostTask(UrlConstant.countAppAccess, params, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onComplete(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						// 1.先从json中获取状态码code
						JSONObject jsonObject = new JSONObject(result);
						// code and msg are read but not used; a reply that lacks them only prints
						// the JSONException.
						jsonObject.getInt("code");
						jsonObject.getString("msg");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
