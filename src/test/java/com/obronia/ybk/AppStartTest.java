/*
 * Robolectric tests of the launch screen, StartFlashActivity. Each test builds it and checks that
 * it hands over to MenuActivity, shows an upgrade dialog, or starts nothing. Backend.setVersion
 * and Backend.setOffline set what the launch screen's version check gets back; setUp and tearDown
 * run around every test.
 */
package com.obronia.ybk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.obronia.ybk.utils.VolleyUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;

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

	@After
	public void tearDown() {
		Ui.drain();
	}

	@Test
	public void launcherGoesOnToTheHomeTab() {
		// setup() takes the activity through create, start and resume.
		StartFlashActivity flash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
		Ui.waitUntil(flash::isFinishing);
		Intent next = Ui.next(flash);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());

		MenuActivity menu = Ui.open(next);
		// main_fragment holds the home tab; its texts are printed once the first market name and
		// at least one notice are shown.
		View home = menu.findViewById(R.id.main_fragment);
		Ui.waitUntil(() -> Ui.text(menu, R.id.home_market_name_1).length() > 0
				&& menu.findViewById(R.id.home_notice_layout) != null
				&& ((android.view.ViewGroup) menu.findViewById(R.id.home_notice_layout)).getChildCount() > 0);
		System.out.println("=== " + menu.getClass().getSimpleName() + " shows:");
		for (String text : Ui.texts(home))
			System.out.println("  " + text);
		assertFalse(Ui.text(menu, R.id.home_market_price_1).isEmpty());
	}

	@Test
	public void newerVersionShowsTheUpgradeDialog() {
		// This version answer brings up a dialog whose cancel button is visible.
		Backend.setVersion(102, 0);
		StartFlashActivity flash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
		Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", Ui.text(dialog.findViewById(R.id.tv_tips_title)));
		assertEquals("优化行情刷新，修复已知问题。", Ui.text(dialog.findViewById(R.id.tv_tips_content)));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		// Cancelling still goes on to MenuActivity, and the intent carries config_pass_app_check
		// set to true.
		dialog.findViewById(R.id.btn_cancel).performClick();
		Intent next = Ui.next(flash);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("config_pass_app_check", false));
		assertTrue(flash.isFinishing());

		// With this answer the next launch shows a new dialog, told apart from the first by
		// identity, and its cancel button is hidden.
		Backend.setVersion(103, 1);
		Robolectric.buildActivity(StartFlashActivity.class).setup();
		Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void newerVersionWithoutTextGoesOn() throws Exception {
		Backend.setVersion(102, 0);
		StartFlashActivity flash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
		// The listener gets a reply directly whose title, content and download URL are empty;
		// idling the main looper then runs whatever work it posted.
		flash.m_checkAppUpgradeListener.onResponse(new JSONObject(
				"{\"code\":200,\"data\":{\"version\":102,\"isForce\":0,\"title\":\"\",\"content\":\"\",\"downloadUrl\":\"\"}}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(flash.isFinishing());
		assertEquals(MenuActivity.class.getName(), Ui.next(flash).getComponent().getClassName());
	}

	@Test
	public void backBeforeTheVersionAnswerStaysClosed() throws Exception {
		// Volley's queue is held so the version answer is still on its way when back is pressed.
		VolleyUtil.initVolley(RuntimeEnvironment.getApplication());
		// The queue is a private static field of VolleyUtil read through reflection; stopping it
		// holds back all requests.
		Field field = VolleyUtil.class.getDeclaredField("requestQueue");
		field.setAccessible(true);
		RequestQueue queue = (RequestQueue) field.get(null);
		queue.stop();
		try {
			ActivityController<StartFlashActivity> flash = Robolectric.buildActivity(StartFlashActivity.class).setup();
			flash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(flash.get().isFinishing());
			// Once the activity is destroyed and 6000 ms have passed, no activity has been
			// started.
			flash.pause().stop().destroy();
			Ui.advance(6000);
			assertNull(shadowOf(flash.get()).getNextStartedActivity());
		} finally {
			// The queue is shared static state, so it is started again for later tests even if an
			// assertion fails.
			queue.start();
		}
	}

	@Test
	public void unreachableBackEndStillGoesOn() {
		// Even when the back end cannot be reached, the launch screen finishes and goes on to
		// MenuActivity.
		Backend.setOffline(true);
		StartFlashActivity flash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
		Ui.waitUntil(flash::isFinishing);
		assertEquals(MenuActivity.class.getName(), Ui.next(flash).getComponent().getClassName());
	}
}
