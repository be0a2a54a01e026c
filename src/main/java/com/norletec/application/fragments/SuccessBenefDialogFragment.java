/*
 * Shows the receipt of a completed transfer in a dialog, built from a TransferDetails object plus
 * loose strings given by the caller. newInstance stores everything in the fragment arguments, and
 * onCreate restores it into fields. onCreateView inflates the layout and calls bindViews, which
 * fills the same rows in one of two ways depending on isBenef. The close and submit buttons both
 * dismiss the dialog and finish the host activity with result code 10.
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

public class SuccessBenefDialogFragment extends DialogFragment implements View.OnClickListener{
    View rootView;
    TextView closeButton;
    TextView headerText;
    RelativeLayout submitButton;
    LinearLayout counterLayout;
    LinearLayout exchangeLayout;
    LinearLayout benefAccLayout;
    LinearLayout chargesDetailsLayout;
    View chargesDetailsDivider;
    Activity activity;
    TextView exchangeRateText;
    TextView counterValueText;
    TextView chargesDetailsNewText;
    /**
     * Source for most receipt rows. bindViews reads it without a null check, so it has to arrive
     * through the "infoMessageBean" argument.
     */
    TransferDetails infoMessage;
    String headerTitle="";
    String exchangeRate = "";
    String counterValue = "";
    TextView   debitAccVal,
            debitCurrVal,
            transferToVal,
            benefAccVal,
            creditCurrVal,
            creditAmountVal,
            creditValueDateVal,
            transactionCurrencyVal,
            chargesDetailsVal;
    /**
     * Selects the branch in bindViews. When false, the charges rows are shown and the credit
     * amount comes from infoMessage. When true, the charges rows are hidden and the credit amount
     * comes from amountStr.
     */
    boolean isBenef;
    String benefName;
    String selectedCurrency;
    String selectedTransferFromAcc;
    String amountStr;
    String toAccount;
    String details;
    String counterValueCurrency;

    /**
     * Each value goes under its own argument key. The keys, including the capitalised "BenefName"
     * and the shortened "selectedCurr" and "counterValueCurr", must match those read in onCreate.
     */
    public static SuccessBenefDialogFragment newInstance(String headerTitle, TransferDetails transferDetails, String exchangeRate, String counterValue, boolean isBenef, String benefName, String selectedCurrency, String selectedTransferFromAcc, String amountStr, String toAccount, String details, String counterValueCurrency) {
        SuccessBenefDialogFragment fragment = new SuccessBenefDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("infoMessageBean",transferDetails);
        args.putString("headerTitle",headerTitle);
        args.putString("exchangeRate",exchangeRate);
        args.putString("counterValue",counterValue);
        args.putBoolean("isBenef",isBenef);
        args.putString("BenefName",benefName);
        args.putString("toAccount",toAccount);
        args.putString("selectedCurr",selectedCurrency);
        args.putString("selectedTransferFromAcc",selectedTransferFromAcc);
        args.putString("amountStr",amountStr);
        args.putString("details",details);
        args.putString("counterValueCurr",counterValueCurrency);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from onCreateView after onCreate has filled the fields, then looks up every view and
     * writes the receipt text. Listeners are set on the close button, the header and the submit
     * button, but onClick acts only on the close and submit ids, so a header click does nothing.
     */
    private void bindViews() {

        closeButton = rootView.findViewById(R.id.closeDialogBtn);
        closeButton.setOnClickListener(this);
        headerText = rootView.findViewById(R.id.headerTxt);
        headerText.setOnClickListener(this);
        submitButton = rootView.findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        counterLayout = rootView.findViewById(R.id.counterLin);
        exchangeLayout = rootView.findViewById(R.id.exchangeLin);
        benefAccLayout = rootView.findViewById(R.id.benefAccLin);
        exchangeRateText = rootView.findViewById(R.id.exchangeRateTxt);
        counterValueText = rootView.findViewById(R.id.counterValueTxt);
        chargesDetailsNewText = rootView.findViewById(R.id.chargesDetailsValNew);
        chargesDetailsLayout = rootView.findViewById(R.id.llChargesDetails);
        chargesDetailsDivider = rootView.findViewById(R.id.vllChargesDetails);
        debitAccVal = rootView.findViewById(R.id.debitAccVal);
        debitCurrVal = rootView.findViewById(R.id.debitCurrVal);
        transferToVal = rootView.findViewById(R.id.transferToVal);
        benefAccVal = rootView.findViewById(R.id.benefAccVal);
        creditCurrVal = rootView.findViewById(R.id.creditCurrVal);
        creditAmountVal = rootView.findViewById(R.id.creditAmountVal);
        creditValueDateVal = rootView.findViewById(R.id.creditValDateVal);
        chargesDetailsVal = rootView.findViewById(R.id.chargesDetailsVal);
        transactionCurrencyVal = rootView.findViewById(R.id.TransactionCurrencyVal);

        // The header uses the caller's title as given.
        headerText.setText(headerTitle);

        // Non-beneficiary path: shows the charges row and its divider, and takes the credit amount
        // and charges from infoMessage.
        if (!isBenef){
            chargesDetailsLayout.setVisibility(View.VISIBLE);
            chargesDetailsDivider.setVisibility(View.VISIBLE);
            debitAccVal.setText(infoMessage.getTransferFrom());
            debitCurrVal.setText(infoMessage.getDebitCurrency());
            transferToVal.setText(benefName);
            benefAccVal.setText(infoMessage.getBeneficiaryAccount());
            creditCurrVal.setText(infoMessage.getCreditCurrency());
            creditAmountVal.setText(infoMessage.getCreditAmount());
            creditValueDateVal.setText(infoMessage.getCreditValueDate());
            // The older charges row shows the caller's details string, while the newer row shows
            // infoMessage's own charges details.
            chargesDetailsVal.setText(details);
            chargesDetailsNewText.setText(infoMessage.getChargesDetails());
            benefAccLayout.setVisibility(View.GONE);
            exchangeRateText.setText(infoMessage.getExchangeRate());

            // Formatting goes through AppHelper. If it throws, the catch puts back the raw
            // exchange rate, so an unparsable value still shows as received.
            try {
                exchangeRateText.setText(AppHelper.formatAmountWithCurrency(infoMessage.getExchangeRate(), true,""));
            } catch (Exception e){
                e.printStackTrace();
                exchangeRateText.setText(infoMessage.getExchangeRate());
            }
                counterValueText.setText(infoMessage.getCounterValue());
            try {
                // The counter value is formatted with the caller's counterValueCurrency, and the
                // raw string is the fallback on any exception.
                counterValueText.setText(AppHelper.formatAmountWithCurrency(infoMessage.getCounterValue(), false, counterValueCurrency));
            } catch (Exception e){
                e.printStackTrace();
                counterValueText.setText(infoMessage.getCounterValue());
            }
            transactionCurrencyVal.setText(selectedCurrency);
            // The branch ends with the beneficiary account row visible and holding the toAccount
            // argument. This replaces both the hidden state and the infoMessage account set
            // earlier.
            benefAccLayout.setVisibility(View.VISIBLE);
            benefAccVal.setText(toAccount);
            // Each optional row is hidden on its own. For example, an exchange rate of "" with a
            // counter value of "1500" hides only the exchange row.
            if (infoMessage.getExchangeRate() == null || infoMessage.getExchangeRate().equals("")) {
                exchangeLayout.setVisibility(View.GONE);
            }
            if (infoMessage.getCounterValue() == null || infoMessage.getCounterValue().equals("")) {
                counterLayout.setVisibility(View.GONE);
            }
        }
        else {
            // Beneficiary path: the charges row and divider are hidden, and the credit amount
            // comes from the caller's amountStr instead of infoMessage.
            chargesDetailsLayout.setVisibility(View.GONE);
            chargesDetailsDivider.setVisibility(View.GONE);
            debitAccVal.setText(infoMessage.getTransferFrom());
            debitCurrVal.setText(infoMessage.getDebitCurrency());
            transferToVal.setText(benefName);
            creditCurrVal.setText(infoMessage.getCreditCurrency());
            creditAmountVal.setText((amountStr));
            creditValueDateVal.setText(infoMessage.getCreditValueDate());
            // Here the row bound to chargesDetailsVal shows infoMessage's value date rather than
            // charges text.
            chargesDetailsVal.setText(infoMessage.getValueDate());
            // Both optional rows are made visible first, so the emptiness checks at the end of the
            // branch alone decide whether each one hides.
            counterLayout.setVisibility(View.VISIBLE);
            exchangeLayout.setVisibility(View.VISIBLE);
            benefAccLayout.setVisibility(View.VISIBLE);
            // Prefers the account carried in infoMessage. A null or empty one falls back to the
            // toAccount argument.
            if (infoMessage.getToAccount() != null && !infoMessage.getToAccount().isEmpty()) {
                benefAccVal.setText(infoMessage.getToAccount());
            } else {
                benefAccVal.setText(toAccount);
            }
            try {
                exchangeRateText.setText(AppHelper.formatAmountWithCurrency(infoMessage.getExchangeRate(),true,""));
            } catch (Exception e){
                e.printStackTrace();
                exchangeRateText.setText(infoMessage.getExchangeRate());
            }
                counterValueText.setText(infoMessage.getCounterValue());

            try {
                counterValueText.setText(AppHelper.formatAmountWithCurrency(infoMessage.getCounterValue(), false, counterValueCurrency));
            } catch (Exception e){
                e.printStackTrace();
                counterValueText.setText(infoMessage.getCounterValue());
            }
            transactionCurrencyVal.setText(selectedCurrency);
            // Same per-row rule as the other branch: a null or "" value hides only its own row.
            if (infoMessage.getExchangeRate() == null || infoMessage.getExchangeRate().equals("")) {
                exchangeLayout.setVisibility(View.GONE);
            }
            if (infoMessage.getCounterValue() == null || infoMessage.getCounterValue().equals("")) {
                counterLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Close and submit behave the same way. The dialog is dismissed, then the host gets result
        // code 10 before finish, so the activity that started the host for a result receives that
        // code.
        int id = view.getId();
        if (id == R.id.closeDialogBtn) {

            dismiss();
            getActivity().setResult(10);
            getActivity().finish();
        } else if(id == R.id.submitBtn){
            dismiss();
            getActivity().setResult(10);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are filled only from arguments that newInstance supplied, and bindViews depends
        // on infoMessage coming from here.
        if (getArguments() != null) {
            infoMessage = (TransferDetails) getArguments().getSerializable("infoMessageBean");
            exchangeRate = getArguments().getString("exchangeRate");
            headerTitle = getArguments().getString("headerTitle");
            counterValue = getArguments().getString("counterValue");
            isBenef = getArguments().getBoolean("isBenef");
            benefName = getArguments().getString("BenefName");
            selectedCurrency = getArguments().getString("selectedCurr");
            selectedTransferFromAcc = getArguments().getString("selectedTransferFromAcc");
            amountStr = getArguments().getString("amountStr");
            toAccount = getArguments().getString("toAccount");
            details = getArguments().getString("details");
            counterValueCurrency = getArguments().getString("counterValueCurr");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        rootView = inflater.inflate(R.layout.success_benef_dialog_fragment,container,false);
        activity = getActivity();
        bindViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes the title, clears the window background so only the layout's own shapes show,
        // and applies the share_dialog_anim animation.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }
}
