/*
 * Changes the account password: passConfirm checks the three fields, then posts the token with the
 * old and new passwords, and mModifyListener turns the reply into a message for mHandler. On
 * success mHandler shows a toast, returns RESULT_OK to the caller and finishes. A rejected change
 * shows the server's message, and a reply that cannot be parsed shows the generic server error.
 */
package com.obronia.ybk.menu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.account.UserAccountData;
import com.obronia.ybk.entity.BooleanData;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class PasswordModifyActivity extends BaseActivity{

	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
	RelativeLayout mClose;
	@ViewInject(click = "passConfirm", id = R.id.password_confirm_btn)
	TextView mPassConfirm;
	@ViewInject(id = R.id.account_old_password_value)
	EditText mOldPass;
	@ViewInject(id = R.id.person_new_word_value)
	EditText mNewPass;
	@ViewInject(id = R.id.person_new_word_again_value)
	EditText mNewPassAgain;
	
	private Gson mGson = new Gson();
	/**
	 * RESET_FAIL carries the server's message in msg.obj; RESET_SUCCESS carries nothing.
	 */
	protected static final int RESET_SUCCESS = 0;
	protected static final int RESET_FAIL = -1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		initView();
	}
	
	private void initView() {
		try {
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.password_modify);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case ConfigConstant.CODE_SERVER_ERROR: // server issue
                    MiscUtil.showDIYToast(PasswordModifyActivity.this.getApplicationContext(), R.string.server_error);
                    break;
                case RESET_FAIL:
                	MiscUtil.showDIYToast(PasswordModifyActivity.this.getApplicationContext(), (String)msg.obj);
                	break;
                case RESET_SUCCESS:
                	MiscUtil.showDIYToast(PasswordModifyActivity.this.getApplicationContext(), R.string.modify_password_success);
                	// Hands back the intent that started this screen with RESULT_OK, which the
                	// settings screen treats as a finished change and answers by logging out.
                	PasswordModifyActivity.this.setResult(Activity.RESULT_OK, getIntent());
                	finish();
                	break;
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    Response.Listener<JSONObject> mModifyListener = new Response.Listener<JSONObject>() 
    		{
    		    @Override
    		    public void onResponse(JSONObject response) 
    		    {
    		        // A null reply sends no message, so the screen stays as it is with no toast.
    		        if (response != null)
    		        {
    					try 
    					{
    						BooleanData data = mGson.fromJson(response.toString(), BooleanData.class);
    						Message msg = mHandler.obtainMessage();
    						// The reply's boolean data field decides the outcome; msg.obj carries
    						// the server text only on failure.
    						if (data.isData())
    						{
    							msg.what = RESET_SUCCESS;
    						}else {
    							msg.what = RESET_FAIL;
    							msg.obj = data.getMsg();
    						}
    						msg.sendToTarget();
    					} catch (Exception e) 
    					{
    						e.printStackTrace();
    						// A reply that fails to parse lands here and is shown as the generic
    						// server error, so the user still gets feedback.
    						mHandler.sendEmptyMessage(ConfigConstant.CODE_SERVER_ERROR);
    					}
    		        }
    		    }
    		};
	
	public void userClose(View v) {
		finish();
	}
	
	public void passConfirm(View v) 
	{
		try 
		{
			// Fields are checked in the order old, new, repeat, each one trimmed. The first empty
			// field shows its own prompt and stops the submit.
			String oldPass = mOldPass.getText().toString().trim();
			if (TextUtils.isEmpty(oldPass))
			{
				MiscUtil.showDIYToast(getApplicationContext(), R.string.input_old_password);
				return;
			}
			
			String newPass = mNewPass.getText().toString().trim();
			if (TextUtils.isEmpty(newPass))
			{
				MiscUtil.showDIYToast(getApplicationContext(), R.string.input_new_password);
				return;
			}
			
			String newPassAgain = mNewPassAgain.getText().toString().trim();
			if (TextUtils.isEmpty(newPassAgain))
			{
				MiscUtil.showDIYToast(getApplicationContext(), R.string.input_new_password_again);
				return;
			}
			
			// The comparison runs after trimming, so "abc " and "abc" count as equal and "abc" is
			// what gets sent.
			if (!newPass.equals(newPassAgain))
			{
				MiscUtil.showDIYToast(getApplicationContext(), R.string.two_password_noequal);
				return;
			}
			
			HashMap<String, String> data = new HashMap<String, String>();
			// The request sends the session token from UserAccountData.mToken, with old_pwd and
			// new_pwd as trimmed text.
			data.put("token", UserAccountData.mToken);
			data.put("old_pwd", oldPass);
			data.put("new_pwd", newPass);
			
			VolleyUtil.postJsonObject(PasswordModifyActivity.this, "https://trade.example/api/user/modify_pwd", data, mModifyListener, mHandler);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
