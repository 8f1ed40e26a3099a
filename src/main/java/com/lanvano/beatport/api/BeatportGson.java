/*
 * Turns JSON from the Beatport API into model objects through Gson deserializers, with serializers
 * for dates and profiles. createGson registers every adapter. An adapter that needs plain field
 * binding for its own type builds a fresh Gson through createBuilder, which leaves out adapters
 * registered for that type or its supertypes, and then fixes up the parsed result. Most
 * collections pass two steps: BeatportCollectionAdapter picks a concrete subclass from the URL and
 * the items, then MetadataCollectionAdapter binds its fields and attaches metadata whose class
 * CollectionMetadataAdapter picks from the keys present. Adapters keep no state beyond their
 * Context, and each call builds new Gson instances.
 */
package com.lanvano.beatport.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.models.Id;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.Promo;
import com.lanvano.beatport.models.SearchResults;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.Sponsor;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.BrandCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.FanCollection;
import com.lanvano.beatport.models.collections.GenreCollection;
import com.lanvano.beatport.models.collections.IdCollection;
import com.lanvano.beatport.models.collections.LabelCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.PlaylistCollection;
import com.lanvano.beatport.models.collections.PromoCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;
import com.lanvano.beatport.models.collections.metadata.ListMetadata;
import com.lanvano.beatport.models.collections.metadata.PagedMetadata;
import com.lanvano.beatport.models.collections.metadata.PlaylistMetadata;
import com.lanvano.beatport.models.collections.metadata.SearchMetadata;
import com.lanvano.beatport.utils.DateUtils;
import com.lanvano.beatport.utils.StringUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Factory defining how the JSON results from Beatport's API should
 * be deserialized into our domain models.
 */
public class BeatportGson {

	private static final String TAG = BeatportGson.class.getSimpleName();

	public static Gson createGson(Context context) {
		// With a null class nothing is left out, so the returned Gson carries all eleven
		// registrations.
		return createBuilder(null, context).create();
	}

	// Adapters for cls and its supertypes are left out, so an adapter can parse its own type without recursion.
	private static GsonBuilder createBuilder(Class cls, Context context) {
		// For example, with cls = SoundCollection,
		// BeatportCollection.class.isAssignableFrom(SoundCollection.class) is true. Both
		// collection adapters are skipped, so the collection's own fields bind by reflection,
		// while nested dates, promos and genres still use their adapters.
		GsonBuilder builder = new GsonBuilder();
		registerAdapter(builder, new BeatportCollectionAdapter(context), BeatportCollection.class, cls);
		// Hierarchy registration also covers every BeatportCollection subclass, such as the
		// concrete class that BeatportCollectionAdapter asks for.
		registerHierarchyAdapter(builder, new MetadataCollectionAdapter(context), BeatportCollection.class, cls);
		registerAdapter(builder, new IdCollectionAdapter(), IdCollection.class, cls);
		registerAdapter(builder, new AbstractProfileAdapter(context), AbstractProfile.class, cls);
		registerAdapter(builder, new DateAdapter(), Date.class, cls);
		registerAdapter(builder, new PromoAdapter(context), Promo.class, cls);
		registerAdapter(builder, new SearchResultsAdapter(context), SearchResults.class, cls);
		registerAdapter(builder, new SignUpErrorAdapter(context), LoginManager.SignUpError.class, cls);
		registerAdapter(builder, new CollectionMetadataAdapter(), CollectionMetadata.class, cls);
		registerAdapter(builder, new GenreAdapter(context), Genre.class, cls);
		registerAdapter(builder, new SponsorAdapter(context), Sponsor.class, cls);

		return builder;
	}

	private static void registerAdapter(GsonBuilder builder, Object adapter, Class t, Class cls) {
		// Registration is skipped when t is cls itself or one of its supertypes; a null cls
		// registers everything.
		if (cls == null || !t.isAssignableFrom(cls)) {
			builder.registerTypeAdapter(t, adapter);
		}
	}

