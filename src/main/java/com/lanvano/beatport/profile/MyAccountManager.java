/*
 * Keeps the signed-in user's Account cached in memory and in shared preferences and refreshes it
 * from the "/accounts/_me" endpoint. It also pushes local edits to the server and tells weakly
 * held ProfileChangeListeners about each load or failure on the UI thread. Network work runs on a
 * single-thread executor, so queued updates and refreshes run one at a time in the order they were
 * submitted. deleteContent swaps that executor for a new one and clears the account, and fetches
 * started on the old executor then discard their results. A connection-bus handler resends edits
 * flagged needsSync once the device is connected again.
 */
package com.lanvano.beatport.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.executors.ExecutorFactory;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.ThreadUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyAccountManager {

    private static final String TAG = MyAccountManager.class.getSimpleName();

    /**
     * Registered on the connection bus through registerConnectionListener.
     */
    protected ConnectionStatusEventHandler mConnectionStatusEventHandler;
    private Context context;
    private NetworkManager networkManager;
    /**
     * Weak references let listeners be collected without removing themselves, and dead entries are
     * pruned before each notification. The copy-on-write list tolerates removal while another
     * thread is iterating over it.
     */
    private List<WeakReference<ProfileChangeListener>> profileListeners = new CopyOnWriteArrayList<>();
    private Account account;
    /**
     * Replaced by deleteContent; fetchAccount compares against the instance that was current when
     * the fetch was submitted.
     */
    private ExecutorService executor;

    public MyAccountManager(Context context, NetworkManager networkManager) {
        this(context, networkManager, Executors.newSingleThreadExecutor());
    }

    public MyAccountManager(Context context, NetworkManager networkManager, ExecutorService executor) {
        this.context = context;
        this.networkManager = networkManager;
        this.executor = executor;
        // Created before registerConnectionListener posts the registration that reads this field.
        mConnectionStatusEventHandler = new ConnectionStatusEventHandler();

        //Load the account from preferences
        account = SharedPreferencesUtils.getUserAccount(context);
        registerConnectionListener();
        if (account != null) {
            // A cached account triggers a background refresh straight away. With none cached, the
            // first addListener call starts the fetch instead.
            refreshAccount();
        }
    }

    private void registerConnectionListener() {
        // Posting to the main looper makes the registration run on the main thread whichever
        // thread builds the manager, and only after the constructor has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectionUtils.getConnectionInfoBus().register(mConnectionStatusEventHandler);
            }
        });
    }

    public Account loadAccount() {
        // The fetch goes through ExecutorFactory.CurrentThreadExecutor() instead of the background
        // executor. The field is returned as it stands when that call returns, and a failed fetch
        // leaves the previous account in place.
        fetchAccount(ExecutorFactory.CurrentThreadExecutor());
        return account;
    }
    public AbstractProfile getProfile() {
        return account == null ? null : account.profile;
    }

    public Account getAccount()
    {
        return account;
    }

    public void updateProfileData(final AbstractProfile profile) {
        updateProfileData(profile, true);
    }

    /**
     * Listeners first see the new profile locally. When sync is true, the profile is then patched
     * on the server, the server's copy replaces it, and listeners are notified a second time. A
     * failure is logged and reported to listeners.
     */
    public void updateProfileData(final AbstractProfile profile, final boolean sync) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //This sets the new profile to the cached profile
                    account.profile = profile;
                    // Example: if imageData is an existing file, image becomes that file's URI
                    // string. If imageData is not a file, image is cleared. If there is no
                    // imageData, image is left as it was.
                    if (account.profile.imageData != null) {
                        if (account.profile.imageData.isFile()) {
                            account.profile.image = String.valueOf(account.profile.imageData.toURI());
                        } else
                            account.profile.image = null;
                    }
                    notifyProfileLoaded();

                    if (sync) {
                        // Set before the patch, so if the call throws, the flag stays set and the
                        // connection handler can send it again later.
                        account.profile.needsSync = true;
                        account.profile = networkManager.patchProfile(profile);
                        notifyProfileLoaded();
                    }
                } catch (AccessManager.AccessException | NetworkException | IOException e) {
                    final Exception failure = e;
                    Log.d(TAG, "Profile load failed with Exception " + failure);
                    notifyProfileFailed(failure);
                }
            }
        });
    }

    public void updateAccountData(final Account account) {
        updateAccountData(account, true);
    }

    /**
     * Replaces the whole cached account, resolves the profile image and, when sync is true,
     * patches the account and caches the server's reply. Listeners hear about it only if the new
     * account has a profile, and then only once, after any patch.
     */
    public void updateAccountData(final Account account, final boolean sync) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This sets the new account to the cached account
                    MyAccountManager.this.account = account;
                    if (MyAccountManager.this.account.profile != null) {
                        if (MyAccountManager.this.account.profile.imageData != null) {
                            if (MyAccountManager.this.account.profile.imageData.isFile()) {
                                MyAccountManager.this.account.profile.image = String.valueOf(MyAccountManager.this.account.profile.imageData.toURI());
                            } else
                                MyAccountManager.this.account.profile.image = null;
                        }

                        if (sync) {
                            MyAccountManager.this.account.profile.needsSync = true;
                            // The parameter is sent rather than the field; at this point they are
                            // the same object.
                            MyAccountManager.this.account = networkManager.patchAccount(account);
                        }

                        notifyProfileLoaded();
                    }
                } catch (AccessManager.AccessException | NetworkException | IOException e) {
                    final Exception failure = e;
                    Log.d(TAG, "Profile load failed with AccessException " + failure);
                    notifyProfileFailed(failure);
                }
            }
        });
    }

    private void refreshAccount() {
        fetchAccount(executor);
    }

    /**
     * The background executor current at call time is captured as owner. If deleteContent swaps it
     * before the result arrives, the result is dropped instead of bringing back the deleted
     * account. The check and the write hold the same monitor as the synchronized deleteContent, so
     * they cannot interleave with it.
     */
    private void fetchAccount(Executor executor) {
        final ExecutorService owner = MyAccountManager.this.executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Account fetched = networkManager.makeApiCall("/accounts/_me", Account.class, true, 0L);
                    synchronized (MyAccountManager.this) {
                        if (owner != MyAccountManager.this.executor) {
                            return;
                        }
                        // A fetched account is announced to listeners, identified to analytics and
                        // saved to preferences. A null reply sets the cached field to null and is
                        // reported as a failure.
                        account = fetched;
                        if (account != null) {
                            final String userId = String.valueOf(account.person_id);
                            // Only identifies the user when analytics does not already know this
                            // id, so repeated refreshes don't repeat it.
                            if (!AnalyticsManager.getInstance().isUserIdentified(userId)) {
                                AnalyticsManager.getInstance().identifyUser(userId);
                            }

                            notifyProfileLoaded();
                            SharedPreferencesUtils.saveUserAccount(context, account);
                        } else {
                            Log.d(TAG, "Profile load failed with no response");
                            notifyProfileFailed(new NullPointerException("No account exists"));
                        }
                    }
                } catch (AccessManager.AccessException e) {
                    Log.d(TAG, "Profile load failed with AccessException " + e);
                    notifyProfileFailed(e);
                } catch (IOException e) {
                    Log.d(TAG, "Profile load failed with IoException " + e);
                    notifyProfileFailed(e);
                } catch (NetworkException e) {
                    Log.d(TAG, "Profile load failed with NetworkException " + e);
                    notifyProfileFailed(e);
                }
            }
        });
    }

    /**
     * Each live listener gets its own UI-thread task. The task reads the account field when it
     * runs, not when it was posted, and skips the call if the account is null by then.
     */
    private void notifyProfileLoaded() {
        removeStaleListeners();
        for (WeakReference<MyAccountManager.ProfileChangeListener> listenerRef : profileListeners) {
            final ProfileChangeListener listener = listenerRef.get();
            if (listener != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (account != null) {
                            listener.onProfileLoaded(account);
                        }
                    }
                });
            }
        }
    }

    private void notifyProfileFailed(final Exception failure) {
        removeStaleListeners();
        for (WeakReference<ProfileChangeListener> listenerRef : profileListeners) {
            final ProfileChangeListener listener = listenerRef.get();
            if (listener != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProfileFailed(failure);
                    }
                });
            }
        }
    }

    public void refreshAccountAndAddListener(ProfileChangeListener listener) {
        addListenerInternal(listener, true);
    }

    public void addListener(ProfileChangeListener newListener) {
        addListenerInternal(newListener, false);
    }

    /**
     * Every call appends, so adding the same listener twice gives two entries and two callbacks
     * per event. With a cached account, all listeners are notified at once, not only the new one.
     * A fetch follows when nothing is cached or a refresh is forced.
     */
    private void addListenerInternal(ProfileChangeListener newListener, boolean forceRequest) {
        profileListeners.add(new WeakReference<>(newListener));
        if (account != null) {
            notifyProfileLoaded();
        }
        if (account == null || forceRequest) {
            refreshAccount();
        }
    }

    public void removeListener(ProfileChangeListener removeListener) {
        if(removeListener != null) {
            // Only the first matching entry is removed; the copy-on-write list allows removal
            // inside this loop.
            for (WeakReference<ProfileChangeListener> listenerRef : profileListeners) {
                if (removeListener.equals(listenerRef.get())) {
                    profileListeners.remove(listenerRef);
                    break;
                }
            }
        } else {
            Log.w(TAG, "Attempting to remove ProfileChangeListener is null");
        }

    }

    /**
     * Entries are collected first and removed together, so the list is copied only once.
     */
    private void removeStaleListeners() {
        List<WeakReference<ProfileChangeListener>> listenersToRemove = new ArrayList<>();
        for (WeakReference<ProfileChangeListener> listenerRef : profileListeners) {
            if (listenerRef.get() == null) {
                listenersToRemove.add(listenerRef);
            }
        }
        profileListeners.removeAll(listenersToRemove);
    }

    /**
     * shutdownNow stops queued work and interrupts running work on the old executor. A fetch
     * already past its network call is stopped instead by the owner check in fetchAccount.
     * Listeners then receive a failure for the now-empty account.
     */
    public synchronized void deleteContent() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();

        SharedPreferencesUtils.clearAccountInfo(context);
        account = null;

        notifyProfileFailed(new NullPointerException("No account exists"));
    }

    public boolean doesUserRequireLoginFlow() {
        // Example: a public account with a birthday set that is not a minor returns false; if the
        // birthday alone is missing, it returns true.
        return (account == null || !account.isPublic() || account.birthday == null || account.isMinor());
    }

    public interface ProfileChangeListener {
        void onProfileLoaded(Account newAccount);

        void onProfileFailed(Exception failure);
    }

    public class ConnectionStatusEventHandler {
        protected ConnectionStatusEventHandler() {
        }

        @Subscribe
        public void onConnectionStatusChangedEvent(final ConnectionUtils.ConnectionStatusChangedEvent event) {
            // Acts only on a connected event with a cached profile flagged needsSync. The account
            // update is queued before the profile update, and both run in that order on the single
            // background executor.
            if (event.connectionInfo.isConnected && account != null && account.profile != null && account.profile.needsSync) {
                updateAccountData(account);
                updateProfileData(account.profile);
            }
        }
    }
    public Fan claimUnclaimedProfile() {
        //TODO Need to implement this
        return null;
    }

    /**
    * Sets the cached account directly, without a network request.
    **/
    /* package */ void setAccount(Account account) {
        this.account = account;
    }
}
