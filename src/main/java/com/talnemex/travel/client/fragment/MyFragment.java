/*
 * Builds the account page: it reads the cached "user" object from ACache and, when one is present,
 * shows the masked phone number and the avatar. Clicks on its rows go through one onClick switch.
 * Orders, collection, password change and avatar change require UserCache.isLogin; without it a
 * toast is shown and LoginActivity is started with request code 1, while the avatar and password
 * screens use request code 2. onActivityResult re-reads the cache after a successful result and
 * redraws the name, logout button and avatar, and the logout dialog clears the cache and the
 * UserCache fields.
 */
package com.talnemex.travel.client.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.activity.AboutUsActivity;
import com.talnemex.travel.client.activity.AlertHeadActivity;
import com.talnemex.travel.client.activity.AlertPwdActivity;
import com.talnemex.travel.client.activity.HomePageActivity;
import com.talnemex.travel.client.activity.LoginActivity;
import com.talnemex.travel.client.activity.MyCollectionActivity;
import com.talnemex.travel.client.activity.MyOrderActivity;
import com.talnemex.travel.client.activity.ScanActivity;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.view.RoundImageView;
import com.talnemex.travel.client.model.TUser;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.LecoUtils;
import com.talnemex.travel.client.util.MLog;
import com.squareup.picasso.Picasso;

