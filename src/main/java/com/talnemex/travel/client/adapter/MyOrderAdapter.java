/*
 * Binds each OrderVo to a recycled row with the goods image and name, the paid total in yuan and a
 * status text, and makes the whole row open that order's details. The list is held by reference
 * and swapped with setmList, and getCount gives 0 while it is null. Each bind installs a new click
 * listener on the row view, replacing the one from its last use, so a recycled row opens the order
 * now at its position.
 */
package com.talnemex.travel.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.activity.OrderDetailActivity;
import com.talnemex.travel.client.model.vo.OrderVo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for the user's orders. A row tap opens OrderDetailActivity with the order id.
 */
public class MyOrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderVo> mList;

    public MyOrderAdapter(Context context, List<OrderVo> list) {
        mContext = context;
        mList = list;
    }

    /**
     * This does not notify the list view, so the caller must call notifyDataSetChanged().
     */
    public void setmList(List<OrderVo> list) {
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

    /**
     * position is final so the click listener below can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_order_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderVo order = mList.get(position);
        // The goods image path is relative to SERVER_URL.
        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + order.getGoods_image()).fit().into(viewHolder.image);
        viewHolder.name.setText(order.getGoods_name());
        // Pay_price is in hundredths of a yuan.
        viewHolder.price.setText("总支付：" + order.getPay_price() / 100.0 + "元");
        // The status wording comes from OrderVo itself, not from this adapter.
        viewHolder.status.setText(order.getStatusDisplayText());

        // MyOrderActivity passes itself, so no NEW_TASK flag is needed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // The order is looked up again when tapped, from whatever list is current then.
                // Its id is converted to an int extra under "id", so the detail screen has to read
                // it as an int.
                intent.putExtra("id", mList.get(position).getId().intValue());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView status;
    }
}
