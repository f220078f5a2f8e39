/*
 * Map screen with two markers and a camera fitted to both: the start position comes from the
 * "NaviLatLng" extra and the destination from the static Utils.lat and Utils.lng. The activity
 * forwards each lifecycle call to the MapView, which the AMap 2D SDK needs to create, resume,
 * pause, save and release its map.
 */
package com.talnemex.travel.client.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.Utils;

/**
 * 路线：起点是"NaviLatLng"传来的当前位置，终点是Utils.lat/Utils.lng，地图显示两者。
 */
public class RouteMapActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    private MapView mapView;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_map_layout);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("路线");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.mapview);
        // Must receive savedInstanceState before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Both the extra and Utils.lat/lng must be set before this screen opens; the LatLng
        // constructors unbox and read them directly.
        NaviLatLng start = getIntent().getParcelableExtra("NaviLatLng");
        LatLng from = new LatLng(start.getLatitude(), start.getLongitude());
        LatLng to = new LatLng(Utils.lat, Utils.lng);
        aMap.addMarker(new MarkerOptions().position(from).title("我的位置"));
        aMap.addMarker(new MarkerOptions().position(to).title("目的地"));
        // Smallest box that holds both points.
        final LatLngBounds bounds = new LatLngBounds.Builder().include(from).include(to).build();
        // 地图布局后(有了大小)才能按范围移动；边距按地图大小取，两点留在视野中间
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // For example, an 800 by 1200 px map gives min 800 / 8 = 100 px of padding on
                // every side.
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 8;
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        });
        APP.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources when the activity ends.
        mapView.onDestroy();
    }
}
