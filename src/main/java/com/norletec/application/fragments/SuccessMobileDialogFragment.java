/*
 * Shows the receipt of a mobile recharge in a dialog, filled from a single AccountSummary.
 * newInstance stores the summary and the header title as arguments, and onCreate restores them.
 * onCreateView inflates the layout and calls bindViews to fill the rows. The exchange rate and
 * counter value rows appear only when both are present. Either button finishes the host activity
 * with result code 10 and closes the dialog.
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
import com.norletec.application.model.AccountSummary;
import com.norletec.application.utils.AppHelper;

public class SuccessMobileDialogFragment extends DialogFragment implements View.OnClickListener{
    View rootView;
    TextView closeButton;
    TextView headerText;
    RelativeLayout submitButton;
    LinearLayout counterLayout;
    LinearLayout exchangeLayout;
    Activity activity;
    TextView exchangeRateText;
    TextView counterValueText;
    /**
     * Sole data source for the receipt rows, stored under the "miniBeanAccounts" key. bindViews
     * reads it without a null check.
     */
    AccountSummary accountsBean;
    String headerTitle="";
    TextView   transferFromVal;
    TextView amountText, currencyText, rechargePlanText, mobileNumberText;

    /**
     * Only the title and the summary travel as arguments, and everything else shown is read from
     * the summary.
     */
    public static SuccessMobileDialogFragment newInstance(String headerTitle, AccountSummary accountsBean) {
        SuccessMobileDialogFragment fragment = new SuccessMobileDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("miniBeanAccounts",accountsBean);
        args.putString("headerTitle",headerTitle);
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
        exchangeLayout = rootView.findViewById(R.id.exchangeLin);
        exchangeRateText = rootView.findViewById(R.id.exchangeRateTxt);
        counterValueText = rootView.findViewById(R.id.counterValueTxt);
        transferFromVal = rootView.findViewById(R.id.transferFromVal);
        mobileNumberText = rootView.findViewById(R.id.tvMobileNumber);
        rechargePlanText = rootView.findViewById(R.id.tvRechargePlan);
        amountText = rootView.findViewById(R.id.tvAmount);
        currencyText = rootView.findViewById(R.id.tvCurrency);

        // The header uses the caller's title as given.
        headerText.setText(headerTitle);

        // The account, mobile number, plan, amount and currency are copied straight from the
        // summary without formatting.
        transferFromVal.setText(accountsBean.getAccountNumber());
        mobileNumberText.setText(accountsBean.getMobileNumber());
        rechargePlanText.setText(accountsBean.getRechargePlan());
        amountText.setText(accountsBean.getRechargeAmount());
        currencyText.setText(accountsBean.getCurrency());


        // Both values must be non-null and non-empty. A summary with an exchange rate but a ""
        // counter value hides both rows.
        if (accountsBean.getExchangeRate()!=null && accountsBean.getCounterValue()!=null && !accountsBean.getExchangeRate().equals("") && !accountsBean.getCounterValue().equals("")){
            try {
                // If AppHelper formatting throws, the catch shows the raw exchange rate.
                exchangeRateText.setText(AppHelper.formatAmountWithCurrency(accountsBean.getExchangeRate(),true,""));
            } catch (Exception e){
                e.printStackTrace();
                exchangeRateText.setText(accountsBean.getExchangeRate());
            }
                counterValueText.setText(accountsBean.getCounterValue());
            try {
                // The counter value is formatted with an empty currency string, falling back to
                // the raw value on any exception.
                counterValueText.setText(AppHelper.formatAmountWithCurrency(accountsBean.getCounterValue(),false,""));
            } catch (Exception e){
                e.printStackTrace();
                counterValueText.setText(accountsBean.getCounterValue());
            }

        }
        else {
            counterLayout.setVisibility(View.GONE);
            exchangeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // setResult comes before finish, so the host returns code 10. Any exception is printed and
        // swallowed, and the dialog then stays open.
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

        // The summary and title are set only when arguments exist, which newInstance guarantees.
        if (getArguments() != null) {
            accountsBean = (AccountSummary) getArguments().getSerializable("miniBeanAccounts");
            headerTitle = getArguments().getString("headerTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        rootView = inflater.inflate(R.layout.success__mobile_dialog_fragment,container,false);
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
