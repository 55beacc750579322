/*
 * Adapter for a list of notices that shows a date header only on the first row of each date.
 * Records are wrapped and appended without duplicates, each tagged with a hidden flag by whether
 * its title contains the keyword, and the row count is the number of records minus the hidden
 * ones, read live under the record list's lock. Row positions are turned into record indexes by
 * counting shown flags, with answers cached until the next add. Each row compares its converted
 * publish date with the previous row's to decide whether its header is shown.
 */
package com.gq.jsph.mobile.manager.ui.document.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.document.ArticalDesc;
import com.gq.jsph.mobile.manager.ui.widget.ViewHolder;
import com.gq.jsph.mobile.manager.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class NotifyDocumentListAdapter extends BaseAdapter
{
	/**
	 * All records in the order they arrived; its monitor guards adds and the count.
	 */
	private final ArrayList<FilterableWrapper<ArticalDesc>> mDocuments;
	private final Context mContext;
	// 保存记录是否被隐藏
	private SparseBooleanArray mHiddenMapping = new SparseBooleanArray();
	// 被过滤隐藏的记录
	private final HashMap<String, FilterableWrapper<ArticalDesc>> mFilterableMapping = new LinkedHashMap<>(8);
	// 列表索引位置映射
	private SparseIntArray mCachedItemPositionMapping = new SparseIntArray();
	// 记录过滤关键字
	private String mFilter = "";
	private Handler mHandler;

	public NotifyDocumentListAdapter(Context context)
	{
		this.mContext = context;
		this.mDocuments = new ArrayList<>(10);
		this.mHandler = new Handler();
	}

	// 添加记录
	public final void addInnerDocuments(List<ArticalDesc> source)
	{
		// True once any record is appended; duplicates, by record equality, are not added.
		boolean isSuccess = false;

		// 清空索引位置缓存(过滤后索引会发生变化)
		mCachedItemPositionMapping.clear();
		synchronized (mDocuments)
		{
			// 按当前关键字过滤新添加的记录
			for (ArticalDesc item : source)
			{
				final FilterableWrapper<ArticalDesc> wrapper = new FilterableWrapper<ArticalDesc>(item);
				if (!mDocuments.contains(wrapper))
				{
					isSuccess |= mDocuments.add(wrapper);
					// The new record's index in mDocuments, under which its hidden flag is stored.
					int index = mDocuments.size() - 1;
					// mFilter is assigned only the empty string in this class, so every title
					// matches and each new record is marked shown.
					if(!item.getTitle().contains(mFilter))
					{
						wrapper.mShow = false;
						mFilterableMapping.put(wrapper.mRandomKey, wrapper);
						mHiddenMapping.put(index, true);
					}
					else
					{
						wrapper.mShow = true;
						mFilterableMapping.remove(wrapper.mRandomKey);
						mHiddenMapping.put(index, false);
					}
				}
			}
		}
		// 如果成功添加则通知数据改变
		if(isSuccess){
			// Refreshes on the caller's thread.
			notifyDataSetChanged();
		}
	}

	/**
	 * 替换全部记录
	 * @param source 内部文档列表记录
	 */
	public final void setInnerDocuments(List<ArticalDesc> source)
	{
		// Ignores a null or empty list and keeps the current records.
		if(source != null && !source.isEmpty()){
			// 如果是全部替换, 则清空以前记录
			mDocuments.clear();
			addInnerDocuments(source);
		}
	}

	@Override
	public int getCount()
	{
			synchronized (mDocuments)
			{
					// Computed on each call: for example, 5 records with 2 hidden give 3 rows.
					return mDocuments.size() - mFilterableMapping.size();
			}
	}

	@Override
	public ArticalDesc getItem(int position)
	{
			return mDocuments.get(findItemPositionIndex(position)).mItem;
	}

	@Override
	public long getItemId(int position)
	{
			// Each row reports id 0.
			return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

			if (convertView == null)
			{
					// A new row view is inflated only when none is recycled.
					convertView = View.inflate(mContext, R.layout.notify_document_item_layout, null);
			}
			ArticalDesc doc = getItem(position);
			// The converted date is compared with the previous visible row, so the date header
			// shows only on the first row of each date. A null result hides it.
			String currentDate = Util.changDateType(doc.getPublishDate());
			// Example: if rows 0 and 1 convert to the same date, row 0 shows the header and row 1
			// hides it; position 0 always shows a header unless conversion returns null.
			if (currentDate != null
					&& (position == 0 || !currentDate.equals(Util.changDateType(getItem(position - 1)
							.getPublishDate()))))
			{
					ViewHolder.get(convertView, R.id.category).setVisibility(View.VISIBLE);
					((TextView) ViewHolder.get(convertView, R.id.category)).setText(currentDate);
			}
			else
			{
					ViewHolder.get(convertView, R.id.category).setVisibility(View.GONE);
			}
			ViewHolder.get(convertView, R.id.doc_list_item_att_icon).setVisibility(
					doc.hasAttachments() ? View.VISIBLE : View.GONE);
			((TextView) ViewHolder.get(convertView, R.id.notice)).setText(doc.getTitle());
			((TextView) ViewHolder.get(convertView, R.id.publisher)).setText("发布者：" + doc.getAuthor());
			((TextView) ViewHolder.get(convertView, R.id.time)).setText(doc.getPublishDate());
			return convertView;
	}

	// 由于过滤, 位置索引混乱, 需要根据position, 找到真实的索引
	private int findItemPositionIndex(int position)
	{
			// Cached answer, or -1 when this position has not been looked up since the last clear.
			int previous = mCachedItemPositionMapping.get(position, -1);
			if (-1 == previous)
			{
					int count = 0;
					// Counts shown flags until the count reaches position + 1; that index is the
					// record behind the row.
					for (int index = 0, size = mHiddenMapping.size(); index < size && count <= position; index++)
					{
							if (!mHiddenMapping.get(index))
							{
									++count;
							}
							if (count == position + 1)
							{
									previous = index;
									mCachedItemPositionMapping.put(position, index);
									break;
							}
					}
			}
			// With no match the lookup falls back to record 0.
			if (previous < 0)
			{
					previous = 0;
			}
			return previous;
	}

	// 清除过滤, 显示全部记录
	private void clearFilterableMapping()
	{
			// Each wrapper still in the hidden map is set visible before the map is cleared.
			for (FilterableWrapper<ArticalDesc> item : mFilterableMapping.values())
			{
					item.mShow = true;
			}
			this.mFilter = "";
			mFilterableMapping.clear();
			mCachedItemPositionMapping.clear();
			// Keys 0 to size - 1 match record indexes, so all flags become shown.
			for (int index = 0, size = mHiddenMapping.size(); index < size; index++)
			{
					mHiddenMapping.put(index, false);
			}
	}

	/**
	 * 过滤包装类
	 * 
	 * @param <T>
	 */
	public static final class FilterableWrapper<T>
	{

			private final T mItem;
			private boolean mShowTime = false;
			private volatile boolean mShow = true;
			/**
			 * Random key for this wrapper in mFilterableMapping.
			 */
			private final String mRandomKey;

			private FilterableWrapper(final T item)
			{
					this.mItem = item;
					this.mRandomKey = UUID.randomUUID().toString();
			}

			/**
			 * Wrappers of equal records are equal, so the list finds a record that is already in it.
			 */
			@Override
			public boolean equals(Object o)
			{
					return o instanceof FilterableWrapper && mItem.equals(((FilterableWrapper<?>) o).mItem);
			}

			@Override
			public int hashCode()
			{
					// The record's own hash, in line with equals.
					return mItem.hashCode();
			}
	}
}
