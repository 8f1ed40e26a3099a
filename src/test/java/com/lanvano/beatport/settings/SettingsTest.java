package com.lanvano.beatport.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.host.AppHost;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 57–64: the settings screen and what it offers, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppHost host;
    private BeatportApplication app;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        app = (BeatportApplication) host.app;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // Job 57
    @Test
    public void settingsShowTheAccountSectionOnlyWithAProfile() throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(app, true);
        SettingsFragment guest = openSettings();
        assertEquals(View.GONE, guest.getView().findViewById(R.id.account_section).getVisibility());
        assertEquals(View.VISIBLE, guest.loginButton.getVisibility());

        host.loginAs("demo", "demo1234");
        SettingsFragment user = openSettings();
        await(() -> user.getView().findViewById(R.id.account_section).getVisibility() == View.VISIBLE);
        assertEquals("demo", user.mUsernameButton.getTextView().getText().toString());
        assertEquals(View.VISIBLE, user.logoutButton.getVisibility());
        assertEquals(View.GONE, user.loginButton.getVisibility());
    }

    private SettingsFragment openSettings() throws Exception {
        if (System.getProperty("tmpdev") != null) {
            app.getLandingPageManager().setCurrentLocation(com.lanvano.beatport.landingpage.LandingPageManager.NavigationLocation.SETTINGS);
            host.open(new android.content.Intent(app, LandingPageActivity.class));
        } else {
        host.launch();
        await(() -> host.current() instanceof LandingPageActivity);
        }
        ListView menu = (ListView) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentById(R.id.side_menu_fragment).getView();
        String label = app.getString(R.string.settings_header_text);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.menu_item_title);
            if (title != null && label.equals(title.getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        await(() -> shown() instanceof SettingsFragment && shown().getView() != null);
        return (SettingsFragment) shown();
    }

    private Fragment shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void await(Callable<Boolean> condition) throws Exception {
        assertTrue(host.runUntil(condition, 15000));
    }
}
