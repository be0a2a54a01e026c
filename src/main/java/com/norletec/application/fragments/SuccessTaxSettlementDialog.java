/*
 * Shows the summary of a completed tax payment, built from a TransferDetails bean and a title
 * passed as arguments. newInstance packs both into the Bundle and onCreate copies them into
 * infoMessage and headerTitle. onCreateView inflates the layout and calls bindViews, which fills
 * six value rows and the header from those fields. The close and submit controls both give the
 * host activity result code 10, finish it and dismiss the dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.TransferDetails;

public class SuccessTaxSettlementDialog extends DialogFragment implements OnClickListener {
	
	View rootView;
	Activity activity;
	TextView closeButton, headerText;	
	TextView transferFromValue, taxPaymentTypeText, taxPayerNumberText, transferCurrencyText,  taxAmountText, commissionText;
	
	
	RelativeLayout  submitButton;
	/**
	 * Dereferenced in bindViews without a null check, so a bean must have been passed to
	 * newInstance.
	 */
	TransferDetails infoMessage;
	/**
	 * Starts as "", but onCreate replaces it with getString, which returns null when the key is
	 * absent.
	 */
	String headerTitle = "";
	
	/**
	 * The keys "infoMessageBean" and "headerTitle" must match the ones read back in onCreate.
	 */
	public static SuccessTaxSettlementDialog newInstance(String title,TransferDetails infoMessageBean) {
		SuccessTaxSettlementDialog f = new SuccessTaxSettlementDialog();   
		Bundle args = new Bundle();	  	 
		args.putSerializable("infoMessageBean",infoMessageBean);
		args.putString("headerTitle", title);		 
		f.setArguments(args);
		return f;
	}
	
	
	/**
	 * Runs from onCreateView after onCreate, so infoMessage and headerTitle already hold the
	 * argument values.
	 */
	private void bindViews() {
		closeButton = (TextView) rootView.findViewById(R.id.closeDialogBtn);
		closeButton.setOnClickListener(this); 
		headerText = (TextView) rootView.findViewById(R.id.headerTxt);
		headerText.setOnClickListener(this);		
		submitButton = (RelativeLayout) rootView.findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);
		
		transferFromValue = (TextView) rootView.findViewById(R.id.transferFromVal);
		taxPaymentTypeText = (TextView) rootView.findViewById(R.id.tvTaxPaymentType);
		taxPayerNumberText = (TextView) rootView.findViewById(R.id.tvTaxPayerNumber);
		transferCurrencyText = (TextView) rootView.findViewById(R.id.tvTransferCurrency);
		taxAmountText = (TextView) rootView.findViewById(R.id.tvTaxAmount);
		commissionText = (TextView) rootView.findViewById(R.id.tvCommission);

		// Each value row shows one getter of the bean as it is, with no formatting.
		transferFromValue.setText(infoMessage.getFromAccount());
		taxPaymentTypeText.setText(infoMessage.getTaxPaymentType());
		taxPayerNumberText.setText(infoMessage.getTaxPayerNumber());
		transferCurrencyText.setText(infoMessage.getCurrency());
		taxAmountText.setText(infoMessage.getAmount());
		commissionText.setText(infoMessage.getCommissionAmount());
		headerText.setText(headerTitle);

}
	
	/**
	 * Both branches do the same thing: set result 10 on the activity, finish it, then dismiss. Any
	 * exception is printed and swallowed, including the NullPointerException from getActivity()
	 * when the fragment is detached.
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
		// Arguments are null only when the fragment was not built through newInstance, and the
		// fields then keep their defaults.
		if(getArguments()!=null){  		
			infoMessage = (TransferDetails)getArguments().getSerializable("infoMessageBean");	
			headerTitle = getArguments().getString("headerTitle");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.success_transfer_settle_taxes_dialog_fragment, container, false);   
		// Stored for reuse, though bindViews here reads only rootView and the argument fields.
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
