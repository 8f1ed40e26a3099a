/*
 * Builds a BeatportMediaPlayer on the music stream that keeps the CPU awake during playback.
 */
package com.lanvano.beatport.playback.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

public class MediaPlayerFactoryImp implements MediaPlayerFactory {

	@Override
	public BeatportMediaPlayer createBeatportMediaPlayer(Context context) {

		BeatportMediaPlayer mediaPlayer = new BeatportMediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The platform holds this partial wake lock only while the player is playing, and it
		// requires the WAKE_LOCK permission.
		mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		return mediaPlayer;
	}

}
