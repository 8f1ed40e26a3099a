/*
 * Drives the app under Robolectric through searches and share links, checking both the screens it
 * reaches and the request paths the host's stub server received. searchFromLandingPage launches as
 * a guest, submits a term through the toolbar's search action and waits for a non-empty result
 * list, so the first two tests start from the search results screen. recentTerms reads the
 * recent-searches table through the content provider, newest row first, so the stored order can be
 * compared as one comma-joined string. openLink resolves each URL with the package manager before
 * opening it, so every deep link also exercises the manifest's intent filters.
 */
package com.lanvano.beatport.search;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.intents.LinkDispatchActivity;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching from the landing page's search action, recent searches, deep links. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends HostTest {

    /** Results of every type, then "see all" tracks pages through SearchSinglePageLoader. */
    @Test
    public void searchThenSeeAllOfOneType() throws Exception {
        // With six per page, the see-all screen has to fetch a second page of tracks, which the
        // last assertion checks by its path.
        host.server.setSearchPageSize(6); // "mix" matches 8 tracks: two pages
        searchFromLandingPage("mix");
        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        ComplexListAdapter results = (ComplexListAdapter) list.getAdapter();
        // Walks the result items up to the first see-all row; the loop has no bound, so the
        // results must contain one.
        int seeAll = 0;
        while (results.getItem(seeAll).type != ComplexPresentationItem.Type.seeAll) {
            seeAll++;
        }
        // getView with no view to recycle builds that row afresh, and clicking its button does
        // what a tap on "see all" would.
        results.getView(seeAll, null, list).findViewById(R.id.button).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof CollectionActivity && shows("1012"), 20000));
        assertTrue(host.server.receivedPaths().contains("/search?q=mix&page=2&page_size=6&type=tracks"));
    }

    /** A submitted query is stored, the search screen lists it, and picking it runs it. */
    @Test
    public void recentSearchesAreStoredListedAndRun() throws Exception {
        searchFromLandingPage("night");
        // After the first search the current screen is the search screen, whose toolbar keeps the
        // search field in its first menu item.
        EditText field = (EditText) ((BaseActivity) host.current()).getToolbar().getMenu().getItem(0)
                .getActionView().findViewById(R.id.search_edit);
        field.setText("kodiak");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Rows come back newest first, so this string means "kodiak" was stored after "night".
        assertTrue(host.runUntil(() -> recentTerms().equals("kodiak,night"), 20000));

        field.setText("n"); // typing shows the recent searches, newest first
        ListView recent = (ListView) host.current().findViewById(R.id.recent_search_list);
        assertTrue(host.runUntil(() -> recent.isShown() && recent.getChildCount() == 2, 20000));
        // Child 1 is the older entry, "night"; picking it puts the term back in the field, reloads
        // the results and makes it the newest row again.
        recent.getChildAt(1).performClick();
        assertTrue(host.runUntil(() -> host.current().findViewById(android.R.id.list).isShown()
                && "night".equals(field.getText().toString()) && recentTerms().equals("night,kodiak"), 20000));
        // Two requests for "night", the first search and the rerun, show that picking a recent
        // term queries the server again rather than reusing old results.
        assertEquals(2, host.server.receivedPaths().stream().filter(p -> p.startsWith("/search?q=night&")).count());
    }

    /** Each kind of share link, through the manifest's filter and LinkDispatchActivity. */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
        // A playlist link makes the app fetch that list and open the collection screen with its
        // sounds.
        openLink("http://sharelinks.example/p/2003");
        assertTrue(host.runUntil(() -> host.current() instanceof CollectionActivity && shows("1004"), 20000));
        assertTrue(host.server.receivedPaths().contains("/lists/sounds/2003"));

        // A sound link leaves the landing page in front and makes that sound the playback
        // service's current track.
        openLink("http://sharelinks.example/s/1001");
        // openLink has already waited for the dispatch activity to hand off, so this check needs
        // no polling.
        assertTrue(host.current() instanceof LandingPageActivity);
        assertTrue(host.runUntil(() -> { // the queue PlaybackService keeps for its play intent
            Sound playing = PlaybackService.getCurrentTrack(host.app);
            return playing != null && playing.id.equals("1001");
        }, 20000));

        // A link with a single path segment opens an artist screen.
        openLink("http://sharelinks.example/nightshift");
        assertTrue(host.runUntil(() -> host.current() instanceof ArtistActivity, 20000));

        // The bare host and an events link both fall back to the landing page.
        openLink("http://sharelinks.example/");
        assertTrue(host.current() instanceof LandingPageActivity);
        openLink("http://sharelinks.example/events/501");
        assertTrue(host.current() instanceof LandingPageActivity);
    }

    /** Launches the app as a guest and submits {@code query} in the landing page's search action. */
    private void searchFromLandingPage(String query) throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof LandingPageActivity, 20000));
        MenuItem search = ((BaseActivity) host.current()).getToolbar().getMenu().findItem(R.id.action_search);
        // Expanding the action view is what shows the field inside it, so it must happen before
        // text is typed.
        search.expandActionView();
        EditText field = (EditText) search.getActionView().findViewById(R.id.search_edit);
        field.setText(query);
        // Sending IME_ACTION_SEARCH acts as the keyboard's search key, which submits the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Returns only once the search screen shows at least one result.
        assertTrue(host.runUntil(() -> host.current() instanceof SearchActivity
                && host.current().findViewById(android.R.id.list).isShown()
                && ((ListView) host.current().findViewById(android.R.id.list)).getCount() > 0, 20000));
    }

    /** Whether the current screen's list shows the sound {@code id}. */
    private boolean shows(String id) {
        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        // A ListView only wraps its adapter in a HeaderViewListAdapter once headers or footers are
        // added, so until then this returns false and polling keeps waiting; the check also guards
        // the cast below.
        if (list == null || !(list.getAdapter() instanceof HeaderViewListAdapter)) {
            return false;
        }
        ComplexListAdapter adapter = (ComplexListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only items whose object is a Sound are compared; headers and other rows are skipped.
            if (adapter.getItem(i).object instanceof Sound && ((Sound) adapter.getItem(i).object).id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the search_term column of every stored recent search with commas, newest first by _id;
     * an empty table gives an empty result.
     */
    private String recentTerms() {
        StringBuilder terms = new StringBuilder();
        // try-with-resources closes the cursor whether reading ends normally or fails.
        try (Cursor c = host.app.getContentResolver().query(BeatportDatabaseProvider.Uris.RECENT_SEARCHES,
                null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                terms.append(terms.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex("search_term")));
            }
        }
        return terms.toString();
    }

    /** A browser's VIEW intent, resolved by the manifest's filters, then what the app opens. */
    private void openLink(String url) throws Exception {
        // The BROWSABLE category matches how a browser sends a link, so only filters that accept
        // it can resolve the intent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = host.app.getPackageManager().resolveActivity(view, 0);
        // Each link must resolve to the dispatch activity before anything is opened.
        assertEquals(LinkDispatchActivity.class.getName(), target.activityInfo.name);
        // Making the intent explicit lets host.open start exactly the resolved activity.
        host.open(view.setClassName(host.app, target.activityInfo.name));
        // Waits for the dispatch activity to hand over to the screen the link targets, then checks
        // that this screen is not already closing.
        assertTrue(host.runUntil(() -> !(host.current() instanceof LinkDispatchActivity), 20000));
        assertFalse(host.current().isFinishing());
    }
}
