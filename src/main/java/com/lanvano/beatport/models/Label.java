/*
 * A label profile whose image falls back to banner, and whose heart state and count come from the
 * LabelHeartingManager singleton rather than the heart_count field. Kryo serialization writes a
 * version short followed by display_name, image and url, and read consumes them in that same
 * order.
 */
package com.lanvano.beatport.models;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.annotations.SerializedName;
import com.lanvano.beatport.hearting.LabelHeartingManager;
import com.lanvano.beatport.utils.StringUtils;

public class Label extends AbstractProfile implements KryoSerializable {
  static final int SERIAL_VERSION = 0;
  @SerializedName("heart_count") public int heart_count;
  public String website_url;
  public String sounds;
  public int track_count;
  public int mix_count;
  public String banner;

  @Override public String getImageUrl() {
    // An empty image is treated like a missing one, so banner is returned in both cases.
    return image != null && !image.isEmpty() ? image : banner;
  }

  public String getTrackCountString() {
    return StringUtils.getCountString(track_count);
  }

  public String getHeartCountString() {
    return StringUtils.getCountString(LabelHeartingManager.getInstance().getHeartCount(this));
  }

  public boolean getIsHearted() {
    return LabelHeartingManager.getInstance().isHearted(this);
  }

  @Override public void write(Kryo kryo, Output output) {
    // read consumes the version but ignores it; both methods must change together when a field is
    // added, because the order must match.
    output.writeShort(SERIAL_VERSION);
    output.writeString(display_name);
    output.writeString(image);
    output.writeString(url);
  }

  @Override public void read(Kryo kryo, Input input) {
    input.readShort();
    display_name = input.readString();
    image = input.readString();
    url = input.readString();
  }
}
