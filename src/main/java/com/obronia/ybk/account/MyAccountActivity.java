/*
 * Shows the signed-in user's account applications as a list, one row each with an exchange icon,
 * exchange name, creation time, bank name, bank number and a colored status badge. initView sets
 * up the title bar and adapter, then getUserAccount sends a GET carrying UserAccountData.mToken
 * through VolleyUtil. mMyAccountListener parses the reply with Gson and posts either the item list
 * or the server's message to mHandler. mHandler either swaps the list into MyAdapter and refreshes
 * it, or shows a toast. The title bar's right button resets four AppData flags and opens
 * AccountInfoActivity.
 */
package com.obronia.ybk.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.MyAccountData;
import com.obronia.ybk.entity.MyAccountDetail;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 用户中心的我的帐户页
 * 
 */

public class MyAccountActivity extends BaseActivity {

	@ViewInject(id = R.id.my_account_listview)
	ListView mMyListview;

	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;

	@ViewInject(id = R.id.right_text)
	TextView mRightText;

	@ViewInject(click = "newAccount", id = R.id.title_bar_right_menu)
	RelativeLayout mNewAccount;

	@ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
	RelativeLayout mClose;

	private List<MyAccountDetail> data;
	private MyAdapter myAdapter;

	private Gson mGson = new Gson();
	protected static final int ACCOUNT_GET_SUCCESS = 0;
	protected static final int ACCOUNT_GET_FAIL = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initView();
	}

	private void initView() {
		try {
			mClose.setVisibility(View.VISIBLE);
			mNewAccount.setVisibility(View.VISIBLE);
			mRightText.setText(R.string.open_account_again);
			mTitle.setText(R.string.string_my_account);

			// The adapter is attached before the request goes out, so the list starts empty
			// (getCount returns 0 while its list is null) and fills in once mHandler receives the
			// result.
			myAdapter = new MyAdapter();
			mMyListview.setAdapter(myAdapter);
			getUserAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getUserAccount() {
		try {
			String url = "https://api.example/api/ybk/apply_account_list?token="
					+ UserAccountData.mToken;
			// mHandler is handed to VolleyUtil too; mMyAccountListener only ever sends
			// ACCOUNT_GET_SUCCESS or ACCOUNT_GET_FAIL, so any CODE_SERVER_ERROR reaching mHandler
			// is sent by other code.
			VolleyUtil.getJsonObject(getApplicationContext(), url,
					mMyAccountListener, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void userClose(View v) {
		finish();
	}

	public void newAccount(View v) {
		try {
			// The four AppData flags are reset to false before the next screen starts, so that
			// screen sees them cleared even if an earlier pass set them.
			AppData.passAuthCheck = false;
			AppData.loginSlient = false;
			AppData.accountInfoFlag = false;
			AppData.accountPersonFlag = false;
			Intent intent = new Intent(getApplicationContext(),
					AccountInfoActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built with the no-argument constructor while the activity object is constructed, so it is
	 * bound to that thread's looper, and handleMessage runs there, where it may update the
	 * ListView.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACCOUNT_GET_SUCCESS:
				// The new list replaces the adapter's list outright rather than being appended, so
				// a repeated load shows only the latest result.
				data = (List<MyAccountDetail>) msg.obj;
				myAdapter.setList(data);
				myAdapter.notifyDataSetChanged();
				break;
			case ACCOUNT_GET_FAIL:
				MiscUtil.showDIYToast(getApplicationContext(), (String) msg.obj);
				break;
			case ConfigConstant.CODE_SERVER_ERROR:
				MiscUtil.showDIYToast(getApplicationContext(),
						R.string.server_error);
				break;
			default:
				break;
			}
		};
	};

	Response.Listener<JSONObject> mMyAccountListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// A null response sends nothing, and any failure while parsing or reading the reply,
			// such as a successful reply with no data object, is printed and dropped, leaving the
			// list as it was.
			if (response != null) {
				try {
					MyAccountData data = mGson.fromJson(response.toString(),
							MyAccountData.class);
					Message msg = mHandler.obtainMessage();
					if (data.isSuccess()) {
						msg.what = ACCOUNT_GET_SUCCESS;
						msg.obj = data.getData().getItems();
					} else {
						msg.what = ACCOUNT_GET_FAIL;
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
	 * setList keeps the caller's list reference itself, and getCount treats a null list as empty.
	 */
	class MyAdapter extends BaseAdapter {

		private List<MyAccountDetail> list;

		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its child views looked up only once, then
			// kept in a ViewHolder tag so that reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MyAccountActivity.this,
						R.layout.my_account_item, null);
				holder.mTradeIcon = (NetworkImageView) convertView.findViewById(R.id.my_account_icon);
				holder.mTradeName = (TextView) convertView
						.findViewById(R.id.my_account_trade);
				holder.mTradeStatusLayout = (LinearLayout) convertView
						.findViewById(R.id.my_account_status_layout);
				holder.mTradeStatus = (TextView) convertView
						.findViewById(R.id.my_account_status);
				holder.mTradeTime = (TextView) convertView
						.findViewById(R.id.my_account_time);
				holder.mTradeVisa = (TextView) convertView
						.findViewById(R.id.my_account_visa);
				holder.mTradeVisaCard = (TextView) convertView
						.findViewById(R.id.my_account_visa_card);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon address is derived from the item's exchange short number, so items with the
			// same exchange request the same image.
			VolleyUtil.getNetworkImage(holder.mTradeIcon, "https://api.example/static/img/exchange/" + list.get(position).getExchangeShortNo() + ".gif");

			// Status picks both label and badge color: 1 and 2 keep the grey default with their
			// own labels, 3 gives green and 4 gives red. Any other value, such as 0 or 5, leaves
			// an empty label on a grey badge. Both are set on every bind, so a recycled row never
			// keeps the previous item's status.
			int status = list.get(position).getStatus();
			int nStatusBg = getResources().getColor(R.color.color_grey);
			holder.mTradeName.setText(list.get(position).getExchangeName());
			holder.mTradeTime.setText(MiscUtil.getSimpleTimeString4(list
					.get(position).getCreateDate()));
			holder.mTradeVisa.setText(list.get(position).getBankName());
			holder.mTradeVisaCard.setText(list.get(position).getBankNum());
			String strStatus = "";
			if (status == 1) {
				strStatus = getResources().getString(R.string.prepare_auth);
			} else if (status == 2) {
				strStatus = getResources().getString(R.string.in_authing);
			} else if (status == 3) {
				nStatusBg = getResources().getColor(R.color.color_price_green);
				strStatus = getResources().getString(R.string.pass_auth);
			} else if (status == 4) {
				nStatusBg = getResources().getColor(R.color.color_price_red);
				strStatus = getResources().getString(R.string.auth_fail);
			}
			holder.mTradeStatus.setText(strStatus);
			holder.mTradeStatusLayout.setBackgroundColor(nStatusBg);
			return convertView;
		}

		public List<MyAccountDetail> getList() {
			return list;
		}

		public void setList(List<MyAccountDetail> list) {
			this.list = list;
		}
	}

	static class ViewHolder {
		NetworkImageView mTradeIcon;
		TextView mTradeName;
		LinearLayout mTradeStatusLayout;
		TextView mTradeStatus;
		TextView mTradeTime;
		TextView mTradeVisa;
		TextView mTradeVisaCard;
	}
}
