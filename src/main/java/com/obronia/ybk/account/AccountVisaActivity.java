/*
 * Walks the user through picking an exchange, a bank card and a card number, then stores the
 * choices in AppData.openData and opens AccountPicActivity. On start it fetches the exchange list.
 * mExchangeListener turns the reply into a message for mHandler, which keeps exchanges that have a
 * number and builds the union of their supported banks. A radio group chooses between two modes.
 * In exchange-first mode the user picks an exchange, then a bank from that exchange's banks. In
 * bank-first mode the user picks any bank, then the exchanges it supports. All network replies
 * reach the UI only through mHandler messages, which read the shared selection indexes and lists.
 */
package com.obronia.ybk.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.WebViewActivity;
import com.obronia.ybk.entity.Bank;
import com.obronia.ybk.entity.ConfirmData;
import com.obronia.ybk.entity.WithTrade;
import com.obronia.ybk.entity.WithTradeData;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.obronia.ybk.view.VisaGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 开户卡类选择
 * */
public class AccountVisaActivity extends BaseActivity {

	/**
	 * Each field is bound to the view with the given id; where a click attribute is set, it names
	 * the public method below that handles that view's clicks.
	 */
	@ViewInject(id = R.id.choose_trade_value)
	TextView mTradeValue;
	@ViewInject(id = R.id.choose_visa_value)
	TextView mVisaValue;
	@ViewInject(id = R.id.trade_gridview)
	VisaGridView mTradeGridView;
	@ViewInject(id = R.id.trade_number)
	TextView mTradeNumber;
	@ViewInject(id = R.id.input_visa_value)
	EditText mVisaNum;
	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
	RelativeLayout mClose;

	@ViewInject(click = "toNext", id = R.id.account_visa_jump)
	Button mToNext;// 跳转下一步
	@ViewInject(click = "checkInfo", id = R.id.user_auth_check_tv)
	TextView mCheckTv;
	@ViewInject(id = R.id.user_auth_check)
	CheckBox mCheck;
	@ViewInject(click = "chooseTrade", id = R.id.choose_trade_layout)
	RelativeLayout mTradeLayout;
	@ViewInject(click = "chooseVisa", id = R.id.choose_visa_layout)
	RelativeLayout mVisaLayout;
	@ViewInject(id = R.id.visa_radio_group)
	RadioGroup mChooseGroup;

	/**
	 * Rebuilt by showTradeGrid each time a bank is confirmed.
	 */
	private TradeAdapter mTradeAdapter;
	private Gson mGson = new Gson();
	/**
	 * -1 means nothing is selected. tradeIndex indexes tradeList. visaIndex indexes whichever bank
	 * list the visa dialog was built from.
	 */
	private int tradeIndex = -1;
	private int visaIndex = -1;
	/**
	 * Values of Message.what that the listeners post to mHandler, so list and view updates happen
	 * in handleMessage rather than in the network callbacks.
	 */
	protected static final int WITHTRADEDATA_CODE_OK = 0;
	protected static final int TRADE_LIST_CODE_OK = 2;
	protected static final int AUTH_SUCCESS = 13;
	protected static final int AUTH_FAIL = 14;
	protected static final int GET_BANK_BY_EXCHANGE = 4;
	protected static final int TRADE_LIST_CODE_ERROR = 20;
	protected static final int WITHTRADEDATA_CODE_ERROR = 10;
	public static final int GET_EXCHANGE_BY_BANK = 1;
	/**是否根据交易地查找银行*/
	protected boolean tradeConfig = true;
	/**
	 * Filled in initView; in the handler it is formatted with the count of listed exchanges.
	 */
	private String mNumberFormat;
	/**
	 * Bank number of the confirmed card; an empty string means no card is chosen, and toNext
	 * refuses to continue.
	 */
	private String mVisaCode;
	/**
	 * tradeList holds only exchanges with a non-empty number. bankList holds the banks of the
	 * chosen exchange. allBankList holds the union of the banks supported by every entry in
	 * tradeList.
	 */
	private List<WithTrade> tradeList = new ArrayList<WithTrade>();
	private List<Bank> bankList = new ArrayList<Bank>();
	private List<Bank> allBankList = new ArrayList<Bank>();
	/**
	 * Kept so the OK listener and the handler can dismiss them; each is set to null before a new
	 * dialog is built.
	 */
	private Dialog tradeDialog;
	private Dialog visaDialog;
	/**
	 * Id of the confirmed exchange, or -1; only exchange-first mode checks it.
	 */
	private int mTradeId = -1;

