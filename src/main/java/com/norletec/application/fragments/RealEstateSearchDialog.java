/*
 * Filter dialog that takes five option lists in one serialized argument, shows each list in a
 * spinner and returns the chosen ids in a Bundle. onCreate reads the list of lists, and bindViews
 * takes the groups by position 0 to 4 as type, caza, region, surface and price. bindViews builds
 * adapters for every spinner except region. The region spinner is filled only when a caza is
 * selected, with the regions whose parent id equals that caza's id. The most recent instance is
 * kept in a static field that onDestroy clears.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.adapters.SpinnerAdapter;
import com.norletec.application.model.DataItem;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

/*
 * RealEstateSearchDialog - filter dialog for real estate listing search.
 *
 * Extends DialogFragment with 5 spinners (property type, caza, region, surface, price)
 * populated from a nested ArrayList<ArrayList<DataItem>> option groups.
 *
 * Key behaviors:
 * - Caza selection filters the region list to only matching regions
 * - All spinner values are remembered (selectedType/Caza/Region/Surface/Price)
 * - Submit collects all 5 selections into a Bundle and calls listener.onSearch()
 * - Uses a static newInstance() to pass the option groups as a Bundle argument
 */
public class RealEstateSearchDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	View rootView;
	Activity activity;
	RealEstateSearchListener listener;
	ImageView closeButton;

	RelativeLayout submitButton;
	/**
	 * Set by each newInstance call; onDestroy clears it only while it still refers to the dialog
	 * being destroyed, so a newer instance is kept.
	 */
	static RealEstateSearchDialog instance;

	Spinner typeSpinner,cazaSpinner,regionSpinner,surfaceSpinner,priceSpinner;

	/**
	 * filteredRegions backs the region spinner, so region positions index into it rather than into
	 * regionOptions.
	 */
	ArrayList<DataItem> typeOptions,cazaOptions,regionOptions,surfaceOptions,priceOptions,filteredRegions;
	/**
	 * Each holds the id of the item last reported for its spinner, and is null until that spinner
	 * reports a selection.
	 */
	String selectedCaza,selectedRegion,selectedType,selectedSurface,selectedPrice;

	ArrayList<ArrayList<DataItem>> optionGroups;
	/**
	 * @return A new instance of RealEstateSearchDialog.
	 */
	public static RealEstateSearchDialog newInstance(ArrayList<ArrayList<DataItem>> mainArray) {

		instance = new RealEstateSearchDialog();
		Bundle args = new Bundle();
		// Stored with putSerializable, so the DataItem elements must be serializable for the
		// Bundle to be saved.
		args.putSerializable("mainArray",mainArray);

		instance.setArguments(args);
		return  instance;
	}

	public RealEstateSearchDialog() {
		// Required empty public constructor
	}

	private void bindViews() {

		closeButton =  rootView.findViewById(R.id.closeDialogBtn);
		closeButton.setOnClickListener(this);

		submitButton = rootView.findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);


		typeSpinner = rootView.findViewById(R.id.typeSpinner);
		typeSpinner.setOnItemSelectedListener(this);

		cazaSpinner = rootView.findViewById(R.id.cazaSpinner);
		cazaSpinner.setOnItemSelectedListener(this);

		regionSpinner = rootView.findViewById(R.id.regionSpinner);
		regionSpinner.setOnItemSelectedListener(this);

		surfaceSpinner = rootView.findViewById(R.id.surfaceSpinner);
		surfaceSpinner.setOnItemSelectedListener(this);

		priceSpinner = rootView.findViewById(R.id.priceSpinner);
		priceSpinner.setOnItemSelectedListener(this);

		// Group order is fixed by position, and the argument needs at least five groups or get
		// throws IndexOutOfBoundsException.
		typeOptions = optionGroups.get(0);
		cazaOptions = optionGroups.get(1);
		regionOptions = optionGroups.get(2);
		surfaceOptions = optionGroups.get(3);
		priceOptions = optionGroups.get(4);

		SpinnerAdapter typeAdapter = new SpinnerAdapter(activity, typeOptions, false);
		typeSpinner.setAdapter(typeAdapter);

		SpinnerAdapter cazaAdapter = new SpinnerAdapter(activity, cazaOptions, false);
		cazaSpinner.setAdapter(cazaAdapter);

		SpinnerAdapter surfaceAdapter = new SpinnerAdapter(activity, surfaceOptions, true);
		surfaceSpinner.setAdapter(surfaceAdapter);

		SpinnerAdapter priceAdapter = new SpinnerAdapter(activity, priceOptions, true);
		priceSpinner.setAdapter(priceAdapter);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// If the host does not implement the listener, it stays null.
		if (context instanceof RealEstateSearchDialog.RealEstateSearchListener) {
			listener = (RealEstateSearchDialog.RealEstateSearchListener) context;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.closeDialogBtn: dismiss();
				break;
			case R.id.submitBtn:

				// The toast appears only when all five ids are empty; one chosen field is enough.
				// For example, a caza alone with the rest empty still starts a search.
				if (selectedCaza.equals("") &&
						selectedRegion.equals("") &&
						selectedType.equals("") &&
						selectedSurface.equals("") &&
						selectedPrice.equals("")) {
					AppHelper.showToast(activity,"Fill all Fields");
				}else{

					// The receiver reads the selection under these five keys.
					Bundle b = new Bundle();
					b.putString("cazaIDStr",selectedCaza);
					b.putString("regionStr",selectedRegion);
					b.putString("typeStr",selectedType);
					b.putString("surfaceStr",selectedSurface);
					b.putString("priceStr",selectedPrice);
					listener.onSearch(b);
					dismiss();
				}
				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments()!=null){
			// Unchecked cast of the serialized argument back to the nested list type.
			optionGroups = (ArrayList<ArrayList<DataItem>>) getArguments().get("mainArray");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.real_estate_dialog, container, false);

		activity = getActivity();
		bindViews();
		return rootView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()){

			case R.id.cazaSpinner:
				// Each caza pick rebuilds the region list from the full regionOptions, dropping
				// regions of the previous caza; selectedRegion keeps its old id until the region
				// spinner reports again.
				selectedCaza = cazaOptions.get(position).getId();

				// Keep only the regions that belong to the selected caza
				filteredRegions = new ArrayList<>();
				for(int i=0; i<regionOptions.size(); i++){
					if (regionOptions.get(i).getParentId().equals(selectedCaza)){
						filteredRegions.add(regionOptions.get(i));
					}
				}

				SpinnerAdapter regionAdapter = new SpinnerAdapter(activity,filteredRegions,false);
				regionSpinner.setAdapter(regionAdapter);

				((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#9F2440"));

				break;

			case R.id.regionSpinner:
				// Position refers to filteredRegions, the list the current region adapter was
				// built from.
				selectedRegion = filteredRegions.get(position).getId();
				((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#9F2440"));
				break;

			case R.id.typeSpinner:
				selectedType = typeOptions.get(position).getId();
				((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#9F2440"));
				break;

			case R.id.surfaceSpinner:
				selectedSurface = surfaceOptions.get(position).getId();
				((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#9F2440"));
				break;

			case R.id.priceSpinner:
				selectedPrice = priceOptions.get(position).getId();
				((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#9F2440"));
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}

	/**
	 * With nothing selected, the previous id is kept.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Receives the Bundle built on submit.
	 */
	public interface RealEstateSearchListener {
		void onSearch(Bundle searchData);
	}
}
