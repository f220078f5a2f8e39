/*
 * Shows a 2D map of nearby places fetched from the server, tracks the device location, and can
 * play the audio guide of whichever place is closest. onCreate wires the views and the map, then
 * getSurroundInfo posts a request whose JSON reply fills sfList and mList and draws the first set
 * of markers through initMapData. The map drives location through activate and deactivate, with
 * activateCount deciding when a location client is built and when setUpMap runs again. Marker taps
 * and info-window taps open a dialog that either starts playVoice or opens a detail screen, and
 * mPlayer holds the one voice allowed to play at a time.
 */
package com.talnemex.travel.client.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.TVoice;
import com.talnemex.travel.client.model.vo.SurroundInfoVo;
import com.talnemex.travel.client.util.ACache;
import com.talnemex.travel.client.util.CustomDialog;
import com.talnemex.travel.client.util.GsonUtil;
import com.talnemex.travel.client.util.MLog;
import com.talnemex.travel.client.util.Player;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {

    private MapView mapView;
    private AMap aMap;
    /**
     * Listener the map hands over in activate; it is null between deactivate and the next
     * activate, and onLocationChanged ignores fixes while it is null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Counts every activate call and is never reset, so it only grows; the first call is treated
     * differently from later ones in activate, onResume, onLocationChanged and the two filter
     * buttons.
     */
    private int activateCount = 0;
    private ImageView mBack;
    private TextView mTitle;//标题
    /**
     * Last successful fix, written in onLocationChanged.
     */
    private LatLng locLatlng;
    private RelativeLayout look_jingdian;
    private TextView look_xiaofei;
    private ImageView openv;//是否自动开启语音导览
    /**
     * Holds the single voice currently playing, so a new playVoice call and onDestroy can stop it.
     */
    private Player mPlayer;//正在播放的语音

    /**
     * Marker card size in dp, turned into pixels in initMapData: at density 2.0 the card is 200 by
     * 230 px.
     */
    private static final int MARK_WIDTH = 100;
    private static final int MARK_HEIGHT = 115;

    /**
     * One map point built from a SurroundInfoVo; type 1 marks an attraction, any other value a
     * place shown with the plain icon.
     */
    private class LocationData {
        LatLng latlng;
        LatLng overLayLatlng;
        String imageUrl;
        String tvText;
        int jingdianId;
        TVoice voice;
        int type;

        public LocationData(LatLng _latlng, String _imageUrl, String _tvText, int jdid, TVoice v,int _type) {
            latlng = _latlng;
            // Fixed offset from the point, e.g. (39.0, 121.0) becomes (39.004, 121.0055).
            overLayLatlng = new LatLng(latlng.latitude + 0.004, latlng.longitude + 0.0055);
            imageUrl = _imageUrl;
            tvText = _tvText;
            this.jingdianId = jdid;
            this.voice = v;
            this.type=_type;
        }

        /**
         * Smallest box holding both the point and its offset corner.
         */
        public LatLngBounds getLatLngBounds() {
            return new LatLngBounds.Builder()
                    .include(new LatLng(latlng.latitude, latlng.longitude))
                    .include(new LatLng(overLayLatlng.latitude, overLayLatlng.longitude))
                    .build();
        }

        /**
         * Plain marker with a title and the stock icon, used for places that are not type 1.
         */
        public MarkerOptions getMarkOptions() {
            return new MarkerOptions()
                    .title(tvText)
                    .position(latlng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.mapss));
        }
    }

    /**
     * All points from the server reply, kept so that either filter button can redraw the map
     * without a new request.
     */
    ArrayList<LocationData> mList = new ArrayList<>();
    /**
     * Raw server list; it stays null until a reply with code 200 arrives, and auto-play in
     * onLocationChanged waits for it.
     */
    List<SurroundInfoVo> sfList = null;
    /**
     * Markers that may receive a rendered image icon; cleared at the start of each initMapData
     * call so Picasso callbacks only touch markers of the current drawing.
     */
    List<Marker> mMarkerList = new ArrayList<>();

    /**
     * Styles the location dot with transparent accuracy circle and registers this activity as the
     * location source; enabling the location layer is what leads the map to call activate.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 is a successful fix; any other code is only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                locLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // The camera follows the fix only while activateCount is exactly 1; otherwise the user
                // stays where they panned.
                if (activateCount == 1) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locLatlng, 18));
                }
                // Auto-play runs only after the server list has arrived and while the shared
                // ACache switch is on.
                if (sfList != null&&ACache.openorclose) {
                    playNearestVoice(amapLocation.getLatitude(), amapLocation.getLongitude(), sfList);
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The first call only stores the listener; a location client is built from the second call
        // on, and only if none exists, so repeated activations do not start two clients.
        activateCount++;
        mListener = listener;
        if (activateCount > 1 && mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            // High accuracy mode lets the client use GPS as well as network positioning.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Runs on the first resume (activateCount == 0) and again once location has started; with activateCount == 1
        // it is skipped.
        if (activateCount > 1 || activateCount == 0) {
            setUpMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates stop while the screen is hidden; onResume brings them back through
        // setUpMap.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView must get this and the other lifecycle calls to keep its own state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (mPlayer != null) {
            // Stops any voice still playing when the screen closes.
            mPlayer.stop();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        LocationData data = (LocationData) marker.getObject();
        Intent intent = new Intent(this, AroundDetailActivity.class);
        intent.putExtra("id", data.jingdianId);
        // The detail screen always opens, and for an attraction the choice dialog is also shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        if (data.type == 1) {
            showDialog(this, data.imageUrl, data.voice, data.jingdianId,data.type);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // For attractions the dialog opens; returning false keeps the map's default click
        // handling, such as showing the info window.
        LocationData data = (LocationData) marker.getObject();
        if (data.type == 1) {
            showDialog(MapActivity.this, data.imageUrl, data.voice, data.jingdianId,data.type);
        }
        return false;
    }

    /**
     * Just wraps bounds.contains.
     */
    private boolean isInBounds(LatLng latLng, LatLngBounds bounds) {
        if (bounds.contains(latLng)) {
            return true;
        }
        return false;
    }

    /**
     * Filter modes for initMapData, separate from the item type values: 1001 draws only type 1
     * items, 1002 only the others.
     */
    private final int JINDIAN_TYPE = 1001;
    private final int XIAOFEI_TYPE = 1002;

    /**
     * Markers are added to whatever is on the map, so both callers clear the map first when
     * switching filters.
     */
    private void initMapData(ArrayList<LocationData> list, final int show_type) {
        mMarkerList.clear();
        for (final LocationData data : list) {
            final View view = LayoutInflater.from(this).inflate(R.layout.map_view, null);
            final ImageView iv = (ImageView) view.findViewById(R.id.map_image);
            TextView tv = (TextView) view.findViewById(R.id.map_text);
            tv.setText(data.tvText);
            //计算自定义图标大小
            int width = (int) (MARK_WIDTH * getResources().getDisplayMetrics().density);
            int height = (int) (MARK_HEIGHT * getResources().getDisplayMetrics().density);
            // The card is never attached to a window, so it has to be measured and laid out by
            // hand before it can be drawn into a bitmap.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (show_type == JINDIAN_TYPE && data.type == 1) {
                MarkerOptions mo = new MarkerOptions();
                mo.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker));
                mo.position(data.latlng);
                // An attraction first appears with the stock icon; the image card replaces it only
                // once its picture loads.
                Marker marker = aMap.addMarker(mo);
                marker.setObject(data);
                mMarkerList.add(marker);
                // The image path from the server is relative and is joined to the server address.
                Picasso.with(MapActivity.this).load(UrlConstant.SERVER_URL + "/" + data.imageUrl).into(iv, new Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.with(MapActivity.this).load(UrlConstant.SERVER_URL + "/" + data.imageUrl).into(iv);
                        //创建marker截图（view）
                        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(b);
                        view.draw(canvas);
                        canvas.drawBitmap(b, 0, 0, null);
                        // Markers are matched by jingdianId, so every attraction sharing an id
                        // gets this card.
                        for (Marker marker : mMarkerList) {
                            Object o = marker.getObject();
                            if (o != null) {
                                LocationData ld = (LocationData) o;
                                if (ld.jingdianId == data.jingdianId) {
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
            if (show_type == XIAOFEI_TYPE && data.type != 1) {
                aMap.addMarker(data.getMarkOptions()).setObject(data);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_2d);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        openv= (ImageView) findViewById(R.id.openv);
        openv.setVisibility(View.VISIBLE);
        mTitle.setText("周边");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        look_xiaofei = (TextView) findViewById(R.id.look_xiaofei);
        look_jingdian = (RelativeLayout) findViewById(R.id.look_jingdian);
        openv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MapActivity.this,OpenCloseVicon.class);
                startActivity(intent);
            }
        });
        look_xiaofei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the map and draws only non-attraction places; the location layer is set
                // up again only after location has started, matching onResume.
                aMap.clear();
                initMapData(mList, XIAOFEI_TYPE);
                if(activateCount>1){
                    setUpMap();
                }
            }
        });
        look_jingdian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.clear();
                initMapData(mList, JINDIAN_TYPE);
                if(activateCount>1){
                    setUpMap();
                }
            }
        });
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        getSurroundInfo();
        // Initial view at a fixed point and zoom 14 until a location fix arrives.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.276707, 121.939712), 14));
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        APP.getInstance().addActivity(this);
    }

    /**
     * Both callers pass type 1 only, so the detail button here always opens the attraction screen.
     */
    private void showDialog(Context activity, String icon, final TVoice vo, final int type_id, final int type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        // The dialog title gets the icon path passed in.
        builder.setTitle(icon);
        CustomDialog.CustomClickListener clickListener = new CustomDialog.CustomClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, String text) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        //播放音频
                        dialog.dismiss();
                        // Places with no voice get a short notice instead of playback.
                        if (vo == null) {
                            Toast.makeText(MapActivity.this, "此旅游没语音可播放！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        playVoice(vo.getVoice_url(),vo.getVoice_name());
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        if (type == 1) {
                            Intent intent = new Intent(MapActivity.this, JingdianDetailActivity.class);
                            intent.putExtra("id", type_id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MapActivity.this, AroundDetailActivity.class);
                            intent.putExtra("id", type_id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };
        builder.setPositiveButton("查看详情", clickListener);
        builder.setNegativeButton("播放语音", clickListener);
        builder.create().show();

    }

    private void playVoice(String url,String Vname){
        // The SeekBar is only handed to Player and never placed in a layout.
        final SeekBar skbProgress = new SeekBar(MapActivity.this);
        // The voice still playing, if any, is stopped and released before the new one starts.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        final Player player = new Player(UrlConstant.SERVER_URL + "/" + url, skbProgress);
        mPlayer = player;
        AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
        // Not cancelable, so playback ends only through the button or a later playVoice call.
        builder.setCancelable(false);
        builder.setTitle("音频播放");

        builder.setMessage(Vname+"\n语音时长：2:30");
        builder.setNegativeButton("取消播放", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                player.stop();
            }
        });
        builder.show();
        // Playback starts right after the dialog is shown.
        player.replay();

    }

    /**
     * Called once from onCreate; mList is appended to and never cleared, so a second call would
     * add every point again.
     */
    private void getSurroundInfo() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hintContent = (TextView) alertDialog
                .findViewById(R.id.hint_content);
        hintContent.setText("正在获取数据...");

        AsyncHttpTask httpTask = new AsyncHttpTask(this);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        httpTask.asyncHttpPostTask(UrlConstant.getSurroundInfo, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                alertDialog.dismiss();
                // An empty reply closes the progress dialog and changes nothing else.
                if (TextUtils.isEmpty(result)) {

                } else {

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        MLog.e(result);
                        if (code == 200) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // sfList is set before mList is filled, so auto-play may start on the
                            // next fix.
                            sfList = GsonUtil.getGson().fromJson(data.toString(), new TypeToken<List<SurroundInfoVo>>() {
                            }.getType());
                            // Both branches build the same point; a missing voice ends up as null
                            // either way.
                            for (int i = 0; i < sfList.size(); i++) {
                                if (sfList.get(i).getVoice() == null) {
                                    mList.add(new LocationData(new LatLng(sfList.get(i).getLat(), sfList.get(i).getLng()),
                                            sfList.get(i).getIcon(), sfList.get(i).getName(), sfList.get(i).getType_id(),null,sfList.get(i).getType()));

                                } else {
                                    mList.add(new LocationData(new LatLng(sfList.get(i).getLat(), sfList.get(i).getLng()),
                                            sfList.get(i).getIcon(), sfList.get(i).getName(), sfList.get(i).getType_id(),sfList.get(i).getVoice(),sfList.get(i).getType()));
                                }
                            }
                            // The first drawing after data arrives shows attractions only.
                            initMapData(mList, JINDIAN_TYPE);
                        }else {
                            Toast.makeText(MapActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed, leaving the map without markers.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Last place whose voice was started by auto-play, compared by reference.
     */
    SurroundInfoVo lastPlayedSV = null;

    //判断距离最近的景点
    private void playNearestVoice(double ulat, double ulng, List<SurroundInfoVo> list) {
        // Scans the whole list each fix and stores every place's straight-line distance in metres
        // on the item.
        LatLng start = new LatLng(ulat, ulng);
        SurroundInfoVo nearestSV = null;
        for (SurroundInfoVo s : list) {
            LatLng end = new LatLng(s.getLat(), s.getLng());
            double newDistance = AMapUtils.calculateLineDistance(start, end);
            if (nearestSV == null) {
                nearestSV = s;
                nearestSV.setDistance(newDistance);
                continue;
            }
            s.setDistance(newDistance);
            // With <= a tie goes to the later item: distances 120, 80, 80 pick the third.
            if (s.getDistance() <= nearestSV.getDistance()) {
                nearestSV = s;
            }
        }
        // An empty list or a nearest place without a voice plays nothing and leaves lastPlayedSV
        // unchanged.
        if(nearestSV!=null&&nearestSV.getVoice()!=null){
            // The same place does not restart its voice on each new fix; a voice plays again only
            // after another place with a voice has been nearest.
            if(lastPlayedSV!=nearestSV){
                MLog.e("p========成功了，开始播放");
                playVoice(nearestSV.getVoice().getVoice_url(), nearestSV.getVoice().getVoice_name());
                lastPlayedSV=nearestSV;
            }
        }
    }
}
