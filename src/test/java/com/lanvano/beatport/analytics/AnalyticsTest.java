/*
 * Robolectric tests that check two things. A brand page impression must reach the test server's
 * tracker. A login must send the token request without a session header and the account request
 * with one. Analytics must identify the user after login and forget them once access is revoked.
 */
package com.lanvano.beatport.analytics;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.host.HostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Tracking pixels reach their tracker URLs; logged-in requests carry the session header. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends HostTest {

    @Test
    public void brandPageImpressionHitsItsTracker() throws Exception {
        host.open(BrandActivity.createViewBrandFromDeepLinkIntent(host.app, "acme"));
        // runUntil returns whether the condition held within the 20000 limit, and the test asserts
        // that it did.
        assertTrue(host.runUntil(() -> host.server.trackerHits().contains("/track/page/brand/acme"), 20000));
    }

    @Test
    public void loggedInRequestsCarryTheSessionAndIdentifyTheUser() throws Exception {
        host.loginAs("demo", "demo1234");

        // the token request goes out before the login, the account request after it
        assertNotNull(host.server.lastHeader("/oauth/token/", "Authorization"));
        assertNull(host.server.lastHeader("/oauth/token/", "X-Mobile-Session"));
        String session = host.server.lastHeader("/accounts/_me", "X-Mobile-Session");
        // Parsing the header as a UUID and printing it again gives back the same string only when
        // the header is a UUID in canonical form.
        assertEquals(session, UUID.fromString(session).toString());
        assertTrue(AnalyticsManager.getInstance().isUserIdentified("1"));

        // Revoking access must also clear the identified analytics user.
        BeatportApplication.getAccessManager().revokeAccess();
        assertFalse(AnalyticsManager.getInstance().isUserIdentified("1"));
    }
}
