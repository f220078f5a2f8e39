/*
 * Extends the platform MediaController with a 全屏 label over its top end, which forwards clicks to
 * an onClickIsFullScreenListener, and with a play/pause toggle. It keeps its own reference to the
 * MediaPlayerControl given to setMediaPlayer, so that call must come before doPauseResume.
 */
package com.talnemex.travel.client.video;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 带“全屏”按钮的播放控制条，点“全屏”回调 onClickIsFullScreenListener。
 */
public class MediaController extends android.widget.MediaController {
    private MediaPlayerControl player;
    private onClickIsFullScreenListener fullScreenListener;

    public MediaController(Context context) {
        super(context);
    }

    /**
     * May be set before or after anchoring, because the click reads the field when tapped; with a
     * null listener the label does nothing.
     */
    public void setClickIsFullScreenListener(onClickIsFullScreenListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        this.player = player;
    }

    /**
     * 父类在这里重建控制条，所以“全屏”按钮也在这里加到右上角。
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        TextView fullScreen = new TextView(getContext());
        fullScreen.setText("全屏");
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.setOnClickIsFullScreen();
                }
            }
        });
        // Added after super, so it is drawn above the rebuilt controls, pinned to the top end at
        // its natural size.
        addView(fullScreen, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    /**
     * 正在播放则暂停，否则开始；再 show() 刷新播放/暂停按钮。
     */
    public void doPauseResume() {
        // player is the one passed to setMediaPlayer; before that call this throws
        // NullPointerException.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        show();
    }

    public interface onClickIsFullScreenListener {
        void setOnClickIsFullScreen();
    }
}
