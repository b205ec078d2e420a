/*
 * Final step of password recovery: takes the mobile number and verification code from the starting
 * Intent, asks for a new password twice, and posts all three to the reset endpoint.
 * mModifyListener parses the reply into BooleanData. It posts RESET_SUCCESS when that flag is
 * true, or RESET_FAIL with the server's message otherwise. mHandler shows a toast and, on success,
 * closes the screen.
 */
package com.obronia.ybk.account;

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
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.BooleanData;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 用户重设密码页
 * 
 */

public class UserNewPasswordActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	
	@ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
	RelativeLayout mClose;
	
	@ViewInject(id = R.id.account_new_password_value)
	EditText mPasswordEdit;
	
	@ViewInject(id = R.id.account_comfirm_password_value)
	EditText mCPasswordEdit;
	
	@ViewInject(click = "toNext", id = R.id.account_password_confirm)
	Button mToNext;
	
	private String mAuthCode;
	private String mMobile;
	
	private Gson mGson = new Gson();
	
	protected static final int RESET_SUCCESS = 0;
	protected static final int RESET_FAIL = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);
		initView();
	}

	private void initView() {
		try {
			// getStringExtra returns null when an extra is absent, and these values are sent
			// unchanged as "check_code" and "mobile".
			mAuthCode = getIntent().getStringExtra("authCode");
			mMobile = getIntent().getStringExtra("mobile");
			
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.reset_password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void userClose(View v) {
		finish();
	}
	
	public void toNext(View v) {
		try {
			// Both entries are trimmed before comparing, so "abc " and "abc" count as equal and
			// "abc" is what is sent. The empty checks run first, new password before confirmation,
			// and only then the match check.
			String password = mPasswordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				MiscUtil.showDIYToast(getApplicationContext(),R.string.input_new_password);
				return;
			}
			String cpassword = mCPasswordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(cpassword)) {
				MiscUtil.showDIYToast(getApplicationContext(),R.string.input_new_password_again);
				return;
			} else if (!password.equals(cpassword)) {
				MiscUtil.showDIYToast(getApplicationContext(),R.string.two_password_noequal);
				return;
			}
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("mobile", mMobile);
			data.put("check_code", mAuthCode);
			data.put("user_pwd", password);
			VolleyUtil.postJsonObject(this, "https://api.example/api/user/find_pwd", data, mModifyListener, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also passed to VolleyUtil; mModifyListener itself never sends CODE_SERVER_ERROR.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case RESET_SUCCESS:
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.reset_password_success);
					finish();
					break;
				case RESET_FAIL:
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
	
	Response.Listener<JSONObject> mModifyListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// A null response or a parse error sends nothing, so the screen stays open with no
			// toast.
			if (response != null) {
				try {
					BooleanData data = mGson.fromJson(response.toString(),
							BooleanData.class);
					Message msg = mHandler.obtainMessage();
					// Success comes from the boolean returned by isData(); a false result sends
					// RESET_FAIL carrying the server's message text.
					if (data.isData()) {
						msg.what = RESET_SUCCESS;
					} else {
						msg.what = RESET_FAIL;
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
