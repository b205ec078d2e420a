/*
 * Exercises MenuActivity under Robolectric: tab switching through real touch events, the return to
 * home after an account is opened or a completion broadcast arrives, the double-back exit, and the
 * sliding menu's entries when logged out and logged in. Helpers idle the main looper before
 * looking up the fragment tagged "fragment", so committed transactions are visible. logIn writes
 * the "user_config" values the activity reads, so it must run before the activity is built.
 */
package com.obronia.ybk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obronia.ybk.account.MyAccountActivity;
import com.obronia.ybk.account.UserAccountData;
import com.obronia.ybk.account.UserLoginActivity;
import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.menu.AppSettingActivity;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The main screen: its tabs, the back key and the sliding menu with its items. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private static final int[] TABS = { R.id.main_home_tab, R.id.main_market_tab, R.id.main_info_tab, R.id.main_account_tab };

	@Before
	public void setUp() {
		Ui.backend();
		// openSuccess is a static the resume path consumes; clearing it keeps one test's value
		// from sending the next test's activity home.
		AppData.openSuccess = false;
	}

	@After
	public void tearDown() {
		Ui.drain();
	}

	private static Fragment shown(MenuActivity menu) {
		// Fragment transactions commit on the main looper; without idling, the previous tab's
		// fragment would still be found.
		shadowOf(Looper.getMainLooper()).idle();
		return menu.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	private static void assertTabSelected(MenuActivity menu, int tab) {
		for (int id : TABS)
			assertEquals(id == tab, menu.findViewById(id).isSelected());
	}

	/** Saves a login the stand-in knows, as a past login session left it in "user_config". */
	private static void logIn(String phone) throws Exception {
		// Registers the user with the Backend, then logs in over HTTP to get a token. The token
		// and phone are saved under user_config, which is where the activity finds a past login.
		Backend.addUser(phone, "pass1234", "张三", "110101199001011234");
		URL login = new URL("https://api.example/api/user/login?mobile=" + phone + "&login_pwd=pass1234");
		try (Reader in = new InputStreamReader(login.openStream(), StandardCharsets.UTF_8)) {
			// The token is the string in the response's data field; any other shape throws and
			// fails the test.
			String token = JsonParser.parseReader(in).getAsJsonObject().get("data").getAsString();
			ConfigPreferences.saveConfigKeyInfo(RuntimeEnvironment.getApplication(), "user_config", "user_token", token);
		}
		ConfigPreferences.saveConfigKeyInfo(RuntimeEnvironment.getApplication(), "user_config", "user_phone", phone);
	}

	@Test
	public void tabsSwitchFragmentsAndOpenedAccountReturnsHome() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity menu = controller.get();
		assertTrue(shown(menu) instanceof HomeFragment);
		assertTabSelected(menu, R.id.main_home_tab);
		Class<?>[] fragments = { MarketFragment.class, NoticeFragment.class, AccountFragment.class, HomeFragment.class };
		int[] order = { R.id.main_market_tab, R.id.main_info_tab, R.id.main_account_tab, R.id.main_home_tab };
		for (int i = 0; i < order.length; i++) {
			// tap goes through dispatchTouchEvent, so the tab bar's touch handling is exercised,
			// not only its click listener.
			tap(menu, menu.findViewById(order[i]));
			assertEquals(fragments[i], shown(menu).getClass());
			assertTabSelected(menu, order[i]);
		}

		menu.findViewById(R.id.main_account_tab).performClick();
		// Set after the account tab is selected, so the following pause and resume must switch
		// back to home and clear the flag.
		AppData.openSuccess = true;
		controller.pause().resume();
		assertTrue(shown(menu) instanceof HomeFragment);
		assertTabSelected(menu, R.id.main_home_tab);
		assertFalse(AppData.openSuccess);
	}

	@Test
	public void completionBroadcastWhileStoppedShowsHome() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity menu = controller.get();
		menu.findViewById(R.id.main_account_tab).performClick();
		assertTrue(shown(menu) instanceof AccountFragment);
		// After saveInstanceState the support FragmentManager refuses to commit transactions. The
		// test checks that a broadcast received in this state still ends with home shown once the
		// activity restarts and resumes.
		controller.pause().stop().saveInstanceState(new Bundle());
		menu.sendBroadcast(new Intent("com.obronia.ybk.complete"));
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
		assertTrue(shown(menu) instanceof HomeFragment);
		assertTabSelected(menu, R.id.main_home_tab);
	}

	@Test
	public void backOnceWarnsAndTwiceWithinThreeSecondsExits() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		menu.dispatchKeyEvent(back);
		assertEquals(menu.getString(R.string.string_tips_exit), Ui.toast());
		// 3100 ms passes the three-second window, so the second press warns again instead of
		// exiting.
		Ui.advance(3100);
		// Clearing toasts makes the next assertion see only the warning from the second press.
		ShadowToast.reset();
		menu.dispatchKeyEvent(back);
		assertEquals(menu.getString(R.string.string_tips_exit), Ui.toast());

		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so a System.exit from the third press cannot end the JVM.
		// checkPermission is empty so every other action, including setting the old manager back
		// in finally, is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			menu.dispatchKeyEvent(back);
		} finally {
			System.setSecurityManager(before);
		}
		// app_exit in user_config being 1 is what the third press, within three seconds of the
		// second, leaves behind for the test to observe.
		assertEquals(1, ConfigPreferences.getConfigKeyInfoInt(menu, "user_config", "app_exit"));
	}

	/** A finger tap on the view's centre, through the activity's touch dispatch as a user's tap goes. */
	private static void tap(MenuActivity menu, View view) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		// Centre in window coordinates is location plus half the scaled size. For example, a view
		// at x 40 with width 100 and scale 1 gives x 90.
		float x = xy[0] + view.getWidth() * view.getScaleX() / 2;
		float y = xy[1] + view.getHeight() * view.getScaleY() / 2;
		long now = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// An UP 50 ms after the DOWN at the same point is read as a tap, not a drag.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the sliding menu with the title bar's menu button. */
	private static void openMenu(MenuActivity menu) {
		// Idles first so pending layout and fragment work finish before the button's position is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		tap(menu, menu.findViewById(R.id.title_bar_left_menu));
		// Advancing 100 ms lets the menu's opening run before its visibility is checked.
		Ui.advance(100);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sv_left_menu).getVisibility());
	}

	private static String started(MenuActivity menu, int item) {
		// Clicks the entry whose title is the given string and returns the class name of the
		// activity it started, failing if none was started.
		Ui.menuItem(menu, menu.getString(item)).performClick();
		return Ui.next(menu).getComponent().getClassName();
	}

	@Test
	public void loggedOutMenuLeadsToLogin() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		openMenu(menu);
		assertEquals(menu.getString(R.string.string_login_now), Ui.text(Ui.header(menu).findViewById(R.id.tv_title)));
		assertEquals(View.VISIBLE, Ui.header(menu).findViewById(R.id.tv_content).getVisibility());
		Ui.header(menu).performClick();
		assertEquals(UserLoginActivity.class.getName(), Ui.next(menu).getComponent().getClassName());
		assertEquals(UserLoginActivity.class.getName(), started(menu, R.string.string_my_account));
		assertEquals(UserLoginActivity.class.getName(), started(menu, R.string.string_account_setting));

		// Opened again before the contact entry, whose tap must dial and leave sv_left_menu GONE.
		openMenu(menu);
		tap(menu, Ui.menuItem(menu, menu.getString(R.string.string_contact_us)));
		Intent dial = Ui.next(menu);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		assertEquals(View.GONE, menu.findViewById(R.id.sv_left_menu).getVisibility());

		Ui.menuItem(menu, menu.getString(R.string.string_feedback)).performClick();
		// Feedback is observed only through the log line under the FeedbackAgent tag, which names
		// the calling activity; the first such line is compared.
		assertEquals("feedback screen asked for by " + MenuActivity.class.getName(),
				ShadowLog.getLogsForTag("FeedbackAgent").get(0).msg);
	}

	@Test
	public void loggedInMenuShowsThePhoneAndOpensItsScreens() throws Exception {
		logIn("13800001001");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		openMenu(menu);
		// Waits until the account request has filled UserAccountData.mName with the name the
		// Backend stored for this user, so the header reflects the logged-in state.
		Ui.waitUntil(() -> "张三".equals(UserAccountData.mName));
		assertEquals("13800001001", Ui.text(Ui.header(menu).findViewById(R.id.tv_title)));
		assertEquals(View.GONE, Ui.header(menu).findViewById(R.id.tv_content).getVisibility());
		Ui.header(menu).performClick();
		// Logged in, a click on the header starts no activity.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(MyAccountActivity.class.getName(), started(menu, R.string.string_my_account));
		assertEquals(AppSettingActivity.class.getName(), started(menu, R.string.string_account_setting));
	}
}
