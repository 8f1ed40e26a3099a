/*
 * An EditText that reports each release of the Back key, caught before the input method sees it,
 * to an optional listener along with the field's current text. The event is then handed to the
 * superclass, so the keyboard still closes as usual.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {

	private EditTextImeBackListener imeBackListener;

	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key release triggers the listener, so one Back press reports once rather than
		// on both down and up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& imeBackListener != null) {
			imeBackListener.onImeBack(EditTextBackEvent.this, getText()
					.toString());
		}

		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		imeBackListener = listener;
	}

	public interface EditTextImeBackListener
	{
		public abstract void onImeBack(EditTextBackEvent ctrl, String text);
	}
}
