/*
 * Shows events as cards in a horizontal list on HorizontalListAdapter, always with the event card
 * layout. Each bind writes the display title, the venue address and a start date, and loads a
 * center-cropped image. A tap opens the event's profile screen.
 */
package com.lanvano.beatport.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

import java.util.List;

public class EventHorizontalAdapter extends HorizontalListAdapter<Event,EventHorizontalAdapter.ViewHolder> {

    public EventHorizontalAdapter(Context context, List<Event> events) {
        super(context, events);
    }

    @Override
    protected void populateViewHolder(ViewHolder viewHolder, Event event, int position) {
        viewHolder.title.setText(event.getDisplayTitle());
        // Without a venue, the location and start date views are cleared.
        if(event.venue != null) {
            viewHolder.location.setText(event.venue.getDisplayAddress());
            // The start date text is produced by the event from its starts field and the adapter's
            // context.
            viewHolder.starts.setText(event.getSmartDate(getContext(), event.starts));
        } else {
            // Holders are recycled, so writing empty strings keeps a previous event's location and
            // date from staying visible.
            viewHolder.location.setText("");
            viewHolder.starts.setText("");
        }
        ImageUtils.createImageRequestCreator(getContext(), event, ImageSizeType.fit()).centerCrop().into(viewHolder.imageView);
    }

    @Override
    public void onItemClick(Event event) {
        // Builds the profile Intent for the tapped event and starts it from the adapter's context.
        Intent eventIntent = EventActivity.createEventProfileActivityIntent(getContext(), event);
        getContext().startActivity(eventIntent);
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getViewId() {
        return R.layout.event_grid_item;
    }

    /**
     * Caches the four card views for reuse across binds.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.location)
        TextView location;
        @Bind(R.id.starts)
        TextView starts;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
