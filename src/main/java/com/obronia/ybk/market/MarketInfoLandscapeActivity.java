/*
 * Shows a landscape quote screen for one entry of AppData.marketList: a candlestick or timeline
 * chart with moving-average lines, plus the current price and change. The launching Intent
 * supplies the code, title, list position and bar count. Volley listeners parse each JSON response
 * with Gson and post a Message to mHandler, which rebuilds ohlc, times and the chart on the main
 * thread. The period radio group chooses timeline or daily K-line, saves that choice under
 * "config_period", and startRequest picks the endpoint from isTimeLine. Every request reads the
 * exchange short name from marketList at mPosition, so mPosition must index that list.
 */
package com.obronia.ybk.market;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.obronia.ybk.AppData;
import com.obronia.ybk.BaseActivity;
import com.obronia.ybk.MenuActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.KlineData;
import com.obronia.ybk.entity.KlinePayload;
import com.obronia.ybk.entity.LineEntity;
import com.obronia.ybk.entity.MarketOverview;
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

/**
 * Suppresses the lint warning raised by mHandler, an anonymous Handler subclass that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MarketInfoLandscapeActivity extends BaseActivity implements ITouchEventResponse {
	/**
	 * 请求刷新数据
	 */
	protected static final int SEND_REFREASH = 0;
	/**
	 * These three "what" codes are posted by the listeners below and must stay distinct from 202
	 * and the ConfigConstant codes handled in the same switch.
	 */
	private static final int KLINE_GET_SUCCESS = 2;
	public static final int TIMELINE_GET_SUCCESS = 4;
	/**
	 * A single Gson instance is shared by the overview, timeline and K-line listeners.
	 */
	private Gson mGson = new Gson();
	@ViewInject(id = R.id.candlestickchart_land)
	private MACandleStickChart mCandlestickchart;
	
	/**
	 * Holds the keys put into ohlc in arrival order, so times.get(0) is the oldest key to evict
	 * once ohlc grows past MarketInitUtils.MaxNum.
	 */
	private List<Long> times = new ArrayList<Long>();
	/**
	 * TreeMap keyed by date or datetime, so MarketInitUtils iterates the bars in ascending time
	 * order when computing averages.
	 */
	Map<Long, KlinePayload> ohlc = new TreeMap<Long, KlinePayload>();
	@ViewInject(id = R.id.market_radio_group)
	private RadioGroup mTradeTimeGroup;
	@ViewInject(id = R.id.land_trade_main_group)
	RadioGroup mTradeMainGroup;
	@ViewInject(id = R.id.land_trade_second_group)
	RadioGroup mTradeSecondGroup;
	@ViewInject(id = R.id.title_bar_text)
	TextView mTitle;
	@ViewInject(id = R.id.title_text)
	TextView mTitleCode;
	private static final int OVERVIEW_GET_SUCCESS = 3;
	private String mCode;
	private String mTitleString;
	DatabaseAdapter db;
	@ViewInject(id = R.id.trade_price_text)
	TextView mPriceText;
	@ViewInject(id = R.id.the_rise_and_fall)
	TextView mRf;
	@ViewInject(id = R.id.the_rise_and_fall_text)
	TextView mRfText;
	/**
	 * Selects the endpoint, the key used in ohlc (getDatetime or getDate) and which set of MA
	 * lines is built.
	 */
	private boolean isTimeLine = false;
	/**
	 * True only between onResume and onPause; the network receiver ignores broadcasts while it is
	 * false.
	 */
	private boolean mActive = false;
	private int maxNum;

	private Animation operatingAnim;

	
	private String period;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_info_landscape);
		mTitleString = getIntent().getStringExtra("market_title");
		mCode = getIntent().getStringExtra("market_code");
		mChange = getIntent().getBooleanExtra("canChange", false);
		// Falls back to -1 when the extra is absent; toNext, toLast and every request read this
		// position.
		mPosition = getIntent().getIntExtra("FIELD_LIST_POSITION", -1);
		IntentFilter filter = new IntentFilter();
		filter.addAction("bcast_net_status");
		// Maximum priority puts this receiver first when the broadcast is delivered in order; it
		// is unregistered in onDestroy.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, filter);
		db = MenuActivity.getDatabaseInstance();
		// Defaults to 48 bars; initCandleStickChart passes the value to setMaxCandleSticksNum.
		maxNum = getIntent().getIntExtra("maxCandleSticksNum", 48);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
		// A linear interpolator makes the loading animation advance at a constant rate.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// Runs setTradeTime, which sets isTimeLine from the saved period before onResume issues
		// the first request.
		initData();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Resetting isInit lets initAllData configure the chart again on every start.
			isInit = false;
			initAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mActive = true;
		try {
			// Each time the screen becomes visible, both the chart data and the price overview are
			// fetched again.
			startRequest(isTimeLine);
			getMarketCollection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@ViewInject(id = R.id.market_to_next, click="toNext")
	LinearLayout mToNext;
	@ViewInject(id = R.id.market_to_last, click="toLast")
	LinearLayout mToLast;
	@ViewInject(id = R.id.market_land_close, click="landClose")
	ImageView mMarketLandClose;
	private int mPosition;
	private boolean mChange;
	/**
	 * Moves forward and wraps around: with 5 entries, position 4 goes to 0.
	 */
	public void toNext(View v){
		if (mPosition == AppData.marketList.size() - 1) {
			mPosition = 0;
		} else {
			mPosition++;
		}
		refreshAllData();
	}
	/**
	 * Moves backward and wraps around: position 0 goes to size() - 1, which is 4 for a 5-entry
	 * list.
	 */
	public void toLast(View v){
		if (mPosition == 0) {
			mPosition = AppData.marketList.size() - 1;
		} else {
			mPosition--;
		}
		refreshAllData();
	}
	/**
	 * Copies the code and name of the newly selected entry, then refetches the overview and the
	 * chart data for the current period.
	 */
	private void refreshAllData(){
		mCode = AppData.marketList.get(mPosition).getGoodCode();
		mTitleString = AppData.marketList.get(mPosition).getGoodName();
		mTitle.setText(mTitleString);
		mTitleCode.setText(mCode);
		getMarketCollection();
		
		startRequest(isTimeLine);
	}

	/**
	 * The response goes to mCollectionListener, which posts OVERVIEW_GET_SUCCESS to mHandler.
	 */
	private void getMarketCollection() {
		String url = "https://quotes.example/api/get_collection_info?exchange_short_name="
				+ AppData.marketList.get(mPosition).getShortName() + "&code=" + mCode;
		VolleyUtil.getJsonObject(getApplicationContext(), url, mCollectionListener, mHandler);
	}
	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
	}

	/**
	 * 初始化所有数据
	 */
	protected void initAllData() {
		// Chart setup runs only while isInit is false.
		if (!isInit) {
			initCandleStickChart();
			getKLine();
		}
	}

	private void setProgressBarVisable(boolean b) {

	}

	/**
	 * Builds the price MA lines and the volume MA lines from the current contents of ohlc and
	 * hands both lists to the chart. Timeline mode gets a single yellow MA60 from initTimeMA.
	 * K-line mode gets a green MA60, a white MA10 and a yellow MA30 from initMA. Volume always
	 * gets MA5 and MA10 from initCountMA. Each line's divider equals its period.
	 */
	private void initMACandleStickLineData() {
		// 价格均线
		List<LineEntity> lines = new ArrayList<LineEntity>();
		LineEntity MA60 = new LineEntity();
		MA60.setTitle("MA60");
		if (isTimeLine) {
			MA60.setLineColor(Color.YELLOW);
		} else {
			MA60.setLineColor(Color.GREEN);
		}
		if (isTimeLine) {
			MA60.setLineData(MarketInitUtils.initTimeMA(ohlc, 60));
			MA60.setDivider(60);
			lines.add(MA60);
		} else {
			MA60.setLineData(MarketInitUtils.initMA(ohlc, 60));
			MA60.setDivider(60);
			lines.add(MA60);
		}
		if (!isTimeLine) {
			LineEntity MA10 = new LineEntity();
			MA10.setTitle("MA10");
			MA10.setLineColor(Color.WHITE);
			MA10.setLineData(MarketInitUtils.initMA(ohlc, 10));
			MA10.setDivider(10);
			lines.add(MA10);

			LineEntity MA30 = new LineEntity();
			MA30.setTitle("MA30");
			MA30.setLineColor(Color.YELLOW);
			MA30.setLineData(MarketInitUtils.initMA(ohlc, 30));
			MA30.setDivider(30);
			lines.add(MA30);

		}
		// 设置 量 均线
		List<LineEntity> countLineData = new ArrayList<LineEntity>();
		LineEntity MA5 = new LineEntity();
		MA5.setTitle("MA5");
		MA5.setLineColor(Color.WHITE);
		MA5.setLineData(MarketInitUtils.initCountMA(ohlc, 5));
		MA5.setDivider(5);
		countLineData.add(MA5);

		LineEntity MA10 = new LineEntity();
		MA10.setTitle("MA10");
		MA10.setLineColor(Color.YELLOW);
		MA10.setLineData(MarketInitUtils.initCountMA(ohlc, 10));
		MA10.setDivider(10);
		countLineData.add(MA10);

		mCandlestickchart.setLineData(lines);
		mCandlestickchart.setCountLineData(countLineData);

	}

	public void getKLine() {

	}

	/**
	 * 请求分时或K线数据
	 */
	private void startRequest(final boolean isTimeLine) {
		try {
			setProgressBarVisable(true);
			if (isTimeLine) {
				String url = "https://quotes.example/api/query_timeline?exchange_short_name="
						+ AppData.marketList.get(mPosition).getShortName() + "&code=" + mCode;
				VolleyUtil.getJsonObject(MarketInfoLandscapeActivity.this, url, mMarketTimelineListener, mHandler);
			} else {
				// 请求历史数据
				String url = "https://quotes.example/api/query_kline?exchange_short_name="
						+ AppData.marketList.get(mPosition).getShortName() + "&code=" + mCode;
				VolleyUtil.getJsonObject(MarketInfoLandscapeActivity.this, url, mMarketKlineListener, mHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化K线图表
	 */
	private void initCandleStickChart() {
		if (mCandlestickchart != null) {
			mCandlestickchart.setDisplayAxisTitle(true);
			mCandlestickchart.setMaxCandleSticksNum(maxNum);
			mCandlestickchart.setLatitudeNum(48);
			mCandlestickchart.setLongtitudeNum(12);
			mCandlestickchart.setMaxPrice(4000f);
			mCandlestickchart.setMinPrice(3000f);
			mCandlestickchart.setDragChart(true);
			mCandlestickchart.setCanTouchChange(true);
			mCandlestickchart.setContext(this, this);
			mCandlestickchart.setJump(false);
			mCandlestickchart.setLandscape(true);
		}
	}

	/**
	 * 设置数据
	 */
	private void initData() {
		mTitleCode.setText(mCode);
		mTitle.setText(mTitleString);
		// The previous and next buttons are shown only when the launcher passed canChange as true.
		if(!mChange){
			mToNext.setVisibility(View.GONE);
			mToLast.setVisibility(View.GONE);
		}else {
			mToNext.setVisibility(View.VISIBLE);
			mToLast.setVisibility(View.VISIBLE);
		}
		setTradeTime();

	}

	/**
	 * 处理指标和时间切换事件
	 */
	private void setTradeTime() {
		// These defaults are checked before the listeners are attached, so they do not trigger a
		// listener.
		mTradeMainGroup.check(R.id.MA_radio);
		mTradeSecondGroup.check(R.id.macd_radio);
		mTradeMainGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// MA shows the price MA and volume MA, BOLL replaces the price MA with Bollinger
				// bands, and close hides all three overlays.
				switch (checkedId) {
				case R.id.MA_radio:
					if (mCandlestickchart != null) {
						mCandlestickchart.setBOLL(false);
						mCandlestickchart.setCountMA(true);
						mCandlestickchart.setMA(true);
						mCandlestickchart.postInvalidate();
					}
					break;
				case R.id.BOLL_radio:
					if (mCandlestickchart != null) {
						mCandlestickchart.setBOLL(true);
						mCandlestickchart.setCountMA(true);
						mCandlestickchart.setMA(false);
						mCandlestickchart.postInvalidate();
					}
					break;
				case R.id.main_close_radio:
					if (mCandlestickchart != null) {
						mCandlestickchart.setBOLL(false);
						mCandlestickchart.setCountMA(false);
						mCandlestickchart.setMA(false);
						mCandlestickchart.postInvalidate();
					}
					break;
				default:
					break;
				}

			}
		});
		mTradeSecondGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Indicator targets 1 to 4 stand for MACD, KDJ, RSI and WR; close stops drawing
				// the indicator.
				switch (checkedId) {
				case R.id.macd_radio:
					if (mCandlestickchart != null) {
						mCandlestickchart.setChooseTarget(1);
						mCandlestickchart.setDrawTarget(true);
					}
					break;
				case R.id.kdj_radio:
					if (mCandlestickchart != null) {
						mCandlestickchart.setChooseTarget(2);
						mCandlestickchart.setDrawTarget(true);
					}
					break;
				case R.id.rsi_radio:
					if (mCandlestickchart != null) {
						mCandlestickchart.setChooseTarget(3);
						mCandlestickchart.setDrawTarget(true);
					}
					break;
				case R.id.wr_radio:
					if (mCandlestickchart != null) {
						mCandlestickchart.setChooseTarget(4);
						mCandlestickchart.setDrawTarget(true);
					}
					break;
				case R.id.second_close_radio:
					if (mCandlestickchart != null) {
						mCandlestickchart.setDrawTarget(false);
					}
					break;
				default:
					break;
				}
				// The chart is redrawn after every change, including an unmatched id.
				mCandlestickchart.postInvalidate();
			}
		});

		// The stored period defaults to "tl". Both "tl" and any unknown value select the timeline
		// with period "1min". "1day" keeps period as "1day" and turns on day formatting. No
		// request is sent from here; onResume sends the first one.
		String time = MarketInitUtils.getMarketInfo(getApplicationContext(), "config_period", "tl");
		period = time;
		switch (time) {
		case "tl":
			mTradeTimeGroup.check(R.id.timeline_radio);
			period = "1min";
			isTimeLine = true;
			break;
		case "1day":
			mTradeTimeGroup.check(R.id.oneday_radio);
			mCandlestickchart.setDayFormat(true);
			break;
		default:
			mTradeTimeGroup.check(R.id.timeline_radio);
			period = "1min";
			isTimeLine = true;
			break;
		}

		mTradeTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Saves the choice so the next launch opens on the same period.
				switch (checkedId) {
				case R.id.timeline_radio:
					MarketInitUtils.saveMarketInfo(getApplicationContext(), "config_period", "tl");
					// 分时线
					period = "1min";
					isTimeLine = true;
					mCandlestickchart.setDayFormat(false);
					break;
				case R.id.oneday_radio:
					MarketInitUtils.saveMarketInfo(getApplicationContext(), "config_period", "1day");
					// 按天
					period = "1day";
					isTimeLine = false;
					mCandlestickchart.setDayFormat(true);
					break;
				default:
					break;
				}
				// Runs for every change, including an unmatched id, in which case isTimeLine is
				// unchanged.
				startRequest(isTimeLine);
				getKLine();
			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Clears the chart data before finishing. Returning true consumes every key-up, so default
		// onKeyUp handling never runs for any key.
		if (KeyEvent.ACTION_UP == event.getAction() && keyCode == KeyEvent.KEYCODE_BACK) {
			ohlc.clear();
			mCandlestickchart.clearData();
			finish();
		}
		return true;
	}
	
	/**
	 * Clearing is wrapped in try so that finish() still runs if clearing throws.
	 */
	public void landClose(View v){
		try {
			ohlc.clear();
			mCandlestickchart.clearData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the exception is caught and printed.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread and may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case KLINE_GET_SUCCESS:
				setProgressBarVisable(false);

				try {
					// Replaces all chart data with the new K-line list, keyed in ohlc by getDate.
					List<KlinePayload> reqKLines = ((List<KlinePayload>)msg.obj);
					ohlc.clear();
					times.clear();
					mCandlestickchart.setTimeFlag(isTimeLine);
					mCandlestickchart.clearData();
					mCandlestickchart.setMaxDisplayNum(reqKLines.size());
					for (final KlinePayload t : reqKLines) {
						mCandlestickchart.addData(t);
						// A duplicate date is not added to times again, and the put below replaces
						// the earlier bar in ohlc.
						if (!times.contains(t.getDate())) {
							times.add(t.getDate());
						}
						// Eviction happens before the put. If MaxNum were 3, the fifth bar finds 4
						// entries, drops the oldest and then puts, so ohlc holds at most MaxNum +
						// 1 entries.
						if (ohlc.size() > MarketInitUtils.MaxNum) {
							ohlc.remove(times.get(0));
							times.remove(0);
						}
						ohlc.put(t.getDate(), t);
						// Lines are rebuilt after each put, so the final lines cover the whole
						// trimmed ohlc.
						initMACandleStickLineData();
					}
					mCandlestickchart.resetKline();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				mCandlestickchart.postInvalidate();

				// klinerequest starts true, so the first K-line success sends exactly one
				// follow-up request and then clears the flag.
				if (klinerequest) {
					startRequest(isTimeLine);
					klinerequest = false;
				}
				break;
			case TIMELINE_GET_SUCCESS:
				try {
					// Same rebuild as the K-line case, but keyed by getDatetime.
					List<KlinePayload> reqKLines = ((List<KlinePayload>) msg.obj);
					ohlc.clear();
					times.clear();
					mCandlestickchart.setTimeFlag(isTimeLine);
					mCandlestickchart.clearData();
					mCandlestickchart.setMaxDisplayNum(reqKLines.size());
					for (final KlinePayload t : reqKLines) {
						mCandlestickchart.addData(t);
						if (!times.contains(t.getDatetime())) {
							times.add(t.getDatetime());
						}
						if (ohlc.size() > MarketInitUtils.MaxNum) {
							ohlc.remove(times.get(0));
							times.remove(0);
						}
						ohlc.put(t.getDatetime(), t);
						initMACandleStickLineData();
					}
					mCandlestickchart.resetKline();
				} catch (final Exception e) {
					e.printStackTrace();
				}
				mCandlestickchart.postInvalidate();
				// Has its own one-shot flag, independent of klinerequest.
				if (timelinerequest) {
					startRequest(isTimeLine);
					timelinerequest = false;
				}
				break;
			case 202:
				setProgressBarVisable(false);
				break;
			// Posted by mTimerRunnable; it clears isInit so initAllData runs chart setup again.
			case ConfigConstant.KLINE_SERVER_TIMEOUT:
				// 定时刷新
				setProgressBarVisable(false);
				isInit = false;
				initAllData();
				break;
			case OVERVIEW_GET_SUCCESS:
					MarketOverview overview = (MarketOverview) msg.obj;
					// Red is used for a change rate of zero or more and green for a negative one,
					// on all three text views.
					int color = getResources().getColor(R.color.color_price_red);
					if (overview.getData().getChangeRate() < 0) {
						color = getResources().getColor(R.color.color_price_green);
					}
					mPriceText.setTextColor(color);
					mRf.setTextColor(color);
					mRfText.setTextColor(color);
					mPriceText.setText(MiscUtil.roundFormat(overview.getData().getCurrentPrice(), 2));
					// Shows current minus open price passed to roundFormat with 2 places; for
					// example, a current price of 12.5 and an open of 12.0 pass 0.5.
					mRfText.setText(MiscUtil.roundFormat(overview.getData().getCurrentPrice() - overview.getData().getOpenPrice(), 2));
					mRf.setText(MiscUtil.roundFormat(overview.getData().getChangeRate(), 2) + "%");
				break;
			case ConfigConstant.LOCAL_LOAD_COMPLETED:
				try {
					List<KlinePayload> klines = (List<KlinePayload>) msg.obj;
					// Acts only on a non-empty list. Bars are keyed by getDate in either mode, the
					// bar limit is fixed at 48, and the MA lines are built once after the loop.
					if (klines != null && klines.size() > 0) {
						ohlc.clear();
						mCandlestickchart.clearData();
						mCandlestickchart.setMaxCandleSticksNum(48);
						if (klines != null && klines.size() > 0) {
							if (isTimeLine) {
								mCandlestickchart.setTimeLineFlag(true);
							} else {
								mCandlestickchart.setTimeLineFlag(false);
							}
							mCandlestickchart.setMaxDisplayNum(klines.size());
							for (final KlinePayload t : klines) {
								mCandlestickchart.addData(t);
								if (!times.contains(t.getDate())) {
									times.add(t.getDate());
								}
								if (ohlc.size() > MarketInitUtils.MaxNum) {
									ohlc.remove(times.get(0));
									times.remove(0);
								}
								ohlc.put(t.getDate(), t);
							}
							initMACandleStickLineData();
							mCandlestickchart.resetKline();
						}
					}

				} catch (final Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};

	Runnable mRefreshRunnable = new Runnable() {
		public void run() {
			mHandler.sendEmptyMessage(SEND_REFREASH);
		}
	};
	/**
	 * Null responses are dropped. A parse failure is printed and no message is posted, so the
	 * views keep their previous values.
	 */
	Response.Listener<JSONObject> mCollectionListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					MarketOverview data = mGson.fromJson(response.toString(), MarketOverview.class);
					Message msg = mHandler.obtainMessage();
					msg.what = OVERVIEW_GET_SUCCESS;
					msg.obj = data;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A missing status extra counts as 4, which reruns chart setup; 16 shows the
			// disconnect toast. Both apply only while mActive is true.
			int code = intent.getIntExtra("field_net_status", 4);
			try {
				if (mActive) {
					switch (code) {
					case 4:
						initAllData();
						break;
					case 16:
						// 网络断开
						DisplayToast(R.string.string_network_disconnect);
						break;
					default:
						break;
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	public void DisplayToast(String text) {
		MiscUtil.showDIYToast(this, text);
	}

	public void DisplayToast(int resId) {
		MiscUtil.showDIYToast(this, resId);
	}

	@Override
	public void onTouchMove() {

	}

	@Override
	public void landscapeChange(boolean isTurn) {

	}

	boolean isInit = false;
	/**
	 * One-shot flags consumed by the first successful timeline and K-line responses in mHandler.
	 */
	private boolean timelinerequest = true;
	private boolean klinerequest = true;

	/**
	 * Posts KLINE_SERVER_TIMEOUT, whose handler reruns initAllData.
	 */
	Runnable mTimerRunnable = new Runnable() {
		public void run() {
			mHandler.sendEmptyMessage(ConfigConstant.KLINE_SERVER_TIMEOUT);
		}
	};
	/**
	 * Passes the parsed data list as msg.obj, which mHandler casts to List<KlinePayload>.
	 */
	Response.Listener<JSONObject> mMarketTimelineListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					KlineData data = mGson.fromJson(response.toString(), KlineData.class);
					Message msg = mHandler.obtainMessage();
					msg.what = TIMELINE_GET_SUCCESS;
					msg.obj = data.getData();
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Same parsing as the timeline listener, but tagged KLINE_GET_SUCCESS, so the handler keys the
	 * bars by getDate.
	 */
	Response.Listener<JSONObject> mMarketKlineListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					KlineData data = mGson.fromJson(response.toString(), KlineData.class);
					Message msg = mHandler.obtainMessage();
					msg.what = KLINE_GET_SUCCESS;
					msg.obj = data.getData();
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
