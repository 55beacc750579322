/*
 * Shows a department's hospitalization work figures for one date as thirteen horizontal bars, each
 * sized by its share of the summed counts. On start it requests a department list; its success
 * callback posts HANDLE_MSG_INIT_CONDITION to mHandler, which selects the first department, fills
 * the date with that department's end time and builds the picker dialog. Picking a department that
 * has an end time, or pressing the query button, calls executeQuery, which sends the department ID
 * and date through ZhuYuanWorkAction. That request's success callback passes the result to
 * showBarChart, which parses the counts into fields, recomputes total_renci and resizes every bar
 * through setTextViewWigth. A layout listener on data_layout writes the row width into total_width
 * and redraws the bars on each layout pass, so bar lengths depend on both shared fields.
 */
package com.gq.jsph.mobile.manager.ui.hospitalwork;

import android.app.Activity;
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
import com.gq.jsph.mobile.manager.bean.hospitalwork.HospitalizationWorkBean;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.component.net.action.hospitalwork.GetHospitalizationListAction;
import com.gq.jsph.mobile.manager.component.net.action.hospitalwork.ZhuYuanWorkAction;
import com.gq.jsph.mobile.manager.ui.calendar.CalendayActivity;
import com.gq.jsph.mobile.manager.util.ErrorCodeConstants;
import com.gq.jsph.mobile.manager.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

