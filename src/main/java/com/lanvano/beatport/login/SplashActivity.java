/*
 * Shows the splash layout and holds the launch until a country code is known. If
 * BeatportApplication.COUNTRY_CODE is already set, the application launches at once; otherwise a
 * geolocation request runs in the background while a five-second timeout timer runs alongside it.
 * The timer's finish cancels the geo task and launches, and the task's result cancels the timer
 * and either launches or starts a shorter ad timer. In the US, when the one-time flag is unset, it
 * fades in the alternate background, white logo and spinner, records the flag, and then waits
 * three seconds before launching.
 */
package com.lanvano.beatport.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.GeoLocation;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * The initial activity that launches.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Milliseconds the launch is held while the faded-in ad is shown.
     */
    public static final int AD_WAIT_TIME = 3000;

    /**
     * Tick interval in milliseconds; onTick does nothing, so only the total duration matters.
     */
    public static final int TIMER_INTERVAL = 1000;

    /**
     * Milliseconds to wait for a geolocation before launching without one.
     */
    public static final int GEOLOCATION_WAIT_TIME = 5000;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing task, so the splash becomes its
        // only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    /**
     * Set only on the branch that also creates the timer, so it is non-null whenever
     * SplashTimer.onFinish reads it.
     */
    private GeoLocationTask geoTask;
    private SplashTimer timer;

    private BeatportApplication application;
    @Bind(R.id.background)
    View mBackground;
    @Bind(R.id.white_splash_logo)
    ImageView mWhiteLogo;
    @Bind(R.id.green_splash_logo)
    ImageView mGreenLogo;
    @Bind(R.id.white_spinner)
    ProgressBar mWhiteSpinner;
    @Bind(R.id.green_spinner)
    ProgressBar mGreenSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Binding must follow setContentView so that the views it looks up exist.
        ButterKnife.bind(this);

        application = (BeatportApplication) getApplication();


        // COUNTRY_CODE is static, so once it is set, later splash launches in the same process
        // skip the lookup.
        if (BeatportApplication.COUNTRY_CODE == null) {
            // We don't have a geo location yet so get one, with a timeout.
            geoTask = new GeoLocationTask();
            geoTask.execute();
            timer = new SplashTimer(GEOLOCATION_WAIT_TIME, TIMER_INTERVAL);
            timer.start();
        } else {
            // The country code is already known, launch the application right away.
            application.onSplashActivityResume(this);
        }

    }

    /**
     * Gets the geo location asynchronously in a background thread.
     */
    class GeoLocationTask extends AsyncTask<Void, Void, GeoLocation> {

        @Override
        protected GeoLocation doInBackground(Void... voids) {

            GeoLocation geo = null;
            try {
                // Any failure leaves this null, which the result handler treats as no location, so
                // the app launches without the ad.
                geo = application.getNetworkManager().getGeoLocation();

            } catch (NetworkException | IOException | AccessManager.AccessException e) {
                e.printStackTrace();
                Log.d(TAG, "Could not get your location due to " + e);
            }

            return geo;
        }

        @Override
        protected void onPostExecute(GeoLocation geoLocation) {
            onGeoLocationFetched(geoLocation);
        }


        protected void onGeoLocationFetched(GeoLocation geoLocation) {
            boolean showAd = false;
            super.onPostExecute(geoLocation);

            // If a geo location was not found no ad will be shown.
            if (geoLocation != null) {

                String countryCode = geoLocation.country_code;

                // Set the country code
                Log.d(TAG, "Detected location: " + countryCode);
                AnalyticsManager.getInstance().trackGeolocation(countryCode);
                BeatportApplication.COUNTRY_CODE = countryCode;


                // For example, a country_code of "US" with the flag unset shows the ad, while "DE"
                // or a null code launches at once.
                if (Locale.US.getCountry().equals(countryCode) && !SharedPreferencesUtils.hasShownTMobileSplashPage(getApplicationContext())) {
                    // Show t-mobile ad and only once
                    showAd = true;

                    // All five fades run for 400 ms together, swapping the green logo and spinner
                    // for the white ones.
                    mBackground.animate().alpha(1).setDuration(400).start();
                    mWhiteLogo.animate().alpha(1).setDuration(400).start();
                    mGreenLogo.animate().alpha(0).setDuration(400).start();
                    mWhiteSpinner.animate().alpha(1).setDuration(400).start();
                    mGreenSpinner.animate().alpha(0).setDuration(400).start();

                    // The flag is written as soon as the ad starts, so the ad appears at most
                    // once.
                    SharedPreferencesUtils.setHasShownTMobileSplashPage(application, true);
                }
            }

            // The timeout cancels this task and has already launched the application, so this
            // check prevents a second launch.
            if (!isCancelled()) {
                // Cancel the timeout timer.
                timer.cancel();

                if (showAd) {
                    // If an ad is to be shown delay the application launch for three seconds
                    timer = new SplashTimer(AD_WAIT_TIME, TIMER_INTERVAL);
                    timer.start();
                } else {
                    // Launch the application
                    application.onSplashActivityResume(SplashActivity.this);
                }
            }
        }
    }

    /**
     * Timer that launches the application when it finishes.
     */
    class SplashTimer extends CountDownTimer {


        public SplashTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * Runs either after the 5000 ms geolocation timeout or after the 3000 ms ad delay.
         */
        @Override
        public void onFinish() {
            // Cancel the geo task
            geoTask.cancel(true);

            // Launch the application
            application.onSplashActivityResume(SplashActivity.this);
        }
    }
}
