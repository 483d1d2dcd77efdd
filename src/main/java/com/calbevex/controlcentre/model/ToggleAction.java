/*
 * Base for on/off actions: the toggle field caches the on state, and setToggle mirrors it into the
 * view's selected state.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.widget.ImageView;

/**
 * 值是开关的Action
 *
 */
public abstract class ToggleAction extends Action {

	boolean toggle;
	
	public ToggleAction(ImageView view) {
		super(view);
		// isEnable runs from this constructor, before any subclass field initializers.
		boolean toggle = isEnable(view.getContext());
		setToggle(toggle);
	}
	
	public boolean isToggle() {
		return toggle;
	}

	public void setToggle(boolean toggle) {
		this.toggle = toggle;
		view.setSelected(toggle);
	}

	/**
	 * 判断当前状态是否是开启
	 */
	public abstract boolean isEnable(Context context);
	/**
	 * 刷新按钮的开启状态
	 */
	public abstract void notifyUpdateStatus(Context context, Object... params);
}
