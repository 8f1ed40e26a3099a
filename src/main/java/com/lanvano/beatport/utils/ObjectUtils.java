package com.lanvano.beatport.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvano.beatport.api.BeatportGson;

public class ObjectUtils {

    /**
     * A deep copy made by writing the object to JSON and reading it back as the same class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T copyObject(Context context, T object) {
        if (object == null) {
            return null;
        }
        Gson gson = BeatportGson.createGson(context);
        // The runtime class is used, so a subclass comes back as itself. Transient fields come
        // back at their defaults.
        return (T) gson.fromJson(gson.toJson(object), object.getClass());
    }
}
