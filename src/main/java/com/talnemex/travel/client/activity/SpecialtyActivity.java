/*
 * Shows a paged list of goods under a grid of category filters. On create it fetches the category
 * list, builds a short five-cell grid and a full grid from it, then loads page 1 for the current
 * filter. Category taps, pull-to-refresh and load-more all go through getSpecialty, which posts
 * page, pageSize and a filter derived from type, and merges the reply into mList. The fields page,
 * refreshOver, type and showingFullTypeList carry the paging and filter state between these
 * callbacks, and replies for a type no longer selected are dropped. Tapping a goods row opens
 * ShopDetil with that row's id.
 */
package com.talnemex.travel.client.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.talnemex.travel.client.APP;
import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.activity.shoppingwebview.ShopDetil;
import com.talnemex.travel.client.adapter.GoodsAdapter;
import com.talnemex.travel.client.adapter.GridAdapter;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.TGoods;
import com.talnemex.travel.client.model.TGoodsType;
import com.talnemex.travel.client.util.ExpandGridView;
import com.talnemex.travel.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅游特产列表页面
 */
public class SpecialtyActivity extends Activity {

    private ActionBar actionBar;
    private ImageView mBack;
    private TextView mTitle;

    private ListView mListView;
    private XRefreshView mXRefreshView;
    private GoodsAdapter adapter;

    /**
     * Shared with GoodsAdapter; cleared when page 1 arrives and appended to for later pages, and
     * row clicks index straight into it.
     */
    private List<TGoods> mList = new ArrayList<>();

    /**
     * Last page received; starts at 1 and is reset to 1 by refresh and by category taps.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set once a page came back shorter than pageSize; it blocks load-more until a refresh or
     * category tap clears it.
     */
    private boolean refreshOver = false;
    /**
     * Filter for getSpecialty: -100 sends specialty=0, -200 sends show_new=0, any other value is
     * sent as "type". It is 0 until a category is tapped, so the first load posts type=0.
     */
    private int type;

    private GridAdapter gadapter;
    private ExpandGridView gridview;
    private LinearLayout grid_title;
    private TextView close_type;

