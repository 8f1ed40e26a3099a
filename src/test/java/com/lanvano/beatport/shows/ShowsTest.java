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

    private Fragment shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
