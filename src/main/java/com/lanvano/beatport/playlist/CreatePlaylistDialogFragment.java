/*
 * Builds an AlertDialog with a name field and a public switch, and creates the playlist through a
 * loader when Create is pressed. The text watcher and onShow keep Create enabled only for a
 * non-blank name; createPlaylist sets the creating flag, restarts the loader with the name and
 * public flag, shows loading and disables Create. CreatePlaylistCallback acts only while creating
 * is set: success notifies the bus and listener and dismisses, failure re-enables Create and shows
 * a toast. The Cancel button, back and an outside touch all report through notifyCancel.
 */
package com.lanvano.beatport.playlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.loaders.CreatePlaylistLoader;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.settings.BaseDialogFragment;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.ToastUtils;

/**
 * Dialog for creating a playlist from a name and the public switch of the create-playlist layout.
 * The new playlist goes to the OnCreatedPlaylistListener, and a CreatedPlaylistEvent is posted on
 * the app bus so the playlist tabs reload.
 */
public class CreatePlaylistDialogFragment extends BaseDialogFragment {

    private static final String TAG = CreatePlaylistDialogFragment.class.getSimpleName();
    /**
     * Bundle keys written by createPlaylist and read back by createLoader.
     */
    private static final String NAME_KEY = "PLAYLIST_NAME";
    private static final String PUBLIC_KEY = "PLAYLIST_PUBLIC";

    private EditText mTitleEditText;
    private View mPublicSwitch;

    private OnCreatedPlaylistListener createdPlaylistListener;
    private OnCancelListener cancelListener;
    private AlertDialog dialog;
    /**
     * One callback instance serves every restart of the create loader.
     */
    private CreatePlaylistCallback loaderCallback = new CreatePlaylistCallback();
    /**
     * True while a create request runs; a loader hands its last result back when the dialog starts
     * again, and only the answer to a running request is acted on.
     */
    private boolean creating = false;

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog supplies the container.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.create_playlist_dialog, null, false);
        mTitleEditText = ButterKnife.findById(view, R.id.displayname_edit);
        mPublicSwitch = ButterKnife.findById(view, R.id.public_switch);
        // Each edit of the name re-runs the enable check on Create.
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePositiveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // As in the rename dialog, the builder buttons get do-nothing listeners and the real
        // handlers are set in onShow, so a click does not dismiss the dialog by itself.
        dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.Create_playlist_button, new EmptyClickListener())
                .setNegativeButton(android.R.string.cancel, new EmptyClickListener())
                .setTitle(R.string.Create_new_playlist)
                .create();

        // The dialog's buttons exist only once it is shown, so the real handlers are attached
        // here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createPlaylist();
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.setImeVisibility(v, false);
                        // A dismiss does not reach onCancel, so the cancel is reported here.
                        notifyCancel();
                        // Allowing state loss lets the dismiss go through even after the activity
                        // saved its state.
                        dismissAllowingStateLoss();
                    }
                });
                // Sets the first state of Create, disabled while the name is empty.
                updatePositiveButton();
            }
        });

        // An outside touch cancels the dialog and so reaches onCancel.
        dialog.setCanceledOnTouchOutside(true);
        mTitleEditText.requestFocus();
        // Focus in the name field and this input mode open the keyboard with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Started is tracked here; notifyCancel and the callback track Canceled and Finished.
        AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.CreatedPlaylist_Started);
        return dialog;
    }

    /**
     * Back and a touch outside the dialog cancel it.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        notifyCancel();
    }

    private void createPlaylist() {
        // Trimmed first, so "  Mix  " is sent as "Mix" and a name of spaces only starts nothing.
        String name = mTitleEditText.getText().toString().trim();
        if (StringUtils.isValidNotEmptyString(name)) {
            Bundle bundle = new Bundle(2);
            bundle.putString(NAME_KEY, name);
            bundle.putBoolean(PUBLIC_KEY, isPublicChecked());
            // Set before the loader starts, so its answer passes the callback's check.
            creating = true;
            // Restarting drops any earlier create loader under this id, so each press starts a new
            // request.
            getLoaderManager().restartLoader(15, bundle, loaderCallback);
            startLoading();
            // Kept disabled while the request runs so a second press cannot start another;
            // handleFail re-enables it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    private boolean isPublicChecked() {
        // A switch view that is not Checkable counts as private.
        return mPublicSwitch instanceof Checkable && ((Checkable) mPublicSwitch).isChecked();
    }

    /**
     * Create is enabled only for a name that is not blank; before the dialog is shown getButton
     * returns null and nothing changes.
     */
    private void updatePositiveButton() {
        if (dialog != null && mTitleEditText != null) {
            final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setEnabled(StringUtils.isValidNotEmptyString(mTitleEditText.getText().toString().trim()));
            }
        }
    }

    /**
     * Shared by the Cancel button and onCancel, so every cancel is tracked and reported once per
     * path.
     */
    private void notifyCancel() {
        AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.CreatedPlaylist_Canceled);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void setOnCreatedPlaylistListener(OnCreatedPlaylistListener listener) {
        this.createdPlaylistListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public interface OnCreatedPlaylistListener {
        void onCreatedPlaylist(SoundCollection createdPlaylist);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    class CreatePlaylistCallback extends ApiAsyncLoaderCallback<SoundCollection> {

        @Override
        protected void handleSuccess(SoundCollection createdPlaylist, boolean fromCache) {
            if (!creating) {
                return;
            }
            // Cleared first so the same result handed back later is ignored.
            creating = false;
            endLoading();
            AnalyticsManager.getInstance().trackPlaylistAction(AnalyticsManager.PlaylistAction.CreatedPlaylist_Finished);
            // Other screens listen on the bus and reload their lists.
            getBeatportApplication().getBus().post(new CreatedPlaylistEvent());
            if (createdPlaylistListener != null) {
                createdPlaylistListener.onCreatedPlaylist(createdPlaylist);
            }
            // The keyboard is hidden before the dialog goes away.
            KeyboardUtils.setImeVisibility(mTitleEditText, false);
            dismissAllowingStateLoss();
        }

        @Override
        protected void handleFail(int errorCode) {
            if (!creating) {
                return;
            }
            creating = false;
            endLoading();
            // Create is enabled again if the name is still valid, so the user can retry.
            updatePositiveButton();
            // No activity means the fragment is detached; the toast is skipped.
            if (getActivity() != null) {
                ToastUtils.makeNegativeToast(getActivity().getString(R.string.Create_playlist_failed), getActivity());
            }
        }

        @Override
        protected Loader<LoaderResult<SoundCollection>> createLoader(int id, Bundle args) {
            // Reads the same keys that createPlaylist put into the bundle.
            return new CreatePlaylistLoader(getBeatportApplication(), args.getString(NAME_KEY), args.getBoolean(PUBLIC_KEY));
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }
    }
}
