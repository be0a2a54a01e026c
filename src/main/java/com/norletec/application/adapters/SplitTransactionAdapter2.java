/*
 * Shows the splits of one transaction in a RecyclerView and reserves the final list position for
 * an "add new split" row. Both kinds of row open AddNewSplitActivity for a result with request
 * code 565. They forward the transaction's reference, description, category names, header colour,
 * and the currency extra read from the hosting activity's own intent. The amountHeader value, the
 * amount still free to split, is formatted once in the constructor. It is added back to a split's
 * amount when that split is edited, and the add row is hidden when it parses to zero.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.AddNewSplitActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.SplitItem;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class SplitTransactionAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SplitItem> items;
    LayoutInflater inflater;
    Activity activity;
    RecyclerView recyclerView;
    /**
     * Transaction details copied into every intent this adapter starts; amountHeader may carry
     * thousands separators, so commas are stripped before each parse.
     */
    String transactionRef, transactionDescription, subCategoryName, categoryName, transactionId, headerColor, amountHeader;


    public SplitTransactionAdapter2(Activity activity, RecyclerView recyclerView, ArrayList<SplitItem> items,
                                    String transactionRef, String transactionDescription, String amountHeader,
                                    String transactionId, String headerColor, String subCategoryName, String categoryName) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
        this.transactionRef = transactionRef;
        this.transactionDescription = transactionDescription;
        this.subCategoryName = subCategoryName;
        this.headerColor = headerColor;
        this.transactionId = transactionId;
        this.categoryName = categoryName;
        this.amountHeader = amountHeader;
        // If formatThousands throws, the exception is only logged and the amountHeader passed in
        // stays in use unformatted.
        try {
            String newAmountHeader = AppHelper.formatThousands(amountHeader.replace(",", ""));
            this.amountHeader = newAmountHeader;
        } catch (Exception w) {
            w.printStackTrace();
        }

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getItemCount() {
        // The count includes the final add row, so the last SplitItem in the list is never drawn
        // as a split.
        return items.size();
    }

    // The last row is the "add new split" entry
    @Override
    public int getItemViewType(int position) {
        if (position == items.size()-1)
            return TYPE_ADD;
        else
            return TYPE_ITEM;
    }

    public ArrayList<SplitItem> getItems(){
        return items;
    }

    /**
     * Replaces the whole list and redraws every row; the new list's last entry again stands for
     * the add row, not a split.
     */
    public void setItems(ArrayList<SplitItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            SplitItemViewHolder h = (SplitItemViewHolder) holder;
            final SplitItem splitObj = items.get(position);
            h.subCategoryText.setText(splitObj.getSubCategoryName());
            // Prefixes the formatted split amount with a minus sign and hands it with "USD" to
            // BankingUtils.buildSmallSuffixText.
            h.amountText.setText(BankingUtils.buildSmallSuffixText("USD","-"+AppHelper.formatThousands(splitObj.getAmount())));
            // The position is stored on the view, so the listener reads the row index at click
            // time rather than capturing it.
            h.contentLayout.setTag(position);
            h.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    SplitItem editObj = items.get(index);
                    Intent intent = new Intent(activity, AddNewSplitActivity.class);
                    intent.putExtra("transactionId",transactionId);
                    intent.putExtra("transactionRef", transactionRef);
                    intent.putExtra("transactionDescription", transactionDescription);
                    intent.putExtra("subCategoryName", subCategoryName);
                    intent.putExtra("categoryName", categoryName);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("headerColor", headerColor);
                    intent.putExtra("transactionAmountCurrency", activity.getIntent().getStringExtra("transactionAmountCurrency"));
                    intent.putExtra("editBean", editObj);
                    // The edit screen gets the split's own amount plus what is still free, since
                    // that amount is released while the split is edited; e.g. a split of "200"
                    // with amountHeader "1,500" passes "1700.0". A non-numeric value makes the
                    // click throw NumberFormatException.
                    intent.putExtra("amountHeader",""+(Double.parseDouble(editObj.getAmount())+Double.parseDouble(amountHeader.replace(",",""))));
                    intent.putExtra("indexOfEdit",index);
                    // The result returns to the hosting activity's onActivityResult under request
                    // code 565, the same code the add row uses.
                    activity.startActivityForResult(intent,565);

                }
            });
        } else {
            AddSplitViewHolder h = (AddSplitViewHolder) holder;
            h.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AddNewSplitActivity.class);
                    intent.putExtra("transactionId",transactionId);
                    intent.putExtra("transactionRef", transactionRef);
                    intent.putExtra("transactionDescription", transactionDescription);
                    intent.putExtra("subCategoryName", subCategoryName);
                    intent.putExtra("categoryName", categoryName);
                    intent.putExtra("headerColor", headerColor);
                    intent.putExtra("transactionAmountCurrency", activity.getIntent().getStringExtra("transactionAmountCurrency"));
                    // A new split gets the free amount as it stands, with no isEdit, editBean or
                    // indexOfEdit extras.
                    intent.putExtra("amountHeader",amountHeader);
                    activity.startActivityForResult(intent,565);

                }
            });
            // When nothing is left to split, such as "0" or "0.00" parsing to 0.0, the add row's
            // text and container are hidden. A non-zero value leaves their visibility as it was.
            double amountHeaderDouble = Double.valueOf(amountHeader.replace(",",""));
            if (amountHeaderDouble == 0.0){
                h.addNewSplitText.setVisibility(View.GONE);
                h.container.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_ADD inflates the add-split layout, and every other type gets the split display
        // layout.
        if (viewType != TYPE_ITEM) {
            View newView = inflater.inflate(R.layout.add_split_item, parent, false);
            return new AddSplitViewHolder(newView);
        } else {
            View newView = inflater.inflate(R.layout.split_transaction_display_item, parent, false);
            return new SplitItemViewHolder(newView);
        }
    }


    /**
     * View types returned by getItemViewType; TYPE_ADD is used only for the last position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;
    private static class SplitItemViewHolder extends RecyclerView.ViewHolder {
        TextView subCategoryText;
        TextView amountText;
        RelativeLayout contentLayout;
        SplitItemViewHolder(View itemView) {
            super(itemView);

            subCategoryText = (TextView)itemView.findViewById(R.id.tvSubCategoryName);
            amountText = (TextView)itemView.findViewById(R.id.tvAmountCurrency);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.Content);
        }
    }

    private static class AddSplitViewHolder extends RecyclerView.ViewHolder {
        TextView addNewSplitText;
        RelativeLayout container;

        AddSplitViewHolder(View itemView) {
            super(itemView);

            addNewSplitText = (TextView)itemView.findViewById(R.id.addNewSplit);
            container = (RelativeLayout)itemView.findViewById(R.id.rlSplitNew);
        }
    }
}
