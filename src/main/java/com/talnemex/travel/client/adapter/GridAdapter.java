package com.talnemex.travel.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.model.TGoodsType;

import java.util.List;

/**
 * Goods category cells. The chosen cell is shown in red with its marker visible. The last cell of
 * SpecialtyActivity's short list is the ">>" expander (id -10), shown by its name like any other.
 */
public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private List<TGoodsType> mList;
    private int mSelected = -1;

    public GridAdapter(Context context, List<TGoodsType> list) {
        mContext = context;
        mList = list;
    }

    /**
     * This does not notify the grid, so the caller must call notifyDataSetChanged().
     */
    public void setList(List<TGoodsType> list) {
        mList = list;
    }

    /**
     * Marks the cell at position as chosen and redraws the grid.
     */
    public void changeImageVisable(int position) {
        mSelected = position;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.marker = convertView.findViewById(R.id.marker);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(mList.get(position).getName());
        boolean chosen = position == mSelected;
        viewHolder.name.setTextColor(chosen ? Color.RED : Color.BLACK);
        viewHolder.marker.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        View marker;
    }
}
