/*
 * Feeds a RecyclerView of spending-statistics cards, where each entry in items carries an int that
 * is used directly as its view type: 0 gives a chart header, 1 a top-categories card and 2 a
 * top-merchants card, all drawn from the same categories list. The constructor configures the
 * shared ImageLoader singleton so that every icon request carries an Authorization header holding
 * the access token stored at that moment. On its first bind, the header builds the period labels
 * from the enrollment date, and that same step sets fromMonth and toMonth to the longest period
 * offered. The month picker popup uses the number of labels to hide periods that are not
 * available. Choosing a period recomputes the range and asks the current StatisticsFragment to
 * fetch new data. Category and merchant rows are inflated by hand into LinearLayout containers,
 * and each row's icon background is tinted.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.charts.ChartStyler;
import com.norletec.application.ebanking_activities.MyExpensesNewActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.MyExpensesActivity;
import com.norletec.application.ebanking_activities.enrollement.fragments.StatisticsFragment;
import com.norletec.application.model.IntValueHolder;
import com.norletec.application.model.Merchant2;
import com.norletec.application.model.SpendingStatistics;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.highsoft.highcharts.Core.HIChartView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses the base ViewHolder type because three unrelated holder classes are created. Each bind
 * branch casts the holder to the class that onCreateViewHolder made for the same view type.
 */
