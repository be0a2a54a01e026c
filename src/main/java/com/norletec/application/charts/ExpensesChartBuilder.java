/*
 * Builds Highcharts column-chart settings for an HIChartView. Each public method assembles a fresh
 * HIOptions (chart type, hidden titles, axes, legend, plot options, tooltip, series) and passes it
 * to chartView.setOptions as its final step. buildExpensesChart makes one single-point series per
 * expense, each with its own color. It also installs a click handler that needs two clicks on the
 * same column before it opens a details activity. The category, subcategory and merchant methods
 * share one layout and differ only in which PortfolioBean list feeds their single series.
 * buildBrowserShareChart uses only hard-coded sample data with a drilldown, and selectedName is
 * the only state kept between calls.
 */
package com.norletec.application.charts;

import android.app.Activity;
import android.content.Intent;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.ExpensesDetailsActivity;
import com.norletec.application.model.AssetItem;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.model.PortfolioBean;
import com.norletec.application.model.Currency;
import com.norletec.application.model.Region;
import com.norletec.application.model.TransferResponse;
import com.norletec.application.utils.AppHelper;
import com.highsoft.highcharts.Common.HIChartsClasses.HIChart;
import com.highsoft.highcharts.Common.HIChartsClasses.HIColumn;
import com.highsoft.highcharts.Common.HIChartsClasses.HICredits;
import com.highsoft.highcharts.Common.HIChartsClasses.HIDataLabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HIDrilldown;
import com.highsoft.highcharts.Common.HIChartsClasses.HIEvents;
import com.highsoft.highcharts.Common.HIChartsClasses.HIExporting;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HILang;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HIPlotOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Common.HIChartsClasses.HIStyle;
import com.highsoft.highcharts.Common.HIChartsClasses.HISubtitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITooltip;
import com.highsoft.highcharts.Common.HIChartsClasses.HIXAxis;
import com.highsoft.highcharts.Common.HIChartsClasses.HIYAxis;
import com.highsoft.highcharts.Common.HIColor;
import com.highsoft.highcharts.Core.HIChartContext;
import com.highsoft.highcharts.Core.HIChartView;
import com.highsoft.highcharts.Core.HIConsumer;
import com.highsoft.highcharts.Core.HIFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ExpensesChartBuilder {
    /**
     * Holds the name from the most recent expenses-chart click. The click handler compares the
     * next click against it to decide whether to just select or to open details. It is an instance
     * field, so it survives later rebuilds made with the same builder.
     */
    String selectedName = "";

    /**
     * Draws one column per entry of enrollementBean.getExpenses(), in list order, with axis
     * labels, legend, credits, exporting and data labels all off. month and year play no part in
     * drawing; the click handler captures them and forwards them to the details activity. Each
     * amount must parse as a double and each color must convert to an "r,g,b" string. Otherwise
     * the loop throws and setOptions is never reached.
     */
    public void buildExpensesChart(final HIChartView chartView, final EnrollementBean enrollementBean, final Activity activity, final int month, final int year) {
        // Assigning a new list replaces any plugins already set on the view rather than adding to
        // them.
        chartView.plugins = new ArrayList<>(
                Arrays.asList("drilldown")
        );

        HIOptions options = new HIOptions();
        HIChart chart = new HIChart();
        chart.setType("column");
        options.setChart(chart);

        // Title and subtitle get explicit empty text so no heading appears above the bars.
        HITitle title = new HITitle();
        title.setText("");
        options.setTitle(title);

        HISubtitle subtitle = new HISubtitle();
        subtitle.setText("");
        options.setSubtitle(subtitle);

        HIExporting exporting = new HIExporting();
        exporting.setEnabled(false);
        options.setExporting(exporting);

        final HIXAxis xaxis = new HIXAxis();
        xaxis.setType("category");

        xaxis.setTitle(new HITitle());
        xaxis.getTitle().setText("");

        xaxis.setLabels(new HILabels());
        // With category labels, legend and data labels all hidden, the tooltip's {series.name} is
        // the only place an expense name shows on this chart.
        xaxis.getLabels().setEnabled(false);

        // The double-brace form creates an anonymous ArrayList subclass holding the one axis,
        // since the setter takes a list of axes.
        options.setXAxis(new ArrayList<HIXAxis>() {{
            add(xaxis);
        }});

        final HIYAxis yaxis = new HIYAxis();
        yaxis.setTitle(new HITitle());
        yaxis.getTitle().setText("");

        options.setYAxis(new ArrayList<HIYAxis>() {{
            add(yaxis);
        }});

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
        // Labels stay off here, while the portfolio charts below turn them on with a percentage
        // format.
        plotOptions.getSeries().getDataLabels().setEnabled(false);


        // plotOptions is attached here but changed again further down, where the click event is
        // set on its series options.
        options.setPlotOptions(plotOptions);

        HITooltip tooltip = new HITooltip();

        tooltip.setHeaderFormat("");
        // Prints the series name and the y value with a literal leading minus. With valueDecimals
        // of 2, a stored amount of 125.5 reads as -125.50. The table opened here is closed by the
        // footer format.
        tooltip.setPointFormat("<table><tr><td>{series.name}: </td><td style=\"text-align: right\"><b>-{point.y}</b></td></tr>");
        tooltip.setFooterFormat("</table>");

        // Needed so the table tags in the point and footer formats render as HTML instead of
        // showing as text.
        tooltip.setUseHTML(true);

        tooltip.setValueDecimals(2);
        tooltip.setBackgroundColor(HIColor.initWithRGB(255, 255, 255));

        options.setTooltip(tooltip);

        // series gets one HIColumn per expense, and colorsArr collects the same colors in the same
        // order for the chart palette.
        final ArrayList<HISeries> series = new ArrayList<>();
        final ArrayList<HIColor> colorsArr = new ArrayList<>();


        HILang lang = new HILang();
        // Makes number formatting group thousands with commas, for example 12345.5 becomes
        // 12,345.50 in the tooltip.
        lang.setThousandsSep(",");
        chartView.lang = lang;

        // An empty expenses list gives a chart with no series and an empty palette.
        for (int i = 0; i < enrollementBean.getExpenses().size(); i++) {

            final TransferResponse expensesBean = enrollementBean.getExpenses().get(i);

            final HIColumn column = new HIColumn();
            // The series name is what the click handler later reads as "name" and matches against
            // each expense name.
            column.setName(expensesBean.getName());
            column.setId(expensesBean.getId());

            ArrayList<Double> arr = new ArrayList<>();
            // Each column carries exactly one point, the parsed amount. A null or non-numeric
            // amount makes parseDouble throw.
            arr.add(Double.parseDouble(expensesBean.getAmount()));

            column.setData(arr);

            // Expects a comma-separated triple, for example "34,139,230" splits into r=34, g=139,
            // b=230. Spaces around a number make parseInt throw, and fewer than three parts make
            // the array index throw.
            String rgb = BankingUtils.toRgbString(expensesBean.getColor());

            String[] color = rgb.split(",");

            final int r = Integer.parseInt(color[0]);
            final int g = Integer.parseInt(color[1]);
            final int b = Integer.parseInt(color[2]);



            // The same color goes into the palette and onto the column itself, so each bar keeps
            // its expense color whatever its palette position.
            colorsArr.add(HIColor.initWithRGB(r,g,b));


            column.setColor(HIColor.initWithRGB(r,g,b));

            series.add(column);
        }


        // The event sits on the shared series options, so the handler runs for a click on any
        // series in the chart.
        HIEvents events = new HIEvents();
        plotOptions.getSeries().setEvents(events);
        plotOptions.getSeries().getEvents().setClick(new HIFunction(new HIConsumer<HIChartContext>() {
            @Override
            public void accept(HIChartContext context) {


                // The intent and an empty TransferResponse are created on every click, even when
                // this click only selects.
                Intent detailIntent = new Intent(activity, ExpensesDetailsActivity.class);

                TransferResponse transferResponse = new TransferResponse();

                String name = (String) context.getProperty("name");


                // The first click selects a column, a second click on the same column opens its details
                if(selectedName.equals(name)) {
                    // Takes the first expense whose name equals the clicked name. If none matches,
                    // transferResponse stays the empty instance made above and its getters fill
                    // the extras.
                    for (TransferResponse expensesBean : enrollementBean.getExpenses()) {
                        if(expensesBean.getName().equals(name)) {
                            selectedName = expensesBean.getId();
                            transferResponse = expensesBean;
                            break;
                        }
                    }

                    // Sends color, MCC id and name as separate extras plus the whole expense
                    // object, which putExtra must therefore accept as Serializable or Parcelable.
                    detailIntent.putExtra("MCC_COLOR", transferResponse.getColor());
                    detailIntent.putExtra("MCC_ID", transferResponse.getMccId());
                    detailIntent.putExtra("MCC_NAME", transferResponse.getName());
                    detailIntent.putExtra("ExpensesBean", transferResponse);
                    // These are the month and year passed to buildExpensesChart, captured when the
                    // chart was built.
                    detailIntent.putExtra("Month", month);
                    detailIntent.putExtra("Year", year);
                    // The result comes back to this activity's onActivityResult under request code
                    // 444, so that method must check the same code.
                    activity.startActivityForResult(detailIntent, 444);
                }
                else {
                    // A first click only records the name and opens nothing, so the user has to
                    // click the same column again.
                    selectedName = name;
                }

            }
        }, new String[] {"name", "y"}));


        // Palette and series are attached before setOptions, so the view receives fully populated
        // options including the click event.
        options.setColors(colorsArr);

        options.setSeries(series);

        chartView.setOptions(options);
    }

    /**
     * Builds a demo drilldown column chart from fixed percentage data. It has one top-level series
     * whose points name a drilldown series id, plus the list of those drilldown series. Credits
     * and exporting are left at the library defaults here.
     */
    public void buildBrowserShareChart(final HIChartView chartView) {

        chartView.plugins = new ArrayList<>(
                Arrays.asList("drilldown")
        );

        HIOptions options = new HIOptions();
        HIChart chart = new HIChart();
        chart.setType("column");
        options.setChart(chart);

        HITitle title = new HITitle();
        title.setText("Browser market shares. January, 2015 to May, 2015");
        options.setTitle(title);

        HISubtitle subtitle = new HISubtitle();
        subtitle.setText("Click the columns to view versions." +
                "'Source': <a href=\"http://netmarketshare.com\">netmarketshare.com</a>.");
        options.setSubtitle(subtitle);

        final HIXAxis xaxis = new HIXAxis();
        xaxis.setType("category");
        options.setXAxis(new ArrayList<HIXAxis>() {{
            add(xaxis);
        }});

        final HIYAxis yaxis = new HIYAxis();
        yaxis.setTitle(new HITitle());
        options.setYAxis(new ArrayList<HIYAxis>() {{
            add(yaxis);
        }});

        HILegend legend = new HILegend();
        legend.setEnabled(false);
        options.setLegend(legend);

        HIPlotOptions plotOptions = new HIPlotOptions();
        plotOptions.setSeries(new HISeries());
        plotOptions.getSeries().setBorderWidth(0);
        plotOptions.getSeries().setDataLabels(new HIDataLabels());
        plotOptions.getSeries().getDataLabels().setEnabled(true);
        // Labels use one decimal and the tooltip uses two, so y=56.33 shows as 56.3% on the bar
        // and 56.33% in the tooltip.
        plotOptions.getSeries().getDataLabels().setFormat("{point.y:.1f}%");
        options.setPlotOptions(plotOptions);

        HITooltip tooltip = new HITooltip();
        tooltip.setPointFormat("<b>{point.y:.2f}%</b>");
        options.setTooltip(tooltip);


        final HIColumn column = new HIColumn();
        column.setName("");
        // colorByPoint gives each top-level column its own palette color instead of one color for
        // the whole series.
        column.setColorByPoint(true);

        // Each point is a map of name, y and drilldown. The drilldown value must equal the id of a
        // series in the drilldown list below for a click to descend into it.
        Map<String, Object> internetExplorer = new HashMap<>();
        internetExplorer.put("name", "Microsoft Internet Explorer");
        internetExplorer.put("y", 56.33);
        internetExplorer.put("drilldown", "Microsoft Internet Explorer");

        Map<String, Object> chrome = new HashMap<>();
        chrome.put("name", "Chrome");
        chrome.put("y", 24.03);
        chrome.put("drilldown", "Chrome");

        Map<String, Object> firefox = new HashMap<>();
        firefox.put("name", "Firefox");
        firefox.put("y", 10.38);
        firefox.put("drilldown", "Firefox");

        Map<String, Object> safari = new HashMap<>();
        safari.put("name", "Safari");
        safari.put("y", 4.77);
        safari.put("drilldown", "Safari");

        Map<String, Object> opera = new HashMap<>();
        opera.put("name", "Opera");
        opera.put("y", 0.91);
        opera.put("drilldown", "Opera");

        Map<String, Object> others = new HashMap<>();
        others.put("name", "Proprietary or Undetectable");
        others.put("y", 0.2);
        // A null drilldown leaves this column with no drill-down target.
        others.put("drilldown", null);

        // Array order sets the left-to-right order of the columns.
        Map[] items = {internetExplorer, chrome, firefox, safari, opera, others};
        column.setData(new ArrayList<>(
                Arrays.asList(items)
        ));

        options.setSeries(new ArrayList<>(
                Arrays.asList(column)
        ));

        HIDrilldown drilldown = new HIDrilldown();

        // Drill-down points are given as [label, value] pairs, and this id is what the matching
        // top-level point's drilldown key refers to.
        HIColumn ieDrilldown = new HIColumn();
        ieDrilldown.setName("Microsoft Internet Explorer");
        ieDrilldown.setId("Microsoft Internet Explorer");
        ieDrilldown.setData(new ArrayList<>(
                Arrays.asList(new Object[][]{
                        new Object[]{"v11.0", 24.13},
                        new Object[]{"v8.0", 17.2},
                        new Object[]{"v9.0", 8.11},
                        new Object[]{"v10.0", 5.33},
                        new Object[]{"v6.0", 1.06},
                        new Object[]{"v7.0", 0.5}
                })
        ));

        HIColumn chromeDrillDown = new HIColumn();
        chromeDrillDown.setName("Chrome");
        chromeDrillDown.setId("Chrome");
        chromeDrillDown.setData(new ArrayList<>(
                Arrays.asList(new Object[][]{
                        new Object[]{"v41.0", 4.32},
                        new Object[]{"v42.0", 3.68},
                        new Object[]{"v39.0", 2.96},
                        new Object[]{"v36.0", 2.53},
                        new Object[]{"v43.0", 1.45},
                        new Object[]{"v31.0", 1.24},
                        new Object[]{"v35.0", 0.85},
                        new Object[]{"v38.0", 0.6},
                        new Object[]{"v32.0", 0.55},
                        new Object[]{"v37.0", 0.38},
                        new Object[]{"v33.0", 0.19},
                        new Object[]{"v34.0", 0.14},
                        new Object[]{"v30.0", 0.14},
                        new Object[]{"v40.0", 5},
                })
        ));

        HIColumn firefoxDrilldown = new HIColumn();
        firefoxDrilldown.setName("Firefox");
        firefoxDrilldown.setId("Firefox");
        firefoxDrilldown.setData(new ArrayList<>(
                Arrays.asList(new Object[][]{
                        new Object[]{"v35", 2.76},
                        new Object[]{"v36", 2.32},
                        new Object[]{"v37", 2.31},
                        new Object[]{"v34", 1.27},
                        new Object[]{"v38", 1.02},
                        new Object[]{"v31", 0.33},
                        new Object[]{"v33", 0.22},
                        new Object[]{"v32", 0.15}
                })
        ));

        HIColumn safariDrilldown = new HIColumn();
        safariDrilldown.setName("Safari");
        safariDrilldown.setId("Safari");
        safariDrilldown.setData(new ArrayList<>(
                Arrays.asList(new Object[][]{
                        new Object[]{"v8.0", 2.56},
                        new Object[]{"v7.1", 0.77},
                        new Object[]{"v5.1", 0.42},
                        new Object[]{"v5.0", 0.3},
                        new Object[]{"v6.1", 0.29},
                        new Object[]{"v7.0", 0.26},
                        new Object[]{"v6.2", 0.17}
                })));

        HIColumn operaDrilldown = new HIColumn();
        operaDrilldown.setName("Opera");
        operaDrilldown.setId("Opera");
        operaDrilldown.setData(new ArrayList<>(
                Arrays.asList(new Object[][]{
                        new Object[]{"v12.x", 0.34},
                        new Object[]{"v28", 0.24},
                        new Object[]{"v27", 0.17},
                        new Object[]{"v29", 0.16}
                })
        ));

        // Five series, one for each top-level point whose drilldown key is not null.
        drilldown.setSeries(new ArrayList<>(
                Arrays.asList(ieDrilldown, chromeDrillDown, firefoxDrilldown, safariDrilldown, operaDrilldown)
        ));
        options.setDrilldown(drilldown);

        chartView.setOptions(options);
    }

    /**
     * Charts portfolioBean.getAssetItems() as one series of map points, one per asset in list
     * order. It also writes a formatted amount back into each AssetItem, so calling it changes the
     * bean as well as the chart. Comma thousands separators are stripped from amounts before
     * parsing.
     */
    public void buildCategoryChart(final HIChartView chartView, PortfolioBean portfolioBean) {
        chartView.plugins = new ArrayList<>(
                Arrays.asList("drilldown")
        );

        HILang lang = new HILang();
        lang.setThousandsSep(",");
        chartView.lang = lang;

        HIOptions options = new HIOptions();

        HIChart chart = new HIChart();
        chart.setType("column");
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

        final HIXAxis xaxis = new HIXAxis();
        xaxis.setType("category");

        xaxis.setTitle(new HITitle());
        xaxis.getTitle().setText("");

        xaxis.setLabels(new HILabels());
        xaxis.getLabels().setEnabled(false);

        options.setXAxis(new ArrayList<HIXAxis>() {{
            add(xaxis);
        }});

        final HIYAxis yaxis = new HIYAxis();
        yaxis.setTitle(new HITitle());
        yaxis.getTitle().setText("");

        options.setYAxis(new ArrayList<HIYAxis>() {{
            add(yaxis);
        }});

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
        plotOptions.getSeries().getDataLabels().setEnabled(true);
        // Labels read point.percentage, which the loop below sets on each point from the bean's
        // percentage string. For example "12.5" is shown as 12.50%.
        plotOptions.getSeries().getDataLabels().setFormat("{point.percentage:.2f}%");
        // Black text with the outline style removed draws labels with no halo around the glyphs.
        plotOptions.getSeries().getDataLabels().setColor(HIColor.initWithRGB(0,0,0));

        HIColumn column = new HIColumn();
        // Limits each bar to a width of 40 pixels, however few points the series holds.
        column.setMaxPointWidth(40);

        plotOptions.setColumn(column);


        HIStyle style = new HIStyle();
        style.setTextOutline("none");
        style.setFontWeight("500");

        plotOptions.getSeries().getDataLabels().setStyle(style);

        options.setPlotOptions(plotOptions);

        HITooltip tooltip = new HITooltip();

        tooltip.setHeaderFormat("");
        // {point.y:,.2f} uses the lang thousands separator and two decimals, for example
        // 1234567.891 shows as 1,234,567.89.
        tooltip.setPointFormat("<table><tr><td>{point.name}: </td><td style=\"text-align: right\"><b>{point.y:,.2f}</b></td></tr>");
        tooltip.setFooterFormat("</table>");

        tooltip.setUseHTML(true);

        tooltip.setValueDecimals(2);
        tooltip.setBackgroundColor(HIColor.initWithRGB(255, 255, 255));

        options.setTooltip(tooltip);

        final ArrayList<HISeries> series = new ArrayList<>();

        // One HISeries holds every asset as a point. Colors come from each point's color key, and
        // this method never calls setColors.
        HISeries dataSeries = new HISeries();
        ArrayList<Map<String, Object>> dataList = new ArrayList<>();

        for (int i = 0; i < portfolioBean.getAssetItems().size(); i++) {

            final AssetItem assetItem = portfolioBean.getAssetItems().get(i);

            Map<String, Object> data = new HashMap<>();
            data.put("name",assetItem.getName());

            // Rounds down to two decimals for the stored display value. "1,234.567" becomes
            // 1234.567, times 100 is 123456.7, floor gives 123456, and divided by 100 gives
            // 1234.56. Negatives floor away from zero, so -1.234 becomes -1.24.
            double flooredAmount =  Math.floor(Double.valueOf(Double.parseDouble(assetItem.getAmount().replace(",",""))) * 100.0) / 100.0;
            assetItem.setFormattedAmount(AppHelper.formatAmount("" +flooredAmount));

            // y keeps the full unfloored amount, so bar height and tooltip use the exact value and
            // only the stored formatted amount is floored.
            data.put("y",Double.parseDouble(assetItem.getAmount().replace(",","")));
            // Passes the color through unconverted, unlike the expenses chart, which splits it
            // into RGB components.
            data.put("color", assetItem.getColor());
            // A null or non-numeric percentage string makes parseDouble throw, and the chart is
            // then never set.
            data.put("percentage",Double.parseDouble(assetItem.getPercentage()));

            dataList.add(data);

        }

        dataSeries.setData(dataList);

        series.add(dataSeries);

        HIEvents events = new HIEvents();
        plotOptions.getSeries().setEvents(events);
        // The handler body is empty, so clicking a bar runs no app code.
        plotOptions.getSeries().getEvents().setClick(new HIFunction(new HIConsumer<HIChartContext>() {
            @Override
            public void accept(HIChartContext context) {
            }
        }, new String[] {"name", "y"}));


        options.setSeries(series);

        chartView.setOptions(options);
    }

    /**
     * Same layout and formatting as buildCategoryChart, but the points come from
     * portfolioBean.getCurrencies() and are named by getCurrency(). A floored, formatted amount is
     * again written back into each Currency.
     */
    public void buildSubcategoryChart(final HIChartView chartView, PortfolioBean portfolioBean) {
        chartView.plugins = new ArrayList<>(
                Arrays.asList("drilldown")
        );

        HIOptions options = new HIOptions();
        HIChart chart = new HIChart();
        chart.setType("column");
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


        final HIXAxis xaxis = new HIXAxis();
        xaxis.setType("category");

        xaxis.setTitle(new HITitle());
        xaxis.getTitle().setText("");

        xaxis.setLabels(new HILabels());
        xaxis.getLabels().setEnabled(false);

        options.setXAxis(new ArrayList<HIXAxis>() {{
            add(xaxis);
        }});

        final HIYAxis yaxis = new HIYAxis();
        yaxis.setTitle(new HITitle());
        yaxis.getTitle().setText("");

        options.setYAxis(new ArrayList<HIYAxis>() {{
            add(yaxis);
        }});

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
        plotOptions.getSeries().getDataLabels().setEnabled(true);
        plotOptions.getSeries().getDataLabels().setFormat("{point.percentage:.2f}%");
        plotOptions.getSeries().getDataLabels().setColor(HIColor.initWithRGB(0,0,0));

        HIColumn column = new HIColumn();
        column.setMaxPointWidth(40);

        plotOptions.setColumn(column);


        HIStyle style = new HIStyle();
        style.setTextOutline("none");
        style.setFontWeight("500");

        plotOptions.getSeries().getDataLabels().setStyle(style);

        options.setPlotOptions(plotOptions);

        HITooltip tooltip = new HITooltip();

        tooltip.setHeaderFormat("");
        tooltip.setPointFormat("<table><tr><td>{point.name}: </td><td style=\"text-align: right\"><b>{point.y:,.2f}</b></td></tr>");
        tooltip.setFooterFormat("</table>");

        tooltip.setUseHTML(true);

        tooltip.setValueDecimals(2);
        tooltip.setBackgroundColor(HIColor.initWithRGB(255, 255, 255));

        options.setTooltip(tooltip);

        final ArrayList<HISeries> series = new ArrayList<>();
        final ArrayList<HIColor> colorsArr = new ArrayList<>();


        HILang lang = new HILang();
        lang.setThousandsSep(",");
        chartView.lang = lang;

        HISeries dataSeries = new HISeries();
        ArrayList<Map<String, Object>> dataList = new ArrayList<>();

        for (int i = 0; i < portfolioBean.getCurrencies().size(); i++) {

            final Currency currency = portfolioBean.getCurrencies().get(i);

            Map<String, Object> data = new HashMap<>();
            data.put("name",currency.getCurrency());

            // Same floor-to-two-decimals step as the category chart, for example 10.019 becomes
            // 10.01 before formatting.
            double flooredAmount =  Math.floor(Double.valueOf(Double.parseDouble(currency.getAmount().replace(",",""))) * 100.0) / 100.0;
            currency.setFormattedAmount(AppHelper.formatAmount("" +flooredAmount));

            // The bar height again uses the unfloored amount.
            data.put("y",Double.parseDouble(currency.getAmount().replace(",","")));
            data.put("color", currency.getColor());
            data.put("percentage",Double.parseDouble(currency.getPercentage()));

            dataList.add(data);

        }

        dataSeries.setData(dataList);

        series.add(dataSeries);

        HIEvents events = new HIEvents();
        plotOptions.getSeries().setEvents(events);
        // As in the other portfolio charts, the click handler does nothing.
        plotOptions.getSeries().getEvents().setClick(new HIFunction(new HIConsumer<HIChartContext>() {
            @Override
            public void accept(HIChartContext context) {
            }
        }, new String[] {"name", "y"}));


        options.setColors(colorsArr);

        options.setSeries(series);

        chartView.setOptions(options);
    }

    /**
     * Same as buildSubcategoryChart except that points come from portfolioBean.getRegions(), each
     * labelled with getLabel(), and each Region gets a formatted amount written back.
     */
    public void buildMerchantChart(final HIChartView chartView, PortfolioBean portfolioBean) {
        chartView.plugins = new ArrayList<>(
                Arrays.asList("drilldown")
        );

        HIOptions options = new HIOptions();
        HIChart chart = new HIChart();
        chart.setType("column");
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


        final HIXAxis xaxis = new HIXAxis();
        xaxis.setType("category");

        xaxis.setTitle(new HITitle());
        xaxis.getTitle().setText("");

        xaxis.setLabels(new HILabels());
        xaxis.getLabels().setEnabled(false);

        options.setXAxis(new ArrayList<HIXAxis>() {{
            add(xaxis);
        }});

        final HIYAxis yaxis = new HIYAxis();
        yaxis.setTitle(new HITitle());
        yaxis.getTitle().setText("");

        options.setYAxis(new ArrayList<HIYAxis>() {{
            add(yaxis);
        }});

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
        plotOptions.getSeries().getDataLabels().setEnabled(true);
        plotOptions.getSeries().getDataLabels().setFormat("{point.percentage:.2f}%");
        plotOptions.getSeries().getDataLabels().setColor(HIColor.initWithRGB(0,0,0));

        HIColumn column = new HIColumn();
        column.setMaxPointWidth(40);

        plotOptions.setColumn(column);


        HIStyle style = new HIStyle();
        style.setTextOutline("none");
        style.setFontWeight("500");

        plotOptions.getSeries().getDataLabels().setStyle(style);

        options.setPlotOptions(plotOptions);

        HITooltip tooltip = new HITooltip();

        tooltip.setHeaderFormat("");
        tooltip.setPointFormat("<table><tr><td>{point.name}: </td><td style=\"text-align: right\"><b>{point.y:,.2f}</b></td></tr>");
        tooltip.setFooterFormat("</table>");

        tooltip.setUseHTML(true);

        tooltip.setValueDecimals(2);
        tooltip.setBackgroundColor(HIColor.initWithRGB(255, 255, 255));

        options.setTooltip(tooltip);

        final ArrayList<HISeries> series = new ArrayList<>();
        final ArrayList<HIColor> colorsArr = new ArrayList<>();


        HILang lang = new HILang();
        lang.setThousandsSep(",");
        chartView.lang = lang;

        HISeries dataSeries = new HISeries();
        ArrayList<Map<String, Object>> dataList = new ArrayList<>();

        for (int i = 0; i < portfolioBean.getRegions().size(); i++) {

            final Region region = portfolioBean.getRegions().get(i);

            Map<String, Object> data = new HashMap<>();
            data.put("name",region.getLabel());

            // Floors the region amount to two decimals for its stored display value, for example
            // 99.999 becomes 99.99.
            double flooredAmount =  Math.floor(Double.valueOf(Double.parseDouble(region.getAmount().replace(",",""))) * 100.0) / 100.0;
            region.setFormattedAmount(AppHelper.formatAmount("" +flooredAmount));

            // The exact parsed amount, not the floored one, sets the bar height and tooltip value.
            data.put("y",Double.parseDouble(region.getAmount().replace(",","")));
            data.put("color", region.getColor());
            data.put("percentage",Double.parseDouble(region.getPercentage()));

            dataList.add(data);

        }

        dataSeries.setData(dataList);

        series.add(dataSeries);

        HIEvents events = new HIEvents();
        plotOptions.getSeries().setEvents(events);
        plotOptions.getSeries().getEvents().setClick(new HIFunction(new HIConsumer<HIChartContext>() {
            @Override
            public void accept(HIChartContext context) {
            }
        }, new String[] {"name", "y"}));


        options.setColors(colorsArr);

        options.setSeries(series);

        // setOptions is the last call, after the click event and series are in place.
        chartView.setOptions(options);
    }
}
