/*
 * Adapts a list of presentation sections into one flat Android list, where each position maps to
 * an item inside one section found by walking the sections in order. getView creates or rebinds
 * rows through ComplexPresentationItem, asks the load-more callback for data when the list nears
 * its end, and attaches a shared click listener. On a click, handleClick picks a screen, service
 * or dialog from the runtime type of the clicked object, then passes the click to an optional
 * external listener. Sections can be swapped out entirely, replaced one at a time or appended to
 * the last section, and each change calls notifyDataSetChanged.
 */
package com.lanvano.beatport.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.accounts.FanActivity;
import com.lanvano.beatport.accounts.MoreInfoDialogFragment;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.ArtistCollection;
import com.lanvano.beatport.models.BeatportCollection;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.ComplexPresentationItem;
import com.lanvano.beatport.models.ComplexPresentationSection;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.EventCollection;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.FanCollection;
import com.lanvano.beatport.models.HeroAnimationItem;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.LabelCollection;
import com.lanvano.beatport.models.Playlist;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.SoundCollection;
import com.lanvano.beatport.playback.PlaybackService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
public class ComplexListAdapter extends BaseAdapter {
    private static final String TAG = ComplexListAdapter.class.getSimpleName();

    // Distance from the end of the list at which getView starts asking for more data; with 100
    // items, positions 80 and above trigger the callback.
    public static final int LOADMORE_HEADSTART = 20;

    private List<ComplexPresentationSection> mSections = new ArrayList<ComplexPresentationSection>();
    // Passed to every createView and bindView call; it lives as long as the adapter, so its
    // entries outlast the recycling of individual row views.
    private HashMap<String, Parcelable> mHorizontalListStates = new HashMap<String, Parcelable>();

    private Context mContext;
    private LayoutInflater mInflater;
    private final boolean mShowRank;
    private LoadMoreCallback mLoadMoreListener;
    private onClickListener mOnClickListener;

    public ComplexListAdapter(Context context, List<ComplexPresentationSection> sections) {
        this(context, sections, null);
    }

    public ComplexListAdapter(Context context,
                              List<ComplexPresentationSection> sections,
                              LoadMoreCallback loadMoreListener) {
        this(context, sections, false, loadMoreListener);
    }

    public ComplexListAdapter(Context context, List<ComplexPresentationSection> sections, boolean showRank) {
        this(context, sections, showRank, null);
    }

    // The other constructors all end here, defaulting showRank to false and the load-more listener
    // to null.
    public ComplexListAdapter(Context context, List<ComplexPresentationSection> sections, boolean showRank, LoadMoreCallback loadMoreListener) {
        mContext = context;
        mSections = sections;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mShowRank = showRank;
        mLoadMoreListener = loadMoreListener;
        // A null list is swapped for an empty one so the counting and lookup loops can iterate
        // without a check; changeSections and fill store their argument as given.
        if (mSections == null) mSections = new ArrayList<ComplexPresentationSection>();

    }

    public void changeSections(List<ComplexPresentationSection> sections) {
        mSections = sections;
        notifyDataSetChanged();
    }

    public boolean hasRealContent() {
        boolean hasContent = false;
        for (ComplexPresentationSection s : mSections) {
            // True if at least one section has a non-empty collection and is not a placeholder;
            // sections that hold only headers or placeholders do not count.
            hasContent |= (s.collection != null && !s.collection.isEmpty() && !s.isPlaceholder);
        }
        Log.d(TAG, "hasRealContent?" + hasContent);
        return hasContent;
    }

    @Override
    public int getCount() {
        int result = 0;
        // The flat count is the sum of every section's size, so positions run across section
        // boundaries.
        for (ComplexPresentationSection s : mSections) {
            result += s.size();
        }
        return result;
    }

    @Override
    public ComplexPresentationItem getItem(int i) {
        // Walks the sections and subtracts each size until the index fits; for sizes 3 and 5,
        // position 4 skips the first section (4-3=1) and returns item 1 of the second.
        for (ComplexPresentationSection s : mSections) {
            if (s.size() > i) return s.get(i);
            i -= s.size();
        }
        Log.w(TAG, "requested position greater than all sections");
        return null;
    }

    // Same walk as getItem, but returns the section that owns the position, so click handlers can
    // see the section's collection.
    private ComplexPresentationSection getSection(int i) {
        for (ComplexPresentationSection s : mSections) {
            if (s.size() > i) return s;
            i -= s.size();
        }
        Log.w(TAG, "invalid position when trying to find section");
        return null;
    }


