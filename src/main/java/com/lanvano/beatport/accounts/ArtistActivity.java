/*
 * Hosts an artist profile screen. onCreate sets up a swipe-back layout with a custom action bar
 * title view, then adds either a limited-account fragment or the full artist fragment to the
 * container, based on the Artist passed in the "profile" extra. The static factory methods build
 * the intents that carry that extra, an optional hero-animation item for the header image, or a
 * "profile_id" string for deep links. The activity itself reads only "profile", and the hosted
 * fragment reads the same intent extras.
 */
package com.lanvano.beatport.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.view.View;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.HeroAnimationItem;
import com.lanvano.beatport.widgets.ActionBarTitleView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ArtistActivity extends BaseActivity {

    private static final String LOG_TAG = ArtistActivity.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context context) {
        // The context is wrapped before the superclass attaches it, so views inflated later use
        // the wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "the activity on created itself");

        setContentViewWithSwipeBack(R.layout.activity_account);
        addCompatActionBar(true);
        setupActionbar();
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState != null) {
            return;
        }

        Bundle intentData = getIntent().getExtras();
        // A deep-link intent carries "profile_id" instead of "profile", so it falls through to the
        // else branch and gets the full artist fragment, which can read that id from the same
        // extras. Only an Artist whose is_limited flag is true gets the limited fragment; a null
        // "profile" value also gets the full fragment.
        if (intentData.containsKey("profile")) {
            final Artist artist = (Artist)intentData.getSerializable("profile");
            if (artist != null && artist.is_limited) {
                addLimitedAccountFragment();
            } else {
                addArtistFragment();
            }
        } else {
            addArtistFragment();
        }

    }

    private void addArtistFragment() {
        // commitAllowingStateLoss does not throw if state was already saved, and
        // executePendingTransactions adds the fragment now rather than on a later pass, so the
        // fragment is in the container when onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new ArtistFragment())
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void addLimitedAccountFragment() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new LimitedAccountFragment())
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public void setupActionbar() {
        final ActionBarTitleView actionbarCustomViewHolder = new ActionBarTitleView(this);
        // Add the Custom View to the ActionBar
        getSupportActionBar().setCustomView(actionbarCustomViewHolder);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @CheckResult
    public static Intent createViewArtistIntent(Context context,
                                            final Artist artist) {

        Log.i(LOG_TAG, "Creating intent with account: " + artist.username);
        final Intent intent = new Intent(context, ArtistActivity.class);
        intent.putExtra("profile", artist);
        return intent;
    }

    @CheckResult
    public static Intent createViewArtistIntentHeroAnimation(Context context,
                                                             final Artist artist,
                                                             View root) {

        // Builds on the plain intent, so "profile" is still set; the hero item records the view
        // with id account_image found under root, with white as its colour.
        final Intent intent = createViewArtistIntent(context, artist);
        View profileImage = root.findViewById(R.id.account_image);
        int alphaColor = context.getResources().getColor(android.R.color.white);
        HeroAnimationItem heroAnimationItem = new HeroAnimationItem(profileImage, alphaColor);
        intent.putExtra("header_image_view", heroAnimationItem);
        return intent;
    }

    public static Intent createViewArtistFromDeeplinkIntent(Context context,
                                                            String artistDeeplinkId) {
        Intent intent = new Intent(context, ArtistActivity.class);
        intent.putExtra("profile_id", artistDeeplinkId);

        return intent;
    }
}
