/*
 * Confirms a finished signup by showing the phone number that UserSignupActivity passes as
 * "user_phone" followed by a login hint, and closes when the button is tapped.
 */
package com.obronia.ybk.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserSignupCompleteActivity extends BaseActivity {

    @ViewInject(id = R.id.title_bar_text)
    TextView mTitle;

    @ViewInject(id = R.id.account_confirm_info_value)
    TextView mInfo;

    @ViewInject(click = "signupComplete", id = R.id.signup_complete_btn)
    Button mComplete;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_complete);
        initView();
    }


    private void initView(){
        String phone = getIntent().getStringExtra("user_phone");
        mTitle.setText(R.string.string_signup);
        // If the extra is missing, getStringExtra returns null and string concatenation prints
        // "null" before the hint.
        mInfo.setText(phone + getResources().getString(R.string.login_with));
    }

    public void signupComplete(View v){
        finish();
    }




}
