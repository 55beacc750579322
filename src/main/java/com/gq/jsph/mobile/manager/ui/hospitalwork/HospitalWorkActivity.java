/*
 * Shows a hospital work statistics screen where the user picks a work category and a date or date
 * range, sends a query with those values, and draws the result as a bar chart. The category list
 * is built locally in initData from a string array, and mGetConditionCallback can replace it and
 * re-apply the defaults through mHandler. mCurrentCondition is the shared state for the whole
 * screen: its date type decides whether the end-date row is enabled, what checkInfo validates, and
 * which EndTime executeQuery sends. Query results come back through mCallback, which reports error
 * codes and then creates the chart or refreshes it.
 */
package com.gq.jsph.mobile.manager.ui.hospitalwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.BaseActivity;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.ui.calendar.CalendayActivity;
import com.gq.jsph.mobile.manager.bean.conditioninfo.ConditionInfo;
import com.gq.jsph.mobile.manager.bean.conditioninfo.ConditionInfoList;
import com.gq.jsph.mobile.manager.bean.hospitalwork.ResultBean;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.component.net.action.hospitalwork.HospitalWorkAction;
import com.gq.jsph.mobile.manager.ui.view.CustomBarChart;
import com.gq.jsph.mobile.manager.util.ErrorCodeConstants;
import com.gq.jsph.mobile.manager.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.achartengine.GraphicalView;

