/*
 * Writes collected statistics to the log instead of a database. Each call container of each item
 * becomes one tab-separated line, in the same field order as the database rows but without the id
 * and hash columns. After all lines are written, a summary of the item count is logged.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.monitor.stat.IStatPersistent;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatItemContainter;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * StatPersistent的日志实现
 * 将统计出来的数据以制表符分隔的形式输出到日志
 */
public class StatPersistentLog4jImpl implements IStatPersistent {
    private static transient Log log = LogFactory
            .getLog(StatPersistentLog4jImpl.class);
    /**
     * @see com.ai.appframe2.monitor.stat.IStatPersistent#save(StatItem[])
     */
    public void save(StatItem[] items) {
        // Nothing here touches a database, so a failure in a getter stops the loop and propagates
        // to the caller.
        StatItem item = null;
        StatItemContainter[] cs = null;
        int point = 0;
        for (int i = 0; i < items.length; i++) {
            item = items[i];
            cs = item.getCalls();
            for (point = 0; point < cs.length; point++) {
                StringBuffer sb = new StringBuffer();
                // The server id comes from AIRootConfig for this process rather than from the
                // item, so every line carries the local server's id.
                sb.append(AIRootConfig.getInstance().getUniqueServerId())
                        .append("\t");
                sb.append(item.getType()).append("\t");
                sb.append(item.getName()).append("\t");
                sb.append(new Timestamp(item.getStartTime())).append("\t");
                sb.append(new Timestamp(item.getEndTime())).append("\t");
                sb.append(cs[point].getParent()).append("\t");
                sb.append(cs[point].getFetNum()).append("\t");
                sb.append(cs[point].getSucessNum()).append("\t");
                sb.append(cs[point].getFailNum()).append("\t");
                sb.append(cs[point].getSpendTime()).append("\t");
                sb.append(cs[point].getBeyondNum()).append("\t");
                sb.append(cs[point].getMinTime()).append("\t");
                // Every field, including the last, is followed by a tab, so each line ends with a
                // trailing tab.
                sb.append(cs[point].getMaxTime()).append("\t");
                // Rows are written at error level, so they appear whenever error logging is
                // enabled for this class.
                log.error(sb.toString());
            }
        }
        // The count is items.length, so it counts items, not the number of lines written above.
        if (log.isInfoEnabled()) {
            log.info("The total number of persistent statistical data is ："
                    + items.length);
        }
    }
}
