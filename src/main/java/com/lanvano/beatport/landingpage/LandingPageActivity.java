package com.lanvano.beatport.landingpage;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.accounts.FanActivity;
import com.lanvano.beatport.actionproviders.SearchActionProvider;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.api.LoaderIds;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.dialogs.NotPlayableSoundDialogHelper;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.loaders.SoundLoader;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.playlist.CreatedPlaylistsFragment;
import com.lanvano.beatport.playlist.HeartedPlaylistsFragment;
import com.lanvano.beatport.profile.UserProfileFragment;
import com.lanvano.beatport.search.SearchActivity;
import com.lanvano.beatport.settings.SettingsFragment;
import com.lanvano.beatport.shows.ShowsFragment;
import com.lanvano.beatport.sidemenu.MainContentNavigationEvent;
import com.lanvano.beatport.tripwire.TripwireActivity;
import com.lanvano.beatport.widgets.ActionBarTitleView;
import com.squareup.otto.Subscribe;

import java.io.IOException;

/**
 * The main screen: the side menu in a drawer, one top-level section at a time in
 * fragment_container (the one LandingPageManager names), the floating mini player and the sliding
 * full player. It also opens what a deep link or the playback notification asks for.
 */
public class LandingPageActivity extends BaseActivity {

    private static final String TAG = LandingPageActivity.class.getSimpleName();

    /**
     * These keys are set on deep-link intents. The profile loader reads the profile id from the
     * whole extras bundle.
     */
    public static final String EXTRA_DEEP_LINKED_SOUND_ID = "EXTRA_DEEP_LINKED_SOUND_ID";
    public static final String EXTRA_DEEP_LINKED_PROFILE_ID = "EXTRA_DEEP_LINKED_PROFILE_ID";
    public static final String EXTRA_DEEP_LINKED_TYPE = "EXTRA_DEEP_LINKED_TYPE";

    private static final String ARG_SOUND_URL = "sound_url";

    /** Where the profile screens load a deep-linked profile from, in the order they are asked. */
    private static final String[] PROFILE_PATHS = {"/artists/", "/fans/", "/brands/"};
    /**
     * Index i is parsed into the class at the same index. Indexes 1 and 2 also pick the fan and
     * brand screens in DeepLinkedProfileCallback, so both arrays must keep this order.
     */
    private static final Class<?>[] PROFILE_CLASSES = {Artist.class, Fan.class, Brand.class};

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * The section shown by this instance. Null after a re-creation, so the first navigation event
     * then adopts the restored fragment instead of replacing it.
     */
    private LandingPageManager.NavigationLocation shownLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        addCompatActionBar();
        setupDrawer();

