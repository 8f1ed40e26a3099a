/*
 * A TextView that switches between a collapsed and an expanded line limit on each tap. Both limits
 * come from the view's styled attributes, with defaults of 2 and 100 lines.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanvano.beatport.R;

public class ExpandableTextView extends TextView {

    private int expandedMaxLines;
    private int collapsedMaxLines;

    public ExpandableTextView(Context context) {
        this(context, null);
        init(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Indices 0 and 1 follow the attribute order of the ExpandableTextView styleable: the
        // expanded limit first, then the collapsed one.
        expandedMaxLines = a.getInt(0, 100);
        collapsedMaxLines = a.getInt(1, 2);

        // Both limits are already copied into fields, so the array can be recycled before the
        // click listener ever reads them.
        a.recycle();

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A line limit at or below the collapsed one means collapsed, so the click
                // expands. For example, a limit of 2 becomes 100.
                if (getMaxLines() <= collapsedMaxLines) {
                    setMaxLines(expandedMaxLines);
                } else {
                    setMaxLines(collapsedMaxLines);
                }
            }
        });
    }
}
