/*
 * Tests playlist features end to end: playlists are opened through deep-link intents, and the test
 * drives the sound rows' popup menus, the picker, create and rename dialogs, and the options menu.
 * Results are read back from the stub server through the app's network manager inside
 * host.background. Helpers find a row by sound key among the laid-out children, wait for a showing
 * DialogFragment of a given class, and click AlertDialog buttons, stepping the host after each
 * action. The tall screen qualifier on the class keeps every row laid out, which row needs,
 * because it only searches the list's child views.
 */
package com.lanvano.beatport.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.collection.CollectionFragment;
import com.lanvano.beatport.host.HostTest;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.metadata.ListMetadata;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.tripwire.TripwireActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lanvano.beatport.host.Views.click;
import static com.lanvano.beatport.host.Views.keys;
import static com.lanvano.beatport.host.Views.shown;
import static com.lanvano.beatport.host.Views.text;
import static com.lanvano.beatport.host.Views.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding tracks to playlists, creating, renaming, editing and deleting them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp") // tall enough for every row to be laid out
public class PlaylistTest extends HostTest {

    @Test
    public void addToPlaylistSendsGuestsToTheTripwireAndShowsAddedDuplicateAndFull() throws Exception {
        CollectionFragment mixes = open("new_mixes");
        // As a guest, the add action leads to the tripwire screen instead of the picker.
        assertTrue(popup(mixes, "1010").performIdentifierAction(R.id.add_to_playlist, 0));
        host.await(() -> host.current() instanceof TripwireActivity);

        host.loginAs("demo", "demo1234");
        mixes = open("new_mixes");
        addThroughDialog(mixes, "1010", "Late Night");
        host.await(() -> toast().endsWith("was added to Late Night"));
        // Server list 2001 now ends with the added track.
        assertEquals(Arrays.asList("1001", "1007", "1010"), itemsAtServer("2001"));

        addThroughDialog(mixes, "1010", "Late Night");
        host.await(() -> toast().equals(app.getString(R.string.playlist_song_duplicate)));
        // After the duplicate message the picker is still showing, so it is closed with its
        // negative button before the next add.
        clickButton(dialogFragment(AddSoundToPlaylistDialogFragment.class).getDialog(), AlertDialog.BUTTON_NEGATIVE);
        // With the cap set to 3, list 2001, which now holds three tracks, rejects 1009.
        host.server.setMaxListItems(3);
        addThroughDialog(mixes, "1009", "Late Night");
        host.await(() -> toast().equals(app.getString(R.string.playlist_max_size)));
    }

    @Test
    public void aPlaylistCreatedWhileAddingGetsTheTrackAndShowsInTheCreatedTab() throws Exception {
        host.loginAs("demo", "demo1234");
        // The Created tab's fragment is taken before the add; the final wait checks that the new
        // playlist appears in that same fragment's list.
        CreatedPlaylistsFragment created = openTab(R.string.created_playlist_header_text, CreatedPlaylistsFragment.class);
        CollectionFragment mixes = open("new_mixes");
        // Picking the create row opens CreatePlaylistDialogFragment instead of adding to an
        // existing playlist.
        addThroughDialog(mixes, "1010", app.getString(R.string.Create_new_playlist));
        CreatePlaylistDialogFragment create = dialogFragment(CreatePlaylistDialogFragment.class);
        ((EditText) create.getDialog().findViewById(R.id.displayname_edit)).setText("Gym");
        clickButton(create.getDialog(), AlertDialog.BUTTON_POSITIVE);
        host.await(() -> toast().endsWith("was added to Gym"));
        host.await(() -> text(created.getListView(), "Gym") != null);
    }

    @Test
    public void addToLastPlaylistAddsTheNextTrackToTheSamePlaylist() throws Exception {
        host.loginAs("demo", "demo1234");
        CollectionFragment mixes = open("new_mixes");
        addThroughDialog(mixes, "1010", "Road Trip");
        host.await(() -> toast().endsWith("was added to Road Trip"));
        Menu menu = popup(mixes, "1009");
        // After an add, the popup's shortcut is titled with the playlist used last.
        assertEquals("Add to Road Trip", menu.findItem(R.id.add_to_last_playlist).getTitle().toString());
        assertTrue(menu.performIdentifierAction(R.id.add_to_last_playlist, 0));
        // The shortcut appends 1009 after the 1010 added just before.
        host.await(() -> itemsAtServer("2003").equals(Arrays.asList("1004", "1006", "1010", "1009")));
    }

