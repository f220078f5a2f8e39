/*
 * Login screen that pre-fills the last saved phone and password, validates them locally, then
 * posts them to the login URL. On code 200 the token and user from the response are stored in the
 * UserCache static fields, the ACache entry "user", the UserContent singleton and SharedPreUtil.
 * The activity then returns RESULT_OK to its caller and closes. The register and
 * forgotten-password links both open RegisterActivity, each with a different type extra. Any other
 * server code shows msg in a toast and keeps the screen open.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.TUser;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.LecoUtils;
import com.talnemex.travel.client.util.SharedPreUtil;
import com.talnemex.travel.client.util.UserContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面。成功后与HomePageActivity.login一样保存用户，返回RESULT_OK并关闭
 * (ShopDetil传来的finishAfterLogin也是这样处理)。
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle;
    private EditText mPhone;
    private EditText mPwd;
    private Button mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("登录");
        mPhone = (EditText) findViewById(R.id.phone);
        mPwd = (EditText) findViewById(R.id.pwd);
        mLogin = (Button) findViewById(R.id.login);
        // 上次登录的手机号和密码
        mPhone.setText(SharedPreUtil.getLoginUserName(this));
        // The saved values are shown as they are; the success path in login is what stores them.
        mPwd.setText(SharedPreUtil.getLoginPwd(this));
        mBack.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                if (check()) {
                    // The phone is trimmed but the password is sent exactly as typed, so leading
                    // or trailing spaces count.
                    login(mPhone.getText().toString().trim(), mPwd.getText().toString());
                }
                // Hides the keyboard whether or not validation passed.
                LecoUtils.hideInput(getBaseContext(), v);
                break;
            case R.id.register:
                Intent register = new Intent(this, RegisterActivity.class);
                // One screen serves both links; only the type extra differs.
                register.putExtra("type", RegisterActivity.TYPE_REGISTER);
                startActivity(register);
                break;
            case R.id.forget_pwd:
                Intent findPwd = new Intent(this, RegisterActivity.class);
                findPwd.putExtra("type", RegisterActivity.TYPE_FIND_PWD);
                startActivity(findPwd);
                break;
        }
    }

    /**
     * Checks in order and stops at the first failure, toasting one message: empty phone, then
     * phone format via LecoUtils.isMobileNO, then empty password. Returns true only when all three
     * pass.
     */
    private boolean check() {
        boolean flag = false;
        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getBaseContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!LecoUtils.isMobileNO(phone)) {
            Toast.makeText(getBaseContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mPwd.getText().toString())) {
            Toast.makeText(getBaseContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Takes the trimmed phone and the raw password; the same values are saved for pre-fill only
     * after the server accepts them.
     */
    private void login(final String phone, final String password) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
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
                alertDialog.dismiss();
                // An empty result only closes the dialog; no toast is shown.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            // 与HomePageActivity.login相同的保存
                            JSONObject data = jsonObject.getJSONObject("data");
                            // getString throws JSONException if token is missing; control then
                            // goes to the catch and none of the login state below is set.
                            UserCache.token = data.getString("token");
                            TUser user = GsonUtil.getGson().fromJson(data.getJSONObject("user").toString(), new TypeToken<TUser>() {
                            }.getType());
                            // The token from data is copied into the user so the cached copy under
                            // "user" carries it.
                            user.setToken(UserCache.token);
                            // isLogin is set only after parsing succeeded; a JSONException in the
                            // lines above leaves it unchanged.
                            UserCache.isLogin = true;
                            UserCache.userid = user.getId();
                            // Stores the whole TUser under the key "user".
                            ACache.get(getBaseContext()).put("user", user);
                            // UserContent gets the id, header icon, phone and password as returned
                            // by the server, plus the token.
                            UserContent.getUserContent().setUserId(user.getId());
                            UserContent.getUserContent().setUserHeadIcon(user.getHeader_icon());
                            UserContent.getUserContent().setUserPhone(user.getMobilephone());
                            UserContent.getUserContent().setUserPassword(user.getPasswords());
                            UserContent.getUserContent().setUserToken(UserCache.token);
                            // Saves the typed phone and password, which initUI reads back on the
                            // next visit.
                            SharedPreUtil.setUserNameAndPassword(LoginActivity.this, phone, password);
                            // RESULT_OK lets a caller that used startActivityForResult continue
                            // after login.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the screen stays open with no message.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
