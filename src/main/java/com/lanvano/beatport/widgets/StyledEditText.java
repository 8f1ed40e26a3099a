/*
 * Wraps an EditText taken from an inflated layout with a leading icon, an error line and a
 * password toggle, and tints the edit text's background by state: default, focused or error.
 * Construction inflates the layout, binds views, reads the widget's styled attributes, then the
 * platform inputType, imeOptions and maxLength attributes, and last installs a focus listener.
 * Error state lives in the error view's text, which displayError writes, clearErrors empties,
 * hasErrors reads and the focus listener consults. Saved state nests the typed text beside the
 * parent's state in a Bundle.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.StringUtils;

import java.util.Arrays;

/** A reusable, styled EditText with an optional icon, an error text and a password visibility toggle.
 *   To get the edit text:
 *      myInput.getEditTextView();
 *   To get the icon:
 *      myInput.getIconView();
 *   To show errors to user:
 *      myInput.displayError(new String[] {error1, error2, error3});
 *   To clear errors:
 *      myInput.clearErrors();
 *   To test if error currently shown:
 *      myInput.hasErrors();
 **/

public class StyledEditText extends FrameLayout {

    @Bind(R.id.icon) ImageView mIconView;
    @Bind(R.id.show_password_button) ImageButton mShowPasswordButton;
    @Bind(R.id.error_text_view) TextView mErrorTextView;
    /**
     * Filled by ButterKnife.bind; mDefaultColor is later replaced by the hint color when that
     * attribute is set, so every default-state tint follows the hint.
     */
    @BindColor(R.color.beatport_primary_green) int mFoucsColor;
    @BindColor(R.color.primary_text_white) int mDefaultColor;
    @BindColor(R.color.beatport_light_red) int mErrorColor;

    /**
     * Not bound by id; initView picks it by position inside the edit frame.
     */
    EditText editText;
    View.OnFocusChangeListener focusChangeListener;
    /**
     * Kept in step with the transformation method by hidePassword and showPassword.
     */
    boolean passwordVisible = false;


    public StyledEditText(Context context) {
        super(context);
        initView(null, 0);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.styled_edit_text, this);
        // Binding must come after inflation, since it looks the views up among the newly added
        // children.
        ButterKnife.bind(this);

        // the edit text is the first child of the edit frame
        ViewGroup editGroup = (ViewGroup) findViewById(R.id.edit_frame);
        editText = (EditText) editGroup.getChildAt(0);

        // Styled attributes are read first so a hint color has already replaced mDefaultColor
        // before the default background filter below is applied.
        applyStyledAttributes(attrs, defStyle);
        applyInputAttributes(attrs, defStyle);

