/*
 * Collects a phone number and either an SMS auth code or a password, then hands off to
 * AccountPersonActivity. When the phone field loses focus, a mobile_exists lookup runs, and its
 * reply, routed through mHandler, switches the form between code entry (loginSlient true) and
 * password entry (false). toNext either stores phone, code and token in AppData.openData and moves
 * on directly, or posts a login request whose token reply is saved before moving on. Every network
 * reply becomes a Message handled by mHandler, and the auth-code button runs a countdown driven by
 * two Runnables on that same handler. AppData.accountInfoFlag records that this step was passed,
 * which locks the fields on return.
 */
package com.obronia.ybk.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.entity.BooleanData;
import com.obronia.ybk.entity.LoginData;
import com.obronia.ybk.entity.OpenData;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

import java.util.HashMap;

public class AccountInfoActivity extends BaseActivity {
	// -------------basic-------------
	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	/**
	 * The click attribute names the public method, taking a View, that the injector calls, so
	 * renaming userClose means changing this string too.
	 */
	@ViewInject(id = R.id.title_bar_left_menu, click = "userClose")
	RelativeLayout mClose;
	// -------------main-------------
	@ViewInject(id = R.id.account_info_phone_value)
	EditText mPhoneEdit;
	@ViewInject(id = R.id.layout_auth_code)
	RelativeLayout mAuthLayout;
	@ViewInject(id = R.id.btn_auth_code, click = "authCheck")
	TextView mAuthCheck;
	@ViewInject(id = R.id.account_info_authcode_value)
	EditText mAuthCodeEdit;
	@ViewInject(id = R.id.account_info_password_layout)
	RelativeLayout mPassLayout;
	@ViewInject(id = R.id.account_info_password_value)
	EditText mPassEdit;
	@ViewInject(id = R.id.account_info_jump, click = "toNext")
	Button mToNext;
	// -------------defined-------------
	protected static final int OBRONIA_USER = 0;
	/**
	 * Message what codes for mHandler share one switch with the literals 200 and 405 and with
	 * ConfigConstant.CODE_SERVER_ERROR, so all of them must stay distinct.
	 */
	protected static final int OBRONIA_USER_NO = 1;
	protected static final int AUTH_GET_ERROR = -5;

	/**
	 * Results of the password login: OPEN_LOGIN carries the token and OPEN_LOGIN_ERROR carries the
	 * server message.
	 */
	protected static final int OPEN_LOGIN = 8;
	protected static final int OPEN_LOGIN_ERROR = 10;

