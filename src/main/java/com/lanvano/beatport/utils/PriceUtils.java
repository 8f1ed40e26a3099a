/*
 * Formats an event's minimum ticket price as a whole-unit amount in the event's currency, using
 * the device's default locale, and inserts it into the localized start-price string resource.
 */
package com.lanvano.beatport.utils;

import android.content.Context;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.Event;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;

public class PriceUtils {
    public static String getFormattedPrice(Context context, Event event) {
        // intValue() drops the fraction before formatting, so a minimum price of 19.99 is shown as
        // 19.
        return getFormattedPrice(context, event.currency_code, event.minimum_ticket_price.intValue());
    }

    public static String getFormattedPrice(Context context, String currency_code, float price) {
        Currency currency = Currency.getInstance(currency_code);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        // With zero fraction digits and rounding down, a price passed straight to this overload,
        // such as 24.7, formats as 24 rather than 25.
        format.setRoundingMode(RoundingMode.DOWN);
        format.setCurrency(currency);
        return String.format(context.getString(R.string.Ticket_Start_Price_Format), format.format(price));
    }
}
