/*
 * Turns one collection into a list of display items: an optional header, then the collection's
 * items, then an optional see-all entry. The Builder gathers options and create builds the section
 * in that order. The section keeps the collection and the limit and placeholder flags, and equals
 * compares them along with the items.
 */
package com.lanvano.beatport.models;

import android.content.Context;

import com.lanvano.beatport.R;

import java.util.ArrayList;

public class ComplexPresentationSection extends ArrayList<ComplexPresentationItem> {
    public BeatportCollection collection;
    public int limitCount;
    public boolean limitVisible = false;
    public boolean isPlaceholder;

    /**
     * Options are set with chained calls and read only in create, which can be called more than
     * once.
     */
    public static class Builder {

        private BeatportCollection collection;
        private boolean hasSeeAllButton;
        private boolean isHorizontal;
        private String headerTitle;
        private int limitCount;
        private boolean mIsPlaceholder = false;
        private boolean limitVisible = false;

        public Builder headerTitle(String set) {
            headerTitle = set;
            return this;
        }

        public Builder collection(BeatportCollection collection) {
            this.collection = collection;
            return this;
        }

        public Builder isHorizontal(boolean set) {
            this.isHorizontal = set;
            return this;
        }

        /**
         * Calling this is the only way to turn the limit on; otherwise create shows every item.
         */
        public Builder limitDisplayCount(int set) {
            limitVisible = true;
            limitCount = set;
            return this;
        }

        public Builder hasSeeAllButton(boolean set) {
            hasSeeAllButton = set;
            return this;
        }

        /**
         * Sets the placeholder flag that create copies onto the section and passes to the item
         * factories; it returns nothing, so it is a separate statement.
         */
        public void placeholder(boolean set) {
            mIsPlaceholder = set;
        }

        /**
         * These fields are copied before the limit is recomputed below, so without
         * limitDisplayCount the section keeps limitCount 0 while every item is shown.
         */
        public ComplexPresentationSection create(Context context) {
            ComplexPresentationSection section = new ComplexPresentationSection();
            section.collection = collection;
            section.limitVisible = limitVisible;
            section.limitCount = limitCount;
            section.isPlaceholder = mIsPlaceholder;
            // A null or empty title adds no header. Only a horizontal section with see-all gets a
            // header that carries the see-all action.
            if (headerTitle != null && !headerTitle.isEmpty()) {
                if (isHorizontal) {
                    if (hasSeeAllButton) {
                        section.add(ComplexPresentationItem.createHeaderItemWithAction(headerTitle,
                                context.getString(R.string.see_all_section_button_generic),
                                collection));
                    } else {
                        section.add(ComplexPresentationItem.createHeaderItem(headerTitle));
                    }
                } else {
                    section.add(ComplexPresentationItem.createHeaderItem(headerTitle));
                }
            }
            if (collection != null && collection.getItems() != null) {
                if (!limitVisible) {
                    // For example, an 8-item collection with no limit passes 8 to the factories.
                    limitCount = collection.getItems().size();
                }
                // A horizontal section adds one item holding the whole collection; a vertical one
                // adds one item per object.
                if (isHorizontal) {
                    section.add(ComplexPresentationItem.createHorizontalCollectionItem(context, collection, mIsPlaceholder, limitCount));
                } else {
                    section.addAll(ComplexPresentationItem.createItemsFromBeatportTypedObjects(context, collection.getItems(), mIsPlaceholder, limitCount));
                }
            }
            // Vertical see-all becomes a trailing item, even when there is no header or
            // collection.
            if (hasSeeAllButton && !isHorizontal) {
                section.add(ComplexPresentationItem.createSeeAllItem(headerTitle, collection));
            }
            return section;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The list contents are compared first, through ArrayList.equals.
        if (!super.equals(o)) return false;

        ComplexPresentationSection that = (ComplexPresentationSection) o;

        return isPlaceholder == that.isPlaceholder &&
                limitCount == that.limitCount &&
                limitVisible == that.limitVisible &&
                !(collection != null ? !collection.equals(that.collection) : that.collection != null);

    }
}