    @Test
    public void renameAndMakePublicFromTheMenuReachTheServer() throws Exception {
        host.loginAs("demo", "demo1234");
        open("2001");
        renameTo("Later Night");
        // The new title is read from the server's list metadata, not from the screen.
        host.await(() -> "Later Night".equals(listAtServer("2001").getMetadata().getTitle(app)));

        assertTrue(menu().performIdentifierAction(R.id.action_toggle_public, 0));
        host.await(() -> ((ListMetadata) listAtServer("2001").getMetadata()).isPublic);
        // Making the list public leaves the new title in place.
        assertEquals("Later Night", listAtServer("2001").getMetadata().getTitle(app));
    }

    @Test
    public void aTrackRemovedInEditModeIsGoneAtTheServerAfterSave() throws Exception {
        host.loginAs("demo", "demo1234");
        CollectionFragment lateNight = open("2001");
        host.await(() -> menu().findItem(R.id.action_edit_playlist) != null);
        assertTrue(menu().performIdentifierAction(R.id.action_edit_playlist, 0));
        host.step();
        // In edit mode each row has a delete button; removing 1001 at first changes only the local
        // adapter.
        row(lateNight, "1001").findViewById(R.id.delete_button).performClick();
        host.await(() -> keys(lateNight.getListView().getAdapter()).equals(Arrays.asList("1007")));
        assertTrue(menu().performIdentifierAction(R.id.action_save, 0));
        // The server reflects the removal only after save.
        host.await(() -> itemsAtServer("2001").equals(Arrays.asList("1007")));
    }

    @Test
    public void createdAndHeartedTabsListMyPlaylistsAndALongPressDeletesOne() throws Exception {
        host.loginAs("demo", "demo1234");
        CreatedPlaylistsFragment created = openTab(R.string.created_playlist_header_text, CreatedPlaylistsFragment.class);
        // The Created tab lists 2003 before 2001.
        host.await(() -> keys(created.getListAdapter()).equals(Arrays.asList("2003", "2001")));
        delete(created, "Late Night");
        assertEquals(Arrays.asList("2003"), keys(created.getListAdapter()));
        // The server's list of the account's playlists shrinks to one after the delete.
        assertEquals(1, atServer("/accounts/_me/lists/sounds", ListReferenceCollection.class).getItems().size());

        HeartedPlaylistsFragment hearted = openTab(R.string.hearted_playlist_header_text, HeartedPlaylistsFragment.class);
        host.await(() -> keys(hearted.getListAdapter()).equals(Arrays.asList("staff_picks")));
    }

    // The playlist remembered for "Add to …"
    @Test
    public void theLastPlaylistShortcutFollowsARenameAndGoesWithADelete() throws Exception {
        host.loginAs("demo", "demo1234");
        CollectionFragment mixes = open("new_mixes");
        addThroughDialog(mixes, "1010", "Late Night");
        host.await(() -> toast().endsWith("was added to Late Night"));
        open("2001");
        renameTo("Later Night");
        // The remembered last playlist takes the new name after a rename of that playlist.
        host.await(() -> "Later Night".equals(app.getPlaylistManager().getLastPlaylistName()));
        assertEquals("Add to Later Night", popup(mixes, "1009").findItem(R.id.add_to_last_playlist).getTitle().toString());

        delete(openTab(R.string.created_playlist_header_text, CreatedPlaylistsFragment.class), "Later Night");
        // Once that playlist is deleted, the shortcut item is hidden rather than removed.
        assertFalse(popup(mixes, "1009").findItem(R.id.add_to_last_playlist).isVisible());
    }

