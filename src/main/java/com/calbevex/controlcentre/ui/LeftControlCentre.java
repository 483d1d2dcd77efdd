/*
 * A control-centre panel that slides in from the left screen edge, built on ExpandableWindowView.
 * Its X range runs from getMeasuredMinX, a negative value that places the panel off screen, up to
 * 0, where the panel is fully shown; Y is fixed because the min and max Y values are equal. Drags
 * move the panel with the finger. A fling or a release then picks expand or collapse, and doExpand
 * and doCollapse step currentX by a growing amount each frame, posting moveTo calls through
 * callback. The bounds getters read orientation, which inflateViewGroup sets.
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

public class LeftControlCentre extends ExpandableWindowView {

    public LeftControlCentre(Context context) {
        super(context);
    }

    /**
     * 显示控制中心的时候的坐标
     */
    @Override
    protected int[] getShowCoordinate() {
        // In portrait, minX is minus the screen width, so adding the handler size leaves only the
        // handler's width showing at the left edge, e.g. -1080 + 40 = -1040.
        return new int[]{this.getMeasuredMinX() + context.getResources().getDimensionPixelSize(R.dimen.common_size_control_centre_handler), this.getMeasuredMinY()};
    }

    @Override
    protected ViewGroup inflateViewGroup() {
        orientation = context.getResources().getConfiguration().orientation;
        // Orientation is sampled here and not again, so the bounds follow the orientation at
        // inflation time.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.window_control_centre_left, null);
        } else {
            windowView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.window_control_centre_left_landscape, null);
        }
        ImageView iv = (ImageView) windowView.findViewById(R.id.handler_control_centre_arrow);
        ThemeLogic.setImageDrawable(context, iv, "control_center_handler_left");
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
        // Unlike the hidden bar, this window leaves out FLAG_NOT_FOCUSABLE, so it can take focus
        // and key events.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        // LEFT | TOP gravity makes the x and y passed to moveTo offsets from the screen's top-left
        // corner.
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
        // A rightward fling opens the panel and a leftward one closes it; any other direction
        // returns false, meaning the fling was not handled.
        if (this.directionH == RIGHT) {
            //展开
            this.expand();
        } else if (this.directionH == LEFT) {
            //收缩
            this.collapse();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onActionUp() {
        // The midpoint of the X range decides the result, e.g. min -1080 and max 0 give -540; a
        // release at currentX -300 expands the panel.
        final int centreX = (this.getMeasuredMaxX() - this.getMeasuredMinX()) / 2 + this.getMeasuredMinX();
        if (currentX >= centreX) {
            //展开
            this.expand();
        } else {
            //收缩
            this.collapse();
        }
    }

    @Override
    protected void onActionMove(final MotionEvent event) {
        // Keeps the finger on the middle of the handler. For example, rawX 500, minX -1080 and
        // handler 40 give x = -560; the right edge of the full-width portrait window is then at
        // 520, half a handler right of the finger.
        this.moveTo((int) event.getRawX() + this.getMeasuredMinX() + context.getResources().getDimensionPixelSize(R.dimen.common_size_control_centre_handler) / 2, 0);
    }

    @Override
    protected void doCollapse() {
        // Each frame the step grows by 1.2×, with the float product truncated back to int: -45
        // becomes -54, then -64, then -76, and so on. Each target is currentX at posting time plus
        // the step. The loop sleeps MILLIS_PER_FRAME per step, blocking its thread until currentX
        // reaches the minimum.
        int speed = -45;
        while (currentX > this.getMeasuredMinX()) {
            speed *= 1.2f;
            final int moveToX = this.currentX + speed;
            callback.post(new Runnable() {
                @Override
                public void run() {
                    LeftControlCentre.this.moveTo(moveToX, 0);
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
        // Mirrors doCollapse, starting from SPEED_EXPAND and running until currentX reaches 0.
        int speed = SPEED_EXPAND;
        while (currentX < this.getMeasuredMaxX()) {
            speed *= 1.2f;
            final int moveToX = this.currentX + speed;
            callback.post(new Runnable() {
                @Override
                public void run() {
                    LeftControlCentre.this.moveTo(moveToX, 0);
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
        // Portrait hides a full screen width; landscape hides only the landscape panel dimension.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? -ScreenUtils.getInstance().getScreenPixels(context)[0] : -context.getResources().getDimensionPixelSize(R.dimen.left_landscape_height_control_centre_view);
    }

    @Override
    public int getMeasuredMaxX() {
        return 0;
    }

    @Override
    public int getMeasuredMinY() {
        // Portrait anchors the panel to the bottom (screen height minus the panel height, e.g.
        // 1920 - 600 = 1320); landscape uses the top.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenUtils.getInstance().getScreenPixels(context)[1] - context.getResources().getDimensionPixelSize(R.dimen.left_height_control_centre_view) : 0;
    }

    @Override
    public int getMeasuredMaxY() {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenUtils.getInstance().getScreenPixels(context)[1] - context.getResources().getDimensionPixelSize(R.dimen.left_height_control_centre_view) : 0;
    }

    @Override
    protected boolean isOutsideTouchable() {
        // Touches outside the window are allowed through only in landscape.
        return orientation != Configuration.ORIENTATION_PORTRAIT;
    }
}
