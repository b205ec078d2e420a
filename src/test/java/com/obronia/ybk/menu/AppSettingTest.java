/*
 * Tests the account settings screen opened from the menu activity, with users added through
 * Backend.addUser and logged in with Ui.login before the screen is reached. One test reads the
 * personal details and checks that logout lasts, even into a newly built menu activity. Another
 * changes the password and then checks that only the new password logs in. The last checks that
 * malformed forms and a wrong old password are refused and the login is kept. The login token in
 * UserAccountData.mToken is static state shared by all these activities, so each step's effect is
 * checked there as well as on screen.
 */
package com.obronia.ybk.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obronia.ybk.MenuActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.Ui;
import com.obronia.ybk.account.UserAccountData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Account settings from the side menu: personal info, password change and logout. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

	/**
	 * Built anew for every test in setUp; the first test also replaces it partway through, to show
	 * that the logout outlives the activity instance.
	 */
	private ActivityController<MenuActivity> menu;

	@After
	public void tearDown() {
		Ui.drain();
	}

	/**
	 * setup() takes the menu through create, start and resume and makes it visible, so its views
	 * can be clicked at once.
	 */
	@Before
	public void setUp() {
		Ui.backend();
		menu = Robolectric.buildActivity(MenuActivity.class).setup();
	}

	/**
	 * Reached only after a login, by clicking the menu entry labelled "账户设置"; the activity under
	 * test is the one that click starts.
	 */
	private AppSettingActivity settings() {
		Ui.menuItem(menu.get(), "账户设置").performClick();
		return Ui.open(Ui.next(menu.get()));
	}

	/**
	 * Reads the title text of the menu header; the tests expect "立即登录" there whenever no one is
	 * logged in.
	 */
	private String header() {
		return Ui.text(Ui.header(menu.get()).findViewById(R.id.tv_title));
	}

	/**
	 * Arguments go in screen order: old password, new password, then its confirmation.
	 */
	private static void type(PasswordModifyActivity modify, String old, String neu, String again) {
		((EditText) modify.findViewById(R.id.account_old_password_value)).setText(old);
		((EditText) modify.findViewById(R.id.person_new_word_value)).setText(neu);
		((EditText) modify.findViewById(R.id.person_new_word_again_value)).setText(again);
	}

	@Test
	public void personalInfoShowsTheUserAndLogoutForgetsTheLogin() {
		// Both name and id card are given, so the user has real-name data; Backend.user stores
		// them only when neither is null.
		Backend.addUser("13800003101", "pass3101", "王五", "110101199001013101");
		Ui.login(menu, "13800003101", "pass3101");
		AppSettingActivity settings = settings();
		settings.findViewById(R.id.personal_info_layout).performClick();
		PersonalInfoActivity info = Ui.open(Ui.next(settings));
		assertEquals("王五", Ui.text(info, R.id.person_info_name_value));
		assertEquals("13800003101", Ui.text(info, R.id.person_info_phone_value));
		assertEquals("110101199001013101", Ui.text(info, R.id.person_info_cid_value));

		// Logout is tapped on the settings screen itself, which must finish at once.
		settings.findViewById(R.id.logout_btn).performClick();
		assertTrue(settings.isFinishing());
		// The menu is paused and resumed before its header is read, as happens when the screen on
		// top of it closes.
		menu.pause().resume();
		assertEquals("立即登录", header());
		// The old menu is destroyed and a new one built: its header must still show the login
		// prompt, so the logout has to persist beyond the first instance.
		menu.pause().stop().destroy();
		menu = Robolectric.buildActivity(MenuActivity.class).setup();
		assertEquals("立即登录", header());
	}

	@Test
	public void passwordChangeLogsOutAndTheNewPasswordLogsIn() {
		// Null name and id card give an account without real-name data, which a password change
		// does not need.
		Backend.addUser("13800003102", "old3102", null, null);
		Ui.login(menu, "13800003102", "old3102");
		AppSettingActivity settings = settings();
		settings.findViewById(R.id.password_modify_layout).performClick();
		// The launch intent is kept so that the modify screen's result can be delivered back to
		// settings below.
		Intent started = Ui.next(settings);
		PasswordModifyActivity modify = Ui.open(started);
		type(modify, "old3102", "new3102", "new3102");
		modify.findViewById(R.id.password_confirm_btn).performClick();
		// The change is confirmed only once the answer arrives, so the test waits for the screen
		// to finish rather than asserting right after the click.
		Ui.waitUntil(modify::isFinishing);
		assertEquals("密码修改成功", Ui.toast());
		// Robolectric does not pass results between activities, so the modify screen's result code
		// and intent are handed to settings by hand.
		shadowOf(settings).receiveResult(started, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertTrue(settings.isFinishing());
		// On that result settings finishes and the stored token is emptied, forcing a new login
		// with the new password.
		assertTrue(UserAccountData.mToken.isEmpty());
		menu.pause().resume();
		assertEquals("立即登录", header());

		Ui.login(menu, "13800003102", "new3102");
		assertFalse(UserAccountData.mToken.isEmpty());
	}

	@Test
	public void passwordChangeRefusesEmptyOrMismatchedFieldsAndAWrongOldPassword() {
		Backend.addUser("13800003103", "old3103", null, null);
		Ui.login(menu, "13800003103", "old3103");
		AppSettingActivity settings = settings();
		settings.findViewById(R.id.password_modify_layout).performClick();
		PasswordModifyActivity modify = Ui.open(Ui.next(settings));
		// Each row holds the old, new and repeated password, then the toast expected; the first
		// three leave one field empty, the last makes the two new entries differ.
		String[][] cases = { { "", "new3103", "new3103", "请输入原密码" }, { "old3103", "", "new3103", "请输入新密码" },
				{ "old3103", "new3103", "", "请再次输入新密码" }, { "old3103", "new3103", "new3104", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			type(modify, c[0], c[1], c[2]);
			// Clears earlier toasts so the one read below can only come from this row's click.
			ShadowToast.reset();
			int before = Ui.pending();
			modify.findViewById(R.id.password_confirm_btn).performClick();
			// Ui.pending() must read the same after the click as before it: these rows are refused
			// without adding to it.
			assertEquals(before, Ui.pending());
			assertEquals(c[3], Ui.toast());
		}
		// Well-formed fields with a wrong old password: Accounts.modifyPassword refuses them with
		// "原密码错误" and code 901, so the toast arrives later and is awaited.
		type(modify, "wrong", "new3103", "new3103");
		ShadowToast.reset();
		modify.findViewById(R.id.password_confirm_btn).performClick();
		assertEquals("原密码错误", Ui.awaitToast());
		// After that refusal the screen stays open and the user stays logged in.
		assertFalse(modify.isFinishing());
		assertFalse(UserAccountData.mToken.isEmpty());
	}
}
