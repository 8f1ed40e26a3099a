/*
 * Looks up the five splash views by resource id and assigns them to the target activity's fields,
 * casting the two logos to ImageView and the two spinners to ProgressBar, while unbind sets the
 * same five fields back to null. Each lookup passes a field description so that ButterKnife can
 * name the field when a required view is missing or has the wrong type.
 */
package com.lanvano.beatport.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class SplashActivity$$ViewBinder<T extends com.lanvano.beatport.login.SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The background keeps the plain View type, so it needs no castView step.
    view = (View) finder.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.mBackground = view;
    view = (View) finder.findRequiredView(source, R.id.white_splash_logo, "field 'mWhiteLogo'");
    target.mWhiteLogo = (ImageView) finder.castView(view, R.id.white_splash_logo, "field 'mWhiteLogo'");
    view = (View) finder.findRequiredView(source, R.id.green_splash_logo, "field 'mGreenLogo'");
    target.mGreenLogo = (ImageView) finder.castView(view, R.id.green_splash_logo, "field 'mGreenLogo'");
    view = (View) finder.findRequiredView(source, R.id.white_spinner, "field 'mWhiteSpinner'");
    target.mWhiteSpinner = (ProgressBar) finder.castView(view, R.id.white_spinner, "field 'mWhiteSpinner'");
    view = (View) finder.findRequiredView(source, R.id.green_spinner, "field 'mGreenSpinner'");
    target.mGreenSpinner = (ProgressBar) finder.castView(view, R.id.green_spinner, "field 'mGreenSpinner'");
  }

  @Override
  public void unbind(T target) {
    // Each field bound above is cleared here, so a field added to bind also needs a line in
    // unbind.
    target.mBackground = null;
    target.mWhiteLogo = null;
    target.mGreenLogo = null;
    target.mWhiteSpinner = null;
    target.mGreenSpinner = null;
  }
}
