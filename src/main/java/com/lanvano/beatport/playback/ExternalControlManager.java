/*
 * Links playback to system-level controls: a RemoteControlClient for the lock screen and media
 * buttons, audio focus, a becoming-noisy receiver, and the ongoing foreground notification.
 * handlePlaybackAction sends each PlaybackAction to handlePlay, handlePause or handleStop. Play
 * and pause read the current track from BeatportDatabaseProvider and update the client state and
 * the notification through the ForegroundNotificationController, while stop unregisters the
 * controls and removes the notification. Focus changes and noisy broadcasts never touch a player
 * directly; they send pause, play or fade intents to PlaybackService. Artwork loads in an
 * UpdateExternalArtworkTask started on PREPARE, and its result is cached so that later
 * notifications for the same image URL can reuse it.
 */
package com.lanvano.beatport.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanvano.beatport.R;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.remoteviews.MusicNotificationRemoteView;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.FastBlur;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

import java.io.IOException;

public class ExternalControlManager {
    private static final String TAG = ExternalControlManager.class.getSimpleName();
    /**
     * One id is used both for startForeground and for NotificationManager.notify, so an artwork
     * update replaces the foreground notification in place.
     */
    protected static final int NOTIFICATION_ID = 1;

    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * Null exactly when the audio manager was null at construction, so a null check on either one
     * guards its use.
     */
    private final RemoteControlClient mRemoteControlClient;
    private final ForegroundNotificationController mForegroundNotificationController;

