package com.lanvano.beatport.shows;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanvano.beatport.R;
import com.lanvano.beatport.host.AppHost;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void explore() throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof LandingPageActivity, 15000));
        host.runFor(2000);
        System.out.println("FRAG " + shown());
        System.out.println("PATHS " + host.server.receivedPaths());
    }

    @Test
    public void exploreEvent() throws Exception {
        com.lanvano.beatport.models.Event e = new com.lanvano.beatport.models.Event();
        e.url = host.server.baseUrl() + "/events/501";
        e.id = "501";
        host.open(com.lanvano.beatport.event.EventActivity.createEventProfileActivityIntent(host.app, e));
        host.runFor(4000);
        System.out.println("PATHS " + host.server.receivedPaths());
        dump(host.current().getWindow().getDecorView(), "");
    }

    @Test
    public void exploreGenre() throws Exception {
        host.open(new android.content.Intent(host.app, com.lanvano.beatport.genre.GenreActivity.class));
        host.runFor(4000);
        System.out.println("PATHS " + host.server.receivedPaths());
        dump(host.current().getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception ex) {}
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + t);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }

    private Fragment shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
