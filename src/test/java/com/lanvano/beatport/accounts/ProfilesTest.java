package com.lanvano.beatport.accounts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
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
public class ProfilesTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static void dump(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f);
            if (f instanceof ListFragment) {
                ListAdapter ad = ((ListFragment) f).getListView().getAdapter();
                for (int i = 0; ad != null && i < ad.getCount(); i++) {
                    Object o = ad.getItem(i);
                    System.out.println("ROW " + i + " " + o + (o instanceof ComplexPresentationItem ? " " + ((ComplexPresentationItem) o).object : ""));
                }
            }
        }
    }

    @Test
    public void explore() throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof LandingPageActivity, 15000));
        host.runFor(3000);
        dump((FragmentActivity) host.current());
        System.out.println("PATHS " + host.server.receivedPaths());
    }

    <T> T stub(String path, Class<T> cls) throws Exception {
        T t = new com.google.gson.Gson().fromJson("{}", cls);
        return ((BeatportApplication) host.app).getNetworkManager().makeAbsoluteApiCall(host.server.baseUrl() + path, cls);
    }

    void show(android.content.Intent i) throws Exception {
        host.open(i);
        host.runFor(4000);
        dump((FragmentActivity) host.current());
        System.out.println("PATHS " + host.server.receivedPaths());
    }

    @Test
    public void exploreArtist() throws Exception {
        com.lanvano.beatport.models.Artist a = new com.lanvano.beatport.models.Artist();
        a.url = host.server.baseUrl() + "/artists/nightshift"; a.username = "nightshift"; a.display_name = "Nightshift";
        show(ArtistActivity.createViewArtistIntent(host.app, a));
    }

    @Test
    public void exploreFan() throws Exception {
        com.lanvano.beatport.models.Fan a = new com.lanvano.beatport.models.Fan();
        a.url = host.server.baseUrl() + "/fans/raverjo"; a.username = "raverjo"; a.display_name = "Jo";
        show(FanActivity.createViewFanIntent(host.app, a));
    }

    @Test
    public void exploreLabel() throws Exception {
        com.lanvano.beatport.models.Label a = new com.lanvano.beatport.models.Label();
        a.url = host.server.baseUrl() + "/labels/deepwave"; a.username = "deepwave"; a.display_name = "Deepwave";
        show(com.lanvano.beatport.label.LabelActivity.createViewLabelIntent(host.app, a));
    }

    @Test
    public void exploreBrand() throws Exception {
        com.lanvano.beatport.models.Brand a = new com.lanvano.beatport.models.Brand();
        a.url = host.server.baseUrl() + "/brands/acme"; a.username = "acme"; a.display_name = "Acme";
        show(com.lanvano.beatport.brand.BrandActivity.createViewBrandIntent(host.app, a));
    }

    @Test
    public void exploreDeep() throws Exception {
        show(com.lanvano.beatport.brand.BrandActivity.createViewBrandFromDeepLinkIntent(host.app, "acme"));
        show(FanActivity.createViewFanFromDeepLinkIntent(host.app, "raverjo"));
        show(ArtistActivity.createViewArtistFromDeeplinkIntent(host.app, "lunaray"));
    }
}
