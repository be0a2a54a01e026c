/*
 * Collects the donation amount and currency and stores both on the host DonationPagerActivity for
 * the later pages. The currency defaults to the activity's current value or, if that is empty, to
 * the first currency in donationResult. When more than one currency is offered, tapping the
 * currency row opens a popup. Choosing a currency clears the amount and both account fields and
 * raises currencySelected. A Next press with a non-zero amount saves it, moves to page 1 and, if a
 * currency was chosen since the last such press, makes that page rebuild its account lists.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;

/**
 * First page of the donation pager (item 0). It collects the amount into amount and the
 * currency into currency, which the accounts page filters by.
 */
public class SetAmountDonationFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    EditText amountInput;
    RelativeLayout currencyLayout;
    ImageView currencyArrow;
    TextView currencyText;
    TextView nextButton;
    View amountDivider;
    private String param1Value;
    private String param2Value;
    Activity hostActivity;
    /**
     * Set by any popup pick, even of the same currency, and cleared by the next successful Next
     * press; it decides whether the accounts page must re-filter.
     */
    Boolean currencySelected = false;

    public SetAmountDonationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SetAmountDonationFragment.
     */
    public static SetAmountDonationFragment newInstance(String param1, String param2) {
        SetAmountDonationFragment fragment = new SetAmountDonationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public void showCurrencyPopup(RelativeLayout relativeLayout) {

        // The popup is rebuilt each time it opens. Both options run the same steps with a
        // different currency code, and each dismisses the popup after a pick.
        PopupWindow settingsWindow = new PopupWindow(hostActivity);
        LayoutInflater inflater = (LayoutInflater) hostActivity
                .getSystemService(hostActivity.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.currency_chooser, null, false);
        TextView usdText = (TextView) content.findViewById(R.id.tvUsd);
        TextView tvLBPText = (TextView) content.findViewById(R.id.tvLBP);

        usdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Account choices belong to the old currency, so they are wiped along with the
                // amount; the flag makes the next valid Next press refresh the accounts page.
                currencySelected = true;
                ((DonationPagerActivity)hostActivity).currency= "USD";
                ((DonationPagerActivity)hostActivity).fromAccount= "";
                ((DonationPagerActivity)hostActivity).toAccount= "";
                ((DonationPagerActivity)hostActivity).amount = "";
                // This keeps the field in step with amount, which was just cleared.
                amountInput.setText("");
                currencyText.setText(((DonationPagerActivity)hostActivity).currency);
                settingsWindow.dismiss();

            }
        });
        tvLBPText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same reset as the USD option, for LBP.
                currencySelected = true;
                ((DonationPagerActivity)hostActivity).currency= "LBP";
                ((DonationPagerActivity)hostActivity).fromAccount= "";
                ((DonationPagerActivity)hostActivity).toAccount= "";
                ((DonationPagerActivity)hostActivity).amount = "";
                amountInput.setText("");
                currencyText.setText(((DonationPagerActivity)hostActivity).currency);
                settingsWindow.dismiss();
            }
        });
        settingsWindow.setContentView(content);
        settingsWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        settingsWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outside-touchable and focusable, so a tap outside closes the popup without changing the
        // currency.
        settingsWindow.setOutsideTouchable(true);
        settingsWindow.setFocusable(true);
        settingsWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored below the row passed in, which is the currency row.
        settingsWindow.showAsDropDown(relativeLayout);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_amount_donation, container, false);
        nextButton = (TextView) rootView.findViewById(R.id.tvNext);
        amountInput = (EditText) rootView.findViewById(R.id.tvAmount);
        currencyLayout = (RelativeLayout) rootView.findViewById(R.id.rlCurrency);
        currencyArrow = (ImageView) rootView.findViewById(R.id.ivDopDown);
        currencyText = (TextView) rootView.findViewById(R.id.tvCurrency);
        amountDivider = rootView.findViewById(R.id.vEditText);
        amountInput.addTextChangedListener(new com.norletec.application.utils.ResizingCurrencyWatcher(amountInput,amountDivider,2));

        hostActivity = getActivity();
        if(hostActivity instanceof DonationPagerActivity)
        {
            // A non-empty currency was chosen earlier, for example before the view was recreated,
            // so it is kept. Otherwise the first offered currency becomes the default, so at least
            // one currency must be offered or get(0) throws.
            if(!((DonationPagerActivity)hostActivity).currency.isEmpty()) {
                currencyText.setText(((DonationPagerActivity)hostActivity).currency);
            }
            else{
                currencyText.setText(((DonationPagerActivity)hostActivity).donationResult.getCurrencies().get(0));
                // set static value
                ((DonationPagerActivity)hostActivity).currency = ((DonationPagerActivity)hostActivity).donationResult.getCurrencies().get(0);
            }

            // With a single currency there is nothing to choose, so the arrow is hidden and the
            // row stops reacting to taps.
            if(((DonationPagerActivity)hostActivity).donationResult.getCurrencies().size() > 1)
            {
                currencyLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                            showCurrencyPopup(currencyLayout);
                    }
                });
                currencyArrow.setVisibility(View.VISIBLE);
            }
            else{
                currencyArrow.setVisibility(View.GONE);
                currencyLayout.setOnClickListener(null);
            }
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount = amountInput.getText().toString();
                if(!amount.isEmpty())
                {
                    // Grouping commas are stripped before parsing, e.g. "1,250.50" becomes 1250.5.
                    // An amount that parses to zero, or does not parse, stays on this page and shows no message.
                    double parsedAmount;
                    try {
                        parsedAmount = Double.parseDouble(amount.replace(",",""));
                    } catch (NumberFormatException e) {
                        parsedAmount = 0;
                    }
                    // The raw text, commas included, is what gets stored, so "1,250.50" is saved
                    // as typed rather than as 1250.5.
                    if(parsedAmount != 0)
                    {
                        ((DonationPagerActivity)hostActivity).amount = amount;
                        ((DonationPagerActivity)hostActivity).viewPager.setCurrentItem(1);
                        // The refresh happens only after a currency pick. After a zero or
                        // unparsable amount the flag stays set, so the refresh waits for a valid
                        // press.
                        if(currencySelected)
                        {
                            currencySelected = false;

                            // Asks the pager adapter for item 1 and casts it, so the adapter must
                            // place a SetAccountsDonationFragment at that position.
                            SetAccountsDonationFragment setAccountFragment = (SetAccountsDonationFragment) ((TitledFragmentPagerAdapter) ((DonationPagerActivity)hostActivity).viewPager.getAdapter()).getItem(1);
                            setAccountFragment.updateAccountSpinners();
                        }
                    }


                }
                else
                    BankingUtils.showToast(hostActivity,"Please fill the donation amount");

            }
        });
        return rootView;
    }
}
