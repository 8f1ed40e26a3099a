/*
 * Orange banner that fades in with a reconnect prompt when an offline event arrives on the
 * connection bus. It fades out again after ten seconds or when tapped. Its bus subscription
 * follows window attachment: it registers in onAttachedToWindow and unregisters in
 * onDetachedFromWindow, so only attached banners react. showOfflineMessage and hideOfflineMessage
 * both cancel the current view animation and animate alpha over 200 ms; the hide animation ends by
 * setting the view GONE.
 */
package com.lanvano.beatport.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.squareup.otto.Subscribe;

/**
 * Displays a banner when the connection goes offline
 */
public class PlayerOfflineView extends FrameLayout {

    /**
     * Separate subscriber object used as the bus target; there is one instance per view, so
     * register and unregister always refer to the same object.
     */
    private ConnectionEventSubscriber connectionSubscriber = new ConnectionEventSubscriber();

    public PlayerOfflineView(Context context) {
        super(context);
        init();
    }

    public PlayerOfflineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerOfflineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        // Inflates the message layout as children of this FrameLayout; the secondary_text view
        // used by showOfflineMessage must exist in it.
        inflate(getContext(), R.layout.player_offline_message, this);
        setBackgroundColor(getResources().getColor(R.color.beatport_orange));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an already faded-out banner (alpha 0) does nothing; dismissal only runs
                // while it is at least partly visible.
                if (getAlpha()>0) {
                    hideOfflineMessage();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ConnectionUtils.getConnectionInfoBus().register(connectionSubscriber);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors the registration in onAttachedToWindow, so a detached banner no longer receives
        // offline events.
        ConnectionUtils.getConnectionInfoBus().unregister(connectionSubscriber);
        super.onDetachedFromWindow();
    }

    public void showOfflineMessage(String text){
        ((TextView)findViewById(R.id.secondary_text)).setText(text);

        // Visibility is restored first because a finished hide leaves the view GONE; alpha then
        // animates to 1 from whatever value it currently has.
        setVisibility(View.VISIBLE);
        clearAnimation();
        animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Each completed fade-in posts a 10000 ms timer on the current thread's
                        // looper, and that timer then fades the banner out.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideOfflineMessage();
                            }
                        }, 10000);
                    }
                })
                .start();
    }

    public void hideOfflineMessage(){
        clearAnimation();
        animate()
                .alpha(0f)
                .setDuration(200)
                .setStartDelay(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Set to GONE only after the fade finishes, so the banner stops taking
                        // layout space and clicks.
                        setVisibility(View.GONE);
                    }
                })
                .start();
    }

    class ConnectionEventSubscriber {
        private ConnectionEventSubscriber() {}

        @Subscribe
        public void onOfflineEvent(ConnectionUtils.OfflineEvent event) {
            // Every OfflineEvent shows the banner again with the reconnect prompt; the event's
            // contents are not read.
            showOfflineMessage(getResources().getString(R.string.reconnect_prompt));
        }
    }
}
