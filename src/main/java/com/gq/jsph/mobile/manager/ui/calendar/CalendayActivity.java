/*
 * Started through launch for a result. onCreate parses the optional bounds, limits the picker to
 * them and opens it on the end day. The OK button returns the chosen day, formatted by
 * Util.getDateYMD, under the key "date". A bound that is missing or unparsable is ignored, leaving
 * that side of the picker open.
 */
package com.gq.jsph.mobile.manager.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择：在开始和结束日期（yyyy-MM-dd，可为空）之间选一天，以 "date" 返回
 */
public class CalendayActivity extends Activity {

	private static final String EXTRA_START = "start";
	private static final String EXTRA_END = "end";

	private DatePicker mDatePicker;

	/**
	 * requestCode comes back in the caller's onActivityResult; either bound may be null.
	 */
	public static void launch(Activity activity, int requestCode, String start, String end) {
		Intent intent = new Intent(activity, CalendayActivity.class);
		intent.putExtra(EXTRA_START, start);
		intent.putExtra(EXTRA_END, end);
		activity.startActivityForResult(intent, requestCode);
	}

	private static Date parse(String date) {
		try {
			// A new SimpleDateFormat per call because the class is not thread-safe; parsing is
			// lenient, so an out-of-range month rolls into the next year instead of failing.
			return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		mDatePicker = (DatePicker) findViewById(R.id.date_picker);
		Date start = parse(getIntent().getStringExtra(EXTRA_START));
		Date end = parse(getIntent().getStringExtra(EXTRA_END));
		if (start != null) {
			mDatePicker.setMinDate(start.getTime());
		}
		if (end != null) {
			mDatePicker.setMaxDate(end.getTime());
			Calendar c = Calendar.getInstance();
			c.setTime(end);
			// Calendar months are zero-based, as updateDate expects, so no +1 is needed; without
			// an end bound the picker keeps today.
			mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// clear() zeroes the time fields, so the result is midnight of the picked day, not
				// the current time of day.
				c.clear();
				c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
				setResult(RESULT_OK, new Intent().putExtra("date", Util.getDateYMD(c.getTime())));
				// Leaving with Back skips setResult, so the caller gets RESULT_CANCELED and no
				// date.
				finish();
			}
		});
	}
}
