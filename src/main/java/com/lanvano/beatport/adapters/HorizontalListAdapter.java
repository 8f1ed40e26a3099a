/*
 * Base adapter for horizontal RecyclerView lists. It keeps the context and item list and inflates
 * the layout from getViewId for each new holder. On each bind it sets edge padding, calls
 * populateViewHolder and attaches a click listener that calls onItemClick. Subclasses supply the
 * holder, the binding and the click behavior, and may override the layout.
 */
package com.lanvano.beatport.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.BeatportTypedObject;

import java.util.List;

public abstract class HorizontalListAdapter<O extends BeatportTypedObject, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public enum StyleType {
        DEFAULT, LIGHT_TEXT
    }

    private static final String LOG_TAG = HorizontalListAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * A null list counts as zero items.
     */
    private List<O> items = null;
    private int edgePadding;
    private int pageMargin;

    public HorizontalListAdapter(Context context, List<O> objects) {
        this.items = objects;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageMargin = context.getResources().getDimensionPixelOffset(R.dimen.default_page_margin);
        // Edge padding is three quarters of the page margin, truncated: a 10 px margin gives 7 px.
        edgePadding = (int)((pageMargin*3)/4f);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    public void setItems(List<O> items) {
        this.items = items;
        // The given list is held by reference and the whole view is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getViewId() {
        return R.layout.track_grid_item;
    }

    public Context getContext() {
        return  context;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View convertView = inflater.inflate(getViewId(), viewGroup, false);
        return getViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final VH viewHolder, final int position) {
        final View view = viewHolder.itemView;

        // With one item only the left padding is applied, since position 0 is checked first.
        if(position == 0) {
            // Only the outer edges of the first and last items get padding
            view.setPadding(edgePadding, 0, 0, 0);
        } else if (position == getItemCount()-1) {
            view.setPadding(0, 0, edgePadding, 0);
        } else {
            view.setPadding(0,0,0,0);
        }
        final BeatportTypedObject item = items.get(position);

        populateViewHolder(viewHolder, (O) item, position);
        // The listener is replaced on every bind, so a recycled view always reports the item it
        // now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick((O)item);
            }
        });
    }

    protected abstract void populateViewHolder(VH viewHolder, O beatportTypedObject, int position);
    protected abstract VH getViewHolder(View view);
    protected abstract void onItemClick(O beatportTypedObject);

    public void specifyPadding(int edgePadding) {
        // The new value is reduced by the current gap between page margin and edge padding, and it
        // only affects items bound later. With a 16 px margin (edge 12), specifyPadding(20) gives
        // 16.
        this.edgePadding = edgePadding-(pageMargin-this.edgePadding);
    }
}
