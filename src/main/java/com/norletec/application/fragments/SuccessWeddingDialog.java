/*
 * Shows the confirmation of a wedding gift transfer: source account, currency, formatted mobile
 * number, gift amount and the wedding side name. When the bean carries an exchange rate it also
 * shows the exchange rate and counter value. A list of gift-from names adds one row each under a
 * container. newInstance packs the bean, title, side name and list into the arguments, and
 * onCreate copies them into fields. bindViews in onCreateView fills the static rows and then
 * inflates the dynamic ones. The close and submit controls dismiss the dialog, then set result 10
 * and finish the host activity.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class SuccessWeddingDialog extends DialogFragment implements OnClickListener {

	View rootView;
	Activity activity;
	TextView closeButton, headerText;
	RelativeLayout submitButton;
	/**
	 * giftFromLayout is the container that receives one inflated row per entry in giftFromList.
	 */
	LinearLayout counterLayout, exchangeRateLayout,giftFromLayout;

	View counterDivider,exchangeRateDivider;

	TextView fromAccountText, currencyText, mobileNumberText,
	weddingAccountText, giftAmountText, toBrideGroomText, exchangeRateText,counterValueText;
	TransferDetails infoMessage;
	/**
	 * weddingSideName fills both the wedding-account row and the bride-or-groom row.
	 */
	String headerTitle = "",weddingSideName = "";
	/**
	 * Iterated in bindViews without a null check, so a non-null list must be passed to
	 * newInstance; an empty list adds no rows.
	 */
	ArrayList<String> giftFromList;

	public static SuccessWeddingDialog newInstance(String title,
			TransferDetails infoMessageBean, ArrayList<String> giftFromArray, String side) {
		SuccessWeddingDialog f = new SuccessWeddingDialog();
		Bundle args = new Bundle();
		args.putSerializable("infoMessageBean", infoMessageBean);
		args.putString("headerTitle", title);
		args.putString("weddingSideName", side);
		args.putStringArrayList("giftFromArray", giftFromArray);
		f.setArguments(args);
		return f;
	}

	/**
	 * Needs activity to be set before it runs, for the mobile formatting, the dp conversion and
	 * the row inflater.
	 */
	private void bindViews() {
		closeButton = (TextView) rootView.findViewById(R.id.closeDialogBtn);
		closeButton.setOnClickListener(this);
		headerText = (TextView) rootView.findViewById(R.id.headerTxt);
		headerText.setOnClickListener(this);
		submitButton = (RelativeLayout) rootView.findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);

		fromAccountText = (TextView) rootView.findViewById(R.id.fromAccVal);
		currencyText = (TextView) rootView.findViewById(R.id.currVal);
		mobileNumberText = (TextView) rootView.findViewById(R.id.mobileNumVal);
		weddingAccountText = (TextView) rootView.findViewById(R.id.weddAccVal);
		giftAmountText = (TextView) rootView.findViewById(R.id.giftAmountVal);
		toBrideGroomText = (TextView) rootView.findViewById(R.id.toBrideGroomVal);
		exchangeRateText = (TextView) rootView.findViewById(R.id.exchangeRateVal);
		counterValueText = (TextView) rootView.findViewById(R.id.counterValueVal);
		giftFromLayout = (LinearLayout)rootView.findViewById(R.id.giftFromLin);
		exchangeRateLayout = (LinearLayout)rootView.findViewById(R.id.exchangeRateLin);
		counterLayout = (LinearLayout)rootView.findViewById(R.id.counterLin);
		counterDivider = rootView.findViewById(R.id.vCounter);
		exchangeRateDivider = rootView.findViewById(R.id.vexchangeRate);

		headerText.setText(headerTitle);
		fromAccountText.setText(infoMessage.getTransferFrom());
		currencyText.setText(infoMessage.getCurrency());
		// The mobile number is formatted with the activity as context, while the gift amount goes
		// through formatAmount without a currency.
		mobileNumberText.setText(AppHelper.formatMobileNumber(activity,infoMessage.getMobile()));
		weddingAccountText.setText(weddingSideName);
		giftAmountText.setText(AppHelper.formatAmount(infoMessage.getCreditAmount()));
		toBrideGroomText.setText(weddingSideName);

		// The outer catch prints anything else thrown in the visibility block and lets the method
		// go on to build the gift rows.
		try 
		{  
			
			// The exchange rate is shown with the counter value. When it is null or empty,
			// both the exchange-rate and counter-value rows and their dividers are hidden.
			if(infoMessage.getExchangeRate()==null || infoMessage.getExchangeRate().equals("")){
				exchangeRateText.setVisibility(View.GONE);
				counterValueText.setVisibility(View.GONE);
				exchangeRateLayout.setVisibility(View.GONE);
				exchangeRateDivider.setVisibility(View.GONE);
				counterDivider.setVisibility(View.GONE);
				counterLayout.setVisibility(View.GONE);
			}else
			{
				// A formatting failure here is logged and the exchange rate falls back to its
				// raw string, as the counter value does.
				try {
					exchangeRateText.setText(AppHelper.formatNumber(infoMessage.getExchangeRate(),true,""));
				}catch (Exception e)
				{
					e.printStackTrace();
					exchangeRateText.setText(infoMessage.getExchangeRate());
				}
				try {
					// Unlike the exchange rate, the counter value is formatted with an empty
					// currency string.
					counterValueText.setText(AppHelper.formatNumber(infoMessage.getCounterValue(),false,""));
				}catch (Exception e)
				{
					e.printStackTrace();
					counterValueText.setText(infoMessage.getCounterValue());
				}
			}


		}catch (Exception e)
		{

			e.printStackTrace();
		}

		// One LayoutParams object with a 15dp top margin is shared by every row after the first.
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, AppHelper.dpToPx(activity,15),0,0);

		// Example with three names: row 0 keeps default params, rows 1 and 2 get the 15dp top
		// margin, and only row 2 hides its divider. With one name, its single row both has no
		// margin and hides its divider.
		for(int i=0; i<giftFromList.size();i++)
		{
			// Inflated with a null parent, so the root's XML layout params are not applied; the
			// first row gets default params from addView.
			View keyValueView = LayoutInflater.from(activity).inflate(R.layout.wedding_ordering_cust, null);

			TextView key = (TextView)keyValueView.findViewById(R.id.keyTxt);
			TextView val = (TextView)keyValueView.findViewById(R.id.valTxt);
			View v = keyValueView.findViewById(R.id.view1);
			// Every row uses the same fixed key text, and only the value changes per entry.
			key.setText("Gift From Client");

			val.setText(giftFromList.get(i));

			if((i == giftFromList.size() - 1))
				v.setVisibility(View.GONE);

			if(i!=0)
				keyValueView.setLayoutParams(params);
			giftFromLayout.addView(keyValueView);
		}

	}
	
	

	/**
	 * Unlike the other success dialogs, this dismisses before setting the result and finishing,
	 * and it has no try block, so a null activity would throw here.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.closeDialogBtn) {
			dismiss();
			getActivity().setResult(10);
			getActivity().finish();
		} else if (id == R.id.submitBtn) {
			dismiss();
			getActivity().setResult(10);
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copies the four arguments into fields; without arguments giftFromList stays null and
		// bindViews would fail at the loop.
		if (getArguments() != null) {
			infoMessage = (TransferDetails) getArguments().getSerializable(
					"infoMessageBean");
			headerTitle = getArguments().getString("headerTitle");
			weddingSideName = getArguments().getString("weddingSideName");
			giftFromList = getArguments().getStringArrayList("giftFromArray");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.success_wedding_dialog_fragment,
				container, false);
		activity = getActivity();
		bindViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Gives the dialog a borderless, transparent, untitled window with the shared dialog
		// animation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme;
		setStyle(style, theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}

}
