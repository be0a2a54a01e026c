/*
 * Shows a thank-you receipt after a donation transfer. newInstance packs a TransferDetails object
 * and the caller's strings into the arguments, and onCreate restores them. bindViews fills the
 * accounts and value date from TransferDetails, and the currency, amount and donor details from
 * the strings. The exchange rate and counter value rows appear only when both values are present.
 * Either button finishes the host activity with result code 10 and closes the dialog.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norletec.application.R;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.utils.AppHelper;

public class SuccessDonationDialogFragment extends DialogFragment implements View.OnClickListener{
    View rootView;
    TextView closeButton;
    TextView headerText;
    RelativeLayout submitButton;
    LinearLayout counterLayout;
    LinearLayout exchangeLayout;
    Activity activity;
    TextView exchangeRateText;
    View exchangeRateDivider;
    TextView counterValueText;
    View counterDivider;
    /**
     * Supplies the recipient for the header and the from, to and value-date rows, so it must be
     * present before bindViews runs.
     */
    TransferDetails infoMessage;
    TextView  transferFromLabel,
            transferFromVal,
            debitCurrLabel,
            debitCurrVal,
            transferToLabel,
            transferToVal,
            creditCurrLabel,
            creditCurrVal,
            transferValueDateLabel,
            transferValueDateVal,
            transactionCurrencyVal,
            amountCreditedLabel,
            amountCreditedVal,
            refLabel,
            refVal,
            donorsMobileView,
            donorsNameView;
    /**
     * These "" defaults hold only until onCreate. Any key the caller filled with null overwrites
     * its default with null.
     */
    String headerTitle="";
    String exchangeRate = "";
    String counterValue = "";
    String selectedCurrency = "";
    String counterValueCurrency = "";
    String donorsName = "";
    String donorsMobile = "";
    String amount = "";



    /**
     * The currency goes under "SelectedCurrency" with a capital S, and onCreate must read that
     * same spelling.
     */
    public static SuccessDonationDialogFragment newInstance(String headerTitle, TransferDetails transferDetails,String exchangeRate, String counterValue, String currency, String counterValueCurrency, String donorsName, String donorsMobileNo, String amount) {
        SuccessDonationDialogFragment fragment = new SuccessDonationDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("infoMessageBean",transferDetails);
        args.putString("headerTitle",headerTitle);
        args.putString("exchangeRate",exchangeRate);
        args.putString("counterValue",counterValue);
        args.putString("SelectedCurrency",currency);
        args.putString("counterValueCurr",counterValueCurrency);
        args.putString("amount",amount);
        args.putString("donorsName",donorsName);
        args.putString("donorsMobile",donorsMobileNo);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews() {

        closeButton = rootView.findViewById(R.id.closeDialogBtn);
        closeButton.setOnClickListener(this);
        headerText = rootView.findViewById(R.id.headerTxt);
        headerText.setOnClickListener(this);
        submitButton = rootView.findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        counterLayout = rootView.findViewById(R.id.counterLin);
        counterDivider = rootView.findViewById(R.id.vCounter);
        exchangeRateDivider = rootView.findViewById(R.id.vEchangeRate);
        exchangeLayout = rootView.findViewById(R.id.exchangeLin);
        exchangeRateText = rootView.findViewById(R.id.exchangeRateTxt);
        counterValueText = rootView.findViewById(R.id.counterValueTxt);

        donorsNameView = rootView.findViewById(R.id.tvDonorsName);
        donorsMobileView = rootView.findViewById(R.id.tvDonorsMobileNumber);
        transferFromLabel = rootView.findViewById(R.id.transferFromTxt);
        transferFromVal = rootView.findViewById(R.id.transferFromVal);
        debitCurrLabel = rootView.findViewById(R.id.debitCurrTxt);
        debitCurrVal = rootView.findViewById(R.id.debitCurrVal);
        transferToLabel = rootView.findViewById(R.id.transferToTxt);
        transferToVal = rootView.findViewById(R.id.transferToVal);
        creditCurrLabel = rootView.findViewById(R.id.creditCurrTxt);
        creditCurrVal = rootView.findViewById(R.id.creditCurrVal);
        transferValueDateLabel = rootView.findViewById(R.id.transferValueDateTxt);
        transferValueDateVal = rootView.findViewById(R.id.transferValueDateVal);
        amountCreditedLabel = rootView.findViewById(R.id.amountCreditedTxt);
        amountCreditedVal = rootView.findViewById(R.id.amountCreditedVal);
        refLabel = rootView.findViewById(R.id.refTxt);
        refVal = rootView.findViewById(R.id.refVal);
        transactionCurrencyVal = rootView.findViewById(R.id.TransactionCurrencyVal);

        // The header is built from the recipient in infoMessage, not from headerTitle. A transfer
        // to "Red Cross" shows "Thank you for donating to Red Cross".
        headerText.setText("Thank you for donating to " + infoMessage.getTransferTo());
        transferFromVal.setText(infoMessage.getTransferFrom());
        transferToVal.setText(infoMessage.getTransferTo());
        // selectedCurrency fills both the credit currency and transaction currency rows, and it is
        // also passed to the amount formatter.
        creditCurrVal.setText(selectedCurrency);
        amountCreditedVal.setText(AppHelper.formatCurrency(amount, selectedCurrency));
        // The value date is reformatted by AppHelper.formatDateMmmYear before it is shown.
        transferValueDateVal.setText(AppHelper.formatDateMmmYear(infoMessage.getValueDate()));
        transactionCurrencyVal.setText(selectedCurrency);
        donorsMobileView.setText(donorsMobile);
        donorsNameView.setText(donorsName);

        // Both values must be non-null and non-empty for the rows to show. An exchange rate of
        // "1.5" with a counter value of "" takes the else branch and hides both rows.
        if (exchangeRate!=null && counterValue!=null && !exchangeRate.equals("") && !counterValue.equals("")){
            try {
                // If AppHelper formatting throws, the catch shows the raw exchange rate instead.
                exchangeRateText.setText(AppHelper.formatAmountWithCurrency(exchangeRate,true,""));
            } catch (Exception e){
                e.printStackTrace();
                exchangeRateText.setText(exchangeRate);
            }

            try {
                // The counter value is formatted with the caller's counterValueCurrency, falling
                // back to the raw string on any exception.
                counterValueText.setText(AppHelper.formatAmountWithCurrency(counterValue,false, counterValueCurrency));

            } catch (Exception e){
                e.printStackTrace();
                counterValueText.setText(counterValue);

            }
        }
        else {
            // Both rows and their dividers are hidden together, so no stray separator lines
            // remain.
            counterLayout.setVisibility(View.GONE);
            exchangeLayout.setVisibility(View.GONE);
            exchangeRateDivider.setVisibility(View.GONE);
            counterDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // setResult comes before finish, so code 10 is part of the result the host returns. Any
        // exception, such as a missing host activity, is printed and swallowed, and the dialog
        // then stays open.
        try {
            int id = view.getId();
            if (id == R.id.closeDialogBtn) {
                getActivity().setResult(10);
                getActivity().finish();
                dismiss();
            } else if(id == R.id.submitBtn){
                getActivity().setResult(10);
                getActivity().finish();
                dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are present, every field is overwritten, including the "" defaults.
        if (getArguments() != null) {
            infoMessage = (TransferDetails) getArguments().getSerializable("infoMessageBean");
            exchangeRate = getArguments().getString("exchangeRate");
            headerTitle = getArguments().getString("headerTitle");
            counterValue = getArguments().getString("counterValue");
            selectedCurrency = getArguments().getString("SelectedCurrency");
            counterValueCurrency = getArguments().getString("counterValueCurr");
            amount = getArguments().getString("amount");
            donorsName = getArguments().getString("donorsName");
            donorsMobile = getArguments().getString("donorsMobile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        rootView = inflater.inflate(R.layout.success_donation_dialog_fragment,container,false);
        activity = getActivity();
        bindViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes the title, clears the window background and applies the share_dialog_anim
        // animation.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }
}
