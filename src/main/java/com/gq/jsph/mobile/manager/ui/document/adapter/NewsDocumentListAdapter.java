/*
 * Feeds a news list with the same keyword filtering as the general document list, but its rows
 * leave the category field hidden. New records are wrapped, skipped when equal to one already
 * held, and flagged shown or hidden by whether their title contains the current keyword. doFilter
 * rewrites those flags for every record and posts a refresh, and the refresh takes the row count
 * as all records minus the hidden ones. Row lookups count shown flags to reach the real record
 * index and cache the result until the flags change.
 */
package com.gq.jsph.mobile.manager.ui.document.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.document.ArticalDesc;
import com.gq.jsph.mobile.manager.ui.widget.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class NewsDocumentListAdapter extends BaseAdapter {
	/**
	 * Holds every record, hidden or not; locking on it keeps adds, filtering, the count snapshot
	 * and lookups from overlapping.
	 */
	private final ArrayList<FilterableWrapper<ArticalDesc>> mDocuments;
	private final Context mContext;
	// 保存记录是否被隐藏
	private SparseBooleanArray mHiddenMapping = new SparseBooleanArray();
	// 被过滤隐藏的记录
	private final HashMap<String, FilterableWrapper<ArticalDesc>> mFilterableMapping = new LinkedHashMap<>(
			8);
	// 列表索引位置映射
	private SparseIntArray mCachedItemPositionMapping = new SparseIntArray();
	// 记录过滤关键字
	private String mFilter = "";
	// 用于在线程中刷新列表用
	private Handler mHandler;
	// The row count the list was last told of, taken when notifyDataSetChanged runs
	private int mCount;

	public NewsDocumentListAdapter(Context context) {
		this.mContext = context;
		this.mDocuments = new ArrayList<>(10);
		// Created on the constructing thread, so refreshes posted through it run on that thread's
		// looper.
		this.mHandler = new Handler();
	}

	// 添加记录
	public final void addInnerDocuments(List<ArticalDesc> source) {

		// Turns true once a record not already in the list is added, so a list of only duplicates
		// causes no refresh.
		boolean isSuccess = false;
		// 清空索引位置缓存(过滤后索引会发生变化)
		mCachedItemPositionMapping.clear();
		synchronized (mDocuments) {
			// 按当前关键字过滤新添加的记录
			for (ArticalDesc item : source) {
				final FilterableWrapper<ArticalDesc> wrapper = new FilterableWrapper<ArticalDesc>(
						item);
				if (!mDocuments.contains(wrapper)) {
					isSuccess |= mDocuments.add(wrapper);
					// Index of the new record, used as its key in mHiddenMapping.
					int index = mDocuments.size() - 1;
					// Since every string contains the empty string, an unfiltered adapter shows
					// every added record.
					if (!item.getTitle().contains(mFilter)) {
						wrapper.mShow = false;
						mFilterableMapping.put(wrapper.mRandomKey, wrapper);
						mHiddenMapping.put(index, true);
					} else {
						wrapper.mShow = true;
						mFilterableMapping.remove(wrapper.mRandomKey);
						mHiddenMapping.put(index, false);
					}
				}
			}
		}
		// 如果成功添加则通知数据改变
		if (isSuccess) {
			// Notifies on the calling thread.
			notifyDataSetChanged();
		}
	}

	/**
	 * 替换全部记录
	 * 
	 * @param source
	 *            内部文档列表记录
	 */
	public final void setInnerDocuments(List<ArticalDesc> source) {
		// Nothing happens for a null or empty list.
		if (source != null && !source.isEmpty()) {
			// 如果是全部替换, 则清空以前记录
			mDocuments.clear();
			// The hidden flags and wrappers of the old records go with them.
			mHiddenMapping.clear();
			mFilterableMapping.clear();
			// The stored keyword is not reset, so the replacement records are filtered by it.
			addInnerDocuments(source);
		}
	}

	/**
	 * 执行过滤关键字操作
	 * 
	 * @param filter
	 *            过滤条件
	 */
	public final void doFilter(String filter) {
		// Saved before the check so addInnerDocuments filters later records by it.
		mFilter = filter;
		synchronized (mDocuments) {
			// 如果过滤条件为空则显示全部
			if (TextUtils.isEmpty(filter)) {
				// Resets mFilter to the empty string as well, so a null keyword is never used by
				// contains.
				clearFilterableMapping();
				mHandler.post(mNotifyUpdateTask);
				return;
			}
			int index = 0;
			// 清空索引位置缓存(过滤后索引会发生变化)
			mCachedItemPositionMapping.clear();
			for (FilterableWrapper<ArticalDesc> wrapper : mDocuments) {

				// 线程被中断时停止过滤
				if (Thread.interrupted()) {
					// Stops before posting any refresh; records already visited carry the new
					// flags while the count stays at the last snapshot.
					return;
				}
				// 如果标题不包含关键字, 则隐藏
				final ArticalDesc doc = wrapper.mItem;
				if (!doc.getTitle().contains(filter)) {
					wrapper.mShow = false;
					mFilterableMapping.put(wrapper.mRandomKey, wrapper);
					mHiddenMapping.put(index, true);
				}
				// 否则显示
				else {
					wrapper.mShow = true;
					mFilterableMapping.remove(wrapper.mRandomKey);
					mHiddenMapping.put(index, false);
				}
				index++;
			}
		}
		// The refresh is posted to the Handler's thread, where notifyDataSetChanged recomputes the
		// count.
		mHandler.post(mNotifyUpdateTask);
	}

	/**
	 * doFilter may change the mappings on another thread; the list sees the new count only with
	 * the refresh that doFilter posts.
	 */
	@Override
	public void notifyDataSetChanged() {
		synchronized (mDocuments) {
			mCount = mDocuments.size() - mFilterableMapping.size();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A snapshot from the last notifyDataSetChanged.
		return mCount;
	}

	@Override
	public ArticalDesc getItem(int position) {
		synchronized (mDocuments) {
			return mDocuments.get(findItemPositionIndex(position)).mItem;
		}
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.innerdocument_item_layout, null);
		}
		ArticalDesc doc = getItem(position);
		ViewHolder.get(convertView, R.id.doc_list_item_att_icon).setVisibility(
				doc.hasAttachments() ? View.VISIBLE : View.GONE);
		// News rows never show the category, hidden on recycled views too.
		ViewHolder.get(convertView, R.id.category).setVisibility(View.GONE);
		((TextView) ViewHolder.get(convertView, R.id.notice)).setText(doc.getTitle());
		((TextView) ViewHolder.get(convertView, R.id.publisher)).setText(doc
				.getAuthor());
		((TextView) ViewHolder.get(convertView, R.id.time)).setText(doc
				.getPublishDate());
		return convertView;
	}

	// 由于过滤, 位置索引混乱, 需要根据position, 找到真实的索引
	private int findItemPositionIndex(int position) {
		// Returns -1 when this position has no cached index.
		int previous = mCachedItemPositionMapping.get(position, -1);
		if (-1 == previous) {
			int count = 0;
			// Example: flags true, false, false and position 0. Index 0 is hidden, index 1 makes
			// count 1, equal to position + 1, so record 1 is cached and returned.
			for (int index = 0, size = mHiddenMapping.size(); index < size
					&& count <= position; index++) {
				if (!mHiddenMapping.get(index)) {
					++count;
				}
				if (count == position + 1) {
					previous = index;
					mCachedItemPositionMapping.put(position, index);
					break;
				}
			}
		}
		// An unmatched position maps to record 0.
		if (previous < 0) {
			previous = 0;
		}
		return previous;
	}

	// 清除过滤, 显示全部记录
	private void clearFilterableMapping() {
		// Every hidden wrapper is set visible again.
		for (FilterableWrapper<ArticalDesc> item : mFilterableMapping.values()) {
			item.mShow = true;
		}
		this.mFilter = "";
		mFilterableMapping.clear();
		mCachedItemPositionMapping.clear();
		// Resets each record's flag by its index.
		for (int index = 0, size = mHiddenMapping.size(); index < size; index++) {
			mHiddenMapping.put(index, false);
		}
	}

	/**
	 * 过滤包装类
	 * 
	 * @param <T>
	 */
	public static final class FilterableWrapper<T> {

		private final T mItem;
		private volatile boolean mShow = true;
		/**
		 * Unique key for this wrapper in mFilterableMapping.
		 */
		private final String mRandomKey;

		private FilterableWrapper(final T item) {
			this.mItem = item;
			this.mRandomKey = UUID.randomUUID().toString();
		}

		/**
		 * Wrappers of equal records are equal, so the list finds a record that is already in it.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof FilterableWrapper && mItem.equals(((FilterableWrapper<?>) o).mItem);
		}

		@Override
		public int hashCode() {
			// Uses only the record's hash, consistent with equals.
			return mItem.hashCode();
		}
	}

	/**
	 * Posted through mHandler by doFilter.
	 */
	private final Runnable mNotifyUpdateTask = new Runnable() {
		public void run() {
			notifyDataSetChanged();
		}
	};
}
