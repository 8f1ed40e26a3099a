/*
 * Error-state panel that shows an icon and a message for one Issue and can be clickable.
 * Construction reads a dark-theme flag from XML, inflates the matching layout into itself, binds
 * the two child views and starts in ConnectionError. setIssue maps each Issue to text, an icon
 * and, for an unknown location only, a click handler that opens the system location settings.
 * setFaded dims or restores both children.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;

/**
 * View used for Error states, e.g. No Internet connection, No results for search query
 * Inflates res/layout/no_connection_view.xml
 */
public class ProblemView extends LinearLayout {
    /**
     * Alpha that setFaded applies to both icon and text; passing false restores 1.
     */
    public final static float FADDED_ALPHA = 0.6f;

    public enum Issue {
        GenericError,
        ConnectionError,
        NoResultsError,
        OwnPlaylistEmptyError,
        UnknownLocationError
    }

    private Issue issue;

    /**
     * Only read from XML in the attribute constructor, so the code-only constructor keeps false
     * and always inflates the light layout.
     */
    private boolean darkTheme;

    @Bind(R.id.issue_image_view)
    ImageView mImageView;
    @Bind(R.id.issue_text_view)
    TextView mTextView;

    public ProblemView(Context context) {
        super(context);
        setupViews();
    }

    public ProblemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before setupViews because the theme flag chooses which layout
        // gets inflated.
        readAttributes(context, attrs);
        setupViews();
    }

    private void setupViews(){

        View root = darkTheme ? inflate(getContext(), R.layout.no_connection_view_dark_theme, this) :
                    inflate(getContext(), R.layout.no_connection_view, this);

        // Binds the annotated fields to views inside the inflated root; setIssue below needs them
        // to be non-null.
        ButterKnife.bind(this, root);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // issue starts null, so this first call is never skipped by the equality check and always
        // fills in the text and icon.
        setIssue(Issue.ConnectionError);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray styledAttrs = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ProblemView, 0, 0);

        try {
            // Index 0 of the ProblemView styleable is read as the dark-theme boolean, defaulting
            // to false.
            darkTheme = styledAttrs.getBoolean(0, false);
        } finally {
            styledAttrs.recycle();
        }
    }

    public void setIssue(Issue issue){
        // Setting the current issue again is a no-op, so the existing text, icon and click
        // listener stay as they are.
        if (issue == this.issue) return;

        this.issue = issue;

        String messageText;
        Drawable iconDrawable;
        // Stays null for every issue except UnknownLocationError, so switching to another issue
        // clears an earlier settings click handler.
        OnClickListener onClickListener = null;

        switch (this.issue) {
            case ConnectionError:
                messageText = getResources().getString(R.string.Notification_ConnectionTitle);
                iconDrawable = getResources().getDrawable(R.drawable.noconnection);
                break;

            case UnknownLocationError:
                messageText = getResources().getString(R.string.Location_Zero_Error);
                iconDrawable = getResources().getDrawable(R.drawable.change_location);
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system location settings screen from this view's context.
                        getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                };
                break;

            case NoResultsError:
                messageText = getResources().getString(com.lanvano.beatport.R.string.NoContentMessage);
                iconDrawable = getResources().getDrawable(R.drawable.nothinghere);
                break;
            case OwnPlaylistEmptyError:
                messageText = getContext().getString(R.string.own_playlist_empty_error);
                iconDrawable = getResources().getDrawable(R.drawable.nothinghere);
                break;
            case GenericError:
            // GenericError and any other value fall through to the generic error message.
            default:
                messageText = getResources().getString(R.string.oops_error);
                iconDrawable = getResources().getDrawable(R.drawable.nothinghere);

        }

        mTextView.setText(messageText);
        mImageView.setImageDrawable(iconDrawable);

        // A non-null listener also makes the whole panel clickable.
        setOnClickListener(onClickListener);
    }

    public void setFaded(boolean isFaded){
        if (isFaded) {
            mImageView.setAlpha(FADDED_ALPHA);
            mTextView.setAlpha(FADDED_ALPHA);
        } else {
            mTextView.setAlpha(1);
            mImageView.setAlpha(1);

        }
    }
}
