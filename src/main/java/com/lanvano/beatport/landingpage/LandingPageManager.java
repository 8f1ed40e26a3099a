/*
 * Tracks which main-content section is shown, as a stack of NavigationLocation values, and
 * announces changes on an Otto bus. The constructor seeds the stack with the starting location,
 * registers on the bus and records an analytics tab view; onDestroy must be called to unregister.
 * setCurrentLocation and goToPreviousLocation change the stack and then post a
 * MainContentNavigationEvent, while reset changes it without posting. The @Produce method hands
 * the current top of the stack to subscribers that register later.
 */
package com.lanvano.beatport.landingpage;

import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.sidemenu.MainContentNavigationEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.io.Serializable;
import java.util.Stack;

public class LandingPageManager {

    private static final String logTag = LandingPageManager.class.getSimpleName();
    private final Bus bus;

    private Stack<NavigationLocation> locationStack = new Stack<NavigationLocation>();

    /**
     * Each location carries whether it is top-level, whether it needs a signed-in user, and the
     * name sent to analytics when it is shown.
     */
    public enum NavigationLocation implements Serializable{
        MUSIC(true, false, "Music Landing"),
        SHOWS(true, false, "Shows Landing"),
        SETTINGS(true, false, "Settings"),
        CREATED_PLAYLIST(false, true, "Created Playlists"),
        HEARTED_PLAYLIST(false, true, "Hearted Playlists"),
        PROFILE(true, true, "My Profile");

        public boolean isTopLevelLocation;
        public boolean requiresLogin;
        public String analyticsName;

        NavigationLocation(boolean isTopLevelLocation, boolean requiresLogin, String analyticsName) {
            this.isTopLevelLocation = isTopLevelLocation;
            this.requiresLogin = requiresLogin;
            this.analyticsName = analyticsName;
        }
    }

    public LandingPageManager(Bus bus, NavigationLocation currentLocation) {
        locationStack.add(currentLocation);
        this.bus = bus;
        this.bus.register(this);
        // track the initial location directly
        AnalyticsManager.getInstance().trackTabSelected(currentLocation.analyticsName);
    }

    public void onDestroy() {
        bus.unregister(this);
    }

    public NavigationLocation getCurrentLocation() {
        return locationStack.peek();
    }

    public boolean hasPreviousLocation() {
        // True when there is an entry below the top, or when the only entry is not MUSIC, since
        // going back from it lands on MUSIC; for example [SHOWS] gives true and [MUSIC] gives
        // false.
        return locationStack.size() > 1 || locationStack.peek() != NavigationLocation.MUSIC;
    }

    public void reset() {
        // Leaves only MUSIC on the stack, without posting an event or tracking analytics.
        locationStack.clear();
        locationStack.add(NavigationLocation.MUSIC);
    }

    public void setCurrentLocation(NavigationLocation location) {
        // Clearing first means the stack always ends up holding just the given location, so
        // earlier entries are not kept for going back.
        locationStack.clear();
        if (locationStack.size() == 0 || locationStack.peek() != location) {
            locationStack.push(location);
        }
        postNavigationEvent(false);
    }

    /**
     * Pop the current location from the stack and show the previous one.
     * If there is no previous entry, go to MUSIC, unless already on MUSIC.
     */
    public void goToPreviousLocation() {
        // A lone MUSIC entry is left alone and nothing is posted; a lone other entry is replaced
        // by MUSIC through setCurrentLocation, which posts with fromBackStack false.
        if (locationStack.size() <= 1) {
            if (getCurrentLocation() != NavigationLocation.MUSIC) {
                locationStack.pop();
                setCurrentLocation(NavigationLocation.MUSIC);
            }
        } else {
            // With two or more entries the top is dropped and the one beneath is announced as a
            // back-stack navigation.
            locationStack.pop();
            postNavigationEvent(true);
        }
    }

    private void postNavigationEvent(boolean fromBackStack) {
        // Stack.peek throws EmptyStackException on an empty stack, so this check only catches a
        // null entry.
        NavigationLocation location = locationStack.peek();
        if (location == null) {
            throw new RuntimeException("nothing to navigate too");
        }
        AnalyticsManager.getInstance().trackTabSelected(location.analyticsName);
        bus.post(new MainContentNavigationEvent(location, fromBackStack));
    }

    // Produces the current location for subscribers that register after it was set
    @Produce
    public MainContentNavigationEvent produceSideMenuNavigationEvent() {
        // Otto only calls this while the manager is registered, between construction and
        // onDestroy.
        NavigationLocation location = locationStack.peek();
        if (location == null) {
            throw new RuntimeException("trying to produce a null navigation page");
        }
        return new MainContentNavigationEvent(location);
    }
}
