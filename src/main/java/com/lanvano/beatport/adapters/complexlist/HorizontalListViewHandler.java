/*
 * Shows a collection as a horizontally scrolling RecyclerView inside one row of the outer list,
 * and keeps each collection's scroll position across row reuse. createView sets up the inner list
 * once: snapping off, horizontal MeasuredLinearLayout, default animator. bindView uses the
 * collection key stored as the RecyclerView's tag to decide between updating the current adapter
 * and swapping in a new one. The caller's savedScrollStates map is shared across binds: it stores
 * a layout-manager state under each collection key, and the state is restored whenever that key is
 * bound again. Taps on the row itself do nothing beyond being reported as handled.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.ArtistHorizontalAdapter;
import com.lanvano.beatport.adapters.EventHorizontalAdapter;
import com.lanvano.beatport.adapters.GenreHorizontalAdapter;
import com.lanvano.beatport.adapters.HorizontalListAdapter;
import com.lanvano.beatport.adapters.LabelHorizontalAdapter;
import com.lanvano.beatport.adapters.ListReferencesHorizontalAdapter;
import com.lanvano.beatport.adapters.TracksHorizontalAdapter;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.GenreCollection;
import com.lanvano.beatport.models.collections.LabelCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.recyclerview.MeasuredLinearLayout;
import com.lanvano.beatport.recyclerview.SnappingRecyclerView;

import java.util.HashMap;
import java.util.List;

public class HorizontalListViewHandler implements ComplexViewHandler {
    @Override
    public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater,
                           boolean isReusedView, int adapterPosition,
                           HashMap<String, Parcelable> savedScrollStates, boolean hasMoreRows) {
        View view = inflater.inflate(R.layout.horizontal_list_item, parent, false);
        SnappingRecyclerView listView = (SnappingRecyclerView) ButterKnife.findById(view, R.id.horizontal_listview);
        // Snapping is turned off, so the inner list scrolls freely.
        listView.setSnapEnabled(false);
        listView.setLayoutManager(new MeasuredLinearLayout(activity, LinearLayoutManager.HORIZONTAL, false));
        // Not of fixed size: a fixed-size RecyclerView hands MeasuredLinearLayout a state whose item
        // count is not yet brought up to date with a newly set adapter.
        listView.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    @Override
    public void bindView(Activity activity, ComplexPresentationItem item, View view, boolean recreatedForOrientationChange,
                         int adapterPosition, HashMap<String, Parcelable> savedScrollStates, boolean isSectionHeader,
                         boolean hasMoreRows) {
        BeatportCollection collection = (BeatportCollection) item.object;
        // Without a collection the method returns before touching the list, so a reused row keeps
        // its previous adapter and tag.
        if (collection == null) return;
        RecyclerView recyclerView = (RecyclerView) ButterKnife.findById(view, R.id.horizontal_listview);
        // The limited list is computed once and used both to update an existing adapter and to
        // build a new one.
        List<? extends BeatportTypedObject> res = getLimitedItems(item, collection);

        // The tag holds the key of the collection currently shown in this row, and is null on a
        // freshly created view.
        String currentAdapterId = (String) recyclerView.getTag();
        if (currentAdapterId != null) {
            // The outgoing scroll position is saved before anything is swapped. It is saved even
            // when the key is unchanged, so the map always holds the latest state for that key.
            savedScrollStates.put(currentAdapterId, recyclerView.getLayoutManager().onSaveInstanceState());
        }

        String newAdapterId = collection.getKey();

        // With the same key, the adapter is kept and only its items are replaced, so the current
        // scroll position stays as it is.
        if (currentAdapterId != null && currentAdapterId.equals(newAdapterId)) {
            HorizontalListAdapter existingAdapter = (HorizontalListAdapter) recyclerView.getAdapter();
            if (existingAdapter != null) {
                // The tracks adapter also takes the SoundCollection along with the item list;
                // every other adapter takes only the list.
                if (existingAdapter instanceof TracksHorizontalAdapter) {
                    ((TracksHorizontalAdapter) existingAdapter).setItems((List) res, ((SoundCollection) collection));
                } else {
                    existingAdapter.setItems(res);
                }
            }
        } else {
            // With a different key, the tag is switched to the new key first, so that the next
            // bind saves state under the right collection. For example, a row moving from key "a"
            // to key "b" saves "a"'s position, shows "b", and restores "b"'s position if it was
            // seen before.
            recyclerView.setTag(newAdapterId);
            recyclerView.setAdapter(createAdapterForCollection(activity, item, collection, res));
            // A state is restored only for keys already in the map, so a collection seen for the
            // first time starts at the beginning.
            if(savedScrollStates.containsKey(newAdapterId)) {
                Parcelable parcelable = savedScrollStates.get(newAdapterId);
                recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
            }
        }
    }

    @Override
    public View getClickListenerView(View view) {
        View front = view.findViewById(R.id.front);
        return front != null ? front : view;
    }

    @Override
    public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection section) {
        // Returns true without starting anything; interaction happens inside the horizontal list.
        return true;
    }

    private static HorizontalListAdapter createAdapterForCollection(Activity activity, ComplexPresentationItem item,
                                                                BeatportCollection collection,
                                                                List<? extends BeatportTypedObject> items) {
        // The adapter is picked from the collection's runtime type, and the first match wins. A
        // type not listed here yields null, which is then set as the RecyclerView's adapter.
        HorizontalListAdapter adapter = null;
        if (collection instanceof SoundCollection) {
            // The tracks adapter is built from the whole SoundCollection, while the other adapters
            // receive the possibly limited item list.
            adapter = new TracksHorizontalAdapter(activity, (SoundCollection) collection);
        } else if (collection instanceof EventCollection) {
            adapter = new EventHorizontalAdapter(activity, (List) items);
        } else if (collection instanceof ArtistCollection) {
            adapter = new ArtistHorizontalAdapter(activity, (List) items);
        } else if (collection instanceof LabelCollection) {
            adapter = new LabelHorizontalAdapter(activity, (List) items);
        } else if (collection instanceof ListReferenceCollection) {
            adapter = new ListReferencesHorizontalAdapter(activity, (List) items);
        } else if (collection instanceof GenreCollection) {
            adapter = new GenreHorizontalAdapter(activity, (List) items);
        }
        return adapter;
    }

    private static List<? extends BeatportTypedObject> getLimitedItems(ComplexPresentationItem item, BeatportCollection collection) {
        // The list is cut only when limiting is on and the collection has more than limitCount
        // items. With limitCount 5, a 12-item collection gives subList(0, 5), which is five items
        // backed by the original list, while a 3-item collection or shouldLimitCount false returns
        // the full list as is.
        List<? extends BeatportTypedObject> res = item.shouldLimitCount &&
                collection.getItems().size() > item.limitCount ? collection.getItems().subList(0, item.limitCount) : collection.getItems();
        return res;
    }
}
