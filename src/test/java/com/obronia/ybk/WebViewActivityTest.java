/*
 * Opens WebViewActivity the way the app does: it taps the home tab's wiki tile on MenuActivity and
 * launches the started intent with Ui.open. It then checks the header texts, the URL loaded, how
 * link taps and the back header behave, and that no page opens without a network.
 */
package com.obronia.ybk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen, reached from the home tab's wiki tile. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static final String WIKI = "https://trade.example/ybk/article/m_list.html?categoryId=5";

	@Before
	public void setUp() {
		Ui.backend();
	}

	@After
	public void tearDown() {
		Ui.drain();
	}

	@Test
	public void wikiPageShowsItsTitlesAndBackStepsThenCloses() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.home_wiki_layout).performClick();
		WebViewActivity page = Ui.open(Ui.next(menu));
		assertEquals(menu.getString(R.string.string_wiki), Ui.text(page, R.id.head_title_mid));
		assertEquals(menu.getString(R.string.head_return), Ui.text(page, R.id.head_left_tv));
		WebView web = (WebView) page.findViewById(R.id.info_webview);
		ShadowWebView shadow = shadowOf(web);
		// startsWith is used, so the loaded URL may carry more after the wiki address.
		assertTrue(shadow.getLastLoadedUrl().startsWith(WIKI));

		String detail = "https://trade.example/ybk/article/m_detail.html?id=5";
		shadow.pushEntryToHistory(WIKI);
		// True means the client handled the link itself, and the shadow shows it loaded the detail
		// page in the same view.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, detail));
		assertEquals(detail, shadow.getLastLoadedUrl());
		// With list then detail in history, the first back click returns to the list and the
		// activity stays open. The second finds no earlier entry and finishes the activity.
		shadow.pushEntryToHistory(detail);
		page.findViewById(R.id.head_left_layout).performClick();
		assertEquals(WIKI, web.getUrl());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.head_left_layout).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void withoutNetworkThePageIsRefused() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ConnectivityManager manager = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active network in DISCONNECTED state must make the wiki tap show network_disconnect
		// and start nothing.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		menu.findViewById(R.id.home_wiki_layout).performClick();
		assertEquals(menu.getString(R.string.string_network_disconnect), Ui.toast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
