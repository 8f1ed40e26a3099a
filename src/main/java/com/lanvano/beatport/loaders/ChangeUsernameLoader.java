/*
 * Renames the current user by sending a patched copy of the stored account to the server. The
 * stored data is replaced only when the server echoes back the requested name. Failures become a
 * user-facing errorMessage, and a missing account also revokes access.
 */
package com.lanvano.beatport.loaders;

import android.content.Context;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.models.error.PatchAccountError;
import com.lanvano.beatport.utils.StringUtils;

import java.io.IOException;

public class ChangeUsernameLoader extends ApiAsyncLoader<ChangeUsernameLoader.Result> {

    public class Result {
        public String newUserName;
        public String errorMessage = null;
    }

    private String newUsername;
    private BeatportApplication application;

    public ChangeUsernameLoader(Context context, String newUsername, BeatportApplication application) {
        super(context, LoadStrategy.REFRESH_ONLY);
        this.newUsername = newUsername;
        this.application = application;
    }

    @Override
    protected LoaderResult<Result> load(boolean cacheOnly) {
        LoaderResult<Result> objectLoaderResult = new LoaderResult<Result>();
        Result res = new Result();
        Account storedAccount = application.getMyAccountManager().getAccount();
        // Works on a deep clone so setting the username below leaves the stored account untouched
        // unless the patch succeeds.
        Account account = storedAccount == null ? null : storedAccount.deepClone();
        if (account == null) {
            // Account needed to change the username
            BeatportApplication.getAccessManager().revokeAccess();
            res.errorMessage = getContext().getString(R.string.Could_Not_Change_Username);
            objectLoaderResult.value = res;
            return objectLoaderResult;
        }
        account.username = newUsername;
        try {
            Account patchResult = application.getNetworkManager().patchAccount(account);
            // If the server returns null or a different name, neither newUserName nor errorMessage
            // is set, so the caller receives a Result with both fields null.
            if (patchResult != null && patchResult.username.equals(newUsername)) {
                application.getMyAccountManager().updateAccountData(patchResult, false);
                res.newUserName = newUsername;
            }
        } catch (NetworkException e) {
            // A patch-account error's text is shown only when it is non-empty; otherwise the
            // generic message is used.
            if (e.getError() instanceof PatchAccountError &&
                    StringUtils.isValidNotEmptyString(e.getError().toString())) {
                res.errorMessage = e.getError().toString();
            } else {
                res.errorMessage = getContext().getString(R.string.Could_Not_Change_Username);
            }
        } catch (AccessManager.AccessException | IOException e) {
            res.errorMessage = getContext().getString(R.string.Could_Not_Change_Username);;
        }
        objectLoaderResult.value = res;
        return objectLoaderResult;
    }
}
