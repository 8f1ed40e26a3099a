/*
 * Models one row of a sectioned list: its Type, the model object it shows, optional title and
 * action text, click handlers and a display cap. Each Type constant holds a shared
 * ComplexViewHandler and a sequential view-type key. The static createView and bindView methods
 * forward to that handler. setListener stores the row and its section as tags on the handler's
 * click view, and OnBeatportTypedObjectClickedListener reads those tags back when the view is
 * clicked. Rows can only be made through Builder.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.utils.RippleView;

import java.util.HashMap;

/**
 * Used to represent items displayed inside of a section
 */
public class ComplexPresentationItem {

    private static final String LOG_TAG = ComplexPresentationItem.class.getSimpleName();
    public static final int DEFAULT_VISIBLE_COUNT = 5;

    // counts the item types so each gets its own view type key
    private static int typeCounter = 0;

    /**
     * Constants are built in declaration order when Type is first used, so keys run from header =
     * 0 to genreBig = 14. Reordering or adding constants changes these keys. Each constant holds
     * one handler instance that every row of that type shares.
     */
    public enum Type {
        header(new HeaderViewHandler()),
        account(new AccountViewHandler()),
        track(new SoundViewHandler()),
        accountSpotlight(new AccountSpotlightViewHandler()),
        event(new EventViewHandler()),
        eventBig(new EventBigViewHandler()),
        seeAll(new SeeAllViewHandler()),
        horizontalList(new HorizontalListViewHandler()),
        link(new LinkViewHandler()),
        playlist(new PlaylistViewHandler()),
        playlistSmall(new PlaylistSmallViewHandler()),
        label(new LabelViewHandler()),
        fan(new FanViewHandler()),
        genre(new GenreViewHandler()),
        genreBig(new GenreBigViewHandler());

        public int listItemTypeKey;
        public ComplexViewHandler viewHolder;
        /**
         * Calling this initializes Type first, so all constants exist and it returns 15.
         */
        public static int listItemViewTypeCount() {
            return ComplexPresentationItem.typeCounter;
        }

        Type(ComplexViewHandler viewHolder) {
            this.listItemTypeKey = ComplexPresentationItem.typeCounter++;
            this.viewHolder = viewHolder;
        }
    }

    public Type type;

    public BeatportTypedObject object;

    public ComplexClickHandler customClickListener;

    public ComplexClickHandler customLongClickListener;

    public String title;
    public String actionText;

    /**
     * Builder.limitDisplayCount sets both fields together; without it the flag stays false and
     * limitCount stays 0.
     */
    public boolean shouldLimitCount = false;
    public int limitCount;


    /**
     * A private constructor means rows are created only through Builder.create.
     */
    private ComplexPresentationItem() {}

    public static View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater, boolean enabled, int position, HashMap<String, Parcelable> highlightedPositions, boolean isTablet) {
        return item.type.viewHolder.createView(activity, parent, item, inflater, enabled, position, highlightedPositions, isTablet);
    }

    public static void bindView(Activity activity, ComplexPresentationItem item, View view, boolean enabled, int position, HashMap<String, Parcelable> highlightedPositions, boolean isTablet, boolean shouldHighlight) {
        item.type.viewHolder.bindView(activity, item, view, enabled, position, highlightedPositions, isTablet, shouldHighlight);
    }

    /**
     * Rows with a null object, such as plain headers from createHeaderItem, or with no section get
     * their tags and listeners cleared. This way a reused view never keeps another row's click
     * data.
     */
    public static void setListener(View view, ComplexPresentationItem item, ComplexPresentationSection section, final OnBeatportTypedObjectClickedListener regularListener, final OnBeatportTypedObjectClickedListener longClickListener) {
        View clickListenerView = item.type.viewHolder.getClickListenerView(view);
        if(clickListenerView != null) {
            if (item.object != null && section != null) {
                // Attach data to the listener view
                clickListenerView.setTag(R.id.tag_complex_presentation_item, item);
                // These two tags are what dispatchClick reads back, so both must be set for a
                // click to reach onBeatportTypedObjectClick.
                clickListenerView.setTag(R.id.tag_complex_presentation_section, section);

                // RippleView has its own two-argument setOnClickListener overload, used here
                // instead of the plain View one.
                if (clickListenerView instanceof RippleView) {
                    ((RippleView) clickListenerView).setOnClickListener(regularListener, true);
                } else {
                    clickListenerView.setOnClickListener(regularListener);
                }
                clickListenerView.setOnLongClickListener(longClickListener);
            } else {
                // remove data from the listener
                clickListenerView.setTag(R.id.tag_complex_presentation_item, null);
                clickListenerView.setTag(R.id.tag_complex_presentation_section, null);
                clickListenerView.setOnClickListener(null);
                clickListenerView.setOnLongClickListener(null);
            }

        } else {
            Log.w(LOG_TAG, "Click listener view supplied is null");
        }
    }

    /**
     * Both click and long click go through dispatchClick. A long click returns the subclass's
     * result, so true consumes it, while onClick ignores the result. Views missing either tag, or
     * holding tags of another type, produce false.
     */
    public static abstract class OnBeatportTypedObjectClickedListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View view) {
            dispatchClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            return dispatchClick(view);
        }

        private boolean dispatchClick(View clickedView) {
            Object itemObject = clickedView.getTag(R.id.tag_complex_presentation_item);
            Object sectionObject = clickedView.getTag(R.id.tag_complex_presentation_section);
            if (itemObject != null && itemObject instanceof ComplexPresentationItem && sectionObject instanceof ComplexPresentationSection) {
                return onBeatportTypedObjectClick(clickedView, (ComplexPresentationItem) itemObject, (ComplexPresentationSection) sectionObject);
            } else {
                return false;
            }
        }

        public abstract boolean onBeatportTypedObjectClick(View clickedView, ComplexPresentationItem item,  ComplexPresentationSection section);

    }

    /**
     * Fields start as null, false or 0 until set. Each create call copies them into a new row, so
     * one builder can produce several rows. The type is not required and stays null if never set.
     */
    public static class Builder {
        private String title;
        private String actionText;
        private ComplexClickHandler customClickListener;
        private ComplexClickHandler customLongClickListener;
        private BeatportTypedObject beatportTypedObject;
        private boolean shouldLimitCount = false;
        private int limitCount;
        private Type type;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder actionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder customClickListener(ComplexClickHandler customClickListener) {
            this.customClickListener = customClickListener;
            return this;
        }

        public Builder customLongClickListener(ComplexClickHandler customLongClickListener) {
            this.customLongClickListener = customLongClickListener;
            return this;
        }


        public Builder beatportTypedObject(BeatportTypedObject beatportTypedObject) {
            this.beatportTypedObject = beatportTypedObject;
            return this;
        }

        public Builder limitDisplayCount(int maxVisibleCount) {
            this.shouldLimitCount = true;
            this.limitCount = maxVisibleCount;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public ComplexPresentationItem create() {
            ComplexPresentationItem complexPresentationItem = new ComplexPresentationItem();
            complexPresentationItem.type = this.type;
            complexPresentationItem.object = this.beatportTypedObject;
            complexPresentationItem.customClickListener = this.customClickListener;
            complexPresentationItem.customLongClickListener = this.customLongClickListener;
            complexPresentationItem.actionText = this.actionText;
            complexPresentationItem.title = this.title;
            complexPresentationItem.shouldLimitCount = this.shouldLimitCount;
            complexPresentationItem.limitCount = this.limitCount;
            return complexPresentationItem;
        }
    }
}
