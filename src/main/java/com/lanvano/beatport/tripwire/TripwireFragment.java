/*
 * Shows the tripwire screen over a colored overlay and leaves it through an exit animation. Each
 * button and the system back press call animateOut, which fades the overlay, hands the content to
 * UiUtils, then runs a callback when the fade ends. Back finishes the activity; signup and login
 * first start LoginActivity on the matching screen, then finish. onCreateView must have bound the
 * fields before any handler runs.
 */
package com.lanvano.beatport.tripwire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseFragment;
import com.lanvano.beatport.login.LoginActivity;
import com.lanvano.beatport.utils.UiUtils;

public class TripwireFragment extends BaseFragment {

    @Bind(R.id.bg_color_overlay)
    FrameLayout mBgColorOverlay;
    @Bind(R.id.content)
    LinearLayout mContent;
    @Bind(R.id.back_button)
    MaterialMenuView mBackButton;

    private final Interpolator interpolator = new AccelerateInterpolator();

    public static final int ANIMATION_DURATION = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater rather than the one passed in, and ButterKnife
        // fills the three @Bind fields from this root.
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_tripwire, container, false);
        ButterKnife.bind(this, root);
        // Switches the menu icon to its X state as soon as the view is built.
        mBackButton.animatePressedState(MaterialMenuDrawable.IconState.X);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        animateOut(false, new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        });
    }

    @OnClick(R.id.signup_button)
    public void onSignupButtonClicked() {
        // The true flag selects the exit variant of UiUtils.animateViewExit, unlike the false
        // passed on back.
        animateOut(true, new Runnable() {
            @Override
            public void run() {
                LoginActivity.startActivityAtCreateAccountScreen(getActivity());
                getActivity().finish();
            }
        });
    }

    @OnClick(R.id.login_button)
    public void onLoginButtonClicked() {
        animateOut(true, new Runnable() {
            @Override
            public void run() {
                LoginActivity.startActivityAtLoginScreen(getActivity());
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        animateOut(false, new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        });

        // Reports the press as handled at once; the activity finishes only after the fade
        // completes.
        return true;
    }

    /**
     * Only the overlay fade is in the set, so onFinished fires when that 300 ms fade ends,
     * whenever the content animation started by UiUtils finishes.
     */
    private void animateOut(boolean exit, final Runnable onFinished) {
        Animator notificationBarFade = ObjectAnimator.ofFloat(mBgColorOverlay, "alpha", 0.0f);
        notificationBarFade.setDuration(ANIMATION_DURATION);
        notificationBarFade.setInterpolator(interpolator);

        UiUtils.animateViewExit(mContent, exit);

        // animate out
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onFinished.run();
            }
        });

        animatorSet.playTogether(notificationBarFade);
        animatorSet.start();
    }
}
