package com.lanvano.beatport.host;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user sees and taps on a screen, as the tests find it. */
public final class Views {

    private Views() {
    }

    /** The shown text view under {@code root} reading {@code text}, or null. */
    public static TextView text(View root, String text) {
        // Only a shown view counts. A view with the same text that is hidden, itself or through a
        // parent, is passed over and the search goes on.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first in child order, so the first match wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView text(View root, int res) {
        return text(root, root.getResources().getString(res));
    }

    /** Clicks the view or its nearest parent that takes clicks, and lets a ripple's delayed click run. */
    public static void click(View view) {
        // Climbs to the nearest view with a listener. With none up to the root, the walk reaches a
        // parent that is not a View and fails.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        // Advances the paused main looper by one second, so clicks posted after a ripple finishes
        // do run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The screen's main fragment (in its fragment container). */
    public static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The keys of the objects a list's rows show, in order. */
    public static List<String> keys(ListAdapter adapter) {
        List<String> keys = new ArrayList<>();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows of any other item type add no key, so a key's index need not match its row
            // position.
            if (adapter.getItem(i) instanceof ComplexPresentationItem) {
                keys.add(((ComplexPresentationItem) adapter.getItem(i)).object.getKey());
            }
        }
        return keys;
    }

    /** The text of the latest toast ("" for none); the app's toasts show it in their own view. */
    public static String toast() {
        // This expects a text1 view in the toast's own view.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.text1)).getText().toString();
    }
}
