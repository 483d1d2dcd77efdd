/*
 * Base for tiles with more than two states. The package-visible state field holds the current
 * state, and the no-argument drawable methods delegate to the state-taking ones. setState stores a
 * new state and immediately redraws the view with the ThemeLogic drawable for its name.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.widget.ImageView;

import com.calbevex.controlcentre.logic.ThemeLogic;

public abstract class MutiStateAction extends Action{
	int state;
	public MutiStateAction(ImageView imageView) {
		super(imageView);
	}
	
	@Override
	public int getDrawableId(Context context) {
		return getDrawableId(context,state);
	}
	
	@Override
	public String getDrawableName(Context context) {
		return getDrawableName(context, state);
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
		Context context = view.getContext();
		view.setImageDrawable(ThemeLogic.getInstance(context).getThemeDrawable(context, getDrawableName(context, state)));
	}
	/**
	 * Still required of subclasses, although setState redraws only through the name-based lookup.
	 */
	@Deprecated
	public abstract int getDrawableId(Context context,int state);
	
	public abstract String getDrawableName(Context context, int state);
}
