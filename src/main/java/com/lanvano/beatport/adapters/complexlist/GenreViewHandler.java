/*
 * Shows a genre as a radio-button row and, when tapped, persists it as the selected genre and
 * returns to the activity that asked for the choice. The ViewHolder is created together with the
 * view and kept as a tag, and later calls retrieve it from that tag. saveGenreAndFinish is
 * package-visible so that GenreBigViewHandler can share the same selection behaviour.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.lanvano.beatport.R;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.utils.RippleView;
import com.lanvano.beatport.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class GenreViewHandler implements ComplexViewHandler {
    @Override
    public View createView(Activity activity, ViewGroup parent, ComplexPresentationItem item, LayoutInflater inflater,
                           boolean isReusedView, int adapterPosition,
                           HashMap<String, Parcelable> savedScrollStates, boolean hasMoreRows) {
        View view = inflater.inflate(R.layout.genre_item, parent, false);
        // The holder is kept under tag_complex_viewholder, and bindView and getClickListenerView
        // cast that tag back to ViewHolder, so they need a view made by this method.
        view.setTag(R.id.tag_complex_viewholder, new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(Activity activity, ComplexPresentationItem item, View view, boolean recreatedForOrientationChange,
                         int adapterPosition, HashMap<String, Parcelable> savedScrollStates, boolean isSectionHeader,
                         boolean hasMoreRows) {
        Genre genre = (Genre) item.object;
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_complex_viewholder);
        // Only the label is set here; the radio button's checked state is not changed while
        // binding.
        holder.mRadioButton.setText(genre.name);
    }

    @Override
    public View getClickListenerView(View view) {
        // The ripple view, not the row root, receives clicks.
        return ((ViewHolder) view.getTag(R.id.tag_complex_viewholder)).mRippleView;
    }

    @Override
    public boolean handleOnClick(Activity activity, View view, ComplexPresentationItem item, ComplexPresentationSection section) {
        Genre genre = (Genre) item.object;
        saveGenreAndFinish(activity, genre);
        return true;
    }

    static void saveGenreAndFinish(Activity activity, Genre genre) {
        // The genre is saved before the caller check, so it is stored even when no activity is
        // waiting for a result.
        SharedPreferencesUtils.saveSelectedGenre(activity, genre);
        // getCallingActivity is non-null only when this activity was started for a result. In that
        // case RESULT_OK is returned and the screen closes; otherwise the activity stays open and
        // the case is reported to Crashlytics.
        if(activity.getCallingActivity() != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // should always have a calling activity
            Crashlytics.logException(new NullPointerException("No Activity is listening for the genre change result"));
        }
    }

    /**
     * ButterKnife.bind fills these fields from genre_item through the matching ViewBinder.
     */
    class ViewHolder {
        @Bind(R.id.ripple_view) RippleView mRippleView;
        @Bind(R.id.radio_button) RadioButton mRadioButton;

        public ViewHolder(View view) {
            ButterKnife.bind(ViewHolder.this, view);
        }
    }
}
