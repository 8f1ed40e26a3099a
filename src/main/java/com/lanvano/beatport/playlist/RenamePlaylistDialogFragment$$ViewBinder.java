/*
 * Binds the rename dialog's views into a RenamePlaylistDialogFragment and connects its name field
 * to the fragment's text-change handler. unbind clears both references again.
 */
package com.lanvano.beatport.playlist;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class RenamePlaylistDialogFragment$$ViewBinder<T extends RenamePlaylistDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView is used for both views, so a layout that lacks either id fails here rather
    // than leaving the field null.
    view = finder.findRequiredView(source, R.id.displayname_edit, "field 'mTitleExitText' and method 'onPlaylistNameChanged'");
    target.mTitleExitText = finder.castView(view, R.id.displayname_edit, "field 'mTitleExitText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onPlaylistNameChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
    view = finder.findRequiredView(source, R.id.public_switch, "field 'mPublicSwitch'");
    // Kept as a plain View, because the fragment only hides it.
    target.mPublicSwitch = view;
  }

  @Override public void unbind(T target) {
    target.mTitleExitText = null;
    target.mPublicSwitch = null;
  }
}
