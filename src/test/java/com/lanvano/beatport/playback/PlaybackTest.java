/*
 * Drives PlaybackService inside Robolectric through its real intents, broadcasts, notification,
 * audio-focus listener and on-screen controls, against a StubServer whose /sounds collection is
 * fetched before each test. Helpers turn list positions into queue ids (queued) and read the
 * current track and state from BeatportDatabaseProvider. assertState waits until a state has held
 * over several polls with both neighbours prefetched, so the next command reaches a settled
 * player. Server effects are checked through the stub's received paths and play log. The screen
 * tests open activities and steer them by visible text, clicks and synthetic touch events.
 */
package com.lanvano.beatport.playback;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.playback.playerfragments.FullPlayerFragment;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseProvider.TrackPlayingState;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.widgets.JoystickControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.lanvano.beatport.host.Views.click;
import static com.lanvano.beatport.host.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a track and its list through PlaybackService against the stub's streams. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends HostTest {

    /**
     * The stub's /sounds collection, fetched again before each test; sound, queued and play all
     * resolve ids against it.
     */
    private SoundCollection sounds;

    @Before
    public void setUp() throws Exception {
        host.step();
        sounds = app.getNetworkManager()
                .getBeatportCollectionRelative("/sounds", false, null, SoundCollection.class);
    }

    /**
     * Linear search by id; an unknown id fails the test with the id as the message instead of
     * returning null.
     */
    private Sound sound(String id) {
        for (Sound s : sounds.getItems()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Hands the service the whole fetched list as the playlist, with the chosen sound as the
     * starting track, then blocks for up to 15 s until that track is steadily PLAYING.
     */
    private void play(String id) throws Exception {
        host.app.startService(PlaybackServiceIntentBuilder.createPlaylistIntent(host.app, sounds, sound(id)));
        assertState(id, TrackPlayingState.PLAYING);
    }

    /** The playable tracks in the order of the list, as the queue holds them. */
    private String queued(int index) {
        // Only playable sounds are kept, so index i matches the queue the service builds without
        // unplayable entries. Example: for a list 1010, 1011, 1012 where 1011 is unplayable,
        // queued(1) is 1012.
        List<String> ids = new ArrayList<>();
        for (Sound s : sounds.getItems()) {
            if (s.isPlayable()) {
                ids.add(s.id);
            }
        }
        // An index past the playable count throws IndexOutOfBoundsException rather than returning
        // null.
        return ids.get(index);
    }

    /** Waits until the track holds the state steadily (late player callbacks have landed) with its neighbours prefetched. */
    private void assertState(String id, TrackPlayingState state) throws Exception {
        // A one-element array lets the lambda carry a counter from one poll to the next, which a
        // captured local int cannot.
        int[] steady = {0};
        // Each poll where the state and the prefetch both hold adds one, and any poll where either
        // fails resets the counter to 0. Success therefore needs five passing polls in a row, so a
        // late callback that flips the state after one good poll still fails the wait.
        boolean held = host.runUntil(() -> (steady[0] = is(id, state) && prefetched() ? steady[0] + 1 : 0) >= 5, 15000);
        // The message reports the actual track, state and prefetch result at the time of failure.
        assertTrue(id + " " + state + " expected; was " + BeatportDatabaseProvider.getCurrentTrackId(host.app) + " "
                + BeatportDatabaseProvider.getCurrentTrackState(host.app) + ", prefetched " + prefetched(), held);
    }

    private boolean is(String id, TrackPlayingState state) {
        // Both the state and the current id must match; another track in the same state is a miss.
        return state == BeatportDatabaseProvider.getCurrentTrackState(host.app) && id.equals(BeatportDatabaseProvider.getCurrentTrackId(host.app));
    }

    /** The neighbours' players the service prefetched have prepared (as a listener would wait before the next tap). */
    private boolean prefetched() {
        // The service's private player manager is read by reflection, because only the per-track
        // players it holds show whether a prefetch has finished.
        MediaPlayerManager players = ReflectionHelpers.getField(service(), "mediaPlayerManager");
        // Either neighbour id may be null at an end of the queue; a null one is skipped rather
        // than counted as missing.
        for (String id : new String[]{BeatportDatabaseProvider.getNextTrackId(host.app), BeatportDatabaseProvider.getPreviousTrackId(host.app)}) {
            // A neighbour passes only if a player exists for it and has prepared; no player fails
            // the check just as a player still preparing does.
            if (id != null && !(players.hasPlaybackInterface(id) && players.getPlaybackInterface(id).isPrepared())) {
                return false;
            }
        }
        return true;
    }

    private PlaybackService service() {
        return host.service(PlaybackService.class);
    }

    private void broadcast(Intent intent) throws Exception {
        // Sends the intent and steps the host once; callers still wait for the resulting state
        // with assertState.
        host.app.sendBroadcast(intent);
        host.step();
    }

    private Intent mediaButton(int keyCode) {
        // Only an ACTION_UP key event goes into the extra; no matching ACTION_DOWN is sent.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The track's list is queued without the unstreamable 1011, its stream URL fetched, and it plays. */
    @Test
    public void playTrackQueuesItsListAndPlaysTheStream() throws Exception {
        // Starts at the second playable track, so both a previous and a next neighbour exist.
        play(queued(1));
        List<String> queue = BeatportDatabaseProvider.getPlaylistCollectionTrackIds(host.app);
        // The queue length equals the playable count of the stub's list, and the absence of 1011
        // shows the unplayable entry is filtered out rather than queued.
        assertEquals(11, queue.size());
        assertFalse(queue.contains("1011"));
        // Each track's stream URL is requested at /sounds/<id>/stream, so the received paths show
        // which tracks were fetched.
        assertTrue(host.server.receivedPaths().contains("/sounds/" + queued(1) + "/stream"));
        // Its neighbours are prefetched (the setting is on by default).
        assertTrue(host.server.receivedPaths().containsAll(Arrays.asList("/sounds/" + queued(0) + "/stream", "/sounds/" + queued(2) + "/stream")));
        assertTrue(service().isPlaying());
    }

    private List<String> queueOrder() {
        List<String> ids = new ArrayList<>();
        // Reads the queue position by position from the provider, giving the order the service is
        // currently using.
        for (int i = 0; i < BeatportDatabaseProvider.getQueueCount(host.app); i++) {
            ids.add(BeatportDatabaseProvider.getTrackAtPosition(host.app, i).id);
        }
        return ids;
    }

    /** Shuffle reorders the queue and is remembered, unshuffle restores it; repeat replays the finished track. */
    @Test
    public void shuffleAndRepeat() throws Exception {
        // The data source must equal the URL the player gets for the first queued track;
        // MediaInfo(1500, 100) makes that stream 1500 ms long with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.server.baseUrl() + "/media/audio/" + queued(0) + ".wav"),
                new ShadowMediaPlayer.MediaInfo(1500, 100));
        // Repeat goes on before playback starts, so the first track loops instead of advancing;
        // the wait reads the preference the toggle saves.
        host.app.startService(PlaybackServiceIntentBuilder.createToggleRepeatIntent(host.app));
        assertTrue(host.runUntil(() -> SharedPreferencesUtils.loadPlaybackConfigRepeat(host.app), 5000));
        play(queued(0));
        // The unshuffled order, captured while shuffle is still off.
        List<String> order = queueOrder();
        host.app.startService(PlaybackServiceIntentBuilder.createToggleShuffleIntent(host.app));
        assertTrue(host.runUntil(() -> SharedPreferencesUtils.loadPlaybackConfigShuffle(host.app), 5000));
        assertNotEquals(order, queueOrder());
        // The 1.5 s track ends and, with repeat on, starts again instead of moving on.
        assertTrue(host.runUntil(() -> count(host.server.plays(), "play sound=" + queued(0)) == 2, 15000));
        assertEquals(queued(0), BeatportDatabaseProvider.getCurrentTrackId(host.app));
        host.app.startService(PlaybackServiceIntentBuilder.createToggleShuffleIntent(host.app));
        assertTrue(host.runUntil(() -> !SharedPreferencesUtils.loadPlaybackConfigShuffle(host.app), 5000));
        // Unshuffling restores the exact earlier order, not only the same set of tracks.
        assertEquals(order, queueOrder());
    }

    private static int count(List<String> lines, String prefix) {
        int n = 0;
        for (String line : lines) {
            // The trailing space keeps the prefix exact: a search for "play sound=101" does not
            // also count a line for "play sound=1010".
            if (line.startsWith(prefix + " ")) {
                n++;
            }
        }
        return n;
    }

    /** The notification as shown: the service's foreground one, replaced in place once the artwork has loaded. */
    private Notification notification() {
        // The service's last foreground notification, and the one it posted under id 1 through
        // NotificationManager.
        Notification fg = shadowOf(service()).getLastForegroundNotification();
        Notification posted = shadowOf((NotificationManager) service().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The newer of the two by its when field is the one on screen; a tie picks the posted one.
        // When nothing is posted, the foreground one is returned, so callers first wait for it to
        // exist.
        return posted != null && posted.when >= fg.when ? posted : fg;
    }

    private View notificationView() {
        // Inflates the expanded RemoteViews under a throwaway FrameLayout parent, so its views can
        // be searched and clicked.
        return notification().bigContentView.apply(host.app, new FrameLayout(host.app));
    }

    /** Taps a button once the notification shows the track in the given state (each rebuild replaces its intents). */
    private void tapInNotification(int button, String id, int stateIcon) throws Exception {
        // Waits for both the state icon and the track name in text2. A click made before the
        // matching rebuild could fire the intents of an older notification.
        assertTrue(host.runUntil(() -> notification().icon == stateIcon && sound(id).name.equals(
                ((TextView) notificationView().findViewById(android.R.id.text2)).getText().toString()), 5000));
        // A freshly inflated view of the current notification, so the click fires that version's
        // intents.
        notificationView().findViewById(button).performClick();
    }

    /** A foreground notification names the track and opens the player; its buttons skip, pause, resume and close. */
    @Test
    public void notificationAndItsButtons() throws Exception {
        play(queued(1));
        assertTrue(host.runUntil(() -> shadowOf(service()).getLastForegroundNotification() != null, 5000));
        // The content PendingIntent's shadow exposes the Intent it wraps.
        Intent content = shadowOf(notification().contentIntent).getSavedIntent();
        assertTrue(content.getBooleanExtra(BaseActivity.EXTRA_OPEN_PLAYER, false));

        // The icon shows the current state rather than the button's action: ic_player_play while
        // playing and ic_player_pause while paused, as the play/pause taps below show.
        tapInNotification(R.id.next_button, queued(1), R.drawable.ic_player_play);
        assertState(queued(2), TrackPlayingState.PLAYING);
        tapInNotification(R.id.previous_button, queued(2), R.drawable.ic_player_play);
        assertState(queued(1), TrackPlayingState.PLAYING);
        tapInNotification(R.id.play_pause_button, queued(1), R.drawable.ic_player_play);
        assertState(queued(1), TrackPlayingState.PAUSED);
        tapInNotification(R.id.play_pause_button, queued(1), R.drawable.ic_player_pause);
        assertState(queued(1), TrackPlayingState.PLAYING);
        tapInNotification(android.R.id.closeButton, queued(1), R.drawable.ic_player_play);
        // Close has to stop playback and also take the service out of the foreground; both are
        // checked as one condition within 10 s.
        assertTrue(host.runUntil(() -> BeatportDatabaseProvider.getCurrentTrackState(host.app) == TrackPlayingState.STOPPED
                && shadowOf(service()).isForegroundStopped(), 10000));
        assertFalse(service().isPlaying());
    }

    /** Media keys and the headset hook (single press toggles, a quick double press skips). */
    @Test
    public void mediaButtonsAndHeadsetHook() throws Exception {
        play(queued(1));
        // Each key is followed by assertState, so the next key reaches a settled player.
        broadcast(mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertState(queued(2), TrackPlayingState.PLAYING);
        broadcast(mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertState(queued(1), TrackPlayingState.PLAYING);
        broadcast(mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertState(queued(1), TrackPlayingState.PAUSED);
        // One press of the headset hook while paused resumes playback.
        broadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        assertState(queued(1), TrackPlayingState.PLAYING);
        // Waiting the full threshold keeps the next press from pairing with the earlier one into a
        // double press.
        host.runFor(PlaybackControlBroadcastReceiver.DOUBLE_CLICK_THRESHOLD);
        broadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        assertTrue(host.runUntil(() -> is(queued(1), TrackPlayingState.PAUSED), 5000));
        // A double press, both presses within the threshold of the receiver's (wall) clock: the
        // first toggles, the second skips.
        host.runFor(PlaybackControlBroadcastReceiver.DOUBLE_CLICK_THRESHOLD);
        // Two broadcasts with no wait between them, so the second falls within the threshold.
        // Trace: the track is PAUSED, the first press resumes it, and the second skips to
        // queued(2), which then plays.
        broadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        broadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        assertState(queued(2), TrackPlayingState.PLAYING);
    }

    /** Focus loss pauses, regaining resumes, ducking fades down, unplugging headphones pauses. */
    @Test
    public void audioFocusAndBecomingNoisy() throws Exception {
        play(queued(1));
        AudioManager am = (AudioManager) service().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(host.runUntil(() -> shadowOf(am).getLastAudioFocusRequest() != null, 5000));
        // The listener the service passed in its last focus request; calling it directly stands in
        // for the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // The service's active player, cast to MediaPlayer so its shadow's volume can be read.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) service().mPlayer);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume over time, so the wait polls until the left channel drops
        // below 0.25.
        assertTrue(host.runUntil(() -> player.getLeftVolume() < 0.25f, 5000));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertState(queued(1), TrackPlayingState.PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertState(queued(1), TrackPlayingState.PLAYING);
        // After focus returns, the volume has to climb back to at least 0.99.
        assertTrue(host.runUntil(() -> player.getLeftVolume() >= 0.99f, 5000));
        // ACTION_AUDIO_BECOMING_NOISY is the platform broadcast sent when audio output is about to
        // switch away from headphones.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertState(queued(1), TrackPlayingState.PAUSED);
    }

    /**
     * Each play's start and end are posted; while the server is away they stay queued and
     * go out in order once it is back. The neighbour whose prefetch failed meanwhile still plays.
     */
    @Test
    public void playCountsArePostedQueuedAndRetried() throws Exception {
        play(queued(1));
        // One play line for the first track shows that plays are posted while the server is up.
        assertTrue(host.runUntil(() -> count(host.server.plays(), "play sound=" + queued(1)) == 1, 10000));
        host.server.stop();
        // Skips to queued(2) while the server is down; its stream was prefetched earlier, so it
        // still plays, but its start cannot be posted.
        host.app.startService(PlaybackServiceIntentBuilder.createPlayNextIntent(host.app));
        assertTrue(host.runUntil(() -> is(queued(2), TrackPlayingState.PLAYING), 10000));
        // Half a second offline, so the prefetch of the new neighbour queued(3) can fail before
        // the server returns.
        host.runFor(500);
        // A new stub on the same port is reached through the same base URL, and it starts with an
        // empty log.
        StubServer back = StubServer.start(host.server.port());
        try {
            // Skips to queued(3), whose offline prefetch failed, so it must still reach PLAYING.
            host.app.startService(PlaybackServiceIntentBuilder.createPlayNextIntent(host.app));
            assertState(queued(3), TrackPlayingState.PLAYING);
            // Exactly three lines, in order: queued(2)'s play and its end event, held from the
            // offline period, then queued(3)'s play.
            assertTrue(host.runUntil(() -> back.plays().size() == 3, 10000));
            assertTrue(back.plays().get(0).startsWith("play sound=" + queued(2) + " "));
            assertTrue(back.plays().get(1).startsWith("event sound=" + queued(2) + " "));
            assertTrue(back.plays().get(2).startsWith("play sound=" + queued(3) + " "));
            // queued(1)'s end, which happened while offline, also reaches the new server as a
            // request to its play's events path; the pattern accepts any play id segment.
            assertTrue(back.receivedPaths().toString().matches(".*/sounds/" + queued(1) + "/plays/[^/]+/events.*"));
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            back.stop();
        }
    }

    // ---- the screens: a track row, the mini player, the full player, its queue and track info

    /** A finger put on the joystick's centre, moved by (dx, dy) times a long reach, and lifted. */
    private void swipe(JoystickControl joystick, int dx, int dy) throws Exception {
        // The joystick's centre is held in private fields, read here by reflection.
        float x = ReflectionHelpers.getField(joystick, "centerX");
        float y = ReflectionHelpers.getField(joystick, "centerY");
        // Twice the motion threshold, so the move clearly passes it. Example: a threshold of 40 px
        // gives a reach of 80, and swipe(j, 0, -1) moves 80 px up, since screen y grows downward.
        float reach = joystick.getResources().getDimensionPixelOffset(R.dimen.joystick_motion_threshold) * 2;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time and are spaced 50 ms apart, forming a single
        // gesture.
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx * reach, y + dy * reach, 0));
        joystick.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx * reach, y + dy * reach, 0));
        host.step();
    }

    private static FullPlayerFragment fullPlayer(Activity activity) {
        // Looked up by a tag from a string resource; the result is null until the fragment is
        // added, so callers poll.
        return (FullPlayerFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.full_player_fragment_tag));
    }

    private String at(int position) {
        // The queue at a position; after a row tap this follows that section's order, not the
        // order of the /sounds list.
        return BeatportDatabaseProvider.getTrackAtPosition(host.app, position).id;
    }

    /** In the chart opened from the main screen, a row of a track that cannot be streamed explains why in a dialog and plays nothing. */
    @Test
    @Config(qualifiers = "w360dp-h6000dp")
    public void aTrackThatCannotBeStreamedShowsTheNotPlayableDialog() throws Exception {
        Activity landing = host.open(new Intent(host.app, LandingPageActivity.class));
        // The landing content loads asynchronously, so the test waits up to 15 s for a known row.
        assertTrue(host.runUntil(() -> text(landing.getWindow().getDecorView(), "Kodiak Radio 12") != null, 15000));
        click(text(landing.getWindow().getDecorView(), "See All"));
        // host.current() differs from landing once the See All screen has opened.
        assertTrue(host.runUntil(() -> host.current() != landing && text(host.current().getWindow().getDecorView(), "Unreleased Dub") != null, 15000));
        click(text(host.current().getWindow().getDecorView(), "Unreleased Dub"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.app.getString(R.string.Track_Unavailable_To_Stream),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // An empty queue shows that the tap started no playlist.
        assertEquals(0, BeatportDatabaseProvider.getQueueCount(host.app));
    }

    /** A track row plays its section; the mini player shows it and its joystick skips, goes back, pauses and opens the player. */
    @Test
    @Config(qualifiers = "w360dp-h6000dp")
    public void trackRowPlaysAndTheMiniPlayerSteersIt() throws Exception {
        Activity landing = host.open(new Intent(host.app, LandingPageActivity.class));
        assertTrue(host.runUntil(() -> text(landing.getWindow().getDecorView(), "Kodiak Radio 12") != null, 15000));
        click(text(landing.getWindow().getDecorView(), "Kodiak Radio 12"));
        // Tapping the row starts 1010 and queues its section.
        assertState("1010", TrackPlayingState.PLAYING);
        View mini = landing.findViewById(R.id.mini_player_fragment);
        assertEquals("Kodiak Radio 12", ((TextView) mini.findViewById(R.id.song_name)).getText().toString());

        JoystickControl joystick = (JoystickControl) mini.findViewById(R.id.floating_action);
        // An upward swipe skips to the next track, at(1).
        swipe(joystick, 0, -1);
        assertState(at(1), TrackPlayingState.PLAYING);
        assertTrue(host.runUntil(() -> sound(at(1)).name.equals(((TextView) mini.findViewById(R.id.song_name)).getText().toString()), 5000));
        // A leftward swipe goes back to 1010.
        swipe(joystick, -1, 0);
        assertState("1010", TrackPlayingState.PLAYING);
        // An up-left diagonal pauses it.
        swipe(joystick, -1, -1);
        assertState("1010", TrackPlayingState.PAUSED);

        // A plain tap opens the full player.
        click(joystick);
        assertTrue(host.runUntil(() -> fullPlayer(landing) != null, 5000));

        // A chart's See All screen has them too: a track played there shows in its mini player, whose tap opens the player there.
        click(text(landing.getWindow().getDecorView(), "See All"));
        assertTrue(host.runUntil(() -> host.current() != landing && text(host.current().getWindow().getDecorView(), "Night Drive") != null, 15000));
        BaseActivity chart = (BaseActivity) host.current();
        click(text(chart.getWindow().getDecorView(), "Night Drive"));
        assertState("1001", TrackPlayingState.PLAYING);
        View chartMini = chart.findViewById(R.id.mini_player_fragment);
        assertTrue(host.runUntil(() -> "Night Drive".contentEquals(((TextView) chartMini.findViewById(R.id.song_name)).getText()), 5000));
        click(chartMini.findViewById(R.id.floating_action));
        assertTrue(host.runUntil(() -> fullPlayer(chart) != null, 5000));
    }

    /** The notification opens the full player; play/pause, shuffle and repeat, the queue (tap to play) and track info with its buy link. */
    @Test
    @Config(qualifiers = "w360dp-h6000dp")
    public void fullPlayerWithQueueAndTrackInfo() throws Exception {
        play(queued(1));
        assertTrue(host.runUntil(() -> shadowOf(service()).getLastForegroundNotification() != null, 5000));
        // The content intent carries EXTRA_OPEN_PLAYER, so the opened activity shows the full
        // player.
        BaseActivity activity = (BaseActivity) host.open(shadowOf(notification().contentIntent).getSavedIntent());
        assertTrue(host.runUntil(() -> fullPlayer(activity) != null, 10000));
        View player = activity.findViewById(R.id.sliding_top_container);
        assertTrue(host.runUntil(() -> text(player, sound(queued(1)).name) != null, 5000));

        click(player.findViewById(R.id.play_pause_button));
        assertState(queued(1), TrackPlayingState.PAUSED);
        click(player.findViewById(R.id.play_pause_button));
        assertState(queued(1), TrackPlayingState.PLAYING);
        click(player.findViewById(R.id.shuffle_button));
        assertTrue(host.runUntil(() -> SharedPreferencesUtils.loadPlaybackConfigShuffle(host.app), 5000));
        click(player.findViewById(R.id.repeat_button));
        assertTrue(host.runUntil(() -> SharedPreferencesUtils.loadPlaybackConfigRepeat(host.app), 5000));

        // Seek: a touch halfway along the waveform moves playback to the middle of the track.
        View bar = ((ViewGroup) player.findViewById(R.id.waveform)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        // The check asks for at least a third of the duration rather than an exact half. Example:
        // a 300000 ms track passes once the position reaches 100000 ms.
        assertTrue(host.runUntil(() -> service().mPlayer.getCurrentPosition() >= sound(queued(1)).duration / 3, 5000));

        // This item shows the queue in the player's fragment container.
        click(player.findViewById(R.id.secondary_action_item));
        // Takes the track at position 0 unless it is the one playing, in which case it takes
        // position 1.
        String other = at(0).equals(queued(1)) ? at(1) : at(0);
        assertTrue(host.runUntil(() -> text(player.findViewById(R.id.player_fragment_container), sound(other).name) != null, 5000));
        ListView queue = (ListView) player.findViewById(android.R.id.list);
        View row = text(queue, sound(other).name);
        // text returns the inner view, so the code climbs until it reaches the ListView's direct
        // child, which getPositionForView needs.
        while (row.getParent() != queue) {
            row = (View) row.getParent();
        }
        int position = queue.getPositionForView(row);
        // Passes the row, its position and its adapter id, as a user's tap on the row would.
        queue.performItemClick(row, position, queue.getItemIdAtPosition(position));
        assertState(other, TrackPlayingState.PLAYING);
    }

    /** A tap on the player's card shows the track's details, artists and a buy button that opens the shop page in a custom tab. */
    @Test
    @Config(qualifiers = "w360dp-h6000dp")
    public void trackInfoShowsTheTrackAndItsBuyLink() throws Exception {
        // 1001 is played directly by id; play only needs it in the fetched list.
        play("1001");
        assertTrue(host.runUntil(() -> shadowOf(service()).getLastForegroundNotification() != null, 5000));
        BaseActivity activity = (BaseActivity) host.open(shadowOf(notification().contentIntent).getSavedIntent());
        assertTrue(host.runUntil(() -> fullPlayer(activity) != null && text(activity.findViewById(R.id.tracks_pager), "Night Drive") != null, 10000));
        // Tapping the card in the tracks pager shows the track info in the player's fragment
        // container.
        click(text(activity.findViewById(R.id.tracks_pager), "Night Drive"));
        View info = activity.findViewById(R.id.player_fragment_container);
        assertTrue(host.runUntil(() -> info.findViewById(R.id.buy_button_container) != null && info.findViewById(R.id.buy_button_container).isShown(), 10000));
        assertEquals("Night Drive", ((TextView) info.findViewById(R.id.song_name)).getText().toString());
        // A nonzero alpha means the subtitle text is not fully transparent.
        assertTrue(Color.alpha(((TextView) info.findViewById(R.id.track_info_subtitle)).getCurrentTextColor()) > 0); // the headings show
        assertNotNull(text(info.findViewById(R.id.horizontal_listview), "Nightshift"));
        info.findViewById(R.id.buy_button).performClick();
        // Runs main-looper work posted within the next second, so the delayed start of the tab can
        // happen before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns the earliest started activity not yet read.
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://shop.example.com/track/7001", web.getDataString());
    }
}
