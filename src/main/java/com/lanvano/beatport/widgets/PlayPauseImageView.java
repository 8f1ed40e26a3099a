/*
 * Shows a play or pause icon over one track's artwork, following the player's state for that
 * track. setupView stores the track id, subscribes to a NowPlayingObserver and replays the
 * observer's last reported id and state, so the icon is right straight away. After that the
 * listener callbacks keep it in step. trackChanged and playerStopped decide whether the view is
 * visible, while the preparing, playing and paused callbacks only swap the drawable. Both
 * drawables are resolved once at construction, from styled attributes or default resources.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playlist.SquareImageView;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.observers.NowPlayingObserver;

public class PlayPauseImageView extends SquareImageView
        implements NowPlayingObserver.NowPlayingListener
{
    /**
     * Assigned before subscribing, so trackChanged never sees it null; a null trackId argument
     * would throw in setupView itself.
     */
    private String trackId;

    private Drawable playDrawable;
    private Drawable pauseDrawable;


    public PlayPauseImageView(Context context, AttributeSet attrs, int defStyles)
    {
        super(context, attrs, defStyles);
        initAttributes(attrs, defStyles);
    }

    public PlayPauseImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public PlayPauseImageView(Context context)
    {
        super(context);
        initAttributes(null, 0);
    }

    public void setupView(NowPlayingObserver observer, String trackId)
    {
        this.trackId = trackId;

        // Subscribing before reading the cached state means a change reported after this point
        // still reaches the callbacks below.
        observer.subscribe(this);

        // Replays the observer's cached report, and the icon shows only when the last reported id
        // is this track and a state exists. For example, PAUSED gives the play icon, PREPARING or
        // PLAYING give the pause icon, and any other state or a different id hides the view.
        if (trackId.equals(observer.getLastReportedId()) && observer.getLastReportedState() != null) {
            BeatportDatabaseProvider.TrackPlayingState state = observer.getLastReportedState();
            switch (state) {
                case PREPARING:
                case PLAYING:
                    setVisibility(View.VISIBLE);
                    setImageDrawable(pauseDrawable);
                    break;
                case PAUSED:
                    setVisibility(View.VISIBLE);
                    setImageDrawable(playDrawable);
                    break;
                default:
                    setVisibility(View.GONE);
                    break;
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    private void initAttributes(AttributeSet attrs, int styleRes)
    {
        // Reads the custom attributes, where index 0 is the play drawable and index 1 the pause
        // drawable; each falls back to a bundled pulse icon when unset. With null attrs, as in the
        // code-only constructor, both defaults are used.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PlayPauseImageView, styleRes, 0);

        // index 0: play icon
        if (typedArray.hasValue(0)) {
            playDrawable = typedArray.getDrawable(0);
        } else {
            playDrawable = getResources().getDrawable(R.drawable.ic_player_play_pulse);
        }

        // index 1: pause icon
        if (typedArray.hasValue(1)) {
            pauseDrawable = typedArray.getDrawable(1);
        } else {
            pauseDrawable = getResources().getDrawable(R.drawable.ic_player_pause_pulse);
        }


        // Returns the TypedArray to the framework's pool, so it must not be read after this call.
        typedArray.recycle();
    }

    @Override
    public void trackChanged(Sound sound)
    {
        // Visible only when the newly reported sound is this view's track, so views bound to other
        // tracks hide.
        if (trackId.equals(sound.id)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void playtimeChanged(long playTime)
    {
        //nothing
    }

    @Override
    public void trackPreparing()
    {
        // These state callbacks do not check trackId; they change the drawable even on hidden
        // views and leave visibility to trackChanged.
        setImageDrawable(pauseDrawable);
    }

    @Override
    public void trackPlaying()
    {
        setImageDrawable(pauseDrawable);
    }

    @Override
    public void trackPaused()
    {
        setImageDrawable(playDrawable);
    }

    @Override
    public void playerStopped()
    {
        // Stopping hides the icon whatever track this view holds.
        setVisibility(View.GONE);
    }
}
