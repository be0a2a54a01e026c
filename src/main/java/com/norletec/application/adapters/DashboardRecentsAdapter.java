/*
 * Shows one dashboard card per account summary, with a category title, an amount in the currency
 * chosen in preferences, and a color and icon matched to the category. onBindViewHolder builds a
 * display title by removing "Summary" and "Accounts" from the summary's title and adding an "s".
 * Lowercased forms of that title then pick the styling. Tapping a card opens the sub-accounts
 * screen for that summary with request code 333. setItems swaps the whole list and redraws every
 * card.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.SubAccountsActivity;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;

import java.util.List;

public class DashboardRecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<AccountSummary2> items;
    Activity activity;
    /**
     * Obtained once from the activity's layout inflater service and used by onCreateViewHolder for
     * every card.
     */
    LayoutInflater inflater;

    public DashboardRecentsAdapter(Activity activity, List<AccountSummary2> items) {
        this.items = items;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The new list replaces the old reference rather than being merged in. notifyDataSetChanged
     * rebinds every visible card, since no finer change is reported.
     */
    public void setItems(List<AccountSummary2> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DashboardViewHolder) {
            DashboardViewHolder dashboardHolder = (DashboardViewHolder) holder;
            // The listener keeps the position from bind time and looks the item up only when
            // tapped. The summary sent as CARDS_BEAN is whatever sits at that index in the list at
            // that moment.
            dashboardHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, SubAccountsActivity.class);
                    intent.putExtra("CARDS_BEAN", items.get(position));
                    activity.startActivityForResult(intent, 333);
                }
            });
            // Only the exact title "Others" gets no added "s". For example, "Current Accounts
            // Summary" loses "Summary" and "Accounts", trims to "Current" and becomes "Currents",
            // and "Credit Card Summary" becomes "Credit Cards".
            if (!items.get(position).getTitle().equals("Others")) {
                dashboardHolder.titleText.setText(items.get(position)
                        .getTitle().replace("Summary", "")
                        .replace("Accounts", "").trim() + "s");
            } else {
                dashboardHolder.titleText.setText(items.get(position)
                        .getTitle().replace("Summary", "")
                        .replace("Accounts", "").trim());
            }


            // The is_usd preference defaults to true, so USD amounts show until it is set to
            // false, at which point the LBP amount is used.
            if (AppPreferences.getInstance(activity).getBoolean("is_usd", true)) {
                dashboardHolder.amountText.setText(BankingUtils.buildSmallSuffixText("USD", AppHelper.formatThousands("" + items.get(position).getUsdAmount())));

                // The text is set first, and the line is hidden only when the raw amount string is
                // empty. A summary with no value in the chosen currency therefore shows no amount
                // line.
                if (items.get(position).getUsdAmount().isEmpty()) {
                    dashboardHolder.amountText.setVisibility(View.GONE);
                } else {
                    dashboardHolder.amountText.setVisibility(View.VISIBLE);
                }
            } else {
                dashboardHolder.amountText.setText(BankingUtils.buildSmallSuffixText("LBP", AppHelper.formatThousands("" + items.get(position).getLbpAmount())));

                if (items.get(position).getLbpAmount().isEmpty()) {
                    dashboardHolder.amountText.setVisibility(View.GONE);
                } else {
                    dashboardHolder.amountText.setVisibility(View.VISIBLE);
                }
            }


            // Each branch rebuilds the display title and compares it lowercased, so case does not
            // matter: "CURRENT" plus "s" lowercases to "currents" and matches.
            if ((items.get(position)
                    .getTitle().replace("Summary", "")
                    .replace("Accounts", "").trim() + "s").toLowerCase().equals("currents")) {
                dashboardHolder.titleText.setTextColor(activity.getResources().getColor(R.color.color_currents));
                dashboardHolder.icon.setImageResource(R.drawable.ic_current_accounts);
            } else if ((items.get(position)
                    .getTitle().replace("Summary", "")
                    .replace("Accounts", "").trim() + "s").toLowerCase().equals("credit cards")) {
                dashboardHolder.titleText.setTextColor(activity.getResources().getColor(R.color.color_creditcards));
                dashboardHolder.icon.setImageResource(R.drawable.ic_credit_cards);
            } else if ((items.get(position)
                    .getTitle().replace("Summary", "")
                    .replace("Accounts", "").toLowerCase().trim() + "s").equals("loans")) {
                dashboardHolder.titleText.setTextColor(activity.getResources().getColor(R.color.color_loans));
                dashboardHolder.icon.setImageResource(R.drawable.ic_loans_accounts);
            } else if ((items.get(position)
                    .getTitle().replace("Summary", "")
                    .replace("Accounts", "").toLowerCase().trim() + "s").equals("savings")
                    || (items.get(position).getTitle().replace("Summary", "")
                    .replace("Accounts", "").trim() + "s").toLowerCase().equals("term deposits")
            ) {
                // Savings and term deposits share the savings color and icon. Their title text is
                // replaced by the savings label, overriding the text set earlier in this method.
                dashboardHolder.titleText.setTextColor(activity.getResources().getColor(R.color.color_savings));
                dashboardHolder.icon.setImageResource(R.drawable.ic_savings_accounts);
                dashboardHolder.titleText.setText(activity.getString(R.string.label_savings));
            } else if ((items.get(position)
                    .getTitle().replace("Summary", "")
                    .replace("Accounts", "").toLowerCase()
                    .trim()).equals("others")) {
                // Others is compared without the added "s", matching the title that was set for
                // that case.
                dashboardHolder.titleText.setTextColor(activity.getResources().getColor(R.color.color_others));
                dashboardHolder.icon.setImageResource(R.drawable.ic_other_accounts);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the card the parent's layout
        // parameters and leaves attaching it to RecyclerView.
        View view = inflater.inflate(R.layout.item_dashboard_recents, parent, false);
        return new DashboardViewHolder(view);
    }

    /**
     * Holds the card's views, looked up once per created view; the click target is the CardView,
     * not the whole item view.
     */
    public static class DashboardViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView icon;
        TextView titleText, amountText, currencyText;

        DashboardViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.cvAccount);
            icon = view.findViewById(R.id.ivIcon);
            titleText = view.findViewById(R.id.tvTitle);
            amountText = view.findViewById(R.id.tvAmount);
            currencyText = view.findViewById(R.id.tvCurrency);
        }
    }
}
