/*
 * Shows three pie charts for a drug ratio query chosen by condition and date. initData builds
 * three local conditions from a string array and picks the first, with yesterday as the default
 * date. A pick in the condition dialog re-runs the query at once; the query button validates the
 * inputs first, in checkInfo. executeQuery sends the condition id and dates through
 * DrugsRatioAction, and mCallback draws or refreshes the charts from the ResultBean it receives.
 * The chosen condition's date type decides whether the end-date row is usable, and the two
 * setEndTime methods switch that row's look and clickability.
 */
package com.gq.jsph.mobile.manager.ui.drugs.ratio;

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
import com.gq.jsph.mobile.manager.component.net.action.drugsratio.DrugsRatioAction;
import com.gq.jsph.mobile.manager.ui.view.CustomPieChart;
import com.gq.jsph.mobile.manager.util.ErrorCodeConstants;
import com.gq.jsph.mobile.manager.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.achartengine.GraphicalView;

/**
 * Screen state is mCurrentCondition, the date TextViews and the end-time row's clickable flag;
 * each query reads all three.
 */
public class DrugsRatioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The what-code that mHandler maps to re-running initCondition and initDialog.
     */
    private final static int HANDLE_MSG_INIT_CONDITION = 0;

    private Button mBackBtn;
    private TextView mTitle;
    private TextView mSelectedCondition;
    private TextView mStartTime;
    private TextView mEndTime;

    private Button btn_query;

    private LinearLayout pLayout;
    private LinearLayout tbLayout;
    private LinearLayout hbLayout;

    /**
     * Chart container whose background is made transparent and whose empty-data image is hidden on
     * every successful response.
     */
    private LinearLayout mChartLayout;

    /**
     * Each chart object and its GraphicalView are created together on the first result and reused
     * afterwards.
     */
    private CustomPieChart pChart;
    private CustomPieChart tbChart;
    private CustomPieChart hbChart;

    private GraphicalView pView;
    private GraphicalView tbView;
    private GraphicalView hbView;

    /**
     * Stays null until initCondition finds a non-empty list; isHasCondition and checkInfo test for
     * that before any field is read.
     */
    private ConditionInfo mCurrentCondition = null;

    /**
     * Filled by initData with three entries and replaced wholesale by the condition callback's
     * response.
     */
    private ConditionInfoList mInfoList = new ConditionInfoList();

    /**
     * One builder is reused; initDialog sets its title and items again each time the condition
     * text is tapped.
     */
    private AlertDialog.Builder builder;

    /**
     * Dialog labels; item position "which" indexes mInfoList, so the order here must match the
     * order of the add calls in initData.
     */
    private String[] drugscategory;

    /**
     * Wraps mCallback for the drug ratio request; created in initProcess and passed to each
     * DrugsRatioAction.
     */
    private HttpDataUiListener mDataUiListener;

    /**
     * Wraps mGetConditionCallback; released in onDestroy together with mDataUiListener.
     */
    private HttpDataUiListener mGetConditionListener;

    private TextView mEndTimeTitle;
    private ImageView mEndTimeIcon;
    private RelativeLayout layout_start_time;
    private RelativeLayout layout_end_time;
    private TextView mStartTimeTitle;

    /**
     * Starts this screen with a bare Intent; it reads no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DrugsRatioActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks up views and wires click handling; initData writes to mSelectedCondition and the time
     * views, so it depends on these lookups.
     */
    @Override
    protected void initView() {
        mSelectedCondition = (TextView) findViewById(R.id.tv_selected_condition);
        mSelectedCondition.setOnClickListener(this);
        mStartTime = (TextView) findViewById(R.id.tv_startTime);
        mEndTime = (TextView) findViewById(R.id.tv_endTime);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getResources().getString(R.string.home_grid_dragratio));
        btn_query = (Button) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(this);
        mBackBtn = (Button) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);

        pLayout = (LinearLayout) findViewById(R.id.pnum_chart);
        tbLayout = (LinearLayout) findViewById(R.id.tb_chart);
        hbLayout = (LinearLayout) findViewById(R.id.hb_chart);
        mChartLayout = (LinearLayout) findViewById(R.id.ratio_chart_layout);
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
        return R.layout.activity_drugs;
    }

    /**
     * Builds three conditions with ids "0" to "2", each with date type "1", so the first is a date
     * range and the end-date row starts out usable.
     */
    @Override
    protected void initData() {
        drugscategory = getResources().getStringArray(R.array.drugs_ratio_sreach_category);
        builder = new AlertDialog.Builder(this);

        // Reading indexes 0 to 2 needs the string array to hold at least three items.
        ConditionInfo info1 = new ConditionInfo("0", drugscategory[0], "1");
        ConditionInfo info2 = new ConditionInfo("1", drugscategory[1], "1");
        ConditionInfo info3 = new ConditionInfo("2", drugscategory[2], "1");
        mInfoList.getmInfoList().add(info1);
        mInfoList.getmInfoList().add(info2);
        mInfoList.getmInfoList().add(info3);
        initCondition();
        initDialog();
    }

    @Override
    protected void initProcess() {
        mDataUiListener = new HttpDataUiListener(mCallback);
        mGetConditionListener = new HttpDataUiListener(mGetConditionCallback);
    }

    /**
     * Routes taps from the condition text, the two date rows, the query button and the back
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selected_condition:
                if (builder != null) {
                    initDialog();
                }
                // initDialog changes nothing when there is no condition, and the builder is then
                // shown with whatever it held before.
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
            default:
                break;
        }
    }

    /**
     * Returns true only when every check passes; the first failing check shows its toast and
     * stops. Date type "0" needs only a start date: with an empty start it shows
     * query_time_not_null, while any other type shows start_time_not_null and also needs an end
     * date that Util.juadgeTime accepts against the start.
     */
    private boolean checkInfo() {
        boolean flag = false;
        if (!isHasCondition()) {
            Toast.makeText(this, getResources().getString(R.string.no_condition), Toast.LENGTH_SHORT)
                    .show();
        } else if (mStartTime.getText().toString().trim().equals("")) {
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
                && !Util.juadgeTime(mStartTime.getText().toString().trim(), mEndTime.getText()
                .toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.time_not_true),
                    Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Does nothing unless checkInfo passes; otherwise shows the progress dialog and sends Index,
     * BeginTime and EndTime, with mCallback receiving the result through mDataUiListener.
     */
    private void executeQuery() {
        if (checkInfo()) {
            showProgressDialog(getResources().getString(R.string.loading_text));
            HashMap<String, String> mParams = new HashMap<String, String>();
            mParams.put("Index", mCurrentCondition.getmId());
            mParams.put("BeginTime", mStartTime.getText().toString());
            // Single-date conditions use the start date as the end date too
            if ("0".equals(mCurrentCondition.getmDateType())) {
                mParams.put("EndTime", mStartTime.getText().toString());
            } else {
                mParams.put("EndTime", mEndTime.getText().toString());
            }
            new DrugsRatioAction(mDataUiListener, mParams, getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Selects the first condition and fills the dates with yesterday's date in Util.getDateYMD
     * format. A single-date type fills only the start field; a range type fills both with the same
     * day.
     */
    private void initCondition() {
        if (!mInfoList.getmInfoList().isEmpty()) {
            mCurrentCondition = mInfoList.getmInfoList().get(0);
            mSelectedCondition.setText(mInfoList.getmInfoList().get(0).getmName());
            // Default the query date to yesterday
            Calendar c = Calendar.getInstance();
            // Calendar.add moves back one whole day and rolls into the previous month or year when
            // needed.
            c.add(Calendar.DAY_OF_WEEK, -1);
            if ("0".equals(mCurrentCondition.getmDateType())) {
                setEndTimeUnclick();
                mStartTime.setText(Util.getDateYMD(c.getTime()));
            } else {
                // Toggle the end row before filling the dates, since each toggle clears mEndTime
                // when it switches.
                setEndTimeClickable();
                String str = Util.getDateYMD(c.getTime());
                mStartTime.setText(str);
                mEndTime.setText(str);
            }
        }
    }

    /**
     * Sets the dialog title and item list only when a condition exists; a choice replaces
     * mCurrentCondition and runs a query.
     */
    private void initDialog() {
        if (isHasCondition()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_title, null);
            builder.setCustomTitle(view);
            builder.setItems(drugscategory, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConditionInfo mChooseInfo = mInfoList.getmInfoList().get(which);
                    mCurrentCondition = mChooseInfo;
                    mSelectedCondition.setText(mChooseInfo.getmName());
                    // Switching from a single-date condition to a range condition clears the end
                    // date, so the query that follows fails checkInfo with end_time_not_null until
                    // an end date is picked.
                    if ("0".equals(mChooseInfo.getmDateType())) {
                        setEndTimeUnclick();
                    } else {
                        setEndTimeClickable();
                    }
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
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Only a RESULT_OK reply changes a date field; a cancelled picker leaves the old text in
     * place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            mStartTime.setText(data.getStringExtra("date"));
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            mEndTime.setText(data.getStringExtra("date"));
        }
    }

    /**
     * Draws three pie charts from pnum, tb_num and hb_num; a null result leaves the charts
     * unchanged.
     */
    private void showPieChart(ResultBean result) {
        if (result != null) {
            // The first result creates the chart and adds its view to the layout; later results
            // only refresh data and repaint, so no view is added twice.
            if (pView == null) {
                pChart = new CustomPieChart();
                // The second colour is the same grey in all three charts; only the first colour
                // differs between them.
                int[] colors = { 0xFF8FC31F, 0xFFD7E2E3 };
                pView = pChart.execute(getApplicationContext(), result.pnum, colors, "当前值", 30);
                pLayout.addView(pView);
                pChart.refreshData(result.pnum, "当前值");
                pView.repaint();
            } else {
                pChart.refreshData(result.pnum, "当前值");
                pView.repaint();
            }
            if (tbView == null) {
                tbChart = new CustomPieChart();
                int[] colors = { 0xFFE459C9, 0xFFD7E2E3 };
                tbView = tbChart.execute(getApplicationContext(), result.tb_num, colors, "同比值", 30);
                tbLayout.addView(tbView);
                tbChart.refreshData(result.tb_num, "同比值");
                tbView.repaint();
            } else {
                tbChart.refreshData(result.tb_num, "同比值");
                tbView.repaint();
            }
            if (hbView == null) {
                hbChart = new CustomPieChart();
                int[] colors = { 0xFFF39800, 0xFFD7E2E3 };
                hbView = hbChart.execute(getApplicationContext(), result.hb_num, colors, "环比值", 30);
                hbLayout.addView(hbView);
                hbChart.refreshData(result.hb_num, "环比值");
                hbView.repaint();
            } else {
                hbChart.refreshData(result.hb_num, "环比值");
                hbView.repaint();
            }
        }

    }

    /**
     * Handles the drug ratio response on the listener's callback path; each branch dismisses the
     * progress dialog.
     */
    private HttpDataUiListener.Callback mCallback = new HttpDataUiListener.Callback() {
        @Override
        public void onSucceed(Object reponseObj) {
            mChartLayout.setBackgroundColor(getResources().getColor(R.color.all_transparent));
            findViewById(R.id.empty_data_img).setVisibility(View.GONE);
            dismissProgressDialog();
            ResultBean data = (ResultBean) reponseObj;
            if (data != null && data.resultCode.equals("0")) {
            } else {
                // Prefers the message mapped from errcode by ErrorCodeConstants and falls back to
                // the server's errdesc when the mapping is empty.
                Toast.makeText(
                        DrugsRatioActivity.this,
                        TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(data.errcode)) ? data.errdesc
                                : ErrorCodeConstants.geterrorMsgByCode(data.errcode),
                        Toast.LENGTH_SHORT).show();
            }
            // Runs for both a successful and a failed result code, so the charts are drawn from
            // whatever values the ResultBean carries.
            showPieChart(data);
        }

        @Override
        public void onParseFailed() {
            Log.d("TAG", "onParseFailed");
            dismissProgressDialog();
            Toast.makeText(DrugsRatioActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onConnectFailed() {
            Log.d("TAG", "onConnectFailed");
            dismissProgressDialog();
            Toast.makeText(DrugsRatioActivity.this, R.string.net_connect_failed,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles a condition list response: the list replaces mInfoList, and on result code "0" the
     * screen is rebuilt from it.
     */
    private HttpDataUiListener.Callback mGetConditionCallback = new HttpDataUiListener.Callback() {
        @Override
        public void onSucceed(Object reponseObj) {
            dismissProgressDialog();
            mInfoList = (ConditionInfoList) reponseObj;
            if (mInfoList != null && mInfoList.resultCode.equals("0")) {
                // The rebuild goes through mHandler rather than being called directly; that
                // handler was created while the activity was constructed.
                mHandler.sendEmptyMessage(HANDLE_MSG_INIT_CONDITION);
            } else {
                Toast.makeText(
                        DrugsRatioActivity.this,
                        TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(mInfoList.errcode)) ? mInfoList.errdesc
                                : ErrorCodeConstants.geterrorMsgByCode(mInfoList.errcode),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onParseFailed() {
            Log.d("TAG", "onParseFailed");
            dismissProgressDialog();
            Toast.makeText(DrugsRatioActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onConnectFailed() {
            Log.d("TAG", "onConnectFailed");
            dismissProgressDialog();
            Toast.makeText(DrugsRatioActivity.this, R.string.net_connect_failed,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handler with no looper argument, bound to the thread that built the activity, where the view
     * updates in initCondition run.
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
     * Greys out the end-date row for single-date conditions; the isClickable guard makes repeated
     * calls do nothing, so the field is cleared only on the actual switch.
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
            // Both titles show select_date, since only one date is asked for.
            mStartTimeTitle.setText(R.string.select_date);
            mEndTimeTitle.setText(R.string.select_date);
            mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_unclick_color));
            // Changing the background resets padding, so restore it
            mEndTimeTitle.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    /**
     * Reverses setEndTimeUnclick for range conditions, restoring start and end titles and colours;
     * like its twin, it clears the end date only when it actually switches.
     */
    private void setEndTimeClickable() {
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
     * True only when the list has entries and a current condition has been chosen.
     */
    private boolean isHasCondition() {
        if (!mInfoList.getmInfoList().isEmpty() && mCurrentCondition != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Detaches both callbacks before the activity is destroyed, since they touch this activity's
     * views and dialogs.
     */
    @Override
    protected void onDestroy() {
        if (mGetConditionListener != null) {
            mGetConditionListener.unregisterCallback();
        }
        if (mDataUiListener != null) {
            mDataUiListener.unregisterCallback();
        }
        super.onDestroy();
    }
}
