/*
 * Shows a paged list of APPTravelstategyVO items fetched by POST from UrlConstant.getRaiders, with
 * pull to refresh and pull to load more through XRefreshView. getRaiders sends page and pageSize,
 * shows a progress dialog and, on a code 200 answer, merges the parsed "result" array into mList,
 * which GonglueAdapter also holds. The page and refreshOver fields are shared by the refresh
 * callbacks, onResume and the response handler. page moves on only when an answer arrives, and
 * refreshOver stops load more once a page comes back shorter than pageSize. A text view click
 * shows an overlay frame, and an image click hides it.
 */
package com.talnemex.travel.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.adapter.GonglueAdapter;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.APPTravelstategyVO;
import com.talnemex.travel.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelGuideActivity extends AppCompatActivity {

	private ImageView mBack;
	private TextView mTitle;
	private ListView mListView;

	private GonglueAdapter adapter;
	private List<APPTravelstategyVO> mList = new ArrayList<APPTravelstategyVO>();

	private XRefreshView mXRefreshView;
	private TextView setyouji;
	private FrameLayout rizhi_dialog_frame;
	private ImageView mActivityImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gonglue_layout);
		initUI();
		APP.getInstance().addActivity(this);
	}

	/**
	 * Binds the views and click handlers, sets GonglueAdapter over mList, configures the refresh
	 * view and then asks for page 1. The adapter keeps the mList it was given, so later changes to
	 * that list followed by notifyDataSetChanged update the screen.
	 */
	private void initUI() {
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("攻略");
		setyouji = (TextView) findViewById(R.id.setyouji);
		rizhi_dialog_frame = (FrameLayout) findViewById(R.id.rizhi_dialog_frame);
		setyouji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the overlay frame; a click on mActivityImg hides it again.
				rizhi_dialog_frame.setVisibility(View.VISIBLE);

			}
		});
		mActivityImg = (ImageView) findViewById(R.id.activity_img);
		mActivityImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rizhi_dialog_frame.setVisibility(View.GONE);
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
		mListView = (ListView) findViewById(R.id.list);
		adapter = new GonglueAdapter(getBaseContext(),mList);
		mListView.setAdapter(adapter);
		// Auto refresh stays off; the first page comes from the direct getRaiders call at the end
		// of initUI.
		mXRefreshView.setAutoRefresh(false);
		mXRefreshView.setPullLoadEnable(true);
		mXRefreshView.setPinnedTime(1000);
		mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

			@Override
			public void onRefresh() {
				super.onRefresh();
				// The reload runs 2000 ms after the pull. The isFinishing check skips it if the
				// activity is closing by then. stopRefresh is called as soon as the request is
				// sent, not when the answer comes back.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isFinishing()) return;
						// Clearing refreshOver here lets load more work again after a short page
						// ended it.
						refreshOver = false;
						page = 1;
						getRaiders(page, pageSize);
						mXRefreshView.stopRefresh();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore(boolean isSlience) {
				super.onLoadMore(isSlience);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isFinishing()) return;
						// Once a short page has set refreshOver, further pulls send no request.
						// Only pull to refresh clears refreshOver. page moves on when the next
						// page answers.
						if (!refreshOver) {
							// Asks for page + 1 without changing page. For example, after page 2 a
							// pull sends 3, and page becomes 3 only in the response handler. If
							// that request gets no usable answer, page stays 2 and the next pull
							// asks for 3 again.
							getRaiders(page + 1, pageSize);
						}

					}
				}, 2000);
			}

		});
		getRaiders(page,pageSize);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts again from page 1, as a pull to refresh does. On first start this
		// follows the request from onCreate, so two requests go out.
		refreshOver = false;
		page = 1;
		getRaiders(page, pageSize);
	}


	private ActionBar actionBar;//定义对象

	/**
	 * Puts the custom title_layout into the support action bar and points mBack and mTitle at the
	 * views inside it, with its own back handler.
	 */
	private void initActionbar() {
		actionBar = getSupportActionBar();//获取标题栏
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.tab_main_text_2));//设置标题栏背景色
		actionBar.setDisplayShowHomeEnabled(false);//不显示返回键图标
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);//显示自定义视图
		actionBar.setCustomView(R.layout.title_layout);//定制视图
		View view = actionBar.getCustomView();//获取定制的视图
		mBack = (ImageView) view.findViewById(R.id.back);//返回键
		mTitle = (TextView) view.findViewById(R.id.title);//标题
		mTitle.setText("旅游攻略");
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Each call creates its own progress dialog, which onComplete dismisses before it checks the
	 * answer. An empty result, a non-200 code (shown as a toast of msg), a null "result" or a
	 * JSONException leaves mList, page and refreshOver as they were.
	 */
	private void getRaiders(int nowpage, int pageSize) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView hintContent = (TextView)alertDialog.findViewById(R.id.hint_content);
		hintContent.setText("正在获取数据...");
		AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
		HttpNameValuePairParams params = new HttpNameValuePairParams();
		params.add("page", nowpage);
		params.add("pageSize", pageSize);
		httpTask.asyncHttpPostTask(UrlConstant.getRaiders, params,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onComplete(String result) {
						alertDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getInt and getString throw JSONException when the key is
								// missing; the catch below handles it.
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								if (code == 200) {
									JSONObject data = jsonObject.getJSONObject("data");
									if (!data.isNull("result")) {
										JSONArray jArray = data.getJSONArray("result");
										List<APPTravelstategyVO> li = GsonUtil.getGson().fromJson(jArray.toString(),new TypeToken<List<APPTravelstategyVO>>() {
										}.getType());
										// A page 1 answer replaces the list, whatever the page
										// field holds by then.
										if (nowpage == 1) {
											mList.clear();
										}
										// page now records the last page that answered.
										page = nowpage;
										if(li!=null){
										mList.addAll(li);
										}
										// With pageSize 5, an answer of 5 items keeps load more
										// enabled. An answer of 3 items, or a null list, sets
										// refreshOver and turns load more off.
										if (li != null && li.size() >= pageSize) {
											mXRefreshView.setPullLoadEnable(true);
											mXRefreshView.setLoadComplete(false);
										} else {
											refreshOver = true;
											mXRefreshView.setPullLoadEnable(false);
											mXRefreshView.setLoadComplete(true);
										}
										
										// This passes the same mList instance the adapter already
										// holds.
										adapter.setList(mList);
										adapter.notifyDataSetChanged();
										
										
									}

								} else {
									Toast.makeText(getBaseContext(), msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}
	
	/**
	 * Set when a page comes back short; pull to refresh and onResume clear it.
	 */
	private boolean refreshOver = false;

	/**
	 * Last page number that loaded, starting at 1. pageSize is the number of items asked for in
	 * each request.
	 */
	private int page = 1;
	private int pageSize = 5;

}
