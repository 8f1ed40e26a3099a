/*
 * Robolectric tests that walk through the profile screens via the shared host. Each test opens a
 * screen, clicks views found by their text, and waits until a condition holds. It then checks the
 * visible section titles, the request paths and tracker hits seen by the test server, and the
 * saved account profile. Tests start either from openLanding, with the login screen skipped, or
 * from openMyProfile, which logs in first. The edit-profile tests answer pickers, the camera, the
 * crop screen and permission requests themselves through ShadowActivity and ShadowDialog.
 */
package com.lanvano.beatport.accounts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.intents.LinkDispatchActivity;
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.landingpage.MusicFragment;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.pinchtozoomcrop.Crop;
import com.lanvano.beatport.pinchtozoomcrop.CropImageActivity;
import com.lanvano.beatport.playlist.CreatedPlaylistsFragment;
import com.lanvano.beatport.playlist.HeartedPlaylistsFragment;
import com.lanvano.beatport.profile.EditProfileActivity;
import com.lanvano.beatport.profile.UserProfileFragment;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import static com.lanvano.beatport.host.Views.click;
import static com.lanvano.beatport.host.Views.shown;
import static com.lanvano.beatport.host.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Artist, fan, label and brand profiles, deep-linked profiles, my profile and editing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp") // tall enough for the lists to lay out every row
public class ProfilesTest extends HostTest {

    /**
     * Opens an artist card from the landing's account pager. It then fetches a limited artist from
     * the test server and opens that artist directly, expecting the limited fragment instead of
     * the full page.
     */
    @Test
    public void artistFromTheLandingShowsItsSectionsAndALimitedArtistOnlyItsHeart() throws Exception {
        openLanding();
        // text finds the title view, and going up two parents reaches the card that holds
        // ripple_view, so the click lands on the card's touch target.
        View kodiak = (View) text(host.shown().getView().findViewById(R.id.account_pager), "Kodiak").getParent().getParent();
        click(kodiak.findViewById(R.id.ripple_view));
        // Only "Related DJs" is waited for. The other section titles are asserted right afterwards
        // with no further waiting, so they must already be present by then.
        host.await(() -> host.current() instanceof ArtistActivity && text(page(), "Related DJs") != null);
        View page = page();
        assertNotNull(text(page, "Popular Tracks"));
        assertNotNull(text(page, "Sets & Mixes"));
        assertNotNull(text(page, "Upcoming Shows"));
        assertNotNull(text(page, "About Kodiak"));
        // This is an exact string match against the received paths, so the query parameters must
        // arrive in exactly this order.
        assertTrue(host.server.receivedPaths().contains("/lists/sounds?owner=kodiak&page_size=10&sort_by=-modified&page=1"));

        // The artist object comes from the test server through the app's own network manager, so
        // it carries whatever fields the server returns for a limited account.
        Artist limited = app.getNetworkManager().makeAbsoluteApiCall(host.server.baseUrl() + "/artists/miravale", Artist.class);
        host.open(ArtistActivity.createViewArtistIntent(host.app, limited));
        assertTrue(host.shown() instanceof LimitedAccountFragment);
        assertNotNull(text(page(), "Mira Vale is not here yet"));
    }

    /**
     * Goes from a landing playlist to its owner's name, which opens the fan screen with its
     * hearted and created sections.
     */
    @Test
    public void fanFromAPlaylistOwnerShowsTheirHeartsAndPlaylists() throws Exception {
        openLanding();
        click(text(host.shown().getView(), "Warmup"));
        host.await(() -> host.current() instanceof CollectionActivity && text(page(), "Jo") != null);
        click(text(page(), "Jo"));
        host.await(() -> host.current() instanceof FanActivity && text(page(), "Hearted DJs") != null);
        View page = page();
        assertNotNull(text(page, "Created Playlists"));
        assertNotNull(text(page, "Hearted Playlists"));
        assertNotNull(text(page, "Hearted Tracks"));
        assertNotNull(text(page, "Luna Ray"));
    }

    @Test
    public void labelFromTheLandingShowsItsTracksAndAbout() throws Exception {
        openLanding();
        click(text(host.shown().getView(), "Deepwave Records"));
        host.await(() -> host.current() instanceof LabelActivity && text(page(), "About Deepwave Records") != null);
        assertNotNull(text(page(), "Tracks"));
        // Like the artist test, this pins the exact order of the query parameters.
        assertTrue(host.server.receivedPaths().contains("/sounds?label=deepwave&sort_by=-created&page_size=10"));
    }

