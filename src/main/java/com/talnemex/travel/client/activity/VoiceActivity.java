/*
 * Lists TVoiceVO items fetched page by page from UrlConstant.getVoice, with pull to refresh, load
 * more and a reload to page 1 on each resume. The optional "id" intent extra is sent with every
 * request when it is positive. The first time a page 1 answer starts with an item of that id, the
 * adapter plays it. mParamVoicePlayed makes this happen only once per activity instance. onDestroy
 * hands cleanup to the adapter.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.adapter.VoiceAdapter;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.TVoiceVO;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceActivity extends AppCompatActivity {
	
	private ImageView mBack;
	private TextView mTitle;
	private ListView mListView;
	private LinearLayout grid_title;
	private VoiceAdapter adapter;
	private List<TVoiceVO> mList = new ArrayList<TVoiceVO>();
	private XRefreshView mXRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		Intent intent = getIntent();
		if(intent != null){
			// This defaults to -1 when the extra is absent. getVoice adds "id" only for values
			// above 0, so a value of 0 or less means the request carries no id.
			mParamId = intent.getIntExtra("id", -1);
		}
		initUI();
		APP.getInstance().addActivity(this);
	}

	private void initUI() {

		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("讲解");
		
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mXRefreshView = (XRefreshView)findViewById(R.id.refresh_view);
		mListView = (ListView) findViewById(R.id.list);
		grid_title = (LinearLayout)findViewById(R.id.grid_title);
		grid_title.setVisibility(View.GONE);
		adapter = new VoiceAdapter(this, mList);
		mListView.setAdapter(adapter);
		mXRefreshView.setAutoRefresh(false);
		mXRefreshView.setPullLoadEnable(true);
		mXRefreshView.setPinnedTime(1000);
		mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

			@Override
			public void onRefresh() {
				super.onRefresh();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isFinishing()) return;
						refreshOver = false;
						page = 1;
						// The pull resets paging and asks for page 1 again, 2000 ms after the
						// gesture unless the activity is finishing.
						getVoice(page, pageSize);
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
						if(!refreshOver){
							// Requests the next page; page itself only advances in the response
							// handler once that page answers.
							getVoice(page + 1, pageSize);
						}
						
					}
				}, 2000);
			}

		});

		getVoice(page, pageSize);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts again from page 1, as a pull to refresh does, so the response replaces
		// the list.
		refreshOver = false;
		page = 1;
		getVoice(page, pageSize);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where the adapter was never assigned.
		if(adapter != null){
			adapter.onDestroy();
		}
	}

	/**
	 * The flow matches the paging fetch: a per-call progress dialog that is always dismissed, and
	 * a toast of msg for a non-200 code. An empty answer, a null "result" or a JSON error changes
	 * no state.
	 */
	private void getVoice(int nowpage, int pageSize) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView hintContent = (TextView)alertDialog.findViewById(R.id.hint_content);
		hintContent.setText("正在获取数据...");
		AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
		HttpNameValuePairParams params = new HttpNameValuePairParams();
		params.add("page", nowpage);
		params.add("pageSize", pageSize);
		if(mParamId>0){
			params.add("id",mParamId);
		}
		httpTask.asyncHttpPostTask(UrlConstant.getVoice, params,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onComplete(String result) {
						alertDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								if (code == 200) {
									JSONObject data = jsonObject.getJSONObject("data");
									MLog.e(data.toString());
									if (!data.isNull("result")) {
										JSONArray jArray = data.getJSONArray("result");
										List<TVoiceVO> li = GsonUtil.getGson().fromJson(jArray.toString(),new TypeToken<List<TVoiceVO>>() {}.getType());
										if (nowpage == 1) {
											mList.clear();
										}
										page = nowpage;
										if(li!=null){
											mList.addAll(li);
										}
										// With pageSize 10, an answer of 10 items keeps load more
										// on. An answer of 4 sets refreshOver and disables load
										// more.
										if (li != null && li.size() >= pageSize) {
											mXRefreshView.setPullLoadEnable(true);
											mXRefreshView.setLoadComplete(false);
										} else {
											refreshOver = true;
											mXRefreshView.setPullLoadEnable(false);
											mXRefreshView.setLoadComplete(true);
										}


										adapter.setList(mList);
										adapter.notifyDataSetChanged();
										// Autoplay only looks at page 1 answers and only at their
										// first item. For example, with id extra 7 and a first
										// item of id 7, playPostion(0) starts that item. If the
										// first item has another id, nothing plays, and the next
										// page 1 load (resume or pull) checks again.
										if(page == 1){
											if(mParamId>0){
												if(!mParamVoicePlayed){
													MLog.e("one.....");
													if(mList != null && mList.size() >0 && mList.get(0) != null) {
														if (mList.get(0).getId().intValue() == mParamId) {
															MLog.e("two....." + UrlConstant.SERVER_URL + "/" + mList.get(0).getVoice_url());
															adapter.playPostion(0);
															// The flag stops later page 1 loads, such as the one
															// on each onResume, from starting playback again.
															mParamVoicePlayed = true;
														}
													}
												}

											}
										}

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

	private boolean refreshOver = false;

	private int page = 1;
	private int pageSize = 10;
	/**
	 * Holds the id taken from the intent, or -1 when none was given; it is set in onCreate before
	 * the first request.
	 */
	private int mParamId = -1;
	private boolean mParamVoicePlayed = false;
}
