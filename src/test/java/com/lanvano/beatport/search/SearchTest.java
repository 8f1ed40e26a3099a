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
        android.content.Intent i = new android.content.Intent(host.app, SearchActivity.class);
        i.setAction(android.content.Intent.ACTION_SEARCH);
        i.putExtra(android.app.SearchManager.QUERY, "mix");
        host.open(i);
        host.runFor(3000);
        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        System.out.println("LIST " + list.getVisibility() + " " + list.getAdapter().getCount());
        com.lanvano.beatport.adapters.complexlist.ComplexListAdapter ad = (com.lanvano.beatport.adapters.complexlist.ComplexListAdapter) list.getAdapter();
        for (int p = 0; p < ad.getCount(); p++) {
            System.out.println("ROW " + p + " " + ad.getItem(p).type + " " + ad.getItem(p).title + " " + ad.getItem(p).object);
        }
        int see = -1;
        for (int p = 0; p < ad.getCount(); p++) if (ad.getItem(p).type == com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem.Type.seeAll) { see = p; break; }
        ad.getView(see, null, list).findViewById(R.id.button).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof com.lanvano.beatport.collection.CollectionActivity, 5000));
        host.runFor(2000);
        ListView cl = (ListView) host.current().findViewById(android.R.id.list);
        System.out.println("CLIST " + cl.getAdapter().getCount());
        host.current().getIntent().getExtras().keySet().forEach(k -> System.out.println("EXTRA " + k));
        System.out.println("PATHS " + host.server.receivedPaths());
    }
}