    /**
     * Reaches the brand through an event's sponsor entry. Besides the sections, it checks that the
     * brand page impression reached its tracker path.
     */
    @Test
    public void brandFromAnEventSponsorShowsPromoHeartsEventsAndItsLanding() throws Exception {
        openLanding();
        click(text(host.shown().getView(), "Nightshift & Friends"));
        host.await(() -> host.current() instanceof EventActivity && text(page(), "Acme Sound") != null);
        click(text(page(), "Acme Sound"));
        host.await(() -> host.current() instanceof BrandActivity && text(page(), "About Acme Sound") != null);
        View page = page();
        assertNotNull(text(page, "Get tickets"));
        assertNotNull(text(page, "Hearted Tracks"));
        assertNotNull(text(page, "Sponsored Events"));
        assertNotNull(text(page, "Acme Picks"));
        assertTrue(host.server.trackerHits().contains("/track/page/brand/acme"));
    }

    // The link names only an id; the first profile kind that knows it opens, else the error shows.
    @Test
    public void profilesOpenFromADeepLinkById() throws Exception {
        // This test does not go through openLanding, so it sets the skip-login flag itself.
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
        openProfileLink("lunaray");
        host.await(() -> host.current() instanceof ArtistActivity && text(page(), "About Luna Ray") != null);
        openProfileLink("raverjo");
        host.await(() -> host.current() instanceof FanActivity && text(page(), "Hearted DJs") != null);
        openProfileLink("acme");
        host.await(() -> host.current() instanceof BrandActivity && text(page(), "About Acme Sound") != null);
        assertTrue(host.server.receivedPaths().containsAll(Arrays.asList(
                "/artists/lunaray", "/fans/raverjo", "/brands/acme")));
        // An id that no profile kind knows ends on the artist screen showing the oops error.
        openProfileLink("nobody");
        host.await(() -> host.current() instanceof ArtistActivity && text(page(), R.string.oops_error) != null);
    }

