/*
 * Shows one of two pages in a ViewFlipper inflated from view_switcher, picked by two buttons or by
 * a horizontal drag. onInterceptTouchEvent takes a mostly horizontal move longer than
 * mMinTouchSlop from the page, unless that page holds a WebView. onTouchEvent then passes events
 * to the GestureDetector. Its onScroll callback sets switchLeft or switchRight, and onTouchEvent
 * acts on that flag during the same MOVE. Each switch tells the listener only when the page really
 * changed, and sets both button backgrounds to the level of the shown page.
 */
package com.gq.jsph.mobile.manager.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gq.jsph.mobile.manager.R;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

/**
 * Two-page switcher: a left and a right button plus horizontal swipes flip between page 0 and page
 * 1. The viewswitcher attributes give the left layout, the right layout, the left button text and
 * the right button text.
 */
public class SwitchView extends FrameLayout implements GestureDetector.OnGestureListener {

	/**
	 * Button backgrounds, cast to LevelListDrawable, so each button's background must be a
	 * level-list in the layout.
	 */
	private LevelListDrawable mLeftButtonDrawable;
	private LevelListDrawable mRightButtonDrawable;
	private ViewFlipper mFlipper;
	private OnSwitchChangeListener mSwitchChangeListener;

	/**
	 * True only when the matching layout attribute named a resource; the getters and switch
	 * methods skip a page that was never added.
	 */
	private boolean mLeftViewReady;
	private boolean mRightViewReady;

	private int mMaxFlingVelocity; // max fling velocity
	private int mMinFlingVelocity; // min fling velocity
	/**
	 * Three times the system touch slop; both the intercept test and onScroll need a horizontal
	 * move longer than this.
	 */
	private int mMinTouchSlop; //min touch slop
	private GestureDetector mGestureDetector;
	/**
	 * Copy of the last scroll event, used for direction only when onScroll gets a null start
	 * event; cleared on ACTION_UP.
	 */
	private MotionEvent mLastEvent;
	private MotionEvent mLastTouchEvent;//上一手势事件，用于计算移动手势的滑动方向

	/**
	 * One-shot direction flags: onScroll sets them, and onTouchEvent switches and resets both on
	 * the same MOVE.
	 */
	private boolean switchLeft;
	private boolean switchRight;

	public interface OnSwitchChangeListener {
		void onSwitchChange(int oldIndex, int newIndex);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, this);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// For example, a scaled slop of 8 px gives a 24 px threshold.
		mMinTouchSlop = configuration.getScaledTouchSlop() * 3;
		initView(context, attrs, defStyle);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchView(Context context) {
		this(context, null, 0);
	}

	public final void setOnSwitchChangeListener(OnSwitchChangeListener l) {
		this.mSwitchChangeListener = l;
	}

	public final View getLeftView() {
		// Null when no left layout was given, so callers must check before use.
		return mLeftViewReady ? mFlipper.getChildAt(0) : null;
	}

	public final View getRightView() {
		return mRightViewReady ? mFlipper.getChildAt(1) : null;
	}

	private void fireSwitchChange(int oldIndex, int newIndex) {
		if (mSwitchChangeListener != null)
			mSwitchChangeListener.onSwitchChange(oldIndex, newIndex);
	}

	private void switch2LeftView() {
		if (mLeftViewReady) {
			// Reads the old index before switching, so the listener gets an (old, new) pair and
			// hears nothing when the page was already shown.
			final int oldIndex = mFlipper.getDisplayedChild();
			mFlipper.setDisplayedChild(0);
			if (oldIndex != 0)
				fireSwitchChange(oldIndex, 0);
			changeButtonState();
		}
	}

	private void switch2RightView() {
		if (mRightViewReady) {
			final int oldIndex = mFlipper.getDisplayedChild();
			mFlipper.setDisplayedChild(1);
			if (oldIndex != 1)
				fireSwitchChange(oldIndex, 1);
			changeButtonState();
		}
	}

