/*
 * Captures the application context on attach and inflates each subclass's layout when the view is
 * created. Subclasses supply the layout id, the view setup and a title built from a context.
 */
package com.calbevex.easycontroller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A content fragment of the main screen: its view is inflated from getContentView(), then
 * initUI() looks up its parts.
 */
public abstract class BaseFragment extends Fragment {

	protected View contentView;
	private Context applicationContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that work finishing after the fragment left its activity still has a context.
		applicationContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		contentView = inflater.inflate(getContentView(), container, false);
		// initUI runs after contentView is set, so it can call contentView.findViewById; it runs
		// again each time the view is re-created.
		initUI();
		return contentView;
	}

	/**
	 * Returns null until onAttach has run.
	 */
	public Context getApplicationContext() {
		return applicationContext;
	}

	protected abstract int getContentView();

	protected abstract void initUI();

	protected abstract String getFragmentTitle(Context context);
}