    /**
     * setClass sends the view intent straight to LinkDispatchActivity, so no intent resolution is
     * needed.
     */
    private void openProfileLink(String id) {
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sharelinks.example/" + id))
                .setClass(host.app, LinkDispatchActivity.class));
    }

    /**
     * Logs in as demo, checks the heart counts in the profile header, and follows each playlist
     * section's see-all action to its own fragment.
     */
    @Test
    public void myProfileShowsHeartCountsAndSeeAllMovesToThePlaylistSections() throws Exception {
        Activity landing = openMyProfile();
        View header = page();
        // The wait is on the first count because counts fill in after loading. contentEquals
        // compares the CharSequence directly, so styled text also matches.
        host.await(() -> "2 Tracks".contentEquals(((TextView) header.findViewById(R.id.header_metadata1_textview)).getText()));
        assertEquals("1 DJ", ((TextView) header.findViewById(R.id.header_metadata2_textview)).getText().toString());
        assertNotNull(text(header, "Road Trip"));

        click(seeAll("Created Playlists"));
        host.await(() -> shown(landing) instanceof CreatedPlaylistsFragment);
        landing.onBackPressed();
        // The wait runs again after back, and page() is read anew inside seeAll, so the next
        // lookup finds the fragment shown now.
        host.await(() -> shown(landing) instanceof UserProfileFragment && text(page(), "Hearted Playlists") != null);
        click(seeAll("Hearted Playlists"));
        host.await(() -> shown(landing) instanceof HeartedPlaylistsFragment);
    }

    @Test
    public void editProfileSendsNameBioLocationAndACroppedPhoto() throws Exception {
        // Checks that an over-long biography is refused, then sets the name, bio and location,
        // picks and crops a photo, and saves. Finally it waits until the account profile holds an
        // uploaded image URL.
        Activity edit = openEditProfile();
        ShadowActivity shadow = shadowOf(edit);
        ((EditText) edit.findViewById(R.id.displayname_edit)).setText("Demo Renamed");
        // A biography past its limit is refused with a dialog, and the screen stays.
        ((EditText) edit.findViewById(R.id.biography_edit)).setText(new String(new char[780]).replace('\0', 'x'));
        // clickMenuItem returns true when the menu item was found and handled.
        assertTrue(shadow.clickMenuItem(R.id.save_action));
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.error_edit_profile));
        assertFalse(edit.isFinishing());
        // Dismissing this dialog matters, because choosePhotoOption reads the latest dialog and
        // must get the photo options, not this error.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) edit.findViewById(R.id.biography_edit)).setText("Deep cuts only.");
        ((EditText) edit.findViewById(R.id.location_edit)).setText("Hamburg");

        // Choose photo; the picker's answer is the host's part.
        choosePhotoOption(1);
        // The chooser started an activity for result. The shadow records it, and the test answers
        // it with receiveResult.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 300x200 PNG in the cache directory gives the crop screen an image it can load.
        File picked = new File(host.app.getCacheDir(), "picked.png");
        writeImage(new FileOutputStream(picked));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop screen crops it and hands it back.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop intent is opened as a real screen. The host runs for 300 before crop_done is
        // clicked, and the screen's result intent is then forwarded to the edit screen.
        Activity cropScreen = host.open(crop.intent);
        host.runFor(300);
        cropScreen.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        assertTrue(shadow.clickMenuItem(R.id.save_action));
        // Saving finishes the screen at once while the upload goes on, which is why the image URL
        // is waited for separately.
        assertTrue(edit.isFinishing());
        host.await(() -> {
            AbstractProfile saved = app.getMyAccountManager().getProfile();
            return saved.image != null && saved.image.contains("/media/uploads/");
        });
        // The text fields are read only after the image appears in the saved profile.
        AbstractProfile saved = app.getMyAccountManager().getProfile();
        assertEquals("Demo Renamed", saved.display_name);
        assertEquals("Deep cuts only.", saved.biography);
        assertEquals("Hamburg", saved.display_location);
    }

    // A photo taken after the camera permission is granted goes to the crop screen; remove clears it.
    @Test
    public void takePhotoAsksForTheCameraAndRemovePhotoClearsTheImage() throws Exception {
        // Chooses Take photo, grants the camera permission, and checks that the captured file goes
        // to the crop screen. It then chooses Remove, saves, and checks on the server that the
        // image is gone.
        Activity edit = openEditProfile();
        ShadowActivity shadow = shadowOf(edit);
        choosePhotoOption(0);
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // The test grants the permission on the shadow application and then calls
        // onRequestPermissionsResult itself to deliver the grant.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names its output URI. The test writes the image there and returns a
        // null data intent, as a capture with EXTRA_OUTPUT does.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(host.app.getContentResolver().openOutputStream(photo));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen must receive the same file URI that Crop recorded for the capture.
        assertEquals(Crop.lastFileUri, crop.intent.getData());

        choosePhotoOption(2);
        assertTrue(shadow.clickMenuItem(R.id.save_action));
        // The profile is fetched fresh from the server, so the check covers the saved state rather
        // than the local copy.
        host.await(() -> app.getNetworkManager().makeAbsoluteApiCall(host.server.baseUrl() + "/fans/demo", Fan.class).image == null);
    }

    private Activity openEditProfile() throws Exception {
        Activity landing = openMyProfile();
        landing.findViewById(R.id.action_button).performClick();
        host.await(() -> host.current() instanceof EditProfileActivity);
        return host.current();
    }

    /** Taps the photo and picks Take (0), Choose (1) or Remove (2). */
    private void choosePhotoOption(int which) {
        // The item's position and id are both which, matching the dialog's list order: 0 Take, 1
        // Choose, 2 Remove.
        host.current().findViewById(R.id.edit_profile_imageview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /**
     * The stream is closed in finally, even when compress throws.
     */
    private static void writeImage(OutputStream out) throws Exception {
        try {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Sets the skip-login flag so the landing opens directly. Waiting for MusicFragment with
     * "Labels" ensures the landing content is in place before any click.
     */
    private Activity openLanding() throws Exception {
        SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
        Activity landing = host.open(new Intent(host.app, LandingPageActivity.class));
        host.await(() -> host.shown() instanceof MusicFragment && text(host.shown().getView(), "Labels") != null);
        return landing;
    }

    /** Logs in as demo and picks PROFILE in the side menu. */
    private Activity openMyProfile() throws Exception {
        // Logging in happens before the landing opens, so the landing and side menu start in the
        // logged-in state.
        host.loginAs("demo", "demo1234");
        Activity landing = openLanding();
        host.pickInSideMenu(landing, R.string.profile_header_text);
        host.await(() -> shown(landing) instanceof UserProfileFragment && text(page(), "Hearted Playlists") != null);
        return landing;
    }

    /** The see-all action of the section header titled {@code title}. */
    private View seeAll(String title) {
        // The section title and its see-all action share a parent, so the action is looked up from
        // the title's parent.
        return ((View) text(page(), title).getParent()).findViewById(R.id.header_action_textview);
    }

    /**
     * Read anew at each call, so it always returns the view of the fragment the host shows now.
     */
    private View page() {
        return host.shown().getView();
    }
}