    /**
     * Default loader: a blocking request for the image, scaled down to the notification artwork
     * size with the album placeholder. An OutOfMemoryError yields null, which the artwork task
     * treats as a failed load.
     */
    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public Bitmap load(Context context, String imageUrl) throws IOException {
            Bitmap bitmap = null;

            try {
                // get() blocks, so this loader must run off the main thread; it is called from
                // doInBackground.
                bitmap = ImageUtils.createImageRequestCreator(context, imageUrl, R.drawable.placeholder_album,
                                        ImageSizeType.resizeDimen(R.dimen.notification_artwork_size,
                                                                  R.dimen.notification_artwork_size))
                                   .onlyScaleDown()
                                   .get();
            } catch (OutOfMemoryError oom) {}

            return bitmap;
        }
    };

    /**
     * Cached pair from the last finished artwork task. createNotification uses this bitmap only
     * when the URL equals the current track's image URL, so a previous track's art is never shown
     * on a new track.
     */
    private Bitmap mCurrentNotificationAlbumArt;
    private String mCurrentNotificationImageUrl;
    /**
     * The most recently started task. It is cancelled when a newer one starts and on stop.
     */
    private UpdateExternalArtworkTask mUpdateExternalArtworkTask;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Remembers whether playback was active when focus was lost temporarily, so regaining
        // focus resumes only in that case. A full loss sets it to false so that a later gain does
        // not resume.
        boolean isPlaying = false;

        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Pause playback
                Log.d(TAG, "Temp loss of Audio Focus");
                // Read from the database: a track in the PLAYING or PREPARING state counts as
                // playing.
                isPlaying = isCurrentPlaying(mContext);
                Intent pauseIntent = PlaybackService.createPauseIntent(mContext);
                mContext.startService(pauseIntent);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.d(TAG, "Gained Audio Focus");
                if (isPlaying) {
                    Log.i(TAG, "since we were playing before focus loss, we will tell PlaybackService to play again");
                    Intent playIntent = PlaybackService.createPlayIntent(mContext);
                    mContext.startService(playIntent);
                }
                // Restore the volume
                Intent fadeupIntent = PlaybackService.createFadeupIntent(mContext, 0);
                mContext.startService(fadeupIntent);

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.d(TAG, "Full loss of Audio Focus");
                isPlaying = false;
                Intent pauseIntent = PlaybackService.createPauseIntent(mContext);
                mContext.startService(pauseIntent);
                // A full loss also drops the foreground notification, not just the playback.
                mForegroundNotificationController.stopForeground(true);
                // Stop playback
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Log.d(TAG, "Duck Audio Focus");
                // Ducking only fades the volume down, but it still records the state so that the
                // following gain can send a play intent if playback was active.
                isPlaying = isCurrentPlaying(mContext);
                Intent fadedownIntent = PlaybackService.createFadedownIntent(mContext, 0);
                mContext.startService(fadedownIntent);
                // Lower the volume
            }
        }
    };

    /**
     * The assignment order matters here: initRemoteControlClient reads mContext and mAudioManager,
     * so both must be set before it runs. The public constructor gets the AudioManager from the
     * context.
     */
    protected ExternalControlManager(Context context,
            ForegroundNotificationController foreground,
            AudioManager audioManager) {
        mContext = context;
        mAudioManager = audioManager;
        mRemoteControlClient = initRemoteControlClient();
        mForegroundNotificationController = foreground;
        setupBecomingNoisyBrodcastReceiver();
    }

    /**
     * Constructor method.
     *
     * @param context
     *            of this application.
     * @param foreground
     *            that shows and removes the foreground notification
     */
    public ExternalControlManager(Context context, ForegroundNotificationController foreground) {
        this(context, foreground, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    private void setupBecomingNoisyBrodcastReceiver() {
        // Setup dynamic broadcast receiver for the Noisy Intent
        BroadcastReceiver mPlaybackControlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Pause playback through the service
                mContext.startService(PlaybackService.createPauseIntent(context));
            }
        };

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mContext.registerReceiver(mPlaybackControlReceiver, filter);
    }

    private RemoteControlClient initRemoteControlClient() {

        RemoteControlClient remoteControlClient = null;
        if (mAudioManager != null) {

            ComponentName mediaButtonEventReceiver = createMediaButtonEventReceiverComponentName();
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonEventReceiver);
            // The media-button broadcast is addressed explicitly to
            // PlaybackControlBroadcastReceiver, the same component that
            // startListeningToExternalButtons registers.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0);
            remoteControlClient = new RemoteControlClient(pendingIntent);
        }

        return remoteControlClient;
    }

    private ComponentName createMediaButtonEventReceiverComponentName() {
        return new ComponentName(mContext, PlaybackControlBroadcastReceiver.class.getName());
    }


    /**
     * Requests audio focus
     */
    public void requestAudioFocus() {
        Log.i(TAG, "requestAudioFocus: first abandon, then request");

        if (mAudioManager == null) {
            Log.w(TAG, "could not request audio focus because audio manager is null");
            return;
        }

        // Requests lasting focus on the music stream each time handlePlay runs. The result is only
        // logged, and playback continues even when the request is refused.
        int requestGranted = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (requestGranted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "audio focus request granted");
        } else {
            Log.d(TAG, "audio focus request failed");
        }
    }

    /**
     * Sets the remote control client metadata.
     *
     * @param track that is being displayed
     */
    private void editMetadata(Sound track) {
        Log.i(TAG, "editMetadata");

        if (mRemoteControlClient == null) {
            Log.w(TAG, "could not edit metadata because remote control client is null");
            return;
        }

        String soundName = track.name;
        String artistName = track.getArtistNamesString();

        // Update the remote controls
        mRemoteControlClient.editMetadata(false).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, soundName)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, artistName).apply();
    }

    /**
     * Sets the remote control client artwork.
     *
     * @param bitmap
     *            to be set as external album art. Can be <code>null</code>.
     */
    private void updateLockscreenBitmap(Bitmap bitmap) {
        Log.i(TAG, "updateLockscreenBitmap");

        if (mRemoteControlClient == null) {
            Log.w(TAG, "could not update lockscreen bitmap because remote control client is null");
            return;
        }

        // Also opened with false, so the title and artist set by editMetadata remain.
        mRemoteControlClient.editMetadata(false)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap)
                            .apply();
    }

    /**
     * Sets the remote control client flags.
     */
    private void setTransportControlFlags() {
        Log.i(TAG, "setTransportControlFlags");

        if (mRemoteControlClient == null) {
            Log.w(TAG, "could not set transport control flags because remote control client is null");
            return;
        }

        // Flags for the media transport control that this client supports.
        int transportControlFlags = RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;

        mRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    /**
     * PREPARE, PLAY_NEW and RESUME share handlePlay. Any other value, including null, does
     * nothing.
     */
    public void handlePlaybackAction(PlaybackAction playbackAction) {
        if (playbackAction == PlaybackAction.PREPARE) {
            handlePlay(playbackAction);
        } else if (playbackAction == PlaybackAction.PLAY_NEW) {
            handlePlay(playbackAction);
        } else if (playbackAction == PlaybackAction.RESUME) {
            handlePlay(playbackAction);
        } else if (playbackAction == PlaybackAction.PAUSE) {
            handlePause();
        } else if (playbackAction == PlaybackAction.STOP) {
            handleStop();
        }
    }

    protected void handlePlay(PlaybackAction playbackAction) {
        // The track comes from the database on every call rather than being passed in.
        Sound currentTrack = getCurrentTrack(mContext);
        if (currentTrack == null) {
            Log.w(TAG, "couldn't get current track, will not start external controls");
            return;
        }

        if (mRemoteControlClient != null) {
            // Must indicate to Android, that we are now playing
            if(playbackAction == PlaybackAction.PREPARE) {
                // PREPARE shows buffering and every other play action shows playing.
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
            }
            else {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
        }

        // Built with the cached artwork. Artwork is refreshed only on PREPARE, so PLAY_NEW and
        // RESUME reuse the cache, or show the placeholder if the URL does not match.
        showForegroundNotification(currentTrack, playbackAction);
        requestAudioFocus();

        editMetadata(currentTrack);
        setTransportControlFlags();

        // Registers the button receiver and the client again on every play action.
        startListeningToExternalButtons();

        if(playbackAction == PlaybackAction.PREPARE) {
            updateExternalArtwork(currentTrack, playbackAction);
        }
    }

    protected void handlePause() {
        // The paused state is set before the track lookup, so the client shows paused even when no
        // current track is found.
        if (mRemoteControlClient != null) {
            // Must indicate to Android, that we are now not playing
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }

        Sound currentTrack = getCurrentTrack(mContext);
        if (currentTrack == null) {
            Log.w(TAG, "couldn't get current track, will not start external controls");
            return;
        }

        showForegroundNotification(currentTrack, PlaybackAction.PAUSE);
    }

    protected void handleStop() {
        if (mRemoteControlClient != null) {
            // Must indicate to Android, that we are now not playing
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
        stopListeningToExternalButtons();
        // Cancelled so that a late result cannot post a notification again after stop. A cancelled
        // AsyncTask does not get onPostExecute.
        if(mUpdateExternalArtworkTask != null) {
            mUpdateExternalArtworkTask.cancel(true);
        }
        // Removes the notification as well, but the cached artwork fields are kept.
        mForegroundNotificationController.stopForeground(true);
    }

    private void startListeningToExternalButtons() {
        Log.i(TAG, "startListeningToExternalButtons");

        if (mAudioManager == null) {
            Log.w(TAG, "could not start listening to external buttons, audio manager is null");
            return;
        }

        ComponentName mediaButtonEventReceiver = createMediaButtonEventReceiverComponentName();
        mAudioManager.registerMediaButtonEventReceiver(mediaButtonEventReceiver);
        mAudioManager.registerRemoteControlClient(mRemoteControlClient);
    }

    private void stopListeningToExternalButtons() {
        if (mAudioManager != null) {
            mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
            ComponentName mediaButtonEventReceiver = createMediaButtonEventReceiverComponentName();
            mAudioManager.unregisterMediaButtonEventReceiver(mediaButtonEventReceiver);
        }
    }

    private void showForegroundNotification(Sound track, PlaybackAction playbackAction) {
        Notification notification = createNotification(mContext, track, playbackAction,
                                                       mCurrentNotificationAlbumArt, mCurrentNotificationImageUrl);
        // Each call passes the same id, so the notification shown is replaced and not duplicated.
        mForegroundNotificationController.startForeground(NOTIFICATION_ID, notification);
    }

    private void updateExternalArtwork(Sound sound, PlaybackAction playbackAction) {
        if(mUpdateExternalArtworkTask != null) {
            // Cancelling the older task keeps a previous track's artwork from arriving after the
            // newer track's.
            mUpdateExternalArtworkTask.cancel(true);
        }
        mUpdateExternalArtworkTask = new UpdateExternalArtworkTask(sound, playbackAction, mImageLoader);
        mUpdateExternalArtworkTask.execute();
    }

    private void updateNotificationBitmap(Sound sound, Bitmap bitmap, String imageUrl, PlaybackAction playbackAction) {
        Notification notification = createNotification(mContext, sound, playbackAction, bitmap, imageUrl);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The remote views already hold the bitmap. largeIcon is set on the built notification as
        // well.
        notification.largeIcon = bitmap;
        // notify with the foreground id updates the visible notification without calling
        // startForeground again.
        nm.notify(ExternalControlManager.NOTIFICATION_ID, notification);
    }

    protected static boolean isCurrentPlaying(Context context) {
        Sound currentTrack = BeatportDatabaseProvider.getCurrentTrack(context);
        // A missing track, or any state other than PLAYING or PREPARING, gives false. The states
        // are compared by their enum names.
        return currentTrack != null &&
               (currentTrack.playState.equals(BeatportDatabaseProvider.TrackPlayingState.PLAYING.name()) ||
                currentTrack.playState.equals(BeatportDatabaseProvider.TrackPlayingState.PREPARING.name()));

    }

    public static Sound getCurrentTrack(Context context) {
        return BeatportDatabaseProvider.getCurrentTrack(context);
    }

    private static Notification createNotification(Context context, Sound track, PlaybackAction playbackAction,
                                                   Bitmap bitmap, String imageUrl) {
        // PREPARE gets the system download icon and PAUSE gets ic_player_pause. PLAY_NEW, RESUME
        // and STOP keep ic_player_play.
        int playPauseDrawable = R.drawable.ic_player_play;

        if(playbackAction == PlaybackAction.PREPARE) {
            playPauseDrawable = android.R.drawable.stat_sys_download;
        }
        else if (playbackAction == PlaybackAction.PAUSE) {
            playPauseDrawable = R.drawable.ic_player_pause;
        }

        final Intent playerIntent = new Intent(context, LandingPageActivity.class);
        playerIntent.putExtra("EXTRA_open_player", true);
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the tap always carries the
        // open-player extra built here.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                                                0,
                                                                playerIntent,
                                                                PendingIntent.FLAG_CANCEL_CURRENT);

        final MusicNotificationRemoteView contentView = new MusicNotificationRemoteView(context.getPackageName(), R.layout.notification_music_layout);
        final MusicNotificationRemoteView bigContentView = new MusicNotificationRemoteView(context.getPackageName(), R.layout.notification_music_big_layout);
        // Example: if the cache holds track A's URL but the current track B has a different image
        // URL, both views get the placeholder until B's artwork task finishes. A recycled bitmap
        // also falls back to the placeholder.
        if(bitmap != null && !bitmap.isRecycled() && imageUrl != null && imageUrl.equals(track.getImageUrl())) {
            contentView.setImageViewBitmap(R.id.image, bitmap);
            bigContentView.setImageViewBitmap(R.id.image, bitmap);
        }
        else {
            contentView.setImageViewResource(R.id.image, R.drawable.placeholder_album);
            bigContentView.setImageViewResource(R.id.image, R.drawable.placeholder_album);
        }

        Notification notification = new NotificationCompat.Builder(context)
                                                          .setContent(contentView)
                                                          .setSmallIcon(playPauseDrawable)
                                                          .setContentIntent(contentIntent)
                                                          .setVisibility(Notification.VISIBILITY_PUBLIC)
                                                          .setOngoing(true)
                                                          .build();

        // bigContentView exists only from API 16, so older devices get the small layout alone.
        if (Build.VERSION.SDK_INT >= 16) {
            notification.bigContentView = bigContentView;
        }

        // Fills the track details into the same RemoteViews objects that the notification already
        // references.
        MusicNotificationRemoteView.updateTheNotifications(track, context, playbackAction, contentView, bigContentView);

        return notification;
    }

    public static enum PlaybackAction {
        PLAY_NEW, RESUME, PAUSE, PREPARE, STOP
    }

    /**
     * stopForeground's argument is true at every call in this class, which removes the
     * notification along with the foreground state.
     */
    public static interface ForegroundNotificationController {
        public void startForeground(int id, Notification notification);
        public void stopForeground(boolean b);
    }

    /**
     * May return null; the artwork task treats null as a failed load and logs IOException.
     */
    public static interface ImageLoader {
        public Bitmap load(Context context, String imageUrl) throws IOException;
    }

    /**
     * Affects only tasks created later, because each task captures its loader in its constructor.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Inner class: it reads the outer mContext in the background and writes the outer cache fields
     * in onPostExecute on the main thread.
     */
    class UpdateExternalArtworkTask extends AsyncTask<Object, Integer, Void> {
        private final Sound mSound;
        private final PlaybackAction mPlaybackAction;
        private final ImageLoader mImageLoader;
        private Bitmap mSmallBitmap;
        private Bitmap mBlurredBitmap;
        private String mImageUrl;

        public UpdateExternalArtworkTask(Sound sound, PlaybackAction playbackAction, ImageLoader imageLoader) {
            mSound = sound;
            mPlaybackAction = playbackAction;
            mImageLoader = imageLoader;
        }

        @Override
        protected Void doInBackground(Object... params) {
            if(mSound != null) {
                try {
                    mImageUrl = mSound.getImageUrl();
                    // A blocking load on the background thread.
                    Bitmap bitmap = mImageLoader.load(mContext, mImageUrl);

                    if(bitmap == null) {
                        Log.w(TAG, "an error occurred while loading bitmap");
                        return null;
                    }
                    // These cancellation checks let a superseded task stop before scaling and
                    // blurring.
                    if(isCancelled()) return null;

                    int artworkSize = mContext.getResources().getDimensionPixelSize(R.dimen.notification_artwork_size);
                    // Forces a square of artworkSize pixels without filtering, whatever size the
                    // loader returned.
                    bitmap = Bitmap.createScaledBitmap(bitmap, artworkSize, artworkSize, false);

                    if(bitmap == null) {
                        Log.w(TAG, "an error occurred while scaling bitmap");
                        return null;
                    }
                    if(isCancelled()) return null;

                    mSmallBitmap = bitmap;
                    final int blurAmount = mContext.getResources().getDimensionPixelOffset(R.dimen.notification_blur_amount);
                    // The blurred copy goes to the lock screen and the sharp small copy goes to
                    // the notification.
                    mBlurredBitmap = FastBlur.doBlur(bitmap, blurAmount, mContext);
                }
                catch (IOException e) {
                    Log.w(TAG, "error when fetching album artwork: " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Checked again here because cancellation can happen after doInBackground has
            // finished.
            if(isCancelled()) return;
            // Skipped when this URL is already cached, so a repeated PREPARE for the same image
            // does not redraw.
            if(mImageUrl != null && !mImageUrl.equals(mCurrentNotificationImageUrl)) {
                if(mBlurredBitmap != null) {
                    updateLockscreenBitmap(mBlurredBitmap);
                }
                if(mSmallBitmap != null) {
                    updateNotificationBitmap(mSound, mSmallBitmap, mImageUrl, mPlaybackAction);
                }

                // Remember the artwork shown for the current notification
                mCurrentNotificationAlbumArt = mSmallBitmap;
                mCurrentNotificationImageUrl = mImageUrl;
            }
        }
    }
}