	private static void registerHierarchyAdapter(GsonBuilder builder, Object adapter, Class t, Class cls) {
		// Same rule as registerAdapter, but the adapter covers t and all its subclasses.
		if (cls == null || !t.isAssignableFrom(cls)) {
			builder.registerTypeHierarchyAdapter(t, adapter);
		}
	}


	/**
	 * Creates the next url for search queries. Any 'type' parameter is removed
	 * and the section type is appended to the end.
	 *
	 * @param next The next url from the search results.
	 * @param sectionType The type of section.
	 * @return The nextUrl for {@link com.lanvano.beatport.models.collections.metadata.SearchMetadata}.
	 */
	protected static String createSearchNextUrl(String next, String sectionType) {
		// next must not be null, or the contains call throws; the caller checks this first.
		String finalNext = next;
		// Worked example: "/search?q=x&type=sounds&page=2" with sectionType "artists" loses
		// "type=sounds" and gives "q=x&&page=2". The doubled "&" collapses to one, and
		// "&type=artists" is appended.
		if (next.contains("type=")) {
			finalNext = next.replaceFirst("type=[^&]*", "");
			finalNext = finalNext.replaceAll("&&+", "&");
		}

		// The type is appended even when next had none, so the result always ends with this
		// section's type.
		finalNext = finalNext + "&type=" + sectionType;

		return finalNext;
	}

	// region Adapters

	static class SignUpErrorAdapter implements JsonDeserializer<LoginManager.SignUpError> {

		/**
		 * Used to look up the localized replacement message and to build the nested Gson.
		 */
		Context context;

		@Override
		public LoginManager.SignUpError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
			return deserializeSignUpError(json, typeOfT, ctx);
		}

		public SignUpErrorAdapter(Context context) {this.context = context;}

