/*
 * Collects a person's name and ID number, then takes the account through register, login and
 * identity verification before opening AccountVisaActivity. A button click enters through toNext,
 * which either jumps ahead or starts a chain of network requests. Each Volley listener parses the
 * JSON reply with Gson and posts a Message to mHandler, and the handler's cases push the chain on:
 * a successful register triggers login, a successful login stores the token and triggers userAuth,
 * and a successful auth starts the next screen. The boolean flags record finished steps, so
 * pressing the button again resumes the chain rather than repeating it.
 */
package com.obronia.ybk.account;

import android.content.Intent;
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
import com.obronia.ybk.entity.ConfirmData;
import com.obronia.ybk.entity.LoginData;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class AccountPersonActivity extends BaseActivity {

	// 信息
	@ViewInject(id=R.id.title_bar_text)
	TextView  		  mTitle;
		
	@ViewInject(id=R.id.account_info_name_value)
	EditText          mNameEdit;
	
	@ViewInject(id=R.id.account_info_cid_value)
	EditText          mCidEdit;
	
	@ViewInject(click="toNext",id=R.id.account_info_jump)
	Button      	       mToNext;
	
	@ViewInject(id=R.id.title_bar_left_menu,click="userClose")
	RelativeLayout                 mClose;
	
	@ViewInject(id=R.id.btn_auth_code,click="authCheck")
	TextView    			 	   mAuthCheck;
	
	
	/**
	 * One Gson instance shared by the three response listeners, which all run their parsing
	 * through it.
	 */
	private Gson  					 mGson = new Gson();
	
	
	/**
	 * Set true once registration succeeds, so a later toNext tap logs in instead of registering
	 * the same phone again.
	 */
	private boolean  				 registerFlag = false;
	
	/**
	 * Set true when a login reply arrives as CODE_OK, so a later toNext tap skips straight to
	 * userAuth.
	 */
	private boolean                  loginFlag = false;
	
	private boolean				     authFlag = false;
	
	/**
	 * Message codes for mHandler; they share one switch with the ConfigConstant codes and the
	 * literals 405 and 810, so all of them must stay distinct or the switch will not compile.
	 */
	protected static final int		REGISTER_SUCCESS = 11;
	protected static final int		REGISTER_FAIL    = 12;
	
	protected static final int		AUTH_SUCCESS      = 13;
	protected static final int		AUTH_FAIL         = 14;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_person);
		// Inserted at index 0 and removed from index 0 in userClose, so the pairing holds only
		// while no other screen has been inserted ahead of this one.
		AppData.accountList.add(0, this);
		initView();
	}

	
	/**
	 * 页面初始化
	 */
	private void initView()
	{			
		try
		{
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.person_info);
 			// The profile is fetched only for a user already logged in outside silent-login mode;
 			// in silent mode the account is created later through toNext.
 			if(!AppData.loginSlient && UserAccountData.isLogin())
 			{
	 			// 获取客户信息
	 			UserAccountData.getPersonalInfo(getApplicationContext(), mHandler);
 			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 器件关闭
	 * @param v
	 */
	public void userClose(View v)
	{
		try
		{
			AppData.accountList.remove(0);
			finish();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The flag is set just before AccountVisaActivity starts, so coming back here shows the
		// values saved in openData, read-only.
		if(AppData.accountPersonFlag)
		{
    		mNameEdit.setEnabled(false);
    		mCidEdit.setEnabled(false);
    		mNameEdit.setText(AppData.openData.getName());
    		mCidEdit.setText(AppData.openData.getCid());
    		
		}
		else
		{
       		// Otherwise the fields are locked only when both name and ID are already known; if
       		// either is empty the user can still edit both.
       		if(!TextUtils.isEmpty(UserAccountData.mName)&&!TextUtils.isEmpty(UserAccountData.mCid))
    		{
    			AppData.passAuthCheck = true;
    			mNameEdit.setText(UserAccountData.mName);
    			mCidEdit.setText(UserAccountData.mCid);
    			mNameEdit.setEnabled(false);
    			mCidEdit.setEnabled(false);    			
    		}
		}
	}
	
	
	/**
	 * 提交实名认证信息
	 */
	protected void userAuth()
	{
		// Sends the token stored by a successful login together with the name and ID that toNext
		// saved into openData; the reply goes to mAuthListener.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", UserAccountData.mToken);
		data.put("real_name", AppData.openData.getName());
		data.put("idcard_no", AppData.openData.getCid());
		VolleyUtil.postJsonObject(this, "https://api.shop.example/api/user/user_auth", data, mAuthListener, mHandler);	
	}
	
	/** 下一步*/
	public void toNext(View v)
	{
		try
		{
				// Once this step is complete, validation and all requests are skipped and the
				// screen jumps straight to the next page.
				if(AppData.accountPersonFlag)
				{
					mHandler.sendEmptyMessage(405);
				}
				else
				{
					String name = mNameEdit.getText().toString().trim();
					if(TextUtils.isEmpty(name))
					{
						MiscUtil.showDIYToast(getApplicationContext(), R.string.input_name);
						return;
					}
					String cidText = mCidEdit.getText().toString().trim();
					if(TextUtils.isEmpty(cidText))
					{
						MiscUtil.showDIYToast(getApplicationContext(), R.string.input_person_cid);
						return;
					}
					// 保存姓名、身份证
					AppData.openData.setName(name);
					AppData.openData.setCid(cidText);
			
					// The silent-login chain: register first, then login, then auth, with each
					// call made only if the earlier flag shows that step already finished.
					if(AppData.loginSlient)
					{
						if(!registerFlag)
						{
							// 注册用户
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("mobile", AppData.openData.getPhone());
							// The password comes from the entered ID through MiscUtil.getLastSix;
							// both login requests derive it the same way, so login can use the
							// credentials just registered.
							data.put("login_pwd", MiscUtil.getLastSix(cidText));
							data.put("sms_code", AppData.openData.getAuthCode());
							VolleyUtil.postJsonObject(this, "https://api.shop.example/api/user/register", data, mRegisterListener, mHandler);	
						}
						else if(!loginFlag)
						{
							// 登录
							// 1.首先做登录操作
							HashMap<String, String> login = new HashMap<String, String>();
							login.put("mobile", AppData.openData.getPhone());
							login.put("login_pwd", MiscUtil.getLastSix(AppData.openData.getCid()));
							VolleyUtil.postJsonObject(this.getApplicationContext(), "https://api.shop.example/api/user/login", login, mLoginListener, mHandler);
						}
						else if(!authFlag)
						{
							// 2.认证用户
							userAuth();
						}
					}
					else
					{
						// A logged-in user with no name on record submits verification first; any
						// other user moves straight to the next page.
						if(UserAccountData.isLogin() && TextUtils.isEmpty(UserAccountData.mName))
						{
							// 提交实名认证信息
							userAuth();
						}
						else
						{
							// 跳转到下一步页面
							mHandler.sendEmptyMessage(405);
						}
					}		
				}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Created with no Looper argument during activity construction, so it is bound to the main
	 * thread, and every UI update posted from the listeners runs there.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch(msg.what)
				{	
					case REGISTER_FAIL:	
						MiscUtil.showDIYToast(getApplicationContext(), (String)msg.obj);
						break;
						
					case AUTH_FAIL:	
						MiscUtil.showDIYToast(getApplicationContext(), (String)msg.obj);
						break;
						
					// Registration is followed at once by login with the same phone and derived
					// password, and the reply goes to mLoginListener.
					case REGISTER_SUCCESS:
						registerFlag = true;
						// 1.首先做登录操作
						HashMap<String, String> login = new HashMap<String, String>();
						login.put("mobile", AppData.openData.getPhone());
						login.put("login_pwd", MiscUtil.getLastSix(AppData.openData.getCid()));
						VolleyUtil.postJsonObject(AccountPersonActivity.this.getApplicationContext(), "https://api.shop.example/api/user/login", login, mLoginListener, mHandler);
						break;
						
					// Posted by mLoginListener with the token as obj. The token is saved both in
					// memory and in preferences before userAuth reads UserAccountData.mToken.
					case ConfigConstant.CODE_OK:
						loginFlag = true;
						String token = (String)msg.obj;
						UserAccountData.mToken = token;
						UserAccountData.mPhone = AppData.openData.getPhone();
						UserAccountData.mName = AppData.openData.getName();
						UserAccountData.mCid = AppData.openData.getCid();
					
						// 保存配置信息
						ConfigPreferences.saveConfigKeyInfo(AccountPersonActivity.this.getApplicationContext(), "user_config", "user_token", token);
						ConfigPreferences.saveConfigKeyInfo(AccountPersonActivity.this.getApplicationContext(), "user_config", "user_phone", AppData.openData.getPhone());
						// 发送认证请求
						userAuth();
						break;	
						
					// The same result as case 405: mark this step done, then open the visa page.
					case AUTH_SUCCESS:
						Intent intent = new Intent(AccountPersonActivity.this,AccountVisaActivity.class);
						AppData.accountPersonFlag = true;
						startActivity(intent);
						break;
						
					case 405:
						Intent nextIntent = new Intent(AccountPersonActivity.this,AccountVisaActivity.class);
						AppData.accountPersonFlag = true;
						startActivity(nextIntent);
						break;
						
					// Fills and locks each field on its own, so a profile with a name but no ID
					// leaves the ID field editable.
					case 810:
						if(!TextUtils.isEmpty(UserAccountData.mName))
						{
							mNameEdit.setText(UserAccountData.mName);
							mNameEdit.setEnabled(false);
						}
						if(!TextUtils.isEmpty(UserAccountData.mCid))
						{
							mCidEdit.setText(UserAccountData.mCid);
							mCidEdit.setEnabled(false);
						}
						break;
						
					// Posted by the listeners when parsing or handling a reply throws.
					case ConfigConstant.CODE_SERVER_ERROR:	
						MiscUtil.showDIYToast(getApplicationContext(), R.string.server_error);
						break;
						
					case ConfigConstant.CODE_NORMAL_ERROR:	
						MiscUtil.showDIYToast(getApplicationContext(), (String)msg.obj);
						break;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}	
	};
	
	// 登录
	Response.Listener<JSONObject> mLoginListener = new  Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response) 
		{
			// A null response posts nothing, so the screen stays as it was and no flag changes.
			if(null != response)
			{
				try
				{
					LoginData  result = mGson.fromJson(response.toString(), LoginData.class);
					Message msg = mHandler.obtainMessage();
				
					// On success obj carries result.getData(), which case CODE_OK casts to a
					// String token; on failure it carries the server message for a toast.
					if(result.isSuccess())
					{
						msg.what     = ConfigConstant.CODE_OK;
						msg.obj      = result.getData();
					}
					else
					{
						msg.what = ConfigConstant.CODE_NORMAL_ERROR;
						msg.obj      = result.getMsg();
					}
					msg.sendToTarget();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					mHandler.sendEmptyMessage(ConfigConstant.CODE_SERVER_ERROR);
				}
			}
		}
	};
	
	// 认证回调
	Response.Listener<JSONObject> mAuthListener = new  Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response) 
		{
			if(null != response)
			{
				try
				{
					ConfirmData  result = mGson.fromJson(response.toString(), ConfirmData.class);
					Message msg = mHandler.obtainMessage();
					if(result.isData())
					{
						msg.what     = AUTH_SUCCESS;
					}
					else
					{
						// A refusal whose message equals the account_authed string is treated as
						// success, so an account that is already verified still moves on to the
						// next screen.
						if(result.getMsg().equals(getResources().getString(R.string.account_authed)))
						{
							msg.what = AUTH_SUCCESS;
						}
						else
						{
							msg.what = AUTH_FAIL;
							msg.obj = result.getMsg();
						}
					}
					
					msg.sendToTarget();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					mHandler.sendEmptyMessage(ConfigConstant.CODE_SERVER_ERROR);
				}
			}
		}
	};
	
	// 注册回调函数
	Response.Listener<JSONObject> mRegisterListener = new  Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response) 
		{
			if(null != response)
			{
				try
				{
					ConfirmData  result = mGson.fromJson(response.toString(), ConfirmData.class);
					Message msg = mHandler.obtainMessage();
					// Only success sets REGISTER_SUCCESS; that case, rather than this listener,
					// sets registerFlag and starts the login.
					if(result.isData())
					{
						msg.what     = REGISTER_SUCCESS;
					}
					else
					{
						msg.what = REGISTER_FAIL;
						msg.obj = result.getMsg();
					}
					msg.sendToTarget();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					mHandler.sendEmptyMessage(ConfigConstant.CODE_SERVER_ERROR);
				}
			}
		}
	};
}
