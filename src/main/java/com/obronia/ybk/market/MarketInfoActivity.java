/*
 * Shows one exchange's collection ranking in a pull-to-refresh expandable list and lets the user
 * sort it by code, price or change rate. Every request path (onResume, the three sort handlers,
 * onRefresh, onLoadMore) builds the same ranking query from the exchange short name, a sort
 * column, a direction and the shared limit. Each hands that query to VolleyUtil with
 * mMarketInfoListener. The listener parses the JSON with Gson and posts a success or failure
 * message to mHandler, which ends the list's refresh indicators and rebuilds the adapter.
 * currentColumn and currentOrder remember the last sort, so refresh and load-more repeat it.
 */
package com.obronia.ybk.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.entity.MarketInfoData;
import com.obronia.ybk.entity.MarketTradeDetail;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.obronia.ybk.view.XExpandListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class MarketInfoActivity extends BaseActivity implements
		XExpandListView.IXListViewListener {

	/**
	 * ViewInject binds these views by id. The click and itemClick values match the public handler
	 * methods below by name.
	 */
	@ViewInject(id = R.id.title_bar_left_menu, click = "userClose")
	RelativeLayout mClose;
	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(id = R.id.market_info_listview, itemClick = "itemClick")
	XExpandListView mInfoList;

	@ViewInject(id = R.id.product_name_layout, click = "sortByName")
	RelativeLayout mSortByName;
	@ViewInject(id = R.id.product_price_layout, click = "sortByPrice")
	RelativeLayout mSortByPrice;
	@ViewInject(id = R.id.product_rise_layout, click = "sortByRise")
	RelativeLayout mSortByRise;

	@ViewInject(id = R.id.product_name_order, click = "sortByName")
	ImageView mNameOrder;
	@ViewInject(id = R.id.product_price_order, click = "sortByPrice")
	ImageView mPriceOrder;
	@ViewInject(id = R.id.product_rise_icon, click = "sortByRise")
	ImageView mRiseOrder;
	
	/**
	 * Holds the rows currently shown. It is replaced by each successful response and read by the
	 * group click handler to find the tapped item.
	 */
	List<MarketTradeDetail> mData = new ArrayList<MarketTradeDetail>();

	private InfoAdapter mInfoAdapter;
	/**
	 * orderColumn and orderDir hold the query parameter names. orderCode, orderPrice and orderRate
	 * hold the column values sent in them.
	 */
	private String orderColumn = "order_column";
	private String orderDir = "order_dir";
	private String orderCode = "code"; // 代码排序字段
	private String orderPrice = "currentPrice"; // 价格排序字段
	private String orderRate = "changeRate"; // 涨跌幅排序字段
	private String marketName;
	private String shortName;

	/**
	 * Each flag sets the direction of the next request on its column: true sends ASC and false
	 * sends DESC, and every request flips it. Price and rate start false, so their first tap sorts
	 * descending.
	 */
	private boolean orderCodeFlag = true;
	private boolean orderPriceFlag = false;
	private boolean orderRateFlag = false;

	/**
	 * Hold the last sort column and direction sent. They start empty, but onResume fills them
	 * before the list can be pulled.
	 */
	private String currentColumn = "";
	private String currentOrder = "";
	private Gson mGson = new Gson();

	/**
	 * These are the message codes passed from mMarketInfoListener to mHandler. On failure, obj
	 * carries the message text.
	 */
	public static final int MARKETINFO_GET_SUCCESS = 0;
	protected static final int MARKETINFO_GET_FAIL = -1;

	/**
	 * Both outcomes first end the refresh and load-more animations and stamp the refresh time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopRefreshAndLoad();
			updateRefreshTime();
			switch (msg.what) {
			case MARKETINFO_GET_SUCCESS:
				MarketInfoData data = (MarketInfoData) msg.obj;
				// The old list is cleared before the response's items replace it. A new
				// InfoAdapter is then set, so the whole list is redrawn.
				mData.clear();
				mData = data.getData().getItems();
				mInfoAdapter = new InfoAdapter();
				mInfoAdapter.setList(mData);
				mInfoList.setAdapter(mInfoAdapter);
				// After any load-more the view jumps to the last returned row. For example, after
				// two load-more pulls the limit is 30 and the final row received is selected.
				if (limit > 10) {
					mInfoList.setSelectedGroup(mInfoAdapter.getGroupCount() - 1);
				}
				break;
			case MARKETINFO_GET_FAIL:
				MiscUtil.showDIYToast(getApplicationContext(), (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_info);
		initView();
	}

	private void initView() {

		// Both extras come from the launching Intent. shortName goes into every query and is
		// passed on to the detail screen.
		marketName = getIntent().getStringExtra("marketName");
		shortName = getIntent().getStringExtra("shortName");
		mClose.setVisibility(View.VISIBLE);
		mTitle.setText(marketName);

		mNameOrder.setBackgroundResource(R.drawable.rise_down);
		// Pull-up loading is enabled so that onLoadMore can grow the limit. This activity receives
		// both refresh and load-more callbacks.
		mInfoList.setPullLoadEnable(true);
		mInfoList.setXListViewListener(this);

		mInfoList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// The shared AppData.marketList is emptied and replaced with a list built from the
				// shown rows and shortName. The detail screen therefore gets that list together
				// with the tapped position.
				AppData.marketList.clear();
				AppData.marketList = MiscUtil
						.getDetailList(mData, shortName);
				Intent intent = new Intent(MarketInfoActivity.this,
						MarketDetailActivity.class);
				intent.putExtra("market_title", mData.get(groupPosition)
						.getName());
				intent.putExtra("market_name", shortName);
				intent.putExtra("market_code", mData.get(groupPosition)
						.getCode());
				intent.putExtra("canChange", true);
				intent.putExtra("FIELD_LIST_POSITION", groupPosition);
				startActivity(intent);

				// Returning false leaves the group click to the list's default handling.
				return false;
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the flag makes every return to this screen load ascending by code, whatever
		// sort was active. limit is not reset here, so it keeps the value reached by load-more.
		orderCodeFlag = true;
		getMarketInfo();
	}

	/**
	 * Sets all three arrow icons and the remembered sort, then sends the request.
	 */
	private void getMarketInfo() {
		mPriceOrder.setBackgroundResource(R.drawable.rise_normal);
		mRiseOrder.setBackgroundResource(R.drawable.rise_normal);
		String data;
		// With the flag true the request is ASC and the flag flips to false, so the next tap on
		// the name column asks for DESC.
		if (orderCodeFlag) {
			data = "&" + orderColumn + "=" + orderCode + "&" + orderDir + "=ASC";
			orderCodeFlag = false;

			mNameOrder.setBackgroundResource(R.drawable.rise_up);
			currentOrder = "ASC";
		} else {
			mNameOrder.setBackgroundResource(R.drawable.rise_down);
			data = "&" + orderColumn + "=" + orderCode + "&" + orderDir + "=DESC";
			orderCodeFlag = true;
			currentOrder = "DESC";
		}
		currentColumn = orderCode;
		// The short name is followed by the sort parameters and the limit. For example, code
		// ascending at limit 10 appends "&order_column=code&order_dir=ASC&limit=10".
		String url = "https://shop.example/api/ybk/query_collection_ranking?exchange_short_name=" + shortName + data+"&limit="+limit;
		VolleyUtil.getJsonObject(this, url, mMarketInfoListener, mHandler);
	}

	/**
	 * The refresh time is shown by the list. Any exception while getting or formatting the time is
	 * printed and ignored.
	 */
	private void updateRefreshTime() {
		try {
			long nowTime = MiscUtil.getDateTimeNow();
			String strTime = MiscUtil.getSimpleTimeString3(nowTime);
			mInfoList.setRefreshTime(strTime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called on every handler message, success or failure, so a pending pull ends whatever the
	 * result.
	 */
	public void stopRefreshAndLoad() {
		try {

			mInfoList.stopRefresh();
			mInfoList.stopLoadMore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void userClose(View v) {
		finish();
	}

	/**
	 * Every sort tap resets limit to 10, so only the first 10 rows are requested again. It also
	 * resets the other two arrow icons to neutral.
	 */
	public void sortByName(View v) {
		limit = 10;
		
		mPriceOrder.setBackgroundResource(R.drawable.rise_normal);
		mRiseOrder.setBackgroundResource(R.drawable.rise_normal);
		String data;
		if (orderCodeFlag) {
			data = "&" + orderColumn + "=" + orderCode + "&" + orderDir + "=ASC";
			orderCodeFlag = false;
			currentOrder = "ASC";
			mNameOrder.setBackgroundResource(R.drawable.rise_up);
		} else {
			mNameOrder.setBackgroundResource(R.drawable.rise_down);
			data = "&" + orderColumn + "=" + orderCode + "&" + orderDir + "=DESC";
			orderCodeFlag = true;
			currentOrder = "DESC";
		}
		currentColumn = orderCode;
		String url = "https://shop.example/api/ybk/query_collection_ranking?exchange_short_name=" + shortName + data+"&limit="+limit;
		VolleyUtil.getJsonObject(this, url, mMarketInfoListener, mHandler);

	}

	/**
	 * Price toggles the same way as name. Its flag starts false, so the first tap sends DESC with
	 * the down arrow.
	 */
	public void sortByPrice(View v) {
		limit = 10;
		
		mNameOrder.setBackgroundResource(R.drawable.rise_normal);
		mRiseOrder.setBackgroundResource(R.drawable.rise_normal);

		String data;
		if (orderPriceFlag) {
			data = "&" + orderColumn + "=" + orderPrice + "&" + orderDir + "=ASC";
			orderPriceFlag = false;
			mPriceOrder.setBackgroundResource(R.drawable.rise_up);
			currentOrder = "ASC";
		} else {
			mPriceOrder.setBackgroundResource(R.drawable.rise_down);
			data = "&" + orderColumn + "=" + orderPrice + "&" + orderDir + "=DESC";
			orderPriceFlag = true;
			currentOrder = "DESC";
		}
		currentColumn = orderPrice;
		String url = "https://shop.example/api/ybk/query_collection_ranking?exchange_short_name=" + shortName + data+"&limit="+limit;
		VolleyUtil.getJsonObject(this, url, mMarketInfoListener, mHandler);
	}

	/**
	 * Change rate follows the same toggle. Its first tap also sends DESC.
	 */
	public void sortByRise(View v) {
		limit = 10;
		
		mPriceOrder.setBackgroundResource(R.drawable.rise_normal);
		mNameOrder.setBackgroundResource(R.drawable.rise_normal);

		String data;
		if (orderRateFlag) {
			data = "&" + orderColumn + "=" + orderRate + "&" + orderDir + "=ASC";
			orderRateFlag = false;
			mRiseOrder.setBackgroundResource(R.drawable.rise_up);
			currentOrder = "ASC";
		} else {
			mRiseOrder.setBackgroundResource(R.drawable.rise_down);
			data = "&" + orderColumn + "=" + orderRate + "&" + orderDir + "=DESC";
			orderRateFlag = true;
			currentOrder = "DESC";
		}
		currentColumn = orderRate;
		String url = "https://shop.example/api/ybk/query_collection_ranking?exchange_short_name=" + shortName + data+"&limit="+limit;
		VolleyUtil.getJsonObject(this, url, mMarketInfoListener, mHandler);
	}

	/**
	 * Pull-down refresh reloads the first 10 rows with the remembered column and direction.
	 */
	@Override
	public void onRefresh() {
		limit = 10;
		String data = "&" + orderColumn + "=" + currentColumn + "&" + orderDir
				+ "=" + currentOrder;
		String url = "https://shop.example/api/ybk/query_collection_ranking?exchange_short_name=" + shortName + data+"&limit="+limit;
		VolleyUtil.getJsonObject(this, url, mMarketInfoListener, mHandler);
	}

	/**
	 * The number of rows requested from the server, shared by every request path. It starts at 10.
	 */
	int limit = 10;

	@Override
	public void onLoadMore() {
		
		// Each load-more asks for 10 more rows and reloads the whole list instead of appending.
		// From 10 it asks for 20, then 30.
		limit+=10;
		
		String data = "&" + orderColumn + "=" + currentColumn + "&" + orderDir
				+ "=" + currentOrder;
		String url = "https://shop.example/api/ybk/query_collection_ranking?exchange_short_name=" + shortName + data + "&limit=" + limit;

		VolleyUtil.getJsonObject(this, url, mMarketInfoListener, mHandler);
	}

	Response.Listener<JSONObject> mMarketInfoListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// A null response sends no message, so the handler does not run for it.
			if (null != response) {
				try {
					MarketInfoData data = mGson.fromJson(response.toString(),
							MarketInfoData.class);
					Message msg = mHandler.obtainMessage();
					// A parsed body whose isSuccess is false becomes a failure carrying that
					// body's own message text.
					if (data.isSuccess()) {
						msg.what = MARKETINFO_GET_SUCCESS;
						msg.obj = data;
					} else {
						msg.what = MARKETINFO_GET_FAIL;
						msg.obj = data.getMsg();
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while parsing or building the message becomes a failure with
					// the server_error string.
					mHandler.obtainMessage(MARKETINFO_GET_FAIL, getString(R.string.server_error)).sendToTarget();
				}
			}
		}
	};

	/**
	 * A flat adapter over the ranking. Each item is a group with no children, so only getGroupView
	 * draws anything.
	 */
	class InfoAdapter extends BaseExpandableListAdapter {

		List<MarketTradeDetail> data;

		@Override
		public int getGroupCount() {
			return data != null ? data.size() : 0;
		}

		public void setList(List<MarketTradeDetail> list) {
			data = list;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A view is inflated and its holder stored as the tag only when no recycled view is
			// supplied.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(MarketInfoActivity.this,
						R.layout.market_info_item, null);
				holder.mItemName = (TextView) convertView
						.findViewById(R.id.info_name);
				holder.mItemCode = (TextView) convertView
						.findViewById(R.id.info_code);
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

			holder.mItemName.setText(data.get(groupPosition).getName());
			holder.mItemCode.setText(data.get(groupPosition).getCode());

			// The rate is shown with "%" and no added plus sign, unlike the market list rows.
			holder.mItemRise.setText(MiscUtil.roundFormat(
					data.get(groupPosition).getChangeRate(), 2)
					+ "%");

			// A negative rate gives a green rate background and green price text. Zero or above
			// gives red for both.
			if (data.get(groupPosition).getChangeRate() < 0) {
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

			// The price is passed through MiscUtil.roundFormat with 2, the same call used for the
			// rate.
			holder.mItemPrice.setText(MiscUtil.roundFormat(data
					.get(groupPosition).getCurrentPrice(), 2));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Holds the five views of one market_info_item row. It is stored as that row's tag.
	 */
	static class ViewHolder {
		TextView mItemName;
		TextView mItemCode;
		TextView mItemPrice;
		TextView mItemRise;
		LinearLayout mItemRiseLayout;
	}

}
