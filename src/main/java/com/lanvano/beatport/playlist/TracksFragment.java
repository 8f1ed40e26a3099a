/*
 * Base for fragments that list tracks from a query and start playback when a row is tapped.
 * onCreateView inflates the subclass layout and registers this fragment as the list's click
 * listener. onActivityCreated then executes the subclass query, and onCreateAdapter, overriding
 * the Arca fragment hook, hands back the subclass's TracksCursorAdapter. Subclasses supply the
 * layout id, the query and the adapter.
 */
package com.lanvano.beatport.playlist;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;

import io.pivotal.arca.dispatcher.Query;
import io.pivotal.arca.fragments.ArcaAdapterSupportFragment;

public abstract class TracksFragment extends ArcaAdapterSupportFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = TracksFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain an AbsListView with id android.R.id.list; otherwise the lookup
        // and cast on the next line throw.
        View view = getActivity().getLayoutInflater()
                .inflate(getLayoutResourceId(), container, false);

        ((AbsListView)view.findViewById(android.R.id.list)).setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTracks();
    }

    protected abstract int getLayoutResourceId();

    protected String getTitle() {
        return "";
    }

    /**
     * Runs the current getRequestQuery result on each call; subclasses may override it to change
     * when or how loading happens.
     */
    protected void loadTracks() {
        execute(getRequestQuery());
    }

    protected abstract Query getRequestQuery();

    @Override
    public CursorAdapter onCreateAdapter(final AdapterView<CursorAdapter> adapterView, Bundle savedInstanceState) {
        return createTracksCursorAdapter(adapterView, savedInstanceState);
    }

    protected abstract TracksCursorAdapter createTracksCursorAdapter(final AdapterView<CursorAdapter> adapterView, Bundle savedInstanceState);


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the adapter's cursor moved to the tapped row. Its api_id column identifies
        // the track, both for the play intent sent to the playback service and for the analytics
        // events.
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        if (c != null) {
            String apiId = c.getString(c.getColumnIndex("api_id"));
            Intent playIntent = PlaybackServiceIntentBuilder.createPlayIntent(getActivity(), apiId);
            getActivity().startService(playIntent);
            AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE, apiId, AnalyticsManager.PlaybackAction.QueueTap, getActivity());
            AnalyticsManager.getInstance().trackQueueItemSelected();
        }
    }
}
