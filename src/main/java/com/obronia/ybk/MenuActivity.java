/*
 * Runs the main screen: a bottom bar of four tabs that swap one fragment into a shared container,
 * plus a left side menu whose items open login, account, dialer, feedback or settings screens.
 * Every tab switch goes through changeFragment, which records the tab in the static FLAG that
 * onClick, onKeyUp and restored onCreate read. onCreate must run first because it stores this
 * instance in a static field, loads saved login fields into UserAccountData and opens the shared
 * database; onDestroy of that same instance closes it. A broadcast with a fixed action and the
 * one-shot AppData.openSuccess flag both send the user to the home tab.
 */
package com.obronia.ybk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obronia.ybk.account.MyAccountActivity;
import com.obronia.ybk.account.UserAccountData;
import com.obronia.ybk.account.UserLoginActivity;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.market.DatabaseAdapter;
import com.obronia.ybk.menu.AppSettingActivity;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.NetworkStatus;
import com.obronia.ybk.view.ResideMenu;
import com.obronia.ybk.view.ResideMenuBigItem;
import com.obronia.ybk.view.ResideMenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class MenuActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Tab ids 1 to 4; changeFrag switches on them and FLAG always holds one of them.
	 */
	public static final int FLAG_HOME = 1;
	
    public static final int FLAG_MARKET = 2;
    
    public static final int FLAG_INFO = 3;
    
    public static final int FLAG_ACCOUNT = 4;
    
    /**
     * Tab currently shown, one of the FLAG_ constants. Only changeFragment sets it; onClick,
     * onKeyUp and a recreated onCreate read it.
     */
    public static int FLAG = FLAG_HOME;
    
    /**
     * Becomes true on the first back press and stays true until m_runnable clears it after
     * EXIT_WAIT_TIMEOUT; a back press while it is true exits.
     */
    private boolean m_bExit = false;
	
	/**
	 * Set in onCreate to the most recently created instance; getInstance and getDatabaseInstance
	 * read it. onDestroy of that instance clears it and closes the database.
	 */
	private static MenuActivity mContext;
	
	/**
	 * Shared adapter: databaseOpen replaces it, databaseClose sets it to null, and
	 * getDatabaseInstance reopens it when null.
	 */
	public static DatabaseAdapter m_databaseInstance = null;
	
	
	/**
	 * onResume passes this handler to getPersonalInfo. Case PERSON_INFO_READY redraws the login
	 * header the same way onResume does.
	 */
	private Handler m_myHandler = new Handler() {
		
		// Exceptions are caught here, so a missing view in the menu header only prints a stack
		// trace.
		public void handleMessage(Message msg) {
	
			try{
				switch(msg.what){
				
					case ConfigConstant.PERSON_INFO_READY:
						if(UserAccountData.isLogin()){
							((TextView)resideMenu.getmLoginInfoItem().findViewById(R.id.tv_title)).setText(
									UserAccountData.mPhone);
							resideMenu.getmLoginInfoItem().findViewById(R.id.tv_content).setVisibility(View.GONE);
						}else{
							((TextView)resideMenu.getmLoginInfoItem().findViewById(R.id.tv_title)).setText(
									R.string.string_login_now);
							resideMenu.getmLoginInfoItem().findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
						}
						break;
						
					default:break;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Returns null before the first onCreate and after the current instance is destroyed.
	 */
	public static synchronized MenuActivity getInstance() {
		return mContext;
	}

	/**
	 * Reopens lazily through the activity held in mContext, so onCreate must have run first and
	 * that activity must not be destroyed yet.
	 * Returns null when databaseOpen fails, because that method swallows the exception.
	 */
	public static DatabaseAdapter getDatabaseInstance(){
		
		if(m_databaseInstance == null ){
			
			mContext.databaseOpen();
		}
		
		return m_databaseInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before setUpMenu and appStart, since both pass mContext as the context.
		mContext = this;
		m_bExit = false;
		setContentView(R.layout.activity_main);
		initRes();
		setUpMenu();
		// A null bundle means a fresh start; on recreation the fragment manager restores the
		// previous fragment itself, so only the tab highlight is reapplied below.
		if (savedInstanceState == null) {
			changeFragment(new HomeFragment(),FLAG_HOME);
			mHomeTab.setSelected(true);
		}
		else {
			// Views do not keep their selected state; FLAG still names the restored tab.
			setTabSelect(FLAG == FLAG_HOME, FLAG == FLAG_MARKET, FLAG == FLAG_INFO, FLAG == FLAG_ACCOUNT);
		}
		
		// Registered here and unregistered in onDestroy; the receiver switches to the home tab
		// whenever the fixed action arrives.
		receiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obronia.ybk.complete");
        registerReceiver(receiver, intentFilter);
		
		appStart();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
        unregisterReceiver(receiver);
        // Only the instance still held in mContext closes the database, so when an old instance is
        // destroyed after a new one's onCreate, the database the new one opened stays open.
        if (mContext == this) {
        	databaseClose();
        	mContext = null;
        }
    }
	
	MyBroadcastReciver receiver;

	
	/**
	 * Binds the four tab views to this onClick. If a lookup throws, the remaining fields stay null
	 * and the error is only printed.
	 */
	private void initRes(){
		
		try{
			
			mHomeTab = (LinearLayout)findViewById(R.id.main_home_tab);
			mMarketTab = (LinearLayout)findViewById(R.id.main_market_tab);
			mInfoTab = (LinearLayout)findViewById(R.id.main_info_tab);
			mAccountTab = (LinearLayout)findViewById(R.id.main_account_tab);
			mHomeTab.setOnClickListener(this);
			mMarketTab.setOnClickListener(this);
			mInfoTab.setOnClickListener(this);
			mAccountTab.setOnClickListener(this);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads token, phone, name and cid from the user_config preferences, each defaulting to an
	 * empty string when absent. It then opens the database, replacing any open adapter, and shows
	 * a toast when there is no network. Any exception stops the remaining steps and is only
	 * printed.
	 */
	public void appStart(){
		
		try{
			
			UserAccountData.mToken = ConfigPreferences.getConfigKeyInfo(mContext, "user_config", "user_token", "");
			UserAccountData.mPhone = ConfigPreferences.getConfigKeyInfo(mContext, "user_config", "user_phone", "");
			UserAccountData.mName = ConfigPreferences.getConfigKeyInfo(mContext, "user_config", "user_name", "");
			UserAccountData.mCid = ConfigPreferences.getConfigKeyInfo(mContext, "user_config", "user_cid", "");
			
			databaseOpen();
		
			boolean bNet = NetworkStatus.isConnected(this);
			
			if(!bNet){
				
				MiscUtil.showDIYToast(mContext, R.string.string_network_disconnect);
			}
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	private LinearLayout mHomeTab;
	private LinearLayout mMarketTab;
	private LinearLayout mInfoTab;
	private LinearLayout mAccountTab;
	private ResideMenuBigItem itemLogin;
	private ResideMenuItem itemMyAccount;
	private ResideMenuItem itemContact;
	private ResideMenuItem itemFeedback;
	private ResideMenuItem itemSettings;
	private ResideMenu resideMenu;
	

    /**
     * Builds the left side menu with a login header first and four items under it; all five items
     * report clicks to this activity's onClick.
     */
    private void setUpMenu() {

    	try{
    		
            resideMenu = new ResideMenu(this);
            resideMenu.setUse3D(false);
            resideMenu.setBackground(R.drawable.menu_background);
            resideMenu.attachToActivity(this);
            resideMenu.setMenuListener(menuListener);
            resideMenu.setScaleValue(0.5f);
            
            itemLogin     = new ResideMenuBigItem(mContext, R.drawable.unauth_avatar, getString(R.string.string_login_now));
            itemMyAccount     = new ResideMenuItem(this, R.drawable.icon_profile, getString(R.string.string_my_account));
            itemContact    = new ResideMenuItem(this, R.drawable.icon_service,     getString(R.string.string_contact_us));
            itemFeedback  = new ResideMenuItem(this, R.drawable.icon_feedback,  getString(R.string.string_feedback));
            itemSettings  = new ResideMenuItem(this, R.drawable.icon_setting,  getString(R.string.string_account_setting));
    
            itemLogin.setOnClickListener(this);
            itemMyAccount.setOnClickListener(this);
            itemContact.setOnClickListener(this);
            itemFeedback.setOnClickListener(this);
            itemSettings.setOnClickListener(this);
    
            resideMenu.addMenuBigItem(itemLogin, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemMyAccount, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemContact, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemFeedback, ResideMenu.DIRECTION_LEFT);
            resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);
    	}catch(Exception e){
    		
    		e.printStackTrace();
    	}
    }
    
    /**
     * Every touch for the activity is handed to resideMenu, so setUpMenu must have created it
     * before the first touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }
    
    /**
     * Tab views are matched by id. Side menu items have no case of their own, so they reach
     * default and are matched there by object identity. Clicking the tab already shown does
     * nothing, so its fragment is not rebuilt.
     */
    @Override
    public void onClick(View view) {
    	
    	try{
    		
    		switch(view.getId()){
	    		
	    		case R.id.main_home_tab:{
	    			
	    			if(FLAG_HOME != FLAG){
	    			
		    			changeFragment(new HomeFragment(),FLAG_HOME);
	        			setTabSelect(true, false, false, false);
	    			}
	    		}
	    		break;
	    		
	    		case R.id.main_market_tab:{
	    			
	    			if(FLAG_MARKET != FLAG){
	    			
	    				changeFragment(new MarketFragment(),FLAG_MARKET);
	             		setTabSelect(false, true, false, false);
	    			}
	    		}
	    		break;
	    		
	    		case R.id.main_info_tab:{
	    			
	    			if(FLAG_INFO != FLAG){    		
		    		    changeFragment(new NoticeFragment(),FLAG_INFO);
	            		setTabSelect(false, false, true, false);
	    			}
	    		}
	    		break;
	    		
	    		case R.id.main_account_tab:{
	    			
	    			if(FLAG_ACCOUNT != FLAG){
	    			
	    				changeFragment(new AccountFragment(),FLAG_ACCOUNT);
	               		setTabSelect(false, false, false, true);
	    			}
	    		}
	    		break;
	    		default:{
	    	    	
	    	    	// The menu stays open when a click ends in a break below
	    	    	Intent intent = new Intent();
	    	        // When the user is already logged in, the break skips closeMenu and the click
	    	        // has no effect.
	    	        if (view == itemLogin){
	    	        	
	    	        	if(UserAccountData.isLogin()){
	    	        		break;
	    	        	}
	    	        	intent.setClass(mContext, UserLoginActivity.class);
	    	        	startActivity(intent);
	    	   
	    	        }
	    	        else if(view == itemMyAccount){
	    	        	
	    	        	if(!UserAccountData.isLogin()){
	    	        		
	    	        		intent.setClass(mContext, UserLoginActivity.class);
	    	        		startActivity(intent);
	    	        		break;
	    	        	}
	    	        	else{
	    	        		intent.setClass(mContext, MyAccountActivity.class);
	    	        		startActivity(intent);
	    	        	}
	    	        }
	    	        else if(view == itemContact){
	    	        	
	    	        	// ACTION_DIAL only opens the dialer with the number filled in; no call is
	    	        	// placed.
	    	        	Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri .parse("tel:" + "4000000000"));
	    	        	callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	        	startActivity(callIntent);	
	    	        }
	    	        else if(view == itemFeedback){
	    	        	
	    	        	// Opens the feedback screen of the Umeng feedback library.
	    	        	FeedbackAgent fb = new FeedbackAgent(this);
	    				fb.startFeedbackActivity();
	    	        }
	    	        else if(view == itemSettings){
	    	        	
	    	        	if(!UserAccountData.isLogin()){
	    	        		
	    	        		intent.setClass(mContext, UserLoginActivity.class);
	    	        		startActivity(intent);
	    	        		break;
	    	        	}
	    	        	else{
	    	        		
	    	        		intent.setClass(mContext, AppSettingActivity.class);
	    	        		startActivity(intent);
	    	        	}
	    	        }

	    	        // Reached by the contact and feedback items, by login when logged out, and by
	    	        // account and settings when logged in.
	    	        resideMenu.closeMenu();
	    		}
	    		break;
    		}
    	}catch(Exception e){
    		
    		e.printStackTrace();
    	}
    }
    
    /**
     * Each caller passes exactly one true value, so only one tab shows as selected.
     */
    private void setTabSelect(boolean home, boolean market, boolean info, boolean account){
    	
    	try{
    		mHomeTab.setSelected(home);
    		mMarketTab.setSelected(market);
    		mInfoTab.setSelected(info);
    		mAccountTab.setSelected(account);
    		
    	}catch(Exception e){
    		
    		e.printStackTrace();
    	}
    }
    
    

 	/**
 	 * FLAG is set before the transaction, so it changes even if the transaction then throws. The
 	 * old fragment's views leave, so the menu's ignored-view list is cleared. Replace under one
 	 * tag keeps at most one fragment in the container.
 	 */
 	private void changeFragment(Fragment targetFragment, int flag){
 		
 		try{
 			
 			FLAG = flag;
	        resideMenu.clearIgnoredViewList();
	        // commitAllowingStateLoss does not throw after the state has been saved, which matters
	        // when the receiver or onResume switches tabs; a change made then may be lost on
	        // restore.
	        getSupportFragmentManager().beginTransaction()
	                .replace(R.id.main_fragment, targetFragment, "fragment")
	                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
	                .commitAllowingStateLoss();
 		}catch(Exception e){
 			
 			e.printStackTrace();
 		}
    }

    /**
     * Gives fragments access to the side menu.
     */
    public ResideMenu getResideMenu() {
        return resideMenu;
    }
    
    /**
     * Both callbacks are empty; opening and closing the menu trigger nothing here.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {

        }

        @Override
        public void closeMenu() {

        }
    };

    /**
     * Closes any existing adapter before creating one with this activity as context, so reopening
     * never leaves two adapters open. Failure returns false and is not logged.
     */
    public boolean databaseOpen(){
    	
    	try{

    		if(m_databaseInstance != null){
    			
    			m_databaseInstance.close();
    			m_databaseInstance = null;
    		}
    		
    		m_databaseInstance = new DatabaseAdapter(this);
    		m_databaseInstance.open();

    		return true;
    		
    	}catch(Exception e){
    
    		return false;
    	}
    }    
    
    /**
     * A second call finds null and just returns true.
     */
    public boolean databaseClose(){
    	
    	try{

    		if(m_databaseInstance != null){
    			
    			m_databaseInstance.close();
    			m_databaseInstance = null;
    		}
       		return true;
    		
    	}catch(Exception e){
    
    		return false;
    	}
    }
    
    /**
     * Posted by onKeyUp. It ends the exit window and removes any of its own posts still queued.
     */
    private Runnable m_runnable = new Runnable() {
    	
		public void run() {
			
			try{
				
	    		m_bExit = false;
	    		m_myHandler.removeCallbacks(m_runnable);
				
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	};
	
	/**
	 * Worked example: back at 0 s sets m_bExit, shows a toast and posts m_runnable. A second back
	 * press before the timeout saves app_exit as 1 and ends the process. A press after the timeout
	 * starts the cycle again.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg){

		try{

			if (keyCode == KeyEvent.KEYCODE_BACK){
				
				// On the notice tab with web history, back steps the page back and leaves the exit
				// flag alone.
				if(FLAG == FLAG_INFO && NoticeFragment.getWebViewStatus()){
					
					NoticeFragment.goBack();
				}
				else if(m_bExit){
					
					// Saved before System.exit, because the process ends at that call.
					ConfigPreferences.saveConfigKeyInfo(
							getApplicationContext(), "user_config", 
							"app_exit", 1);
					System.exit(0);
					return true;
				}
				else{				
	
					// A second back press within 3 seconds exits the app
					m_bExit = true;
					MiscUtil.showDIYToast(mContext, R.string.string_tips_exit);
					m_myHandler.postDelayed(m_runnable, ConfigConstant.EXIT_WAIT_TIMEOUT);
				}
				// super.onKeyUp is not called for back, so the default back handling that would
				// finish the activity never runs.
				return false;
			}
			return super.onKeyUp(keyCode, msg);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onKeyUp(keyCode, msg);
	}
	
	/**
	 * Draws the menu header from cached login data, then requests the bank list and personal info.
	 * The personal info reply comes back as PERSON_INFO_READY on m_myHandler, which redraws the
	 * header with the newer data.
	 */
	@Override
	protected void onResume() {
		
		try{
			
			super.onResume();
			MobclickAgent.onResume(this);
			
			if(UserAccountData.isLogin()){
				
				((TextView)resideMenu.getmLoginInfoItem().findViewById(R.id.tv_title)).setText(
						UserAccountData.mPhone);
				resideMenu.getmLoginInfoItem().findViewById(R.id.tv_content).setVisibility(View.GONE);
			}else{
				
				((TextView)resideMenu.getmLoginInfoItem().findViewById(R.id.tv_title)).setText(
						R.string.string_login_now);
				resideMenu.getmLoginInfoItem().findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
			}
			
			UserAccountData.getBankList(mContext);
			UserAccountData.getPersonalInfo(mContext, m_myHandler);
			
			// One-shot flag: it is cleared after switching to the home tab.
			if(AppData.openSuccess)
			{
				changeFrag(FLAG_HOME);
				AppData.openSuccess = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs with MobclickAgent.onResume so that library sees each visible period.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Unlike onClick, this does not skip the tab already shown, so it always builds a new
	 * fragment; the receiver therefore reloads home even when home is visible. An unknown flag
	 * does nothing.
	 */
	public void changeFrag(int flag)
	{
		switch (flag)
		{
			case FLAG_HOME:
			{
				try
				{
					changeFragment(new HomeFragment(),FLAG_HOME);
					setTabSelect(true, false, false, false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			
			case FLAG_MARKET:
			{
				try
				{
					changeFragment(new MarketFragment(),FLAG_MARKET);
					setTabSelect(false, true, false, false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			
			case FLAG_INFO:
			{
				try
				{
		    		changeFragment(new NoticeFragment(),FLAG_INFO);
					setTabSelect(false, false, true, false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			
			case FLAG_ACCOUNT:
			{
				try
				{
					changeFragment(new AccountFragment(),FLAG_ACCOUNT);
		    		setTabSelect(false, false, false, true);
		    	}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
				
			default:break;
		}
	}

	/**
	 * A receiver registered at runtime runs on the main thread, so changeFrag can touch views
	 * directly here.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver 
	{			
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("com.obronia.ybk.complete"))
			{
				changeFrag(FLAG_HOME);
			}
		}
	}
}
