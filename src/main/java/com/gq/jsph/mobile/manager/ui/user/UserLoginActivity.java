/*
 * Login screen that checks the user name and password, sends them with the password DES-encrypted,
 * and acts on the reply. The BaseActivity hooks supply the layout, find the views, fill them from
 * the saved login info and create mDataUiListener around mLoginCallback. A "0" result either saves
 * the login details and opens the home screen, or, when the server asks for a new password, opens
 * the change-password screen with the typed user name. The two check boxes are kept linked so that
 * auto login is never on while remember password is off.
 */
package com.gq.jsph.mobile.manager.ui.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.BaseActivity;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.user.LoginInfo;
import com.gq.jsph.mobile.manager.component.DES;
import com.gq.jsph.mobile.manager.component.UserHelper;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.component.net.action.user.UserLoginAction;
import com.gq.jsph.mobile.manager.ui.home.HomeActivity;
import com.gq.jsph.mobile.manager.util.ErrorCodeConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 登录
 * 
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private EditText mUserName;
	private EditText mPassword;
	private CheckBox mRememberPwd;
	private CheckBox mAutoLogin;
	private Button mLoginBtn;
	private Button mBackBtn;
	private HttpDataUiListener mDataUiListener;
	private TextView mTitle;

	/**
	 * Every branch hides the progress dialog first; a parse failure shows no message.
	 */
	HttpDataUiListener.Callback mLoginCallback = new HttpDataUiListener.Callback() {
		@Override
		public void onSucceed(Object result) {
			dismissProgressDialog();
			LoginInfo loginInfo = (LoginInfo) result;
			if (loginInfo != null) {
				// Only a result code of "0" counts as success; otherwise the message for errcode
				// is shown.
				if ("0".equals(loginInfo.resultCode)) {
					// Only "0" means no change is needed. Any other value, including null, sends
					// the user to the change-password screen instead of saving anything.
					if ("0".equals(loginInfo.getIsNeedChangePwd()))
						saveUserInfo(loginInfo);
					else {
						Toast.makeText(UserLoginActivity.this, R.string.please_change_your_password, Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(UserLoginActivity.this, UserChangePwdActivity.class);
						// Passed along because this path never calls saveUserInfo, so the typed
						// name is not in the saved login info.
						intent.putExtra("UserName", mUserName.getText().toString().trim());
						startActivity(intent);
						// The change screen opens a new login afterwards, so this one closes.
						finish();
					}

				} else {
					Toast.makeText(UserLoginActivity.this, ErrorCodeConstants.geterrorMsgByCode(loginInfo.errcode),
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onParseFailed() {
			dismissProgressDialog();
		}

		@Override
		public void onConnectFailed() {
			dismissProgressDialog();
			Toast.makeText(UserLoginActivity.this, R.string.net_connect_failed, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 存储用户信息
	 */
	private void saveUserInfo(LoginInfo loginInfo) {
		// A fresh LoginInfo is built rather than storing the server's object. The server supplies
		// only the permissions and the display name; the rest comes from the screen.
		LoginInfo info = new LoginInfo();
		info.setmUserName(mUserName.getText().toString().trim());
		// The trimmed password is stored only when remember is checked; otherwise an empty string
		// replaces any earlier one.
		if (mRememberPwd.isChecked()) {
			info.setmPassword(mPassword.getText().toString().trim());
		} else {
			info.setmPassword("");
		}
		info.setmPermissions(loginInfo.getmPermissions());
		info.setmRemeberPwd(mRememberPwd.isChecked());
		info.setmName(loginInfo.getmUserName());
		info.setmAutoLogin(mAutoLogin.isChecked());
		UserHelper.saveLoginInfo(UserLoginActivity.this, info);
		HomeActivity.launch(UserLoginActivity.this);
		finish();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, UserLoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.login_btn);
		mUserName = (EditText) findViewById(R.id.et_username);
		mPassword = (EditText) findViewById(R.id.et_password);
		mRememberPwd = (CheckBox) findViewById(R.id.remember_pwd);
		mRememberPwd.setOnCheckedChangeListener(this);
		mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
		mAutoLogin.setOnCheckedChangeListener(this);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mLoginBtn.setOnClickListener(this);
		mBackBtn = (Button) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_user_login;
	}

	@Override
	protected void initData() {
		LoginInfo loginInfo = UserHelper.getLoginInfo(UserLoginActivity.this);
		// Relies on initView having found the fields, so it must run after it. The password field
		// gets whatever was saved, for example the empty string written when remember was off or
		// after a password change.
		mUserName.setText(loginInfo.getmUserName());
		mPassword.setText(loginInfo.getmPassword());
		mRememberPwd.setChecked(loginInfo.getmRemeberPwd());
		mAutoLogin.setChecked(loginInfo.getmAutoLogin());
	}

	@Override
	protected void initProcess() {
		mDataUiListener = new HttpDataUiListener(mLoginCallback);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			UserHelper.hideSoft(UserLoginActivity.this);
			if (checkInputInfo()) {
				HashMap<String, String> param = new HashMap<String, String>();
				// Login sends the name under "DoctorID", while the change request uses "UserName".
				param.put("DoctorID", mUserName.getText().toString());
				try {
					param.put("Password", DES.encryptDES(mPassword.getText().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				showProgressDialog(UserLoginActivity.this.getResources().getString(R.string.login_loading));
				// Creating the action sends the request; the reply reaches mLoginCallback through
				// mDataUiListener.
				new UserLoginAction(mDataUiListener, param, getApplicationContext());
			}
			break;
		case R.id.back:
			// Back ends the whole process rather than just this screen.
			System.exit(0);
			break;
		default:
			break;
		}
	}

	private boolean checkInputInfo() {
		boolean isValid = false;
		// The user name is trimmed before the empty check but the password is not, so a password
		// made only of spaces passes here.
		if (mUserName.getText().toString().trim().equals("")) {
			Toast.makeText(UserLoginActivity.this, UserLoginActivity.this.getResources().getString(R.string.name_not_null),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mPassword.getText().toString())) {
			Toast.makeText(UserLoginActivity.this,
					UserLoginActivity.this.getResources().getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	protected void onDestroy() {
		// A login started in onClick can still answer after destruction, so the callback is
		// unregistered first.
		mDataUiListener.unregisterCallback();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.remember_pwd:
			/* 不记住，取消自动登陆 */
			if (!mRememberPwd.isChecked()) {
				mAutoLogin.setChecked(false);
			}
			break;
		case R.id.auto_login:
			if (mAutoLogin.isChecked()) {
				mRememberPwd.setChecked(true);
			}
			break;
		default:
			break;
		}

	}
}
