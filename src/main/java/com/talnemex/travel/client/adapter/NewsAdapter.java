/*
 * Binds each APPNewsVO to a recycled row with its server icon, title and creation time. The list
 * is held by reference and swapped with setList, and getCount gives 0 while it is null, so getView
 * is not reached without a list. A ViewHolder kept in each row view's tag saves the three lookups
 * on later binds.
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
import com.talnemex.travel.client.model.vo.APPNewsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for news. NewsActivity opens the rows itself.
 */
public class NewsAdapter extends BaseAdapter {
    private Context mContext;
    private List<APPNewsVO> mList;

    public NewsAdapter(Context context, List<APPNewsVO> list) {
        mContext = context;
        mList = list;
    }

    /**
     * This does not notify the list view, so the caller must call notifyDataSetChanged().
     */
    public void setList(List<APPNewsVO> list) {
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
        // Row id equals position, so it is not stable across list swaps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        APPNewsVO item = mList.get(position);
        // news_icon is a relative path joined to SERVER_URL with a slash; fit() sizes the bitmap
        // to the row's ImageView.
        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + item.getNews_icon()).fit().into(viewHolder.image);
        viewHolder.title.setText(item.getTitle());
        // create_time is shown exactly as the server string, with no parsing or formatting.
        viewHolder.time.setText(item.getCreate_time());
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
    }
}
