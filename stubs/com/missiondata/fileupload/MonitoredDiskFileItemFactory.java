/*
 * Stand-in for com.missiondata.fileupload.MonitoredDiskFileItemFactory of the missiondata
 * upload-progress library (no registry serves it). It hands on to commons-fileupload's
 * DiskFileItemFactory and, set as the upload's progress listener, reports to the listener the
 * bytes read from the request as they are read.
 */
package com.missiondata.fileupload;

import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class MonitoredDiskFileItemFactory extends DiskFileItemFactory implements ProgressListener {
    private final OutputStreamListener listener;
    private long reported;

    public MonitoredDiskFileItemFactory(OutputStreamListener listener) {
        this.listener = listener;
    }

    public void update(long bytesRead, long contentLength, int items) {
        listener.bytesRead((int) (bytesRead - reported));
        reported = bytesRead;
    }
}
