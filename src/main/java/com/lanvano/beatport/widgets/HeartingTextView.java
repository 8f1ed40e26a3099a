/*
 * Displays the heart count string of whichever models are bound to it, and refreshes it whenever a
 * hearting manager reports a change. As in the image variant, each setupView overload swaps its
 * own type's subscription on the matching singleton manager and leaves the subscriptions for the
 * other types in place.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvano.beatport.hearting.ArtistHeartingManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.hearting.BrandHeartingManager;
import com.lanvano.beatport.hearting.LabelHeartingManager;
import com.lanvano.beatport.hearting.SoundHeartingManager;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.Sound;

public class HeartingTextView extends TextView implements HeartManagerInterface.SubscriptionListener {
	private Sound sound;
	private Artist artist;
	private Label label;
	private Brand brand;

	public HeartingTextView(Context context) {
		super(context);
	}

	public HeartingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeartingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	/**
	 * Drops the old sound's subscription before subscribing the new one; the text is set only in
	 * onSubscriptionChanged, not here.
	 */
	public void setupView(Sound sound) {
		if (this.sound != null)
			SoundHeartingManager.getInstance().unsubscribe(this, this.sound);
		this.sound = sound;
		SoundHeartingManager.getInstance().subscribe(this, this.sound);
	}

	public void setupView(Label label) {
		if (this.label != null)
			LabelHeartingManager.getInstance().unsubscribe(this, this.label);
		this.label = label;
		LabelHeartingManager.getInstance().subscribe(this, this.label);
	}

	public void setupView(Artist artist) {
		if (this.artist != null)
			ArtistHeartingManager.getInstance().unsubscribe(this, this.artist);
		this.artist = artist;
		ArtistHeartingManager.getInstance().subscribe(this, this.artist);
	}

	public void setupView(Brand brand) {
		if (this.brand != null)
			BrandHeartingManager.getInstance().unsubscribe(this, this.brand);
		this.brand = brand;
		BrandHeartingManager.getInstance().subscribe(this, this.brand);
	}

	/**
	 * Ignores the flag and reads the count from the models. They are checked in the order sound,
	 * artist, label, brand, so when several are bound the last non-null one wins; for example, a
	 * view with both a sound and a brand shows the brand's count.
	 */
	@Override
	public void onSubscriptionChanged(boolean subscribed) {
		if (sound != null) {
			setText(sound.getHeartCountString());
		}
		if (artist != null) {
			setText(artist.getHeartCountString());
		}
		if (label != null) {
			setText(label.getHeartCountString());
		}
		if (brand != null) {
			setText(brand.getHeartCountString());
		}


	}
}
