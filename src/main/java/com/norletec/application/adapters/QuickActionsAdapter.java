/*
 * Shows quick-action cards in a RecyclerView, where each PickerOption's getPosition code picks the
 * icon, the background colour and the tap action. onCreateViewHolder inflates a single card layout
 * with the inflater fetched at construction, and onBindViewHolder sets the title, the description
 * and a click listener. Code 0 shows a LimitDialogFragment, and 1 and 2 start NGOActivity or
 * TransferNewType151AccountsActivity for a result with request code 1000. Code 3 opens
 * MonthlyStatementsActivity; codes outside 0 to 3 set no icon and do nothing on tap.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.MonthlyStatementsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferNewType151AccountsActivity;
import com.norletec.application.ebanking_activities.transfers.donations.NGOActivity;
import com.norletec.application.model.PickerOption;

import java.util.List;

public class QuickActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    List<PickerOption> items;
    LayoutInflater inflater;
    /**
     * Keeps the last dialog shown, so repeated taps open no second dialog while the first is still
     * added.
     */
    com.norletec.application.fragments.LimitDialogFragment withdrawFragment;

    public QuickActionsAdapter(Activity activity, List<PickerOption> items) {
        this.items = items;
        this.activity = activity;
        // The inflater is fetched once from the activity and reused for every created view.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // onCreateViewHolder always returns a QuickActionViewHolder, so this check passes for
        // every holder this adapter creates.
        if (viewHolder instanceof QuickActionViewHolder) {

            final QuickActionViewHolder holder = (QuickActionViewHolder) viewHolder;
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // position is the index at bind time; the listener reads the item stored there.
                    final int itemPosition = position;
                    // The action follows the item's own code rather than its place in the list, so
                    // reordering the items keeps each card's action.
                    if (items.get(itemPosition).getPosition() == 0) {
                        // A new dialog is created only when none exists or the last one is no
                        // longer added; errors in show, including a failed AppCompatActivity cast,
                        // are printed and ignored.
                        if (withdrawFragment == null || !withdrawFragment.isAdded()) {
                            try {
                                withdrawFragment = new com.norletec.application.fragments.LimitDialogFragment();
                                withdrawFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "withDrawInfoDialog");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (items.get(itemPosition).getPosition() == 1) {
                        Intent intent = new Intent(activity, NGOActivity.class);
                        // Both activities use request code 1000, so the host's onActivityResult
                        // cannot tell them apart by request code alone.
                        activity.startActivityForResult(intent, 1000);
                    } else if (items.get(itemPosition).getPosition() == 2) {
                        Intent intent = new Intent(activity, TransferNewType151AccountsActivity.class);
                        intent.putExtra("isPopup", false);
                        activity.startActivityForResult(intent, 1000);
                    } else if (items.get(itemPosition).getPosition() == 3) {
                        activity.startActivity(new Intent(activity, MonthlyStatementsActivity.class));
                    }
                }
            });

            if(items.get(position).getPosition() == 0) {
                holder.iconView.setImageResource(R.drawable.ic_action_circular);
                holder.iconView.setBackgroundColor(activity.getResources().getColor(R.color.color_blue_limit));
            } else if(items.get(position).getPosition() == 1) {
                holder.iconView.setImageResource(R.drawable.ic_action_donate);
                holder.iconView.setBackgroundColor(activity.getResources().getColor(R.color.color_red_donate));
            } else if(items.get(position).getPosition() == 2) {
                holder.iconView.setImageResource(R.drawable.ic_action_transfer);
                holder.iconView.setBackgroundColor(activity.getResources().getColor(R.color.color_green_transfer));
            } else if(items.get(position).getPosition() == 3) {
                holder.iconView.setImageResource(R.drawable.ic_action_statement);
                holder.iconView.setBackgroundColor(activity.getResources().getColor(R.color.color_yellow_monthly));
            }

            // The item's value becomes the description and its name the title.
            holder.descView.setText(items.get(position).getValue());
            holder.titleView.setText(items.get(position).getName());
        }


    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_quick_action, parent, false);
        return new QuickActionViewHolder(view);

    }

    /**
     * Being static, the holder keeps no reference to the adapter; each view is looked up once per
     * created holder.
     */
    public static class QuickActionViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView iconView;
        TextView titleView;
        TextView descView;

        QuickActionViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.cvAction);
            iconView = (ImageView) itemView.findViewById(R.id.ivAction);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            descView = (TextView) itemView.findViewById(R.id.tvDesc);
        }
    }
}
