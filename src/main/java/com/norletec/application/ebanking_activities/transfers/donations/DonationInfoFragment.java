/*
 * Collects the donor's name and mobile number as one page of the donation pager, then confirms the
 * donation with the server and opens the confirmation screen. Account, amount, currency and
 * transaction id are read from public fields of the hosting DonationPagerActivity, so that
 * activity must host the fragment and earlier pages must have filled those fields before Next is
 * pressed. On success, ConfirmDonationTask's callback supplies a TransferDetails bean. That bean
 * and the collected values go into an Intent for TransferDonationConfirmationActivity, which is
 * started for a result. Missing input is reported by toasts, and a missing debit account or amount
 * also moves the pager back to the page that holds it.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.donation.ConfirmDonationTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DonationInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DonationInfoFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    String lastDonorsName,lastDonorsPhone;
    EditText donorsNameInput,donorsMobileInput ;

    private String param1Value;
    private String param2Value;

    View fragmentView;
    TextView previousButton,nextButton;
    Activity activity;


    /**
     * Fragments keep a public no-argument constructor because the framework calls it when it
     * recreates them; values meant to survive recreation go through newInstance's arguments
     * instead.
     */
    public DonationInfoFragment() {
        lastDonorsName = "";
        lastDonorsPhone = "";
    }

    /**
     * Storing the values in the arguments Bundle rather than in fields keeps them across
     * recreation, because the framework restores arguments but not plain fields.
     */
    public static DonationInfoFragment  newInstance(String param1, String param2) {
        DonationInfoFragment  fragment = new DonationInfoFragment ();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance, and the two values then stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_set_donation_info, container, false);

        nextButton = (TextView) fragmentView.findViewById(R.id.tvNext);
        previousButton = (TextView) fragmentView.findViewById(R.id.tvPrevious);

        donorsNameInput = (EditText) fragmentView.findViewById(R.id.etDonorsName);
        donorsMobileInput = (EditText) fragmentView.findViewById(R.id.etDonorsMobileNumber);

        // The activity is kept so the listeners can cast it to DonationPagerActivity; any other
        // host makes those casts throw a ClassCastException on click.
        activity = getActivity();

        AppHelper.restrictAlphanumericMaxLength(donorsNameInput);

        // Pre-fills the donor fields from the stored profile name and phone number, and does so
        // only when a value is stored. The user can still edit both fields before pressing Next.
        if(!AppPreferences.getInstance(activity).getName().isEmpty()){
            donorsNameInput.setText(AppPreferences.getInstance(activity).getName());
        }

        if(!AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey).isEmpty()){
            donorsMobileInput.setText(AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey));
        }

        // Previous always returns to pager index 1, the page before this one.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DonationPagerActivity)activity).viewPager.setCurrentItem(1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inputs are read at click time, so edits made after the pre-fill are the ones
                // sent.
                final String donorsName = donorsNameInput.getText().toString();
                final String donorsPhone = donorsMobileInput.getText().toString();

                // The host's values are copied into final locals so the asynchronous callback uses
                // the values seen at click time, even if the host's fields change while the task
                // runs.
                final String ngoName = ((DonationPagerActivity)activity).ngoName;
                final String eventNgoName = ((DonationPagerActivity)activity).eventNgoName;
                final String toAccount = ((DonationPagerActivity)activity).toAccount;
                final String fromAccount = ((DonationPagerActivity)activity).fromAccount;
                final String currency = ((DonationPagerActivity)activity).currency;
                final String amount = ((DonationPagerActivity)activity).amount;
                final String transactionId = ((DonationPagerActivity)activity).transactionId;

                // Checks run in order: both donor fields non-empty, then phone length, then the
                // host's account and transaction fields. Each failure shows its own toast and
                // stops the donation.
                if(!donorsName.isEmpty() && !donorsPhone.isEmpty()){
                    // Only the length is checked, not the characters; for example "1234567" has 7
                    // characters and is rejected, while "12345678" passes.
                    if(donorsPhone.length() >= 8){
                        // isEmpty is called on the host's fields, so those fields must be non-null
                        // by this point or the click throws.
                        if (!fromAccount.isEmpty() && !toAccount.isEmpty() && !transactionId.isEmpty()) {
                            new ConfirmDonationTask(activity, toAccount, fromAccount, currency, amount, transactionId, donorsName, donorsPhone, new ConfirmDonationTask.ConfirmCallback() {
                                @Override
                                public void onError(Object data) {
                                    // The error payload is cast to String, so the task must report
                                    // errors as text.
                                    BankingUtils.showMessageDialog(activity, "Error Donation", (String) data, true);
                                }

                                @Override
                                public void onSuccess(Object data, Object message, Object dataBean) {
                                    // The bean is later put into the Intent as an extra, so
                                    // TransferDetails must be Serializable or Parcelable.
                                    TransferDetails infoMessageBean = (TransferDetails) dataBean;
                                    Intent intent = new Intent(activity, TransferDonationConfirmationActivity.class);
                                    // The same currency is used for debit, credit, selected and
                                    // counter value, and the exchange-rate and counter-value
                                    // extras are left empty, so no currency conversion is passed
                                    // on.
                                    intent.putExtra("debitCurr", currency);
                                    intent.putExtra("creditCurr", currency);
                                    intent.putExtra("fromDebit", fromAccount);
                                    intent.putExtra("toCredit", toAccount);
                                    // Thousands separators are stripped, for example "1,250.00"
                                    // becomes "1250.00".
                                    intent.putExtra("amountStr", amount.replace(",", ""));
                                    intent.putExtra("purposeStr", "");
                                    intent.putExtra("selectedCurr", currency);
                                    intent.putExtra("counterValueCurr", currency);
                                    intent.putExtra("transactionId", transactionId);
                                    intent.putExtra("exchange_rate", "");
                                    intent.putExtra("counter_value", "");

                                    intent.putExtra("donorsName", donorsName);
                                    intent.putExtra("donorsPhone", donorsPhone);

                                    intent.putExtra("infoMessageBean", infoMessageBean);

                                    intent.putExtra("associationName", infoMessageBean.getAssociationName());
                                    // Because the call goes through the activity, the result for
                                    // request code 10 reaches the host activity's onActivityResult
                                    // and not this fragment.
                                    activity.startActivityForResult(intent, 10);
                                }
                            }).execute();
                        } else {
                            // Reached when the debit account, credit account or transaction id is
                            // empty. The first matching case picks the page: a missing debit
                            // account goes to page 1, a missing amount goes to page 0, and any
                            // other gap shows a generic toast.
                            if (fromAccount.isEmpty()) {
                                ((DonationPagerActivity) activity).viewPager.setCurrentItem(1);
                                BankingUtils.showToast(activity, "Please choose account to be debited");
                            } else if (amount.isEmpty()) {
                                ((DonationPagerActivity) activity).viewPager.setCurrentItem(0);
                                BankingUtils.showToast(activity, "Please fill amount");
                            } else {
                                BankingUtils.showToast(activity, "Please fill all fields");
                            }
                        }
                    } else {
                        AppHelper.showToast(activity,"Incorrect mobile number");
                    }
                } else {
                    AppHelper.showToast(activity, "Please fill all fields");
                }

            }
        });

        return fragmentView;
    }

}
