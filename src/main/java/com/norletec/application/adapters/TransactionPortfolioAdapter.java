/*
 * Lists portfolio items with a title, an amount colored by sign and a quantity. Tapping a row
 * opens TransactionPortfolioDetailsActivity with the item plus the tag and color given to the
 * constructor. getView reuses rows through PortfolioViewHolder. It formats amounts and quantities
 * with AppHelper.formatTwoDecimalsFloor and BankingUtils, and picks the quantity layout by the
 * item's type code.
 */
package com.norletec.application.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.TransactionPortfolioDetailsActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.PortfolioItem;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class TransactionPortfolioAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PortfolioItem> items;
    /**
     * Given once to the constructor and passed unchanged with every details intent, whichever row
     * is tapped.
     */
    String tagValue, colorValue;

    public TransactionPortfolioAdapter(Context context, String tag, String color, ArrayList<PortfolioItem> items) {
        this.items = items;
        this.context = context;
        this.tagValue = tag;
        this.colorValue = color;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PortfolioItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PortfolioViewHolder portfolioHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transaction_portfolio_item_list, viewGroup, false);
            portfolioHolder = new PortfolioViewHolder(convertView);
            convertView.setTag(portfolioHolder);
        } else {
            portfolioHolder = (PortfolioViewHolder) convertView.getTag();
        }
        PortfolioItem item = getItem(position);
        portfolioHolder.titleView.setText(item.getTitle());
        // The amount is turned into text by concatenation with "", then formatted, with the
        // currency added as a small suffix.
        portfolioHolder.amountView.setText(BankingUtils.buildSmallSuffixText(item.getCurrency(), AppHelper.formatTwoDecimalsFloor(item.getAmount() + "")));
        // The sign is tested on the text form, so any "-" selects red and everything else green.
        // For example, -12.5 becomes "-12.5" and shows in red.
        if ((item.getAmount() + "").contains("-")) {
            portfolioHolder.amountView.setTextColor(Color.parseColor("#d0021b"));
        } else {
            portfolioHolder.amountView.setTextColor(Color.parseColor("#5bae00"));
        }
        // Type "BO" shows a "Qty: " label with the unit, "AC" shows the quantity with the unit as
        // a suffix and no label, and any other type shows "Qty: " and the number without a unit.
        if (item.getType().equals("BO")) {
            portfolioHolder.percentageView.setText(BankingUtils.buildSpannedLabel("Qty: ", item.getQuantityUnit(), AppHelper.formatTwoDecimalsFloor(item.getQuantity() + "")));
        } else if (item.getType().equals("AC")) {
            portfolioHolder.percentageView.setText(BankingUtils.buildSmallSuffixText(item.getQuantityUnit(), AppHelper.formatTwoDecimalsFloor(item.getQuantity() + "")));
        } else {
            portfolioHolder.percentageView.setText("Qty: " + AppHelper.formatTwoDecimalsFloor(item.getQuantity() + ""));
        }

        // The tag is rewritten on each bind, so a click on a recycled row sends the item that row
        // currently shows.
        portfolioHolder.contentLayout.setTag(item);
        portfolioHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PortfolioItem selectedItem = (PortfolioItem) view.getTag();
                Intent intent = new Intent(context, TransactionPortfolioDetailsActivity.class);
                intent.putExtra("tag", tagValue);
                intent.putExtra("color", colorValue);
                intent.putExtra("transactionPortfolioBean", selectedItem);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Looks up the row's views once per inflated transaction_portfolio_item_list row.
     */
    private class PortfolioViewHolder {
        TextView amountView, percentageView, titleView;
        RelativeLayout contentLayout;
        ImageView iconView;

        private PortfolioViewHolder(View view) {
            amountView = (TextView) view.findViewById(R.id.tvAmountCurrency);
            percentageView = (TextView) view.findViewById(R.id.rvPercentage);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            contentLayout = (RelativeLayout) view.findViewById(R.id.llContent);
            iconView = (ImageView) view.findViewById(R.id.ivIcon);
        }
    }
}
