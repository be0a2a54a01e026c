/*
 * Binds a RecyclerView of asset items, each showing a rounded percentage, a title and an icon
 * tinted with its category colour. Null entries get their own view type but the same layout, and
 * binding skips them, so they appear as the layout's unfilled row. The list passed in is used
 * directly, so removeItem and outside changes alter what the adapter shows once the caller
 * notifies it.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AssetItem;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class PortfolioNotesAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    Activity activity;
    ArrayList<AssetItem> notes;

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_OTHER = 1;

    public PortfolioNotesAdapter(Activity activity, ArrayList<AssetItem> notes) {

        this.activity = activity;
        this.notes = notes;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null slot maps to VIEW_TYPE_OTHER; every non-null item maps to VIEW_TYPE_ITEM.
        return notes.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_OTHER;
    }

    public void removeItem(int position) {
        // Removes from the shared list without any notify call, so the caller must report the
        // removal or the list and its views fall out of step.
        notes.remove(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotesViewHolder && notes.get(position) != null) {
            // Commas are stripped and the value is parsed without a catch, so a null or
            // non-numeric percentage throws during binding. It is then rounded to two decimals:
            // 12.3456 gives round(1234.56) = 1235, then 12.35.
            Double amount=Double.parseDouble(notes.get(position).getPercentage().replace(",", ""));
            Double percentage = (double)Math.round(amount * 100) / 100;
            String percentageFinal =""+percentage;
            String submitAmount=""+percentage;

            ((NotesViewHolder) holder).percentage.setText(AppHelper.formatPercentage(submitAmount) + "%");
            ((NotesViewHolder) holder).title.setText(""+notes.get(position).getTitle());

            // mutate gives this view its own drawable state, so recolouring one row's background
            // does not change other views that share the drawable.
            Drawable background = ((NotesViewHolder) holder).icon.getBackground();
            if (background != null) {
                background = background.mutate();
            }

            // Category colour comes back as "r,g,b"
            String rgbCat = BankingUtils.getCategoryRgb(notes.get(position).getCategory());
            // Needs at least three integer parts; fewer parts or a non-integer part throws here,
            // uncaught.
            String[] parts = rgbCat.split(",");
            int r = Integer.parseInt(parts[0]);
            int g = Integer.parseInt(parts[1]);
            int b = Integer.parseInt(parts[2]);

            // Each drawable type is coloured through its own setter; a background of any other
            // type, or no background, keeps its colour.
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint().setColor(Color.rgb(r,g,b));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(Color.rgb(r,g,b));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable)background).setColor(Color.rgb(r,g,b));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Both view types inflate the same row layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.portfolio_notes_item, parent, false);
            return new NotesViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.portfolio_notes_item, parent, false);
            return new NotesViewHolder(view);
        }
    }

    private static class NotesViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView percentage;
        TextView title;

        NotesViewHolder(View v) {
            super(v);

            icon=(ImageView) v.findViewById(R.id.ivIcon);
            percentage=(TextView) v.findViewById(R.id.tvPercentage);
            title=(TextView) v.findViewById(R.id.tvTitle);
        }
    }
}
