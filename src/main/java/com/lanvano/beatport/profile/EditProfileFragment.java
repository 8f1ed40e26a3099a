/*
 * Lets the signed-in user edit display name, biography, location and profile image while working
 * on a copy of the account's profile. onViewCreated loads and trims the profile and copies it into
 * editedProfile; the text handlers and the image flow write only to that copy, and
 * hasUnsavedChanges compares the copy with the original. The image flow runs from a chooser
 * dialog, through the camera permission request where needed, into onActivityResult, which starts
 * cropping and then stores the cropped file on the copy. Saving from the menu checks character
 * counts, hands the copy to the account manager when it differs, and finishes the activity; back
 * asks for confirmation when there are changes.
 */
package com.lanvano.beatport.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.crashlytics.android.Crashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseFragment;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.pinchtozoomcrop.Crop;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.ObjectUtils;
import com.lanvano.beatport.utils.ToastUtils;

import java.io.File;

public class EditProfileFragment extends BaseFragment
{
	/**
	 * A compile-time constant, which is what lets it serve as a case label in
	 * onRequestPermissionsResult.
	 */
	private final int cameraPermissionCode = 123;

	public static EditProfileFragment newInstance()
	{
		return new EditProfileFragment();
	}

	@Bind(R.id.edit_profile_imageview) ImageView mProfileImageView;
	@Bind(R.id.edit_profile_imageview_container) View mProfileImageViewContainer;
	@Bind(R.id.displayname_edit) MaterialEditText mDisplayNameEdit;
	@Bind(R.id.biography_edit) MaterialEditText mBiographyEdit;
	@Bind(R.id.location_edit) MaterialEditText mLocationEdit;

