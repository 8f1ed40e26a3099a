package com.lanvano.beatport.tripwire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;

/**
 * Guest gate: asks a user who is not logged in to sign up or log in. The layout holds the
 * TripwireFragment, which also closes this screen.
 */
public class TripwireActivity extends BaseActivity {

    /**
     * NEW_TASK lets callers pass a non-activity Context, such as the application context the
     * hearting managers hold.
     */
    public static void openTripWireActivity(Context context) {
        Intent intent = new Intent(context, TripwireActivity.class);
        // Without this flag, startActivity from a non-activity Context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All of the screen's behaviour is in the TripwireFragment of this layout.
        setContentView(R.layout.activity_tripwire);
    }
}
