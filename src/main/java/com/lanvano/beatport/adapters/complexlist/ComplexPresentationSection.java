/*
 * A section is an ArrayList of rows that also holds its source collection and a visible-count
 * limit. Builder.create assembles, in this order, an optional header, the content rows, any
 * long-click handler, and a trailing see-all row. It calls ComplexPresentationBuilderHelper for
 * every row.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.content.Context;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.collections.BeatportCollection;

import java.util.ArrayList;
import java.util.List;

public class ComplexPresentationSection extends ArrayList<ComplexPresentationItem> {

    public BeatportCollection collection;
    public boolean limitVisible = false;
    public int limitCount;

    public ComplexPresentationSection() {
        super();
    }

    /**
     * ArrayList's copy constructor copies the row references, so both sections share the same row
     * objects.
     */
    public ComplexPresentationSection(ComplexPresentationSection section) {
        super(section);
        collection = section.collection;
        limitVisible = section.limitVisible;
        limitCount = section.limitCount;
    }

    /**
     * Equal only to a section of exactly the same class with equal rows in the same order, equal
     * limit fields, and an equal or equally null collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ComplexPresentationSection that = (ComplexPresentationSection) o;

        if (limitCount != that.limitCount) return false;
        if (limitVisible != that.limitVisible) return false;
        return !(collection != null ? !collection.equals(that.collection) : that.collection != null);

    }

    public static class Builder {
        private BeatportCollection collection;
        private String headerTitle;
        private boolean hasSeeAllButton;
        private boolean isHorizontal;
        private boolean limitVisible = false;
        private int limitCount;

        private ComplexClickHandler customClickHandler = null;
        private ComplexClickHandler customLongClickHandler = null;

        public Builder headerTitle(String title) {
            this.headerTitle = title;
            return this;
        }

        public Builder collection(BeatportCollection collection) {
            this.collection = collection;
            return this;
        }

        public Builder isHorizontal(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
            return this;
        }

        public Builder limitDisplayCount(int maxVisibleCount) {
            this.limitVisible = true;
            this.limitCount = maxVisibleCount;
            return this;
        }

        public Builder customClickHandler(ComplexClickHandler handler) {
            this.customClickHandler = handler;
            return this;
        }

        public Builder customLongClickHandler(ComplexClickHandler handler) {
            this.customLongClickHandler = handler;
            return this;
        }

        /**
         * Example, vertical: title "Tracks", 8 items, limit 5 and see-all give header, 5 rows and
         * a see-all row, 7 in all. Horizontal with see-all gives a header with action plus one
         * horizontal row. A null or empty title skips the header.
         */
        public ComplexPresentationSection create(Context context) {
            ComplexPresentationSection section = new ComplexPresentationSection();

            section.collection = this.collection;
            section.limitVisible = this.limitVisible;
            section.limitCount = this.limitCount;

            if (headerTitle != null && !headerTitle.isEmpty()) {
                if (isHorizontal) {
                    if(hasSeeAllButton) {
                        section.add(ComplexPresentationBuilderHelper.createHeaderItemWithAction(headerTitle, context.getString(R.string.SeeAll_string), collection, customClickHandler));
                    } else {
                        section.add(ComplexPresentationBuilderHelper.createHeaderItem(headerTitle));
                    }
                } else {
                    section.add(ComplexPresentationBuilderHelper.createHeaderItem(headerTitle));
                }
            }

            if (collection != null && collection.getItems() != null) {
                if (!limitVisible) {
                    // With no cap set, the cap becomes the full item count. This runs after
                    // section.limitCount was copied, so the section keeps the builder's earlier
                    // value.
                    limitCount = collection.getItems().size();
                }

                if (isHorizontal) {
                    section.add(ComplexPresentationBuilderHelper.createHorizontalCollectionItem(context, collection, limitCount));
                } else {
                    List<ComplexPresentationItem> itemList = ComplexPresentationBuilderHelper.createItemsFromBeatportTypedObjects(context, collection.getItems(), limitCount);
                    section.addAll(itemList);
                }

                // The long-click handler goes on every row added so far, including the header, but
                // not on the see-all row added after.
                if (customLongClickHandler != null) {
                    for (ComplexPresentationItem item : section) {
                        item.customLongClickListener = customLongClickHandler;
                    }
                }
            }

            // The see-all row uses headerTitle as its title and the collection as its object;
            // horizontal sections get their see-all as a header action instead.
            if (hasSeeAllButton && !isHorizontal) {
                section.add(ComplexPresentationBuilderHelper.createSeeAllItem(headerTitle, collection, customClickHandler));
            }

            return section;
        }

        public Builder hasSeeAllButton(boolean hasSeeAllButton) {
            this.hasSeeAllButton = hasSeeAllButton;
            return this;
        }
    }

}
