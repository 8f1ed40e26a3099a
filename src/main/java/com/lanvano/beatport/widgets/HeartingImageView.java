/*
 * Shows one of two drawables depending on whether an item is hearted. The drawables come from XML
 * attributes or from the setters. A setupView overload registers the view as a listener with the
 * matching singleton hearting manager, which then reports the state through onSubscriptionChanged,
 * and that call swaps the image. Each model type has its own field, so one view can hold
 * subscriptions for a sound, an artist, a label and a brand at once. Each of these subscriptions
 * is replaced only by the setupView for the same type.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.hearting.ArtistHeartingManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.hearting.BrandHeartingManager;
import com.lanvano.beatport.hearting.LabelHeartingManager;
import com.lanvano.beatport.hearting.SoundHeartingManager;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.Sound;

public class HeartingImageView extends ImageView implements HeartManagerInterface.SubscriptionListener {
	private Sound sound;
	private Artist artist;
	private Label label;
	private Brand brand;
	/**
	 * Both drawables must be non-null before the first onSubscriptionChanged call, or that call
	 * throws.
	 */
	private Drawable heartedDrawable;
	private Drawable unheartedDrawable;

	public HeartingImageView(Context context) {
		super(context);
		initAttributes(null, 0);
	}

	public HeartingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public HeartingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs, defStyleAttr);
	}

	/**
	 * Reads the two optional drawables from the HeartingImageView styleable; an attribute that is
	 * absent leaves its field null.
	 */
	private void initAttributes(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeartingImageView, defStyle, 0);


		if (a.hasValue(R.styleable.HeartingImageView_unheartedDrawable))
			unheartedDrawable = a.getDrawable(R.styleable.HeartingImageView_unheartedDrawable);

		if (a.hasValue(R.styleable.HeartingImageView_heartedDrawable))
			heartedDrawable = a.getDrawable(R.styleable.HeartingImageView_heartedDrawable);


		// The TypedArray must be recycled once the reads are done and not touched again
		// afterwards.
		a.recycle();


		// Starts in the unhearted look; with no unheartedDrawable attribute this passes null and
		// the view shows no image.
		setImageDrawable(unheartedDrawable);
	}


	/**
	 * Unsubscribing the previous sound first keeps a reused view from reacting to the item it
	 * showed before.
	 */
	public void setupView(Sound sound) {
		if (this.sound != null)
			SoundHeartingManager.getInstance().unsubscribe(this, this.sound);
		this.sound = sound;
		SoundHeartingManager.getInstance().subscribe(this, this.sound);
	}

	public void setupView(Artist artist) {
		if (this.artist != null)
			ArtistHeartingManager.getInstance().unsubscribe(this, this.artist);
		this.artist = artist;
		ArtistHeartingManager.getInstance().subscribe(this, this.artist);

	}

	public void setupView(Label label) {
		if (this.label != null)
			LabelHeartingManager.getInstance().unsubscribe(this, this.label);
		this.label = label;
		LabelHeartingManager.getInstance().subscribe(this, this.label);

	}

	public void setupView(Brand brand) {
		if (this.brand != null)
			BrandHeartingManager.getInstance().unsubscribe(this, this.brand);
		this.brand = brand;
		BrandHeartingManager.getInstance().subscribe(this, this.brand);

	}


	public Drawable getUnheartedDrawable() {
		return unheartedDrawable;
	}

	/**
	 * Only stores the drawable; the shown image changes at the next onSubscriptionChanged call.
	 */
	public void setUnheartedDrawable(Drawable unheartedDrawable) {
		this.unheartedDrawable = unheartedDrawable;
	}

	public Drawable getHeartedDrawable() {
		return heartedDrawable;
	}

	public void setHeartedDrawable(Drawable heartedDrawable) {
		this.heartedDrawable = heartedDrawable;
	}

	@Override
	public void onSubscriptionChanged(boolean subscribed) {
		if (heartedDrawable == null || unheartedDrawable == null)
			throw new RuntimeException("HeartedDrawable and unheartedDrawable must be set");
		setImageDrawable(subscribed ? heartedDrawable : unheartedDrawable);
	}
}
