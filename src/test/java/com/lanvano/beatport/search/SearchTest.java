package com.lanvano.beatport.search;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.host.AppHost;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void explore() throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof LandingPageActivity, 15000));
        BaseActivity landing = (BaseActivity) host.current();
        MenuItem item = landing.getToolbar().getMenu().findItem(R.id.action_search);
        System.out.println("ITEM " + item);
        item.expandActionView();
        host.step();
        EditText edit = (EditText) item.getActionView().findViewById(R.id.search_edit);
        edit.setText("mix");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(host.runUntil(() -> host.current() instanceof SearchActivity, 5000));
        host.runFor(3000);
        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        System.out.println("LIST " + list.getVisibility() + " " + list.getAdapter().getCount());
        System.out.println("PATHS " + host.server.receivedPaths());
    }
}
