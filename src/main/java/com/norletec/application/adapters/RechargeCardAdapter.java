/*
 * Lists recharge plans, each an OptionsFlag whose values array holds plan detail text at index 0,
 * validity at index 2 and price text at index 3. A row shows the price text, the validity, a
 * collapsible plan detail line and an image picked from the amount in the price text. The open
 * state of the detail line lives in the item's enabled flag. Tapping the details link flips that
 * flag and rebinds the list. Tapping the row runs RechargePlanTask for that plan and then either
 * opens PreviewRechargePhoneActivity with request code 10 or shows a dialog that closes the
 * activity.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.PreviewRechargePhoneActivity;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.OptionsFlag;
import com.norletec.application.accounts.RechargePlanTask;
import com.norletec.application.utils.ThreeArgCallback;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class RechargeCardAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<OptionsFlag> cards;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    String currency = "";
    AlertDialog dialog;


    public RechargeCardAdapter(Activity activity,
                               ArrayList<OptionsFlag> cards, String currency) {

        this.activity = activity;
        this.cards = cards;
        this.currency = currency;

        this.imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

        displayOptions =
                new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .cacheInMemory(true).showImageOnLoading(R.drawable.default_img)
                        .showImageOnFail(R.drawable.default_img)
                        .showImageForEmptyUri(R.drawable.default_img).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    /**
     * Turns a "~" or "," separated plan list into a " | " separated line,
     * rewriting entries of the form "(days)text" as "text, days days".
     */
    public String formatPlanDetails(String planDetails) {
        // Worked example: "(30)100MB~(7)Calls" splits on "~" and becomes "100MB, 30 days | Calls,
        // 7 days " once the text after the last "|" is dropped.
        try {
            String details = "";
            String[] packages;
            // A "~" anywhere makes it the only separator, so commas inside tilde-separated entries
            // stay as text.
            if (!planDetails.contains("~"))
                packages = planDetails.split(",");
            else
                packages = planDetails.split("~");

            for (int j = 0; j < packages.length; j++) {
                try {
                    if (packages[j].contains("(")) {
                        int indexOfFirstBracket = packages[j].indexOf("(");
                        int indexOfSecondBracket = packages[j].indexOf(")");
                        // A missing ")", or one that comes before "(", makes substring throw. The
                        // catch below then appends that entry unchanged.
                        String numberOfDays = packages[j].substring(indexOfFirstBracket + 1, indexOfSecondBracket);
                        String tempDetails = packages[j].substring(indexOfSecondBracket + 1);
                        tempDetails = tempDetails + ", " + numberOfDays + " days" + " | ";
                        details = details + tempDetails;
                    } else {
                        // Entries without brackets get " |" with no trailing space, so "A,B" ends
                        // as "A |B ".
                        details = details + packages[j] + " |";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    details = details + packages[j] + " |";
                }
            }
            // Cuts everything from the last "|", including the separator after the final entry. An
            // input of just "," splits into no entries and leaves details empty; lastIndexOf then
            // returns -1 and substring throws, so the outer catch returns the input as given. A
            // null input also reaches that catch and returns null.
            details = details.substring(0, details.lastIndexOf("|"));
            return details;
        } catch (Exception ex) {
            ex.printStackTrace();
            return planDetails;
        }

    }

    /**
     * Modal notice for a plan lookup with no result. The dialog can't be cancelled, and its only
     * button dismisses it and finishes the activity.
     */
    public void showNoDataDialog() {
        AlertDialog.Builder popup = new AlertDialog.Builder(activity);
        popup.setCancelable(false);
        popup.setMessage("No data found.");
        popup.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();

                    }
                });

        // Skips showing a window on an activity that is already closing, leaving the dialog field
        // as it was.
        if (!activity.isFinishing())
            dialog = popup.show();

    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        if (convertView == null) {
            convertView = (LayoutInflater.from(activity).inflate(
                    R.layout.recharge_card_inf, null));
            holder = new CardViewHolder();
            holder.description = (TextView) convertView
                    .findViewById(R.id.tvDescription);
            holder.description2 = (TextView) convertView
                    .findViewById(R.id.tvDescription2);
            holder.planDetails = (TextView) convertView
                    .findViewById(R.id.tvPlanDetails);
            holder.date = (TextView) convertView
                    .findViewById(R.id.tvDate);
            holder.cardImage = (ImageView) convertView
                    .findViewById(R.id.ivCard);

            // The holder and the row position are stored under two different resource-id keys
            // (app_name and app_namee), so neither tag overwrites the other on the same view.
            convertView.setTag(R.string.app_name, holder);
        } else {
            holder = (CardViewHolder) convertView
                    .getTag(R.string.app_name);
        }
        // Price text such as "10 including 9.09" is shown as "$10 for a credit value of $ 9.09". A
        // values array shorter than four elements throws here.
        holder.description.setText("$" + cards.get(position).getValues()[3].
                replace("including", "for a credit value of $"));

        // Empty validity hides the date line. The text is still set below, so a later non-empty
        // value only needs this visibility switch.
        if (cards.get(position).getValues()[2].isEmpty()) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
        }
        holder.date.setText(cards.get(position).getValues()[2] + " of validity");

        // Formatted and hidden on every bind. The enabled flag below decides whether the line
        // stays hidden.
        holder.description2.setText(formatPlanDetails(cards.get(position).getValues()[0]));
        holder.description2.setVisibility(View.GONE);

        if (cards.get(position).isEnabled()) {
            holder.description2.setVisibility(View.VISIBLE);
            holder.planDetails.setText(activity.getResources().getString(R.string.showless));
            // OR-ing the underline flag on each bind is harmless, because a recycled view already
            // has the bit set.
            holder.planDetails.setPaintFlags(holder.planDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.description2.setVisibility(View.GONE);
            holder.planDetails.setText(activity.getResources().getString(R.string.plandetails));
            holder.planDetails.setPaintFlags(holder.planDetails.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        // The click handler reads the row from this tag, which is refreshed on every bind, so a
        // recycled view toggles the item it now shows.
        holder.planDetails.setTag(position);
        // Toggles the expanded plan details of the tapped row
        holder.planDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cards.get((int) v.getTag()).isEnabled()) {
                    cards.get((int) v.getTag()).setEnabled(false);
                } else {
                    cards.get((int) v.getTag()).setEnabled(true);
                }
                // Rebinding every row re-applies the visibility and link text from the flipped
                // flag.
                notifyDataSetChanged();
            }
        });
        // The first matching amount wins; when none matches, the layout's placeholder is shown.
        if (cards.get(position).getValues()[3].contains("3.64")) {
            // Matching is by substring, so price text containing "13.64" would also land here.
            holder.cardImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ivcard_3_64));
        } else if (cards.get(position).getValues()[3].contains("27.27")) {
            holder.cardImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ivcard_27_27));
        } else if (cards.get(position).getValues()[3].contains("68.18")) {
            holder.cardImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ivcard_68_18));
        } else if (cards.get(position).getValues()[3].contains("15.15")) {
            holder.cardImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ivcard_15_15));
        } else if (cards.get(position).getValues()[3].contains("22.73")) {
            holder.cardImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ivcard_22_73));
        } else if (cards.get(position).getValues()[3].contains("45.45")) {
            holder.cardImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ivcard_45_45));
        } else if (cards.get(position).getValues()[3].contains("9.09")) {
            holder.cardImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ivcard_9_09));
        } else {
            holder.cardImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ph_image));
        }
        convertView.setTag(R.string.app_namee, position);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The row position comes from the tag rather than the captured parameter and is
                // parsed back from its string form.
                int position = Integer.parseInt("" + v
                        .getTag(R.string.app_namee));

                // The task receives the 1-based plan number, position + 1. Its response arrives as
                // the callback's first argument.
                new RechargePlanTask(activity, 1, position + 1, new ThreeArgCallback() {
                    @Override
                    public void accept(Object rechargeBean, Object requestCode, Object resultCode) {

                        AccountSummary billRechargeRespBean = (AccountSummary) rechargeBean;
                        // A null response, null details or empty details all count as no data.
                        if (billRechargeRespBean == null || billRechargeRespBean.getDetails() == null || billRechargeRespBean.getDetails().isEmpty()) {
                            showNoDataDialog();
                        } else {
                            Intent intent = new Intent(activity, PreviewRechargePhoneActivity.class);
                            intent.putExtra("RechargeBean", billRechargeRespBean);
                            intent.putExtra("counterValueCurrency", currency);
                            // Request code 10 routes the preview's result back to this activity's
                            // onActivityResult.
                            activity.startActivityForResult(intent, 10);
                        }
                    }
                }).execute();
            }
        });

        return convertView;
    }

    class CardViewHolder {
        ImageView cardImage;
        TextView description, description2, date, planDetails;
    }
}