        // A re-created activity already handled the links of its intent.
        if (savedInstanceState == null) {
            handleDeepLinkExtras(getIntent());
        }
        // The section itself is shown once the activity joins the bus in onPostResume, where
        // LandingPageManager produces the current location.
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the state is restored, so the indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle in step when the activity handles a configuration change itself.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The super call opens the player when asked to, and removes that extra first.
        super.onNewIntent(intent);
        // From now on getIntent returns the newest link, not the one that started the activity.
        setIntent(intent);
        // restartLoader drops any load still running for an earlier link of the same kind.
        handleDeepLinkExtras(intent);
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Given the toolbar, the toggle takes over its navigation button: it opens the drawer, or
        // goes back while the indicator is off.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(),
                R.string.landing_page_drawer_open, R.string.landing_page_drawer_close);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Lets the toggle follow the drawer as it opens and closes.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landing_page_actions, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchActionProvider searchProvider =
                (SearchActionProvider) MenuItemCompat.getActionProvider(searchItem);
        // Without a provider, the search item is left unwired.
        if (searchProvider != null) {
            searchProvider.addSearchActionListener(new LandingSearchListener(searchItem));
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Deferred by the provider until its view exists.
                    searchProvider.expandSearchViewAfterLoad();
                    // Returning true lets the expand or collapse go ahead.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    searchProvider.dismissKeyboard();
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back closes the drawer first, then steps back through LandingPageManager; from MUSIC with no
     * history it leaves the app.
     */
    @Override
    public boolean handleBackPressed() {
        // Closes the drawer first, so back never changes the section hidden behind it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        LandingPageManager landingPageManager = getBeatportApplication().getLandingPageManager();
        if (landingPageManager.hasPreviousLocation()) {
            landingPageManager.goToPreviousLocation();
            return true;
        }
        return false;
    }

    /**
     * Posted by LandingPageManager, and produced again each time this activity registers on the
     * bus in onPostResume.
     */
    @Subscribe
    public void onMainContentNavigationEvent(MainContentNavigationEvent event) {
        LandingPageManager.NavigationLocation location = event.navigationType;
        // The drawer closes on every event, including those not started from the drawer.
        drawerLayout.closeDrawer(GravityCompat.START);

        if (location.requiresLogin && !BeatportApplication.getAccessManager().isLoggedIn()) {
            // A guest never sees a section that needs an account; the manager falls back to the
            // previous location, which posts its own event.
            TripwireActivity.openTripWireActivity(this);
            // shownLocation stays as it was, so the section being fallen back to is not taken as
            // already shown.
            getBeatportApplication().getLandingPageManager().goToPreviousLocation();
            return;
        }

        showLocation(location);
    }

    private void showLocation(LandingPageManager.NavigationLocation location) {
        // The same location arrives again on every onPostResume; skipping it keeps the fragment
        // and toolbar as they are.
        if (location == shownLocation) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
        Fragment fragment;
        // Fragments are tagged with their location, so one restored after a re-creation is kept
        // along with the title it already set. Only then: later, a replace committed by this
        // instance may still be pending, and the container would show the old section.
        if (shownLocation == null && current != null && location.name().equals(current.getTag())) {
            fragment = current;
        } else {
            fragment = createFragment(location);
            // Each section gets a fresh title view, so nothing set up by the previous section
            // (drawables, click listeners) stays behind. It must be in place before the fragment's
            // onActivityCreated, where some sections set their title.
            getSupportActionBar().setCustomView(new ActionBarTitleView(this));
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, location.name())
                    .commitAllowingStateLoss();
        }
        // Set on both paths, so only the first event after a re-creation can adopt a restored
        // fragment.
        shownLocation = location;

        // Only top-level sections show the drawer indicator; the others show an up arrow that
        // goes back.
        drawerToggle.setDrawerIndicatorEnabled(location.isTopLevelLocation);

        // Every fragment createFragment returns must implement TopLevelFragment, or this cast
        // throws ClassCastException.
        TopLevelFragment topLevelFragment = (TopLevelFragment) fragment;
        getToolbar().setBackgroundColor(getResources().getColor(topLevelFragment.isTransparent()
                ? android.R.color.transparent
                : R.color.beatport_primary_green));
        // When a restored fragment is adopted, no new title view is set, and the fragment gets
        // whatever custom view the action bar holds.
        topLevelFragment.setupActionBar((ActionBarTitleView) getSupportActionBar().getCustomView());
    }

    private Fragment createFragment(LandingPageManager.NavigationLocation location) {
        Fragment fragment;
        switch (location) {
            case SHOWS:
                fragment = new ShowsFragment();
                break;
            case PROFILE:
                fragment = new UserProfileFragment();
                break;
            case CREATED_PLAYLIST:
                fragment = new CreatedPlaylistsFragment();
                break;
            case HEARTED_PLAYLIST:
                fragment = new HeartedPlaylistsFragment();
                break;
            case SETTINGS:
                fragment = new SettingsFragment();
                break;
            case MUSIC:
            // Any location not listed opens the music section.
            default:
                fragment = new MusicFragment();
                break;
        }
        return fragment;
    }

    /**
     * Reads the extras UriToIntentMapper puts on a deep link; the open-player extra of the
     * notification is handled by BaseActivity.
     */
    private void handleDeepLinkExtras(Intent intent) {
        String soundId = intent.getStringExtra(EXTRA_DEEP_LINKED_SOUND_ID);
        String profileId = intent.getStringExtra(EXTRA_DEEP_LINKED_PROFILE_ID);

        // A sound id wins over a profile id when an intent carries both.
        if (soundId != null) {
            Bundle args = new Bundle(1);
            // For example, id "123" gives the base url followed by "/sounds/123".
            args.putString(ARG_SOUND_URL, BeatportApi.getBaseUrl(this) + "/sounds/" + soundId);
            // A new callback per link, so its played flag starts clear.
            getSupportLoaderManager().restartLoader(LoaderIds.soundLoaderId, args, new DeepLinkedSoundCallback());
        } else if (profileId != null) {
            getSupportLoaderManager().restartLoader(LoaderIds.deeplinkAbstractProfileObjectID,
                    intent.getExtras(), new DeepLinkedProfileCallback());
        } else if (intent.hasExtra(EXTRA_DEEP_LINKED_TYPE)) {
            // An unknown link only opens the landing page.
            Log.w(TAG, "Unknown deep link type " + intent.getIntExtra(EXTRA_DEEP_LINKED_TYPE, 0) + ": " + intent.getData());
        }
    }

    private void playDeepLinkedSound(Sound sound) {
        // An unplayable sound shows the reason in a dialog instead of starting playback.
        if (sound.isPlayable()) {
            AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE, sound.id,
                    AnalyticsManager.PlaybackAction.None, this);
            startService(PlaybackServiceIntentBuilder.createPlaylistIntent(this, sound));
        } else {
            NotPlayableSoundDialogHelper.showNotPlayableSoundDialog(this, sound.getPlayableStatus());
        }
    }

    /**
     * Loads the deep-linked sound and plays it once: the cached copy when there is one, otherwise
     * the network copy. Later deliveries (the refresh, or a redelivery on restart) are ignored.
     */
    class DeepLinkedSoundCallback extends ApiAsyncLoaderCallback<Sound> {
        /**
         * Set per callback instance; each link gets a new callback, so one link never blocks the
         * next.
         */
        private boolean played = false;

        @Override
        protected void handleSuccess(Sound sound, boolean fromCache) {
            if (!played) {
                played = true;
                playDeepLinkedSound(sound);
            }
        }

        @Override
        protected void handleFail(int errorCode) {
            // A failure after the sound already played, such as a failed refresh, shows nothing.
            if (!played) {
                Toast.makeText(LandingPageActivity.this, R.string.Notification_ErrorTitle, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Loader<LoaderResult<Sound>> createLoader(int id, Bundle args) {
            return new SoundLoader(getBeatportApplication(), args.getString(ARG_SOUND_URL));
        }
    }

    /**
     * Finds which kind of profile a deep-linked id names, the first of the profile endpoints that
     * answers, and opens that screen once. An id none knows opens the artist screen, which shows
     * the error.
     */
    class DeepLinkedProfileCallback extends ApiAsyncLoaderCallback<Intent> {
        /**
         * Keeps a later delivery from opening the same profile screen a second time.
         */
        private boolean opened = false;

        @Override
        protected void handleSuccess(Intent profileIntent, boolean fromCache) {
            if (!opened) {
                opened = true;
                startActivity(profileIntent);
            }
        }

        @Override
        protected void handleFail(int errorCode) {
        }

        @Override
        protected Loader<LoaderResult<Intent>> createLoader(int id, Bundle args) {
            final String profileId = args.getString(EXTRA_DEEP_LINKED_PROFILE_ID);
            final String baseUrl = BeatportApi.getBaseUrl(LandingPageActivity.this);
            final NetworkManager networkManager = getBeatportApplication().getNetworkManager();
            return new ApiAsyncLoader<Intent>(getBeatportApplication(), ApiAsyncLoader.LoadStrategy.REFRESH_ONLY) {
                @Override
                protected LoaderResult<Intent> load(boolean cacheOnly) {
                    // Tries the endpoints in order, one request each, and stops at the first that
                    // answers. An id only a fan has gives a miss at artists, then a hit at fans,
                    // so kind is 1. When none answers, kind ends at 3.
                    int kind = 0;
                    while (kind < PROFILE_PATHS.length && !answers(baseUrl + PROFILE_PATHS[kind] + profileId, PROFILE_CLASSES[kind])) {
                        kind++;
                    }
                    LoaderResult<Intent> result = new LoaderResult<>();
                    // Kinds 0 and 3 both open the artist screen.
                    result.value = kind == 1 ? FanActivity.createViewFanFromDeepLinkIntent(getContext(), profileId)
                            : kind == 2 ? BrandActivity.createViewBrandFromDeepLinkIntent(getContext(), profileId)
                            : ArtistActivity.createViewArtistFromDeeplinkIntent(getContext(), profileId);
                    return result;
                }

                private boolean answers(String url, Class<?> profileClass) {
                    try {
                        // An IO, network or access error counts as no answer, so the next endpoint
                        // is tried.
                        return networkManager.makeAbsoluteApiCall(url, profileClass) != null;
                    } catch (IOException | NetworkException | AccessManager.AccessException e) {
                        return false;
                    }
                }
            };
        }
    }

    /**
     * A search typed on the landing page opens the search screen with the query, as a standard
     * search intent, for a result.
     */
    class LandingSearchListener implements SearchActionProvider.SearchActionListener {
        private final MenuItem searchItem;

        LandingSearchListener(MenuItem searchItem) {
            this.searchItem = searchItem;
        }

        @Override
        public void onSearchExpanded() {
        }

        @Override
        public void onSearchClosed() {
        }

        @Override
        public void performSearch(String query) {
            // Collapsing first closes the search view, which also dismisses the keyboard.
            searchItem.collapseActionView();
            Intent intent = new Intent(LandingPageActivity.this, SearchActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            // A genre picked among the results comes back as the genre picker's does.
            startActivityForResult(intent, MusicFragment.PICK_GENRE_REQUEST);
        }

        @Override
        public void showRecentSearched() {
        }

        @Override
        public void searchTextChanged(String textSoFar) {
        }
    }
}
