/*
 * Tests the shows section with the device placed in Berlin through Robolectric's location shadow,
 * while HostGeocoder, which @Config installs as the shadow of Geocoder, answers the geocoding.
 * setUp runs before each test to enable the network provider, simulate the location and skip
 * login. openShows reaches the shows fragment from the side menu, grantLocation answers the
 * permission request the fragment raises, and openEventNearby chains both and opens one event. The
 * list helpers read the fragment's list through its HeaderViewListAdapter: rowCount leaves out one
 * header and two footers, while row indexes the wrapped adapter directly.
 */
package com.lanvano.beatport.shows;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.utils.GeoLocationUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.widgets.ProblemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.lanvano.beatport.host.Views.click;
import static com.lanvano.beatport.host.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shows landing, shows near a place, changing the place, an event and its intents. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowsTest.HostGeocoder.class)
public class ShowsTest extends HostTest {

    @Before
    public void setUp() throws Exception {
        // The device is in Berlin, near venues v1 and v5.
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and given a location, so location requests resolve to
        // 52.52, 13.40.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        // Tests start as a guest, without passing through the login screen.
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
    }

    @Test
    public void showsLandingPutsTheFeaturedEventsInTheCarousel() throws Exception {
        ShowsFragment shows = openShows();
        // The carousel sits in the fragment's header and appears only after loading, so both the
        // carousel and its pages are awaited.
        host.await(() -> shows.getHeader().findViewById(R.id.promo_carousel) != null);
        ViewGroup carousel = (ViewGroup) shows.getHeader().findViewById(R.id.promo_carousel);
        host.await(() -> carousel.getChildCount() > 0);
        Set<String> names = new HashSet<>();
        View first = null;
        for (int i = 0; i < carousel.getChildCount(); i++) {
            // Each page's ripple view carries its Event as its tag; names go into a set, so the
            // order of the pages does not matter.
            View page = carousel.getChildAt(i).findViewById(R.id.ripple_view);
            names.add(((Event) page.getTag()).name);
            if ("501".equals(((Event) page.getTag()).id)) {
                first = page;
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("Nightshift & Friends", "Luna Ray Live", "Acme Open Air")), names);
        // Besides the landing call, the app fetched events 501 and 504 by their ids.
        assertTrue(host.server.receivedPaths().containsAll(Arrays.asList("/landing/shows", "/events/501", "/events/504")));
        // Tapping the page of event 501 opens the event screen with that event in the "profile"
        // extra.
        first.performClick();
        host.await(() -> host.current() instanceof EventActivity);
        assertEquals("501", ((Event) host.current().getIntent().getSerializableExtra("profile")).id);
    }

    @Test
    public void showsNearTheDeviceListTheirDistanceOnceLocationIsAllowed() throws Exception {
        openShows();
        // Nearby rows are awaited only after the permission is granted.
        grantLocation();
        host.await(() -> rowCount() == 2);
        // The place in the title comes from HostGeocoder: latitude 52.52 is above 52, so both the
        // locality and the admin area are Berlin.
        assertEquals(host.app.getString(R.string.Shows_Landing_Nearby_Title, "Berlin, Berlin"), searchTitle());
        assertEquals("Nightshift & Friends", row(0).name);
        // The distance is checked against GeoLocationUtils, from the device to the venue at
        // 52.5030, 13.4690, with a tolerance of 1.
        assertEquals(GeoLocationUtils.getDistance(52.52, 13.40, 52.5030, 13.4690), row(0).distance, 1f);
        assertEquals("Night Owl Festival", row(1).name);
    }

    // The problem view
    @Test
    public void withoutAnyLocationTheProblemViewSaysSo() throws Exception {
        // With every provider off and no last known location, the fragment has no place to search,
        // so after permission is granted the problem view shows the zero-location text.
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        openShows();
        grantLocation();
        host.await(() -> problem().getVisibility() == View.VISIBLE);
        assertEquals(host.app.getString(R.string.Location_Zero_Error), problemText());
    }

