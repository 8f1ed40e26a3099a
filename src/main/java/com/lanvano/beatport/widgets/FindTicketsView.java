/*
 * Ripple-backed button that inflates view_find_tickets into itself. On click it opens the current
 * event's purchase URL through WebIntent and records an analytics event. setEvent stores the event
 * that the click uses; when the event has a price and a non-empty currency, it formats that price
 * and hands it to setPriceText.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.intents.WebIntent;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.utils.PriceUtils;
import com.lanvano.beatport.utils.RippleView;

public class FindTicketsView extends RippleView {
    private static final String TAG = FindTicketsView.class.getSimpleName();

    public FindTicketsView(Context context) {
        super(context);
        init();
    }

    public FindTicketsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FindTicketsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){

        inflate(getContext(), R.layout.view_find_tickets,this);
        ButterKnife.bind(this);

        // The click handler reads event.purchase_url, so setEvent must be called before the first
        // click; the URL is opened before the analytics call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createRippleAlphaAnimator();
                AnalyticsManager.getInstance().trackFindTicketsPressed();
            }
        }, true);
    }

    private Event event;

    /**
     * Sets the price text based on the event
     */
    public void setEvent(Event event){
        this.event = event;
        // The event itself must be non-null; a missing price or a null or empty currency code
        // skips formatting entirely.
        if(this.event.minimum_ticket_price != null && this.event.currency_code != null && !this.event.currency_code.isEmpty()){
            setPriceText(PriceUtils.getFormattedPrice(getContext(), event));
        }

    }

    /**
     * Logs the formatted price
     */
    private void setPriceText(final String text){
        Log.d(TAG, "price "+text);
    }

    /**
     * Sends a themed web intent with the purchase URL of the event.
     */
    private void createRippleAlphaAnimator(){
        WebIntent.sendThemedWebIntent(event.purchase_url, this.getContext());
    }
}
