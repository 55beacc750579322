/*
 * Shows outpatient workload for one department over a date range as four bars sized by each
 * count's share of the total. initProcess wraps the two callbacks in listeners, and initData asks
 * for the department list. A successful reply goes through mHandler to initCondition, which
 * selects the first department and fills both dates, and then to initDialog, which fills the
 * department picker. Choosing a department with an end time, or pressing query, sends DeptID,
 * BeginTime and EndTime, and the reply reaches showBarChart, which stores the counts and sizes
 * each bar with setTextViewWigth. Dates are changed through CalendayActivity and written back in
 * onActivityResult.
 */
package com.gq.jsph.mobile.manager.ui.hospitalwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.BaseActivity;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.hospitalwork.DeptBean;
import com.gq.jsph.mobile.manager.bean.hospitalwork.DeptListBean;
import com.gq.jsph.mobile.manager.bean.hospitalwork.OutpatientWorkBean;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.component.net.action.hospitalwork.GetOutpatientDeptListAction;
import com.gq.jsph.mobile.manager.component.net.action.hospitalwork.MenZhenWorkAction;
import com.gq.jsph.mobile.manager.ui.calendar.CalendayActivity;
import com.gq.jsph.mobile.manager.util.ErrorCodeConstants;
import com.gq.jsph.mobile.manager.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 门诊工作
 */
