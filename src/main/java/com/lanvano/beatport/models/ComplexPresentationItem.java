/*
 * Models one row of a sectioned list: a Type, an optional model object, a header title and action
 * text, a placeholder flag and an optional display limit. Static factories turn landing-page
 * models, search results and event collections into ComplexPresentationSection lists of these
 * rows, built through the nested Builder. A list adapter then calls createView to inflate the
 * layout for a row's type and bindView to refill a recycled view. Both dispatch on Type to
 * per-type bind methods. Horizontal-list rows save and restore their scroll position in a
 * caller-owned map keyed by collection key, and setListener tags the clickable child with the item
 * and section so OnBeatportTypedObjectClickedListener can route taps back.
 */
package com.lanvano.beatport.models;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.adapters.ArtistHorizontalAdapter;
import com.lanvano.beatport.adapters.EventHorizontalAdapter;
import com.lanvano.beatport.adapters.HorizontalListAdapter;
import com.lanvano.beatport.adapters.LabelHorizontalAdapter;
import com.lanvano.beatport.adapters.PlaylistHorizontalAdapter;
import com.lanvano.beatport.adapters.TracksHorizontalAdapter;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.hearting.ArtistHeartingManager;
import com.lanvano.beatport.hearting.LabelHeartingManager;
import com.lanvano.beatport.hearting.SoundHeartingManager;
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.landingpage.SpotlightPagerAdapter;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.playback.PlaybackService;
import com.lanvano.beatport.utils.GeoLocationUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.RippleView;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.utils.ViewPagerTransformers;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ComplexPresentationItem {
    /**
     * Log tag used by the unknown-type branches in bindView and createView, and by the section
     * debug log in createListFromShowsLandingPage.
     */
    private static final String TAG = ComplexPresentationItem.class.getSimpleName();

    private static final boolean USE_FLAT_STYLE = true;


    /**
     * Threshold used by createSectionFromCollection outside the shows tab: the see-all button is
     * kept only when the collection holds more than this many items. For example, 6 items keeps it
     * and 5 drops it. The literal 5 passed to limitDisplayCount elsewhere is a separate value and
     * does not follow this constant.
     */
    public static final int DEFAULT_VISIBLE_COUNT = 5;

    /**
     * Row kinds. Each constant carries a distinct key from 0 to 10 in declaration order, and
     * listItemViewTypeCount returns 11 to match. Adding a constant therefore means giving it the
     * next key and raising the count together.
     */
    public enum Type {
        header(0),
        account(1),
        track(2),
        accountSpotlight(3),
        event(4),
        event_big(5),
        seeAll(6),
        horizontalList(7),
        link(8),
        label(9),
        fan(10);

        public int listItemTypeKey;

        /**
         * Each constant passes its own key here; the constructor only stores it.
         */
        Type(int listItemTypeKey) {
            this.listItemTypeKey = listItemTypeKey;
        }

        /**
         * Must equal the number of constants and stay above the largest key, because Android
         * adapters require every view type to lie in the range 0 to count minus one.
         */
        public static int listItemViewTypeCount() {
            return 11;
        }

    }

    /**
     * The model this row shows. Its concrete class must match type, because bindView casts it. For
     * example, track needs a Sound, accountSpotlight an ArtistCollection, and horizontalList a
     * BeatportCollection subclass. Headers built by createHeaderItem leave it null.
     */
    public BeatportTypedObject object;

    /**
     * When true, track rows skip the image load, rank and metadata; see-all rows show empty text;
     * and horizontal track adapters receive the flag. It also takes part in equals.
     */
    public boolean isPlaceholder = false;

    public Type type;
    public String title;
    public String actionText;
    public OnClickListener actionItemClickListener;

    /**
     * Set only together with limitCount by Builder.limitDisplayCount. When false,
     * getLimitedSetOfItems ignores limitCount, so the default of 0 never empties a list.
     */
    private boolean shouldLimitCount = false;

    private int limitCount;


    /**
     * Instances come only from Builder.create, so every field is set in one place.
     */
    private ComplexPresentationItem() {
    }

    /**
     * Compares only placeholder flag, object, title and type. Action text, listener and limit
     * settings are ignored, so two headers with the same title but different action text are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComplexPresentationItem that = (ComplexPresentationItem) o;

        if (isPlaceholder != that.isPlaceholder) return false;
        // Null-safe comparison: two null objects are equal; otherwise the object's own equals
        // decides.
        if (object != null ? !object.equals(that.object) : that.object != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return type == that.type;
    }

    /**
     * Refreshes a view that createView already inflated for the same type; each binder looks up
     * and casts ids from that type's layout. sectionPosition is used as a 0-based index: a header
     * hides its top margin at 0, and a chart track shows it plus one as its rank.
     */
    public static void bindView(Context context, ComplexPresentationItem item, View itemView, boolean isListGroup, int sectionPosition, HashMap<String, Parcelable> listViewScrollStates, boolean showChartRank) {

        // A switch on a null enum throws NullPointerException, so type must be set before binding.
        switch (item.type) {
            case header:
                bindHeaderView(context, item, itemView, sectionPosition);
                break;
            case account:
                // A mismatched object class throws ClassCastException here. A null object is
                // passed on: the account and fan binders skip it, while the others read its fields
                // directly.
                bindAccountView(context, (Artist) item.object, itemView, isListGroup);
                break;
            case accountSpotlight:
                bindAccountSpotlightView(context, (ArtistCollection) item.object, itemView);
                break;
            case track:
                bindTrackView(context, (Sound) item.object, itemView, item.isPlaceholder, showChartRank, sectionPosition);
                break;
            case event:
                bindEventView(context, (Event) item.object, itemView);
                break;
            case event_big:
                bindEventBigView(context, (Event) item.object, itemView);
                break;
            case seeAll:
                bindSeeAllView(context, item, itemView);
                break;
            case horizontalList:
                // Receives the whole item, not just the object, because it needs the placeholder
                // flag and display limit as well as the collection.
                bindHorizonatalListView(context, item, itemView, listViewScrollStates);
                break;
            case link:
                bindLinkView(context, (AboutDisplayItem) item.object, itemView);
                break;
            case label:
                bindLabelView(context, (Label) item.object, itemView);
                break;
            case fan:
                bindFanView(context, (Fan) item.object, itemView);
                break;
            default:
                Log.w(TAG, "Unknown type: " + item.type);
                break;
        }
    }


    /**
     * Inflates the layout for the row's type and binds it right away only when object is non-null.
     * Headers and see-all rows always bind, since they work from title, actionText and the
     * placeholder flag. Returns null if no case matches. The caller then wires clicks through
     * setListener.
     */
    public static View createView(Context context, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater, boolean isListGroup, int sectionPosition, HashMap<String, Parcelable> listViewScrollStates, boolean showChartRank) {
        View itemView = null;

        switch (item.type) {
            case header:
                itemView = createHeaderView(context, item, inflater, sectionPosition);
                break;
            case account:
                itemView = createAccountView(context, item, inflater, isListGroup);
                break;
            case accountSpotlight:
                itemView = createAccountSpotlightView(context, item, inflater);
                break;
            case track:
                itemView = createTrackView(context, item, inflater, showChartRank, sectionPosition);
                break;
            case event:
                itemView = createEventView(context, item, inflater);
                break;
            case event_big:
                itemView = createEventBigView(context, item, inflater);
                break;
            case seeAll:
                itemView = createSeeAllView(context, item, inflater);
                break;
            case horizontalList:
                itemView = createHorizonatalListView(context, item, inflater, listViewScrollStates);
                break;
            case link:
                itemView = createLinkView(context, item, inflater);
                break;
            case label:
                itemView = createLabelView(context, item, inflater);
                break;
            case fan:
                itemView = createFanView(context, item, inflater);
                break;
            default:
                Log.w(TAG, "Unknown type: " + item.type);
                break;
        }

        return itemView;
    }

    private static View createLabelView(Context context, ComplexPresentationItem item, LayoutInflater inflater) {
        // Inflating with a null root means the layout's root layout_* attributes are not applied
        // until the list attaches the view to a parent.
        View itemView = inflater.inflate(R.layout.label_item, null);

        if (item.object != null) {
            bindLabelView(context, (Label) item.object, itemView);
        }
        return itemView;
    }


    private static View createFanView(Context context, ComplexPresentationItem item, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.fan_item, null);

        if (item.object != null) {
            bindFanView(context, (Fan) item.object, itemView);
        }
        return itemView;
    }

    private static View createLinkView(Context context, ComplexPresentationItem item, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.link_item, null);

        if (item.object != null) {
            bindLinkView(context, (AboutDisplayItem) item.object, itemView);
        }
        return itemView;
    }

    /**
     * The pager transformation is installed only here, when the object is present. bindView on a
     * recycled view reuses the transformer already set.
     */
    private static View createAccountSpotlightView(Context context, ComplexPresentationItem item, LayoutInflater inflater) {

        View accountSpotlightItem = inflater.inflate(R.layout.account_spotlight_item, null);

        if (item.object != null) {
            ViewPager pager = (ViewPager) accountSpotlightItem.findViewById(R.id.account_pager);
            // The transformer is set before binding so the adapter that bindAccountSpotlightView
            // installs already uses it.
            ViewPagerTransformers.setupPagerTransformation(context, pager, true);
            bindAccountSpotlightView(context, (ArtistCollection) item.object, accountSpotlightItem);
        }

        return accountSpotlightItem;
    }

    private static View createHorizonatalListView(Context context, ComplexPresentationItem item, LayoutInflater inflater, HashMap<String, Parcelable> listViewScrollStates) {
        View horizontalListItem = inflater.inflate(R.layout.horizontal_list_item, null);

        if (item.object != null) {
            bindHorizonatalListView(context, item, horizontalListItem, listViewScrollStates);
        }

        return horizontalListItem;
    }

    private static View createTrackView(Context context, ComplexPresentationItem item, LayoutInflater inflater, boolean showChartAsRank, int sectionPosition) {

        // Tracks always use the flat layout, whichever list they appear in.
        View trackItem = inflater.inflate(R.layout.track_list_item_flat, null);


        if (item.object != null) {
            bindTrackView(context, (Sound) item.object, trackItem, item.isPlaceholder, showChartAsRank, sectionPosition);
        }

        return trackItem;
    }

    private static View createEventView(Context context, ComplexPresentationItem item, LayoutInflater inflater) {
        View eventItem = inflater.inflate(R.layout.event_list_item_flat, null);

        if (item.object != null) {
            bindEventView(context, (Event) item.object, eventItem);
        }

        return eventItem;
    }

    private static View createEventBigView(Context context, ComplexPresentationItem item, LayoutInflater inflater) {
        View eventBigItem = inflater.inflate(R.layout.event_big_item, null);
        if (item.object != null) {
            bindEventBigView(context, (Event) item.object, eventBigItem);
        }

        return eventBigItem;
    }


    private static View createAccountView(Context context, ComplexPresentationItem item, LayoutInflater inflater, boolean isListGroup) {
        View accountItem = inflater.inflate(R.layout.account_list_item_flat, null);

        if (item.object != null) {
            bindAccountView(context, (Artist) item.object, accountItem, isListGroup);
        }

        return accountItem;
    }

    private static View createHeaderView(Context context, ComplexPresentationItem item, LayoutInflater inflater, int sectionPosition) {
        View headerItem = inflater.inflate(R.layout.section_header, null);

        View actionButton = headerItem.findViewById(R.id.header_action_textview);
        // The touch area of the action text is enlarged once, at creation, rather than on every
        // bind.
        UiUtils.increaseTouchRect(actionButton);
        bindHeaderView(context, item, headerItem, sectionPosition);

        return headerItem;
    }

    private static View createSeeAllView(Context context, ComplexPresentationItem item, LayoutInflater inflater) {
        View seeAllItem = inflater.inflate(R.layout.see_all_list_item, null);

        // Binds with or without an object, because the see-all text depends only on the title and
        // placeholder flag.
        bindSeeAllView(context, item, seeAllItem);

        return seeAllItem;
    }

    /**
     * The title and heart-count views are optional in the layout and checked for null. The image,
     * hearted icon, hearted count and heart button are required, because they are used without a
     * check.
     */
    private static void bindLabelView(Context context, final Label label, View labelItem) {
        TextView titleTextView = (TextView) labelItem.findViewById(R.id.title);
        if (null != titleTextView) {
            titleTextView.setText(label.display_name);
        }

        TextView heartCountTextView = (TextView) labelItem.findViewById(R.id.heart_count);
        if (null != heartCountTextView) {
            heartCountTextView.setText(label.getHeartCountString());
        }

        ImageView image = (ImageView) labelItem.findViewById(R.id.profile_image);
        // Loads the label image into the row, with the label placeholder drawable and fit sizing.
        ImageUtils.createImageRequestCreator(context, label.image, R.drawable.placeholder_label, ImageSizeType.fit()).into(image);

        HeartingImageView heartedIcon = (HeartingImageView) labelItem.findViewById(R.id.hearted_imageview);
        HeartingTextView heartedCount = (HeartingTextView) labelItem.findViewById(R.id.hearted_count_textview);
        // Hearted indicators are set up only for labels that report isFullObject. Otherwise both
        // are hidden, so a recycled row does not keep the previous label's state.
        if (label.isFullObject()) {
            heartedIcon.setupView(label);
            heartedCount.setupView(label);
            heartedIcon.setVisibility(View.VISIBLE);
            heartedCount.setVisibility(View.VISIBLE);
        } else {
            heartedIcon.setVisibility(View.GONE);
            heartedCount.setVisibility(View.GONE);
        }

        HeartingImageView heartButton = (HeartingImageView) labelItem.findViewById(R.id.heart_button);
        heartButton.setupView(label);
        // The listener captures the label of this bind; rebinding replaces it, so a recycled row
        // acts on its current label. The direction is decided at click time from getIsHearted, and
        // analytics is logged before the manager is called.
        heartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle hearting of this label
                if (label.getIsHearted()) {
                    AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false);
                    LabelHeartingManager.getInstance().unheart(label);
                } else {
                    AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true);
                    LabelHeartingManager.getInstance().heart(label);
                }
            }
        });

    }

    /**
     * Entries of type LINK never show an image. Other entries show one only when getImageUrl is
     * non-null.
     */
    private static void bindLinkView(Context context, AboutDisplayItem displayItem, View linkItem) {

        ImageView image = (ImageView) linkItem.findViewById(R.id.image);
        TextView infoText = (TextView) linkItem.findViewById(R.id.info_text);

        infoText.setText(displayItem.displayString);

        if (displayItem.type == AboutDisplayItem.Type.LINK) {
            // Clearing the drawable stops a recycled view from briefly showing an earlier row's
            // image while hidden.
            image.setImageDrawable(null);
            image.setVisibility(View.GONE);

        } else {
            if (displayItem.getImageUrl() != null) {
                // The image request is built from the whole display item, not from the URL string
                // checked above.
                ImageUtils.createImageRequestCreator(context, displayItem, ImageSizeType.fit()).into(image);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    private static void bindHeaderView(Context context, ComplexPresentationItem item, View headerItem, int sectionPosition) {
        String title = item.title;
        // A null title leaves the header text view as it was.
        if (title != null) {
            TextView titleTextView = (TextView) headerItem.findViewById(R.id.header_title);
            titleTextView.setText(title);
        }

        BeatportTypedObject obj = item.object;
        if (obj != null && obj instanceof Playlist) {
            Playlist playlist = (Playlist) obj;
        }

        TextView action = (TextView) headerItem.findViewById(R.id.header_action_textview);
        // The action text shows only when actionText is set. Its click handling is attached
        // separately, in setListener.
        if (item.actionText != null) {
            action.setVisibility(View.VISIBLE);
            action.setText(item.actionText);
        } else {
            action.setVisibility(View.GONE);

        }
        // The first position (0) drops the mid-section margin; every other position shows it. A
        // recycled header therefore always gets the margin that fits its new position.
        if (sectionPosition == 0) {
            headerItem.findViewById(R.id.mid_section_header_margin).setVisibility(View.GONE);
        } else {
            headerItem.findViewById(R.id.mid_section_header_margin).setVisibility(View.VISIBLE);
        }
    }

    private static void bindSeeAllView(Context context, ComplexPresentationItem item, View seeAllItem) {
        // The label is the text view nested inside the button container, so both ids must exist in
        // the see-all layout.
        TextView button = (TextView) seeAllItem.findViewById(R.id.button).findViewById(R.id.text);
        // Priority order: a placeholder shows empty text, then a non-empty title fills the
        // specific string, and otherwise the generic string is used.
        if (item.isPlaceholder) {
            button.setText("");

        } else if (item.title != null && !item.title.isEmpty()) {
            button.setText(context.getString(R.string.see_all_section_button_specific, item.title));
        } else {
            button.setText(context.getString(R.string.see_all_section_button_generic));
        }

    }

    /**
     * Keeps the current pager adapter when it already shows the same items, so the pager keeps its
     * page on rebind.
     */
    private static void bindAccountSpotlightView(Context context, ArtistCollection collection, View accountSpotlightItem) {

        ViewPager accountPager = (ViewPager) accountSpotlightItem.findViewById(R.id.account_pager);
        PagerAdapter adapter = accountPager.getAdapter();

        boolean containsSimilarList = false;
        if (adapter != null && adapter instanceof SpotlightPagerAdapter) {
            SpotlightPagerAdapter pagerAdapter = (SpotlightPagerAdapter) adapter;
            // Compares position by position. The flag ends true only if every index matches with
            // non-null, equal objects. The first mismatch or null sets it false and stops the
            // loop. A missing adapter, or one of another class, leaves it false.
            for (int i = 0; i < collection.getItems().size(); i++) {
                BeatportTypedObject obj1 = pagerAdapter.getItemAtPosition(i);
                BeatportTypedObject obj2 = collection.getItems().get(i);
                if (obj2 == null || obj1 == null || !obj2.equals(obj1)) {
                    containsSimilarList = false;
                    break;
                } else {
                    containsSimilarList = true;
                }
            }
        }

        // An empty collection never gets an adapter; its loop above never runs, so the flag stays
        // false.
        if (!containsSimilarList && !collection.isEmpty()) {
            accountPager.setAdapter(new SpotlightPagerAdapter(context, collection.getItems()));
            // Start the pager in the middle
            accountPager.setCurrentItem(collection.total_count / 2 + 1, false);
        }
    }

    /**
     * Rebinds a recycled horizontal list to a collection. It clears the old click listener, trims
     * the items to the display limit, builds the adapter and click listener for the collection's
     * subclass, and then swaps the data or adapter while saving and restoring scroll positions.
     */
    private static void bindHorizonatalListView(Context context, ComplexPresentationItem item, View horizontalListItem, HashMap<String, Parcelable> listViewScrollStates) {
        BeatportCollection collection = (BeatportCollection) item.object;
        if (collection != null) {
            HListView listView = ButterKnife.findById(horizontalListItem, R.id.horizontal_listview);
            // Clearing the listener first means a collection that matches none of the subclasses
            // below keeps no listener from a previous bind.
            listView.setOnItemClickListener(null);
            //Set limit on the number of items to present in the horizontal list
            List<? extends BeatportTypedObject> items = getLimitedSetOfItems(item, collection);

            HorizontalListAdapter adapter = null;

            // The first matching subclass wins. An unmatched collection leaves adapter null, and
            // the else branch below would then set a null adapter.
            if (collection instanceof SoundCollection) {
                SoundCollection soundCollection = (SoundCollection) collection;
                adapter = new TracksHorizontalAdapter(context, items, soundCollection.isChart, item.isPlaceholder);
                addTrackOnItemClickListener(context, soundCollection, listView);

            } else if (collection instanceof EventCollection) {
                adapter = new EventHorizontalAdapter(context, items);
                addEventOnItemClickListener(context, (EventCollection) collection, listView);

            } else if (collection instanceof ArtistCollection) {
                adapter = new ArtistHorizontalAdapter(context, items);
                addAccountOnItemClickListener(context, (ArtistCollection) collection, listView);
            } else if (collection instanceof PlaylistCollection) {
                adapter = new PlaylistHorizontalAdapter(context, items);
                addPlaylistOnItemClickListener(context, (PlaylistCollection) collection, listView);
            } else if (collection instanceof LabelCollection) {
                adapter = new LabelHorizontalAdapter(context, items);
                addLabelOnItemClickListener(context, (LabelCollection) collection, listView);
            }

            // The list's tag holds the key of the collection bound last time. Its scroll state is
            // saved under that key before anything changes, so returning to that collection later
            // restores its position.
            Object currentKey = listView.getTag();
            if (currentKey != null) {
                listViewScrollStates.put((String) currentKey, listView.onSaveInstanceState());
            }
            String newKey = collection.getKey();
            // Same key means the same list with possibly new data. The current adapter is reused
            // through setItems and the scroll position stays where the user left it. This relies
            // on the current adapter being a HorizontalListAdapter.
            if (currentKey != null && ((String) currentKey).equals(newKey)) {
                //This is a refresh of the same list but with (possibly) new data.
                //Just set the new data set, and do not restore the scroll position
                HorizontalListAdapter currentAdapter = (HorizontalListAdapter) listView.getAdapter();
                currentAdapter.setItems(items);

            } else {
                // New key, or first bind: the tag is updated, the new adapter is installed, and
                // the saved state is restored if one exists. For example, a row showing A and
                // recycled to B saves A's state and restores B's if B was shown before.
                listView.setTag(newKey);
                listView.setAdapter(adapter);
                if (listViewScrollStates.containsKey(newKey)) {
                    listView.onRestoreInstanceState(listViewScrollStates.get(newKey));
                }
            }
        }
    }

    /**
     * Returns a subList view of the first limitCount items only when limiting is on and the list
     * is longer. For example, a limit of 10 on 25 items gives the first 10; 8 items return the
     * list itself. Because subList is a view, structural changes to the backing list invalidate
     * it.
     */
    private static List<? extends BeatportTypedObject> getLimitedSetOfItems(ComplexPresentationItem item, BeatportCollection collection) {
        return (item.shouldLimitCount && collection.getItems().size() > item.limitCount) ? collection.getItems().subList(0, item.limitCount) : collection.getItems();
    }

    /**
     * Positions index the full collection, not the limited list. This works because the limited
     * list is always a prefix, so positions 0 to limit minus one refer to the same items.
     */
    private static void addAccountOnItemClickListener(final Context context, final ArtistCollection collection, final HListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Artist acc = (Artist) collection.getItems().get(position);
                Intent intent = ArtistActivity.createViewArtistIntent(context, acc);
                context.startActivity(intent);
            }
        });
    }

    private static void addTrackOnItemClickListener(final Context context, final SoundCollection soundCollection, final HListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Sound sound = (Sound) soundCollection.getItems().get(position);
                // Passes the whole collection and the tapped sound's id, so the playback service
                // gets the full list together with the chosen track.
                Intent intent = PlaybackService.createPlaylistIntent(context, soundCollection, sound.id);
                context.startService(intent);
            }
        });
    }

    private static void addPlaylistOnItemClickListener(final Context context, final PlaylistCollection playlistCollection, final HListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast-free get here depends on getItems of this collection class returning
                // StubPlaylist elements.
                StubPlaylist playlist = playlistCollection.getItems().get(position);
                Intent intent = CollectionActivity.createViewPlaylistCollectionIntent(context, playlist);
                context.startActivity(intent);
            }
        });
    }

    private static void addLabelOnItemClickListener(final Context context, final LabelCollection labelCollection, final HListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Label label = labelCollection.getItems().get(position);
                Intent intent = LabelActivity.createViewLabelIntent(context, label);
                context.startActivity(intent);
            }
        });
    }

    private static void addEventOnItemClickListener(final Context context, final EventCollection eventCollection, final HListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's image view is wrapped together with the white color and sent
                // under the extra key header_image_view, which the receiving activity must read by
                // the same string.
                View heroImageView = view.findViewById(R.id.image);
                HeroAnimationItem heroItem = new HeroAnimationItem(heroImageView, context.getResources().getColor(android.R.color.white));
                Event event = eventCollection.getItems().get(position);
                Intent intent = EventActivity.createEventProfileActivityIntent(context, event);
                intent.putExtra("header_image_view", heroItem);
                context.startActivity(intent);

            }
        });
    }


    /**
     * Does nothing for a null artist, so the view keeps its previous contents. The name and
     * location rows collapse when their fields are null, and hearted indicators appear only for
     * artists that report isFullObject.
     */
    private static void bindAccountView(Context context, final Artist artist, View accountItem, boolean isListGroup) {
        if (artist != null) {

            TextView displayName = (TextView) accountItem.findViewById(android.R.id.text1);
            if (artist.display_name != null) {
                displayName.setVisibility(View.VISIBLE);
                displayName.setText(artist.display_name);
            } else {
                displayName.setVisibility(View.GONE);
            }

            TextView displayLocation = (TextView) accountItem.findViewById(android.R.id.text2);
            // The location row collapses when display_location is null and shows the text
            // otherwise.
            if (artist.display_location == null || artist.display_location == null) {
                displayLocation.setVisibility(View.GONE);
            } else {
                displayLocation.setVisibility(View.VISIBLE);
                displayLocation.setText(artist.display_location);

            }

            HeartingImageView heartedIcon = (HeartingImageView) accountItem.findViewById(R.id.hearted_imageview);
            HeartingTextView heartedCount = (HeartingTextView) accountItem.findViewById(R.id.heart_count);
            if (artist.isFullObject()) {
                heartedIcon.setupView(artist);
                heartedCount.setupView(artist);
                heartedIcon.setVisibility(View.VISIBLE);
                heartedCount.setVisibility(View.VISIBLE);
            } else {
                heartedIcon.setVisibility(View.GONE);
                heartedCount.setVisibility(View.GONE);
            }

            ImageView image = (ImageView) accountItem.findViewById(R.id.account_image);

            // Artist images load with fit sizing and no placeholder argument, unlike the label
            // rows.
            ImageUtils.createImageRequestCreator(context, artist, ImageSizeType.fit()).into(image);

            HeartingImageView heartButton = (HeartingImageView) accountItem.findViewById(R.id.heart_button);
            heartButton.setupView(artist);
            // Same hearting toggle as for labels, but routed to the artist manager. The captured
            // artist is replaced on each bind.
            heartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle hearting of this artist
                    if (artist.getIsHearted()) {
                        AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false);
                        ArtistHeartingManager.getInstance().unheart(artist);
                    } else {
                        AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true);
                        ArtistHeartingManager.getInstance().heart(artist);
                    }
                }
            });
        }

    }

    /**
     * Fans get name, location and image but no hearting controls. The name is always visible and
     * comes from getDisplayName rather than a raw field.
     */
    private static void bindFanView(Context context, final Fan fan, View fanItem) {
        if (fan != null) {

            TextView displayName = (TextView) fanItem.findViewById(android.R.id.text1);
            displayName.setVisibility(View.VISIBLE);
            displayName.setText(fan.getDisplayName());

            TextView displayLocation = (TextView) fanItem.findViewById(android.R.id.text2);
            if (fan.display_location == null || fan.display_location == null) {
                displayLocation.setVisibility(View.GONE);
            } else {
                displayLocation.setVisibility(View.VISIBLE);
                displayLocation.setText(fan.display_location);

            }

            ImageView image = (ImageView) fanItem.findViewById(R.id.account_image);
            ImageUtils.createImageRequestCreator(context, fan, ImageSizeType.fit()).into(image);
        }

    }

    /**
     * Public so other lists can bind track rows directly. A placeholder skips the image request
     * and hides the rank. A real track loads its image at the album size with center crop, and
     * shows the rank as sectionPosition plus one when showChartAsRank is set; for example,
     * position 0 shows "1".
     */
    public static void bindTrackView(Context context, final Sound sound, View trackItem, boolean isPlaceHolder, boolean showChartAsRank, int sectionPosition) {
        ImageView image = (ImageView) trackItem.findViewById(R.id.image);
        TextView chartPosition = (TextView) trackItem.findViewById(R.id.chart_postion_text);
        View divider = trackItem.findViewById(R.id.divider);

        if (isPlaceHolder) {
            if (chartPosition != null) {
                chartPosition.setVisibility(View.GONE);
            }
        } else {
            ImageUtils.createImageRequestCreator(context, sound, ImageSizeType.resizeDimen(R.dimen.vertical_album_size, R.dimen.vertical_album_size)).centerCrop().into(image);
            // CHART POSITION
            if (chartPosition != null && showChartAsRank) {
                chartPosition.setVisibility(View.VISIBLE);
                chartPosition.setText(String.valueOf(sectionPosition + 1));
            } else if (chartPosition != null) {
                chartPosition.setVisibility(View.GONE);
            }
        }
        // The divider's left margin depends on the rank column. With rank it is page margin plus
        // album size plus rank width; without it, two page margins plus album size. The divider
        // must sit in a FrameLayout because of this cast.
        if (showChartAsRank) {
            ((FrameLayout.LayoutParams) divider.getLayoutParams()).leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.default_page_margin) + context.getResources().getDimensionPixelOffset(R.dimen.vertical_album_size) + context.getResources().getDimensionPixelOffset(R.dimen.track_rank_size);
        } else {
            ((FrameLayout.LayoutParams) divider.getLayoutParams()).leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.default_page_margin) * 2 + context.getResources().getDimensionPixelOffset(R.dimen.vertical_album_size);
        }

        // A null name becomes an empty string, so a recycled row never keeps the previous track's
        // name.
        String trackName = sound.name != null ? sound.name : "";
        TextView displayName = (TextView) trackItem.findViewById(android.R.id.text1);
        displayName.setText(trackName);

        // ARTIST NAME
        String artistNames = sound.getArtistNamesString();
        TextView artistName = (TextView) trackItem.findViewById(android.R.id.text2);
        // getArtistNamesString must return non-null, because isEmpty is called on it directly; an
        // empty string hides the artist line.
        if (artistNames.isEmpty()) {
            artistName.setVisibility(View.GONE);
        } else {
            artistName.setVisibility(View.VISIBLE);
            artistName.setText(artistNames);
        }

        // MIX NAME
        TextView remixNameView = (TextView) trackItem.findViewById(R.id.remix_text_view);
        String remixName = sound.getFormattedMixName(true);
        remixNameView.setText(remixName);


        //TRACK METADATA
        if (isPlaceHolder || !sound.isFullSound()) {
            trackItem.findViewById(R.id.track_metadata_container).setVisibility(View.GONE);
        } else {
            trackItem.findViewById(R.id.track_metadata_container).setVisibility(View.VISIBLE);
            TextView durationView = (TextView) trackItem.findViewById(R.id.duration);
            View durationIconView = (View) trackItem.findViewById(R.id.duration_icon);
            if (sound.duration != 0) {
                String duration = sound.getDurationString();
                durationView.setText(duration);
                durationView.setVisibility(View.VISIBLE);
                durationIconView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
                durationIconView.setVisibility(View.GONE);
            }

            TextView plays = (TextView) trackItem.findViewById(R.id.plays_count);
            plays.setText(sound.getPlaysCountString());

            HeartingImageView heartedIcon = (HeartingImageView) trackItem.findViewById(R.id.hearted_imageview);
            heartedIcon.setupView(sound);

            HeartingTextView heartedCount = (HeartingTextView) trackItem.findViewById(R.id.hearted_count_textview);
            heartedCount.setupView(sound);
        }
        // LIVE MIX Icon
        TextView mixFormatTextView = (TextView) trackItem.findViewById(R.id.mix_format);
        // The mix-format badge needs both type equal to "mix" and a non-empty format; any null or
        // mismatch hides it.
        if (sound.type == null || !sound.type.equals("mix") || sound.format == null || sound.format.isEmpty()) {
            mixFormatTextView.setVisibility(View.GONE);
        } else {
            mixFormatTextView.setVisibility(View.VISIBLE);
            mixFormatTextView.setText(sound.getMixFormatName(context));
        }

        HeartingImageView heartButton = (HeartingImageView) trackItem.findViewById(R.id.heart_button);
        heartButton.setupView(sound);
        // The heart button is wired even for placeholders; the sound captured here is whatever
        // object the row was built with.
        heartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle hearting of this sound
                if (sound.getIsHearted()) {
                    AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false);
                    SoundHeartingManager.getInstance().unheart(sound);
                } else {
                    AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true);
                    SoundHeartingManager.getInstance().heart(sound);
                }
            }
        });
    }

    /**
     * Fills an event row: a center-cropped image, a title with a null-to-empty fallback, the venue
     * address, a smart start date and an optional distance.
     */
    private static void bindEventView(Context context, final Event event, View eventItem) {

        ImageView image = (ImageView) eventItem.findViewById(R.id.image);
        ImageUtils.createImageRequestCreator(context, event, ImageSizeType.fit()).centerCrop().into(image);

        // TITLE
        String eventName = event.getDisplayTitle() != null ? event.getDisplayTitle() : "";
        TextView title = (TextView) eventItem.findViewById(R.id.title);
        title.setText(eventName);


        // LOCATION
        String location = null;
        // No venue leaves location null, and that null, like an empty address, hides the location
        // view.
        if (event.venue != null) {
            location = event.venue.getDisplayAddress();
        }
        TextView locationView = (TextView) eventItem.findViewById(R.id.location);
        if (location == null || location.isEmpty()) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setText(location);
            locationView.setVisibility(View.VISIBLE);
        }


        // START DATE
        String startDate = event.getSmartDate(context, event.starts);
        TextView startDateView = (TextView) eventItem.findViewById(R.id.starts);
        startDateView.setText(startDate);

        // DISTANCE
        String distance = null;
        // The distance is formatted for the locale only when the event carries one; otherwise the
        // distance view is hidden.
        if (event.distance != null) {

            distance = GeoLocationUtils.getDistanceStringForLocale(context, event.distance);
        }
        TextView distanceView = (TextView) eventItem.findViewById(R.id.distance);
        if (distance != null) {
            distanceView.setText(distance);
            distanceView.setVisibility(View.VISIBLE);

        } else {
            distanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Large event card: the same title, image, date and distance logic as bindEventView, without a
     * location line. The strings are computed before the view lookups.
     */
    private static void bindEventBigView(Context context, final Event event, View eventItem) {

        // TITLE
        String eventName = event.getDisplayTitle() != null ? event.getDisplayTitle() : "";

        // DISTANCE
        String distance = null;
        if (event.distance != null) {
            distance = GeoLocationUtils.getDistanceStringForLocale(context, event.distance);
        }

        //IMAGE
        ImageView image = (ImageView) eventItem.findViewById(R.id.image);
        ImageUtils.createImageRequestCreator(context, event, ImageSizeType.fit()).centerCrop().into(image);

        //TITLE
        TextView titleView = (TextView) eventItem.findViewById(R.id.title);
        titleView.setText(eventName);

        //DATE
        TextView dateView = (TextView) eventItem.findViewById(R.id.date);
        dateView.setText(event.getSmartDate(context, event.starts));

        TextView distanceView = (TextView) eventItem.findViewById(R.id.distance);
        if (distance != null) {
            distanceView.setText(distance);
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
        }

    }

    /**
     * Each non-null, non-empty result collection becomes one vertical section titled by
     * getSearchTitle and limited to 5 rows. See-all is requested, but createSectionFromCollection
     * keeps it only for collections with more than 5 items. Null and empty collections are
     * dropped, so the result may be shorter than the input.
     */
    public static List<ComplexPresentationSection> createListFromSearchResults(Context context, SearchResults searchResults) {
        List<ComplexPresentationSection> sectionList = new ArrayList<>();
        List<BeatportCollection> items = searchResults.results;
        for (BeatportCollection collection : items) {
            if (collection != null && !collection.isEmpty()) {
                sectionList.add(createSectionFromCollection(collection, collection.getSearchTitle(context), true, false).limitDisplayCount(5).create(context));
            }
        }
        return sectionList;
    }

    /**
     * Skips index 0 and builds one section per remaining collection, including null or empty ones,
     * which get an empty builder. isShowsTab is true, so every section is horizontal and keeps its
     * see-all button. landingPageModel.items must be non-null, since its size is read without a
     * check.
     */
    public static List<ComplexPresentationSection> createListFromShowsLandingPage(Context context, LandingPageModel landingPageModel) {
        List<ComplexPresentationSection> sectionList = new ArrayList<>();

        List<BeatportCollection> items = landingPageModel.items;

        // Start Generic Collections at index 1
        for (int i = 1; i < items.size(); i++) {
            BeatportCollection collection = items.get(i);
            // A null collection gets a null title, and the builder handles the null collection.
            if (collection != null && collection.title != null) {
                Log.d(TAG, "Section - " + collection.getClass() + " " + collection.title + " " + collection.getItems().size());
            }
            sectionList.add(createSectionFromCollection(collection, collection != null ? collection.title : null, true, true).limitDisplayCount(5).create(context));
        }
        return sectionList;
    }

    /**
     * Makes one event_big row per event in iteration order. A null collection yields an empty
     * section whose collection is null.
     */
    public static ComplexPresentationSection createBigEventSection(EventCollection collection) {
        ComplexPresentationSection section = new ComplexPresentationSection();
        section.collection = collection;
        if (collection != null) {
            // Iterating with an explicit Iterator makes getItems typed as events, so no cast is
            // needed.
            Iterator<Event> itr = collection.getItems().iterator();
            while (itr.hasNext()) {
                Event event = itr.next();
                section.add(new ComplexPresentationItem.Builder().type(Type.event_big).beatportTypedObject(event).create());
            }
        }
        return section;
    }


    /**
     * Creates a list of ComplexPresentationSections from a LandingPageModel
     *
     * @param context         - The context to use for querying string references
     * @param landingPageInfo - The model containing collections to use as the data source.
     * @return A list of information that can be used to bind to list item adapters, etc
     */
    public static List<ComplexPresentationSection> createListFromMusicLandingPage(Context context, LandingPageModel landingPageInfo) {
        // Index 0 is skipped, and index 1 always becomes the heart-chart section, which must be a
        // non-null SoundCollection because of the cast. Later artist collections become a header
        // plus a spotlight pager. Playlist collections become a header plus an unlimited
        // horizontal list. Anything else becomes a vertical section limited to 5. For example,
        // [first, chart, artists, playlists, 8 sounds] gives four sections.
        List<ComplexPresentationSection> sectionList = new ArrayList<>();
        List<BeatportCollection> items = landingPageInfo.items;
        if (items != null) {
            // Skip the first item
            for (int i = 1; i < items.size(); i++) {
                BeatportCollection collection = items.get(i);
                // Special handling for the heart chart collection
                if (i == 1) {
                    ComplexPresentationSection heartChartTracks = new ComplexPresentationSection();
                    // Need to set isChart prior to creating a horizontal list item.
                    ((SoundCollection) collection).isChart = true;
                    heartChartTracks.add(createHeaderItemWithAction(collection.title,
                            context.getString(R.string.heartchart_see_all),
                            collection));
                    // The chart row shows at most 10 tracks, unlike the limit of 5 used for the
                    // generic sections.
                    heartChartTracks.add(createHorizontalCollectionItem(context, collection, false, 10));

                    // The section keeps a reference to its source collection, as the other
                    // branches do.
                    heartChartTracks.collection = collection;
                    sectionList.add(heartChartTracks);

                } else if (collection instanceof ArtistCollection) {
                    ComplexPresentationSection accountSection = new ComplexPresentationSection();
                    accountSection.add(createHeaderItem(collection.title));
                    accountSection.add(ComplexPresentationItem.createAccountSpotlightItem(context, (ArtistCollection) collection));
                    accountSection.collection = collection;
                    sectionList.add(accountSection);
                } else if (collection instanceof PlaylistCollection) {
                    // Playlist horizontal list
                    ComplexPresentationSection horizontalList = new ComplexPresentationSection();
                    horizontalList.add(createHeaderItem(collection.title));
                    // Uses the overload without a limit, so the whole playlist collection is
                    // shown.
                    horizontalList.add(createHorizontalCollectionItem(context, collection, false));
                    horizontalList.collection = collection;
                    sectionList.add(horizontalList);
                } else {
                    ComplexPresentationSection section = createSectionFromCollection(collection, collection.title, true, false)
                            .limitDisplayCount(5).create(context);
                    sectionList.add(section);
                }
            }
        }
        return sectionList;
    }

    /**
     * Creates a new section from a collection - section will be of vertical or horizontal type, depending on the type of the collection
     */
    public static ComplexPresentationSection.Builder createSectionFromCollection(BeatportCollection collection, String headerTitle,
                                                                                 boolean showSeeAllButton, boolean isShowsTab) {
        ComplexPresentationSection.Builder builder = null;
        // Null or empty collections get a bare builder with no collection, title or flags set.
        if (collection == null || collection.isEmpty()) {
            builder = new ComplexPresentationSection.Builder();
        } else {
            // Outside the shows tab, the see all button is visible only if there are more than
            // DEFAULT_VISIBLE_COUNT items in the page
            showSeeAllButton = (showSeeAllButton && (isShowsTab || (collection.getItems().size() > DEFAULT_VISIBLE_COUNT)));
            // Only the shows tab produces horizontal sections; every other caller gets vertical
            // ones.
            boolean isHorizontal = isShowsTab;

            builder = new ComplexPresentationSection.Builder()
                    .collection(collection)
                    .headerTitle(headerTitle)
                    .hasSeeAllButton(showSeeAllButton)
                    .isHorizontal(isHorizontal);
        }
        return builder;
    }

    /**
     * Visits the first min(limitCount, size) elements; for example, a limit of 5 on 3 objects
     * visits 3. Only Sounds honour showPlaceholder, turning into placeholder track rows with an
     * empty title. Nulls and unmatched classes are skipped, so the result can be shorter than the
     * number visited.
     */
    public static List<ComplexPresentationItem> createItemsFromBeatportTypedObjects(Context context, List<? extends BeatportTypedObject> list, boolean showPlaceholder, int limitCount) {
        List<ComplexPresentationItem> itemList = new ArrayList<ComplexPresentationItem>();
        for (int i = 0; i < Math.min(limitCount, list.size()); i++) {
            BeatportTypedObject obj = list.get(i);
            // The instanceof order matters only if a class extends more than one of these types;
            // the first match wins.
            if (obj instanceof Sound) {
                if (showPlaceholder) {
                    itemList.add(createPlaceholderItem(Type.track, ""));
                } else {
                    itemList.add(createTrackItem(context, ((Sound) obj)));
                }
            } else if (obj instanceof Artist) {
                itemList.add(createAccountItem(context, ((Artist) obj)));
            } else if (obj instanceof Event) {
                itemList.add(createEventItem(context, (Event) obj));
            } else if (obj instanceof AboutDisplayItem) {
                itemList.add(createLinkItem(context, (AboutDisplayItem) obj));
            } else if (obj instanceof Label) {
                itemList.add(createLabelItem(context, (Label) obj));
            } else if (obj instanceof Fan) {
                itemList.add(createFanItem(context, (Fan) obj));
            }
        }
        return itemList;
    }

    /**
     * Header with no object. setListener clears the click listener for object-less items, so this
     * header's action text is never clickable.
     */
    public static ComplexPresentationItem createHeaderItem(String title) {
        return new ComplexPresentationItem.Builder().type(Type.header).title(title)
                .create();
    }

    /**
     * Carries an object so that setListener wires the action text. The music landing page uses
     * this with the chart collection so the see-all action has a target.
     */
    public static ComplexPresentationItem createHeaderItemWithAction(String title, String actionText, BeatportTypedObject object) {
        return new ComplexPresentationItem.Builder().type(Type.header)
                .title(title).actionText(actionText).beatportTypedObject(object)
                .create();
    }

    /**
     * The collection stored as object gives the see-all button a click target through setListener.
     */
    public static ComplexPresentationItem createSeeAllItem(String title, BeatportCollection collection) {
        return new ComplexPresentationItem.Builder().type(Type.seeAll).title(title).beatportTypedObject(collection).create();
    }

    public static ComplexPresentationItem createAccountItem(Context context, Artist account) {
        return new ComplexPresentationItem.Builder().type(Type.account).beatportTypedObject(account).create();
    }

    public static ComplexPresentationItem createFanItem(Context context, Fan fan) {
        return new ComplexPresentationItem.Builder().type(Type.fan).beatportTypedObject(fan).create();
    }

    /**
     * The object must be an ArtistCollection, because bindView casts it for this type.
     */
    public static ComplexPresentationItem createAccountSpotlightItem(Context context, ArtistCollection accounts) {
        return new ComplexPresentationItem.Builder().type(Type.accountSpotlight).beatportTypedObject(accounts).create();
    }

    /**
     * Limited variant: only the first limitCount items of the collection are shown in the
     * horizontal list.
     */
    public static ComplexPresentationItem createHorizontalCollectionItem(Context context, BeatportCollection collection, boolean showPlaceholder, int limitCount) {
        return new ComplexPresentationItem.Builder().type(Type.horizontalList).beatportTypedObject(collection).isPlaceholder(showPlaceholder).limitDisplayCount(limitCount).create();
    }

    public static ComplexPresentationItem createHorizontalCollectionItem(Context context, BeatportCollection collection, boolean showPlaceholder) {
        // Unlimited variant: shouldLimitCount stays false, so the whole collection is shown.
        return new ComplexPresentationItem.Builder().type(Type.horizontalList).beatportTypedObject(collection).isPlaceholder(showPlaceholder).create();
    }

    public static ComplexPresentationItem createTrackItem(Context context, Sound track) {
        return new ComplexPresentationItem.Builder().type(Type.track).beatportTypedObject(track).create();
    }

    public static ComplexPresentationItem createEventItem(Context context, Event event) {
        return new ComplexPresentationItem.Builder().type(Type.event).beatportTypedObject(event).create();
    }

    private static ComplexPresentationItem createLinkItem(Context context, AboutDisplayItem item) {
        return new ComplexPresentationItem.Builder().type(Type.link).beatportTypedObject(item).create();
    }

    private static ComplexPresentationItem createLabelItem(Context context, Label label) {
        return new ComplexPresentationItem.Builder().type(Type.label).beatportTypedObject(label).create();
    }

    private static ComplexPresentationItem createPlaceholderItem(Type type, String title) {
        // placeholderType also supplies a dummy object for certain types and sets the placeholder
        // flag.
        return new ComplexPresentationItem.Builder().placeholderType(type).title(title).create();
    }

    /**
     * Collects row settings and copies them into a fresh item on each create call, so one builder
     * can produce several items with the same values.
     */
    public static class Builder {
        private BeatportTypedObject object;
        private Type type;
        private boolean isPlaceholder = false;

        private String title;
        private String actionText;
        private OnClickListener actionItemClickListener;

        private boolean shouldLimitCount = false;

        private int limitCount;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder actionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder actionItemClickListener(OnClickListener clickListener) {
            this.actionItemClickListener = clickListener;
            return this;
        }

        public Builder beatportTypedObject(BeatportTypedObject object) {
            this.object = object;
            return this;
        }

        /**
         * Switches limiting on together with the count; the builder offers no way to switch it off
         * again.
         */
        public Builder limitDisplayCount(int limitCount) {
            this.shouldLimitCount = true;
            this.limitCount = limitCount;
            return this;
        }

        public Builder isPlaceholder(boolean isPlaceholder) {
            this.isPlaceholder = isPlaceholder;
            return this;
        }

        /**
         * Sets only the type; object, placeholder flag and other fields are untouched.
         */
        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        /**
         * Gives placeholders an empty model instance for account, spotlight, track and see-all
         * rows, so binders that cast and read the object have something to work with. Other types
         * keep the current object, which may be null. Calling beatportTypedObject afterwards
         * replaces the dummy.
         */
        public Builder placeholderType(Type type) {
            this.type = type;

            // A null type throws NullPointerException here, as for any switch on an enum.
            switch (type) {

                case accountSpotlight:
                case account:
                    this.object = new Artist();
                    break;
                case track:
                    this.object = new Sound();
                    break;

                case seeAll:
                    this.object = new SoundCollection();
                    break;

            }
            // Always marks the row as a placeholder, whichever type was given.
            this.isPlaceholder = true;

            return this;
        }


        /**
         * Copies every builder field onto a new item; later builder changes do not affect items
         * already created.
         */
        public ComplexPresentationItem create() {
            ComplexPresentationItem item = new ComplexPresentationItem();
            item.type = this.type;
            item.object = object;
            item.isPlaceholder = isPlaceholder;
            item.actionItemClickListener = actionItemClickListener;
            item.actionText = actionText;
            item.title = title;
            item.shouldLimitCount = this.shouldLimitCount;
            item.limitCount = this.limitCount;

            return item;
        }
    }


    /**
     * Base click handler that reads back the item and section stored on the view by setListener.
     * It forwards only when both tags hold the right classes, so a view whose tags were cleared
     * does nothing on tap.
     */
    public abstract static class OnBeatportTypedObjectClickedListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.tag_complex_presentation_item);
            Object sectionTag = v.getTag(R.id.tag_complex_presentation_section);
            if (tag != null && tag instanceof ComplexPresentationItem && sectionTag instanceof ComplexPresentationSection) {
                onBeatportTypedObjectClick(v, (ComplexPresentationItem) tag, (ComplexPresentationSection) sectionTag);
            }

        }

        /**
         * Subclasses receive the tapped view together with its row and section.
         */
        public abstract void onBeatportTypedObjectClick(View v, ComplexPresentationItem item, ComplexPresentationSection section);
    }

    /**
     * Chooses the view that takes taps: the action text for headers, the button for see-all, the
     * ripple view for large events, and otherwise the front view, falling back to the root. Rows
     * without an object or section get their tags and listener cleared, so a recycled view cannot
     * fire for its previous row.
     */
    public static void setListener(View view, ComplexPresentationItem item, ComplexPresentationSection section, OnBeatportTypedObjectClickedListener listener) {
        View clickableView = null;
        if (item.type == Type.header) {
            clickableView = view.findViewById(R.id.header_action_textview);

        } else if (item.type == Type.seeAll) {
            clickableView = view.findViewById(R.id.button);
        } else if (item.type == Type.event_big) {
            clickableView = view.findViewById(R.id.ripple_view);
        } else {
            // Layouts without a front view fall back to the whole row.
            clickableView = view.findViewById(R.id.front);
            if (clickableView == null) {
                clickableView = view;
            }
        }
        if (clickableView != null) {
            if (item == null || item.object == null || section == null) {
                clickableView.setTag(R.id.tag_complex_presentation_item, null);
                clickableView.setTag(R.id.tag_complex_presentation_section, null);
                clickableView.setOnClickListener(null);
            } else {
                // Both tags are written before the listener is attached, so any click finds the
                // current row and section.
                clickableView.setTag(R.id.tag_complex_presentation_item, item);
                clickableView.setTag(R.id.tag_complex_presentation_section, section);

                if (clickableView instanceof RippleView) {
                    ((RippleView) clickableView).setOnClickListener(listener, true);
                } else {
                    clickableView.setOnClickListener(listener);
                }
            }
        }
    }


}
