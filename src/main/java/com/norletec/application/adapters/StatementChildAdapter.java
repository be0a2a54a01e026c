/*
 * Renders statement entries as clickable rows showing an icon, a date, a description, a
 * currency-prefixed negative amount and a split marker. The constructor configures the shared
 * Universal Image Loader instance with display options that carry an Authorization header from
 * AppPreferences and an AuthImageDownloader. Those options drive every icon load in
 * onBindViewHolder. Rows whose entry is null or lacks an id are blanked instead, and any pending
 * icon load on them is cancelled. Tapping a row opens TransactionChildrenDetails for a result with
 * code 456, passing the entry, the account, the entry's page and its position within pages of 20.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.TransactionChildrenDetails;
import com.norletec.application.model.PfmEntry;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.DateUtils2;
import com.norletec.common.beans.AccountBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatementChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries may be null or have an empty id; onBindViewHolder blanks those rows instead of
     * filling them.
     */
    ArrayList<PfmEntry> items;
    private LayoutInflater inflater;
    Activity activity;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    AccountBean accountBean;

    public StatementChildAdapter(Activity activity, ArrayList<PfmEntry> items, AccountBean accountBean) {
        this.activity = activity;
        this.accountBean = accountBean;
        this.items = items;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        Map<String, String> headers = new HashMap<>();
        // Header map handed to the image downloader as its extra object; the token is read once,
        // when the adapter is built.
        headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
        // In-sample scaling, RGB_565 bitmaps, memory and disk caching, EXIF orientation, and the
        // small logo shown when a load fails.
        displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).showImageOnFail(R.drawable.blfsmalllogo).extraForDownloader(headers).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(displayOptions).imageDownloader(new AuthImageDownloader(activity)).build();
        // Initialises the process-wide instance returned by ImageLoader.getInstance with these
        // options and AuthImageDownloader.
        this.imageLoader.init(config);
    }

    public int getItemCount() {
        return items.size();
    }

    public ArrayList<PfmEntry> getItems(){
        return items;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // getItemViewType always returns TYPE_ITEM, so this branch runs for every row.
        if (getItemViewType(position) == TYPE_ITEM) {
            // Rows with a null entry or an empty id are cleared and get no click handler.
            if (items.get(position) != null && items.get(position).getId() != null && !items.get(position).getId().isEmpty()) {

                // The icon source is chosen in order: the entry's own image URL, then its
                // sub-category's colour and icon, then its category's, and otherwise a grey circle
                // with the logo. Each path is appended to the CDN link from AppPreferences.
                if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
                    String pathApi = AppPreferences.getInstance(activity).getCdnLink() + items.get(position).getImageUrl();
                    imageLoader.displayImage(pathApi, ((StatementViewHolder) holder).iconView, displayOptions);
                } else if (items.get(position).getSubCategory() != null && !items.get(position).getSubCategory().getColor().isEmpty()) {
                    String catColor = items.get(position).getSubCategory().getColor();
                    // Colours may arrive without the leading hash that Color.parseColor needs;
                    // e.g. "FF0000" becomes "#FF0000".
                    if (!catColor.startsWith("#")) {
                        catColor = "#" + catColor;
                    }
                    ((StatementViewHolder) holder).iconView.setFillColor(Color.parseColor(catColor));
                    String imageURL = items.get(position).getSubCategory().getIconPath();
                    String pathApi = AppPreferences.getInstance(activity).getCdnLink() + imageURL;
                    imageLoader.displayImage(pathApi, ((StatementViewHolder) holder).iconView, displayOptions);
                } else if (items.get(position).getCategory() != null && !items.get(position).getCategory().getColor().isEmpty()) {
                    String catColor = items.get(position).getCategory().getColor();
                    if (!catColor.startsWith("#")) {
                        catColor = "#" + catColor;
                    }
                    ((StatementViewHolder) holder).iconView.setFillColor(Color.parseColor(catColor));
                    String imageURL = items.get(position).getCategory().getIconPath();
                    String pathApi = AppPreferences.getInstance(activity).getCdnLink() + imageURL;
                    imageLoader.displayImage(pathApi, ((StatementViewHolder) holder).iconView, displayOptions);
                } else {
                    // Cancels any load still bound to this recycled view, so a late image cannot
                    // replace the logo.
                    imageLoader.cancelDisplayTask(((StatementViewHolder) holder).iconView);
                    ((StatementViewHolder) holder).iconView.setFillColor(activity.getResources().getColor(com.norletec.application.R.color.background_color_grey_icon));
                    ((StatementViewHolder) holder).iconView.setImageDrawable(activity.getResources().getDrawable(com.norletec.application.R.drawable.blfsmalllogo));
                }

                if (items.get(position).isSplit()){
                    ((StatementViewHolder) holder).splitIconView.setVisibility(View.VISIBLE);
                }else{
                    ((StatementViewHolder) holder).splitIconView.setVisibility(View.GONE);
                }

                // DateUtils2 builds the shown date from a prefix and a suffix of this value,
                // joined together.
                String date = items.get(position).getDate();

                ((StatementViewHolder) holder).dateText.setText(DateUtils2.getDatePrefix(date) + DateUtils2.getDateSuffix(date));

                // A failure while setting the description is only logged, so the amount and click
                // handler below are still set.
                try{
                    ((StatementViewHolder) holder).descriptionText.setText(items.get(position).getDescription());
                }catch (Exception f){
                    f.printStackTrace();
                }
                try {
                    SpannableStringBuilder finalText = new SpannableStringBuilder();
                    SpannableString firstText = null;
                    SpannableString nextText;
                    String transAmount;
                    try {
                        // Every ".00" is removed before formatting, e.g. "1500.00" becomes "1500".
                        // If formatThousands throws, the stripped amount is shown unformatted.
                        // transAmount and firstText come from the same string, so the colour span
                        // below covers exactly the amount.
                        transAmount = "-" + AppHelper.formatThousands(items.get(position).getAmount().replace(".00", ""));
                        firstText = new SpannableString("-" + AppHelper.formatThousands(items.get(position).getAmount().replace(".00", "")));
                    } catch (Exception w) {
                        w.printStackTrace();
                        transAmount = "-" + items.get(position).getAmount().replace(".00", "");
                        firstText = new SpannableString("-" + items.get(position).getAmount().replace(".00", ""));
                    }

                    // The currency comes first at 80% size, followed by a space and the negative
                    // amount. If any step here throws, setText is skipped and the row keeps its
                    // previous amount text.
                    nextText = new SpannableString(items.get(position).getCurrency());
                    nextText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, items.get(position).getCurrency().length(), 0);
                    nextText.setSpan(new RelativeSizeSpan(0.8f), 0, items.get(position).getCurrency().length(), 0);
                    nextText.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")), 0, items.get(position).getCurrency().length(), 0);
                    firstText.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")), 0, transAmount.length(), 0);
                    finalText.append(nextText);

                    finalText.append(" ");
                    finalText.append(firstText);
                    ((StatementViewHolder) holder).amountText.setText(finalText);
                }catch (Exception w){
                    w.printStackTrace();
                }
                ((StatementViewHolder) holder).bodyLayout.setTag(position);
                ((StatementViewHolder) holder).bodyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the index stored in the tag at bind time, not the position
                        // captured when the listener was created.
                        int position = (int) v.getTag();
                        Intent newIntent = new Intent(activity, TransactionChildrenDetails.class);
                        newIntent.putExtra("transaction_pfm_details",items.get(position));
                        newIntent.putExtra("accountBean",accountBean);
                        newIntent.putExtra("card_title",items.get(position).getDescription());
                        newIntent.putExtra("fromLoan",false);
                        newIntent.putExtra("fromHome",true);
                        newIntent.putExtra("fromChequesStatements",false);
                        int objIndex = position;
                        try{
                            // Entries are paged by 20: pass the page number and the index within that page
                            newIntent.putExtra("page",""+ (int)(Math.ceil(Double.valueOf(""+objIndex)/Double.parseDouble("20"))));
                            // For example, index 45 gives page ceil(2.25) = 3 and position 45 → 25
                            // → 5; index 20 gives page 1 and keeps position 20; index 0 gives page
                            // 0 and position 0.
                            if (objIndex > 20) {
                                while (objIndex > 20){
                                    objIndex = objIndex - 20;
                                }
                            }
                        }catch (Exception f){
                            f.printStackTrace();
                        }
                        newIntent.putExtra("position",""+objIndex);
                        // The result returns to the hosting activity's onActivityResult under
                        // request code 456.
                        activity.startActivityForResult(newIntent,456);

                    }
                });
            } else {
                ((StatementViewHolder) holder).bodyLayout.setOnClickListener(null);
                ((StatementViewHolder) holder).bodyLayout.setTag(null);
                ((StatementViewHolder) holder).dateText.setText("");
                ((StatementViewHolder) holder).descriptionText.setText("");
                ((StatementViewHolder) holder).amountText.setText("");
                ((StatementViewHolder) holder).splitIconView.setVisibility(View.GONE);
                // A recycled row may still have an icon load pending; cancelling it before
                // clearing keeps an old image from landing on the blank row.
                imageLoader.cancelDisplayTask(((StatementViewHolder) holder).iconView);
                ((StatementViewHolder) holder).iconView.setImageDrawable(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both branches inflate the same child layout and build the same holder.
        if (viewType != TYPE_ITEM) {
            View newView = this.inflater.inflate(com.norletec.application.R.layout.statement_pfm_item_child_layout, parent, false);
            return new StatementViewHolder(newView);
        } else {
            View newView = this.inflater.inflate(com.norletec.application.R.layout.statement_pfm_item_child_layout, parent, false);
            return new StatementViewHolder(newView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    /**
     * The only view type, returned for every position.
     */
    private static final int TYPE_ITEM = 0;
    private static class StatementViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView descriptionText;
        TextView amountText;
        CircleImageView iconView;
        RelativeLayout bodyLayout;
        ImageView splitIconView;

        StatementViewHolder(View itemView) {
            super(itemView);
            bodyLayout = (RelativeLayout) itemView.findViewById(com.norletec.application.R.id.bodyLin);
            dateText = (TextView)itemView.findViewById(com.norletec.application.R.id.tvDate);
            descriptionText = (TextView)itemView.findViewById(com.norletec.application.R.id.transNameTxt);
            amountText = (TextView)itemView.findViewById(com.norletec.application.R.id.transAmountTxt);
            iconView = (CircleImageView) itemView.findViewById(com.norletec.application.R.id.ivIcon);
            splitIconView = (ImageView) itemView.findViewById(R.id.ivSplit);
        }
    }
}
