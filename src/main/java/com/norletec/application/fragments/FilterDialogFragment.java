/*
 * Lets the user narrow a list of map locations by type (branches, ATMs, universities) and by a
 * radius from their stored position, then hands the result to a ListLoadCallback. newInstance puts
 * the full list in the arguments, and onCreate reads it back. onCreateView builds the views, reads
 * the user's coordinates and wires a seek bar for the radius. Each filter button toggles an entry
 * in the filters array and reruns applyFilters at once, so the callback gets a new list on every
 * toggle; submit reruns it one last time and closes the dialog.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletec.application.LocatorsActivity;
import com.norletec.application.MenuPage;
import com.norletec.application.R;
import com.norletec.application.model.Branch;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.ListLoadCallback;

import java.util.ArrayList;

public class FilterDialogFragment extends DialogFragment implements OnClickListener {

    View rootView;
    Activity activity;
    ImageView closeImg;
    /**
     * Each filter has two button sets, a plain one and a 1825 one, inside llFilter and
     * llFilter1825; their visibility comes from AgeThemeResources, and both sets write the same
     * filters entries.
     */
    LinearLayout filterBranchesBtn, filterATMBtn, filterUniBtn, llFilter, llFilter1825, filterBranchesBtn1825, filterATMBtn1825, filterUniBtn1825;
    TextView distanceTxt, branchesTxt, atmsTxt, uniTxt, branchesTxt1825, atmsTxt1825, uniTxt1825;
    ImageView branchesImg, atmsImg, uniImg, branchesImg1825, atmsImg1825, uniImg1825;
    SeekBar distanceSeekbar;
    RelativeLayout submitBtn;
    /**
     * Search radius in kilometres; it starts at 100 to match the initial label and is rewritten
     * from the seek bar as progress times five.
     */
    int distance = 100;
    boolean[] filters = {false, false, false}; //branches, ATMs, Unis

    /**
     * Callback function on list loaded to pass the received data to the Fragment.
     */
    ListLoadCallback listener;
    /**
     * List of all the branches.
     */
    ArrayList<Branch> locations;
    /**
     * Empty list used to add filtered branches list to display the same
     */
    ArrayList<Branch> filteredLocations;
    /**
     * This variable holds user's current latitude
     */
    double userLat;
    /**
     * This variable holds user's current longitude
     */
    double userLng;

    /**
     * Returns instance of the FilterDialogFragment.
     *
     * @param locations
     * @return FilterDialogFragment
     */
    public static FilterDialogFragment newInstance(
            ArrayList<Branch> locations) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        Bundle args = new Bundle();
        // The list travels as a Serializable argument and is read back under the same key in
        // onCreate.
        args.putSerializable("array", locations);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {

        distanceTxt = (TextView) rootView.findViewById(R.id.distanceTxt);
        distanceSeekbar = (SeekBar) rootView.findViewById(R.id.distanceSeekbar);
        distanceSeekbar.setProgress(100);
        distanceTxt.setText("100 Km");
        closeImg = (ImageView) rootView.findViewById(R.id.closeDialogBtn);
        closeImg.setOnClickListener(this);
        closeImg.setColorFilter(Color.parseColor("#A8A098"));
        filterBranchesBtn = (LinearLayout) rootView.findViewById(R.id.filterBranchesBtn);
        filterBranchesBtn.setOnClickListener(this);
        filterBranchesBtn1825 = (LinearLayout) rootView.findViewById(R.id.filterBranchesBtn1825);
        filterBranchesBtn1825.setOnClickListener(this);
        filterATMBtn = (LinearLayout) rootView.findViewById(R.id.filterATMBtn);
        filterATMBtn.setOnClickListener(this);
        filterATMBtn1825 = (LinearLayout) rootView.findViewById(R.id.filterATMBtn1825);
        filterATMBtn1825.setOnClickListener(this);
        filterUniBtn = (LinearLayout) rootView.findViewById(R.id.filterUniBtn);
        filterUniBtn.setOnClickListener(this);
        filterUniBtn1825 = (LinearLayout) rootView.findViewById(R.id.filterUniBtn1825);
        filterUniBtn1825.setOnClickListener(this);
        llFilter = (LinearLayout) rootView.findViewById(R.id.llFilter);
        llFilter1825 = (LinearLayout) rootView.findViewById(R.id.llFilter1825);
        submitBtn = (RelativeLayout) rootView.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        submitBtn.setBackground(AgeThemeResources.getVeryRoundedCornerBackground(activity));

        branchesTxt = (TextView) rootView.findViewById(R.id.branchesTxt);
        atmsTxt = (TextView) rootView.findViewById(R.id.ATMsTxt);
        uniTxt = (TextView) rootView.findViewById(R.id.uniTxt);
        branchesTxt1825 = (TextView) rootView.findViewById(R.id.branchesTxt1825);
        atmsTxt1825 = (TextView) rootView.findViewById(R.id.ATMsTxt1825);
        uniTxt1825 = (TextView) rootView.findViewById(R.id.uniTxt1825);

        branchesImg = (ImageView) rootView.findViewById(R.id.branchesImg);
        atmsImg = (ImageView) rootView.findViewById(R.id.ATMsImg);
        uniImg = (ImageView) rootView.findViewById(R.id.uniImg);
        branchesImg1825 = (ImageView) rootView.findViewById(R.id.branchesImg1825);
        atmsImg1825 = (ImageView) rootView.findViewById(R.id.ATMsImg1825);
        uniImg1825 = (ImageView) rootView.findViewById(R.id.uniImg1825);
        branchesImg.setImageDrawable(AgeThemeResources.getFilterBranchIcon(activity));
        atmsImg.setImageDrawable(AgeThemeResources.getAtmFilterIcon(activity));
        branchesImg1825.setImageDrawable(AgeThemeResources.getFilterBranchIcon(activity));
        atmsImg1825.setImageDrawable(AgeThemeResources.getAtmFilterIcon(activity));


        llFilter1825.setVisibility(AgeThemeResources.getMidBandVisibility(activity));
        llFilter.setVisibility(AgeThemeResources.getMainBandVisibility(activity));


        // Progress was set to 100 before this, so setMax(20) clamps it to 20, which the times-five
        // rule maps to the same 100 km shown in the label; the listener is attached afterwards, so
        // this setup does not fire it.
        distanceSeekbar.setMax(20);
        distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean b) {

                // Progress runs 0 to 20, giving radii of 0 to 100 km in 5 km steps; for example,
                // progress 7 gives 35 km. Moving the bar only updates the radius and the label,
                // and the list is recomputed on the next toggle or submit.
                distance = progressValue * 5;
                distanceTxt.setText(distance + " Km");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Coordinates are kept as strings in AppPreferences and parsed once per view creation; a
        // missing or non-numeric value makes parseDouble throw here.
        userLat = Double.parseDouble(AppPreferences.getInstance(activity).getLat());
        userLng = Double.parseDouble(AppPreferences.getInstance(activity).getLong());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is used if it implements the callback; otherwise the context is taken
        // to be a MenuPage and its current fragment is used, and any other context makes the cast
        // throw ClassCastException.
        if (context instanceof ListLoadCallback) {
            listener = (ListLoadCallback) context;
        } else {
            listener = (ListLoadCallback) ((MenuPage) context).getCurrentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, the callback is restored only by a new onAttach or by the lookup in the
        // submit handler.
        this.listener = null;
    }

    /**
     * Builds a new list on each call. A location is kept when its type matches a selected filter,
     * compared without case, and its distance from the user is strictly below the radius. A type
     * can equal only one of the three strings, so each location is added at most once. With a
     * radius of 0 nothing passes, and with every filter off the empty list is still delivered.
     */
    private void applyFilters() {
        filteredLocations = new ArrayList<>();
        for (int index = 0; index < locations.size(); index++) {
            if (filters[0] && locations.get(index).getType().equalsIgnoreCase("Branches and deposit ATMs")) {
                // distanceKm returns a string, which is parsed back to a number before the
                // comparison; Branch likewise stores latitude and longitude as strings.
                if (Double.parseDouble(AppHelper.distanceKm(userLat, userLng, Double.parseDouble(locations.get(index).getLatitude()), Double.parseDouble(locations.get(index).getLongitude()))) < distance)
                    filteredLocations.add(locations.get(index));
            }
            if (filters[1] && locations.get(index).getType().equalsIgnoreCase("ATM")) {
                if (Double.parseDouble(AppHelper.distanceKm(userLat, userLng, Double.parseDouble(locations.get(index).getLatitude()), Double.parseDouble(locations.get(index).getLongitude()))) < distance)
                    filteredLocations.add(locations.get(index));
            }
            if (filters[2] && locations.get(index).getType().equalsIgnoreCase("Universities")) {
                if (Double.parseDouble(AppHelper.distanceKm(userLat, userLng, Double.parseDouble(locations.get(index).getLatitude()), Double.parseDouble(locations.get(index).getLongitude()))) < distance)
                    filteredLocations.add(locations.get(index));

            }
        }

        // Any exception from the callback, including a null callback, is caught and only printed,
        // so a failure here does not propagate out of the click handler.
        try {
            listener.onListLoaded(filteredLocations);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.filter_dialog, container, false);
        activity = getActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.submitBtn:
                // Submitting needs at least one selected filter; otherwise a toast is shown and
                // the dialog stays open.
                if (!filters[0] && !filters[1] && !filters[2])
                    AppHelper.showToast(activity, "Pick at least one filter");
                else {
                    // Falls back to the activity in the same way as onAttach, but checks for
                    // LocatorsActivity by class rather than by the callback interface.
                    if (listener == null) {
                        if (activity instanceof LocatorsActivity)
                            listener = (ListLoadCallback) activity;
                        else {
                            listener = (ListLoadCallback) ((MenuPage) activity).getCurrentFragment();
                        }

                    }
                    // The filtered list is delivered before dismiss, while the callback is still
                    // set; dismissing leads to onDetach, which clears it.
                    applyFilters();
                    dismiss();
                }
                break;

            case R.id.filterBranchesBtn:
                // The view's tag holds the toggle state as the string 0 or 1; any tag other than 0
                // is treated as selected and turned off.
                if (v.getTag().equals("0")) {
                    filters[0] = true;
                    v.setTag("1");

                    branchesImg.setImageDrawable(AgeThemeResources.getFilterBranchesIcon(activity));
                    branchesTxt.setTextColor(AgeThemeResources.getTierOrangeColor(activity));

                } else {
                    filters[0] = false;
                    v.setTag("0");

                    branchesImg.setImageDrawable(AgeThemeResources.getFilterBranchIcon(activity));
                    branchesTxt.setTextColor(AgeThemeResources.getTierGreyTextColor(activity));
                }
                // Each toggle reapplies the filters right away, so the host sees the narrowed list
                // before submit.
                applyFilters();
                break;

            case R.id.filterBranchesBtn1825:
                if (v.getTag().equals("0")) {
                    filters[0] = true;
                    v.setTag("1");

                    branchesImg1825.setImageDrawable(AgeThemeResources.getFilterBranchesIcon(activity));
                    branchesTxt1825.setTextColor(AgeThemeResources.getTierOrangeColor(activity));
                } else {
                    filters[0] = false;
                    v.setTag("0");

                    branchesImg1825.setImageDrawable(AgeThemeResources.getFilterBranchIcon(activity));
                    branchesTxt1825.setTextColor(AgeThemeResources.getTierGreyTextColor(activity));
                }
                applyFilters();
                break;

            case R.id.filterATMBtn:
                if (v.getTag().equals("0")) {
                    filters[1] = true;
                    v.setTag("1");

                    atmsImg.setImageDrawable(AgeThemeResources.getAtmFilterSelectedIcon(activity));
                    atmsTxt.setTextColor(AgeThemeResources.getTierOrangeColor(activity));
                } else {
                    filters[1] = false;
                    v.setTag("0");

                    atmsImg.setImageDrawable(AgeThemeResources.getAtmFilterIcon(activity));
                    atmsTxt.setTextColor(AgeThemeResources.getTierGreyTextColor(activity));
                }
                applyFilters();
                break;

            case R.id.filterATMBtn1825:
                if (v.getTag().equals("0")) {
                    filters[1] = true;
                    v.setTag("1");

                    atmsImg1825.setImageDrawable(AgeThemeResources.getAtmFilterSelectedIcon(activity));
                    atmsTxt1825.setTextColor(AgeThemeResources.getTierOrangeColor(activity));
                } else {
                    filters[1] = false;
                    v.setTag("0");

                    atmsImg1825.setImageDrawable(AgeThemeResources.getAtmFilterIcon(activity));
                    atmsTxt1825.setTextColor(AgeThemeResources.getTierGreyTextColor(activity));
                }
                applyFilters();
                break;



            case R.id.filterUniBtn:
                if (v.getTag().equals("0")) {
                    filters[2] = true;
                    v.setTag("1");

                    // This button changes only its text colour, while the matching 1825 button
                    // also swaps its icon using fixed drawable resources.
                    uniTxt.setTextColor(AgeThemeResources.getTierOrangeColor(activity));
                } else {
                    filters[2] = false;
                    v.setTag("0");

                    uniTxt.setTextColor(AgeThemeResources.getTierGreyTextColor(activity));
                }
                applyFilters();
                break;

            case R.id.filterUniBtn1825:
                if (v.getTag().equals("0")) {
                    filters[2] = true;
                    v.setTag("1");

                    uniImg1825.setImageResource(R.drawable.ic_universities_1825_selected);
                    uniTxt1825.setTextColor(AgeThemeResources.getTierOrangeColor(activity));
                } else {
                    filters[2] = false;
                    v.setTag("0");

                    uniImg1825.setImageResource(R.drawable.ic_univesrities_1825);
                    uniTxt1825.setTextColor(AgeThemeResources.getTierGreyTextColor(activity));
                }
                applyFilters();
                break;


            case R.id.closeDialogBtn:
                // Closing keeps whatever list the last toggle delivered; it does not send the full
                // list again.
                dismiss();
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The unchecked cast relies on newInstance having stored an ArrayList of Branch;
            // without arguments, locations stays null.
            locations = (ArrayList<Branch>) getArguments().get("array");
        }
    }
}
