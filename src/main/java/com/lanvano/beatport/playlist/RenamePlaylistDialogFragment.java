/*
 * Shows a rename dialog filled in with a playlist's current name and hands the edited name to an
 * OnRenameListener when the rename button is pressed. Typed text flows through
 * onPlaylistNameChanged into currentName, and currentName decides whether the positive button is
 * enabled. The button click listeners are replaced once the dialog is shown, so each button
 * controls how the dialog closes.
 */
package com.lanvano.beatport.playlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.lanvano.beatport.R;
import com.lanvano.beatport.settings.BaseDialogFragment;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.StringUtils;

public class RenamePlaylistDialogFragment extends BaseDialogFragment {

    private static final String TAG = RenamePlaylistDialogFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the starting name for onCreateDialog to read.
     */
    private static final String OLD_NAME_KEY = "OLDNAME";
    @Bind(R.id.displayname_edit)
    EditText mTitleExitText;
    @Bind(R.id.public_switch)
    View mPublicSwitch;

    @Nullable
    private String currentName = null;

    private OnRenameListener listener;
    /**
     * Kept so the show listener and updatePositiveButton can reach the dialog's buttons.
     */
    private AlertDialog dialog;

    public static RenamePlaylistDialogFragment newInstance(String currentName) {
        RenamePlaylistDialogFragment fragment = new RenamePlaylistDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(OLD_NAME_KEY, currentName);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reuses the playlist-creation layout; the public switch it contains is hidden just below.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.create_playlist_dialog, null, false);
        // Binding must come before the setText call below, because the TextWatcher attached here
        // is what turns the prefilled name into currentName.
        ButterKnife.bind(this, view);
        mPublicSwitch.setVisibility(View.GONE);

        dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.Rename, new EmptyClickListener())
                .setNegativeButton(android.R.string.cancel, new EmptyClickListener())
                .setTitle(R.string.Rename_playlist)
                .create();

        // The dialog's buttons exist only once it is shown, so their click listeners are swapped
        // in here. These replace the placeholder listeners given to the builder and the dialog's
        // own click handling.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                RenamePlaylistDialogFragment.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyNameUpdated();
                        KeyboardUtils.setImeVisibility(view, false);
                        // State-loss-tolerant dismissal lets the click close the dialog even after
                        // the host has saved its state.
                        dismissAllowingStateLoss();
                    }
                });
                RenamePlaylistDialogFragment.this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.setImeVisibility(view, false);
                        dismissAllowingStateLoss();
                    }
                });
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        // Must run after the dialog field is assigned, since setText fires onPlaylistNameChanged
        // and updatePositiveButton reads dialog. The button does not exist yet at this point,
        // which is why updatePositiveButton checks for null.
        mTitleExitText.setText(getArguments().getString(OLD_NAME_KEY));
        mTitleExitText.requestFocus();

        // Opens the keyboard with the dialog so the focused name field can be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    private void notifyNameUpdated() {
        if (listener != null) {
            // The listener gets the raw field text; nothing is trimmed here.
            listener.onNameUpdated(mTitleExitText.getText().toString());
        }
    }

    @Override
    public void onStart() {
        // super.onStart() is where DialogFragment shows the dialog, so the positive button exists
        // by the time its enabled state is set below. Without this call, the state computed for a
        // prefilled name would never reach the button.
        super.onStart();
        updatePositiveButton();
    }

    @OnTextChanged(R.id.displayname_edit)
    public void onPlaylistNameChanged(CharSequence name) {
        currentName = name.toString();
        updatePositiveButton();
    }

    private void updatePositiveButton() {
        final boolean isNotEmpty = StringUtils.isValidNotEmptyString(currentName);
        // getButton returns null before the dialog is shown, as happens when setText fires during
        // onCreateDialog.
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        if (positiveButton != null)
            positiveButton.setEnabled(isNotEmpty);
    }

    public OnRenameListener getOnRenameListener() {
        return listener;
    }

    public void setOnRenameListener(OnRenameListener listener) {
        this.listener = listener;
    }

    public interface OnRenameListener {
        void onNameUpdated(String newName);
    }
}
