/*
 * Drives the genre picker from the music page's action-bar title. The test launches the app with
 * the login screen skipped, taps the title, picks Techno on the alphabetical page, and checks the
 * saved genre. It then delivers the picker's result to the music page by hand with receiveResult
 * and waits for the page to reload under the new title.
 */
package com.lanvano.beatport.genre;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.widgets.ActionBarTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanvano.beatport.host.Views.click;
import static com.lanvano.beatport.host.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music page's title opens the genre picker; a picked genre reloads the music page. */
@RunWith(RobolectricTestRunner.class)
public class GenreTest extends HostTest {

    @Before
    public void setUp() throws Exception {
        // This is set before launch so that the app can reach LandingPageActivity without going
        // through a login.
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
    }

    @Test
    public void aGenrePickedFromTheTitleIsSavedAndReloadsTheMusicPage() throws Exception {
        host.launch();
        // The wait covers the title's click listener as well as the activity, because performClick
        // on a title without a listener would not open the picker.
        assertTrue(host.runUntil(() -> host.current() instanceof LandingPageActivity
                && title((AppCompatActivity) host.current()).hasOnClickListeners(), 15000));
        AppCompatActivity landing = (AppCompatActivity) host.current();
        title(landing).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof GenreActivity, 5000));
        GenreActivity picker = (GenreActivity) host.current();
        ViewPager pager = (ViewPager) picker.findViewById(R.id.pager);
        // The pager's first page sorts alphabetically and its second groups by category.
        assertEquals("Alphabetical", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("By Category", pager.getAdapter().getPageTitle(1).toString());
        // The alphabetical page lists every genre; the category page loads each group's genres.
        assertTrue(host.runUntil(() -> host.server.receivedPaths().contains("/lists/genre_groups/techno"), 15000));
        // Techno must be visible on the first page before it can be clicked.
        host.await(() -> text(pager.getChildAt(0), "Techno") != null);
        click(text(pager.getChildAt(0), "Techno"));
        assertTrue(host.runUntil(picker::isFinishing, 5000));
        // The picker must finish with RESULT_OK and have saved the picked genre before it closes.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Techno", SharedPreferencesUtils.getSelectedGenre(host.app).name);

        // Android hands the picker's result back to the music page below it.
        shadowOf(landing).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The reload shows up as the stub receiving /lists/genre_3, and the title text then
        // changes to the picked name.
        assertTrue(host.runUntil(() -> host.server.receivedPaths().contains("/lists/genre_3"), 15000));
        assertEquals("Techno", ((TextView) title(landing).findViewById(R.id.title)).getText().toString());
    }

    private static ActionBarTitleView title(AppCompatActivity activity) {
        // The action bar's custom view is the title widget, and its inner R.id.title holds the
        // text shown.
        return (ActionBarTitleView) activity.getSupportActionBar().getCustomView();
    }
}
