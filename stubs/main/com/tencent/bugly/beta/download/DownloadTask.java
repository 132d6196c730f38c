// Stands in for Bugly's package download (this class takes the place of the real artifact's): a real download from the stand-in server.
package com.tencent.bugly.beta.download;

import java.io.File;

public class DownloadTask {
    public static final int INIT = 0;
    public static final int COMPLETE = 1;
    public static final int DOWNLOADING = 2;
    public static final int FAILED = 5;
    public final String url;
    public final File file;
    public volatile int status = INIT;
    public volatile long savedLength;
    public long totalLength;

    public DownloadTask(String url, File file, long totalLength) {
        this.url = url;
        this.file = file;
        this.totalLength = totalLength;
    }

    public int getStatus() {
        return status;
    }

    public long getSavedLength() {
        return savedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public File getSaveFile() {
        return file;
    }
}