	private AbstractProfile profile;
	private AbstractProfile editedProfile;
	private File imageFile;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case cameraPermissionCode:
				// An empty result array, as when the request is interrupted, is treated as a
				// denial and shows the toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					Crop.takeImage(getActivity());
				else
					ToastUtils.makeNegativeToast(getActivity().getString(R.string.CameraPermissionDenied), getActivity());
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the save action never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		// Fills the @Bind fields and attaches the text and click handlers through the generated
		// binder, which must happen before onViewCreated uses them.
		ButterKnife.bind(this, rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		profile = getBeatportApplication().getMyAccountManager().getProfile();
		if (profile != null)
		{
			// Trimming before copying puts the original and the copy in the same trimmed state.
			profile.trimData();
			editedProfile = ObjectUtils.copyObject(getBeatportApplication(), profile);

			// setText fires the text watchers, so each handler runs here and writes the same value
			// back into editedProfile, which already exists at this point.
			if (profile.display_name != null && !profile.display_name.isEmpty())
			{
				mDisplayNameEdit.setText(profile.display_name);
			}
			if (profile.biography != null && !profile.biography.isEmpty())
			{
				mBiographyEdit.setText(profile.biography);
			}
			if (profile.display_location != null && !profile.display_location.isEmpty())
			{
				mLocationEdit.setText(profile.display_location);
			}
			ImageUtils.createImageRequestCreator(getActivity(), profile, ImageSizeType.fit()).into(mProfileImageView);

			// A Label cannot edit its profile image here
			if (profile instanceof Label)
			{
				mProfileImageViewContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.edit_fragment_actions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = false;

		// A valid save always closes the screen and sends the profile only when something changed;
		// an invalid one keeps the screen open and shows the error dialog.
		if (item.getItemId() == R.id.save_action)
		{
			consumed = true;
			if (validateCharacterCounts())
			{
				if (hasUnsavedChanges())
				{
					saveProfile();
				}
				closeActivity();
			}
			else
			{
				showErrorDialog();
			}
		}
		else
		{
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	public boolean onBackPressed()
	{
		boolean consumed = false;

		// When editedProfile is null nothing counts as changed, so back goes straight to the base
		// class.
		if (hasUnsavedChanges())
		{
			showCancelDialog();
			consumed = true;
		}
		else
		{
			KeyboardUtils.setImeVisibility(getView(), false);
			return super.onBackPressed();
		}

		return consumed;
	}

	private void showCancelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.edit_profile_fragment_cancel_message)
				.setTitle(R.string.edit_profile_fragment_cancel_title);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				closeActivity();
			}
		});
		// A null listener only dismisses the dialog, leaving the edits in place.
		builder.setNegativeButton(android.R.string.no, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showErrorDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.error_edit_profile);
		builder.setPositiveButton(R.string.AlertView_Close, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private boolean hasUnsavedChanges()
	{
		// False when no profile was loaded, which makes save simply close the screen and back
		// never prompt.
		return editedProfile != null && !editedProfile.matchesEditableFields(profile);
	}

	private void closeActivity()
	{
		KeyboardUtils.setImeVisibility(getView(), false);
		getActivity().finish();
	}

	private boolean validateCharacterCounts()
	{
		boolean isValid = true;

		// && stops at the first field over its limit, so the remaining fields are not checked.
		isValid = mDisplayNameEdit.isCharactersCountValid() &&
				mBiographyEdit.isCharactersCountValid() &&
				mLocationEdit.isCharactersCountValid();

		return isValid;
	}

	// saves the profile
	private void saveProfile()
	{
		AnalyticsManager.getInstance().trackProfileChange(getActivity());
		// The copy itself is handed over; the profile field holding the original is not updated
		// here.
		getBeatportApplication().getMyAccountManager().updateProfileData(editedProfile);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		// image picked from the gallery
		if(requestCode == 9162 && resultCode == Activity.RESULT_OK) {
			// A new timestamped file in the cache directory receives the crop output, and the same
			// field is read again when the crop result arrives.
			imageFile = new File(getActivity().getCacheDir(), "cropped-at-" + System.currentTimeMillis());
			Uri output =
					Uri.fromFile(imageFile);
			// Crop is asked for a 3:2 aspect and writes its result to that file.
			new Crop(result.getData()).withAspect(3, 2).withColor(getResources().getColor(R.color.beatport_primary_green)).output(output).start(getActivity());
		}

		// image taken with the camera
		if(requestCode == 9163 && resultCode == Activity.RESULT_OK) {
			imageFile = new File(getActivity().getCacheDir(), "cropped-at-" + System.currentTimeMillis());
			Uri output =
					Uri.fromFile(imageFile);

			// The camera branch crops the file Crop recorded for the last capture; when none is
			// recorded, no crop starts.
			if (Crop.lastFileUri != null) {
				new Crop(Crop.lastFileUri).withAspect(3, 2).withColor(getResources().getColor(R.color.beatport_primary_green)).output(output).start(getActivity());
			}
		}

		// cropped image returned
		if (requestCode == 6709 && resultCode == Activity.RESULT_OK)
		{
			if (editedProfile != null)
			{
				// When imageFile is null, the path is taken from the EXTRA_OUTPUT uri in the
				// result instead.
				if (imageFile == null)
				{
					Uri croppedUri = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					imageFile = new File(croppedUri.getEncodedPath());
				}

				ImageUtils.with(getActivity()).load(String.valueOf(imageFile.toURI())).into(mProfileImageView);

				// The file is stored on the copy, which saveProfile passes on, and the menu is
				// refreshed.
				editedProfile.imageData = imageFile;
				getBaseActivity().invalidateOptionsMenu();
			}
			else
			{
				// Without a copy there is nowhere to keep the image, so the result is dropped and
				// reported to Crashlytics with the current profile appended to the message.
				Crashlytics.logException(new NullPointerException("There is no profile :( while returning an image from the crop activity" + getBeatportApplication().getMyAccountManager().getProfile()));
			}
		}
	}

	/**
	 * Each text handler stores its field on the copy, trims it and refreshes the options menu;
	 * changes that arrive before the copy exists are ignored.
	 */
	@OnTextChanged(R.id.displayname_edit)
	public void onDisplayNameTextChanged(CharSequence text)
	{
		if (editedProfile != null)
		{
			editedProfile.display_name = text.toString();
			editedProfile.trimData();
			getBaseActivity().invalidateOptionsMenu();
		}
	}

	@OnTextChanged(R.id.biography_edit)
	public void onBiographyTextChanged(CharSequence text)
	{
		if (editedProfile != null)
		{
			editedProfile.biography = text.toString();
			editedProfile.trimData();
			getBaseActivity().invalidateOptionsMenu();
		}
	}

	@OnTextChanged(R.id.location_edit)
	public void onLocationTextChanged(CharSequence text)
	{
		if (editedProfile != null)
		{
			editedProfile.display_location = text.toString();
			editedProfile.trimData();
			getBaseActivity().invalidateOptionsMenu();
		}
	}

	@OnClick(R.id.edit_profile_imageview)
	public void onProfileImageClicked(View profileImageView)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(
				new String[]{getResources().getString(R.string.Take_Photo), getResources().getString(R.string.Choose_Photo), getResources().getString(R.string.Remove_Photo)},
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (editedProfile != null)
						{
							// which is the item's position in the array above: 0 takes a photo, 1
							// picks one, 2 removes the current one.
							switch (which)
							{
								case 0:
									// Without camera permission it is requested first, and
									// onRequestPermissionsResult opens the camera once it is
									// granted.
									if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
										Crop.takeImage(getActivity());
									else
										requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
									break;
								case 1:
									Crop.pickImage(getActivity());
									break;
								case 2:
									removeProfileImage();
									break;
							}
						}
					}
				});
		AlertDialog alertDialog = builder.create();
		// Touching outside closes the chooser without any action.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Shows the placeholder at once and replaces imageData on the copy only; nothing is passed on
	 * until saveProfile runs.
	 */
	public void removeProfileImage()
	{
		if (editedProfile != null)
		{
			mProfileImageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_profile));
			editedProfile.imageData = new File("");
			getBaseActivity().invalidateOptionsMenu();
		}
	}
}
