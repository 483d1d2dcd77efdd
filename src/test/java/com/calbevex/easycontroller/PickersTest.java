/*
 * Opens each picker activity with the extras the app passes, picks a row through the list's
 * item-click path, then checks the saved value, the matching ControlCentreService action broadcast
 * and that the picker finished. Before opening, each test fills the shadow package manager or the
 * media store so the picker has rows to list, and some tests also save a current choice. Because
 * broadcasts are read from the application's full record, a test only checks that the action was
 * sent at some point.
 */
package com.calbevex.easycontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.model.musicplayer.MusicContentProvider;
import com.calbevex.controlcentre.model.musicplayer.MusicPlayer;
import com.calbevex.controlcentre.utils.Config;
import com.calbevex.stubs.DataServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.function.Predicate;

/** Job 9: the four pickers, each opened as the app opens it; a pick saves, broadcasts and closes. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
	/**
	 * The tests read the same preferences the pickers write, so a key name or default must match
	 * the picker's exactly.
	 */
	private final SharedPreferences prefs = Config.getDefaultSharedPreferences(app);

	@BeforeClass
	public static void server() throws Exception {
		DataServer.start();
	}

	/**
	 * setClass replaces any component on the given intent but keeps its extras, so callers pass
	 * only the extras.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent extras) {
		return Robolectric.buildActivity(cls, extras.setClass(app, cls)).setup().get();
	}

	/** Clicks the first row whose item matches, as a tap on that row view would. */
	private void pick(AbsListView list, Predicate<Object> which) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (which.test(adapter.getItem(i))) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		// Reached only when no item matched, so a picker missing the expected entry fails here
		// instead of doing nothing.
		fail("no row matches");
	}

	private boolean broadcast(String action) {
		// Matches any broadcast recorded since the test began, not only the latest one.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** Adds a track to Robolectric's media store, which names its file; with a file, creates it. */
	private void addTrack(String relativePath, String name, boolean withFile) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ContentResolver resolver = app.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		if (withFile) {
			// The DATA column holds the path the store assigned to the track. With withFile set,
			// an empty file is created at that path.
			try (Cursor c = resolver.query(uri, new String[] {MediaStore.Audio.Media.DATA}, null, null, null)) {
				c.moveToFirst();
				File f = new File(c.getString(0));
				f.getParentFile().mkdirs();
				// createNewFile returns false if the file already exists, so adding the same name
				// twice to one folder fails here.
				assertTrue(f.createNewFile());
			}
		}
	}

	@Test
	public void musicFolderPickerListsMusicFoldersAndAPickSavesAndReleasesThePlayer() throws Exception {
		// Rock gets two tracks and Jazz gets one, all with files. Gone's track has no file and its
		// folder is left out, so the list holds 2 folders: Jazz first, although Rock was added
		// first.
		addTrack("Music/Rock/", "b.mp3", true);
		addTrack("Music/Rock/", "a.mp3", true);
		addTrack("Music/Jazz/", "c.mp3", true);
		addTrack("Music/Gone/", "d.mp3", false);
		// The service is created before the picker so a player instance exists to compare against
		// after the pick.
		Robolectric.buildService(ControlCentreService.class).create();
		MusicPlayer player = MusicPlayer.getInstance(app);
		// Listed folders are absolute paths under the external storage Music folder, for example
		// music + "/Jazz".
		String music = new File(Environment.getExternalStorageDirectory(), "Music").getPath();

		MusicFolderSelectionActivity a = open(MusicFolderSelectionActivity.class, new Intent());
		AbsListView lv = a.findViewById(R.id.lv_folders);
		ListAdapter adapter = lv.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals(music + "/Jazz", adapter.getItem(0));
		assertEquals(music + "/Rock", adapter.getItem(1));
		View row = adapter.getView(1, null, lv);
		assertEquals(music + "/Rock", ((TextView) row.findViewById(R.id.tv_folder)).getText().toString());

		lv.performItemClick(row, 1, adapter.getItemId(1));
		assertEquals(music + "/Rock", new MusicContentProvider(app).getMusicFolder());
		assertTrue(broadcast(ControlCentreService.ACTION_MUSIC_FOLDER_CHANGED));
		assertTrue(a.isFinishing());
		// The looper is drained before the player check. After the pick, getInstance must return a
		// different object, which shows that the old player was let go.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(player, MusicPlayer.getInstance(app));
	}

	@Test
	public void playerPickerListsMediaButtonReceiversAndAPickSavesThePackage() {
		// Two receivers handle ACTION_MEDIA_BUTTON and a third handles only BOOT_COMPLETED. The
		// picker must list exactly 2, so it filters on the media-button action.
		IntentFilter mediaButton = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		for (String p : new String[] {"org.example.alpha", "org.example.beta"}) {
			ComponentName cn = new ComponentName(p, p + ".MediaButtonReceiver");
			pm.addReceiverIfNotPresent(cn);
			pm.addIntentFilterForReceiver(cn, mediaButton);
		}
		ComponentName other = new ComponentName("org.example.other", "org.example.other.BootReceiver");
		pm.addReceiverIfNotPresent(other);
		pm.addIntentFilterForReceiver(other, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		// Saving beta beforehand makes it the current choice, so only beta's select view may be
		// VISIBLE.
		ControlCentreLogic.getInstance().setMusicPlayerPackageName(app, "org.example.beta");

		MusicPlayerSelectActivity a = open(MusicPlayerSelectActivity.class, new Intent());
		AbsListView lv = a.findViewById(R.id.lv_media_players);
		ListAdapter adapter = lv.getAdapter();
		assertEquals(2, adapter.getCount());
		for (int i = 0; i < 2; i++) {
			// The order of the two rows is not assumed, so each row is identified by its package.
			boolean beta = "org.example.beta".equals(((ResolveInfo) adapter.getItem(i)).activityInfo.packageName);
			assertEquals(beta ? View.VISIBLE : View.INVISIBLE, adapter.getView(i, null, lv).findViewById(R.id.select).getVisibility());
		}

		pick(lv, o -> "org.example.alpha".equals(((ResolveInfo) o).activityInfo.packageName));
		assertEquals("org.example.alpha", ControlCentreLogic.getInstance().getMusicPlayerPackageName(app));
		assertTrue(broadcast(ControlCentreService.ACTION_THIRD_PART_MEDIA_PLAYER_CHANGED));
		assertTrue(a.isFinishing());
	}

	@Test
	public void appPickerSavesPackageAndActivityForTheSlotOfItsForExtra() {
		ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.NotesActivity");
		pm.addActivityIfNotPresent(notes);
		// The activity gets a MAIN and LAUNCHER filter; the picker's items are ResolveInfo objects
		// matched here by package.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(notes, launcher);

		// The "for" extra picks the shortcut slot. FOR_APP_SHORTCUT_2 makes the pick write the
		// keys ending in _2, for both the package and the activity class.
		AppShortcutChooseActivity a = open(AppShortcutChooseActivity.class, new Intent().putExtra("for", AppShortcutChooseActivity.FOR_APP_SHORTCUT_2));
		pick(a.findViewById(R.id.gv_apps), o -> notes.getPackageName().equals(((ResolveInfo) o).activityInfo.packageName));
		assertEquals(notes.getPackageName(), prefs.getString("app_shortcut_package_2", null));
		assertEquals(notes.getClassName(), prefs.getString("app_shortcut_activity_2", null));
		assertTrue(broadcast(ControlCentreService.ACTION_APP_SHORTCUT_CHANGED));
		assertTrue(a.isFinishing());
	}

	@Test
	public void toolsPickerSavesThePackageForItsNameAndShowsItsTitle() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "org.example.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		// A bare installed package is enough here. The grid's items are ApplicationInfo objects,
		// so the predicate casts to that type.
		pm.installPackage(maps);

		// The "name" extra "map" chooses both the title string and the preference key
		// map_shortcut.
		ToolsShortcutChooseActivity a = open(ToolsShortcutChooseActivity.class, new Intent().putExtra("name", "map"));
		assertEquals(a.getString(R.string.tools_shortcut_choose_title_choose_map),
				((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		pick(a.findViewById(R.id.gv_apps), o -> maps.packageName.equals(((ApplicationInfo) o).packageName));
		assertEquals(maps.packageName, prefs.getString("map_shortcut", null));
		assertTrue(broadcast(ControlCentreService.ACTION_APP_SHORTCUT_CHANGED));
		assertTrue(a.isFinishing());
	}
}
