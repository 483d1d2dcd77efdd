/*
 * Downloads one URL over HTTP on its own thread into a temporary file. Once the whole body is
 * written, it renames that file onto the target path. Progress, completion and failure go to the
 * DownloadTaskListener given at construction. Progress is reported only when the server sends a
 * usable Content-Length, and any IOException or error status code ends the task through onError.
 */
package com.calbevex.common.download;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calbevex.common.download.exception.ServerErrorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends Thread {

	private Context context;

	private String url;
	private String filePath;
	private Bundle data;
	/**
	 * The body is written to this path first, so the target path appears only after the download
	 * completes.
	 */
	private String tempFilePath;
	private DownloadTaskListener downloadTaskListener;

	private boolean stop = false;

	/**
	 * Each read fills at most this many bytes, and each non-empty read triggers at most one
	 * progress report.
	 */
	private static final int BUFF_LENGTH = 1024 * 10;

	public DownloadTask(Context context, String url, String filePath, Bundle data,
			DownloadTaskListener downloadTaskListener) {
		super();
		this.context = context;
		this.url = url;
		this.filePath = filePath;
		this.data = data;
		this.downloadTaskListener = downloadTaskListener;
		// The temporary path is derived once, here. setFilePath does not update it.
		this.tempFilePath = filePath + ".tmp";
	}

	@Override
	public void run() {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			URL url = new URL(this.url);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// Both waits are capped at 45 seconds. A timeout surfaces as an IOException and
			// reaches onError.
			urlConnection.setConnectTimeout(45000);
			urlConnection.setReadTimeout(45000);
			urlConnection.setRequestProperty("User-Agent", "NetFox");

			// Any code of 400 or above ends the task with ServerErrorException, before any file or
			// directory is created.
			int responseCode = urlConnection.getResponseCode();
			Log.i("common-download", "response code=" + responseCode);
			if (responseCode >= 400) {
				downloadTaskListener.onError(this, new ServerErrorException());
				return;
			}

			// A value of -1 means the length is unknown, and it stays -1 when no Content-Length
			// header is found.
			int fileLength = -1;
			// The header scan goes by index, compares keys ignoring case, and stops at the first
			// Content-Length match.
			for (int i = 0; true; i++) {
				String key = urlConnection.getHeaderFieldKey(i);
				// Field 0 can be the status line, which has no key: the fields end where no value is left.
				if (urlConnection.getHeaderField(i) == null)
					break;
				if ("content-length".equalsIgnoreCase(key)) {
					String content_length = urlConnection.getHeaderField(key);
					fileLength = Integer.parseInt(content_length);
					break;
				}
			}
			Log.i("common-download", "file length:" + fileLength);
			File outputFile = new File(tempFilePath);
			File outputFileDir = outputFile.getParentFile();
			// Missing parent directories are created here so the FileOutputStream can open the
			// temporary file.
			if (!outputFileDir.exists()) {
				outputFileDir.mkdirs();
			}

			input = urlConnection.getInputStream();
			output = new FileOutputStream(outputFile);
			byte[] buffer = new byte[BUFF_LENGTH];
			int total = 0;
			int count;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = input.read(buffer)) > 0) {
				output.write(buffer, 0, count);
				total += count;
				// For example, 5120 bytes read of a fileLength of 20480 gives 0.25 × 100 = 25. The
				// float division keeps the result from truncating to 0 before the end.
				int progress = (int) (((float) total / fileLength) * 100);
				// Without a length from the server no share can be worked out, so none is reported.
				if (fileLength > 0)
					downloadTaskListener.onProgress(this, progress);
				Log.i("common-download", "progress:" + progress);
			}
			// Each stream is nulled after closing so the finally block does not close it a second
			// time.
			input.close();
			input = null;
			output.flush();
			output.close();
			output = null;
			// Only after this rename is onFinished reported, with the file at filePath.
			outputFile.renameTo(new File(filePath));
			Log.i("common-download", "finish:" + filePath);
			downloadTaskListener.onFinished(this);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			downloadTaskListener.onError(this, e);
		} catch (IOException e) {
			e.printStackTrace();
			downloadTaskListener.onError(this, e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Bundle getData() {
		return data;
	}

	public void setData(Bundle data) {
		this.data = data;
	}

	public DownloadTaskListener getDownloadTaskListener() {
		return downloadTaskListener;
	}

	public void setDownloadTaskListener(DownloadTaskListener downloadTaskListener) {
		this.downloadTaskListener = downloadTaskListener;
	}

	@Override
	public String toString() {
		// onStart logs this string when a task is received.
		return "DownloadTask [url=" + url + ", filePath=" + filePath + ", data=" + data
				+ ", downloadTaskListener=" + downloadTaskListener + "]";
	}
}
