package com.ai.monitor.stat;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.chart.TimeSeriasChart;
import com.ai.appframe2.monitor.stat.IStatManagerFactoryRemote;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Reads statistics through RMIStatManagerFactory, which uses the local factory for a blank URL,
 * and writes a chart to the given stream.
 */
public class RMIStatManager{
	private static transient Log log = LogFactory.getLog(RMIStatManager.class);
	/**
     * Use remote StatMgrFactory to get the specified StatItem and draw a graph.
     * @param url RMI URL of the remote machine, for example, 203.0.113.10:35284
     * If it is empty, the local machine will be accessed
     * @param names: The specified names of the statMgr that needs to draw
     * @param dataTypes The specified data types of the indicators that need to draw, support multiple types at the same time, see StatItem for details
     * @param numItem: The number of statItems recently needed to paint
     * @param title: The title of the graph
     * @param width Graph width (pixels)
     * @param height Graphic height (pixels)
     * @param out Output stream
	 */
	public static void drawStatPicture(OutputStream out, String url, String[] names, String[] dataTypes, int numItem, String title, int width, int height) throws Exception {
		// A null or blank url gives the local factory; any other url opens a remote connection.
		IStatManagerFactoryRemote rmiFactory = RMIStatManagerFactory.getInstance(url);
		// All items are fetched before drawing starts, so a failure on any name throws before
		// anything is written to out.
		Object[] list=new Object[names.length];
        for(int i=0;i<names.length;i++){
            list[i] = rmiFactory.getLastStatItems(names[i], numItem);
        }
		String xAxisLabel ="";
		String yAxisLabel ="";
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i=0;i<names.length;i++) {
			StatItem[] items = (StatItem[])list[i];
			// A name with no items adds no series and leaves the axis label as set by an earlier
			// name.
			if (items.length>0){
                String timeInfo=AppframeLocaleFactory.getResource("com.ai.monitor.stat.time_item");
                // The label is overwritten for each name that has items, so the range shown is the
                // first to last start time of the last such name.
                xAxisLabel=timeInfo+"【"+
                        DataType.transferToString(new Date(items[0].getStartTime()),"Time")+
                        "--"+
                        DataType.transferToString(new Date(items[items.length-1].getStartTime()),"Time")+ "】";
				for (int j=0; j<items.length; j++){
					// Categories are 1-based positions, not times, so series from different names
					// line up by index even when their times differ.
					String serialNumber=(j+1)+"";
					for (int k=0;k<dataTypes.length;k++){
						// Each series key is the name joined to the data type, for example "A" and
						// "fetnum" give "Afetnum"; matching of the type is case-insensitive.
						if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_FETNUM)){
							dataset.addValue(items[j].getTotal().getFetNum(), names[i]+dataTypes[k], serialNumber);
						}else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_EXENUM)){
							dataset.addValue(items[j].getTotal().getSucessNum()+items[j].getTotal().getFailNum(), names[i]+dataTypes[k], serialNumber);
						}else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_SUCESSNUM)){
							dataset.addValue(items[j].getTotal().getSucessNum(), names[i]+dataTypes[k], serialNumber);
						}else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_FAILNUM)){
							dataset.addValue(items[j].getTotal().getFailNum(), names[i]+dataTypes[k], serialNumber);
						}else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_AVGTIME)){
							// Average time is spend time over success plus fail count; with 0
							// executions it is plotted as 0.0 to avoid division by zero.
							if((items[j].getTotal().getSucessNum()+items[j].getTotal().getFailNum())>0){
								dataset.addValue(items[j].getTotal().getSpendTime()/(items[j].getTotal().getSucessNum()+items[j].getTotal().getFailNum()), names[i]+dataTypes[k], serialNumber);
							}else{
								dataset.addValue(0.0, names[i]+dataTypes[k], serialNumber);
							}
						}else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_MAXTIME)){
							dataset.addValue(items[j].getTotal().getMaxTime(), names[i]+dataTypes[k], serialNumber);
						}else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_MINTIME)){
							dataset.addValue(items[j].getTotal().getMinTime(), names[i]+dataTypes[k], serialNumber);
						}else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_BEYONDTIMENUM)){
							dataset.addValue(items[j].getTotal().getBeyondNum(), names[i]+dataTypes[k], serialNumber);
						}else{
							// An unknown type is only logged; other types for the same item are
							// still added.
							log.error("Unsupported data type："+dataTypes[k]);
						}
					}
				}
			}
		}
        // Line chart with legend and tooltips but no URLs.
        JFreeChart chart = ChartFactory.createLineChart(title, xAxisLabel, yAxisLabel, dataset, PlotOrientation.VERTICAL, true, true, false);
        chart.setBackgroundPaint(Color.WHITE);
        ChartUtilities.writeChartAsPNG(out, chart, width, height);
	}
    /**
     * Read data from multiple servers and indicators at the same time to draw pictures
     * @param url RMI URL array of the target server, for example, 203.0.113.10:35284
     * @param names: The specified statMgr names array that needs to be drawn
     * @param dataTypes data type array of the indicator that needs to be drawn, support multiple types at the same time, for details, please refer to StatItem
     * @param numItem: The number of statItems that need to be painted recently
     * @param title: Graph title
     * @param width Graph width (pixels)
     * @param height Graphic height (pixels)
     * @param out Output stream
     * @throws Exception
     */
    public static void drawMultiServerChart(OutputStream out,
                                            String[] url,
                                            String[] names,
                                            String[] dataTypes, int numItem,
                                            String title, int width,
                                            int height) throws
            Exception {
        // Unlike drawStatPicture, this uses a time axis: each point is placed at the item's end
        // time.
        String timeInfo = AppframeLocaleFactory.getResource(
                "com.ai.monitor.stat.time_item");
        TimeSeriasChart tsc = new TimeSeriasChart(title, timeInfo, "");
        for (int c = 0; c < url.length; c++) {
            IStatManagerFactoryRemote rmiFactory = RMIStatManagerFactory.
                    getInstance(url[c]);
            Object[] list = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                list[i] = rmiFactory.getLastStatItems(names[i], numItem);
            }
            for (int i = 0; i < names.length; i++) {
                StatItem[] items = (StatItem[]) list[i];
                // An empty result for a name adds no line for any of its data types.
                if (items.length > 0) {
                    for (int k = 0; k < dataTypes.length; k++) {
                        // Fresh arrays for each data type, because the chart is given them by
                        // reference for each line.
                        java.util.Date[] times = new java.util.Date[items.length];
                        double[] values = new double[items.length];
                        for (int j = 0; j < items.length; j++) {
                            times[j] = new java.util.Date(items[j].getEndTime());
                            if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_FETNUM)) {
                                values[j] = items[j].getTotal().getFetNum();
                            } else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_EXENUM)) {
                                values[j] =
                                        items[j].getTotal().getSucessNum() + items[j].getTotal().getFailNum();
                            } else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_SUCESSNUM)) {
                                values[j] = items[j].getTotal().getSucessNum();
                            } else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_FAILNUM)) {
                                values[j] = items[j].getTotal().getFailNum();
                            } else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_AVGTIME)) {
                                if ( (items[j].getTotal().getSucessNum() +
                                      items[j].getTotal().getFailNum()) > 0) {
                                    values[j] = items[j].getTotal().getSpendTime() /
                                            (items[j].getTotal().getSucessNum() +
                                             items[j].getTotal().getFailNum());
                                } else {
                                    values[j] = 0;
                                }
                            } else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_MAXTIME)) {
                                values[j] = items[j].getTotal().getMaxTime();
                            } else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_MINTIME)) {
                                values[j] = items[j].getTotal().getMinTime();
                            } else if (dataTypes[k].equalsIgnoreCase(StatItem.S_TYPE_BEYONDTIMENUM)) {
                                values[j] = items[j].getTotal().getBeyondNum();
                            } else {
                                // For an unknown type the value stays 0 for every point, and a
                                // line of zeros is still added.
                                log.error("Unsupported data type：" +
                                          dataTypes[k]);
                            }

                        }
                        String seriesName = "";
                        // A null or blank URL is labelled localhost; any "rmi://" prefix is
                        // removed from other URLs.
                        if (url[c] == null || url[c].trim().length() == 0){
                            seriesName="localhost::"+names[i] +
                                                dataTypes[k];
                        }else{
                            seriesName=(url[c].startsWith("rmi://") ? url[c].substring("rmi://".length()) : url[c]) +
                                                              ":" +
                                                              names[i] +
                                                              dataTypes[k];
                        }
                        tsc.addLine(seriesName, times,values);
                    }
                }
            }
        }
        tsc.draw(out,width,height);
    }
}
