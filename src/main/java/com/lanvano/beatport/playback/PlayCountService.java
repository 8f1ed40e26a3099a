/*
 * Queues play reports and play start and end events, persists the queue through
 * SharedPreferencesUtils, and sends the entries in order as the network calls succeed. Callers
 * start the service with an intent from one of the static factories. onHandleIntent appends a new
 * entry unless it repeats the last one, saves the queue, then tries to flush everything. A start
 * event yields a session id that is kept in memory and in preferences until the matching end event
 * is sent with it. A failed send stops the flush, leaving that entry and all later ones queued for
 * the next intent or retry.
 */
package com.lanvano.beatport.playback;

import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.serviceutils.ClearableIntentService;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

/**
 * {@link ClearableIntentService} that persistently keeps track of pending play reports locally,
 * so that sending play and play event reports does not depend on the network state.
 */
public class PlayCountService extends ClearableIntentService {

    private static final String SOUND_ID_EXTRA_KEY = "EXTRA_SOUND_ID";
    private static final String RETRY_EXTRA_KEY = "EXTRA_RETRY";
    private static final String POSITION_EXTRA_KEY = "EXTRA_POSITION";
    private static final String DURATION_EXTRA_KEY = "EXTRA_DURATION";
    private static final String EVENT_TYPE_EXTRA_KEY = "EXTRA_EVENT_TYPE";
    private static final String UNREPORTED_PLAYS_PREFERENCE_KEY = "PREFERENCE_UNREPORTED_PLAYS";
    private static final String CURRENT_PLAY_SESSION_PREFERENCE_KEY
            = "PREFERENCE_CURRENT_PLAY_SESSION";

    private static final String TAG = PlayCountService.class.getSimpleName();

    /**
     * Gson TypeToken that captures the full generic list type, so loading the saved queue keeps
     * PlayCountEntry as the element type.
     */
    public final static Type TYPE = new TypeToken<CopyOnWriteArrayList<PlayCountEntry>>(){}.getType();

    /** play events that still need to be reported */
    private CopyOnWriteArrayList<PlayCountEntry> unreportedPlays;

    protected NetworkManager mNetworkManager;

    /**
     * Session id from the last successful start post; the end post needs it, and onCreate restores
     * it.
     */
    private String currentPlaySession = null;

    public PlayCountService() {
        super(PlayCountService.class.getSimpleName());
    }

    public static Intent createPlayReportIntent(Context context, String soundId) {
        Intent intent = new Intent(context, PlayCountService.class);
        intent.putExtra(SOUND_ID_EXTRA_KEY, soundId);
        // A plain play report carries no position or duration, so the handler falls back to its
        // defaults of -1 and 0.
        intent.putExtra(EVENT_TYPE_EXTRA_KEY, PlayEventType.EVENT_NONE);
        return intent;
    }

    public static Intent createPlayStartEventReport(Context context, String soundId, int position) {
        Intent intent = new Intent(context, PlayCountService.class);
        intent.putExtra(SOUND_ID_EXTRA_KEY, soundId);
        intent.putExtra(POSITION_EXTRA_KEY, position);
        intent.putExtra(EVENT_TYPE_EXTRA_KEY, PlayEventType.EVENT_START);
        return intent;
    }

    public static Intent createPlayStopEventReport(Context context, String soundId, int position, long duration) {
        Intent intent = new Intent(context, PlayCountService.class);
        intent.putExtra(SOUND_ID_EXTRA_KEY, soundId);
        intent.putExtra(POSITION_EXTRA_KEY, position);
        intent.putExtra(DURATION_EXTRA_KEY, duration);
        intent.putExtra(EVENT_TYPE_EXTRA_KEY, PlayEventType.EVENT_END);
        return intent;
    }

