/*
 * Shows a screen that queries financial income for a chosen condition and date, or date range, and
 * draws the reply as a bar chart. initData builds the condition list and the selection dialog, and
 * initCondition picks the first condition with yesterday's date. The query button, or a pick in
 * the dialog, runs executeQuery, which validates input through checkInfo and sends a
 * FinancialIncomeAction. The reply reaches mCallback, which hands it to showBarChart. A condition
 * whose date type is "0" uses one date and disables the end-date control, while any other type
 * needs a start and end date. mCurrentCondition, mInfoList and the end-date layout's clickable
 * state are shared by all of these paths.
 */
package com.gq.jsph.mobile.manager.ui.financial.income;

import android.app.Activity;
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
import com.gq.jsph.mobile.manager.component.net.action.financialincome.FinancialIncomeAction;
import com.gq.jsph.mobile.manager.ui.view.CustomBarChart;
import com.gq.jsph.mobile.manager.util.ErrorCodeConstants;
import com.gq.jsph.mobile.manager.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.achartengine.GraphicalView;

public class FinancialIncomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code posted when a condition list arrives; the handler then resets the condition and
	 * rebuilds the dialog.
	 */
	private static final int HANDLE_MSG_INIT_CONDITION = 0;
	private TextView mTitle;
	private Button mQuery;
	private Button mBackBtn;
	private TextView mStartTime;
	private TextView mEndTime;
	private TextView mStartTimeTitle;
	private TextView mEndTimeTitle;
	private ImageView mEndTimeIcon;
	private TextView mSelectedCondition;
	private RelativeLayout layout_start_time, layout_end_time;
	/**
	 * Dialog labels, shown in the same order as mInfoList, so a dialog position doubles as an
	 * index into mInfoList.
	 */
	private String[] incomeCategory;
	private GraphicalView barView;
	private CustomBarChart barChart;
	private LinearLayout layout_bar;
	private AlertDialog.Builder builder;
	/**
	 * Stays null until initCondition finds a non-empty list; isHasCondition and checkInfo guard on
	 * it.
	 */
	private ConditionInfo mCurrentCondition;
	private ConditionInfoList mInfoList = new ConditionInfoList();
	private HttpDataUiListener mDataUiListener;
	/**
	 * Wraps the callback that replaces mInfoList with a list fetched from the server.
	 */
	private HttpDataUiListener mGetConditionListener;
	private HttpDataUiListener.Callback mCallback;
	/**
	 * Created on the UI thread with the activity, so the condition reset it runs touches views on
	 * that thread.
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
     * Checks run in order and stop at the first failure, which shows a toast and returns false. A
     * range condition with start "2024-01-05" and an empty end fails at the end-date check and
     * never reaches Util.juadgeTime.
     */
    private boolean checkInfo() {
        boolean result = false;
        if (!isHasCondition()) {
            Toast.makeText(this, getResources().getString(R.string.no_condition),
                    Toast.LENGTH_SHORT).show();
        } else if (mStartTime.getText().toString().trim().equals("")) {
            // The empty-start message names a single query date for date type "0" and a start date
            // for range types.
            if ("0".equals(mCurrentCondition.getmDateType())) {
                Toast.makeText(this, getResources().getString(R.string.query_time_not_null),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.start_time_not_null),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (!"0".equals(mCurrentCondition.getmDateType()) 
                && mEndTime.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.end_time_not_null),
                    Toast.LENGTH_SHORT).show();
        } else if (!"0".equals(mCurrentCondition.getmDateType()) 
                && !Util.juadgeTime(mStartTime.getText().toString().trim(),
                mEndTime.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.time_not_true),
                    Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }
	public static void launch(Context from) {
		Intent intent = new Intent(from, FinancialIncomeActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected void initView() {
		mSelectedCondition = (TextView) findViewById(R.id.tv_selected_condition);
		mSelectedCondition.setOnClickListener(this);
		mStartTime = (TextView) findViewById(R.id.tv_startTime);
		mEndTime = (TextView) findViewById(R.id.tv_endTime);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.home_grid_income));
		mQuery = (Button) findViewById(R.id.btn_query);
		mQuery.setOnClickListener(this);
		mBackBtn = (Button) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		layout_bar = (LinearLayout) findViewById(R.id.layout_bar);
		layout_start_time = (RelativeLayout) findViewById(R.id.layout_start_time);
		layout_end_time = (RelativeLayout) findViewById(R.id.layout_end_time);
		layout_start_time.setOnClickListener(this);
		layout_end_time.setOnClickListener(this);
		mStartTimeTitle = (TextView) findViewById(R.id.tv_start_title);
		mEndTimeTitle = (TextView) findViewById(R.id.tv01);
		mEndTimeIcon = (ImageView) findViewById(R.id.iv_pick_endtime);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_doctor_work;
	}

	@Override
    protected void initData() {
        // At least three entries are needed, since indices 0 to 2 are read below.
        incomeCategory = getResources().getStringArray(R.array.financial_income_sreach_category);
        builder = new AlertDialog.Builder(this);
        // All three built-in conditions carry "1" as their last argument and take their labels
        // from the first three category entries, in dialog order.
        final ConditionInfo cTo = new ConditionInfo("0",
                incomeCategory[0], "1");
        final ConditionInfo cYesday = new ConditionInfo("1",
                incomeCategory[1], "1");
        final ConditionInfo cWeek = new ConditionInfo("2",
                incomeCategory[2], "1");

        mInfoList.getmInfoList().add(cTo);
        mInfoList.getmInfoList().add(cYesday);
        mInfoList.getmInfoList().add(cWeek);
        // initCondition must run first: initDialog only sets the dialog items once
        // mCurrentCondition is non-null.
        initCondition();
        initDialog();
    }

	@Override
	protected void initProcess() {
		mCallback = new HttpDataUiListener.Callback() {
			@Override
			public void onSucceed(Object result) {
				dismissProgressDialog();
				// Any successful reply clears the empty-data placeholder and the bar area
				// background before the result is inspected.
				layout_bar.setBackgroundColor(getResources().getColor(
						R.color.all_transparent));
				findViewById(R.id.empty_data_img).setVisibility(View.GONE);
				ResultBean mResultBean = (ResultBean) result;
				// A non-"0" result code shows the mapped error text, or errdesc when the code maps
				// to empty text, but the bean is still passed to the chart.
				if(mResultBean != null && !mResultBean.resultCode.equals("0")){
				    Toast.makeText(FinancialIncomeActivity.this,
				            TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(mResultBean.errcode))?mResultBean.errdesc:
				                ErrorCodeConstants.geterrorMsgByCode(mResultBean.errcode),Toast.LENGTH_SHORT).show();
				}
				showBarChart(mResultBean);
			}

			@Override
			public void onParseFailed() {
				Log.d("TAG", "onParseFailed");
				dismissProgressDialog();
				Toast.makeText(FinancialIncomeActivity.this,
						R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onConnectFailed() {
				Log.d("TAG", "onConnectFailed");
				dismissProgressDialog();
				Toast.makeText(FinancialIncomeActivity.this,
						R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
			}
		};
		mDataUiListener = new HttpDataUiListener(mCallback);
        HttpDataUiListener.Callback mGetConditionCallback = new HttpDataUiListener.Callback() {
            @Override
            public void onSucceed(Object result) {
                dismissProgressDialog();
                // mInfoList is replaced before the result code is checked, so a failed reply still
                // becomes the current list.
                mInfoList = (ConditionInfoList) result;
                if (mInfoList != null && mInfoList.resultCode.equals("0")) {
                    // Posted through mHandler rather than called here, so the reset runs as a
                    // separate message on the handler's thread.
                    mHandler.sendEmptyMessage(HANDLE_MSG_INIT_CONDITION);
                } else {
                    Toast.makeText(
                            FinancialIncomeActivity.this,
                            TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(mInfoList.errcode)) ? mInfoList.errdesc
                                    : ErrorCodeConstants.geterrorMsgByCode(mInfoList.errcode),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onParseFailed() {
                Log.d("TAG", "onParseFailed");
                dismissProgressDialog();
                Toast.makeText(FinancialIncomeActivity.this,
                        R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectFailed() {
                Log.d("TAG", "onConnectFailed");
                dismissProgressDialog();
                Toast.makeText(FinancialIncomeActivity.this, R.string.net_connect_failed,
                        Toast.LENGTH_SHORT).show();
            }
        };
        mGetConditionListener = new HttpDataUiListener(mGetConditionCallback);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selected_condition:
                // The title and items are applied again before each show; initDialog leaves the
                // builder unchanged when no condition is set.
                if (builder != null) {
                    initDialog();
                }
                builder.show();
                break;

            case R.id.layout_start_time:
                // These screens have no date range, so the picker is not bounded.
                CalendayActivity.launch(this, 1001, null, null);
                break;
            case R.id.layout_end_time:
                // Request code 1002 routes the picked date into mEndTime in onActivityResult.
                CalendayActivity.launch(this, 1002, null, null);
                break;
            case R.id.btn_query:
                executeQuery();
                break;

            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is sent unless checkInfo passes. The progress dialog opened here is dismissed by
     * each mCallback branch.
     */
    private void executeQuery() {
        if (checkInfo()) {
            showProgressDialog(getResources().getString(R.string.loading_text));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Index", mCurrentCondition.getmId());
            params.put("BeginTime", mStartTime.getText().toString());
            // A single-date condition sends its one date as both BeginTime and EndTime, e.g.
            // "2024-01-05" to "2024-01-05".
            if ("0".equals(mCurrentCondition.getmDateType())) {
                params.put("EndTime", mStartTime.getText().toString());
            } else {
                params.put("EndTime", mEndTime.getText().toString());
            }
            // The listener passed here wraps mCallback, which handles the reply.
            new FinancialIncomeAction(
                    mDataUiListener, params,
                    getApplicationContext());
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    /**
     * With an empty list nothing changes, and mCurrentCondition keeps its previous value.
     */
    private void initCondition() {
        if (!mInfoList.getmInfoList().isEmpty()) {
            mCurrentCondition = mInfoList.getmInfoList().get(0);
            mSelectedCondition.setText(mInfoList.getmInfoList().get(0)
                    .getmName());
            Calendar todayTime = Calendar.getInstance();
            // Adding -1 to DAY_OF_WEEK moves back one calendar day and rolls over month and year
            // boundaries, e.g. January 1 becomes December 31 of the year before.
            todayTime.add(Calendar.DAY_OF_WEEK, -1);
            // A range condition gets yesterday as both start and end, so a default query covers
            // one day either way.
            if ("0".equals(mCurrentCondition.getmDateType())) {
                setEndTimeUnclick();
                mStartTime.setText(Util.getDateYMD(todayTime.getTime()));
            } else {
                setEndTimeClickable();
                String sTodayTime = Util.getDateYMD(todayTime.getTime());
                mStartTime.setText(sTodayTime);
                mEndTime.setText(sTodayTime);
            }
        }
    }

    /**
     * Only sets the title and item list; builder.show in onClick displays the dialog.
     */
    private void initDialog() {
        if (isHasCondition()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog_view = inflater.inflate(R.layout.dialog_title, null);
            builder.setCustomTitle(dialog_view);
            builder.setItems(incomeCategory,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // The pick's position indexes mInfoList directly, so the list must
                            // hold at least as many entries as incomeCategory, in the same order.
                            ConditionInfo condition = mInfoList.getmInfoList()
                                    .get(which);
                            mCurrentCondition = condition;
                            mSelectedCondition.setText(condition.getmName());
                            if ("0".equals(condition.getmDateType())) {
                                setEndTimeUnclick();
                            } else {
                                setEndTimeClickable();
                            }
                            // The query runs at once, so the new date state must pass checkInfo.
                            // Switching from a type "0" condition to a range type clears the end
                            // date, and the query then stops with the end-time toast.
                            executeQuery();
                        }
                    });
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001: start date picked, 1002: end date picked
		if (requestCode == 1001
				&& resultCode == Activity.RESULT_OK) {
			// The picked date string is shown unchanged, and executeQuery later sends it as is.
			mStartTime.setText(data.getStringExtra("date"));
		} else if (requestCode == 1002
				&& resultCode == Activity.RESULT_OK) {
			mEndTime.setText(data.getStringExtra("date"));
		}
	}

	/**
	 * The chart view is built and attached once. Later results refresh the same chart and repaint
	 * it, so layout_bar never gets a second view. A null result leaves the current chart as it is.
	 */
	void showBarChart(ResultBean resultBean) {
		if (resultBean != null) {
			if (barView == null) {
				barChart = new CustomBarChart();
				// Two three-entry ARGB arrays are passed together to the chart.
				int[] colors = new int[] { 0xffbf84e9, 0xff62b9e2, 0xffb5c33d };
				int[] colorho = new int[] { 0xffdec0f4, 0xff92dcf0, 0xffdae15b };
				barView = barChart.execute(getApplicationContext(), resultBean,
						colors, colorho);
				layout_bar.addView(barView);
			} else {
				barChart.refreshData(resultBean);
				barView.repaint();
			}
		}
	}

    /**
     * The clickable check makes this run only on a real change of state, so repeated calls keep
     * the current end date and styling.
     */
    private void setEndTimeUnclick() {
        if (layout_end_time.isClickable()) {
            // Setting a background drawable can replace a view's padding, so the horizontal
            // padding is saved here and restored afterwards, with top and bottom padding set to 0.
            int paddingLeft = mEndTimeTitle.getPaddingLeft();
            int paddingRight = mEndTimeTitle.getPaddingRight();
            mEndTime.setText("");
            mEndTimeIcon.setImageResource(R.drawable.select_date_unclick);
            mEndTimeTitle.setBackgroundResource(R.drawable.shu_left_unclick);
            findViewById(R.id.endTime_sub_layout).setBackgroundResource(R.drawable.shu_left_unclick);
            layout_end_time.setClickable(false);
            // With a single date, both titles show the same select-date label.
            mStartTimeTitle.setText(R.string.select_date);
            mEndTimeTitle.setText(R.string.select_date);
            mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_unclick_color));
            mEndTimeTitle.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

	private void setEndTimeClickable() {
		// Runs only when the end-date layout is unclickable. Like setEndTimeUnclick, it also
		// clears mEndTime.
		if (!layout_end_time.isClickable()) {
            int paddingLeft = mEndTimeTitle.getPaddingLeft();
            int paddingRight = mEndTimeTitle.getPaddingRight();
			mEndTime.setText("");
			mEndTimeIcon.setImageResource(R.drawable.select_date);
			mEndTimeTitle.setBackgroundResource(R.drawable.shu_right);
			findViewById(R.id.endTime_sub_layout).setBackgroundResource(R.drawable.shu_left);
			layout_end_time.setClickable(true);
			mStartTimeTitle.setText(R.string.start_time);
			mEndTimeTitle.setText(R.string.end_time);
			mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_color));
			mEndTimeTitle.setPadding(paddingLeft, 0, paddingRight, 0);
		}
	}

    /**
     * Both a non-empty list and a chosen condition are required. A fetched list can be non-empty
     * before initCondition has run.
     */
    private boolean isHasCondition() {
        return !mInfoList.getmInfoList().isEmpty() && mCurrentCondition != null;
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics agent sees when this screen is
		// visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The condition and query listeners are unregistered here, before the base class
		// teardown.
		if (mGetConditionListener != null) {
			mGetConditionListener.unregisterCallback();
		}
		if (mDataUiListener != null) {
			mDataUiListener.unregisterCallback();
		}
		super.onDestroy();
	}

}
