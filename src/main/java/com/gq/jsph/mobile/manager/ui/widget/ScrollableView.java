/*
 * Lays out its children as a wrapping flow of rows and lets the user drag that content vertically.
 * onLayout places every visible child, adds up the content height and derives mMaxScrollHeight,
 * the furthest scrollY allowed. A GestureDetector turns each drag step into a short Scroller
 * animation clamped to that range, and computeScroll moves the view along the animation frame by
 * frame.
 */
package com.gq.jsph.mobile.manager.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 可滚动view，主要用于view的自定义滚动<br/>
 * 注意：任何的滚动view，内部都必须设置大小，否则影响效果
 */
public class ScrollableView extends ViewGroup{

	private Scroller mScroller;
	/**
	 * onScroll ignores drag steps of this many pixels or fewer.
	 */
	private int mTouchSlop;
	private GestureDetector mDetector;
	private int mItemPadding;//item padding
	private int mChildTotalHeight;
	private int mMaxScrollHeight;//最大滚动距离
	
	public ScrollableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollableView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// Five dp converted to pixels for the current screen density.
		mItemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, context.getResources().getDisplayMetrics());
		mScroller = new Scroller(context);
		ViewConfiguration configure = ViewConfiguration.get(context);
		mTouchSlop = configure.getScaledTouchSlop();
		mDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
				// distanceY is the finger movement since the previous scroll event; it is positive
				// when dragging upwards, which raises scrollY.
				if(Math.abs(distanceY) > mTouchSlop){
					// Each branch starts a new animation from the current scrollY, replacing any
					// animation that was running.
					int currY = getScrollY();
					// Steps are scaled by 1.5 and truncated toward zero, so a step of 40 pixels
					// becomes 60.
					int scaledDistanceY = (int) (distanceY * 1.5);
					if(currY >= mMaxScrollHeight && scaledDistanceY > 0 ){//防止过度滚动
					    // At or past the limit while still pushing forward, the view animates back
					    // to mMaxScrollHeight instead of going further.
					    mScroller.startScroll(0, currY, 0 ,mMaxScrollHeight - currY );
					    invalidate();
					}else if(currY<=0 && scaledDistanceY<0){//最大向下滚动
					    // At or above the top while pulling down, the running animation is stopped
					    // and the view animates back to scrollY 0.
					    mScroller.abortAnimation();
					    mScroller.startScroll(0, currY, 0, -currY);
					    invalidate();
					}else if(currY>0 && scaledDistanceY <0){//向下滚动
					    // Scrolls back by the step but never past the top: with scrollY 30 and a
					    // step of -60, dy is 30.
					    int dy = Math.min(currY, Math.abs(scaledDistanceY));
					    
					    mScroller.startScroll(0, currY, 0, -dy);
					    invalidate();
					}else{//向上滚动
					    // A forward step is capped by the room left before the limit: scrollY 100,
					    // limit 300 and a step of 60 give dy 60, animated over 200 ms.
					    int dy = Math.min(Math.abs(mMaxScrollHeight - currY), Math.abs(scaledDistanceY));
					    mScroller.startScroll(0, currY, 0, dy, 200);
					    invalidate();
					}
					return true;
				}
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the detector receiving the rest of the gesture.
				return true;
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 return mDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
	
	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame jumps to its current Y and requests another frame.
		if(mScroller.computeScrollOffset()){
			int currY = mScroller.getCurrY();
			scrollTo(0, currY);
			invalidate();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		// Flow layout: children go left to right with mItemPadding gaps, wrapping to a new row
		// when this view's width would be passed. Children are placed in this view's own
		// coordinates; drawing applies the scroll offset.
		int prevRight = 0;
		int prevBottom = 0;
		// A running maximum over all children placed so far, never reset when a row ends, so every
		// row advance uses the tallest child seen yet.
		int rowMaxHeight = 0;
		int totalHeight = mItemPadding;
		int currRow = 1;
		boolean lastRowOpen = false;
		prevRight += mItemPadding;
		prevBottom += mItemPadding;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for(int i = 0 ; i < childCount ; ++i){
			View child = getChildAt(i);
			if(child.getVisibility() == View.GONE){
				continue ;
			}
			child.measure(unspecified, unspecified);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if(childHeight > rowMaxHeight){
				rowMaxHeight = childHeight;
			}
			//判断是否超过边界
			if(prevRight + childWidth + mItemPadding <= r - l){
				child.layout(prevRight, prevBottom, prevRight + childWidth, prevBottom + childHeight);
				prevRight += childWidth + mItemPadding;
				lastRowOpen = true;
			}else{
				//换行
				lastRowOpen = false;
				// A child too wide for any row still wraps and overflows the right edge; if it is
				// the first child, the first row is left empty.
				++currRow;
				totalHeight += rowMaxHeight + mItemPadding;
				prevRight = mItemPadding;
				prevBottom += rowMaxHeight + mItemPadding;
				child.layout(prevRight, prevBottom, prevRight + childWidth, prevBottom + childHeight);
				prevRight += childWidth + mItemPadding;
			}
		}
		// lastRowOpen is true only when the last child fitted on an existing row, so a final row
		// started by a wrap is not added here.
		if(lastRowOpen){
			totalHeight += rowMaxHeight;
		}
		mChildTotalHeight = totalHeight;
		// With three children 20 high in two rows, as in the example above, totalHeight is 30 and
		// this gives max(30, 40) = 40, then 70 after the extra 30.
		mChildTotalHeight = Math.max(mChildTotalHeight, rowMaxHeight * currRow);
		mChildTotalHeight += 30;//额外添加底部填充
		// The limit is the content height minus this view's measured height, floored at 0, so
		// content that fits cannot scroll.
		mMaxScrollHeight = Math.max(mChildTotalHeight - getMeasuredHeight(), 0);
	}
	
}
