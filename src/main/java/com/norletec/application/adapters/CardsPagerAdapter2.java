/*
 * Builds one ViewPager page per card from a shared card list. Each page gets the card's name,
 * masked number and validity, then one of three money layouts chosen from the card's number
 * prefix, product name and type. Each amount is shown as a shrunken currency code followed by the
 * thousands-formatted amount, with plain concatenated text used instead if building that fails.
 * Card art is loaded through Universal Image Loader from a drawable chosen by card type code, and
 * inactive cards are faded. Each page view is added to the container, returned as the page key,
 * and kept by position in views.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.ReactivateMyCardActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.CardInfo;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CardsPagerAdapter2 extends PagerAdapter {

    ArrayList<CardInfo> cards;
    Activity activity;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;

    /**
     * Filled by instantiateItem with the page view for each position. A re-created page overwrites
     * the earlier entry, and destroyItem leaves entries in place.
     */
    SparseArray<View> views = new SparseArray<>();

    public CardsPagerAdapter2(Activity activty, ArrayList<CardInfo> cards) {
        this.cards = cards;
        this.activity = activty;

        // ImageLoader is a process-wide singleton, so each constructor call runs init on the same
        // object. It has to be initialised before displayImage runs in instantiateItem.
        this.imageLoader = ImageLoader.getInstance();

        imageLoader.init(ImageLoaderConfiguration.createDefault(activty));
        // The placeholder default_img is shown while loading, on failure and for an empty URI.
        // RGB_565 stores two bytes per pixel instead of four, and decoded images are cached in
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).showImageOnLoading(R.drawable.default_img).showImageOnFail(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too.
     * notifyDataSetChanged then makes the pager recount pages and call getItemPosition for the
     * existing ones.
     */
    public void addCards(ArrayList<CardInfo> cards) {
        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager passes the key from instantiateItem, which is a View. The index that equals
        // finds in the card list is returned as-is, and PagerAdapter reads -1 as
        // POSITION_UNCHANGED.
        return cards.indexOf(object);
    }

    /**
     * Looks up the page's child views once per inflated page. A new holder is made on every
     * instantiateItem call because pages are not recycled.
     */
    private class PagerViewHolder {
        ImageView cardImage;
        TextView usage, available, cardName, cardNumber, validDate, usageLabel, availableLabel;
        LinearLayout availableLayout;

        private PagerViewHolder(View view) {
            this.cardImage = view.findViewById(R.id.ivCard);
            this.usage = view.findViewById(R.id.tvUsage);
            this.available = view.findViewById(R.id.tvAvailable);
            this.cardName = view.findViewById(R.id.tvCardName);
            this.cardNumber = view.findViewById(R.id.tvCardNumber);
            this.validDate = view.findViewById(R.id.tvValidDate);
            this.usageLabel = view.findViewById(R.id.tvUsageLabel);
            this.availableLabel = view.findViewById(R.id.tvAvailableLabel);
            this.availableLayout = view.findViewById(R.id.llAvailable);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so the container does not supply layout params here. The view
        // is attached only at the end, with addView.
        View view = LayoutInflater.from(activity).inflate(R.layout.cards_pager_widget_item, null);
        PagerViewHolder holder = new PagerViewHolder(view);
        holder.validDate.setText(cards.get(position).getValidDate());
        holder.cardName.setText(cards.get(position).getCardName());
        holder.cardNumber.setText(BankingUtils.maskAccountNumber(cards.get(position).getCardNumber()));

        // Internet cards are those whose number starts with "4909-55" and whose product name
        // contains "internet" in any case. They show only the POS usage, labelled "Online Usage".
        // A null number or product name throws here, outside any try.
        if (cards.get(position).getCardNumber().startsWith("4909-55") && cards.get(position).getProductName().toLowerCase().contains("internet")) {
            holder.availableLayout.setVisibility(View.GONE);
            holder.usageLabel.setText("Online Usage");

            try {
                SpannableStringBuilder builderAvailable = new SpannableStringBuilder();
                // Every ".00" is removed before formatting, so "1500.00" is passed on as "1500".
                SpannableString spanAvailableAmount = new SpannableString(AppHelper.formatThousands(cards.get(position).getPosUsage().replace(".00", "")));

                SpannableString spanAvailableCurrency = new SpannableString(cards.get(position).getCurrency());
                // The span covers the whole currency code at 70% size, so the line reads as the
                // small code, two spaces, then the amount.
                spanAvailableCurrency.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);

                builderAvailable.append(spanAvailableCurrency);
                builderAvailable.append("  ");
                builderAvailable.append(spanAvailableAmount);

                holder.usage.setText(builderAvailable);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Fallback shows the raw values as plain text, without the smaller currency.
                holder.usage.setText(cards.get(position).getCurrency() + " " + cards.get(position).getPosUsage());
            }
            // This later INVISIBLE overrides the GONE set at the start of the branch, so the
            // hidden available row still keeps its space.
            holder.availableLayout.setVisibility(View.INVISIBLE);
        } else if (!cards.get(position).getCardType().equals("DEBIT")) {
            try {
                SpannableStringBuilder builderUsage = new SpannableStringBuilder();
                SpannableString spanUsageAmount = new SpannableString(AppHelper.formatThousands(cards.get(position).getUsage().replace(".00", "")));
                SpannableString spanUsageCurrency = new SpannableString(cards.get(position).getCurrency());
                spanUsageCurrency.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);

                builderUsage.append(spanUsageCurrency);
                builderUsage.append("  ");
                builderUsage.append(spanUsageAmount);
                holder.usage.setText(builderUsage);
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.usage.setText(cards.get(position).getCurrency() + " " + cards.get(position).getUsage());
            }
            try {
                SpannableStringBuilder builderAvailable = new SpannableStringBuilder();
                SpannableString spanAvailableAmount = new SpannableString(AppHelper.formatThousands(cards.get(position).getAvailableBalance()
                        .replace(".00", "")));
                SpannableString spanAvailableCurrency = new SpannableString(cards.get(position).getCurrency());
                spanAvailableCurrency.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);

                builderAvailable.append(spanAvailableCurrency);
                builderAvailable.append("  ");
                builderAvailable.append(spanAvailableAmount);
                holder.available.setText(builderAvailable);
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.available.setText(cards.get(position).getCurrency() + " " + cards.get(position).getAvailableBalance());
            }
            // The available texts are filled, but their layout is GONE, so only the usage line is
            // seen for these cards.
            holder.availableLayout.setVisibility(View.GONE);
            holder.usageLabel.setText("Usage");
            holder.availableLabel.setText("Available");
            holder.available.setTextColor(activity.getResources().getColor(R.color.blf_green));

        } else {

            try {
                SpannableStringBuilder builderUsage = new SpannableStringBuilder();
                SpannableString spanUsageAmount = new SpannableString(AppHelper.formatThousands(cards.get(position).getPosUsage()
                        .replace(".00", "")));
                SpannableString spanUsageCurrency = new SpannableString(cards.get(position).getCurrency());
                spanUsageCurrency.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                builderUsage.append(spanUsageCurrency);
                builderUsage.append("  ");
                builderUsage.append(spanUsageAmount);
                holder.usage.setText(builderUsage);
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.usage.setText(cards.get(position).getCurrency() + " " + cards.get(position).getPosUsage());
            }

            try {
                SpannableStringBuilder builderAvailable = new SpannableStringBuilder();
                SpannableString spanAvailableAmount = new SpannableString(AppHelper.formatThousands(cards.get(position).getAtmUsage()
                        .replace(".00", "")));
                SpannableString spanAvailableCurrency = new SpannableString(cards.get(position).getCurrency());
                spanAvailableCurrency.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);

                builderAvailable.append(spanAvailableCurrency);
                builderAvailable.append("  ");
                builderAvailable.append(spanAvailableAmount);
                holder.available.setText(builderAvailable);
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.available.setText(cards.get(position).getCurrency() + " " + cards.get(position).getAtmUsage());
            }
            holder.available.setTextColor(activity.getResources().getColor(R.color.scarlet));
            holder.availableLayout.setVisibility(View.VISIBLE);
            holder.usageLabel.setText("POS Usage");
            holder.availableLabel.setText("ATM Usage");
        }

        try {
            imageLoader.displayImage("drawable://" + ReactivateMyCardActivity.getCardImageId(activity, Integer.parseInt(cards.get(position).getCardTypeCode()))
                    , holder.cardImage, displayOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Inactive cards are shown faded
        try {
            if (ReactivateMyCardActivity.isCardActive(cards.get(position))) {
                holder.cardImage.setAlpha(1f);
            } else {
                holder.cardImage.setAlpha(0.5f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The page must be in the container before it is returned. The returned view is the key
        // that isViewFromObject and destroyItem later receive.
        container.addView(view);
        views.put(position, view);
        return view;
    }
}
