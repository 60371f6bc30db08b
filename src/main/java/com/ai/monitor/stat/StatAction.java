/*
 * Web action endpoints for a statistics monitor. Each public method reads its request parameters,
 * then either calls a remote stat manager reached through the "rmiurl" parameter or reads stored
 * values from the database, and writes text, an image or chart markup to the response. Stat names
 * arrive as a brace list such as "{a},{b}". They are split on "},{" and stripped of the outer
 * braces before use. The class keeps no fields, so each call depends only on its own request.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.common.PowerChart;
import com.ai.appframe2.monitor.stat.IStatManagerFactoryRemote;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.stat.db.AppframeStatInfoDB;
import com.ai.monitor.stat.db.IAppframeStatValue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;

public class StatAction extends BaseAction {

    /**
     * Demonstrates the brace-list split: "{sssss},{ssssssss}" becomes "{sssss" and "ssssssss}", so
     * it prints 2.
     */
    public static void main(String[] args) {
        String[] statNames = "{sssss},{ssssssss}".split("\\},\\{");
        System.out.println(statNames.length);
    }

    /**
     * Sets a new collection period on the remote factory for every stat name in the request, then
     * echoes a localized confirmation that includes the escaped raw name list.
     */
    public void resetPeriod(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        response.setContentType("text/html; charset=GBK");
        String rmiUrl = request.getParameter("rmiurl");

        // 获取设定周期的 StatName
        String statName = HttpUtil.getAsString(request, "statname");
        // Splitting "{a},{b}" gives "{a" and "b}", so only the first element keeps a leading brace
        // and only the last keeps a trailing one. A single "{a}" stays one element, and the loop
        // below reduces it to "a".
        String[] statNames = statName.split("\\},\\{");

        // Strips at most one leading "{" and one trailing "}" from each element, so names
        // themselves must not start or end with a brace.
        for (int i = 0; i < statNames.length; i++) {
            if (statNames[i].startsWith("{")) {
                statNames[i] = statNames[i].substring(1);
            }
            if(statNames[i].endsWith("}")){
                statNames[i] = statNames[i].substring(0, statNames[i].length() - 1);
            }
        }
        // 获取需要重置的周期时长
        long period = HttpUtil.getAsLong(request, "period");
        RMIStatManagerFactory.getInstance(rmiUrl).getStatNames();
        // 获取远程Factory
        IStatManagerFactoryRemote remoteFactory = RMIStatManagerFactory
                .getInstance(rmiUrl);
        // 重置收集周期时长
        for (int i = 0; i < statNames.length; i++) {
            // The "period" parameter is read as seconds and passed on in milliseconds: period=30
            // sends 30000 for each name.
            remoteFactory.setPeriod(statNames[i], period * 1000);
        }
        String msg = AppframeLocaleFactory.getResource("com.ai.monitor.stat.survey_cycle_set");
        // The name list comes straight from the request, so it goes through escapeHtml before
        // being written into the HTML response.
        response.getWriter().write(msg + " of " + escapeHtml(statName) );
    }

    /**
     * Returns "" for null and otherwise copies the text, replacing the five characters < > & " '
     * with entities. For example, "{a<b}" becomes "{a&lt;b}".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 获取节点下的统计项名称
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    public void getStatNames(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Writes the remote node's stat names as one comma-joined line. The separator goes only
        // between elements, so an empty array writes an empty body.
        response.setContentType(HttpUtil.getHtmlContentType());
        String rmiUrl = request.getParameter("rmiurl");
        String[] statNames = RMIStatManagerFactory.getInstance(rmiUrl)
                .getStatNames();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < statNames.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append(statNames[i]);
        }
        response.getWriter().write(sb.toString());
    }

    /**
     * 生成统计项的图片，写入响应输出流
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    public void drawPicture(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Renders a picture of the named stats straight into the response stream, defaulting to an
        // 800x600 image with 20 fetched points.
        String subTitle = "";
        int width = 800;
        int height = 600;
        int fetchNum = 20;
        String rmiUrl = request.getParameter("rmiurl");
        String statName = HttpUtil.getAsString(request, "statname");
        String dataType = HttpUtil.getAsString(request, "datatype");
        if (request.getParameter("refresh") != null) {
            // The "refresh" value is copied unchanged into a Refresh header, so the browser
            // reloads the image at that interval.
            response.setHeader("Refresh", request.getParameter("refresh"));
        }
        String[] dataTypes = null;
        // A missing or blank datatype falls back to one localized total label. Otherwise "a,b"
        // yields two data types.
        if (dataType == null || dataType.trim().length() == 0) {
        	String summary = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.total_num");
        	dataTypes = new String[] {summary};
        } else {
            dataTypes = dataType.split(",");
        }
        String[] statNames = statName.split("\\},\\{");
        
        for (int i = 0; i < statNames.length; i++) {
            if (statNames[i].startsWith("{")) {
                statNames[i] = statNames[i].substring(1);
            }
            if(statNames[i].endsWith("}")){
                statNames[i] = statNames[i].substring(0, statNames[i].length() - 1);
            }
        }
        // Each size or count parameter replaces its default only when present. A present but
        // non-numeric value is left to HttpUtil.getAsInt.
        if (request.getParameter("width") != null) {
            width = HttpUtil.getAsInt(request, "width");
        }
        if (request.getParameter("height") != null) {
            height = HttpUtil.getAsInt(request, "height");
        }
        if (request.getParameter("fetchnum") != null) {
            fetchNum = HttpUtil.getAsInt(request, "fetchnum");
        }
        RMIStatManager.drawStatPicture(response.getOutputStream(), rmiUrl,
                statNames, dataTypes, fetchNum, subTitle, width, height);
    }

    /**
     * 利用Flash生成历史趋势图
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    public void createStatChart(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Builds a two-line trend chart of the stored maximum and minimum times for one server and
        // stat name hash over a time range. The chart data is XML, which PowerChart renders with
        // the MSSpline chart file at the given size.
        int width = 600;
        int height = 350;

        // 获取参数
        String serverId = HttpUtil.getAsString(request, "serverId");
        long nameHash = HttpUtil.getAsLong(request, "nameHash");
        String startTime = HttpUtil.getAsString(request, "startTime");
        String endTime = HttpUtil.getAsString(request, "endTime");

        // 对于图形的格式定义
        if (request.getParameter("refresh") != null) {
            response.setHeader("Refresh", request.getParameter("refresh"));
        }
        if (request.getParameter("width") != null) {
            width = HttpUtil.getAsInt(request, "width");
        }
        if (request.getParameter("height") != null) {
            height = HttpUtil.getAsInt(request, "height");
        }

        // 从数据库取数值
        IAppframeStatValue[] values = null;
        AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
        // Values come from the database singleton rather than over RMI. The nameHash must match
        // the hash stored when the values were saved.
        values = statService.getAppframeStateValue(serverId, nameHash, startTime,endTime);
        Element elementRoot = XmlUtil.createElement("chart", "");
        elementRoot.addAttribute("palette", "4");
        elementRoot.addAttribute("caption", "view");
        elementRoot.addAttribute("subcaption", "");
        elementRoot.addAttribute("xAxisName", "");
        elementRoot.addAttribute("yAxisMinValue", "");
        elementRoot.addAttribute("yAxisName", "");
        elementRoot.addAttribute("numberPrefix", "");
        elementRoot.addAttribute("showValues", "0");
        elementRoot.addAttribute("numdivlines", "4");
        elementRoot.addAttribute("lineThickness", "2");
        elementRoot.addAttribute("formatNumberScale", "1");
        elementRoot.addAttribute("decimals", "1");

        // The categories element holds the x-axis labels. Each dataset gets one set per category
        // in the same loop, keeping the three lists aligned by position.
        Element categories = elementRoot.addElement("categories");
        Element dataset = elementRoot.addElement("dataset");
        dataset.addAttribute("seriesName", "MaxTime");
        dataset.addAttribute("Color", "EF5DD2");
        dataset.addAttribute("anchorBorderColor", "EF5DD2");
        dataset.addAttribute("anchorBgColor", "EF5DD2");

        Element dataset2 = elementRoot.addElement("dataset");
        dataset2.addAttribute("seriesName", "MinTime");
        dataset2.addAttribute("Color", "EF5D");
        dataset2.addAttribute("anchorBorderColor", "EFD2");
        dataset2.addAttribute("anchorBgColor", "5DD2");

        int j = 0;
        String info = "";
        // 当取得的点超过200个的时候信息提示
        if (values.length > 200) {
            j = values.length - 200;
            info = AppframeLocaleFactory.getResource("com.ai.monitor.stat.data_load_warn");
        }
        // 只显示最后200个点
        for (int i = j; i < values.length; i++) {
            Element category = categories.addElement("category");
            // Labels use the index in the full result, so a capped chart starts at "50" rather
            // than "0".
            category.addAttribute("label", String.valueOf(i));

            Element set = dataset.addElement("set");
            set.addAttribute("value", String.valueOf(values[i].getMaxTime()));

            Element set2 = dataset2.addElement("set");
            set2.addAttribute("value", String.valueOf(values[i].getMinTime()));
        }
        String xmlData = XmlUtil.formatElement(elementRoot);

        PowerChart.createChart(request.getContextPath(),
                "/chart/Charts/MSSpline.swf", xmlData, width, height, info,
                response);
    }

    /**
     * 生成多服务器的统计图，写入响应输出流
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    public void drawMultiServerChart(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Works the same way as drawPicture, but draws one chart across several servers.
        String subTitle = "";
        int width = 800;
        int height = 600;
        int fetchNum = 20;
        String rmiUrl = request.getParameter("rmiurl");
        String statName = HttpUtil.getAsString(request, "statname");
        String dataType = HttpUtil.getAsString(request, "datatype");
        if (request.getParameter("refresh") != null) {
            response.setHeader("Refresh", request.getParameter("refresh"));
        }
        // 多个RMI地址以|分隔
        String[] rmiUrls = rmiUrl.split("\\|");

        String[] dataTypes = null;
        if (dataType == null || dataType.trim().length() == 0) {
        	String summary = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.total_num");
        	dataTypes = new String[] {summary};
        } else {
            dataTypes = dataType.split(",");
        }
        String[] statNames = statName.split("\\},\\{");
        for (int i = 0; i < statNames.length; i++) {
            if (statNames[i].startsWith("{")) {
                statNames[i] = statNames[i].substring(1);
            }
            if(statNames[i].endsWith("}")){
                statNames[i] = statNames[i].substring(0, statNames[i].length() - 1);
            }
        }
        if (request.getParameter("width") != null) {
            width = HttpUtil.getAsInt(request, "width");
        }
        if (request.getParameter("height") != null) {
            height = HttpUtil.getAsInt(request, "height");
        }
        if (request.getParameter("fetchnum") != null) {
            fetchNum = HttpUtil.getAsInt(request, "fetchnum");
        }
        RMIStatManager.drawMultiServerChart(response.getOutputStream(),
                rmiUrls, statNames, dataTypes, fetchNum, subTitle, width,
                height);

    }

}