    /** Renames the shown playlist through its menu. */
    private void renameTo(String name) throws Exception {
        host.await(() -> menu().findItem(R.id.action_rename_playlist) != null);
        assertTrue(menu().performIdentifierAction(R.id.action_rename_playlist, 0));
        // Steps the host so the rename dialog can appear before it is looked up.
        host.step();
        RenamePlaylistDialogFragment rename = dialogFragment(RenamePlaylistDialogFragment.class);
        ((EditText) rename.getDialog().findViewById(R.id.displayname_edit)).setText(name);
        clickButton(rename.getDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Long-presses the playlist's row and confirms the delete. */
    private void delete(CreatedPlaylistsFragment created, String name) throws Exception {
        host.await(() -> text(created.getListView(), name) != null);
        View row = text(created.getListView(), name);
        while (!row.isLongClickable()) row = (View) row.getParent();
        assertTrue(row.performLongClick());
        host.step();
        // The confirmation is the most recently shown dialog.
        clickButton(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        host.await(() -> text(created.getListView(), name) == null);
    }

    /** Opens the main screen and the side menu's row with the given label. */
    private <T extends BasePlaylistListFragment> T openTab(int label, Class<T> tab) throws Exception {
        // Reuses the main screen when it is already current, instead of opening another one.
        Activity landing = host.current() instanceof LandingPageActivity ? host.current()
                : host.open(new Intent(app, LandingPageActivity.class));
        host.pickInSideMenu(landing, label);
        // Waits both for the right fragment type and for its view to exist, since getListView
        // needs the view.
        host.await(() -> tab.isInstance(shown(landing)) && shown(landing).getView() != null);
        return tab.cast(shown(landing));
    }

    /** The sound's overflow menu, then "Add to playlist", then the picker's row with the given text. */
    private void addThroughDialog(CollectionFragment fragment, String soundId, String playlistRow) throws Exception {
        assertTrue(popup(fragment, soundId).performIdentifierAction(R.id.add_to_playlist, 0));
        host.step();
        AddSoundToPlaylistDialogFragment picker = dialogFragment(AddSoundToPlaylistDialogFragment.class);
        // The picker's rows load asynchronously, so it waits for the requested text.
        host.await(() -> text(picker.getDialog().getWindow().getDecorView(), playlistRow) != null);
        click(text(picker.getDialog().getWindow().getDecorView(), playlistRow));
    }

    private Menu popup(CollectionFragment fragment, String soundId) throws Exception {
        // The row's overflow button opens a PopupMenu; the latest one Robolectric saw is returned.
        row(fragment, soundId).findViewById(R.id.extra_options_menu).performClick();
        host.step();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private View row(CollectionFragment fragment, String soundId) {
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Converts a child index to an adapter position. Example: with position 3 first
            // visible, child 2 is position 5. Items that are not ComplexPresentationItem are
            // skipped.
            int position = list.getFirstVisiblePosition() + i;
            Object item = list.getItemAtPosition(position);
            if (item instanceof ComplexPresentationItem && soundId.equals(((ComplexPresentationItem) item).object.getKey())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(soundId);
    }

    private <T extends DialogFragment> T dialogFragment(Class<T> cls) throws Exception {
        List<T> found = new ArrayList<>();
        host.await(() -> {
            for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
                // The first showing match is stored, and add's true result ends the wait.
                if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return found.add(cls.cast(f));
            }
            return false;
        });
        return found.get(0);
    }

    private void clickButton(Dialog dialog, int which) throws Exception {
        // performClick returns true only if a click listener ran.
        assertTrue(((AlertDialog) dialog).getButton(which).performClick());
        host.step();
    }

    /** Opens a playlist the way a link to it does. */
    private CollectionFragment open(String playlistId) throws Exception {
        Activity activity = host.open(CollectionActivity.createViewPlaylistCollectionFromDeepLinkIntent(app, playlistId));
        CollectionFragment fragment = (CollectionFragment) shown(activity);
        // Waits until the adapter has at least one key, so row lookups find something.
        host.await(() -> !keys(fragment.getListView().getAdapter()).isEmpty());
        return fragment;
    }

    private Menu menu() {
        return shadowOf(host.current()).getOptionsMenu();
    }

    private <T extends BeatportCollection> T atServer(String path, Class<T> cls) throws Exception {
        // Builds an absolute URL from the stub's base and fetches through host.background.
        return host.background(() -> app.getNetworkManager().getBeatportCollection(host.server.baseUrl() + path, false, 0, null, cls));
    }

    private SoundCollection listAtServer(String id) throws Exception {
        return atServer("/lists/sounds/" + id, SoundCollection.class);
    }

    private List<String> itemsAtServer(String id) throws Exception {
        List<String> keys = new ArrayList<>();
        // Keys in the server's order, so callers can compare exact sequences.
        for (Sound sound : listAtServer(id).getItems()) keys.add(sound.getKey());
        return keys;
    }

}
