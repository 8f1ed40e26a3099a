/*
 * Turns off public visibility of the signed-in account by setting is_public to false, sending the
 * changed account to the server, and storing any account the server returns in the account
 * manager. Failures are reported through Result.errorMessage instead of being thrown.
 */
package com.lanvano.beatport.loaders;

import android.content.Context;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.models.Account;

import java.io.IOException;

/**
 * Request to disable access of existing user
 * 
 */
public class DisableAccountLoader extends
		ApiAsyncLoader<DisableAccountLoader.Result> {

	private BeatportApplication application;

	public DisableAccountLoader(Context context,
			BeatportApplication application) {
		super(context, LoadStrategy.REFRESH_ONLY);
		this.application = application;
	}

	@Override
	protected LoaderResult<Result> load(boolean fromCache) {
		LoaderResult<Result> response = new LoaderResult<Result>();
		Result result = new Result();
		Account currentAccount = application.getMyAccountManager().getAccount();
		// With no account there is nothing to patch, so access is revoked and a response with no
		// value is returned.
		if (currentAccount == null) {
			BeatportApplication.getAccessManager().revokeAccess();
			// error occurred, unable to recover
			return response;
		}
		// mark the account as no longer public
		currentAccount.is_public = false;
		try {
			Account updatedAccount = application.getNetworkManager()
					.patchAccount(currentAccount);
			// Only a non-null reply is written back to the account manager.
			if (updatedAccount != null) {
				application.getMyAccountManager().updateAccountData(
						updatedAccount, false);
			}
		} catch (AccessManager.AccessException | NetworkException | IOException e) {
			// The error text is kept on the Result, and response.value is still set, so a caller
			// can tell a failed request apart from the no-account case, where value stays null.
			result.errorMessage = e.getMessage();
		}
		response.value = result;
		return response;
	}

	public class Result {
		public String errorMessage;
	}

}
