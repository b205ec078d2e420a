/*
 * Final step of the account flow. It shows a completion title, and its confirm button closes the
 * screen and raises the shared AppData.openSuccess flag.
 */
package com.obronia.ybk.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class AccountCompleteActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(id = R.id.account_confirm_btn, click = "confirm")
	Button mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_complete);
		initView();
	}

	private void initView() {
		mTitle.setText(R.string.complete);
	}

	public void confirm(View view) {
		finish();
		// finish() only asks for the activity to close and returns normally, so this flag is still
		// set before the screen goes away.
		AppData.openSuccess = true;
	}
}
