/*
 * Registers a new account. The user enters a phone number and password, requests an SMS code,
 * ticks the terms checkbox and submits; on success the app moves to UserSignupCompleteActivity.
 * Two Volley listeners turn server replies into messages for mHandler, which shows toasts and
 * switches screens on the thread that created the activity. mHandler also drives the countdown on
 * the code button through two runnables, in the same way as the password reset screen. The phone
 * field keeps the submitted number so the success branch can pass it on.
 */
package com.obronia.ybk.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.BooleanData;
import com.obronia.ybk.entity.ConfirmData;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class UserSignupActivity extends BaseActivity {

    /**
     * Message codes for mHandler. AUTH_GET_SUCCESS is 0, which is also the what value a fresh
     * message keeps when nothing sets it, and the switch has no case for it, so a successful code
     * request produces no toast.
     */
    protected static final int AUTH_CODE_FAIL = 9;
    protected static final int AUTH_GET_SUCCESS = 0;
    protected static final int REGISTER_SUCCESS = 11;
    protected static final int REGISTER_FAIL = 12;

    @ViewInject(id = R.id.title_bar_text)
    TextView mTitle;

    @ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
    RelativeLayout mClose;

    @ViewInject(id = R.id.signup_phone_edit)
    EditText mPhone;

    @ViewInject(click = "accountClear", id = R.id.signup_phone_clear)
    ImageView mAccountClear;

    @ViewInject(click = "checkClick", id = R.id.user_auth_check_tv)
    TextView mCheckText;

    @ViewInject(id = R.id.user_auth_check)
    CheckBox mCheck;

    @ViewInject(id = R.id.signup_password_edit)
    EditText mPassword;

    @ViewInject(click = "passClear", id = R.id.signup_password_clear)
    ImageView mPasswordClear;

    @ViewInject(id = R.id.signup_auth_code_edit)
    EditText mAuthCode;

    @ViewInject(click = "authCodeCheck", id = R.id.btn_auth_code)
    TextView mAuthCodeBtn;

    @ViewInject(id = R.id.signup_password_show)
    CheckBox mShow;

    @ViewInject(click = "userSignup", id = R.id.user_signup)
    Button mSignup;

    /**
     * Countdown label format; timerProcess1 fills its single argument with mSecond.
     */
    private String mTimeFormat;
    private int mSecond = 0;

    private Gson mGson = new Gson();

    /**
     * Set by userSignup and read when REGISTER_SUCCESS arrives; authCodeCheck uses a local
     * variable of the same name and leaves this field unchanged.
     */
    private String phone;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case AUTH_CODE_FAIL:
                        MiscUtil.showDIYToast(UserSignupActivity.this.getApplicationContext(), (String) msg.obj);
                        break;
                    case REGISTER_SUCCESS:
                        MiscUtil.showDIYToast(UserSignupActivity.this.getApplicationContext(), R.string.signup_success);
                        // finish is called before startActivity; the next screen still opens
                        // because finish only schedules the close.
                        finish();
                        Intent intent = new Intent(UserSignupActivity.this, UserSignupCompleteActivity.class);
                        intent.putExtra("user_phone", phone);
                        startActivity(intent);
                        break;
                    case REGISTER_FAIL:
                        MiscUtil.showDIYToast(UserSignupActivity.this.getApplicationContext(),(String)msg.obj);
                        break;
                    // This file never sends this code; it can only come from VolleyUtil, which
                    // receives mHandler.
                    case ConfigConstant.CODE_SERVER_ERROR:
                        MiscUtil.showDIYToast(UserSignupActivity.this.getApplicationContext(), R.string.server_error);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signup);
        initView();
    }

    private void initView() {
        try {
            mClose.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.string_signup_obronia);
            mTimeFormat = getResources().getString(R.string.string_signup_get_auth_code_time);
            // Checked shows the password as plain text; unchecked restores the masked password
            // type.
            mShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });
            // The terms checkbox alone controls whether the signup button is enabled.
            mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSignup.setEnabled(true);
                    } else {
                        mSignup.setEnabled(false);
                    }
                }
            });

            // setChecked(false) on a box that is already unchecked does not notify the listener,
            // so the button is also disabled directly.
            mCheck.setChecked(false);
            mSignup.setEnabled(false);

            // The clear icon shows only while its field has text; INVISIBLE keeps its space in the
            // layout.
            mPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        mPasswordClear.setVisibility(View.INVISIBLE);
                    } else {
                        mPasswordClear.setVisibility(View.VISIBLE);
                    }
                }

            });
            mPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        mAccountClear.setVisibility(View.INVISIBLE);
                    } else {
                        mAccountClear.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void userClose(View v) {
        finish();
    }

    /**
     * Tapping the label toggles the checkbox, which runs the listener that enables or disables
     * signup.
     */
    public void checkClick(View v) {
        mCheck.toggle();
    }

    public void authCodeCheck(View v) {
        try {
            String phone = mPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                MiscUtil.showDIYToast(getApplicationContext(), R.string.input_phone_number);
                return;
            }
            if (!MiscUtil.isMobileNO(phone)){
                MiscUtil.showDIYToast(getApplicationContext(),R.string.phone_number_error);
                return;
            }
                // Nothing here records that a code was requested; the countdown starts without
                // waiting for the reply.
                requestSendMessage(phone);
                timerStart();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestSendMessage(String phone) {
        try {
            // The phone number goes in the query string of a GET, unlike the POST body used for
            // registration.
            String url = "https://app.service.example/api/user/registercode" + "?mobile=" + phone;
            VolleyUtil.getJsonObject(getApplicationContext(), url, mAuthListener, mHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Response.Listener<JSONObject> mAuthListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response != null) {
                try {
                    BooleanData data = mGson.fromJson(response.toString(), BooleanData.class);
                    Message msg = mHandler.obtainMessage();
                    // The message is sent in both cases. On success, what stays 0
                    // (AUTH_GET_SUCCESS), which mHandler ignores.
                    if (!data.isSuccess()) {
                        msg.what = AUTH_CODE_FAIL;
                        msg.obj = data.getMsg();
                    }
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Disables the code button and queues one tick runnable and one end runnable, removing earlier
     * copies first so only one of each is ever queued.
     */
    protected void timerStart() {
        try {
            mAuthCodeBtn.setEnabled(false);
            mSecond = ConfigConstant.AUTH_CODE_TIMEOUT;
            mHandler.removeCallbacks(mTimer60Runnable);
            mHandler.postDelayed(mTimer60Runnable, ConfigConstant.SIXTY_SECOND_TIMEOUT);
            mHandler.removeCallbacks(mTimer1Runnable);
            mHandler.postDelayed(mTimer1Runnable, ConfigConstant.ONE_SECOND_TIMEOUT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels both runnables, re-enables the button and restores its label.
     */
    protected void timerStop() {
        try {
            mHandler.removeCallbacks(mTimer1Runnable);
            mHandler.removeCallbacks(mTimer60Runnable);
            mAuthCodeBtn.setEnabled(true);
            mAuthCodeBtn.setText(R.string.string_get_auth_code);
            mSecond = ConfigConstant.AUTH_CODE_TIMEOUT;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void timerProcess1() {
        try {
            // Example: with mSecond at 2, the ticks show 1, then 0, then 0 again until the long
            // timer fires. The clamp keeps the label from going negative.
            mSecond--;
            if (mSecond < 0) {
                mSecond = 0;
            }
            mAuthCodeBtn.setText(String.format(mTimeFormat, mSecond));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void timerProcess60() {
        try {
            timerStop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reposts itself after every tick until timerStop removes it.
     */
    Runnable mTimer1Runnable = new Runnable() {
        public void run() {
            try {
                timerProcess1();
                mHandler.postDelayed(this, ConfigConstant.ONE_SECOND_TIMEOUT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Fires once, ConfigConstant.SIXTY_SECOND_TIMEOUT after timerStart, and ends the countdown.
     */
    Runnable mTimer60Runnable = new Runnable() {
        public void run() {
            try {
                timerProcess60();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Checks only that the trimmed phone, password and code are non-empty, in that order, stopping
     * at the first empty one. The phone format is not checked here, and submitting does not
     * require a prior code request in this activity.
     */
    public void userSignup(View v) {
        try {
            phone = mPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                MiscUtil.showDIYToast(getApplicationContext(), R.string.input_phone_number);
                return;
            }
            String password = mPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                MiscUtil.showDIYToast(getApplicationContext(), R.string.input_password);
                return;
            }
            String authcode = mAuthCode.getText().toString().trim();
            if (TextUtils.isEmpty(authcode)) {
                MiscUtil.showDIYToast(getApplicationContext(), R.string.string_auth_code_tips);
                return;
            }

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("mobile", phone);
            // The password is trimmed before sending, so any leading or trailing spaces the user
            // typed are dropped.
            data.put("login_pwd", password);
            data.put("sms_code", authcode);
            // Passes the activity itself as context, where the code request uses the application
            // context.
            VolleyUtil.postJsonObject(this, "https://app.service.example/api/user/register", data, mRegisterListener, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Response.Listener<JSONObject> mRegisterListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response != null) {
                try {
                    ConfirmData data = mGson.fromJson(response.toString(),ConfirmData.class);
                    Message msg = mHandler.obtainMessage();
                    // ConfirmData.isData decides success; on failure the server's msg text is
                    // shown through REGISTER_FAIL.
                    if (data.isData()) {
                        msg.what = REGISTER_SUCCESS;
                    }else{
                        msg.what = REGISTER_FAIL;
                        msg.obj = data.getMsg();
                    }
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Setting empty text fires afterTextChanged, which hides this clear icon.
     */
    public void accountClear(View v) {
        try {
            mPhone.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with the phone field, the watcher then hides the password clear icon.
     */
    public void passClear(View v) {
        try {
            mPassword.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
