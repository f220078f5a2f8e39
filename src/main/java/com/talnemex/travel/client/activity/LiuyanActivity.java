/*
 * Lets a logged-in user post a message about an item given by the "type" and "type_id" intent
 * extras, and closes after success. onClick checks the login and that the text is not empty, then
 * addMessages posts the user id, token, type, type_id and content. Only a 200 reply shows the
 * success toast and finishes the screen.
 */
package com.talnemex.travel.client.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.util.LecoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约
 * 
 */
public class LiuyanActivity extends AppCompatActivity implements View.OnClickListener {
	private ImageView mBack;
	private TextView mTitle;
	private EditText mContent;
	private TextView mLiuyan;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liuyan_layout);
		initUI();
		APP.getInstance().addActivity(this);
	}

	/**
	 * 初始化组件
	 */
	private void initUI() {
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.content);
		mLiuyan = (TextView) findViewById(R.id.liuyan);

		mTitle.setText("预约");
		mBack.setOnClickListener(this);
		mLiuyan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.liuyan://发表留言
			// A user id of -1 means not logged in, and nothing is sent.
			if (UserCache.userid == -1) {
				Toast.makeText(getBaseContext(), "请先登录", Toast.LENGTH_SHORT)
						.show();
			} else {

				// Only an empty string is rejected; text made only of spaces is still posted.
				if (!TextUtils.isEmpty(mContent.getText().toString())) {
					// Both extras default to 0 when missing; the detail screen sends type 2 and
					// the attraction id.
					addMessages(getIntent().getIntExtra("type", 0),
							getIntent().getIntExtra("type_id", 0));

					// The keyboard is hidden as soon as the request starts, not when it finishes.
					LecoUtils.hideInput(getBaseContext(), v);
				} else {
					Toast.makeText(getBaseContext(), "留言内容不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	
	/**
	 * 按照用户点击的是景点还是活动来发表留言
	 * @param type
	 * @param type_id
	 */
	private void addMessages(int type,int type_id) {
		// Progress dialog; onComplete closes it first, whatever the result.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.progress_layout);
		TextView content = (TextView) alertDialog.findViewById(R.id.hint_content);
		content.setText("正在获取数据...");

		AsyncHttpTask httpTask = new AsyncHttpTask(this);
		HttpNameValuePairParams params = new HttpNameValuePairParams();
		params.add("user_id", UserCache.userid);
		params.add("client_type", "android");
		params.add("token", UserCache.token);
		params.add("type", type);
		params.add("type_id", type_id);
		params.add("content", mContent.getText().toString());
		httpTask.asyncHttpPostTask(UrlConstant.addMessages, params,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onComplete(String result) {
						alertDialog.dismiss();
						// An empty result, a code other than 200 or bad JSON only closes the
						// dialog, so the screen stays open with the typed text and no message.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 200) {
									Toast.makeText(LiuyanActivity.this.
											getBaseContext(), "留言成功", Toast.LENGTH_SHORT).show();
									LiuyanActivity.this.finish();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	
	
}