	private void changeButtonState() {
		// Both buttons get the same level, 0 or 1, so each level-list holds the look for either
		// page; any other index leaves the levels as they are.
		int currentTab = mFlipper.getDisplayedChild();
		if (currentTab == 0) {
			mLeftButtonDrawable.setLevel(0);
			mRightButtonDrawable.setLevel(0);
		} else if (currentTab == 1) {
			mLeftButtonDrawable.setLevel(1);
			mRightButtonDrawable.setLevel(1);
		}
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// Inflated with the application context and no parent, so layout params are set by hand
		// before adding.
		final View v = View.inflate(context.getApplicationContext(), R.layout.view_switcher, null);
		v.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(v);
		mFlipper = (ViewFlipper) v.findViewById(R.id.flipper);
		mFlipper.requestDisallowInterceptTouchEvent(true);
		TextView buttonLeft = (TextView) v.findViewById(R.id.buttonleft);
		TextView buttonRight = (TextView) v.findViewById(R.id.buttonright);
		mLeftButtonDrawable = (LevelListDrawable) buttonLeft.getBackground();
		mRightButtonDrawable = (LevelListDrawable) buttonRight.getBackground();

		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch2LeftView();
			}
		});
		buttonRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch2RightView();
			}
		});

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.viewswitcher);
			// A default of -1 makes a missing attribute fail the > 0 test below.
			int leftViewId = a.getResourceId(R.styleable.viewswitcher_layoutLeft, -1);
			int rightViewId = a.getResourceId(R.styleable.viewswitcher_layoutRight, -1);
			// A text left out of the layout reads as null, and its button stays empty.
			String leftText = a.getString(R.styleable.viewswitcher_textLeft);
			String rightText = a.getString(R.styleable.viewswitcher_textRight);
			if (leftViewId > 0) {
				// The left page goes in at index 0 and the right page at index 1, which is the
				// index order the switch methods expect.
				mFlipper.addView(View.inflate(context.getApplicationContext(), leftViewId, null), 0);
				mLeftViewReady = true;
				mFlipper.setAnimateFirstView(true);
			}
			if (rightViewId > 0) {
				mFlipper.addView(View.inflate(context.getApplicationContext(), rightViewId, null), 1);
				mRightViewReady = true;
			}
			buttonLeft.setText(leftText);
			buttonRight.setText(rightText);
			// The TypedArray must be recycled, and only after all reads.
			a.recycle();
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean res = false;
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			// A copy is kept because the framework reuses event objects; it is the start point for
			// the MOVE distances below.
			mLastTouchEvent = MotionEvent.obtain(ev);
		}else if (MotionEvent.ACTION_MOVE == ev.getAction()) {
			View child = mFlipper.getCurrentView();
			// 当前页面不含WebView时，拦截水平方向的滑动
			if( !hasWebView(child)) {
				// For example, down at (100, 200) and now at (130, 210) gives dx 30 and dy 10,
				// which is taken when the threshold is 24.
				int distanceX = (int)(ev.getX() - mLastTouchEvent.getX());
				int distanceY = (int)(ev.getY() - mLastTouchEvent.getY());
				if(Math.abs(distanceX) > Math.abs(distanceY)
						&& Math.abs(distanceX) > mMinTouchSlop) {
					return true;
				}
			}
			// Moves that fail the test stay with the page's children.
			return res;
		}
		res = super.onInterceptTouchEvent(ev);
		return res;
	}

	private boolean hasListView(View view){
		if(view instanceof AbsListView || view instanceof PullToRefreshExpandableListView){
			return true;
		}else if(view instanceof ViewGroup){
			ViewGroup group = (ViewGroup)view;
			for(int i = 0; i < group.getChildCount(); i++){
				View childView = group.getChildAt(i);
				if(hasListView(childView) || WebView.class.isAssignableFrom(childView.getClass())){
					return true;
				}
			}
		}
		return false;
	}

	private boolean hasWebView(View view){
		// Assignability means WebView subclasses also count; the search goes depth-first through
		// every child group.
		if(WebView.class.isAssignableFrom(view.getClass())){
			return true;
		}else if(view instanceof ViewGroup){
			ViewGroup group = (ViewGroup)view;
			for(int i = 0; i < group.getChildCount(); i++){
				View childView = group.getChildAt(i);
				if(hasWebView(childView)){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;
		final int action = event.getAction();
		// On a MOVE the detector returns what onScroll returned, so true means a direction flag
		// may be set.
		if (mGestureDetector.onTouchEvent(event)) {
			if (MotionEvent.ACTION_MOVE == action) {
				if (switchLeft) {
					switch2LeftView();
				} else if (switchRight) {
					switch2RightView();
				}
				switchRight = false;
				switchLeft = false;
				return res;
			}
		} else if (MotionEvent.ACTION_UP == action){
			// Ends the gesture, so the next null-e1 scroll starts a fresh reference.
			mLastEvent = null;
			mLastTouchEvent = null;

		}
		res = super.onTouchEvent(event);
		return res;
	}
	
	

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		boolean res = false;
		// Same rule as the intercept test: horizontal beyond the slop and larger than the vertical
		// part.
		if (Math.abs(distanceX) > mMinTouchSlop && Math.abs(distanceX) > Math.abs(distanceY)) {
			// Lets ancestors intercept again for this gesture.
			requestDisallowInterceptTouchEvent(false);
			if (e1 == null) {
				// e1可能为null，此时以上一次记录的事件计算方向
				if(mLastEvent == null){
					mLastEvent = MotionEvent.obtain(e2);
				}else{
					int diff = (int)(e2.getX() - mLastEvent.getX());
					// A copy, as above: the framework reuses e2.
					mLastEvent = MotionEvent.obtain(e2);
					if(diff > 0){
						switchLeft = true;
					}else if(diff < 0){
						switchRight = true;
					}
				}
			}else {
				// e1 is the gesture's DOWN event, so diff is the total drag from the start.
				// distanceX is the step from the previous point to e2, so it is negative for a
				// rightward move.
				int diff = (int)(e2.getX() - e1.getX());
				// For example, down at x=100 and e2 at x=160 gives diff 60, and the left page is
				// shown.
				if(diff > 0 || distanceX < 0){
					switchLeft = true;
				}else if(diff < 0 || distanceX > 0){
					switchRight = true;
				}
			}
			res = true;
		}
		return res;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Flings are ignored; pages change only through scrolls and buttons.
		return false;
	}
	
	

}
