/*
 * Holds the signed-in session in process-wide static fields that the account screens read and
 * write, and fetches profile and bank data into them. isLogin treats any non-empty mToken as
 * logged in. clearLoginInfo wipes the token, phone and name preferences and the in-memory session
 * fields. getPersonalInfo and getBankList send requests through VolleyUtil; their listeners parse
 * the replies with Gson and store the results in these fields or in AppData.bankList.
 */
package com.obronia.ybk.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obronia.ybk.AppData;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.entity.BankData;
import com.obronia.ybk.entity.UserData;
import com.obronia.ybk.utils.CommonFunc;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

public class UserAccountData {
	
	public static String mToken = "";
	public static String mPhone = "";
	public static String mName = "";
	public static String mCid = "";
	public static String m_strDeviceId = "";
	
	public static String mOpenPhone;
	public static String mOpenCid;
	public static String mOpenName;
	public static String mOpenAuth;
	
	private static Gson mGson = new Gson();
	/**
	 * Has no message handling of its own. getPersonalInfo replaces it with the caller's handler,
	 * and getBankList passes whichever handler is current at the time.
	 */
	private static Handler mHandler = new Handler() {
	};
	
	public static boolean isLogin(){
		boolean loggedIn = false;
		if (!TextUtils.isEmpty(mToken)) {
			loggedIn = true;
		}
		return loggedIn;
	}
	
	public static void clearLoginInfo(Context context) {
		// mCid is cleared only in memory, since it has no preference key here; m_strDeviceId and
		// the mOpen fields are left unchanged.
		ConfigPreferences.saveConfigKeyInfo(context, "user_config", "user_token", "");
		ConfigPreferences.saveConfigKeyInfo(context, "user_config", "user_phone", "");
		ConfigPreferences.saveConfigKeyInfo(context, "user_config", "user_name", "");
		UserAccountData.mToken = "";
		UserAccountData.mPhone = "";
		UserAccountData.mName = "";
		UserAccountData.mCid = "";
	}
	
	public static String getDeviceId(Context context) {
		String id = "";
		try {
			// Caches the id after the first lookup. If CommonFunc.getDeviceId throws, "" is
			// returned and the next call tries again; if it returns null or "", later calls also
			// look it up again.
			if (UserAccountData.m_strDeviceId != null && !UserAccountData.m_strDeviceId.equals("")) {
				id = UserAccountData.m_strDeviceId;
			} else {
				UserAccountData.m_strDeviceId = CommonFunc.getDeviceId(context);
				id = UserAccountData.m_strDeviceId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public static void getPersonalInfo(Context context, Handler handler) {
		// With no token the call does nothing: the caller's handler gets no message and mHandler
		// is not replaced.
		if (!TextUtils.isEmpty(UserAccountData.mToken)) {
			mHandler = handler;
			String url = "https://api.example/api/user/get_user_info?token=" + UserAccountData.mToken;
			VolleyUtil.getJsonObject(context, url, mPersonListener, mHandler);
		}
	}
	
	static Response.Listener<JSONObject> mPersonListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					// A reply without a data object throws here and is reported as
					// PERSON_INFO_ERROR. Fields assigned before a failure keep their new values,
					// and a null response sends no message at all.
					UserData data = mGson.fromJson(response.toString(),UserData.class);
					UserAccountData.mName = data.getData().getUserName();
					UserAccountData.mCid = data.getData().getIdcard();
					UserAccountData.mPhone = data.getData().getMobile();
					// 810: personal info loaded
					Message msg = mHandler.obtainMessage();
					msg.what = ConfigConstant.PERSON_INFO_READY;
					msg.sendToTarget();
				} catch (Exception e) {
					// 811: personal info failed
					Message msg = mHandler.obtainMessage();
					msg.what = ConfigConstant.PERSON_INFO_ERROR;
					msg.sendToTarget();
					e.printStackTrace();
				}
			}
		}
	};
	
	public static void getBankList(Context context) {
		String url = "https://api.example/api/ybk/query_bank_list";
		VolleyUtil.getJsonObject(context, url, mBankListListener, mHandler);
	}
	
	static Response.Listener<JSONObject> mBankListListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			
			if (response != null) {
				try {
					BankData data = mGson.fromJson(response.toString(), BankData.class);
					// A failure while parsing leaves the previous AppData.bankList in place and
					// posts nothing to any handler.
					AppData.bankList = data.getData();					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