		public LoginManager.SignUpError deserializeSignUpError(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
			// The nested Gson lacks this adapter, so SignUpError binds its fields directly instead
			// of recursing here.
			LoginManager.SignUpError error = createBuilder((Class) typeOfT, context).create().fromJson(json, typeOfT);
			// Only email messages are rewritten, and a null email array leaves the error as
			// parsed. A message matching either phrase, in any case, is replaced in place with the
			// localized in-use text; other messages stay.
			if (error.email != null) {
				for (int index = 0; index < error.email.length; index++) {
					String error1 = error.email[index];
					if (StringUtils.containsCaseInsensitive(error1, "an account already exists") || StringUtils.containsCaseInsensitive(error1, "This field must be unique")) {
						error.email[index] = context.getString(R.string.Account_Signup_Failed_Email_InUse);
					}
				}
			}

			return error;
		}
	}

	static class SearchResultsAdapter implements JsonDeserializer<SearchResults> {

		Context context;

		@Override
		public SearchResults deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
			return deserializeSearchResults(json, typeOfT, ctx);
		}

		public SearchResultsAdapter(Context applicationContext) {this.context = applicationContext;}

		public SearchResults deserializeSearchResults(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {

			// Build gson
			Gson gson = createBuilder((Class) typeOfT, context).create();

			// Only this adapter is dropped, so SearchResults binds by reflection while its section
			// collections still go through the collection adapters.
			SearchResults results = gson.fromJson(json, typeOfT);

			for (BeatportCollection collection : results.results) {

				// Sounds without a type take it from the section type in the search metadata.
				if (collection instanceof SoundCollection) {
					// The cast assumes a sound section's metadata is SearchMetadata; any other
					// metadata class throws ClassCastException here.
					SearchMetadata metadata = (SearchMetadata) collection.getMetadata();
					SoundCollection sounds = (SoundCollection) collection;
					for (Sound sound : sounds.getItems()) {
						// Example: a blank sound type becomes "mix" under a "mixes" section and
						// "track" under "tracks". Any other section type, or a sound that already
						// has a type, is left unchanged.
						if ((sound.type == null || sound.type.isEmpty()) && metadata.type != null && !metadata.type.isEmpty()) {
							if (metadata.type.equals("mixes")) {
								sound.type = "mix";
							} else if (metadata.type.equals("tracks")) {
								sound.type = "track";
							}
						}
					}
				}

				// Copy the results' next url and page into each search section's metadata.
				Log.d(TAG, "The next url - " + results.next);
				// Only sections with SearchMetadata take the shared page, plus a next URL built
				// from results.next with that section's own type.
				if (collection.getMetadata() instanceof SearchMetadata) {
					SearchMetadata searchMetadata = (SearchMetadata) collection.getMetadata();
					String next = results.next;
					String type = searchMetadata.type;
					Integer page = results.page;
					// A null next or page leaves the value the metadata was parsed with.
					if (next != null) {
						searchMetadata.next = createSearchNextUrl(next, type);
					}
					if (page != null) {
						searchMetadata.page = page;
					}
					Log.d(TAG, "SectionType: " + collection.getClass().getSimpleName() + " NextUrl " + searchMetadata.next);
				}
			}
			return results;
		}
	}

	static class CollectionMetadataAdapter implements JsonDeserializer<CollectionMetadata> {

		private CollectionMetadataAdapter() {}

		@Override
		public CollectionMetadata deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			return deserializeCollectionMetadata(json, type, context);
		}

		public CollectionMetadata deserializeCollectionMetadata(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {

			// The metadata JSON must be an object; getAsJsonObject throws otherwise.
			JsonObject obj = json.getAsJsonObject();

			Class<? extends CollectionMetadata> metaDataClass;
			// Order matters: an object with name, created and type is ListMetadata because that
			// test comes first. type alone gives SearchMetadata, description alone gives
			// PlaylistMetadata, and none of these keys gives PagedMetadata.
			if (obj.has("name") && obj.has("created")) {
				metaDataClass = ListMetadata.class;
			} else if (obj.has("type")) {
				metaDataClass = SearchMetadata.class;
			} else if (obj.has("description")) {
				metaDataClass = PlaylistMetadata.class;
			} else {
				metaDataClass = PagedMetadata.class;
			}

			// The concrete subclass does not match this exact-type registration, so the context
			// binds it by reflection without recursing.
			return context.deserialize(json, metaDataClass);
		}
	}

	static class DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

		private DateAdapter() {}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
			return deserializeDate(json, typeOfT, ctx);
		}

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext ctx) {
			return serializeDate(src, typeOfSrc, ctx);
		}

		public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
			// The API format lives in DateUtils, which also formats dates for serialization, so
			// both directions agree.
			String dateString = json.getAsString();
			try {
				return DateUtils.getDateFromApiString(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
				// Wrapping the error as JsonParseException makes a bad date fail the whole parse
				// instead of leaving a null field.
				throw new JsonParseException("Date parsing exception", e);
			}
		}

		public JsonElement serializeDate(Date src, Type typeOfSrc, JsonSerializationContext ctx) throws JsonParseException {
			String dateString = DateUtils.getApiStringFromDate(src);
			return new JsonPrimitive(dateString);
		}

	}

	static class BeatportCollectionAdapter implements JsonDeserializer<BeatportCollection> {

		/**
		 * Needed to build the full Gson used for the chosen subclass.
		 */
		Context context;

		@Override
		public BeatportCollection deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			return deserializeBeatportCollection(json, type, context);
		}

		public BeatportCollectionAdapter(Context context) {this.context = context;}


		public BeatportCollection deserializeBeatportCollection(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {

			// Use a gson instance with all adapters registered.
			Gson gson = BeatportGson.createGson(this.context);

			BeatportCollection newCollection;

			JsonObject obj = json.getAsJsonObject();

			Boolean isCollectionUrl = obj.has("collection_url");
			Boolean isContains = obj.has("contains");
			boolean isFullUrl = false;
			// The URL comes from collection_url, else contains, else url. Only the url fallback
			// sets isFullUrl, which makes each keyword below need a trailing slash. A url of
			// ".../sounds/..." is tested with contains("sounds/"), while a collection_url ending
			// in "sounds" matches plain "sounds".
			String collectionUrlProperty = isCollectionUrl ? "collection_url" : (isContains ? "contains" : "url");
			isFullUrl = !isCollectionUrl && !isContains;
			// The chosen property and the items array must both be present, or these calls throw.
			String collectionTypeUrl = obj.getAsJsonPrimitive(collectionUrlProperty).getAsString();
			String modifiedUrl = isFullUrl ? "/" : "";
			JsonArray items = obj.getAsJsonArray("items");

			// Items given as plain strings are ids.
			boolean containsStrings = items.size() > 0 && items.get(0).isJsonPrimitive();

			Log.v(TAG, "Collection URL:" + collectionTypeUrl + " contains strings?" + containsStrings);

			Class<? extends BeatportCollection> collectionClass;
			// String items win over the URL, so any list of strings becomes an IdCollection. An
			// empty items array falls through to the URL tests.
			if (containsStrings) {
				collectionClass = IdCollection.class;
			} else if (collectionTypeUrl.contains("sounds" + modifiedUrl)) {
				collectionClass = SoundCollection.class;
			} else if (collectionTypeUrl.contains("artists" + modifiedUrl)) {
				collectionClass = ArtistCollection.class;
			} else if (collectionTypeUrl.contains("promos" + modifiedUrl) || collectionTypeUrl.contains("various" + modifiedUrl)) {
				collectionClass = PromoCollection.class;
			} else if (collectionTypeUrl.contains("events" + modifiedUrl)) {
				collectionClass = EventCollection.class;
			} else if (collectionTypeUrl.contains("playlists" + modifiedUrl)) {
				collectionClass = PlaylistCollection.class;
			} else if (collectionTypeUrl.contains("labels" + modifiedUrl)) {
				collectionClass = LabelCollection.class;
			} else if (collectionTypeUrl.contains("fans" + modifiedUrl)) {
				collectionClass = FanCollection.class;
			} else if (collectionTypeUrl.contains("brands" + modifiedUrl)) {
				collectionClass = BrandCollection.class;
			} else if (collectionTypeUrl.contains("lists" + modifiedUrl)) {
				collectionClass = ListReferenceCollection.class;
			} else if (collectionTypeUrl.contains("genres" + modifiedUrl)) {
				collectionClass = GenreCollection.class;
			} else {
				// A base beatport collection, which means we couldn't find the type.
				collectionClass = BeatportCollection.class;
			}

			// An unmatched URL fails the parse, since the base class can't be bound directly.
			if (collectionClass == BeatportCollection.class) {
				throw new JsonParseException("Can't parse abstract BeatportCollection for type " + collectionTypeUrl);
			}

			// For a concrete subclass other than IdCollection, the full Gson reaches the
			// hierarchy-registered MetadataCollectionAdapter, which binds the fields and attaches
			// the metadata.
			newCollection = gson.fromJson(json, collectionClass);

			return newCollection;
		}
	}

	static class MetadataCollectionAdapter implements JsonDeserializer<BeatportCollection> {

		Context context;

		@Override
		public BeatportCollection deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			return deserializeMetadataCollection(json, type, context);
		}

		public MetadataCollectionAdapter(Context context) {this.context = context;}

		public BeatportCollection deserializeMetadataCollection(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {

			// type is a BeatportCollection subclass, so both collection adapters are dropped. The
			// next call binds the subclass's fields by reflection instead of looping back here.
			Gson gson = createBuilder((Class) type, this.context).create();

			BeatportCollection collection = gson.fromJson(json, type);

			// The same JSON object is read a second time as CollectionMetadata, so metadata keys
			// sit beside items at the top level rather than in a nested object.
			CollectionMetadata metadata = gson.fromJson(json, CollectionMetadata.class);

			collection.setMetadata(metadata);

			return collection;
		}
	}

	static class IdCollectionAdapter implements JsonDeserializer<IdCollection> {

		private IdCollectionAdapter() {}

		@Override
		public IdCollection deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			return deserializeIdCollection(json, type, context);
		}

		public IdCollection deserializeIdCollection(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {

			// Parse ids (resource_id)
			List<Id> items = parseIds(json);

			// Metadata is always read as PlaylistMetadata, whatever keys the object carries. It
			// goes to the IdCollection constructor before the items are set.
			PlaylistMetadata metaData = deserializePlaylistMetadata(context, json);

			IdCollection collection = new IdCollection(metaData);
			collection.setItems(items);

			return collection;
		}

		public static List<Id> parseIds(JsonElement json) {
			List<Id> items;
			JsonObject obj = json.getAsJsonObject();
			JsonArray array = obj.getAsJsonArray("items");
			// The list is presized to the array length, since each element yields exactly one Id.
			items = new ArrayList<Id>(array.size());
			for (JsonElement in : array) {
				// Each element must be a JSON primitive; getAsString throws on objects or arrays.
				// For example, items ["a1","b2"] give two Ids in that order.
				String id = in.getAsString();
				items.add(new Id(id));
			}
			return items;
		}

		public static PlaylistMetadata deserializePlaylistMetadata(JsonDeserializationContext context, JsonElement json) {
			return context.deserialize(json, PlaylistMetadata.class);
		}
	}

	static class PromoAdapter implements JsonDeserializer<Promo> {

		Context context;

		@Override
		public Promo deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			return deserializePromo(json, type, context);
		}

		public PromoAdapter(Context context) {this.context = context;}

		public Promo deserializePromo(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {

			// Only the Promo adapter is dropped, so this Gson binds Promo's fields by reflection.
			Gson gson = createBuilder((Class) type, this.context).create();

			Promo promo = gson.fromJson(json, Promo.class);

			String collectionUrl = promo.collection_url;
			String resourceUrl = promo.resource_url;

			// A model is attached only when both URLs are non-empty; otherwise promo.model keeps
			// whatever the parse gave it.
			if (StringUtils.isValidNotEmptyString(collectionUrl) && StringUtils.isValidNotEmptyString(resourceUrl)) {
				// "lists" is a substring test, while the others need the URL to end with the
				// keyword. A URL ending in "playlists", or containing "lists" anywhere, gives a
				// ListReference, and ".../brands" gives a Brand. Each model gets only its url set
				// from resource_url, and an unmatched URL sets no model.
				if (collectionUrl.contains("lists")) {
					ListReference listRef = new ListReference();
					listRef.url = resourceUrl;
					promo.model = listRef;
				} else if (collectionUrl.endsWith("brands")) {
					Brand brand = new Brand();
					brand.url = resourceUrl;
					promo.model = brand;
				} else if (collectionUrl.endsWith("sounds")) {
					Sound sound = new Sound();
					sound.url = resourceUrl;
					promo.model = sound;
				} else if (collectionUrl.endsWith("labels")) {
					Label label = new Label();
					label.url = resourceUrl;
					promo.model = label;
				} else if (collectionUrl.endsWith("artists")) {
					Artist artist = new Artist();
					artist.url = resourceUrl;
					promo.model = artist;
				} else if (collectionUrl.endsWith("fans")) {
					Fan fan = new Fan();
					fan.url = resourceUrl;
					promo.model = fan;
				} else if (collectionUrl.endsWith("events")) {
					Event event = new Event();
					event.url = resourceUrl;
					promo.model = event;
				}
			}
			return promo;
		}
	}

	static class SponsorAdapter implements JsonDeserializer<Sponsor> {

		Context context;

		@Override
		public Sponsor deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			return deserializeSponsor(json, type, context);
		}

		public SponsorAdapter(Context context) {this.context = context;}

		public Sponsor deserializeSponsor(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
			// Only fields marked @Expose are bound. excludeFieldsWithModifiers() with no arguments
			// replaces Gson's default static and transient exclusion, so such fields are bound too
			// if they carry @Expose.
			Sponsor sponsor = createBuilder((Class) type, this.context).excludeFieldsWithoutExposeAnnotation().excludeFieldsWithModifiers().create().fromJson(json, Sponsor.class);
			return sponsor;
		}
	}

	static class GenreAdapter implements JsonDeserializer<Genre> {

		Context context;

		@Override
		public Genre deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			return deserializeGenre(json, type, context);
		}

		public GenreAdapter(Context context) {this.context = context;}

		public Genre deserializeGenre(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
			// Only the Genre adapter is dropped, so this Gson binds Genre's fields directly.
			Gson gson = createBuilder((Class) type, this.context).create();
			Genre genre = null;

			// Parse failures are swallowed and yield a null genre.
			try {
				// Returning null lets a malformed genre become null inside its parent instead of
				// failing the surrounding parse.
				genre = gson.fromJson(json, Genre.class);
			} catch (Exception e) {
			}

			return genre;
		}
	}

	static class AbstractProfileAdapter implements JsonDeserializer<AbstractProfile>, JsonSerializer<AbstractProfile> {

		Context context;

		@Override
		public AbstractProfile deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			return deserializeProfile(json, type, context);
		}

		@Override
		public JsonElement serialize(AbstractProfile src, Type type, JsonSerializationContext context) {
			return serializeProfile(src, type, context);
		}

		public AbstractProfileAdapter(Context context) {this.context = context;}

		public AbstractProfile deserializeProfile(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			// Use a gson instance with all adapters registered.
			Gson gson = BeatportGson.createGson(this.context);

			// The full Gson is usable here because this adapter is registered for AbstractProfile
			// exactly. Asking for Fan, Label, Artist or Brand therefore binds fields by
			// reflection.
			AbstractProfile profile = null;

			Class<? extends AbstractProfile> profileClass = null;

			// Try to resolve type on the object url.
			if (json.isJsonObject() && json.getAsJsonObject().has("url")) {
				String url = json.getAsJsonObject().get("url").getAsString();
				// Tests run in order; for example, url ".../labels/42" gives Label. An
				// unrecognized url, a non-object element or an object without url all fall back to
				// Fan.
				if (url.contains("/fans/")) {
					profileClass = Fan.class;
				} else if (url.contains("/labels/")) {
					profileClass = Label.class;
				} else if (url.contains("/artists/")) {
					profileClass = Artist.class;
				} else if (url.contains("/brands/")) {
					profileClass = Brand.class;
				} else {
					profileClass = Fan.class;
				}

				profile = gson.fromJson(json, profileClass);
			} else {
				profile = gson.fromJson(json, Fan.class);
			}

			return profile;
		}

		public JsonElement serializeProfile(AbstractProfile src, Type type, JsonSerializationContext context) {
			Gson gson = BeatportGson.createGson(this.context);

			JsonElement element;
			// Don't know what the type is, so figure it out from the profile.
			if (type.equals(AbstractProfile.class)) {
				// Fan stays the default when src is some other AbstractProfile subclass.
				Class<? extends AbstractProfile> profileClass = Fan.class;
				if (src instanceof Fan) {
					profileClass = Fan.class;
				} else if (src instanceof Label) {
					profileClass = Label.class;
				} else if (src instanceof Artist) {
					profileClass = Artist.class;
				} else if (src instanceof Brand) {
					profileClass = Brand.class;
				}

				// Passing AbstractProfile here would route back into this adapter; the concrete
				// class makes Gson serialize that subclass's fields by reflection.
				element = gson.toJsonTree(src, profileClass);
			} else { // Use the given type
				// A concrete declared type is used as given.
				element = gson.toJsonTree(src, type);
			}

			return element;
		}
	}
	// endregion
}
