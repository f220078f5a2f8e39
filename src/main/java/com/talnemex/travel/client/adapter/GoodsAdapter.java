/*
 * Binds each TGoods to a recycled row showing its server image, name, price and unit. The adapter
 * holds the caller's list by reference, and getCount reports 0 while that list is null. This keeps
 * the list view from calling getView, the only method that reads mList without a null check. Each
 * row view carries a ViewHolder in its tag, so inflation and the four findViewById lookups happen
 * once per row view, and later binds only reset the contents.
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
import com.talnemex.travel.client.model.TGoods;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for goods. SpecialtyActivity opens the rows itself.
 */
public class GoodsAdapter extends BaseAdapter {
    private Context mContext;
    private List<TGoods> mList;

    public GoodsAdapter(Context context, List<TGoods> list) {
        mContext = context;
        mList = list;
    }

    /**
     * This does not notify the list view, so the caller must call notifyDataSetChanged().
     */
    public void setList(List<TGoods> list) {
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
        // Ids are plain positions, so after a new list is set the same id can name a different
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.unit = (TextView) convertView.findViewById(R.id.unit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TGoods item = mList.get(position);
        // Icon paths are relative, so they are joined to SERVER_URL with a slash. fit() scales the
        // bitmap to the ImageView, and loading into a recycled ImageView replaces Picasso's
        // earlier request for it.
        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + item.getGoods_icon()).fit().into(viewHolder.image);
        viewHolder.name.setText(item.getName());
        // current_price is in hundredths of a yuan, so 1250 shows as "¥12.5".
        viewHolder.price.setText("¥" + item.getCurrent_price() / 100.0);
        viewHolder.unit.setText("/" + item.getUnit());
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView unit;
    }
}
