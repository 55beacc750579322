/*
 * Shows the letters A to Z as a vertical column of equally weighted TextViews and records each
 * one's drawn height for getChildHeightArray. The constructor fills the letter array, then
 * initLayout adds one view per letter. reInit removes and recreates the views, which picks up the
 * text size for the current orientation.
 */
package com.gq.jsph.mobile.manager.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;

/**
 * 自定义LinearLayout，显示字母A-Z。
 */
public class LetterLinearLayout extends LinearLayout {

	/**
	 * title 数组
	 */
	private CharSequence[] letters = new CharSequence[26];

	private int[] childHeightArray = new int[26];

	public static final int LETTER_LANDSCAPE_SIZE = 5;

	public static final int LETTER_PORTRAIT_SIZE = 10;

	private Context mContext;

	public LetterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// A LinearLayout skips onDraw by default; without this call the height array would never
		// be filled.
		setWillNotDraw(false);
		initLetterArray();
		initLayout();
	}

	private void initLetterArray() {
		int i = 0, j = 65;
		while (j < 91) {
			letters[i++] = String.valueOf((char) j++);
		}
	}

	/**
	 * 各个子View的高度集合
	 * 
	 * @return
	 */
	public int[] getChildHeightArray() {
		// Returns the live array, not a copy: entries stay 0 until the first draw with a nonzero
		// height and are overwritten on each later draw.
		return childHeightArray;
	}

	public void reInit() {
		this.removeAllViews();
		initLayout();
	}

	private void initLayout() {
		
		for (int i = 0; i < letters.length; i++) {
			TextView tv = createTextView(i);
			addView(tv);
		}
	}

	/**
	 * 为布局添加TextView 文字为A-Z。竖屏与横屏的字号在维度文件中分别定义。
	 * 
	 * @return 加工好的TextView
	 */
	private TextView createTextView(int letterIndex) {

		TextView tv = new TextView(mContext);

		// Weight 1 with a WRAP_CONTENT height shares the layout's height equally among the 26
		// letters.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		tv.setLayoutParams(lp);
		tv.setText(letters[letterIndex]);
		tv.setTextColor(mContext.getResources().getColor(R.color.letter_color));

		// The orientation is read only when the view is created, so the text size changes only
		// when reInit recreates the views.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(
					R.dimen.textsize_of_alphabetic_port));
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(
					R.dimen.textsize_of_alphabetic_land));
		}

		tv.setGravity(Gravity.CENTER);

		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int cCount = this.getChildCount();
		// Nothing is recorded before layout, while the height is still 0.
		if (cCount > 0 && this.getHeight() != 0) {
			for (int i = 0; i < cCount; i++) {
				childHeightArray[i] = getChildAt(i).getHeight();
			}
		}
	}
}
