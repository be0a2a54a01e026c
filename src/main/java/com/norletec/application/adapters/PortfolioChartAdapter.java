/*
 * Supplies the pages of a chart pager, one page per entry in titles; the title strings only set
 * the page count. Each page inflates a detailed or dashboard layout, shows the portfolio total
 * formatted as USD, and draws a chart through ExpensesChartBuilder. In detailed mode page 0 is the
 * asset-class chart, page 1 the currency chart and every later page the region chart, while
 * dashboard pages always draw the category chart. The page view itself is the key object, so
 * destroyItem and isViewFromObject work on it directly.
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
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.PortfolioBean;
import com.norletec.application.utils.AppHelper;
import com.highsoft.highcharts.Core.HIChartView;

import java.util.ArrayList;

public class PortfolioChartAdapter extends PagerAdapter {

    private ArrayList<String> titles;
    private LayoutInflater inflater;
    /**
     * These view fields are overwritten by every instantiateItem call, so they refer to the most
     * recently built page and not necessarily the visible one.
     */
    RelativeLayout percentLayout;
    HIChartView chartView;
    Activity activity;
    TextView typeTitle,percentText,chartTitle,amountText;
    boolean isDetailed;
    PortfolioBean portfolio;

    public PortfolioChartAdapter(Activity activity, ArrayList<String> titles,PortfolioBean portfolio,boolean isDetailed) {
        this.titles = titles;
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.portfolio= portfolio;
        this.isDetailed=isDetailed;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }
    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View myImageLayout;
        if(isDetailed)
            myImageLayout = inflater.inflate(R.layout.portfolio_chart_item_layout, view, false);
        else
            myImageLayout = inflater.inflate(R.layout.portfolio_chart_item_dashboard_layout, view, false);

        chartView =(HIChartView) myImageLayout.findViewById(R.id.chart1);
        percentLayout=(RelativeLayout)myImageLayout.findViewById(R.id.rlPercent);
        percentText=(TextView) myImageLayout.findViewById(R.id.tvPercent);
        typeTitle=(TextView) myImageLayout.findViewById(R.id.tvTypeTitle);
        chartTitle=(TextView) myImageLayout.findViewById(R.id.tvTitleChart);
        amountText=(TextView) myImageLayout.findViewById(R.id.tvAmount);
        try {
            // Commas are stripped before parsing; a null or unparsable total throws into the catch
            // and leaves the layout's default amount text.
            Double amount = Double.parseDouble("" + portfolio.getTotalAmount().replace(",", ""));

            // Rounds to two decimals: 1234.567 becomes round(123456.7) = 123457, and dividing by
            // 100 gives 1234.57; the cast to double makes that division floating point.
            Double parseamount=(double)Math.round(amount * 100) / 100;
            String trimNullAmount = "" + parseamount;

            String formatedAmount = AppHelper.formatAmount(trimNullAmount);
            // Removes ".00" wherever it appears, so a whole amount formatted with ".00" loses its
            // decimals.
            formatedAmount=formatedAmount.replace(".00","");
            // The amount is always formatted as USD.
            String amContent = formatedAmount;
            String currency="USD";
            amContent = BankingUtils.formatCurrencyAmount(currency, amContent);
            amountText.setText(amContent);
        }catch(Exception e){
            e.printStackTrace();
        }
        // percentLayout is hidden on every page in both modes.
        if(isDetailed) {
            if (position == 0) {
                percentLayout.setVisibility(View.GONE);
                ExpensesChartBuilder expCh = new ExpensesChartBuilder();
                expCh.buildCategoryChart(chartView, portfolio);
                typeTitle.setText("Breakdown by Asset Class");
                chartTitle.setText("Valuation amount");
            } else if (position == 1) {
                percentLayout.setVisibility(View.GONE);
                ExpensesChartBuilder expCh = new ExpensesChartBuilder();
                expCh.buildSubcategoryChart(chartView, portfolio);
                typeTitle.setText("Breakdown by Currency");
                chartTitle.setText("Total");
            } else {
                percentLayout.setVisibility(View.GONE);
                ExpensesChartBuilder expCh = new ExpensesChartBuilder();
                expCh.buildMerchantChart(chartView, portfolio);
                typeTitle.setText("Breakdown by Region");
                chartTitle.setText("Total");
            }
        }else{
            // Dashboard pages set no typeTitle text.
            percentLayout.setVisibility(View.GONE);
            ExpensesChartBuilder expCh = new ExpensesChartBuilder();
            expCh.buildCategoryChart(chartView, portfolio);
            chartTitle.setText("Valuation amount");
        }
        view.addView(myImageLayout);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }
}
