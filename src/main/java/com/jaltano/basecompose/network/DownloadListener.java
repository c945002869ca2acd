/*
 * Callbacks for one download: the total length, progress, the saved path, or a failure.
 */
package com.jaltano.basecompose.network;

public interface DownloadListener {
    void start(long totalLength);

    void loading(int progress);

    void complete(String path);

    void fail(int code, String msg);
}
