/*
 * Flattens an ordered list of presentation sections into one list-position space, finding the
 * section and item for a position by subtracting each section's size in turn. getView creates or
 * recycles a row through the static helpers on ComplexPresentationItem. It binds the row, wires
 * the click, long-click and delete-button listeners, and calls the load-more callback near the end
 * of the list. fill, clearContent, replaceSection and appendToBottomSection rebuild the
 * item-to-position map used for stable ids, and each rebuild also copies the sections into a
 * backup that cancelEditMode restores. A click goes to the item's custom handler when it has one,
 * and otherwise to the handler of its type.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.util.Swappable;
import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.collections.metadata.PagedMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*
 *This adapter understands
 *  - multiple data sources
 *  - infinite scroll
 *  - item clicks & their implication
 *
 */
public class ComplexListAdapter extends BaseAdapter implements Swappable
{
    /**
     * This is how many rows before the end load-more starts. With 100 rows, any position from 80
     * onward triggers it.
     */
    public static final int LOADMORE_HEADSTART = 20;
    private static final String logTag = ComplexListAdapter.class.getSimpleName();

    public interface onClickListener
    {
        void onItemClicked(View v, ComplexPresentationItem presentationItem, ComplexPresentationSection parentSection);
    }
    public interface LoadMoreCallback
    {
        void onShouldLoadMore();
    }

    public interface OnDismissListener {
        void onDismissClicked(int position);
    }

    private List<ComplexPresentationSection> sections = new ArrayList<ComplexPresentationSection>();
    /**
     * Keyed states passed to every createView and bindView as the collapsed-state map, shared by
     * all rows.
     */
    private HashMap<String,Parcelable> savedStates = new HashMap<String,Parcelable>();
    private LoadMoreCallback loadMoreCallback;
    private LayoutInflater layoutInflater;
    private Activity activity;
    /**
     * Maps each item to its flattened position as of the last rebuild, and getItemId reads it.
     */
    private HashMap<ComplexPresentationItem, Integer> itemPositions = new HashMap<ComplexPresentationItem, Integer>();
    private boolean editMode = false;
    /**
     * Copies of each section taken at every rebuild, used by cancelEditMode to restore the data.
     */
    private List<ComplexPresentationSection> sectionBackup;

    @Nullable private OnDismissListener dismissListener = null;

    public ComplexListAdapter(Activity activity, List<ComplexPresentationSection> presentationSections)
    {
        this(activity, presentationSections, null);
    }
    public ComplexListAdapter(Activity activity, List<ComplexPresentationSection> presentationSections, LoadMoreCallback loadMoreCallback)
    {
        super();
        this.activity = activity;
        this.sections = presentationSections;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadMoreCallback = loadMoreCallback;
        // A null list becomes an empty one, so every loop over sections can run without a null
        // check.
        if ( this.sections == null )
        {
            this.sections = new ArrayList<ComplexPresentationSection>();
        }
        rebuildPositionMap();
    }

    /**
     *
     * @return true if the adapter contains section(s) with content
     */
    public boolean hasRealContent()
    {
        boolean hasRealContent = false;
        for ( ComplexPresentationSection section: sections)
        {
            // A section counts only when its collection is non-null and non-empty. The trailing OR
            // keeps a true result once any section has matched.
            hasRealContent = section.collection != null && ! section.collection.isEmpty() || hasRealContent;
        }
        Log.d(logTag,"hasRealContent?" + hasRealContent);
        return hasRealContent;
    }

    @Override public int getCount()
    {
        int size = 0;
        for (ComplexPresentationSection section : sections)
        {
            size += section.size();
        }
        return size;

    }

    /**
     * Walks the sections while subtracting sizes. With sizes 3 and 4, position 5 skips the first
     * (3 > 5 is false, leaving 2) and returns the second section's item 2. Position 7 or more
     * returns null.
     */
    public ComplexPresentationItem getItem(int position)
    {
        ComplexPresentationItem item = null;
        int nofalls = position;
        for (ComplexPresentationSection section : sections)
        {
            if ( section.size() > nofalls)
            {
                item = section.get(nofalls);
                break;
            }
            else
            {
                nofalls -= section.size();
            }

        }
        if ( item == null )
        {
            Log.w(logTag, "requested position greater than all sections");
        }
        return item;
    }

