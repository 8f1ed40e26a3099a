/*
 * Checks hearting of playlists, tracks, artists, labels and brands for a logged-in user, and the
 * tripwire a guest meets. Each change is made through the UI or a manager, which updates local
 * state at once. The server's record is then polled through heartedAtServer, which fetches the
 * user's heart statuses for a type in the background and returns the flag for one key, or null if
 * the server has none. A connectivity broadcast brings in hearts the server already holds. The
 * guest test follows the tripwire's back, sign-up and login buttons in turn.
 */
package com.lanvano.beatport.hearting;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.host.Views;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.login.LoginActivity;
import com.lanvano.beatport.login.LoginFragments.CreateAccountFragment;
import com.lanvano.beatport.login.LoginFragments.LoginFragment;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Heart;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.tripwire.TripwireActivity;
import com.lanvano.beatport.widgets.StyledEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hearting through the five managers, and the guest tripwire, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HeartingTest extends HostTest {

    @Test
    public void theHeartMenuItemHeartsAndUnheartsThePlaylistAtTheServer() throws Exception {
        host.loginAs("demo", "demo1234");
        Activity playlist = host.open(CollectionActivity.createViewPlaylistCollectionFromDeepLinkIntent(app, "new_mixes"));
        // heartIcon returns 0 until the menu has its heart item, so this wait also covers the
        // playlist loading.
        assertTrue(host.runUntil(() -> heartIcon(playlist) == R.drawable.ic_player_heart, 15000));
        assertTrue(shadowOf(playlist).getOptionsMenu().performIdentifierAction(R.id.action_heart_playlist, 0));
        // The upload runs asynchronously, so the icon is checked only after the server holds the
        // heart.
        assertTrue(host.runUntil(() -> Boolean.TRUE.equals(heartedAtServer("new_mixes", SoundCollection.class)), 15000));
        assertEquals(R.drawable.ic_player_heart_selected, heartIcon(playlist));
        assertTrue(shadowOf(playlist).getOptionsMenu().performIdentifierAction(R.id.action_heart_playlist, 0));
        // Unhearting leaves a record with is_hearted false rather than none, because a null result
        // would not match Boolean.FALSE.
        assertTrue(host.runUntil(() -> Boolean.FALSE.equals(heartedAtServer("new_mixes", SoundCollection.class)), 15000));
        assertEquals(R.drawable.ic_player_heart, heartIcon(playlist));
    }

    @Test
    public void trackArtistLabelAndBrandHeartsReachTheServerAndResyncOnReconnect() throws Exception {
        host.loginAs("demo", "demo1234");
        // The track rows live in the standard android.R.id.list view.
        ListView list = (ListView) host.open(CollectionActivity.createViewPlaylistCollectionFromDeepLinkIntent(app, "new_mixes"))
                .findViewById(android.R.id.list);
        assertTrue(host.runUntil(() -> trackRow(list) != null, 15000));
        // The first track row of new_mixes is 1010, and its popup menu hearts it.
        popupItem(trackRow(list), R.id.heart_song);
        assertTrue(host.runUntil(() -> Boolean.TRUE.equals(heartedAtServer("1010", Sound.class)), 15000));
        // The row's own heart icon must switch to the pink drawable once the server has the heart.
        assertEquals(R.drawable.ic_heart_pink, shadowOf(((ImageView) trackRow(list).findViewById(R.id.hearted_imageview)).getDrawable()).getCreatedFromResId());
        popupItem(trackRow(list), R.id.heart_song);
        assertTrue(host.runUntil(() -> Boolean.FALSE.equals(heartedAtServer("1010", Sound.class)), 15000));

        // Each object is fetched from the stub first, so the manager works on the server's own
        // model of it.
        toggle(app.getArtistHeartingManager(), get("/artists/kodiak", Artist.class), "kodiak", Artist.class);
        toggle(app.getLabelHeartingManager(), get("/labels/polarity", Label.class), "polarity", Label.class);
        toggle(app.getBrandHeartingManager(), get("/brands/acme", Brand.class), "acme", Brand.class);

        // demo's hearts made elsewhere (seed data) come in when the connection comes back.
        Sound hearted = get("/sounds/1001", Sound.class);
        // Before the broadcast the local manager does not report 1001 as hearted, so the sync the
        // connectivity event starts must bring it in.
        assertFalse(app.getSoundHeartingManager().isHearted(hearted));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.runUntil(() -> app.getSoundHeartingManager().isHearted(hearted), 15000));
    }

    @Test
    public void aGuestHeartOpensTheTripwireAndIsAppliedAfterLogin() throws Exception {
        // There is no login here, so hearting as a guest must open the tripwire.
        Activity playlist = host.open(CollectionActivity.createViewPlaylistCollectionFromDeepLinkIntent(app, "new_mixes"));
        assertTrue(host.runUntil(() -> shadowOf(playlist).getOptionsMenu().findItem(R.id.action_heart_playlist) != null, 15000));
        // The back button must close the tripwire without logging in.
        Activity tripwire = heartAsGuest(playlist, R.id.back_button);
        assertTrue(host.runUntil(tripwire::isFinishing, 15000));
        // Each heartAsGuest call opens a new tripwire, and the sign-up button leads to the account
        // creation screen.
        heartAsGuest(playlist, R.id.signup_button);
        assertTrue(host.runUntil(() -> loginScreen() instanceof CreateAccountFragment, 15000));
        heartAsGuest(playlist, R.id.login_button);
        // The login fragment's view must exist before its fields can be filled.
        assertTrue(host.runUntil(() -> loginScreen() instanceof LoginFragment && loginScreen().getView() != null, 15000));
        ((StyledEditText) loginScreen().getView().findViewById(R.id.username)).getEditTextView().setText("demo");
        ((StyledEditText) loginScreen().getView().findViewById(R.id.password)).getEditTextView().setText("demo1234");
        loginScreen().getView().findViewById(R.id.login_button).performClick();
        // The main screen the login opens is another issue's: only its start is awaited here.
        host.awaitStarted(LandingPageActivity.class);
        // The heart tapped as a guest must reach the server after the login and be confirmed by a
        // toast that names the playlist.
        assertTrue(host.runUntil(() -> Boolean.TRUE.equals(heartedAtServer("new_mixes", SoundCollection.class)), 15000));
        host.await(() -> "You hearted New Mixes".equals(Views.toast()));
    }

    private static int heartIcon(Activity playlist) {
        MenuItem heart = shadowOf(playlist).getOptionsMenu().findItem(R.id.action_heart_playlist);
        // The method returns 0 while the menu has no heart item, so a poll comparing against a
        // drawable id keeps waiting.
        return heart == null ? 0 : shadowOf(heart.getIcon()).getCreatedFromResId();
    }

    /** Taps the playlist's heart as a guest, then the given button of the tripwire that opens. */
    private Activity heartAsGuest(Activity playlist, int button) throws Exception {
        // Capturing the current activity makes the wait require a new tripwire rather than accept
        // one from an earlier call.
        Activity before = host.current();
        assertTrue(shadowOf(playlist).getOptionsMenu().performIdentifierAction(R.id.action_heart_playlist, 0));
        assertTrue(host.runUntil(() -> host.current() != before && host.current() instanceof TripwireActivity, 15000));
        Activity tripwire = host.current();
        ((FragmentActivity) tripwire).getSupportFragmentManager().findFragmentById(R.id.tripwire_fragment)
                .getView().findViewById(button).performClick();
        return tripwire;
    }

    private Fragment loginScreen() {
        // Returns null unless the login activity is in front, so a poll keeps waiting while the
        // tripwire is still closing.
        return host.current() instanceof LoginActivity ? ((LoginActivity) host.current())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container) : null;
    }

    private static View trackRow(ListView list) {
        // Only children that are laid out are searched, and the method returns null while the list
        // is still empty.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.extra_options_menu) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void popupItem(View row, int item) {
        row.findViewById(R.id.extra_options_menu).performClick();
        // The latest popup menu is assumed to be the one the click just opened.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0));
    }

    /** Hearts, then unhearts, as the UI calls the manager: the local state at once, the server's after. */
    private <T> void toggle(HeartManagerInterface<T> manager, T object, String key, Class<?> type) throws Exception {
        // The local state is checked right after each call, and the server's state only once the
        // poll sees it.
        manager.heart(object);
        assertTrue(manager.isHearted(object));
        assertTrue(host.runUntil(() -> Boolean.TRUE.equals(heartedAtServer(key, type)), 15000));
        manager.unheart(object);
        assertFalse(manager.isHearted(object));
        assertTrue(host.runUntil(() -> Boolean.FALSE.equals(heartedAtServer(key, type)), 15000));
    }

    /** The heart the server holds for the logged-in user: true, false, or null for none. */
    @SuppressWarnings("unchecked")
    private Boolean heartedAtServer(String key, Class<?> type) throws Exception {
        // Only the first page of up to 100 hearts is searched, and the raw Class cast lets one
        // helper serve every heart type.
        for (Heart heart : host.background(() -> app.getNetworkManager().getHeartStatusCollection("_me", false, false,
                (Class) type, 100, 1, null)).getItems()) {
            if (key.equals(heart.getKey())) {
                return heart.is_hearted;
            }
        }
        return null;
    }

    private <T> T get(String path, Class<T> type) throws Exception {
        // The absolute URL is built from the stub's base, and the call runs off the main thread
        // through the host.
        return host.background(() -> app.getNetworkManager().makeAbsoluteApiCall(host.server.baseUrl() + path, type));
    }
}
