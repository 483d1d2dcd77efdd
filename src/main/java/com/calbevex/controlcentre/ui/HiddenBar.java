/*
 * A transparent, non-focusable overlay strip that sits along one screen edge, sized and aligned
 * from values kept in shared preferences. The (Context, int) constructor builds the window layout
 * parameters through init; show adds the view to the window manager with them, updateSize
 * recomputes them and applies them to the attached view, and destory removes the view. The static
 * getters and setters read and write the preference keys for the bar's thickness, its length as a
 * fraction of the edge, and its alignment, which init and updateSize read each time.
 */
package com.calbevex.controlcentre.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.utils.Config;
import com.calbevex.controlcentre.utils.ScreenUtils;
import com.calbevex.easycontroller.R;

public class HiddenBar extends View {
    /**
     * Built once by init, handed to addView by show, and changed in place by updateSize; show and
     * updateSize need it, and only the (Context, int) constructor sets it up.
     */
    private WindowManager.LayoutParams layoutParams;

    public HiddenBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public HiddenBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HiddenBar(final Context context, final int location) {
        super(context);
        this.init();
    }

    private void init() {
        this.setLongClickable(true);

        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind the bar, and
        // FLAG_LAYOUT_IN_SCREEN lets the bar be placed against the physical screen edges.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;

        final float widthPercent = HiddenBar.getWidthPercent(this.getContext());
        final int height = HiddenBar.getHeight(this.getContext());
        final int location = ControlCentreLogic.getInstance().getLocation(this.getContext());
        final int align = HiddenBar.getAlign(this.getContext(), location);
        // location 3: bottom edge, 1: left edge, otherwise right edge
        if (location == ControlCentreLogic.LOCATION_BOTTOM) {
            this.layoutParams.gravity = Gravity.BOTTOM | align;
            // A bottom bar's length is the screen width times the stored fraction, e.g. 1080 px ×
            // 0.5 = 540 px, and its thickness is the stored height.
            this.layoutParams.width = (int) (ScreenUtils.getInstance().getScreenPixels(this.getContext())[0] * widthPercent);
            this.layoutParams.height = height;
        } else {
            if (location == ControlCentreLogic.LOCATION_LEFT) {
                this.layoutParams.gravity = Gravity.LEFT | align;
            } else {
                this.layoutParams.gravity = Gravity.RIGHT | align;
            }
            // For side bars the axes swap: the stored height becomes the width, and the length is
            // the screen height (index 1) times the fraction, e.g. 1920 × 0.5 = 960 px.
            this.layoutParams.width = height;
            this.layoutParams.height = (int) (ScreenUtils.getInstance().getScreenPixels(this.getContext())[1] * widthPercent);
        }
    }

    /**
     * Repeats init's sizing so that changed preferences or a changed location take effect.
     * updateViewLayout requires the view to be attached already, so call this only between show
     * and destory.
     */
    public void updateSize() {
        final float widthPercent = HiddenBar.getWidthPercent(this.getContext());
        final int height = HiddenBar.getHeight(this.getContext());
        final int location = ControlCentreLogic.getInstance().getLocation(this.getContext());
        final int align = HiddenBar.getAlign(this.getContext(), location);
        if (location == ControlCentreLogic.LOCATION_BOTTOM) {
            this.layoutParams.gravity = Gravity.BOTTOM | align;
            this.layoutParams.width = (int) (ScreenUtils.getInstance().getScreenPixels(this.getContext())[0] * widthPercent);
            this.layoutParams.height = height;
        } else {
            if (location == ControlCentreLogic.LOCATION_LEFT) {
                this.layoutParams.gravity = Gravity.LEFT | align;
            } else {
                this.layoutParams.gravity = Gravity.RIGHT | align;
            }
            this.layoutParams.width = height;
            this.layoutParams.height = (int) (ScreenUtils.getInstance().getScreenPixels(this.getContext())[1] * widthPercent);
        }

        final WindowManager mgr = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        mgr.updateViewLayout(this, this.layoutParams);
    }

    public void show() {
        this.setBackgroundColor(this.getResources().getColor(R.color.transparency));
        final WindowManager mgr = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Adding the same view a second time fails in the window manager, so show must run once
        // per attach.
        mgr.addView(this, this.layoutParams);
    }

    public void destory() {
        final WindowManager mgr = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        mgr.removeView(this);
    }

    public static int getMinHeight(final Context context) {
        // The bounds come from the screen's short side, e.g. 1080 / 48 = 22 px minimum and 1080 /
        // 12 = 90 px maximum.
        return ScreenUtils.getInstance().getScreenShortPixels(context) / 48;
    }

    public static int getMaxHeight(final Context context) {
        return ScreenUtils.getInstance().getScreenShortPixels(context) / 12;
    }

    public static int getHeight(final Context context) {
        // With nothing stored, the thickness is half the maximum, e.g. 90 / 2 = 45 px on a 1080 px
        // short side.
        return Config.getDefaultSharedPreferences(context).getInt("hidden_bar_height", HiddenBar.getMaxHeight(context) / 2);
    }

    public static void setHeight(final Context context, final int height) {
        // commit writes synchronously, so the next getHeight already sees the new value.
        Config.getDefaultSharedPreferences(context).edit().putInt("hidden_bar_height", height).commit();
    }

    public static float getWidthPercent(final Context context) {
        // The default of 1.0 makes the bar span the whole edge.
        return Config.getDefaultSharedPreferences(context).getFloat("hidden_bar_width_percent", 1.0f);
    }

    public static void setWidthPercent(final Context context, final float percent) {
        Config.getDefaultSharedPreferences(context).edit().putFloat("hidden_bar_width_percent", percent).commit();
    }

    public static int getAlign(final Context context, final int location) {
        // The default centres the bar along its edge: horizontally for the bottom location,
        // vertically for the side ones. init combines the result with the edge gravity.
        return Config.getDefaultSharedPreferences(context).getInt("hidden_bar_align", location == ControlCentreLogic.LOCATION_BOTTOM ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
    }

    public static void setAlign(final Context context, final int align) {
        Config.getDefaultSharedPreferences(context).edit().putInt("hidden_bar_align", align).commit();
    }
}
