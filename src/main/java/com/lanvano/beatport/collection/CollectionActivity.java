/*
 * Opens a collection screen from intents built by its static factories. Most factories take a
 * collection and a title, storing the collection and its key under EXTRA_COLLECTION and
 * EXTRA_PLAYLIST_ID. A list reference stores the reference itself and its key, while a deep link
 * stores only a playlist id. The activity uses a swipe-back layout unless it is the task root. Its
 * lifecycle overrides only log under a fixed tag before delegating to the superclass.
 */
package com.lanvano.beatport.collection;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.FanCollection;
import com.lanvano.beatport.models.collections.LabelCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.Playlist;
import com.lanvano.beatport.models.collections.SoundCollection;

/**
 * An activity that displays a collection.
 */
public class CollectionActivity extends BaseActivity {
    private static final String simpleName = CollectionActivity.class.getSimpleName();

    /**
     * Keys for the extras the factories write; protected so classes in this package and subclasses
     * can use the same names.
     */
    protected static final String EXTRA_TITLE = "title";
    protected static final String EXTRA_COLLECTION = "collection";
    protected static final String EXTRA_COLLECTION_REFERENCE = "collection_reference";
    protected static final String EXTRA_PLAYLIST_ID = "playlist_id";

    /**
     * Public, unlike the other keys. A deep-linked intent carries only this extra, with no title
     * or collection.
     */
    public static final String EXTRA_DEEP_LINKED_PLAYLIST_ID = "deep_linked_playlist_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("PIVOTALL", "CollectionActivity onCreate()");
        super.onCreate(savedInstanceState);
        // As the task root there is no activity beneath it in the task to swipe back to, so the
        // plain layout is used; otherwise the swipe-back variant is used.
        if (isTaskRoot()) {
            setContentView(R.layout.activity_track_collection);
        } else {
            setContentViewWithSwipeBack(R.layout.activity_track_collection);
        }

        addCompatActionBar(true);
    }

    @Override
    protected void onStart() {
        Log.d("PIVOTALL", "CollectionActivity onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("PIVOTALL", "CollectionActivity onStop()");
        super.onStop();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        Log.d("PIVOTALL", "CollectionActivity onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    @Override protected void onNewIntent(Intent intent) {
        Log.d("PIVOTALL", "CollectionActivity onNewIntent()");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPostResume() {
        Log.d("PIVOTALL", "CollectionActivity onPostResume");
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        Log.d("PIVOTALL", "CollectionActivity onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("PIVOTALL", "CollectionActivity onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        Log.d("PIVOTALL", "CollectionActivity onRestart()");
        super.onRestart();
    }

    /**
     * Each collection factory follows the same two steps. A collection with null or zero items
     * adds nothing in putCollectionExtras, so the intent then carries at most a title, with
     * neither collection nor key.
     */
    public static Intent createViewTrackCollectionIntent(Context context, SoundCollection soundCollection, String title) {
        Intent i = new Intent(context, CollectionActivity.class);
        putCollectionExtras(soundCollection, i);
        putTitleExtra(title, i);

        return i;
    }

    public static Intent createViewAccountCollectionIntent(Context context, ArtistCollection artistCollection, String title) {
        Intent i = new Intent(context, CollectionActivity.class);
        putCollectionExtras(artistCollection, i);
        putTitleExtra(title, i);

        return i;
    }

    public static Intent createViewListReferenceCollectionIntent(Context context, ListReferenceCollection listReferenceCollection, String title) {
        Intent i = new Intent(context, CollectionActivity.class);
        putCollectionExtras(listReferenceCollection, i);
        putTitleExtra(title, i);

        return i;
    }

    /**
     * The title comes from the playlist's own metadata rather than from a caller argument, so both
     * the playlist and its metadata must be non-null.
     */
    public static Intent createViewPlaylistCollectionIntent(Context context, Playlist playlist) {
        Intent i = new Intent(context, CollectionActivity.class);
        putCollectionExtras(playlist, i);
        putTitleExtra(playlist.getMetadata().getTitle(context), i);

        return i;
    }

    public static Intent createViewPlaylistCollectionFromDeepLinkIntent(Context context, String playlistId) {
        Intent i = new Intent(context, CollectionActivity.class);
        i.putExtra(EXTRA_DEEP_LINKED_PLAYLIST_ID, playlistId);

        return i;
    }

    public static Intent createViewEventCollectionIntent(Context context, EventCollection collection, String title) {
        Intent i = new Intent(context, CollectionActivity.class);
        putCollectionExtras(collection, i);
        putTitleExtra(title, i);
        return i;
    }

    public static Intent createViewLabelCollectionIntent(Context context, LabelCollection collection, String title) {
        Intent i = new Intent(context, CollectionActivity.class);
        putCollectionExtras(collection, i);
        putTitleExtra(title, i);

        return i;
    }

    public static Intent createViewFanCollectionIntent(Context context, FanCollection fanCollection, String title) {
        Intent i = new Intent(context, CollectionActivity.class);
        putCollectionExtras(fanCollection, i);
        putTitleExtra(title, i);

        return i;
    }

    /**
     * Writes the title from ref.name, then the reference and its key, with no item check, unlike
     * the collection factories.
     */
    public static Intent createViewListReferenceIntent(Context context, ListReference ref) {
        Intent i = new Intent(context, CollectionActivity.class);
        putTitleExtra(ref.name, i);
        putReferenceExtras(ref, i);
        return i;
    }

    /**
     * A null or empty title is left out, so the reader finds no EXTRA_TITLE at all rather than an
     * empty one.
     */
    private static void putTitleExtra(String title, Intent i) {
        if (title != null && !title.isEmpty())
            i.putExtra(EXTRA_TITLE, title);
    }

    /**
     * The collection and its key go in only when items exist; a null collection itself throws
     * here.
     */
    private static void putCollectionExtras(BeatportCollection collection, Intent i) {
        if (collection.getItems() != null && collection.getItems().size() > 0) {
            i.putExtra(EXTRA_COLLECTION, collection);
            i.putExtra(EXTRA_PLAYLIST_ID, collection.getKey());
        }
    }

    /**
     * The key goes under EXTRA_PLAYLIST_ID whatever kind of list the reference points to, matching
     * how collection keys are stored.
     */
    private static void putReferenceExtras(ListReference ref, Intent i) {
        i.putExtra(EXTRA_COLLECTION_REFERENCE, ref);
        i.putExtra(EXTRA_PLAYLIST_ID, ref.getKey());
    }
}