        //apply default color filter
        editText.getBackground().setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_ATOP);
        // Gaining focus hides the error line but keeps its text, so hasErrors stays true. Losing
        // focus then shows the line again in the error color, or falls back to the default color
        // when there is no error. A listener from setEditTextFocusChangeListener runs after these
        // color changes.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editText.getBackground().setColorFilter(mFoucsColor, PorterDuff.Mode.SRC_ATOP);
                    mErrorTextView.setVisibility(View.INVISIBLE);
                } else if (!hasErrors()){
                    editText.getBackground().setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_ATOP);
                } else {
                    editText.getBackground().setColorFilter(mErrorColor, PorterDuff.Mode.SRC_ATOP);
                    mErrorTextView.setVisibility(View.VISIBLE);
                }

                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(view, hasFocus);
                }
            }
        });
    }

    /**
     * Reads indices 0 to 4 of the StyledEditText styleable: an icon drawable, a hint, a text
     * color, a hint color, and a tint for both the icon and the password button. An index without
     * a value leaves that view as inflated.
     */
    private void applyStyledAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.StyledEditText, defStyle, 0);

        if (a.hasValue(0)) {
            mIconView.setImageDrawable(a.getDrawable(0));
        }

        if (a.hasValue(1)) {
            String hintString = a.getString(1);
            SpannableString ss = new SpannableString(hintString);
            // The span covers the whole hint and draws it at 70 percent of the text size.
            ss.setSpan(new RelativeSizeSpan(.7f), 0, hintString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(ss);
        }

        if (a.hasValue(2)) {
            int textColor = a.getColor(2, mDefaultColor);
            editText.setTextColor(textColor);
        }

        if (a.hasValue(3)) {
            int textHintColor = a.getColor(3, mDefaultColor);
            editText.setHintTextColor(textHintColor);
            // From here on the hint color doubles as the resting background tint.
            mDefaultColor = textHintColor;
        }

        if (a.hasValue(4)) {
            int tint = a.getColor(4, 0);
            mIconView.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            mShowPasswordButton.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }

        a.recycle();
    }

    @OnClick(R.id.show_password_button)
    public void onTogglePassword() {
        // Changing the transformation method can move the caret, so the selection start is saved
        // and put back afterwards.
        int selectionStart = editText.getSelectionStart();
        if (!passwordVisible) {
            showPassword();
        } else {
            hidePassword();
        }

        editText.setSelection(selectionStart);
    }

    private void hidePassword() {
        editText.setTransformationMethod(new PasswordTransformationMethod());
        // Half opacity on the button marks the masked state; full opacity marks the shown state.
        mShowPasswordButton.setAlpha(0.5f);
        passwordVisible = false;
    }

    private void showPassword() {
        // HideReturnsTransformationMethod shows the characters as typed, unlike the masking
        // PasswordTransformationMethod.
        editText.setTransformationMethod(new HideReturnsTransformationMethod());
        mShowPasswordButton.setAlpha(1);
        passwordVisible = true;
    }

    private void applyInputAttributes(AttributeSet attrs, int defStyle) {
        // The TypedArray indices follow the order of this array.
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[] {
                android.R.attr.inputType,
                android.R.attr.imeOptions}, defStyle, 0);

        if (a.hasValue(0)) { // inputType is first in array
            int inputType = a.getInteger(0, 0);
            editText.setInputType(inputType);
            // Only text password variations take this path; the
            // typeface is reset because password input otherwise switches to monospace.
            int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
            // Masking keeps the class and variation bits and drops flags. For example,
            // textPassword with a no-suggestions flag still reduces to TYPE_CLASS_TEXT |
            // TYPE_TEXT_VARIATION_PASSWORD and matches.
            if (variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                    || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                editText.setTypeface(Typeface.DEFAULT);
                mShowPasswordButton.setVisibility(VISIBLE);
                // Reserves right-hand room, sized by password_peek, beside the now visible toggle.
                // hidePassword then starts the field masked, with passwordVisible false.
                editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(),
                        getResources().getDimensionPixelOffset(R.dimen.password_peek),
                        editText.getPaddingBottom());
                hidePassword();
            }
        }

        if (a.hasValue(1)) { // imeOptions is second in array
            int imeOptions = a.getInteger(1, 0);
            editText.setImeOptions(imeOptions);
        }

        // maxLength is read from the raw attribute set
        int maxLengthDef = Integer.MAX_VALUE;
        // Integer.MAX_VALUE is the not-set marker for both reads, so a literal maxLength of that
        // value counts as absent. With null attrs both reads take the marker and no filter is
        // added.
        Integer maxLength = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","maxLength", maxLengthDef) : maxLengthDef;
        // When the attribute refers to a resource, this yields its resource id, which the branch
        // below resolves through getResources.
        int maxLengthAttrValue = attrs != null ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","maxLength", maxLengthDef) : maxLengthDef;
        if (maxLength != maxLengthDef) {
            // got value as an int
        } else if (maxLengthAttrValue != maxLengthDef) {
            // got value as an attr - resolve to an int
            maxLength = getResources().getInteger(maxLengthAttrValue);
        } else {
            maxLength = null;
        }

        if (maxLength != null) {
            // An existing LengthFilter is replaced in place. Otherwise the array grows by one and
            // the new filter goes last, so filters [A, B] become [A, B, LengthFilter]. Other
            // filters keep their order.
            InputFilter[] curFilters = editText.getFilters();
            int curLenFilterIndex = -1;

            if (curFilters != null) {
                for (int i = 0; i < curFilters.length; i++) {
                    if (curFilters[i] instanceof InputFilter.LengthFilter) {
                        curLenFilterIndex = i;
                        break;
                    }
                }
            }

            InputFilter[] newFilters;
            if (curLenFilterIndex != -1) {
                newFilters = curFilters;
            } else {
                if (curFilters == null) {
                    newFilters = new InputFilter[1];
                    curLenFilterIndex = 0;
                } else {
                    curLenFilterIndex = curFilters.length;
                    newFilters = Arrays.copyOf(curFilters, curFilters.length + 1);
                }
            }

            newFilters[curLenFilterIndex] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(newFilters);
        }

        a.recycle();
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public EditText getEditTextView() {
        return editText;
    }

    /**
     * Each message that StringUtils.isValidNotEmptyString accepts is appended, in order, to the
     * emptied error view; the view is shown and the background takes the error color. A null array
     * takes the other branch. A call with no arguments passes an empty array, so the view is shown
     * with no text and hasErrors returns false.
     */
    public void displayError(String... errors) {
        mErrorTextView.setText("");

        if (errors != null) {
            mErrorTextView.setVisibility(View.VISIBLE);

            for (String message : errors) {
                if (StringUtils.isValidNotEmptyString(message)) {
                    mErrorTextView.append(message);
                }
            }

            // set color filter to indicate error!
            editText.getBackground().setColorFilter(mErrorColor, PorterDuff.Mode.SRC_ATOP);

        } else {
            // Clearing restores the focus tint if the edit text holds focus, else the default
            // tint.
            mErrorTextView.setVisibility(View.INVISIBLE);
            mErrorTextView.setText("");
            if (editText.isFocused()) {
                editText.getBackground().setColorFilter(mFoucsColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                editText.getBackground().setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void clearErrors() {
        // The null literal arrives as a null array, which selects the clearing branch of
        // displayError.
        displayError(null);
    }

    public boolean hasErrors() {
        // Errors are judged by the error view's text, not its visibility, so this stays true while
        // focus hides the line.
        return mErrorTextView.getText().length() > 0;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner edit text follows this frame's enabled flag; the icon and the toggle keep
        // theirs.
        super.setEnabled(enabled);
        // propagate enabled to internal views
        editText.setEnabled(enabled);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // onRestoreInstanceState unpacks the same two keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putString("text", editText.getText().toString());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        String text = "";
        // A state that is not a Bundle goes to the parent as it is, and the edit text is set to an
        // empty string.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            text = bundle.getString("text");
            state = bundle.getParcelable("instanceState");
        }
        // The parent must get its own nested state, not the Bundle, before the text is put back.
        super.onRestoreInstanceState(state);
        editText.setText(text);
    }

    /**
     * The internal focus listener stays on the edit text and calls this one; passing null stops
     * those calls.
     */
    public void setEditTextFocusChangeListener(View.OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }
}
