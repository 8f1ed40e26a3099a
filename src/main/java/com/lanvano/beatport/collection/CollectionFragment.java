/*
 * Shows one collection (a playlist, chart, search page or hearted list) as a list under a parallax
 * banner header, loads it page by page through Android loaders, and lets the playlist's owner edit
 * it. onActivityCreated reads the intent extras: a full collection, a list reference or a
 * deep-linked playlist id. It picks a GenericCollectionLoaderCallback with a CollectionType and
 * then either applies the collection at once or starts loader 0. Collection loads go through
 * applyCollection, which appends a later page to the held collection or replaces it, rebuilds the
 * single list section and passes it to showSection, which builds the header only for page one.
 * Public/rename edits run on loader 15 and reorders on loader 18; a reorder ends by reloading page
 * one. These paths share collection, nextPageUrl, loadingInProgress, editMode and header views
 * that are created once on first use.
 */
package com.lanvano.beatport.collection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexClickHandler;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.hearting.PlaylistHeartingManager;
import com.lanvano.beatport.intents.ShareIntent;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.BeatportCollectionLoader;
import com.lanvano.beatport.loaders.DeepLinkCollectionLoader;
import com.lanvano.beatport.loaders.EditPlaylistLoader;
import com.lanvano.beatport.loaders.HeartCollectionLoader;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.loaders.ReorderPlaylistLoader;
import com.lanvano.beatport.loaders.SearchSinglePageLoader;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.Sponsor;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.Owner;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.collections.SoundListMetadata;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;
import com.lanvano.beatport.models.collections.metadata.ListMetadata;
import com.lanvano.beatport.models.collections.metadata.ListType;
import com.lanvano.beatport.models.collections.metadata.PagedMetadata;
import com.lanvano.beatport.models.collections.metadata.SearchMetadata;
import com.lanvano.beatport.playlist.PlaylistManager;
import com.lanvano.beatport.playlist.RenamePlaylistDialogFragment;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.ColorUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.ToastUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.utils.UrlUtils;
import com.lanvano.beatport.widgets.ActionBarTitleView;
import com.lanvano.beatport.widgets.HeaderFragment;
import com.lanvano.beatport.widgets.MetaDataView;
import com.lanvano.beatport.widgets.ProblemView;
import com.lanvano.beatport.widgets.RatioFrameLayout;
import com.lanvano.beatport.widgets.SponsorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment behind the collection screen; it listens for hearting changes on a sound collection and
 * for songs added to playlists, so it can refresh its menu, heart count and first page.
 */
