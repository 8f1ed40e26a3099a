/*
 * Fills the three child-view fields of a TripwireBulletpoint by id from the given source, and
 * clears them again on unbind. findRequiredView fails if an id is absent, and the quoted field
 * name goes into the finder's error message.
 */
package com.lanvano.beatport.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class TripwireBulletpoint$$ViewBinder<T extends TripwireBulletpoint> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'mImageView'"), R.id.image, "field 'mImageView'");
        target.mTitleTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'"), R.id.title, "field 'mTitleTextView'");
        target.mDescriptionTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'mDescriptionTextView'"), R.id.description, "field 'mDescriptionTextView'");
    }

    /**
     * Nulling the fields drops the references to the child views; a later bind assigns them again.
     */
    @Override public void unbind(T target) {
        target.mImageView = null;
        target.mTitleTextView = null;
        target.mDescriptionTextView = null;
    }
}
