package com.lanvano.beatport.playback.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BeatportMediaPlayer extends MediaPlayer to provide the following enhancements
 * <ul>
 * <li>Tracks its internal state</li>
 * <li>Enable getting the URL of the sound it's currently playing</li>
 * <li>Provides 'throw-away' fire and forget  {@link #prepareSound(Sound, NetworkManager, Handler)} 
 * method that will attempt to prepare a sound and will call {@link #onError(MediaPlayer, int, int)} 
 * if something goes wrong</li>
 * </ul>
 */
public class BeatportMediaPlayer extends MediaPlayer implements
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, PlaybackInterface {
	public static final int MEDIA_PREPARE_FROM_SOUND_ERROR = 8000;
	
	private static final String TAG = BeatportMediaPlayer.class.getSimpleName();
	/**
	 * Volatile because it is written from the preparing executor thread and read from other threads
	 */
	private volatile String trackUrl = "";
	private OnErrorListener errorListener;
	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private AtomicBoolean prepared = new AtomicBoolean(false);
	private AtomicBoolean preparing = new AtomicBoolean(false);
	protected AtomicBoolean shouldPauseOnPrepared = new AtomicBoolean(false);
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public enum MediaState{IDLE,INITIALIZED,PREPARING,PREPARED,STARTED,PAUSED,STOPPED,PLAYBACK_COMPLETED,END,ERROR}
	
	public MediaState mMediaState;
	
	/**
	 * The constructor routes the platform error, prepared and completion callbacks to this object,
	 * so the state fields are updated before any client listener runs.
	 */
	public BeatportMediaPlayer(){
		// Registers this object through super, since the overrides of the listener setters only
		// store the client listener.
		super.setOnErrorListener(this);
		super.setOnPreparedListener(this);
		super.setOnCompletionListener(this);
		mMediaState = MediaState.IDLE;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mMediaState = MediaState.PLAYBACK_COMPLETED;
		if(completionListener!=null){
			completionListener.onCompletion(mp);
		}
	}
	
	/**
	 * Whenever you set the track url you must set the datasource which puts the player in the initialized state 
	 * 
	 * @throws IOException
	 */
	public void setTrackUrl(String trackUrl) throws IOException {
		this.trackUrl = trackUrl;
		setAudioStreamType(AudioManager.STREAM_MUSIC);
		setDataSource(trackUrl);
		mMediaState = MediaState.INITIALIZED;
	}

	/**
	 * Fire &amp; forget operation
	 * <p>
	 * Prepare a sound, if you can't prepare the sound this method will handle it for you.
	 * If the a sound can't be prepared this method pass the sound to on {@link #onError(MediaPlayer, int, int)}
	 * </p>
	 * @param networkManager in order to request the track url
	 * @param soundToPrepare
	 */
	@Override
	public void prepareSound(final Sound soundToPrepare, final NetworkManager networkManager, final Handler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					preparing.set(true);
					String trackUrl = networkManager.getStreamUrl(soundToPrepare);
					// Shutdown is checked again after each blocking step because release() may run
					// on another thread meanwhile, and calling the player after release would
					// throw.
					if (!executor.isShutdown()) {
						setTrackUrl(trackUrl);
						if (!executor.isShutdown()) {
							// Preparation continues asynchronously, and onPrepared or onError
							// reports the outcome on the player's callback thread.
							prepareAsync();
						}
					}
				} catch (NetworkException | AccessManager.AccessException | IOException | IllegalStateException e) {
					e.printStackTrace();
					Log.e(TAG, "Error Playing song: " + e.getMessage());
					// The prepare has ended, so a cached player is rebuilt rather than awaited.
					preparing.set(false);
					// After release no error is posted, so no listener sees a callback from a
					// released player; with a null handler the failure is only logged.
					if (!executor.isShutdown()) {
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The code MEDIA_PREPARE_FROM_SOUND_ERROR with extra 0 tells
									// the listener that fetching the URL or setting the data
									// source failed, as opposed to a platform error.
									onError(BeatportMediaPlayer.this, MEDIA_PREPARE_FROM_SOUND_ERROR, 0);
								}
							});
						}
					}
				}
			}
		});
	}


	@Override
	public void seekTo(int msec, final OnSeekCompleteListener listener) {
		// The one-shot wrapper clears itself on the first completion, so a later plain seekTo does
		// not call an old listener.
		super.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				BeatportMediaPlayer.super.setOnSeekCompleteListener(null);
				if(listener!=null){
					listener.onSeekComplete(mp);
				}
				
			}});
		seekTo(msec);
	}

	@Override
	public void pause() throws IllegalStateException {
		try {
			if (isPlaying()) {
				super.pause();
			} else {
				shouldPauseOnPrepared.set(true);
			}
			mMediaState = MediaState.PAUSED;
		} catch (Exception e) {
			Crashlytics.logException(e);
			shouldPauseOnPrepared.set(true);
		}
	}
	
	/**
	 * This ugly method is here because there's a good chance that the user will hit pause before the sound has prepared
	 * so calling this method allows us to pause the player right after we prepare the sound by checking
	 * if the user has set {@link #shouldPauseOnPrepared} to true if we should then we don't start playback
	 * @return true if we should play
	 */
	public boolean playIfPauseNotPressedWhilePreparing(){
		boolean attemptedToPlay = false;
		if(!shouldPauseOnPrepared.get()){
			play();
			attemptedToPlay=true;
		}
		return attemptedToPlay;
	}

	/**
	 * Start the player
	 */
	public void play(){
		start();
	}
	
	/**
	 * Return whether we're in prepared state
	 */
	public boolean isPrepared(){
		return prepared.get();
	}
	
	public boolean isPreparing(){
		return preparing.get();
	}
	
	@Override
	public void start() throws IllegalStateException {
		super.start();
		mMediaState = MediaState.STARTED;
	}


	public boolean shouldPauseOnPrepared(){
		return shouldPauseOnPrepared.get();
	}
	
	/**
	 * The url of the track that the MediaPlayer is preparing to play or playing now
	 * @return the url of the track or an empty string no track was ever assigned
	 */
	public String getCurrentTrackUrl(){
		return trackUrl;
	}

	public String getCurrentTrackId() {
		return extractTrackId(trackUrl);
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		preparing.set(true);
		try{
			super.prepare();
			prepared.set(true);
		}finally{
			preparing.set(false);
		}
		
		mMediaState = MediaState.PREPARED;
			
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		// prepared is cleared before preparing starts, so isPrepared never reports true for the
		// previous source while a new one is loading.
		this.prepared.set(false);
		preparing.set(true);
		super.prepareAsync();
		mMediaState = MediaState.PREPARING;
	}

	public void stop() throws IllegalStateException{
		this.prepared.set(false);
		this.preparing.set(false);
		super.stop();
		mMediaState = MediaState.STOPPED;
	}
	
	public void release(){
		this.prepared.set(false);
		this.preparing.set(false);
		errorListener = null;
		// The listeners are cleared before the executor is shut down, so a pending prepareSound
		// task cannot call back into clients.
		preparedListener = null;
		completionListener = null;
		super.setOnErrorListener(null);
		super.setOnPreparedListener(null);
		super.setOnCompletionListener(null);
		// shutdownNow interrupts the running task and makes the isShutdown checks in prepareSound
		// skip any further player calls.
		executor.shutdownNow();
		super.release();
		mMediaState = MediaState.END;
	}
	
	public void reset() throws IllegalStateException{
		this.prepared.set(false);
		this.preparing.set(false);
		super.reset();
		mMediaState = MediaState.IDLE;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener){
		errorListener = listener;
	}
	
	@Override
	public void setOnPreparedListener(OnPreparedListener listener){
		preparedListener = listener;
	}

	/**
	 * Always reset the prepared state to false
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.prepared.set(false);
		this.preparing.set(false);
		mMediaState = MediaState.ERROR;
		// Returning false without a listener makes the platform treat the error as unhandled,
		// which also triggers the completion listener.
		if(errorListener!=null){
			return errorListener.onError(mp, what, extra);
		}else{
			return false;
		}
	}

	
	@Override
	public void onPrepared(MediaPlayer mp) {
		this.prepared.set(true);
		this.preparing.set(false);
		mMediaState = MediaState.PREPARED;
		if(preparedListener!=null){
			preparedListener.onPrepared(mp);
		}
	}


	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void stopAndPrepare() {
		try {
			stop();
			// The exception is swallowed, so a failed stop or prepare leaves the player in
			// whatever state it reached, for example STOPPED.
			prepareAsync();
		} catch (Exception e) {								
		}
	}
	
	public MediaState getMediaState() {
		return mMediaState;
	}
	
	/**
	 * Takes the last path segment without its extension: for ".../tracks/123.mp3" this returns
	 * "123". An empty or invalid URL gives "".
	 */
	private String extractTrackId(String trackUrl) {
		String result = "";
		if (StringUtils.isValidNotEmptyString(trackUrl)) {
			Uri uri = Uri.parse(trackUrl);
			result = uri.getLastPathSegment();

			final int end = result.indexOf(".");
			if (end != -1) {
				result = result.substring(0, end);
			}
		}
		return result;
	}
}
