/*
 * Drives ControlCentreService end to end under Robolectric. Each test takes the service start the
 * Application queued, builds the service, and reaches its private panel and edge bar by
 * reflection. Tests then act through the panel's views, broadcasts and shadowed system services.
 * They check settings, started activities, toasts, notifications and the shared MusicPlayer.
 * idleUntil pumps the main looper in 20 ms steps with a 10 s cap, because panel animations and
 * player work finish only as the looper advances.
 */
package com.calbevex.easycontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevex.controlcentre.model.AppShortcutAction;
import com.calbevex.controlcentre.model.musicplayer.MusicPlayer;
import com.calbevex.controlcentre.ui.ExpandableWindowView;
import com.calbevex.controlcentre.ui.HiddenBar;
import com.calbevex.stubs.DataServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ControlCentreServiceTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private ControlCentreService svc;
	private ExpandableWindowView panel;
	private HiddenBar bar;

	@BeforeClass
	public static void server() {
		DataServer.start();
	}

	/**
	 * MusicPlayer.getInstance hands every test the same player, so it is released after each test
	 * as well as before each start.
	 */
	@After
	public void releasePlayer() {
		MusicPlayer.getInstance(app).release();
	}

	/** Creates the service the Application asked for, as the host would. */
	private void start() {
		MusicPlayer.getInstance(app).release();
		// Takes the service start the Application queued rather than building a new intent, so
		// each test also checks that the start was requested.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(ControlCentreService.class.getName(), intent.getComponent().getClassName());
		// The service is created and started but never bound.
		svc = Robolectric.buildService(ControlCentreService.class, intent).create().startCommand(0, 1).get();
		// These private field names are read by reflection, so renaming expandableWindowView or
		// hiddenBar in the service breaks every test.
		panel = ReflectionHelpers.getField(svc, "expandableWindowView");
		bar = ReflectionHelpers.getField(svc, "hiddenBar");
	}

	/** Touches the edge bar, as the user does to bring the panel in. */
	private void open() {
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (5, 5), with no UP, is all the bar needs to open the panel.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	private View view(int id) {
		return panel.getView().findViewById(id);
	}

	/**
	 * Advances the main looper by 20 ms, checks the condition, then sleeps 20 ms of real time so
	 * background threads can post their work. It fails with "timed out" after 10 s.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the collapse that a panel action asks for: the panel goes, the bar comes back. */
	private void awaitCollapsed() throws InterruptedException {
		idleUntil(() -> panel.getVisibility() == View.GONE && bar.getVisibility() == View.VISIBLE);
	}

	/**
	 * Activities started from a service context need FLAG_ACTIVITY_NEW_TASK, so each launch is
	 * checked for it before the component is returned.
	 */
	private ComponentName nextActivity() {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull(i);
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return i.getComponent();
	}

	@Test
	public void barTouchShowsPanel() throws Exception {
		start();
		// Both the bar and the panel view are added to the window manager at start, and the panel
		// stays GONE until the bar is touched.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		assertTrue(views.contains(bar));
		assertTrue(views.contains(panel.getView()));
		assertEquals(View.GONE, panel.getView().getVisibility());

		open();
		assertEquals(View.VISIBLE, panel.getView().getVisibility());
		assertEquals(View.GONE, bar.getVisibility());

		// expand animates, so the test waits for the panel's own expaned field instead of checking
		// at once.
		panel.expand();
		idleUntil(() -> (boolean) ReflectionHelpers.getField(panel, "expaned"));
		// Back returns true, meaning the panel consumed the key, and it starts a collapse.
		assertTrue(panel.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		awaitCollapsed();

		// a collapse asked for during an expand runs after it, so the panel ends collapsed
		open();
		panel.expand();
		panel.collapse();
		awaitCollapsed();
		// Another 25 rounds of 20 ms give any queued expand time to run; the panel must still not
		// be expanded afterwards.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertFalse((boolean) ReflectionHelpers.getField(panel, "expaned"));
	}

	@Test
	public void togglesFlipSettingAndIcon() {
		start();
		View airplane = view(R.id.toggle_action_1);
		assertFalse(airplane.isSelected());
		airplane.performClick();
		// Idles so that work the click posts to the main looper runs before the setting and the
		// icon are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The defaults are the opposite of the expected values, 0 here and 1 below, so a setting
		// that was never written fails the check.
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		assertTrue(airplane.isSelected());
		airplane.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1));
		assertFalse(airplane.isSelected());

		View wifi = view(R.id.toggle_action_2);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wifi is forced off and a connectivity broadcast is sent, so the toggle starts from the
		// off state.
		wm.setWifiEnabled(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		wifi.performClick();
		// The click enables wifi at once and selects the icon.
		assertTrue(wm.isWifiEnabled());
		assertTrue(wifi.isSelected());
		// switched on but connected to no network still reads as on, so a tap switches it off
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isSelected());
		wifi.performClick();
		assertFalse(wm.isWifiEnabled());

		// this platform has no data switch: the icon keeps the real state
		View mobile = view(R.id.toggle_action_3);
		boolean mobileOn = mobile.isSelected();
		mobile.performClick();
		assertEquals(mobileOn, mobile.isSelected());
	}

	@Test
	public void brightnessReleaseSavesAndAppliesLevel() {
		start();
		SeekBar sb = (SeekBar) view(R.id.sb_screenlightness);
		// The drag itself is not simulated; setting progress to 51 and calling onStopTrackingTouch
		// directly does what a release would do.
		sb.setProgress(51);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		assertEquals(51, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenBrightnessUpdateActivity.class.getName(), intent.getComponent().getClassName());

		// The activity is built from the same intent, and 51 / 255 = 0.2 is the window brightness
		// it sets before it finishes.
		ScreenBrightnessUpdateActivity a = Robolectric.buildActivity(ScreenBrightnessUpdateActivity.class, intent).create().get();
		assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(a.isFinishing());
	}

	@Test
	public void ringerAndTimeoutCycle() {
		// A 10-minute timeout is stored before the service starts, so the timeout toggle's first
		// click moves it to 15 s and the second to 30 s.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
		start();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		View ringer = view(R.id.toggle_action_8);
		// Each click moves the ringer one step: to vibrate, then silent, then back to normal.
		int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		for (int mode : modes) {
			ringer.performClick();
			assertEquals(mode, am.getRingerMode());
		}
		View timeout = view(R.id.toggle_action_6);
		timeout.performClick();
		assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
		timeout.performClick();
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
	}

	@Test
	public void memoryCleanToastsFreedAmount() {
		start();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 100 MiB is free before the clean.
		info.availMem = 100L << 20;
		shadowOf(am).setMemoryInfo(info);
		view(R.id.toggle_action_10).performClick();
		// The free memory is raised by 5 MiB after the click but before the looper runs. The freed
		// amount the toast reports is therefore 5 << 20 bytes, formatted by Formatter.
		info.availMem += 5L << 20;
		// 500 ms of looper time lets the clean finish and show its toast.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(Formatter.formatFileSize(app, 5L << 20)));
	}

	@Test
	public void playWithoutMusicToasts() {
		start();
		// No media-store provider is registered in this test, so there are no songs and play only
		// shows a toast.
		view(R.id.btn_media_play).performClick();
		assertEquals(app.getString(R.string.toast_error_audio_file_not_found), ShadowToast.getTextOfLatestToast());
		assertFalse(MusicPlayer.getInstance(app).isPlaying());
	}

	@Test
	public void thirdPartyPlayWithoutPlayerOpensPicker() throws Exception {
		start();
		open();
		// With no third-party player chosen, the button opens MusicPlayerSelectActivity and the
		// panel collapses.
		view(R.id.btn_media_system_play).performClick();
		assertEquals(MusicPlayerSelectActivity.class.getName(), nextActivity().getClassName());
		awaitCollapsed();
	}

	@Test
	public void appSlotOpensPickerOrLaunchesApp() throws Exception {
		start();
		ViewPager pager = (ViewPager) view(R.id.shortcut_panel);
		// ViewPager builds its pages only on layout, so a 480 by 200 pass is needed before app_1
		// can be found.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 200);
		View slot = pager.findViewById(R.id.app_1);
		assertNotNull(slot);

		open();
		slot.performClick();
		Intent picker = shadowOf(app).getNextStartedActivity();
		assertEquals(AppShortcutChooseActivity.class.getName(), picker.getComponent().getClassName());
		// The "for" extra carries slot number 1, the same slot that is saved below.
		assertEquals(1, picker.getIntExtra("for", -1));
		awaitCollapsed();

		// A package with a MAIN/LAUNCHER activity is installed so that the saved shortcut resolves
		// to a real activity.
		ComponentName launcher = new ComponentName("com.example.notes", "com.example.notes.Main");
		PackageInfo pi = new PackageInfo();
		pi.packageName = launcher.getPackageName();
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		AppShortcutAction.saveAppShortcut(app, 1, launcher.getPackageName(), launcher.getClassName());
		// The broadcast makes the service reload its shortcuts, and idling delivers it before the
		// next tap.
		app.sendBroadcast(new Intent(ControlCentreService.ACTION_APP_SHORTCUT_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();

		open();
		slot.performClick();
		// The slot now launches the saved component instead of the picker.
		assertEquals(launcher, nextActivity());
		awaitCollapsed();
	}

	@Test
	public void longPressHidesToNotificationAndItsTapRestores() throws Exception {
		start();
		open();
		long t = SystemClock.uptimeMillis();
		// Presses the panel's handle without releasing it; one second of looper time passes the
		// long-press timeout.
		panel.getWindowViewHandler().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A long press hides both the panel and the bar and moves the service to the foreground
		// with a hide notification.
		assertEquals(View.GONE, panel.getView().getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		Notification n = shadowOf(svc).getLastForegroundNotification();
		assertEquals(app.getString(R.string.notification_title_hide_control_center),
				n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertFalse(shadowOf(svc).isForegroundStopped());

		// Sending the notification's content intent acts as the user's tap: the panel comes back
		// expanded, the bar shows again, and the foreground state ends.
		n.contentIntent.send();
		idleUntil(() -> panel.getVisibility() == View.VISIBLE && bar.getVisibility() == View.VISIBLE
				&& (boolean) ReflectionHelpers.getField(panel, "expaned"));
		assertTrue(shadowOf(svc).isForegroundStopped());
	}

	@Test
	public void themeChangeRestartsService() {
		start();
		// A theme-change broadcast makes the service stop itself and start again, so both a stop
		// and a start are recorded.
		app.sendBroadcast(new Intent(ControlCentreService.ACTION_THEME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ControlCentreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(ControlCentreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void callPausesAndResumesBuiltInPlayer() throws Exception {
		// Registers Songs under the media store authority so the player finds one track. The media
		// info gives that track 60 s of length and a 10 ms prepare delay.
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Songs.PATH), new ShadowMediaPlayer.MediaInfo(60000, 10));
		start();

		view(R.id.btn_media_play).performClick();
		MusicPlayer player = MusicPlayer.getInstance(app);
		// Playback starts once the prepare delay passes on the looper.
		idleUntil(player::isPlaying);
		shadowOf(Looper.getMainLooper()).idle();
		TextView info = (TextView) view(R.id.tv_playing_info);
		// The playing line reads the title, a dash, then the artist.
		assertEquals("Song - Singer", info.getText().toString());

		TelephonyManager tm = (TelephonyManager) svc.getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes reach the service's listener at once, without idling. Ringing
		// followed by offhook keeps the player paused until the call state returns to idle.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(player.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());

		// a stopped service no longer follows calls
		svc.onDestroy();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(player.isPlaying());
	}

	@Test
	public void cycleOneStopsOnAMissingFile() {
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		// Makes setDataSource on the song's path throw, as it would for a deleted file.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Songs.PATH), new IOException("no such file"));
		start();
		// Two taps on the mode button reach PLAY_MODE_CYCLE_ONE from the mode a fresh start
		// leaves.
		view(R.id.btn_media_play_mode).performClick();
		view(R.id.btn_media_play_mode).performClick();
		MusicPlayer player = MusicPlayer.getInstance(app);
		assertEquals(MusicPlayer.PLAY_MODE_CYCLE_ONE, player.getPlayMode());
		// Play on the failing track must leave the player stopped rather than looping on it.
		view(R.id.btn_media_play).performClick();
		assertFalse(player.isPlaying());
	}

	/** The phone's media store, holding one song. */
	public static class Songs extends ContentProvider {
		/**
		 * The same path keys both the row's DATA column and the media-player shadows, so the two
		 * must match.
		 */
		static final String PATH = "/sdcard/Music/song.mp3";

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns the same one-row cursor for any query, whatever its selection or order.
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE });
			// One 60-second track, Song by Singer, stored at PATH.
			rows.addRow(new Object[] { 1, "Song", "Album", "Singer", PATH, "song.mp3", "audio/mpeg", 60000, 1000 });
			return rows;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
