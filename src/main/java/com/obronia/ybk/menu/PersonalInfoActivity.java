/*
 * Shows the UserAccountData values mName, mCid and mPhone, read once in initView. A button opens
 * the phone dialer with a fixed service number.
 */
package com.obronia.ybk.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.account.UserAccountData;

import net.tsz.afinal.annotation.view.ViewInject;

public class PersonalInfoActivity extends BaseActivity{

	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
	RelativeLayout mClose;
	@ViewInject(id = R.id.person_info_name_value)
	TextView mName;
	@ViewInject(id = R.id.person_info_phone_value)
	TextView mPhone;
	@ViewInject(id = R.id.person_info_cid_value)
	TextView mCid;
	@ViewInject(click = "userService", id = R.id.person_service_btn)
	ImageView mServiceBtn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		
		initView();
	}
	
	private void initView() {
		try {
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.personal_info);
			// The values are read only at creation, so changes to UserAccountData while this
			// screen is open are not shown.
			mName.setText(UserAccountData.mName);
			mCid.setText(UserAccountData.mCid);
			mPhone.setText(UserAccountData.mPhone);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void userClose(View v) {
		finish();
	}
	
	public void userService(View v) 
	{
		try 
		{
			// ACTION_DIAL only fills in the dialer and the user must place the call. The new-task
			// flag starts it in a separate task.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")); 
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(callIntent);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
