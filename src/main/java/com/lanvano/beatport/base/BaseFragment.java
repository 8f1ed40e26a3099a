package com.lanvano.beatport.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.BeatportApplication;

/**
 * Base fragment: binds its ButterKnife fields once the view exists, and joins the app bus and the
 * host's back chain while started. Its host must be a BaseActivity.
 */
public class BaseFragment extends Fragment implements OnBackPressedListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that bind in onCreateView are bound again here on the same view, which sets
        // the same fields; the player fragments rely on this binding alone.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onStart() {
        // Bus events and back presses reach the fragment only while it is started. onStop undoes
        // both in reverse order.
        super.onStart();
        getBeatportApplication().getBus().register(this);
        getBaseActivity().addOnBackPressedListener(this);
    }

    @Override
    public void onStop() {
        getBaseActivity().removeOnBackPressedListener(this);
        getBeatportApplication().getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields, so the fragment does not keep the destroyed
        // view.
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed() {
        // By default it does not handle the press, so the activity goes on with its own handling.
        return false;
    }

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException when the host is not a BaseActivity, and returns null while
        // the fragment is detached.
        return (BaseActivity) getActivity();
    }

    public BeatportApplication getBeatportApplication() {
        // Goes through the host activity, so it works only while the fragment is attached.
        return (BeatportApplication) getBaseActivity().getApplication();
    }
}
