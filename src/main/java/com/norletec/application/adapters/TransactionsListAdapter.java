/*
 * Drives a swipeable transaction list for TransactionsListActivity: the swipe library calls
 * generateView to inflate a row and fillValues to bind it. Each row shows the date split into day
 * and month-year, the description, and a negated amount with its currency. Swiping reveals split
 * and recategorise buttons, which close open rows and start SplitTransactionNewActivity or
 * MyCommonCategoryActivity; tapping the main area opens TransactionDetails. All three use
 * startActivityForResult and pass the activity's current category, sub-category or header colour
 * fields.
 */
package com.norletec.application.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.SplitTransactionNewActivity;
import com.norletec.application.ebanking_activities.TransactionDetails;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.MyCommonCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.TransactionsListActivity;
import com.norletec.application.model.FilteredTransaction;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.DateUtils2;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class TransactionsListAdapter extends BaseSwipeAdapter {

    /**
     * Backing list read by getCount and getItem; it is the caller's list, not a copy.
     */
    private ArrayList<FilteredTransaction> transactions;
    private LayoutInflater inflater;
    private TransactionsListActivity activity;

    public TransactionsListAdapter(ArrayList<FilteredTransaction> transactions, TransactionsListActivity activity) {
        this.transactions = transactions;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public FilteredTransaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every row uses the same swipe layout id, which must exist inside the view returned by
     * generateView.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.transaction_item_list, viewGroup, false);
    }

    /**
     * Views are looked up again on each call because no holder is cached; every text and listener
     * is set again so a reused row shows only this transaction.
     */
    @Override
    public void fillValues(final int position, final View view) {

        final RelativeLayout recategoriseLayout = (RelativeLayout) view.findViewById(R.id.recategoriseLayout);
        final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        final RelativeLayout splitLayout = (RelativeLayout) view.findViewById(R.id.splitLayout);

        TextView tvDay = (TextView) view.findViewById(R.id.tvDay);
        TextView tvMonthYear = (TextView) view.findViewById(R.id.tvMonthYear);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvAmountCurrency = (TextView) view.findViewById(R.id.tvAmountCurrency);

        final FilteredTransaction transaction = getItem(position);
        String date = transaction.getDate();

        tvDay.setText(DateUtils2.getDay(date));
        tvMonthYear.setText(DateUtils2.getMonthYear(date));

        tvTitle.setText(transaction.getDescription());


        // The amount is formatted, negated and stripped of ".00": if formatAmount returned
        // "1,250.00" the text is "-1,250", while "1,250.50" keeps its decimals;
        // buildSmallSuffixText then combines it with the currency.
        String amount = AppHelper.formatAmount(transaction.getAmount() + "");

        CharSequence amountSpannable = BankingUtils.buildSmallSuffixText(transaction.getCurrency(), "-"+ amount.replace(".00", ""));

        tvAmountCurrency.setText(amountSpannable);

        splitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open swipe rows are closed first, so the list is not left with revealed buttons
                // when the activity returns.
                mItemManger.closeAllItems();

                Intent intent = new Intent(activity, SplitTransactionNewActivity.class);
                intent.putExtra("transactionId", transaction.getId());
                intent.putExtra("transactionRef", transaction.getReference());
                intent.putExtra("transactionDescription", transaction.getDescription());
                intent.putExtra("subCategoryName", activity.subCategoryName);

                intent.putExtra("categoryName", activity.categoryName);

                // This extra is a display string made of the currency and then the formatted
                // amount, with its decimals kept, unlike the row text.
                intent.putExtra("transactionAmountCurrency", transaction.getCurrency() + " " + AppHelper.formatAmount(transaction.getAmount() + ""));
                intent.putExtra("headerColor", activity.headerColor);
                // Request code 500 lets the calling activity tell a split result apart from
                // recategorise (600) and details (700).
                activity.startActivityForResult(intent, 500);
            }
        });

        recategoriseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                Intent intent = new Intent(activity,  MyCommonCategoryActivity.class);
                intent.putExtra("transactionId", transaction.getId());
                intent.putExtra("selectedSubCategoryId",  activity.subcategoryId);
                activity.startActivityForResult(intent, 600);
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(activity, TransactionDetails.class);
                intent.putExtra("headerColor", activity.headerColor);
                intent.putExtra("FromPFM", true);
                intent.putExtra("subCategoryName", activity.subCategoryName);
                intent.putExtra("categoryName", activity.categoryName);
                intent.putExtra("selectedSubCategoryId",  activity.subcategoryId);
                // The whole transaction is passed, so FilteredTransaction must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("TransactionsListBean", transaction);
                activity.getIntent().getExtras();
                activity.startActivityForResult(intent, 700);
            }
        });


        view.setOnTouchListener(new View.OnTouchListener() {
            // Touch-down coordinates, kept between the events of one gesture.
            private float downX;
            private float downY;
            private int touchSlop = 200;

            // A gesture counts as a click when it moves no more than touchSlop (200) pixels on
            // either axis: a move of 150 by 40 is a click, while 250 by 10 is not.
            private boolean isClick (float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                // if difference is too large, it is likely a swipe gesture
                if (differenceX > touchSlop || differenceY > touchSlop) {
                    return false;
                }
                return true;
            }

            // Returning false for every action leaves the event unconsumed, so the swipe layout
            // and the click listeners above still receive it.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();

                        break;
                    }
                    case MotionEvent.ACTION_UP:

                        float upX = motionEvent.getX();
                        float upY = motionEvent.getY();

                        isClick(downX, upX, downY, upY);


                        return false;
                }

                return false;
            }
        });


    }
}
