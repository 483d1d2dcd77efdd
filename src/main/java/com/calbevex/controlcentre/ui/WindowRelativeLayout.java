/*
 * A RelativeLayout that offers every key event to an optional listener before normal dispatch. A
 * listener that returns true consumes the event; a false result or no listener falls through to
 * RelativeLayout's own dispatch.
 */
package com.calbevex.controlcentre.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class WindowRelativeLayout extends RelativeLayout {

    /**
     * Null by default, in which case key events go straight to normal dispatch.
     */
    private View.OnKeyListener onWindowKeyListener;

    public View.OnKeyListener getOnWindowKeyListener() {
        return onWindowKeyListener;
    }

    public void setOnWindowKeyListener(View.OnKeyListener onWindowKeyListener) {
        this.onWindowKeyListener = onWindowKeyListener;
    }

    public WindowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Writes a line to standard output for every key event dispatched.
        System.out.println("WindowRelativeLayout.dispatchKeyEvent");
        if (onWindowKeyListener != null) {
            // The key code is passed separately, matching the View.OnKeyListener signature.
            boolean b = onWindowKeyListener.onKey(this, event.getKeyCode(), event);
            if (b) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