    /**
     * Both the section and the item are resolved before removal, and nothing is removed when
     * either is null.
     */
    public void remove(int positionInList) {
        ComplexPresentationSection section = findSectionForPosition(positionInList);
        ComplexPresentationItem item = getItem(positionInList);

        if (section != null && item != null) {
            section.remove(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Uses the same size-subtracting walk as getItem but returns the owning section, or null past
     * the end.
     */
    private ComplexPresentationSection findSectionForPosition(int position)
    {
        ComplexPresentationSection section = null;
        int nofalls = position;
        for (ComplexPresentationSection testSection : sections)
        {
            if ( testSection.size() > nofalls)
            {
                section = testSection;
                break;
            }
            else
            {
                nofalls -= testSection.size();
            }

        }
        if ( section == null )
        {
            Log.w(logTag, "invalid position when trying to find section" + position);
        }
        return section;
    }

    public List<ComplexPresentationSection> getSections() {
        return sections;
    }

    @Override public long getItemId(int position)
    {
        // The id is the position stored for this item at the last rebuild. Positions outside zero
        // to the map size give -1.
        return position >= 0 && position < itemPositions.size() ? itemPositions.get(getItem(position)).intValue() : -1L;
    }

    @Override public View getView(final int position, View view, ViewGroup viewGroup)
    {

        // request more content shortly before the end of the list is reached
        if ( position >= getCount() - LOADMORE_HEADSTART  && this.loadMoreCallback != null)
        {
            this.loadMoreCallback.onShouldLoadMore();
        }

        View convertView = view;

        ComplexPresentationItem item = getItem(position);
        ComplexPresentationSection parentSection = findSectionForPosition(position);
        // An item is last in its section when the next row is a header or when it is the final row
        // of the list.
        boolean isLastItemInSection = position < getCount() - 1 ? getItem(position + 1).type == ComplexPresentationItem.Type.header : true;
        // Ranked styling comes from the collection metadata's type, and it is false when there is
        // no section or collection.
        boolean rankedContent = parentSection != null && parentSection.collection != null && parentSection.collection.getMetadata().getType().isRanked();

        View newConvertView = null;

        // A recycled view is reused as is. getItemViewType keeps the framework from passing in a
        // row of another type.
        if ( convertView == null )
        {
            newConvertView = ComplexPresentationItem.createView(getContext(), viewGroup, item, layoutInflater, isLastItemInSection, position,savedStates,rankedContent);
        }
        else
        {
            newConvertView = convertView;
        }

        if ( newConvertView != null )
        {
            // Binding always runs, because a recycled row still holds the previous item's data.
            ComplexPresentationItem.bindView(getContext(), item, newConvertView, isLastItemInSection, position, savedStates, rankedContent, editMode);
            if ( editMode ) {

                // In edit mode the listeners receive a null parent section.
                ComplexPresentationItem.setListener(newConvertView,item,null,clickListener,longClickListener);

            } else {

                ComplexPresentationItem.setListener(newConvertView, item, parentSection, clickListener, longClickListener);

            }
        }
        else
        {
            Log.w(ComplexListAdapter.logTag, "could not create view at position " + position + ", creating dummy view");
            // A blank view is returned so the list never receives null.
            newConvertView = new View(getContext());
        }

        // Add onClickListener that relays to the internal dismissListener
        View dismissView = newConvertView.findViewById(R.id.delete_button);
        // The delete listener is replaced on each bind and captures this call's position, which it
        // reports to the dismiss listener if one is set.
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissListener != null) dismissListener.onDismissClicked(position);
                }
            });
        }

        return newConvertView;
    }

    public void setOnDismissListener(@Nullable OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override public int getViewTypeCount()
    {
        // The framework requires every key returned by getItemViewType to be below this count.
        return ComplexPresentationItem.Type.listItemViewTypeCount();
    }

    @Override public int getItemViewType(int position)
    {
        return getItem(position).type.listItemTypeKey;
    }


    /**
     * Normal clicks always report as handled after being routed through handleClick.
     */
    private final ComplexPresentationItem.OnBeatportTypedObjectClickedListener clickListener = new ComplexPresentationItem.OnBeatportTypedObjectClickedListener() {
        @Override
        public boolean onBeatportTypedObjectClick(View anchoredToView, ComplexPresentationItem complexPresentationItem, ComplexPresentationSection parentSection) {
            handleClick(complexPresentationItem, parentSection, anchoredToView);
            return true;
        }
    };

    private final ComplexPresentationItem.OnBeatportTypedObjectClickedListener longClickListener = new ComplexPresentationItem.OnBeatportTypedObjectClickedListener()
    {
        @Override
        public boolean onBeatportTypedObjectClick(View anchoredToView, ComplexPresentationItem complexPresentationItem, ComplexPresentationSection parentSection)
        {
            // A long click is handled only when the item has a custom long-click handler, and
            // otherwise it returns false.
            return complexPresentationItem.customLongClickListener != null ? complexPresentationItem.customLongClickListener.handleOnClick(ComplexListAdapter.this.activity,anchoredToView,complexPresentationItem,parentSection) : false;
        }
    };

    protected void handleClick(ComplexPresentationItem item, ComplexPresentationSection parentSection, View anchoredToView)
    {
        Log.i(logTag,"handleClick");
        if ( item.customClickListener != null )
        {
            item.customClickListener.handleOnClick(activity,anchoredToView,item,parentSection);
        }
        else
        {
            // Without a custom handler, the click goes to the view holder registered for the
            // item's type.
            item.type.viewHolder.handleOnClick(this.activity,anchoredToView,item,parentSection);
        }
    }

    public void fill(List<ComplexPresentationSection> sections)
    {
        // The list is adopted without copying, so later changes the caller makes to it affect the
        // adapter.
        this.sections = sections;
        rebuildPositionMap();
        notifyDataSetChanged();
    }

    public void clearContent()
    {
        // The current list is emptied in place, and that list may be one the caller passed in.
        sections.clear();
        rebuildPositionMap();
        notifyDataSetChanged();
    }

    public boolean replaceSection(int sectionNumber, ComplexPresentationSection section)
    {
        boolean didReplaceSection = false;
        // Pads with empty sections until the index exists. With 2 sections and index 4, three
        // empty sections are added.
        while ( sectionNumber >= this.sections.size() )
        {
            this.sections.add(new ComplexPresentationSection());
        }
        // Nothing is replaced and false is returned when the existing section equals the new one.
        if ( this.sections != null && this.sections.size() > sectionNumber && ! this.sections.get(sectionNumber).equals(section) )
        {
            this.sections.set(sectionNumber, section);
            rebuildPositionMap();
            didReplaceSection = true;
            notifyDataSetChanged();
        }
        return didReplaceSection;
    }

    public void appendToBottomSection(ComplexPresentationSection section)
    {
        // A new page is merged into the last section. Its items are appended to the section and to
        // its collection, and the collection's next link is updated. Both metadata objects are
        // cast to PagedMetadata.
        if ( this.sections.size() > 0 )
        {
            ComplexPresentationSection lastSection = this.sections.get(this.sections.size() - 1);
            lastSection.addAll(section);
            List newObjects = section.collection.getItems();
            lastSection.collection.getItems().addAll(newObjects);
            PagedMetadata additionalMetadata = (PagedMetadata) section.collection.getMetadata();
            ((PagedMetadata)lastSection.collection.getMetadata()).next = additionalMetadata.next;
        }
        else
        {
            // With no sections yet, the page becomes the first section.
            this.sections.add(section);
        }
        rebuildPositionMap();
        notifyDataSetChanged();
    }

    private void rebuildPositionMap()
    {
        this.itemPositions.clear();
        for ( int i = 0; i < this.getCount(); i++)
        {
            // Each position is stored under its item. If an item appears twice, the later position
            // wins.
            itemPositions.put(getItem(i),i);
        }
        // Every rebuild refreshes the backup, so cancelEditMode reverts to the state at the last
        // rebuild.
        backupSections();
    }

    public Activity getContext()
    {
        return activity;
    }

    @Override public void swapItems(int positionOne, int positionTwo)
    {
        ComplexPresentationItem itemOne = getItem(positionOne);
        ComplexPresentationSection sec1 = findSectionForPosition(positionOne);
        ComplexPresentationItem itemTwo = getItem(positionTwo);
        ComplexPresentationSection sec2 = findSectionForPosition(positionTwo);

        // Swaps happen only within one section, and a swap across sections is ignored. indexOf
        // finds the first equal item.
        if ( sec1.equals(sec2) )
        {
            Collections.swap(sec1,sec1.indexOf(itemOne),sec1.indexOf(itemTwo));
        }
    }

    @Override public boolean hasStableIds()
    {
        // The ids come from itemPositions and stay stable until the next rebuild.
        return true;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Notifying rebinds every row, so the edit-mode listeners take effect right away.
        notifyDataSetChanged();
    }

    /**
     * Causes data set to revert to the last backup.
     */

    public void cancelEditMode()
    {
        sections = sectionBackup;
        // A new backup is taken at once. Without it, the adapter and the backup would share the
        // same section objects, and later edits would change the backup too.
        backupSections();
        notifyDataSetChanged();
    }

    /**
     * Backup current sections into data structure for later restoration,
     * in case they change in a convenient cancellable way.
     */

    void backupSections()
    {
        this.sectionBackup = new ArrayList<ComplexPresentationSection>();
        for (ComplexPresentationSection section : this.sections)
        {
            // Each section is copied through its copy constructor, so later changes to the live
            // sections stay out of the backup.
            this.sectionBackup.add(new ComplexPresentationSection(section));
        }
    }

    public List<ComplexPresentationItem> getItems()
    {
        // Builds a new list holding the flattened items in position order.
        List<ComplexPresentationItem> items = new ArrayList<ComplexPresentationItem>();
        for (int i = 0; i < getCount(); i++)
        {

            items.add(getItem(i));
        }

        return items;
    }
}
