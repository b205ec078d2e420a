/*
 * Drives MenuActivity's home tab under Robolectric against the local Backend. Each test builds the
 * activity and waits for the index tiles and notices to arrive over Volley. It then checks what
 * they show, or what a tap starts or which tab it selects. setUp resets the Backend and login
 * state through Ui.backend, and tearDown calls Ui.drain so that no request stays in flight for the
 * next test. The tables are read by position: TILES row i belongs to the tile whose shown name is
 * EXCHANGES[i] and whose short name is SHORT_NAMES[i].
 */
package com.obronia.ybk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obronia.ybk.market.MarketInfoActivity;
import com.obronia.ybk.market.MarketSearchActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The home tab: index tiles and notices from the stand-in, and where each tap leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private static final String[] EXCHANGES = { "沪滨文化产权交易所", "南山邮币卡交易中心", "西湖收藏品交易所", "东陵文化艺术品交易所", "北岭文化交易中心" };
	private static final String[] SHORT_NAMES = { "SH", "NS", "XH", "DL", "BL" };
	/**
	 * Each row is layout, name, price and rate ids in that order; the tests index columns 0 to 3,
	 * so the column order must not change.
	 */
	private static final int[][] TILES = {
			{ R.id.home_market_first_layout, R.id.home_market_name_1, R.id.home_market_price_1, R.id.home_market_rise_1 },
			{ R.id.home_market_second_layout, R.id.home_market_name_2, R.id.home_market_price_2, R.id.home_market_rise_2 },
			{ R.id.home_market_three_layout, R.id.home_market_name_3, R.id.home_market_price_3, R.id.home_market_rise_3 },
			{ R.id.home_market_four_layout, R.id.home_market_name_4, R.id.home_market_price_4, R.id.home_market_rise_4 },
			{ R.id.home_market_five_layout, R.id.home_market_name_5, R.id.home_market_price_5, R.id.home_market_rise_5 } };

	@Before
	public void setUp() {
		Ui.backend();
	}

	@After
	public void tearDown() {
		Ui.drain();
	}

	/**
	 * Waits for both loads. A non-empty fifth tile name shows the index answer has been applied,
	 * and exactly two notice children show the notice answer has been applied. Checking only one
	 * of them could let a test read a half-filled screen.
	 */
	private static MenuActivity loadedHome() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Ui.waitUntil(() -> Ui.text(menu, R.id.home_market_name_5).length() > 0
				&& ((ViewGroup) menu.findViewById(R.id.home_notice_layout)).getChildCount() == 2);
		return menu;
	}

	@Test
	public void showsTheExchangesAndTheTwoNewestNotices() {
		MenuActivity menu = loadedHome();
		for (int i = 0; i < 5; i++) {
			assertEquals(EXCHANGES[i], Ui.text(menu, TILES[i][1]));
			TextView price = (TextView) menu.findViewById(TILES[i][2]);
			TextView rate = (TextView) menu.findViewById(TILES[i][3]);
			// Float.parseFloat throws on non-numeric text, so this also proves the price is a
			// number and not a placeholder.
			assertTrue(Float.parseFloat(price.getText().toString()) > 0);
			// The rate must be a signed decimal with exactly two places and a percent sign, for
			// example -1.25% or 0.40%; a value like 1.5% fails.
			assertTrue(rate.getText().toString().matches("-?\\d+\\.\\d\\d%"));
			// The colour follows only the sign. A leading minus picks green, and anything else,
			// 0.00% included, picks red; price and rate must both carry it.
			int colour = menu.getResources().getColor(rate.getText().charAt(0) == '-' ? R.color.color_price_green : R.color.color_price_red);
			assertEquals(colour, price.getCurrentTextColor());
			assertEquals(colour, rate.getCurrentTextColor());
		}
		ViewGroup notices = (ViewGroup) menu.findViewById(R.id.home_notice_layout);
		// Ui.texts flattens the notice rows in layout order, so each notice contributes title,
		// date, exchange and read count, with the newer notice first.
		assertEquals(Arrays.asList("西湖收藏品交易所会员开户流程说明", "03-02", "西湖收藏品交易所", "2210次阅读",
				"东陵文化艺术品交易所系统升级维护通知", "02-18", "东陵文化艺术品交易所", "421次阅读"), Ui.texts(notices));
	}

	@Test
	public void reattachedViewShowsTheExchangesAgain() {
		MenuActivity menu = loadedHome();
		FragmentManager manager = menu.getSupportFragmentManager();
		Fragment home = manager.findFragmentByTag("fragment");
		// Detaching and reattaching the same fragment instance tears down and rebuilds its view,
		// so the tiles must be filled again on the new view. Draining first lets any reload the
		// new view sends be answered before the names are read.
		manager.beginTransaction().detach(home).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(home).commit();
		manager.executePendingTransactions();
		Ui.drain();
		for (int i = 0; i < 5; i++)
			assertEquals(EXCHANGES[i], Ui.text(menu, TILES[i][1]));
	}

	@Test
	public void tapsOpenRankingNoticeWikiAndSearch() {
		MenuActivity menu = loadedHome();
		for (int i = 0; i < 5; i++) {
			// Ui.next consumes one started intent per call, so each tap is paired with the intent
			// it started.
			menu.findViewById(TILES[i][0]).performClick();
			Intent ranking = Ui.next(menu);
			assertEquals(MarketInfoActivity.class.getName(), ranking.getComponent().getClassName());
			assertEquals(EXCHANGES[i], ranking.getStringExtra("marketName"));
			assertEquals(SHORT_NAMES[i], ranking.getStringExtra("shortName"));
		}

		ViewGroup notices = (ViewGroup) menu.findViewById(R.id.home_notice_layout);
		// Notice ids in display order: the first child opens article 4 and the second opens
		// article 3.
		String[] ids = { "4", "3" };
		for (int i = 0; i < 2; i++) {
			notices.getChildAt(i).performClick();
			Intent page = Ui.next(menu);
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("https://trade.example/ybk/article/m_detail.html?id=" + ids[i], page.getStringExtra("url"));
			assertEquals(menu.getString(R.string.string_info_detail), page.getStringExtra("title"));
		}

		menu.findViewById(R.id.home_wiki_layout).performClick();
		Intent wiki = Ui.next(menu);
		assertEquals("https://trade.example/ybk/article/m_list.html?categoryId=5", wiki.getStringExtra("url"));
		assertEquals(menu.getString(R.string.string_wiki), wiki.getStringExtra("title"));

		menu.findViewById(R.id.title_bar_right_menu).performClick();
		assertEquals(MarketSearchActivity.class.getName(), Ui.next(menu).getComponent().getClassName());
	}

	@Test
	public void tilesSwitchTabs() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// tile, the tab and fragment it leads to, what it leaves in AppData.marketLeft / infoLeft (null: untouched)
		Object[][] rows = {
				{ R.id.home_optional_layout, R.id.main_market_tab, MarketFragment.class, false, null },
				{ R.id.home_market_six_layout, R.id.main_market_tab, MarketFragment.class, true, null },
				{ R.id.home_openaccount_layout, R.id.main_account_tab, AccountFragment.class, true, null },
				{ R.id.home_banner_layout, R.id.main_account_tab, AccountFragment.class, true, null },
				{ R.id.home_ad2_layout, R.id.main_account_tab, AccountFragment.class, true, null },
				{ R.id.home_newplay_layout, R.id.main_info_tab, NoticeFragment.class, true, false },
				{ R.id.more_notice_layout, R.id.main_info_tab, NoticeFragment.class, true, true },
				{ R.id.home_forecast_layout, R.id.main_info_tab, NoticeFragment.class, true, false } };
		for (Object[] row : rows) {
			// marketLeft starts true for every row, so a tile that sets it false (the first row)
			// is caught. infoLeft is flipped each row, so an untouched value cannot match by
			// chance when the tile would have written a fixed one.
			AppData.marketLeft = true;
			AppData.infoLeft = !AppData.infoLeft;
			boolean infoBefore = AppData.infoLeft;
			// Going back to the home tab and idling, so the switch commits, makes every tile tap
			// start from the home fragment.
			menu.findViewById(R.id.main_home_tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			menu.findViewById((Integer) row[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(menu.findViewById((Integer) row[1]).isSelected());
			assertEquals(row[2], menu.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
			assertEquals(row[3], AppData.marketLeft);
			// A null in the last column means the tile must leave infoLeft exactly as it was
			// before the tap.
			assertEquals(row[4] == null ? infoBefore : row[4], AppData.infoLeft);
		}
	}

	@Test
	public void serverErrorShowsItsToast() {
		// With the Backend offline the first load fails. awaitToast runs the looper until the
		// server_error toast appears.
		Backend.setOffline(true);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertEquals(menu.getString(R.string.server_error), Ui.awaitToast());
	}
}
