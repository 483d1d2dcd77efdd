/*
 * Keeps one overlay window attached to the WindowManager and moves a panel inside it. Subclasses
 * supply the layout, window parameters, bounds and the actual collapse and expand motion. The
 * constructor adds the window hidden, and init() then wires drag, fling and double-tap on the
 * handle, the back key and outside taps, and applies theme drawables and colours. Drags record
 * horizontal and vertical direction in fields that subclasses read. collapse() and expand() queue
 * their work on one shared background thread, which afterwards clears scrolling, reverses the
 * directions and posts the listener callback through the Handler.
 */
package com.calbevex.controlcentre.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.easycontroller.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 可展开的控制板,维持一个系统窗口.负责窗口的添加与移除,手柄的触摸与滑动处理,
 * 以及展开和收缩,具体的动画与尺寸由子类实现.
 */
public abstract class ExpandableWindowView {

	/**
	 * onCollapse and onExpand are delivered through the Handler after the background animation
	 * step finishes.
	 */
	public interface OnScrollListener {
		void onCollapse(ExpandableWindowView controlCentre);

		void onScrolling(ExpandableWindowView controlCentre);

		void onExpand(ExpandableWindowView controlCentre);
	}

	public interface OnWindowViewHandlerTouchListener {
		boolean onDoubleTap(MotionEvent e);

		void onLongPress(MotionEvent e);
	}

	public static final int MILLIS_PER_FRAME = 5;
	/**
	 * Evaluated as integer division before conversion: 1000 / 5 = 200. A value such as 3 would
	 * give 333, not 333.33.
	 */
	public static final float FRAME_PER_SECOND = 1000 / MILLIS_PER_FRAME;
	private OnWindowViewHandlerTouchListener onWindowViewHandlerTouchListener;

	private OnScrollListener onScrollListener;

	/**
	 * Bound to the Looper of the thread that constructs the object, which must have one, since new
	 * Handler() throws otherwise. Listener callbacks run there.
	 */
	Handler callback = new Handler();
	/**
	 * Runs the collapse and expand animations one at a time, in the order they were asked for.
	 */
	private static final ExecutorService ANIMATOR = Executors.newSingleThreadExecutor();
	View windowViewHandler;
	Context context;
	WindowManager.LayoutParams layoutParams;
	ViewGroup windowView;
	ViewGroup windowViewPanel;
	int currentX;
	int currentY;
	/**
	 * Mirrors the window's visibility and starts as GONE, to match the constructor hiding the
	 * window.
	 */
	int visibility = View.GONE;
	/**
	 * While true, handle moves are not processed and flings are ignored. collapse() and expand()
	 * clear it after their animation returns.
	 */
	boolean scrolling = false;
	// 滚动方向 1表示向上滚动 -1向下滚动 2向右滚动 -2向左滚动 0表无方向
	int directionH = 0;
	/**
	 * Changes only when the pointer actually moves on that axis, so a pause keeps the last
	 * direction. After each collapse or expand the value is negated, for example UP (1) becomes
	 * DOWN (-1), while 0 stays 0.
	 */
	int directionV = 0;
	static final int UP = 1;
	static final int DOWN = -1;
	static final int LEFT = -2;
	static final int RIGHT = 2;
	public static final int SPEED_EXPAND = 30;

	/**
	 * Set on the animation thread by collapse() and expand(), and cleared by setVisibility(GONE).
	 * The back-key handler reads it to decide whether to consume the key.
	 */
	boolean expaned;
	int orientation;

	/**
	 * inflateViewGroup and getWinodwLayoutParams are called from this superclass constructor,
	 * before a subclass's own field initializers have run. Their implementations must not rely on
	 * those fields.
	 */
	public ExpandableWindowView(Context context) {
		this.context = context;
		this.windowView = inflateViewGroup();
		layoutParams = getWinodwLayoutParams();

		// Hidden before being added, so the window never appears until show(). This keeps it
		// consistent with the visibility field.
		windowView.setVisibility(View.GONE);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(windowView, layoutParams);

		// Must follow inflation, because init() looks up every child view in windowView.
		init();
	}

