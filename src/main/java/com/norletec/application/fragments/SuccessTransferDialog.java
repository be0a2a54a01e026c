/*
 * Shows the confirmation of a completed transfer: source and target, debit and credit currency,
 * value date, amount credited, reference and transaction currency. When both an exchange rate and
 * a counter value are given, it also shows them. newInstance puts six values into the arguments,
 * onCreate copies them into fields, and bindViews in onCreateView writes them into the inflated
 * views. The exchange and counter rows with their dividers are shown only when both strings are
 * non-null and non-empty. The close and submit controls both set result 10 on the host activity,
 * finish it and dismiss the dialog.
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

public class SuccessTransferDialog extends DialogFragment implements OnClickListener {

	View rootView;
	Activity activity;
	TextView closeButton, headerText;
	RelativeLayout  submitButton;
	TransferDetails infoMessage;
	/**
	 * These "" defaults hold only if no arguments exist; onCreate otherwise overwrites them with
	 * getString, which yields null for a missing key, a case handled by the null check in
	 * bindViews.
	 */
	String headerTitle = "", exchangeRate = "", counterValue = "";
	/**
	 * Filled from the argument key "SelectedCurrency"; both the key's capital S and the key must
	 * match newInstance.
	 */
	String selectedCurrency = "";
	String counterValueCurr = "";


	TextView transferFromLabel,transferFromValue,debitCurrLabel,debitCurrValue,transferToLabel,transferToValue;
	TextView creditCurrLabel,creditCurrValue,transferValueDateLabel,transferValueDateValue,amountCreditedLabel;
	TextView amountCreditedValue,refLabel,refValue,transactionCurrencyValue;
	TextView exchangeRateText, counterValueText;
	LinearLayout counterLayout, exchangeLayout;
	View exchangeRateDivider, counterDivider;

	/**
	 * transactionCurrency is stored under "SelectedCurrency" and read back into selectedCurrency;
	 * pass null or "" for exchangeRate or counterValue to hide the exchange section.
	 */
	public static SuccessTransferDialog newInstance(String title,TransferDetails infoMessageBean, String exchangeRate, String counterValue, String transactionCurrency, String counterValueCurr) {
		SuccessTransferDialog f = new SuccessTransferDialog();
		Bundle args = new Bundle();
		args.putSerializable("infoMessageBean",infoMessageBean);
		args.putString("headerTitle", title);
		args.putString("exchangeRate", exchangeRate);
		args.putString("counterValue", counterValue);
		args.putString("SelectedCurrency", transactionCurrency);
		args.putString("counterValueCurr", counterValueCurr);
		f.setArguments(args);
		return f;
	}


	/**
	 * Needs onCreate to have run, since infoMessage is dereferenced without a null check.
	 */
	private void bindViews() {
		closeButton = (TextView) rootView.findViewById(R.id.closeDialogBtn);
		closeButton.setOnClickListener(this);
		headerText = (TextView) rootView.findViewById(R.id.headerTxt);
		headerText.setOnClickListener(this);

		submitButton = (RelativeLayout) rootView.findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);

		counterLayout = (LinearLayout) rootView.findViewById(R.id.counterLin);
		counterDivider = rootView.findViewById(R.id.vCounter);

		exchangeRateDivider = rootView.findViewById(R.id.vEchangeRate);
		exchangeLayout = (LinearLayout) rootView.findViewById(R.id.exchangeLin);
		exchangeRateText = (TextView) rootView.findViewById(R.id.exchangeRateTxt);
		counterValueText = (TextView) rootView.findViewById(R.id.counterValueTxt);

		transferFromLabel = (TextView)rootView.findViewById(R.id.transferFromTxt);
		transferFromValue = (TextView)rootView.findViewById(R.id.transferFromVal);
		debitCurrLabel = (TextView)rootView.findViewById(R.id.debitCurrTxt);
		debitCurrValue = (TextView)rootView.findViewById(R.id.debitCurrVal);
		transferToLabel = (TextView)rootView.findViewById(R.id.transferToTxt);
		transferToValue = (TextView)rootView.findViewById(R.id.transferToVal);
		creditCurrLabel = (TextView)rootView.findViewById(R.id.creditCurrTxt);
		creditCurrValue = (TextView)rootView.findViewById(R.id.creditCurrVal);
		transferValueDateLabel = (TextView)rootView.findViewById(R.id.transferValueDateTxt);
		transferValueDateValue = (TextView)rootView.findViewById(R.id.transferValueDateVal);
		amountCreditedLabel = (TextView)rootView.findViewById(R.id.amountCreditedTxt);
		amountCreditedValue = (TextView)rootView.findViewById(R.id.amountCreditedVal);
		refLabel = (TextView)rootView.findViewById(R.id.refTxt);
		refValue = (TextView)rootView.findViewById(R.id.refVal);
		transactionCurrencyValue = (TextView)rootView.findViewById(R.id.TransactionCurrencyVal);

		headerText.setText(headerTitle);
		transferFromValue.setText(infoMessage.getTransferFrom());
		debitCurrValue.setText(infoMessage.getDebitCurrency());
		transferToValue.setText(infoMessage.getTransferTo());
		creditCurrValue.setText(infoMessage.getCreditCurrency());
		// replace strips every literal ".00" before formatting, so "1500.00" becomes "1500" while
		// "1500.50" is unchanged, and the result is formatted with the transaction currency.
		amountCreditedValue.setText(AppHelper.formatAmountWithCurrency(infoMessage.getAmountCredited().replace(".00", ""),selectedCurrency));
		transferValueDateValue.setText(infoMessage.getValueDate());
		refValue.setText(infoMessage.getReference());
		transactionCurrencyValue.setText(selectedCurrency);


		// Both must be non-null, and the inner check then needs both non-empty. Example:
		// exchangeRate "3.75" with counterValue "" hides all four views, while null for either
		// takes the else branch with the same effect.
		if(exchangeRate!=null && counterValue!=null) {
			if (exchangeRate.equals("") || counterValue.equals("")) {
				counterLayout.setVisibility(View.GONE);
				exchangeLayout.setVisibility(View.GONE);
				exchangeRateDivider.setVisibility(View.GONE);
				counterDivider.setVisibility(View.GONE);
			} else {
				// If formatting throws, the exception is printed and the raw string is shown, so
				// the row is never left blank.
				try {
					exchangeRateText.setText(AppHelper.formatNumber(exchangeRate, true, ""));
				} catch (Exception e) {
					e.printStackTrace();
					exchangeRateText.setText(exchangeRate);
				}

				try {
					// The counter value is formatted with its own currency, counterValueCurr, and
					// falls back to the raw text in the same way.
					counterValueText.setText(AppHelper.formatNumber(counterValue, false, counterValueCurr));
				} catch (Exception e) {
					e.printStackTrace();
					counterValueText.setText(counterValue);
				}
			}
		}
		else
		{
			counterLayout.setVisibility(View.GONE);
			exchangeLayout.setVisibility(View.GONE);
			exchangeRateDivider.setVisibility(View.GONE);
			counterDivider.setVisibility(View.GONE);

		}
	}

	/**
	 * Both branches set result 10, finish the activity and then dismiss; the try block logs and
	 * swallows failures such as a null activity after detach.
	 */
	public void onClick(View v) {
		try {
			int id = v.getId();
			if (id == R.id.closeDialogBtn) {
				getActivity().setResult(10);
				getActivity().finish();
				dismiss();
			} else if (id == R.id.submitBtn) {
				getActivity().setResult(10);
				getActivity().finish();
				dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copies all six arguments back into fields before onCreateView calls bindViews.
		if(getArguments()!=null){
			infoMessage = (TransferDetails)getArguments().getSerializable("infoMessageBean");
			exchangeRate = getArguments().getString("exchangeRate");
			headerTitle = getArguments().getString("headerTitle");
			counterValue= getArguments().getString("counterValue");
			selectedCurrency = getArguments().getString("SelectedCurrency");
			counterValueCurr = getArguments().getString("counterValueCurr");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The activity is stored after inflating, but bindViews in this class does not read it.
		rootView = inflater.inflate(R.layout.success_dialog_fragment, container, false);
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
		   getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		   int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme;
	       setStyle(style, theme);
	       getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}

}
