/*
 * Binds monthly budgets into swipeable rows that show spending against the limit, a colored
 * progress bar, and how much remains or is over. Amounts arrive as strings with comma grouping,
 * which is stripped before parsing, and parseAmount also reads an empty limit as zero. Swiping
 * reveals edit, which opens the budget form with request code 600, and delete, which asks for
 * confirmation and then passes the budget id to the owning MyBudgetFragment. Swiping is turned on
 * or off per row by comparing a date built from the given year and month with today's date.
 */
package com.norletec.application.adapters2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.NewBudgetActivity;
import com.norletec.application.ebanking_activities.enrollement.fragments.MyBudgetFragment;
import com.norletec.application.model.Budget;
import com.norletec.application.utils.AppHelper;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class BudgetAdapter extends BaseSwipeAdapter {
    /**
     * Budgets are shown in list order. Positions captured by the listeners index into this same
     * list.
     */
    ArrayList<Budget> budgets;

    Activity activity;

    /**
     * This receives the delete request once the user confirms.
     */
    MyBudgetFragment callback;

    /**
     * Today's month is built below as Calendar.MONTH + 1 and compared with this one, so month is
     * read on a 1 to 12 scale.
     */
    int month, year;


    public BudgetAdapter(Activity act, ArrayList<Budget> budgets, MyBudgetFragment fragment, int month, int year) {
        this.activity = act;
        this.budgets = budgets;

        this.month = month;
        this.year = year;
        callback = fragment;

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(R.layout.swipe_budget_item, null);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final TextView budgetTitle = (TextView) convertView.findViewById(R.id.budgetTitle);
        TextView tvMonthlyBudgetUsed = (TextView) convertView.findViewById(R.id.tvMonthlyBudgetUsed);
        TextView tvMonthlyBudget = (TextView) convertView.findViewById(R.id.tvMonthlyBudget);
        TextView tvPourcentage = (TextView) convertView.findViewById(R.id.tvPourcentage);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.mf_progress_bar);
        TextView tvExceedAmount = (TextView) convertView.findViewById(R.id.tvExceedAmount);

        // This is the percentage of the limit already spent. For example, spent "450" against a
        // limit of "1,000" gives 450 / 1000 * 100 = 45.
        Double ratio = ((Double.parseDouble(budgets.get(position).getSpentAmount().replace(",", "")) / parseAmount(budgets.get(position).getMonthlyBudget())) * 100);


        // The color bands are: below 50 green, 50 to below 70 yellow, 70 to below 99 orange, and
        // 99 or more red. A ratio of 45 shows green.
        if (ratio < 50) {

            progress.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress_drawable));
        } else if (ratio < 70) {

            progress.setProgressDrawable(activity.getResources().getDrawable(R.drawable.yellow_progress_budget_drawable));
        } else if (ratio < 99) {

            progress.setProgressDrawable(activity.getResources().getDrawable(R.drawable.orange_progress_budget_drawable));
        } else {

            progress.setProgressDrawable(activity.getResources().getDrawable(R.drawable.red_progress_drawable));

        }


        // This is spent minus limit, which is negative while under budget and positive when over.
        // For example, 450 - 1000 = -550.
        Double exceed = (Double.parseDouble(budgets.get(position).getSpentAmount().replace(",", "")) - parseAmount(budgets.get(position).getMonthlyBudget()));


        // Exactly 100 percent falls into the Available branch, where exceed is 0. Both branches
        // strip the minus sign, so the shown figure is unsigned and only the label tells over from
        // under.
        if (ratio > 100) {

            tvExceedAmount.setText("USD " + AppHelper.formatThousands("" + exceed).replace(".00", "").replace("-", "") + " Over Budget");
            tvExceedAmount.setTextColor(activity.getResources().getColor(R.color.red_pfm));
        } else {

            tvExceedAmount.setText("USD " + AppHelper.formatThousands("" + exceed).replace(".00", "").replace("-", "") + " Available");
            tvExceedAmount.setTextColor(activity.getResources().getColor(R.color.greyish_brown_pfm));
        }

        // The percentage goes through the same thousands formatting, so 45.0 is shown without a
        // trailing ".00".
        tvPourcentage.setText(AppHelper.formatThousands("" + ratio).replace(".00", "") + "%");

        // intValue truncates, so 45.9 becomes 45. ProgressBar itself clamps anything above its
        // maximum.
        progress.setProgress(ratio.intValue());
        convertView.setTag(R.id.acc_data, budgets.get(position));
        int positionAdapter = position + 1;
        // The row tag is the 1-based position, which is position + 1.
        convertView.setTag(R.id.routine_arg_statement, positionAdapter);
        budgetTitle.setText(budgets.get(position).getCategory().getName() + "");
        tvMonthlyBudget.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatThousands("" + parseAmount(budgets.get(position).getMonthlyBudget())).replace(".00", "")) + "/Month");

        // When the limit is empty or zero, the spent figure gets a leading minus sign. Otherwise
        // it is shown as stored.
        if (budgets.get(position).getMonthlyBudget().equals("") || Double.parseDouble(budgets.get(position).getMonthlyBudget().replace(",", "")) == 0)
            tvMonthlyBudgetUsed.setText(BankingUtils.buildSmallSuffixText("USD", "-" + AppHelper.formatThousands(budgets.get(position).getSpentAmount()).replace(".00", "")) + " Spent");
        else
            tvMonthlyBudgetUsed.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatThousands(budgets.get(position).getSpentAmount()).replace(".00", "")) + " Spent");

        // The delete button's tag is position + 2, while the edit button uses position + 1. The
        // delete listener itself works from the position it captured.
        convertView.findViewById(R.id.deleteSwipe).setTag(position + 2);

        convertView.findViewById(R.id.deleteSwipe).setOnClickListener(new DeleteBudgetClickListener(this, position));


        convertView.findViewById(R.id.editSwipe).setTag(positionAdapter);
        convertView.findViewById(R.id.editSwipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open rows are closed before leaving, so no row is still revealed when the list
                // is shown again.
                mItemManger.closeAllItems();

                Intent newBudget = new Intent(activity, NewBudgetActivity.class);
                newBudget.putExtra("isEdit", true);
                newBudget.putExtra("budgetDetails", budgets.get(position));
                activity.startActivityForResult(newBudget, 600);

            }
        });


        Calendar cal = Calendar.getInstance();
        int currDay = cal.get(Calendar.DAY_OF_MONTH);


        // Today's day number is used with the adapter's year and month. For example, month 3 with
        // today on month 5, day 10 compares the 10th of month 3 with the 10th of month 5.
        String dateToCompare = year + "-" + month + "-" + currDay;
        String currDate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);


        // A negative result from BankingUtils turns the swipe off for this row.
        int days = BankingUtils.daysBetweenDatesWithFormat(currDate, dateToCompare, "yyyy-MM-dd");


        // Swiping is disabled for budgets of past months
        if (days < 0) {
            ((SwipeLayout) convertView.findViewById(R.id.swipe)).setSwipeEnabled(false);
        } else {
            ((SwipeLayout) convertView.findViewById(R.id.swipe)).setSwipeEnabled(true);
        }

        convertView.setOnTouchListener(new View.OnTouchListener() {

            private float downX;
            private float downY;

            private int threshold = 200;

            // A small movement between down and up counts as a tap
            private boolean isTap(float startX, float endX,
                                  float startY, float endY) {
                return Math.abs(startX - endX) > threshold
                        || Math.abs(startY - endY) > threshold ? false : true;
            }


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();

                        if (isTap(downX, upX, downY, upY)) {


                        }
                        break;
                }
                // Returning false keeps the event flowing to the swipe layout.
                return false;
            }
        });


    }

    @Override
    public int getCount() {
        return budgets.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Removes commas and treats an empty amount as zero.
    private static double parseAmount(String value) {
        // For example, "1,250.50" becomes 1250.5 and "" becomes 0.
        String plain = value.replace(",", "");
        return plain.equals("") ? 0 : Double.parseDouble(plain);
    }

    /**
     * Runs the delete flow: a yes/no dialog in which only YES reaches the fragment. It captures
     * the adapter and the row position when the row is bound.
     */
    class DeleteBudgetClickListener implements View.OnClickListener {
        final BudgetAdapter adapter;
        final int position;


        DeleteBudgetClickListener(BudgetAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }


        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(adapter.activity)
                    .setTitle("Delete Budget")
                    .setMessage("Are you sure you want to delete this budget?")
                    .setPositiveButton("YES", new DeleteBudgetClickListener.ConfirmDeleteListener(this))
                    .setNegativeButton("NO", new DeleteBudgetClickListener.CancelDeleteListener(this))
                    .show();
        }

        class ConfirmDeleteListener implements android.content.DialogInterface.OnClickListener {
            final DeleteBudgetClickListener listener;


            ConfirmDeleteListener(DeleteBudgetClickListener listener) {
                this.listener = listener;
            }


            public void onClick(DialogInterface dialog, int which) {
                // Open rows are closed before the fragment deletes, so no row stays revealed while
                // the list changes.
                listener.adapter.mItemManger.closeAllItems();


                // The budget is looked up by the position captured at bind time, so the list must
                // still have the same order when the user confirms.
                listener.adapter.callback.deleteBudget(listener.adapter.budgets.get(listener.position).getId());


            }
        }

        class CancelDeleteListener implements android.content.DialogInterface.OnClickListener {
            final DeleteBudgetClickListener listener;


            CancelDeleteListener(DeleteBudgetClickListener listener) {
                this.listener = listener;
            }


            /**
             * NO only dismisses the dialog, which AlertDialog does by itself after this returns.
             */
            public void onClick(DialogInterface dialog, int which) {

            }
        }


    }
}
