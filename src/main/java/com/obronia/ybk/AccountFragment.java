/*
 * Account tab that inflates activity_account and listens for taps on open_account_btn. A tap
 * clears four static AppData flags and then starts AccountInfoActivity from the host activity. Any
 * exception on the way is printed, not thrown.
 */
package com.obronia.ybk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obronia.ybk.account.AccountInfoActivity;

/**
 * Account tab: a header and the button that starts the open-account flow. It must be hosted by
 * MenuActivity, since onCreateView casts the activity to it.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

	private View parentView;

	private MenuActivity parentActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity = (MenuActivity) getActivity();
		// Passing false for attachToRoot leaves adding the view to the container to the fragment
		// manager.
		parentView = inflater.inflate(R.layout.activity_account, container, false);
		parentView.findViewById(R.id.open_account_btn).setOnClickListener(this);
		return parentView;
	}

	/**
	 * Resets the AppData flags as MyAccountActivity.newAccount does, so AccountInfoActivity starts
	 * the flow from its first step.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.open_account_btn) {
				AppData.passAuthCheck = false;
				AppData.loginSlient = false;
				AppData.accountInfoFlag = false;
				AppData.accountPersonFlag = false;
				// The flags are cleared before the start, so the new screen reads the cleared
				// values.
				startActivity(new Intent(parentActivity, AccountInfoActivity.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
