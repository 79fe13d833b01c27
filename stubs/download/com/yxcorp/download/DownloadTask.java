// Stand-in for the outside download library's task class, which no package registry serves.
package com.yxcorp.download;

import java.io.File;

/**
 * One download: the URL, the file it is saved to, and how many bytes have arrived so far.
 */
public class DownloadTask {
  private final String url;
  private final String targetFilePath;
  private volatile int soFarBytes;

  /** The target file is the destination file name of the request inside dir. */
  public DownloadTask(DownloadRequest request, File dir) {
    this.url = request.url;
    this.targetFilePath = new File(dir, request.destinationFileName).getPath();
  }

  public String getUrl() {
    return url;
  }

  public String getTargetFilePath() {
    return targetFilePath;
  }

  public int getSmallFileSoFarBytes() {
    return soFarBytes;
  }

  void addSoFarBytes(int n) {
    soFarBytes += n;
  }

  /** What to download and under which file name. */
  public static class DownloadRequest {
    private final String url;
    private String destinationFileName;

    public DownloadRequest(String url) {
      this.url = url;
    }

    public void setDestinationFileName(String destinationFileName) {
      this.destinationFileName = destinationFileName;
    }
  }
}
