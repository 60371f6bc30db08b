/*
 * Stand-in for com.missiondata.fileupload.OutputStreamListener of the missiondata upload-progress
 * library (no registry serves it): told of each block of bytes the upload reads from the request.
 */
package com.missiondata.fileupload;

public interface OutputStreamListener {
    public void bytesRead(int bytesRead);
}
