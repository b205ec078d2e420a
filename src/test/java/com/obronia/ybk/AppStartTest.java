package com.obronia.ybk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the launcher screen in Robolectric with the back-end stand-in
 * up, follows the app on to the main screen and prints what its home tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		Ui.backend();
	}

	@Test
	public void launcherGoesOnToTheHomeTab() {
		StartFlashActivity flash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
		Ui.waitUntil(flash::isFinishing);
		Intent next = Ui.next(flash);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());

		MenuActivity menu = Ui.open(next);
		View home = menu.findViewById(R.id.main_fragment);
		Ui.waitUntil(() -> Ui.text(menu, R.id.home_market_name_1).length() > 0
				&& menu.findViewById(R.id.home_notice_layout) != null
				&& ((android.view.ViewGroup) menu.findViewById(R.id.home_notice_layout)).getChildCount() > 0);
		System.out.println("=== " + menu.getClass().getSimpleName() + " shows:");
		for (String text : Ui.texts(home))
			System.out.println("  " + text);
		assertFalse(Ui.text(menu, R.id.home_market_price_1).isEmpty());
	}
}
