/*
 * Shows a splash screen while asking a server whether a newer app version exists, then moves on to
 * MenuActivity. requestCheckAppUpgrade either sends the request with a 5000 ms fallback timer, or,
 * when offline, listens for network-status broadcasts and waits START_WAIT_TIMEOUT. The Volley
 * listener turns the JSON reply into an UpdateData and posts CHECK_OK or CHECK_FAIL to mHandler.
 * mHandler then either opens the upgrade dialog or starts mIntent with config_pass_app_check false
 * and finishes. The timer posts CHECK_TIMEOUT, which acts only if no earlier result has set
 * checkHandled.
 */
package com.obronia.ybk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.entity.UpdateData;
import com.obronia.ybk.utils.CommonFunc;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.NetworkStatus;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

public class StartFlashActivity extends Activity
{
	private RelativeLayout mParent;
	private String m_strMsgType;						/// 消息类型
	private String m_strActionUrl;						/// 跳转地址
	
	/**
	 * Set by the CHECK_OK message; the dialog's key listener and button setup read isForce from
	 * it, so the dialog must only be built after this is assigned.
	 */
	private UpdateData  mUpdateData;
	
	/**
	 * Launch intent for MenuActivity shared by every path that continues without a dialog; the
	 * cancel button builds its own intent instead.
	 */
	private Intent mIntent;
	
	/**
	 * The timer is not removed when a result arrives, so this flag is what stops a later
	 * CHECK_TIMEOUT from starting MenuActivity a second time.
	 */
	boolean checkHandled = false;
	
	protected static final int CHECK_OK = 0;			/// 检测到新版本
	protected static final int CHECK_FAIL = -1;			/// 检测更新失败
	protected static final int CHECK_TIMEOUT = -2;		/// 检测更新超时
	
	/**
	 * Runs on the main thread and turns check results into navigation; the acting cases end in
	 * startActivity plus finish, except CHECK_OK with a newer version, which leaves the splash up
	 * behind the dialog.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case CHECK_OK:
				{
					checkHandled = true;
					
					mUpdateData = (UpdateData) msg.obj;
					
					// The dialog is shown only for versions above this app's own; otherwise startup
					// goes straight on with the check marked not passed.
					if (mUpdateData.getData().getVersion() > ConfigConstant.APP_VERSION_CODE)
					{
						showUpgradeTipsDialog(StartFlashActivity.this, mParent, m_strMsgType, mUpdateData.getData().getIsForce() + "", 
								mUpdateData.getData().getTitle(), mUpdateData.getData().getContent(), mUpdateData.getData().getDownloadUrl());
					}
					else
					{
						mIntent.putExtra("config_pass_app_check", false);
						startActivity(mIntent);
						finish();
					}
					
				}
				break;
				
				case CHECK_FAIL:
				{
					checkHandled = true;
					
					// CHECK_FAIL, CODE_SERVER_ERROR and an unhandled timeout all store 0 under
					// app_exit before continuing; the no-newer-version branch leaves it untouched.
					ConfigPreferences.saveConfigKeyInfo(getApplicationContext(), "user_config", "app_exit", 0);
					
					mIntent.putExtra("config_pass_app_check", false);
					startActivity(mIntent);
					finish();
				}
				break;
				
				// Handled exactly like CHECK_FAIL; nothing in this class sends it, but mHandler is
				// handed to VolleyUtil.getJsonObject.
				case ConfigConstant.CODE_SERVER_ERROR:
				{
					checkHandled = true;
					
					ConfigPreferences.saveConfigKeyInfo(getApplicationContext(), "user_config", "app_exit", 0);
					
					mIntent.putExtra("config_pass_app_check", false);
					startActivity(mIntent);
					finish();
				}
				break;
				
				case CHECK_TIMEOUT:
				{
					// Ignored once any result case has run, so a late timer cannot override an
					// open dialog.
					if(!checkHandled)
					{
						ConfigPreferences.saveConfigKeyInfo(getApplicationContext(), "user_config", "app_exit", 0);
						
						mIntent.putExtra("config_pass_app_check", false);
						startActivity(mIntent);
						finish();
					}
				}
				break;
				
				default: break;
			}
		}
	};
	
	private Handler m_handler = new Handler();
	/**
	 * Fires after 5000 ms online or START_WAIT_TIMEOUT offline; removing its own callbacks drops
	 * any other pending copy before CHECK_TIMEOUT is posted.
	 */
	private Runnable m_runnableTimer = new Runnable()
	{
		public void run()
		{
			try
			{
				m_handler.removeCallbacks(m_runnableTimer);
				
				mHandler.sendEmptyMessage(CHECK_TIMEOUT);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}	
	};
	
	/**
	 * Registered only on the offline path through startTimer; status 2 cancels the timer and
	 * closes the splash without starting MenuActivity.
	 */
	private BroadcastReceiver m_boradcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String action = intent.getAction(); // 得到广播的Action
				if ("bcast_net_status".equals(action))
				{
					int nStatus = intent.getIntExtra("field_net_status", 0);
					if (nStatus == 2)
					{
						m_handler.removeCallbacks(m_runnableTimer);
						finish();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * mIntent is built before the check starts because any handler case may use it; a failure
	 * rebuilding AppData.myChoose from the saved exchange list is only logged.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_start_flash_view);
		
		mParent = (RelativeLayout)findViewById(R.id.app_start_parent_layout);
		
		mIntent = new Intent(this, MenuActivity.class);
		
		// 获取交易所列表
		try
		{
			AppData.myChoose = MiscUtil.createMyChoose(MiscUtil.stringToExchangeList(ConfigPreferences.getConfigKeyInfo(getApplicationContext(), 
					"user_config", "field_my_exchange")));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		//	请求是否需要更新
		requestCheckAppUpgrade();
	}
	
	/**
	 * Activity中断处理
	 * */
	protected void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			// Wrapped because unregisterReceiver throws when the receiver was never registered,
			// which is the case on the online path.
			m_handler.removeCallbacks(m_runnableTimer);
			unregisterReceiver(m_boradcastReceiver);
		}
		catch (Exception e) 
		{

		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Back is swallowed on key down; on key up the splash finishes without launching
		// MenuActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}

		return super.onKeyDown(keyCode, msg);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return false;
		}
		
		return super.onKeyUp(keyCode, msg);
	}
	
