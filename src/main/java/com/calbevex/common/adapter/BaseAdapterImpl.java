/*
 * Adapts a List to an Android list view. getCount and getItem read the list directly. setList only
 * replaces the reference, so the caller must notify the view itself. getView reuses a recycled row
 * or inflates a new one before handing it to getItemView.
 */
package com.calbevex.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose subclasses return their row layout from getItemId. getView inflates that
 * layout when there is no row view to reuse, then lets getItemView fill it.
 */
public abstract class BaseAdapterImpl<T> extends BaseAdapter {

	private List<T> list;

	public BaseAdapterImpl(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list view adds the row itself; the parent only
			// supplies layout params.
			convertView = LayoutInflater.from(parent.getContext()).inflate((int) getItemId(position), parent, false);
		}
		return getItemView(position, convertView, parent);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
