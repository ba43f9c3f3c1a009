/*
 * Callback that reports a finished download's file path or an error.
 */
package com.quarotia.ts.net;

/**
 * @ClassName:DownloadListener
 * @Description:下载监听
 */
public interface DownloadListener {
    void downloadSuccess(String path);
    void downloadError(String error);
}
