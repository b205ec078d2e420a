/*
 * Checks the news tab's web view under Robolectric. It covers which list URL loads for the checked
 * radio button, that the choice survives leaving and re-entering the tab, and that the back key
 * steps through web history before reaching the activity's exit warning. setUp sets
 * AppData.infoLeft to true, and with that the test expects the full list to load first.
 */
package com.obronia.ybk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The news tab: the checked list loads in its web view, and back walks the web history first. */
@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {

	private static final String ALL = "https://news.example/article/m_list.html";
	private static final String CATEGORY_1 = "https://news.example/article/m_list.html?categoryId=1";

	@Before
	public void setUp() {
		Ui.backend();
		AppData.infoLeft = true;
	}

	@After
	public void tearDown() {
		Ui.drain();
	}

	private static MenuActivity newsTab() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.main_info_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	private static String loaded(MenuActivity menu) {
		// Reads the last loadUrl call recorded by the shadow; nothing is fetched.
		return shadowOf((WebView) menu.findViewById(R.id.info_webview)).getLastLoadedUrl();
	}

	@Test
	public void checkedListLoadsAndSurvivesTabSwitches() {
		MenuActivity menu = newsTab();
		assertEquals(ALL, loaded(menu));
		menu.findViewById(R.id.head_right_radio).performClick();
		assertEquals(CATEGORY_1, loaded(menu));

		menu.findViewById(R.id.main_home_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.main_info_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the round trip through the home tab, both the radio group's check and the loaded
		// URL must still be the right button's.
		assertEquals(R.id.head_right_radio, ((RadioGroup) menu.findViewById(R.id.head_radio_group)).getCheckedRadioButtonId());
		assertEquals(CATEGORY_1, loaded(menu));
	}

	@Test
	public void backStepsThroughTheWebHistoryBeforeExitLogic() {
		MenuActivity menu = newsTab();
		WebView web = (WebView) menu.findViewById(R.id.info_webview);
		// With two history entries the first back goes to the list and shows no toast. The second
		// back finds no earlier entry and falls through to the exit warning.
		shadowOf(web).pushEntryToHistory(ALL);
		shadowOf(web).pushEntryToHistory("https://news.example/article/m_detail.html?id=4");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		menu.dispatchKeyEvent(back);
		assertEquals(ALL, web.getUrl());
		assertNull(ShadowToast.getLatestToast());
		menu.dispatchKeyEvent(back);
		assertEquals(menu.getString(R.string.string_tips_exit), Ui.toast());
	}
}
