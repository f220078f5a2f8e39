/*
 * Turns each AppComments into a recycled comment row. The phone number goes through
 * LecoUtils.replacePhoneWithStar before display, and the avatar is loaded from a server-relative
 * path. The list is held by reference and swapped with setList, and getCount gives 0 while it is
 * null. Row views keep a ViewHolder in their tag, so the four lookups run once per inflated view.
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
import com.talnemex.travel.client.model.vo.AppComments;
import com.talnemex.travel.client.util.LecoUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for comments: avatar, masked phone, text and time.
 */
public class PinglunAdapter extends BaseAdapter {
    private Context mContext;
    private List<AppComments> mList;

    public PinglunAdapter(Context context, List<AppComments> list) {
        mContext = context;
        mList = list;
    }

    /**
     * This does not notify the list view, so the caller must call notifyDataSetChanged().
     */
    public void setList(List<AppComments> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pinglun_item, null);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The item is read without a null check on mList; getCount returning 0 for a null list is
        // what keeps this line from being reached then.
        AppComments item = mList.get(position);
        // The placeholder shows while the avatar loads, so a recycled row does not keep the
        // previous commenter's picture in the meantime.
        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + item.getHeader_icon()).placeholder(R.mipmap.notouxiang).fit().into(viewHolder.avatar);
        viewHolder.phone.setText(LecoUtils.replacePhoneWithStar(item.getMobilephone()));
        viewHolder.content.setText(item.getContent());
        // create_time is displayed as received, unformatted.
        viewHolder.time.setText(item.getCreate_time());
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView phone;
        TextView content;
        TextView time;
    }
}
