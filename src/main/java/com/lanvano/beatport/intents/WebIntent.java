/*
 * Opens a URL in a custom tab styled with a toolbar color, a hidden title and fade animations,
 * then records the page open in analytics. The themed overloads only configure a builder and hand
 * it to the generic launcher, which also accepts builders configured elsewhere.
 */
package com.lanvano.beatport.intents;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.customtabs.CustomTabsIntent;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;

public class WebIntent {
    private static final String TAG = WebIntent.class.getSimpleName();

    public static void sendThemedWebIntent(String url, Context context) {
        // Falls back to the app's default blue color resource when the caller gives no color.
        sendThemedWebIntent(url, context.getResources().getColor(R.color.beatport_blue), context);
    }

    public static void sendThemedWebIntent(String url, @ColorInt int color, Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(color);
        builder.setShowTitle(false);
        // Animations are configured only from API 16, the level at which startActivity accepts an
        // options bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStartAnimations(context, R.anim.abc_fade_in, R.anim.abc_fade_out);
            builder.setExitAnimations(context, R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
        sendCustomTabWebIntent(builder, url, context);
    }

    public static void sendCustomTabWebIntent(CustomTabsIntent.Builder builder, String url, Context context) {
        try {
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setData(Uri.parse(url));
            // The animation bundle is passed only when the platform supports options and the
            // builder produced one; otherwise the tab opens with default transitions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && customTabsIntent.startAnimationBundle != null) {
                context.startActivity(customTabsIntent.intent, customTabsIntent.startAnimationBundle);
            } else {
                context.startActivity(customTabsIntent.intent);
            }
            // Analytics is recorded only after startActivity returns, since any exception skips
            // straight past this call.
            AnalyticsManager.getInstance().trackWebPageOpened(url);
        } catch (Exception e) {
        }
    }
}
