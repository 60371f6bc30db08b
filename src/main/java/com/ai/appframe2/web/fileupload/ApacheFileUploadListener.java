/*
 * Tracks the progress of one upload. The listener creates a FileUploadStats sized to the whole
 * request and adds each reported count of bytes to it. The stats object can be read on its own for
 * bytes read, total size and elapsed seconds.
 */
package com.ai.appframe2.web.fileupload;

import com.missiondata.fileupload.OutputStreamListener;

import java.io.Serializable;

/**
 * 监听一次上传：MonitoredDiskFileItemFactory把读入的字节数报给它，
 * 状态(FileUploadStats)放在session中，供doQueryStatus查询进度
 */
public class ApacheFileUploadListener implements OutputStreamListener {

    private FileUploadStats fileUploadStats;

    /**
     * @param contentLength 整个请求的字节数
     */
    public ApacheFileUploadListener(int contentLength) {
        fileUploadStats = new FileUploadStats(contentLength);
    }

    public void bytesRead(int bytesRead) {
        // Adds to the running total; bytesRead is volatile, so a thread polling getBytesRead sees
        // the latest count.
        fileUploadStats.bytesRead += bytesRead;
    }

    public FileUploadStats getFileUploadStats() {
        return fileUploadStats;
    }

    /**
     * 上传状态：已读字节数、总字节数、已用时间
     */
    public static class FileUploadStats implements Serializable {
        private final long totalSize;
        /**
         * Taken when the stats object is built, which is when the listener is constructed.
         */
        private final long startTime = System.currentTimeMillis();
        private volatile long bytesRead = 0;

        public FileUploadStats(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getBytesRead() {
            return bytesRead;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public long getElapsedTimeInSeconds() {
            // Whole seconds, truncated: 2999 ms elapsed gives 2.
            return (System.currentTimeMillis() - startTime) / 1000;
        }
    }
}
