/*
 * Returns a row's child view by id and caches each lookup in a SparseArray kept as the row's tag,
 * so repeated calls for the same row skip findViewById; a tag that holds anything else makes the
 * cast fail.
 */
package com.gq.jsph.mobile.manager.ui.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches a row's child views in the row's tag (which it takes over), so each id is looked up once
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		// A null is cached as well, but it reads back as a miss, so an id that is not in the row
		// is searched for again on every call.
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