    @Test
    public void changingTheLocationSuggestsPlacesAndSearchesTheTypedOneOrTheCurrentOne() throws Exception {
        ShowsFragment shows = openShows();
        grantLocation();
        host.await(() -> rowCount() == 2);
        // The search header's action button opens a dialog for choosing a place; one step lets it
        // show before ShadowDialog fetches it.
        shows.mEventSearchView.getActionButton().performClick();
        host.step();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView place = (AutoCompleteTextView) dialog.findViewById(R.id.edit_text);
        place.setText("Lond");
        // HostGeocoder returns London for a name that is a prefix of "london", ignoring case, so
        // "Lond" gives one suggestion, shown as "London, England".
        host.await(() -> place.getAdapter().getCount() == 1);
        assertEquals("London, England", place.getAdapter().getItem(0));
        place.setText("London");
        // Searching the typed place sends location=London to /events and leaves one row; the title
        // uses the typed text, not the suggestion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await(() -> rowCount() == 1 && "Luna Ray Live".equals(row(0).name));
        assertEquals(host.app.getString(R.string.Shows_Landing_Nearby_Title, "London"), searchTitle());
        assertTrue(host.server.receivedPaths().stream().anyMatch(p -> p.startsWith("/events?") && p.endsWith("&location=London")));

        shows.mEventSearchView.getActionButton().performClick();
        host.step();
        // The current-location choice in the same dialog brings back the Berlin search and its two
        // rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.current_location).performClick();
        host.await(() -> rowCount() == 2 && "Nightshift & Friends".equals(row(0).name));
        assertEquals(host.app.getString(R.string.Shows_Landing_Nearby_Title, "Berlin, Berlin"), searchTitle());
    }

    @Test
    public void anEventRowOpensTheEventWithLineUpSampleAboutTrailerAndTickets() throws Exception {
        EventActivity page = openEventNearby("Night Owl Festival");
        host.await(() -> page.findViewById(R.id.find_tickets).getVisibility() == View.VISIBLE && sections(page).size() == 3);
        List<ComplexPresentationSection> sections = sections(page);
        // The sections come in order: line-up, a sample of the line-up's sounds, then about.
        assertEquals("Line-Up", sections.get(0).get(0).title);
        // The line-up's second item holds an artist collection of two.
        assertEquals(2, ((ArtistCollection) sections.get(0).get(1).object).getItems().size());
        assertEquals("Hear the Line-Up", sections.get(1).get(0).title);
        // The sample's sounds were requested for the artist solenne, public only, sorted by
        // popularity, five per page.
        assertTrue(host.server.receivedPaths().contains("/sounds?approved_artist=solenne&is_public=true&sort_by=popular&page_size=5"));
        assertEquals("About This Show", sections.get(2).get(0).title);
        // The about section holds the site URL and a sponsor entry whose intent opens the brand
        // screen.
        assertEquals("https://clubspree.example.com", ((AboutDisplayItem) sections.get(2).get(1).object).url);
        Intent sponsor = ((AboutDisplayItem) sections.get(2).get(2).object).intent;
        assertEquals(BrandActivity.class.getName(), sponsor.getComponent().getClassName());

        assertEquals("Three nights, two stages.", ((TextView) page.findViewById(R.id.biography)).getText().toString());
        page.findViewById(R.id.watch_the_trailer_button).performClick();
        // getNextStartedActivity hands back each started intent once, so the trailer and the
        // tickets are checked in the order they were clicked.
        assertEquals(Uri.parse("https://video.example.com/nightowl"), shadowOf(host.app).getNextStartedActivity().getData());
        page.findViewById(R.id.find_tickets).performClick();
        assertEquals(Uri.parse("https://tickets.example.com/505"), shadowOf(host.app).getNextStartedActivity().getData());
    }

