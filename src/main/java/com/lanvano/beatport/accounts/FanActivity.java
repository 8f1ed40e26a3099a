/*
 * Hosts a FanFragment in a swipe-back activity and provides the intents that open it. Each factory
 * places either a Fan under the "profile" key, optionally with a hero image item, or only a
 * deep-link id. The fragment reads these from the activity's intent to choose how to load.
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
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.HeroAnimationItem;
import com.lanvano.beatport.widgets.ActionBarTitleView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FanActivity extends BaseActivity {

	private static final String logTag = FanActivity.class.getSimpleName();

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so that the Calligraphy library can apply its fonts to views
		// inflated in this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(logTag, "the activity on created itself");
		setContentViewWithSwipeBack(R.layout.activity_account);
		addCompatActionBar(true);
		// The custom title view is installed before the fragment exists, so the fragment's
		// setupActionBar finds it and reuses it.
		setupActionbar();
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FanFragment()).commitAllowingStateLoss();
		}
		// Runs the add at once so the fragment is attached before onCreate returns.
		getSupportFragmentManager().executePendingTransactions();

	}

	public void setupActionbar() {
		ActionBarTitleView titleView = new ActionBarTitleView(FanActivity.this);
		getSupportActionBar().setCustomView(titleView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

	}

	@CheckResult
    public static Intent createViewFanIntent(Context context, Fan fan) {
    	// The fan must not be null, since its username is read for the log.
    	Log.i(logTag, "Creating intent with account: " + fan.username);
        final Intent intent = new Intent(context, FanActivity.class);
		// "profile" is the same key as BaseProfileFragment.EXTRA_PROFILE, so the fragment takes
		// the profile path in initialLoad.
		intent.putExtra("profile", fan);
		return intent;
	}

    /**
     * Create the intent for this Activity that starts a hero image animation
     * on the header image of the calling view
     * @param view View that the hero image animation should start on
     */
    @CheckResult
    public static Intent createViewFanIntentHeroAnimation(Context applicationContext,
            Fan fan, View view) {
        Intent intent = createViewFanIntent(applicationContext, fan);
        // The source image is looked up inside the given view by the account image id, and the
        // item is stored under "header_image_view", the key the fragment's entry and exit
        // animations check.
        View starting = view.findViewById(R.id.account_image);
        intent.putExtra("header_image_view", new HeroAnimationItem(starting,
                applicationContext.getResources().getColor(android.R.color.white)));
        return intent;
    }

	public static Intent createViewFanFromDeepLinkIntent(Context context, String id) {
		Intent intent = new Intent(context, FanActivity.class);
		// Carries only the id, so the fragment loads the fan through its deep-link loader.
		intent.putExtra(BaseProfileFragment.EXTRA_PROFILE_ID, id);
		return intent;
	}
}
