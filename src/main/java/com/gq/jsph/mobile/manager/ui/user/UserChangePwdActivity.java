/*
 * Screen where a user enters the old password and the new one twice, then submits them. Tapping
 * the submit button validates the fields, shows a spinner, DES-encrypts both passwords and hands
 * them to a UserChangePwdAction. The outcome comes back through mDataUiListener to mCallback. On a
 * "0" result code the saved password is cleared, the login screen is opened and this screen
 * closes; any other outcome hides the spinner and shows a message. The user name comes from the
 * "UserName" extra when the login screen supplied one, otherwise from the saved login info.
 */
package com.gq.jsph.mobile.manager.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.user.LoginInfo;
import com.gq.jsph.mobile.manager.bean.user.User;
import com.gq.jsph.mobile.manager.component.DES;
import com.gq.jsph.mobile.manager.component.UserHelper;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.util.ErrorCodeConstants;
import com.gq.jsph.mobile.manager.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UserChangePwdActivity extends Activity {
	private TextView mTitle;
	private Button mBackBtn;
	private Button mChangePwdBtn;
	private EditText mOldPwdEdit;
	private EditText mNewPwdEdit;
	private EditText mPwdConfigEdit;
	private HttpDataUiListener mDataUiListener;
	private ProgressDialog dialog;

	/**
	 * Every branch first hides the spinner that onClick showed before sending the request.
	 */
	private HttpDataUiListener.Callback mCallback = new HttpDataUiListener.Callback() {
		@Override
		public void onSucceed(Object result) {
			dismissDialog();
			if (result instanceof User) {
				User user = (User) result;
				if (user != null) {
					// "0" is the only success code. Any other value is turned into a message from
					// errcode through ErrorCodeConstants.
					if ("0".equals(user.resultCode)) {
						LoginInfo info = UserHelper.getLoginInfo(UserChangePwdActivity.this);
						// The saved password no longer matches, so it is blanked before the login
						// screen, which fills its fields from the saved info, is opened.
						info.setmPassword("");
						UserHelper.saveLoginInfo(UserChangePwdActivity.this, info);
						UserLoginActivity.launch(UserChangePwdActivity.this);
						Toast.makeText(UserChangePwdActivity.this, R.string.change_psw_success, Toast.LENGTH_LONG)
								.show();
						// RESULT_OK lets a caller that started this screen for a result react to
						// the change.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(UserChangePwdActivity.this, ErrorCodeConstants.geterrorMsgByCode(user.errcode),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onParseFailed() {
			dismissDialog();
			Toast.makeText(UserChangePwdActivity.this, R.string.parse_data_failed, Toast.LENGTH_LONG).show();
			Log.d("TAG", "onParseFailed");
		}

		@Override
		public void onConnectFailed() {
			dismissDialog();
			Toast.makeText(UserChangePwdActivity.this, R.string.net_connect_failed, Toast.LENGTH_LONG).show();
			Log.d("TAG", "onConnectFailed");
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registration:
				UserHelper.hideSoft(UserChangePwdActivity.this);
				if (checkInputInfo()) {
					showDialog();
					// The confirmation field is only checked locally and is never sent.
					HashMap<String, String> param = new HashMap<String, String>();
					// An absent or empty extra falls back to the saved user name.
					if (!TextUtils.isEmpty(getIntent().getStringExtra("UserName"))) {
						param.put("UserName", getIntent().getStringExtra("UserName"));
					} else {
						param.put("UserName",
								UserHelper.getLoginInfo(UserChangePwdActivity.this).getmUserName());
					}
					try {
						// Both passwords go to the server DES-encrypted, not as typed.
						param.put("Password", DES.encryptDES(mOldPwdEdit.getText().toString()));
						param.put("NewPassword",
								DES.encryptDES(mNewPwdEdit.getText().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The action is not kept: its constructor already starts the request, and the
					// reply reaches mCallback through mDataUiListener.
					new UserChangePwdAction(mDataUiListener, param, UserChangePwdActivity.this);
				}
				break;

			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	public static void launch(Context context) {
		Intent intent = new Intent(context, UserChangePwdActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initViews();
		mDataUiListener = new HttpDataUiListener(mCallback);
	}

	public void showDialog() {
		// initViews already creates the dialog, so one dialog is reused for every request.
		if (dialog == null)
			dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(UserChangePwdActivity.this.getResources().getString(R.string.loading_text));
		dialog.show();
	}

	public void dismissDialog() {
		// Does nothing when no dialog is showing, so every callback can call it unconditionally.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void initViews() {
		dialog = new ProgressDialog(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.title_change_psd);
		mBackBtn = (Button) findViewById(R.id.back);
		mBackBtn.setOnClickListener(mClickListener);
		mChangePwdBtn = (Button) findViewById(R.id.registration);
		mChangePwdBtn.setOnClickListener(mClickListener);
		mOldPwdEdit = (EditText) findViewById(R.id.old_password);
		mNewPwdEdit = (EditText) findViewById(R.id.new_password);
		mPwdConfigEdit = (EditText) findViewById(R.id.password_config);
	}

	/**
	 * The checks run in order and stop at the first failure, whose message is shown; the method
	 * returns true only if all of them pass. For example, a five-character new password fails the
	 * length check before the Util.isNumAndChar check runs. A confirmation that differs is caught
	 * only by the last check. The old password is only checked for being non-empty.
	 */
	private boolean checkInputInfo() {
		boolean isValid = false;
		if (TextUtils.isEmpty(mOldPwdEdit.getText().toString())) {
			Toast.makeText(UserChangePwdActivity.this,
					UserChangePwdActivity.this.getResources().getString(R.string.old_password_notnull),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mNewPwdEdit.getText().toString())) {
			Toast.makeText(UserChangePwdActivity.this,
					UserChangePwdActivity.this.getResources().getString(R.string.new_password_notnull),
					Toast.LENGTH_SHORT).show();
		} else if (mNewPwdEdit.getText().toString().length() < 6) {
			Toast.makeText(UserChangePwdActivity.this,
					UserChangePwdActivity.this.getResources().getString(R.string.new_password_not6),
					Toast.LENGTH_SHORT).show();
		} else if (!Util.isNumAndChar(mNewPwdEdit.getText().toString())) {
			Toast.makeText(UserChangePwdActivity.this,
					UserChangePwdActivity.this.getResources().getString(R.string.new_password_nottrue),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mPwdConfigEdit.getText().toString())) {
			Toast.makeText(UserChangePwdActivity.this,
					UserChangePwdActivity.this.getResources().getString(R.string.ok_password_notnull),
					Toast.LENGTH_SHORT).show();
		} else if (mPwdConfigEdit.getText().toString().length() < 6) {
			Toast.makeText(UserChangePwdActivity.this,
					UserChangePwdActivity.this.getResources().getString(R.string.ok_password_not6),
					Toast.LENGTH_SHORT).show();
		} else if (!mPwdConfigEdit.getText().toString().equals(mNewPwdEdit.getText().toString())) {
			Toast.makeText(UserChangePwdActivity.this,
					UserChangePwdActivity.this.getResources().getString(R.string.two_password_unanimous),
					Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a screen started with request code 1001 returns RESULT_OK, this screen closes as
		// well.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The request thread can still answer after the screen is gone, so the callback is
		// unregistered from the listener before the activity is torn down.
		mDataUiListener.unregisterCallback();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking. The onResume and onPause calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
