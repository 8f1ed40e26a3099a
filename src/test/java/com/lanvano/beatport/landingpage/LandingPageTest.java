/*
 * Drives the app's main screen under Robolectric against the stub server: the side menu, the music
 * landing page's sections, the genre choice, the country variants, the content links, the promo
 * carousel and the artist spotlight. Each test gets a fresh host from the base class, opens the
 * landing activity through openLanding, which waits for a named section, then taps views found by
 * their text. The started, opens and startedService helpers share one pattern: click, poll the
 * application shadow's queue with waitFor, then take the intent off that queue, so each click's
 * intent is used up before the next check. Result flows from the genre picker and from search are
 * replayed by hand: the test sets the calling activity on the child, then delivers its result to
 * the landing activity's shadow.
 */
package com.lanvano.beatport.landingpage;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.accounts.FanActivity;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.genre.GenreActivity;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.models.Promo;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.search.SearchActivity;
import com.lanvano.beatport.settings.SettingsFragment;
import com.lanvano.beatport.tripwire.TripwireActivity;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.lanvano.beatport.host.Views.click;
import static com.lanvano.beatport.host.Views.shown;
import static com.lanvano.beatport.host.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its side menu and the music landing page, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp") // tall enough for the list to lay out every row
public class LandingPageTest extends HostTest {

