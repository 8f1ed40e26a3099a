/*
 * Dialog with no title that shows a text and an optional image, both passed in as arguments by
 * newInstance. When the view is created, the text is set and the image is loaded to fit the window
 * width. An empty or null image URL hides the image instead. The close button dismisses the dialog
 * through the binder's click handler.
 */
package com.lanvano.beatport.accounts;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.UiUtils;

public class MoreInfoDialogFragment extends DialogFragment {

    private static final String TEXT_KEY = "text";
    private static final String IMAGE_URL_KEY = "image_url";

    @Bind(R.id.text) TextView mTextView;
    @Bind(R.id.image) ImageView mImageView;

    /**
     * Both values are Strings, so putSerializable stores them in a form that getString can read
     * back later. Either value may be null.
     */
    public static MoreInfoDialogFragment newInstance(String text, String imageUrl) {
        final MoreInfoDialogFragment fragment = new MoreInfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TEXT_KEY, text);
        bundle.putSerializable(IMAGE_URL_KEY, imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(R.layout.fragment_more_info_dialog, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a text argument, the view keeps whatever text the layout gave it.
        if(getArguments() != null && getArguments().containsKey(TEXT_KEY)) {
            mTextView.setText(getArguments().getString(TEXT_KEY));
        }

        if (getArguments() != null && getArguments().containsKey(IMAGE_URL_KEY)) {
            final String imageUrl = getArguments().getString(IMAGE_URL_KEY);
            // A null or empty URL makes the image view GONE so it takes no space. A missing key
            // leaves it as laid out.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                final Point windowSize = UiUtils.getWindowSize(getActivity());

                // The target box is a square as wide as the window, and the image keeps its aspect
                // ratio inside it. For a 1080-pixel-wide window, a 2000×1000 image becomes
                // 1080×540, and a 500×300 image stays 500×300 because it is only ever scaled down.
                ImageUtils.createImageRequestCreator(getActivity(), imageUrl, ImageSizeType.resize(windowSize.x, windowSize.x))
                        .onlyScaleDown()
                        .centerInside()
                        .into(mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature must be requested before content is set on the dialog, and
        // DialogFragment sets content after this method returns, so this is still in time.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Called through the binder's debounced listener, not by ButterKnife.bind alone.
     */
    @OnClick(R.id.close_button)
    public void onCloseClicked() {
        dismiss();
    }
}
