/*
 * Settings screen with two entries: voice settings opens OpenCloseVicon, and check update creates
 * an AppVersionChecker that queries the server version. The checker is kept in a field so that,
 * when a result for AppVersionChecker.PERMISSION_REQ_STORAGE comes back granted,
 * onRequestPermissionsResult can start its download.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.util.AppVersionChecker;

/**
 * 设置：语音设置和检查更新
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle;
    private AppVersionChecker checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_layout);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("设置");
        mBack.setOnClickListener(this);
        findViewById(R.id.voice_set).setOnClickListener(this);
        findViewById(R.id.check_update).setOnClickListener(this);
        APP.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.voice_set:
                startActivity(new Intent(this, OpenCloseVicon.class));
                break;
            case R.id.check_update:
                // A new checker is created on each tap; only the latest one is used by the
                // permission callback.
                checker = new AppVersionChecker(this);
                checker.getServerVersion();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 升级时申请的存储权限，允许后开始下载
        if (requestCode == AppVersionChecker.PERMISSION_REQ_STORAGE && checker != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first entry of grantResults is checked; an empty array, as on a cancelled
            // request, skips the download.
            checker.download();
        }
    }
}