public class MyFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private RelativeLayout mMyOrder;
    private RelativeLayout mMyCollection;
    private RelativeLayout mAlertPwd;
    private RelativeLayout mAboutUs;
    private ImageView mLeftMenu;
    private ImageView mScan;
    private TextView mName;
    private RoundImageView mHead;
    private Button mExitLogin;
    /**
     * Last user read from the cache; it is read again after each successful login or profile
     * screen rather than kept in sync.
     */
    private TUser user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.my_layout, null);
        initUI();
        return mView;
    }

    private void initUI() {

        mMyOrder = (RelativeLayout) mView.findViewById(R.id.my_order);
        mMyCollection = (RelativeLayout) mView.findViewById(R.id.my_collection);
        mAlertPwd = (RelativeLayout) mView.findViewById(R.id.alert_pwd);
        mAboutUs = (RelativeLayout) mView.findViewById(R.id.about_us);
        mLeftMenu = (ImageView) mView.findViewById(R.id.left_menu);
        mScan = (ImageView) mView.findViewById(R.id.my_scan);
        mName = (TextView) mView.findViewById(R.id.name);
        mHead = (RoundImageView) mView.findViewById(R.id.head);

        mExitLogin = (Button) mView.findViewById(R.id.exit_login);

        // Only the cache decides the logged-in look here: a cached user turns UserCache.isLogin
        // on, but a missing one leaves the flag as it was.
        user = (TUser) ACache.get(getActivity()).getAsObject("user");

        if(user != null){
            UserCache.isLogin = true;
            // replacePhoneWithStar masks the phone number before it is shown. While logged out,
            // the same name row doubles as the login button.
            mName.setText(LecoUtils.replacePhoneWithStar(user.getMobilephone()));
            mExitLogin.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(user.getHeader_icon())){
                // The avatar URL is the server root, a slash and the stored relative path; for
                // example, "icons/a.png" gives SERVER_URL + "/icons/a.png". The placeholder shows
                // until the download finishes, and resize scales the image to 150 by 150 pixels.
                Picasso.with(getActivity()).load(UrlConstant.SERVER_URL + "/" + user.getHeader_icon()).placeholder(R.mipmap.notouxiang).resize(150,150).into(mHead);
            } else{
                Picasso.with(getActivity()).load(R.mipmap.notouxiang).resize(150,150).into(mHead);
            }
        } else {
            mName.setText("点击登录");
        }

        mMyOrder.setOnClickListener(this);
        mMyCollection.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mLeftMenu.setOnClickListener(this);
        mScan.setOnClickListener(this);
        mHead.setOnClickListener(this);
        mAlertPwd.setOnClickListener(this);
        mName.setOnClickListener(this);
        mExitLogin.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Intent intent_login;
        switch (v.getId()) {
            case R.id.name:
                    // While logged in, the name is only a label, so a click on it does nothing.
                    if(!UserCache.isLogin){
                        intent_login = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent_login,1);
                    }
                break;
            case R.id.head:
                    if(UserCache.isLogin){
                        Intent intent_head = new Intent(getActivity(), AlertHeadActivity.class);
                        startActivityForResult(intent_head,2);
                    } else{
                        Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
                        intent_login = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent_login,1);
                    }
                break;
            case R.id.about_us:
                Intent intent_about = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent_about);
                break;
            case R.id.left_menu:
                // Opens the side menu through the static slidingMenu field of HomePageActivity.
                HomePageActivity.slidingMenu.showMenu();
                break;
            case R.id.my_scan:
                Intent intent = new Intent(getActivity(),ScanActivity.class);
                startActivity(intent);
                break;
            case R.id.my_collection:
                if(UserCache.isLogin){
                    Intent intent_my_collection= new Intent(getActivity(),MyCollectionActivity.class);
                    startActivity(intent_my_collection);
                }else{
                    Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_LONG).show();
                    intent_login = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent_login,1);
                }
                break;
            case R.id.my_order:
                if(UserCache.isLogin){
                    Intent intent_my_order = new Intent(getActivity(),MyOrderActivity.class);
                    startActivity(intent_my_order);
                }else{
                    Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_LONG).show();
                    intent_login = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent_login,1);
                }
                break;
            case R.id.alert_pwd:
                if(UserCache.isLogin){
                    Intent intent_alert_pwd = new Intent(getActivity(),AlertPwdActivity.class);
                    // The password screen shares request code 2 with the avatar screen, so a
                    // successful return from it also reloads the avatar from the cache.
                    startActivityForResult(intent_alert_pwd,2);
                }else{
                    Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_LONG).show();
                    intent_login = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent_login,1);
                }
                break;
            case R.id.exit_login:
                if(UserCache.isLogin){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("退出登录");
                    builder.setMessage("您确定要退出该账号吗？");

                    // A null listener on the negative button just lets the dialog close with no
                    // change.
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The view is reset to the same look that initUI gives a logged-out
                            // user.
                            mName.setText("点击登录");
                            mExitLogin.setVisibility(View.INVISIBLE);
                            Picasso.with(getActivity()).load(R.mipmap.notouxiang).resize(150,150).into(mHead);
                            // The flag, the user id, the token and the cache entry are cleared, so
                            // initUI and the login checks also see a logged-out state.
                            UserCache.isLogin = false;
                            UserCache.userid = -1;
                            UserCache.token = "";
                            ACache.get(getActivity()).remove("user");
                        }
                    });
                    builder.show();
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 1){
                // RESULT_OK alone does not redraw the profile: UserCache.isLogin decides whether
                // the cached user is read, and a false flag restores the logged-out look.
                if(UserCache.isLogin){
                user = (TUser) ACache.get(getActivity()).getAsObject("user");

                mName.setText(LecoUtils.replacePhoneWithStar(user.getMobilephone()));
                mExitLogin.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(user.getHeader_icon())){
                    Picasso.with(getActivity()).load(UrlConstant.SERVER_URL + "/" + user.getHeader_icon()).placeholder(R.mipmap.notouxiang).resize(150,150).into(mHead);
                } else{
                    Picasso.with(getActivity()).load(R.mipmap.notouxiang).resize(150,150).into(mHead);
                }
                }else{
                    mName.setText("点击登录");
                    mExitLogin.setVisibility(View.INVISIBLE);
                }
            }
            if(requestCode == 2){
                // The cached user is read fresh, so an avatar path saved by the other screen shows
                // at once; an empty path falls back to the default image.
                user = (TUser) ACache.get(getActivity()).getAsObject("user");
                if(!TextUtils.isEmpty(user.getHeader_icon())){
                    MLog.e("头像url= "+UrlConstant.SERVER_URL +user.getHeader_icon());
                    Picasso.with(getActivity()).load(UrlConstant.SERVER_URL + "/" + user.getHeader_icon()).placeholder(R.mipmap.notouxiang).resize(150,150).into(mHead);
                } else{
                    Picasso.with(getActivity()).load(R.mipmap.notouxiang).resize(150,150).into(mHead);
                }
            }
        }

        // super runs after the local handling, for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