    @Test
    public void theEventDateAddsItToTheCalendarAndTheVenueOpensMaps() throws Exception {
        EventActivity page = openEventNearby("Nightshift & Friends");
        // The test waits for the date row to get its click listener before clicking it.
        host.await(() -> page.findViewById(R.id.header_metadata_container1).hasOnClickListeners());
        page.findViewById(R.id.header_metadata_container1).performClick();
        Intent calendar = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Nightshift & Friends", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The calendar insert carries the event name and the venue's full address.
        assertEquals("Halle Ost, Am Ostkreuz 1, Berlin, Germany", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        page.findViewById(R.id.header_metadata_container2).performClick();
        // The venue row opens a geo URI with the venue's coordinates and its name as the query.
        assertEquals("geo:52.5030,13.4690?q=Halle Ost", shadowOf(host.app).getNextStartedActivity().getData().toString());
    }

    // region helpers
    private ShowsFragment openShows() throws Exception {
        // Launches the app, waits for the landing page, picks the shows entry in the side menu and
        // returns the fragment once it is shown.
        host.launch();
        host.await(() -> host.current() instanceof LandingPageActivity);
        host.pickInSideMenu(host.current(), R.string.shows_header_text);
        host.await(() -> host.shown() instanceof ShowsFragment);
        return (ShowsFragment) host.shown();
    }

    /** Opens the event row showing {@code name} among the shows near the device. */
    private EventActivity openEventNearby(String name) throws Exception {
        openShows();
        grantLocation();
        // Berlin has two nearby events, so two rows mean the list has loaded.
        host.await(() -> rowCount() == 2);
        clickRow(name);
        host.await(() -> host.current() instanceof EventActivity);
        return (EventActivity) host.current();
    }

    /** The user answers the permission prompt the fragment raised with "allow". */
    private void grantLocation() throws Exception {
        // Waits for the fragment's permission request, grants it to the app, then delivers the
        // answer to the activity by hand with the same request code.
        host.await(() -> shadowOf(host.current()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(host.current()).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        // A new int array holds only zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every requested permission reads as allowed.
        int[] results = new int[request.requestedPermissions.length];
        host.current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private ListView list() {
        // The list inside whichever fragment is shown at the moment.
        return (ListView) host.shown().getView().findViewById(android.R.id.list);
    }

    /** Rows between the header and the two footers. */
    private int rowCount() {
        // The total count minus the header and the two footers, so 5 entries give 2 rows; 0 while
        // the list has no adapter.
        return list().getAdapter() == null ? 0 : list().getAdapter().getCount() - 3;
    }

    /** Scrolls the list row by row until the row showing {@code text} is laid out, and clicks it. */
    private void clickRow(String text) throws Exception {
        // Starts at 1 to skip the header; setSelection scrolls and the step lays the row out,
        // since text only finds views that exist.
        for (int i = 1; i < list().getAdapter().getCount(); i++) {
            list().setSelection(i);
            host.step();
            if (text(list(), text) != null) {
                click(text(list(), text));
                return;
            }
        }
        // Reaching the end without a match fails the test.
        throw new AssertionError("no row " + text);
    }

    /**
     * Indexes the wrapped adapter, so 0 is the first event, not the header.
     */
    private Event row(int index) {
        return (Event) ((ComplexListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter())
                .getItem(index).object;
    }

    private String searchTitle() {
        // The title sits in the header of the event search view.
        return ((TextView) host.shown().getView().findViewById(R.id.event_search).findViewById(R.id.header_title)).getText().toString();
    }

    private ProblemView problem() {
        return (ProblemView) host.shown().getView().findViewById(R.id.problem_view);
    }

    private String problemText() {
        // The message text shown inside the problem view.
        return ((TextView) problem().findViewById(R.id.issue_text_view)).getText().toString();
    }

    private static List<ComplexPresentationSection> sections(EventActivity page) {
        ListView list = (ListView) page.findViewById(android.R.id.list);
        ComplexListAdapter adapter = (ComplexListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Returns an empty list until the adapter is set, so waits can compare sizes before
        // loading.
        return adapter == null ? new ArrayList<>() : adapter.getSections();
    }

    /** The host's geocoder service: it knows Berlin and London. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Reporting the geocoder as present lets the app use it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Above latitude 52 it answers Berlin, otherwise London, always as one address
            // whatever maxResults is; the device at 52.52 gets Berlin, Berlin.
            return Arrays.asList(latitude > 52 ? address("Berlin", "Berlin") : address("London", "England"));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Case-insensitive prefix match: "Lond" and "London" both give London, England, while
            // "Berlin" gives no address.
            return "london".startsWith(name.toLowerCase(Locale.ROOT)) ? Arrays.asList(address("London", "England"))
                    : new ArrayList<Address>();
        }

        private static Address address(String city, String region) {
            // Builds a US-locale address with only the city and the region set.
            Address address = new Address(Locale.US);
            address.setLocality(city);
            address.setAdminArea(region);
            return address;
        }
    }
}
