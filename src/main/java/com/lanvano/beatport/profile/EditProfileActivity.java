/*
 * Hosts the public-profile editing screen inside a swipe-back container and titles its action bar
 * with the public-profile header string. A custom transformer decides what happens when the
 * swipe-back gesture finishes.
 */
package com.lanvano.beatport.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hannesdorfmann.swipeback.SwipeBack;
import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.widgets.ActionBarTitleView;

public class EditProfileActivity extends BaseActivity {
    /**
     * Builds an explicit intent for this activity; callers start it themselves.
     */
    public static Intent editProfileIntent(Context context) {
        return new Intent(context, EditProfileActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithSwipeBack(R.layout.activity_edit_profile);
        setSwipeBackTransformer(new EditProfileSwipeBackTransformer());
        addCompatActionBar();

        // The cast assumes the action bar's custom view is an ActionBarTitleView, so
        // addCompatActionBar has to run first.
        ActionBarTitleView titleView = (ActionBarTitleView) getSupportActionBar().getCustomView();
        titleView.setFirstTitle(getString(R.string.Settings_Header_PublicProfile));
    }

    public class EditProfileSwipeBackTransformer extends BaseSwipeBackTransformer {
        protected EditProfileSwipeBackTransformer() {
            super();
        }

        @Override
        public void onSwipeBackCompleted(SwipeBack swipeBack, Activity activity) {
            // When back() returns true, the swipe-back panel is closed; otherwise the activity
            // only sets its exit transition animations.
            if (EditProfileActivity.this.back()) {
                swipeBack.close();
            } else {
                EditProfileActivity.this.overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
            }
        }
    }
}
