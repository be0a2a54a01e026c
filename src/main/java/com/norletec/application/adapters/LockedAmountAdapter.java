/*
 * Binds locked-amount entries to rows of item_locked_amount in a RecyclerView that has a single
 * view type. Each row shows a name, the amount with a leading minus sign, the currency in upper
 * case, and a date that is split into a day part and a month-year part when one is present.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.model.LockedAmountBean;

import java.util.ArrayList;

public class LockedAmountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<LockedAmountBean> items;
    Activity activity;
    private LayoutInflater inflater;

    public LockedAmountAdapter(Activity activity, ArrayList<LockedAmountBean> items) {
        this.activity = activity;
        this.items = items;
        // Inflation happens in onCreateViewHolder, while binding only fills text, so every field
        // is set on each bind to overwrite whatever a recycled row showed.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {

        return items.size();

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // onCreateViewHolder only creates LockedAmountViewHolder, so this test passes for every
        // holder this adapter makes.
        if (holder instanceof LockedAmountViewHolder) {

            LockedAmountBean locked = items.get(position);
            LockedAmountViewHolder lockedAmountViewHolder = (LockedAmountViewHolder) holder;

            // Shows the full date first. If the date is null or empty, this stays and
            // monthYearText is cleared.
            lockedAmountViewHolder.dayText.setText(locked.getDate());
            lockedAmountViewHolder.monthYearText.setText("");
            lockedAmountViewHolder.nameText.setText(locked.getName());
            // The amount is shown as stored with "-" in front, so a stored "25.00" appears as
            // "-25.00".
            lockedAmountViewHolder.amountText.setText("-"+locked.getAmount());
            // A null currency would throw here, so every bean needs one.
            lockedAmountViewHolder.currencyText.setText(locked.getCurrency().toUpperCase());

            if (locked.getDate() != null && locked.getDate().length() != 0) {
                // A non-empty date must have at least 11 characters: indices 0-1 become the day
                // and 3-10 the month-year, with index 2 skipped; a shorter string throws
                // StringIndexOutOfBoundsException.
                String day = locked.getDate().substring(0, 2);
                String monthYear = locked.getDate().substring(3, 11);

                lockedAmountViewHolder.dayText.setText(day);
                lockedAmountViewHolder.monthYearText.setText(monthYear);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_locked_amount, parent, false);
        return new LockedAmountViewHolder(view);

    }


    public static class LockedAmountViewHolder extends RecyclerView.ViewHolder {

        TextView dayText;
        TextView monthYearText;
        TextView nameText;
        TextView currencyText;
        TextView amountText;

        LinearLayout bodyLayout;

        public LockedAmountViewHolder(View v) {
            super(v);

            this.dayText = (TextView) v.findViewById(R.id.dayDateTxt);
            this.monthYearText = (TextView) v.findViewById(R.id.monthYearDateTxt);
            this.nameText = (TextView) v.findViewById(R.id.transNameTxt);
            this.currencyText = (TextView) v.findViewById(R.id.currencyTxt);
            this.amountText = (TextView) v.findViewById(R.id.transAmountTxt);
            this.bodyLayout = (LinearLayout) v.findViewById(R.id.bodyLin);
        }
    }

}
