/*
 * A playable sound parsed from JSON by SerializedName and mapped to database columns by
 * ColumnName; some column names differ from the field names, e.g. id is stored as api_id and
 * play_count as plays. Display getters turn fields into strings for artists, genres, counts,
 * duration, release date and mix format, while heart state comes from the SoundHeartingManager
 * singleton. getPlayableStatus combines the lock, stream and public flags with the territory
 * restrictions checked against BeatportApplication.COUNTRY_CODE. Equality and hashing use only id.
 */
package com.lanvano.beatport.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.hearting.SoundHeartingManager;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.utils.DateUtils;
import com.lanvano.beatport.utils.StringUtils;

import io.pivotal.arca.provider.ColumnName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Sound extends BeatportTypedObject implements Serializable {
  /**
   * The pattern gives an abbreviated month name, an unpadded day, a comma and a four-digit year.
   */
  public static final DateFormat SOUND_DATE_FORMAT = DateUtils.getUtcDateFormat("MMM d, yyyy");
  @SerializedName("id") @ColumnName("api_id") public String id;
  @SerializedName("type") @ColumnName("type") public String type;
  @SerializedName("key") @ColumnName("key") public String key;
  @SerializedName("name") @ColumnName("name") public String name;
  /**
   * Stays -1 when the parsed data has no bpm.
   */
  @SerializedName("bpm") @ColumnName("bpm") public int bpm = -1;
  @SerializedName("mix_name") @ColumnName("mix_name") public String mix_name;
  @SerializedName("duration") @ColumnName("duration") public int duration;
  @SerializedName("image") @ColumnName("image") public String image;
  @SerializedName("stream") @ColumnName("stream") public String stream;
  @SerializedName("waveform") @ColumnName("waveform") public String waveform;
  @SerializedName("url") @ColumnName("url") public String url;
  @SerializedName("genres") @ColumnName("genres") public Genre[] genres;
  @SerializedName("owner_profile") @ColumnName("owner_profile") public AbstractProfile owner_profile;
  @SerializedName("label") @ColumnName("label") public Label label;
  @SerializedName("artists") @ColumnName("artists") public Artist[] artists;
  @SerializedName("is_public") @ColumnName("is_public") public boolean isPublic = true;
  @SerializedName("is_locked") @ColumnName("is_locked") public boolean isLocked = false;
  @SerializedName("is_streamable") @ColumnName("is_streamable") public boolean isStreamable = true;
  @SerializedName("territory_restrictions") @ColumnName("territory_restrictions") public String[] territoryRestrictions; // typically a list of country codes (e.g., "fr").
  @SerializedName("is_exclusive_until") @ColumnName("is_exclusive_until") public String is_exclusive_until;
  @SerializedName("play_count") @ColumnName("plays") public int play_count;
  @SerializedName("heart_count") @ColumnName("heart_count") public int heart_count;
  @SerializedName("created") @ColumnName("created") public Date created;
  @SerializedName("modified") @ColumnName("modified") public Date modified;
  @SerializedName("available_date") @ColumnName("available_date") public String available_date;
  @SerializedName("release_date") @ColumnName("release_date") public String release_date;
  @SerializedName("format") @ColumnName("format") public String format; // ENUM: studio, podcast/radio, live...
  @SerializedName("pro_id") @ColumnName("pro_id") public int pro_id;
  @SerializedName("pro_slug") @ColumnName("pro_slug") public String pro_slug;
  @SerializedName("pro_url") @ColumnName("pro_url") public String pro_url;
  @SerializedName("mix_type") @ColumnName("mix_type") public String mix_type;
  @SerializedName("file_size") @ColumnName("file_size") public int file_size;
  /**
   * Has a column but no SerializedName; it starts as the STOPPED state's name and is stored as
   * that string.
   */
  @ColumnName("is_currently_playing") public String playState = BeatportDatabaseProvider.TrackPlayingState.STOPPED.name();
  @SerializedName("tags_string") @ColumnName("tags") public String tags_string;

  @Override public String getImageUrl() {
    String imageUrl = null;
    // Uses the sound's own image first, then the first artist's image URL, but only when that
    // artist's image field is non-null; a null or empty result becomes "".
    if (image != null && !image.isEmpty()) {
      imageUrl = image;
    } else if (artists != null && artists.length > 0 && artists[0].image != null) {
      imageUrl = artists[0].getImageUrl();
    }
    return imageUrl != null && !imageUrl.isEmpty() ? imageUrl : "";
  }

  @Override public boolean isValid() {
    return !(id == null);
  }

  public String getArtistNamesString() {
    String artistString;
    // Artist names are joined with ", ", e.g. two artists give "A, B"; with no artists the owner
    // profile's display name is used, or "" when there is none.
    if (artists != null && artists.length > 0) {
      ArrayList<String> artistNames = new ArrayList<>();
      for (Artist artist : artists) {
        artistNames.add(artist.getDisplayName());
      }
      artistString = TextUtils.join(", ", artistNames);
    } else {
      artistString = owner_profile != null ? owner_profile.getDisplayName() : "";
    }
    return artistString;
  }

  public String getGenresString() {
    // Returns null when genres is null but "" for an empty array, because joining an empty list
    // gives an empty string; genre names are separated by newlines.
    String genreString = null;
    if (genres != null) {
      ArrayList<String> genreNames = new ArrayList<>();
      for (Genre genre : genres) {
        genreNames.add(genre.name);
      }
      genreString = TextUtils.join("\n", genreNames);
    }
    return genreString;
  }

  public String getPlaysCountString() {
    return StringUtils.getCountString(play_count);
  }

  public String getFormattedMixName(boolean isCompact) {
    return getFormattedMixName(mix_name, isCompact);
  }

  public String getFormattedReleaseDate() {
    // Reads available_date, not release_date; a null date and a parse failure (whose stack trace
    // is printed) both return null.
    if (available_date != null) {
      try {
        Date date = DateUtils.getDateFromApiString(available_date);
        return SOUND_DATE_FORMAT.format(date);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static String getFormattedMixName(String mixName, boolean isCompact) {
    return mixName == null ? "" : mixName.trim();
  }

  public boolean isFullSound() {
    // A sound counts as full only when both created and modified were supplied.
    if (modified != null && created != null) {
      return true;
    }
    return false;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Sound sound = (Sound) o;

    // Only id is compared; all other fields are ignored.
    if (!id.equals(sound.id)) return false;

    return true;
  }

  public int hashCode() {
    // String.valueOf makes a null id hash like the text "null".
    return String.valueOf(id).hashCode();
  }

  @Override public String toString() {
    return String.valueOf(id);
  }

  public enum PlayableStatus {Playable, NotPlayable, NotPlayableInRegion}

  @Override public String getKey() {
    return id;
  }

  public boolean isPlayable() {
    // Requires a non-null id as well as a Playable status.
    return isValid() && getPlayableStatus() == PlayableStatus.Playable;
  }

  public String getDurationString() {
    return StringUtils.getPlaytimeString(duration);
  }

  public String getSongName() {
    return name;
  }

  public boolean getIsHearted() {
    return SoundHeartingManager.getInstance().isHearted(this);
  }

  public String getHeartCountString() {
    return StringUtils.getCountString(SoundHeartingManager.getInstance().getHeartCount(this));
  }

  public int getFileSizeInMB() {
    // Integer division truncates twice, e.g. 5,000,000 bytes gives 4882 and then 4.
    return file_size / 1024 / 1024;
  }

  public PlayableStatus getPlayableStatus() {
    PlayableStatus status = PlayableStatus.Playable;
    if (!isValidInCurrentCountry()) {
      status = PlayableStatus.NotPlayableInRegion;
    }
    // This check runs after the region check, so NotPlayable overrides NotPlayableInRegion; e.g. a
    // locked sound that is also restricted in the current country reports NotPlayable.
    if (isLocked || !isStreamable || !isPublic) {
      status = PlayableStatus.NotPlayable;
    }
    return status;
  }

  public boolean isValidInCurrentCountry() {
    String countryCode = BeatportApplication.COUNTRY_CODE;
    // True when no country code is set, when there are no restrictions, or when the code is not in
    // the list; e.g. restrictions {"fr"} with country code "fr" give false. The match is an exact
    // String comparison.
    return !StringUtils.isValidNotEmptyString(countryCode) || territoryRestrictions == null || !Arrays.asList(territoryRestrictions).contains(countryCode);
  }

  public String getMixFormatName(Context context) {
    // The three known format values map to localized resource strings, any other value is shown as
    // is, and a null format gives "".
    String mixFormat = "";
    if (format != null) {
      if (format.equals("podcast/radio")) {
        mixFormat = context.getResources().getString(R.string.radio);
      } else if (format.equals("studio")) {
        mixFormat = context.getResources().getString(R.string.studio);
      } else if (format.equals("live")) {
        mixFormat = context.getResources().getString(R.string.live);
      } else {
        mixFormat = format;
      }
    }
    return mixFormat;
  }
}
