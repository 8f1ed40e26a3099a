package com.lanvano.beatport.label;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CheckResult;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.BaseProfileFragment;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.models.Label;

/**
 * Screen for one label profile; it hosts LabelFragment, which reads the label from this
 * activity's intent extras.
 */
public class LabelActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the artist and fan screens: a toolbar over the fragment container.
        setContentViewWithSwipeBack(R.layout.activity_account);
        addCompatActionBar(true);
        // After a re-creation the fragment manager restores the existing LabelFragment, so it is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LabelFragment())
                    .commitAllowingStateLoss();
        }
        // Runs the add at once, so the fragment exists by the time onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Stores the whole Label under "profile"; a label that is not a full object is reloaded from
     * its url by the fragment.
     */
    @CheckResult
    public static Intent createViewLabelIntent(Context context, Label label) {
        Intent intent = new Intent(context, LabelActivity.class);
        // The fragment reads this same key back through getExtras.
        intent.putExtra(BaseProfileFragment.EXTRA_PROFILE, label);
        return intent;
    }
}