	/**
	 * Remaining countdown value shown on the auth-code button; timerStart and timerStop both reset
	 * it to ConfigConstant.AUTH_CODE_TIMEOUT.
	 */
	private int mSecond = 0;
	private String mTimeFormat;
	/**
	 * Blocks a second mobile_exists request when focus leaves the field again before the first
	 * reply arrives; mExistListener clears it.
	 */
	private boolean mobileCheckPending = false;
	private Gson mGson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		// Puts this activity at index 0 of the shared list; userClose removes index 0, so it
		// relies on this still being the newest entry.
		AppData.accountList.add(0, this);
		initView();
	}

	private void initView() {
		try {
			// An already logged-in user is sent straight to AccountPersonActivity with a fresh
			// openData. finish() does not end this method, so the views below are still set up.
			if (UserAccountData.isLogin()) {
				AppData.openData = new OpenData();
				Intent intent = new Intent(AccountInfoActivity.this,
						AccountPersonActivity.class);
				startActivity(intent);
				finish();
			}
			// A format string that timerProcess1 fills with the seconds left.
			mTimeFormat = getResources().getString(
					R.string.string_signup_get_auth_code_time);
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.person_info);
			mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Checks only when focus leaves, the phone is not blank and no lookup is in
					// flight; the reply decides whether a code or a password is asked for.
					if (!hasFocus && !mobileCheckPending) {
						String phone = mPhoneEdit.getText().toString().trim();
						if (!TextUtils.isEmpty(phone)) {
							// Uri.encode keeps characters such as + or spaces intact inside the
							// query string.
							String url = "https://trade.example/api/user/mobile_exists?mobile="
									+ Uri.encode(phone);
							VolleyUtil.getJsonObject(getApplicationContext(),
									url, mExistListener, mHandler);
							mobileCheckPending = true;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void userClose(View view) {
		try {
			AppData.accountList.remove(0);
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the form has been submitted, coming back locks every input so the stored openData
		// stays as submitted.
		if (AppData.accountInfoFlag) {
			mAuthCheck.setEnabled(false);
			mPhoneEdit.setEnabled(false);
			mAuthCodeEdit.setEnabled(false);
			mPassEdit.setEnabled(false);
		}
	}

	public void toNext(View view) {
		try {
			// On a return visit, message 405 reopens the next screen without validating the fields
			// again.
			if (AppData.accountInfoFlag) {
				// 已经走过一遍了.
				mHandler.sendEmptyMessage(405);
			} else {
				// loginSlient comes from the last lookup; OBRONIA_USER_NO sets it true, meaning
				// the number is unknown and the code path applies.
				if (AppData.loginSlient) {
					// 第一步的处理.
					String phone = mPhoneEdit.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						MiscUtil.showDIYToast(
								getApplicationContext(),
								R.string.input_phone_number);
					} else {
						String authCode = mAuthCodeEdit.getText().toString()
								.trim();
						if (TextUtils.isEmpty(authCode)) {
							MiscUtil.showDIYToast(getApplicationContext(),
									R.string.string_auth_code_tips);
						} else {
							// Checks run in order (empty phone, empty code, then format), and only
							// the first failure shows a toast.
							if (!MiscUtil.isMobileNO(phone)) {
								MiscUtil.showDIYToast(getApplicationContext(),
										R.string.phone_number_error);
							} else {
								AppData.openData = new OpenData();
								AppData.openData.setPhone(phone);
								AppData.openData.setAuthCode(authCode);
								AppData.openData.setToken(UserAccountData.mToken);
								// Message 200 sets accountInfoFlag and starts the next screen on
								// the UI thread.
								mHandler.sendEmptyMessage(200);
							}
						}
					}
				} else {
					// 旧的注册用户第一步的处理.
					String phone = mPhoneEdit.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						MiscUtil.showDIYToast(
								getApplicationContext(),
								R.string.input_phone_number);
					} else {
						String password = mPassEdit.getText().toString().trim();
						if (TextUtils.isEmpty(password)) {
							MiscUtil.showDIYToast(getApplicationContext(),
									R.string.string_auth_code_tips);
						} else {
							if (!MiscUtil.isMobileNO(phone)) {
								MiscUtil.showDIYToast(getApplicationContext(),
										R.string.phone_number_error);
							} else {
								// openData is filled before the login request is sent, so it is
								// ready when OPEN_LOGIN opens the next screen; the auth code is
								// empty on this path.
								AppData.openData = new OpenData();
								AppData.openData.setPhone(phone);
								AppData.openData.setAuthCode("");
								AppData.openData.setToken(UserAccountData.mToken);
								HashMap<String, String> data = new HashMap<String, String>();
								data.put("mobile", phone);
								data.put("login_pwd", password);
								// The reply is handled by mLoginListener, which posts OPEN_LOGIN
								// or OPEN_LOGIN_ERROR.
								VolleyUtil.postJsonObject(getApplicationContext(), "https://trade.example/api/user/login", data, mLoginListener, mHandler);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void authCheck(View view) {
		try {
			String phone = mPhoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				MiscUtil.showDIYToast(getApplicationContext(),
						R.string.input_phone_number);
			} else {
				if (!MiscUtil.isMobileNO(phone)) {
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.phone_number_error);
				} else {
					// The code request is sent and the countdown starts at once without waiting
					// for the reply; an error reply only shows a toast while the countdown keeps
					// running.
					requestSendMessage(phone);
					timerStart();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestSendMessage(String number) {
		try {
			String url = "https://trade.example/api/user/registercode?mobile="
					+ number;
			VolleyUtil.getJsonObject(getApplicationContext(), url,
					mAuthListener, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This handler is created with the activity on the main thread, so handleMessage and the timer
	 * Runnables run on the UI thread. Callbacks therefore touch views only by way of it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case OBRONIA_USER: {
					// The number is already registered, so the form switches to password entry and
					// hides the code row.
					AppData.loginSlient = false;
					// 密码输入
					mAuthLayout.setVisibility(View.GONE);
					mPassLayout.setVisibility(View.VISIBLE);
					mPassEdit.setFocusable(true);
					break;
				}

				case OBRONIA_USER_NO: {
					// The number is unknown, so the form shows the SMS code row instead of the
					// password.
					AppData.loginSlient = true;
					mAuthLayout.setVisibility(View.VISIBLE);
					mPassLayout.setVisibility(View.GONE);
					break;
				}

				case AUTH_GET_ERROR: {
					// 获取验证码错误
					MiscUtil.showDIYToast(getApplicationContext(),
							(String) msg.obj);
					break;
				}

				case OPEN_LOGIN: {
					// The token from LoginData.getData() is kept in memory for later requests and
					// also persisted under user_config/user_token.
					String token = (String) msg.obj;
					UserAccountData.mToken = token;
					ConfigPreferences.saveConfigKeyInfo(getApplicationContext(),
							"user_config",
							"user_token", token);
					Intent intent = new Intent(AccountInfoActivity.this,
							AccountPersonActivity.class);
					// Setting the flag here and for message 200 makes onResume lock the form when
					// the user comes back.
					AppData.accountInfoFlag = true;
					startActivity(intent);
					break;
				}

				case OPEN_LOGIN_ERROR: {
					MiscUtil.showDIYToast(getApplicationContext(),
							(String) msg.obj);
					break;
				}

				case 200:
					Intent intent = new Intent(AccountInfoActivity.this,
							AccountPersonActivity.class);
					AppData.accountInfoFlag = true;
					startActivity(intent);
					break;

				// Reopens the next screen without changing any flags.
				case 405:
					Intent openIntent = new Intent(AccountInfoActivity.this, AccountPersonActivity.class);
					startActivity(openIntent);
					break;

				case ConfigConstant.CODE_SERVER_ERROR:
					MiscUtil.showDIYToast(AccountInfoActivity.this,
							R.string.server_error);
					break;

				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// ------------------回调函数-------------------------------
	// 采猫用户登录
	Response.Listener<JSONObject> mLoginListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					// If the JSON fails to parse, the exception is printed and no message is sent,
					// so the UI does not change.
					LoginData data = mGson.fromJson(response.toString(),
							LoginData.class);
					Message msg = mHandler.obtainMessage();
					if (data.isSuccess()) {
						msg.what = OPEN_LOGIN;
						msg.obj = data.getData();
					} else {
						msg.what = OPEN_LOGIN_ERROR;
						msg.obj = data.getMsg();
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 采猫用户检测
	Response.Listener<JSONObject> mExistListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					// The pending flag is cleared before parsing, so a bad reply cannot block
					// later lookups.
					mobileCheckPending = false;
					BooleanData data = mGson.fromJson(response.toString(),
							BooleanData.class);
					Message msg = mHandler.obtainMessage();
					// The boolean payload is true when the mobile number already exists.
					if (data.isData()) {
						msg.what = OBRONIA_USER;
					} else {
						msg.what = OBRONIA_USER_NO;
					}
					msg.obj = data;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 验证码
	Response.Listener<JSONObject> mAuthListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					BooleanData data = mGson.fromJson(response.toString(),
							BooleanData.class);
					Message msg = mHandler.obtainMessage();
					// Only a failure posts a message; on success the countdown already running is
					// all the user sees.
					if (!data.isSuccess()) {
						msg.what = AUTH_GET_ERROR;
						msg.obj = data.getMsg();
						msg.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// -----------------下面属于获取验证码的计数---------------------
	// 获取验证码
	protected void timerStart() {
		// Any earlier posts of both Runnables are removed before reposting, so repeated taps never
		// stack two tickers. One Runnable ticks every second, and the other stops the countdown
		// once after the longer delay.
		try {
			mAuthCheck.setEnabled(false);
			mSecond = ConfigConstant.AUTH_CODE_TIMEOUT;
			mHandler.removeCallbacks(mTimer60Runnable);
			mHandler.postDelayed(mTimer60Runnable, ConfigConstant.SIXTY_SECOND_TIMEOUT);
			mHandler.removeCallbacks(mTimer1Runnable);
			mHandler.postDelayed(mTimer1Runnable, ConfigConstant.ONE_SECOND_TIMEOUT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void timerStop() {
		try {
			// Cancels both Runnables and restores the button label and its enabled state, so a new
			// request can start a fresh countdown.
			mHandler.removeCallbacks(mTimer1Runnable);
			mHandler.removeCallbacks(mTimer60Runnable);
			mAuthCheck.setEnabled(true);
			mAuthCheck.setText(R.string.string_get_auth_code);
			mSecond = ConfigConstant.AUTH_CODE_TIMEOUT;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	Runnable mTimer1Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				timerProcess1();
				// Reposts itself every second until timerStop removes it.
				mHandler.postDelayed(this, ConfigConstant.ONE_SECOND_TIMEOUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Runnable mTimer60Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs only once and ends the countdown, which re-enables the button.
				timerProcess60();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected void timerProcess1() {
		try {
			mSecond--;
			// The value is clamped at zero in case ticks outlast the stop. For example, a start of
			// 2 would display 1, 0, 0 until the stop fires.
			if (mSecond < 0) {
				mSecond = 0;
			}
			mAuthCheck.setText(String.format(mTimeFormat, mSecond));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void timerProcess60() {
		try {
			timerStop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// -----------------上面属于获取验证码的计数---------------------
}
