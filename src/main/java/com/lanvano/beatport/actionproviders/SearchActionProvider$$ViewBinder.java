/*
 * Connects the search action view's layout to a SearchActionProvider. bind looks up three views
 * inside source and stores them in the provider's fields. It then routes editor actions, focus
 * changes, text changes and clear-button clicks from those views to the provider's handler
 * methods. unbind only nulls the three fields.
 */
package com.lanvano.beatport.actionproviders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.beatport.R;

public class SearchActionProvider$$ViewBinder<T extends com.lanvano.beatport.actionproviders.SearchActionProvider> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The search container is stored as a plain View, so no cast is needed; a missing view makes
    // findRequiredView fail with the quoted description.
    view = finder.findRequiredView(source, R.id.search_content_view, "field 'mSearchFieldView'");
    target.mSearchFieldView = view;
    view = finder.findRequiredView(source, R.id.search_edit, "field 'mSearchEdit', method 'onSearchButtonPressed', method 'onSearchEditTextFocusChanged', and method 'onTextChanged'");
    target.mSearchEdit = finder.castView(view, R.id.search_edit, "field 'mSearchEdit'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          // Only the action id reaches the handler; its boolean result tells the field whether the
          // action was consumed.
          return target.onSearchButtonPressed(p1);
        }
      });
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
          View p0,
          boolean p1) {
          // castParam narrows the focused view to EditText before it is passed on with the new
          // focus state.
          target.onSearchEditTextFocusChanged(finder.<EditText>castParam(p0, "onFocusChange", 0, "onSearchEditTextFocusChanged", 0), p1);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(
              CharSequence p0,
              int p1,
              int p2,
              int p3) {
          target.onTextChanged(p0);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
      });
    view = finder.findRequiredView(source, R.id.clear_text_button, "field 'mClearTextButton' and method 'onClearTextClicked'");
    target.mClearTextButton = finder.castView(view, R.id.clear_text_button, "field 'mClearTextButton'");
    // The debouncing listener drops clicks that arrive in rapid succession before the previous one
    // has settled.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClearTextClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mSearchFieldView = null;
    target.mSearchEdit = null;
    target.mClearTextButton = null;
  }
}
