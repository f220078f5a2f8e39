/*
 * Binds a list of FarmerActiveVo items into list-view rows, each with an avatar, a background that
 * alternates by row parity, up to nine thumbnails laid out in three rows, two counts, a title,
 * content and a creation time. getView reuses inflated rows through a ViewHolder stored as the
 * view tag, loads every picture with Picasso from UrlConstant.SERVER_URL plus the item's stored
 * path, and attaches three click handlers on each bind. One handler opens ImageGalleryActivity,
 * one opens PinglunActivity, and one runs a like action. The like action checks UserCache for a
 * login and a prior record, writes the record, raises the model's count, then calls
 * updatePraiseSum to post the change asynchronously. mList is shared by binding and by the
 * handlers, which read it when clicked rather than when bound.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.activity.PinglunActivity;
import com.talnemex.travel.client.bean.UserCache;
import com.talnemex.travel.client.fragment.ImageGalleryActivity;
import com.talnemex.travel.client.http.AsyncHttpTask;
import com.talnemex.travel.client.http.HttpNameValuePairParams;
import com.talnemex.travel.client.model.vo.FarmerActiveVo;
import com.talnemex.travel.client.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain BaseAdapter: the row layout go_shop_item is inflated once per recycled view, and all
 * per-item state lives in the FarmerActiveVo objects, not in the adapter.
 */
