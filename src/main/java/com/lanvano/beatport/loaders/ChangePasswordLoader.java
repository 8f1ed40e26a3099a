/*
 * Validates an old and new password locally and, only if they pass, asks the network manager to
 * change the password. Every outcome becomes a Result with a success flag and a user-facing error
 * string. Checks run in a fixed order and stop at the first failure, so only one message is ever
 * reported.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.login.LoginManager;
import com.lanvano.beatport.utils.StringUtils;

import java.io.IOException;

public class ChangePasswordLoader extends ApiAsyncLoader<ChangePasswordLoader.Result> {

    /**
     * A non-static inner class, so each Result is tied to a loader instance.
     */
    public class Result {
        public boolean isSuccessful;
        public String error;
    }

    private BeatportApplication application;
    private NetworkManager networkManager;
    private String oldPassword;
    private String newPassword;

    public ChangePasswordLoader(BeatportApplication application,  String oldPassword, String newPassword) {
        super(application, LoadStrategy.REFRESH_ONLY);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.application = application;
        networkManager = this.application.getNetworkManager();
    }

    @Override
    protected LoaderResult<Result> load(boolean cacheOnly) {
        LoaderResult<Result> objectLoaderResult = new LoaderResult<Result>();
        Result res = new Result();
        res.isSuccessful = false;

        // The order matters. Both fields must be non-empty before the length check runs. For
        // example, old "abc" and new "" reports the missing-field message, not the too-short one.
        if (!(StringUtils.isValidNotEmptyString(oldPassword) && StringUtils.isValidNotEmptyString(newPassword))) {
            res.error = application.getString(R.string.Password_Field_Missing);
        } else if (oldPassword.length() < application.getResources().getInteger(R.integer.password_min)) {
            res.error = String.format(application.getString(R.string.Account_Signup_Password_Too_Short_Format),
                    application.getResources().getInteger(R.integer.password_min));
        } else if (newPassword.equals(oldPassword)) {
            res.error = application.getString(R.string.New_Password_Old_Password);
        } else {
            try {
                // A false answer from the server, with no exception, still gets the generic
                // could-not-change message.
                res.isSuccessful = networkManager.postPasswordChange(oldPassword, newPassword);
                if (!res.isSuccessful) {
                    res.error = application.getString(R.string.Could_Not_Change_Password);
                }
            } catch (IOException e) {
                res.error = application.getString(R.string.Connection_Issue);
            } catch (NetworkException e) {
                // The server's own message is shown only for a login-manager error; any other
                // network error falls back to the generic text.
                if (e.getError() instanceof LoginManager.Error) {
                    res.error = ((LoginManager.Error) e.getError()).message;
                } else {
                    res.error = application.getString(R.string.Could_Not_Change_Password);
                }
            }
        }
        // Value is set on every path, so callers read isSuccessful and error rather than
        // errorCode.
        objectLoaderResult.value = res;
        return objectLoaderResult;
    }
}