	/**
	 * Sets windowViewHandler and windowViewPanel, which moveTo and the touch logic depend on, so
	 * an override must call this.
	 */
	protected void init() {
		windowViewHandler = windowView.findViewById(R.id.handler_control_centre);
		// Being long-clickable makes the view's own touch handling claim ACTION_DOWN, which the
		// listener below passes on with false. As a result, later MOVE and UP events of the
		// gesture still reach the listener.
		windowViewHandler.setLongClickable(true);

		windowViewHandler.setOnTouchListener(new View.OnTouchListener() {
			// -1 means there is no earlier sample yet, so the first move of a gesture sets no
			// direction.
			float lastRawX = -1;
			float lastRawY = -1;
			GestureDetector gestureDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// A fling counts only when not already scrolling and at least one axis
							// reaches 300 px/s. For example, velocityX 250 with velocityY -320
							// passes. The subclass's onFling result decides whether the event is
							// consumed.
							if (!scrolling
									&& (Math.abs(velocityX) >= 300
									|| Math.abs(velocityY) >= 300)) {
								return ExpandableWindowView.this.onFling();
							} else {
								return false;
							}
						}

						@Override
						public void onLongPress(MotionEvent e) {
							if (onWindowViewHandlerTouchListener != null)
								onWindowViewHandlerTouchListener.onLongPress(e);
						}

						public boolean onDoubleTap(MotionEvent e) {
							System.out.println("windowViewHandler.onDoubleTap");
							if (onWindowViewHandlerTouchListener != null)
								return onWindowViewHandlerTouchListener.onDoubleTap(e);
							// The default implementation returns false, so without a listener a
							// double tap is not consumed.
							return super.onDoubleTap(e);
						};
					});

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A new gesture starts with no earlier sample.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastRawX = -1;
					lastRawY = -1;
				}
				// When the detector consumes an event, such as a handled fling or double tap, that
				// event skips the move and up handling below.
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else {
					// Returns false after notifying the subclass, so the view's default release
					// handling still runs.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						onActionUp();
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE
							&& !scrolling) {
						// Called before the direction fields are updated, so during this call the
						// subclass still sees the direction from the previous sample.
						onActionMove(event);
						float rawX = event.getRawX();
						float rawY = event.getRawY();
						if (lastRawX != -1) {
							// For example, a previous raw x of 100 and a current x of 120 give sub
							// = 20, which sets RIGHT. An equal value keeps the old direction.
							float sub = rawX - lastRawX;
							if (sub > 0) {
								directionH = RIGHT;
							} else if (sub < 0) {
								directionH = LEFT;
							}
						}

						if (lastRawY != -1) {
							float sub = rawY - lastRawY;
							// Screen y grows downward, so a positive difference means the finger
							// moved DOWN.
							if (sub > 0) {
								directionV = DOWN;
							} else if (sub < 0) {
								directionV = UP;
							}
						}

						lastRawX = rawX;
						lastRawY = rawY;
						return true;
					} else {
						return false;
					}
				}
			}
		});

		windowViewPanel = (ViewGroup) windowView
				.findViewById(R.id.panel_control_centre);
		// 使控制板自身消费点击,不传给下层窗口
		windowViewPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The back key is consumed only while expanded, and only reaches this listener because
		// show() requests focus for the window.
		windowView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (expaned) {
						collapse();
						return true;
					}
				}

				return false;
			}
		});

		windowView.setOnTouchListener(new View.OnTouchListener() {

			// Only receives touches that no child consumed. Because the panel eats its own clicks,
			// a confirmed single tap here lands outside the panel and collapses it.
			GestureDetector gestureDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							collapse();
							return true;
						}
					});

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else {
					// When outside touches are allowed, moves and ups on the background are
					// forwarded to the handle, so a drag there moves the panel as if it began on
					// the handle. ACTION_DOWN is not forwarded.
					if (isOutsideTouchable()) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							break;

						case MotionEvent.ACTION_MOVE:
							windowViewHandler.dispatchTouchEvent(event);
							break;

						case MotionEvent.ACTION_UP:
							windowViewHandler.dispatchTouchEvent(event);
							break;
						}

						return false;
					} else {
						return false;
					}
				}
			}
		});

		int[] dividers = { R.id.divider1, R.id.divider2, R.id.divider3 };
		for (int divider : dividers) {
			View dividerView = windowView.findViewById(divider);
			// Some layouts omit some dividers, so a missing one is skipped rather than themed.
			if (dividerView != null) {
				ThemeLogic.setBackgroundDrawable(context, dividerView,
						"control_center_divider");
			}
		}

		if( this.orientation == Configuration.ORIENTATION_PORTRAIT )
			ThemeLogic.setBackgroundDrawable(context, windowViewPanel,
				"control_center_bg");
		else
			ThemeLogic.setBackgroundDrawable(context, windowViewPanel,
					"control_center_bg_hor");

		TextView tvScreenLightness = (TextView) windowView
				.findViewById(R.id.tv_auto_screen_brightness);
		tvScreenLightness.setTextColor(ThemeLogic.getInstance(context)
				.getColor(context, "control_center_text_default"));
		TextView tvPlayingInfo = (TextView) windowView
				.findViewById(R.id.tv_playing_info);
		tvPlayingInfo.setTextColor(ThemeLogic.getInstance(context).getColor(
				context, "control_center_text_default"));
		TextView tvMediaPlayer = (TextView) windowView
				.findViewById(R.id.tv_media_player_label);
		tvMediaPlayer.setTextColor(ThemeLogic.getInstance(context).getColor(
				context, "control_center_text_default"));
		SeekBar sbScreenLightness = (SeekBar) windowView
				.findViewById(R.id.sb_screenlightness);
		Drawable progressDrawable = ThemeLogic.getInstance(context)
				.getThemeDrawable(context, "control_center_seekbar");
		Drawable thumbDrawable = ThemeLogic.getInstance(context)
				.getThemeDrawable(context, "control_center_scrubber_control");
		sbScreenLightness.setProgressDrawable(progressDrawable);
		sbScreenLightness.setThumb(thumbDrawable);

		ImageView ivScreenBrightnessDown = (ImageView) windowView
				.findViewById(R.id.iv_screen_brightness_down);
		ThemeLogic.setImageDrawable(context, ivScreenBrightnessDown,
				"ic_screen_brightness_down");
		ImageView ivScreenBrightnessUp = (ImageView) windowView
				.findViewById(R.id.iv_screen_brightness_up);
		ThemeLogic.setImageDrawable(context, ivScreenBrightnessUp,
				"ic_screen_brightness_up");
		ImageView ivVolumeDown = (ImageView) windowView
				.findViewById(R.id.iv_volume_down);
		ThemeLogic.setImageDrawable(context, ivVolumeDown, "ic_volume_down");
		ImageView ivVolumeUp = (ImageView) windowView
				.findViewById(R.id.iv_volume_up);
		ThemeLogic.setImageDrawable(context, ivVolumeUp, "ic_volume_up");

		ImageView ivVolumeDown2 = (ImageView) windowView
				.findViewById(R.id.iv_volume_down2);
		ThemeLogic.setImageDrawable(context, ivVolumeDown2, "ic_volume_down");
		ImageView ivVolumeUp2 = (ImageView) windowView
				.findViewById(R.id.iv_volume_up2);
		ThemeLogic.setImageDrawable(context, ivVolumeUp2, "ic_volume_up");

		ImageView btnSelectMediaPlayer = (ImageView) windowView
				.findViewById(R.id.btn_select_media_player);
		ThemeLogic.setImageDrawable(context, btnSelectMediaPlayer,
				"ic_setting_music_player");

		SeekBar sbVolume = (SeekBar) windowView.findViewById(R.id.sb_volume);
		progressDrawable = ThemeLogic.getInstance(context).getThemeDrawable(
				context, "control_center_seekbar");
		thumbDrawable = ThemeLogic.getInstance(context).getThemeDrawable(
				context, "control_center_scrubber_control");
		sbVolume.setProgressDrawable(progressDrawable);
		sbVolume.setThumb(thumbDrawable);

		SeekBar sbVolume2 = (SeekBar) windowView.findViewById(R.id.sb_volume2);
		progressDrawable = ThemeLogic.getInstance(context).getThemeDrawable(
				context, "control_center_seekbar");
		thumbDrawable = ThemeLogic.getInstance(context).getThemeDrawable(
				context, "control_center_scrubber_control");
		sbVolume2.setProgressDrawable(progressDrawable);
		sbVolume2.setThumb(thumbDrawable);

		CheckBox cbAutoScreenBrightness = (CheckBox) windowView
				.findViewById(R.id.cb_auto_screen_brightness);
		Drawable checkBoxDrawable = ThemeLogic.getInstance(context)
				.getThemeDrawable(context, "control_center_checkbox");
		cbAutoScreenBrightness.setButtonDrawable(checkBoxDrawable);

		// 应用pager的页码
		ViewGroup viewgroup = (ViewGroup) windowView
				.findViewById(R.id.ind_shortcut_panel);
		// Each child of the page-indicator group gets the same themed selector.
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View view = viewgroup.getChildAt(i);
			ThemeLogic
					.setBackgroundDrawable(context, view, "selector_ind_pager");
		}
	}

	/**
	 * Does nothing if already visible. Focus is requested so the back key is delivered. The
	 * subclass's start point is clamped by moveTo.
	 */
	public void show() {
		if (visibility == View.VISIBLE)
			return;

		setVisibility(View.VISIBLE);
		windowView.requestFocus();
		int[] showCoordinate = getShowCoordinate();

		moveTo(showCoordinate[0], showCoordinate[1]);
	}

	protected abstract int[] getShowCoordinate();

	/**
	 * Removes the window from the WindowManager; the view must still be attached at this point.
	 */
	public void destory() {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(windowView);
	}

	/**
	 * Setting the current value again returns early. Only GONE clears expaned; INVISIBLE leaves it
	 * as it was.
	 */
	public void setVisibility(int visibility) {
		if (this.visibility == visibility)
			return;
		this.visibility = visibility;

		if (visibility == View.GONE)
			expaned = false;
		windowView.setVisibility(visibility);
	}

	protected abstract boolean isOutsideTouchable();

	protected abstract WindowManager.LayoutParams getWinodwLayoutParams();

	protected abstract ViewGroup inflateViewGroup();

	/**
	 * Returns at once. The steps below run later on the shared worker, after any animation queued
	 * before it.
	 */
	public void collapse() {
		// doCollapse runs on the animation worker thread, so it must not touch views directly.
		// scrolling is cleared only after it returns.
		ANIMATOR.execute(new Runnable() {
			@Override
			public void run() {
				doCollapse();
				scrolling = false;
				directionV = -directionV;
				directionH = -directionH;
				expaned = false;

				if (onScrollListener != null) {
					callback.post(new Runnable() {
						@Override
						public void run() {
							onScrollListener
									.onCollapse(ExpandableWindowView.this);
						}
					});
				}
			}
		});
	}

	/**
	 * The mirror of collapse(): it queues doExpand, then sets expaned to true and posts onExpand.
	 */
	public void expand() {
		ANIMATOR.execute(new Runnable() {
			@Override
			public void run() {
				doExpand();
				scrolling = false;
				directionV = -directionV;
				directionH = -directionH;
				expaned = true;

				if (onScrollListener != null) {
					callback.post(new Runnable() {
						@Override
						public void run() {
							onScrollListener
									.onExpand(ExpandableWindowView.this);
						}
					});
				}
			}
		});
	}

	/**
	 * Runs on the worker thread. The state updates in collapse() follow its return, so it should
	 * finish the motion before returning.
	 */
	protected abstract void doCollapse();

	protected abstract void doExpand();

	/**
	 * Called on the UI thread for an ACTION_UP on the handle that the gesture detector did not
	 * consume.
	 */
	protected abstract void onActionUp();

	protected abstract void onActionMove(MotionEvent event);

	/**
	 * Its result becomes the gesture detector's return value, so returning true consumes the fling
	 * event.
	 */
	protected abstract boolean onFling();

	/**
	 * These four bounds clamp every position passed to moveTo.
	 */
	public abstract int getMeasuredMinX();

	public abstract int getMeasuredMaxX();

	public abstract int getMeasuredMinY();

	public abstract int getMeasuredMaxY();

	/**
	 * Clamps each axis into its bounds. For example, with minX 0 and maxX 400, x = -50 becomes 0
	 * and x = 500 becomes 400. The panel's layout params must be AbsoluteLayout.LayoutParams.
	 */
	public void moveTo(int x, int y) {
		final int minX = getMeasuredMinX();
		final int maxX = getMeasuredMaxX();
		final int minY = getMeasuredMinY();
		final int maxY = getMeasuredMaxY();

		final int moveToX = x <= minX ? minX : (x >= maxX ? maxX : x);
		final int moveToY = y <= minY ? minY : (y >= maxY ? maxY : y);

		AbsoluteLayout.LayoutParams panelLayoutParams = (AbsoluteLayout.LayoutParams) windowViewPanel
				.getLayoutParams();
		panelLayoutParams.x = moveToX;
		panelLayoutParams.y = moveToY;
		windowViewPanel.setLayoutParams(panelLayoutParams);
		// Stores the clamped position, not the requested one.
		currentX = moveToX;
		currentY = moveToY;
	}

	public OnWindowViewHandlerTouchListener getOnWindowViewHandlerTouchListener() {
		return onWindowViewHandlerTouchListener;
	}

	public void setOnWindowViewHandlerTouchListener(
			OnWindowViewHandlerTouchListener onWindowViewHandlerTouchListener) {
		this.onWindowViewHandlerTouchListener = onWindowViewHandlerTouchListener;
	}

	public OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public int getVisibility() {
		return visibility;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	/**
	 * Lets callers suppress handle drags and flings until an animation clears the flag.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public View getView() {
		return windowView;
	}

	public View getWindowViewHandler() {
		return windowViewHandler;
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}
}
