package com.lanvano.beatport.analytics;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 65: tracking pixels reach the tracker URLs; logged-in requests carry the session header. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private AppHost host;
    long T0;

    @Before
    public void setUp() throws Exception {
T0 = System.currentTimeMillis();         host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void brandPageImpressionHitsItsTracker() throws Exception {
        System.out.println("T start " + (System.currentTimeMillis() - T0)); host.open(BrandActivity.createViewBrandFromDeepLinkIntent(host.app, "acme"));
        assertTrue(host.runUntil(() -> host.server.trackerHits().contains("/track/page/brand/acme"), 15000));
        System.out.println("T hit " + (System.currentTimeMillis() - T0));
        host.runFor(8000);
        System.out.println("HITS " + host.server.trackerHits());
        dump(host.current().getWindow().getDecorView(), "");
    }

    static void dump(android.view.View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("V " + ind + v.getClass().getSimpleName() + " " + id + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + (v.getVisibility() != 0 ? " hidden" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void loggedInRequestsCarryTheSessionAndIdentifyTheUser() throws Exception {
        BeatportApplication app = (BeatportApplication) host.app;
        Thread login = new Thread(() -> {
            try {
                app.login("demo", "demo1234");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        login.start();
        login.join(15000); System.out.println("T login " + (System.currentTimeMillis() - T0));

        assertNull(host.server.lastHeader("/oauth/token/", "X-Mobile-Session"));
        String session = host.server.lastHeader("/accounts/_me", "X-Mobile-Session");
        assertEquals(session, UUID.fromString(session).toString());
        assertTrue(AnalyticsManager.getInstance().isUserIdentified("1"));

        BeatportApplication.getAccessManager().revokeAccess();
        assertFalse(AnalyticsManager.getInstance().isUserIdentified("1"));
    }
}
