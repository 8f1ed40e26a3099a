/*
 * Delivers the current account's profile by listening to the account manager rather than doing its
 * own background load. The constructor asks the manager to refresh the account and registers this
 * loader as a listener. Each callback wraps the profile, or nothing on failure, in a LoaderResult
 * and delivers it, until abandoning the loader removes the listener.
 */
package com.lanvano.beatport.loaders;

import android.support.v4.content.Loader;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.profile.MyAccountManager;

public class UserProfileLoader extends Loader<LoaderResult<AbstractProfile>> implements MyAccountManager.ProfileChangeListener {
    private final MyAccountManager accountManager;

    public UserProfileLoader(BeatportApplication application) {
        super(application);
        this.accountManager = application.getMyAccountManager();
        // Registration starts at construction rather than in onStartLoading.
        accountManager.refreshAccountAndAddListener(UserProfileLoader.this);
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        accountManager.removeListener(UserProfileLoader.this);
    }

    @Override
    public void onProfileLoaded(Account account) {
        LoaderResult<AbstractProfile> result = new LoaderResult<>();
        result.value = account.profile;
        result.finished = true;

        deliverResult(result);
    }

    @Override
    public void onProfileFailed(Exception e) {
        LoaderResult<AbstractProfile> result = new LoaderResult<>();
        // A failure delivers an empty result: value null, errorCode 0 and finished true by
        // default, and the exception itself is not passed on.
        deliverResult(result);
    }
}
