/*
 * Supplies count, item and id from the list given to setList, leaving getView to subclasses, which
 * inflate rows with the held Activity's layout inflater.
 */
package com.gq.jsph.mobile.manager.ui.home.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list that the caller hands in and keeps changing.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	protected List<T> mList;

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
	 */
	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// Before setList, or after setList(null), the adapter reports no rows, so getItem is never
		// asked for one.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}
}