public class ZhuYuanWorkActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private Button btn_query;
    private Button mBackBtn;
    private ImageView mEndTimeIcon;
    private TextView mStartTime, mEndTime, mStartTimeTitle, mEndTimeTitle,mSelectedCondition;
    private RelativeLayout layout_start_time, layout_end_time;
    private LinearLayout layout;
    
    // Bar area width and sum of all counts
    private double total_width = 0;
    private double total_renci = 0 ;

    /**
     * One parsed count per category, filled by showBarChart from the response strings and read by
     * both bar-drawing passes; each stays 0 until the first successful query.
     */
    private double FYYRS_data;
    private double FRYRS_data;
    private double FZRRS_data;
    private double FZCRS_data;
    private double FCYRSJ_data;
    private double FXYRS_data;
    private double FPRS_data;
    private double FKFCS_data;
    private double FSJCS_data;
    private double FSJCSJ_data;
    private double FBRKC_data;
    private double FREF5_data;
    private double FREF6_data;

    /**
     * Listener for the work-figures request; created in initProcess around mCallback and
     * unregistered in onDestroy.
     */
    private HttpDataUiListener mDataUiListener;
    private TextView text_FYYRS ,text_FYYRS_data;
    private TextView text_FRYRS ,text_FRYRS_data;
    private TextView text_FZRRS ,text_FZRRS_data;
    private TextView text_FZCRS ,text_FZCRS_data;
    private TextView text_FCYRSJ,text_FCYRSJ_data;
    private TextView text_FXYRS ,text_FXYRS_data;
    private TextView text_FPRS ,text_FPRS_data;
    private TextView text_FKFCS,text_FKFCS_data;
    private TextView text_FSJCS ,text_FSJCS_data;
    private TextView text_FSJCSJ ,text_FSJCSJ_data;
    private TextView text_FBRKC ,text_FBRKC_data;
    private TextView text_FREF5 ,text_FREF5_data;
    private TextView text_FREF6 ,text_FREF6_data;
    /**
     * Row whose measured width becomes total_width, the full-length scale for every bar.
     */
    private LinearLayout data_layout;
    
	/**
	 * Listener for the department-list request, wrapping mGetDeptListCallback; initData passes it
	 * to the request, so initProcess must have created it by then.
	 */
	private HttpDataUiListener mGetDeptListListener;
	/**
	 * Starts as an empty bean so isHasCondition can call getDeptList before the server list
	 * arrives; the department-list callback replaces it.
	 */
	private DeptListBean mDeptList = new DeptListBean();
	/**
	 * Department currently chosen; null until initCondition or the dialog sets it, and
	 * isHasCondition treats null as no condition.
	 */
	private DeptBean  mCurrentCondition;
	/**
	 * Department names in the same order as mDeptList.getDeptList(), since the dialog maps a
	 * tapped index straight back into that list.
	 */
	private String[] workcategory;
	private AlertDialog.Builder builder; 

	
	/**
	 * Posted once the department list has loaded, so the condition and dialog are built in
	 * handleMessage rather than directly inside the network callback.
	 */
	private static final int HANDLE_MSG_INIT_CONDITION = 0;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs there.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_INIT_CONDITION:
				initCondition();
			    initDialog();
				break;
			}
		}};
	
    /**
     * Starts this screen from any Context with no extras; all data is fetched after creation.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ZhuYuanWorkActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks up the views, wires click handlers and registers the layout listener that sizes the
     * bars once the row has a width.
     */
    @Override
    protected void initView() {
    	mSelectedCondition = (TextView) findViewById(R.id.tv_selected_condition);
    	mSelectedCondition.setOnClickListener(this);
    	mStartTime = (TextView) findViewById(R.id.tv_startTime);
    	mEndTime = (TextView) findViewById(R.id.tv_endTime);
    	
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(getResources().getString(R.string.home_grid_zhuyuan));
        
        btn_query = (Button)findViewById(R.id.btn_query);
        btn_query.setOnClickListener(this);
        mEndTimeIcon = (ImageView)findViewById(R.id.iv_pick_endtime);
        mBackBtn = (Button)findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        layout=(LinearLayout)findViewById(R.id.layout_bar);
        layout_start_time = (RelativeLayout)findViewById(R.id.layout_start_time);
        layout_end_time = (RelativeLayout)findViewById(R.id.layout_end_time);
        layout_start_time.setOnClickListener(this);
        // The end-time row begins unclickable, and setEndTimeUnclick only runs its body while this
        // row is clickable.
        layout_end_time.setClickable(false);
        mStartTimeTitle = (TextView)findViewById(R.id.tv_start_title);
        
        text_FYYRS = (TextView) findViewById(R.id.text_FYYRS);
        text_FRYRS = (TextView) findViewById(R.id.text_FRYRS);
        text_FZRRS = (TextView) findViewById(R.id.text_FZRRS);
        text_FZCRS = (TextView) findViewById(R.id.text_FZCRS);
        text_FCYRSJ = (TextView) findViewById(R.id.text_FCYRSJ);
        text_FXYRS = (TextView) findViewById(R.id.text_FXYRS);
        text_FPRS = (TextView) findViewById(R.id.text_FPRS);
        text_FKFCS = (TextView) findViewById(R.id.text_FKFCS);
        text_FSJCS = (TextView) findViewById(R.id.text_FSJCS);
        text_FSJCSJ = (TextView) findViewById(R.id.text_FSJCSJ);
        text_FBRKC = (TextView) findViewById(R.id.text_FBRKC);
        text_FREF5 = (TextView) findViewById(R.id.text_FREF5);
        text_FREF6 = (TextView) findViewById(R.id.text_FREF6);
        text_FYYRS_data = (TextView) findViewById(R.id.text_FYYRS_data);
        text_FRYRS_data = (TextView) findViewById(R.id.text_FRYRS_data);
        text_FZRRS_data = (TextView) findViewById(R.id.text_FZRRS_data);
        text_FZCRS_data = (TextView) findViewById(R.id.text_FZCRS_data);
        text_FCYRSJ_data = (TextView) findViewById(R.id.text_FCYRSJ_data);
        text_FXYRS_data = (TextView) findViewById(R.id.text_FXYRS_data);
        text_FPRS_data = (TextView) findViewById(R.id.text_FPRS_data);
        text_FKFCS_data = (TextView) findViewById(R.id.text_FKFCS_data);
        text_FSJCS_data = (TextView) findViewById(R.id.text_FSJCS_data);
        text_FSJCSJ_data = (TextView) findViewById(R.id.text_FSJCSJ_data);
        text_FBRKC_data = (TextView) findViewById(R.id.text_FBRKC_data);
        text_FREF5_data = (TextView) findViewById(R.id.text_FREF5_data);
        text_FREF6_data = (TextView) findViewById(R.id.text_FREF6_data);
        // Only the first row is looked up for measuring, so all bars share its width as their
        // scale.
        data_layout = (LinearLayout) findViewById(R.id.layout_FYYRS);
        
        // Every count field is still 0 here, so total_renci is 0 and the first layout pass gives
        // each bar a zero ratio.
        total_renci = FYYRS_data + FRYRS_data + FZRRS_data +FZCRS_data + FCYRSJ_data + FXYRS_data + FPRS_data +
        		FKFCS_data +FSJCS_data + FSJCSJ_data + FBRKC_data + FREF5_data + FREF6_data;
        // The listener is never removed, so every global layout pass recomputes total_width and
        // redraws all thirteen bars with the current counts.
        ViewTreeObserver vto = data_layout.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () { 
                public void onGlobalLayout () { 
                // The scale is the measured row width, as on the outpatient screen. With a width
                // of 400, a ratio of 0.25 gives a 100 px bar.
                total_width = data_layout.getWidth();
                setTextViewWigth(text_FYYRS,text_FYYRS_data,FYYRS_data);
                setTextViewWigth(text_FRYRS,text_FRYRS_data,FRYRS_data);
                setTextViewWigth(text_FZRRS,text_FZRRS_data,FZRRS_data);
                setTextViewWigth(text_FZCRS,text_FZCRS_data,FZCRS_data);
                setTextViewWigth(text_FCYRSJ,text_FCYRSJ_data,FCYRSJ_data);
                setTextViewWigth(text_FXYRS,text_FXYRS_data,FXYRS_data);
                setTextViewWigth(text_FPRS,text_FPRS_data,FPRS_data);
                setTextViewWigth(text_FKFCS,text_FKFCS_data,FKFCS_data);
                setTextViewWigth(text_FSJCS,text_FSJCS_data,FSJCS_data);
                setTextViewWigth(text_FSJCSJ,text_FSJCSJ_data,FSJCSJ_data);
                setTextViewWigth(text_FBRKC,text_FBRKC_data,FBRKC_data);
                setTextViewWigth(text_FREF5,text_FREF5_data,FREF5_data);
                setTextViewWigth(text_FREF6,text_FREF6_data,FREF6_data);
                }
         });
        // The count labels stay hidden until the first work-figures response arrives; mCallback
        // makes them visible again.
        findViewById(R.id.text_layout).setVisibility(View.GONE);
    }
    
    /**
     * 检查查询设置的信息是否正确
     * 
     * @return
     */
    private boolean checkInfo() {
        // Returns false after the first failed check, showing a toast for it: first the department
        // selection, then an empty start date after trimming spaces.
        boolean result = false;
        if(!isHasCondition()) {
        	Toast.makeText(this, getResources().getString(R.string.no_condition), Toast.LENGTH_SHORT).show();
        	return result; 
        }
        if (mStartTime.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.start_time_not_null),
                    Toast.LENGTH_SHORT).show();
            return result;
        }
        result = true;
        return result;
    }

    /**
     * Layout resource inflated for this screen.
     */
    @Override
    protected int initLayout() {
        return R.layout.activity_zhuyuan_work;
    }

    /**
     * Creates the dialog builder before the request goes out, because the department-list path
     * later calls initDialog, which fills this builder.
     */
    protected void initData() {
    	builder=new AlertDialog.Builder(this);
    	showProgressDialog(getResources().getString(R.string.loading_text));
    	HashMap<String, String> param = new HashMap<String, String>();
    	// An empty parameter map: the department-list request carries no filters, and its result
    	// comes back through mGetDeptListListener.
    	new GetHospitalizationListAction(mGetDeptListListener, param, this);
    }

    /**
     * Wraps both callbacks in HttpDataUiListener objects; the requests in initData and
     * executeQuery use these instances.
     */
    @Override
    protected void initProcess() {
    	mDataUiListener = new HttpDataUiListener(mCallback);
    	mGetDeptListListener = new HttpDataUiListener(mGetDeptListCallback);
    }

    /**
     * Dispatches taps on the start-date row, end-date row, department label, query button and back
     * button by view ID.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_start_time:
        	// The calendar opens only once a date is shown, which initCondition or a dialog pick
        	// supplies; the department's start and end times are passed to CalendayActivity as
        	// bounds.
        	if (!TextUtils.isEmpty(mStartTime.getText())) {
                CalendayActivity.launch(this, REQUEST_CODE_START_TIME,mCurrentCondition.getStartTime(),mCurrentCondition.getEndTime());
            }
            break;
        case R.id.layout_end_time:
            // Reached only if the end-date row is made clickable, since initView disables it.
            CalendayActivity.launch(this, REQUEST_CODE_END_TIME,mCurrentCondition.getStartTime(),mCurrentCondition.getEndTime());
            break;
        // Rebuilds the dialog items from the current list before showing it, so it lists whatever
        // departments were loaded last.
        case R.id.tv_selected_condition:
        	if(builder!=null){
        		initDialog();
			}
            builder.show();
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
     * Does nothing unless checkInfo passes; otherwise it shows the progress dialog and sends the
     * chosen department's ID and the shown start date as DeptID and DateTime.
     */
    private void executeQuery(){
        if(checkInfo()){
        	showProgressDialog(getResources().getString(R.string.loading_text));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("DeptID", mCurrentCondition.getDeptID());
            params.put("DateTime", mStartTime.getText().toString());
            new ZhuYuanWorkAction(mDataUiListener, params, getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Chooses the first department of a non-empty list and copies its end time into the start-date
     * field, so a query can run at once; on an empty list nothing changes and isHasCondition stays
     * false.
     */
    private void initCondition() {
        if (!mDeptList.getDeptList().isEmpty()) {
            mCurrentCondition = mDeptList.getDeptList().get(0);
            mSelectedCondition.setText(mDeptList.getDeptList().get(0).getDeptName());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_WEEK, -1);
            setEndTimeUnclick();
            Util.getDateYMD(calendar.getTime());
            mStartTime.setText(mCurrentCondition.getEndTime());
        }
    }

	/**
	 * Builds the department picker only when a department is selected; the items are the names and
	 * a tap selects the department at the same index.
	 */
	private void initDialog(){
		if(isHasCondition()){
			final View view=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_title, null);
			int size= mDeptList.getDeptName().size();
			workcategory=new String[size];
			for (int i = 0; i < size; i++) {
				workcategory[i]=mDeptList.getDeptName().get(i);
			}
			builder.setCustomTitle(view);
			builder.setItems(workcategory, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DeptBean info= mDeptList.getDeptList().get(which);
					mCurrentCondition =info;
					mSelectedCondition.setText(info.getDeptName());
					// A department without an end time disables the start-date row and the query
					// button and shows a toast instead of querying, so only departments with a
					// date trigger an automatic query.
					if(mCurrentCondition.getEndTime()!=null && !TextUtils.isEmpty(mCurrentCondition.getEndTime())){
						layout_start_time.setClickable(true);
						btn_query.setClickable(true);
						mStartTime.setText(info.getEndTime());
						executeQuery();
					}else{
						layout_start_time.setClickable(false);
						btn_query.setClickable(false);
						Toast.makeText(ZhuYuanWorkActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						mStartTime.setText(info.getEndTime());
					}
				}
			});
	}
	}
	

	
	/**
	 * Passes key events straight to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes touch events straight to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    return super.onTouchEvent(event);
	}
	
	/**
	 * Request codes for the calendar screen; onActivityResult acts only on the start-date code.
	 */
	private static final int REQUEST_CODE_START_TIME = 1001;
	private static final int REQUEST_CODE_END_TIME = 1002;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful start-date pick is applied, copying the "date" extra into the
		// start-date field; any other request or a cancelled result changes nothing.
		if (requestCode == REQUEST_CODE_START_TIME && resultCode == Activity.RESULT_OK) {
			mStartTime.setText(data.getStringExtra("date"));
		}
	}
	
	/**
	 * Handles the work-figures response on the listener's behalf; every path dismisses the
	 * progress dialog started by executeQuery.
	 */
	private HttpDataUiListener.Callback mCallback = new HttpDataUiListener.Callback() {
        @Override
        public void onSucceed(Object data) {
        	dismissProgressDialog();
        	findViewById(R.id.empty_data_img).setVisibility(View.GONE);
        	HospitalizationWorkBean result = (HospitalizationWorkBean) data;
            // A resultCode of "0" means success and needs no message; any other code shows the
            // mapped error text, or errdesc when the code has no mapping.
            if (result != null && result.resultCode.equals("0")) {
            } else {
                Toast.makeText(ZhuYuanWorkActivity.this,TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(result.errcode))?result.errdesc:
                	ErrorCodeConstants.geterrorMsgByCode(result.errcode), Toast.LENGTH_SHORT).show();
            }
            // The chart is redrawn on both branches, so a response with an error code still
            // replaces the bars with its counts.
            showBarChart(result);
            findViewById(R.id.text_layout).setVisibility(View.VISIBLE);
        }

        @Override
        public void onParseFailed() {
            Log.d("TAG","onParseFailed");
            dismissProgressDialog();
            Toast.makeText(ZhuYuanWorkActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onConnectFailed() {
        	 Log.d("TAG","onConnectFailed");
        	dismissProgressDialog();
            Toast.makeText(ZhuYuanWorkActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Receives the department list; on resultCode "0" it defers setup to mHandler, otherwise it
     * shows the mapped error text or errdesc.
     */
    private HttpDataUiListener.Callback mGetDeptListCallback = new HttpDataUiListener.Callback() {
		@Override
		public void onSucceed(Object data) {
			dismissProgressDialog();
			// The response replaces the empty placeholder list, so later calls to isHasCondition
			// read the server data.
			mDeptList = (DeptListBean) data;
			if (mDeptList != null && mDeptList.resultCode.equals("0")){
				mHandler.sendEmptyMessage(HANDLE_MSG_INIT_CONDITION);
			} else{
				Toast.makeText(ZhuYuanWorkActivity.this,TextUtils.isEmpty(ErrorCodeConstants.geterrorMsgByCode(mDeptList.errcode))?mDeptList.errdesc:
                    ErrorCodeConstants.geterrorMsgByCode(mDeptList.errcode), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onParseFailed() {
			Log.d("TAG","onParseFailed");
            dismissProgressDialog();
            Toast.makeText(ZhuYuanWorkActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
	    }

	    @Override
		 public void onConnectFailed() {
			  Log.d("TAG","onConnectFailed");
              dismissProgressDialog();
			  Toast.makeText(ZhuYuanWorkActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
		    }	
	};
	/**
	 * Parses each count string with Double.valueOf, sums them into total_renci and then sizes
	 * every bar; the total must be updated before setTextViewWigth runs because each ratio divides
	 * by it.
	 */
	void showBarChart(HospitalizationWorkBean result){
		if (result  != null) {
			FYYRS_data = Double.valueOf(result.getFYYRS());
			FRYRS_data = Double.valueOf(result.getFRYRS());
			FZRRS_data = Double.valueOf(result.getFZRRS());
			FZCRS_data = Double.valueOf(result.getFZCRS());
			FCYRSJ_data = Double.valueOf(result.getFCYRSJ());
			FXYRS_data = Double.valueOf(result.getFXYRS());
			FPRS_data = Double.valueOf(result.getFPRS());
			FKFCS_data = Double.valueOf(result.getFKFCS());
			FSJCS_data = Double.valueOf(result.getFSJCS());
			FSJCSJ_data = Double.valueOf(result.getFSJCSJ());
			FBRKC_data = Double.valueOf(result.getFBRKC());
			FREF5_data = Double.valueOf(result.getFREF5());
			FREF6_data = Double.valueOf(result.getFREF6());
			total_renci = FYYRS_data + FRYRS_data + FZRRS_data +FZCRS_data + FCYRSJ_data + FXYRS_data + FPRS_data +
	        		FKFCS_data +FSJCS_data + FSJCSJ_data + FBRKC_data + FREF5_data + FREF6_data;
			setTextViewWigth(text_FYYRS,text_FYYRS_data,FYYRS_data);
			setTextViewWigth(text_FRYRS,text_FRYRS_data,FRYRS_data);
			setTextViewWigth(text_FZRRS,text_FZRRS_data,FZRRS_data);
			setTextViewWigth(text_FZCRS,text_FZCRS_data,FZCRS_data);
			setTextViewWigth(text_FCYRSJ,text_FCYRSJ_data,FCYRSJ_data);
			setTextViewWigth(text_FXYRS,text_FXYRS_data,FXYRS_data);
			setTextViewWigth(text_FPRS,text_FPRS_data,FPRS_data);
			setTextViewWigth(text_FKFCS,text_FKFCS_data,FKFCS_data);
			setTextViewWigth(text_FSJCS,text_FSJCS_data,FSJCS_data);
			setTextViewWigth(text_FSJCSJ,text_FSJCSJ_data,FSJCSJ_data);
			setTextViewWigth(text_FBRKC,text_FBRKC_data,FBRKC_data);
			setTextViewWigth(text_FREF5,text_FREF5_data,FREF5_data);
			setTextViewWigth(text_FREF6,text_FREF6_data,FREF6_data);
		}
	}
	
    /**
     * Returns the end-date row to its unclickable look and clears its text; when the row is
     * already unclickable, as after initView, it returns without touching any view.
     */
    private void setEndTimeUnclick() {
        if (layout_end_time.isClickable()) {
            // Padding is read before the background changes and set again afterwards, since
            // setting a background drawable can replace a view's padding.
            int padingLeft=mEndTimeTitle.getPaddingLeft();
            int padingRight=mEndTimeTitle.getPaddingRight();
            mEndTime.setText("");
            mEndTimeIcon.setImageResource(R.drawable.select_date_unclick);
            mEndTimeTitle.setBackgroundResource(R.drawable.shu_left_unclick);
            findViewById(R.id.endTime_sub_layout).setBackgroundResource(R.drawable.shu_left_unclick);
            layout_end_time.setClickable(false);
            //恢复默认值
            mStartTimeTitle.setText(R.string.select_date);
            mEndTimeTitle.setText(R.string.select_date);
            mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_unclick_color));
            mEndTimeTitle.setPadding(padingLeft, 0, padingRight, 0);
        }
    }
    
    /**
     * Turns on the end-date row, switches titles to start/end labels and copies the current start
     * date into the end-date field; it does nothing when the row is already clickable.
     */
    private void setEndTimeClickable() {
        if (!layout_end_time.isClickable()) {
            int padingLeft=mEndTimeTitle.getPaddingLeft();
            int padingRight=mEndTimeTitle.getPaddingRight();
            mEndTime.setText("");
            mEndTimeIcon.setImageResource(R.drawable.time_selector_clender);
            mEndTimeTitle.setBackgroundResource(R.drawable.shu_right);
            findViewById(R.id.endTime_sub_layout).setBackgroundResource(R.drawable.shu_left);
            layout_end_time.setClickable(true);
            mStartTimeTitle.setText(R.string.start_time);
            mEndTimeTitle.setText(R.string.end_time);
            mEndTimeTitle.setTextColor(getResources().getColor(R.color.text_color));
            mEndTimeTitle.setPadding(padingLeft, 0, padingRight, 0);
            mEndTime.setText(mStartTime.getText().toString().trim());
        }
    }
    
    /**
     * A condition exists only when the loaded list is non-empty and a department has been picked;
     * checkInfo and initDialog both rely on this.
     */
    private boolean isHasCondition() {
        return !(mDeptList.getDeptList().isEmpty()) && mCurrentCondition != null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Detaches both response callbacks before teardown, so neither callback is handed a result
     * through its listener after that point.
     */
    @Override
    protected void onDestroy() {
    	if (mGetDeptListListener != null) {
        	mGetDeptListListener.unregisterCallback();
        }
        if (mDataUiListener != null) {
        	mDataUiListener.unregisterCallback();
        }
        super.onDestroy();
    }
    // Sizes the bar to its share of the total and shows the count inside the bar or in the label beside it
    public void setTextViewWigth(TextView bg, TextView data, double bg_data){
    		// The ratio is rounded to two decimals through a string. When total_renci is 0 the
    		// division yields NaN, the cast below gives 0 and the bar collapses to zero width.
    		double ratio = Double.valueOf(String.format("%.2f", Double.valueOf(bg_data/total_renci)));//计算文本的百分比如：50%
    		int bg_length = (int)(total_width * ratio);//计算文本的长度
    		// Reached when the rounded share is 1.00, meaning one category holds at least 99.5% of
    		// the total; the bar then fills the row and carries the count itself, and the side
    		// label is not changed.
    		if(bg_length>=total_width){
    			bg.setText(String.valueOf((int)bg_data)+"人次");
    			bg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		}else{
    			// The paint uses the side label's text size, so measureText returns the pixel
    			// width that the label would need to show the count.
    			Paint paint = new Paint();//创建一个paint用于计算数值的真实长度
    			paint.setTextSize(data.getTextSize());//设定textSize与真实设控件数值大小一致
    			data.setText(String.valueOf((int)bg_data)+"人次");
    			float size= paint.measureText(data.getText().toString());//下方显示数值的textView的真实长度
            
    			// The count moves into the bar only when it fits. Example: a 99 px bar holds a 40
    			// px label and the side label is cleared; a 20 px bar stays empty and the count
    			// remains beside it.
    			if(bg_length >= size){
    				bg.setText(String.valueOf((int)bg_data)+"人次");
    				data.setText("");
    			}else{
    				bg.setText("");
    			}
    			// The bar height is copied from the side label, so both line up; before the label
    			// has been laid out, getHeight returns 0.
    			bg.setLayoutParams(new LinearLayout.LayoutParams(bg_length, data.getHeight()));
    		}    		
    	}
}
