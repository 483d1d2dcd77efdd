/*
 * Tools button identified by the shortcut name "calculator" and its own icon; its tap behaviour
 * comes from ToolsAction.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

public class CalculatorAction extends ToolsAction {

	public CalculatorAction(ImageView view) {
		super(view);
	}

	@Override
	public String getShortcutName() {
		return "calculator";
	}
	
	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_shortcut_calculator;
	}

	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_shortcut_calculator";
	}

}
