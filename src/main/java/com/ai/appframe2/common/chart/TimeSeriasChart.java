/*
 * Collects named time series and renders them through JFreeChart as one PNG line chart on a white
 * background. Lines must be added before draw. Each call to draw builds a new chart from the
 * current dataset, so the same object can be drawn more than once, or again after more lines are
 * added.
 */
package com.ai.appframe2.common.chart;

import java.awt.Color;
import java.io.OutputStream;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * A line chart over time: each added line is a series of values at their times, drawn as a PNG.
 */
public class TimeSeriasChart {
	private String title;
	private String xAxisLabel;
	private String yAxisLabel;
	private TimeSeriesCollection dataset = new TimeSeriesCollection();

	public TimeSeriasChart(String aTitle, String aXAxisLabel, String aYAxisLabel) {
		title = aTitle;
		xAxisLabel = aXAxisLabel;
		yAxisLabel = aYAxisLabel;
	}

	public void addLine(String aName, Date[] aTimes, long[] aValues) {
		TimeSeries series = new TimeSeries(aName);
		// aValues must be at least as long as aTimes; a repeated time replaces the earlier point
		// through addOrUpdate instead of adding a second one.
		for (int i = 0; i < aTimes.length; i++)
			series.addOrUpdate(new FixedMillisecond(aTimes[i]), aValues[i]);
		dataset.addSeries(series);
	}

	public void addLine(String aName, Date[] aTimes, double[] aValues) {
		TimeSeries series = new TimeSeries(aName);
		for (int i = 0; i < aTimes.length; i++)
			series.addOrUpdate(new FixedMillisecond(aTimes[i]), aValues[i]);
		dataset.addSeries(series);
	}

	/** Writes the chart as a PNG of the given size. */
	public void draw(OutputStream aOut, int aWidth, int aHeight) throws Exception {
		// The three flags turn the legend and tooltips on and URLs off.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(title, xAxisLabel, yAxisLabel, dataset, true, true, false);
		chart.setBackgroundPaint(Color.WHITE);
		ChartUtilities.writeChartAsPNG(aOut, chart, aWidth, aHeight);
	}
}
