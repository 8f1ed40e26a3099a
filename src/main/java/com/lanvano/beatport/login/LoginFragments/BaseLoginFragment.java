package com.lanvano.beatport.login.LoginFragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseFragment;
import com.lanvano.beatport.login.LoginManager;

/**
 * Base of the login flow's screens: gives them the login manager, a default error display and the
 * dialog that lets the user leave a flow that has already signed in.
 */
public class BaseLoginFragment extends BaseFragment {

    public LoginManager getLoginManager() {
        return getBeatportApplication().getLoginManager();
    }

    /**
     * Called by LoginActivity with an error for the shown screen. By default the message is shown
     * as a toast; screens that mark their fields override this.
     */
    public void onError(LoginManager.Error error) {
        // The error can arrive after the fragment has been detached.
        if (getActivity() == null) {
            return;
        }
        // A null error, or an error without a message, shows the generic error title.
        String message = (error != null && error.message != null)
                ? error.message
                : getString(R.string.Notification_ErrorTitle);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether to leave the login flow. "Yes" cancels the login, which revokes the access
     * already granted and takes the flow back to the intro; "no" only dismisses the dialog.
     */
    protected void showCancelDialog() {
        // Needs an attached fragment, since the dialog is built on the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.login_cancel_title)
                .setMessage(R.string.login_cancel_message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getLoginManager().cancelLogin();
            }
        });
        // A null listener means "no" only dismisses the dialog.
        builder.setNegativeButton(android.R.string.no, null);
        builder.create().show();
    }
}
