/*
 * Picks the browser package to open links in as a Custom Tab. It asks the package manager which
 * app handles an ordinary web link by default, then which of all link handlers also exposes the
 * Custom Tabs service. It prefers the default browser among those.
 */
package com.lanvano.beatport.intents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a browser that offers Custom Tabs.
 */
public class CustomTabsHelper {
    private static final String ACTION_CUSTOM_TABS_CONNECTION =
            "android.support.customtabs.action.CustomTabsService";

    /**
     * The default browser when it supports Custom Tabs, otherwise the first browser that does;
     * null when none does.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Any web address works here; it only finds apps that handle http links.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        ResolveInfo defaultHandler = packageManager.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultHandler != null && defaultHandler.activityInfo != null
                ? defaultHandler.activityInfo.packageName : null;

        List<String> supportingPackages = new ArrayList<>();
        List<ResolveInfo> handlers = packageManager.queryIntentActivities(viewIntent, 0);
        if (handlers != null) {
            for (ResolveInfo handler : handlers) {
                String packageName = handler.activityInfo.packageName;
                Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
                // setPackage limits the lookup to this one package, so a non-null result means
                // that package offers the service.
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    supportingPackages.add(packageName);
                }
            }
        }

        if (supportingPackages.isEmpty()) {
            return null;
        }
        // A default app that lacks the service fails this check, so the first supporting handler
        // is used instead.
        if (defaultPackage != null && supportingPackages.contains(defaultPackage)) {
            return defaultPackage;
        }
        // The order is the order queryIntentActivities returned.
        return supportingPackages.get(0);
    }
}
