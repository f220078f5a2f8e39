/*
 * Binds a list of attractions to rows of jingdian_item and handles the taps on each row. getView
 * reuses rows through ViewHolder tags and fills the icon, name, plain-text intro and counts from
 * mList. It attaches new listeners on every bind for the current position. Comment and praise taps
 * use type 1 with the attraction id. A praise tap saves a local record and adds 1 before calling
 * GongTong.updatePraiseSum. A row tap opens JingdianDetailActivity.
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
import android.widget.Toast;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.activity.JingdianDetailActivity;
import com.talnemex.travel.client.activity.PinglunActivity;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.model.vo.APPAttractionVO;
import com.talnemex.travel.client.util.GongTong;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.jsoup.Jsoup;

public class JingdianAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so the +1 applied on a praise tap changes the caller's objects as well.
     */
    private List<APPAttractionVO> mList;

    private DisplayImageOptions options;


    public JingdianAdapter(Context context, List<APPAttractionVO> list) {
        mContext = context;
        mList = list;

    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setList(List<APPAttractionVO> list) {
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
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jingdian_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.imgLabel = (ImageView) convertView.findViewById(R.id.img_label);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.intro = (TextView) convertView.findViewById(R.id.intro);
            viewHolder.pinglun = (TextView) convertView.findViewById(R.id.pinglun);
            viewHolder.dianzan = (TextView) convertView.findViewById(R.id.dianzan);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getAttraction_icon()).fit().into(viewHolder.image);
        viewHolder.name.setText(mList.get(position).getName());

        // The intro is stored as HTML, and Jsoup.parse(...).text() keeps only its visible text.
        // For example, "<p>Lake &amp; hills</p>" becomes "Lake & hills".
        viewHolder.intro.setText(Jsoup.parse(mList.get(position).getAttraction_intro()).text());
        viewHolder.pinglun.setText(mList.get(position).getComment_sum() + ""); // 评论数
        viewHolder.dianzan.setText(mList.get(position).getPraise_sum() + ""); // 点赞数
        // Set on every bind, so the label shows on all rows whatever state a recycled row held.
        viewHolder.imgLabel.setVisibility(View.VISIBLE);

        viewHolder.pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PinglunActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("type_id", mList.get(position).getId());
                // No FLAG_ACTIVITY_NEW_TASK is added here, so mContext has to be an Activity for
                // this start to succeed.
                mContext.startActivity(intent);
            }
        });
        final ViewHolder holder = viewHolder;
        viewHolder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserCache.userid == -1) {
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                } else {

                    // The record is saved and the count raised before the server call, so a failed
                    // call still blocks a second like from the same user.
                    boolean wheatherCan = UserCache.queryClicekRecord(1, mList.get(position).getId(), UserCache.userid);
                    if (wheatherCan) {
                        UserCache.setClickRecord(1, mList.get(position).getId(), UserCache.userid);
                        mList.get(position).setPraise_sum(mList.get(position).getPraise_sum() + 1);
                        holder.dianzan.setText(mList.get(position).getPraise_sum() + "");
                        GongTong.updatePraiseSum(UserCache.userid, 1, mList.get(position).getId(), mContext);
                        // The next bind calls setOnClickListener, which makes the view clickable
                        // again, so this lasts only until the row is rebound.
                        holder.dianzan.setClickable(false);


                    } else {
                        Toast.makeText(mContext, "你已经点过赞了", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives only the attraction id and has to load the rest
                // itself.
                Intent intent = new Intent(mContext, JingdianDetailActivity.class);
                intent.putExtra("id", mList.get(position).getId());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * Holds one row's views in its tag so that reused rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView image;
        ImageView imgLabel;
        TextView name;
        TextView intro; // 简介
        TextView pinglun;
        TextView dianzan;


    }
}