	/**
	 * The list shown in the grid; each grid checkbox's tag is an index into it.
	 */
	private List<WithTrade> selectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_visa);
		// Inserted at index 1; userClose removes index 1 again.
		AppData.accountList.add(1, this);
		initView();
	}

	private void initView() {
		try {
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.choose_trade_place);
			getIntent().getBooleanExtra("ready_login", false);
			mNumberFormat = getResources().getString(
					R.string.string_trade_number);

			mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mToNext.setEnabled(true);
					} else {
						mToNext.setEnabled(false);
					}
				}
			});
			// The button is also enabled directly, because the change listener runs only when the
			// checked state actually changes.
			mCheck.setChecked(true);
			mToNext.setEnabled(true);
			mChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.trade_config_radio) {
						tradeConfig = true;
						mTradeLayout.setVisibility(View.VISIBLE);
					} else {
						tradeConfig = false;
						mTradeLayout.setVisibility(View.GONE);
					}
					// Switching mode drops every earlier choice, so no index from one mode is used
					// against the other mode's lists.
					mTradeId = -1;
					visaIndex = -1;
					tradeIndex = -1;
					mVisaCode = "";
					mTradeValue.setText(getResources().getString(R.string.choose_trade_place));
					mVisaValue.setText(getResources().getString(R.string.choose_visa));
					mTradeGridView.setVisibility(View.GONE);
					mTradeNumber.setVisibility(View.GONE);
					mTradeGridView.setAdapter(null);
				}
			});
			// Starts in exchange-first mode.
			mChooseGroup.check(R.id.trade_config_radio);
			getTradeList();
			// 设置文本的颜色 ：
			SpannableStringBuilder builder = new SpannableStringBuilder(
					getResources().getString(
							R.string.articles_of_open_agreement));
			ForegroundColorSpan greySpan = new ForegroundColorSpan(
					getResources().getColor(R.color.color_grey_light));
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.color_blue));
			// Characters 0–11 are grey, 11–24 blue, and 24 to the end grey. The text must be at
			// least 24 characters long, or setSpan throws and the catch skips the rest of this
			// block.
			builder.setSpan(greySpan, 0, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(blueSpan, 11, 24,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.color_grey_light)),
					24,
					getResources()
							.getString(R.string.articles_of_open_agreement)
							.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mCheckTv.setText(builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getTradeList() {
		try {
			String url = "https://api.shop.example/api/ybk/query_exchange_list?status=2";
			// The handler is passed to the request along with the listener.
			VolleyUtil.getJsonObject(getApplicationContext(), url,
					mExchangeListener, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭当前页面
	 * */
	public void userClose(View v) {
		try {
			// Pairs with the add at index 1 in onCreate.
			AppData.accountList.remove(1);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到下一页面，交易所和卡类开户
	 * */
	public void toNext(View v) {
		try {
			// Counts the grid's current child views, each expected to hold a trade_grid_item
			// checkbox.
			int count = mTradeGridView.getChildCount();
			String exchangeIds = "";
			// Exchange-first mode needs, in order, an exchange, a card and a number; the first one
			// missing shows its toast and stops.
			if (tradeConfig) {
				if (mTradeId < 0) {
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.choose_trade_place);
					return;
				} else if (TextUtils.isEmpty(mVisaCode)) {
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.choose_visa);
					return;
				} else if (TextUtils.isEmpty(mVisaNum.getText().toString().trim())) {
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.input_visa_number);
					return;
				}
				// The chosen exchange leads, and checked grid items follow. For example, mTradeId
				// 3 with items of ids 5 and 9 checked gives "3,5,9".
				exchangeIds = mTradeId + "";
				for (int i = 0; i < count; i++) {
					CheckBox box = (CheckBox) mTradeGridView.getChildAt(i)
							.findViewById(R.id.trade_grid_item);
					if (box.isChecked()) {
						exchangeIds = exchangeIds + ","
								+ selectList.get((Integer)box.getTag()).getId();
					}
				}
			} else {
				// Bank-first mode has no chosen exchange, so at least one grid item must be
				// checked.
				if (TextUtils.isEmpty(mVisaCode)) {
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.choose_visa);
					return;
				} else if (TextUtils.isEmpty(mVisaNum.getText().toString().trim())) {
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.input_visa_number);
					return;
				}
				for (int i = 0; i < count; i++) {
					CheckBox box = (CheckBox) mTradeGridView.getChildAt(i)
							.findViewById(R.id.trade_grid_item);
					if (box.isChecked()) {
						exchangeIds = exchangeIds + ","
								+ selectList.get((Integer) box.getTag()).getId();
					}
				}
				if (TextUtils.isEmpty(exchangeIds)) {
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.choose_trade_place);
					return;
				}
				// Drops the leading comma left by the loop: ",5,9" becomes "5,9".
				exchangeIds = exchangeIds.substring(1);
			}
			// The three values go into the shared AppData.openData for the following screens.
			AppData.openData.setExchangeIds(exchangeIds);
			AppData.openData.setVisaCode(mVisaCode);
			AppData.openData.setVisaNum(mVisaNum.getText().toString().trim());
			Intent intent = new Intent(this, AccountPicActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 查看开户协议 */
	public void checkInfo(View v) {
		// Opens the agreement page in WebViewActivity with titles from resources.
		WebViewActivity.showWebView(this, "https://api.shop.example/protocol/ybk", getResources().getString(
				R.string.open_protocol), getResources().getString(R.string.string_return), false);
	}

	/**
	 * 选择交易地方
	 * */
	public void chooseTrade(View v) {
		try {
			// Each call builds a fresh dialog from the current tradeList.
			tradeDialog = null;
			if (tradeList != null && tradeList.size() > 0) {
				final String[] title = new String[tradeList.size()];
				for (int i = 0; i < tradeList.size(); i++) {
					title[i] = tradeList.get(i).getName();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.choose_trade);
				// -1 leaves no row preselected, so OK does nothing until a row is tapped.
				builder.setSingleChoiceItems(title, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A tapped row becomes tradeIndex only when OK confirms it, so
								// the handler and chooseVisa read the confirmed exchange.
							}
						});
				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						try {
							// The row position is read from the dialog's list view when OK is
							// pressed; -1 means no row was tapped.
							int checked = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
							if (checked >= 0) {
								tradeIndex = checked;
								mTradeValue.setText(title[tradeIndex]);
								mTradeId = tradeList.get(tradeIndex).getId();
								tradeDialog.dismiss();
								tradeDialog = null;
								// A new exchange makes the earlier card and exchange grid invalid,
								// so both are cleared before the bank list is rebuilt.
								mVisaCode = "";
								mVisaValue.setText(getResources().getString(R.string.choose_visa));
								mTradeGridView.setVisibility(View.GONE);
								mTradeNumber.setVisibility(View.GONE);
								mTradeGridView.setAdapter(null);
								//获取交易所支持的银行
								Message msg = mHandler.obtainMessage();
								// GET_BANK_BY_EXCHANGE rebuilds bankList from this exchange's
								// supported banks.
								msg.what = GET_BANK_BY_EXCHANGE;
								msg.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				builder.setPositiveButton(getResources().getString(R.string.string_sure), btnListener);
				tradeDialog = builder.create();
				tradeDialog.show();
			} else {
				// With no exchanges loaded yet, the list is requested again instead of showing a
				// dialog.
				getTradeList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择开户卡事件
	 * */
	public void chooseVisa(View v) {
		try {
			// In exchange-first mode there are no banks to show until an exchange is confirmed.
			if (tradeConfig && tradeIndex == -1) {
				return;
			}
			visaDialog = null;
			List<Bank> banks;
			if(tradeConfig) {
				banks = bankList;
			} else {
				// An empty global bank list triggers a load. This call still uses whatever lists
				// are present, so an empty list shows no dialog.
				if(AppData.bankList == null || AppData.bankList.size() <= 0) {
					UserAccountData.getBankList(getApplicationContext());
				}
				// The union built from the exchange list comes first; the full global list is the
				// fallback. The OK handler and mHandler apply the same choice, so visaIndex always
				// indexes the list that was shown.
				if(allBankList != null && allBankList.size() > 0) {
					banks = allBankList;
				} else {
					banks = AppData.bankList;
				}
			}
			if (banks != null && banks.size() > 0) {
				final String[] title = new String[banks.size()];
				for (int i = 0; i < banks.size(); i++) {
					title[i] = banks.get(i).getBankName();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.choose_visa);
				builder.setSingleChoiceItems(title, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Unlike the exchange dialog, the tapped row is recorded at once;
								// OK then uses visaIndex.
								visaIndex = which;
							}
						});
				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						try {
							if (visaIndex >= 0) {
								mVisaValue.setText(title[visaIndex]);
								if(tradeConfig) {
									mVisaCode = bankList.get(visaIndex).getBankNo();
								} else {
									if (allBankList != null && allBankList.size() > 0) {
										mVisaCode = allBankList.get(visaIndex).getBankNo();
									} else {
										mVisaCode = AppData.bankList.get(visaIndex).getBankNo();
									}
								}
								//查找该银行支持的交易所
								Message msg = mHandler.obtainMessage();
								// GET_EXCHANGE_BY_BANK requests the exchanges that support the
								// chosen bank.
								msg.what = GET_EXCHANGE_BY_BANK;
								msg.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				builder.setPositiveButton(getResources().getString(R.string.string_sure), btnListener);
				visaDialog = builder.create();
				visaDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示交易所列表
	 * */
	protected void showTradeGrid(List<WithTrade> data) {
		try {
			// Saved so toNext can map each checkbox tag back to its exchange.
			selectList = data;
			mTradeGridView.setVisibility(View.VISIBLE);
			mTradeAdapter = new TradeAdapter(getApplicationContext(), data);
			mTradeGridView.setAdapter(mTradeAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one checkbox per exchange.
	 */
	class TradeAdapter extends BaseAdapter {
		private List<WithTrade> mNames;

		public TradeAdapter(Context context, List<WithTrade> data) {
			mNames = data;
		}

		@Override
		public int getCount() {
			return mNames != null ? mNames.size() : 0;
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
			// A new item view is inflated on every call; convertView is not reused.
			View view = View.inflate(getApplicationContext(),
					R.layout.trade_grid_item, null);
			try {
				CheckBox box = (CheckBox) view
						.findViewById(R.id.trade_grid_item);
				box.setText(mNames.get(position).getName());
				// The tag holds the position, which toNext uses to look up selectList.
				box.setTag(position);
				// Every exchange starts checked, so by default toNext sends them all.
				box.setChecked(true);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		public List<WithTrade> getmNames() {
			return mNames;
		}

		public void setmNames(List<WithTrade> mNames) {
			this.mNames = mNames;
		}
	}

	/**
	 * Parses a ConfirmData reply and posts AUTH_SUCCESS, or AUTH_FAIL with the server message.
	 */
	Response.Listener<JSONObject> mAuthListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					ConfirmData data = mGson.fromJson(response.toString(),
							ConfirmData.class);
					Message msg = mHandler.obtainMessage();
					if (data.isData()) {
						msg.what = AUTH_SUCCESS;
					} else {
						msg.what = AUTH_FAIL;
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
	 * Handles the exchange list request from getTradeList: on success it posts the data as
	 * TRADE_LIST_CODE_OK, otherwise the message as TRADE_LIST_CODE_ERROR. A null reply posts
	 * nothing.
	 */
	Response.Listener<JSONObject> mExchangeListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					WithTradeData data = mGson.fromJson(response.toString(),
							WithTradeData.class);
					Message msg = mHandler.obtainMessage();
					if (data.isSuccess()) {
						msg.what = TRADE_LIST_CODE_OK;
						msg.obj = data.getData();
					} else {
						msg.what = TRADE_LIST_CODE_ERROR;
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
	 * Handles the exchanges-by-bank request and posts WITHTRADEDATA_CODE_OK or
	 * WITHTRADEDATA_CODE_ERROR in the same way.
	 */
	Response.Listener<JSONObject> mWithTradeListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					WithTradeData data = mGson.fromJson(response.toString(),
							WithTradeData.class);
					Message msg = mHandler.obtainMessage();
					if (data.isSuccess()) {
						msg.what = WITHTRADEDATA_CODE_OK;
						msg.obj = data.getData();
					} else {
						msg.what = WITHTRADEDATA_CODE_ERROR;
						msg.obj = data.getMsg();
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private int authNum = 0;

	/**
	 * Runs every step that touches the selection state; each case depends on tradeIndex or
	 * visaIndex having been set by the dialog that sent it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case GET_BANK_BY_EXCHANGE:
					if(bankList != null) {
						bankList.clear();
					}
					// bankList is replaced by the result built from the chosen exchange's
					// supported-bank string.
					bankList = MiscUtil.getBankByExchange(tradeList.get(tradeIndex).getSupportBank());
					break;
				case GET_EXCHANGE_BY_BANK:
					String url;
					// The bank number comes from the same list the visa dialog was built from in
					// this mode.
					if(tradeConfig) {
						url = "https://api.shop.example/api/ybk/query_exchange_by_bankno?bank_no=" + bankList.get(visaIndex).getBankNo();
					} else {
						if(allBankList != null && allBankList.size() > 0) {
							url = "https://api.shop.example/api/ybk/query_exchange_by_bankno?bank_no=" + allBankList.get(visaIndex).getBankNo();
						} else {
							url = "https://api.shop.example/api/ybk/query_exchange_by_bankno?bank_no=" + AppData.bankList.get(visaIndex).getBankNo();
						}
					}
					VolleyUtil.getJsonObject(getApplicationContext(), url,
							mWithTradeListener, mHandler);
					break;
				case WITHTRADEDATA_CODE_OK:
					// The reply always goes through the filter below, so it never reaches the grid
					// as received.
					List<WithTrade> data = (List<WithTrade>) msg.obj;
					List<WithTrade> shownTrades;
					String name;
					if(tradeConfig) {
						shownTrades = new ArrayList<WithTrade>();
						for(WithTrade trade : data) {
							// In exchange-first mode the chosen exchange is already in
							// exchangeIds, so it is left out. Entries with an empty number are
							// dropped in both modes.
							if(tradeList.get(tradeIndex).getId() == trade.getId() || TextUtils.isEmpty(trade.getNumber()))
							continue;
							shownTrades.add(trade);
						}
						name = bankList.get(visaIndex).getBankName();
					} else {
						shownTrades = new ArrayList<WithTrade>();
						if(allBankList != null && allBankList.size() > 0) {
							name = allBankList.get(visaIndex).getBankName();
						} else {
							name = AppData.bankList.get(visaIndex).getBankName();
						}
						for(WithTrade trade : data) {
							if(TextUtils.isEmpty(trade.getNumber()))
							continue;
							shownTrades.add(trade);
						}
					}
					// The count line shows the bank name and the formatted count. With no
					// exchanges left it is hidden, and the grid is shown empty.
					if(shownTrades.size() > 0) {
						mTradeNumber.setText(name + String.format(mNumberFormat, shownTrades.size()));
						mTradeNumber.setVisibility(View.VISIBLE);
					} else {
						mTradeNumber.setVisibility(View.GONE);
					}
					// The visa dialog may still be referenced when the reply arrives; it is
					// dismissed and released here.
					if (visaDialog != null) {
						visaDialog.dismiss();
						visaDialog = null;
					}
					showTradeGrid(shownTrades);
					break;
				case TRADE_LIST_CODE_OK:
					// tradeList is refilled in place from the reply, keeping only entries with a
					// number.
					if(tradeList != null) {
						tradeList.clear();
					} else {
						tradeList = new ArrayList<WithTrade>();
					}
					List<WithTrade> received = (List<WithTrade>) msg.obj;
					for(WithTrade trade : received) {
						if(!TextUtils.isEmpty(trade.getNumber())) {
							tradeList.add(trade);
						}
					}
					// Collects distinct bank numbers in first-seen order. For example,
					// supported-bank strings "A,B" and "B,C" give [A, B, C].
					List<String> bankNos = new ArrayList<String>();
					for(WithTrade trade : tradeList) {
						String[] supported = trade.getSupportBank().split(",");
						for(int i = 0; i < supported.length; i++) {
							if(!bankNos.contains(supported[i])) {
								bankNos.add(supported[i]);
							}
						}
					}
					allBankList = new ArrayList<Bank>();
					for(String num : bankNos) {
						// Numbers with no match in AppData.bankList are left out. The result keeps
						// the order of bankNos.
						for(Bank bank : AppData.bankList) {
							if(bank.getBankNo().equals(num)) {
								allBankList.add(bank);
								break;
							}
						}
					}
					break;
				// Both error codes show the server's message text.
				case WITHTRADEDATA_CODE_ERROR:
				case TRADE_LIST_CODE_ERROR:
					MiscUtil.showDIYToast(getApplicationContext(),
							(String) msg.obj);
					break;
				// Shows a generic server error toast.
				case ConfigConstant.CODE_SERVER_ERROR:
					MiscUtil.showDIYToast(getApplicationContext(),
							R.string.server_error);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