    public static Intent createRetryIntent(Context context) {
        Intent intent = new Intent(context, PlayCountService.class);
        // Carries only the retry flag, so onHandleIntent queues nothing and just flushes the
        // pending entries.
        intent.putExtra(RETRY_EXTRA_KEY, true);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNetworkManager = ((BeatportApplication)getApplicationContext()).getNetworkManager();


        // Restores the queue and session saved by an earlier instance of the service; the queue
        // can come back null, which is handled below.
        unreportedPlays = (CopyOnWriteArrayList<PlayCountEntry>) SharedPreferencesUtils.loadObject(getApplicationContext(), UNREPORTED_PLAYS_PREFERENCE_KEY, TYPE);
        currentPlaySession = (String) SharedPreferencesUtils.loadObject(getApplicationContext(), CURRENT_PLAY_SESSION_PREFERENCE_KEY, String.class);

        if (unreportedPlays == null) {
            Log.d(TAG, "Creating new play count ReportList");
            unreportedPlays = new CopyOnWriteArrayList<>();
        } else {
            Log.d(TAG, "Loaded " + unreportedPlays.size() + " unreported plays");
        }

    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        if(intent != null) {
            boolean isRetryIntent = intent.getBooleanExtra(RETRY_EXTRA_KEY, false);
            if(!isRetryIntent) {
                String soundId = intent.getStringExtra(SOUND_ID_EXTRA_KEY);
                int position = intent.getIntExtra(POSITION_EXTRA_KEY, -1);
                long duration = intent.getLongExtra(DURATION_EXTRA_KEY, 0);
                String eventType = intent.getStringExtra(EVENT_TYPE_EXTRA_KEY);

                if (soundId != null && !soundId.isEmpty()) {
                    // Skip an event that repeats the last queued one
                    if (unreportedPlays.size() > 0) {
                        PlayCountEntry lastEntry = unreportedPlays.get(unreportedPlays.size() - 1);
                        // Only the id and type are compared, so a second start for the same sound
                        // right after a first start is dropped. The early return also skips the
                        // flush.
                        if (lastEntry.soundId.equals(soundId) && lastEntry.eventType.equals(eventType)) {
                            return;
                        }
                    }

                    PlayCountEntry playCountEntry = new PlayCountEntry();
                    playCountEntry.soundId = soundId;
                    playCountEntry.position = position;
                    playCountEntry.duration = duration;
                    playCountEntry.eventType = eventType;

                    unreportedPlays.add(playCountEntry);

                    // The queue is saved right after the add, so the entry survives if the process
                    // dies before it is reported.
                    SharedPreferencesUtils.saveObject(getApplicationContext(), UNREPORTED_PLAYS_PREFERENCE_KEY, unreportedPlays);
                }
            }
            // Reached for retry intents and for every non-duplicate intent, including ones without
            // a sound id; a duplicate has already returned.
            reportPendingEvents();
        }
    }

    @Override
    protected int getPriority() {
        return 10;
    }

    private void reportPendingEvents() {
        try {
            // CopyOnWriteArrayList iterates over a snapshot, so removing a sent entry inside the
            // loop neither throws nor skips any element.
            for (PlayCountEntry playCountEntry : unreportedPlays) {
                if (playCountEntry == null) {
                    continue;
                }
                // For a start event, a non-null session id means success; a null id stops the
                // flush so that later entries keep their order.
                if (PlayEventType.EVENT_START.equals(playCountEntry.eventType)) {
                    currentPlaySession = mNetworkManager.postStartEvent(playCountEntry.soundId, playCountEntry.position);
                    if (currentPlaySession != null) {
                        unreportedPlays.remove(playCountEntry);
                        SharedPreferencesUtils.saveObject(getApplicationContext(), UNREPORTED_PLAYS_PREFERENCE_KEY, unreportedPlays);
                        SharedPreferencesUtils.saveObject(getApplicationContext(), CURRENT_PLAY_SESSION_PREFERENCE_KEY, currentPlaySession);
                    } else {
                        break;
                    }
                } else if (PlayEventType.EVENT_END.equals(playCountEntry.eventType)) {
                    // Without a session, the end entry stays queued and the loop moves on to the
                    // next entry.
                    if (currentPlaySession != null) {
                        // With the queue [start A, end A], the start post returns session s and
                        // both queue and session are saved. The end post is then sent with s,
                        // after which the session is cleared and the queue emptied.
                        if (mNetworkManager.postEvent(PlayEventType.EVENT_END, playCountEntry.soundId, currentPlaySession, playCountEntry.position, playCountEntry.duration)) {
                            currentPlaySession = null;
                            unreportedPlays.remove(playCountEntry);
                            SharedPreferencesUtils.saveObject(getApplicationContext(), UNREPORTED_PLAYS_PREFERENCE_KEY, unreportedPlays);
                            SharedPreferencesUtils.clearCurrentPlaySession(getApplicationContext(), CURRENT_PLAY_SESSION_PREFERENCE_KEY);
                        } else {
                            break;
                        }
                    }
                } else if (((BeatportApplication) getApplication()).getNetworkManager().postSongPlay(playCountEntry.soundId)) {
                    unreportedPlays.remove(playCountEntry);
                    SharedPreferencesUtils.saveObject(getApplicationContext(), UNREPORTED_PLAYS_PREFERENCE_KEY, unreportedPlays);
                } else {
                    break;
                }
            }
        } catch (AccessManager.AccessException exception)   {
            // unreported entries stay queued for a later retry
        } catch (InterruptedException interruptedException) {
            // unreported entries stay queued for a later retry
        } catch (ExecutionException executionException) {
            // unreported entries stay queued for a later retry
        }
        Log.d(TAG, unreportedPlays.size() + " unreported plays");
    }

    /**
     * Internal play count and track complete object stored in list.
     */
    class PlayCountEntry {
        public String soundId;
        public int position;
        public long duration;
        public String eventType;

        private PlayCountEntry() {}
    }

    /**
     * String tags stored in each entry and compared with equals to choose which send path the
     * entry takes.
     */
    static class PlayEventType {
        public static final String EVENT_START = "start";
        public static final String EVENT_END = "end";
        public static final String EVENT_NONE = "";
    }

}
