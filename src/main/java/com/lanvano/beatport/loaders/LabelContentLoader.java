/*
 * Builds a label's screen from three sections, in order: playlists created by the label's
 * username, the label's tracks, and an About section. Tracks come from a blocking call on the
 * label's sounds URL. Created playlists are fetched as a future on a cached thread pool made for
 * each load, and that future is awaited right away. Any failure is logged and leaves the response
 * without a value.
 */
package com.lanvano.beatport.loaders;

import android.text.TextUtils;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.CollectionRequestInfo;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.uibuilders.AboutSectionBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LabelContentLoader extends ApiAsyncLoader<List<ComplexPresentationSection>> {

    private static final String TAG = LabelContentLoader.class.getSimpleName();
    NetworkManager networkManager;
    Label label;


    public LabelContentLoader(BeatportApplication beatportApplication, Label label) {
        super(beatportApplication, LoadStrategy.CACHE_THEN_REFRESH);

        networkManager = beatportApplication.getNetworkManager();
        this.label = label;
    }

    @Override
    protected LoaderResult<List<ComplexPresentationSection>> load (boolean fromCache){
        LoaderResult<List<ComplexPresentationSection>> response = new LoaderResult<List<ComplexPresentationSection>>();
        ExecutorService executorService = Executors.newCachedThreadPool();
        try {
            List<ComplexPresentationSection> data = new ArrayList<>();

            // The tracks request runs first and blocks; 10 is passed with the URL, while the
            // section below shows at most 5 tracks.
            SoundCollection collectionValue = networkManager.makeAbsoluteApiCall(label.sounds, SoundCollection.class, 10);

            final ComplexPresentationSection tracksSection = ComplexPresentationBuilderHelper.createSectionFromCollection(collectionValue, getContext().getResources().getString(R.string.Server_Tracks), true, false).limitDisplayCount(5).create(getContext());
            // Page 1 with page size 10, keyed by the label's username.
            CollectionRequestInfo requestInfo = CollectionRequestInfo.createCollectionRequestInfo(10, 1, label.username);
            // The future is awaited as soon as the section is built below, so this request does
            // not overlap the tracks request.
            Future<ListReferenceCollection> createdPlaylists = networkManager.getCreatedPlaylistsFuture(requestInfo, fromCache, executorService);

            // Created playlists are added before the tracks even though they are fetched after
            // them, so the display order differs from the fetch order.
            data.add(ComplexPresentationBuilderHelper.createSectionFromCollection(createdPlaylists.get(), getContext().getString(R.string.created_playlist_header_text), true, true).create(getContext()));
            data.add(tracksSection);
            data.add(buildAboutSection(label));

            response.value = data;

            // Shutdown is reached only after every section has been built.
            executorService.shutdown();
        } catch (AccessManager.AccessException | IOException | NetworkException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return response;
    }


    private ComplexPresentationSection buildAboutSection(Label label) {
        AboutSectionBuilder builder = AboutSectionBuilder.create();

        // TextUtils.isEmpty treats both null and "" as empty, so a missing website or biography
        // just leaves out its item.
        if (!TextUtils.isEmpty(label.website_url)) {
            builder.add(AboutDisplayItem.createLink(label.website_url, getContext().getString(R.string.Official_Website)));
        }

        if (!TextUtils.isEmpty(label.biography)) {
            builder.add(AboutDisplayItem.createLocalExpansion(label.biography, label.image, label.banner));
        }

        // The title is the DJAboutFormat string filled with the label's display name through
        // String.format.
        final String sectionTitle = String.format(getContext().getResources().getString(R.string.DJAboutFormat), label.getDisplayName());

        return builder.build(sectionTitle, getContext());
    }
}
