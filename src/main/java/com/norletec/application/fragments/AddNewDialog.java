/*
 * Shows a bottom-anchored "add new" sheet whose options either open an editing screen for result
 * or switch the host to a categories view. The cancel option only closes the sheet. Two factories
 * fill the host fields directly: newInstance for a general host, and newInstanceForExpense for an
 * expense details screen together with its expense record. onAttach later sets the activity field
 * again from the attached context. onCreateView inflates the layout and wires the options through
 * initViews, then onViewCreated styles the dialog window. Each click dismisses the sheet first and
 * then acts on the clicked id, using the expense screen when one was given and the general host
 * otherwise.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.MyExpensesNewActivity;
import com.norletec.application.ebanking_activities.enrollement.AddSubCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.ExpensesDetailsActivity;
import com.norletec.application.ebanking_activities.enrollement.MyExpensesActivity;
import com.norletec.application.ebanking_activities.enrollement.NewBudgetActivity;
import com.norletec.application.ebanking_activities.enrollement.NewCashTransactionActivity;
import com.norletec.application.ebanking_activities.enrollement.fragments.CategoriesFragment;
import com.norletec.application.model.TransferResponse;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.utils.AgeThemeResources;

public class AddNewDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView; initViews looks up every option inside it, so it must be set
     * before initViews runs.
     */
    View rootView;
    Activity activity;
    /**
     * Set in onAttach only when the attached host implements OnResultListener; otherwise it stays
     * null.
     */
    OnResultListener resultListener;
    OnToggleListener toggleListener;
    TextView tvSubCategory, tvBudget, tvCashTransaction, cancelBtn;
    /**
     * Only newInstanceForExpense sets expensesActivity and expenses. Because they are plain fields
     * and not kept in the arguments bundle, their non-null state is what selects the expense
     * branches in onClick.
     */
    ExpensesDetailsActivity expensesActivity;
    TransferResponse expenses;


    /**
     * The activity is held in a field, not in the bundle; onAttach sets it again on a recreated
     * instance. The bundle stays empty.
     */
    public static AddNewDialog newInstance(Activity activity) {
        AddNewDialog fragment = new AddNewDialog();
        Bundle bundle = new Bundle();
        fragment.activity = activity;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the same screen as both activity and expensesActivity, so the instanceof check in
     * initViews takes its expense branch. No arguments bundle is set here.
     */
    public static AddNewDialog newInstanceForExpense(ExpensesDetailsActivity activity,TransferResponse expenses) {
        AddNewDialog fragment = new AddNewDialog();
        fragment.expensesActivity = activity;
        fragment.activity = activity;
        fragment.expenses = expenses;
        return fragment;
    }

    /**
     * Binds the four options to this fragment as click listener, then applies the themed rounded
     * background to the cancel option. The background step is wrapped so that any exception from
     * it is printed and the options stay wired.
     */
    private void initViews() {
        tvSubCategory = rootView.findViewById(R.id.tvSubCategory);
        tvSubCategory.setOnClickListener(this);
        tvBudget = rootView.findViewById(R.id.tvBudget);
        tvBudget.setOnClickListener(this);
        tvCashTransaction = rootView.findViewById(R.id.tvCashTransaction);
        tvCashTransaction.setOnClickListener(this);
        cancelBtn = rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);

        try {
            // When the host is an expense details screen, the background is built from
            // expensesActivity; otherwise it is built from activity.
            if(activity instanceof ExpensesDetailsActivity){
                cancelBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(expensesActivity));
            }else {
                cancelBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showLogoutConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to log out?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                LogoutTask twoFaTask = new LogoutTask(activity, true);
                twoFaTask.execute();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Runs after the factory, so a context that is an Activity replaces the activity passed to the
     * factory. The result listener is picked up only if the host implements OnResultListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (context instanceof OnResultListener) {
            resultListener = (OnResultListener) context;
        }
    }

    /**
     * Dismisses before dispatching, so the sheet is closed even when a launch fails. The cancel
     * option has no case and only dismisses. Each case catches and prints its own exceptions.
     */
    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {

            case R.id.tvSubCategory:
                try {
                    // With an expense, opens AddSubCategoryActivity for result and passes the
                    // expense reference as "categoryID". Without one, the host's content is
                    // swapped to a CategoriesFragment tagged "MyCategoriesFragment" and menu item
                    // 1 is highlighted. A MyExpensesActivity host uses replaceFragment and
                    // highlightMenu; any other host is cast to MyExpensesNewActivity.
                    if(expenses != null){
                        Intent i = new Intent(expensesActivity, AddSubCategoryActivity.class);
                        i.putExtra("categoryID", expenses.getReference());
                        expensesActivity.startActivityForResult(i,888);
                    } else {
                        if (activity instanceof MyExpensesActivity) {
                            ((MyExpensesActivity) activity).replaceFragment(new CategoriesFragment(), "MyCategoriesFragment");
                            ((MyExpensesActivity) activity).highlightMenu(1);
                        } else {
                            ((MyExpensesNewActivity) activity).showFragment(new CategoriesFragment(), "MyCategoriesFragment");
                            ((MyExpensesNewActivity) activity).updateMenuIcons(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvBudget: {
                try {
                    // With an expense, NewBudgetActivity receives it as "budgetDetails" together
                    // with "isSelected" true; otherwise it opens with no extras. Both paths use
                    // request code 777.
                    if (expenses != null) {
                        Intent i = new Intent(expensesActivity, NewBudgetActivity.class);
                        i.putExtra("isSelected", true);
                        i.putExtra("budgetDetails", expenses);
                        expensesActivity.startActivityForResult(i, 777);
                    } else {
                        Intent intent = new Intent(activity, NewBudgetActivity.class);
                        activity.startActivityForResult(intent, 777);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.tvCashTransaction:
                try {
                    // Branches on expensesActivity rather than expenses. A sheet built by
                    // newInstanceForExpense therefore passes its record as "ExpensesBean", while a
                    // general host opens the form with no extras.
                    if(expensesActivity != null){
                        Intent i = new Intent(expensesActivity, NewCashTransactionActivity.class);
                        i.putExtra("ExpensesBean", expenses);
                        expensesActivity.startActivityForResult(i,888);
                    }else if(activity != null){
                        Intent i = new Intent(activity, NewCashTransactionActivity.class);
                        activity.startActivityForResult(i,888);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_new_dialog, container, false);
        initViews();
        return rootView;
    }

    /**
     * Anchors the window at the bottom centre and clears its background so only the inflated
     * layout is drawn. It then applies the share_dialog_anim window animation.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        // setup animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

    /**
     * The host implements this interface to be picked up as the result listener in onAttach.
     */
    public interface OnResultListener {
        void onResult(boolean isFrom);
    }

    public interface OnToggleListener {
        void onToggle(boolean isOn);
    }
}
