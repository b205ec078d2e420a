/*
 * Shows a web page inside the app in a WebView with a title bar and back handling. Callers use the
 * static showWebView, which checks the URL and connectivity and starts this activity with url,
 * title, title_back and isauth extras. onCreate reads those extras, sets up the header and WebView
 * settings, clears stored state and calls loadGateUrl. MyWebViewClient then keeps navigation
 * inside the view, cancels loads with SSL errors and shows the back button only away from the
 * start URL. The back key and the back button both step through web history before closing.
 */
package com.obronia.ybk;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.NetworkStatus;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends BaseActivity implements View.OnClickListener
{
	private RadioGroup mHeadRadio;
	private LinearLayout m_btnReturn;
	WebView m_webView = null;
	private static int WEB_PROCESS_PERCENT = 80;					/// web加载最大进度百分比
	private static int WEB_PROCESS_PERCENT_STEP = 20;				/// web加载进度百分比增加幅度
	
	private TextView mTitleMid = null;
	private TextView mTitleLeft = null;
	private TextView mTitleRight = null;
	
	private String mTitle = "";
	private String mTitleBack = "";
	private String mUrl = "";
	
	private boolean mIsAuth = false;
	private boolean mCheckSessionStatus = false;
	
	//	计时
	private int m_second = 0;
	
	/**
	 * Returns true only once startActivity has been called; a null context, empty URL or no
	 * network gives false, the last with a toast.
	 */
	public static boolean showWebView(Context context, final String strUrl, final String strTitle, final String strTitleBack, boolean isAuth)
	{
		boolean bSuccess = false;
		
		try
		{
			if (context == null || strUrl == null || strUrl.equals(""))
			{
				return bSuccess;
			}
			
			//	判断网络
			boolean bNet = NetworkStatus.isConnected(context);
			if (!bNet)
			{
				MiscUtil.showDIYToast(context, R.string.string_network_disconnect);
				return bSuccess;
			}
			
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", strUrl);
			intent.putExtra("title", strTitle);
			intent.putExtra("title_back", strTitleBack);
			intent.putExtra("isauth", isAuth);
			context.startActivity(intent);
			
			bSuccess = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bSuccess = false;
		}
		
		return bSuccess;		
	}

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.activity_notice);

			try
			{
				// If reading the extras throws, values read before the failure are kept and mTitle
				// falls back to empty.
				mUrl = getIntent().getStringExtra("url");
				mTitle = getIntent().getStringExtra("title");
				mTitleBack = getIntent().getStringExtra("title_back");
				mIsAuth = getIntent().getBooleanExtra("isauth", false);
			}
			catch (Exception e)
			{
				mTitle = "";
			}
			
			this.initTitle();
			
			m_webView = (WebView) findViewById(R.id.info_webview);	// 网页
			mHeadRadio = (RadioGroup) findViewById(R.id.head_radio_group);
			mHeadRadio.setVisibility(View.INVISIBLE);
			
			/// Set WebViewClient
			m_webView.setWebViewClient(m_webviewClient);

			m_webView.setBackgroundColor(0); 						// 设置背景色
            m_webView.setBackgroundResource(R.color.bg_all);
            
            WebSettings webSettings = m_webView.getSettings(); 		// 获取设置
   			
            // Pages run with JavaScript, receive a fixed user-agent string instead of the WebView
            // default, and form entries are not saved.
            webSettings.setJavaScriptEnabled(true); 				// JS
            webSettings.setUserAgentString("M:huobiapp:phone:android");		// 设置移动端UA
            webSettings.setSaveFormData(false); 					// 不保存表单数据
            
            // 清理缓存
            m_webView.clearHistory();
            m_webView.clearFormData();
            m_webView.clearCache(true);
            
            //	保持session
            CookieManager.getInstance().setAcceptCookie(true);
            
            this.loadGateUrl();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化标题视图
	 * */
	private void initTitle()
	{
		try
		{
			// Only the left layout gets a click listener here; the right-hand header is wired to
			// onClick but hidden, the left text shows title_back and the middle shows title.
			m_btnReturn = (LinearLayout) findViewById(R.id.head_left_layout);
			m_btnReturn.setOnClickListener(this);
			ImageView tempImage = (ImageView) findViewById(R.id.head_left_img);
			mTitleLeft = (TextView) findViewById(R.id.head_left_tv);
			
			LinearLayout tempLayout = (LinearLayout) findViewById(R.id.head_right_layout);
			tempLayout.setOnClickListener(WebViewActivity.this);
			tempImage = (ImageView) findViewById(R.id.head_right_img);
			tempImage.setOnClickListener(WebViewActivity.this);
			mTitleRight = (TextView) findViewById(R.id.head_right_tv);
			mTitleRight.setOnClickListener(WebViewActivity.this);
			tempLayout.setVisibility(View.INVISIBLE);
			
			mTitleMid = (TextView) findViewById(R.id.head_title_mid);
			
			mTitleLeft.setText(mTitleBack);
			mTitleMid.setVisibility(View.VISIBLE);
			mTitleMid.setText(mTitle);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void onResume()
	{
		super.onResume();
		
		try
		{
			MobclickAgent.onResume(this);           //统计时长
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

    @Override
    protected void onPause() 
    {
        super.onPause();
        try
        {
        	MobclickAgent.onPause(this);           //统计时长
        }
        catch (Exception ex) 
        {
        	ex.printStackTrace();
		}
    }

	protected void onDestroy()
	{
		super.onDestroy();
		
		try 
		{
			// The catch also covers a WebView that was never assigned because onCreate failed
			// early.
			m_webView.clearHistory();
			m_webView.destroy();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

    /**
     * Back returns false on key down so the default back handling does not close the activity
     * before onKeyUp runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	return false;
        }

        return super.onKeyDown(keyCode, msg);
    }
    
    /**
     * Back steps one page back in web history, or finishes when there is none; either way the key
     * is consumed by returning true.
     */
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	 if (m_webView != null && m_webView.canGoBack())
             {   
                 m_webView.goBack();    
             }
        	 else
        	 {
        		 finish();
        	 }
        }
        else
        {
        	return super.onKeyUp(keyCode, msg);
        }

        return true;
    }
    
	@Override
	public void onClick(View v)
	{
		try 
		{
			// Every head_left id goes through backAction, which follows the back-key rule;
			// head_close_tv closes at once.
			switch (v.getId())
			{
				case R.id.head_left_layout:
				{
					//返回
					backAction();
				}
				break;
				
				case R.id.head_left_img:
				{
					//返回
					backAction();
				}
				break;
				
				case R.id.head_left_tv:
				{
					//返回
					backAction();
				}
				break;
				
				case R.id.head_close_tv:
				{
					//关闭
					finish();
				}
				break;
				
				default: break;
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * 加载网络页面
	 * */
	protected void loadGateUrl()
	{
		try
		{
			String strUrl = mUrl;
			String strPost = "";
			
			// History is cleared so the page loaded here becomes the first entry.
			m_webView.clearHistory();

			// The separator depends on whether a query already exists; for example "page?id=3"
			// with strPost "k=v" gives "page?id=3&k=v". An empty strPost leaves the URL as it is,
			// so onPageFinished can match the start page against mUrl.
			if(!strPost.equals(""))
			{
				if(strUrl.contains("?"))
				{
					strUrl = (strUrl + "&" + strPost);
				}
				else
				{
					strUrl = (strUrl + "?" + strPost);
				}
			}

			m_webView.loadUrl(strUrl);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	private class MyWebViewClient extends WebViewClient 
    {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean bResult = true;
			
			try
			{
				view.loadUrl(url);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			return bResult;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
		{
			try
			{
	            handler.cancel(); // Refuse pages with invalid SSL certificates
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
        }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			try
			{
				// A load error only shows a toast; the view keeps whatever it had loaded.
				DisplayToast(R.string.string_load_page_error);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			try
			{
				// An exact match with mUrl marks the start page: its history is cleared so back
				// closes the activity, and the header back button is hidden; any other page shows
				// it.
				if (mUrl.equals(url))
				{
					m_webView.clearHistory();
					
					m_btnReturn.setVisibility(View.INVISIBLE);
				}
				else
				{
					m_btnReturn.setVisibility(View.VISIBLE);
					
					mHeadRadio.setVisibility(View.INVISIBLE);
				}
				
				if (m_webView != null)
	            {
					m_webView.canGoBack();
	            }
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
    };
    
    public Handler m_myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
	        try
	        {
	        	super.handleMessage(msg);
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
		}
	};
    
    MyWebViewClient m_webviewClient = new MyWebViewClient();
    
    protected void updateTitleView(){}
    
    /**
	 * 返回
	 * */
	protected void backAction()
	{
		try
		{
			if (m_webView != null && m_webView.canGoBack())
			{
				m_webView.goBack();
			}
			else
			{
				finish();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void DisplayToast(String text) 
	{
		MiscUtil.showDIYToast(this, text);
	}

	/**
	 * Takes a string resource id; onReceivedError uses this overload.
	 */
	public void DisplayToast(int resId) 
	{
		MiscUtil.showDIYToast(this, resId);
	}
}
