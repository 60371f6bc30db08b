/*
 * Stand-in for com.missiondata.fileupload.MonitoredDiskFileItemFactory of the missiondata
 * upload-progress library (no registry serves it). It hands on to commons-fileupload's
 * DiskFileItemFactory and reports the bytes read into each item to the listener as they are written.
 */
package com.missiondata.fileupload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class MonitoredDiskFileItemFactory extends DiskFileItemFactory {
    private final OutputStreamListener listener;

    public MonitoredDiskFileItemFactory(OutputStreamListener listener) {
        this.listener = listener;
    }

    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
        DiskFileItem item = new DiskFileItem(fieldName, contentType, isFormField, fileName, getSizeThreshold(), getRepository()) {
            private OutputStream monitored;

            public OutputStream getOutputStream() throws IOException {
                if (monitored == null)
                    monitored = new FilterOutputStream(super.getOutputStream()) {
                        public void write(int b) throws IOException {
                            out.write(b);
                            listener.bytesRead(1);
                        }

                        public void write(byte[] b, int off, int len) throws IOException {
                            out.write(b, off, len);
                            listener.bytesRead(len);
                        }
                    };
                return monitored;
            }
        };
        item.setDefaultCharset(getDefaultCharset());
        return item;
    }
}
