/*
 * Platform VideoView whose setMediaController overload also wires and anchors the custom
 * controller at once.
 */
package com.talnemex.travel.client.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放视频的 View，配合 video.MediaController 使用。
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 保存控制条并马上挂上：控制条控制本 View，锚在父 View 上（不等视频打开）。
     */
    public void setMediaController(MediaController controller) {
        // Chosen only when the argument's static type is video.MediaController; a plain platform
        // controller goes to the parent method and skips this wiring.
        super.setMediaController(controller);
        controller.setMediaPlayer(this);
        controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
    }
}
