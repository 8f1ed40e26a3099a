/*
 * Builds a landing page in two passes: it fetches a skeleton of collections whose entries are
 * mostly bare ids, then resolves those ids to full models and swaps them in. The first pass sorts
 * the ids from id collections and promo collections into per-type buckets. Five map lookups then
 * run on a cached thread pool, and getLandingPage blocks on all of them before rebuilding. The
 * second pass turns each id collection into a typed collection and fills each promo's model from
 * the same maps, keeping other collections as they are; finally, items not valid for the app's
 * country code are removed.
 */
package com.lanvano.beatport.api;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.Id;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.LandingPageModel;
import com.lanvano.beatport.models.Promo;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.IdCollection;
import com.lanvano.beatport.models.collections.LabelCollection;
import com.lanvano.beatport.models.collections.PromoCollection;
import com.lanvano.beatport.models.collections.SoundCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LandingPageStitcher {
    private static final String TAG = LandingPageStitcher.class.getSimpleName();

    /**
     * Exceptions from the network calls and from the futures (ExecutionException,
     * InterruptedException) propagate to the caller, so no partial page is returned.
     */
    public static LandingPageModel getLandingPage(NetworkManager networkManager, String url, final boolean executeSynchronously, NetworkMonitor networkMonitor) throws AccessManager.AccessException, IOException, ExecutionException, InterruptedException, NetworkException {
        LandingPageModel landingPageModel = new LandingPageModel();

        // A cached pool creates threads as needed, so the five lookups below can run at once
        // instead of one after another.
        ExecutorService idResolvingService = Executors.newCachedThreadPool();

        //First we get the skeleton from the server. This gives us ids to
        //request extra data about.
        landingPageModel.items = networkManager.getLandingPageSkeleton(url, networkMonitor, executeSynchronously);
        // An empty or missing skeleton aborts the whole build with an IOException whose message
        // ends with the value of executeSynchronously.
        if (landingPageModel == null || landingPageModel.items == null || landingPageModel.items.size() == 0)
            throw new IOException("landing page is null, from a cached response?" + executeSynchronously);

        //build the buckets for various id types
        IdBuckets idBuckets = new IdBuckets();

        //fill the buckets with the types we know how to resolve
        for (BeatportCollection item : landingPageModel.items) {
            // Dispatch is by runtime type. Collections of any other type add no ids and pass
            // through unchanged in the second pass.
            if (item instanceof IdCollection)
                collectIds(idBuckets, (IdCollection)item);
            else if (item instanceof PromoCollection)
                collectPromoIds(idBuckets, (PromoCollection)item);
        }

        // All five requests start before any get() below, so they overlap. Brand ids can only come
        // from promos, because collectIds never fills brandIds.
        Future<Map<String, Sound>> soundFuture =  networkManager.getSoundMapFuture(executeSynchronously, networkMonitor, idResolvingService, idBuckets.soundIds);
        Future<Map<String, Artist>> artistFuture = networkManager.getArtistMapFuture(executeSynchronously, networkMonitor, idResolvingService, idBuckets.artistIds);
        Future<Map<String, Event>> eventFuture = networkManager.getEventMapFuture(executeSynchronously, networkMonitor, idResolvingService, idBuckets.eventIds);
        Future<Map<String, Label>> labelFuture = networkManager.getLabelMapFuture(executeSynchronously, networkMonitor, idResolvingService, idBuckets.labelIds);
        Future<Map<String, Brand>> brandFuture = networkManager.getBrandMapFuture(executeSynchronously, networkMonitor, idResolvingService, idBuckets.brandIds);

        ResolvedMaps maps = new ResolvedMaps();
        // Each get() blocks until its lookup is done, and a failed lookup surfaces here as
        // ExecutionException. The order of these calls does not matter, since every request is
        // already running.
        maps.artists = artistFuture.get();
        maps.sounds = soundFuture.get();
        maps.events = eventFuture.get();
        maps.labels = labelFuture.get();
        maps.brands = brandFuture.get();

        //start over again to the collections to append the full data
        ArrayList<BeatportCollection> finalCollections = new ArrayList<>(landingPageModel.items.size());
        for (BeatportCollection item : landingPageModel.items) {
            BeatportCollection replacementCollection;

            if (item instanceof IdCollection) {
                replacementCollection = buildCollectionFromIds(maps, (IdCollection)item);
            } else if(item instanceof PromoCollection) {
                replacementCollection = resolvePromoModels(maps, (PromoCollection) item);
            } else {//otherwise just add what was originally there
                replacementCollection = item;
            }

            // Only buildCollectionFromIds can return null here; resolvePromoModels returns the
            // collection it was given.
            if (replacementCollection != null)
                finalCollections.add(replacementCollection);
        }

        //shutdown the service, it's no longer needed
        idResolvingService.shutdown();

        // filter out items that are not valid in the given country
        for (BeatportCollection collection : finalCollections) {
            filterCountryInvalidItems(collection);
        }

        landingPageModel.items = finalCollections;
        return landingPageModel;
    }

    /**
     * Removes items that isObjectValidInCountry rejects for BeatportApplication.COUNTRY_CODE,
     * using the iterator's remove so the list can shrink during the loop. Null items are kept, and
     * a null country code removes nothing. Any exception is printed and swallowed, so a collection
     * that fails to filter still appears on the page.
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
                    Log.d(TAG, "Removing " + item.getKey() + " (only applicable to " + ((item.getValidCountryCodes() != null) ? item.getValidCountryCodes().get(0) : "") + ")");
                    myCurrentItem.remove();
                }
            }
            collection.setItems(myItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-type id lists, filled by collectIds and collectPromoIds in the order ids are met.
     * Duplicates are kept, so an id that appears in two collections is listed twice.
     */
    static class IdBuckets {
        final List<String> soundIds = new ArrayList<>();
        final List<String> artistIds = new ArrayList<>();
        final List<String> eventIds = new ArrayList<>();
        final List<String> labelIds = new ArrayList<>();
        final List<String> brandIds = new ArrayList<>();
    }

    /**
     * Id-to-model maps taken from the five futures. Each must be set before the second pass reads
     * it.
     */
    static class ResolvedMaps {
        Map<String, Artist> artists;
        Map<String, Sound> sounds;
        Map<String, Event> events;
        Map<String, Label> labels;
        Map<String, Brand> brands;
    }

    /**
     * Fills each promo's model in place by matching its collection_url against type names in a
     * fixed order. That order matches collectPromoIds, so each id is looked up in the map it was
     * requested into. A url containing "sounds" wins over any later word, and a promo matching
     * none keeps its current model. An id the lookup did not return gives a null model, since
     * Map.get returns null for an absent key.
     */
    private static PromoCollection resolvePromoModels(ResolvedMaps resolvedMaps, PromoCollection collection) {
        List<Promo> promos = collection.getItems();

        for (Promo promo : promos) {
            if (promo.collection_url.contains("sounds")){
                promo.model = resolvedMaps.sounds.get(promo.id);
            } else if (promo.collection_url.contains("artists")) {
                promo.model = resolvedMaps.artists.get(promo.id);
            } else if (promo.collection_url.contains("events")) {
                promo.model = resolvedMaps.events.get(promo.id);
            } else if (promo.collection_url.contains("labels")) {
                promo.model = resolvedMaps.labels.get(promo.id);
            } else if (promo.collection_url.contains("brands")) {
                promo.model = resolvedMaps.brands.get(promo.id);
            }
        }
        return collection;
    }

    /**
     * Replaces an id collection with a typed collection built on the same metadata. The type is
     * chosen by substring match on metadata.contains in the order sounds, artists, events, labels,
     * which must stay in step with collectIds. Unresolved ids are skipped, so ids [a, b, c] with
     * only a and c resolved give [a, c] in the original order. Any other contains value, brands
     * included, is logged and returns null, which drops the collection from the page.
     */
    private static BeatportCollection buildCollectionFromIds(ResolvedMaps resolvedMaps, IdCollection idCollection) {
        BeatportCollection fullCollection;

        //put all items in an array list to make retrieving the data from the map easier
        if (idCollection.getMetadata().contains.contains("sounds")) {
            List<Sound> sounds = new ArrayList<>();
            for (Id itemId: idCollection.getItems()) {
                Sound item =  resolvedMaps.sounds.get(itemId.id);
                if(item != null) sounds.add(item);
            }
            fullCollection = new SoundCollection(idCollection.getMetadata());
            ((SoundCollection)fullCollection).setItems(sounds);

        } else if (idCollection.getMetadata().contains.contains("artists")) {
            ArrayList<Artist> artists = new ArrayList<>();
            for (Id itemId: idCollection.getItems()) {
                Artist item =  resolvedMaps.artists.get(itemId.id);
                if(item != null) artists.add(item);
            }
            fullCollection = new ArtistCollection(idCollection.getMetadata());
            ((ArtistCollection)fullCollection).setItems(artists);

        } else if (idCollection.getMetadata().contains.contains("events")) {
            ArrayList<Event> events = new ArrayList<>();
            for (Id itemId: idCollection.getItems()) {
                Event item =  resolvedMaps.events.get(itemId.id);
                if(item != null) events.add(item);
            }
            fullCollection = new EventCollection(idCollection.getMetadata());
            ((EventCollection)fullCollection).setItems(events);

        } else if (idCollection.getMetadata().contains.contains("labels")) {
            ArrayList<Label> labels = new ArrayList<>();
            for (Id itemId: idCollection.getItems()) {
                Label item =  resolvedMaps.labels.get(itemId.id);
                if(item != null) labels.add(item);
            }
            fullCollection = new LabelCollection(idCollection.getMetadata());
            ((LabelCollection)fullCollection).setItems(labels);
        } else {
            Log.w(TAG, "contains type " + idCollection.getMetadata().contains + "not recognized when injecting items into the landing page. skipping");
            fullCollection = null;
        }
        return fullCollection;
    }


    /**
     * First pass for id collections: appends each item's id to the bucket picked by the same
     * ordered substring checks as buildCollectionFromIds. Unmatched types collect nothing.
     */
    private static void collectIds(IdBuckets idBuckets, IdCollection idCollection) {
        if (idCollection.getMetadata().contains.contains("sounds")) {
            for (Id itemId: idCollection.getItems())
                idBuckets.soundIds.add(itemId.id);
        } else if (idCollection.getMetadata().contains.contains("artists")) {
            for (Id itemId: idCollection.getItems())
                idBuckets.artistIds.add(itemId.id);
        } else if (idCollection.getMetadata().contains.contains("events")) {
            for (Id itemId: idCollection.getItems())
                idBuckets.eventIds.add(itemId.id);
        } else if (idCollection.getMetadata().contains.contains("labels")) {
            for (Id itemId: idCollection.getItems())
                idBuckets.labelIds.add(itemId.id);
        }
    }


    /**
     * First pass for promos: each promo's id goes into the bucket named by its collection_url,
     * checked in the same order as resolvePromoModels. This is the only source of brand ids.
     */
    private static void collectPromoIds(IdBuckets idBuckets, PromoCollection promoCollection) {
        List<Promo> promos = promoCollection.getItems();

        for (Promo promo : promos) {
            if (promo.collection_url.contains("sounds")){
                idBuckets.soundIds.add(promo.id);
            } else if (promo.collection_url.contains("artists")) {
                idBuckets.artistIds.add(promo.id);
            } else if (promo.collection_url.contains("events")) {
                idBuckets.eventIds.add(promo.id);
            } else if (promo.collection_url.contains("labels")) {
                idBuckets.labelIds.add(promo.id);
            } else if (promo.collection_url.contains("brands")) {
                idBuckets.brandIds.add(promo.id);
            }
        }
    }
}
