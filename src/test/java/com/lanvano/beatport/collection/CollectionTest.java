/*
 * Opens collection screens through the app's own intent builders and checks the rows, headers and
 * links they show, as served by the stub server. ref loads a landing page's list references in the
 * background and picks one by id. open starts the screen through the host and keeps running the
 * app until the list adapter holds the expected number of row keys. Clicks that would start
 * another activity or a share chooser are read from Robolectric's record of started activities
 * rather than opened.
 */
package com.lanvano.beatport.collection;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.FanActivity;
import com.lanvano.beatport.api.CollectionRequestInfo;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.host.Views;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.SoundCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A collection, chart or playlist opened from the rows the app shows, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends HostTest {

    @Test
    public void chartPlaylistSponsoredListAndDeepLinkShowTheirRowsAndHeaders() throws Exception {
        // The row count also serves as the load signal: open keeps stepping the app until exactly
        // 9 keys appear, or fails after 15 s.
        CollectionFragment chart = open(CollectionActivity.createViewListReferenceIntent(app, ref("music", "top10")), 9);
        // The rows follow the order the server ranks them in, not the order of their ids.
        assertEquals(Arrays.asList("1003", "1001", "1005", "1007", "1004", "1002", "1006", "1012", "1011"), keys(chart));
        assertEquals("Top 10", text(chart.getHeader(), R.id.header_title));
        assertEquals(View.VISIBLE, chart.getHeader().findViewById(R.id.color_bar).getVisibility());
        // At rest the coloured header background shows in full; it fades out as the list scrolls.
        assertEquals(1f, chart.getActionBarFixedBackgroundView().getAlpha(), 0f);

        CollectionFragment playlist = open(CollectionActivity.createViewListReferenceIntent(app, ref("music", "new_mixes")), 3);
        assertEquals(Arrays.asList("1010", "1009", "1008"), keys(playlist));
        // findViewById returns the first owner_username in the list, so only the first row that
        // has one is checked.
        assertEquals("@beatstaff", text(playlist.getListView(), R.id.owner_username));
        playlist.getListView().findViewById(R.id.profile_view).performClick();
        // The click is only recorded: getNextStartedActivity removes the intent from the queue
        // without starting FanActivity.
        assertEquals(FanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A list taken from a brand's landing page shows a sponsor, and tapping its container
        // leads to BrandActivity instead.
        CollectionFragment sponsored = open(CollectionActivity.createViewListReferenceIntent(app, ref("brand_acme", "acme_picks")), 3);
        assertEquals("@acme", text(sponsored.getListView(), R.id.sponsor_username));
        sponsored.getListView().findViewById(R.id.sponsor_container).performClick();
        assertEquals(BrandActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The deep link carries only the playlist id 2002, so the screen must load the playlist
        // itself before its three rows appear.
        CollectionFragment deepLinked = open(CollectionActivity.createViewPlaylistCollectionFromDeepLinkIntent(app, "2002"), 3);
        assertEquals(Arrays.asList("1005", "1002", "1003"), keys(deepLinked));
        assertEquals("@raverjo", text(deepLinked.getListView(), R.id.owner_username));
        assertEquals("1", text(deepLinked.getListView().findViewById(R.id.metadata_cell_1), R.id.metadata_cell_title));
    }

    @Test
    public void heartedTracksSeeAllLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        // Hearting needs a logged-in user.
        host.loginAs("demo", "demo1234");
        // Hearts every track of both lists locally: the 9 chart tracks and the 3 playlist tracks
        // share no ids, which makes 12 hearted sounds.
        for (String list : new String[]{"top10", "new_mixes"}) {
            String url = ref("music", list).url;
            for (Sound sound : host.background(() -> app.getNetworkManager().getBeatportCollection(url, false, null, SoundCollection.class)).getItems()) {
                app.getSoundHeartingManager().heart(sound);
            }
        }
        // The sync pushes the local hearts to the server before they are read back, and page size
        // 10 returns the first 10 of the 12.
        SoundCollection hearted = host.background(() -> {
            app.getSoundHeartingManager().syncWithServerBlocking();
            return app.getNetworkManager().getHeartedSounds(CollectionRequestInfo.createCollectionRequestInfoForMe(10, 1), false);
        });
        assertEquals(10, hearted.getItems().size());
        // The screen starts with the 10 loaded rows; reaching 12 is possible only if scrolling to
        // the end requested page 2, and the next line checks for that request.
        open(CollectionActivity.createViewTrackCollectionIntent(app, hearted, "Tracks"), 12);
        assertTrue(host.server.receivedPaths().contains("/accounts/_me/hearts?type=sound&is_hearted=true&page_size=10&page=2"));
    }

    @Test
    public void playlistAndTrackShareThroughAChooserWithTheirLinks() throws Exception {
        CollectionFragment fragment = open(CollectionActivity.createViewListReferenceIntent(app, ref("music", "new_mixes")), 3);
        // The share action is run from the options menu, and sharedText reads the chooser it
        // starts.
        assertTrue(shadowOf(host.current()).getOptionsMenu().performIdentifierAction(R.id.action_share_playlist, 0));
        assertEquals("http://sharelinks.example/p/new_mixes", sharedText());

        ListView list = fragment.getListView();
        // Only visible children are searched, and the first row with a menu button is the first
        // track, 1010.
        for (int i = 0; i < list.getChildCount(); i++) {
            View more = list.getChildAt(i).findViewById(R.id.extra_options_menu);
            if (more != null) {
                more.performClick();
                break;
            }
        }
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share_song, 0));
        assertEquals("http://sharelinks.example/s/1010", sharedText());
    }

    /**
     * Each call consumes one started intent, so it must follow the share action directly, and it
     * fails unless that intent is a chooser.
     */
    private String sharedText() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The row a landing page shows for a list, as the landing page loads it. */
    private ListReference ref(String landing, String id) throws Exception {
        // The landing page is fetched off the main thread through the host, and an id missing from
        // it fails the test with that id.
        ListReferenceCollection page = host.background(() -> app.getNetworkManager().getBeatportCollection(
                host.server.baseUrl() + "/lists/" + landing, false, null, ListReferenceCollection.class));
        for (ListReference ref : page.getItems()) {
            if (id.equals(ref.id)) {
                return ref;
            }
        }
        throw new AssertionError(id);
    }

    private CollectionFragment open(Intent intent, int rows) throws Exception {
        FragmentActivity activity = (FragmentActivity) host.open(intent);
        // The fragment is looked up once, before its rows load, and runUntil then reads its
        // adapter again on each step.
        CollectionFragment fragment = (CollectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(host.runUntil(() -> keys(fragment).size() == rows, 15000));
        return fragment;
    }

    private static List<String> keys(CollectionFragment fragment) {
        return Views.keys(fragment.getListView().getAdapter());
    }

    private static String text(View parent, int id) {
        // A missing view gives null from findViewById, so the test fails with a
        // NullPointerException rather than an assertion.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
