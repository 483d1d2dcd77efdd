/*
 * Runs as a background service that owns two floating windows: a slim hidden bar at the chosen
 * screen edge and an expandable control panel whose buttons are each driven by an Action object.
 * onCreate builds both windows in initUI, wires buttons to their actions in bindActions, syncs the
 * music widgets, then registers a broadcast receiver and a call-state listener. Actions that need
 * later lookup go into the shared actions map keyed by Action type constants, which the receiver,
 * the call listener and the panel-show hook read to refresh or execute them. Touching the hidden
 * bar opens the panel, collapsing the panel brings the bar back, and a long press on the panel
 * handle hides both behind a foreground notification.
 */
package com.calbevex.easycontroller;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.controlcentre.model.Action;
import com.calbevex.controlcentre.model.AirPlaneModeAction;
import com.calbevex.controlcentre.model.AppShortcutAction;
import com.calbevex.controlcentre.model.AutoRotationAction;
import com.calbevex.controlcentre.model.AutoSyncAction;
import com.calbevex.controlcentre.model.BluetoothAction;
import com.calbevex.controlcentre.model.GPSAction;
import com.calbevex.controlcentre.model.MediaNextAction;
import com.calbevex.controlcentre.model.MediaPlayModeAction;
import com.calbevex.controlcentre.model.MediaPlayPauseAction;
import com.calbevex.controlcentre.model.MediaPreviousAction;
import com.calbevex.controlcentre.model.MemoryCleanAction;
import com.calbevex.controlcentre.model.MobileNetworkAction;
import com.calbevex.controlcentre.model.RingerModeAction;
import com.calbevex.controlcentre.model.ScreenBrightnessAction;
import com.calbevex.controlcentre.model.ScreenTimeoutAction;
import com.calbevex.controlcentre.model.SystemMediaNextAction;
import com.calbevex.controlcentre.model.SystemMediaPlayPauseAction;
import com.calbevex.controlcentre.model.SystemMediaPreviousAction;
import com.calbevex.controlcentre.model.ToggleAction;
import com.calbevex.controlcentre.model.VolumeControlAction;
import com.calbevex.controlcentre.model.WifiAction;
import com.calbevex.controlcentre.model.musicplayer.MusicBean;
import com.calbevex.controlcentre.model.musicplayer.MusicPlayer;
import com.calbevex.controlcentre.ui.AppShortcutAdapter;
import com.calbevex.controlcentre.ui.BottomControlCentre;
import com.calbevex.controlcentre.ui.ExpandableWindowView;
import com.calbevex.controlcentre.ui.HiddenBar;
import com.calbevex.controlcentre.ui.LeftControlCentre;
import com.calbevex.controlcentre.ui.RightControlCentre;
import com.calbevex.controlcentre.utils.Config;
import com.calbevex.controlcentre.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Serves as the single click and long-click listener for every view it is set on, recovering the
 * Action to run from the view's tag.
 */
