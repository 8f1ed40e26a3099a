package com.lanvano.beatport.login;

import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.login.LoginFragments.IntroFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A fresh install starts at the splash and lands on the login intro screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostTest {

    @Test
    public void freshInstallGoesFromSplashToLoginIntro() throws Exception {
        // launch() returns the first activity, which must be the splash before anything is
        // awaited.
        assertTrue(host.launch() instanceof SplashActivity);
        // The login screen alone is not enough: it must also be showing its intro fragment.
        host.await(() -> host.current() instanceof LoginActivity && host.shown() instanceof IntroFragment);
    }
}