public class HospitalWorkActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Container that receives the chart view; the chart view is added only once, in showBarChart.
	 */
	private LinearLayout layout;
	
	private GraphicalView barView;
	
	private CustomBarChart barChart;
	
	/**
	 * Category entries; a dialog item position is used directly as an index into this list, so its
	 * order must match workcategory.
	 */
	private ConditionInfoList mInfoList = new ConditionInfoList();
	
	private Button mBackBtn;

	private Button btn_query;

	private TextView mTitle;

	private TextView mSelectedCondition;

	private TextView mEndTime;

	private TextView mStartTime;

	/**
	 * Category names shown as the dialog items, loaded from resources in initData.
	 */
	private String [] workcategory;

	/**
	 * Currently selected category; null until initCondition or a dialog pick sets it, and
	 * isHasCondition treats null as having no category.
	 */
	private ConditionInfo mCurrentCondition;

	/**
	 * One builder is reused, so each initDialog call replaces its title and items instead of
	 * creating a new dialog builder.
	 */
	private AlertDialog.Builder builder;
	
	private RelativeLayout layout_start_time;
	
	private RelativeLayout layout_end_time;
	
	private ImageView mEndTimeIcon;
	
	private TextView mStartTimeTitle;
	
	private TextView mEndTimeTitle;

	/**
	 * Wraps mCallback and carries query results; mGetConditionListener wraps mGetConditionCallback
	 * for the category list.
	 */
	private HttpDataUiListener mDataUiListener;

	private HttpDataUiListener mGetConditionListener;
	
	/**
	 * Message code that makes mHandler re-run initCondition and initDialog after a new category
	 * list arrives.
	 */
	private static final int HANDLE_MSG_INIT_CONDITION = 0;

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, and
	 * the category defaults are re-applied on that thread.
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

	@Override
	protected int initLayout() {
		return R.layout.activity_doctor_work;
	}

	@Override
	protected void initView() {
		// Tapping the selected-category label opens the category dialog, which is handled in
		// onClick.
		mSelectedCondition = (TextView) findViewById(R.id.tv_selected_condition);
		mSelectedCondition.setOnClickListener(this);
		
		mStartTime = (TextView) findViewById(R.id.tv_startTime);
		mEndTime = (TextView) findViewById(R.id.tv_endTime);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.home_grid_work));
		btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);
		
		mEndTimeIcon = (ImageView)findViewById(R.id.iv_pick_endtime);
		
		mBackBtn = (Button) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		
		layout = (LinearLayout) findViewById(R.id.layout_bar);
		
		layout_start_time = (RelativeLayout)findViewById(R.id.layout_start_time);
		layout_end_time = (RelativeLayout)findViewById(R.id.layout_end_time);
		layout_start_time.setOnClickListener(this);
		layout_end_time.setOnClickListener(this);

		mStartTimeTitle = (TextView)findViewById(R.id.tv_start_title);
		mEndTimeTitle =(TextView) findViewById(R.id.tv01);

	}

	/**
	 * Relies on the views found in initView, because initCondition writes to the date and category
	 * text views.
	 */
	@Override
	protected void initData() {


		workcategory=getResources().getStringArray(R.array.hospitalwork_sreach_category);


		builder = new AlertDialog.Builder(this);

		// Seven entries with ids "0" to "6" are added in the same order as the workcategory names,
		// so workcategory must hold at least seven names or the indexing throws.
		ConditionInfo info1 = new ConditionInfo("0",
				workcategory[0],"1");
		ConditionInfo info2 = new ConditionInfo("1",
				workcategory[1],"1");
		ConditionInfo info3 = new ConditionInfo("2",
				workcategory[2],"0");
		ConditionInfo info4 = new ConditionInfo("3",
				workcategory[3],"0");
		ConditionInfo info5 = new ConditionInfo("4",
				workcategory[4],"1");
		ConditionInfo info6 = new ConditionInfo("5",
                workcategory[5],"1");
		ConditionInfo info7 = new ConditionInfo("6",
				workcategory[6],"1");
		mInfoList.getmInfoList().add(info1);
		mInfoList.getmInfoList().add(info2);
		mInfoList.getmInfoList().add(info3);
		mInfoList.getmInfoList().add(info4);
		mInfoList.getmInfoList().add(info5);
		mInfoList.getmInfoList().add(info6);
		mInfoList.getmInfoList().add(info7);


		// Picks the first entry as the default and sets the date fields to yesterday before the
		// dialog items are attached.
		initCondition();

		initDialog();

	}

	@Override
	protected void initProcess() {
		mDataUiListener = new HttpDataUiListener(mCallback);


		mGetConditionListener = new HttpDataUiListener(mGetConditionCallback);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_selected_condition:

			// Re-applies the title and items before showing, so the dialog reflects the current
			// mInfoList; when there is no category, initDialog adds no items.
			if(builder!=null){
				initDialog();
			}
			builder.show();
			break;
		case R.id.layout_start_time:
			// These screens have no date range, so the picker is not bounded.
			CalendayActivity.launch(this, 1001, null, null);
			break;
		case R.id.layout_end_time:
			CalendayActivity.launch(this, 1002, null, null);
			break;
		case R.id.btn_query:
			executeQuery();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Does nothing unless checkInfo passes. Index is the category id and BeginTime is the start
	 * text. For a date type of "0", EndTime repeats the start, so a start of D sends D to D; any
	 * other type sends the end field.
	 */
	private void executeQuery() {
		if (checkInfo()) {
			showProgressDialog(getResources()
					.getString(R.string.loading_text));
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Index", mCurrentCondition.getmId());
			params.put("BeginTime", mStartTime.getText().toString());

			if("0".equals(mCurrentCondition.getmDateType())){
				params.put("EndTime", mStartTime.getText().toString());
			}else{
				params.put("EndTime", mEndTime.getText().toString());

			}
			// The response is delivered through mDataUiListener, which wraps mCallback, and that
			// callback dismisses the progress dialog shown above.
			new HospitalWorkAction(mDataUiListener, params,
					getApplicationContext());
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
		// Only RESULT_OK replies are applied, so a cancelled picker leaves the field unchanged;
		// the date is read from the "date" extra.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			mStartTime.setText(data.getStringExtra("date"));
		} else if (requestCode == 1002 && resultCode == RESULT_OK) {
			mEndTime.setText(data.getStringExtra("date"));
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, HospitalWorkActivity.class);
		context.startActivity(intent);
	}


	/**
	 * Does nothing when the list is empty. Adding -1 to DAY_OF_WEEK moves the calendar back one
	 * day, so both branches default to yesterday. Single-date types disable the end row, and range
	 * types enable it and set the start and end to the same day.
	 */
	private void initCondition() {

		if(!mInfoList.getmInfoList().isEmpty()){
			mCurrentCondition = mInfoList.getmInfoList().get(0);

			mSelectedCondition.setText(mInfoList.getmInfoList().get(0)
					.getmName());
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_WEEK, -1);

			if("0".equals(mCurrentCondition.getmDateType())){

				setEndTimeUnclick();

				String date = Util.getDateYMD(calendar.getTime());

				mStartTime.setText(date);

			}else{
				setEndTimeClickable();

				String date = Util.getDateYMD(calendar.getTime());
				mStartTime.setText(date);
				mEndTime.setText(date);
			}
		}

	}

	private void initDialog() {
		if(isHasCondition()){

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialog = inflater.inflate(R.layout.dialog_title, null);

			builder.setCustomTitle(dialog);

			// The item at position which is looked up in mInfoList, so the dialog labels come from
			// workcategory while the selected data comes from mInfoList.
			builder.setItems(workcategory,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					ConditionInfo info = mInfoList.getmInfoList()
							.get(which);
					mCurrentCondition = info;
					mSelectedCondition.setText(info.getmName());


					// Switching the date type enables or disables the end row, and the query runs
					// immediately with the current dates.
					if("0".equals(info.getmDateType())){
						setEndTimeUnclick();
					}else{
						setEndTimeClickable();
					}

					executeQuery();
				}
			});
		}


	}

	/**
	 * The checks run in order and only the first failure shows a toast. A missing category comes
	 * first, then an empty start date, whose message depends on the date type. End-date presence
	 * and ordering are checked only for types other than "0", and ordering fails when
	 * Util.juadgeTime returns false.
	 */
	private boolean checkInfo() {
		boolean flag = false;
		if(!isHasCondition()){
			Toast.makeText(
					this,
					getResources().getString(R.string.no_condition),
					Toast.LENGTH_SHORT).show();
		}else if (mStartTime.getText().toString().trim().equals("")) {
			if("0".equals(mCurrentCondition.getmDateType())){
				Toast.makeText(
						this,getResources().getString(R.string.query_time_not_null),
						Toast.LENGTH_SHORT).show();
			
			}else{
				Toast.makeText(
						this,getResources().getString(R.string.start_time_not_null),
						Toast.LENGTH_SHORT).show();
			}

		}else if (!"0".equals(mCurrentCondition.getmDateType())&&mEndTime.getText().toString().trim().equals("")) {
			Toast.makeText(
					this,getResources().getString(R.string.end_time_not_null),
					Toast.LENGTH_SHORT).show();

		}else if(!"0".equals(mCurrentCondition.getmDateType())&&!Util.juadgeTime(mStartTime.getText()
				.toString().trim(), mEndTime.getText().toString().trim())){
			Toast.makeText(
					this,getResources().getString(R.string.time_not_true),
					Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Ignores a null result. The first result builds the chart and adds its view to the layout,
	 * and later results refresh the same chart and repaint it, so only one chart view is ever
	 * added.
	 */
	void showBarChart(ResultBean result){
		if(result != null){
			if(barView == null){
				barChart = new CustomBarChart();
				// ARGB colours for the bars and their titles
				int[] colors = new int[]{0xffa2c25f, 0xffd36fc0, 0xffe5a53d};
				int [] titleColors = new int[]{0xffd0e08d, 0xffe9a7df, 0xfff2d25b};
				barView = barChart.execute(getApplicationContext(), result, colors, titleColors);
				layout.addView(barView);
			}else{
				barChart.refreshData(result);
				barView.repaint();
			}
		}

	}

	private HttpDataUiListener.Callback mCallback = new HttpDataUiListener.Callback() {

		@Override
		public void onSucceed(Object record) {
			dismissProgressDialog();
			findViewById(R.id.empty_data_img).setVisibility(View.GONE);
			ResultBean result = (ResultBean) record;
			// A non-"0" resultCode shows the message mapped from errcode, or errdesc when the
			// mapping is empty, but the chart is still drawn from the same result.
			if(result != null && !result.resultCode.equals("0")){
				Toast.makeText(HospitalWorkActivity.this, 
						TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(result.errcode))?result.errdesc:ErrorCodeConstants.geterrorMsgByCode(result.errcode),
								Toast.LENGTH_SHORT).show();
			}
			showBarChart(result);
		}

		@Override
		public void onParseFailed() {
			Log.d("TAG", "onParseFailed");
			dismissProgressDialog();
			Toast.makeText(HospitalWorkActivity.this,
					R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onConnectFailed() {
			Log.d("TAG", "onConnectFailed");
			dismissProgressDialog();
			Toast.makeText(HospitalWorkActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT)
					.show();
		}
	};

	private HttpDataUiListener.Callback mGetConditionCallback = new HttpDataUiListener.Callback() {

		@Override
		public void onSucceed(Object record) {
			dismissProgressDialog();
			// The received list replaces mInfoList. Only resultCode "0" triggers
			// re-initialisation; any other code shows the mapped error, or errdesc.
			mInfoList = (ConditionInfoList) record;
			if (mInfoList != null&&mInfoList.resultCode.equals("0")) {
				mHandler.sendEmptyMessage(HANDLE_MSG_INIT_CONDITION);
			}else if (mInfoList != null){
				Toast.makeText(HospitalWorkActivity.this, TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(mInfoList.errcode))?mInfoList.errdesc:ErrorCodeConstants.geterrorMsgByCode(mInfoList.errcode), Toast.LENGTH_SHORT).show();

			} 
		}

		@Override
		public void onParseFailed() {
			Log.d("TAG", "onParseFailed");
			dismissProgressDialog();
			Toast.makeText(HospitalWorkActivity.this,
					R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onConnectFailed() {
			Log.d("TAG", "onConnectFailed");
			dismissProgressDialog();
			Toast.makeText(HospitalWorkActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Detaches the condition and query callbacks so that a late response does not update a
		// destroyed screen.
		if (mGetConditionListener != null) {
			mGetConditionListener.unregisterCallback();
		}
		if (mDataUiListener != null) {
			mDataUiListener.unregisterCallback();
		}
		super.onDestroy();
	}  

	
	/**
	 * Runs only while the end row is clickable, so repeated calls do not clear it again. The end
	 * date is cleared and both titles show the single-date label.
	 */
	private void setEndTimeUnclick(){
		
		if(layout_end_time.isClickable()){
			// Setting a background resource can replace a view's padding with the drawable's
			// padding, so the horizontal padding is saved first and restored afterwards, with the
			// top and bottom set to zero.
			int left = mEndTimeTitle.getPaddingLeft();
			int right = mEndTimeTitle.getPaddingRight();
			
			mEndTime.setText("");
			mEndTimeIcon.setImageResource(R.drawable.select_date_unclick);
			mEndTimeTitle.setBackgroundResource(R.drawable.shu_left_unclick);
			findViewById(R.id.endTime_sub_layout).setBackgroundResource(R.drawable.shu_left_unclick);
			layout_end_time.setClickable(false);
			
			mStartTimeTitle.setText(R.string.select_date);
			mEndTimeTitle.setText(R.string.select_date);
			mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_unclick_color));
			mEndTimeTitle.setPadding(left, 0, right, 0);
		}
	}
	
	/**
	 * The mirror of setEndTimeUnclick. It runs only while the end row is not clickable, and it
	 * finishes by copying the start date into the end date, so switching to a range type starts
	 * with a one-day range.
	 */
	private void setEndTimeClickable(){
		
		if(!layout_end_time.isClickable()){
			int left = mEndTimeTitle.getPaddingLeft();
			int right = mEndTimeTitle.getPaddingRight();
			
			mEndTime.setText("");
			mEndTimeIcon.setImageResource(R.drawable.time_selector_clender);
			mEndTimeTitle.setBackgroundResource(R.drawable.shu_right);
			findViewById(R.id.endTime_sub_layout).setBackgroundResource(R.drawable.shu_left);
			layout_end_time.setClickable(true);
			
			mStartTimeTitle.setText(R.string.start_time);
			mEndTimeTitle.setText(R.string.end_time);
			mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_color));
			mEndTimeTitle.setPadding(left, 0, right, 0);
			mEndTime.setText(mStartTime.getText().toString().trim());
		}
	}

	/**
	 * Both a non-empty list and a selected category are required, which is what checkInfo and
	 * initDialog gate on.
	 */
	private boolean isHasCondition(){
		return !mInfoList.getmInfoList().isEmpty() && mCurrentCondition!= null;
		
	}
}
