/*
 * Binds the color cell's image view from the item view and clears that field on unbind;
 * findRequiredView throws when color_image is absent.
 */
package com.lanvano.beatport.playlist;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

/**
 * View binder for {@link ColorRecyclerAdapter.ViewHolder}
 */
public class ColorRecyclerAdapter$ViewHolder$$ViewBinder<T extends ColorRecyclerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mImageView = finder.castView((View) finder.findRequiredView(source, R.id.color_image, "field 'mImageView'"), R.id.color_image, "field 'mImageView'");
    }

    @Override
    public void unbind(final T target) {
        target.mImageView = null;
    }
}
