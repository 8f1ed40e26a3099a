/*
 * The playback operations the service needs from a player. BeatportMediaPlayer implements them on
 * top of MediaPlayer, adding prepare tracking, a pause flag set while preparing, and track URL
 * lookup.
 */
package com.lanvano.beatport.playback.mediaplayer;

import android.media.MediaPlayer;
import android.os.Handler;

import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.Sound;

public interface PlaybackInterface {

	void pause();

	BeatportMediaPlayer.MediaState getMediaState();

	boolean shouldPauseOnPrepared();

	void stopAndPrepare();

	int getCurrentPosition();

	void setVolume(float leftVolume, float rightVolume);

	void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

	void seekTo(int i, MediaPlayer.OnSeekCompleteListener onSeekCompleteListener);

	/**
	 * Asynchronous; a failure is reported through the error listener posted on the given handler.
	 */
	void prepareSound(Sound sound, NetworkManager networkManager, Handler mainThreadHandler);

	String getCurrentTrackId();

	String getCurrentTrackUrl();

	boolean isPrepared();

	boolean isPreparing();

	void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

	void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

	/**
	 * Returns whether playback was started; it is skipped if pause was requested while preparing.
	 */
	boolean playIfPauseNotPressedWhilePreparing();

	void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener);

	boolean isPlaying();

	void release();

	void play();

}
