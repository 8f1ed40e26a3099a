package com.lanvano.beatport.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.models.Event;

public class EventActivity extends BaseActivity {
    /**
     * Builds the intent that opens an event page; the event travels under the "profile" extra,
     * which EventFragment reads back through getExtras() when hosted here.
     */
    public static Intent createEventProfileActivityIntent(Context context, Event event) {
        Intent intent = new Intent(context, EventActivity.class);
        intent.putExtra("profile", event);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithSwipeBack(R.layout.activity_event);
        addCompatActionBar(true);
        // The fragment is added with no arguments, so it depends on this activity's intent extras
        // rather than its own bundle. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                   .beginTransaction()
                   .add(R.id.fragment_container, new EventFragment())
                   .commitAllowingStateLoss();
        }
        // Runs the add right away so the fragment exists before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
