/*
 * BaseAdapter that shows APPSurroundVO rows in around_item views, reusing recycled rows through a
 * ViewHolder stored as the view tag. Each row loads its icon with Picasso from the server URL plus
 * the item's icon path, then fills in the name, address, like count and comment count.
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
import com.talnemex.travel.client.model.vo.APPSurroundVO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for surround places. Row taps are left to the list's OnItemClickListener.
 */
public class AroundAdapter extends BaseAdapter {
    private Context mContext;
    private List<APPSurroundVO> mList;

    public AroundAdapter(Context context, List<APPSurroundVO> list) {
        mContext = context;
        mList = list;
    }

    /**
     * This does not notify the list view, so the caller must call notifyDataSetChanged().
     */
    public void setList(List<APPSurroundVO> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout params on the XML root are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.around_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.dianzan = (TextView) convertView.findViewById(R.id.dianzan);
            viewHolder.pinglun = (TextView) convertView.findViewById(R.id.pinglun);
            // The holder saves repeated findViewById calls when the row is recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        APPSurroundVO item = mList.get(position);
        // For example, an icon path img/a.png becomes SERVER_URL + "/img/a.png"; fit() scales the
        // image to the ImageView's size.
        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + item.getSurround_icon()).fit().into(viewHolder.image);
        viewHolder.name.setText(item.getName());
        viewHolder.address.setText(item.getAddress());
        // Concatenating with "" turns the count into text; setText with a plain int would instead
        // look up a string resource.
        viewHolder.dianzan.setText(item.getPraise_sum() + ""); // 点赞数
        viewHolder.pinglun.setText(item.getComment_sum() + ""); // 评论数
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView address;
        TextView dianzan;
        TextView pinglun;
    }
}
