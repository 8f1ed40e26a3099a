/*
 * Debug screen that streams one fixed source through BeatportMediaPlayer and writes every
 * MediaPlayer callback to an on-screen log. onCreate disables the controls, then setUpPlayer
 * registers the activity as each listener and starts asynchronous preparation. onPrepared then
 * enables play, pause and the two seek buttons. The button handlers all act on the single player
 * held in mediaPlayer, which onDestroy stops and releases.
 */
package com.lanvano.beatport.playback;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.playback.mediaplayer.BeatportMediaPlayer;

import java.io.IOException;

public class StreamDebugActivity extends BaseActivity
        implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    private static final String LOG_TAG = StreamDebugActivity.class.getSimpleName();

    /**
     * Fixed source set by setUpPlayer; this screen takes no other input.
     */
    private static final String STREAM_URL = "rtsp://us-central-rtmpingest.streamorigin.com/vod/test_128k.m4a";

    /**
     * Created in setUpPlayer during onCreate and released in onDestroy. It is typed as the
     * platform MediaPlayer, so only MediaPlayer methods are called on it.
     */
    private MediaPlayer mediaPlayer;

    // Activity Lifecycle Methods //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_debug);
        // The play, pause and seek buttons stay disabled until onPrepared, because the player must
        // not be started or seeked before preparation finishes.
        disablePlayerControls();
        setUpPlayer();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // stop throws IllegalStateException when the player's state does not allow it, such as
        // after an error or before preparation; catching it lets release run in every case.
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, "stop skipped: player was not in a stoppable state");
        }
        mediaPlayer.release();
    }

    private void disablePlayerControls() {
        findViewById(R.id.play).setEnabled(false);
        findViewById(R.id.pause).setEnabled(false);
        findViewById(R.id.seek1min).setEnabled(false);
        findViewById(R.id.seek2min).setEnabled(false);
    }

    private void enableControls() {
        findViewById(R.id.play).setEnabled(true);
        findViewById(R.id.pause).setEnabled(true);
        findViewById(R.id.seek1min).setEnabled(true);
        findViewById(R.id.seek2min).setEnabled(true);
    }


    private void setUpPlayer() {
        mediaPlayer = new BeatportMediaPlayer();
        // Listeners are registered before prepareAsync so that onPrepared and onError for this
        // preparation reach the activity.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The partial wake lock keeps the CPU running during playback when the screen is off;
        // setWakeMode needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        try {
            appendLog("setting source url: " + STREAM_URL);
            mediaPlayer.setDataSource(STREAM_URL);
            appendLog("preparing...");
            // prepareAsync returns at once, and the controls stay disabled until onPrepared fires.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.w(LOG_TAG, e.getMessage());
            appendLog(e.getMessage());
        }
    }

    private void appendLog(String message) {
        // Looks up both views on each call; scrolling to the TextView's height moves the
        // ScrollView to the bottom so the newest line stays in view.
        final TextView logs = (TextView) findViewById(R.id.logs);
        logs.append(message + "\n");
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollView.scrollTo(0, logs.getHeight());
    }

    // Button Click Handlers //

    public void onPlayClick(View view) {
        mediaPlayer.start();
    }

    public void onPauseClick(View view) {
        mediaPlayer.pause();
    }

    public void onSeekOneMinuteClick(View view) {
        // 60000 ms is one minute, and the 120000 below is two.
        mediaPlayer.seekTo(60000);
    }

    public void onSeekTwoMinuteClick(View view) {
        mediaPlayer.seekTo(120000);
    }

    // MediaPlayer Events //

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Builds "onError - <what text> [<extra text>] ". Codes not listed add no text, so
        // MEDIA_ERROR_UNKNOWN with an unlisted extra gives "onError - An unknown error occurred []
        // ".
        StringBuilder message = new StringBuilder();
        switch(what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                message.append("The media server has stopped.");
                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                message.append("An unknown error occurred");
                break;
            }
        }

        message.append(" [");
        switch(extra) {
            case MediaPlayer.MEDIA_ERROR_IO: {
                message.append("File or network related operation errors.");
                break;
            }
            case MediaPlayer.MEDIA_ERROR_MALFORMED: {
                message.append("Bitstream does not conform to the related coding standard or file spec.");
                break;
            }

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                message.append("Time out: An operation took too long to complete.");
                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                message.append("Your device does not support this codec.");
                break;
            }
        }

        message.append("] ");
        final String messageFormatted = "onError - " + message.toString();
        Log.e(LOG_TAG, messageFormatted);
        appendLog(messageFormatted);
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion as
        // well, and both lines appear in the log.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The result reads "onInfo - what: <name> - <extra>", for example "onInfo - what:
        // MEDIA_INFO_BUFFERING_START - 0". Unknown codes print UNRECOGNIZED INFO WHAT, with the
        // extra still shown.
        StringBuilder message = new StringBuilder("onInfo - what: ");
        switch(what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
                message.append("MEDIA_INFO_BAD_INTERLEAVING");
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                message.append("MEDIA_INFO_BUFFERING_END");
                break;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                message.append("MEDIA_INFO_BUFFERING_START");
                break;
            }
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                message.append("MEDIA_INFO_METADATA_UPDATE");
                break;
            }
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
                message.append("MEDIA_INFO_NOT_SEEKABLE");
                break;
            }
            case MediaPlayer.MEDIA_INFO_UNKNOWN: {
                message.append("MEDIA_INFO_UNKNOWN");
                break;
            }
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                message.append("MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            }
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
                message.append("MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            }
            default: {
                message.append("UNRECOGNIZED INFO WHAT");
                break;
            }
        }

        message.append(" - ").append(extra);

        final String messageFormatted = message.toString();
        Log.i(LOG_TAG, messageFormatted);
        appendLog(messageFormatted);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(LOG_TAG, "onPrepared");
        appendLog("onPrepared");
        // Preparation is done, so start and seekTo are now valid calls; this is the only place the
        // controls are enabled.
        enableControls();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream has buffered, from 0 to 100, and each update adds a
        // line to the log.
        final String message = "onBufferingUpdate - percent: " + percent;
        Log.i(LOG_TAG, message);
        appendLog(message);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(LOG_TAG, "onCompletion");
        appendLog("onCompletion");
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.i(LOG_TAG, "onSeekComplete");
        appendLog("onSeekComplete");
    }

}
