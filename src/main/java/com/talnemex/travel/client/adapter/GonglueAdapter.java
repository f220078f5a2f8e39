/*
 * Binds a list of travel strategy items to rows of gonglue_item and handles the taps inside each
 * row. getView reuses rows through ViewHolder tags and fills the image, counts, author line and
 * titles from mList. It attaches fresh listeners on every bind, so they refer to the current
 * position. Tapping the comment count opens comments, tapping the praise count records a like
 * locally and sends it through updatePraiseSum, and tapping the row opens the detail page by item
 * id.
 */
package com.talnemex.travel.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.activity.PinglunActivity;
import com.talnemex.travel.client.activity.RaidersDetailWebViewActivity;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.APPTravelstategyVO;
import com.talnemex.travel.client.util.GongTong;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GonglueAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is held by reference, not copied, so praise counts raised in getView change the
     * caller's objects too.
     */
    private List<APPTravelstategyVO> mList;

    private DisplayImageOptions options;


    public GonglueAdapter(Context context, List<APPTravelstategyVO> list) {
        mContext = context;
        mList = list;

    }

    /**
     * Only swaps the reference. The caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setList(List<APPTravelstategyVO> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for a position while mList is
        // null.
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
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gonglue_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.pinglun = (TextView) convertView.findViewById(R.id.pinglun);
            viewHolder.dianzan = (TextView) convertView.findViewById(R.id.dianzan);
            viewHolder.min_title = (TextView) convertView.findViewById(R.id.min_title);
            viewHolder.big_title = (TextView) convertView.findViewById(R.id.big_title);
            viewHolder.author = (TextView) convertView.findViewById(R.id.author);
            viewHolder.ditop = convertView.findViewById(R.id.ditop);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // fit() scales the downloaded image to the ImageView's measured size instead of decoding
        // it at full size.
        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getTravel_icon()).fit().into(viewHolder.image);
        viewHolder.pinglun.setText(mList.get(position).getComment_sum() + ""); // 评论数
        viewHolder.dianzan.setText(mList.get(position).getPraise_sum() + ""); // 点赞数
        viewHolder.author.setText("作者：" + mList.get(position).getAuthor() + "   " + GongTong.getTime(mList.get(position).getCreate_time()));
        viewHolder.big_title.setText(mList.get(position).getTitle());
        viewHolder.min_title.setText(mList.get(position).getSub_title());

        viewHolder.pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PinglunActivity.class);
                // Type 3 is the value this adapter uses for its items, both for the comment screen
                // and for the praise record and request.
                intent.putExtra("type", 3);
                intent.putExtra("type_id", mList.get(position).getId());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity,
                // for example an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        final ViewHolder holder = viewHolder;
        viewHolder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A userid of -1 is treated as logged out, and the tap only shows a toast.
                if (UserCache.userid == -1) {
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                } else {

                    // The click record is saved before the server call, so a second tap shows the
                    // "already praised" toast even if the request fails. The +1 is kept in mList,
                    // so a rebind shows it too.
                    boolean wheatherCan = UserCache.queryClicekRecord(3, mList.get(position).getId(), UserCache.userid);
                    // A true result allows the like. The record is then written for type 3, this
                    // item id and this user.
                    if (wheatherCan) {
                        UserCache.setClickRecord(3, mList.get(position).getId(), UserCache.userid);
                        mList.get(position).setPraise_sum(mList.get(position).getPraise_sum() + 1);
                        holder.dianzan.setText(mList.get(position).getPraise_sum() + "");
                        updatePraiseSum(UserCache.userid, 3, mList.get(position).getId());
                        // setOnClickListener on the next bind makes the view clickable again, so
                        // this disabled state lasts only until the row is rebound or recycled.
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
                Intent intent = new Intent(mContext, RaidersDetailWebViewActivity.class);
                intent.putExtra("id", mList.get(position).getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        // Both branches are needed because a recycled row keeps the visibility set for its
        // previous position. Only the last row shows ditop.
        if (position == (mList.size() - 1)) {
            viewHolder.ditop.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ditop.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Posts one like with the user id, token, type and item id. The count already shown is not
     * changed by the reply, whatever code comes back.
     */
    public void updatePraiseSum(int user_id, int type, int type_id) {
        AsyncHttpTask httpTask = new AsyncHttpTask(mContext);

        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("user_id", user_id);
        params.add("client_type", "android");
        params.add("token", UserCache.token);
        params.add("type", type);
        params.add("type_id", type_id);
        httpTask.asyncHttpPostTask(UrlConstant.updatePraiseSum, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {

        ImageView image;
        TextView pinglun;
        TextView dianzan;
        TextView min_title;
        TextView big_title;
        TextView author;

        View ditop;


    }
}