    public List<ComplexPresentationSection> getSections() {
        return mSections;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever sections are replaced or added.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View newResult;
        // Fires on every getView call inside the last LOADMORE_HEADSTART positions, so the
        // callback can run many times while the user scrolls there.
        if (position >= getCount() - LOADMORE_HEADSTART) {
            if (mLoadMoreListener != null) mLoadMoreListener.onShouldLoadMore();
        }

        final ComplexPresentationItem item = getItem(position);
        // the last item, or one followed by a header, ends its section
        boolean sectionBreak = position >= getCount() - 1 || getItem(position + 1).type == ComplexPresentationItem.Type.header;
        // A recycled view is rebound in place; otherwise a new row is inflated for the item's
        // type.
        if (view != null) {
            newResult = view;
            ComplexPresentationItem.bindView(getContext(),
                    item,
                    view, sectionBreak, position, mHorizontalListStates, mShowRank);
        } else {
            newResult = ComplexPresentationItem.createView(getContext(),
                    parent,
                    item, mInflater, sectionBreak, position, mHorizontalListStates, mShowRank);
        }

        if (newResult != null) {
            ComplexPresentationSection section = getSection(position);
            // Items that carry their own action listener keep it; only the others get the
            // adapter's shared listener.
            if (item.actionItemClickListener == null) {
                ComplexPresentationItem.setListener(newResult, item, section, mClickListener);
            }
        } else {
            Log.w(TAG, "could not create view at position " + position + ", creating dummy view");
            // An empty placeholder view is returned so the list never receives null from getView.
            newResult = new View(getContext());
        }

        return newResult;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must return a key below this count, so each Type's listItemTypeKey must
        // stay within the range reported here.
        return ComplexPresentationItem.Type.listItemViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type.listItemTypeKey;
    }

    // Runs the adapter's own navigation first, then lets an external listener, if one is set,
    // react to the same click.
    private final ComplexPresentationItem.OnBeatportTypedObjectClickedListener mClickListener = new ComplexPresentationItem.OnBeatportTypedObjectClickedListener() {
        @Override
        public void onBeatportTypedObjectClick(View view,
                                               ComplexPresentationItem item,
                                               ComplexPresentationSection section) {
            handleClick(item, section, view);
            if (mOnClickListener != null) {
                mOnClickListener.onItemClicked(view, item, section);
            }
        }
    };


    public void handleClick(ComplexPresentationItem item, ComplexPresentationSection section, View view) {
        Log.i(TAG, "handleClick");
        // Items with no object, such as plain headers, ignore the click. The instanceof chain is
        // checked in order, so the first matching type decides the action.
        if (item.object != null) {
            BeatportTypedObject object = item.object;

            if (object instanceof Artist) {
                handleAccountClick((Artist) object, view);
            } else if (object instanceof Sound) {

                // A track with no collection plays alone; a track in a section with a collection
                // plays with that collection as the queue, starting at this track.
                if (section.collection == null) {
                    handleTrackClick((Sound) object);
                } else { //if this object is a track and has an associated collection, make this collection a playlist
                    handlePlayTrackInPlaylist((Sound) object, section.collection);
                }

            } else if (object instanceof Playlist) {
                // For playlists only the seeAll row opens a screen; a header logs a warning and
                // any other row type does nothing.
                if (item.type == ComplexPresentationItem.Type.header) {
                    Log.w(TAG, "Playlist Header called, click not implemented");
                } else if (item.type == ComplexPresentationItem.Type.seeAll) {
                    handlePlaylistSeeMoreClicked((Playlist) object);
                }
            } else if (object instanceof SoundCollection) {
                handleTrackCollectionClick((SoundCollection) object, item.title);
            } else if (object instanceof EventCollection) {
                handleEventCollectionClick((EventCollection) object, item.title);
            } else if (object instanceof ArtistCollection) {
                handleAccountCollectionClick((ArtistCollection) object, item.title);
            } else if (object instanceof LabelCollection) {
                handleLabelCollectionClick((LabelCollection) object, item.title);
            } else if (object instanceof FanCollection) {
                handleFanCollectionClick((FanCollection)object, item.title);
            } else if (object instanceof AboutDisplayItem) {
                handleLinkPressed((AboutDisplayItem) object);
            } else if (object instanceof Event) {
                handleEventPressed((Event) object);
            } else if (object instanceof Label) {
                handleLabelPressed((Label) object);
            } else if (object instanceof Fan) {
                handleFanPressed((Fan) object,view);
            } else {
                Log.w(TAG, "could not handle click, unknown object " + object.getClass().getSimpleName());
            }

        }


    }

    private void handleEventPressed(Event object) {
        getContext().startActivity(EventActivity.createEventProfileActivityIntent(getContext(), object));
    }

    private void handleLabelPressed(Label object) {
        getContext().startActivity(LabelActivity.createViewLabelIntent(getContext(), object));

    }

