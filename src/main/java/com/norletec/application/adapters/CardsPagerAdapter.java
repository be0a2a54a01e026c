/*
 * Shows each of a customer's cards as one swipeable ViewPager page and links each page's action
 * areas to card screens. ViewPager calls instantiateItem, which inflates cards_pager_item, fills
 * it from the CardInfo at that position and caches the view in pageViews until destroyItem drops
 * it. Filling takes one of three layouts: an internet card (by number prefix and type name), any
 * card whose type is not exactly "DEBIT" (credit style, with a colour-coded usage bar), or a debit
 * card with limit rows and two usage bars. setCards goes through refreshPage to bindCardView,
 * which refills a cached page in place with the same rules; addCards only appends and notifies.
 * Each click listener reads its card index from the clicked view's tag and looks the card up in
 * the current list when tapped.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.CardUsageLimitsActivity;
import com.norletec.application.ebanking_activities.Card_Management_StatementsActivity;
import com.norletec.application.ebanking_activities.ReactivateMyCardActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardActivity;
import com.norletec.application.fragments.CardManagementDialog;
import com.norletec.application.model.CardInfo;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class CardsPagerAdapter extends PagerAdapter {

    /**
     * Card list behind every page. The constructor keeps the caller's list reference rather than a
     * copy, so addCards appends into that same list and outside changes to it appear at the next
     * bind or click.
     */
    ArrayList<CardInfo> cards;
    /**
     * Host activity. It serves as inflater context, resource source and fragment manager, and it
     * starts every screen opened from a page.
     */
    Activity activity;
    /**
     * Universal Image Loader singleton and the display options for every card image; both are set
     * once in the constructor.
     */
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    /**
     * Left and right card margins in pixels, used only on tall screens. They are fixed at
     * construction from the first card count and are not recomputed when setCards or addCards
     * changes the list.
     */
    int horizontalMarginLeft;
    int horizontalMarginRight;
    /**
     * Views the ViewPager currently holds, keyed by adapter position. instantiateItem fills it,
     * both destroyItem forms clear entries, and refreshPage reads it to find a live page to
     * rebind.
     */
    SparseArray<View> pageViews = new SparseArray<>();

    /**
     * The list must be non-null because its size is read here. Example: a list of one card gives
     * 40/40 margins; any other size, zero included, gives 40/50.
     */
    public CardsPagerAdapter(Activity activity, ArrayList<CardInfo> cards) {
        this.cards = cards;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
        // init runs on the shared singleton each time an adapter is built, always with the
        // library's default configuration for this activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // Images are downsampled by an integer factor, cached in memory and on disk, decoded as
        // RGB_565 (two bytes per pixel, no alpha) and turned by their EXIF orientation.
        // default_img shows while loading, on failure and for an empty URI.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Default for several cards: the right margin is 10 pixels wider than the left.
        horizontalMarginLeft = 40;
        horizontalMarginRight = 50;
        // A single card gets equal margins on both sides.
        if (cards.size() == 1) {
            horizontalMarginLeft = 40;
            horizontalMarginRight = 40;
        }
    }
    /**
     * Replaces the list reference and rebinds the page at position if the pager holds it, then
     * notifies. Other live pages keep their old content until the pager creates them again.
     */
    public void setCards(ArrayList<CardInfo> cards, int position) {
        this.cards = cards;
        refreshPage(position);
    }
    /**
     * Appends to the current list, which is the caller's original list, and notifies. Pages
     * already on screen are not rebound; only the page count grows. A null argument throws from
     * addAll.
     */
    public void addCards(ArrayList<CardInfo> cards) {
        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    /**
     * Detaches the page and forgets it, so refreshPage cannot rebind a view that is no longer
     * shown.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pageViews.remove(position);
    }

    /**
     * One page per card; an empty list gives no pages.
     */
    @Override
    public int getCount() {
        return cards.size();
    }

    /**
     * The object passed in is the page View returned by instantiateItem. indexOf compares it with
     * the CardInfo elements through View's identity equals, finds none and returns -1, which is
     * PagerAdapter.POSITION_UNCHANGED. On notifyDataSetChanged the pager therefore keeps existing
     * pages, and new data reaches a live page only through refreshPage's rebind.
     */
    @Override
    public int getItemPosition(Object object) {
        return cards.indexOf(object);
    }

    /**
     * The page's key object is its own View, so an identity test matches a child to its page.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates a new page, fills it from cards[position] and registers it with both the container
     * and pageViews. The returned View is the key the pager later passes to isViewFromObject,
     * getItemPosition and destroyItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the layout root's size attributes are not turned into
        // LayoutParams here. ViewPager supplies its own when the view is added at the end.
        View v = inflater.inflate(R.layout.cards_pager_item, null);

        // The holder serves only this call and is not stored on the view. bindCardView looks the
        // same ids up again.
        CardViewHolder holder = new CardViewHolder(v);
        // The casts assume each view sits in a RelativeLayout. A ClassCastException or a missing
        // view jumps to the catch, skips the remaining margin changes and leaves the layout's own
        // margins for the rest.
        try {
            // Larger screens get extra margins around the card
            if (AppHelper.getScreenHeight(activity) > 1208) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.debitCardTypeLayout.getLayoutParams();
                lp.setMargins(0, 50, 0, 0);
                RelativeLayout.LayoutParams lpTvPosLimitLabel = (RelativeLayout.LayoutParams) holder.posLimitLabel.getLayoutParams();
                lpTvPosLimitLabel.setMargins(30, 50, 0, 0);
                RelativeLayout.LayoutParams lpTvPosLimit = (RelativeLayout.LayoutParams) holder.posLimit.getLayoutParams();
                lpTvPosLimit.setMargins(5, 50, 0, 0);
                RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams) holder.cardLayout.getLayoutParams();
                // Example with several cards: the card area gets 40 px left, 40 px top and 50 px
                // right; the content card gets the same sides with 50 px top and 80 px bottom.
                lpCard.setMargins(horizontalMarginLeft, 40, horizontalMarginRight, 0);
                RelativeLayout.LayoutParams lpContentCard = (RelativeLayout.LayoutParams) holder.contentCard.getLayoutParams();
                lpContentCard.setMargins(horizontalMarginLeft, 50, horizontalMarginRight, 80);
                RelativeLayout.LayoutParams lpTypeCard = (RelativeLayout.LayoutParams) holder.cardTypeLabel.getLayoutParams();
                lpTypeCard.setMargins(25, 20, 0, 0);
                // setMargins only changes the params object. Handing it back through
                // setLayoutParams makes each view request a new layout.
                holder.cardTypeLabel.setLayoutParams(lpTypeCard);
                holder.contentCard.setLayoutParams(lpContentCard);
                holder.cardLayout.setLayoutParams(lpCard);
                holder.debitCardTypeLayout.setLayoutParams(lp);
                holder.posLimit.setLayoutParams(lpTvPosLimit);
                holder.posLimitLabel.setLayoutParams(lpTvPosLimitLabel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failure here is logged and leaves the label's layout text. The type name is read
            // again, without a guard, by the internet test below.
            holder.cardTypeLabel.setText(cards.get(position).getCardTypeName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The raw status is shown first. The Active/Inactive block near the end replaces it
            // unless isCardActive throws, in which case this text stays. Concatenating with an
            // empty string shows a null status as the text "null".
            holder.statusLabel.setText(cards.get(position).getStatus() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These three steps have no guard: an exception from the card getters or the number
        // formatter leaves instantiateItem, and the page is never added.
        holder.validDate.setText(cards.get(position).getValidDate());
        holder.cardName.setText(cards.get(position).getCardName());
        holder.cardNumber.setText(BankingUtils.formatCardNumber(cards.get(position).getCardNumber()));
        // The footer takes the accent colour that AgeThemeResources returns for this activity.
        holder.bottomLayout.setBackgroundColor(AgeThemeResources.getTierDarkAccentColor(activity));

        // Internet cards only show an online limit
        if (cards.get(position).getCardNumber().startsWith("4909-55") && cards.get(position).getCardTypeName().toLowerCase().contains("internet")) {
            // The POS row is relabelled for the online limit. The ATM row, its separator, its
            // usage row and both card-type headers are removed from the layout.
            holder.posLimitLabel.setText("Online Limit ");
            holder.debitCardTypeLayout.setVisibility(View.GONE);
            holder.creditCardTypeLayout.setVisibility(View.GONE);
            holder.atmLayout.setVisibility(View.GONE);
            holder.usageAtmLayout.setVisibility(View.GONE);
            holder.atmView.setVisibility(View.GONE);
            try {
                // Example: currency "USD" with limit "1500.00". replace gives "1500", formatAmount
                // formats it, and the text becomes the currency at 70% size, one space, then the
                // amount. replace removes every ".00" in the string, not only a trailing one.
                SpannableStringBuilder limit = new SpannableStringBuilder();
                SpannableString currency1 = new SpannableString(AppHelper.formatAmount(cards.get(position).getCardLimit().replace(".00", "")));
                SpannableString cur = new SpannableString(cards.get(position).getCurrency());
                cur.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                limit.append(cur);
                limit.append(" ");
                limit.append(currency1);
                // atmLimit is filled even though its row is gone in this layout, so the field is
                // ready if another bind shows it.
                holder.atmLimit.setText(limit);
                // For internet cards the same limit text fills the ATM, the POS and the card limit field.
                holder.posLimit.setText(limit);
                holder.cardLimit.setText(limit);
            } catch (Exception e) {
                e.printStackTrace();
                holder.atmLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
                holder.posLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
            }
            try {
                // Debit usage fills both usageDebit and the general usage field. Usage text puts
                // two spaces after the currency, where the limit text puts one.
                SpannableStringBuilder usd = new SpannableStringBuilder();
                SpannableString usdCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getDebitUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                usd.append(cur1);
                usd.append("  ");
                usd.append(usdCur);
                holder.usageDebit.setText(usd);
                holder.usage.setText(usd);
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback shows the raw usage string with any ".00" kept, and it sets
                // usageDebit only.
                holder.usageDebit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getDebitUsage());
            }
            try {
                SpannableStringBuilder big = new SpannableStringBuilder();
                // Secondary usage gets the same currency-first format, written to usage2.
                SpannableString bigCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getSecondaryUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                big.append(cur1);
                big.append("  ");
                big.append(bigCur);
                holder.usage2.setText(big);
            } catch (Exception e) {
                e.printStackTrace();
                holder.usage2.setText(cards.get(position).getCurrency() + " " + cards.get(position).getSecondaryUsage());
            }
            // The outer try covers the footer setup below. Each progress calculation has its own
            // catch, so a bad number for one bar does not stop the other bar or the footer.
            try {
                try {
                    // Percent of the limit used, with the sign dropped by removing '-'. Example:
                    // usage "-250.00" over limit "1000.00" gives 25.0, so progress is 25. A value
                    // under 1, zero included, is raised to 1 so the bar always shows a sliver. A
                    // limit of "0" gives Infinity, which the int cast turns into Integer.MAX_VALUE
                    // and ProgressBar clamps to its maximum; 0/0 gives NaN, which casts to 0.
                    double usageUsed2 = Double.parseDouble(cards.get(position).getDebitUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed2 < 1)
                        usageUsed2 = 1;
                    holder.usageDebitProgress.setProgress((int) usageUsed2);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.usageDebitProgress.setProgress(1);
                }
                try {
                    // Same calculation for secondary usage against the same card limit, shown in
                    // the second bar.
                    double usageUsed3 = Double.parseDouble(cards.get(position).getSecondaryUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed3 < 1)
                        usageUsed3 = 1;
                    holder.usageDebitProgress2.setProgress((int) usageUsed3);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.usageDebitProgress2.setProgress(1);
                }

                // Weight sum of 2 while settle payment is gone; the credit layout uses 3 with that
                // area shown.
                holder.bottomLayout.setWeightSum(2);
                holder.settlePaymentLayout.setVisibility(View.GONE);
                holder.accountNumber.setText("Acct #" + cards.get(position).getAccountNumber());
                holder.dependingText.setText("Depending on the amount available in your account");
                // The main bar is always green in this layout; only the credit layout picks a
                // colour from usage.
                holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress_drawable));
                // INVISIBLE, unlike GONE, keeps the space of the available-balance block in the
                // layout.
                holder.availableLayout.setVisibility(View.INVISIBLE);
                holder.cardLimitLabel.setVisibility(View.VISIBLE);
                // Settlement label and value are hidden because settlement only applies to the
                // credit layout.
                holder.settlementType.setVisibility(View.GONE);
                holder.settlementLabel.setVisibility(View.GONE);
                holder.dependingText.setVisibility(View.GONE);
                holder.cardLimit.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!cards.get(position).getCardType().equals("DEBIT")) {
            // Credit layout: the credit header, the ATM row, its separator and the usage row are
            // shown; the debit header is removed.
            holder.debitCardTypeLayout.setVisibility(View.GONE);
            holder.creditCardTypeLayout.setVisibility(View.VISIBLE);
            holder.atmLayout.setVisibility(View.VISIBLE);
            holder.usageAtmLayout.setVisibility(View.VISIBLE);
            holder.atmView.setVisibility(View.VISIBLE);
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Only cardLimit gets the limit in this layout. atmLimit and posLimit keep
                // whatever text they already had.
                SpannableString currency1 = new SpannableString(AppHelper.formatAmount(cards.get(position).getCardLimit().replace(".00", "")));
                SpannableString cur = new SpannableString(cards.get(position).getCurrency());
                // The span covers the whole currency code, from index 0 to its length, and shrinks
                // it to 70% of the text size.
                cur.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                builder.append(cur);
                builder.append(" ");
                builder.append(currency1);
                holder.cardLimit.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
                holder.cardLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
            }
            try {
                SpannableStringBuilder usd = new SpannableStringBuilder();
                // Credit usage goes into the general usage field, in the same two-space format.
                SpannableString usdCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getCreditUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                usd.append(cur1);
                usd.append("  ");
                usd.append(usdCur);
                holder.usage.setText(usd);
            } catch (Exception e) {
                e.printStackTrace();
                holder.usage.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCreditUsage());
            }
            try {
                SpannableStringBuilder big = new SpannableStringBuilder();
                // The available balance uses the same format and goes into availableAmount.
                SpannableString bigCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getAvailableBalance().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                big.append(cur1);
                big.append("  ");
                big.append(bigCur);
                holder.availableAmount.setText(big);
            } catch (Exception e) {
                e.printStackTrace();
                holder.availableAmount.setText(cards.get(position).getCurrency() + " " + cards.get(position).getAvailableBalance());
            }
            // Declared outside the inner try so the colour choice below still runs. It stays at
            // 0.0, which gives green, when parsing fails, while the bar itself is set to 1.
            double usageUsed = 0.0;
            try {
                try {
                    // Example: usage "-350.50" over limit "1000.00" gives 35.05, so progress is 35
                    // and the colour is yellow.
                    usageUsed = Double.parseDouble(cards.get(position).getCreditUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed < 1)
                        usageUsed = 1;
                    holder.progressBar.setProgress((int) usageUsed);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.progressBar.setProgress(1);
                }
                // Weight sum of 3 because settle payment is visible in this layout.
                holder.bottomLayout.setWeightSum(3);
                holder.settlePaymentLayout.setVisibility(View.VISIBLE);
                holder.availableLayout.setVisibility(View.VISIBLE);
                holder.cardLimitLabel.setVisibility(View.VISIBLE);
                holder.cardLimit.setVisibility(View.VISIBLE);
                holder.dependingText.setVisibility(View.VISIBLE);
                holder.settlementType.setVisibility(View.VISIBLE);
                holder.settlementLabel.setVisibility(View.VISIBLE);
                holder.dependingText.setText("Difference between Usage and Card Account Balances is due to pending transactions");
                // The account number follows an "Acct #" prefix; a null number shows as "null".
                holder.accountNumber.setText("Acct #" + cards.get(position).getAccountNumber());
                try {
                    // Example: "2.00" is shown as " 2%". A failure here, such as from a null
                    // percentage, leaves the settlement text unchanged and does not stop the
                    // colour choice.
                    holder.settlementType.setText(" " + cards.get(position).getSettlementPercentage().replace(".00", "") + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Colour tiers on the percent before the int cast: up to 25 is green, over 25 up
                // to 50 yellow, over 50 up to 80 orange, over 80 red. Both the raised floor of 1
                // and a failed parse give green. NaN from 0/0 fails every test and gives red.
                if (usageUsed <= 25) {
                    holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress_drawable));
                } else if (usageUsed > 25 && usageUsed <= 50) {
                    holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.yellow_progress_drawable));
                } else if (usageUsed > 50 && usageUsed <= 80) {
                    holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.orange_progress_drawable));
                } else {
                    holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.red_progress_drawable));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Debit layout: the same as the internet layout, except the row reads POS and the ATM
            // row, its separator and its usage row stay visible.
            holder.posLimitLabel.setText("POS Limit ");
            holder.debitCardTypeLayout.setVisibility(View.GONE);
            holder.creditCardTypeLayout.setVisibility(View.GONE);
            holder.atmLayout.setVisibility(View.VISIBLE);
            holder.usageAtmLayout.setVisibility(View.VISIBLE);
            holder.atmView.setVisibility(View.VISIBLE);
            // One limit text is shared by the ATM, POS and card-limit fields, with the same
            // plain-text fallback for ATM and POS only.
            try {
                SpannableStringBuilder limit = new SpannableStringBuilder();
                SpannableString currency1 = new SpannableString(AppHelper.formatAmount(cards.get(position).getCardLimit().replace(".00", "")));
                SpannableString cur = new SpannableString(cards.get(position).getCurrency());
                cur.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                limit.append(cur);
                limit.append(" ");
                limit.append(currency1);
                holder.atmLimit.setText(limit);
                holder.posLimit.setText(limit);
                holder.cardLimit.setText(limit);
            } catch (Exception e) {
                e.printStackTrace();
                holder.atmLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
                holder.posLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
            }
            // Debit usage goes into usageDebit and usage, and secondary usage into usage2, each
            // with the same fallbacks as the internet layout.
            try {
                SpannableStringBuilder usd = new SpannableStringBuilder();
                SpannableString usdCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getDebitUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                usd.append(cur1);
                usd.append("  ");
                usd.append(usdCur);
                holder.usageDebit.setText(usd);
                holder.usage.setText(usd);
            } catch (Exception e) {
                e.printStackTrace();
                holder.usageDebit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getDebitUsage());
            }
            try {
                SpannableStringBuilder big = new SpannableStringBuilder();
                SpannableString bigCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getSecondaryUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                big.append(cur1);
                big.append("  ");
                big.append(bigCur);
                holder.usage2.setText(big);
            } catch (Exception e) {
                e.printStackTrace();
                holder.usage2.setText(cards.get(position).getCurrency() + " " + cards.get(position).getSecondaryUsage());
            }
            // Both debit bars use the same floor of 1 and the same per-bar catch as the internet
            // layout.
            try {
                try {
                    double usageUsed2 = Double.parseDouble(cards.get(position).getDebitUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed2 < 1)
                        usageUsed2 = 1;
                    holder.usageDebitProgress.setProgress((int) usageUsed2);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.usageDebitProgress.setProgress(1);
                }
                try {
                    double usageUsed3 = Double.parseDouble(cards.get(position).getSecondaryUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed3 < 1)
                        usageUsed3 = 1;
                    holder.usageDebitProgress2.setProgress((int) usageUsed3);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.usageDebitProgress2.setProgress(1);
                }

                // The footer is set up as for an internet card: two slots, a green main bar,
                // settlement hidden and the available block invisible.
                holder.bottomLayout.setWeightSum(2);
                holder.settlePaymentLayout.setVisibility(View.GONE);
                holder.accountNumber.setText("Acct #" + cards.get(position).getAccountNumber());
                holder.dependingText.setText("Depending on the amount available in your account");
                holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress_drawable));
                holder.availableLayout.setVisibility(View.INVISIBLE);
                holder.cardLimitLabel.setVisibility(View.VISIBLE);
                holder.settlementType.setVisibility(View.GONE);
                holder.settlementLabel.setVisibility(View.GONE);
                holder.dependingText.setVisibility(View.GONE);
                holder.cardLimit.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            imageLoader.displayImage("drawable://" + ReactivateMyCardActivity
                    .getCardImageId(activity, Integer.parseInt(cards.get(position).getCardImageCode())), holder.cardImage, displayOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Inactive cards get a half-transparent image and a red status. Either outcome
            // replaces the raw status text set earlier.
            if (ReactivateMyCardActivity.isCardActive(cards.get(position))) {
                holder.cardImage.setAlpha(1f);
                holder.statusLabel.setText("Active");
                holder.statusLabel.setTextColor(activity.getResources().getColor(R.color.blf_green));
            } else {
                holder.cardImage.setAlpha(0.5f);
                holder.statusLabel.setText("Inactive");
                holder.statusLabel.setTextColor(activity.getResources().getColor(R.color.blf_red));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each action area carries its adapter position as a boxed Integer tag. The listener reads
        // the card from the current list when tapped, so it sees later setCards or addCards
        // changes, and a tag past the end of a shorter list throws.
        holder.manageCardLayout.setTag(position);
        holder.manageCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardInfo ci = cards.get((Integer) view.getTag());
                // The position becomes a one-based index, and AppHelper derives from it the page
                // and position values passed to the dialog.
                int index = (int) view.getTag() + 1;
                int page = AppHelper.getPageNumber(index);
                int position = AppHelper.getPositionInPage(index);

                // The last argument is false when the type name contains "internet" or the type
                // equals "debit" in any letter case, and true for every other card.
                if (ci.getCardTypeName().toLowerCase().contains("internet") || ci.getCardType().toLowerCase().equals("debit"))
                    (CardManagementDialog.newInstance(ci, page, position, false)).show(activity.getFragmentManager(), "FragmentCardManagementDialog");
                else
                    (CardManagementDialog.newInstance(ci, page, position, true)).show(activity.getFragmentManager(), "FragmentCardManagementDialog");

            }
        });
        // Statements open for a result with request code 1000, which is delivered to the host
        // activity's onActivityResult.
        holder.transactionsLayout.setTag(position);
        holder.transactionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is sent under "cardInfoBean" along with the derived page and position
                // extras.
                CardInfo ci = cards.get((Integer) view.getTag());
                int index = (int) view.getTag() + 1;
                int page = AppHelper.getPageNumber(index);
                int position = AppHelper.getPositionInPage(index);
                Intent intent = new Intent(activity, Card_Management_StatementsActivity.class);
                intent.putExtra("cardInfoBean", ci);
                intent.putExtra("page", page);
                intent.putExtra("position", position);
                activity.startActivityForResult(intent, 1000);
            }
        });
        // Usage limits open through openCardUsageLimits with the same card, page and position,
        // without asking for a result.
        holder.cardUsageLayout.setTag(position);
        holder.cardUsageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardInfo ci = cards.get((Integer) view.getTag());
                int index = (int) view.getTag() + 1;
                int page = AppHelper.getPageNumber(index);
                int position = AppHelper.getPositionInPage(index);
                openCardUsageLimits(ci, page, position);
            }
        });
        // Settle payment is reachable only where the credit layout shows it. It sends the card
        // number under the "AccountNumber" extra and sets the "FromCards" flag.
        holder.settlePaymentLayout.setTag(position);
        holder.settlePaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardInfo cardInfo = cards.get((Integer) view.getTag());
                int index = (int) view.getTag();
                Intent intent = new Intent(activity, TransferCreditCardActivity.class);
                intent.putExtra("AccountNumber", cardInfo.getCardNumber());
                intent.putExtra("FromCards", true);
                activity.startActivity(intent);
            }
        });
        // Adding to the container and recording in pageViews both happen before the return, so the
        // pager can match the view and refreshPage can find it.
        container.addView(v);
        pageViews.put(position, v);
        return v;
    }

    /**
     * Older View-typed form of destroyItem. It casts the container to ViewPager and then removes
     * the page and clears pageViews just as the ViewGroup form does.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        View v = (View) object;
        ((ViewPager) container).removeView(v);
        pageViews.remove(position);
    }

    /**
     * Rebinds the live page at position, if there is one, then notifies. The loop scans every
     * cached key but acts only on a match. If that page is not held, nothing is rebound and the
     * new data appears when the pager next creates it. Example: with pages 2, 3 and 4 cached,
     * refreshPage(3) rebinds only the view for key 3.
     */
    public void refreshPage(int position) {
        for (int i = 0; i < pageViews.size(); i++) {
            if (pageViews.keyAt(i) == position) {
                int key = pageViews.keyAt(i);
                View view = pageViews.get(key);
                bindCardView(view, key);
            }
        }
        // Notifying still updates the page count, even though getItemPosition keeps existing pages
        // as they are.
        notifyDataSetChanged();
    }

    /**
     * The card is sent as the "cardInfoBean" extra, so CardInfo must be a type an Intent can
     * carry; the page and position extras match those from the statements action.
     */
    private void openCardUsageLimits(CardInfo cardInfo, int page, int position) {
        Intent intent = new Intent(activity, CardUsageLimitsActivity.class);
        intent.putExtra("cardInfoBean", cardInfo);
        intent.putExtra("page", page);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * Refills a page view that is already inflated for cards[position], using the same rules as
     * instantiateItem. Every child is looked up directly because only the view, not a holder, is
     * cached. It neither adds the view to a container nor touches pageViews, so the view passed in
     * must already be shown. New listeners replace the earlier ones, and setMargins sets absolute
     * values, so running it again on one view gives the same layout.
     */
    public void bindCardView(View view, int position) {
        // These are the same ids CardViewHolder resolves. An id missing from the layout yields
        // null and throws where that view is first used.
        ImageView cardImage = view.findViewById(R.id.ivCard);
        TextView cardTypeLabel = view.findViewById(R.id.tvTypeCard);
        TextView accountNumber = view.findViewById(R.id.tvAccNumber);
        TextView settlementType = view.findViewById(R.id.tvSettlementType);
        TextView cardLimit = view.findViewById(R.id.tvCardLimit);
        TextView statusLabel = view.findViewById(R.id.tvStatusCard);
        TextView usage = view.findViewById(R.id.tvUsage);
        TextView usageLabel = view.findViewById(R.id.tvLabelUsage);
        TextView availableLabel = view.findViewById(R.id.tvLabelAvailable);
        TextView availableAmount = view.findViewById(R.id.tvAvailable);
        TextView cardName = view.findViewById(R.id.tvCardName);
        TextView cardNumber = view.findViewById(R.id.tvCardNumber);
        TextView validDate = view.findViewById(R.id.tvValidDate);
        TextView dependingText = view.findViewById(R.id.tvDepending);
        TextView cardLimitLabel = view.findViewById(R.id.tvCardLimitLabel);
        LinearLayout availableLayout = view.findViewById(R.id.llAvailable);
        LinearLayout activateLayout = view.findViewById(R.id.llActivate);
        LinearLayout settlePaymentLayout = view.findViewById(R.id.llSettlePayment);
        LinearLayout transactionLayout = view.findViewById(R.id.llTransaction);
        LinearLayout bottomLayout = view.findViewById(R.id.llBottom);
        LinearLayout amountsLayout = view.findViewById(R.id.llAmounts);
        LinearLayout usageAtmLayout = view.findViewById(R.id.llUsageAtm);
        View atmView = view.findViewById(R.id.vAtm);
        ProgressBar progressBar = view.findViewById(R.id.mf_progress_bar);
        RelativeLayout progressLayout = view.findViewById(R.id.rlProgress);
        RelativeLayout cardLayout = view.findViewById(R.id.rlCard);
        RelativeLayout atmLayout = view.findViewById(R.id.rlAtm);
        CardView contentCard = view.findViewById(R.id.cvContent);
        TextView settlementLabel = view.findViewById(R.id.tvSettlementLabel);
        TextView atmLimit = view.findViewById(R.id.tvAtmLimit);
        RelativeLayout creditCardTypeLayout = view.findViewById(R.id.rlCreditCardType);
        RelativeLayout debitCardTypeLayout = view.findViewById(R.id.rlDebitCardType);
        TextView posLimit = view.findViewById(R.id.tvPosLimit);
        TextView posLimitLabel = view.findViewById(R.id.tvPosLimitLabel);
        TextView usage2 = view.findViewById(R.id.tvUsage2);
        TextView usageDebit = view.findViewById(R.id.tvUsageDebit);
        ProgressBar usageDebitProgress = view.findViewById(R.id.mf_progress_bar_usage_debit);
        ProgressBar usageDebitProgress2 = view.findViewById(R.id.mf_progress_bar_usage_debit_2);
        RelativeLayout transactionsLayout = view.findViewById(R.id.rlTransactions);
        RelativeLayout cardUsageLayout = view.findViewById(R.id.rlCardUsage);
        RelativeLayout manageCardLayout = view.findViewById(R.id.rlManageCard);
        // Applies the tall-screen margin rule from the first bind again, with the margins fixed at
        // construction.
        try {
            // Larger screens get extra margins around the card
            if (AppHelper.getScreenHeight(activity) > 1208) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) debitCardTypeLayout.getLayoutParams();
                lp.setMargins(0, 50, 0, 0);
                RelativeLayout.LayoutParams lpTvPosLimitLabel = (RelativeLayout.LayoutParams) posLimitLabel.getLayoutParams();
                lpTvPosLimitLabel.setMargins(30, 50, 0, 0);
                RelativeLayout.LayoutParams lpTvPosLimit = (RelativeLayout.LayoutParams) posLimit.getLayoutParams();
                lpTvPosLimit.setMargins(5, 50, 0, 0);
                RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
                lpCard.setMargins(horizontalMarginLeft, 40, horizontalMarginRight, 0);
                RelativeLayout.LayoutParams lpContentCard = (RelativeLayout.LayoutParams) contentCard.getLayoutParams();
                lpContentCard.setMargins(horizontalMarginLeft, 50, horizontalMarginRight, 80);
                RelativeLayout.LayoutParams lpTypeCard = (RelativeLayout.LayoutParams) cardTypeLabel.getLayoutParams();
                lpTypeCard.setMargins(25, 20, 0, 0);
                cardTypeLabel.setLayoutParams(lpTypeCard);
                contentCard.setLayoutParams(lpContentCard);
                cardLayout.setLayoutParams(lpCard);
                debitCardTypeLayout.setLayoutParams(lp);
                posLimit.setLayoutParams(lpTvPosLimit);
                posLimitLabel.setLayoutParams(lpTvPosLimitLabel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the first bind, the type label is set without a guard, so a failure here
        // propagates to refreshPage and then to setCards.
        cardTypeLabel.setText(cards.get(position).getCardTypeName());
        try {
            // Raw status first; the active check further down replaces it.
            statusLabel.setText(cards.get(position).getStatus() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Date, name and formatted number are set without a guard, as on the first bind.
        validDate.setText(cards.get(position).getValidDate());
        cardName.setText(cards.get(position).getCardName());
        cardNumber.setText(BankingUtils.formatCardNumber(cards.get(position).getCardNumber()));
        bottomLayout.setBackgroundColor(AgeThemeResources.getTierDarkAccentColor(activity));

        // Internet cards only show an online limit
        if (cards.get(position).getCardNumber().startsWith("4909-55") && cards.get(position).getCardTypeName().toLowerCase().contains("internet")) {
            posLimitLabel.setText("Online Limit ");
            debitCardTypeLayout.setVisibility(View.GONE);
            creditCardTypeLayout.setVisibility(View.GONE);
            atmLayout.setVisibility(View.GONE);
            usageAtmLayout.setVisibility(View.GONE);
            atmView.setVisibility(View.GONE);
            try {
                SpannableStringBuilder limit = new SpannableStringBuilder();
                // Same limit text as on the first bind: currency at 70% size, one space, then the
                // formatted amount, for example "1500" from "1500.00".
                SpannableString currency1 = new SpannableString(AppHelper.formatAmount(cards.get(position).getCardLimit().replace(".00", "")));
                SpannableString cur = new SpannableString(cards.get(position).getCurrency());
                cur.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                limit.append(cur);
                limit.append(" ");
                limit.append(currency1);
                atmLimit.setText(limit);
                posLimit.setText(limit);
                cardLimit.setText(limit);
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback sets the ATM and POS fields only, leaving cardLimit with its text
                // from the previous bind.
                atmLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
                posLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
            }
            try {
                SpannableStringBuilder usd = new SpannableStringBuilder();
                SpannableString usdCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getDebitUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                usd.append(cur1);
                usd.append("  ");
                usd.append(usdCur);
                usageDebit.setText(usd);
                usage.setText(usd);
            } catch (Exception e) {
                e.printStackTrace();
                // Raw usage with any ".00" kept, written to usageDebit only.
                usageDebit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getDebitUsage());
            }
            try {
                SpannableStringBuilder big = new SpannableStringBuilder();
                SpannableString bigCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getSecondaryUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                big.append(cur1);
                big.append("  ");
                big.append(bigCur);
                usage2.setText(big);
            } catch (Exception e) {
                e.printStackTrace();
                usage2.setText(cards.get(position).getCurrency() + " " + cards.get(position).getSecondaryUsage());
            }
            // Here the inner catches take only NumberFormatException. A null usage or limit raises
            // a NullPointerException that skips to the outer catch, so the footer setup below is
            // not done and the bars keep their previous values.
            try {
                try {
                    double usageUsed2 = Double.parseDouble(cards.get(position).getDebitUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed2 < 1)
                        usageUsed2 = 1;
                    // Example: usage "-80" over limit "1000" gives 8.0, so progress is 8.
                    usageDebitProgress.setProgress((int) usageUsed2);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    usageDebitProgress.setProgress(1);
                }
                try {
                    double usageUsed3 = Double.parseDouble(cards.get(position).getSecondaryUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed3 < 1)
                        usageUsed3 = 1;
                    usageDebitProgress2.setProgress((int) usageUsed3);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    usageDebitProgress2.setProgress(1);
                }

                // Same footer as the first bind for this layout.
                bottomLayout.setWeightSum(2);
                settlePaymentLayout.setVisibility(View.GONE);
                accountNumber.setText("Acct #" + cards.get(position).getAccountNumber());
                dependingText.setText("Depending on the amount available in your account");
                progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress_drawable));
                availableLayout.setVisibility(View.INVISIBLE);
                cardLimitLabel.setVisibility(View.VISIBLE);
                settlementType.setVisibility(View.GONE);
                settlementLabel.setVisibility(View.GONE);
                dependingText.setVisibility(View.GONE);
                cardLimit.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!cards.get(position).getCardType().equals("DEBIT")) {
            debitCardTypeLayout.setVisibility(View.GONE);
            creditCardTypeLayout.setVisibility(View.VISIBLE);
            atmLayout.setVisibility(View.VISIBLE);
            usageAtmLayout.setVisibility(View.VISIBLE);
            atmView.setVisibility(View.VISIBLE);
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString currency1 = new SpannableString(AppHelper.formatAmount(cards.get(position).getCardLimit().replace(".00", "")));
                SpannableString cur = new SpannableString(cards.get(position).getCurrency());
                cur.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                builder.append(cur);
                builder.append(" ");
                builder.append(currency1);
                // Only cardLimit is refreshed in this layout; atmLimit and posLimit keep the text
                // from an earlier bind.
                cardLimit.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
                cardLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
            }
            try {
                SpannableStringBuilder usd = new SpannableStringBuilder();
                SpannableString usdCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getCreditUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                usd.append(cur1);
                usd.append("  ");
                usd.append(usdCur);
                usage.setText(usd);
            } catch (Exception e) {
                e.printStackTrace();
                usage.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCreditUsage());
            }
            try {
                SpannableStringBuilder big = new SpannableStringBuilder();
                SpannableString bigCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getAvailableBalance().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                big.append(cur1);
                big.append("  ");
                big.append(bigCur);
                // Available balance, written into availableAmount with the same two-space format.
                availableAmount.setText(big);
            } catch (Exception e) {
                e.printStackTrace();
                availableAmount.setText(cards.get(position).getCurrency() + " " + cards.get(position).getAvailableBalance());
            }
            // Stays at 0.0, which gives green, when the percent cannot be computed. This inner
            // catch takes any exception, unlike the debit bars.
            double usageUsed = 0.0;
            try {
                try {
                    usageUsed = Double.parseDouble(cards.get(position).getCreditUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed < 1)
                        usageUsed = 1;
                    progressBar.setProgress((int) usageUsed);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setProgress(1);
                }
                // Three footer slots with settle payment shown, restoring the credit layout after
                // an earlier two-slot bind.
                bottomLayout.setWeightSum(3);
                settlePaymentLayout.setVisibility(View.VISIBLE);
                availableLayout.setVisibility(View.VISIBLE);
                cardLimitLabel.setVisibility(View.VISIBLE);
                cardLimit.setVisibility(View.VISIBLE);
                dependingText.setVisibility(View.VISIBLE);
                settlementType.setVisibility(View.VISIBLE);
                settlementLabel.setVisibility(View.VISIBLE);
                dependingText.setText("Difference between Usage and Card Account Balances is due to pending transactions");
                accountNumber.setText("Acct #" + cards.get(position).getAccountNumber());
                try {
                    // Example: "1.00" becomes " 1%".
                    settlementType.setText(" " + cards.get(position).getSettlementPercentage().replace(".00", "") + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: usage "900" over "1000" gives 90.0, which is above 80, so the bar is
                // red.
                if (usageUsed <= 25) {
                    progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress_drawable));
                } else if (usageUsed > 25 && usageUsed <= 50) {
                    progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.yellow_progress_drawable));
                } else if (usageUsed > 50 && usageUsed <= 80) {
                    progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.orange_progress_drawable));
                } else {
                    progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.red_progress_drawable));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Debit layout as on the first bind.
            posLimitLabel.setText("POS Limit ");
            debitCardTypeLayout.setVisibility(View.GONE);
            creditCardTypeLayout.setVisibility(View.GONE);
            atmLayout.setVisibility(View.VISIBLE);
            usageAtmLayout.setVisibility(View.VISIBLE);
            atmView.setVisibility(View.VISIBLE);
            try {
                SpannableStringBuilder limit = new SpannableStringBuilder();
                SpannableString currency1 = new SpannableString(AppHelper.formatAmount(cards.get(position).getCardLimit().replace(".00", "")));
                SpannableString cur = new SpannableString(cards.get(position).getCurrency());
                cur.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                limit.append(cur);
                limit.append(" ");
                limit.append(currency1);
                // The limit text is shared by the ATM, POS and card-limit fields.
                atmLimit.setText(limit);
                posLimit.setText(limit);
                cardLimit.setText(limit);
            } catch (Exception e) {
                e.printStackTrace();
                atmLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
                posLimit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getCardLimit().replace(".00", ""));
            }
            try {
                SpannableStringBuilder usd = new SpannableStringBuilder();
                SpannableString usdCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getDebitUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                usd.append(cur1);
                usd.append("  ");
                usd.append(usdCur);
                // Debit usage fills both usageDebit and usage.
                usageDebit.setText(usd);
                usage.setText(usd);
            } catch (Exception e) {
                e.printStackTrace();
                usageDebit.setText(cards.get(position).getCurrency() + " " + cards.get(position).getDebitUsage());
            }
            try {
                SpannableStringBuilder big = new SpannableStringBuilder();
                SpannableString bigCur = new SpannableString(AppHelper.formatAmount(cards.get(position).getSecondaryUsage().replace(".00", "")));
                SpannableString cur1 = new SpannableString(cards.get(position).getCurrency());
                cur1.setSpan(new RelativeSizeSpan(0.7f), 0, cards.get(position).getCurrency().length(), 0);
                big.append(cur1);
                big.append("  ");
                big.append(bigCur);
                usage2.setText(big);
            } catch (Exception e) {
                e.printStackTrace();
                usage2.setText(cards.get(position).getCurrency() + " " + cards.get(position).getSecondaryUsage());
            }
            // As in the internet layout here, each bar's catch takes only number-format errors.
            try {
                try {
                    double usageUsed2 = Double.parseDouble(cards.get(position).getDebitUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed2 < 1)
                        usageUsed2 = 1;
                    usageDebitProgress.setProgress((int) usageUsed2);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    usageDebitProgress.setProgress(1);
                }
                try {
                    double usageUsed3 = Double.parseDouble(cards.get(position).getSecondaryUsage().replace("-", ""))
                            / Double.parseDouble(cards.get(position).getCardLimit()) * 100;
                    if (usageUsed3 < 1)
                        usageUsed3 = 1;
                    usageDebitProgress2.setProgress((int) usageUsed3);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    usageDebitProgress2.setProgress(1);
                }
                // The debit footer: two slots, settle payment gone and the available block
                // invisible.
                bottomLayout.setWeightSum(2);
                settlePaymentLayout.setVisibility(View.GONE);
                accountNumber.setText("Acct #" + cards.get(position).getAccountNumber());
                dependingText.setText("Depending on the amount available in your account");
                progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress_drawable));
                availableLayout.setVisibility(View.INVISIBLE);
                cardLimitLabel.setVisibility(View.VISIBLE);
                settlementType.setVisibility(View.GONE);
                settlementLabel.setVisibility(View.GONE);
                dependingText.setVisibility(View.GONE);
                cardLimit.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only NumberFormatException is caught here. Any other failure from the image lookup or
        // the loader propagates out of bindCardView.
        try {
            imageLoader.displayImage("drawable://" + ReactivateMyCardActivity
                            .getCardImageId(activity, Integer.parseInt(cards.get(position).getCardImageCode())),
                    cardImage, displayOptions);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // Alpha and status colour are set again on every bind, so a card that has become
            // active shows at full opacity.
            if (ReactivateMyCardActivity.isCardActive(cards.get(position))) {
                cardImage.setAlpha(1f);
                statusLabel.setText("Active");
                statusLabel.setTextColor(activity.getResources().getColor(R.color.blf_green));
            } else {
                cardImage.setAlpha(0.5f);
                statusLabel.setText("Inactive");
                statusLabel.setTextColor(activity.getResources().getColor(R.color.blf_red));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are attached again with the current position tag, replacing those from the
        // first bind; taps behave as on the first bind.
        manageCardLayout.setTag(position);
        manageCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardInfo ci = cards.get((Integer) view.getTag());
                // The same one-based index conversion as on the first bind feeds AppHelper's page
                // and position values.
                int index = (int) view.getTag() + 1;
                int page = AppHelper.getPageNumber(index);
                int position = AppHelper.getPositionInPage(index);

                if (ci.getCardTypeName().toLowerCase().contains("internet") || ci.getCardType().toLowerCase().equals("debit"))
                    (CardManagementDialog.newInstance(ci, page, position, false)).show(activity.getFragmentManager(), "FragmentCardManagementDialog");
                else
                    (CardManagementDialog.newInstance(ci, page, position, true)).show(activity.getFragmentManager(), "FragmentCardManagementDialog");

            }
        });
        // Statements again open for a result with request code 1000.
        transactionsLayout.setTag(position);
        transactionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardInfo ci = cards.get((Integer) view.getTag());
                int index = (int) view.getTag() + 1;
                int page = AppHelper.getPageNumber(index);
                int position = AppHelper.getPositionInPage(index);
                Intent intent = new Intent(activity, Card_Management_StatementsActivity.class);
                intent.putExtra("cardInfoBean", ci);
                intent.putExtra("page", page);
                intent.putExtra("position", position);
                activity.startActivityForResult(intent, 1000);
            }
        });
        // Usage limits again open without a result.
        cardUsageLayout.setTag(position);
        cardUsageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardInfo ci = cards.get((Integer) view.getTag());
                int index = (int) view.getTag() + 1;
                int page = AppHelper.getPageNumber(index);
                int position = AppHelper.getPositionInPage(index);
                openCardUsageLimits(ci, page, position);
            }
        });
        // The settle payment area sends the card number and the "FromCards" flag, as on the first
        // bind.
        settlePaymentLayout.setTag(position);
        settlePaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardInfo cardInfo = cards.get((Integer) view.getTag());
                int index = (int) view.getTag();
                Intent intent = new Intent(activity, TransferCreditCardActivity.class);
                intent.putExtra("AccountNumber", cardInfo.getCardNumber());
                intent.putExtra("FromCards", true);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Lookup cache for one page, used inside instantiateItem so each child view is resolved once.
     * It is not attached to the page, so it lasts only for that call.
     */
    private class CardViewHolder {

        ImageView cardImage;
        TextView cardTypeLabel;
        TextView accountNumber;
        TextView settlementType;
        TextView cardLimit;
        /**
         * The ATM and POS fields hold limit text; the internet layout shows the online limit in
         * the POS field.
         */
        TextView atmLimit;
        TextView posLimit;
        TextView posLimitLabel;
        TextView statusLabel;
        TextView usage;
        TextView usage2;
        TextView usageDebit;
        TextView usageLabel;
        TextView availableLabel;
        TextView availableAmount;
        TextView cardName;
        TextView cardNumber;
        TextView validDate;
        TextView dependingText;
        TextView cardLimitLabel;
        LinearLayout availableLayout;
        LinearLayout activateLayout;
        LinearLayout settlePaymentLayout;
        LinearLayout transactionLayout;
        LinearLayout bottomLayout;
        LinearLayout amountsLayout;
        LinearLayout usageAtmLayout;
        View atmView;
        ProgressBar progressBar;
        /**
         * The two usage bars used by the internet and debit layouts; progressBar is the credit
         * usage bar.
         */
        ProgressBar usageDebitProgress;
        ProgressBar usageDebitProgress2;
        RelativeLayout progressLayout;
        RelativeLayout cardLayout;
        RelativeLayout atmLayout;
        RelativeLayout creditCardTypeLayout;
        RelativeLayout debitCardTypeLayout;
        /**
         * The card container that receives the tall-screen margins, together with cardLayout.
         */
        CardView contentCard;
        TextView settlementLabel;
        RelativeLayout transactionsLayout;
        RelativeLayout manageCardLayout;
        RelativeLayout cardUsageLayout;

        /**
         * Resolves every field from the inflated page; a field whose id the layout lacks stays
         * null.
         */
        private CardViewHolder(View view) {
            cardImage = view.findViewById(R.id.ivCard);
            cardTypeLabel = view.findViewById(R.id.tvTypeCard);
            accountNumber = view.findViewById(R.id.tvAccNumber);
            settlementType = view.findViewById(R.id.tvSettlementType);
            settlementLabel = view.findViewById(R.id.tvSettlementLabel);
            cardLimit = view.findViewById(R.id.tvCardLimit);
            atmLimit = view.findViewById(R.id.tvAtmLimit);
            posLimit = view.findViewById(R.id.tvPosLimit);
            posLimitLabel = view.findViewById(R.id.tvPosLimitLabel);
            statusLabel = view.findViewById(R.id.tvStatusCard);
            usage = view.findViewById(R.id.tvUsage);
            usage2 = view.findViewById(R.id.tvUsage2);
            usageDebit = view.findViewById(R.id.tvUsageDebit);
            usageLabel = view.findViewById(R.id.tvLabelUsage);
            availableLabel = view.findViewById(R.id.tvLabelAvailable);
            availableAmount = view.findViewById(R.id.tvAvailable);
            cardName = view.findViewById(R.id.tvCardName);
            cardNumber = view.findViewById(R.id.tvCardNumber);
            validDate = view.findViewById(R.id.tvValidDate);
            dependingText = view.findViewById(R.id.tvDepending);
            cardLimitLabel = view.findViewById(R.id.tvCardLimitLabel);
            availableLayout = view.findViewById(R.id.llAvailable);
            activateLayout = view.findViewById(R.id.llActivate);
            settlePaymentLayout = view.findViewById(R.id.llSettlePayment);
            transactionLayout = view.findViewById(R.id.llTransaction);
            bottomLayout = view.findViewById(R.id.llBottom);
            amountsLayout = view.findViewById(R.id.llAmounts);
            usageAtmLayout = view.findViewById(R.id.llUsageAtm);
            atmView = view.findViewById(R.id.vAtm);
            progressBar = view.findViewById(R.id.mf_progress_bar);
            usageDebitProgress = view.findViewById(R.id.mf_progress_bar_usage_debit);
            usageDebitProgress2 = view.findViewById(R.id.mf_progress_bar_usage_debit_2);
            progressLayout = view.findViewById(R.id.rlProgress);
            cardLayout = view.findViewById(R.id.rlCard);
            atmLayout = view.findViewById(R.id.rlAtm);
            creditCardTypeLayout = view.findViewById(R.id.rlCreditCardType);
            debitCardTypeLayout = view.findViewById(R.id.rlDebitCardType);
            contentCard = view.findViewById(R.id.cvContent);
            transactionsLayout = view.findViewById(R.id.rlTransactions);
            manageCardLayout = view.findViewById(R.id.rlManageCard);
            cardUsageLayout = view.findViewById(R.id.rlCardUsage);
        }
    }
}
