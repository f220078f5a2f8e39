/*
 * Lists TVoiceVO entries with a play label on each row and owns the single Player used to play
 * them. Tapping a row's label calls playPostion. That stops the current Player, builds a new one
 * for the voice's server URL, records the row and redraws the list so only that row shows the
 * playing label. The owner must call onDestroy when done to stop playback; it also clears the
 * playing row but does not redraw.
 */
package com.talnemex.travel.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnemex.travel.client.R;
import com.talnemex.travel.client.UrlConstant;
import com.talnemex.travel.client.model.vo.TVoiceVO;
import com.talnemex.travel.client.util.Player;

import java.util.List;

/**
 * List adapter for voice guides. One Player at a time; the playing row reads "播放中".
 */
public class VoiceAdapter extends BaseAdapter {
    private Context mContext;
    private List<TVoiceVO> mList;
    private Player mPlayer;
    /**
     * -1 matches no row, so no label reads as playing.
     */
    private int mPlayPosition = -1;

    public VoiceAdapter(Context context, List<TVoiceVO> list) {
        mContext = context;
        mList = list;
    }

    /**
     * This does not notify the list view, so the caller must call notifyDataSetChanged().
     */
    public void setList(List<TVoiceVO> list) {
        mList = list;
    }

    /**
     * Stops any voice playing and plays the one at position.
     */
    public void playPostion(int position) {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        // A new SeekBar is made for each Player and is bound to nothing in this adapter's rows.
        mPlayer = new Player(UrlConstant.SERVER_URL + "/" + mList.get(position).getVoice_url(), new SeekBar(mContext));
        mPlayer.replay();
        // The row is recorded before notifyDataSetChanged so the redraw sees it. Tapping the row
        // that is already playing restarts it with a fresh Player.
        mPlayPosition = position;
        notifyDataSetChanged();
    }

    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
        mPlayPosition = -1;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.voice_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.attraction = (TextView) convertView.findViewById(R.id.attraction);
            viewHolder.play = (TextView) convertView.findViewById(R.id.play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(mList.get(position).getVoice_name());
        viewHolder.attraction.setText(mList.get(position).getAttraction_name());
        viewHolder.play.setText(position == mPlayPosition ? "播放中" : "播放");
        // The listener is replaced on every bind, so a recycled row plays the voice now at its
        // position.
        viewHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPostion(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView attraction;
        TextView play;
    }
}
