/*
 * Shows the address page for one scenic spot named by the type intent extra: the spot's name fills
 * several labels, and the other three spots of a fixed four-name list fill the remaining ones.
 * getLocation starts a single low-power location request with address lookup. When a message with
 * what 1 carrying an AMapLocation reaches mHandler, it records the coordinates, stops the client
 * and opens RouteMapActivity with them. onDestroy releases the client.
 */
package com.talnemex.travel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.navi.model.NaviLatLng;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.util.MLog;

import java.util.ArrayList;
import java.util.List;

public class AddrActivity extends AppCompatActivity {


    private ImageView mBack;
    private TextView mTitle;
    private TextView mjd1, mjd2, mjd3, mjd4, name, name2, name3;
    private RelativeLayout yuyin, guide,detail, detail2, detail3,detail4;
    private String type;
    /**
     * Fixed list of four spot names; initUI fills it and then drops the current spot.
     */
    private List<String> spotNames = new ArrayList<String>();
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // type stays null when there is no intent or no extra, and the labels below then show the
        // text null.
        if (null != intent) {
            type = intent.getStringExtra("type");
        }
        setContentView(R.layout.addr_layout);
        initUI();

        APP.getInstance().addActivity(this);

    }

    private void initUI() {
        spotNames.add("紫云花溪");
        spotNames.add("小石棚遗址");
        spotNames.add("小黑山森林公园");
        spotNames.add("关向应纪念馆");
        mBack = (ImageView) this.findViewById(R.id.back);
        mTitle = (TextView) this.findViewById(R.id.title);
        mTitle.setText("地址信息");

        mjd1 = (TextView) findViewById(R.id.jd1);
        mjd2 = (TextView) findViewById(R.id.jd2);
        mjd3 = (TextView) findViewById(R.id.jd3);
        mjd4 = (TextView) findViewById(R.id.jd4);


        yuyin = (RelativeLayout) findViewById(R.id.yuyin);
        guide = (RelativeLayout) findViewById(R.id.guide);

        detail = (RelativeLayout) findViewById(R.id.detail);
        detail2 = (RelativeLayout) findViewById(R.id.detail2);
        detail3 = (RelativeLayout) findViewById(R.id.detail3);
        detail4 = (RelativeLayout) findViewById(R.id.detail4);

        name = (TextView) findViewById(R.id.name);
        name2 = (TextView) findViewById(R.id.name2);
        name3 = (TextView) findViewById(R.id.name3);

        mjd1.setText("" + type);
        name.setText("" + type);
        name2.setText(type + "语音介绍");
        name3.setText(type + "景点详情");

        // 当前景点不出现在其余景点列表中
        spotNames.remove(type);

        // If type matched one of the four names, the three left fill jd2 to jd4 in list order; for
        // example, a type equal to the second name shows the first, third and fourth. A type
        // matching none leaves four entries, and the fourth is not shown.
        mjd2.setText(spotNames.get(0));
        mjd3.setText(spotNames.get(1));
        mjd4.setText(spotNames.get(2));





    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void getLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // One-shot mode: a single fix is delivered rather than continuous updates.
        locationOption.setOnceLocation(true);
        //设置是否返回地址信息，默认返回
        locationOption.setNeedAddress(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();

        // what 0 matches no case in mHandler, so this message falls to the default branch and has
        // no effect.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationClient exists only after getLocation, so it may still be null here.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                //定位完成
                case 1:
                    AMapLocation loc = (AMapLocation) msg.obj;
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                    MLog.e("定位 = latitude = " + latitude + "  longitude = " + longitude);
                    // Needs locationClient to be non-null, that is, getLocation has run and
                    // onDestroy has not. The what 2 message sent next also falls to the default
                    // branch.
                    locationClient.stopLocation();
                    mHandler.sendEmptyMessage(2);
                    Intent intent_map = new Intent(getBaseContext(), RouteMapActivity.class);
                    // The map screen receives the device's current position, not the spot's, as
                    // the NaviLatLng extra.
                    intent_map.putExtra("NaviLatLng", new NaviLatLng(latitude, longitude));
                    startActivity(intent_map);
                    break;

                default:
                    break;
            }

        }
    };


}
