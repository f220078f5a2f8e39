/*
 * Side menu that opens the about, login and settings screens and, from the help row, places a
 * phone call to a fixed number. Every row's click goes to the shared onClick switch on view id.
 * The call path checks the CALL_PHONE permission first and, when it is missing, requests it.
 * onRequestPermissionsResult then replays the same click once the permission is granted, so the
 * call path runs a second time and now passes the check.
 */
package com.talnemex.travel.client.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.activity.AboutUsActivity;
import com.talnemex.travel.client.activity.LoginActivity;
import com.talnemex.travel.client.activity.SetActivity;

public class LeftFragment  extends Fragment implements View.OnClickListener {
    /**
     * Request code sent with the phone call permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_CALL = 124;

    private RelativeLayout mAboutUs;
    private RelativeLayout mLeft_login;
    private RelativeLayout mLeft_qiuzhu;
    private RelativeLayout mLeft_shezhi;
    private View mView;
    /**
     * 构造方法
     *
     * 注：使用时请使用newInstance()方法
     */
    public LeftFragment() {
        super();
    }

    /**
     * LeftFragment的工厂方法，通过此方法创建传递来的Bundle要和intent的参数名一致
     * @param bundle Bundle数据
     * @return 具体的Fragment
     */
    public static LeftFragment newInstance(Bundle bundle) {
        LeftFragment leftFragment = new LeftFragment();
        leftFragment.setArguments(bundle);
        return leftFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.left_content_layout, null);
        initUI();
        return mView;
    }
    private void initUI(){
        mAboutUs = (RelativeLayout) mView.findViewById(R.id.about_us);
        mLeft_login = (RelativeLayout) mView.findViewById(R.id.left_login);
        mLeft_qiuzhu = (RelativeLayout) mView.findViewById(R.id.left_qiuzhu);
        mLeft_shezhi = (RelativeLayout) mView.findViewById(R.id.left_shezhi);

        // All four rows share this fragment as listener, so onClick needs a case for each of their
        // ids; any other id matches no case and does nothing.
        mAboutUs.setOnClickListener(this);
        mLeft_login.setOnClickListener(this);
        mLeft_qiuzhu.setOnClickListener(this);
        mLeft_shezhi.setOnClickListener(this);
    }
    /**
     * Places the emergency call once the phone call permission is granted; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request arrives with an empty grantResults array, and the length check turns
        // that into a silent no-op.
        if (requestCode == PERMISSION_REQ_CALL && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onClick(mLeft_qiuzhu);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.about_us:
                // intent is declared here but its scope is the whole switch block, so the later
                // cases assign to this same variable instead of declaring their own.
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.left_login:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.left_qiuzhu:
                // ACTION_CALL places the call at once without showing the dialer. On newer Android
                // it needs the CALL_PHONE permission granted at run time, so it is asked for first.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Calling requestPermissions on the fragment rather than the activity routes
                    // the answer to this fragment's onRequestPermissionsResult; the break leaves
                    // the call to that callback.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQ_CALL);
                    break;
                }
                intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:110"));
                getActivity().startActivity(intent);
                break;
            case R.id.left_shezhi:
                intent = new Intent(getActivity(), SetActivity.class);
                startActivity(intent);
                break;
        }
    }
}
