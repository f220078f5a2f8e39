/*
 * Changes the signed-in user's password. check() requires both fields to be filled, the user id
 * comes from the cached "user" entry, and alertpwd posts the old and new passwords with the
 * current token. A 200 reply carries a fresh token and user record, which replace the UserCache
 * fields and the cache before the activity finishes with RESULT_OK.
 */
package com.talnemex.travel.client.activity;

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

import com.google.gson.Gson;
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
import com.talnemex.travel.client.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertPwdActivity extends AppCompatActivity {

    private TextView mTitle;
    private ImageView mBack;
    private EditText mOldpwd;
    private EditText mNewpwd;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_pwd_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI(){
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("修改密码");
        mOldpwd = (EditText) findViewById(R.id.old_pwd);
        mNewpwd = (EditText) findViewById(R.id.new_pwd);
        mSubmit = (Button) findViewById(R.id.submit);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden after every tap, whether or not validation passes.
                if(check()){
                    ACache aCache = ACache.get(getBaseContext());
                    TUser user = (TUser) aCache.getAsObject("user");
                    // The old password is sent as typed while the new one is trimmed, so a new
                    // password of " abc " is sent as "abc".
                    alertpwd(user.getId(), mOldpwd.getText().toString(), mNewpwd.getText().toString().trim());
                }
                LecoUtils.hideInput(getBaseContext(), view);
            }
        });
    }

    /**
     * Checks the old field, then the new one, and reports only the first empty field. A field of
     * only spaces passes, because the text is not trimmed here.
     */
    private boolean check(){
        boolean isSuccess = false;
        if(TextUtils.isEmpty(mOldpwd.getText().toString())){
            Toast.makeText(getBaseContext(), "请输入旧密码",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mNewpwd.getText().toString())){
            Toast.makeText(getBaseContext(), "请输入新密码",Toast.LENGTH_SHORT).show();
        }else{
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * The progress layout is applied after show(), and its hint text is set through the dialog's
     * view. The listener dismisses the dialog before looking at the reply.
     */
    private void alertpwd(int id, String oldpwd, String newpwd){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView content = (TextView) alertDialog.findViewById(R.id.hint_content);
        content.setText("正在修改密码...");
        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("user_id", id);
        params.add("client_type","android");
        params.add("token", UserCache.token);
        params.add("old_password", oldpwd);
        params.add("new_password",newpwd);
        httpTask.asyncHttpPostTask(UrlConstant.alertpwd, params ,new AsyncHttpTask.HttpGsonResponseListener(){
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                // An empty result only closes the dialog, leaving the entered passwords in place.
                if(!TextUtils.isEmpty(result)){
                    MLog.e("修改密码 = " + result);
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // Only code 200 changes anything. Any other code leaves the screen open
                        // without a message.
                        if(code == 200){
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The token is replaced first so the parsed user can carry it into the
                            // cache entry that later screens read.
                            UserCache.token = data.getString("token");
                            JSONObject object = data.getJSONObject("user");
                            Gson gson = GsonUtil.getGson();
                            TUser user = gson.fromJson(object.toString(),new TypeToken<TUser>(){}.getType());
                            user.setToken(UserCache.token);
                            UserCache.isLogin = true;
                            UserCache.userid = user.getId();
                            ACache aCache = ACache.get(getBaseContext());
                            aCache.put("user", user);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
