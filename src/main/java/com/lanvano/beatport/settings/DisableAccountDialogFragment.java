/*
 * Confirmation dialog that disables the signed-in account. The Disable button is rewired after
 * show so it starts the disable loader and shows the spinner instead of closing. On a result with
 * no error message, the callback revokes access, opens the login screen and finishes the host
 * activity. Otherwise it shows a failure toast and leaves the dialog open. Cancel keeps the
 * builder's default handling and dismisses the dialog.
 */
package com.lanvano.beatport.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.loaders.DisableAccountLoader;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.login.LoginActivity;
import com.lanvano.beatport.utils.ToastUtils;

public class DisableAccountDialogFragment extends BaseDialogFragment {

    private DisableAccountCallback loaderCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Empty listeners are still needed so the builder creates both buttons.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.disable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setTitle(R.string.disable_account_title)
                .setMessage(R.string.disable_account_message)
                .create();

        loaderCallback = new DisableAccountCallback();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Only the positive button is overridden, so tapping it no longer dismisses the
                // dialog.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null bundle is fine because createLoader needs only the activity and
                        // the application.
                        getLoaderManager().restartLoader(11, null, loaderCallback);
                        startLoading();
                    }
                });
            }
        });
        return dialog;
    }

    class DisableAccountCallback extends ApiAsyncLoaderCallback<DisableAccountLoader.Result> {
        @Override
        protected void handleSuccess(DisableAccountLoader.Result data, boolean recent) {
            handleResult(data, recent);
        }

        protected void handleResult(DisableAccountLoader.Result data, boolean recent) {
            // A null errorMessage counts as success. Access is revoked before the login screen
            // starts, then the current activity is finished.
            if (data.errorMessage == null) {
                ToastUtils.makePositiveToast(getActivity().getString(R.string.Disabled_account), getActivity());
                BeatportApplication.getAccessManager().revokeAccess();
                LoginActivity.startActivity(getActivity());
                getActivity().finish();
            } else {
                ToastUtils.makeNegativeToast(getActivity().getString(R.string.Failed_to_disable_account), getActivity());
            }
            // Runs in both branches, after the activity has been told to finish.
            endLoading();
        }

        @Override
        protected void handleFail(int errorCode) {
            // Only the spinner is hidden; no toast is shown for this path.
            endLoading();
        }

        @Override
        protected Loader<LoaderResult<DisableAccountLoader.Result>> createLoader(int id, Bundle args) {
            return new DisableAccountLoader(getActivity(), (BeatportApplication) getActivity().getApplication());
        }
    }
}
