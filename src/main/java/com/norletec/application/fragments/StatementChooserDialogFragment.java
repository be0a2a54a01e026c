/*
 * Bottom-anchored menu for picking which statement to open for one account: account, POS, SWIFT or
 * cheques. newInstance stores the AccountBean and an integer routine argument in the arguments,
 * and onCreate copies them into fields. onClick forwards those fields as extras to the chosen
 * statements activity. Every tap dismisses the menu first, and cancel does nothing more.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.AccountsStatements;
import com.norletec.application.ebanking_activities.Cheques_StatementsActivity;
import com.norletec.application.ebanking_activities.POS_StatementsActivity;
import com.norletec.application.ebanking_activities.SWIFT_StatementsActivity;
import com.norletec.application.ebanking_activities.TermDepositAccounts_Activity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.common.beans.AccountBean;

public class StatementChooserDialogFragment extends DialogFragment implements View.OnClickListener {
    Activity activity;
    View rootView;
    TextView swiftStatButton, accStatButton, posStatButton, cancelButton, chequesStatButton;
    AccountBean account;
    /**
     * Passed unchanged to each statement screen under "routine_arg_statement", except on the
     * term-deposit path.
     */
    int routineArg;

    public StatementChooserDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * These keys are read back in onCreate and reused as the extra names on the outgoing intents.
     */
    public static StatementChooserDialogFragment newInstance(AccountBean accountBean, int routineArg) {
        StatementChooserDialogFragment statementChooserDialog = new StatementChooserDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("acc_data", accountBean);
        bundle.putInt("routine_arg_statement", routineArg);
        statementChooserDialog.setArguments(bundle);
        return statementChooserDialog;
    }

    private void initViews() {
        accStatButton = (TextView) rootView.findViewById(R.id.accStat);
        accStatButton.setOnClickListener(this);
        posStatButton = (TextView) rootView.findViewById(R.id.POSStat);
        posStatButton.setOnClickListener(this);
        swiftStatButton = (TextView) rootView.findViewById(R.id.swiftStat);
        swiftStatButton.setOnClickListener(this);
        chequesStatButton = (TextView) rootView.findViewById(R.id.chequesStat);
        chequesStatButton.setOnClickListener(this);
        cancelButton = (TextView) rootView.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(this);
        cancelButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
    }


    @Override
    public void onClick(View view) {
        // Dismisses before the switch, so every option, including cancel, closes the menu.
        this.dismiss();
        switch (view.getId()) {
            case R.id.swiftStat:
                Intent swiftIntent = new Intent(activity, SWIFT_StatementsActivity.class);
                swiftIntent.putExtra("acc_data", account);
                swiftIntent.putExtra("routine_arg_statement", routineArg);
                // "stat_type" tells the shared extras layout which kind of statement is being
                // requested.
                swiftIntent.putExtra("stat_type", "swift_stat");
                startActivityForResult(swiftIntent, 1000);
                break;
            case R.id.POSStat:
                Intent posIntent = new Intent(activity, POS_StatementsActivity.class);
                posIntent.putExtra("acc_data", account);
                posIntent.putExtra("routine_arg_statement", routineArg);
                posIntent.putExtra("stat_type", "pos_stat");
                startActivityForResult(posIntent, 1000);
                break;
            case R.id.accStat:
                // Chosen by the account description, compared case-insensitively with "Term
                // Deposit". That screen gets the bean as "accountBean2", an empty "account_type",
                // "fromHome" false and the max back date, but no routine argument or stat_type.
                if (account.getDesc().equalsIgnoreCase("Term Deposit")) {
                    Intent TermAccIntent = new Intent(activity, TermDepositAccounts_Activity.class);
                    TermAccIntent.putExtra("accountBean2", account);
                    TermAccIntent.putExtra("account_type", "");
                    TermAccIntent.putExtra("fromHome", false);
                    TermAccIntent.putExtra("account_max_back_date", account.getMax_back_date());
                    startActivityForResult(TermAccIntent, 1000);
                } else {
                    // All other accounts go to AccountsStatements with "FromLoan" false,
                    // "showLockedAmount" true, the routine argument, "acc_stat" and the max back
                    // date.
                    Intent accIntent = new Intent(activity, AccountsStatements.class);
                    accIntent.putExtra("accountBean2", account);
                    accIntent.putExtra("FromLoan", false);
                    accIntent.putExtra("showLockedAmount", true);
                    accIntent.putExtra("routine_arg_statement", routineArg);
                    accIntent.putExtra("stat_type", "acc_stat");
                    accIntent.putExtra("account_max_back_date", account.getMax_back_date());
                    startActivityForResult(accIntent, 1000);
                }

                break;
            case R.id.chequesStat:
                Intent chequesIntent = new Intent(activity, Cheques_StatementsActivity.class);
                chequesIntent.putExtra("acc_data", account);
                chequesIntent.putExtra("routine_arg_statement", routineArg);
                chequesIntent.putExtra("stat_type", "swift_stat");
                startActivityForResult(chequesIntent, 1000);
                break;
            default:
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // get returns Object; the Integer cast is unboxed into an int, so a missing
            // "routine_arg_statement" key would fail. The fragment must come from newInstance.
            account = (AccountBean) getArguments().get("acc_data");
            routineArg = (Integer) getArguments().get("routine_arg_statement");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.swift_pos_chooser_dialog, container, false);
        activity = getActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Anchors the window at bottom centre, clears the default background so only the layout
        // shows, and uses the share_dialog_anim animations.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }
}
