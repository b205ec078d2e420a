/*
 * Lets a user start a password reset: it checks the phone number, asks the server to send a
 * verification code, runs a countdown on the code button, then hands the phone and typed code to
 * UserNewPasswordActivity. All UI work goes through mHandler. It receives failure messages from
 * the server reply and also runs the two timer runnables, so toasts and countdown updates happen
 * on the thread that created the activity. authCheck must run before toNext does anything, because
 * authCheck sets the flag that toNext requires.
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
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.BooleanData;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class UserPasswordFindActivity extends BaseActivity {

    @ViewInject(id = R.id.title_bar_text)
    TextView mTitle;

    @ViewInject(id = R.id.account_info_authcode_value)
    EditText mAuthCodeEdit;

    @ViewInject(click = "authCheck",id = R.id.btn_auth_code)
    TextView mAuthCheck;

    @ViewInject(id = R.id.account_info_phone_value)
    EditText mPhoneEdit;

    @ViewInject(click = "toNext",id = R.id.account_info_jump)
    Button mToNext;

    @ViewInject(click = "userClose",id = R.id.title_bar_left_menu)
    RelativeLayout mClose;

    /**
     * Countdown label format, loaded in initView; timerProcess1 fills its single argument with
     * mSecond.
     */
    private String mTimeFormat;
    /**
     * Seconds left in the countdown; timerStart and timerStop both reset it to
     * ConfigConstant.AUTH_CODE_TIMEOUT.
     */
    private int mSecond = 0;

    // set once a verification code has been requested
    private boolean canNext = false;

    protected static final int AUTH_CODE_FAIL = 0;

    /**
     * The handler is passed to VolleyUtil together with the listener, so messages posted there
     * arrive here too; this file never sends CODE_SERVER_ERROR itself. AUTH_CODE_FAIL carries the
     * server's text in msg.obj.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTH_CODE_FAIL:
                    MiscUtil.showDIYToast(UserPasswordFindActivity.this.getApplicationContext(),(String)msg.obj);
                    break;
                case ConfigConstant.CODE_SERVER_ERROR:
                    MiscUtil.showDIYToast(UserPasswordFindActivity.this.getApplicationContext(),R.string.server_error);
                    break;
            }
        }
    };



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        initView();
    }


    private void initView(){
        try{
            // Loaded here because timerProcess1 formats with it on every tick.
            mTimeFormat = getResources().getString(R.string.string_signup_get_auth_code_time);
            mClose.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.reset_password);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public void userClose(View v){
        finish();
    }

    public void toNext(View v) {
        try{
            // Until a code has been requested, the button does nothing and shows no message.
            if (canNext) {
                String phone = mPhoneEdit.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    MiscUtil.showDIYToast(getApplicationContext(),R.string.input_phone_number);
                    return;
                }
                String authCode = mAuthCodeEdit.getText().toString().trim();
                if(TextUtils.isEmpty(authCode)){
                    MiscUtil.showDIYToast(getApplicationContext(),R.string.string_auth_code_tips);
                    return;
                }
                // The format check comes after both emptiness checks, so an empty phone gets the
                // "input phone" toast rather than the format error.
                if (!MiscUtil.isMobileNO(phone)){
                    MiscUtil.showDIYToast(getApplicationContext(),R.string.phone_number_error);
                    return;
                }
                    Intent intent = new Intent(UserPasswordFindActivity.this, UserNewPasswordActivity.class);
                    intent.putExtra("authCode", authCode);
                    intent.putExtra("mobile", phone);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from the
                    // new-password screen does not return here.
                    finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void authCheck(View v) {
        try {
            String phone = mPhoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                MiscUtil.showDIYToast(getApplicationContext(), R.string.input_phone_number);
                return;
            }
            if (!MiscUtil.isMobileNO(phone)){
                MiscUtil.showDIYToast(getApplicationContext(),R.string.phone_number_error);
                return;
            }
                // Set as soon as the number passes validation, before any server reply arrives.
                canNext = true;
                requestSendMessage(phone);
                // The countdown starts at once and does not wait for the server reply.
                timerStart();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void requestSendMessage(String phone) {
        try{
            String url = "https://app.service.example/api/user/findpwdcode";
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("mobile",phone);
            // The reply arrives asynchronously at mAuthListener; mHandler is handed over as well.
            VolleyUtil.postJsonObject(getApplicationContext(), url, data, mAuthListener, mHandler);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    Gson mGson = new Gson();
    Response.Listener<JSONObject> mAuthListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Only a failed result produces a message; on success nothing is shown because the
            // countdown is already running.
            if (response != null) {
                try {
                    // A body that Gson cannot map throws, and the catch below ignores it.
                    BooleanData data = mGson.fromJson(response.toString(),BooleanData.class);
                    Message msg = mHandler.obtainMessage();
                    if (!data.isSuccess()) {
                        msg.what = AUTH_CODE_FAIL;
                        msg.obj = data.getMsg();
                        msg.sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Each runnable is removed before it is posted, so only one of each is ever queued, even if
     * this runs again before the previous countdown ends.
     */
    protected void timerStart(){
        try{
            mAuthCheck.setEnabled(false);
            mSecond = ConfigConstant.AUTH_CODE_TIMEOUT;
            mHandler.removeCallbacks(mTimer60Runnable);
            mHandler.postDelayed(mTimer60Runnable, ConfigConstant.SIXTY_SECOND_TIMEOUT);
            mHandler.removeCallbacks(mTimer1Runnable);
            mHandler.postDelayed(mTimer1Runnable, ConfigConstant.ONE_SECOND_TIMEOUT);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Cancels both runnables and restores the button; the long timer calls it to end the
     * countdown.
     */
    protected void timerStop(){
        try{
            mHandler.removeCallbacks(mTimer1Runnable);
            mHandler.removeCallbacks(mTimer60Runnable);
            mAuthCheck.setEnabled(true);
            mAuthCheck.setText(R.string.string_get_auth_code);
            mSecond = ConfigConstant.AUTH_CODE_TIMEOUT;
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void timerProcess1(){
        try{
            // Example: with mSecond at 2, the ticks show 1, then 0, then 0 again until the long
            // timer stops the chain. The clamp keeps the label from going negative.
            mSecond--;
            if(mSecond < 0){
                mSecond = 0;
            }
            mAuthCheck.setText(String.format(mTimeFormat, mSecond));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void timerProcess60(){
        try{
            timerStop();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reposts itself after every tick, so it keeps firing each second until timerStop removes it.
     */
    Runnable mTimer1Runnable = new Runnable(){
        public void run(){
            try{
                timerProcess1();
                mHandler.postDelayed(this, ConfigConstant.ONE_SECOND_TIMEOUT);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Fires once, ConfigConstant.SIXTY_SECOND_TIMEOUT after timerStart, and ends the countdown.
     */
    Runnable mTimer60Runnable = new Runnable(){
        public void run(){
            try{
                timerProcess60();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

}
