/*
 * Shows a market screen with two tabs, chosen by a radio group: a list of composite market entries
 * and a list of the user's chosen items. The selected tab is stored in AppData.marketLeft. Each
 * tab change and each resume calls getHomeMarket, which shows the matching list and requests its
 * data through VolleyUtil. The two Volley listeners parse the JSON with Gson and post a Message to
 * mHandler, which refills mData or mMyData and their adapters, or shows a toast on failure.
 * Tapping a row opens an activity whose extras are read by position from the list behind it.
 */
package com.obronia.ybk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.Composite;
import com.obronia.ybk.entity.MarketInfo;
import com.obronia.ybk.entity.MarketInfoDatas;
import com.obronia.ybk.entity.MarketTradeDetail;
import com.obronia.ybk.entity.SearchExchange;
import com.obronia.ybk.market.MarketAdapter;
import com.obronia.ybk.market.MarketDetailActivity;
import com.obronia.ybk.market.MarketInfoActivity;
import com.obronia.ybk.market.MarketSearchActivity;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.obronia.ybk.view.ResideMenu;
import com.obronia.ybk.view.XExpandListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MarketFragment extends Fragment implements View.OnClickListener,
		XExpandListView.IXListViewListener {

	private View parentView;
	private RadioGroup mMarketGroup;
	private ListView mMarketList;
	private Button mMenu;
	private ImageView mSearch;

	private ListView mOwnList;

	private LinearLayout mOwnHead;

	/**
	 * Adapter for the composite tab. It receives mData when a trade response succeeds and null
	 * when the user switches to the other tab.
	 */
	private MarketAdapter mTradeAdapter;

	/**
	 * Rows shown in mMarketList. The click listener reads it by position, so it must hold the same
	 * list the trade adapter shows.
	 */
	List<Composite> mData = new ArrayList<Composite>();

	/**
	 * Values for Message.what shared by the two response listeners and mHandler: 0 and 1 are
	 * successes, -1 and -2 are failures whose obj is the server's message text.
	 */
	public static final int MARKETINFO_GET_SUCCESS = 1;
	protected static final int MARKETTRADE_GET_SUCCESS = 0;
	protected static final int MARKETTRADE_GET_ERROR = -1;
	protected static final int MARKETINFO_GET_ERROR = -2;
	private MenuActivity parentActivity;
	private ResideMenu resideMenu;

	/**
	 * Non-null details from the last successful chosen-items response, in response order. The
	 * own-list click listener and InfoAdapter both index it by row position.
	 */
	List<MarketTradeDetail> mMyData = new ArrayList<MarketTradeDetail>();

	private InfoAdapter mInfoAdapter;

	private List<SearchExchange> mInfoList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity = (MenuActivity) getActivity();
		parentView = inflater.inflate(R.layout.activity_market, container,
				false);
		setUpViews();
		return parentView;
	}

	private void setUpViews() {
		try {
			parentActivity = (MenuActivity) getActivity();
			resideMenu = parentActivity.getResideMenu();
			mMarketGroup = (RadioGroup) parentView.findViewById(R.id.head_radio_group);
			mMarketList = (ListView) parentView.findViewById(R.id.home_market_listview);

			mOwnList = (ListView) parentView.findViewById(R.id.home_own_listview);

			mMenu = (Button) parentView.findViewById(R.id.title_bar_left_menu);
			mSearch = (ImageView) parentView
					.findViewById(R.id.title_bar_right_menu);
			mOwnHead = (LinearLayout) parentView
					.findViewById(R.id.product_head_layout);

			mTradeAdapter = new MarketAdapter(parentActivity);
			mInfoAdapter = new InfoAdapter();
			mMarketList.setAdapter(mTradeAdapter);
			mOwnList.setAdapter(mInfoAdapter);

			mMarketGroup.setVisibility(View.VISIBLE);
			parentView.findViewById(R.id.title_bar_text).setVisibility(View.GONE);
			mMenu.setBackgroundResource(R.drawable.user_center_white);
			mMenu.setVisibility(View.VISIBLE);
			mSearch.setBackgroundResource(R.drawable.icon_search_white);
			mSearch.setVisibility(View.VISIBLE);
			mMenu.setOnClickListener(this);
			mSearch.setOnClickListener(this);
			// The listener is registered before the initial check below, so that check already
			// triggers the first fetch through getHomeMarket.
			mMarketGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.head_left_radio) {
						AppData.marketLeft = true;
					} else {
						AppData.marketLeft = false;
					}
					getHomeMarket();
				}
			});
			// Restores the tab from the shared flag, so a recreated view opens on the tab last
			// chosen.
			if (AppData.marketLeft) {
				mMarketGroup.check(R.id.head_left_radio);
			} else {
				mMarketGroup.check(R.id.head_right_radio);
			}
			mMarketList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(parentActivity,
									MarketInfoActivity.class);
							intent.putExtra("marketName", mData.get(position)
									.getExchangeName());
							intent.putExtra("shortName", mData.get(position)
									.getShortName());
							startActivity(intent);
						}
					});
			mOwnList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The chosen-items list is rebuilt from mMyData on every tap. The same
							// position then indexes both mMyData and AppData.marketList, so the
							// two must have the same order and size.
							AppData.marketList.clear();
							AppData.marketList = MiscUtil
									.getListFromChoose(mMyData);
							Intent intent = new Intent(parentActivity,
									MarketDetailActivity.class);
							intent.putExtra("market_title",
									mMyData.get(position).getName());
							intent.putExtra("market_name",
									AppData.marketList.get(position)
											.getShortName());
							intent.putExtra("market_code",
									mMyData.get(position).getCode());
							intent.putExtra("canChange", true);
							intent.putExtra("FIELD_LIST_POSITION", position);
							startActivity(intent);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Gson mGson = new Gson();
	private void getHomeMarket() {
		try{
			// Only the active tab's views are visible, and the inactive adapter's data is dropped,
			// so a late response for the other tab does not show stale rows here.
			if (AppData.marketLeft) {
				mOwnHead.setVisibility(View.GONE);
				mOwnList.setVisibility(View.GONE);
				mMarketList.setVisibility(View.VISIBLE);
				mInfoAdapter.setList(null);
				VolleyUtil.getJsonObject(parentActivity, "https://api.example/api/ybk/query_composite_index",
						mMarketTradeListener,mHandler);
			} else {
				mMarketList.setVisibility(View.GONE);
				mOwnList.setVisibility(View.VISIBLE);
				mOwnHead.setVisibility(View.VISIBLE);
				mTradeAdapter.setMarketList(null);
				// With no chosen items, no request is sent and the list loses its adapter, so it
				// shows nothing. The next successful response sets a fresh adapter.
				if (AppData.myChoose != null && AppData.myChoose.size() > 0) {
					HashMap<String,String> params = new HashMap<String,String>();
					// The chosen items go to the server as one "condition" form value, built by
					// MiscUtil.getJsonList from AppData.myChoose.
					params.put("condition", MiscUtil.getJsonList(AppData.myChoose));
				VolleyUtil.postJsonObject(parentActivity, "https://api.example/api/ybk/get_collection_infos", params,
						mOwnListener,mHandler);
				}else{
					mOwnList.setAdapter(null);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects every result on the looper the handler was created on, so the lists and adapters
	 * are changed from that thread. The same handler is also passed to each VolleyUtil call.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				updateRefreshTime();
				stopRefreshAndLoad();
				switch (msg.what) {
				case MARKETTRADE_GET_ERROR:
					MiscUtil.showDIYToast(parentActivity, (String)msg.obj);
					break;
				case MARKETINFO_GET_ERROR:
					MiscUtil.showDIYToast(parentActivity, (String)msg.obj);
					break;
				case MARKETTRADE_GET_SUCCESS:
					if (mData != null) {
						mData.clear();
					} else {
						mData = new ArrayList<Composite>();
					}
					MarketInfo marketExchange = (MarketInfo) msg.obj;
					mData = marketExchange.getData();
					mTradeAdapter.setMarketList(mData);
					mTradeAdapter.notifyDataSetChanged();
					break;
				case MARKETINFO_GET_SUCCESS:
					if (mMyData != null) {
						mMyData.clear();
					} else {
						mMyData = new ArrayList<MarketTradeDetail>();
					}
					MarketInfoDatas data = (MarketInfoDatas) msg.obj;
					// Null entries in the response are skipped. For example, a response of [a,
					// null, b] leaves mMyData as [a, b], and row 1 then shows b.
					for(MarketTradeDetail detail : data.getData()){
						if(detail != null){
							mMyData.add(detail);
						}
					}
					// Instead of notifying the old adapter, a new InfoAdapter is attached. This
					// also restores the list after getHomeMarket removed its adapter.
					mInfoAdapter = null;
					mInfoAdapter = new InfoAdapter();
					mInfoAdapter.setList(mMyData);
					mOwnList.setAdapter(mInfoAdapter);
					break;
				// This case shows a fixed string resource rather than a message taken from
				// msg.obj.
				case ConfigConstant.CODE_SERVER_ERROR:
					MiscUtil.showDIYToast(parentActivity, R.string.server_error);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	


	/**
	 * Binds mMyData rows to market_info_item views. getItem and getItemId return placeholders, so
	 * click handling works from the position alone.
	 */
	class InfoAdapter extends BaseAdapter {
		List<MarketTradeDetail> data;

		public int getCount() {
			// A null list, as set by setList(null) when switching tabs, counts as empty.
			return data != null ? data.size() : 0;
		}

		public void setList(List<MarketTradeDetail> list) {
			data = list;
		}

		public Object getItem(int pos) {
			return null;
		}

		public long getItemId(int pos) {
			return 0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
				// the findViewById calls.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(parentActivity,
							R.layout.market_info_item, null);
					holder.mItemName = (TextView) convertView
							.findViewById(R.id.info_name);
					holder.mItemCode = (TextView) convertView
							.findViewById(R.id.info_code);
					holder.mExName = (TextView) convertView
							.findViewById(R.id.exchange_name);
					holder.mItemPrice = (TextView) convertView
							.findViewById(R.id.info_price);
					holder.mItemRise = (TextView) convertView
							.findViewById(R.id.info_rise);
					holder.mItemRiseLayout = (LinearLayout) convertView
							.findViewById(R.id.info_rise_layout);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.mExName.setVisibility(View.VISIBLE);
				holder.mItemName.setText(data.get(pos).getName());
				holder.mItemCode.setText(data.get(pos).getCode());
				holder.mItemRise.setText(data.get(pos).getChangeRate() + "");
				// Only a negative change rate is colored green. Zero and positive rates take the
				// red branch, so a rate of 0 shows red and -0.5 shows green.
				if (data.get(pos).getChangeRate() < 0) {
					holder.mItemRiseLayout.setBackgroundColor(getResources()
							.getColor(R.color.color_price_green));
					holder.mItemPrice.setTextColor(getResources().getColor(
							R.color.color_price_green));
				} else {
					holder.mItemRiseLayout.setBackgroundColor(getResources()
							.getColor(R.color.color_price_red));
					holder.mItemPrice.setTextColor(getResources().getColor(
							R.color.color_price_red));
				}
				// The current price is formatted by MiscUtil.roundFormat with 2 before display.
				// Any exception while binding is printed, and the row is returned as far as it was
				// filled.
				holder.mItemPrice.setText(MiscUtil.roundFormat(data.get(pos).getCurrentPrice(), 2));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView mItemName;
		TextView mItemCode;
		TextView mExName;
		TextView mItemPrice;
		TextView mItemRise;
		LinearLayout mItemRiseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
		// Setting the radio button that is already checked does not fire the change listener, so
		// the data is reloaded by the explicit getHomeMarket call that follows.
		if (AppData.marketLeft) {
			mMarketGroup.check(R.id.head_left_radio);
		} else {
			mMarketGroup.check(R.id.head_right_radio);
		}
		getHomeMarket();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		try{
			if (v.getId() == R.id.title_bar_left_menu) {
				// The left title button opens the side menu taken from MenuActivity in setUpViews.
				// The right button opens the search screen.
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT, 0);
			}else if (v.getId() == R.id.title_bar_right_menu) {
				Intent intent = new Intent(parentActivity,
						MarketSearchActivity.class);
				startActivity(intent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		try{
			// Posts an empty message after a 2000 ms delay. Its what value is the default 0, and
			// handleMessage receives it like any other message.
			Message msg = mHandler.obtainMessage();
			mHandler.sendMessageDelayed(msg, 2000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		try{
			Message msg = mHandler.obtainMessage();
			mHandler.sendMessageDelayed(msg, 1000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void updateRefreshTime(){
		try{
			long nowTime = MiscUtil.getDateTimeNow();
			MiscUtil.getSimpleTimeString3(nowTime);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public void stopRefreshAndLoad(){
	}
	
	Response.Listener<JSONObject> mMarketTradeListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// A null response sends no message. A parse failure only prints the stack trace, so no
			// toast appears either.
			if(response != null){
				try {
					MarketInfo marketExchange = mGson.fromJson(response.toString(),
							MarketInfo.class);
					Message msg = mHandler.obtainMessage();
					// isSuccess on the parsed MarketInfo chooses the code: success carries the
					// whole MarketInfo, failure carries only getMsg() for the toast.
					if (marketExchange.isSuccess()) {
						msg.what = MARKETTRADE_GET_SUCCESS;
						msg.obj = marketExchange;
					} else {
						msg.what = MARKETTRADE_GET_ERROR;
						msg.obj = marketExchange.getMsg();
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	Response.Listener<JSONObject> mOwnListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if(response != null){
				try {
					MarketInfoDatas data = mGson.fromJson(response.toString(),
							MarketInfoDatas.class);
					Message msg = mHandler.obtainMessage();
					// Same pattern for the chosen-items response. A MarketInfoDatas success goes
					// to the MARKETINFO_GET_SUCCESS branch, where null rows are filtered out.
					if (data.isSuccess()) {
						msg.what = MARKETINFO_GET_SUCCESS;
						msg.obj = data;
					} else {
						msg.what = MARKETINFO_GET_ERROR;
						msg.obj = data.getMsg();
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

}
