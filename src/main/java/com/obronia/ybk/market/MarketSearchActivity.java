/*
 * Searches goods by the text typed into a field, lists the matches, and lets the user toggle each
 * match in the shared selection map AppData.myChoose before opening a detail screen. Every text
 * edit and every resume sends a search request through VolleyUtil. mMarketSearchListener parses
 * the reply with Gson and posts it to mHandler, which swaps the adapter's list. Toggling a row
 * sets mNeedSave, so closing through the title button or the back key first writes the selection
 * to preferences and finishes after a one-second delay.
 */
package com.obronia.ybk.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.entity.SearchExchange;
import com.obronia.ybk.entity.SearchGoods;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class MarketSearchActivity extends BaseActivity {
	
	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(click = "userClose", id = R.id.title_bar_left_menu)
	RelativeLayout mClose;
	@ViewInject(id = R.id.search_listview, itemClick = "itemClick")
	ListView mSearchList;
	@ViewInject(id = R.id.search_edittext)
	EditText mSearchContent;
	
	/**
	 * Created in initView, so onResume and the row handlers rely on onCreate having run first; its
	 * list is set to mData after each successful search and to null on every resume.
	 */
	SearchAdapter mSearchAdapter;
	
	
	/**
	 * Message codes for mHandler: search results, search failure text, delayed quit, and row
	 * redraw after a selection toggle.
	 */
	public final int GET_PRODUCT_LIST = 2;
    protected static final int GET_PRODUCT_LIST_ERROR = 0;
    protected static final int CAN_QUIT = -1;
    public static final int REFRESH_DATA = 3;
    
    private Gson mGson = new Gson();
    /**
     * Rows of the latest successful search. Each GET_PRODUCT_LIST message replaces it wholesale,
     * and item clicks copy it into AppData.marketList, so list-view positions index into it.
     */
    List<SearchExchange> mData = new ArrayList<SearchExchange>();
    /**
     * Set once any row's selection is toggled. It decides whether closing must first persist
     * AppData.myChoose, and CAN_QUIT resets it.
     */
    private boolean mNeedSave = false;
    /**
     * Blocks a second toggle before the list redraws: it is set when a toggle is applied and
     * cleared only when REFRESH_DATA is handled.
     */
    boolean beClick = false;
    
    /**
     * Each case is wrapped in one try, so an exception from a bad message is printed and later
     * messages are still handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case ConfigConstant.CODE_SERVER_ERROR: // server issue
                    MiscUtil.showDIYToast(MarketSearchActivity.this, R.string.server_error);
                    break;
                case GET_PRODUCT_LIST:
                	SearchGoods searchGoods = (SearchGoods) msg.obj;
                    // This clears the previous list object. AppData.marketList holds its own copy.
                    mData.clear();
                    // The adapter receives this same list object, so mData and the adapter's list
                    // stay one instance until the next search or resume.
                    mData = searchGoods.getData().getGoods();
                    mSearchAdapter.setList(mData);
                    mSearchAdapter.notifyDataSetChanged();
                    break;
                case GET_PRODUCT_LIST_ERROR:
                	MiscUtil.showDIYToast(getApplicationContext(), (String)msg.obj);
                	break;
                case REFRESH_DATA:
                	mSearchAdapter.notifyDataSetChanged();
                	// The guard reopens only once the redraw is queued, so a toggle tapped in
                	// between is dropped.
                	beClick = false;
                	break;
                case CAN_QUIT:
                	// Cleared before finish(), so no close path saves a second time.
                	mNeedSave = false;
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
    
    /**
     * Posted one second after the selection is saved. It quits through mHandler rather than
     * calling finish() directly, so the quit also clears mNeedSave.
     */
    Runnable mQuitRunnable = new Runnable(){

		@Override
		public void run() 
		{			
			mHandler.sendEmptyMessage(CAN_QUIT);
		}};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_search);
		
		initView();
	}
	
	private void initView() {
		try {
			mClose.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.search_ybk);
			mSearchAdapter = new SearchAdapter();
			mSearchList.setAdapter(mSearchAdapter);
			
			mSearchContent.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) 
				{
					try
					{
						// Whitespace-only input counts as empty and sends nothing, so clearing the
						// field leaves the last results on screen.
						String content = s.toString().trim();
						if (!TextUtils.isEmpty(content))
						{
							// The trimmed text is URL-encoded into the query. A request goes out
							// on every edit, and each successful reply replaces the list when it
							// arrives.
							VolleyUtil.getJsonObject(MarketSearchActivity.this, "https://trade.example/api/ybk/searchGoods?goodCondition=" + Uri.encode(content), mMarketSearchListener, mHandler);
						}
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Response.Listener<JSONObject> mMarketSearchListener = new Response.Listener<JSONObject>() 
			{
			    @Override
			    public void onResponse(JSONObject response) 
			    {
			        // A null reply posts no message and leaves the current list in place; a parse
			        // failure is only printed.
			        if (response != null)
			        {
						try 
						{
							SearchGoods data = mGson.fromJson(response.toString(), SearchGoods.class);
							Message msg = mHandler.obtainMessage();
							// On failure, the server's message text becomes the toast shown by
							// GET_PRODUCT_LIST_ERROR.
							if (data.isSuccess())
							{
								msg.what = GET_PRODUCT_LIST;
								msg.obj = data;
							}else {
								msg.what = GET_PRODUCT_LIST_ERROR;
								msg.obj = data.getMsg();
							}
							msg.sendToTarget();
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
			        }
			    }
			};

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are emptied on every resume, including the first, then the search is repeated for
		// any text still in the field, so the list is rebuilt from a fresh reply.
		mSearchAdapter.setList(null);
		mSearchAdapter.notifyDataSetChanged();
		String content = mSearchContent.getText().toString().trim();
		if (!TextUtils.isEmpty(content))
		{
			VolleyUtil.getJsonObject(MarketSearchActivity.this, "https://trade.example/api/ybk/searchGoods?goodCondition=" + Uri.encode(content), mMarketSearchListener, mHandler);
		}
	}
	
	public void userClose(View v) 
	{
		// Only a toggled selection triggers a save. The activity then finishes through the delayed
		// CAN_QUIT; otherwise it finishes at once.
		if (mNeedSave)
		{
			try
			{
				// The selection map is turned into a list and then a string, stored under
				// user_config / field_my_exchange. A failure here is printed and the delayed quit
				// still follows.
				String result = MiscUtil.exchangeListToString(MiscUtil.getListFromChoose(AppData.myChoose));
				ConfigPreferences.saveConfigKeyInfo(getApplicationContext(), "user_config", "field_my_exchange", result);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			mHandler.postDelayed(mQuitRunnable, 1000);
		}else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Back with unsaved toggles saves, schedules the delayed quit and returns false without
		// calling the superclass. Here the quit is scheduled inside the try, so a save failure
		// also skips it. Any other key, or back with nothing to save, goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && mNeedSave) 
		{
			try
			{
				String result = MiscUtil.exchangeListToString(MiscUtil.getListFromChoose(AppData.myChoose));
				ConfigPreferences.saveConfigKeyInfo(getApplicationContext(), "user_config", "field_my_exchange", result);
				mHandler.postDelayed(mQuitRunnable, 1000);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}else
		{
	        return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Publishes a copy of the current result list to AppData.marketList and passes the row index.
	 * The detail screen receives both.
	 */
	public void itemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		try
		{
			AppData.marketList.clear();
			AppData.marketList = new ArrayList<SearchExchange>(mData);
			Intent intent = new Intent(this, MarketDetailActivity.class);
			// Title, short name and code come from the clicked row; position indexes the list just
			// copied into AppData.marketList.
			intent.putExtra("market_title", mData.get(position).getGoodName());
			intent.putExtra("market_name", mData.get(position).getShortName());
			intent.putExtra("market_code", mData.get(position).getGoodCode());
			intent.putExtra("canChange", false);
			intent.putExtra("FIELD_LIST_POSITION", position);
			startActivity(intent);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders the current result list. getItem and getItemId return no data, so rows are reached
	 * only by position through list.
	 */
	class SearchAdapter extends BaseAdapter
	{
		private List<SearchExchange> list; 
		/**
		 * Holds the holder of the most recently bound row. Click listeners compare against its
		 * select-layout id, which is the same view id in every row.
		 */
		ViewHolder holder;
		
		@Override
		public int getCount() 
		{
			// A null list, as after onResume, shows no rows.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try
			{
				// Recycled rows reuse the tagged ViewHolder instead of looking the views up again.
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = View.inflate(MarketSearchActivity.this, 
							R.layout.market_search_item, null);
					
					holder.mItemName = (TextView) convertView.findViewById(R.id.product_name);
					holder.mItemCode = (TextView) convertView.findViewById(R.id.product_code);
					holder.mItemTrade = (TextView) convertView.findViewById(R.id.product_trade);
					holder.mItemSelect = (ImageView) convertView.findViewById(R.id.product_select);
					holder.mItemLayout = (LinearLayout) convertView.findViewById(R.id.product_select_layout);
					convertView.setTag(holder);
				}else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.mItemName.setText(list.get(position).getGoodName());
				holder.mItemCode.setText(list.get(position).getGoodCode());
				holder.mItemTrade.setText(MiscUtil.getHeadString(list.get(position).getExchangeName()));
				// A new listener on each bind captures this row's position, so a recycled view
				// toggles the item it currently shows.
				holder.mItemLayout.setOnClickListener(new lvButtonListener(position));
				
				// Selection is keyed by short name and code joined by an underscore; for example,
				// short name X and code 100 give X_100.
				if (AppData.myChoose.containsKey(list.get(position).getShortName() + "_" + list.get(position).getGoodCode()))
				{
					 holder.mItemSelect.setBackgroundResource(R.drawable.icon_select);
				 }else
				 {
					 holder.mItemSelect.setBackgroundResource(R.drawable.icon_no_select);
				 }
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		public List<SearchExchange> getList() {
			return list;
		}

		public void setList(List<SearchExchange> list) {
			this.list = list;
		}

		/**
		 * listView 中点击选择区域，切换自选状态
		 */
		class lvButtonListener implements android.view.View.OnClickListener {
			private int position;

			lvButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) 
			{
				try
				{
					int vid = v.getId();
					// The ids match for any row's select layout, so this check passes for every
					// click on that area.
					if (vid == holder.mItemLayout.getId()) {
						// Marked for saving even when the guard below drops the toggle.
						mNeedSave = true;
						if (!beClick)
						{
							beClick = true;
							 // The row's item is applied to the shared selection map, and the
							 // queued redraw then sets each icon from that map.
							 MiscUtil.modifyMyChoose(AppData.myChoose, list.get(position));
							 mHandler.sendEmptyMessage(REFRESH_DATA);
						}
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
	} 
	
	
	/**
	 * Static, so it keeps no reference to the activity; one is created per inflated row and stored
	 * as the view's tag.
	 */
	static class ViewHolder{
		TextView mItemName;
		TextView mItemCode;
		TextView mItemTrade;
		ImageView mItemSelect;
		LinearLayout mItemLayout;
	}
}