public class GoMarketAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, drive Picasso, show toasts, start activities and build the HTTP task,
     * so it must stay valid for as long as rows can be bound or clicked.
     */
    private Context mContext;
    /**
     * Holds the caller's list by reference, so items added to or removed from it outside the
     * adapter appear on the next bind; it may be null, which getCount reports as zero rows.
     */
    private List<FarmerActiveVo> mList;

    public GoMarketAdapter(Context context, List<FarmerActiveVo> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Only swaps the reference; the list view re-reads the count and rows once
     * notifyDataSetChanged is called on this adapter.
     */
    public void setList(List<FarmerActiveVo> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never calls getView and nothing below
        // indexes into a null mList.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null; a position outside the list throws from List.get, so
        // callers must stay below getCount.
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot and not an item, and it changes
        // when items shift.
        return position;
    }

    /**
     * Builds or recycles one row: on a fresh inflate it looks up every child once and caches them
     * in a ViewHolder tag; on reuse it takes the cached holder. It then re-attaches the click
     * handlers, loads images and sets every visibility and text for the item at this position, so
     * nothing from the row's previous item is left showing.
     */
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // each child looked up; later binds of the same view skip all of this through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.go_shop_item, null);
            holder.title_image = (RoundImageView) view.findViewById(R.id.title_image);
            holder.image_o = (ImageView) view.findViewById(R.id.image_o);
            holder.pinglun = (TextView) view.findViewById(R.id.pinglun);
            holder.dianzan = (TextView) view.findViewById(R.id.dianzan);
            holder.ganji_image01 = (ImageView) view.findViewById(R.id.ganji_image01);
            holder.ganji_image02 = (ImageView) view.findViewById(R.id.ganji_image02);
            holder.ganji_image03 = (ImageView) view.findViewById(R.id.ganji_image03);
            holder.ganji_image04 = (ImageView) view.findViewById(R.id.ganji_image04);
            holder.ganji_image05 = (ImageView) view.findViewById(R.id.ganji_image05);
            holder.ganji_image06 = (ImageView) view.findViewById(R.id.ganji_image06);
            holder.ganji_image07 = (ImageView) view.findViewById(R.id.ganji_image07);
            holder.ganji_image08 = (ImageView) view.findViewById(R.id.ganji_image08);
            holder.ganji_image09 = (ImageView) view.findViewById(R.id.ganji_image09);
            holder.ganji_title = (TextView) view.findViewById(R.id.ganji_title);
            holder.ganji_jieshao = (TextView) view.findViewById(R.id.ganji_jieshao);
            holder.ganji_fabutime = (TextView) view.findViewById(R.id.ganji_fabutime);
            holder.image_linear01 = (LinearLayout) view.findViewById(R.id.image_linear01);
            holder.image_linear02 = (LinearLayout) view.findViewById(R.id.image_linear02);
            holder.image_linear03 = (LinearLayout) view.findViewById(R.id.image_linear03);
            holder.look_image = (LinearLayout) view.findViewById(R.id.look_image);
            // The tag is what the else branch reads back; a view inflated without it would make
            // that cast return null.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Listeners are set on every bind, replacing the ones left from the row's previous item,
        // since a view keeps only one OnClickListener.
        holder.look_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the item's image paths as stored, without the SERVER_URL prefix the
                // thumbnails use, so the gallery receives relative paths under the "imgPaths"
                // extra.
                ArrayList<String> imagePaths = new ArrayList<String>();
                // The list and position are read when clicked, so the paths come from whatever
                // item sits at this position in mList at that moment.
                for (int i = 0; i < mList.get(position).getImages().size(); i++) {
                    imagePaths.add(mList.get(position).getImages().get(i).getImage());
                }
                Intent it = new Intent(mContext, ImageGalleryActivity.class);
                it.putStringArrayListExtra("imgPaths", imagePaths);
                mContext.startActivity(it);
            }
        });
        holder.pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, PinglunActivity.class);
                it.putExtra("type", 6);
                // The same constant 6 is used here, in both UserCache record calls and in
                // updatePraiseSum, so these places stay in step only if they are changed together.
                it.putExtra("type_id", mList.get(position).getId());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is not an
                // Activity, such as an application context.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(it);
            }
        });

        holder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mark stays true only for a logged-in user; a userid of -1 shows a toast and
                // skips the whole like path.
                boolean mark = true;
                if (UserCache.userid == -1) {
                    mark = false;
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                }
                if (mark) {
                    // A true result from queryClicekRecord lets the like go ahead; the record is
                    // written before the count changes, so a second tap on this item reaches the
                    // else branch and its toast.
                    if (UserCache.queryClicekRecord(6, mList.get(position).getId(), UserCache.userid)) {
                        //表示没点过赞
                        UserCache.setClickRecord(6, mList.get(position).getId(), UserCache.userid);
                        // The model value is raised by one and shown. For example, a praise_sum of
                        // 12 becomes 13, and a later bind of this row shows 13 too.
                        mList.get(position).setPraise_sum(mList.get(position).getPraise_sum() + 1);
                        // The int is concatenated with "" so setText gets a String; passing the
                        // bare int would make TextView look it up as a string resource id.
                        holder.dianzan.setText(mList.get(position).getPraise_sum() + "");
                        // The server is told only after the local count and record have changed,
                        // so the row shows the new count at once and does not wait for the reply.
                        updatePraiseSum(UserCache.userid, 6, mList.get(position).getId());
                        // This blocks further taps on this view until the next bind;
                        // setOnClickListener makes a view clickable again, so a rebind restores
                        // taps, and they then hit the record check instead.
                        holder.dianzan.setClickable(false);
                    } else {
                        Toast.makeText(mContext, "你已经点过赞了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Avatar URL is SERVER_URL, a slash and the stored icon path; an icon path "a/b.png" loads
        // SERVER_URL + "/a/b.png", resized to 100 by 100 pixels.
        Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getFarmer_icon()).resize(100, 100).into(holder.title_image);
        // Even positions get ganji02 and odd ones ganji08, so position 0 and 2 share one
        // background and position 3 gets the other.
        if (position % 2 == 0) {
            holder.image_o.setBackgroundResource(R.mipmap.ganji02);
        } else {
            holder.image_o.setBackgroundResource(R.mipmap.ganji08);
        }
        // Each branch from 1 to 9 sets all three rows and all nine slots, which keeps a recycled
        // row from showing the previous item's thumbnails. Counts 1 to 3 use the first row, 4 to 6
        // the first two, 7 to 9 all three, and thumbnails load at 200 by 200 pixels.
        if (mList.get(position).getImages().size() == 1) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.GONE);
            holder.image_linear03.setVisibility(View.GONE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            // Empty slots in a visible row are INVISIBLE rather than GONE, so they keep their
            // space in the row; slots in hidden rows are GONE.
            holder.ganji_image02.setVisibility(View.INVISIBLE);
            holder.ganji_image03.setVisibility(View.INVISIBLE);
            holder.ganji_image04.setVisibility(View.GONE);
            holder.ganji_image05.setVisibility(View.GONE);
            holder.ganji_image06.setVisibility(View.GONE);
            holder.ganji_image07.setVisibility(View.GONE);
            holder.ganji_image08.setVisibility(View.GONE);
            holder.ganji_image09.setVisibility(View.GONE);
        } else if (mList.get(position).getImages().size() == 2) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.GONE);
            holder.image_linear03.setVisibility(View.GONE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            holder.ganji_image02.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(1).getImage()).resize(200, 200).into(holder.ganji_image02);
            holder.ganji_image03.setVisibility(View.INVISIBLE);
            holder.ganji_image04.setVisibility(View.GONE);
            holder.ganji_image05.setVisibility(View.GONE);
            holder.ganji_image06.setVisibility(View.GONE);
            holder.ganji_image07.setVisibility(View.GONE);
            holder.ganji_image08.setVisibility(View.GONE);
            holder.ganji_image09.setVisibility(View.GONE);
        } else if (mList.get(position).getImages().size() == 3) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.GONE);
            holder.image_linear03.setVisibility(View.GONE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            holder.ganji_image02.setVisibility(View.VISIBLE);
            holder.ganji_image03.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(1).getImage()).resize(200, 200).into(holder.ganji_image02);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(2).getImage()).resize(200, 200).into(holder.ganji_image03);
            holder.ganji_image04.setVisibility(View.GONE);
            holder.ganji_image05.setVisibility(View.GONE);
            holder.ganji_image06.setVisibility(View.GONE);
            holder.ganji_image07.setVisibility(View.GONE);
            holder.ganji_image08.setVisibility(View.GONE);
            holder.ganji_image09.setVisibility(View.GONE);
        } else if (mList.get(position).getImages().size() == 4) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.VISIBLE);
            holder.image_linear03.setVisibility(View.GONE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            holder.ganji_image02.setVisibility(View.VISIBLE);
            holder.ganji_image03.setVisibility(View.VISIBLE);
            holder.ganji_image04.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(1).getImage()).resize(200, 200).into(holder.ganji_image02);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(2).getImage()).resize(200, 200).into(holder.ganji_image03);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(3).getImage()).resize(200, 200).into(holder.ganji_image04);
            // With four images, slot four opens the second row, so its two remaining slots are
            // kept INVISIBLE while the whole third row stays GONE; five images would leave only
            // slot six INVISIBLE.
            holder.ganji_image05.setVisibility(View.INVISIBLE);
            holder.ganji_image06.setVisibility(View.INVISIBLE);
            holder.ganji_image07.setVisibility(View.GONE);
            holder.ganji_image08.setVisibility(View.GONE);
            holder.ganji_image09.setVisibility(View.GONE);
        } else if (mList.get(position).getImages().size() == 5) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.VISIBLE);
            holder.image_linear03.setVisibility(View.GONE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            holder.ganji_image02.setVisibility(View.VISIBLE);
            holder.ganji_image03.setVisibility(View.VISIBLE);
            holder.ganji_image04.setVisibility(View.VISIBLE);
            holder.ganji_image05.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(1).getImage()).resize(200, 200).into(holder.ganji_image02);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(2).getImage()).resize(200, 200).into(holder.ganji_image03);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(3).getImage()).resize(200, 200).into(holder.ganji_image04);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(4).getImage()).resize(200, 200).into(holder.ganji_image05);
            holder.ganji_image06.setVisibility(View.INVISIBLE);
            holder.ganji_image07.setVisibility(View.GONE);
            holder.ganji_image08.setVisibility(View.GONE);
            holder.ganji_image09.setVisibility(View.GONE);
        } else if (mList.get(position).getImages().size() == 6) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.VISIBLE);
            holder.image_linear03.setVisibility(View.GONE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            holder.ganji_image02.setVisibility(View.VISIBLE);
            holder.ganji_image03.setVisibility(View.VISIBLE);
            holder.ganji_image04.setVisibility(View.VISIBLE);
            holder.ganji_image05.setVisibility(View.VISIBLE);
            holder.ganji_image06.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(1).getImage()).resize(200, 200).into(holder.ganji_image02);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(2).getImage()).resize(200, 200).into(holder.ganji_image03);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(3).getImage()).resize(200, 200).into(holder.ganji_image04);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(4).getImage()).resize(200, 200).into(holder.ganji_image05);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(5).getImage()).resize(200, 200).into(holder.ganji_image06);
            holder.ganji_image07.setVisibility(View.GONE);
            holder.ganji_image08.setVisibility(View.GONE);
            holder.ganji_image09.setVisibility(View.GONE);
        } else if (mList.get(position).getImages().size() == 7) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.VISIBLE);
            holder.image_linear03.setVisibility(View.VISIBLE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            holder.ganji_image02.setVisibility(View.VISIBLE);
            holder.ganji_image03.setVisibility(View.VISIBLE);
            holder.ganji_image04.setVisibility(View.VISIBLE);
            holder.ganji_image05.setVisibility(View.VISIBLE);
            holder.ganji_image06.setVisibility(View.VISIBLE);
            holder.ganji_image07.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(1).getImage()).resize(200, 200).into(holder.ganji_image02);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(2).getImage()).resize(200, 200).into(holder.ganji_image03);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(3).getImage()).resize(200, 200).into(holder.ganji_image04);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(4).getImage()).resize(200, 200).into(holder.ganji_image05);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(5).getImage()).resize(200, 200).into(holder.ganji_image06);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(6).getImage()).resize(200, 200).into(holder.ganji_image07);
            // Seven images fill the first two rows and one slot of the third, leaving the last two
            // slots INVISIBLE in that row.
            holder.ganji_image08.setVisibility(View.INVISIBLE);
            holder.ganji_image09.setVisibility(View.INVISIBLE);
        } else if (mList.get(position).getImages().size() == 8) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.VISIBLE);
            holder.image_linear03.setVisibility(View.VISIBLE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            holder.ganji_image02.setVisibility(View.VISIBLE);
            holder.ganji_image03.setVisibility(View.VISIBLE);
            holder.ganji_image04.setVisibility(View.VISIBLE);
            holder.ganji_image05.setVisibility(View.VISIBLE);
            holder.ganji_image06.setVisibility(View.VISIBLE);
            holder.ganji_image07.setVisibility(View.VISIBLE);
            holder.ganji_image08.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(1).getImage()).resize(200, 200).into(holder.ganji_image02);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(2).getImage()).resize(200, 200).into(holder.ganji_image03);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(3).getImage()).resize(200, 200).into(holder.ganji_image04);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(4).getImage()).resize(200, 200).into(holder.ganji_image05);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(5).getImage()).resize(200, 200).into(holder.ganji_image06);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(6).getImage()).resize(200, 200).into(holder.ganji_image07);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(7).getImage()).resize(200, 200).into(holder.ganji_image08);
            holder.ganji_image09.setVisibility(View.INVISIBLE);
        } else if (mList.get(position).getImages().size() == 9) {
            holder.image_linear01.setVisibility(View.VISIBLE);
            holder.image_linear02.setVisibility(View.VISIBLE);
            holder.image_linear03.setVisibility(View.VISIBLE);
            holder.ganji_image01.setVisibility(View.VISIBLE);
            holder.ganji_image02.setVisibility(View.VISIBLE);
            holder.ganji_image03.setVisibility(View.VISIBLE);
            holder.ganji_image04.setVisibility(View.VISIBLE);
            holder.ganji_image05.setVisibility(View.VISIBLE);
            holder.ganji_image06.setVisibility(View.VISIBLE);
            holder.ganji_image07.setVisibility(View.VISIBLE);
            holder.ganji_image08.setVisibility(View.VISIBLE);
            holder.ganji_image09.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(0).getImage()).resize(200, 200).into(holder.ganji_image01);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(1).getImage()).resize(200, 200).into(holder.ganji_image02);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(2).getImage()).resize(200, 200).into(holder.ganji_image03);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(3).getImage()).resize(200, 200).into(holder.ganji_image04);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(4).getImage()).resize(200, 200).into(holder.ganji_image05);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(5).getImage()).resize(200, 200).into(holder.ganji_image06);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(6).getImage()).resize(200, 200).into(holder.ganji_image07);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(7).getImage()).resize(200, 200).into(holder.ganji_image08);
            Picasso.with(mContext).load(UrlConstant.SERVER_URL + "/" + mList.get(position).getImages().get(8).getImage()).resize(200, 200).into(holder.ganji_image09);
        } else {
            holder.image_linear01.setVisibility(View.GONE);
            holder.image_linear02.setVisibility(View.GONE);
            holder.image_linear03.setVisibility(View.GONE);
        }
        // Both counts are turned into Strings for the same reason as in the like handler, and they
        // are written on every bind, so a raised praise_sum shows after recycling.
        holder.pinglun.setText(mList.get(position).getComment_sum() + "");
        holder.dianzan.setText(mList.get(position).getPraise_sum() + "");
        holder.ganji_title.setText(mList.get(position).getSurround_name());
        holder.ganji_jieshao.setText(mList.get(position).getContent());
        // The creation time is shown after a fixed label exactly as the model holds it, with no
        // date formatting here.
        holder.ganji_fabutime.setText("发表时间：" + mList.get(position).getCreate_time());
        return view;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it only caches the child views of one
     * inflated row.
     */
    static class ViewHolder {
        RoundImageView title_image;
        ImageView image_o;
        TextView pinglun;
        TextView dianzan;
        /**
         * Nine slots in reading order; slot n shows image n minus one of the item, and the three
         * LinearLayouts below hold them three per row.
         */
        ImageView ganji_image01, ganji_image02, ganji_image03, ganji_image04, ganji_image05, ganji_image06, ganji_image07, ganji_image08, ganji_image09;
        TextView ganji_title;
        TextView ganji_jieshao;
        TextView ganji_fabutime;
        LinearLayout image_linear01, image_linear02, image_linear03;
        LinearLayout look_image;
    }

    /**
     * Posts the like to UrlConstant.updatePraiseSum with the user, client type, token, type and
     * target id, and returns at once, as the request runs through AsyncHttpTask and its reply
     * arrives in onComplete.
     */
    public void updatePraiseSum(int user_id, int type, int type_id) {
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask(mContext);
        HttpNameValuePairParams params = new HttpNameValuePairParams();
        params.add("user_id", user_id);
        params.add("client_type", "android");
        // The token is read from UserCache when this call runs, so it is the one current at the
        // time of the tap.
        params.add("token", UserCache.token);
        params.add("type", type);
        params.add("type_id", type_id);
        asyncHttpTask.asyncHttpPostTask(UrlConstant.updatePraiseSum, params, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onComplete(String result) {
                // An empty or null reply is skipped without parsing; the displayed count, already
                // raised by the caller, is not changed here whatever comes back.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // getInt throws JSONException when "code" is missing or not a number,
                        // which the catch below handles the same way as malformed JSON.
                        object.getInt("code");
                    } catch (JSONException e) {
                        // Parse failures are only printed; no toast appears and the local record
                        // and count stay as the click handler left them.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