public class CollectionFragment extends HeaderFragment implements HeartManagerInterface.SubscriptionListener,
        PlaylistManager.AddSongResultListener {
    /**
     * Width-to-height ratio of the header when no banner image URL is given; the header height is
     * the screen width divided by it, so a 1080 px wide screen gives a 540 px header.
     */
    public static final float SMALL_HEADER_HEIGHT_RATIO = 2.0f;
    /**
     * Ratio used when a banner image URL is present; on a 1080 px wide screen the header is 1080 /
     * 1.5 = 720 px tall.
     */
    private static final float IMAGE_HEADER_HEIGHT_RATIO = 1.5f;
    private final static String TAG = CollectionFragment.class.getSimpleName();
    private ActionBarTitleView actionBarTitleView;
    private SponsorView sponsorView;
    @Nullable
    private MetaDataView metaDataView;
    /**
     * Set once in onActivityCreated according to the extras, and passed to every restartLoader
     * call on id 0; it stays null if none of the known extras is present.
     */
    private GenericCollectionLoaderCallback collectionLoaderCallback;
    /**
     * The collection being shown; when later pages arrive, their items are appended to this
     * object's item list.
     */
    private BeatportCollection collection;
    /**
     * URL of the next page from PagedMetadata.next; null means there is nothing more to request.
     * Only network results update it.
     */
    private String nextPageUrl;
    /**
     * Set by loadCollection and cleared when a network result or a failure arrives, so
     * loadNextPage never starts a second page load while one is running.
     */
    private boolean loadingInProgress;
    private ReorderPlaylistLoaderCallback reorderLoaderCallback = new ReorderPlaylistLoaderCallback();
    private EditPlaylistCallback editLoaderCallback = new EditPlaylistCallback();
    /**
     * Taken from the list reference's metadata when the screen opens from a reference, and passed
     * to the share intent.
     */
    @Nullable
    private Owner owner = null;
    private boolean editMode = false;
    private float headerHeightRatio = SMALL_HEADER_HEIGHT_RATIO;
    /**
     * The loading spinner is moved from the header into a list footer only the first time a
     * network page arrives.
     */
    private boolean footerAdded = false;
    /**
     * Makes setupHeaderFade do its work once, whichever header source (list reference or
     * collection) reaches it first.
     */
    private boolean headerInitialized = false;
    /**
     * True only when the screen was opened with a deep-linked playlist id; reported to the base
     * class through isDeepLinked.
     */
    private boolean deepLinked = false;
    /**
     * Long-pressing a row enters edit mode, but only for the owner of the list; it returns false
     * otherwise, so the press is not consumed.
     */
    private ComplexClickHandler customLongClickHandler = new ComplexClickHandler() {
        @Override
        public boolean handleOnClick(Activity activity, View v, ComplexPresentationItem item,
                                     ComplexPresentationSection section) {
            if (isOwnedByCurrentUser(collection.getMetadata())) {
                setEditMode(true);
                return true;
            }
            return false;
        }
    };

    /**
     * Installs a 250 ms fade-and-translate layout animation, which showSection triggers for the
     * first fill of the list, and registers for add-song results.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutAnimationController lac = UiUtils.getLayoutFadeAndTranslateAnimationController(250, getContext());
        getListView().setLayoutAnimation(lac);

        // Paired with the unregister call in onDestroyView so the manager holds no reference to a
        // fragment whose view is gone.
        getBeatportApplication().getPlaylistManager().registerAddSongResultListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBeatportApplication().getPlaylistManager().unregisterAddSongResultListener(this);
    }

    /**
     * Ends the hearting subscription that applyCollectionHeader made when page one of a sound
     * collection was shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (collection instanceof SoundCollection) {
            PlaylistHeartingManager.getInstance().unsubscribe(this, (SoundCollection) collection);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the extras are handled, because applyCollection and setHeaderTitle write to
        // the action bar title view that this creates.
        setupActionBar(getActivity().getIntent());

        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("collection")) {
                // Hearted lists, search pages and other collections each get their own loader
                // type. The collection passed in is applied with fromCache false, so its paging
                // URL and empty state are handled right away.
                BeatportCollection<? extends BeatportTypedObject> beatportCollection = (BeatportCollection) b.getSerializable("collection");
                if (beatportCollection.isUserHeartCollection()) {
                    collectionLoaderCallback = new GenericCollectionLoaderCallback<>(beatportCollection.getClass(), CollectionType.HEART_COLLECTION);
                    applyCollection(beatportCollection, false);
                } else if (beatportCollection.getMetadata() instanceof SearchMetadata) {
                    collectionLoaderCallback = new GenericCollectionLoaderCallback<>(beatportCollection.getClass(), CollectionType.SEARCH_COLLECTION);
                    applyCollection(beatportCollection, false);
                } else {
                    collectionLoaderCallback = new GenericCollectionLoaderCallback<>(beatportCollection.getClass(), CollectionType.GENERIC_COLLECTION);
                    applyCollection(beatportCollection, false);
                }
                String impressionTracker = beatportCollection.page_impression_tracker;
                // Pulse charts are tracked as heart charts; any other list is tracked by the title
                // and playlist_id extras.
                trackOpenedImpression(beatportCollection.getMetadata().getType() == ListType.PULSECHART, impressionTracker, b);
            } else if (b.containsKey("collection_reference")) {
                // A reference only describes the list; its banner and metadata fill the header at
                // once, and loader 0 with CACHE_THEN_REFRESH then fetches the real items.
                ListReference listRef = (ListReference) b.getSerializable("collection_reference");
                collectionLoaderCallback = new GenericCollectionLoaderCallback<>(BeatportCollection.class, CollectionType.GENERIC_COLLECTION);
                applyListReference(listRef);
                loadCollection(listRef.url, ApiAsyncLoader.LoadStrategy.CACHE_THEN_REFRESH);
                String impressionTracker = listRef.page_impression_tracker;
                boolean isHeartChart = listRef.type == ListType.PULSECHART;
                // The owner comes from the reference metadata when it has some; it is used later
                // when the playlist is shared.
                if (listRef != null && listRef.soundListMetadata != null) {
                    owner = listRef.soundListMetadata.getOwner();
                }
                trackOpenedImpression(isHeartChart, impressionTracker, b);
            } else if (b.containsKey("deep_linked_playlist_id")) {
                deepLinked = true;
                String deepLinkedUrl = BeatportApi.getBaseUrl(getContext()) + "/lists/sounds/" + b.getString("deep_linked_playlist_id");
                collectionLoaderCallback = new GenericCollectionLoaderCallback<>(SoundCollection.class, CollectionType.DEEPLINK_COLLECTION);
                loadCollection(deepLinkedUrl, ApiAsyncLoader.LoadStrategy.CACHE_THEN_REFRESH);
            }
        }
    }


    /**
     * True when the next-to-last path segment is "p": a path /x/p/123 splits into [x, p, 123], and
     * the segment before 123 is "p". Paths with fewer than two segments give false.
     */
    private boolean isPlaylistUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2)
            return false;
        String secondLast = segments.get(segments.size() - 2);
        Log.d("PIVOTALL", "Second last segment = " + secondLast);

        return secondLast.equals("p");
    }

    private String passThrough(String url) {
        return url;
    }

    /**
     * An analytics event is sent each time the options menu is prepared for display.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        AnalyticsManager.getInstance().trackPlaylistScreen(AnalyticsManager.PlaylistScreen.ShowedPlaylistOptions);
    }

    /**
     * The menu is built only for sound collections. In edit mode only save/cancel appear;
     * otherwise the action items are pruned to what this list and the current user allow.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (collection != null && collection instanceof SoundCollection) {
            if (editMode) {
                inflater.inflate(R.menu.playlist_menu_save, menu);
            } else {
                inflater.inflate(R.menu.playlist_menu_actions, menu);


                // The heart icon shows the current hearted state; onSubscriptionChanged
                // invalidates the menu so the icon is rebuilt after a toggle.
                if (collection.getMetadata().isHeartable()) {
                    int heartIcon = R.drawable.ic_player_heart;
                    if (PlaylistHeartingManager.getInstance().isHearted((SoundCollection) collection)) {
                        heartIcon = R.drawable.ic_player_heart_selected;
                    }
                    menu.findItem(R.id.action_heart_playlist).setIcon(heartIcon);
                } else {
                    menu.removeItem(R.id.action_heart_playlist);
                }

                if (!collection.getMetadata().isShareable()) {
                    menu.removeItem(R.id.action_share_playlist);
                }

                // Edit, rename and the public toggle stay only for the owner. Edit is disabled
                // while the list has no items, since there would be nothing to reorder or remove.
                if ((collection.getMetadata() instanceof ListMetadata)
                        && isOwnedByCurrentUser(((ListMetadata) collection.getMetadata()))) {
                    ListMetadata playlist = (ListMetadata) collection.getMetadata();
                    menu.findItem(R.id.action_toggle_public).setChecked(playlist.isPublic);
                    if (collection.getItems().size() <= 0) {
                        menu.findItem(R.id.action_edit_playlist).setEnabled(false);
                    }
                } else {
                    menu.removeItem(R.id.action_edit_playlist);
                    menu.removeItem(R.id.action_rename_playlist);
                    menu.removeItem(R.id.action_toggle_public);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the hearted state; the manager's result comes back through
        // onSubscriptionChanged, which updates the icon and the count.
        if (item.getItemId() == R.id.action_heart_playlist) {
            if (collection instanceof SoundCollection) {
                SoundCollection sc = (SoundCollection) collection;
                if (!PlaylistHeartingManager.getInstance().isHearted(sc)) {
                    PlaylistHeartingManager.getInstance().heart(sc);
                } else {
                    PlaylistHeartingManager.getInstance().unheart(sc);
                }
            }
        } else if (item.getItemId() == R.id.action_edit_playlist) {
            setEditMode(true);
        } else if (item.getItemId() == R.id.action_toggle_public) {
            // setPublic changes the metadata flag before setChecked reads it, so the checkbox
            // shows the new value.
            if ((collection.getMetadata() instanceof ListMetadata)) {
                ListMetadata playlist = (ListMetadata) collection.getMetadata();
                setPublic(!playlist.isPublic);
                item.setChecked(playlist.isPublic);
            }
        } else if (item.getItemId() == R.id.action_rename_playlist) {
            // The rename item only exists when the metadata is ListMetadata owned by the user, so
            // this cast matches the menu built above.
            showRenameDialog(((ListMetadata) collection.getMetadata()));
        } else if (item.getItemId() == R.id.action_share_playlist) {
            ShareIntent.sharePlaylist((SoundCollection) collection, owner, getActivity());
        } else if (item.getItemId() == R.id.action_save) {
            // Sound URLs are read from the adapter in their current order before edit mode is
            // switched off.
            reorderPlaylist();
            setEditMode(false);
        } else if (item.getItemId() == R.id.action_cancel) {
            // The adapter's cancelEditMode runs before edit mode is turned off, the same order
            // that onBackPressed uses.
            getComplexListAdapter().cancelEditMode();
            setEditMode(false);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The dialog opens with the current title filled in; a confirmed name goes to renamePlaylist,
     * which updates the header and sends the edit.
     */
    private void showRenameDialog(CollectionMetadata playlist) {
        RenamePlaylistDialogFragment dialogFragment = RenamePlaylistDialogFragment.newInstance(playlist.getTitle(getContext()));
        dialogFragment.setOnRenameListener(new RenamePlaylistDialogFragment.OnRenameListener() {
            @Override
            public void onNameUpdated(String newName) {
                renamePlaylist(newName);
            }
        });

        dialogFragment.show(getFragmentManager(), TAG);
    }


    /**
     * Only ListMetadata can be owned. The owner URL is compared with the signed-in account's URL.
     * Without an account a fallback string is used instead of null, so equals never throws; a null
     * owner URL makes the result false.
     */
    private boolean isOwnedByCurrentUser(CollectionMetadata md
    ) {
        if (md instanceof ListMetadata) {
            String ownerUrl = ((ListMetadata) md).ownerUrl;
            String currentUserUrl = getBeatportApplication().getMyAccountManager().getAccount() != null ?
                    getBeatportApplication().getMyAccountManager().getAccount().url : "";
            return currentUserUrl.equals(ownerUrl);
        }
        return false;
    }

    /**
     * Keeps the adapter's order and skips items that are not sounds. The result is the complete
     * new track order sent to the reorder loader.
     */
    private ArrayList<String> collectSoundUrls(List<ComplexPresentationItem> items) {

        ArrayList<String> soundUrls = new ArrayList<>();

        for (ComplexPresentationItem item : items) {
            if (item.object instanceof Sound) {
                soundUrls.add(((Sound) item.object).url);
            }
        }

        return soundUrls;
    }

    /**
     * Edit mode turns on drag-and-drop by the reorder_button handle and swipe-to-dismiss. Leaving
     * edit mode turns both off and removes the row dismiss listener. The menu is rebuilt either
     * way so it switches between save/cancel and the normal actions.
     */
    private void setEditMode(boolean enabled) {
        editMode = enabled;
        getComplexListAdapter().setEditMode(enabled);

        final DynamicListView listView = (DynamicListView) getListView();
        if (enabled) {
            listView.enableDragAndDrop();
            listView.setDraggableManager(new TouchViewDraggableManager(R.id.reorder_button));
            listView.enableSwipeToDismiss(new OnDismissCallback() {
                @Override
                public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
                    // Positions arrive sorted high to low, so removing one never shifts a position
                    // still waiting. For [5, 2], row 5 is removed first, and row 2 is still at
                    // index 2.
                    for (int position : reverseSortedPositions) {
                        ((ComplexListAdapter) getListAdapter()).remove(position);
                    }
                    AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.PlaylistRemoveTrack);
                }
            });

            // A row's own dismiss button goes through the list view's dismiss, so the same
            // animation and the onDismiss callback above remove the row.
            getComplexListAdapter().setOnDismissListener(new ComplexListAdapter.OnDismissListener() {
                @Override
                public void onDismissClicked(int position) {
                    ((DynamicListView) getListView()).dismiss(position);
                }
            });

        } else {
            listView.disableDragAndDrop();
            listView.disableSwipeToDismiss();
            getComplexListAdapter().setOnDismissListener(null);
        }

        getActivity().invalidateOptionsMenu();
    }

    /**
     * The custom title view starts invisible; setupHeaderFade makes it visible once the fade or
     * move animation is set up.
     */
    private void setupActionBar(Intent intent) {
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        actionBarTitleView = new ActionBarTitleView(getActivity());
        actionBarTitleView.setVisibility(View.INVISIBLE);
        actionBar.setCustomView(actionBarTitleView);
        actionBar.setDisplayShowCustomEnabled(true);

        if (intent.hasExtra("title")) {
            setHeaderTitle(intent.getStringExtra("title"));
        }
    }

    /**
     * Writes the title to the action bar view and to both header text views, which the fade setup
     * animates between; setupActionBar must have run first.
     */
    private void setHeaderTitle(String title) {
        actionBarTitleView.setFirstTitle(title);
        ((TextView) ButterKnife.findById(this.getHeader(), R.id.header_title)).setText(title);
        ((TextView) ButterKnife.findById(this.getHeader(), R.id.header_title_fake)).setText(title);
    }

    /**
     * Decides whether a result adds a page or replaces the list by comparing page numbers: the
     * search page field for search metadata, otherwise the page parsed from the metadata URL. With
     * page 1 held and a page 2 result, 2 > 1 appends the items and takes the new metadata. A
     * refreshed page 1 gives 1 ≤ 1 and replaces the collection. With nothing held, the current
     * page counts as 1.
     */
    private void applyCollection(BeatportCollection<? extends BeatportTypedObject> collection, boolean fromCache) {
        int currentPage = 1;
        if (this.collection != null) {
            if (this.collection.getMetadata() instanceof SearchMetadata) {
                currentPage = ((SearchMetadata) this.collection.getMetadata()).page;
            } else {
                currentPage = UrlUtils.getPageFromUrl(this.collection.getMetadata().url);
            }
        }

        int newPage;
        if (collection.getMetadata() instanceof SearchMetadata) {
            newPage = ((SearchMetadata) collection.getMetadata()).page;
        } else {
            newPage = UrlUtils.getPageFromUrl(collection.getMetadata().url);
        }

        if (newPage > currentPage) {
            this.collection.getItems().addAll(collection.getItems());
            this.collection.setMetadata(collection.getMetadata());
        } else {
            this.collection = collection;
        }

        // The section is always built from the whole merged collection and replaces section 0, so
        // the adapter never holds more than this one section.
        final ComplexPresentationSection newSection = ComplexPresentationBuilderHelper.createSectionFromCollection(this.collection, "", false, false)
                .customLongClickHandler(customLongClickHandler).create(getActivity());


        // The playlist info header exists before showSection subscribes to hearting, so the
        // heart count reaches it.
        if (this.collection instanceof SoundCollection) {
            SoundListMetadata slmd = ((SoundCollection) this.collection).getSoundListMetadata();
            if (slmd != null) {
                showMetaData(slmd);
            }
        }

        // newPage - 1 is 0 only for the first page; for page 2 it is 1, so the banner, color bar,
        // sponsor and hearting subscription are set up only once per first page.
        showSection(newSection, newPage - 1, fromCache);

        // For list metadata the header title comes from the loaded metadata and replaces any title
        // given in the intent extras.
        if (this.collection.getMetadata() instanceof ListMetadata) {
            ListMetadata listMetaData = (ListMetadata) this.collection.getMetadata();
            Log.d("PIVOTALL", "List data : " + listMetaData.toString());
            setHeaderTitle(listMetaData.getTitle(getContext()));
        }

        // Cached results leave paging and the empty-state view alone; only a network result
        // decides whether there is a next page or nothing to show.
        if (!fromCache) {
            if (this.collection.getMetadata() instanceof PagedMetadata) {
                PagedMetadata metadata = (PagedMetadata) this.collection.getMetadata();
                nextPageUrl = metadata.next;
            } else {
                nextPageUrl = null;
            }

            // The check uses the items of the page just received, not the merged list.
            if (collection.getItems().size() == 0) {
                if (this.collection.getMetadata() instanceof ListMetadata) {
                    ListMetadata metadata = (ListMetadata) this.collection.getMetadata();
                    String ownerUrl = metadata.ownerUrl;
                    String currentUserUrl = getBeatportApplication().getMyAccountManager().getAccount() != null ?
                            getBeatportApplication().getMyAccountManager().getAccount().url : "";
                    if (currentUserUrl.equals(ownerUrl)) {
                        // This is the correct problem view if you want to edit your own empty playlist
                        showProblemView(ProblemView.Issue.OwnPlaylistEmptyError);
                    } else {
                        showProblemView(ProblemView.Issue.NoResultsError);
                    }
                    setHeaderTitle(metadata.getTitle(getContext()));
                } else {
                    showProblemView(ProblemView.Issue.NoResultsError);
                }
            }
        }
    }

    /**
     * A list reference only sets up the header; its items come later from the loader.
     */
    private void applyListReference(ListReference listReference) {
        applyListReferenceHeader(listReference);
    }

    /**
     * Fills the header from reference metadata before the collection loads: the banner, the title
     * fade, the playlist info view and the private badge.
     */
    private void applyListReferenceHeader(ListReference listReference) {
        loadListReferenceBanner(listReference);
        setupHeaderFade(listReference);
        SoundListMetadata slmd = listReference.soundListMetadata;
        if (slmd != null) {
            showMetaData(slmd);
            setPrivateViewVisible(slmd.isPublic());
        }
    }

    /**
     * Runs only when page one is shown. It sets the banner, color bar, title fade and sponsor, and
     * subscribes to hearting so that onSubscriptionChanged can update the icon and count.
     */
    private void applyCollectionHeader(BeatportCollection<? extends BeatportTypedObject> collection) {
        loadCollectionBanner(collection);
        applyColorBar(collection);
        setupHeaderFade(collection);
        updateSponsor(collection);

        if (collection instanceof SoundCollection) {
            PlaylistHeartingManager.getInstance().subscribe(this, (SoundCollection) collection);
        }
    }

    /**
     * The argument is the list's public flag: true hides the private badge (GONE), false shows it.
     */
    private void setPrivateViewVisible(Boolean visible) {
        ButterKnife.findById(this.getHeader(), R.id.private_view).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * An image URL on the reference gives the taller 1.5 header with that image center-cropped.
     * Otherwise the first metadata image is drawn with the playlist background transform at ratio
     * 2.0. The chosen ratio is applied last, so the header size always matches the branch taken.
     */
    private void loadListReferenceBanner(ListReference listReference) {
        ImageView banner = (ImageView) ButterKnife.findById(this.getHeader(), R.id.banner);
        headerHeightRatio = SMALL_HEADER_HEIGHT_RATIO;
        if (StringUtils.isValidNotEmptyString(listReference.getImageUrl())) {
            headerHeightRatio = IMAGE_HEADER_HEIGHT_RATIO;
            ImageUtils.createImageRequestCreator(getContext(), listReference.getImageUrl(), ImageSizeType.fit()).centerCrop().into(banner);
        } else {
            if (listReference.soundListMetadata != null && listReference.soundListMetadata.getImages() != null && listReference.soundListMetadata.getImages().size() > 0) {
                ImageUtils.createImageRequestCreator(getContext(), listReference.soundListMetadata.getImages().get(0), ImageSizeType.fit()).centerCrop().transform(new ImageUtils.PlaylistBackgroundTransform(getContext())).into(banner);
            }
        }
        setWidthToHeightRatio(headerHeightRatio);
    }

    /**
     * Same ratio rules as for references, but without a collection image the banner uses the first
     * item that has a valid image URL, drawn with the playlist background transform.
     */
    private void loadCollectionBanner(BeatportCollection<? extends BeatportTypedObject> collection) {
        ImageView banner = (ImageView) ButterKnife.findById(this.getHeader(), R.id.banner);
        headerHeightRatio = SMALL_HEADER_HEIGHT_RATIO;
        if (StringUtils.isValidNotEmptyString(collection.getImageUrl())) {
            headerHeightRatio = IMAGE_HEADER_HEIGHT_RATIO;
            ImageUtils.createImageRequestCreator(getContext(), collection.getImageUrl(), ImageSizeType.fit()).centerCrop().into(banner);
        } else {
            if (collection.getItems().size() > 0) {
                String url = null;
                for (BeatportTypedObject item : collection.getItems()) {
                    if (StringUtils.isValidNotEmptyString(item.getImageUrl())) {
                        url = item.getImageUrl();
                        break;
                    }
                }
                ImageUtils.createImageRequestCreator(getContext(), url, ImageSizeType.fit()).centerCrop().transform(new ImageUtils.PlaylistBackgroundTransform(getContext())).into(banner);
            }
        }
        setWidthToHeightRatio(headerHeightRatio);
    }

    /**
     * The bar and the action bar take the list's color string, and fall back to the primary green
     * when that string does not parse. The bar itself is visible only for pulse charts, but the
     * action bar is always colored.
     */
    private void applyColorBar(BeatportCollection<? extends BeatportTypedObject> collection) {
        View colorBar = ButterKnife.findById(this.getHeader(), R.id.color_bar);

        int color = getResources().getColor(R.color.beatport_primary_green);

        if (collection.getMetadata() instanceof ListMetadata) {
            color = ColorUtils.getColorFromColorString(((ListMetadata) collection.getMetadata()).getColor(),
                    color);
        }

        colorBar.setBackgroundColor(color);

        setActionbarColor(color);

        if (collection.getMetadata().getType() == ListType.PULSECHART) {
            colorBar.setVisibility(View.VISIBLE);
        } else {
            colorBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only playlist-type metadata is shown. The info view is added to the list header the first
     * time and reused after that, so reloads update it instead of stacking new headers.
     */
    private void showMetaData(SoundListMetadata slmd
    ) {
        if (slmd.getType() == ListType.PLAYLIST) {
            if (metaDataView == null) {
                metaDataView = new MetaDataView(getActivity());
                getListView().addHeaderView(metaDataView);
            }
            metaDataView.setPlaylistMetaData(slmd);
        }
    }

    /**
     * Only the first sponsor is considered, and only if it has a brand. The sponsor view is
     * created once and then shown or hidden, never removed.
     */
    private void updateSponsor(BeatportCollection<? extends BeatportTypedObject> collection) {
        boolean showSponsor = collection.getMetadata() instanceof ListMetadata &&
                ((ListMetadata) collection.getMetadata()).sponsors != null &&
                ((ListMetadata) collection.getMetadata()).sponsors.size() > 0;
        Sponsor sponsor = null;
        if (showSponsor) {
            sponsor = ((ListMetadata) collection.getMetadata()).sponsors.get(0);
        }

        if (sponsor != null && sponsor.hasBrand()) {
            if (sponsorView == null) {
                sponsorView = new SponsorView(getActivity());
                getListView().addHeaderView(sponsorView);
            }
            sponsorView.setSponsor(sponsor);
            sponsorView.setVisibility(View.VISIBLE);
        } else {
            if (sponsorView != null)
                sponsorView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the scroll effects once, after a banner method has set headerHeightRatio.
     * animationOffset is minus the sum of two bar heights from ActivityUtils. fadeOffset adds it
     * to the header height (width / ratio). For a 1080 px width at ratio 1.5 with heights of 168
     * and 72, that is 720 - 240 = 480, and the private badge fades at 240.
     */
    private void setupHeaderFade(BeatportTypedObject typedObject) {
        if (!headerInitialized) {
            headerInitialized = true;
            TextView headerTitle = (TextView) ButterKnife.findById(this.getHeader(), R.id.header_title);
            TextView headerTitleFake = (TextView) ButterKnife.findById(this.getHeader(), R.id.header_title_fake);
            View private_view = ButterKnife.findById(this.getHeader(), R.id.private_view);
            RatioFrameLayout actionBarColorView = getActionBarFixedBackgroundView();
            float animationOffset = -ActivityUtils.getActionBarHeight(getContext()) - ActivityUtils.getContentHeightUnderStatusBar(getContext());
            float fadeOffset = ActivityUtils.getScreenWidth(getActivity()) / getHeightRatio() + animationOffset;
            // With no image, the header title moves into the action bar while scrolling. With an
            // image, the header title is hidden and the action bar title fades in at fadeOffset.
            if (!StringUtils.isValidNotEmptyString(typedObject.getImageUrl())) {
                headerTitle.setVisibility(View.VISIBLE);
                UiUtils.animateItemToItem(headerTitle, headerTitleFake, getSupportActionBar(), getDelegator(), getListView(), actionBarColorView, animationOffset, false);
            } else {
                headerTitle.setVisibility(View.GONE);
                UiUtils.setupFadeView(actionBarTitleView, getDelegator(), fadeOffset, true);
            }
            UiUtils.setupFadeView(private_view, getDelegator(), fadeOffset / 2f, false);
            actionBarTitleView.setVisibility(View.VISIBLE);

            // The listener reads the field at press time, because the header may be set up from a
            // reference before any collection has loaded; until then, and for non-owners,
            // long-press does nothing.
            headerTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (collection != null && isOwnedByCurrentUser(collection.getMetadata())) {
                        showRenameDialog(collection.getMetadata());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * pageAppended 0 means the first page, which gets the full header set up. The layout animation
     * is scheduled only while the adapter has no real content, so the first fill animates and
     * appended pages do not.
     */
    private void showSection(ComplexPresentationSection section, int pageAppended, boolean fromCache) {
        if (pageAppended == 0) {
            applyCollectionHeader(section.collection);
        }

        ComplexListAdapter adapter = getComplexListAdapter();

        if (!adapter.hasRealContent()) {
            getListView().scheduleLayoutAnimation();
        }

        adapter.replaceSection(0, section);
    }

    @Override
    protected boolean isDeepLinked() {
        return deepLinked;
    }

    /**
     * Sends the display impression, then records the screen opening: heart charts by type, other
     * lists by the title and playlist_id extras.
     */
    private void trackOpenedImpression(boolean isHeartChart, String impressionTracker, Bundle b) {
        AnalyticsManager.getInstance().trackDisplayImpression(impressionTracker);

        if (isHeartChart) {
            AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.HeartChart);
        } else {
            String screenName = b.getString("title");
            String screenID = b.getString("playlist_id");
            AnalyticsManager.getInstance().trackControllerOpenedWithName(AnalyticsManager.ControllerType.List, screenName, screenID);
        }
    }

    /**
     * Same screen-opened tracking as trackOpenedImpression, but the title and id come from the
     * loaded collection, for deep links that carry no title extra.
     */
    private void trackCollectionOpened(SoundCollection collection) {
        boolean isHeartChart = collection.getMetadata().getType() == ListType.PULSECHART;
        if (isHeartChart) {
            // Heart Charts
            AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.HeartChart);
        } else {
            String title = collection.getMetadata().getTitle(getActivity());
            String id = collection.getMetadata().id;
            AnalyticsManager.getInstance().trackControllerOpenedWithName(AnalyticsManager.ControllerType.List, title, id);
        }
    }

    private void setLoading(boolean loading) {
        loadingInProgress = loading;
    }

    /**
     * The generic error appears only when nothing is shown; removing the adapter keeps empty rows
     * or a spinner from showing together with the problem view.
     */
    private void showErrorIfEmpty() {
        if (getComplexListAdapter() == null || getComplexListAdapter().getCount() == 0) {
            showProblemView(ProblemView.Issue.GenericError);
            getListView().setAdapter(null);
        }
    }

    @Override
    @LayoutRes
    protected int getHeaderLayout() {
        return R.layout.playlist_header;
    }

    @Override
    @IdRes
    protected int getParallaxAnchorId() {
        return R.id.banner;
    }

    /**
     * Read by the header base class and by setupHeaderFade; it returns whatever the last banner
     * load chose.
     */
    @Override
    protected float getHeightRatio() {
        return headerHeightRatio;
    }

    @Override
    protected boolean useFadingActionBar() {
        return true;
    }

    /**
     * Also sizes the banner container, so the image area keeps the same ratio as the header.
     */
    @Override
    protected void setWidthToHeightRatio(float ratio) {
        super.setWidthToHeightRatio(ratio);
        ((RatioFrameLayout) getHeader().findViewById(R.id.banner_container)).setWidthToHeightRatio(getHeightRatio());
    }

    /**
     * While editing with the player closed, Back discards the pending order and removals instead
     * of leaving the screen.
     */
    @Override
    public boolean onBackPressed() {
        if (!getBaseActivity().isPlayerOpen() && editMode) {
            getComplexListAdapter().cancelEditMode();
            setEditMode(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Clearing nextPageUrl stops later-page requests while page one refreshes. REFRESH_ONLY skips
     * the cache, and applyCollection then replaces the merged list because page 1 is not above the
     * current page.
     */
    private void reloadFirstPage() {
        nextPageUrl = null;
        loadCollection(collection.getMetadata().url, ApiAsyncLoader.LoadStrategy.REFRESH_ONLY);
    }

    /**
     * Requests nothing when there is no next page or when a load is already running, so repeated
     * scroll triggers cause at most one request.
     */
    private void loadNextPage() {
        if (nextPageUrl != null && !loadingInProgress) {
            loadCollection(nextPageUrl, ApiAsyncLoader.LoadStrategy.REFRESH_ONLY);
        }
    }

    /**
     * Takes the spinner out of the header and adds a new footer spinner with the same visibility.
     * footerAdded makes this happen once.
     */
    private void showLoadingFooter() {
        if (!footerAdded) {
            ProgressBar circularLoadingBar = (ProgressBar) ButterKnife.findById(this.getHeader(), R.id.loading_spinner);
            int visibility = circularLoadingBar.getVisibility();
            ((ViewGroup) circularLoadingBar.getParent()).removeView(circularLoadingBar);

            View footerView = getActivity().getLayoutInflater().inflate(R.layout.circular_loading_bar_layout, getListView(), false);
            footerView.setVisibility(visibility);
            getListView().addFooterView(footerView);
        }

        footerAdded = true;
    }

    /**
     * Updates the metadata and badge first, then sends id, title and public flag on loader 15;
     * rename uses the same id and payload, so each request carries the current values of both
     * fields.
     */
    private void setPublic(final boolean newState) {
        if ((collection.getMetadata() instanceof ListMetadata)) {
            ListMetadata metadata = (ListMetadata) collection.getMetadata();
            metadata.isPublic = newState;
            setPrivateViewVisible(newState);
            Bundle editBundle = new Bundle();
            editBundle.putString("PLAYLIST_ID", metadata.id);
            editBundle.putString("PLAYLIST_NAME", metadata.getTitle(getContext()));
            editBundle.putBoolean("IS_PUBLIC", metadata.isPublic);
            getLoaderManager().restartLoader(15, editBundle, editLoaderCallback);
            if (newState) {
                AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.MadePlaylistPublic);
            } else {
                AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.MadePlaylistPrivate);
            }
        }
    }

    /**
     * The header changes before the server confirms; if the request fails, only a toast appears
     * and the local name stays.
     */
    private void renamePlaylist(String newName) {
        if ((collection.getMetadata() instanceof ListMetadata)) {
            ListMetadata metadata = (ListMetadata) collection.getMetadata();
            metadata.setName(newName);
            setHeaderTitle(newName);
            Bundle editBundle = new Bundle();
            editBundle.putString("PLAYLIST_ID", metadata.id);
            editBundle.putString("PLAYLIST_NAME", metadata.getTitle(getContext()));
            editBundle.putBoolean("IS_PUBLIC", metadata.isPublic);
            getLoaderManager().restartLoader(15, editBundle, editLoaderCallback);
            AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.RenamedPlaylist);
        }
    }

    /**
     * Sends the adapter's current sound order on loader 18; ReorderPlaylistLoaderCallback reloads
     * page one once the server accepts it.
     */
    private void reorderPlaylist() {
        Bundle editBundle = new Bundle();
        editBundle.putString("PLAYLIST_ID", collection.getMetadata().id);
        editBundle.putStringArrayList("SOUND_URLS", collectSoundUrls(getComplexListAdapter().getItems()));
        getLoaderManager().restartLoader(18, editBundle, reorderLoaderCallback);
        AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.ReorderedPlaylist);
    }

    /**
     * All collection loads share loader id 0, so restartLoader replaces any earlier load there;
     * the loading flag is set so loadNextPage waits for the result.
     */
    private void loadCollection(String collectionUrl, ApiAsyncLoader.LoadStrategy loadStrategy) {
        Bundle b = new Bundle();
        b.putString(GenericCollectionLoaderCallback.BUNDLE_COLLECTION_URL, collectionUrl);
        b.putSerializable(GenericCollectionLoaderCallback.BUNDLE_LOAD_STRATEGY, loadStrategy);
        getLoaderManager().restartLoader(0, b, collectionLoaderCallback);
        setLoading(true);
    }

    /**
     * Same as loadCollection, but the bundle holds a playlist id instead of a URL.
     */
    private void loadPlaylist(String playlistId, ApiAsyncLoader.LoadStrategy loadStrategy) {
        Bundle b = new Bundle();
        b.putString(GenericCollectionLoaderCallback.BUNDLE_PLAYLIST_ID, playlistId);
        b.putSerializable(GenericCollectionLoaderCallback.BUNDLE_LOAD_STRATEGY, loadStrategy);
        getLoaderManager().restartLoader(0, b, collectionLoaderCallback);
        setLoading(true);
    }

    /**
     * Called by the hearting manager. The menu is rebuilt for the heart icon, and the count is
     * shown only if the playlist info view exists.
     */
    @Override
    public void onSubscriptionChanged(boolean isContentSubscribed) {
        getActivity().invalidateOptionsMenu();

        if (collection instanceof SoundCollection) {
            int count = getBeatportApplication().getPlaylistHeartingManager().getHeartCount((SoundCollection) collection);
            if (metaDataView != null)
                metaDataView.setHeartCount(count);
        }
    }

    /**
     * Paging trigger from the base list; loadNextPage decides whether a request is actually made.
     */
    @Override
    public void onShouldLoadMore() {
        loadNextPage();
    }

    /**
     * Reloads page one whenever a song is added to the list shown here, matched by key, whatever
     * the success flag says.
     */
    @Override
    public void onAddSongResultListener(boolean success, int listSize, String message, String playlistKey) {
        if (collection != null && playlistKey.equals(collection.getKey())) {
            reloadFirstPage();
        }
    }

    /**
     * Handles public/rename edits on loader 15; the server answers with the updated sound
     * collection.
     */
    class EditPlaylistCallback extends ApiAsyncLoaderCallback<SoundCollection> {
        private static final String PLAYLIST_ID_KEY = "PLAYLIST_ID";
        private static final String PLAYLIST_NAME_KEY = "PLAYLIST_NAME";
        private static final String IS_PUBLIC_KEY = "IS_PUBLIC";

        private EditPlaylistCallback() {}

        @Override
        protected void handleSuccess(SoundCollection soundCollection, boolean fromCache) {
            applyUpdatedCollection(soundCollection, fromCache);
        }

        protected void applyUpdatedCollection(SoundCollection collection, boolean fromCache) {
            // The edit response replaces the whole collection. Items loaded from later pages are
            // replaced by whatever the response holds, and the list and paging restart from it.
            CollectionFragment.this.collection = collection;
            ComplexPresentationSection updatedSection = ComplexPresentationBuilderHelper.createSectionFromCollection(collection, "", false, false)
                    .customLongClickHandler(customLongClickHandler).create(getActivity());
            // pageAppended 1 skips the first-page header setup, so the banner is not reloaded and
            // hearting is not subscribed again.
            showSection(updatedSection, 1, fromCache);
            nextPageUrl = collection.getMetadata() instanceof PagedMetadata ? ((PagedMetadata) collection.getMetadata()).next : null;
            setHeaderTitle(CollectionFragment.this.collection.getMetadata().getTitle(getActivity()));
            if (CollectionFragment.this.collection.getMetadata() instanceof ListMetadata) {
                ListMetadata data = (ListMetadata) CollectionFragment.this.collection.getMetadata();
                setPrivateViewVisible(data.isPublic);
            }
            getActivity().invalidateOptionsMenu();
        }

        /**
         * Only a toast is shown; the local metadata and header keep the values set before the
         * request.
         */
        @Override
        protected void handleFail(int headers) {
            ToastUtils.makeNegativeToast("Failed to update playlist", getContext());
        }

        /**
         * Reads the same keys that setPublic and renamePlaylist write into the bundle.
         */
        @Override
        protected Loader<LoaderResult<SoundCollection>> createLoader(int i, Bundle bundle) {
            String playlistId = bundle.getString(PLAYLIST_ID_KEY);
            String playlistName = bundle.getString(PLAYLIST_NAME_KEY);
            boolean isPublic = bundle.getBoolean(IS_PUBLIC_KEY);
            return new EditPlaylistLoader(getBeatportApplication(), playlistId, playlistName, isPublic);
        }
    }

    /**
     * Handles reorder requests on loader 18; success returns only list metadata, so the items are
     * fetched again with a reload of page one.
     */
    public class ReorderPlaylistLoaderCallback extends ApiAsyncLoaderCallback<SoundListMetadata> {
        private static final String PLAYLIST_ID_KEY = "PLAYLIST_ID";
        private static final String SOUND_URLS_KEY = "SOUND_URLS";

        protected ReorderPlaylistLoaderCallback() {}

        /**
         * Page one is reloaded to get the new order, and the returned metadata updates the
         * playlist info view.
         */
        @Override
        protected void handleSuccess(SoundListMetadata metadata, boolean cachedData) {
            reloadFirstPage();
            showMetaData(metadata);
        }

        @Override
        protected void handleFail(int headers) {
            // After the toast, the adapter's cancelEditMode is called; edit mode itself was
            // already turned off when save was pressed.
            ToastUtils.makeNegativeToast(getContext().getString(R.string.Update_playlist_failed), getContext());
            getComplexListAdapter().cancelEditMode();
        }

        @Override
        protected Loader<LoaderResult<SoundListMetadata>> createLoader(int id, Bundle args) {
            String playlistId = args.getString(PLAYLIST_ID_KEY);
            ArrayList<String> soundUrls = args.getStringArrayList(SOUND_URLS_KEY);
            return new ReorderPlaylistLoader(getBeatportApplication(), playlistId, soundUrls);
        }
    }

    /**
     * Loader callback for loader 0. Its CollectionType and collection class are fixed when it is
     * constructed, and handleSuccess hands each result to applyCollection.
     */
    public class GenericCollectionLoaderCallback<T extends BeatportCollection> extends ApiAsyncLoaderCallback<T> {
        public static final String BUNDLE_COLLECTION_URL = "CollectionUrl";
        public static final String BUNDLE_LOAD_STRATEGY = "LoadStrategy";
        public static final String BUNDLE_PLAYLIST_ID = "PlaylistId";
        private final CollectionType collectionType;
        protected final Class<T> mCollectionClass;

        public GenericCollectionLoaderCallback(Class<T> collectionClass, CollectionType collectionType) {
            mCollectionClass = collectionClass;
            this.collectionType = collectionType;
        }

        /**
         * Heart and search loaders take no load strategy; generic and deep-link loaders read it
         * from the bundle. The default branch also covers GENERIC_COLLECTION.
         */
        @Override
        protected Loader<LoaderResult<T>> createLoader(int id, Bundle args) {
            ApiAsyncLoader.LoadStrategy loadStrategy;
            ApiAsyncLoader loader;
            switch (collectionType) {
                case HEART_COLLECTION:
                    loader = new HeartCollectionLoader<>(getBeatportApplication(), args.getString(BUNDLE_COLLECTION_URL), mCollectionClass);
                    break;
                case DEEPLINK_COLLECTION:
                    loadStrategy = (ApiAsyncLoader.LoadStrategy) args.getSerializable(BUNDLE_LOAD_STRATEGY);
                    loader = new DeepLinkCollectionLoader<>(getBeatportApplication(), args.getString(BUNDLE_COLLECTION_URL), loadStrategy, mCollectionClass, args.getString(BUNDLE_PLAYLIST_ID));
                    break;
                case SEARCH_COLLECTION:
                    loader = new SearchSinglePageLoader<>(getBeatportApplication(), args.getString(BUNDLE_COLLECTION_URL), mCollectionClass);
                    break;
                case GENERIC_COLLECTION:
                default:
                    loadStrategy = (ApiAsyncLoader.LoadStrategy) args.getSerializable(BUNDLE_LOAD_STRATEGY);
                    loader = new BeatportCollectionLoader<>(getBeatportApplication(), args.getString(BUNDLE_COLLECTION_URL), loadStrategy, mCollectionClass);
                    break;
            }

            return loader;
        }

        /**
         * With CACHE_THEN_REFRESH this can run twice: first with cached data, then with network
         * data. Deep links are tracked on the cached call; the footer and the end of loading wait
         * for the network call, so paging stays blocked until then.
         */
        @Override
        protected void handleSuccess(T result, boolean fromCache) {
            if (collectionType == CollectionType.DEEPLINK_COLLECTION && fromCache) {
                trackCollectionOpened((SoundCollection) result);
            }
            hideProblemView();
            applyCollection(result, fromCache);
            if (!fromCache) {
                showLoadingFooter();
                setLoading(false);
            }
        }

        /**
         * Shows an error only if nothing is on screen; clearing the loading flag lets later
         * scrolls retry paging.
         */
        @Override
        protected void handleFail(int reason) {
            showErrorIfEmpty();
            setLoading(false);
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }
    }

    /**
     * Picks which loader createLoader builds for loader 0.
     */
    enum CollectionType {
        GENERIC_COLLECTION,
        HEART_COLLECTION,
        SEARCH_COLLECTION,
        DEEPLINK_COLLECTION,
    }
}
