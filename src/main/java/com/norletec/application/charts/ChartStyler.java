/*
 * Sets up a Highcharts view as a stacked column chart of spending, with one series per
 * SpendingStatistics entry. applyOptions builds a single HIOptions with empty titles and labels,
 * no export menu, credits or legend, and an x-axis of type datetime carrying the given categories.
 * It also sets comma thousands separators and two-decimal white tooltips. It adds one coloured
 * column series per entry and then sets the options on the view.
 */
package com.norletec.application.charts;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.SpendingStatistics;
import com.highsoft.highcharts.Common.HIChartsClasses.HIColumn;
import com.highsoft.highcharts.Common.HIChartsClasses.HICredits;
import com.highsoft.highcharts.Common.HIChartsClasses.HIExporting;
import com.highsoft.highcharts.Common.HIChartsClasses.HIItemStyle;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabel;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HILang;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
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

public class ChartStyler {

	/**
	 * This empty string is used for the title, subtitle, axis titles and x-axis label text.
	 */
	String blankText = "";

	public void applyOptions(HIChartView chartToBind,ArrayList<SpendingStatistics> spendingStatistics, ArrayList<String> categories) {

		// define API modules usage
		chartToBind.plugins = new ArrayList<>(Arrays.asList("drilldown"));

		//HIOptions global
		HIOptions globalItem = new HIOptions();

		//Chart title
		HITitle title = new HITitle();
		title.setText(blankText);
		globalItem.setTitle(title);

		//Chart sub-title
		HISubtitle subtitle = new HISubtitle();
		subtitle.setText(blankText);
		globalItem.setSubtitle(subtitle);

		//Disable the exporting menu
		HIExporting exporting = new HIExporting();
		exporting.setEnabled(false);
		globalItem.setExporting(exporting);

		// Y-Axis
		HIYAxis yaxis = new HIYAxis();
		yaxis.setTitle(new HITitle());
		yaxis.getTitle().setText(blankText);
		// Highcharts takes a list of axes, so the single axis is wrapped in a one-element list.
		globalItem.setYAxis(new ArrayList<>(Collections.singletonList(yaxis)));

		// X-Axis
		HIXAxis xaxis = new HIXAxis();
		xaxis.setType("datetime");
		xaxis.setTitle(new HITitle());
		xaxis.getTitle().setText(blankText);
		xaxis.setLabels(new HILabels());
		xaxis.getLabels().setText(blankText);
		xaxis.getLabels().setEnabled(true);
		// Each category labels the data point at the same index in every series.
		xaxis.setCategories(categories);
		globalItem.setXAxis(new ArrayList<>(Collections.singletonList(xaxis)));

		//Thousands separator
		chartToBind.lang = new HILang();
		chartToBind.lang.setThousandsSep(",");

		//Chart tool tip
		HITooltip tooltip = new HITooltip();
		tooltip.setBackgroundColor(HIColor.initWithRGB(255, 255, 255));
		// Tooltip values always show two decimals, so 1234.5 appears as 1,234.50 with the comma
		// separator set above.
		tooltip.setValueDecimals(2);
		globalItem.setTooltip(tooltip);

		//global Legends
		HILegend  legenditem = new HILegend();
		legenditem.setLayout("horizontal");
		legenditem.setAlign("left");
		legenditem.setVerticalAlign("bottom");
		HIItemStyle itemStyle = new HIItemStyle();
		itemStyle.setFontSize("10px");
		itemStyle.setFontWeight("regular");
		legenditem.setItemStyle(itemStyle);
		legenditem.setEnabled(false);//disable legend for column plot
		globalItem.setLegend(legenditem);

		//Hide the highcharts.com credits
		HICredits creditsval = new HICredits();
		creditsval.setEnabled(false);
		globalItem.setCredits(creditsval);

		// Use column series from plot options
		HIPlotOptions  plotOptions = new HIPlotOptions();
		plotOptions.setSeries(new HISeries());
		plotOptions.getSeries().setLabel(new HILabel());
		plotOptions.setColumn(new HIColumn());
		plotOptions.getColumn().setStacking("normal"); //Mark the column chart as normal stacking

		//Set the column width
		plotOptions.getColumn().setPointWidth(40);
		globalItem.setPlotOptions(plotOptions);


		// Series
		ArrayList<HISeries> series = new ArrayList<>();
		ArrayList<HIColor> colors = new ArrayList<>();
		// With normal stacking, the values at the same index across all series form one stacked
		// column, and series follow the list order.
		for (int i = 0; i < spendingStatistics.size(); i++) {
			SpendingStatistics stats = spendingStatistics.get(i);
			HISeries item = new HIColumn();
			item.setName(stats.getCategoryName());
			item.setData(stats.getSpendings());

			// parseRgbString must return three comma-separated integers for red, green and blue;
			// for example, "12,200,34" splits into 12, 200 and 34. Fewer parts or non-numeric
			// parts throw out of applyOptions, since nothing here catches.
			String rgb[] = BankingUtils.parseRgbString(stats.getColor()).split(",");
			int redVal = Integer.parseInt(rgb[0]);
			int grnVal = Integer.parseInt(rgb[1]);
			int bluVal = Integer.parseInt(rgb[2]);
			HIColor hiColor = HIColor.initWithRGB(redVal, grnVal, bluVal);
			colors.add(hiColor);

			// Set custom color
			hiColor = HIColor.initWithRGB(redVal, grnVal, bluVal);
			item.setColor(hiColor);

			series.add(item);
		}

		// An empty statistics list produces a chart with no series.
		globalItem.setSeries(series);

		//add global item to chartToBind
		chartToBind.setOptions(globalItem);
	}
}