public class MenZhenWorkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The only message mHandler acts on; it is sent once the department list has loaded with code
	 * 0.
	 */
	private static final int HANDLE_MSG_INIT_CONDITION = 0;
	
	private Button mBackBtn;
	private TextView mTitle;
	private TextView mSelectedCondition;
	private RelativeLayout layout_start_time;
	private RelativeLayout layout_end_time;
	private TextView mStartTime;
	private TextView mStartTimeTitle;
	private TextView mEndTimeTitle;
	private TextView mEndTime;
	private Button btn_query;
	private ImageView mEndTimeIcon;
	private AlertDialog.Builder builder;
	/**
	 * Latest counts for the four bars, kept as doubles for the share math; showBarChart sets them
	 * and the layout listener reads them.
	 */
	private double chuzhen_data = 0;
	private double fuzhen_data = 0;
	private double jizhen_data = 0;
	private double zhuanjia_data = 0;
	private TextView text_chuzhen,text_chuzhen_data;
	private TextView text_fuzhen,text_fuzhen_data;
	private TextView text_jizhen,text_jizhen_data;
	private TextView text_zhuanjia,text_zhuanjia_data;
	private TextView text01,text02,text03,text04;
	private LinearLayout data_layout;
	private LinearLayout layout;
	/**
	 * Row width in pixels, read in the layout listener; it is 0 until the first layout pass.
	 */
	private double total_width = 0;
	/**
	 * Sum of the four counts and the divisor for every bar share.
	 */
	private double total_renci = 0;
	private String[] workcategory;
	/**
	 * Starts as an empty bean and is replaced by the department list reply, even when that reply
	 * carries an error code.
	 */
	private DeptListBean mDeptList = new DeptListBean();
	/**
	 * Selected department: its DeptID goes into each query, and its start and end times are passed
	 * to the date picker.
	 */
	private DeptBean mCurrentCondition;
	private HttpDataUiListener mDataUiListener;
	private HttpDataUiListener mGetDeptListListener;
	
	
	/**
	 * Runs initCondition before initDialog because initDialog does nothing until isHasCondition
	 * holds, and that needs the department initCondition selects.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_INIT_CONDITION:
				initCondition();
				initDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tests in order and toasts only the first failure: a department must be selected, both dates
	 * non-empty, and Util.juadgeTime must accept the start and end pair. Returns true only when
	 * every test passes.
	 */
	private boolean checkInfo() {
		boolean isValid = false;
		if (!isHasCondition()) {
			Toast.makeText(this, getResources().getString(R.string.no_condition), Toast.LENGTH_SHORT).show();
		} else if ((mStartTime.getText().toString().trim()).equals("")) {
			Toast.makeText(this, getResources().getString(R.string.start_time_not_null), Toast.LENGTH_SHORT).show();
		} else if (mEndTime.getText().toString().trim().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.end_time_not_null), Toast.LENGTH_SHORT).show();
		} else if (!(Util.juadgeTime(mStartTime.getText().toString().trim(), mEndTime.getText().toString().trim()))) {
			Toast.makeText(this, getResources().getString(R.string.time_not_true), Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Starts the screen with no extras; everything it shows is loaded from the network.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, MenZhenWorkActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		mSelectedCondition = (TextView) findViewById(R.id.tv_selected_condition);
		mSelectedCondition.setOnClickListener(this);
		mStartTime = (TextView) findViewById(R.id.tv_startTime);
		mEndTime = (TextView) findViewById(R.id.tv_endTime);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.home_grid_work));
		btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);
		mEndTimeIcon = (ImageView) findViewById(R.id.iv_pick_endtime);
		mBackBtn = (Button) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.layout_bar);
		layout_start_time = (RelativeLayout) findViewById(R.id.layout_start_time);
		layout_end_time = (RelativeLayout) findViewById(R.id.layout_end_time);
		layout_start_time.setOnClickListener(this);
		layout_end_time.setOnClickListener(this);
		mStartTimeTitle = (TextView) findViewById(R.id.tv_start_title);
		text_chuzhen = (TextView) findViewById(R.id.text_chuzhen);
		text_fuzhen = (TextView) findViewById(R.id.text_fuzhen);
		text_jizhen = (TextView) findViewById(R.id.text_jizhen);
		text_zhuanjia = (TextView) findViewById(R.id.text_zhuanjia);
		text_chuzhen_data = (TextView) findViewById(R.id.text_chuzhen_data);
		text_fuzhen_data = (TextView) findViewById(R.id.text_fuzhen_data);
		text_jizhen_data = (TextView) findViewById(R.id.text_jizhen_data);
		text_zhuanjia_data = (TextView) findViewById(R.id.text_zhuanjia_data);
		text01 = (TextView) findViewById(R.id.text01);
		text02 = (TextView) findViewById(R.id.text02);
		text03 = (TextView) findViewById(R.id.text03);
		text04 = (TextView) findViewById(R.id.text04);
		data_layout = (LinearLayout) findViewById(R.id.layout_chuzhen);
		// All four counts are still zero here, so the total stays 0 until showBarChart sets it.
		total_renci = chuzhen_data+fuzhen_data+jizhen_data+zhuanjia_data;
		// getWidth is 0 before layout, so bar widths are computed in this listener. It stays
		// registered and redraws all four bars with the latest counts on every layout pass.
		ViewTreeObserver vto = data_layout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				total_width = data_layout.getWidth();
				setTextViewWigth(text_chuzhen,text_chuzhen_data,chuzhen_data);
				setTextViewWigth(text_fuzhen,text_fuzhen_data,fuzhen_data);
				setTextViewWigth(text_jizhen,text_jizhen_data,jizhen_data);
				setTextViewWigth(text_zhuanjia,text_zhuanjia_data,zhuanjia_data);
			}
		});
		// The bar area stays hidden until the first query reply reaches mCallback.
		findViewById(R.id.text_layout).setVisibility(View.GONE);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_doctor_work;
	}

	@Override
	protected void initData() {
		// Created before the request, so initDialog, reached later through mHandler, has a builder
		// to fill.
		builder = new AlertDialog.Builder(MenZhenWorkActivity.this);
		showProgressDialog(getResources().getString(R.string.loading_text));
		final HashMap<String, String> param = new HashMap<String, String>();
		// Uses mGetDeptListListener, which is only assigned in initProcess, so that method must
		// have run first. Each of the three callbacks in mGetDeptListCallback closes the progress
		// dialog opened above.
		new GetOutpatientDeptListAction(mGetDeptListListener, param, MenZhenWorkActivity.this);
		
		//默认时间
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_WEEK, -1);
	}

	@Override
	protected void initProcess() {
		// Each listener wraps one callback; onDestroy unregisters both.
		mDataUiListener = new HttpDataUiListener(mCallback);
		mGetDeptListListener = new HttpDataUiListener(mGetDeptListCallback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_start_time:
			// Opens the picker only when a start date is shown and passes the department's start
			// and end times. Request code 1001 routes the picked date to the start field in
			// onActivityResult.
			if(!TextUtils.isEmpty(mStartTime.getText()))
			CalendayActivity.launch(MenZhenWorkActivity.this,1001,mCurrentCondition.getStartTime(),mCurrentCondition.getEndTime());
			break;
		case R.id.layout_end_time:
			// Same as the start picker, but request code 1002 sends the picked date to the end
			// field.
			if(!TextUtils.isEmpty(mEndTime.getText()))
				CalendayActivity.launch(MenZhenWorkActivity.this,1002,mCurrentCondition.getStartTime(),mCurrentCondition.getEndTime());
			break;
		case R.id.tv_selected_condition:
			// initDialog rebuilds the item list from the current department list on each tap. With
			// no department selected it changes nothing, and the builder shows as it was last set.
			if (builder != null) {
				initDialog();
			}
			builder.show();
			break;

		case R.id.btn_query:
			// A query needs the department to have a start time and a non-empty end time.
			// Departments without these only get the "暂无数据" toast. With no department at all,
			// checkInfo says so.
			if(mCurrentCondition == null || mCurrentCondition.getStartTime() != null && !TextUtils.isEmpty(mCurrentCondition.getEndTime()))
				executeQuery();
			else
				Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Sends nothing when checkInfo fails. The dates sent are the texts shown in the two fields,
	 * not the department's own times, and the reply goes to mCallback through mDataUiListener.
	 */
	private void executeQuery() {
		if (checkInfo()) {
			showProgressDialog(getResources().getString(R.string.loading_text));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("DeptID", mCurrentCondition.getDeptID());
			params.put("BeginTime", mStartTime.getText().toString());
			params.put("EndTime", mEndTime.getText().toString());
			new MenZhenWorkAction(mDataUiListener, params, getApplicationContext());
		}
	}

	private HttpDataUiListener.Callback mCallback = new HttpDataUiListener.Callback() {
		@Override
		public void onSucceed(Object data) {
			dismissProgressDialog();
			findViewById(R.id.empty_data_img).setVisibility(View.GONE);
			OutpatientWorkBean result = (OutpatientWorkBean) data;
			if (result != null) {
				// A non-zero code toasts the message mapped from errcode, or errdesc when that
				// mapping is empty, yet the reply still goes on to showBarChart.
				if (!(result.resultCode).equals("0")) {
					Toast.makeText(
									MenZhenWorkActivity.this,
									TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(result.errcode)) ? result.errdesc
											: ErrorCodeConstants.geterrorMsgByCode(result.errcode),
									Toast.LENGTH_SHORT).show();
				}
			}
			showBarChart(result);
			// Reveals the bar area that initView hid.
			findViewById(R.id.text_layout).setVisibility(View.VISIBLE);
		}

		@Override
		public void onParseFailed() {
			Log.d("TAG", "onParseFailed");
			dismissProgressDialog();
			Toast.makeText(MenZhenWorkActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onConnectFailed() {
			Log.d("TAG", "onConnectFailed");
			dismissProgressDialog();
			Toast.makeText(MenZhenWorkActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
		}
	};

	private HttpDataUiListener.Callback mGetDeptListCallback = new HttpDataUiListener.Callback() {
		@Override
		public void onSucceed(Object data) {
			dismissProgressDialog();
			// The reply is stored even when its code is non-zero; only code 0 goes on to
			// department setup.
			mDeptList = (DeptListBean) data;
			if (mDeptList != null && mDeptList.resultCode.equals("0")) {
				// Posting defers initCondition and initDialog to mHandler's handleMessage.
				mHandler.sendEmptyMessage(HANDLE_MSG_INIT_CONDITION);
			}else{
				Toast.makeText(MenZhenWorkActivity.this ,TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(mDeptList.errcode))?mDeptList.errdesc:ErrorCodeConstants.geterrorMsgByCode(mDeptList.errcode), Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		public void onParseFailed() {
			Log.d("TAG", "onParseFailed");
			dismissProgressDialog();
			Toast.makeText(MenZhenWorkActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onConnectFailed() {
			Log.d("TAG", "onConnectFailed");
			dismissProgressDialog();
			Toast.makeText(MenZhenWorkActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MenZhenWorkActivity.this); // 统计时长
	}

	/**
	 * With an empty list nothing is selected, so isHasCondition stays false and checkInfo rejects
	 * every query. Otherwise the first department is selected and both date fields get its end
	 * time, so the first range covers a single day.
	 */
	private void initCondition() {
		if (!mDeptList.getDeptList().isEmpty()) {
			mCurrentCondition = mDeptList.getDeptList().get(0);
			mSelectedCondition.setText(mDeptList.getDeptList().get(0).getDeptName());
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_WEEK, -1);
			Util.getDateYMD(c.getTime());
			mStartTime.setText(mCurrentCondition.getEndTime());
			mEndTime.setText(mCurrentCondition.getEndTime());
		}
	}

	/**
	 * Item names come from getDeptName, but a click looks up getDeptList at the same index, so the
	 * two lists must line up one for one.
	 */
	private void initDialog() {
		if (isHasCondition()) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_title, null);
			workcategory = new String[mDeptList.getDeptName().size()];
			for (int i = 0; i < workcategory.length; i++) {
				workcategory[i] = mDeptList.getDeptName().get(i);
			}
			builder.setCustomTitle(layout);
			builder.setItems(workcategory, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					final DeptBean info = mDeptList.getDeptList().get(which);
					mCurrentCondition = info;
					mSelectedCondition.setText(info.getDeptName());
					// A department with an end time shows every label, enables both pickers, sets
					// both dates to that end time and queries at once.
					if (mCurrentCondition.getEndTime() != null && !TextUtils.isEmpty(mCurrentCondition.getEndTime())) {
						text_chuzhen.setVisibility(View.VISIBLE);
						text_fuzhen.setVisibility(View.VISIBLE);
						text_jizhen.setVisibility(View.VISIBLE);
						text_zhuanjia.setVisibility(View.VISIBLE);
						text_chuzhen_data.setVisibility(View.VISIBLE);
						text_fuzhen_data.setVisibility(View.VISIBLE);
						text01.setVisibility(View.VISIBLE);
						text02.setVisibility(View.VISIBLE); 
						text03.setVisibility(View.VISIBLE);
						text04.setVisibility(View.VISIBLE);
						text_jizhen_data.setVisibility(View.VISIBLE);
						text_zhuanjia_data.setVisibility(View.VISIBLE);
						layout_end_time.setClickable(true);
						layout_start_time.setClickable(true);
						mStartTime.setText(mCurrentCondition.getEndTime());
						mEndTime.setText(mCurrentCondition.getEndTime());
						executeQuery();
					} else {
						// Without an end time the pickers are disabled, the labels hidden and both
						// dates set to today as yyyy-MM-dd. Pressing query then shows the same
						// toast instead of querying.
						layout_end_time.setClickable(false);
						layout_start_time.setClickable(false);
						Toast.makeText(MenZhenWorkActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						text_chuzhen.setVisibility(View.INVISIBLE);
						text_fuzhen.setVisibility(View.INVISIBLE);
						text_jizhen.setVisibility(View.INVISIBLE);
						text_zhuanjia.setVisibility(View.INVISIBLE);
						text_chuzhen_data.setVisibility(View.INVISIBLE);
						text_fuzhen_data.setVisibility(View.INVISIBLE);
						text_jizhen_data.setVisibility(View.INVISIBLE);
						text_zhuanjia_data.setVisibility(View.INVISIBLE);
						text01.setVisibility(View.INVISIBLE);
						text02.setVisibility(View.INVISIBLE);
						text03.setVisibility(View.INVISIBLE);
						text04.setVisibility(View.INVISIBLE);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String today = sdf.format(Calendar.getInstance().getTime());
						mStartTime.setText(today);
						mEndTime.setText(today);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply is used; the picked date comes in the "date" extra and replaces
		// the field text as it is.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			mStartTime.setText(data.getStringExtra("date"));
		} else if (requestCode == 1002 && resultCode == RESULT_OK) {
			mEndTime.setText(data.getStringExtra("date"));
		}
	}

	/**
	 * A null result changes nothing. Otherwise the four counts and their sum are stored before any
	 * bar is sized, because setTextViewWigth divides each count by total_renci.
	 */
	void showBarChart(OutpatientWorkBean result) {
		if (result != null) {
			chuzhen_data = Double.valueOf(result.getFCZRS());
			fuzhen_data = Double.valueOf(result.getFFZRS());
			jizhen_data = Double.valueOf(result.getFJZRS());
			zhuanjia_data =Double.valueOf(result.getFZJRS());
			total_renci = chuzhen_data+fuzhen_data+jizhen_data+zhuanjia_data;
			setTextViewWigth(text_chuzhen,text_chuzhen_data,chuzhen_data);
			setTextViewWigth(text_fuzhen,text_fuzhen_data,fuzhen_data);
			setTextViewWigth(text_jizhen,text_jizhen_data,jizhen_data);
			setTextViewWigth(text_zhuanjia,text_zhuanjia_data,zhuanjia_data);
		}
	}

	/**
	 * Guarded by isClickable, so a second call does nothing. It clears the end date, greys the end
	 * section and retitles both fields. Padding is read before the background changes and restored
	 * after, because setting a background resource can replace a view's padding with the
	 * drawable's padding.
	 */
	private void setEndTimeUnclick() {
		if (layout_end_time.isClickable()) {
			int paddingLeft = mEndTimeTitle.getPaddingLeft();
			int paddingRight = mEndTimeTitle.getPaddingRight();
			mEndTime.setText("");
			mEndTimeIcon.setImageResource(R.drawable.select_date_unclick);
			mEndTimeTitle.setBackgroundResource(R.drawable.shu_left_unclick);
			findViewById(R.id.endTime_sub_layout).setBackgroundResource(R.drawable.shu_left_unclick);
			layout_end_time.setClickable(false);
			mStartTimeTitle.setText(R.string.select_date);
			mEndTimeTitle.setText(R.string.select_date);
			mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_unclick_color));
			mEndTimeTitle.setPadding(paddingLeft, 0, paddingRight, 0);
		}
	}

	/**
	 * Reverses setEndTimeUnclick and is likewise a no-op when the section is already clickable;
	 * the end date starts as a copy of the start date.
	 */
	private void setEndTimeClickable() {
		if (!layout_end_time.isClickable()) {
			int paddingLeft = mEndTimeTitle.getPaddingLeft();
			int paddingRight = mEndTimeTitle.getPaddingRight();
			mEndTime.setText("");
			mEndTimeIcon.setImageResource(R.drawable.time_selector_clender);
			mEndTimeTitle.setBackgroundResource(R.drawable.shu_right);
			findViewById(R.id.endTime_sub_layout).setBackgroundResource(R.drawable.shu_left);
			layout_end_time.setClickable(true);
			mStartTimeTitle.setText(R.string.start_time);
			mEndTimeTitle.setText(R.string.end_time);
			mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_color));
			mEndTimeTitle.setPadding(paddingLeft, 0, paddingRight, 0);
			mEndTime.setText(mStartTime.getText().toString().trim());
		}
	}

	/**
	 * True only when the department list has entries and one is selected; initCondition and the
	 * picker set mCurrentCondition from that list.
	 */
	private boolean isHasCondition() {
		return !mDeptList.getDeptList().isEmpty() && mCurrentCondition != null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MenZhenWorkActivity.this); // 统计时长
	}
	
	@Override
	protected void onDestroy() {
		// The department-list and query callbacks are detached so a late response does not
		// reach this destroyed activity.
		if (mGetDeptListListener != null)
			mGetDeptListListener.unregisterCallback();
		if (mDataUiListener != null)
			mDataUiListener.unregisterCallback();

		super.onDestroy();
	}
	
	/**
	 * Sizes one bar to its share of the row. For example, counts 30, 10, 5 and 5 give total_renci
	 * 50, so the first share is 0.60, and in a 500 px row the bar is 300 px. The label "30人次" goes
	 * inside the bar when it fits; otherwise the bar is blank and the side label shows it.
	 */
	public void setTextViewWigth(TextView bg,TextView data,double bg_data){
		// The share is rounded to two decimals through String.format. When all counts are zero,
		// 0/0 gives NaN, which the next line casts to a bar length of 0.
		double ratio = Double.valueOf(String.format("%.2f", bg_data/total_renci));
		int bg_length = (int) (total_width*ratio);
		// A rounded share of 1.00 gives a bar as long as the row, so it fills the parent with its
		// label inside.
		if(bg_length>=total_width){
			bg.setText(String.valueOf((int)bg_data)+"人次");
			bg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			// The label is measured at the data view's text size to decide whether it fits inside
			// the bar.
			Paint p = new Paint();
			p.setTextSize(data.getTextSize());
			data.setText(String.valueOf((int)bg_data)+"人次");
			float text_width = p.measureText(data.getText().toString());
			// When the label fits, it moves into the bar and the side label is cleared; otherwise
			// the side label set above keeps the count.
			if(bg_length>=text_width){
				bg.setText(String.valueOf((int)bg_data)+"人次");
				data.setText("");
			}else{
				bg.setText("");
			}
			// The bar's height follows the data view's current height, and its width is the
			// computed pixel length.
			bg.setLayoutParams(new LinearLayout.LayoutParams(bg_length, data.getHeight()));
		}
		
	}
}
