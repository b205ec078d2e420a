/*
 * Shows a news list in a web view, with two radio tabs choosing between two list addresses; when
 * the page leaves a list, the header becomes a detail view with a back button. onResume and the
 * radio listener set mUrl and call loadGateUrl, while MyWebViewClient keeps every link inside the
 * view and switches the header on each finished page. The web view sits in a static field so
 * MenuActivity's back handling can check for page history and step back. The chosen tab is stored
 * in AppData.infoLeft so a new fragment opens on the same tab.
 */
package com.obronia.ybk;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obronia.ybk.utils.MiscUtil;

public class NoticeFragment extends Fragment implements View.OnClickListener 
{
	private View parentView;
	/**
	 * Static so that MenuActivity can call getWebViewStatus and goBack without an instance. It
	 * holds the view from the most recent onCreateView until onDestroyView drops it.
	 */
	private static WebView mWebView;
	private RadioGroup mRadioGroup;
	private LinearLayout mReturn;
	private TextView mTitle;
	private String mUrl;
	/**
	 * Used as the context for the page-error toast.
	 */
	private MenuActivity parentActivity;
	MyWebViewClient m_webviewClient = new MyWebViewClient();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		parentActivity = (MenuActivity)getActivity();
		parentView = inflater.inflate(R.layout.activity_notice, container, false);
		setUpViews();
		return parentView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mWebView = null;
	}
	
	private void setUpViews()
	{
		try
		{
			mTitle = (TextView)parentView.findViewById(R.id.head_title_mid);
			mRadioGroup = (RadioGroup)parentView.findViewById(R.id.head_radio_group);
			mReturn = (LinearLayout)parentView.findViewById(R.id.head_left_layout);
			mWebView = (WebView)parentView.findViewById(R.id.info_webview);
			mWebView.setWebViewClient(m_webviewClient);
			mWebView.setBackgroundColor(0);
			mWebView.setBackgroundResource(R.color.bg_all);
			final WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// Replaces the default user agent with a fixed string.
			webSettings.setUserAgentString("M:huobiapp:phone:android");
			webSettings.setSaveFormData(false);
			// History, form data and the cache, disk included, are cleared each time the view is
			// built, so pages are fetched again.
			mWebView.clearHistory();
			mWebView.clearFormData();
			mWebView.clearCache(true);
			CookieManager.getInstance().setAcceptCookie(true);
			mReturn.setOnClickListener(this);
			// Records the chosen tab in AppData.infoLeft and loads that tab's list.
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					if (checkedId == R.id.head_left_radio)
					{
						AppData.infoLeft = true;
						mUrl = "https://news.example/article/m_list.html";
					}
					else
					{
						AppData.infoLeft = false;
						mUrl = "https://news.example/article/m_list.html?categoryId=1";
					}
					mWebView.clearHistory();
					loadGateUrl();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Clearing history first keeps a back press from returning to pages shown before this list.
	 */
	protected void loadGateUrl()
    {
    	try
    	{
    		mWebView.clearHistory();
            mWebView.loadUrl(mUrl);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
	
	/**
	 * Runs each time the fragment resumes, restores the stored tab and reloads its list, so a
	 * detail page open when the user left is replaced by the list.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		try
		{
			if (AppData.infoLeft)
			{
				mRadioGroup.check(R.id.head_left_radio);
				mUrl = "https://news.example/article/m_list.html";
			}
			else
			{
				mRadioGroup.check(R.id.head_right_radio);
				mUrl = "https://news.example/article/m_list.html?categoryId=1";
			}
			mWebView.clearHistory();
			loadGateUrl();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) 
	{
		try
		{
			switch(v.getId())
			{
				case R.id.head_left_layout:
					if (mWebView != null && mWebView.canGoBack())
						mWebView.goBack();
				break;
				default:break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * False when no view exists, for example after onDestroyView.
	 */
	public static boolean getWebViewStatus()
	{
		if(mWebView != null && mWebView.canGoBack())
		{				
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public static void goBack()
	{
		if(mWebView != null)
		{				
			mWebView.goBack();
		}
	}
	
	private class MyWebViewClient extends WebViewClient 
	{
		/**
		 * Loads every link in this same view and returns true, so no link opens an outside
		 * browser.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			try
			{
				view.loadUrl(url);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
            return true;
        }
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
		{
			try 
			{				
				// Any certificate error aborts the load and the page is not shown.
				handler.cancel();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			try 
			{
				MiscUtil.showDIYToast(parentActivity, R.string.string_load_page_error);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			try 
			{
				// List pages show the tabs; any other page is a detail page with a back button
				if (url.startsWith("https://news.example/article/m_list.html"))
				{
					mWebView.clearHistory();
					mReturn.setVisibility(View.INVISIBLE);
					mRadioGroup.setVisibility(View.VISIBLE);
					mTitle.setVisibility(View.GONE);
				}
				else
				{
					mReturn.setVisibility(View.VISIBLE);
					mRadioGroup.setVisibility(View.INVISIBLE);
					mTitle.setVisibility(View.VISIBLE);
					mTitle.setText(R.string.string_info_detail);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
