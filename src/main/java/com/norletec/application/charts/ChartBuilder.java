/*
 * Turns a list of per-category spending statistics into a Highcharts line chart on the given view.
 * Each statistic becomes one line series whose points are its spendings. Those points are matched
 * by position to the supplied date labels on the x-axis. Title, subtitle, axis titles, exporting
 * and credits are blanked or disabled, so only the lines, labels and legend remain.
 */
package com.norletec.application.charts;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.SpendingStatistics;
import com.highsoft.highcharts.Common.HIChartsClasses.HICredits;
import com.highsoft.highcharts.Common.HIChartsClasses.HIExporting;
import com.highsoft.highcharts.Common.HIChartsClasses.HIItemStyle;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabel;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
import com.highsoft.highcharts.Common.HIChartsClasses.HILine;
import com.highsoft.highcharts.Common.HIChartsClasses.HIMarker;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HIPlotOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Common.HIChartsClasses.HISubtitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITooltip;
import com.highsoft.highcharts.Common.HIChartsClasses.HIXAxis;
import com.highsoft.highcharts.Common.HIChartsClasses.HIYAxis;
import com.highsoft.highcharts.Common.HIColor;
import com.highsoft.highcharts.Core.HIChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ChartBuilder {

    String label = "";

    /**
     * Builds a fresh HIOptions on every call and installs it on the view only at the end. Nothing
     * from an earlier call is reused. The x-axis shows one category per entry in dates, and
     * statistics.get(i) is drawn as the i-th series.
     */
    public void buildChart(HIChartView chartView, ArrayList<SpendingStatistics> statistics, ArrayList<String> dates) {

        // Registers the drilldown module on the view before any options are applied.
        ArrayList<String> plugins = new ArrayList<>(Arrays.asList("drilldown"));
        chartView.plugins = plugins;

        HIOptions options = new HIOptions();

        HITitle title = new HITitle();
        title.setText("");
        options.setTitle(title);

        HISubtitle subtitle = new HISubtitle();
        subtitle.setText("");
        options.setSubtitle(subtitle);

        HIExporting exporting = new HIExporting();
        exporting.setEnabled(false);
        options.setExporting(exporting);

        HIYAxis yAxis = new HIYAxis();
        yAxis.setTitle(new HITitle());
        yAxis.getTitle().setText("");
        options.setYAxis(new ArrayList<HIYAxis>(Collections.singletonList(yAxis)));

        HIXAxis xAxis = new HIXAxis();
        xAxis.setType("datetime");
        xAxis.setTitle(new HITitle());
        xAxis.getTitle().setText("");
        xAxis.setLabels(new HILabels());
        xAxis.getLabels().setText("");
        xAxis.getLabels().setEnabled(true);
        // Categories place the labels by index, so the k-th spending of every series is drawn
        // above dates.get(k). A series with more values than there are dates runs past the
        // labelled categories.
        xAxis.setCategories(dates);
        options.setXAxis(new ArrayList<HIXAxis>(Collections.singletonList(xAxis)));

        HITooltip tooltip = new HITooltip();
        tooltip.setBackgroundColor(HIColor.initWithRGB(255, 255, 255));
        options.setTooltip(tooltip);

        HILegend legend = new HILegend();
        legend.setLayout("horizontal");
        legend.setAlign("left");
        legend.setVerticalAlign("bottom");
        HIItemStyle itemStyle = new HIItemStyle();
        itemStyle.setFontSize("10px");
        itemStyle.setFontWeight("regular");
        legend.setItemStyle(itemStyle);
        options.setLegend(legend);

        HICredits credits = new HICredits();
        credits.setEnabled(false);
        options.setCredits(credits);

        // The series settings here apply to every line: circle markers, and series labels that
        // draw no connector.
        HIPlotOptions plotOptions = new HIPlotOptions();
        plotOptions.setSeries(new HISeries());
        plotOptions.getSeries().setLabel(new HILabel());
        plotOptions.getSeries().getLabel().setConnectorAllowed(false);
        HIMarker hiMarker = new HIMarker();
        hiMarker.setSymbol("circle");
        plotOptions.getSeries().setMarker(hiMarker);
        options.setPlotOptions(plotOptions);

        ArrayList<HISeries> seriesList = new ArrayList<>();
        ArrayList<HIColor> colorsList = new ArrayList<>();
        // Series order follows the statistics list, which also sets the order of the legend
        // entries.
        for (int i = 0; i< statistics.size(); i++) {
            SpendingStatistics statistic = statistics.get(i);
            HILine line = new HILine();
            line.setName(statistic.getCategoryName());
            line.setData(statistic.getSpendings());
            // The helper's result is split on commas, and the first three parts are read as red,
            // green and blue. For example, "12,34,56" gives RGB(12, 34, 56). Fewer than three
            // parts, or a part that is not an integer, throws out of buildChart and leaves the
            // view's options unset.
            String[] colorsArray = BankingUtils.parseRgbString(statistic.getColor()).split(",");
            colorsList.add(HIColor.initWithRGB(Integer.parseInt(colorsArray[0]), Integer.parseInt(colorsArray[1]), Integer.parseInt(colorsArray[2])));
            // colorsList is appended once per iteration, so index i always holds the colour just
            // parsed for this statistic.
            line.setColor(colorsList.get(i));
            seriesList.add(line);
        }

        options.setSeries(seriesList);

        // Options are handed to the view only after the whole object is filled in, so the chart
        // renders from the complete configuration.
        chartView.setOptions(options);
    }
}
