/*
 * Dialog that changes the account password. onCreateDialog inflates two fields and builds an
 * AlertDialog. Once the dialog is shown, it replaces the Save handler so a tap restarts the
 * password loader and shows the spinner instead of closing the dialog. PasswordCallback reads both
 * fields when the loader is created. It dismisses the dialog on success and otherwise shows the
 * server error under the new-password field.
 */
package com.lanvano.beatport.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.loaders.ChangePasswordLoader;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.ToastUtils;
import com.lanvano.beatport.widgets.StyledEditText;

public class ChangePasswordDialogFragment extends BaseDialogFragment {
    public static String TAG = ChangePasswordDialogFragment.class.getSimpleName();

    @Bind(R.id.current_password) StyledEditText mOldPassword;
    @Bind(R.id.new_password) StyledEditText mNewPassword;

    /**
     * One callback per fragment, reused on every Save tap.
     */
    private PasswordCallback loaderCallback = new PasswordCallback();
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.settings_update_password_dialog,null,false);
        ButterKnife.bind(this, dialogView);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(R.string.Save, new EmptyClickListener())
                .setNegativeButton(android.R.string.cancel, new EmptyClickListener())
                .setTitle(R.string.Settings_Password).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The click handlers are replaced in onShow because the buttons only exist once
                // the dialog is shown. This also keeps Save from dismissing the dialog
                // automatically.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // restartLoader discards any earlier result, so each tap sends a new
                        // request with the current field text.
                        getLoaderManager().restartLoader(12, null, loaderCallback);
                        startLoading();
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.setImeVisibility(v, false);
                        dismissAllowingStateLoss();
                    }
                });
            }
        });

        // Focusing the old-password field and requesting a visible soft input opens the keyboard
        // as soon as the dialog appears.
        mOldPassword.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    class PasswordCallback extends ApiAsyncLoaderCallback<ChangePasswordLoader.Result> {
        @Override
        protected void handleSuccess(ChangePasswordLoader.Result data, boolean recent) {
            handleResult(data, recent);
        }

        /**
         * Hides the spinner first. A successful result shows a toast, hides the keyboard and
         * closes the dialog. A failed one leaves the dialog open with data.error under the
         * new-password field.
         */
        protected void handleResult(ChangePasswordLoader.Result data, boolean recent) {
            endLoading();
            if(data.isSuccessful){
                ToastUtils.makePositiveToast(getString(R.string.Successfully_Update_Password), getActivity());
                KeyboardUtils.setImeVisibility(mNewPassword, false);
                dismissAllowingStateLoss();
            }else{
                mNewPassword.displayError(data.error);
            }
        }

        @Override
        protected void handleFail(int errorCode) {
            endLoading();
        }

        @Override
        protected Loader<LoaderResult<ChangePasswordLoader.Result>> createLoader(int id, Bundle args) {
            // The new password is passed before the old one. Both are read when the loader is
            // created, not when the dialog was built.
            return new ChangePasswordLoader((BeatportApplication)getActivity().getApplication(), mNewPassword.getEditTextView().getText().toString(), mOldPassword.getEditTextView().getText().toString());
        }
    }
}