public class ControlCentreService extends BaseService implements View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "ControlCentreService";
    /**
     * These action strings are all added to the receiver's filter in onCreate; other components
     * broadcast them to push changes into the running panel, and hideToNotificationBar sends
     * ACTION_ENABLE_CONTROL_CENTER through its notification.
     */
    public static final String ACTION_APP_SHORTCUT_CHANGED = "com.calbevex.controlcentre.ControlCentreService.APP_SHORTCUT_CHANGED";
    public static final String ACTION_HIDDEN_BAR_CHANGED = "com.calbevex.controlcentre.ControlCentreService.HIDDEN_BAR_CHANGED";
    public static final String ACTION_ENTER_ACTIVITY = "com.calbevex.controlcentre.ControlCentreService.ENTER_ACTIVITY";
    public static final String ACTION_EXIT_ACTIVITY = "com.calbevex.controlcentre.ControlCentreService.EXIT_ACTIVITY";
    public static final String ACTION_START_PLAYING = "com.calbevex.controlcentre.ControlCentreService.START_PLAYING";
    public static final String ACTION_MUSIC_FOLDER_CHANGED = "com.calbevex.controlcentre.ControlCentreService.MUSIC_FOLDER_CHANGED";
    public static final String ACTION_ENABLE_CONTROL_CENTER = "com.calbevex.controlcentre.ControlCentreService.ENABLE_CONTROL_CENTER";
    public static final String ACTION_THEME_CHANGED = "com.calbevex.controlcentre.ControlCentreService.ACTION_THEME_CHANGED";
    public static final String ACTION_THIRD_PART_MEDIA_PLAYER_CHANGED = "com.calbevex.controlcentre.ControlCentreService.ACTION_THIRD_PART_MEDIA_PLAYER_CHANGED";
    public static final String ACTION_MEDIA_PLAYER_CHANGED = "com.calbevex.controlcentre.ControlCentreService.ACTION_MEDIA_PLAYER_CHANGED";

    private HiddenBar hiddenBar;
    private ExpandableWindowView expandableWindowView;
    private Handler handler = new Handler();

    /**
     * Values are stored as Object and cast back at each lookup, so every key must hold the class
     * its lookups expect, for example TYPE_PLAYER_PLAY_PAUSE must hold a MediaPlayPauseAction.
     * Created lazily by putAction; the next, previous, play-mode and volume actions are not stored
     * here and live only in their views' tags.
     */
    private HashMap<Integer, Object> actions;
    /**
     * Kept so onDestroy can pass the same listener instance back with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtains the ThemeLogic singleton with the application context before initUI builds any
        // window; the returned instance is not kept.
        ThemeLogic.getInstance(getApplicationContext());
        // Order matters: initUI creates expandableWindowView and hiddenBar, which bindActions and
        // every findViewById below depend on, and the play/pause casts below need the map that
        // bindActions fills.
        initUI();
        bindActions();

        // Restores the track line from the player singleton so a freshly created service, for
        // example after restart, shows what is already current; with no current track the text
        // keeps its layout value.
        MusicBean musicBean = MusicPlayer.getInstance(getApplicationContext()).getCurrentPlaying();
        if (musicBean != null) {
            TextView tv = (TextView) expandableWindowView.getView().findViewById(R.id.tv_playing_info);
            tv.setText(musicBean.getTitle() + " - " + musicBean.getArtist());
        }

        // Syncs the play/pause button with the player's real state instead of leaving it at the
        // action's initial state.
        if (MusicPlayer.getInstance(getApplicationContext()).isPlaying()) {
            ((MediaPlayPauseAction) actions.get(Action.TYPE_PLAYER_PLAY_PAUSE)).setState(MediaPlayPauseAction.STATE_PLAYING);
        } else {
            ((MediaPlayPauseAction) actions.get(Action.TYPE_PLAYER_PLAY_PAUSE)).setState(MediaPlayPauseAction.STATE_PAUSE);
        }

        updateMediaPlayerInfo();

        // Both views share the first case of onClick, which opens the selected player app or the
        // selection screen.
        expandableWindowView.getView().findViewById(R.id.iv_media_player_icon).setOnClickListener(this);
        expandableWindowView.getView().findViewById(R.id.tv_media_player_label).setOnClickListener(this);

        // Three system broadcasts (airplane mode, connectivity, Bluetooth) plus the service's own
        // actions; each has a branch in broadcastReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ACTION_APP_SHORTCUT_CHANGED);
        filter.addAction(ACTION_ENTER_ACTIVITY);
        filter.addAction(ACTION_EXIT_ACTIVITY);
        filter.addAction(ACTION_HIDDEN_BAR_CHANGED);
        filter.addAction(ACTION_START_PLAYING);
        filter.addAction(ACTION_MUSIC_FOLDER_CHANGED);
        filter.addAction(ACTION_ENABLE_CONTROL_CENTER);
        filter.addAction(ACTION_THEME_CHANGED);
        filter.addAction(ACTION_THIRD_PART_MEDIA_PLAYER_CHANGED);
        filter.addAction(ACTION_MEDIA_PLAYER_CHANGED);

        // Unregistered in onDestroy.
        registerReceiver(broadcastReceiver, filter);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Pauses the built-in player when a call rings or is answered and resumes it when the call
        // ends, but only if this listener did the pausing.
        telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
            // Remembers whether a ringing or off-hook event of this call paused the built-in
            // player. On idle, that decides whether to resume.
            private boolean playing;
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Example: music plays and a call rings, so playing becomes true and execute
                    // pauses it; off-hook then finds nothing playing and does nothing; idle sees
                    // playing true and the player paused, so execute resumes it and the flag is
                    // cleared. If the user restarted playback during the call, the isPlaying check
                    // skips the resume toggle.
                    if (playing) {
                        if (!MusicPlayer.getInstance(getApplicationContext()).isPlaying()) {
                            ((MediaPlayPauseAction) actions.get(Action.TYPE_PLAYER_PLAY_PAUSE)).execute(getApplicationContext());
                        }
                        playing = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Here execute is used to pause, and in the idle branch to resume, so this
                    // listener relies on it toggling the player.
                    if (MusicPlayer.getInstance(getApplicationContext()).isPlaying()) {
                        playing = true;
                        ((MediaPlayPauseAction) actions.get(Action.TYPE_PLAYER_PLAY_PAUSE)).execute(getApplicationContext());
                    }
                    break;
                default:
                    break;
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped. The enter_activity extra lets the starter tint the hidden bar
        // at once, with the same color the ACTION_ENTER_ACTIVITY branch uses.
        if (intent != null) {
            boolean enterActivity = intent.getBooleanExtra("enter_activity", false);
            if (enterActivity && hiddenBar != null) {
                hiddenBar.setBackgroundColor(getResources().getColor(R.color.hidden_bar));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The tag holds the action so the shared onClick and onLongClick can find it from the view
     * alone; the long-click listener is attached only when the action supports it, and the action
     * is then stored under key.
     */
    public void bindAction(ImageView imageView, int key, Action action) {
        imageView.setTag(action);
        imageView.setOnClickListener(this);
        if (action.isLongClickAvailable()) {
            imageView.setOnLongClickListener(this);
        }
        putAction(key, action);
    }

    /**
     * Ten toggle buttons go through bindAction; the brightness, media and volume controls are
     * wired by hand, and of those only brightness, play/pause and system play/pause are put in the
     * map for later lookup.
     */
    private void bindActions() {
        ImageView toggleAction_1 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_1);
        AirPlaneModeAction airPlaneModeAction = new AirPlaneModeAction(toggleAction_1);
        bindAction(toggleAction_1, Action.TYPE_AIR_PLANE_MODE, airPlaneModeAction);

        ImageView toggleAction_2 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_2);
        WifiAction wifiAction = new WifiAction(toggleAction_2);
        bindAction(toggleAction_2, Action.TYPE_WIFI, wifiAction);

        ImageView toggleAction_3 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_3);
        MobileNetworkAction mobileNetworkAction = new MobileNetworkAction(toggleAction_3);
        bindAction(toggleAction_3, Action.TYPE_MOBILE_NETWORK, mobileNetworkAction);

        ImageView toggleAction_4 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_4);
        BluetoothAction bluetoothAction = new BluetoothAction(toggleAction_4);
        bindAction(toggleAction_4, Action.TYPE_BLUETOOTH, bluetoothAction);

        ImageView toggleAction_5 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_5);
        GPSAction gpsAction = new GPSAction(toggleAction_5);
        bindAction(toggleAction_5, Action.TYPE_GPS, gpsAction);

        ImageView toggleAction_6 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_6);
        ScreenTimeoutAction screenTimeoutAction = new ScreenTimeoutAction(toggleAction_6);
        bindAction(toggleAction_6, Action.TYPE_SCREEN_TIMEOUT, screenTimeoutAction);

        ImageView toggleAction_7 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_7);
        AutoRotationAction autoRotationAction = new AutoRotationAction(toggleAction_7);
        bindAction(toggleAction_7, Action.TYPE_AUTO_ROTATION, autoRotationAction);

        ImageView toggleAction_8 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_8);
        RingerModeAction ringerModeAction = new RingerModeAction(toggleAction_8);
        bindAction(toggleAction_8, Action.TYPE_RINGER_MODE, ringerModeAction);

        ImageView toggleAction_9 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_9);
        AutoSyncAction autoSyncAction = new AutoSyncAction(toggleAction_9);
        bindAction(toggleAction_9, Action.TYPE_AUTO_SYNC, autoSyncAction);

        ImageView toggleAction_10 = (ImageView) expandableWindowView.getView().findViewById(R.id.toggle_action_10);
        MemoryCleanAction memoryCleanAction = new MemoryCleanAction(toggleAction_10);
        bindAction(toggleAction_10, Action.TYPE_MEMORY_CLEAN, memoryCleanAction);


        SeekBar seekBar = (SeekBar) expandableWindowView.getView().findViewById(R.id.sb_screenlightness);
        CheckBox cbAutoBrightness =(CheckBox) expandableWindowView.getView().findViewById(R.id.cb_auto_screen_brightness);
        // No click listener is set here; the brightness action receives the seek bar and checkbox
        // directly and is stored only so it stays reachable by type.
        ScreenBrightnessAction screenBrightnessAction = new ScreenBrightnessAction(this.expandableWindowView, seekBar,
                cbAutoBrightness);
        putAction(Action.TYPE_SCREEN_BRIGHTNESS, screenBrightnessAction);

        // Media buttons get a tag and click listener but no long-click listener, unlike the
        // toggles wired through bindAction.
        ImageView btnMediaPlay = (ImageView) expandableWindowView.getView().findViewById(R.id.btn_media_play);
        btnMediaPlay.setOnClickListener(this);
        MediaPlayPauseAction mediaPlayPauseAction = new MediaPlayPauseAction(btnMediaPlay);
        btnMediaPlay.setTag(mediaPlayPauseAction);
        putAction(Action.TYPE_PLAYER_PLAY_PAUSE, mediaPlayPauseAction);

        ImageView btnMediaNext = (ImageView) expandableWindowView.getView().findViewById(R.id.btn_media_next);
        btnMediaNext.setOnClickListener(this);
        MediaNextAction mediaNextAction = new MediaNextAction(btnMediaNext);
        btnMediaNext.setTag(mediaNextAction);

        ImageView btnMediaPrev = (ImageView) expandableWindowView.getView().findViewById(R.id.btn_media_prev);
        btnMediaPrev.setOnClickListener(this);
        MediaPreviousAction mediaPreviousAction = new MediaPreviousAction(btnMediaPrev);
        btnMediaPrev.setTag(mediaPreviousAction);


        SeekBar sbVolume = (SeekBar) expandableWindowView.getView().findViewById(R.id.sb_volume);
        // Each of the two volume bars gets its own VolumeControlAction, kept only in that bar's
        // tag.
        VolumeControlAction volumeControlAction = new VolumeControlAction(getApplicationContext(), sbVolume);
        sbVolume.setTag(volumeControlAction);


        ImageView btnMediaPlayMode = (ImageView) expandableWindowView.getView().findViewById(R.id.btn_media_play_mode);
        btnMediaPlayMode.setOnClickListener(this);
        MediaPlayModeAction mediaPlayModeAction = new MediaPlayModeAction(btnMediaPlayMode);
        btnMediaPlayMode.setTag(mediaPlayModeAction);


        ImageView btnSystemMediaPlay = (ImageView) expandableWindowView.getView().findViewById(R.id.btn_media_system_play);
        btnSystemMediaPlay.setOnClickListener(this);
        SystemMediaPlayPauseAction systemMediaPlayPauseAction = new SystemMediaPlayPauseAction(btnSystemMediaPlay);
        btnSystemMediaPlay.setTag(systemMediaPlayPauseAction);
        putAction(Action.TYPE_SYSTEM_PLAYER_PLAY_PAUSE, systemMediaPlayPauseAction);

        ImageView btnSystemMediaNext = (ImageView) expandableWindowView.getView().findViewById(R.id.btn_media_system_next);
        btnSystemMediaNext.setOnClickListener(this);
        SystemMediaNextAction systemMediaNextAction = new SystemMediaNextAction(btnSystemMediaNext);
        btnSystemMediaNext.setTag(systemMediaNextAction);

        ImageView btnSystemMediaPrev = (ImageView) expandableWindowView.getView().findViewById(R.id.btn_media_system_prev);
        btnSystemMediaPrev.setOnClickListener(this);
        SystemMediaPreviousAction systemMediaPreviousAction = new SystemMediaPreviousAction(btnSystemMediaPrev);
        btnSystemMediaPrev.setTag(systemMediaPreviousAction);


        SeekBar sbVolume2 = (SeekBar) expandableWindowView.getView().findViewById(R.id.sb_volume2);
        VolumeControlAction volumeControlAction2 = new VolumeControlAction(getApplicationContext(), sbVolume2);
        sbVolume2.setTag(volumeControlAction2);

        // Opens the player selection screen and collapses the panel.
        expandableWindowView.getView().findViewById(R.id.btn_select_media_player).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MusicPlayerSelectActivity.class);
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                expandableWindowView.collapse();
            }
        });

        ViewPager pager = (ViewPager) expandableWindowView.getView().findViewById(R.id.shortcut_panel);
        final AppShortcutAdapter adapter = new AppShortcutAdapter(this);
        // Shortcut clicks reach onClick, whose default branch casts the clicked view's tag to
        // Action.
        adapter.setOnClickListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        // Marks page 0 at start; later page changes are handled by the listener set in initUI.
        updateShortcutPanelIndicator(0);
    }

    /**
     * Releases what onCreate set up: both windows, the receiver and the call-state listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        expandableWindowView.destory();
        hiddenBar.destory();
        unregisterReceiver(broadcastReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Dispatches on the action string; each branch handles one action that onCreate added to the
     * filter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action=" + action);

            // For system changes the matching toggle actions re-read the current state so their
            // icons follow changes made outside the panel.
            if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                AirPlaneModeAction toggleAction = (AirPlaneModeAction) actions.get(Action.TYPE_AIR_PLANE_MODE);
                toggleAction.notifyUpdateStatus(context);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                MobileNetworkAction mobileNetworkAction = (MobileNetworkAction) actions.get(Action.TYPE_MOBILE_NETWORK);
                mobileNetworkAction.notifyUpdateStatus(context);

                WifiAction wifiAction = (WifiAction) actions.get(Action.TYPE_WIFI);
                wifiAction.notifyUpdateStatus(context);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                BluetoothAction bluetoothAction = (BluetoothAction) actions.get(Action.TYPE_BLUETOOTH);
                bluetoothAction.notifyUpdateStatus(context);
            } else if (action.equals(ACTION_APP_SHORTCUT_CHANGED)) {
                // Walks the keys TYPE_APP_SHORTCUT_1 through TYPE_APP_SHORTCUT_12 inclusive,
                // relying on those constants being consecutive ints; keys with no entry are
                // skipped.
                for (int key = Action.TYPE_APP_SHORTCUT_1; key <= Action.TYPE_APP_SHORTCUT_12; key++) {
                    Object obj = actions.get(key);
                    if (obj != null) {
                        AppShortcutAction appShortcutAction = (AppShortcutAction) obj;
                        appShortcutAction.update(getApplicationContext());
                    }
                }
            } else if (action.equals(ACTION_ENTER_ACTIVITY)) {
                if (hiddenBar != null) {
                    // Entering an activity tints the bar with the hidden_bar color, and exiting
                    // sets it back to the transparency color.
                    hiddenBar.setBackgroundColor(context.getResources().getColor(R.color.hidden_bar));
                }
            } else if (action.equals(ACTION_EXIT_ACTIVITY)) {
                if (hiddenBar != null) {
                    hiddenBar.setBackgroundColor(context.getResources().getColor(R.color.transparency));
                }
            } else if (action.equals(ACTION_HIDDEN_BAR_CHANGED)) {
                if (hiddenBar != null) {
                    // Lets the bar recompute its size after its setting changes.
                    hiddenBar.updateSize();
                }
            } else if (action.equals(ACTION_START_PLAYING)) {
                // Title and artist come as intent extras and are shown as "title - artist", the
                // same format onCreate uses.
                String title = intent.getStringExtra("title");
                String artist = intent.getStringExtra("artist");
                updatePlayingInfo(title + " - " + artist);
                ((MediaPlayPauseAction) actions.get(Action.TYPE_PLAYER_PLAY_PAUSE)).setState(MediaPlayPauseAction.STATE_PLAYING);
            } else if (action.equals(ACTION_MUSIC_FOLDER_CHANGED)) {
                // A changed music folder invalidates the current track, so the player is released,
                // the info line cleared and the button set to paused.
                MusicPlayer.getInstance(getApplicationContext()).release();
                updatePlayingInfo("");
                ((MediaPlayPauseAction) actions.get(Action.TYPE_PLAYER_PLAY_PAUSE)).setState(MediaPlayPauseAction.STATE_PAUSE);
            } else if (action.equals(ACTION_ENABLE_CONTROL_CENTER)) {
                // Undoes hideToNotificationBar: leaves the foreground state entered there with the
                // same notification ID, then shows the bar and opens the panel.
                stopForegroundCompat(Config.NOTIFICATION_ID_HIDE_CONTROL_CENTER);
                if (hiddenBar != null) {
                    hiddenBar.setVisibility(View.VISIBLE);
                    expandableWindowView.show();
                    expandableWindowView.expand();
                }
            } else if (action.equals(ACTION_THEME_CHANGED)) {
                // Reloads the theme and restarts the service so onDestroy and a new onCreate
                // rebuild both windows with it.
                ThemeLogic.reinit(getApplicationContext());
                restart(getApplicationContext());
            } else if (action.equals(ACTION_THIRD_PART_MEDIA_PLAYER_CHANGED)) {
                updateMediaPlayerInfo();
            } else if (action.equals(ACTION_MEDIA_PLAYER_CHANGED)) {
                // Same panel switch as at the end of initUI; leaving the internal player also
                // releases it and resets the info line and play/pause button.
                if (ControlCentreLogic.getInstance().getMusicPlayer(getApplicationContext()) == ControlCentreLogic.MP_INTERNAL) {
                    expandableWindowView.getView().findViewById(R.id.media_inner).setVisibility(View.VISIBLE);
                    expandableWindowView.getView().findViewById(R.id.third_part_media_panel).setVisibility(View.GONE);
                } else {
                    MusicPlayer.getInstance(getApplicationContext()).release();
                    updatePlayingInfo("");
                    ((MediaPlayPauseAction) actions.get(Action.TYPE_PLAYER_PLAY_PAUSE)).setState(MediaPlayPauseAction.STATE_PAUSE);

                    expandableWindowView.getView().findViewById(R.id.media_inner).setVisibility(View.GONE);
                    expandableWindowView.getView().findViewById(R.id.third_part_media_panel).setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void initUI() {
        // The stored location selects the panel subclass and is also passed to the hidden bar so
        // both sit on the same edge.
        int location = ControlCentreLogic.getInstance().getLocation(getApplicationContext());

        switch (location) {
        case ControlCentreLogic.LOCATION_LEFT:
            expandableWindowView = new LeftControlCentre(getApplicationContext());
            break;
        case ControlCentreLogic.LOCATION_RIGHT:
            expandableWindowView = new RightControlCentre(getApplicationContext());
            break;
        case ControlCentreLogic.LOCATION_BOTTOM:
            expandableWindowView = new BottomControlCentre(getApplicationContext());
            break;

        default:
            break;
        }
        // The panel's expand and collapse events bracket MobclickAgent resume and pause calls, so
        // the analytics session follows the panel being open.
        expandableWindowView.setOnScrollListener(new ExpandableWindowView.OnScrollListener() {

            @Override
            public void onScrolling(ExpandableWindowView windowView) {

            }

            @Override
            public void onExpand(ExpandableWindowView windowView) {
                MobclickAgent.onResume(getApplicationContext());
            }

            @Override
            public void onCollapse(ExpandableWindowView windowView) {
                // Collapse hides the panel and shows the bar again, the reverse of the bar's
                // ACTION_DOWN handling.
                windowView.setVisibility(View.GONE);
                hiddenBar.setVisibility(View.VISIBLE);
                MobclickAgent.onPause(getApplicationContext());
            }
        });
        expandableWindowView.setOnWindowViewHandlerTouchListener(new ExpandableWindowView.OnWindowViewHandlerTouchListener() {

            // Double taps are not consumed here.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on the panel handle hides everything behind a notification.
                hideToNotificationBar();
            }
        });

        hiddenBar = new HiddenBar(getApplicationContext(), location);
        hiddenBar.show();
        hiddenBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the panel is shown only if it is gone, its non-broadcast toggles
                // are refreshed and the bar is hidden; MOVE and UP are forwarded to the panel's
                // handle so one drag that starts on the bar drives the panel's expansion.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (expandableWindowView.getVisibility() == View.GONE) {
                        expandableWindowView.show();
                        onShowControlCentrePanel();
                        hiddenBar.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    expandableWindowView.getWindowViewHandler().dispatchTouchEvent(event);
                    break;
                // UP is forwarded as well so the handle sees the end of the drag; it then falls
                // into default, which only breaks.
                case MotionEvent.ACTION_UP:
                    expandableWindowView.getWindowViewHandler().dispatchTouchEvent(event);
                default:
                    break;
                }
                return false;
            }
        });

        // Shows either the internal player controls or the third-party panel, depending on the
        // saved player choice.
        if (ControlCentreLogic.getInstance().getMusicPlayer(getApplicationContext()) == ControlCentreLogic.MP_INTERNAL) {
            expandableWindowView.getView().findViewById(R.id.media_inner).setVisibility(View.VISIBLE);
            expandableWindowView.getView().findViewById(R.id.third_part_media_panel).setVisibility(View.GONE);
        } else {
            expandableWindowView.getView().findViewById(R.id.media_inner).setVisibility(View.GONE);
            expandableWindowView.getView().findViewById(R.id.third_part_media_panel).setVisibility(View.VISIBLE);
        }

        ViewPager pager = (ViewPager) expandableWindowView.getView().findViewById(R.id.shortcut_panel);
        // Keeps the page indicator in step with the shortcut pager.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateShortcutPanelIndicator(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    /**
     * Marks only the child at currentPage as selected. Example: with three dots and page 1 only
     * the middle dot is selected; a page number past the last child leaves all unselected.
     */
    private void updateShortcutPanelIndicator(int currentPage) {
        ViewGroup vg = (ViewGroup) expandableWindowView.getView().findViewById(R.id.ind_shortcut_panel);
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vg.getChildAt(i);
            if (i == currentPage) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
    }

    /**
     * GPS, auto-rotation and auto-sync have no broadcast in onCreate's filter, so their state is
     * re-read each time the panel is opened from the bar.
     */
    private void onShowControlCentrePanel() {
        ToggleAction gpsAction = (ToggleAction) actions.get(Action.TYPE_GPS);
        gpsAction.notifyUpdateStatus(getApplicationContext());

        ToggleAction rotationAction = (ToggleAction) actions.get(Action.TYPE_AUTO_ROTATION);
        rotationAction.notifyUpdateStatus(getApplicationContext());

        ToggleAction autoSyncAction = (ToggleAction) actions.get(Action.TYPE_AUTO_SYNC);
        autoSyncAction.notifyUpdateStatus(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        // The player icon and label are matched by ID; every other view must carry an Action in
        // its tag.
        switch (v.getId()) {
        case R.id.iv_media_player_icon:
        case R.id.tv_media_player_label:
            String musicPlayerPackageName = ControlCentreLogic.getInstance().getMusicPlayerPackageName(getApplicationContext());
            // With a saved player package its launcher intent is started; if none is found the
            // selection screen opens instead, and without a saved package it opens directly. The
            // panel collapses in every case.
            if (StringUtils.isNotNull(musicPlayerPackageName)) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(musicPlayerPackageName);
                // The selected player may have been uninstalled; let the user pick another one
                if (intent == null) {
                    intent = new Intent(getApplicationContext(), MusicPlayerSelectActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                expandableWindowView.collapse();
            } else {
                Intent intent = new Intent(getApplicationContext(), MusicPlayerSelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                expandableWindowView.collapse();
            }
            break;
        default:
            // The action's result decides what follows: CLOSE_CONTROL_PANEL collapses the panel,
            // and any other code leaves it open.
            Action action = (Action) v.getTag();
            int resultCode = action.execute(getApplicationContext());
            switch (resultCode) {
            case Action.CLOSE_CONTROL_PANEL:
                expandableWindowView.collapse();
                break;
            }
            break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // CLOSE_CONTROL_PANEL collapses the panel and NOTHING leaves it as it is, both reporting
        // the long click as handled; any other result returns false so it counts as unhandled.
        Action action = (Action) v.getTag();
        int resultCode = action.executeLongClick(getApplicationContext());
        switch (resultCode) {
        case Action.CLOSE_CONTROL_PANEL:
            expandableWindowView.collapse();
            break;
        case Action.NOTHING:
            return true;
        default:
            return false;
        }
        return true;
    }

    /**
     * Creates the map on first use; putting a key that is already present replaces the earlier
     * action.
     */
    public void putAction(int key, Object action) {
        if (actions == null) {
            actions = new HashMap<Integer, Object>();
        }
        actions.put(key, action);
    }

    /**
     * Hides both windows and puts the service in the foreground with a notification whose tap
     * sends the ACTION_ENABLE_CONTROL_CENTER broadcast back to this service's receiver.
     */
    private void hideToNotificationBar() {
        expandableWindowView.setVisibility(View.GONE);
        hiddenBar.setVisibility(View.GONE);

        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;

        Intent intent = new Intent(ACTION_ENABLE_CONTROL_CENTER);
        // The same ID is used as the request code and as the foreground notification ID, and
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Config.NOTIFICATION_ID_HIDE_CONTROL_CENTER, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(getApplicationContext(), getString(R.string.notification_title_hide_control_center),
                getString(R.string.notification_content_hide_control_center), pendingIntent);

        startForeground(Config.NOTIFICATION_ID_HIDE_CONTROL_CENTER, notification);
    }

    private void updatePlayingInfo(String info) {
        // Shared by the start-playing, folder-change and player-change branches to set or clear
        // the track line.
        TextView tv = (TextView) expandableWindowView.getView().findViewById(R.id.tv_playing_info);
        tv.setText(info);
    }

    /**
     * Shows the saved player's label and icon, or the select-player text with no icon when no
     * package is saved or the package is not installed.
     */
    private void updateMediaPlayerInfo() {
        ImageView iconView = (ImageView) expandableWindowView.getView().findViewById(R.id.iv_media_player_icon);
        TextView mediaPlayerLabel = (TextView) expandableWindowView.getView().findViewById(R.id.tv_media_player_label);

        String musicPlayerPackageName = ControlCentreLogic.getInstance().getMusicPlayerPackageName(getApplicationContext());
        if (StringUtils.isNotNull(musicPlayerPackageName)) {
            PackageManager pm = getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                // Throws NameNotFoundException when the package is not installed; applicationInfo
                // then stays null and the else branch runs.
                applicationInfo = pm.getApplicationInfo(musicPlayerPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null) {
                mediaPlayerLabel.setText(applicationInfo.loadLabel(pm));
                iconView.setImageDrawable(applicationInfo.loadIcon(pm));
            } else {
                mediaPlayerLabel.setText(R.string.select_music_player);
                iconView.setImageDrawable(null);
            }
        } else {
            mediaPlayerLabel.setText(R.string.select_music_player);
            iconView.setImageDrawable(null);
        }
    }


    /**
     * Stopping and then starting the service makes it run onDestroy and then a fresh onCreate,
     * rebuilding all windows and actions; being static, it works from any context.
     */
    public static void restart(Context context) {
        Intent intent = new Intent(context, ControlCentreService.class);
        context.stopService(intent);
        context.startService(intent);
    }

}
