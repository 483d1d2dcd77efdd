/*
 * Runs DownloadService under Robolectric against a local data server: one test fetches a served
 * APK and the other a missing one. The download helper starts the service with three broadcast
 * PendingIntents. It then pumps the main looper until the service stops itself and returns the
 * action of every broadcast sent.
 */
package com.calbevex.common.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.calbevex.stubs.DataServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		// Keeps the server's base URL, which both tests put in front of the file paths.
		base = DataServer.start();
	}

	/** Starts DownloadService as the app does and waits until it stops itself; returns the broadcast actions. */
	private static List<String> download(String url, File target) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The distinct request codes 1, 2 and 3 keep the three PendingIntents apart. The progress
		// intent is mutable so the service can fill in the progress extra.
		PendingIntent finished = PendingIntent.getBroadcast(app, 1, new Intent("test.FINISHED"), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent error = PendingIntent.getBroadcast(app, 2, new Intent("test.ERROR"), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent progress = PendingIntent.getBroadcast(app, 3, new Intent("test.PROGRESS"), PendingIntent.FLAG_MUTABLE);
		// The target path is absolute, so the service writes into the app's files directory.
		Intent intent = DownloadService.buileIntent(app, url, target.getAbsolutePath(), null, null, progress, finished, error);
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		// Polls for at most 10 s, idling the main looper so that callbacks posted from the
		// download thread get run.
		long deadline = System.currentTimeMillis() + 10000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("service stops itself when its only task ends", shadowOf(service).isStoppedBySelf());
		// A final idle delivers any broadcasts queued after the stop.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			actions.add(sent.getAction());
		}
		return actions;
	}

	@Test
	public void servedFileLandsAtItsPathThenFinishedIntentIsSent() throws Exception {
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apk/ocean.apk");
		List<String> actions = download(base + "/files/ocean.apk", target);
		// Compares byte for byte with the file the server serves from the stubs directory, which
		// is read relative to the working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/dataserver/files/ocean.apk")), Files.readAllBytes(target.toPath()));
		// The download's .tmp file must be gone once the final file is in place.
		assertFalse(new File(target.getPath() + ".tmp").exists());
		assertTrue(actions.contains("test.FINISHED"));
		assertFalse(actions.contains("test.ERROR"));
		Intent lastProgress = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("test.PROGRESS".equals(sent.getAction())) lastProgress = sent;
		}
		// The default of -1 makes a missing extra fail the check.
		assertEquals(100, lastProgress.getIntExtra(DownloadService.EXTRA_PROGRESS, -1));
	}

	@Test
	public void errorStatusSendsErrorIntentInstead() throws Exception {
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apk/missing.apk");
		List<String> actions = download(base + "/files/missing.apk", target);
		assertTrue(actions.contains("test.ERROR"));
		assertFalse(actions.contains("test.FINISHED"));
		assertFalse(target.exists());
	}
}
