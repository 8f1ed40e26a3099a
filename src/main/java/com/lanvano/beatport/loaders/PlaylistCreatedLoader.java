/*
 * Fetches one page of the signed-in account's sound lists, newest first, as a
 * ListReferenceCollection, using whichever load strategy the caller passes. load builds a relative
 * URL with a page size of 20, a descending created sort and the requested page. It then asks the
 * network manager for a collection of that type.
 */
package com.lanvano.beatport.loaders;

import android.net.Uri;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.models.collections.ListReferenceCollection;

import java.io.IOException;

public class PlaylistCreatedLoader extends ApiAsyncLoader<ListReferenceCollection> {
    private final NetworkManager networkManager;
    private final int page;

    public PlaylistCreatedLoader(BeatportApplication application, int page, LoadStrategy loadStrategy) {
        super(application, loadStrategy);
        this.networkManager = application.getNetworkManager();
        this.page = page;
    }

    @Override
    protected LoaderResult<ListReferenceCollection> load(boolean refresh) {
        LoaderResult<ListReferenceCollection> result = new LoaderResult<ListReferenceCollection>();

        try {

            // Only a path and query are set, so the URL is relative, for example
            // /accounts/_me/lists/sounds?page_size=20&sort_by=-created&page=2 for page 2.
            Uri.Builder builder = new Uri.Builder().path("/accounts/_me/lists/sounds");
            builder.appendQueryParameter("page_size", String.valueOf(20));
            builder.appendQueryParameter("sort_by", "-created");
            builder.appendQueryParameter("page", String.valueOf(page));
            String relativeUrl = builder.build().toString();

            result.value = networkManager.getBeatportCollectionRelative(relativeUrl, refresh, 0, null,
                    ListReferenceCollection.class);
        } catch (AccessManager.AccessException | IOException ex) {
            ex.printStackTrace();
            // Todo handle the AccessException
        } catch (NetworkException e) {
            // A network failure's code is copied into the result so the caller can react to it.
            result.errorCode = e.code;
            e.printStackTrace();
        }

        return result;
    }
}
