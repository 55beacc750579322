/*
 * Stacks a loading view and a reload view, inflated from layouts, inside a frame and switches
 * between them by LoadingStatus. Each status is an enum constant whose applyStatus sets the views'
 * visibility and then calls the matching method on every registered LoadingCallback. updateStatus
 * applies a status only when it differs from the current one, and tapping the reload view moves
 * the layout to RELOADING. LOAD_SUCCESSFUL hides the whole layout instead of its children.
 */
package com.gq.jsph.mobile.manager.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gq.jsph.mobile.manager.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class CompoundLoadingLayout extends FrameLayout{
	
	public static enum LoadingStatus{
		IDLE{
			// Leaves the views and callbacks untouched, so moving to IDLE notifies nobody.
			@Override
			void applyStatus(CompoundLoadingLayout container, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				//do nothing,default
			}},
		LOADING{
			@Override
			void applyStatus(CompoundLoadingLayout container, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				container.mLoadingView.setVisibility(View.VISIBLE);
				container.mReloadView.setVisibility(View.GONE);
				fireOnload(callbacks);
			}},
		LOAD_FAIL{
			@Override
			void applyStatus(CompoundLoadingLayout container, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				container.mLoadingView.setVisibility(View.GONE);
				container.mReloadView.setVisibility(View.VISIBLE);
				fireOnloadfail(callbacks);
			}},
		RELOADING
		{
			@Override
			void applyStatus(CompoundLoadingLayout container, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				container.mLoadingView.setVisibility(View.VISIBLE);
				container.mReloadView.setVisibility(View.GONE);
				fireOnReload(callbacks);
			}},
		LOAD_SUCCESSFUL{
			@Override
			void applyStatus(CompoundLoadingLayout container, CopyOnWriteArrayList<LoadingCallback> callbacks) {
				// Only this state changes the container's own visibility; the other states set
				// only the two children, so they do not make a hidden container visible again.
				container.setVisibility(View.GONE);
				fireOnloadSucc(callbacks);
			}};
		private static void fireOnReload(CopyOnWriteArrayList<LoadingCallback> callbacks) {
			for(LoadingCallback callback : callbacks){
				callback.onReload();
			}
		}
		private static void fireOnload(CopyOnWriteArrayList<LoadingCallback> callbacks) {
			for(LoadingCallback callback : callbacks){
				callback.onLoading();
			}
		}
		private static void fireOnloadfail(CopyOnWriteArrayList<LoadingCallback> callbacks) {
			for(LoadingCallback callback : callbacks){
				callback.onLoadfail();
			}
		}
		private static void fireOnloadSucc(CopyOnWriteArrayList<LoadingCallback> callbacks) {
			for(LoadingCallback callback : callbacks){
				callback.onLoadSucc();
			}
		}
		abstract void applyStatus(CompoundLoadingLayout container, CopyOnWriteArrayList<LoadingCallback> callbacks);
	}
	
	/**
	 * Copy-on-write, so a callback may add or remove callbacks while being notified; the loop runs
	 * over the list as it was when iteration began.
	 */
	private CopyOnWriteArrayList<LoadingCallback> mStatusCallbacks = new CopyOnWriteArrayList<LoadingCallback>();
	private View mLoadingView;
	private View mReloadView;
	/**
	 * Null until the first update, so the first updateStatus call always applies, even with IDLE.
	 */
	private LoadingStatus mStatus;
	
	public CompoundLoadingLayout(Context context) {
		super(context);
		initView();
	}
	
	public CompoundLoadingLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public CompoundLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mLoadingView = View.inflate(getContext(), R.layout.loading_layout, null);
		mReloadView = View.inflate(getContext(), R.layout.reload_layout, null);
		// Starts with the loading view shown and the reload view gone.
		mReloadView.setVisibility(View.GONE);
		mReloadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through updateStatus, so further taps while already RELOADING fire no more
				// onReload calls.
				updateStatus(LoadingStatus.RELOADING);
			}
		});
		
		addView(mLoadingView);
		addView(mReloadView);
	}
	
	public final void updateStatus(LoadingStatus status){
		if(mStatus != status){
			mStatus = status;
			status.applyStatus(this,mStatusCallbacks);
		}
	}
	
	public final void addLoadingCallback(LoadingCallback callback){
		// addIfAbsent keeps one entry per callback, so registering the same callback twice still
		// notifies it once.
		mStatusCallbacks.addIfAbsent(callback);
	}
	
	public final void removeLoadingCallback(LoadingCallback callback){
		mStatusCallbacks.remove(callback);
	}
	
	public static interface LoadingCallback{
		
		public void onLoading();
		
		public void onReload();
		
		public void onLoadfail();
		
		public void onLoadSucc();
	}
}