    private void handleLinkPressed(AboutDisplayItem object) {
        // A non-empty URL opens in an outside viewer and is logged to analytics; without one, a
        // dialog shows the display text and banner, but only when the context is a
        // FragmentActivity, otherwise nothing happens.
        if (object.url!=null && !object.url.isEmpty()){
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.url));
            getContext().startActivity(browseIntent);
            AnalyticsManager.getInstance().trackWebPageOpened(object.url);
        } else if (getContext() instanceof FragmentActivity) {
            FragmentActivity act = ((FragmentActivity)getContext());
            MoreInfoDialogFragment.newInstance(object.displayString, object.bannerImageUrl)
                    .show(act.getSupportFragmentManager(), "MoreInfoDialogFragment");
        }
    }

    private void handleAccountClick(Artist object, View view) {
        final Intent intent = ArtistActivity.createViewArtistIntent(getContext(), object);
        // The account image and a white color travel in the intent under "header_image_view", for
        // the opened screen's header animation; handleFanPressed uses the same key and the same
        // lookup.
        View imageView = view.findViewById(R.id.account_image);
        intent.putExtra("header_image_view", new HeroAnimationItem(imageView, mContext.getResources().getColor(android.R.color.white)));
        getContext().startActivity(intent);
    }

    private void handleFanPressed(Fan object, View view) {
        final Intent intent = FanActivity.createViewFanIntent(getContext(), object);
        View imageView = view.findViewById(R.id.account_image);
        intent.putExtra("header_image_view", new HeroAnimationItem(imageView, mContext.getResources().getColor(android.R.color.white)));
        getContext().startActivity(intent);
    }

    private void handleTrackClick(Sound object) {
        // Single tracks are reported under the default track collection title, since there is no
        // collection title to use.
        AnalyticsManager.getInstance().trackPlaySong(mContext.getString(R.string.default_track_collection_title), object.id);
        Intent playIntent = PlaybackService.createPlayIntent(getContext(), object);

        getContext().startService(playIntent);
    }

    private void handlePlayTrackInPlaylist(final Sound track, final BeatportCollection<Sound> collection) {
        // The analytics call, intent creation and service start run on a new background thread
        // instead of the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackPlaySong(collection.title, track.id);
                Intent playIntent = PlaybackService.createPlaylistIntent(getContext(), collection, track.id);
                getContext().startService(playIntent);
            }
        }).start();
    }

    private void handleTrackCollectionClick(SoundCollection object, String title) {
        Intent openPlaylist = CollectionActivity.createViewTrackCollectionIntent(mContext, object, title);
        mContext.startActivity(openPlaylist);
    }

    private void handleAccountCollectionClick(ArtistCollection object, String title) {
        Intent openArtists = CollectionActivity.createViewAccountCollectionIntent(mContext, object, title);
        mContext.startActivity(openArtists);
    }

    private void handleLabelCollectionClick(LabelCollection object, String title) {
        Intent openLabels = CollectionActivity.createViewLabelCollectionIntent(mContext, object, title);
        mContext.startActivity(openLabels);
    }

    private void handleEventCollectionClick(EventCollection object, String title) {
        Intent openEvents = CollectionActivity.createViewEventCollectionIntent(mContext, object, title);
        mContext.startActivity(openEvents);
    }

    private void handleFanCollectionClick(FanCollection object, String title) {
        Intent openFans = CollectionActivity.createViewFanCollectionIntent(mContext, object, title);
        mContext.startActivity(openFans);
    }

    private void handlePlaylistSeeMoreClicked(Playlist object) {
        final Intent viewPlaListIntent = CollectionActivity.createViewPlaylistCollectionIntent(getContext(), object);
        // The playlist intent builder may return null, in which case the click has no effect.
        if (viewPlaListIntent != null) mContext.startActivity(viewPlaListIntent);
    }

    public void fill(List<ComplexPresentationSection> sections) {
        Log.i(TAG, "fill listview");
        // Same effect as changeSections: the list is replaced, not merged, and the new list is
        // stored as given.
        mSections = sections;
        notifyDataSetChanged();
    }

    // Returns true only when the section at index n changed and the list was refreshed; an equal
    // section leaves everything as it is.
    public boolean replaceSection(int n, ComplexPresentationSection section) {
        boolean result = false;
        while (n >= mSections.size()) mSections.add(new ComplexPresentationSection());

        if (mSections != null && mSections.size() > n && !mSections.get(n).equals(section)) {
            mSections.set(n, section);
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    public void appendToBottomSection(ComplexPresentationSection section) {
        // With existing sections, the new section's items are added to the last section, its
        // collection's items are added to the list the last collection returns, and the next-page
        // pointer is taken from the new section, so the next load continues from there.
        if (mSections.size() > 0) {
            ComplexPresentationSection lastSection = mSections.get(mSections.size() - 1);
            lastSection.addAll(section);

            List decoyItemsFromDiskCache = section.collection.getItems();
            List decoyItemsFromMasterList = lastSection.collection.getItems();
            decoyItemsFromMasterList.addAll(decoyItemsFromDiskCache);
            lastSection.collection.next = section.collection.next;
        } else {
            // With no sections yet, the incoming section becomes the first and only one.
            mSections.add(section);
        }
        notifyDataSetChanged();
    }

    // Called by getView when rows near the end of the list are drawn; the implementation should
    // load the next page and then call appendToBottomSection or a similar method.
    public interface LoadMoreCallback {
        public void onShouldLoadMore();
    }

    // Notified after the adapter has run its own navigation for the click.
    public interface onClickListener {
        public void onItemClicked(View view,
                                  ComplexPresentationItem item,
                                  ComplexPresentationSection section);
    }

    /*Accessors*/

    public Context getContext() {
        return mContext;
    }

    public onClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(onClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
