/*
 * Screen showing the installed version name read from the package manager, with a back button that
 * finishes it. It registers itself with APP so a global exit closes it too.
 */
package com.talnemex.travel.client.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;

/**
 * 关于我们：应用名称和版本
 */
public class AboutUsActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("关于我们");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVersion = (TextView) findViewById(R.id.version);
        try {
            // Flags 0 requests only basic package info, which includes versionName.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersion.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version label keeps its layout text.
            e.printStackTrace();
        }
        APP.getInstance().addActivity(this);
    }
}
