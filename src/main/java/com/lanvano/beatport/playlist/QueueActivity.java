/*
 * Shows the playback queue screen, with a custom action bar whose subtitle gives the number of
 * queued items, read from PlaybackService each time the activity resumes. onCreate builds that
 * action bar before onResume writes the count into it. Back, the home item and a tap on the custom
 * title all finish the activity with the same slide-to-right exit transition.
 */
package com.lanvano.beatport.playlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.playback.PlaybackService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QueueActivity extends BaseActivity {

	private TextView mItemCountTextView;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	// Activity LifeCycle methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue);
	    
		// This must run here because it assigns mItemCountTextView, which onResume uses right
		// after.
		setupActionBar();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The count is refreshed on every resume, so changes made to the queue while this screen
		// was hidden still appear.
		updateQueueCount();
	}

	private void setupActionBar() {
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.action_bar_custom_title_view, null);

		mItemCountTextView = (TextView) customView.findViewById(R.id.subtitle);

		getActionBar().setCustomView(customView);
		getActionBar().setDisplayShowCustomEnabled(true);
		customView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});
		
		ColorDrawable bg = new ColorDrawable(getResources().getColor(R.color.dark_action_bar_bg));
	    getActionBar().setBackgroundDrawable(bg);
		
		

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set only after super has finished the activity, so it replaces the
		// default exit animation.
		overrideFinishAnimation();
	}

	// Menu Methods
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Other item ids return false without reaching super.
			super.onOptionsItemSelected(item);
			finishWithAnimation();
			result = true;
			break;
		}

		return result;
	}
	
	private void finishWithAnimation() {
		finish();
		overrideFinishAnimation();
	}
	// Helper Methods
	private void updateQueueCount() {
		int queueCount = PlaybackService.getQueueCount(this);
		// queueCount is passed twice: once to pick the plural form, for example the singular for
		// 1, and once to fill the number into it.
		String song_string = getResources().getQuantityString(R.plurals.queue_number_of_items, queueCount, queueCount);
		mItemCountTextView.setText(song_string);
	}
	
	// Animations
	private void overrideFinishAnimation() {
		overridePendingTransition(R.anim.side_in_from_slight_left, R.anim.slide_out_to_right);
	}

}
