/*
 * Callbacks for one DownloadTask's life: its start, its progress, its finish and any error.
 */
package com.calbevex.common.download;

public interface DownloadTaskListener {
	void onStart(DownloadTask task);

	void onProgress(DownloadTask task, int progress);

	void onFinished(DownloadTask task);

	void onError(DownloadTask task, Exception e);
}
