/*
 * Checks a username whenever it changes and reports a ResponseType plus an optional message to a
 * Listener. Each text or focus change runs checkAvailability, which cancels the previous server
 * check and applies the local username rules. When those rules pass, it starts a background
 * request whose answer is mapped to a response type. So the listener is called once synchronously
 * per change, and again when the started task delivers its result.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.utils.FragmentAsyncTask;
import com.lanvano.beatport.utils.StringUtils;

import java.util.concurrent.ThreadPoolExecutor;

public class UsernameValidateTextWatcher implements TextWatcher, View.OnFocusChangeListener {

    public enum ResponseType {
        UsernameAvailable,
        UsernameNotAvailable,
        InvalidUsername,
        UnknownAvailability
    }

    public interface Listener {
        void onChange(ResponseType responseType, String errorResponse);
    }

    private Listener listener;
    private Fragment fragment;
    /**
     * Latest server check; each new check cancels it before starting another.
     */
    private FragmentAsyncTask<Void, Void, NetworkManager.UsernameAvailable> availabilityTask;

    public UsernameValidateTextWatcher(Fragment fragment, Listener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkAvailability(s.toString());
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only views that carry text can be checked; focus changes on other views are ignored.
        if (view instanceof TextView) {
            checkAvailability(((TextView) view).getText().toString());
        }
    }

    private void checkAvailability (final String username) {
        if (availabilityTask != null) {
            availabilityTask.cancel(true);
        }

        Integer usernameError = StringUtils.getUsernameError(fragment.getActivity(), username);
        if (usernameError != null) {
            // An invalid character or a leading underscore is reported at once as InvalidUsername
            // with its message; any other local error is reported as UnknownAvailability with no
            // message. In both cases no request is sent.
            if (usernameError == R.string.Account_Signup_Username_Invalid_Character || usernameError == R.string.Account_Signup_Username_Cant_Start_With_Underscore) {
                listener.onChange(ResponseType.InvalidUsername, fragment.getResources().getString(usernameError));
            } else {
                // For all other errors, we don't want to freak people out as they are typing unless it's an immediate known error.
                listener.onChange(ResponseType.UnknownAvailability, null);
            }
            return;
        } else {
            // Availability stays unknown until the server responds.
            listener.onChange(ResponseType.UnknownAvailability, null);
        }

        availabilityTask = new FragmentAsyncTask<Void, Void, NetworkManager.UsernameAvailable>(fragment) {

            @Override
            protected NetworkManager.UsernameAvailable doInBackground(Void... params) {
                return getApplication().getNetworkManager().isUsernameAvailable(username);
            }

            @Override
            protected void afterPostExecute(NetworkManager.UsernameAvailable availability) {
                // NO, TOO_SHORT and NOT_SURE map to not-available, invalid and unknown; any other
                // value, null included, counts as available.
                if (availability == NetworkManager.UsernameAvailable.NO) {
                    listener.onChange(ResponseType.UsernameNotAvailable, fragment.getResources().getString(R.string.Account_Signup_Invalid_Username));
                } else if (availability == NetworkManager.UsernameAvailable.TOO_SHORT) {
                    listener.onChange(ResponseType.InvalidUsername, fragment.getResources().getString(R.string.Account_Signup_Username_Too_Short));
                } else if (availability == NetworkManager.UsernameAvailable.NOT_SURE) {
                    listener.onChange(ResponseType.UnknownAvailability, null);
                } else {
                    listener.onChange(ResponseType.UsernameAvailable, null);
                }
            }
        };

        // Cancel any extra validations in the queue
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).purge();
        // Runs on the shared thread pool rather than the default serial executor, so a check is
        // not queued behind unrelated serial tasks. The purge just before drops cancelled tasks
        // still waiting in that pool's queue.
        availabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
