package com.lanvano.beatport.collection;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.host.AppHost;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.collections.ListReferenceCollection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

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

    private <T> T fetch(Callable<T> call) throws Exception {
        Future<T> f = Executors.newSingleThreadExecutor().submit(call);
        host.runUntil(f::isDone, 15000);
        return f.get();
    }

    @Test
    public void explore() throws Exception {
        host.loginAs("demo", "demo1234");
        ListReferenceCollection music = fetch(() -> app.getNetworkManager().getBeatportCollection(
                host.server.baseUrl() + "/lists/music", false, null, ListReferenceCollection.class));
        ListReference top = null;
        for (ListReference r : music.getItems()) { System.out.println("REF " + r.id + " " + r.url + " " + r.type); if ("staff_picks".equals(r.id) || "top10".equals(r.id)) top = r; }
        host.open(CollectionActivity.createViewListReferenceIntent(app, top));
        host.runFor(3000);
        FragmentActivity a = (FragmentActivity) host.current();
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f);
            if (f instanceof android.support.v4.app.ListFragment) {
                ListView lv = ((android.support.v4.app.ListFragment) f).getListView();
                ListAdapter ad = lv.getAdapter();
                for (int i = 0; i < ad.getCount(); i++) {
                    Object o = ad.getItem(i);
                    System.out.println("ROW " + i + " " + o + (o instanceof ComplexPresentationItem ? " " + ((ComplexPresentationItem) o).object : ""));
                }
            }
        }
        Menu m = shadowOf(a).getOptionsMenu();
        System.out.println("MENU " + m);
        if (m != null) for (int i = 0; i < m.size(); i++) System.out.println("ITEM " + m.getItem(i));
        System.out.println("PATHS " + host.server.receivedPaths());
    }
}
