/*
 * Runs downloads requested through start intents, one DownloadTask per intent, and reports each
 * task's start, progress, finish or error back to the caller through PendingIntents carried in
 * that intent. Callers build the start intent with buileIntent, and onStart reads the same extra
 * keys back. onStart wraps the PendingIntents in a listener and hands the task to a
 * DownloadManager shared by every request. When a task finishes or fails, the service stops itself
 * if the manager reports fewer than one running task. The service cannot be bound.
 */
package com.calbevex.common.download;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class DownloadService extends Service {

	/**
	 * buileIntent writes these keys and onStart reads them, so renaming a key on one side only
	 * would make onStart read null.
	 */
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_FILE_PATH = "file_path";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_ON_START_PENDING_INTENT = "on_start_pending_intent";
	public static final String EXTRA_ON_PROGRESS_PENDING_INTENT = "on_progress_pending_intent";
	public static final String EXTRA_ON_FINISHED_PENDING_INTENT = "on_finished_pending_intent";
	public static final String EXTRA_ON_ERROR_PENDING_INTENT = "on_error_pending_intent";
	/** The percentage done, put into the intent that the progress pending intent sends. */
	public static final String EXTRA_PROGRESS = "progress";

	/**
	 * There is one manager for the life of the service, and every received task is added to it.
	 * Its running-task count decides when the service stops.
	 */
	private DownloadManager downloadManager = new DownloadManager();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service is reached only through start intents.
		return null;
	}

	/**
	 * Builds the explicit start intent. Any PendingIntent may be null, and onStart then skips that
	 * event.
	 */
	public static Intent buileIntent(Context context, String url, String filePath, Bundle data,
			PendingIntent onStartPendingIntent, PendingIntent onProgressPendingIntent,
			PendingIntent onFinishedPendingIntent, PendingIntent onErrorPendingIntent) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_FILE_PATH, filePath);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_ON_START_PENDING_INTENT, onStartPendingIntent);
		intent.putExtra(EXTRA_ON_PROGRESS_PENDING_INTENT, onProgressPendingIntent);
		intent.putExtra(EXTRA_ON_FINISHED_PENDING_INTENT, onFinishedPendingIntent);
		intent.putExtra(EXTRA_ON_ERROR_PENDING_INTENT, onErrorPendingIntent);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent is ignored, so no task is created for it.
		if (intent != null) {
			String url = intent.getStringExtra(EXTRA_URL);
			String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
			Bundle data = intent.getBundleExtra(EXTRA_DATA);

			// These are final because the anonymous listener below captures them.
			final PendingIntent onStartPendingIntent = (PendingIntent) intent
					.getParcelableExtra(EXTRA_ON_START_PENDING_INTENT);
			final PendingIntent onProgressPendingIntent = (PendingIntent) intent
					.getParcelableExtra(EXTRA_ON_PROGRESS_PENDING_INTENT);
			final PendingIntent onFinishedPendingIntent = (PendingIntent) intent
					.getParcelableExtra(EXTRA_ON_FINISHED_PENDING_INTENT);
			final PendingIntent onErrorPendingIntent = (PendingIntent) intent
					.getParcelableExtra(EXTRA_ON_ERROR_PENDING_INTENT);

			// The listener methods are called from DownloadTask.run, so they run on whatever
			// thread runs the task.
			DownloadTask task = new DownloadTask(getApplicationContext(), url, filePath, data,
					new DownloadTaskListener() {
						@Override
						public void onStart(DownloadTask task) {
							if (onStartPendingIntent != null) {
								try {
									// A CanceledException here is only logged, so a cancelled
									// callback never stops the download.
									onStartPendingIntent.send();
								} catch (CanceledException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onProgress(DownloadTask task, int progress) {
							if (onProgressPendingIntent != null) {
								try {
									// The fill-in intent carries the percentage under
									// EXTRA_PROGRESS, and 0 is the result code passed with it.
									onProgressPendingIntent.send(getApplicationContext(), 0,
											new Intent().putExtra(EXTRA_PROGRESS, progress));
								} catch (CanceledException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFinished(DownloadTask task) {
							if (onFinishedPendingIntent != null) {
								try {
									onFinishedPendingIntent.send();
								} catch (CanceledException e) {
									e.printStackTrace();
								}
							}
							// The service stops once the manager reports fewer than one running
							// task. Whether this task is still counted at this point depends on
							// the manager.
							if (downloadManager.getRunningTaskSize() < 1) {
								stopSelf();
							}
						}

						@Override
						public void onError(DownloadTask task, Exception e) {
							if (onErrorPendingIntent != null) {
								try {
									onErrorPendingIntent.send();
								} catch (CanceledException e1) {
									e1.printStackTrace();
								}
							}
							// The same stop rule applies after an error, so a failed last task
							// also ends the service.
							if (downloadManager.getRunningTaskSize() < 1) {
								stopSelf();
							}
						}
					});
			Log.i("common-download", "receive task:" + task);
			// Adding the task to the manager is the last step. Until this line the task has been
			// built but not run.
			downloadManager.addTask(task);
		}
	}

}