	/**
	 * @brief 弹出更新提示框
	 * @param strTitle 弹出框标题内容
	 * @param strTips 弹出框详细内容
	 * @param url 更新实际地址
	 **/
	public void showUpgradeTipsDialog(Context context, View parent, String strMsgType, String strOption, String strTitle, String strTips, String url)
	{
		try 
		{
			if (m_popupTips != null)
			{
				m_popupTips.cancel();
				m_popupTips = null;
			}

			//弹窗提示更新
			// Without a title or text no dialog is shown, and startup goes on as without an update.
			if (strTitle == null || strTitle.equals("") || strTips == null || strTips.equals(""))
			{
				mIntent.putExtra("config_pass_app_check", false);
				startActivity(mIntent);
				finish();
				return;
			}
			else
			{
				m_popupTips = new AlertDialog.Builder(this).create();
				m_popupTips.setCanceledOnTouchOutside(false);
				m_popupTips.show();
				
				Window window = m_popupTips.getWindow();
				window.setContentView(R.layout.popup_upgrade_tips_view);
				
				TextView txTipsTitle = (TextView) window.findViewById(R.id.tv_tips_title);
				TextView txTipsContent = (TextView) window.findViewById(R.id.tv_tips_content);
				
				txTipsTitle.setText(strTitle);
				txTipsContent.setText(strTips);

				Button btnOK = (Button) window.findViewById(R.id.btn_ok);				
				btnOK.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							if (m_popupTips != null)
							{
								m_popupTips.cancel();
								m_popupTips = null;
							}

							// With an empty url the dialog just closes and the splash stays;
							// otherwise the browser opens and System.exit ends the whole process.
							if (url != null && !url.equals(""))
							{
								CommonFunc.openBrowser(StartFlashActivity.this, url);
								
								System.exit(0);
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				});

				Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							if (m_popupTips != null)
							{
								m_popupTips.cancel();
								m_popupTips = null;
							}
							
							// The only path that sets config_pass_app_check to true: an optional
							// update was offered and declined.
							Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
							intent.putExtra("config_pass_app_check", true);
							startActivity(intent);
							finish();
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				});
				
				m_popupTips.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						// Only the first back press counts; for a forced update it acts like OK
						// and returns true to consume the key, otherwise the dialog is cancelled
						// and false lets the key fall through.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
						{
							if (m_popupTips != null)
							{
								m_popupTips.cancel();
								m_popupTips = null;
							}
							
							if (mUpdateData.getData().getIsForce() 	== 1)		//更新必须
							{
								if (url != null && !url.equals(""))
								{
									CommonFunc.openBrowser(StartFlashActivity.this, url);
									
									System.exit(0);
								}
								
								return true;
							}
						}
						
						return false;
					}
				});
				
				btnOK.setText(R.string.string_sure);
				btnCancel.setText(R.string.cancel);
				
				// isForce 1 hides cancel, leaving OK or back as the only ways out of a forced
				// update.
				if (mUpdateData.getData().getIsForce() == 1)
				{
					btnCancel.setVisibility(View.GONE);
				}
				else
				{
					btnCancel.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void DisplayToast(String text) 
	{
		MiscUtil.showDIYToast(this, text);
	}
	
	public void startTimer()
	{
		try
		{
			RegistBroadcastListener();
			
			m_handler.postDelayed(m_runnableTimer, ConfigConstant.START_WAIT_TIMEOUT);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Register receiver for the "bcast_net_status" broadcast
	 * */
	public void RegistBroadcastListener()
	{
		try
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("bcast_net_status");
			registerReceiver(m_boradcastReceiver, filter);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * The timer is armed before the request, so a reply that never arrives still ends in
	 * CHECK_TIMEOUT after 5000 ms.
	 */
	public void requestCheckAppUpgrade()
	{
		try
		{
			if(!NetworkStatus.isConnected(getApplicationContext()))
			{
				startTimer();
			}
			else
			{							  
				m_handler.postDelayed(m_runnableTimer, 5000);

				String strUrl = "https://api.example/api/app/version";
				
				VolleyUtil.getJsonObject(StartFlashActivity.this, strUrl, m_checkAppUpgradeListener, mHandler);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null reply or isSuccess false becomes CHECK_FAIL; only a success carries the UpdateData as
	 * msg.obj. If Gson throws, nothing is posted and the timer decides.
	 */
	Response.Listener<JSONObject> m_checkAppUpgradeListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response)
		{
			try
			{
				Message message = mHandler.obtainMessage();

				if (response == null)
				{
					message.what = CHECK_FAIL;
					message.sendToTarget();
				}
				else
				{
					UpdateData  data = new Gson().fromJson(response.toString(), UpdateData.class);
					
					if (data.isSuccess())
					{
						message.what = CHECK_OK;
						message.obj = data;
						mHandler.sendMessage(message);
					}
					else
					{
						message.what = CHECK_FAIL;
						message.sendToTarget();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private AlertDialog m_popupTips = null;				/// PopupUpgradeTips
}
