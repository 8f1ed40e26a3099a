package com.lanvano.beatport.login;

import android.support.v4.app.FragmentActivity;

import com.lanvano.beatport.R;
import com.lanvano.beatport.host.AppHost;
import com.lanvano.beatport.login.LoginFragments.IntroFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Job 1–2: a fresh install starts at the splash and lands on the login intro screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void freshInstallGoesFromSplashToLoginIntro() throws Exception {
        assertTrue(host.launch() instanceof SplashActivity);
        assertTrue(host.runUntil(() -> host.current() instanceof LoginActivity
                && ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof IntroFragment, 15000));
    }
}