    @Test
    public void sideMenuSwapsSectionsGoesBackAndSendsGuestsToTheTripwire() throws Exception {
        // The stored skip choice lets the launch reach the main screen as a guest, which is why
        // the tripwire button is expected to be visible in the side menu.
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
        host.launch();
        host.await(() -> host.shown() instanceof MusicFragment);
        Activity landing = host.current();
        host.openSideMenu(landing);
        View menu = landing.findViewById(R.id.side_menu_fragment);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tripwire_button).getVisibility());

        // Settings replaces the music page inside the same activity; drawFrames then gives the
        // drawer's closing slide time to finish before the menu is opened again.
        click(text(menu, R.string.settings_header_text));
        host.await(() -> host.shown() instanceof SettingsFragment);
        drawFrames(landing);
        host.openSideMenu(landing);
        landing.onBackPressed(); // closes the menu
        // The first back press only closed the menu, so Settings is still in place; the second
        // press returns to the music page.
        assertTrue(host.shown() instanceof SettingsFragment);
        drawFrames(landing);
        landing.onBackPressed();
        host.await(() -> host.shown() instanceof MusicFragment);

        // For a guest, the Profile entry starts the tripwire activity instead of swapping the
        // fragment, so the landing activity keeps its music page underneath.
        host.pickInSideMenu(landing, R.string.profile_header_text);
        host.await(() -> host.current() instanceof TripwireActivity);
        assertTrue(shown(landing) instanceof MusicFragment);

        host.loginAs("demo", "demo1234");
        // A new landing activity is opened after login; its side-menu header fills in the account
        // name later, so the test waits on the text, then checks that the tripwire button is gone
        // for a logged-in user.
        host.open(new Intent(host.app, LandingPageActivity.class));
        View header = host.current().findViewById(R.id.side_menu_fragment);
        host.await(() -> "Demo User".contentEquals(((TextView) header.findViewById(R.id.name_text_view)).getText()));
        assertEquals(View.GONE, header.findViewById(R.id.tripwire_button).getVisibility());
    }

    @Test
    public void musicLandingShowsTheStubSectionsForTheChosenGenre() throws Exception {
        Activity landing = openLanding();
        View page = host.shown().getView();
        // These section titles come from the stub server's landing data.
        assertNotNull(text(page, "Top 10"));
        assertNotNull(text(page, "Featured DJs"));
        assertNotNull(text(page, "Upcoming shows"));
        assertNotNull(page.findViewById(R.id.promo_carousel));

        // The title opens the genre picker; its Techno row saves the genre and returns.
        View title = ((android.support.v7.app.AppCompatActivity) landing).getSupportActionBar().getCustomView();
        // The click only asks for the picker through a start-for-result call; the intent is read
        // from the landing activity's shadow and opened by the test, since Robolectric starts no
        // next activity by itself.
        title.performClick();
        Intent picker = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals(GenreActivity.class.getName(), picker.getComponent().getClassName());
        Activity genres = host.open(picker);
        // The picker needs a calling activity to send its result to, and one opened by the test
        // has none, so the landing activity is set as the caller.
        shadowOf(genres).setCallingActivity(landing.getComponentName());
        host.await(() -> text(genres.getWindow().getDecorView(), "Techno") != null);
        click(text(genres.getWindow().getDecorView(), "Techno"));
        host.await(genres::isFinishing);
        // Robolectric does not route the finished picker's result back on its own, so RESULT_OK is
        // replayed on the landing activity, which reloads the page for the saved genre, as the
        // Techno section titles then show.
        shadowOf(landing).receiveResult(picker, Activity.RESULT_OK, null);

        host.await(() -> text(shown(landing).getView(), "Popular Techno tracks") != null);
        View page2 = shown(landing).getView();
        assertNotNull(text(page2, "Latest Techno mixes"));
        assertEquals("Techno", ((TextView) page2.findViewById(R.id.title)).getText().toString());
    }

    // The country's own landing page when the server has one; otherwise the plain one,
    // without the items not valid in that country.
    @Test
    public void musicLandingFollowsTheCountry() throws Exception {
        BeatportApplication.COUNTRY_CODE = "NL";
        // The NL page is waited on through "New Mixes", because the default "Labels" section is
        // asserted to be absent there and waiting for it could never succeed.
        openLanding("New Mixes");
        assertEquals(new HashSet<>(Arrays.asList("pr5", "pr1", "pr2")), promoIds());
        assertNull(text(host.shown().getView(), "Labels"));

        BeatportApplication.COUNTRY_CODE = "DE";
        // The DE case falls back to the plain page, which does have Labels.
        openLanding("Labels");
        assertEquals(new HashSet<>(Arrays.asList("pr1", "pr2", "pr3", "pr6")), promoIds());
    }

    private Set<String> promoIds() {
        // Each carousel page carries its Promo as the tag of its ripple view; collecting the ids
        // into a set makes order and repeated pages irrelevant, so NL gives {pr5, pr1, pr2}.
        ViewGroup carousel = (ViewGroup) host.shown().getView().findViewById(R.id.promo_carousel);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            ids.add(((Promo) carousel.getChildAt(i).findViewById(R.id.ripple_view).getTag()).id);
        }
        return ids;
    }

    @Test
    public void itemsOfTheContentListsOpenTheirScreens() throws Exception {
        Activity landing = openLanding();
        View page = host.shown().getView();
        // A radio item starts the playback service rather than an activity, so it is checked
        // through the started-service queue.
        assertEquals(PlaybackService.class.getName(), startedService(text(page, "Kodiak Radio 12")));
        assertEquals(CollectionActivity.class.getName(), opens(text(page, R.string.SeeAll_string)));
        assertEquals(CollectionActivity.class.getName(), opens(text(page, "Warmup")));
        assertEquals(EventActivity.class.getName(), opens(text(page, "Luna Ray Live")));
        assertEquals(LabelActivity.class.getName(), opens(text(page, "Polarity Audio")));

        // An artist page: its About link opens the web, a related artist opens that artist.
        Activity artist = host.open(started(spotlightPage("Kodiak").findViewById(R.id.ripple_view)));
        // started() only takes the intent; host.open opens the artist page, whose links appear
        // after loading, hence the wait for "Official Website".
        host.await(() -> text(artist.getWindow().getDecorView(), "Official Website") != null);
        Intent web = started(text(artist.getWindow().getDecorView(), "Official Website"));
        // The About link's intent carries the artist's site, as served by the stub, as its data.
        assertEquals("https://kodiak.example.com", web.getDataString());
        assertEquals(ArtistActivity.class.getName(), opens(text(artist.getWindow().getDecorView(), "Luna Ray")));

        // Search results: a fan opens the fan's page.
        Activity search = host.open(new Intent(host.app, SearchActivity.class).putExtra(SearchManager.QUERY, "jo"));
        host.await(() -> text(search.getWindow().getDecorView(), "Jo") != null);
        assertEquals(FanActivity.class.getName(), opens(text(search.getWindow().getDecorView(), "Jo")));

        // A genre row among the results of the main screen's search saves the genre, closes the
        // search and reloads the music page for it.
        MenuItem searchItem = ((BaseActivity) landing).getToolbar().getMenu().findItem(R.id.action_search);
        // Expanding the search item shows the toolbar's own search field; onEditorAction with
        // IME_ACTION_SEARCH stands in for the keyboard's search key.
        searchItem.expandActionView();
        EditText field = (EditText) searchItem.getActionView().findViewById(R.id.search_edit);
        field.setText("electro");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The check also requires a different SearchActivity from the one opened above, which
        // would otherwise satisfy it at once.
        host.await(() -> host.current() instanceof SearchActivity && host.current() != search);
        Activity results = host.current();
        // As with the genre picker, the results screen needs the landing activity as its caller to
        // return a result.
        shadowOf(results).setCallingActivity(landing.getComponentName());
        host.await(() -> text(results.getWindow().getDecorView(), "Looking for the Electro genre?") != null);
        click(text(results.getWindow().getDecorView(), "Electro"));
        // The genre row finishes the results screen during the click itself, so this is asserted
        // without waiting.
        assertTrue(results.isFinishing());
        // The result code that the results screen set is read from its shadow and replayed on the
        // landing activity, which then reloads the page for Electro.
        shadowOf(landing).receiveResult(results.getIntent(), shadowOf(results).getResultCode(), null);
        host.await(() -> text(shown(landing).getView(), "Popular Electro tracks") != null);
        assertEquals("Electro", ((TextView) shown(landing).getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void promoCarouselPlaysTheSoundOfAPromoAndTracksTheClick() throws Exception {
        openLanding();
        ViewGroup carousel = (ViewGroup) host.shown().getView().findViewById(R.id.promo_carousel);
        View soundPromo = null;
        // This keeps the last carousel page whose promo model is a Sound; the stub's carousel must
        // hold at least one such promo for the test to proceed.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View ripple = carousel.getChildAt(i).findViewById(R.id.ripple_view);
            if (((Promo) ripple.getTag()).model instanceof Sound) soundPromo = ripple;
        }
        String id = ((Promo) soundPromo.getTag()).id;
        assertEquals(PlaybackService.class.getName(), startedService(soundPromo));
        // The click also reports the promo to the stub's tracker, on a path built from its id, so
        // a promo pr3 would be reported as /track/click/promo/pr3.
        host.await(() -> host.server.trackerHits().contains("/track/click/promo/" + id));
    }

    @Test
    public void artistSpotlightOpensTheArtistAndHeartsIt() throws Exception {
        host.loginAs("demo", "demo1234");
        openLanding();
        View kodiak = spotlightPage("Kodiak");
        assertEquals(ArtistActivity.class.getName(), opens(kodiak.findViewById(R.id.ripple_view)));
        TextView hearts = (TextView) kodiak.findViewById(R.id.heart_count);
        String before = hearts.getText().toString();
        // The heart click posts to the artist's heart path on the stub, and the count text then
        // rises by one, for example from 12 to 13; the earlier text must be plain digits for
        // parseInt.
        click(kodiak.findViewById(R.id.heart_count_ripple_view));
        host.await(() -> host.server.receivedPaths().contains("/artists/kodiak/heart"));
        host.await(() -> hearts.getText().toString().equals(String.valueOf(Integer.parseInt(before) + 1)));
    }

    private View spotlightPage(String artist) {
        // The artist's name is found inside the account pager, then two parents up is the page
        // view that holds the ripple and heart views.
        return (View) text(host.shown().getView().findViewById(R.id.account_pager), artist).getParent().getParent();
    }

    private Activity openLanding() throws Exception {
        // Labels is a section of the plain landing page.
        return openLanding("Labels");
    }

    /** Opens the main screen and waits for its landing page to show a section with this title. */
    private Activity openLanding(String section) throws Exception {
        Activity landing = host.open(new Intent(host.app, LandingPageActivity.class));
        host.await(() -> host.shown() instanceof MusicFragment && text(host.shown().getView(), section) != null);
        return landing;
    }

    /** Draws the screen for a while, as Android does each frame, so the drawer's slide ends. */
    private void drawFrames(Activity activity) {
        // Twenty rounds of 50 ms of main-looper time give one second, each followed by a draw onto
        // an off-screen bitmap the size of the decor view.
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round moves the main looper's clock 20 ms and also sleeps 20 ms of real time, so
        // that replies from the stub's other threads can arrive; after 500 rounds, about 10 s, it
        // returns without failing and the caller's next read shows what happened.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Clicks, then waits (without opening it) for the screen the click starts. */
    private Intent started(View view) throws Exception {
        click(view);
        // peek leaves the intent queued, and getNextStartedActivity then takes it off, leaving the
        // queue empty for the next click.
        waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        return shadowOf(host.app).getNextStartedActivity();
    }

    private String opens(View view) throws Exception {
        return started(view).getComponent().getClassName();
    }

    private String startedService(View view) throws Exception {
        click(view);
        // The same pattern applies to services, on the application shadow's started-service queue.
        waitFor(() -> shadowOf(host.app).peekNextStartedService() != null);
        return shadowOf(host.app).getNextStartedService().getComponent().getClassName();
    }
}
