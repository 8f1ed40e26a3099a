package com.lanvano.beatport.playback;

import android.media.MediaPlayer;

import com.lanvano.beatport.BeatportApplication;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private AppHost host;
    private SoundCollection sounds;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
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

    @Test
    public void playTrackQueuesItsList() throws Exception {
        Sound second = null; for (Sound x : sounds.getItems()) if (x.id.equals("1002")) second = x;
        host.app.startService(PlaybackServiceIntentBuilder.createPlaylistIntent(host.app, sounds, second));
        for (int i = 0; i < 100; i++) { android.content.Intent n = org.robolectric.Shadows.shadowOf(host.app).peekNextStartedService(); if (n != null) System.out.println("NEXT " + i + " " + n.getAction() + " " + n.getExtras().keySet() + " " + n.getStringExtra("ID_FOR_TRACK") + " " + BeatportDatabaseProvider.getCurrentTrackState(host.app)); host.step(); Thread.sleep(20);} 
        boolean ok = host.runUntil(() -> BeatportDatabaseProvider.getCurrentTrackState(host.app) == TrackPlayingState.PLAYING, 15000);
        System.out.println("STATE " + BeatportDatabaseProvider.getCurrentTrackState(host.app) + " cur=" + BeatportDatabaseProvider.getCurrentTrackId(host.app));
        System.out.println("QUEUE " + BeatportDatabaseProvider.getPlaylistCollectionTrackIds(host.app));
        System.out.println("PATHS " + host.server.receivedPaths());
        PlaybackService svc = host.service(PlaybackService.class);
        System.out.println("SVC " + svc + " " + (svc == null ? "" : svc.mPlayer.getMediaState() + " " + svc.mPlayer.getCurrentTrackUrl() + " prep=" + svc.mPlayer.isPreparing()));
        assertTrue(ok);
        assertEquals(second.id, BeatportDatabaseProvider.getCurrentTrackId(host.app));
        System.out.println("QUEUE " + BeatportDatabaseProvider.getPlaylistCollectionTrackIds(host.app));
        System.out.println("PATHS " + host.server.receivedPaths());
        System.out.println("PLAYS " + host.server.plays());
        assertTrue(host.service(PlaybackService.class).isPlaying());
    }
}
