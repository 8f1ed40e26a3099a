/*
 * Section header row built on RippleView. It inflates the section_header layout into itself, binds
 * its title and action text views, labels the action with a fixed location string and enlarges the
 * action's touch area. setTitle changes the title, and getActionButton exposes the action view to
 * callers.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.RippleView;
import com.lanvano.beatport.utils.UiUtils;

public class EventSearchView extends RippleView {

    @Bind({R.id.header_title})
    TextView mTitleTextView;

    @Bind({R.id.header_action_textview})
    TextView mHeaderActionTextView;

    public EventSearchView(Context context) {
        super(context);
        // The shorter constructors pass null attributes and a zero style; initView reads neither
        // of them.
        initView(null, 0);
    }

    public EventSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public EventSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.section_header, this);
        ButterKnife.bind(this);

        mHeaderActionTextView.setText(getResources().getString(R.string.Location_Zero_Button_Location_Title));
        UiUtils.increaseTouchRect(mHeaderActionTextView);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }


    public View getActionButton() {
        return mHeaderActionTextView;
    }
}
