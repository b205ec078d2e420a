/*
 * Account settings screen that logs out or opens the personal info and password screens. Logout
 * clears the stored login info and closes this screen. The password screen is started for a
 * result, and when it returns RESULT_OK the login info is cleared and this screen closes too, so a
 * successful password change also ends the session.
 */
package com.obronia.ybk.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.account.UserAccountData;

import net.tsz.afinal.annotation.view.ViewInject;

public class AppSettingActivity extends BaseActivity{

	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
	RelativeLayout mClose;
	@ViewInject(click = "userLogout", id = R.id.logout_btn)
	Button mLogout;
	@ViewInject(click = "personInfo", id = R.id.personal_info_layout)
	RelativeLayout mPersonInfo;
	@ViewInject(click = "passModify", id = R.id.password_modify_layout)
	RelativeLayout mPassModify;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initView();
	}
	
	private void initView() {
		try {
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.string_account_setting);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void userLogout(View v) 
	{
		try {
    		// Login info is cleared before finish(); if clearing throws, the exception is printed
    		// and the screen stays open.
    		UserAccountData.clearLoginInfo(this);
    		this.finish();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void personInfo(View v) 
	{
		try {
			Intent intent = new Intent(getApplicationContext(), PersonalInfoActivity.class);
			startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void passModify(View v) 
	{
		try {
			Intent intent = new Intent(getApplicationContext(), PasswordModifyActivity.class);
			// onActivityResult does not check request code 22; any RESULT_OK return triggers the
			// logout.
			startActivityForResult(intent, 22);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// PasswordModifyActivity sets RESULT_OK only after the server accepts the change. Closing
		// that screen without it gives RESULT_CANCELED, which leaves the login intact.
		if (resultCode == Activity.RESULT_OK)
		{
			try {
				UserAccountData.clearLoginInfo(getApplicationContext());
				finish();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void userClose(View v) {
		finish();
	}
	
}
