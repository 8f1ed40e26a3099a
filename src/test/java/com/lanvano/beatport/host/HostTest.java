package com.lanvano.beatport.host;

import com.lanvano.beatport.BeatportApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app run by the host: each test starts it afresh against its own stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected AppHost host;
    protected BeatportApplication app;

    @Before
    public void startHost() throws Exception {
        host = AppHost.start();
        // This cast holds only while the application under test is a BeatportApplication.
        app = (BeatportApplication) host.app;
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
