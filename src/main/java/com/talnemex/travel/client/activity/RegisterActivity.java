/*
 * Shows a phone-number form that serves either account registration or password recovery, chosen
 * by the int "type" extra of the launching intent. The title and button labels follow type, and
 * type is also sent unchanged as a parameter of both server requests. The code button validates
 * the phone and posts to the validation-code URL; a code-200 reply starts a countdown that the
 * Handler drives by re-posting message 2 every second, keeping the button disabled for 60 ticks.
 * The submit button runs check(), then posts phone, password and code; code 200 stops the
 * countdown and finishes, any other code resets the button and shows the server's msg.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.util.LecoUtils;
import com.talnemex.travel.client.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面  当类型为1的时，是注册页面，类型为2的时候是找回密码页面
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Value of the "type" extra for registration; it is also the default when the intent carries
     * no such extra.
     */
    public static final int TYPE_REGISTER = 1;

    /**
     * Value of the "type" extra for password recovery. The labels treat any value other than
     * TYPE_REGISTER as recovery, but the recovery success toast is shown only for exactly this
     * value.
     */
    public static final int TYPE_FIND_PWD = 2;

    private ActionBar actionBar;

    private ImageView mBack;

    private TextView mTitle;

    private EditText mPhone;

    private EditText mAuthCode;

    private EditText mPwd;

    private EditText mrePwd;

    private Button mGetAuthCode;

    private Button mRegister;

    /**
     * Mode read once in onCreate; it stays 0 when getIntent() returns null, and the labels then
     * show recovery mode.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            // Read before setContentView and initUI, because initUI picks the title and button
            // text from type.
            type = intent.getIntExtra("type",TYPE_REGISTER);
        }
        setContentView(R.layout.register_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initUI(){
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        if(type == TYPE_REGISTER){
            mTitle.setText("用户注册");
        }else{
            mTitle.setText("找回密码");
        }
        mBack.setOnClickListener(this);
        mPhone = (EditText) findViewById(R.id.phone);
        mAuthCode = (EditText) findViewById(R.id.auth_code);
        mPwd = (EditText) findViewById(R.id.pwd);
        mrePwd = (EditText) findViewById(R.id.pwd_again);
        mGetAuthCode = (Button) findViewById(R.id.get_auth_code);
        mRegister = (Button) findViewById(R.id.register);

        if(type == TYPE_REGISTER){
            mRegister.setText("注  册");
        }else{
            mRegister.setText("确  定");
        }
        mGetAuthCode.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    /**
     * Builds a custom action bar from title_layout and rebinds mBack and mTitle to the views
     * inside it, with the same title rule as initUI; calling it after initUI would replace the
     * references initUI set.
     */
    private void initActionbar(){
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.tab_main_text_2));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_layout);
        View view = actionBar.getCustomView();
        mBack = (ImageView) view.findViewById(R.id.back);
        mTitle = (TextView) view.findViewById(R.id.title);
        if(type == TYPE_REGISTER){
            mTitle.setText("用户注册");
        }else{
            mTitle.setText("找回密码");
        }
        mBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One listener serves the back, submit and code buttons, told apart by view id.
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.register:
                // check() shows its own toast on failure, so nothing more is done here in that
                // case.
                if(check()){
                    if(LecoUtils.isNetworkAvailable(getBaseContext())){
                        register(mPhone.getText().toString(),mPwd.getText().toString(),mAuthCode.getText().toString());
                    }else{
                        Toast.makeText(getBaseContext(),"网络不可用",Toast.LENGTH_SHORT).show();
                    }
                }
                // The keyboard is hidden whether or not validation passed or a request was sent.
                LecoUtils.hideInput(getBaseContext(),v);
                break;
            case R.id.get_auth_code:
                if(LecoUtils.isNetworkAvailable(getBaseContext())){
                    getValidationCode(mPhone.getText().toString().trim());
                }else{
                    Toast.makeText(getBaseContext(),"网络不可用",Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * 注册的时候输入的检查
     * @return  true 检查通过 false 检查失败
     */
    private boolean check(){
        // Checks run in order and stop at the first failure, so only one toast appears; with an
        // empty phone and mismatched passwords only "手机号不能为空" is shown. Passwords are compared
        // exactly, so "abc " and "abc" do not match.
        boolean flag = false;
        if(TextUtils.isEmpty(mPhone.getText().toString())){
            Toast.makeText(getBaseContext(),"手机号不能为空",Toast.LENGTH_SHORT).show();
        }else if(!LecoUtils.isMobileNO(mPhone.getText().toString())){
            Toast.makeText(getBaseContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mAuthCode.getText().toString())){
            Toast.makeText(getBaseContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mPwd.getText().toString())){
            Toast.makeText(getBaseContext(),"密码不能为空",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mrePwd.getText().toString())){
            Toast.makeText(getBaseContext(),"请输入确认密码",Toast.LENGTH_SHORT).show();
        }else if(!mPwd.getText().toString().equals(mrePwd.getText().toString())){
            Toast.makeText(getBaseContext(),"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
        }else{
            flag = true;
        }
        return flag;
    }

    /**
     * Seconds already counted in the current countdown; 0 when none is running or after a reset.
     */
    private int countDown = 0;

    /**
     * Created during construction on the main thread, so handleMessage runs on the main thread and
     * may touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    // Message 1 copies the "code" string from the message bundle into the code
                    // field.
                    Bundle data = msg.getData();
                    String codeMsg = data.getString("code");
                    mAuthCode.setText(codeMsg);
                    break;
                case 2:
                    // Each message 2 is one tick: it shows 60 - countDown, increments and re-posts
                    // itself after 1000 ms. The first tick shows "60秒", the 60th shows "1秒", and
                    // the 61st, seeing countDown 60, re-enables the button and resets.
                    if(countDown>=60){
                        mGetAuthCode.setEnabled(true);
                        mGetAuthCode.setText("重新获取");
                        countDown = 0;
                        // Drops any further pending tick, for example one left from a second
                        // countdown started meanwhile.
                        handler.removeMessages(2);
                    }else{
                        mGetAuthCode.setEnabled(false);
                        mGetAuthCode.setText(60-countDown + "秒");
                        countDown++;
                        handler.sendEmptyMessageDelayed(2,1000);
                    }
                    break;
            }
        }
    };

    /**
     * 完成获取验证码的请求
     * @param phone 手机号
     */
    private void getValidationCode(String phone){
        // Same phone rules as the first two steps of check(), applied to the trimmed number.
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(getBaseContext(),"请先输入手机号",Toast.LENGTH_SHORT).show();
        }else if(!LecoUtils.isMobileNO(phone)){
            Toast.makeText(getBaseContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
        }else{
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            // setContentView comes after show(), once the dialog's window exists, so the progress
            // layout replaces the default alert content.
            alertDialog.setContentView(R.layout.progress_layout);
            TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
            hintContent.setText("正在获取验证码...");

            AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
            HttpNameValuePairParams params = new HttpNameValuePairParams();
            params.add("type",type);
            params.add("mobilephone",phone);
            httpTask.asyncHttpPostTask(UrlConstant.getValidationCode, params, new AsyncHttpTask.HttpGsonResponseListener() {
                @Override
                public void onComplete(String result) {
                    // Dismissed first so the dialog closes on every reply, including empty or
                    // unparsable ones.
                    alertDialog.dismiss();
                    if(!TextUtils.isEmpty(result)){
                        MLog.e("获取验证码 = " + result);
                        try {
                            JSONObject  jsonObject  = new JSONObject(result);
                            int code  = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            // Only code 200 sends the first tick that starts the countdown; any
                            // other code is only logged and the button stays usable.
                            if(code==200){
                                MLog.e("e========哎 跑到成功里面来了"+code);
                                handler.sendEmptyMessage(2);
                            }else{
                                MLog.e("e========哎 跑到失败里面来了"+code);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // An empty reply resets the label and countdown state and shows a long
                        // toast.
                        mGetAuthCode.setText("重新获取");
                        countDown = 0;
                        handler.removeMessages(2);
                        Toast.makeText(getBaseContext(),"数据为空",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * 完成将输入的验证码，手机号，密码提交送往服务端进行注册或者找回密码的操作
     * @param phone
     *      手机号
     * @param password
     *      密码
     * @param validateCode
     *      验证码
     */
    private void register(String phone,String password,String validateCode){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        // The progress hint depends on the mode, as the labels do.
        if(type == TYPE_REGISTER){
            TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
            hintContent.setText("正在注册...");
        }else{
            TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
            hintContent.setText("密码找回...");
        }
        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        // Same keys as the code request plus password and validateCode; type tells the server
        // whether this is registration or recovery.
        params.add("type",type);
        params.add("mobilephone",phone);
        params.add("password",password);
        params.add("validateCode",validateCode);
        httpTask.asyncHttpPostTask(UrlConstant.registOrfindPwd, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                // On an empty reply only the dialog is dismissed; the form stays as it is.
                if(!TextUtils.isEmpty(result)){
                    MLog.e("注册 = 密码找回 = " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code==200){
                            if(type == TYPE_REGISTER){
                                Toast.makeText(getBaseContext(),"注册成功",Toast.LENGTH_SHORT).show();
                            }else if(type == TYPE_FIND_PWD){
                                Toast.makeText(getBaseContext(),"密码设置成功",Toast.LENGTH_SHORT).show();
                            }
                            // Pending ticks are removed before finish so the Handler does not keep
                            // updating the closed screen.
                            handler.removeMessages(2);
                            finish();
                        }else {
                            // On failure the countdown is cancelled and the button re-enabled so a
                            // fresh code can be requested; the server's msg is shown.
                            mGetAuthCode.setEnabled(true);
                            mGetAuthCode.setText("重新获取");
                            countDown = 0;
                            handler.removeMessages(2);
                            Toast.makeText(getBaseContext(),""+msg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

}
