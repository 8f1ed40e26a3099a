/*
 * A dialog for choosing where to search for shows, either from typed text with live geocoder
 * suggestions or from the device's current location. onCreateDialog inflates and binds the views
 * and installs LocationSuggestionAdapter, whose filter calls findCityStates off the main thread.
 * It also wires the Search button, the keyboard search action and the cancel paths to
 * searchPressed or hideKeyboard. CurrentLocationTask gets a fix and reverse-geocodes it in the
 * background, fills the text box, and a moment later searches with usingCurrentLocation set.
 * searchPressed builds LocationLoaderParams from usingCurrentLocation, currentLocation and
 * currentLocationText and hands them to the OnSavePressedListener.
 */
package com.lanvano.beatport.shows;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.loaders.LocationLoaderParams;
import com.lanvano.beatport.utils.FragmentAsyncTask;
import com.lanvano.beatport.utils.GeoLocationUtils;
import com.lanvano.beatport.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationPickerDialogFragment extends DialogFragment {

    private static final String TAG = LocationPickerDialogFragment.class.getSimpleName();

    /**
     * This is the maximum number of addresses the geocoder is asked for per suggestion lookup.
     * Because duplicate city/state strings are dropped afterwards, the dropdown shows at most five
     * entries.
     */
    private static final int MAX_GEOCODE_RESULTS = 5;

    public static LocationPickerDialogFragment newInstance() {
        return new LocationPickerDialogFragment();
    }

    /**
     * These fields are package-visible rather than private so the view binder class in this
     * package can assign them in bind and null them in unbind.
     */
    @Bind(R.id.edit_text) AutoCompleteTextView mEditText;
    @Bind(R.id.current_location) ImageButton mCurrentLocationButton;
    @Bind(R.id.current_location_loading) ProgressBar mLocationProgressBar;

    /**
     * Receives the chosen params. While it is null, searchPressed still validates the input and
     * shows a warning, but it delivers nothing.
     */
    private OnSavePressedListener onSavePressedListener;

    /**
     * This is true only between a finished current-location lookup and the next text edit.
     * afterTextChanged resets it, and searchWithCurrentLocation sets it just before calling
     * searchPressed.
     */
    private boolean usingCurrentLocation = false;
    /**
     * The last fix delivered by CurrentLocationTask. It is put into the params only while
     * usingCurrentLocation is true.
     */
    private Location currentLocation = null;
    /**
     * The city/state string reverse-geocoded from currentLocation, which may be null or empty.
     * searchPressed uses it instead of the box text when usingCurrentLocation is true.
     */
    private String currentLocationText = null;

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle onSavedInstanceState) {
        // The layout is inflated with a null parent because the AlertDialog supplies the container
        // through setView; the matching lint warning is suppressed on the method.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View content = inflater.inflate(R.layout.location_picker_dialog, null, false);
        // Binding must happen before any of the bound views below are touched; until then they are
        // null.
        ButterKnife.bind(this, content);

        // Suggestions start after two characters, so typing a single letter never triggers a
        // geocoder lookup.
        mEditText.setThreshold(2);

        LocationSuggestionAdapter adapter = new LocationSuggestionAdapter(getActivity(), R.layout.location_dropdown_item);
        mEditText.setAdapter(adapter);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search key both submits and dismisses, because only the
                // AlertDialog's own buttons close the dialog automatically.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPressed();
                    dismissAllowingStateLoss();
                    handled = true;
                }
                return handled;
            }
        });
        // The button starts out tinted because the text box starts out empty; afterTextChanged
        // keeps the tint in step from then on.
        mCurrentLocationButton.setColorFilter(getResources().getColor(R.color.action_item_color), PorterDuff.Mode.SRC_IN);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The tint follows whether the box is empty. For example, typing "B" removes the
                // filter, and deleting it again restores the tint.
                if (editable == null || editable.toString().isEmpty()) {
                    mCurrentLocationButton.setColorFilter(getResources().getColor(R.color.action_item_color), PorterDuff.Mode.SRC_IN);
                } else {
                    mCurrentLocationButton.setColorFilter(null);
                }
                // Any edit returns the dialog to typed-text mode, including the setText done in
                // applyLocation.
                usingCurrentLocation = false;
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setPositiveButton(getString(R.string.SearchController_Title),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                searchPressed();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           hideKeyboard();
                                       }
                                   }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                         @Override
                                         public void onCancel(DialogInterface dialog) {
                                             hideKeyboard();
                                         }
                                     }
                )
                .create();

        // Asks for the soft keyboard on the text box as the dialog opens; hideKeyboard undoes this
        // on each exit path.
        KeyboardUtils.setImeVisibility(mEditText, true);

        return dialog;
    }


    @OnClick(R.id.current_location)
    protected void onCurrentLocationClicked() {
        // Each tap starts a new CurrentLocationTask tied to this fragment. Its afterPreExecute and
        // afterPostExecute hooks animate the button around the background lookup.
        new CurrentLocationTask(this).execute();
    }

    /**
     * Fetches the device location and its address off the main thread, then updates the button,
     * spinner and text box and triggers the search on the main thread.
     */
    class CurrentLocationTask extends FragmentAsyncTask<Void, Void, CurrentLocationTask.LocationResult> {

        /**
         * Carries the fix and its reverse-geocoded address from the background step to the UI
         * step. A null location means no fix was obtained.
         */
        class LocationResult {
            Location location;
            Address address;
            Float accuracy;
        }

        public CurrentLocationTask(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected void afterPreExecute() {
            // The button spins half a turn while fading out and the spinner fades in, so the
            // spinner takes the button's place during the lookup.
            mCurrentLocationButton.animate()
                    .rotationBy(180f)
                    .alpha(0f)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            mLocationProgressBar.animate()
                    .alpha(1f)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }

        @Override
        protected LocationResult doInBackground(Void... params) {
            return fetchCurrentLocation(params);
        }

        /**
         * Reverse geocoding runs only when a fix exists, so address stays null whenever location
         * is null.
         */
        protected LocationResult fetchCurrentLocation(Void... params) {
            LocationResult result = new LocationResult();
            result.location = GeoLocationUtils.getCurrentLocation(getApplication());
            if (result.location != null) {
                result.address = GeoLocationUtils.getAddressFromLocation(getApplication(), result.location);
            }
            return result;
        }

        @Override
        protected void afterPostExecute(LocationResult result) {
            applyLocation(result);
        }

        protected void applyLocation(LocationResult result) {
            // This brings the icon back upright by finishing a whole turn. For example, after the
            // 180 degrees added in afterPreExecute the rotation is 180, so endRotation is 360 -
            // 180 = 180 and the icon ends at 360.
            final float endRotation = 360f - (mCurrentLocationButton.getRotation() % 360f);
            mCurrentLocationButton.animate()
                    .alpha(1f)
                    .rotationBy(endRotation)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            mLocationProgressBar.animate()
                    .alpha(0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

            // With no fix, only a toast is shown; the text box and the search mode are left
            // unchanged.
            if (result.location == null) {
                Toast.makeText(LocationPickerDialogFragment.this.getActivity(), R.string.Location_Zero_Error, Toast.LENGTH_SHORT).show();
            } else {
                // The reverse geocode was done in the background work along with the location.
                Address address = result.address;
                String locationString = GeoLocationUtils.getCityStateStringFromAddress(address);
                currentLocation = result.location;
                currentLocationText = locationString;
                // The adapter is detached while the text is set so that setText does not start a
                // suggestion lookup and pop up the dropdown. A fresh adapter is attached right
                // after.
                mEditText.setAdapter(null);
                // If the address gives no city/state, a generic current-location label is shown
                // instead. The search itself still uses currentLocationText.
                if (locationString == null || locationString.isEmpty()) {
                    mEditText.setText(getString(R.string.Location_Zero_Button_Location_Current));
                } else {
                    mEditText.setText(locationString);
                }
                mEditText.setAdapter(new LocationSuggestionAdapter(LocationPickerDialogFragment.this.getActivity(), R.layout.location_dropdown_item));
                // The green tint is applied after setText, because setText's afterTextChanged has
                // just cleared the filter.
                mCurrentLocationButton.setColorFilter(getResources().getColor(R.color.beatport_dark_green_text), PorterDuff.Mode.SRC_IN);

                // The 300 ms delay keeps the filled-in text and the green button on screen briefly
                // before searchWithCurrentLocation closes the dialog.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchWithCurrentLocation();
                    }
                }, 300);

            }
        }

        private void searchWithCurrentLocation() {
            // The delayed call acts only if isSafe() is true when it runs. Otherwise the looked-up
            // text stays in the box and no search is made.
            if (isSafe()) {
                // The flag is set here, after setText's afterTextChanged has reset it, so that
                // searchPressed uses currentLocationText and currentLocation.
                usingCurrentLocation = true;
                searchPressed();
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Chooses the search term from either the box or currentLocationText and treats "" as null. In
     * typed mode an empty term only warns, while current-location mode goes ahead even with a null
     * term. This method never dismisses the dialog; its callers do.
     */
    protected void searchPressed() {
        hideKeyboard();
        String location;
        if (!usingCurrentLocation) {
            location = mEditText.getText().toString();
        } else {
            location = currentLocationText;
        }
        // This turns "" into null so both cases share one check. For example, an empty box in
        // typed mode reaches the warning toast.
        if (location != null && location.isEmpty()) {
            location = null;
        }

        // Current-location mode skips this warning, because the Location object is sent even when
        // reverse geocoding produced no name.
        if (location == null && !usingCurrentLocation) {
            Toast.makeText(getActivity(), R.string.must_enter_location_warning, Toast.LENGTH_SHORT).show();
        } else {
            LocationLoaderParams params;
            // Params are built only when someone is listening; otherwise the search is silently
            // dropped.
            if (onSavePressedListener != null) {
                if (usingCurrentLocation) {
                    params = new LocationLoaderParams(location, currentLocation, null);
                } else {
                    params = new LocationLoaderParams(location, null, null);
                }
                onSavePressedListener.onSavePressed(params);
            }
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.setImeVisibility(mEditText, false);
    }

    public OnSavePressedListener getOnSavePressedListener() {
        return onSavePressedListener;
    }

    public void setOnSavePressedListener(OnSavePressedListener onSavePressedListener) {
        this.onSavePressedListener = onSavePressedListener;
    }

    /**
     * Called from searchPressed with params of the form (term, location, null). The location is
     * non-null only in current-location mode.
     */
    public interface OnSavePressedListener {
        void onSavePressed(LocationLoaderParams params);
    }

    // Suggestions come from live geocoder lookups

    private List<String> findCityStates(String inputText) {
        // This runs from the filter's performFiltering, off the main thread. Once the fragment is
        // detached it returns an empty list without calling the geocoder.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return new ArrayList<>();
        }
        List<Address> addresses = GeoLocationUtils.getAddressesFromLocationName(activity, inputText, MAX_GEOCODE_RESULTS);
        List<String> ret = new ArrayList<>(addresses.size());
        for (Address address : addresses) {
            String cityState = GeoLocationUtils.getCityStateStringFromAddress(address);
            // Several geocoder hits can produce the same city/state string, for example two
            // streets in one city. The first occurrence is kept and its order preserved, and
            // addresses with no city/state are skipped.
            if (cityState != null && !ret.contains(cityState)) { // skip duplicate results
                ret.add(cityState);
            }
        }
        return ret;
    }

    /**
     * The adapter ignores ArrayAdapter's own list: getCount and getItem read suggestions, which
     * publishResults replaces each time a filter run finishes.
     */
    class LocationSuggestionAdapter extends ArrayAdapter implements Filterable {
        private List<String> suggestions = new ArrayList<>();
        private boolean suggestionsEnabled = true;

        public LocationSuggestionAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Disabling clears the current list and refreshes the dropdown at once. Re-enabling does
         * not refetch; the next filter run fills the list again.
         */
        void setSuggestionsEnabled(boolean enabled) {
            this.suggestionsEnabled = enabled;
            if (!enabled) {
                suggestions = new ArrayList<>();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return suggestions != null ? suggestions.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getSuggestion(position);
        }

        public String getSuggestion(int position) {
            return suggestions.get(position);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is created on each call; all of them write into this adapter's
            // suggestions list.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence input) {
                    FilterResults results = new FilterResults();
                    // While suggestions are disabled, results stay at values null and count 0, so
                    // publishResults installs an empty list.
                    if (suggestionsEnabled) {
                        if (input != null) {
                            List<String> suggestions = findCityStates(input.toString());
                            results.values = suggestions;
                            results.count = suggestions.size();
                        } else {
                            results.values = new ArrayList<>();
                            results.count = 0;
                        }
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // This runs on the UI thread and replaces the whole list rather than changing
                    // it in place, so getCount and getItem never see a half-updated list.
                    suggestions = filterResults != null && filterResults.values != null
                            ? (List<String>) filterResults.values
                            : new ArrayList<String>();
                    if (suggestionsEnabled) {
                        if (filterResults.count > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
            };
        }
    }
}
