/*
 * A control-centre panel that slides in from the right screen edge, built on ExpandableWindowView
 * as a mirror of the left one. Its X range runs from getMeasuredMinX, where the panel is fully
 * shown, to the screen width, where it is off screen, so expanding lowers currentX. Drags, flings
 * and releases choose between expand and collapse. doExpand and doCollapse step currentX by a
 * growing amount each frame, posting moveTo calls through callback. The bounds getters read
 * orientation, which inflateViewGroup sets.
 */
package com.calbevex.controlcentre.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.controlcentre.utils.ScreenUtils;
import com.calbevex.easycontroller.R;

public class RightControlCentre extends ExpandableWindowView {

    public RightControlCentre(Context context) {
        super(context);
    }

    /**
     * 显示控制中心的时候的坐标
     */
    @Override
    protected int[] getShowCoordinate() {
        // At maxX the panel sits just past the right edge, so subtracting the handler size shows
        // only the handler, e.g. 1080 - 40 = 1040.
        return new int[]{this.getMeasuredMaxX() - context.getResources().getDimensionPixelSize(R.dimen.common_size_control_centre_handler), this.getMeasuredMinY()};
    }

    @Override
    protected ViewGroup inflateViewGroup() {
        orientation = context.getResources().getConfiguration().orientation;
        // Orientation is sampled here, and every bounds getter below depends on it.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.window_control_centre_right, null);
        } else {
            windowView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.window_control_centre_right_landscape, null);
        }
        ImageView iv = (ImageView) windowView.findViewById(R.id.handler_control_centre_arrow);
        ThemeLogic.setImageDrawable(context, iv, "control_center_handler_right");
        return windowView;
    }

    /**
     * 窗口的布局参数设置
     * 透明度，显示效果等等，可查看WindowManager.LayoutParams，及WindowManager属性
     */
    @Override
    protected WindowManager.LayoutParams getWinodwLayoutParams() {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        // X here is the panel's left edge measured from the screen's left, which is why the range
        // ends at the screen width.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    @Override
    protected boolean onFling() {
        boolean result = true;
        // Directions are reversed from the left panel: a leftward fling opens and a rightward one
        // closes; anything else returns false.
        if (this.directionH == RIGHT) {
            //收缩
            this.collapse();
        } else if (this.directionH == LEFT) {
            //展开
            this.expand();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onActionUp() {
        // For example, portrait min 0 and max 1080 give a centre of 540; a release at currentX 700
        // is nearer the hidden side and collapses the panel.
        final int centreX = (this.getMeasuredMaxX() - this.getMeasuredMinX()) / 2 + this.getMeasuredMinX();
        if (currentX >= centreX) {
            //收缩
            this.collapse();
        } else {
            //展开
            this.expand();
        }
    }

    @Override
    protected void onActionMove(final MotionEvent event) {
        // Puts the window's left edge half a handler to the left of the finger, e.g. rawX 800 with
        // handler 40 gives x = 780.
        this.moveTo((int) event.getRawX() - context.getResources().getDimensionPixelSize(R.dimen.common_size_control_centre_handler) / 2, 0);
    }

    @Override
    protected void doCollapse() {
        // The step starts at +45 and grows by 1.2× each frame with int truncation (54, 64, 76, …).
        // Each target is currentX at posting time plus the step, and the loop sleeps
        // MILLIS_PER_FRAME per step until currentX reaches the screen width.
        int speed = 45;
        while (currentX < this.getMeasuredMaxX()) {
            speed *= 1.2f;
            final int moveToX = this.currentX + speed;
            callback.post(new Runnable() {
                @Override
                public void run() {
                    RightControlCentre.this.moveTo(moveToX, 0);
                }
            });
            try {
                Thread.sleep(MILLIS_PER_FRAME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doExpand() {
        // The step is negated because expanding moves left, toward getMeasuredMinX.
        int speed = -SPEED_EXPAND;
        while (currentX > this.getMeasuredMinX()) {
            speed *= 1.2f;
            final int moveToX = this.currentX + speed;
            callback.post(new Runnable() {
                @Override
                public void run() {
                    RightControlCentre.this.moveTo(moveToX, 0);
                }
            });
            try {
                Thread.sleep(MILLIS_PER_FRAME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getMeasuredMinX() {
        // Portrait expands to the screen's left edge; landscape stops the panel one landscape
        // panel dimension in from the right, e.g. 1920 - 500 = 1420.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : ScreenUtils.getInstance().getScreenPixels(context)[0] - context.getResources().getDimensionPixelSize(R.dimen.left_landscape_height_control_centre_view);
    }

    @Override
    public int getMeasuredMaxX() {
        return ScreenUtils.getInstance().getScreenPixels(context)[0];
    }

    @Override
    public int getMeasuredMinY() {
        // Portrait anchors the panel to the bottom by subtracting its height from the screen
        // height; landscape uses the top.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenUtils.getInstance().getScreenPixels(context)[1] - context.getResources().getDimensionPixelSize(R.dimen.left_height_control_centre_view) : 0;
    }

    @Override
    public int getMeasuredMaxY() {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenUtils.getInstance().getScreenPixels(context)[1] - context.getResources().getDimensionPixelSize(R.dimen.left_height_control_centre_view) : 0;
    }

    @Override
    protected boolean isOutsideTouchable() {
        // Outside touches pass through only in landscape.
        return orientation != Configuration.ORIENTATION_PORTRAIT;
    }
}
