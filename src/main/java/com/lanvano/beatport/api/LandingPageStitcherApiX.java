/*
 * Builds a landing page from a list of links. It fetches a reference collection naming each
 * section's url, starts one fetch per link on a cached thread pool, and takes the results in link
 * order, so the page keeps the server's section order. Promo collections get an extra step that
 * loads full sounds and list references for their promos. Every collection is filtered by the
 * app's country code before it is added, and the reference collection's metadata becomes the page
 * metadata.
 */
package com.lanvano.beatport.api;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.LandingPageModel;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.Promo;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.PromoCollection;
import com.lanvano.beatport.models.collections.metadata.ListMetadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LandingPageStitcherApiX {
    private static final String TAG = LandingPageStitcherApiX.class.getSimpleName();

    public static LandingPageModel getLandingPage(NetworkManager networkManager, String url, final boolean executeSynchronously, NetworkMonitor networkMonitor) throws AccessManager.AccessException, IOException, ExecutionException, InterruptedException, NetworkException {
        ExecutorService idResolvingService = Executors.newCachedThreadPool();
        List<Future<BeatportCollection>> collectionLinkFutures = new ArrayList<>();
        List<BeatportCollection> finalCollections = new ArrayList<>();

        // Get the list of collection links
        ListReferenceCollection landingPageLinks = networkManager.getBeatportCollection(url, executeSynchronously, networkMonitor, ListReferenceCollection.class);
        for (ListReference link : landingPageLinks.getItems()) {
            // All section requests are submitted here before any is awaited, so they load in
            // parallel while the loop below waits on them one by one.
            collectionLinkFutures.add(networkManager.getBeatportCollectionFuture(link.url, executeSynchronously, networkMonitor, idResolvingService, BeatportCollection.class));
        }

        // Build collections
        for (Future<BeatportCollection> collectionFuture : collectionLinkFutures) {
            // Block for now
            BeatportCollection currentCollection = collectionFuture.get();

            // Load additional data for promos + sounds
            if (currentCollection instanceof PromoCollection) {
                // Runs before filtering, so the country checks see the fully loaded promo models.
                // It blocks, so promo collections are finished one at a time.
                loadPromoSounds((PromoCollection) currentCollection, networkManager, executeSynchronously, networkMonitor, idResolvingService);
            }

            // Filter
            filterCountryInvalidItems(currentCollection);
            // Add to collections
            finalCollections.add(currentCollection);
        }
        //shutdown the service, it's no longer needed
        idResolvingService.shutdown();

        LandingPageModel landingPage = new LandingPageModel();
        landingPage.items = finalCollections;
        // The cast requires the reference collection's metadata to be a ListMetadata; any other
        // type throws ClassCastException here.
        landingPage.metadata = (ListMetadata)landingPageLinks.getMetadata();

        return landingPage;
    }

    /**
     * Resolves promo models in two steps. Promos whose model is a ListReference are fetched one by
     * one, and a failure is only logged, leaving the old model in place. Promos whose model is a
     * Sound have their resource_key gathered into one batch request, and afterwards only keys
     * present in the returned map are replaced. For example, keys k1, k2, k3 with a map holding k1
     * and k3 replace two promos and leave k2 as it was.
     */
    private static void loadPromoSounds(PromoCollection promoCollection,
                                        NetworkManager networkManager,
                                        boolean loadCached,
                                        NetworkMonitor networkMonitor,
                                        ExecutorService executorService) throws ExecutionException, InterruptedException, NetworkException, IOException, AccessManager.AccessException {
        List<String> soundIds = new ArrayList<>();

        for (Promo promo : promoCollection.getItems()) {
            if (promo.model instanceof Sound) {
                soundIds.add(promo.resource_key);
            } else if (promo.model instanceof ListReference) {
                try {
                    // Get the data
                    promo.model = networkManager.getListReference(loadCached, 15*60*1000, executorService, promo.resource_url);
                } catch (Exception e) {
                    Log.w(TAG, "Cannot get promo data " + promo.resource_url + " : " + e.getMessage());
                }
            }
        }

        // Load the sounds + add them back to the promo
        Map<String, Sound> map = networkManager.getSoundMapFuture(loadCached, networkMonitor, executorService, soundIds).get();
        for (Promo promo : promoCollection.getItems()) {
            if (promo.model instanceof Sound && map.containsKey(promo.resource_key)) {
                promo.model = map.get(promo.resource_key);
            }
        }
    }

    /**
     * Same filtering as LandingPageStitcher: null items and a null country code leave everything
     * in place, and exceptions are printed and swallowed. The log line names the first valid
     * country code only when that list is non-empty.
     */
    private static void filterCountryInvalidItems(BeatportCollection collection) {
        try {
            List<BeatportTypedObject> myItems = collection.getItems();
            Iterator<BeatportTypedObject> myCurrentItem = myItems.iterator();
            while (myCurrentItem.hasNext()) {
                BeatportTypedObject item = myCurrentItem.next();
                if (item == null) continue;
                String coaCountryCode = BeatportApplication.COUNTRY_CODE;
                if (coaCountryCode != null && !item.isObjectValidInCountry(coaCountryCode)) {
                    Log.d(TAG, "Removing " + item.getKey() + " (only applicable to " + ((item.getValidCountryCodes() != null && item.getValidCountryCodes().size() > 0) ? item.getValidCountryCodes().get(0) : "") + ")");
                    myCurrentItem.remove();
                }
            }
            collection.setItems(myItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
