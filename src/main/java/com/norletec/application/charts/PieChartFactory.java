package com.norletec.application.charts;

import android.app.Activity;

import com.norletec.application.model.CategoryEntry;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.model.TransferResponse;
import com.norletec.application.utils.AgeThemeResources;
import com.highsoft.highcharts.Common.HIChartsClasses.HIChart;
import com.highsoft.highcharts.Common.HIChartsClasses.HICredits;
import com.highsoft.highcharts.Common.HIChartsClasses.HIDataLabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HIExporting;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HIPlotOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Common.HIChartsClasses.HISubtitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITooltip;
import com.highsoft.highcharts.Common.HIColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds pie chart options for the expenses screens. Each point is a map of name, y and colour,
 * as in ExpensesChartBuilder's portfolio charts. The month and year arguments are not needed to
 * draw the pie.
 */
public class PieChartFactory {

    /**
     * Colour of the part of a total that is not spent.
     */
    static final String REST_COLOR = "#E0E0E0";

    /**
     * One slice per subcategory of an expense category, sized by its amount and coloured with the
     * subcategory colour. The tooltip shows the share of the whole pie.
     */
    public HIOptions buildPercentPieOptions(String seriesName, TransferResponse expensesBean, Activity activity, int month, int year) {
        ArrayList<Map<String, Object>> points = new ArrayList<>();
        for (CategoryEntry entry : expensesBean.getItems()) {
            // Amounts may carry thousands separators, which are stripped before parsing.
            points.add(point(entry.getName(), Double.parseDouble(entry.getAmount().replace(",", "")), entry.getColor()));
        }
        return pieOptions(seriesName, points, "{point.name}: <b>{point.percentage:.2f}%</b>");
    }

    /**
     * Two slices: the amount, in the theme accent colour, and what remains of the total, in grey.
     * An amount above the total leaves no remaining slice.
     */
    public HIOptions createOptions(String seriesName, EnrollementBean data, Activity activity, int month, int year) {
        double amount = Double.parseDouble(data.getAmount().replace(",", ""));
        double total = Double.parseDouble(data.getTotal().replace(",", ""));
        String accent = String.format("#%06X", 0xFFFFFF & AgeThemeResources.getTierAccentColor(activity));

        ArrayList<Map<String, Object>> points = new ArrayList<>();
        points.add(point(seriesName, amount, accent));
        points.add(point("", Math.max(total - amount, 0), REST_COLOR));
        return pieOptions(seriesName, points, "<b>{point.percentage:.2f}%</b>");
    }

    private Map<String, Object> point(String name, double y, String color) {
        Map<String, Object> point = new HashMap<>();
        point.put("name", name);
        point.put("y", y);
        point.put("color", color);
        return point;
    }

    /**
     * A pie with no title, legend, credits, exporting or data labels; the screens show the
     * figures themselves.
     */
    private HIOptions pieOptions(String seriesName, ArrayList<Map<String, Object>> points, String pointFormat) {
        HIOptions options = new HIOptions();

        HIChart chart = new HIChart();
        chart.setType("pie");
        options.setChart(chart);

        HITitle title = new HITitle();
        title.setText("");
        options.setTitle(title);

        HISubtitle subtitle = new HISubtitle();
        subtitle.setText("");
        options.setSubtitle(subtitle);

        HIExporting exporting = new HIExporting();
        exporting.setEnabled(false);
        options.setExporting(exporting);

        HICredits credits = new HICredits();
        credits.setEnabled(false);
        options.setCredits(credits);

        HILegend legend = new HILegend();
        legend.setEnabled(false);
        options.setLegend(legend);

        HIPlotOptions plotOptions = new HIPlotOptions();
        plotOptions.setSeries(new HISeries());
        plotOptions.getSeries().setBorderWidth(0);
        plotOptions.getSeries().setDataLabels(new HIDataLabels());
        plotOptions.getSeries().getDataLabels().setEnabled(false);
        options.setPlotOptions(plotOptions);

        HITooltip tooltip = new HITooltip();
        tooltip.setHeaderFormat("");
        tooltip.setPointFormat(pointFormat);
        tooltip.setUseHTML(true);
        tooltip.setBackgroundColor(HIColor.initWithRGB(255, 255, 255));
        options.setTooltip(tooltip);

        HISeries series = new HISeries();
        series.setName(seriesName);
        series.setData(points);
        ArrayList<HISeries> seriesList = new ArrayList<>();
        seriesList.add(series);
        options.setSeries(seriesList);

        return options;
    }
}
