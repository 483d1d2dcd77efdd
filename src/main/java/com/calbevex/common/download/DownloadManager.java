/*
 * Keeps a list of started DownloadTask threads, and getRunningTaskSize drops the finished ones as
 * it counts. Both methods lock the manager, so pruning never runs at the same time as an add.
 */
package com.calbevex.common.download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs each download task on its own thread and counts the ones still running.
 */
public class DownloadManager {

	private List<DownloadTask> tasks = new ArrayList<DownloadTask>();

	/**
	 * DownloadTask does not report its own start, so it is reported here before the task runs.
	 */
	public synchronized void addTask(DownloadTask task) {
		tasks.add(task);
		task.getDownloadTaskListener().onStart(task);
		task.start();
	}

	/**
	 * A task that asks from its own thread, while finishing, does not count as running.
	 */
	public synchronized int getRunningTaskSize() {
		// Iterator.remove is used because removing from the list inside a for-each loop would
		// throw ConcurrentModificationException.
		Iterator<DownloadTask> iterator = tasks.iterator();
		while (iterator.hasNext()) {
			DownloadTask task = iterator.next();
			if (!task.isAlive() || task == Thread.currentThread()) {
				iterator.remove();
			}
		}
		return tasks.size();
	}
}
