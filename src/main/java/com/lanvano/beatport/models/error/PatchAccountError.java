/*
 * Collects username and display_name error messages; toString joins each group with spaces and
 * appends the two groups with no separator, so ["taken"] and ["long"] give "takenlong".
 */
package com.lanvano.beatport.models.error;

import android.text.TextUtils;

public class PatchAccountError {

    public String[] username;
    public String[] display_name;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (username != null)
            stringBuilder.append(TextUtils.join(" ",username));
        if (display_name != null)
            stringBuilder.append(TextUtils.join(" ",display_name));
        return stringBuilder.toString();
    }
}
