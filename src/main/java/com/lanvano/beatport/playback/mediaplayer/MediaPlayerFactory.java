/*
 * Supplies a PlaybackInterface player built with a Context.
 */
package com.lanvano.beatport.playback.mediaplayer;

import android.content.Context;

public interface MediaPlayerFactory {

	PlaybackInterface createBeatportMediaPlayer(Context context);

}
