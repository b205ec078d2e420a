/*
 * Shows one market item's quote screen: a price overview and a candlestick chart that switches
 * between a one-minute timeline and daily candles. Each onResume restores the saved period, then
 * initAllData asks for the overview and the chart data. Volley listeners parse the JSON with Gson
 * and post the result to mHandler, which either fills the text views or rebuilds ohlc/times and
 * the moving-average lines before redrawing the chart. mPosition indexes the shared
 * AppData.marketList and, together with mCode, picks the item every request targets; the
 * previous/next buttons move it with wraparound. A network-status broadcast can force a reload
 * while the screen is active.
 */
package com.obronia.ybk.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.MenuActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.entity.KlineData;
import com.obronia.ybk.entity.KlinePayload;
import com.obronia.ybk.entity.LastKlinePayload;
import com.obronia.ybk.entity.LineEntity;
import com.obronia.ybk.entity.MarketOverview;
import com.obronia.ybk.entity.SearchExchange;
import com.obronia.ybk.utils.MarketInitUtils;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;
import com.obronia.ybk.view.ITouchEventResponse;
import com.obronia.ybk.view.MACandleStickChart;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class MarketDetailActivity extends BaseActivity implements
		View.OnClickListener, ITouchEventResponse {

	@ViewInject(click="userClose", id=R.id.title_bar_left_menu)
	RelativeLayout mClose;
	@ViewInject(id=R.id.title_text)
	TextView mTitleCode;
	@ViewInject(id=R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(id=R.id.newplay_action_img)
	ImageView mActionImg;
	@ViewInject(id=R.id.newplay_action_tv)
	TextView mActionTv;
	@ViewInject(click="newAction", id=R.id.newplay_action_layout)
	LinearLayout mNewAction;
	@ViewInject(id=R.id.the_rise_and_fall)
	TextView mRf;
	@ViewInject(id=R.id.the_rise_and_fall_text)
	TextView mRfText;
	@ViewInject(id=R.id.trade_price_text)
	TextView mPriceText;
	@ViewInject(id=R.id.today_open_tv)
	TextView mTodayOpen;
	@ViewInject(id=R.id.today_total_tv)
	TextView mTodayTotal;
	@ViewInject(id=R.id.high_price_tv)
	TextView mHighPrice;
	@ViewInject(id=R.id.low_price_tv)
	TextView mLowPrice;
	@ViewInject(id=R.id.today_volume_tv)
	TextView mTodayVolume;
	@ViewInject(id=R.id.macandlestickchart)
	MACandleStickChart mMACandlestickchart;
	@ViewInject(id=R.id.market_radio_group)
	RadioGroup mMarketGroup;
	@ViewInject(click="changeLandscape", id=R.id.market_landscape)
	LinearLayout mLand;
	@ViewInject(click="toLast", id=R.id.market_to_last)
	LinearLayout mToLast;
	@ViewInject(click="toNext", id=R.id.market_to_next)
	LinearLayout mToNext;
	
	private String mTitleString;
	private String mCode;
	private boolean mChange;
	/**
	 * Index into AppData.marketList for the shown item; read from the intent with -1 when absent,
	 * and every request and favourite lookup calls marketList.get(mPosition), so it must be a
	 * valid index.
	 */
	private int mPosition;
	/**
	 * Period chosen in setTradeTime: "1min" with the timeline view, "1day" otherwise.
	 */
	private String mPeriod;
	DatabaseAdapter mDB;
	private Animation operatingAnim;
	
	Map<Integer, LastKlinePayload> lastKlineData = new TreeMap<Integer, LastKlinePayload>();
	private boolean mIsTimeLine = false;
	/**
	 * True between onResume and onPause; mHandler and the receiver drop their work while it is
	 * false.
	 */
	private boolean mActive = false;
	/**
	 * initAllData reloads only while this is false. It is cleared after each onResume, on a kline
	 * timeout message and on several network-status broadcasts.
	 */
	private boolean mIsInit = false;
	/**
	 * When set, onStop skips counting into m_numStop once and clears the flag.
	 */
	private boolean mLandscapeChange = false;
	private boolean mShowKline = true;
	private int m_numStart = 1; //启动计数
	private int m_numStop = 1; //暂停计数
	private boolean mIsStart = false;
	private Gson mGson = new Gson();
	
	/**
	 * Each flag lets the first successful timeline or kline response issue exactly one more
	 * request; the handler then sets it false and nothing in this class sets it back.
	 */
	private boolean timelinerequest = true;
	private boolean klinerequest = true;
	
	private PowerManager.WakeLock m_wakeLock = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_detail);
		
		initView();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			mIsStart = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setTradeTime() {	
		
    	// Restores the saved period, defaulting to "tl" (timeline). Any other stored value falls
    	// to the daily view, and both the "1day" case and the default write "1day" back.
    	String time = MarketInitUtils.getMarketInfo(getApplicationContext(), "config_period", "tl");
    	switch (time) {
		case "tl":
			mMarketGroup.check(R.id.timeline_radio);
			mPeriod = "1min";
			mIsTimeLine = true;
			mMACandlestickchart.setDayFormat(false);
			break;
			
		case "1day":
			mIsTimeLine = false;
			mMarketGroup.check(R.id.oneday_radio);
			mPeriod = "1day";
			mMACandlestickchart.setDayFormat(true);
			MarketInitUtils.saveMarketInfo(getApplicationContext(), "config_period", "1day");
			break;

		default:
			mIsTimeLine = false;
			mMarketGroup.check(R.id.oneday_radio);
			mPeriod = "1day";
			mMACandlestickchart.setDayFormat(true);
			MarketInitUtils.saveMarketInfo(getApplicationContext(), "config_period", "1day");
			break;
		}
    	// Attached after the initial check so that restoring the saved period does not itself fire
    	// a request on first display; a user change saves the new period and then reloads chart
    	// data for it.
    	mMarketGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.timeline_radio:
					MarketInitUtils.saveMarketInfo(getApplicationContext(), "config_period", "tl");
					mPeriod = "1min";
					mIsTimeLine = true;
					mMACandlestickchart.setDayFormat(false);
					break;
					
				case R.id.oneday_radio:
					MarketInitUtils.saveMarketInfo(getApplicationContext(), "config_period", "1day");
					mPeriod = "1day";
					mIsTimeLine = false;
					mMACandlestickchart.setDayFormat(true);
					break;
					
				default:
					break;
				}
				startRequest(mIsTimeLine);
				setProgressBarVisb(true);
				getKLine();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set before loading so the handler accepts the responses that follow.
		mActive = true;
		
		try {
			setTradeTime();
			// initAllData sets mIsInit true once it has started its requests; clearing it right
			// after means every return to this screen reloads everything.
			initAllData();
			mIsInit = false;
			// mIsStart is set in onStart, so m_numStart counts resumes that follow a start, not
			// resumes after a mere pause.
			if(mIsStart){
				mIsStart = false;
				m_numStart++;
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// A normal stop is counted in m_numStop; a stop flagged by mLandscapeChange is not counted
		// and only consumes the flag.
		if(!mLandscapeChange){
			try {
				m_numStop++;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}else{
			mLandscapeChange = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The receiver is registered in initView; a failure to unregister is printed, not
			// thrown.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		mClose.setVisibility(View.VISIBLE);
		
		try {
			mTitleString = getIntent().getStringExtra("market_title");
			mCode = getIntent().getStringExtra("market_code");
			// canChange decides whether the previous/next buttons are shown.
			mChange = getIntent().getBooleanExtra("canChange", false);
			mPosition = getIntent().getIntExtra("FIELD_LIST_POSITION", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTitle.setText(mTitleString);
		mTitleCode.setText(mCode);
		
		m_numStart = 1;
		m_numStop = 1;
		
		mDB = MenuActivity.getDatabaseInstance();
		if(!mChange){
			mToNext.setVisibility(View.GONE);
			mToLast.setVisibility(View.GONE);
		}else{
			mToNext.setVisibility(View.VISIBLE);
			mToLast.setVisibility(View.VISIBLE);
		}
		 
		IntentFilter filter = new IntentFilter();
		filter.addAction("bcast_net_status");
		// Highest priority so this receiver is placed first among receivers for the action.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, filter);
		
		operatingAnim = AnimationUtils.loadAnimation(MarketDetailActivity.this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		// Linear interpolator so the loading animation runs at a steady rate without easing.
		operatingAnim.setInterpolator(lin);
		
		initCandleStickChart();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Broadcasts are ignored while paused. Status 4 (also the value when the extra is
				// missing), 8 and 2 clear mIsInit so the next onResume reloads; 2 also reloads at
				// once, and 16 shows a disconnect toast.
				if (mActive) {
					String action = intent.getAction();
					if ("bcast_net_status".equals(action)) {
						int status = intent.getIntExtra(
								"field_net_status",
								4);
						if (4 == status) {
							mIsInit = false;
						} else if (status == 8) {
							mIsInit = false;
						}else if (status == 16) {
							MiscUtil.showDIYToast(MarketDetailActivity.this, R.string.string_network_disconnect);
						}else if (2 == status) {
							mIsInit = false;
							initAllData();
						}
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	
	private void initAllData() {
		try {
			if (!mIsInit) {
				// Clears cached candles and chart data first so results for another item or period
				// are not mixed in.
				ohlc.clear();
				mMACandlestickchart.clearData();
				
				getMarketCollection();
				
				startRequest(mIsTimeLine);
				getKLine();
				
				mIsInit = true;
				
				// Favourites are keyed as shortName + "_" + goodCode; for short name "AB" and code
				// "1001" the key is "AB_1001". The button offers removal when present, adding
				// otherwise.
				if (AppData.myChoose.containsKey(AppData.marketList.get(mPosition).getShortName() + "_" + AppData.marketList.get(mPosition).getGoodCode())) {
					mActionImg.setBackgroundResource(R.drawable.icon_market_cancel);
					mActionTv.setTextColor(getResources().getColor(R.color.color_grey));
					mActionTv.setText(getResources().getString(R.string.cancel_newplay));
				}else {
					mActionImg.setBackgroundResource(R.drawable.icon_market_add);
					mActionTv.setTextColor(getResources().getColor(R.color.color_blue));
					mActionTv.setText(getResources().getString(R.string.add_newplay));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getMarketCollection() {
		// Overview query for the current item, built from its exchange short name and mCode.
		String url = "https://quotes.example/api/ybk/get_collection_info?exchange_short_name=" + AppData.marketList.get(mPosition).getShortName() + "&code=" + mCode;
		VolleyUtil.getJsonObject(getApplicationContext(), url, mCollectionListener, mHandler );
	}
	
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				// Messages arriving after onPause are dropped, so a response that lands while
				// paused is lost until initAllData runs again on resume.
				if (!mActive) {
					return;
				}

				switch (msg.what) {
				case TIMELINE_GET_SUCCESS:
					setProgressBarVisb(false);
					try {
						// Rebuilds from scratch: each payload goes to the chart and its datetime
						// to times, unless already there, in which case ohlc.put overwrites the
						// older entry. times keeps arrival order, so once ohlc holds more than
						// MarketInitUtils.MaxNum entries the oldest key is evicted before the put;
						// with MaxNum = N the map holds at most N + 1 entries.
						List<KlinePayload> reqKLines = (List<KlinePayload>) msg.obj;
						ohlc.clear();
						times.clear();
						mMACandlestickchart.setTimeFlag(mIsTimeLine);
						mMACandlestickchart.clearData();
						mMACandlestickchart.setMaxDisplayNum(reqKLines.size());
										
						for (KlinePayload reqKline : reqKLines) {
							mMACandlestickchart.addData(reqKline);
							if (!times.contains(reqKline.getDatetime())) {	
								times.add(reqKline.getDatetime());
							}
							if (ohlc.size() > MarketInitUtils.MaxNum) {
								ohlc.remove(times.get(0));
								times.remove(0);
							}
							ohlc.put(reqKline.getDatetime(), reqKline);
							// Moving averages are recomputed after every added candle, so the
							// lines match the full ohlc once the loop ends.
							initMACandleStickLineData();
						}
						mMACandlestickchart.resetKline();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mMACandlestickchart.postInvalidate();
					
					if (timelinerequest) {
						startRequest(mIsTimeLine);
						timelinerequest = false;
					}
					break;
					
				case KLINE_GET_SUCCESS:
					setProgressBarVisb(false);
					
					try {
						// Same rebuild as the timeline case, but keyed by getDate instead of
						// getDatetime.
						List<KlinePayload> reqKLines = (List<KlinePayload>) msg.obj;
						ohlc.clear();
						times.clear();
						mMACandlestickchart.setTimeFlag(mIsTimeLine);
						mMACandlestickchart.clearData();
						mMACandlestickchart.setMaxDisplayNum(reqKLines.size());
						
						for (KlinePayload reqKline : reqKLines) {
							mMACandlestickchart.addData(reqKline);
							if (!times.contains(reqKline.getDate())) {
								times.add(reqKline.getDate());
							}
							if (ohlc.size() > MarketInitUtils.MaxNum) {
								ohlc.remove(times.get(0));
								times.remove(0);
							}
							ohlc.put(reqKline.getDate(), reqKline);
							initMACandleStickLineData();
						}
						mMACandlestickchart.resetKline();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mMACandlestickchart.postInvalidate();
					
					if (klinerequest) {
						startRequest(mIsTimeLine);
						klinerequest = false;
					}
					break;
					
				case OVERVIEW_GET_SUCCESS:
					MarketOverview overData = (MarketOverview) msg.obj;
					// Red for a change rate of zero or above, green only when negative; e.g. -0.5
					// gives green, 0 gives red.
					int color = getResources().getColor(R.color.color_price_red);
					if (overData.getData().getChangeRate() < 0) {
						color = getResources().getColor(R.color.color_price_green);
					}
					mPriceText.setTextColor(color);
					mRf.setTextColor(color);
					mRfText.setTextColor(color);
					mPriceText.setText(MiscUtil.roundFormat(overData.getData().getCurrentPrice(), 2));
					// The absolute change text comes from MiscUtil.getOrignNum using price and
					// rate; the rate itself is shown rounded to 2 places with a percent sign.
					mRfText.setText(MiscUtil.getOrignNum(overData.getData().getCurrentPrice(), overData.getData().getChangeRate()));
					mRf.setText(MiscUtil.roundFormat(overData.getData().getChangeRate(), 2)+"%");
					mTodayOpen.setText(MiscUtil.roundFormat(overData.getData().getOpenPrice(), 2));
					mTodayTotal.setText(MiscUtil.getHugeNum(overData.getData().getTotalMoney()));
					mHighPrice.setText(MiscUtil.roundFormat(overData.getData().getHighPrice(), 2));
					mLowPrice.setText(MiscUtil.roundFormat(overData.getData().getLowPrice(), 2));
					mTodayVolume.setText(MiscUtil.getHugeNum(overData.getData().getTotalAmount()));
					break;
					
				case SEND_REFREASH:
					mMACandlestickchart.postInvalidate();
					break;

				// On a kline timeout, clearing mIsInit lets the next resume or network broadcast
				// retry the full load.
				case ConfigConstant.KLINE_SERVER_TIMEOUT: // 请求超时
					setProgressBarVisb(false);
					mIsInit = false;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Message codes for mHandler; timeout codes from ConfigConstant go through the same switch.
	 */
	protected static final int SEND_REFREASH = 0;
	public static final int TIMELINE_GET_SUCCESS = 4;
	private static final int KLINE_GET_SUCCESS = 2;
	private static final int OVERVIEW_GET_SUCCESS = 3;
	
	public void getKLine(){
	}
	
	/**
	 * Asks the handler to redraw the chart on the main thread via SEND_REFREASH.
	 */
	Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {		
			mHandler.sendEmptyMessage(SEND_REFREASH);
		}
	};
	
	/**行情数据*/
	Map<Long, KlinePayload> ohlc = new TreeMap<Long, KlinePayload>();
	/**时间点集合*/
	private List<Long> times = new ArrayList<Long>();
	
	/**
	 * Builds both line sets from ohlc. The price panel gets MA60 alone (yellow, via initTimeMA) in
	 * timeline mode, or MA60 green, MA10 white and MA30 yellow (via initMA) in daily mode; the
	 * lower panel always gets MA5 and MA10 from initCountMA. Each divider equals its period.
	 */
	private void initMACandleStickLineData() {
		try {
			List<LineEntity> lineData = new ArrayList<LineEntity>();
			LineEntity MA60 = new LineEntity();
			MA60.setTitle("MA60");
			if (mIsTimeLine) {
				MA60.setLineColor(Color.YELLOW);
			}else {
				MA60.setLineColor(Color.GREEN);
			}
			if (mIsTimeLine) {
				MA60.setLineData(MarketInitUtils.initTimeMA(ohlc, 60));//ma60
				MA60.setDivider(60);
				lineData.add(MA60);
			}else {
				MA60.setLineData(MarketInitUtils.initMA(ohlc, 60));//ma60
				MA60.setDivider(60);
				lineData.add(MA60);
			}
			
			if (!mIsTimeLine) {
					LineEntity MA10 = new LineEntity();
					MA10.setTitle("MA10");
					MA10.setLineColor(Color.WHITE);
					MA10.setLineData(MarketInitUtils.initMA(ohlc, 10));//ma10
					MA10.setDivider(10);
					lineData.add(MA10);
					
					LineEntity MA30 = new LineEntity();
					MA30.setTitle("MA30");
					MA30.setLineColor(Color.YELLOW);
					MA30.setLineData(MarketInitUtils.initMA(ohlc, 30));//ma30
					MA30.setDivider(30);
					lineData.add(MA30);
			}
			
			List<LineEntity> countLineData = new ArrayList<LineEntity>();
			
			LineEntity MA5 = new LineEntity();
			MA5.setTitle("MA5");
			MA5.setLineColor(Color.WHITE);
			MA5.setLineData(MarketInitUtils.initCountMA(ohlc, 5));//ma5
			MA5.setDivider(5);
			countLineData.add(MA5);
			
			LineEntity MA10 = new LineEntity();
			MA10.setTitle("MA10");
			MA10.setLineColor(Color.YELLOW);
			MA10.setLineData(MarketInitUtils.initCountMA(ohlc, 10));//ma10
			MA10.setDivider(10);
			countLineData.add(MA10);
			
			mMACandlestickchart.setLineData(lineData);
			mMACandlestickchart.setCountLineData(countLineData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	private void initCandleStickChart() {
		if (mMACandlestickchart != null) {
			mMACandlestickchart.setDisplayAxisTitle(true);
			// Initial display: 48 candles per screen and 48 grid lines, with a starting price
			// range of 3000 to 4000.
			mMACandlestickchart.setMaxCandleSticksNum(48);// 一屏显示数量,K线数量
			mMACandlestickchart.setLatitudeNum(48);// 网格线数量
			mMACandlestickchart.setMaxPrice(4000.0F);// 最大值
			mMACandlestickchart.setMinPrice(3000.0F);// 最小值
			mMACandlestickchart.setDragChart(true);
			// Registers this activity as the ITouchEventResponse that receives the chart's
			// callbacks.
			mMACandlestickchart.setContext(MarketDetailActivity.this, this);
			mMACandlestickchart.setJump(true);
			mMACandlestickchart.setCanTouchChange(true);
			mMACandlestickchart.setSymbolId("btccny");
			mMACandlestickchart.setLandscape(false);
			mMACandlestickchart.setDrawTarget(false);
		}
	}
	
	/**
	 * Null responses are ignored; a Gson parse failure is printed and posts nothing, so the
	 * overview text keeps its previous values.
	 */
	Response.Listener<JSONObject> mCollectionListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					MarketOverview overData = mGson.fromJson(response.toString(), MarketOverview.class);
					Message msg = mHandler.obtainMessage();
					msg.what = OVERVIEW_GET_SUCCESS;
					msg.obj = overData;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Posts only the payload list from klineData.getData(); the handler's cast to
	 * List<KlinePayload> relies on that type.
	 */
	Response.Listener<JSONObject> mMarketTimelineListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					KlineData klineData = mGson.fromJson(response.toString(), KlineData.class);
					Message msg = mHandler.obtainMessage();
					msg.what = TIMELINE_GET_SUCCESS;
					msg.obj = klineData.getData();
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Same as the timeline listener but tagged KLINE_GET_SUCCESS, so the handler keys candles by
	 * date.
	 */
	Response.Listener<JSONObject> mMarketKlineListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					KlineData klineData = mGson.fromJson(response.toString(), KlineData.class);
					Message msg = mHandler.obtainMessage();
					msg.what = KLINE_GET_SUCCESS;
					msg.obj = klineData.getData();
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	@Override
	public void landscapeChange(boolean change) {
		
		
	}

	@Override
	public void onTouchMove() {
		
	}

	/**
	 * Passes the current item, its list position and the current candle count on, so the landscape
	 * screen can show the same item and zoom.
	 */
	public void changeLandscape(View v) {
		Intent intent = new Intent(getApplicationContext(), MarketInfoLandscapeActivity.class);
		intent.putExtra("market_title", mTitleString);
		intent.putExtra("market_name", AppData.marketList.get(mPosition).getShortName());
		intent.putExtra("market_code", mCode);
		intent.putExtra("canChange", mChange);
		intent.putExtra("FIELD_LIST_POSITION", mPosition);
		intent.putExtra("maxCandleSticksNum", mMACandlestickchart.getMaxCandleSticksNum());
		startActivity(intent);
	}
	
	/**
	 * Wraps to the first item past the end; with 5 items, position 4 goes to 0.
	 */
	public void toNext(View v) {
		if (mPosition == AppData.marketList.size() - 1) {
			mPosition = 0;
		}else {
			mPosition = mPosition + 1;
		}
		
		refreshAllData();
	
	}
	
	
	/**
	 * Wraps to the last item from the start; with 5 items, position 0 goes to 4.
	 */
	public void toLast(View v) {
		if (mPosition == 0) {
			mPosition = AppData.marketList.size() - 1;
		}else {
			mPosition = mPosition - 1;
		}
		
		refreshAllData();
	}
	
	/**
	 * Updates the favourite button, code and title for the new mPosition, then requests the
	 * overview and the chart data for the current period; the old candles are replaced when the
	 * success message arrives.
	 */
	private void refreshAllData() {
		if (AppData.myChoose.containsKey(AppData.marketList.get(mPosition).getShortName() + "_" + AppData.marketList.get(mPosition).getGoodCode())) {
			mActionImg.setBackgroundResource(R.drawable.icon_market_cancel);
			mActionTv.setTextColor(getResources().getColor(R.color.color_grey));
			mActionTv.setText(getResources().getString(R.string.cancel_newplay));
		}else {
			mActionImg.setBackgroundResource(R.drawable.icon_market_add);
			mActionTv.setTextColor(getResources().getColor(R.color.color_blue));
			mActionTv.setText(getResources().getString(R.string.add_newplay));
		}
		// mCode must change before the requests below, since both URLs are built from it.
		mCode = AppData.marketList.get(mPosition).getGoodCode();
		mTitleString = AppData.marketList.get(mPosition).getGoodName();
		mTitle.setText(mTitleString);
		mTitleCode.setText(mCode);
		
		getMarketCollection();
		
		startRequest(mIsTimeLine);
	}
	
	/**
	 * Each of these runnables only posts a timeout code to mHandler, which decides what to do with
	 * it.
	 */
	Runnable mDetailRunnable = new Runnable() {		
		@Override
		public void run() {
			mHandler.sendEmptyMessage(ConfigConstant.DETAIL_SERVER_TIMEOUT);
		}
	};

	Runnable mLastKlineRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(ConfigConstant.LASTKLINE_SERVER_TIMEOUT);
		}
	};
	
	/**
	 * Posts KLINE_SERVER_TIMEOUT, whose handler case hides progress and clears mIsInit.
	 */
	Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {

			mHandler.sendEmptyMessage(ConfigConstant.KLINE_SERVER_TIMEOUT);
		}
	};
	
	private void setProgressBarVisb(final boolean isShow) {
	}
	
	public void newAction(View v) {
		try {
			SearchExchange searchExchange = new SearchExchange();
			searchExchange.setShortName(AppData.marketList.get(mPosition).getShortName());
			searchExchange.setGoodCode(AppData.marketList.get(mPosition).getGoodCode());
			searchExchange.setGoodName(AppData.marketList.get(mPosition).getGoodName());
			searchExchange.setExchangeName(AppData.marketList.get(mPosition).getExchangeName());
			// modifyMyChoose toggles the current item in AppData.myChoose and returns true when it
			// is now a favourite, false when it was removed; the button then shows the opposite
			// action.
			boolean added = MiscUtil.modifyMyChoose(AppData.myChoose, searchExchange);
			if (added) {
				mActionTv.setTextColor(getResources().getColor(R.color.color_grey));
				mActionImg.setBackgroundResource(R.drawable.icon_market_cancel);
				mActionTv.setText(getResources().getString(R.string.cancel_newplay));
			}else {
				mActionTv.setTextColor(getResources().getColor(R.color.color_blue));
				mActionImg.setBackgroundResource(R.drawable.icon_market_add);
				mActionTv.setText(getResources().getString(R.string.add_newplay));
			}	
			
			// Persists the whole favourites list as one string under user_config/field_my_exchange
			// after every toggle.
			ConfigPreferences.saveConfigKeyInfo(getApplicationContext(), "user_config", "field_my_exchange", MiscUtil.exchangeListToString(MiscUtil.getListFromChoose(AppData.myChoose)));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void userClose(View v) {
		finish();
	}

	/**
	 * Chooses the timeline or kline endpoint and the matching listener by isTimeline; both URLs
	 * use the current item's short name and mCode, so mPosition and mCode must agree beforehand.
	 */
	protected void startRequest(boolean isTimeline) {
		try {
			setProgressBarVisb(true);
			if (isTimeline) {
				String url = "https://quotes.example/api/ybk/query_timeline?exchange_short_name=" + AppData.marketList.get(mPosition).getShortName() + "&code=" + mCode;
				VolleyUtil.getJsonObject(this, url, mMarketTimelineListener, mHandler);
			}else {
				String url = "https://quotes.example/api/ybk/query_kline?exchange_short_name=" + AppData.marketList.get(mPosition).getShortName() + "&code=" + mCode;
				VolleyUtil.getJsonObject(this, url, mMarketKlineListener, mHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		
	}

}
