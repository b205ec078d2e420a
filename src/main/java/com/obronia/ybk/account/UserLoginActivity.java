/*
 * Login screen: checks the phone number and password, posts them to the login endpoint, and on
 * success stores the returned token in UserAccountData and in the "user_config" preferences before
 * closing. userLogin sends the request through VolleyUtil. mLoginListener parses the reply with
 * Gson into a CODE_OK or CODE_NORMAL_ERROR message, and mHandler acts on it on the thread it was
 * created on. The field account carries the submitted number from userLogin to mHandler, which
 * saves it as "user_phone". Text watchers show each field's clear icon only while that field has
 * text.
 */
package com.obronia.ybk.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.entity.LoginData;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 用户登录页
 * 
 */

public class UserLoginActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;

	@ViewInject(id = R.id.right_text)
	TextView mRightText;

	@ViewInject(click = "userLogin", id = R.id.login_confirm)
	Button mLogin;

	@ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
	RelativeLayout mClose;

	@ViewInject(click = "userSignup", id = R.id.title_bar_right_menu)
	RelativeLayout mSignUp;

	@ViewInject(id = R.id.user_login_account)
	EditText mAccount;

	@ViewInject(id = R.id.user_login_password)
	EditText mPassword;

	@ViewInject(click = "passClear", id = R.id.user_login_password_clear)
	ImageView mPasswordClear;

	@ViewInject(click = "accountClear", id = R.id.user_login_account_clear)
	ImageView mAccountClear;

	@ViewInject(click = "findPassword", id = R.id.find_password_layout)
	LinearLayout mFindPass;

	private Gson mGson = new Gson();
	
	/**
	 * Set in userLogin when the request is made and read later in mHandler, so editing the account
	 * box after submitting doesn't change what is saved.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		initView();
	}

	private void initView() {
		try {
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.string_login);
			mRightText.setText(R.string.string_signup);
			mSignUp.setVisibility(View.VISIBLE);
			mAccount.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// INVISIBLE rather than GONE keeps the icon's space in the layout while the
					// field is empty.
					if (TextUtils.isEmpty(s.toString())) {
						mAccountClear.setVisibility(View.INVISIBLE);
					} else {
						mAccountClear.setVisibility(View.VISIBLE);
					}
				}
			});

			mPassword.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (TextUtils.isEmpty(s.toString())) {
						mPasswordClear.setVisibility(View.INVISIBLE);
					} else {
						mPasswordClear.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void userSignup(View v) {
		try {
			Intent intent = new Intent(this, UserSignupActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void findPassword(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(),UserPasswordFindActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void userLogin(View v) {
		try {
			// Checks run in a fixed order: empty account, then empty password, then phone format.
			// For example, "12" with an empty password prompts for the password before any format
			// error.
			account = mAccount.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				MiscUtil.showDIYToast(getApplicationContext(),R.string.input_phone_number);
				return;
			}
			// Trimmed like the account, so " abc " is sent as "abc" and a password of only spaces
			// counts as empty.
			String password = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				MiscUtil.showDIYToast(getApplicationContext(),R.string.input_password);
				return;
			}
			if (!MiscUtil.isMobileNO(account)) {
				MiscUtil.showDIYToast(getApplicationContext(),R.string.phone_number_error);
				return;
			} else {
				// The request body maps "mobile" and "login_pwd" to the checked values. mHandler
				// also goes to VolleyUtil, and mLoginListener itself never sends
				// CODE_SERVER_ERROR.
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("mobile", account);
				data.put("login_pwd", password);
				VolleyUtil.postJsonObject(getApplicationContext(),
						"https://api.example/api/user/login", data,
						mLoginListener, mHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void userClose(View v) {
		finish();
	}

	public void accountClear(View v) {
		try {
			mAccount.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void passClear(View v) {
		try {
			mPassword.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// CODE_OK is a local code set by mLoginListener, not the HTTP status. msg.obj is the
				// token from data.getData(). It is stored in memory and in "user_config" before
				// finish().
				case ConfigConstant.CODE_OK:
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.login_success);
					String token = (String) msg.obj;
					UserAccountData.mToken = token;
					ConfigPreferences.saveConfigKeyInfo(
							getApplicationContext(), "user_config",
							"user_token", token);
					ConfigPreferences.saveConfigKeyInfo(
							getApplicationContext(), "user_config",
							"user_phone", account);
					// finish() runs only after both the token and the phone are written, so the
					// screen closes with the session already stored.
					finish();
					break;
				// CODE_NORMAL_ERROR carries the server's message text, which may be null.
				case ConfigConstant.CODE_NORMAL_ERROR:
					MiscUtil.showDIYToast(getApplicationContext(),
							(String) msg.obj);
					break;
				case ConfigConstant.CODE_SERVER_ERROR:
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.server_error);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	Response.Listener<JSONObject> mLoginListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// A null response or a parse failure sends no message, so the screen stays as it is
			// with no toast.
			if (response != null) {
				try {
					LoginData data = mGson.fromJson(response.toString(),
							LoginData.class);
					Message msg = mHandler.obtainMessage();
					if (data.isSuccess()) {
						msg.what = ConfigConstant.CODE_OK;
						msg.obj = data.getData();
					} else {
						msg.what = ConfigConstant.CODE_NORMAL_ERROR;
						msg.obj = data.getMsg();
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
