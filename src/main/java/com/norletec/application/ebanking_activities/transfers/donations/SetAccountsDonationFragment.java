/*
 * Lets the user pick the account a donation is debited from. It narrows the host
 * DonationPagerActivity's donationResult accounts by the chosen currency and, when that result
 * asks for extra handling, by an onshore or offshore type. onCreateView keeps the full from and to
 * lists, attaches the from-account adapter and calls updateAccountSpinners. That method either
 * filters by currency alone or branches on the extra-handle case and hands off to
 * populateFromAccounts. Picking a real account writes fromAccount and toAccount on the activity
 * and starts loadAccountDetails, whose reply sets transactionId. The Next button moves on only
 * once both account fields are non-empty.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.adapters.ItemSpinnerAdapter;
import com.norletec.application.adapters.StringSpinnerAdapter2;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.Account;
import com.norletec.application.donation.GetDebitAccountsTask;

import java.util.ArrayList;

/**
 * Second page of the donation pager (item 1), where the debit account is picked. It reads the
 * currency from DonationPagerActivity.currency and writes the from-account number to its
 * fromAccount, the to-account number to toAccount and the debit number from GetDebitAccountsTask
 * to transactionId.
 */
public class SetAccountsDonationFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings for the
     * arguments to round-trip.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;

    private String param1Value;
    private String param2Value;
    Activity hostActivity;
    /**
     * Current choices for the from spinner, rebuilt by each filter. After populateFromAccounts or
     * the currency-only branch, index 0 is the placeholder, so spinner positions index straight
     * into this list.
     */
    ArrayList<Account> fromAccounts;
    /**
     * Candidates for the recipient; only element 0 is ever read, as the destination for whichever
     * from-account is chosen.
     */
    ArrayList<Account> toAccounts;
    /**
     * Unfiltered lists from donationResult, kept so each new currency or type is filtered from the
     * full set rather than from an earlier result.
     */
    ArrayList<Account> allFromAccounts;
    ArrayList<Account> allToAccounts;
    /**
     * Labels for the type spinner; the listener maps positions 1 and 2 to the type codes ONSHORE
     * and OFFSHORE, and position 0 picks nothing.
     */
    ArrayList<String> typeOptions;
    Spinner fromAccountSpinner;
    TextView fromAccountText;
    TextView toAccountText;
    TextView nextButton;
    Spinner chooseTypeSpinner;
    TextView previousButton;
    View viewTypeLayout;
    View fromAccountDivider;
    TextView chooseTypeTitle;
    TextView chooseTypeDescription;
    TextView fromText;
    TextView toText;
    /**
     * Debit number from the last successful lookup, mirrored to the activity's transactionId.
     */
    String selectedAccountNumber = "";
    /**
     * Starts as USD but is overwritten from the activity in onCreateView and again on each
     * updateAccountSpinners call.
     */
    String currency = "USD";
    /**
     * Type code set by the type spinner and used for filtering; empty until the user picks onshore
     * or offshore.
     */
    String accountType = "";

    public SetAccountsDonationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SetAccountsDonationFragment.
     */
    public static SetAccountsDonationFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the framework can rebuild the fragment with them; onCreate
        // reads them back.
        SetAccountsDonationFragment fragment = new SetAccountsDonationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Keeps accounts whose currency and type both match after trimming both sides, so "USD "
     * matches "USD". Each account needs a non-null currency and type. A new list is returned and
     * the input is not modified. Example: with type OFFSHORE and currency USD, an ONSHORE USD
     * account and an OFFSHORE LBP account are both dropped.
     */
    public ArrayList<Account> filterByTypeAndCurrency(ArrayList<Account> accounts, String type, String currency){
        ArrayList<Account> filteredAccounts = new ArrayList<>();
        for(int i=0;i<accounts.size();i++){
            if(accounts.get(i).getCurrency().trim().equals(currency.trim()) && accounts.get(i).getAccountType().trim().equals(type.trim()))
                filteredAccounts.add(accounts.get(i));
        }

        return filteredAccounts;
    }
    /**
     * Exact, untrimmed match on currency alone; it returns a new list, so adding a placeholder to
     * the result leaves the source list as it was.
     */
    public ArrayList<Account> filterByCurrency(ArrayList<Account> accounts, String currency){
        ArrayList<Account> filteredAccounts = new ArrayList<>();
        for(int i=0;i<accounts.size();i++){
            if(accounts.get(i).getCurrency().equals(currency))
                filteredAccounts.add(accounts.get(i));
        }
        return filteredAccounts;
    }
    /**
     * Null or empty account codes start no request. Only onSuccess stores anything, so after an
     * error transactionId keeps whatever it held before.
     */
    public void loadAccountDetails(String accountNumber){

        if (accountNumber != null && !accountNumber.isEmpty()) {

            // The lookup is keyed by the code passed in, which both callers take from the first
            // to-account rather than from the chosen debit account.
            new GetDebitAccountsTask(hostActivity,accountNumber, new GetDebitAccountsTask.DebitAccountsCallback() {
                @Override
                public void onSuccess(Object success, Object debitNumber, Object amount_debit){
                    // The callback delivers untyped values; debitNumber is cast to String here.
                    selectedAccountNumber = (String)debitNumber;
                    // update statics
                    ((DonationPagerActivity)hostActivity).transactionId = selectedAccountNumber;

                }
                @Override
                public void onError(Object error) {

                }
            }).execute();
        }
    }
    /**
     * Rebuilds the from-account choices for the current currency. It runs from onCreateView and
     * again from the amount page after the currency changes, so it re-reads currency each
     * time.
     */
    public void updateAccountSpinners(){

        // Read first so every filter below uses the currency most recently chosen on the amount
        // page.
        currency = ((DonationPagerActivity)hostActivity).currency;


        // Placeholder entry for index 0; its number doubles as the marker the listeners test to
        // tell no choice from a real account.
        Account selectAccount = new Account();
        selectAccount.setAccountName("Select account");
        selectAccount.setAccountNumber("Select account");



        if(hostActivity instanceof DonationPagerActivity){

            // With extra handling, the choices depend on the case code and possibly a type pick;
            // without it, accounts are filtered by currency only.
            if(((DonationPagerActivity)hostActivity).donationResult.isShouldExtraHandle()){
                typeOptions = new ArrayList<>();
                typeOptions.add("Select type");
                typeOptions.add("Onshore Accounts");
                typeOptions.add("Offshore Accounts");
                StringSpinnerAdapter2 typeAdapter = new StringSpinnerAdapter2(
                        typeOptions, hostActivity);
                chooseTypeSpinner.setAdapter(typeAdapter);
                // A real pick re-filters both lists from the full sets and rebuilds the from
                // spinner. Position 0, the "Select type" label, does nothing, including the call
                // Spinner makes for its initial selection.
                chooseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        try {
                            // Starts as the label text. Positions 1 and 2 replace it with the type
                            // code the accounts carry; for example, position 2 with currency USD
                            // filters to OFFSHORE USD accounts.
                            String selected = typeOptions.get(chooseTypeSpinner.getSelectedItemPosition());
                            if(chooseTypeSpinner.getSelectedItemPosition()== 1){
                                selected = "ONSHORE";
                                chooseTypeDescription.setText("Donate money from your local accounts");
                            }
                            else if(chooseTypeSpinner.getSelectedItemPosition()== 2){
                                selected = "OFFSHORE";
                                chooseTypeDescription.setText("Donate fresh money from your offshore foreign currency accounts");
                            }
                            if(!selected.equals("Select type")){
                                setAccountType(selected);
                                fromAccounts = filterByTypeAndCurrency(allFromAccounts,accountType,currency);
                                toAccounts = filterByTypeAndCurrency(allToAccounts,accountType,currency);
                                fromText.setVisibility(View.VISIBLE);
                                fromAccountDivider.setVisibility(View.VISIBLE);
                                fromAccountText.setVisibility(View.GONE);
                                toText.setVisibility(View.GONE);
                                toAccountText.setVisibility(View.GONE);
                                // If no account matches, populateFromAccounts does not make the
                                // from spinner visible, so in layouts where it was hidden it stays
                                // hidden.
                                populateFromAccounts();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Each case decides which lists and widgets apply; an unlisted code hits default
                // and leaves lists and views as they were.
                switch (((DonationPagerActivity) hostActivity).donationResult.getExtraHandleCase()) {
                    // Onshore accounts in the current currency are listed straight away; the type
                    // spinner's visibility is not changed here.
                    case "H6":
                        if (currency.equals("LBP")) {
                            fromAccounts = filterByTypeAndCurrency(allFromAccounts,"ONSHORE",currency);
                            toAccounts = filterByTypeAndCurrency(allToAccounts,"ONSHORE",currency);
                        }
                        else{
                            fromAccounts = filterByTypeAndCurrency(allFromAccounts,"ONSHORE",currency);
                            toAccounts = filterByTypeAndCurrency(allToAccounts,"ONSHORE",currency);
                        }
                        fromText.setVisibility(View.VISIBLE);
                        fromAccountDivider.setVisibility(View.VISIBLE);
                        fromAccountText.setVisibility(View.GONE);
                        toText.setVisibility(View.GONE);
                        toAccountText.setVisibility(View.GONE);
                        populateFromAccounts();

                        break;

                    // LBP goes straight to onshore accounts with the type spinner hidden. Any
                    // other currency shows the type spinner and hides the from spinner until a
                    // type is picked, leaving fromAccounts as it was.
                    case "H10":
                        if (currency.equals("LBP")) {
                            fromAccounts = filterByTypeAndCurrency(allFromAccounts,"ONSHORE",currency);
                            toAccounts = filterByTypeAndCurrency(allToAccounts,"ONSHORE",currency);
                            // hide type spinner
                            chooseTypeSpinner.setVisibility(View.GONE);
                            chooseTypeTitle.setVisibility(View.GONE);
                            chooseTypeDescription.setVisibility(View.GONE);
                            viewTypeLayout.setVisibility(View.GONE);
                            fromText.setVisibility(View.VISIBLE);
                            fromAccountDivider.setVisibility(View.VISIBLE);
                            fromAccountText.setVisibility(View.GONE);
                            toText.setVisibility(View.GONE);
                            toAccountText.setVisibility(View.GONE);
                            populateFromAccounts();

                        }
                        else{
                            // visualize dropdown to choose between onshore an offshore accounts
                            chooseTypeSpinner.setVisibility(View.VISIBLE);
                            fromAccountSpinner.setVisibility(View.GONE);
                            chooseTypeTitle.setVisibility(View.VISIBLE);
                            chooseTypeDescription.setVisibility(View.VISIBLE);
                            viewTypeLayout.setVisibility(View.VISIBLE);
                            fromText.setVisibility(View.GONE);
                            fromAccountDivider.setVisibility(View.GONE);
                            fromAccountText.setVisibility(View.GONE);
                            toText.setVisibility(View.GONE);
                            toAccountText.setVisibility(View.GONE);

                        }
                        break;
                    // Always asks for a type first, whatever the currency; the from spinner
                    // appears only after the type listener finds at least one matching account.
                    case "I10":
                        // visualize dropdown to choose between onshore an offshore accounts
                        chooseTypeSpinner.setVisibility(View.VISIBLE);
                        fromAccountSpinner.setVisibility(View.GONE);
                        chooseTypeTitle.setVisibility(View.VISIBLE);
                        chooseTypeDescription.setVisibility(View.VISIBLE);
                        viewTypeLayout.setVisibility(View.VISIBLE);
                        fromText.setVisibility(View.GONE);
                        fromAccountDivider.setVisibility(View.GONE);
                        fromAccountText.setVisibility(View.GONE);
                        toText.setVisibility(View.GONE);
                        toAccountText.setVisibility(View.GONE);
                        if (currency.equals("USD")) {
                        }
                        break;
                    // Type follows currency with no user choice: LBP lists onshore accounts and
                    // any other currency lists offshore ones, so USD shows OFFSHORE USD accounts.
                    case "J10":
                        if (currency.equals("LBP")) {
                            fromAccounts = filterByTypeAndCurrency(allFromAccounts,"ONSHORE",currency);
                            toAccounts = filterByTypeAndCurrency(allToAccounts,"ONSHORE",currency);
                        }
                        else{
                            // for offshore (foreign currency)
                            fromAccounts = filterByTypeAndCurrency(allFromAccounts,"OFFSHORE",currency);
                            toAccounts = filterByTypeAndCurrency(allToAccounts,"OFFSHORE",currency);
                        }

                        // hide type spinner
                        chooseTypeSpinner.setVisibility(View.GONE);
                        chooseTypeTitle.setVisibility(View.GONE);
                        chooseTypeDescription.setVisibility(View.GONE);
                        viewTypeLayout.setVisibility(View.GONE);
                        fromText.setVisibility(View.VISIBLE);
                        fromAccountDivider.setVisibility(View.VISIBLE);
                        fromAccountText.setVisibility(View.GONE);
                        toText.setVisibility(View.GONE);
                        toAccountText.setVisibility(View.GONE);
                        populateFromAccounts();
                        break;
                    default:
                        break;

                }

            }
            else{
                // Filters from the full lists, then puts the placeholder first so that position 0
                // means no choice.
                fromAccounts = filterByCurrency(allFromAccounts,currency);
                fromAccounts.add(0, selectAccount);
                toAccounts = filterByCurrency(allToAccounts,currency);

                // populate from accounts spinner and show it
                ItemSpinnerAdapter adapter = (ItemSpinnerAdapter) fromAccountSpinner.getAdapter();
                adapter.setItems(fromAccounts);
                fromAccountSpinner.setVisibility(View.VISIBLE);
                fromAccountText.setVisibility(View.GONE);
                fromAccountSpinner.setVisibility(View.VISIBLE);
                try {
                    // Replaces any listener set by an earlier call, so only the latest filtered
                    // lists are consulted.
                    fromAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The spinner position maps directly into fromAccounts because the
                                // adapter was given that same list.
                                String selected = fromAccounts.get(fromAccountSpinner.getSelectedItemPosition()).getAccountNumber();

                                // store chosen value in static variable
                                ((DonationPagerActivity) hostActivity).fromAccount = selected.equals("Select account") ? "" : selected;
                                // update to account number accordingly
                                if(!selected.equals("Select account")) {

                                  // The recipient is always the first account that survived the
                                  // filter. If toAccounts is empty, get(0) throws; the catch below
                                  // handles it, and toAccount keeps its previous value.
                                  String accountNumber = toAccounts.get(0).getAccountCode();
                                    ((DonationPagerActivity) hostActivity).toAccount = toAccounts.get(0).getAccountNumber();
                                    // Runs after toAccount is set, so the Next check can already
                                    // pass before this lookup replies.
                                    loadAccountDetails(accountNumber);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Kept hidden here, as in every branch above.
                toAccountText.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Shared by the type listener and the switch cases. The placeholder is inserted at index 0 on
     * every call, so callers must first replace fromAccounts with a freshly filtered list, or a
     * second placeholder would be added.
     */
    public void populateFromAccounts(){
        Account selectAccount = new Account();
        selectAccount.setAccountName("Select account");
        selectAccount.setAccountNumber("Select account");
        fromAccounts.add(0, selectAccount);
        // Resets to the placeholder so a selection from the previous list is not carried over.
        fromAccountSpinner.setSelection(0);
        // A size above 1 means at least one real account. With only the placeholder, the adapter
        // shows just the placeholder and the listener is left as it was.
        if(fromAccounts.size()>1){
            fromAccountSpinner.setVisibility(View.VISIBLE);

            ItemSpinnerAdapter adapter = (ItemSpinnerAdapter) fromAccountSpinner.getAdapter();
            adapter.setItems(fromAccounts);
            fromAccountText.setVisibility(View.GONE);
            fromAccountSpinner.setVisibility(View.VISIBLE);

            try {
                // Same flow as the currency-only listener, except that toAccount is cleared before
                // the recipient is read.
                fromAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            String selected = fromAccounts.get(fromAccountSpinner.getSelectedItemPosition()).getAccountNumber();

                            // store chosen value in static variable
                            ((DonationPagerActivity) hostActivity).fromAccount = selected.equals("Select account") ? "" : selected;
                            // update to account number accordingly
                            if (!selected.equals("Select account")) {

                                ((DonationPagerActivity) hostActivity).toAccount = "";
                                // toAccount was cleared just above, so if toAccounts is empty this
                                // get throws, the catch absorbs it and toAccount stays empty,
                                // which makes Next refuse to proceed.
                                String accountNumber = toAccounts.get(0).getAccountCode();
                                ((DonationPagerActivity) hostActivity).toAccount = toAccounts.get(0).getAccountNumber();
                                loadAccountDetails(accountNumber);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else{
            ((ItemSpinnerAdapter) fromAccountSpinner.getAdapter()).setItems(fromAccounts);
        }
        // Only hides the to-account label, which callers have already hidden; an empty toAccounts
        // changes nothing here.
        if(toAccounts.size()>0){
            toAccountText.setVisibility(View.GONE);


        }
    }
    /**
     * Called only by the type listener, with ONSHORE or OFFSHORE.
     */
    public void setAccountType(String type){
        accountType = type;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, hence the
        // null check.
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView =  inflater.inflate(R.layout.fragment_set_accounts_donation, container, false);
        // Stored before any other step because every method here casts it to DonationPagerActivity
        // to read and write the shared donation state.
        hostActivity = getActivity();
        viewTypeLayout = rootView.findViewById(R.id.viewType);
        nextButton = (TextView) rootView.findViewById(R.id.tvNext);
        previousButton= (TextView) rootView.findViewById(R.id.tvPrevious);
        chooseTypeTitle= (TextView) rootView.findViewById(R.id.chooseTypeTxt);
        chooseTypeDescription= (TextView) rootView.findViewById(R.id.chooseTypeDesc);
        fromAccountSpinner = (Spinner) rootView.findViewById(R.id.fromAccSpinner);
        fromAccountText = (TextView) rootView.findViewById(R.id.fromAccTxt);
        toAccountText = (TextView) rootView.findViewById(R.id.toAccTxt);
        fromText= (TextView) rootView.findViewById(R.id.fromTxt);
        toText= (TextView) rootView.findViewById(R.id.toTxt);
        fromAccountDivider= rootView.findViewById(R.id.view);
        chooseTypeSpinner= (Spinner) rootView.findViewById(R.id.chooseTypeSpinner);


        // Full and working lists are both loaded from donationResult; updateAccountSpinners then
        // replaces the working lists with filtered copies.
        allFromAccounts = ((DonationPagerActivity)hostActivity).donationResult.getFromAccounts();
        fromAccounts    = ((DonationPagerActivity)hostActivity).donationResult.getFromAccounts();
        toAccounts      = ((DonationPagerActivity)hostActivity).donationResult.getToAccounts();
        allToAccounts = ((DonationPagerActivity)hostActivity).donationResult.getToAccounts();
        currency = ((DonationPagerActivity)hostActivity).currency;
        // populate from accounts spinner and show it
        ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(
                fromAccounts, hostActivity);
        // Must be attached before updateAccountSpinners, which casts getAdapter() to
        // ItemSpinnerAdapter and calls setItems on it.
        fromAccountSpinner.setAdapter(adapter);

        updateAccountSpinners();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Both fields must be non-empty; a placeholder selection or an empty recipient
                // list leaves one empty and shows the toast instead. transactionId is not checked,
                // so the debit lookup may still be pending.
                if(!((DonationPagerActivity) hostActivity).fromAccount.isEmpty() && !((DonationPagerActivity) hostActivity).toAccount.isEmpty())
                    ((DonationPagerActivity)hostActivity).viewPager.setCurrentItem(2);
                else
                    BankingUtils.showToast(hostActivity,"Please choose account to be debited");

            }
        });
        // Returns to the amount page without clearing the chosen accounts.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DonationPagerActivity)hostActivity).viewPager.setCurrentItem(0);
            }
        });


        return rootView;
    }
}
