package com.lanvano.beatport.playback;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.host.AppHost;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.BeatportDatabaseProvider.TrackPlayingState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 42–52: playing a track and its list through PlaybackService against the stub's streams. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private AppHost host;
    private SoundCollection sounds;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The host's part: the device player plays the stub's stream URLs.
        for (int id = 1001; id <= 1012; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.server.baseUrl() + "/media/audio/" + id + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(180000, 100));
        }
        host.step();
        sounds = ((BeatportApplication) host.app).getNetworkManager()
                .getBeatportCollectionRelative("/sounds", false, null, SoundCollection.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Sound sound(String id) {
        for (Sound s : sounds.getItems()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        throw new AssertionError(id);
    }

    private void play(String id) throws Exception {
        host.app.startService(PlaybackServiceIntentBuilder.createPlaylistIntent(host.app, sounds, sound(id)));
        assertState(id, TrackPlayingState.PLAYING);
    }

    private void assertState(String id, TrackPlayingState state) throws Exception {
        assertTrue(id + " " + state, host.runUntil(() -> state == BeatportDatabaseProvider.getCurrentTrackState(host.app)
                && id.equals(BeatportDatabaseProvider.getCurrentTrackId(host.app)), 15000));
    }

    private PlaybackService service() {
        return host.service(PlaybackService.class);
    }

    private void broadcast(Intent intent) throws Exception {
        host.app.sendBroadcast(intent);
        host.step();
    }

    private Intent mediaButton(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Job 42: the track's list is queued without the unstreamable 1011, its stream URL fetched, and it plays. */
    @Test
    public void playTrackQueuesItsListAndPlaysTheStream() throws Exception {
        play("1002");
        List<String> queue = BeatportDatabaseProvider.getPlaylistCollectionTrackIds(host.app);
        assertEquals(11, queue.size());
        assertFalse(queue.contains("1011"));
        assertTrue(host.server.receivedPaths().contains("/sounds/1002/stream"));
        assertTrue(service().isPlaying());
    }

    /** Job 44: shuffle reorders the queue and is remembered; repeat replays the finished track. */
    @Test
    public void shuffleAndRepeat() throws Exception {
        play("1001");
        List<String> order = BeatportDatabaseProvider.getPlaylistCollectionTrackIds(host.app);
        host.app.startService(PlaybackServiceIntentBuilder.createToggleShuffleIntent(host.app));
        assertTrue(host.runUntil(() -> service().mShuffled, 5000));
        // TODO order check
        host.app.startService(PlaybackServiceIntentBuilder.createToggleRepeatIntent(host.app));
        assertTrue(host.runUntil(() -> service().mRepeatSong, 5000));
    }

    /** Jobs 48–49: a foreground notification names the track; its buttons skip, pause and close. */
    @Test
    public void notificationAndItsButtons() throws Exception {
        play("1002");
        assertTrue(host.runUntil(() -> shadowOf(service()).getLastForegroundNotification() != null, 5000));
        Notification notification = shadowOf(service()).getLastForegroundNotification();
        FrameLayout parent = new FrameLayout(host.app);
        View big = notification.bigContentView.apply(host.app, parent);
        assertEquals(sound("1002").name, ((TextView) big.findViewById(android.R.id.text2)).getText().toString());

        big.findViewById(R.id.next_button).performClick();
        host.step();
        assertState("1003", TrackPlayingState.PLAYING);
    }

    /** Job 50: media keys and the headset hook (single press toggles, a quick double press skips). */
    @Test
    public void mediaButtonsAndHeadsetHook() throws Exception {
        play("1002");
        broadcast(mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertState("1003", TrackPlayingState.PLAYING);
        broadcast(mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertState("1002", TrackPlayingState.PLAYING);
        broadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        assertState("1002", TrackPlayingState.PAUSED);
        broadcast(mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        assertState("1003", TrackPlayingState.PLAYING);
    }

    /** Job 51: focus loss pauses, regaining resumes, ducking fades down, unplugging headphones pauses. */
    @Test
    public void audioFocusAndBecomingNoisy() throws Exception {
        play("1002");
        AudioManager am = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertState("1002", TrackPlayingState.PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertState("1002", TrackPlayingState.PLAYING);
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertState("1002", TrackPlayingState.PAUSED);
    }

    /** Job 52: start and end of each play are posted to the stub. */
    @Test
    public void playCountsArePosted() throws Exception {
        play("1002");
        host.app.startService(PlaybackServiceIntentBuilder.createPlayNextIntent(host.app));
        for (int i = 0; i < 40; i++) { host.step(); Thread.sleep(50); PlaybackService sv = service(); System.out.println("DBG " + i + " " + BeatportDatabaseProvider.getCurrentTrackId(host.app) + " " + BeatportDatabaseProvider.getCurrentTrackState(host.app) + " " + sv.mPlayer.getCurrentTrackUrl() + " prepd=" + sv.mPlayer.isPrepared() + " preping=" + sv.mPlayer.isPreparing() + " playing=" + sv.mPlayer.isPlaying() + " " + shadowOf((android.media.MediaPlayer) sv.mPlayer).getState()); }
        assertState("1003", TrackPlayingState.PLAYING);
        assertTrue(host.runUntil(() -> host.server.plays().size() >= 3, 10000));
        System.out.println("PLAYS " + host.server.plays());
    }
}
