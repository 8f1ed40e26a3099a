/*
 * Base fragment for track lists built on Arca: it inflates the subclass's layout, runs the
 * subclass's query once the activity exists, supplies the subclass's cursor adapter, and starts
 * playback of a tapped row. Subclasses provide the layout id, the query and the adapter.
 */
package com.lanvano.beatport.playback.queue;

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

public abstract class TracksFragment extends ArcaAdapterSupportFragment
        implements AdapterView.OnItemClickListener {

    private static final String TAG = TracksFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain an AbsListView with the system list id; otherwise the lookup or
        // the cast fails here.
        View view = getActivity().getLayoutInflater().inflate(getLayoutResourceId(), container, false);
        AbsListView list = (AbsListView) view.findViewById(android.R.id.list);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The query is run only after the activity is created, through Arca's inherited execute.
        loadTracks();
    }

    protected String getTitle() {
        return "";
    }

    protected abstract int getLayoutResourceId();

    protected void loadTracks() {
        execute(getRequestQuery());
    }

    protected abstract Query getRequestQuery();

    @Override
    public CursorAdapter onCreateAdapter(AdapterView<CursorAdapter> adapter, Bundle extras) {
        return createTracksCursorAdapter(adapter, extras);
    }

    protected abstract TracksCursorAdapter createTracksCursorAdapter(AdapterView<CursorAdapter> adapter, Bundle extras);


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A row has been selected, play the track
        Cursor c = (Cursor) adapterView.getItemAtPosition(i);
        // Taps on a position with no cursor item are ignored.
        if (null == c) return;

        // The row's api_id selects the track for the play intent; the tap is then reported as a
        // queue-tap playback and as a queue item selection.
        String apiId = c.getString(c.getColumnIndex("api_id"));
        Intent intent = PlaybackServiceIntentBuilder.createPlayIntent(getActivity(), apiId);
        getActivity().startService(intent);
        AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE, apiId, AnalyticsManager.PlaybackAction.QueueTap, getActivity());
        AnalyticsManager.getInstance().trackQueueItemSelected();
    }
}
