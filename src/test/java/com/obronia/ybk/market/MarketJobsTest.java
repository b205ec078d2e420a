/*
 * Exercises the market screens against Backend: the exchange list on the menu's market tab, search
 * with favourite marking, the sortable paged ranking, the goods detail with quote and chart, and
 * the landscape chart. The helpers open each screen the way a user would (marketTab first, then
 * search, ranking or detail on top) and wait for the reply before returning. Favourites live in
 * the static AppData.myChoose map and are saved under user_config/field_my_exchange, while
 * AppData.marketList holds the rows the detail screen steps through. Chart checks read what
 * MACandleStickChart drew through RecordingCanvas, as paths, lines and texts with their colours.
 */
package com.obronia.ybk.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronia.ybk.AppData;
import com.obronia.ybk.MenuActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.StartFlashActivity;
import com.obronia.ybk.Ui;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.entity.Composite;
import com.obronia.ybk.entity.SearchExchange;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.view.MACandleStickChart;
import com.obronia.ybk.view.RecordingCanvas;
import com.obronia.ybk.view.XExpandListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** The market tab, search and favourites, ranking, goods detail and landscape chart, with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

	/**
	 * Lines in this green appear only once candles are drawn, and none remain in the timeline
	 * view, so the landscape test uses it to tell the two apart.
	 */
	private static final int FALL = Color.rgb(0, 192, 96);

	@Before
	public void setUp() {
		Ui.backend();
		// These static fields persist between tests in the same process, so they are reset before
		// each one.
		AppData.marketLeft = true;
		AppData.myChoose.clear();
		AppData.marketList.clear();
	}

	@After
	public void tearDown() {
		Ui.drain();
	}

	@Test
	public void marketTabListsExchangesAndOpensRankingAndFavourites() {
		MenuActivity menu = marketTab();
		ListView exchanges = (ListView) menu.findViewById(R.id.home_market_listview);
		// Backend serves five exchanges; row 0 is open and row 3 is closed.
		assertEquals(5, exchanges.getCount());
		View sh = exchanges.getAdapter().getView(0, null, exchanges);
		assertEquals("沪滨文化产权交易所", Ui.text(sh.findViewById(R.id.trade_name)));
		assertEquals("开市", Ui.text(sh.findViewById(R.id.trade_status)));
		assertEquals("休市", Ui.text(exchanges.getAdapter().getView(3, null, exchanges).findViewById(R.id.trade_status)));
		TextView rate = (TextView) sh.findViewById(R.id.market_rise_price);
		// The rate reads as price, four spaces, then a signed percent with two decimals; it is
		// green when negative and red otherwise.
		assertTrue(Ui.text(rate), Ui.text(rate).matches("[\\d.]+ {4}[+-]\\d+\\.\\d\\d%"));
		assertEquals(color(Ui.text(rate).contains("-") ? R.color.color_price_green : R.color.color_price_red), rate.getCurrentTextColor());
		assertTrue(Ui.text(sh.findViewById(R.id.market_amount)).matches("成交额：[\\d.]+(万|亿)"));

		// Row 1 opens the ranking for that exchange, passing its display name and shortName as
		// extras.
		exchanges.performItemClick(exchanges.getChildAt(1), 1, 0);
		Intent ranking = Ui.next(menu);
		assertEquals(MarketInfoActivity.class.getName(), ranking.getComponent().getClassName());
		assertEquals("南山邮币卡交易中心", ranking.getStringExtra("marketName"));
		assertEquals("NS", ranking.getStringExtra("shortName"));

		ListView own = (ListView) menu.findViewById(R.id.home_own_listview);
		menu.findViewById(R.id.head_right_radio).performClick();
		Ui.waitUntil(() -> true);
		assertEquals(0, own.getCount());

		menu.findViewById(R.id.head_left_radio).performClick();
		// Favourites are put straight into AppData.myChoose, one from each of two exchanges.
		choose("SH", "1003");
		choose("NS", "2005");
		menu.findViewById(R.id.head_right_radio).performClick();
		Ui.waitUntil(() -> own.getCount() == 2);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < 2; i++)
			codes.add(Ui.text(own.getAdapter().getView(i, null, own).findViewById(R.id.info_code)));
		// Compared as sets, so the test does not depend on the order of the favourites list.
		assertEquals(new HashSet<String>(Arrays.asList("1003", "2005")), new HashSet<String>(codes));
		// The detail shows the tapped row's code; AppData.marketList follows the list's order, so
		// its entry 1 matches, and the next arrow is shown because there is a list to step
		// through.
		own.performItemClick(own.getChildAt(1), 1, 0);
		MarketDetailActivity detail = Ui.open(Ui.next(menu));
		assertEquals(codes.get(1), Ui.text(detail, R.id.title_text));
		assertEquals(codes.get(1), AppData.marketList.get(1).getGoodCode());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.market_to_next).getVisibility());
	}

	@Test
	public void searchTogglesFavouritesThatTheNextStartReadsBack() {
		MarketSearchActivity search = search("大版");
		ListView rows = (ListView) search.findViewById(R.id.search_listview);
		// Each row lists name, code and exchange label, in that order.
		assertEquals(Arrays.asList("庚申猴大版", "1001", "沪滨"), Ui.texts(rows.getChildAt(0)));
		assertEquals(R.drawable.icon_no_select, mark(rows, 0));

		// Row 0 is marked once and row 1 twice; the second tap removes it again, leaving only row
		// 0, keyed as shortName_code (SH_1001).
		tapMark(rows, 0);
		tapMark(rows, 1);
		tapMark(rows, 1);
		assertEquals(R.drawable.icon_select, mark(rows, 0));
		assertEquals(R.drawable.icon_no_select, mark(rows, 1));
		assertEquals(new HashSet<String>(Arrays.asList("SH_1001")), AppData.myChoose.keySet());

		// A detail opened from search has no list to step through, so its next arrow is GONE.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		MarketDetailActivity detail = Ui.open(Ui.next(search));
		assertEquals("1002", Ui.text(detail, R.id.title_text));
		assertEquals(View.GONE, detail.findViewById(R.id.market_to_next).getVisibility());

		// Back does not finish at once; the screen finishes only after one second of simulated
		// time.
		search.findViewById(R.id.title_bar_left_menu).performClick();
		assertFalse(search.isFinishing());
		Ui.advance(1000);
		assertTrue(search.isFinishing());

		// The in-memory map is emptied, then a fresh StartFlashActivity must refill it, name
		// included, from what the toggles saved.
		AppData.myChoose.clear();
		Robolectric.buildActivity(StartFlashActivity.class).setup();
		assertEquals(new HashSet<String>(Arrays.asList("SH_1001")), AppData.myChoose.keySet());
		assertEquals("庚申猴大版", AppData.myChoose.get("SH_1001").getGoodName());
	}

	@Test
	public void rankingSortsByHeadersRefreshesAndLoadsMore() {
		MarketInfoActivity ranking = ranking();
		XExpandListView list = (XExpandListView) ranking.findViewById(R.id.market_info_listview);
		// The first page is ten codes, 1001 to 1010, with the name arrow up; tapping the name
		// header flips to descending, and the reply starts at 1030.
		assertEquals(codes(1001, 1010), column(list, R.id.info_code));
		assertEquals(R.drawable.rise_up, background(ranking, R.id.product_name_order));

		reload(list, () -> ranking.findViewById(R.id.product_name_layout).performClick());
		assertEquals(codes(1030, 1021), column(list, R.id.info_code));
		assertEquals(R.drawable.rise_down, background(ranking, R.id.product_name_order));

		// Price sorting starts descending and resets the name arrow to normal; a second tap flips
		// it to ascending.
		reload(list, () -> ranking.findViewById(R.id.product_price_layout).performClick());
		assertEquals(R.drawable.rise_down, background(ranking, R.id.product_price_order));
		assertEquals(R.drawable.rise_normal, background(ranking, R.id.product_name_order));
		assertSorted(column(list, R.id.info_price), false, 10);
		reload(list, () -> ranking.findViewById(R.id.product_price_layout).performClick());
		assertEquals(R.drawable.rise_up, background(ranking, R.id.product_price_order));
		assertSorted(column(list, R.id.info_price), true, 10);

		// Tapping the footer appends the next page: 20 rows, still ascending.
		reload(list, () -> ranking.findViewById(R.id.xlistview_footer_content).performClick());
		assertSorted(column(list, R.id.info_price), true, 20);
		Ui.waitUntil(() -> true);
		// After the load, the list has scrolled so that group 19, the last row, is at least
		// reached.
		assertTrue(list.getLastVisiblePosition() >= list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(19)));

		list.setSelection(0);
		Ui.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		// A 390 px pull from the top switches the header hint; on release only the first page (10
		// rows) is reloaded, in the same order, and the hint resets.
		pull(list, MotionEvent.ACTION_DOWN, 10);
		pull(list, MotionEvent.ACTION_MOVE, 400);
		assertEquals("松开刷新数据", Ui.text(ranking, R.id.xlistview_header_hint_textview));
		reload(list, () -> pull(list, MotionEvent.ACTION_UP, 400));
		assertSorted(column(list, R.id.info_price), true, 10);
		assertEquals("下拉刷新", Ui.text(ranking, R.id.xlistview_header_hint_textview));

		List<String> shown = column(list, R.id.info_code);
		// Child 3 is row 2, because child 0 is the pull header; the detail gets that code, index 2
		// and canChange, and AppData.marketList holds all ten rows shown.
		list.performItemClick(list.getChildAt(3), 3, 0);
		Intent detail = Ui.next(ranking);
		assertEquals(shown.get(2), detail.getStringExtra("market_code"));
		assertEquals(2, detail.getIntExtra("FIELD_LIST_POSITION", -1));
		assertTrue(detail.getBooleanExtra("canChange", false));
		assertEquals(10, AppData.marketList.size());
		assertEquals(shown.get(9), AppData.marketList.get(9).getGoodCode());
	}

	@Test
	public void detailShowsTheQuoteKeepsThePeriodWalksAndSavesTheFavourite() throws Exception {
		MarketInfoActivity ranking = ranking();
		XExpandListView list = (XExpandListView) ranking.findViewById(R.id.market_info_listview);
		List<String> prices = column(list, R.id.info_price);
		List<String> rates = column(list, R.id.info_rise);
		MarketDetailActivity detail = detail(ranking, 0);
		assertQuote(detail, prices.get(0), rates.get(0));
		MACandleStickChart chart = (MACandleStickChart) detail.findViewById(R.id.macandlestickchart);
		// One cyan path means the timeline is drawn first, and its legend includes MA60.
		Ui.waitUntil(() -> RecordingCanvas.of(chart).count(RecordingCanvas.of(chart).paths, Color.CYAN) == 1);
		assertTrue(RecordingCanvas.of(chart).texts.stream().anyMatch(t -> t.startsWith("MA60:")));

		// The day period draws red candle lines and a legend with MA30.
		detail.findViewById(R.id.oneday_radio).performClick();
		Ui.waitUntil(() -> RecordingCanvas.of(chart).count(RecordingCanvas.of(chart).lines, Color.RED) > 0);
		assertTrue(RecordingCanvas.of(chart).texts.stream().anyMatch(t -> t.startsWith("MA30:")));
		// Unlike search, back finishes here at once; reopening the same row must keep the day
		// period checked.
		detail.findViewById(R.id.title_bar_left_menu).performClick();
		assertTrue(detail.isFinishing());
		detail = detail(ranking, 0);
		assertEquals(R.id.oneday_radio, ((RadioGroup) detail.findViewById(R.id.market_radio_group)).getCheckedRadioButtonId());

		// Previous from the first row wraps to the last (1010), and next from there wraps back to
		// 1001; each step shows that row's ranking price and rate.
		detail.findViewById(R.id.market_to_last).performClick();
		assertEquals("1010", Ui.text(detail, R.id.title_text));
		assertQuote(detail, prices.get(9), rates.get(9));
		detail.findViewById(R.id.market_to_next).performClick();
		assertEquals("1001", Ui.text(detail, R.id.title_text));
		assertQuote(detail, prices.get(0), rates.get(0));

		// Each tap flips the label and icon and rewrites the saved list at once; the second tap
		// leaves it empty.
		detail.findViewById(R.id.newplay_action_layout).performClick();
		assertEquals("删自选", Ui.text(detail, R.id.newplay_action_tv));
		assertEquals(R.drawable.icon_market_cancel, background(detail, R.id.newplay_action_img));
		assertEquals("1001", saved(detail).get(0).getGoodCode());
		detail.findViewById(R.id.newplay_action_layout).performClick();
		assertEquals("加自选", Ui.text(detail, R.id.newplay_action_tv));
		assertEquals(R.drawable.icon_market_add, background(detail, R.id.newplay_action_img));
		assertTrue(saved(detail).isEmpty());

		// Landscape receives the code and the list position.
		detail.findViewById(R.id.market_landscape).performClick();
		Intent landscape = Ui.next(detail);
		assertEquals(MarketInfoLandscapeActivity.class.getName(), landscape.getComponent().getClassName());
		assertEquals("1001", landscape.getStringExtra("market_code"));
		assertEquals(0, landscape.getIntExtra("FIELD_LIST_POSITION", -1));
	}

	@Test
	public void landscapeSwitchesWhatTheChartDraws() {
		MarketDetailActivity detail = detail(ranking(), 1);
		detail.findViewById(R.id.market_landscape).performClick();
		MarketInfoLandscapeActivity land = Ui.open(Ui.next(detail));
		assertEquals("1002", Ui.text(land, R.id.title_text));
		// Landscape must show the same price as the portrait detail it came from.
		assertEquals(Ui.text(detail, R.id.trade_price_text), awaitPrice(land));
		MACandleStickChart chart = (MACandleStickChart) land.findViewById(R.id.candlestickchart_land);
		Ui.waitUntil(() -> RecordingCanvas.of(chart).count(RecordingCanvas.of(chart).paths, Color.CYAN) == 1);

		// Day candles draw both red and FALL lines, with legend titles in the order MA60, MA10,
		// MA30, MACD.
		land.findViewById(R.id.oneday_radio).performClick();
		Ui.waitUntil(() -> RecordingCanvas.of(chart).count(RecordingCanvas.of(chart).lines, FALL) > 0);
		RecordingCanvas day = RecordingCanvas.of(chart);
		assertTrue(day.count(day.lines, Color.RED) > 0);
		assertEquals(Arrays.asList("MA60", "MA10", "MA30", "MACD"), titles(day));

		// The main-chart radios change only the main legend: BOLL gives BOLL, UB, LB, and
		// main_close removes the main legend, while the MACD sub-chart stays.
		land.findViewById(R.id.BOLL_radio).performClick();
		assertEquals(Arrays.asList("BOLL", "UB", "LB", "MACD"), titles(RecordingCanvas.of(chart)));
		land.findViewById(R.id.main_close_radio).performClick();
		assertEquals(Arrays.asList("MACD"), titles(RecordingCanvas.of(chart)));
		land.findViewById(R.id.MA_radio).performClick();
		// Each sub-chart radio replaces the fourth title with the name it draws, which must equal
		// the radio's own label.
		for (int id : new int[] { R.id.kdj_radio, R.id.rsi_radio, R.id.wr_radio }) {
			land.findViewById(id).performClick();
			assertEquals(Ui.text(land, id), titles(RecordingCanvas.of(chart)).get(3));
		}
		// Closing the sub-chart leaves only the MA legend.
		land.findViewById(R.id.second_close_radio).performClick();
		assertEquals(Arrays.asList("MA60", "MA10", "MA30"), titles(RecordingCanvas.of(chart)));

		// Back on the timeline: one cyan path and no FALL lines.
		land.findViewById(R.id.timeline_radio).performClick();
		Ui.waitUntil(() -> RecordingCanvas.of(chart).count(RecordingCanvas.of(chart).paths, Color.CYAN) == 1);
		assertEquals(0, RecordingCanvas.of(chart).count(RecordingCanvas.of(chart).lines, FALL));

		// Steps 1002 to 1003, then back twice to 1001.
		land.findViewById(R.id.market_to_next).performClick();
		assertEquals("1003", Ui.text(land, R.id.title_text));
		land.findViewById(R.id.market_to_last).performClick();
		land.findViewById(R.id.market_to_last).performClick();
		assertEquals("1001", Ui.text(land, R.id.title_text));
		land.findViewById(R.id.market_land_close).performClick();
		assertTrue(land.isFinishing());
	}

	@Test
	public void marketRowsFormatAmountsRatesAndOpenStateAndStaySetAgain() {
		MenuActivity menu = marketTab();
		Gson gson = new Gson();
		// Worked cases: rate 0 shows +0.00% in red, while -1.256 shows -1.25%, so digits past two
		// decimals are dropped, not rounded; 9999 stays 9999.0, while 320000000 becomes 3.20亿,
		// 12345 becomes 1.23万 and 100000000 becomes 1.00亿.
		List<Composite> rows = gson.fromJson("[{exchangeName:'甲',shortName:'A',changeRate:0,currentPrice:1000.5,totalMoney:9999,"
				+ "totalAmount:12345,isOpen:1},{exchangeName:'乙',shortName:'B',changeRate:-1.256,currentPrice:990,"
				+ "totalMoney:320000000,totalAmount:100000000,isOpen:0}]", new TypeToken<List<Composite>>() {
				}.getType());
		MarketAdapter adapter = new MarketAdapter(menu);
		adapter.setMarketList(rows);
		View open = adapter.getView(0, null, null);
		View closed = adapter.getView(1, null, null);
		assertEquals(Arrays.asList("甲", "开市", "1000.5    +0.00%", "成交额：9999.0", "成交量：1.23万"), Ui.texts(open));
		assertEquals(Arrays.asList("乙", "休市", "990.0    -1.25%", "成交额：3.20亿", "成交量：1.00亿"), Ui.texts(closed));
		assertEquals(color(R.color.color_price_red), ((TextView) open.findViewById(R.id.market_rise_price)).getCurrentTextColor());
		assertEquals(color(R.color.color_price_green), ((TextView) closed.findViewById(R.id.market_rise_price)).getCurrentTextColor());
		// A closed exchange's status is grey.
		assertEquals(color(R.color.color_market_grey), ((TextView) closed.findViewById(R.id.trade_status)).getCurrentTextColor());
		// Setting the same list again keeps the count at 2, so setMarketList replaces rows and
		// does not append them.
		adapter.setMarketList(rows);
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void searchRowOpensOnASecondTapAndAfterALateReply() {
		MarketSearchActivity search = search("大版");
		ListView rows = (ListView) search.findViewById(R.id.search_listview);
		// Row 1 is tapped twice; both started intents are taken and the second is kept, while the
		// row count stays the same.
		int shown = rows.getAdapter().getCount();
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Ui.next(search);
		Intent again = Ui.next(search);
		assertEquals(shown, rows.getAdapter().getCount());

		((EditText) search.findViewById(R.id.search_edittext)).setText("大版");
		Ui.drain();
		MarketDetailActivity detail = Ui.open(again);
		detail.findViewById(R.id.newplay_action_layout).performClick();
		assertEquals("删自选", Ui.text(detail, R.id.newplay_action_tv));
	}

	@Test
	public void offlineMarketScreensSayServerError() {
		MenuActivity menu = marketTab();
		// With Backend offline, switching back to the left tab must show the server-busy toast.
		Backend.setOffline(true);
		menu.findViewById(R.id.head_right_radio).performClick();
		menu.findViewById(R.id.head_left_radio).performClick();
		assertEquals("服务器繁忙，请稍后重试", Ui.awaitToast());
	}

	/**
	 * Waits until the tab's list exists and has at least one child, since the view is present only
	 * after the tab is shown.
	 */
	private static MenuActivity marketTab() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.main_market_tab).performClick();
		Ui.waitUntil(() -> menu.findViewById(R.id.home_market_listview) != null
				&& ((ListView) menu.findViewById(R.id.home_market_listview)).getChildCount() > 0);
		return menu;
	}

	/** The SH exchange's ranking, opened from the market tab's first row. */
	/** The market tab's search, with the rows it found for the text. */
	private static MarketSearchActivity search(String text) {
		// Opens search from the market tab's title-bar button and waits until the typed text has
		// produced at least one row.
		MenuActivity menu = marketTab();
		menu.findViewById(R.id.title_bar_right_menu).performClick();
		MarketSearchActivity search = Ui.open(Ui.next(menu));
		((EditText) search.findViewById(R.id.search_edittext)).setText(text);
		ListView rows = (ListView) search.findViewById(R.id.search_listview);
		Ui.waitUntil(() -> rows.getChildCount() > 0);
		return search;
	}

	/**
	 * Opens row 0 of the exchange list and returns once the ranking list has its first adapter.
	 */
	private static MarketInfoActivity ranking() {
		MenuActivity menu = marketTab();
		ListView exchanges = (ListView) menu.findViewById(R.id.home_market_listview);
		exchanges.performItemClick(exchanges.getChildAt(0), 0, 0);
		MarketInfoActivity ranking = Ui.open(Ui.next(menu));
		XExpandListView list = (XExpandListView) ranking.findViewById(R.id.market_info_listview);
		Ui.waitUntil(() -> list.getExpandableListAdapter() != null);
		return ranking;
	}

	/**
	 * Uses row + 1 because child 0 is the pull header, and waits for a price before returning.
	 */
	private static MarketDetailActivity detail(MarketInfoActivity ranking, int row) {
		XExpandListView list = (XExpandListView) ranking.findViewById(R.id.market_info_listview);
		list.performItemClick(list.getChildAt(row + 1), row + 1, 0);
		MarketDetailActivity detail = Ui.open(Ui.next(ranking));
		awaitPrice(detail);
		return detail;
	}

	/**
	 * Returns the price text once it is non-empty.
	 */
	private static String awaitPrice(Activity activity) {
		Ui.waitUntil(() -> Ui.text(activity, R.id.trade_price_text).length() > 0);
		return Ui.text(activity, R.id.trade_price_text);
	}

	/** Waits for the detail to show this price and rate, then checks the other figures and colours. */
	private static void assertQuote(MarketDetailActivity detail, String price, String rate) {
		Ui.waitUntil(() -> Ui.text(detail, R.id.trade_price_text).equals(price));
		assertEquals(rate, Ui.text(detail, R.id.the_rise_and_fall));
		// Price, rate and rate label share one colour: green for a negative rate, red otherwise.
		int color = color(rate.startsWith("-") ? R.color.color_price_green : R.color.color_price_red);
		for (int id : new int[] { R.id.trade_price_text, R.id.the_rise_and_fall, R.id.the_rise_and_fall_text })
			assertEquals(color, ((TextView) detail.findViewById(id)).getCurrentTextColor());
		float high = Float.parseFloat(Ui.text(detail, R.id.high_price_tv));
		float low = Float.parseFloat(Ui.text(detail, R.id.low_price_tv));
		float open = Float.parseFloat(Ui.text(detail, R.id.today_open_tv));
		// Requires high ≥ price ≥ low and high ≥ open ≥ low.
		assertTrue(high >= Float.parseFloat(price) && Float.parseFloat(price) >= low && high >= open && open >= low);
		assertTrue(Ui.text(detail, R.id.today_total_tv).matches("[\\d.]+(万|亿)?"));
		assertTrue(Ui.text(detail, R.id.today_volume_tv).matches("[\\d.]+(万|亿)?"));
	}

	/**
	 * A minimal SearchExchange with only short name and code, which is all the favourite key
	 * shortName_code needs.
	 */
	private static void choose(String shortName, String code) {
		SearchExchange goods = new SearchExchange();
		goods.setShortName(shortName);
		goods.setGoodCode(code);
		MiscUtil.modifyMyChoose(AppData.myChoose, goods);
	}

	/**
	 * The resource id the row's marker background was created from.
	 */
	private static int mark(ListView rows, int row) {
		return shadowOf(rows.getChildAt(row).findViewById(R.id.product_select).getBackground()).getCreatedFromResId();
	}

	private static void tapMark(ListView rows, int row) {
		rows.getChildAt(row).findViewById(R.id.product_select_layout).performClick();
		Ui.waitUntil(() -> true);
	}

	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static List<SearchExchange> saved(Activity activity) throws Exception {
		return MiscUtil.stringToExchangeList(ConfigPreferences.getConfigKeyInfo(activity, "user_config", "field_my_exchange"));
	}

	/**
	 * Counts up or down, both ends included: codes(1030, 1021) gives 1030, 1029 … 1021.
	 */
	private static List<String> codes(int from, int to) {
		List<String> out = new ArrayList<String>();
		for (int code = from; from <= to ? code <= to : code >= to; code += from <= to ? 1 : -1)
			out.add(String.valueOf(code));
		return out;
	}

	/** One text of every row the ranking's adapter holds. */
	private static List<String> column(XExpandListView list, int id) {
		// Builds each group view from the adapter rather than reading visible children, so rows
		// scrolled off screen are included.
		BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) list.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++)
			out.add(Ui.text(adapter.getGroupView(i, false, null, list).findViewById(id)));
		return out;
	}

	/**
	 * Equal neighbours are allowed, and prices are compared as floats, so 10.5 after 9.8 is
	 * ascending even though it sorts lower as text.
	 */
	private static void assertSorted(List<String> prices, boolean ascending, int size) {
		assertEquals(size, prices.size());
		for (int i = 1; i < size; i++) {
			float step = Float.parseFloat(prices.get(i)) - Float.parseFloat(prices.get(i - 1));
			assertTrue(prices.toString(), ascending ? step >= 0 : step <= 0);
		}
	}

	/** Runs the action and waits for the ranking's next answer, which always brings a new adapter. */
	private static void reload(XExpandListView list, Runnable action) {
		// Waits on identity, until a different adapter object is set.
		Object before = list.getExpandableListAdapter();
		action.run();
		Ui.waitUntil(() -> list.getExpandableListAdapter() != before);
	}

	/**
	 * A single touch at x = 50 sent straight to the list, then recycled because MotionEvent
	 * objects are pooled.
	 */
	private static void pull(View list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The main-chart legend titles and the sub-chart's indicator name, in drawing order. */
	private static List<String> titles(RecordingCanvas canvas) {
		List<String> out = new ArrayList<String>();
		for (String text : canvas.texts) {
			// Keeps only the part before a colon, so MA60:12.3 gives MA60; texts not in the list
			// are skipped.
			String title = text.contains(":") ? text.substring(0, text.indexOf(':')) : text;
			if (Arrays.asList("MA60", "MA10", "MA30", "BOLL", "UB", "LB", "MACD", "KDJ", "RSI", "WR").contains(title))
				out.add(title);
		}
		return out;
	}
}
