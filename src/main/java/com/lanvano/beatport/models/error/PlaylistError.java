/*
 * Gson model of a playlist error body that answers, by substring search over its non_field_errors
 * messages, whether a duplicate item or a size limit was reported.
 */
package com.lanvano.beatport.models.error;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlaylistError {

    private static final CharSequence DUPLICATE_MESSAGE = "the list cannot contain duplicate";
    private static final CharSequence TOO_BIG_MESSAGE = "the list cannot contain more than";

    @Expose
    @SerializedName("non_field_errors")
    @Nullable
    private String[] nonFieldErrors;

    public boolean isDuplicate() {
        return containsMessage(DUPLICATE_MESSAGE);
    }

    public boolean isToBig() {
        return containsMessage(TOO_BIG_MESSAGE);
    }

    private boolean containsMessage(CharSequence message) {
        // A missing array, or one where no message contains the phrase, gives false; the first
        // message that contains it gives true.
        if(nonFieldErrors != null) {
            for(String error : nonFieldErrors) {
                if(error.contains(message)) {
                    return true;
                }
            }
        }
        return false;
    }
}