    /**
     * True while the grid shows the full category list fullTypeList, false while it shows the five-cell
     * short list shortTypeList.
     */
    private boolean showingFullTypeList = false;
    /**
     * Index of the last category tapped in whichever list was shown, or -1 before any tap; used to
     * restore the highlight when the lists are swapped.
     */
    private int mPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        initUI();
        APP.getInstance().addActivity(this);
    }

    private void initgv()
    {
        // The grid gets its adapter only when the category reply arrives in getGoodsTypeList.
        gridview = (ExpandGridView) findViewById(R.id.gridview);
        grid_title = (LinearLayout) findViewById(R.id.grid_title);
        grid_title.setVisibility(View.VISIBLE);
        close_type = (TextView) findViewById(R.id.close_type);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Any tap restarts paging at page 1 and re-enables load-more before the new query
                // is sent.
                page = 1;
                refreshOver = false;
                mXRefreshView.setPullLoadEnable(true);
                mXRefreshView.setLoadComplete(false);

                // The last cell of the short list is the ">>" expander. It swaps in the full list
                // and sets type to -200, then loads page 1 of that query (show_new=0), so a later
                // load-more or pull-to-refresh goes on with the goods shown.
                if (position == shortTypeList.size() - 1 && !showingFullTypeList)
                {
                    type = -200;
                    grid_title.setVisibility(View.VISIBLE);
                    gadapter.setList(fullTypeList);
                    showingFullTypeList = true;
                    // The short list's first four cells are the full list's first four categories,
                    // so an index 0 to 3 picked there marks the same category in the full list.
                    if (mPosition == -1)
                    {
                        gadapter.changeImageVisable(0);
                    } else
                    {
                        gadapter.changeImageVisable(mPosition);
                    }
                    getSpecialty(page, pageSize, type);
                } else
                {
                    // position indexes whichever list the adapter shows, as chosen by showingFullTypeList. The
                    // same index is highlighted again after the lists are swapped.
                    mPosition = position;

                    if (showingFullTypeList)
                    {
                        // With the full list shown, position indexes fullTypeList; position 6
                        // selects the seventh server category.
                        type = fullTypeList.get(position).getId();
                    } else
                    {
                        type = shortTypeList.get(position).getId();
                    }

                    gadapter.changeImageVisable(position);
                    getSpecialty(page, pageSize, type);
                }
            }
        });

        close_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing only swaps back to the short list and its highlight; type, page and the
                // goods shown are left as they are.
                grid_title.setVisibility(View.GONE);
                gadapter.setList(shortTypeList);
                showingFullTypeList = false;
                if (mPosition == -1)
                {
                    gadapter.changeImageVisable(0);
                } else
                {
                    gadapter.changeImageVisable(mPosition);
                }
            }
        });
        grid_title.setVisibility(View.GONE);
        // Categories are fetched last, after both listeners are set.
        getGoodsTypeList();
    }

    private void initUI(){
        mBack = (ImageView) findViewById(R.id.back);
        mTitle= (TextView) findViewById(R.id.title);
        mTitle.setText("生鲜");

        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);

        mListView = (ListView) findViewById(R.id.list);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is given mList itself, so changes to mList show after notifyDataSetChanged.
        adapter = new GoodsAdapter(getBaseContext(),mList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(),ShopDetil.class);
                intent.putExtra("id",mList.get(position).getId());
                startActivity(intent);
            }
        });

        // No automatic refresh on start; load-more is on, and the refreshed header stays pinned
        // for 1000 ms.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                super.onRefresh();
                // The refresh runs 2000 ms later, reloading page 1 with the current type;
                // stopRefresh is called once the request is sent, not when its reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the delayed request if the activity is already closing.
                        if (isFinishing()) return;
                        refreshOver = false;
                        page = 1;
                        getSpecialty(page,pageSize,type);
                        mXRefreshView.stopRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                super.onLoadMore(isSlience);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        // The next page is asked for only while more pages may exist; page
                        // advances when it arrives.
                        if (!refreshOver) {
                            getSpecialty(page + 1, pageSize,type);
                        }

                    }
                }, 2000);
            }
        });
        initgv();
    }

    /**
     * Both lists start empty and are replaced wholesale when the category reply arrives.
     */
    List<TGoodsType> shortTypeList = new ArrayList<>();
    List<TGoodsType> fullTypeList = new ArrayList<>();

    /*
     * 获取产品、特产分类列表
     */
    private void getGoodsTypeList()
    {
        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        httpTask.asyncHttpPostTask(UrlConstant.getGoodsTypeList, params, new AsyncHttpTask.HttpGsonResponseListener()
        {
            @Override
            public void onComplete(String result)
            {
                if (!TextUtils.isEmpty(result))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200)
                        {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // Categories and grid are built only when data is present and not the
                            // JSON null.
                            if (data != null && !data.toString().equals("null"))
                            {
                                List<TGoodsType> li = GsonUtil.getGson().fromJson(data.toString(), new TypeToken<List<TGoodsType>>()
                                {
                                }.getType());
                                shortTypeList = new ArrayList<>();
                                // Short list of up to five cells: the first four server
                                // categories (fewer if the server has fewer), then a ">>" cell
                                // with id -10, always at index shortTypeList.size() - 1.
                                for (int i = 0; i < 5; i++)
                                {
                                    // With two server categories the loop adds them at i = 0 and
                                    // 1, skips i = 2 and 3, and adds ">>" at i = 4, giving three
                                    // cells with the expander at index 2.
                                    if (i == 4)
                                    {
                                        TGoodsType tt = new TGoodsType();
                                        tt.setId(-10);
                                        tt.setName("    >>");
                                        shortTypeList.add(tt);
                                    } else if (i < li.size())
                                    {
                                        shortTypeList.add(li.get(i));
                                    }
                                }
                                // The full list holds every server category in order, without the
                                // expander cell.
                                fullTypeList = new ArrayList<>();
                                for (int i = 0; i < li.size(); i++)
                                {
                                    fullTypeList.add(li.get(i));
                                }
                                gadapter = new GridAdapter(SpecialtyActivity.this, shortTypeList);
                                gridview.setAdapter(gadapter);

                                // Highlights cell 0 and loads page 1 with the current type, 0 on
                                // first start.
                                gadapter.changeImageVisable(0);
                                getSpecialty(page, pageSize, type);
                            }
                        } else
                        {
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The parameters pageSize and type shadow the fields; the reply compares this call's type with
     * the field to detect a stale reply.
     */
    private void getSpecialty(int nowpage,final int pageSize,int type){
        // Each call shows its own progress dialog, closed when its reply arrives.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.progress_layout);
        TextView hintContent = (TextView) alertDialog.findViewById(R.id.hint_content);
        hintContent.setText("正在获取数据...");
        AsyncHttpTask httpTask = new AsyncHttpTask(getBaseContext());
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("page",nowpage);
        params.add("pageSize",pageSize);
        // Exactly one filter key is added, chosen by type.
        if (type == -100)
        {
            params.add("specialty", 0);
        }
        else if (type == -200)
        {
            params.add("show_new", 0);
        }
        else
        {
            params.add("type", type);
        }
        httpTask.asyncHttpPostTask(UrlConstant.getSpecialty, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // Dismissed before the stale check, so the dialog closes even when the reply is
                // dropped.
                alertDialog.dismiss();
                // A reply for a category no longer selected is dropped.
                if (type != SpecialtyActivity.this.type) {
                    return;
                }
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if(code==200){
                            JSONObject data = jsonObject.getJSONObject("data");
                            // When data has no result, mList, page and the load-more state stay
                            // unchanged.
                            if(!data.isNull("result")){
                                JSONArray jArray =data.getJSONArray("result");
                                List<TGoods> li = GsonUtil.getGson().fromJson(jArray.toString(),new TypeToken<List<TGoods>>() {}.getType());

                                // The request's own page decides whether to clear, and becomes
                                // the page reached.
                                page = nowpage;
                                // A load-more posted with page + 1 = 3 sets page to 3 and appends;
                                // a refresh or tap posts 1 and replaces the list.
                                if(nowpage==1){ //如果当前页为首页
                                    mList.clear();
                                }
                                if(li!=null){ //防止服务端数据出错，空指针异常
                                    mList.addAll(li);
                                }

                                // With pageSize 10, a reply of 10 items keeps load-more on; a
                                // reply of 7, or none parsed, marks the end, sets refreshOver and
                                // turns load-more off.
                                if(li!=null && li.size() >= pageSize){    //如果刚刚获取到的记录数已经大于等于每页条数了
                                    mXRefreshView.setPullLoadEnable(true);
                                    mXRefreshView.setLoadComplete(false);
                                }else{
                                    refreshOver = true;
                                    mXRefreshView.setPullLoadEnable(false);
                                    mXRefreshView.setLoadComplete(true);
                                }

                                if (mList.size() >= 0){
                                    // The adapter gets the same list again and redraws.
                                    adapter.setList(mList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            // A non-200 code shows the server's msg and leaves the list as it was.
                            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
