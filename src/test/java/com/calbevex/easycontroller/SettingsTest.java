/*
 * Checks the settings screen and the hot-spot screen, and how they act on a live
 * ControlCentreService. Each test builds the activity with an explicit Intent and clicks or drags
 * a control. It then reads the saved value back through ControlCentreLogic or HiddenBar and
 * inspects either the service starts and stops recorded by the shadow application or the service's
 * own views. Where the service's views matter, the service is created first and its private fields
 * are read with ReflectionHelpers, so changes made from the activity must reach the running
 * instance.
 */
package com.calbevex.easycontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.ui.ExpandableWindowView;
import com.calbevex.controlcentre.ui.HiddenBar;
import com.calbevex.stubs.DataServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7 and 8: the settings screen and the hot-spot screen, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	@BeforeClass
	public static void server() throws Exception {
		DataServer.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns false for a null record, so a missing start or stop fails the assert instead of
	 * throwing.
	 */
	private static boolean isService(Intent i) {
		return i != null && ControlCentreService.class.getName().equals(i.getComponent().getClassName());
	}

	@Test
	public void controlCentreSwitchStopsAndStartsTheService() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		View cb = a.findViewById(R.id.cb_controlcentre_enabled);
		// Starts recorded during setup are cleared, so only the clicks' effects are counted.
		shadowApp.clearStartedServices();

		// The first click disables the control centre, which records a stop and no start. The
		// second click re-enables it, which records a start carrying enter_activity true.
		cb.performClick();
		assertFalse(ControlCentreLogic.getInstance().isControlCentreEnabled(app));
		assertTrue(isService(shadowApp.getNextStoppedService()));
		assertNull(shadowApp.getNextStartedService());

		cb.performClick();
		assertTrue(ControlCentreLogic.getInstance().isControlCentreEnabled(app));
		Intent started = shadowApp.getNextStartedService();
		assertTrue(isService(started));
		assertTrue(started.getBooleanExtra("enter_activity", false));
	}

	@Test
	public void thirdPartyPlayerIsSavedAndThePanelSwapsItsMediaPart() {
		ControlCentreService service = Robolectric.buildService(ControlCentreService.class).create().get();
		// expandableWindowView is the service's private panel. Before any change, the panel shows
		// its built-in media part.
		View panel = ((ExpandableWindowView) ReflectionHelpers.getField(service, "expandableWindowView")).getView();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.media_inner).getVisibility());
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_mp_internal)).isChecked());

		// Choosing the third-party radio saves MP_THIRD_PART. After idle, the same panel object
		// must show third_part_media_panel and hide media_inner, so the change reaches the service
		// without a new instance.
		a.findViewById(R.id.rb_mp_third_part).performClick();
		idle();
		assertEquals(ControlCentreLogic.MP_THIRD_PART, ControlCentreLogic.getInstance().getMusicPlayer(app));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.third_part_media_panel).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.media_inner).getVisibility());

		// The rows reach the activity's onClick through android:onClick in the layout.
		a.findViewById(R.id.lay_setting_hot_spots).performClick();
		assertEquals(SettingHotSpots.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.lay_setting_about_us).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void edgeChangeSavesLocationRemapsAlignmentAndRestartsTheService() {
		// A horizontal alignment, LEFT, is saved while the screen opens with the bottom edge and
		// the first align option checked.
		HiddenBar.setAlign(app, Gravity.LEFT);
		SettingHotSpots a = Robolectric.buildActivity(SettingHotSpots.class, new Intent(app, SettingHotSpots.class)).setup().get();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_location_bottom)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.rb_1)).isChecked());
		shadowApp.clearStartedServices();

		// Switching to the left edge saves LOCATION_LEFT. The saved alignment then reads back as
		// TOP for that edge, rb_1 is relabelled with the top text, and the service is stopped and
		// started again.
		a.findViewById(R.id.rb_location_left).performClick();
		assertEquals(ControlCentreLogic.LOCATION_LEFT, ControlCentreLogic.getInstance().getLocation(app));
		assertEquals(Gravity.TOP, HiddenBar.getAlign(app, ControlCentreLogic.LOCATION_LEFT));
		assertEquals(a.getString(R.string.setting_align_top), ((RadioButton) a.findViewById(R.id.rb_1)).getText().toString());
		assertTrue(isService(shadowApp.getNextStoppedService()));
		assertTrue(isService(shadowApp.getNextStartedService()));
	}

	@Test
	public void thicknessSeekBarSavesHeightAndResizesTheBar() {
		ControlCentreService service = Robolectric.buildService(ControlCentreService.class).create().get();
		HiddenBar bar = ReflectionHelpers.getField(service, "hiddenBar");
		int before = bar.getLayoutParams().height;
		SettingHotSpots a = Robolectric.buildActivity(SettingHotSpots.class, new Intent(app, SettingHotSpots.class)).setup().get();
		SeekBar sb = a.findViewById(R.id.sb_hidden_bar_height);
		SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();

		sb.setProgress(sb.getMax());
		// setProgress reports fromUser false to the listener, so the test calls it again with true
		// and then ends tracking as a drag would.
		l.onProgressChanged(sb, sb.getMax(), true);
		l.onStopTrackingTouch(sb);
		idle();
		// At maximum progress the saved height must equal getMaxHeight and differ from the bar's
		// starting height, so the default must be below the maximum. The running bar's layout
		// height must follow the new value.
		int height = HiddenBar.getMaxHeight(app);
		assertEquals(height, HiddenBar.getHeight(app));
		assertNotEquals(before, height);
		assertEquals(height, bar.getLayoutParams().height);
	}
}