public class StatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These must match the int values stored in the IntValueHolder entries, because
     * getItemViewType returns those values unchanged.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CATEGORIES = 1;
    private static final int VIEW_TYPE_MERCHANTS = 2;
    Activity activity;
    /**
     * Shared by all three cards. The first entries are treated as the top ones, and the first
     * entry alone supplies the chart's months and the merchant list.
     */
    ArrayList<SpendingStatistics> categories;
    String headerTitle;
    /**
     * One card per entry, so the order of this list is the order of the cards on screen.
     */
    private ArrayList<IntValueHolder> items;
    private LayoutInflater inflater;
    DisplayImageOptions imageOptions;
    ImageLoader imageLoader;
    String category;
    /**
     * Reassigned on every categories bind, to 1 for a single category or 5 for "All Categories".
     * The initial 5 only matters before that first bind.
     */
    int categoryLimit = 5;
    /**
     * Raw list filled once by buildPeriodOptions. Its size (3, 2 or 1) tells showMonthPicker which
     * period options to keep.
     */
    ArrayList periodLabels;

    public StatisticsAdapter(Activity activity, ArrayList<SpendingStatistics> categories, ArrayList<IntValueHolder> items, String category,String headerTitle) {
        this.activity = activity;
        this.categories = categories;
        this.items = items;
        this.category = category;
        this.headerTitle = headerTitle;
        // Both stay empty until a range method runs, which first happens when the header is bound
        // for the first time.
        fromMonth = "";
        toMonth = "";

        this.inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        Map<String, String> headers = new HashMap<String, String>();
        // The token is read only once, here, so every image request from this adapter uses it even
        // if the stored token changes later.
        headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

        // Images are downsampled by a power of two and cached in memory and on disk. RGB_565 uses
        // two bytes per pixel and drops alpha. A failed load shows the app logo instead.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.blfsmalllogo)
                .extraForDownloader(headers)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageOptions = defaultOptions;

        // The custom downloader receives the header map passed through extraForDownloader on each
        // display call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .defaultDisplayImageOptions(imageOptions)
                .imageDownloader(new AuthImageDownloader(activity)).build();

        // This configures the process-wide singleton that every displayImage call in this adapter
        // goes through.
        imageLoader.init(config);

        periodLabels = new ArrayList();

    }

    @Override
    public int getItemCount() {
        // The card count depends only on items; an empty categories list still produces every
        // card.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored value is returned unchanged. A value outside 0 to 2 gets a header layout from
        // onCreateViewHolder, but onBindViewHolder has no branch for it, so that card stays
        // unbound.
        return items.get(position).getValue();
    }

    public ArrayList<IntValueHolder> getItems() {
        return items;
    }

    /**
     * The format is the year, a dash, then the month counted from 1 with no zero padding, so March
     * ends in "-3".
     */
    String fromMonth; //year-month
    String toMonth; //year-month

    /**
     * Covers only the previous calendar month, so from and to are equal. When the current month is
     * January, subtracting one month also rolls the year back, giving December of the prior year.
     */
    public void useLastMonthRange() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);

        // Calendar months are zero-based, so 1 is added to get the month as people count it.
        this.toMonth = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1);

        cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -2);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);

        fromMonth = toMonth;
    }


    /**
     * The range runs from three months back to one month back. For example, in June it runs from
     * March to May, three whole months that exclude the current one.
     */
    public void useLastThreeMonthsRange() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);

        this.toMonth = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1);

        cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -3);

        fromMonth = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1);
    }

    /**
     * In July this gives January to June: six whole months ending with the last complete month.
     */
    public void useLastSixMonthsRange() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);

        this.toMonth = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1);

        cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -6);

        fromMonth = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_HEADER) {

            // Labels are built only once. Because buildPeriodOptions also sets the range, later
            // header binds keep whatever range the picker chose instead of resetting it.
            if (periodLabels.isEmpty()) {
                buildPeriodOptions();
            }

            ChartStyler chartStyler = new ChartStyler();

            ArrayList<String> periods = new ArrayList<>();
            ArrayList<SpendingStatistics> filteredCategories = new ArrayList<>();
            //set chart periods
            if(categories != null&&categories.size() > 0){
                // The chart's x-axis periods come from the first category alone, so all categories
                // are expected to share those months.
                periods = categories.get(0).getMonths();
            }

            // The chart plots at most the first five categories. With seven categories, only
            // entries 0 through 4 are drawn.
            if(categories.size()>5) {
                for (int i = 0;i < 5;i++) {
                    filteredCategories.add(categories.get(i));
                }

                chartStyler.applyOptions(((StatisticsViewHolder) holder).chartView,filteredCategories,periods);
                // If the reload fails, the error is only logged and the rest of the header still
                // binds.
                try {
                    ((StatisticsViewHolder)holder).chartView.reload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {

                chartStyler.applyOptions(((StatisticsViewHolder) holder).chartView,categories,periods);
                try {
                    ((StatisticsViewHolder)holder).chartView.reload();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The chart is configured even for an empty list. The no-data label is what signals
            // the empty state.
            if(categories.size() == 0) {
                ((StatisticsViewHolder) holder).noDataView.setVisibility(View.VISIBLE);
            } else {
                ((StatisticsViewHolder) holder).noDataView.setVisibility(View.GONE);
            }

            // Binds the label and picker listener after the chart, using the labels that are now
            // guaranteed to be built.
            bindHeader(holder,periodLabels);

        }  else if (viewType == VIEW_TYPE_CATEGORIES) {

            // Used only when the list is longer than the limit, to hold the first categoryLimit
            // entries.
            ArrayList<SpendingStatistics> filteredCategories = new ArrayList<>();

            //set the title
            if(!category.equals("All Categories")) {

                ((CategoriesViewHolder)holder).titleView.setText("Top sub-categories");
                //set the limit
                categoryLimit = 1;

            } else {

                ((CategoriesViewHolder)holder).titleView.setText("Top Categories");
                //set the limit
                categoryLimit = 5;

            }



            if (categories != null && categories.size() > 0) {

                CategoriesViewHolder viewHolder = (CategoriesViewHolder)holder;
                viewHolder.categoriesCard.setVisibility(View.VISIBLE);
                // Rows are added by hand, so a recycled holder would pile up old rows on every
                // bind without this clear.
                viewHolder.categoriesContainer.removeAllViews();

                // Truncates only when there are more entries than the limit. With a limit of 5,
                // seven categories show the first five, while three categories take the else
                // branch and show all three.
                if(categories.size() > categoryLimit) {
                    for (int i = 0; i < categoryLimit; i++) {
                        filteredCategories.add(categories.get(i));
                    }

                    for (int i = 0;i < filteredCategories.size(); i++) {

                        // Inflating with a null parent means the row root's layout_ attributes are
                        // not applied until the row is added to the container.
                        View view = LayoutInflater.from(activity).inflate(R.layout.mcc_category_item_second_layout,null);

                        SpendingStatistics item = filteredCategories.get(i);

                        TextView amount = (TextView) view.findViewById(R.id.tvAmountCurrency);
                        TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
                        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.llContent);
                        ImageView iconView = (ImageView) view.findViewById(R.id.ivIcon);
                        ImageView arrow_right = (ImageView) view.findViewById(R.id.ivArrowRight);

                        titleView.setText(item.getCategoryName());

                        // The currency is fixed to USD, and a minus sign is put in front of the
                        // formatted total so spending reads as an outflow.
                        amount.setText(BankingUtils.formatAmountWithCurrency(
                                "USD", "-" + AppHelper.formatAmount("" + item.getTotalSpending())));


                        arrow_right.setVisibility(View.INVISIBLE);

                        // The row keeps its model in a tag; no click handling is attached here.
                        rootLayout.setTag(item);

                        // The icon URL is the stored CDN base joined directly to the item's icon
                        // path. On failure the fallback logo from imageOptions is shown.
                        imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink()+ item.getIcon(), iconView, imageOptions);

                        // mutate() gives this view its own drawable state, so tinting one row does
                        // not recolor other views that share the same background resource.
                        Drawable icon_item_bg = iconView.getBackground() != null ? iconView.getBackground().mutate() : null;

                        // getRgbColor must return three comma-separated integers such as
                        // "12,34,56". Each part is parsed as one channel, and any other shape
                        // throws before the row is added.
                        String rgbString = BankingUtils.getRgbColor(item.getColor());

                        String[] colorValues = rgbString.split(",");

                        int r = Integer.parseInt(colorValues[0]);
                        int g = Integer.parseInt(colorValues[1]);
                        int b = Integer.parseInt(colorValues[2]);

                        // The three drawable kinds expose their fill color differently. A null
                        // background, or any other drawable type, keeps its original color.
                        if(icon_item_bg instanceof ShapeDrawable) {
                            //cast to 'ShapeDrawable'
                            ShapeDrawable shapeDrawable = (ShapeDrawable)icon_item_bg;
                            shapeDrawable.getPaint().setColor(Color.rgb(r, g, b));

                        } else if(icon_item_bg instanceof GradientDrawable) {
                            //cast to 'GradientDrawable'
                            GradientDrawable shapeDrawable = (GradientDrawable)icon_item_bg;
                            shapeDrawable.setColor(Color.rgb(r, g, b));

                        } else if(icon_item_bg instanceof ColorDrawable) {
                            //alpha value may need to be set again after this call
                            ColorDrawable colorDrawable = (ColorDrawable)icon_item_bg;
                            colorDrawable.setColor(Color.rgb(r, g, b));

                        }


                        viewHolder.categoriesContainer.addView(view);

                    }

                } else {

                    // Same row building as above, but over the whole list, because it already fits
                    // within the limit.
                    for (int i = 0;i < categories.size(); i++) {

                        View view = LayoutInflater.from(activity).inflate(R.layout.mcc_category_item_second_layout,null);

                        SpendingStatistics item = categories.get(i);

                        TextView amount = (TextView) view.findViewById(R.id.tvAmountCurrency);
                        TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
                        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.llContent);
                        ImageView iconView = (ImageView) view.findViewById(R.id.ivIcon);
                        ImageView arrow_right = (ImageView) view.findViewById(R.id.ivArrowRight);

                        titleView.setText(item.getCategoryName());

                        amount.setText(BankingUtils.formatAmountWithCurrency(
                                "USD", "-" + AppHelper.formatAmount("" + item.getTotalSpending())));


                        arrow_right.setVisibility(View.INVISIBLE);

                        rootLayout.setTag(item);

                        imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink()+ item.getIcon(), iconView, imageOptions);

                        Drawable icon_item_bg = iconView.getBackground() != null ? iconView.getBackground().mutate() : null;

                        String rgbString = BankingUtils.getRgbColor(item.getColor());

                        String[] colorValues = rgbString.split(",");

                        int r = Integer.parseInt(colorValues[0]);
                        int g = Integer.parseInt(colorValues[1]);
                        int b = Integer.parseInt(colorValues[2]);

                        if(icon_item_bg instanceof ShapeDrawable) {
                            //cast to 'ShapeDrawable'
                            ShapeDrawable shapeDrawable = (ShapeDrawable)icon_item_bg;
                            shapeDrawable.getPaint().setColor(Color.rgb(r, g, b));

                        } else if(icon_item_bg instanceof GradientDrawable) {
                            //cast to 'GradientDrawable'
                            GradientDrawable shapeDrawable = (GradientDrawable)icon_item_bg;
                            shapeDrawable.setColor(Color.rgb(r, g, b));

                        } else if(icon_item_bg instanceof ColorDrawable) {
                            //alpha value may need to be set again after this call
                            ColorDrawable colorDrawable = (ColorDrawable)icon_item_bg;
                            colorDrawable.setColor(Color.rgb(r, g, b));

                        }


                        viewHolder.categoriesContainer.addView(view);

                    }

                }

            } else {
                ((CategoriesViewHolder)holder).categoriesCard.setVisibility(View.GONE);
            }


        } else if (viewType == VIEW_TYPE_MERCHANTS){


            ArrayList<SpendingStatistics> filteredCategories = new ArrayList<>();

            ((MerchantsViewHolder)holder).merchantsContainer.removeAllViews();

            // Merchants come only from the first category. The card is hidden when there is no
            // category or when that category has no merchants.
            if (categories != null && categories.size() > 0 && categories.get(0).getMerchants() != null && categories.get(0).getMerchants().size() > 0) {

                // With five or fewer merchants, every merchant of the first category gets a row.
                if (categories.get(0).getMerchants().size() <= 5) {

                    for (int i = 0; i < categories.get(0).getMerchants().size(); i++) {

                        MerchantsViewHolder vHolder = (MerchantsViewHolder)holder;
                        // Visibility is reset inside the loop because an earlier bind of this
                        // holder may have hidden the card.
                        vHolder.merchantsCard.setVisibility(View.VISIBLE);

                        View view = LayoutInflater.from(activity).inflate(R.layout.merchant_item_layout, null);

                        Merchant2 item2 = categories.get(0).getMerchants().get(i);

                        TextView amount = (TextView) view.findViewById(R.id.tvAmountCurrency);
                        TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
                        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.llContent);
                        ImageView iconView = (ImageView) view.findViewById(R.id.ivIcon);
                        ImageView arrow_right = (ImageView) view.findViewById(R.id.ivArrowRight);

                        titleView.setText(item2.getName());

                        amount.setText(BankingUtils.formatAmountWithCurrency(
                                "USD", "-" + AppHelper.formatAmount("" + item2.getAmount())));


                        arrow_right.setVisibility(View.INVISIBLE);

                        rootLayout.setTag(item2);

                        imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink()+ item2.getIconPath(), iconView, imageOptions);

                        Drawable icon_item_bg = iconView.getBackground() != null ? iconView.getBackground().mutate() : null;

                        // Merchant icons always get a fixed light-grey background, 224 on each
                        // channel, instead of a per-item color.
                        int r = 224;
                        int g = 224;
                        int b = 224;

                        if(icon_item_bg instanceof ShapeDrawable) {
                            //cast to 'ShapeDrawable'
                            ShapeDrawable shapeDrawable = (ShapeDrawable)icon_item_bg;
                            shapeDrawable.getPaint().setColor(Color.rgb(r, g, b));

                        } else if(icon_item_bg instanceof GradientDrawable) {
                            //cast to 'GradientDrawable'
                            GradientDrawable shapeDrawable = (GradientDrawable)icon_item_bg;
                            shapeDrawable.setColor(Color.rgb(r, g, b));

                        } else if(icon_item_bg instanceof ColorDrawable) {
                            //alpha value may need to be set again after this call
                            ColorDrawable colorDrawable = (ColorDrawable)icon_item_bg;
                            colorDrawable.setColor(Color.rgb(r, g, b));

                        }


                        vHolder.merchantsContainer.addView(view);

                    }

                } else {

                    // Copies up to five categories. The loop below then walks every merchant of
                    // the first copied entry, which is the same list as categories.get(0).
                    for (int i = 0; i < Math.min(5, categories.size()); i++) {
                        filteredCategories.add(categories.get(i));
                    }

                    // Rows are built exactly as in the branch above, from
                    // filteredCategories.get(0) instead of categories.get(0).
                    for (int i = 0;i < filteredCategories.get(0).getMerchants().size(); i++) {

                        MerchantsViewHolder vHolder = (MerchantsViewHolder)holder;
                        vHolder.merchantsCard.setVisibility(View.VISIBLE);

                        View view = LayoutInflater.from(activity).inflate(R.layout.merchant_item_layout,null);

                        Merchant2 item2 = filteredCategories.get(0).getMerchants().get(i);

                        TextView amount = (TextView) view.findViewById(R.id.tvAmountCurrency);
                        TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
                        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.llContent);
                        ImageView iconView = (ImageView) view.findViewById(R.id.ivIcon);
                        ImageView arrow_right = (ImageView) view.findViewById(R.id.ivArrowRight);

                        titleView.setText(item2.getName());

                        amount.setText(BankingUtils.formatAmountWithCurrency(
                                "USD", "-" + AppHelper.formatAmount("" + item2.getAmount())));


                        arrow_right.setVisibility(View.INVISIBLE);

                        rootLayout.setTag(item2);

                        imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink()+ item2.getIconPath(), iconView, imageOptions);

                        Drawable icon_item_bg = iconView.getBackground() != null ? iconView.getBackground().mutate() : null;

                        int r = 224;
                        int g = 224;
                        int b = 224;

                        if(icon_item_bg instanceof ShapeDrawable) {
                            //cast to 'ShapeDrawable'
                            ShapeDrawable shapeDrawable = (ShapeDrawable)icon_item_bg;
                            shapeDrawable.getPaint().setColor(Color.rgb(r, g, b));

                        } else if(icon_item_bg instanceof GradientDrawable) {
                            //cast to 'GradientDrawable'
                            GradientDrawable shapeDrawable = (GradientDrawable)icon_item_bg;
                            shapeDrawable.setColor(Color.rgb(r, g, b));

                        } else if(icon_item_bg instanceof ColorDrawable) {
                            //alpha value may need to be set again after this call
                            ColorDrawable colorDrawable = (ColorDrawable)icon_item_bg;
                            colorDrawable.setColor(Color.rgb(r, g, b));

                        }


                        vHolder.merchantsContainer.addView(view);

                    }

                }

            } else {
                //if no data was found for merchants, hide the merchants card
                ((MerchantsViewHolder)holder).merchantsCard.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each view type gets its own layout and holder. Unknown types fall back to the header
        // layout, which keeps the return value non-null.
        if(viewType == VIEW_TYPE_HEADER) {

            View view  = inflater.inflate(R.layout.statistics_header, parent, false);
            StatisticsViewHolder vHolder = new StatisticsViewHolder(view);
            return vHolder;

        }  else if (viewType == VIEW_TYPE_CATEGORIES){

            View view  = inflater.inflate(R.layout.categories_widget, parent, false);
            CategoriesViewHolder vHolder = new CategoriesViewHolder(view);
            return vHolder;

        } else if (viewType == VIEW_TYPE_MERCHANTS) {

            View view  = inflater.inflate(R.layout.merchant_widget, parent, false);
            MerchantsViewHolder vHolder = new MerchantsViewHolder(view);
            return vHolder;

        } else {

            View view  = inflater.inflate(R.layout.statistics_header, parent, false);
            StatisticsViewHolder vHolder = new StatisticsViewHolder(view);
            return vHolder;
        }

    }

    /**
     * Offers only the periods that the sign of compareDates allows, judged against the dates six
     * and three months ago. Labels are appended longest first, so a size of 3 means all periods, 2
     * means three months and last month, and 1 means last month only. The longest offered period
     * also becomes the active range.
     */
    public void buildPeriodOptions() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH,-6);

        // The month and day are not zero-padded here, even though the string is compared using the
        // "yyyy-MM-dd" pattern.
        String sixMonthsDate = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH); //year-month-day
        // The stored enrollment timestamp, with milliseconds and a zone offset, is cut down to a
        // plain day so both dates use the same pattern.
        String enrollmentDate = BankingUtils.convertDateFormat(AppPreferences.getInstance(activity).getEnrollmentDate(),"yyyy-MM-dd'T'HH:mm:ss.SSSZ","yyyy-MM-dd");
        int differnce = BankingUtils.compareDates(enrollmentDate,sixMonthsDate,"yyyy-MM-dd");

        if(differnce >= 0) {
            periodLabels.add("Last 6 Months " );
            periodLabels.add("Last 3 Months " );
            periodLabels.add("Last Month " );
            useLastSixMonthsRange();
        } else {

            // Checked only when six months is not offered, using the date three months before
            // today.
            cal = Calendar.getInstance();
            cal.add(Calendar.MONTH,-3);
            String threeMonthsDate = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH); //year-month-day

            int differnce3Months = BankingUtils.compareDates(enrollmentDate,threeMonthsDate,"yyyy-MM-dd");

            if (differnce3Months >= 0) {
                periodLabels.add("Last 3 Months " );
                periodLabels.add("Last Month " );
                useLastThreeMonthsRange();
            } else {
                periodLabels.add("Last Month " );
                useLastMonthRange();
            }

        }

    }

    /**
     * Shows a popup under monthView with up to three period options. Each option dismisses the
     * popup, sets the range and label, then asks the current fragment to reload data if it is a
     * StatisticsFragment. The hosting activity must be either MyExpensesActivity or
     * MyExpensesNewActivity, because every other activity reaches the cast in the else branch.
     */
    public void showMonthPicker(final TextView monthView) {

        final PopupWindow popupWindow = new PopupWindow(activity);

        LayoutInflater layoutInflater
                = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the popup window becomes the view's host once
        // setContentView is called.
        final View popupView = layoutInflater.inflate(R.layout.month_chooser, null, false);

        TextView month_6 = (TextView) popupView.findViewById(R.id.tv6Months);
        month_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The range must be updated before fetchData, because fromMonth and toMonth are
                // read when that call's arguments are built.
                useLastSixMonthsRange();
                monthView.setText("Last 6 Months");
                if (activity instanceof MyExpensesActivity) {
                    if (((MyExpensesActivity) activity).getCurrentFragment() instanceof StatisticsFragment) {
                        ((StatisticsFragment) ((MyExpensesActivity) activity).getCurrentFragment()).fetchData(category, fromMonth, toMonth, "Last 6 Months ",false);
                    }
                } else {
                    if (((MyExpensesNewActivity) activity).getCurrentFragment() instanceof StatisticsFragment) {
                        ((StatisticsFragment) ((MyExpensesNewActivity) activity).getCurrentFragment()).fetchData(category, fromMonth, toMonth, "Last 6 Months ",false);
                    }
                }
            }
        });

        TextView month_3 = (TextView) popupView.findViewById(R.id.tv3Months);
        month_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Setting the label before the range is harmless here, since both happen before
                // fetchData reads the range.
                monthView.setText("Last 3 Months");
                useLastThreeMonthsRange();
                if (activity instanceof MyExpensesActivity) {
                    if (((MyExpensesActivity) activity).getCurrentFragment() instanceof StatisticsFragment) {
                        ((StatisticsFragment) ((MyExpensesActivity) activity).getCurrentFragment()).fetchData(category, fromMonth, toMonth, "Last 3 Months ",false);
                    }
                } else {
                    if (((MyExpensesNewActivity) activity).getCurrentFragment() instanceof StatisticsFragment) {
                        ((StatisticsFragment) ((MyExpensesNewActivity) activity).getCurrentFragment()).fetchData(category, fromMonth, toMonth, "Last 3 Months ",false);
                    }
                }
            }
        });

        TextView month_1 = (TextView) popupView.findViewById(R.id.tvMonth);
        month_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // After this call fromMonth equals toMonth, so the fetch asks for a single month.
                useLastMonthRange();
                monthView.setText("Last Month");
                if (activity instanceof MyExpensesActivity) {
                    if (((MyExpensesActivity) activity).getCurrentFragment() instanceof StatisticsFragment) {
                        ((StatisticsFragment) ((MyExpensesActivity) activity).getCurrentFragment()).fetchData(category, fromMonth, toMonth, "Last Month ",false);
                    }
                } else {
                    if (((MyExpensesNewActivity) activity).getCurrentFragment() instanceof StatisticsFragment) {
                        ((StatisticsFragment) ((MyExpensesNewActivity) activity).getCurrentFragment()).fetchData(category, fromMonth, toMonth, "Last Month ",false);
                    }
                }
            }
        });

        // The option list is trimmed from the longest period down. Two labels hide only the
        // six-month option, and one label hides both longer options.
        if(periodLabels.size() == 2) {
            month_6.setVisibility(View.GONE);
        } else if(periodLabels.size() == 1) {
            month_6.setVisibility(View.GONE);
            month_3.setVisibility(View.GONE);
        }

        popupWindow.setContentView(popupView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with setFocusable, this lets a tap outside the popup or the back key dismiss
        // it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background is set because older platform versions only dismiss on an outside
        // touch when the popup has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(monthView);

    }

    /**
     * Sets the header label to the title given at construction. A new picker listener is attached
     * on every bind, so a recycled header always opens the picker for its own monthView.
     */
    public void bindHeader(RecyclerView.ViewHolder holder, ArrayList<String> period) {

        StatisticsViewHolder header = (StatisticsViewHolder) holder;

        //bind date label/button
        header.monthView.setText(headerTitle);

        //setup date picker
        header.monthPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener captures this holder's monthView, so choosing a period updates the
                // label that was tapped.
                showMonthPicker(header.monthView);

            }
        });

    }



    /**
     * Looks up the chart, title, no-data label, month label and picker area once, when the header
     * layout is inflated.
     */
    private static class StatisticsViewHolder extends RecyclerView.ViewHolder {

        public HIChartView chartView;
        public TextView titleView;
        public TextView noDataView;
        public TextView monthView;
        RelativeLayout monthPicker;

        StatisticsViewHolder(View itemView) {
            super(itemView);

            chartView = (HIChartView) itemView.findViewById(R.id.chart1);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            noDataView = (TextView) itemView.findViewById(R.id.tvNoData);
            monthView = (TextView) itemView.findViewById(R.id.tvMonth);
            monthPicker = (RelativeLayout) itemView.findViewById(R.id.rlMonthPicker);

        }

    }

    /**
     * Holds the merchants card and the LinearLayout that merchant rows are added to.
     */
    private static class MerchantsViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView label;
        public LinearLayout merchantsContainer;
        public CardView merchantsCard;

        MerchantsViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            merchantsContainer = (LinearLayout) itemView.findViewById(R.id.lvMerchants);
            merchantsCard = (CardView) itemView.findViewById(R.id.cvMerchants);
        }

    }

    /**
     * Holds the categories card, the title whose text depends on the category, and the
     * LinearLayout that receives category rows.
     */
    private static class CategoriesViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView label;
        public CardView categoriesCard;
        public LinearLayout categoriesContainer;

        CategoriesViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            categoriesCard = (CardView) itemView.findViewById(R.id.cvCategories);
            categoriesContainer = (LinearLayout) itemView.findViewById(R.id.lvCategories);
        }

    }

}
