/*
 * Dialog that changes the account username. As the user types, a validating text watcher shows or
 * clears errors on the field. A name that matches the stored one, ignoring case, never shows an
 * error and closes the dialog on Save without any request. Any other name is put in a Bundle and
 * passed to loader 11. UsernameCallback builds the loader from that Bundle, closes the dialog when
 * the server returns the new name, and otherwise shows the server's error message.
 */
package com.lanvano.beatport.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.loaders.ChangeUsernameLoader;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.login.LoginFragments.UsernameValidateTextWatcher;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.ToastUtils;
import com.lanvano.beatport.widgets.StyledEditText;

public class ChangeUsernameDialogFragment extends BaseDialogFragment {

    private static final String TAG = ChangeUsernameDialogFragment.class.getSimpleName();
    /**
     * Bundle key that carries the typed username from the Save handler to createLoader.
     */
    private static final String USERNAME_PARAMS_KEY = "SETTINGS_USERNAME_PARAMS";

    @Bind(R.id.username)
    StyledEditText mEditText;

    private UsernameCallback loaderCallback;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.settings_update_username_dialog, null, false);

        ButterKnife.bind(this, dialogView);

        Account account = getBaseActivity().getBeatportApplication().getMyAccountManager().getAccount();
        // With no account, username is null and every isOldUsername check below is false.
        final String username = account != null ? account.username : null;

        mEditText.getEditTextView().addTextChangedListener(
                new UsernameValidateTextWatcher(this,
                        new UsernameValidateTextWatcher.Listener() {
                            @Override
                            public void onChange(UsernameValidateTextWatcher.ResponseType responseType, String message) {
                                // Example: the stored name is "DJ_Max" and the user types
                                // "dj_max". isOldUsername is true, so errors are cleared even if
                                // the watcher reports the name as taken.
                                boolean isOldUsername = username != null && username.equalsIgnoreCase(mEditText.getEditTextView().getText().toString());
                                if (responseType == UsernameValidateTextWatcher.ResponseType.UsernameAvailable || responseType == UsernameValidateTextWatcher.ResponseType.UnknownAvailability || isOldUsername) {
                                    mEditText.clearErrors();
                                } else {
                                    mEditText.displayError(message);
                                }
                            }
                        }));

        // Created here rather than at the field, so each new dialog gets a new callback.
        loaderCallback = new UsernameCallback();

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(R.string.Save, new EmptyClickListener())
                .setNegativeButton(android.R.string.cancel, new EmptyClickListener())
                .setTitle(R.string.Account_Change_Username_Settings_Title).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same case-insensitive comparison as in the watcher. An unchanged
                        // name just closes the dialog.
                        boolean isOldUsername = username != null && username.equalsIgnoreCase(mEditText.getEditTextView().getText().toString());
                        if (!isOldUsername) {
                            // Capacity 1, since the bundle holds only the username.
                            Bundle bundle = new Bundle(1);
                            bundle.putString(USERNAME_PARAMS_KEY, mEditText.getEditTextView().getText().toString());

                            getLoaderManager().restartLoader(11, bundle, loaderCallback);
                            startLoading();
                        } else {
                            closeDialog(v);
                        }
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog(v);
                    }
                });
            }
        });

        mEditText.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Hides the keyboard before dismissing. dismissAllowingStateLoss does not throw if the
     * fragment state has already been saved.
     */
    private void closeDialog(View v) {
        KeyboardUtils.setImeVisibility(v, false);
        dismissAllowingStateLoss();
    }

    class UsernameCallback extends ApiAsyncLoaderCallback<ChangeUsernameLoader.Result> {
        @Override
        protected void handleSuccess(ChangeUsernameLoader.Result data, boolean recent) {
            handleResult(data, recent);
        }

        protected void handleResult(ChangeUsernameLoader.Result data, boolean recent) {

            // Success is signalled by a non-null newUserName. The spinner is hidden after either
            // branch, including after dismissal.
            if (data.newUserName != null) {
                ToastUtils.makePositiveToast(getResources().getString(R.string.Successfully_Update_Username, data.newUserName), getActivity());
                KeyboardUtils.setImeVisibility(mEditText, false);
                dismissAllowingStateLoss();
            } else {
                mEditText.displayError(data.errorMessage);
            }

            endLoading();
        }

        @Override
        protected void handleFail(int errorCode) {
            endLoading();
        }

        @Override
        protected Loader<LoaderResult<ChangeUsernameLoader.Result>> createLoader(int id, Bundle args) {
            // A missing bundle passes a null username to the loader.
            String key = args != null ? args.getString(USERNAME_PARAMS_KEY) : null;
            return new ChangeUsernameLoader(getActivity(), key, (BeatportApplication) getActivity().getApplication());
        }
    }
}
