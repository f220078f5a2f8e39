/*
 * Binds each AppFavoriteVO to a recycled row with its server icon, its name and a Chinese label
 * for its kind. The list is held by reference and swapped with setmList, and getCount gives 0
 * while it is null, so getView is not asked for rows then. Row views keep a ViewHolder in their
 * tag, so the lookups run once per inflated view.
 */
package com.talnemex.travel.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.model.vo.AppFavoriteVO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for favourites. MyCollectionActivity opens the rows itself.
 */
public class MyCollectionAdapter extends BaseAdapter {
    // 景点:1, 资讯:2, 攻略:3, 商品:4, 周边:5
    private static final String[] TYPE_NAMES = {"景点", "资讯", "攻略", "商品", "周边"};
    private Context mContext;
    private List<AppFavoriteVO> mList;

    public MyCollectionAdapter(Context context, List<AppFavoriteVO> list) {
        mContext = context;
        mList = list;
    }

    /**
     * This does not notify the list view, so the caller must call notifyDataSetChanged().
     */
    public void setmList(List<AppFavoriteVO> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries its holder, so no lookups are repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AppFavoriteVO item = mList.get(position);
        // The icon is a relative path joined to SERVER_URL with a slash.
        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + item.getIcon()).fit().into(viewHolder.image);
        viewHolder.name.setText(item.getName());
        int type = item.getType();
        // Kinds run from 1 to 5 and the array from 0, hence type - 1: type 4 reads index 3, "商品".
        // A value of 0, 6 or any other value outside the range gives an empty label instead of an
        // index error.
        viewHolder.type.setText(type >= 1 && type <= 5 ? TYPE_NAMES[type - 1] : "");
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView type;
    }
}
