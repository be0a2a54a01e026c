/*
 * Supplies ViewPager pages that each hold a chart for one month and year of enrollment data. Page
 * 0 draws a pie chart from PieChartFactory and shows the amount as a percentage of the total.
 * Every other page hides that badge and lets ExpensesChartBuilder fill the chart. The page count
 * is the size of items. Because getItemPosition returns POSITION_NONE, calling setData and then
 * notifyDataSetChanged makes the pager rebuild every page from the new data.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.norletec.application.R;
import com.norletec.application.charts.ExpensesChartBuilder;
import com.norletec.application.charts.PieChartFactory;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.utils.AppHelper;
import com.highsoft.highcharts.Core.HIChartView;

import java.util.ArrayList;

public class ChartPagerAdapter extends PagerAdapter {

    EnrollementBean data;
    private ArrayList<String> items;
    private LayoutInflater inflater;
    Activity activity;
    int month;
    int year;
    boolean showPercent;

    /**
     * These are reassigned on each instantiateItem, so they point at the page created most
     * recently, not necessarily the one on screen.
     */
    HIChartView chart;
    RelativeLayout percentLayout;
    TextView percentText;

    public ChartPagerAdapter(Activity activity, ArrayList<String> items, EnrollementBean data, int month,
                             int year, boolean showPercent) {

        this.items = items;
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.data = data;
        this.month = month;
        this.showPercent = showPercent;
        this.year = year;
    }

    /**
     * Only replaces the data; existing pages redraw after notifyDataSetChanged.
     */
    public void setData(EnrollementBean data) {
        this.data = data;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the layout returned by instantiateItem, since isViewFromObject
        // compares them by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated with attachToRoot false and added to the pager explicitly before returning.
        View imageLayout = inflater.inflate(R.layout.chart_item_layout,
                view, false);

        chart = (HIChartView) imageLayout.findViewById(R.id.chart1);
        percentLayout = (RelativeLayout) imageLayout.findViewById(R.id.rlPercent);
        percentText = (TextView) imageLayout.findViewById(R.id.tvPercent);

        if (showPercent) {
            if (position == 0) {
                percentLayout.setVisibility(View.VISIBLE);
                PieChartFactory chartFactory = new PieChartFactory();

                // Commas are stripped before parsing, then amount / total × 100 is rounded to two
                // decimals: "1,250" of "5,000" gives "25.0". A zero total shows "0".
                double total = Double.parseDouble(data.getTotal().replace(",", ""));
                String perc = total == 0 ? "0" : "" + (Math.round(((100 * Double.parseDouble(data.getAmount().replace(",", "")))
                        / total) * 100.0)
                ) / (100.0);
                // The ".00" is removed so whole percentages show without decimals.
                percentText.setText(AppHelper.formatAmount(perc).replace(".00", "") + "%");
                chart.setOptions(chartFactory.createOptions("Text", data, activity, month, year));
            } else {
                percentLayout.setVisibility(View.GONE);
                new ExpensesChartBuilder().buildExpensesChart(chart, data, activity, month, year);
            }
        } else {
            if (position == 0) {
                percentLayout.setVisibility(View.VISIBLE);
                PieChartFactory chartFactory = new PieChartFactory();

                // Same percentage calculation as the showPercent branch.
                double total = Double.parseDouble(data.getTotal().replace(",", ""));
                String perc = total == 0 ? "0" : "" + (Math.round(((100 * Double.parseDouble(data.getAmount().replace(",", "")))
                        / total) * 100.0)
                ) / (100.0);
                percentText.setText(AppHelper.formatAmount(perc).replace(".00", "") + "%");
                chart.setOptions(chartFactory.createOptions("Text", data, activity, month, year));
            } else {
                percentLayout.setVisibility(View.GONE);
                new ExpensesChartBuilder().buildExpensesChart(chart, data, activity, month, year);
            }
        }

        view.addView(imageLayout);

        return imageLayout;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no page keeps its place, so it destroys and recreates
        // every page whenever the data set changes.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
