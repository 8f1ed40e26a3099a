/*
 * Hosts the search screen in a swipe-back container with a compat action bar. When the swipe-back
 * gesture completes, it hides the keyboard, finishes, and plays the swipe-back exit animations.
 */
package com.lanvano.beatport.search;

import android.os.Bundle;
import android.view.ViewGroup;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.utils.KeyboardUtils;

/**
 * Activity for searching content within the app
 */
public class SearchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithSwipeBack(R.layout.activity_search);
        addCompatActionBar();
    }

    @Override
    protected void swipeBackCompleted() {
        KeyboardUtils.setImeVisibility((ViewGroup) getWindow().getDecorView(), false);
        finish();
        // Called right after finish, this replaces the default exit transition with the swipe-back
        // pair.
        overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
    }
}
