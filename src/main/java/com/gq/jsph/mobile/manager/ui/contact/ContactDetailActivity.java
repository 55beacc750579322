/*
 * Shows one employee contact passed in through the launching Intent and lets the user open the
 * phone dialer for any of its four numbers. launch stores the contact as an Intent extra, and
 * initData reads it back and fills the text views. initData also greys out and disables the dial
 * icon for each number that is empty or the literal text "null". A single click listener maps each
 * dial icon to its text view and passes that text to callNumber. initData writes to the views that
 * initView looks up, so it depends on initView having run first.
 */
package com.gq.jsph.mobile.manager.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.BaseActivity;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.umeng.analytics.MobclickAgent;

public class ContactDetailActivity extends BaseActivity {
	/**
	 * Extra key shared by launch and initData; if the two strings differ, initData gets null and
	 * closes the screen.
	 */
	private static final String CONTACT_INFO = "contact_info";
	private Button mBackButton;
	private TextView mTitle;
	
	private TextView mName;
	private TextView mDepart;
	private TextView mMobile1;
	private TextView mShort1;
	private TextView mMobile2;
	private TextView mPhone;
	private TextView mWorPhone;
	private ImageView mMobile1Dial;
	private ImageView mShort1Dial;
	private ImageView mMobile2Dial;
	private ImageView mPhoneDial;
	
	private EmpContactInfo mInfo;
	
	/**
	 * The contact travels as an Intent extra under CONTACT_INFO and is read back in initData with
	 * getSerializableExtra.
	 */
	public static void launch(Context context, EmpContactInfo info) {
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.putExtra(CONTACT_INFO, info);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		mBackButton = (Button)findViewById(R.id.back);	
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.contact_info_detail));
		mName = (TextView)findViewById(R.id.name_content);
		mDepart = (TextView)findViewById(R.id.depart_content);
		mMobile1 = (TextView)findViewById(R.id.mobile_1_content);
		mShort1 = (TextView)findViewById(R.id.short_1_content);
		mMobile2 = (TextView)findViewById(R.id.mobile_2_content);
		mPhone = (TextView)findViewById(R.id.phone_content);
		
		mMobile1Dial = (ImageView)findViewById(R.id.mobile_1_dial);
		mShort1Dial = (ImageView)findViewById(R.id.short_1_dial);
		mMobile2Dial= (ImageView)findViewById(R.id.mobile_2_dial);
		mPhoneDial= (ImageView)findViewById(R.id.phone_dial);
		
		// setOnClickListener makes a view clickable, so the setClickable(false) calls in initData
		// only hold if they run after these lines.
		mBackButton.setOnClickListener(mClickListener);
		mMobile1Dial.setOnClickListener(mClickListener);
		mShort1Dial.setOnClickListener(mClickListener);
		mMobile2Dial.setOnClickListener(mClickListener);
		mPhoneDial.setOnClickListener(mClickListener);
	}

	/**
	 * Each dial case reads the number currently shown in its text view, not the field on mInfo.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mobile_1_dial:
				callNumber(mMobile1.getText().toString());
				break;
			case R.id.short_1_dial:
				callNumber(mShort1.getText().toString());
				break;	
			case R.id.mobile_2_dial:
				callNumber(mMobile2.getText().toString());
				break;
			case R.id.phone_dial:
				callNumber(mPhone.getText().toString());
				break;
			case R.id.back:
				finish();
				break;
			}
		}
	};
	

	@Override
	protected int initLayout() {
		return R.layout.activity_contact_detail;
	}

	@Override
	protected void initData() {
		// Null when the screen was started without the extra, for example not through launch; the
		// user then gets a toast and the screen closes.
		mInfo = (EmpContactInfo)getIntent().getSerializableExtra(CONTACT_INFO);
		if(mInfo == null) {
			Toast.makeText(this, R.string.no_contact_info, Toast.LENGTH_LONG).show();
			finish();
		} else {
			//姓名
			if(!TextUtils.isEmpty(mInfo.getMEmpName()) && !"null".equals(mInfo.getMEmpName())) {
				// A value that is empty or the literal string "null" is treated as missing and
				// shown blank; the same test guards every field below.
				mName.setText(mInfo.getMEmpName());
			} else {
				mName.setText("");
			}
			//部门
			if(!TextUtils.isEmpty(mInfo.getMEmpOrgName()) && !"null".equals(mInfo.getMEmpOrgName())) {
				mDepart.setText(mInfo.getMEmpOrgName());
			} else {
				mDepart.setText("");
			}
			//手机号码
			if(!TextUtils.isEmpty(mInfo.getMMobilePhone()) && !"null".equals(mInfo.getMMobilePhone())) {
				mMobile1.setText(mInfo.getMMobilePhone());
			} else {
				mMobile1.setText("");
				// For a missing number the icon switches to the disabled image and stops taking
				// clicks, so this field never sends an empty number to callNumber.
				mMobile1Dial.setImageResource(R.drawable.call_unable);
				mMobile1Dial.setClickable(false);
			}
			//中短号
			if(!TextUtils.isEmpty(mInfo.getMVirtualPhone()) && !"null".equals(mInfo.getMVirtualPhone())) {
				mShort1.setText(mInfo.getMVirtualPhone());
			} else {
				mShort1.setText("");
				mShort1Dial.setImageResource(R.drawable.call_unable);
				mShort1Dial.setClickable(false);
			}
			//手机号码2
			if(!TextUtils.isEmpty(mInfo.getMMobilePhone2()) && !"null".equals(mInfo.getMMobilePhone2())) {
				mMobile2.setText(mInfo.getMMobilePhone2());
			} else {
				mMobile2.setText("");
				mMobile2Dial.setImageResource(R.drawable.call_unable);
				mMobile2Dial.setClickable(false);
			}
			//家庭号码
			if(!TextUtils.isEmpty(mInfo.getMFamilyPhone()) && !"null".equals(mInfo.getMFamilyPhone())) {
				mPhone.setText(mInfo.getMFamilyPhone());
			} else {
				mPhone.setText("");
				mPhoneDial.setImageResource(R.drawable.call_unable);
				mPhoneDial.setClickable(false);
			}
		}
	}

	@Override
	protected void initProcess() {
	}
	
	/**
	 * 打开拨号界面
	 */
	private void callNumber(String number) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call. For
		// example, "12345" becomes the URI "tel:12345".
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent是友盟统计SDK
		
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call so the analytics SDK sees this screen leave
		// the foreground.
		MobclickAgent.onPause(this);
	}

}
