/*
 * Plays one audio URL with MediaPlayer and keeps a SeekBar in step with it. replay prepares
 * asynchronously; when ready it starts playback, sets the bar's maximum to the duration and starts
 * a once-a-second tick on the main thread. stop cancels the tick and releases the player, and
 * replay calls stop first, so repeated calls never leave two players.
 */
package com.talnemex.travel.client.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * 在线音频播放，进度条每秒跟随播放进度
 */
public class Player {
	private final String url;
	private final SeekBar skbProgress;
	private MediaPlayer mediaPlayer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				skbProgress.setProgress(mediaPlayer.getCurrentPosition());
				// Reschedules only while playing, so the tick ends on its own at pause or
				// completion.
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(String url, SeekBar skbProgress) {
		this.url = url;
		this.skbProgress = skbProgress;
	}

	/** 从头开始播放 */
	public void replay() {
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				skbProgress.setMax(mp.getDuration());
				handler.post(tick);
			}
		});
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 停止并释放 */
	public void stop() {
		// Removed before release so a pending tick cannot query a released player.
		handler.removeCallbacks(tick);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
