/*
 * Drives the home screen fragment: it inflates the layout, routes the title-bar buttons, tiles,
 * banner and notice rows through one click handler, and fetches notices on each start and market
 * indexes on each resume over Volley. Both Volley listeners parse the JSON with Gson and post a
 * Message to mHandler. The handler stores the result in homeMarketList or msgList and then redraws
 * the market tiles or notice rows. onClick reads those same lists by position, so a tile or notice
 * row only opens details once its data has arrived. Page switches go through the hosting
 * MenuActivity, some after setting AppData flags.
 */
package com.obronia.ybk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.Composite;
import com.obronia.ybk.entity.MarketInfo;
import com.obronia.ybk.entity.NoticeData;
import com.obronia.ybk.entity.NoticeDetail;
import com.obronia.ybk.market.MarketInfoActivity;
import com.obronia.ybk.market.MarketSearchActivity;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.obronia.ybk.view.ResideMenu;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One onClick serves every wired view and dispatches by view id. Notice rows have no fixed id and
 * fall to the default branch, which reads their tag.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{

	/**
	 * Root of the inflated layout, set in onCreateView before setUpViews looks up every child view
	 * in it.
	 */
	private View parentView;
	
	/**
	 * Cast from getActivity(), so the host must be a MenuActivity. Otherwise the cast throws
	 * inside setUpViews and the view fields after it stay null.
	 */
	private MenuActivity parentActivity;
	
	/**
	 * Market request result codes. Success is 0 and error is -2, so they cannot collide with the
	 * notice codes 1 and -1 handled by the same handler.
	 */
	protected static final int MARKETTRADE_GET_SUCCESS = 0;
	protected static final int MARKETTRADE_GET_ERROR = -2;
	
	protected static final int HOMENOTICE_GET_SUCCESS = 1;
	protected static final int HOMENOTICE_GET_ERROR = -1;
	
	/** json生成工具类 */
	private Gson mGson = new Gson();
	
	/** 消息列表信息 */
	private List<NoticeDetail> msgList;
	
	/** header title view */
	private TextView mTitle;
	
	/** 侧滑菜单 */
	private ResideMenu resideMenu;
	
	/** 菜单 */
	private Button mMenu;
	
	/** 搜索 */
	private Button mSearch;
	
	private RelativeLayout mOpenLayout;
	private RelativeLayout mOptionalLayout;
	private RelativeLayout mNewPlayLayout;
	private RelativeLayout mWikiLayout;
	private RelativeLayout mAdLayout;
	private RelativeLayout mForecastLayout;
	private LinearLayout mHomeNotice;
	private RelativeLayout mMoreNotice;
	private ImageView moreNotice;
	
	
	/** 首页行情布局 */
	private List<RelativeLayout> marketLayoutList = new ArrayList<RelativeLayout>();
	
	/** 首页行情数据 */
	private List<Composite> homeMarketList = new ArrayList<Composite>();
	
	/** handle操作 */
	private Handler mHandler = new Handler(){
		// Every branch casts msg.obj to the type its listener stored. The outer catch turns any
		// cast or null failure into a printed stack trace instead of a crash.
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				// Not one of the codes above. Any message with this code shows the server-error
				// toast.
				case ConfigConstant.CODE_SERVER_ERROR:
					MiscUtil.showDIYToast(parentActivity, R.string.server_error);
					break;
				case MARKETTRADE_GET_SUCCESS:
					// The old list is emptied first, so if the cast or getData below throws, the
					// list stays empty. refreshMarket then updates no tile, and tile taps do
					// nothing.
					if(null == homeMarketList){
						homeMarketList = new ArrayList<Composite>();
					}else{ 
						homeMarketList.clear();
					}
					try{
						MarketInfo marketExchange = (MarketInfo) msg.obj;
						homeMarketList = marketExchange.getData();
					}catch(Exception e){
						e.printStackTrace();
					}
					// Runs even after a failed parse; with an empty list, count is 0 and the tiles
					// keep their previous text.
					refreshMarket();
					break;
				case MARKETTRADE_GET_ERROR:
					MiscUtil.showDIYToast(parentActivity, (String) msg.obj);
					break;
				case HOMENOTICE_GET_SUCCESS:
					// msgList is replaced as a whole, and refreshHomeNotice rebuilds the rows from
					// it, so the row tags used by onClick always index into this list.
					NoticeData data = (NoticeData) msg.obj;
					msgList = data.getData().getItems();
					refreshHomeNotice(msgList);
					break;
				case HOMENOTICE_GET_ERROR:
					MiscUtil.showDIYToast(parentActivity, (String) msg.obj);
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			}
	};
	
	/** 请求操作成功监听回调 */
	Response.Listener<JSONObject> mMarketTradeListener = new Response.Listener<JSONObject>() {
		// Converts the JSON back to a string so Gson can map it onto MarketInfo. isSuccess picks
		// the code: the full object goes to the handler on success, only the server message on
		// failure. A null response, or any exception in parsing, sends no message, so the tiles
		// stay unchanged.
		@Override
		public void onResponse(final JSONObject response) {
			if(null != response){
				try{
					MarketInfo marketExchange = mGson.fromJson(response.toString(), MarketInfo.class);
					// obtainMessage sets mHandler as the target, which is what sendToTarget
					// delivers to.
					Message msg =  mHandler.obtainMessage();
					if(marketExchange.isSuccess()){
						msg.what = MARKETTRADE_GET_SUCCESS;
						msg.obj = marketExchange;
					}else{
						msg.what = MARKETTRADE_GET_ERROR;
						msg.obj = marketExchange.getMsg();
					}
					msg.sendToTarget();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
	};
	/** 请求操作首页公告监听 */
	Response.Listener<JSONObject> mHomeNoticeListener = new Response.Listener<JSONObject>() {
		// Same pattern as the market listener, but it parses into NoticeData and uses the codes 1
		// and -1.
		@Override
		public void onResponse(final JSONObject response) {
			if(null != response){
				try{
					NoticeData data = mGson.fromJson(response.toString(), NoticeData.class);
					Message msg =  mHandler.obtainMessage();
					if(data.isSuccess()){
						msg.what = HOMENOTICE_GET_SUCCESS;
						msg.obj = data;
					}else{
						msg.what = HOMENOTICE_GET_ERROR;
						msg.obj = data.getMsg();
					}
					msg.sendToTarget();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
	};
		
	/**
	 * Passes false for attachToRoot because the fragment manager adds the returned view itself.
	 * parentView must be assigned before setUpViews reads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.activity_home, container, false);
		setUpViews();
		return parentView;
	}

	/**
	 * Everything sits in one try, so the first lookup or cast that throws skips all later listener
	 * wiring.
	 */
	private void setUpViews() {
		try{
		parentActivity = (MenuActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();
		
		mTitle = (TextView) parentView.findViewById(R.id.title_bar_text);
		mMenu = (Button)parentView.findViewById(R.id.title_bar_left_menu);
		mSearch = (Button)parentView.findViewById(R.id.title_bar_right_menu);
		moreNotice = (ImageView)parentView.findViewById(R.id.more_notice_btn);
		
		mOptionalLayout = (RelativeLayout) parentView.findViewById(R.id.home_optional_layout);
		mOpenLayout = (RelativeLayout) parentView.findViewById(R.id.home_openaccount_layout);
		mNewPlayLayout = (RelativeLayout) parentView.findViewById(R.id.home_newplay_layout);
		mWikiLayout = (RelativeLayout) parentView.findViewById(R.id.home_wiki_layout);
		mAdLayout = (RelativeLayout) parentView.findViewById(R.id.home_ad2_layout);
		mForecastLayout = (RelativeLayout) parentView.findViewById(R.id.home_forecast_layout);
		mHomeNotice = (LinearLayout) parentView.findViewById(R.id.home_notice_layout);
		mMoreNotice = (RelativeLayout) parentView.findViewById(R.id.more_notice_layout);
		
		// Order matters: layout i shows homeMarketList item i, and refreshMarket and onClick both
		// rely on that mapping. A recreated view replaces the layouts of the old one.
		marketLayoutList.clear();
		marketLayoutList.add((RelativeLayout)parentView.findViewById(R.id.home_market_first_layout));
		marketLayoutList.add((RelativeLayout)parentView.findViewById(R.id.home_market_second_layout));
		marketLayoutList.add((RelativeLayout)parentView.findViewById(R.id.home_market_three_layout));
		marketLayoutList.add((RelativeLayout)parentView.findViewById(R.id.home_market_four_layout));
		marketLayoutList.add((RelativeLayout)parentView.findViewById(R.id.home_market_five_layout));
		
		// The sixth market layout and the banner get the listener but are not in marketLayoutList.
		// They carry no market data and only switch pages.
		parentView.findViewById(R.id.home_market_first_layout).setOnClickListener(this);
		parentView.findViewById(R.id.home_market_second_layout).setOnClickListener(this);
		parentView.findViewById(R.id.home_market_three_layout).setOnClickListener(this);
		parentView.findViewById(R.id.home_market_four_layout).setOnClickListener(this);
		parentView.findViewById(R.id.home_market_five_layout).setOnClickListener(this);
		parentView.findViewById(R.id.home_market_six_layout).setOnClickListener(this);
		parentView.findViewById(R.id.home_banner_layout).setOnClickListener(this);
		
		mMenu.setVisibility(View.VISIBLE);
		mSearch.setVisibility(View.VISIBLE);
		
		mTitle.setText(R.string.app_channel_home);
		/** 添加监听获取view事件 */
		mOptionalLayout.setOnClickListener(this);
		mOpenLayout.setOnClickListener(this);
		mNewPlayLayout.setOnClickListener(this);
		mWikiLayout.setOnClickListener(this);
		mForecastLayout.setOnClickListener(this);
		mMenu.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		moreNotice.setOnClickListener(this);
		mAdLayout.setOnClickListener(this);
		mMoreNotice.setOnClickListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
	/**
	 * Shows at most two notices: a list of 5 gives 2 rows, a list of 1 gives 1 row, and an empty
	 * list leaves the container empty after removeAllViews. Row 0 gets the notice1 icon and row 1
	 * gets notice2. A null list throws after the old rows are removed.
	 */
	private void refreshHomeNotice(List<NoticeDetail> list) {
		try{
			mHomeNotice.removeAllViews();
			int count = 2;
			if(list.size() < 2){
				count = list.size();
			}
			for(int i = 0 ; i < count ; i++){
				View view = View.inflate(parentActivity, R.layout.home_notice_item, null);
				NetworkImageView img = (NetworkImageView)view.findViewById(R.id.notice_icon);
				if(i == 0){
					img.setBackgroundResource(R.drawable.notice1);
				}else{
					img.setBackgroundResource(R.drawable.notice2);	
				}
				((TextView)view.findViewById(R.id.notice_title)).setText(list.get(i).getTitle());
				((TextView)view.findViewById(R.id.notice_time)).setText(MiscUtil.getSimpleTimeString(list.get(i).getCreated()));
				((TextView)view.findViewById(R.id.notice_trade)).setText(list.get(i).getExchangeName() + "");
				((TextView)view.findViewById(R.id.notice_read)).setText(list.get(i).getViewCount() + getResources().getString(R.string.string_be_read));
				// The Integer tag is the row's index into msgList. onClick's default branch casts
				// it back to pick the notice to open.
				view.setTag(i);
				view.setOnClickListener(this);
				mHomeNotice.addView(view);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Notices are refetched each time the fragment starts. parentActivity is already set because
	 * onCreateView runs setUpViews before onStart.
	 */
	@Override
	public void onStart(){
		super.onStart();
		/** 此处加入首页公告监听事件 */
		getHomeNotice();
	}
	
	/**
	 * Market data is refetched on every resume, including returns from MarketInfoActivity or
	 * MarketSearchActivity, so the tiles refresh after each visit.
	 */
	@Override
	public void onResume(){
		super.onResume();
		/** 重新刷新data */
		getHomeMarket();
	}
	
	/** 查询home页面的市场数据 */
	private void getHomeMarket(){
		try{
			VolleyUtil.getJsonObject(parentActivity, "https://trade.example/api/ybk/query_composite_index", mMarketTradeListener, mHandler);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** 首页公告 */
	private void getHomeNotice(){
		try{
			VolleyUtil.getJsonObject(parentActivity, "https://trade.example/api/ybk/query_article_list?category_id=1", mHomeNoticeListener, mHandler);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    /**
     * Updates min(5, homeMarketList.size()) tiles. For example, with 3 markets, tiles 1 to 3 are
     * rewritten and tiles 4 and 5 keep their earlier text. Each branch uses its tile's own
     * numbered child ids, so a sixth entry would need both a new layout in marketLayoutList and a
     * new branch here.
     */
    private void refreshMarket() {
		try{
		    int count = marketLayoutList.size();
			if(homeMarketList.size() < count){
				count = homeMarketList.size();
			}
			for(int i = 0 ; i < count ; i++){
				if(i == 0){
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_name_1)).setText(homeMarketList.get(i).getExchangeName());
					// A negative change rate colours both the price and the rate green; zero or
					// positive colours them red. For example, a rate of -1.5 shows green. The rate
					// is rounded to 2 places and shown with a percent sign.
					if(homeMarketList.get(i).getChangeRate() < 0){
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_1)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_1)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
					}else{
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_1)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_1)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
					}
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_1)).setText(homeMarketList.get(i).getCurrentPrice() + "");
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_1)).setText(MiscUtil.roundFormat(homeMarketList.get(i).getChangeRate(), 2)  + "%");
				}else if(i == 1){
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_name_2)).setText(homeMarketList.get(i).getExchangeName());
					if(homeMarketList.get(i).getChangeRate() < 0){
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_2)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_2)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
					}else{
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_2)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_2)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
					}
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_2)).setText(homeMarketList.get(i).getCurrentPrice() + "");
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_2)).setText(MiscUtil.roundFormat(homeMarketList.get(i).getChangeRate(), 2) + "%");
				}else if(i == 2){
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_name_3)).setText(homeMarketList.get(i).getExchangeName());
					if(homeMarketList.get(i).getChangeRate() < 0){
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_3)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_3)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
					}else{
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_3)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_3)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
					}
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_3)).setText(homeMarketList.get(i).getCurrentPrice() + "");
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_3)).setText(MiscUtil.roundFormat(homeMarketList.get(i).getChangeRate(), 2) + "%");
				}else if(i == 3){
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_name_4)).setText(homeMarketList.get(i).getExchangeName());
					if(homeMarketList.get(i).getChangeRate() < 0){
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_4)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_4)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
					}else{
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_4)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_4)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
					}
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_4)).setText(homeMarketList.get(i).getCurrentPrice() + "");
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_4)).setText(MiscUtil.roundFormat(homeMarketList.get(i).getChangeRate(), 2) + "%");
				}else if(i == 4){
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_name_5)).setText(homeMarketList.get(i).getExchangeName());
					if(homeMarketList.get(i).getChangeRate() < 0){
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_5)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_5)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_green));
					}else{
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_5)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
						((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_5)).setTextColor(parentActivity.getResources().getColor(R.color.color_price_red));
					}
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_price_5)).setText(homeMarketList.get(i).getCurrentPrice() + "");
					((TextView)marketLayoutList.get(i).findViewById(R.id.home_market_rise_5)).setText(MiscUtil.roundFormat(homeMarketList.get(i).getChangeRate(), 2)  + "%");
				}
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * infoIntent is built on every click but is only used by the five market tiles, each adding
	 * its own extras.
	 */
	@Override
	public void onClick(View v) {
		try{
			Intent infoIntent = new Intent(parentActivity, MarketInfoActivity.class);
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			// Opens the side menu from the left; the second argument is passed through to
			// ResideMenu.
			resideMenu.openMenu(ResideMenu.DIRECTION_LEFT, 0);
			break;
		case R.id.title_bar_right_menu:
			Intent intent = new Intent(parentActivity, MarketSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.home_banner_layout:
			parentActivity.changeFrag(MenuActivity.FLAG_ACCOUNT);
			break;
		case R.id.home_optional_layout:
			// The flag is written before changeFrag so it already holds when the market page is
			// shown. The sixth market tile switches to the same page without touching it.
			AppData.marketLeft = false;
			parentActivity.changeFrag(MenuActivity.FLAG_MARKET);
			break;
		case R.id.home_openaccount_layout:
			parentActivity.changeFrag(MenuActivity.FLAG_ACCOUNT);
			break;
		case R.id.home_newplay_layout:
			// The new-player and forecast tiles set infoLeft to false and the more-notice layout
			// sets it to true, each before switching to the info page.
			AppData.infoLeft = false;
			parentActivity.changeFrag(MenuActivity.FLAG_INFO);
			break;
		case R.id.home_wiki_layout:
			WebViewActivity.showWebView(parentActivity, "https://trade.example/ybk/article/m_list.html?categoryId=5", getResources().getString(R.string.string_wiki)
				, getResources().getString(R.string.head_return), false);
			break;
		// The size check makes a tap before market data arrives do nothing. Tile n reads list
		// index n-1 and passes its exchange name and short name as extras.
		case R.id.home_market_first_layout:
			if(homeMarketList.size() > 0){
				infoIntent.putExtra("marketName", homeMarketList.get(0).getExchangeName());
				infoIntent.putExtra("shortName", homeMarketList.get(0).getShortName());
				startActivity(infoIntent);
			}
			break;
		case R.id.home_market_second_layout:
			if(homeMarketList.size() > 1){
				infoIntent.putExtra("marketName", homeMarketList.get(1).getExchangeName());
				infoIntent.putExtra("shortName", homeMarketList.get(1).getShortName());
				startActivity(infoIntent);
			}
			break;
		case R.id.home_market_three_layout:
			if(homeMarketList.size() > 2){
				infoIntent.putExtra("marketName", homeMarketList.get(2).getExchangeName());
				infoIntent.putExtra("shortName", homeMarketList.get(2).getShortName());
				startActivity(infoIntent);
			}
			break;
		case R.id.home_market_four_layout:
			if(homeMarketList.size() > 3){
				infoIntent.putExtra("marketName", homeMarketList.get(3).getExchangeName());
				infoIntent.putExtra("shortName", homeMarketList.get(3).getShortName());
				startActivity(infoIntent);
			}
			break;
		case R.id.home_market_five_layout:
			if(homeMarketList.size() > 4){
				infoIntent.putExtra("marketName", homeMarketList.get(4).getExchangeName());
				infoIntent.putExtra("shortName", homeMarketList.get(4).getShortName());
				startActivity(infoIntent);
			}
			break;
		// Opens the market page without changing AppData.marketLeft, so it keeps whatever value
		// was last set.
		case R.id.home_market_six_layout:
			parentActivity.changeFrag(MenuActivity.FLAG_MARKET);
			break;
		// The ad, banner and open-account tiles all lead to the same account page.
		case R.id.home_ad2_layout:
			parentActivity.changeFrag(MenuActivity.FLAG_ACCOUNT);
			break;
		case R.id.home_forecast_layout:
			AppData.infoLeft = false;
			parentActivity.changeFrag(MenuActivity.FLAG_INFO);
			break;
		case R.id.more_notice_layout:
			AppData.infoLeft = true;
			parentActivity.changeFrag(MenuActivity.FLAG_INFO);
			break;
		// ACTION_DIAL only fills the dialer with the fixed number; the user must still place the
		// call.
		case R.id.more_notice_btn:
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
			break;
		// Reached by notice rows, whose tags are 0 or 1. Tapping the second row, for example,
		// opens the detail page for msgList.get(1)'s id. A view without a tag throws while
		// unboxing, and the catch below absorbs it.
		default:
			int i = (Integer) v.getTag();
			if(i == 0){
				String url = "https://trade.example/ybk/article/m_detail.html?id=" + msgList.get(i).getId();
				WebViewActivity.showWebView(parentActivity, url, getResources().getString(R.string.string_info_detail)
						, getResources().getString(R.string.head_return), false);
			}else if(i == 1){
				String url = "https://trade.example/ybk/article/m_detail.html?id=" + msgList.get(i).getId();
				WebViewActivity.showWebView(parentActivity, url, getResources().getString(R.string.string_info_detail)
						, getResources().getString(R.string.head_return), false);
			}
			break;
			}
		}catch(Exception e){
			// Any failure while handling a click, such as a failed startActivity, is only printed,
			// and the tap has no effect.
			e.printStackTrace();
		}
	}
}
