/*
 * Drives the account screens through Robolectric: login from the menu header, the login form's
 * local checks and server refusals, sign-up with an SMS code, and the two-step password recovery.
 * Each test seeds accounts with Backend.addUser, builds an activity, fills EditTexts with type and
 * taps views. refused expects a tap to be handled on the device with no reply awaited, while
 * answered waits for the toast that follows a reply. Success is read back from
 * UserAccountData.mToken and from the user_config shared preferences. setUp and tearDown bracket
 * every test with Ui.backend and Ui.drain, so each test starts from the same pairing.
 */
package com.obronia.ybk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.obronia.ybk.MenuActivity;
import com.obronia.ybk.R;
import com.obronia.ybk.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Login, sign-up and password recovery, run as a user runs them (my account: AccountOpenTest). */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	/**
	 * Runs after every test, failed ones included, so the Ui.drain step is never skipped before
	 * the next test's setUp.
	 */
	@After
	public void tearDown() {
		Ui.drain();
	}

	@Before
	public void setUp() {
		// Runs before each test, so the Backend.addUser calls and activities below always follow a
		// fresh Ui.backend call.
		Ui.backend();
	}

	/**
	 * Goes through setText, so the field's text listeners run as they would for typing; the
	 * clear-button visibility checks in the login test depend on that.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps and returns the toast the tap shows at once; fails if the tap sent a request. */
	private static String refused(Activity activity, int button) {
		// Cleared first so the toast returned below can only come from this tap.
		ShadowToast.reset();
		// Compares the Ui.pending value before and after the click; any change fails here instead
		// of letting a later assertion pass by luck.
		int before = Ui.pending();
		activity.findViewById(button).performClick();
		assertEquals(before, Ui.pending());
		return Ui.toast();
	}

	/** Taps and waits for the toast the stand-in's answer brings. */
	private static String answered(Activity activity, int button) {
		// Reset first so a toast left by an earlier tap cannot end the wait early.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		return Ui.awaitToast();
	}

	/**
	 * Reads the same user_config file the app saves the session to; a key that was never written
	 * gives null, so a missing save fails the equality checks instead of throwing.
	 */
	private static String saved(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_config", Context.MODE_PRIVATE)
				.getString(key, null);
	}

	@Test
	public void loginFromTheMenuHeaderSavesTheSessionAndShowsThePhone() {
		// The account must exist in Backend before Ui.login is given this phone and password.
		Backend.addUser("13800003001", "pass3001", null, null);
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		// Checking the logged-out title first shows the later change is caused by the login
		// itself.
		assertEquals("立即登录", Ui.text(Ui.header(menu.get()).findViewById(R.id.tv_title)));

		Ui.login(menu, "13800003001", "pass3001");
		assertEquals("登录成功", Ui.toast());
		// The token must be non-empty and identical to the saved user_token, so the session is
		// both held in memory and persisted.
		assertFalse(UserAccountData.mToken.isEmpty());
		assertEquals(UserAccountData.mToken, saved("user_token"));
		assertEquals("13800003001", saved("user_phone"));
	}

	@Test
	public void loginFormChecksBeforeSendingAndShowsTheStandInsRefusal() {
		Backend.addUser("13800003002", "pass3002", null, null);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// With both fields empty only the phone message appears, so the phone is checked before
		// the password.
		assertEquals("请输入手机号", refused(login, R.id.login_confirm));
		type(login, R.id.user_login_account, "13800003002");
		assertEquals("请输入密码", refused(login, R.id.login_confirm));
		// The hyphen makes the number malformed; since the password is filled, this shows the
		// format check runs after both emptiness checks.
		type(login, R.id.user_login_account, "1380000-3002");
		type(login, R.id.user_login_password, "pass3002");
		assertEquals("手机号格式不正确", refused(login, R.id.login_confirm));

		type(login, R.id.user_login_account, "13800003002");
		// A valid phone with a wrong password passes every local check, so the refusal arrives as
		// a reply, which is why answered is used here rather than refused.
		type(login, R.id.user_login_password, "wrong");
		assertEquals("手机号或密码错误", answered(login, R.id.login_confirm));
		// A refused login keeps the screen open and leaves the token empty.
		assertFalse(login.isFinishing());
		assertTrue(UserAccountData.mToken.isEmpty());

		// A clear button shows only while its field has text; emptying the field hides it as
		// INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, login.findViewById(R.id.user_login_account_clear).getVisibility());
		login.findViewById(R.id.user_login_account_clear).performClick();
		login.findViewById(R.id.user_login_password_clear).performClick();
		assertEquals("", Ui.text(login, R.id.user_login_account));
		assertEquals("", Ui.text(login, R.id.user_login_password));
		assertEquals(View.INVISIBLE, login.findViewById(R.id.user_login_account_clear).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.user_login_password_clear).getVisibility());

		// One tap per Ui.next: the title-bar right menu leads to sign-up, the find-password row to
		// recovery.
		login.findViewById(R.id.title_bar_right_menu).performClick();
		assertEquals(UserSignupActivity.class.getName(), Ui.next(login).getComponent().getClassName());
		login.findViewById(R.id.find_password_layout).performClick();
		assertEquals(UserPasswordFindActivity.class.getName(), Ui.next(login).getComponent().getClassName());
	}

	@Test
	public void signupWithTheTextedCodeShowsTheCompletionScreen() {
		// Sign-up is reached through the login screen's button, so the started intent, not a
		// directly built activity, opens the screen.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.title_bar_right_menu).performClick();
		UserSignupActivity signup = Ui.open(Ui.next(login));
		type(signup, R.id.signup_phone_edit, "13800003003");
		signup.findViewById(R.id.btn_auth_code).performClick();
		// Waits until Backend holds a code for this phone, meaning the request has arrived.
		Ui.waitUntil(() -> Backend.smsCode("13800003003") != null);
		// One second in, the button reads 59 seconds and is disabled; after 61 seconds in total it
		// shows its first label again, so the countdown ends within 60 seconds.
		Ui.advance(1000);
		assertEquals("59秒后重新获取", Ui.text(signup, R.id.btn_auth_code));
		assertFalse(signup.findViewById(R.id.btn_auth_code).isEnabled());
		Ui.advance(60000);
		assertEquals("获取验证码", Ui.text(signup, R.id.btn_auth_code));

		type(signup, R.id.signup_password_edit, "pass3003");
		type(signup, R.id.signup_auth_code_edit, Backend.smsCode("13800003003"));
		// The terms text must be tapped first; the next test shows the sign-up button stays
		// disabled until it is.
		signup.findViewById(R.id.user_auth_check_tv).performClick();
		signup.findViewById(R.id.user_signup).performClick();
		// The screen finishes on success, and the toast is read only after that.
		Ui.waitUntil(signup::isFinishing);
		assertEquals("注册成功", Ui.toast());
		UserSignupCompleteActivity done = Ui.open(Ui.next(signup));
		// The completion screen gets the phone through the intent and shows it at the start of its
		// message.
		assertEquals("13800003003已注册成功，可用此手机号登录", Ui.text(done, R.id.account_confirm_info_value));
	}

	@Test
	public void signupFormChecksTermsAndShowsTheStandInsRefusals() {
		// 13800003004 is registered so the duplicate-phone refusal can be provoked; 13800003005 is
		// not.
		Backend.addUser("13800003004", "pass3004", null, null);
		UserSignupActivity signup = Robolectric.buildActivity(UserSignupActivity.class).setup().get();
		// The code button runs its own checks: empty first, then format (the trailing x makes
		// 1380000300x malformed).
		assertEquals("请输入手机号", refused(signup, R.id.btn_auth_code));
		type(signup, R.id.signup_phone_edit, "1380000300x");
		assertEquals("手机号格式不正确", refused(signup, R.id.btn_auth_code));
		// A locally refused request leaves the code button enabled, unlike the countdown after a
		// code is sent.
		assertTrue(signup.findViewById(R.id.btn_auth_code).isEnabled());

		// Sign-up is enabled only while the terms are accepted; the second tap on the terms text
		// disables it again.
		assertFalse(signup.findViewById(R.id.user_signup).isEnabled());
		signup.findViewById(R.id.user_auth_check_tv).performClick();
		assertTrue(signup.findViewById(R.id.user_signup).isEnabled());
		type(signup, R.id.signup_phone_edit, "13800003005");
		// Sign-up's local checks go phone, password, code, each one refused without a reply.
		assertEquals("请输入密码", refused(signup, R.id.user_signup));
		type(signup, R.id.signup_password_edit, "pass3005");
		assertEquals("请输入验证码", refused(signup, R.id.user_signup));
		// A made-up code passes the local checks, so Backend answers it.
		type(signup, R.id.signup_auth_code_edit, "000000");
		assertEquals("验证码错误", answered(signup, R.id.user_signup));
		// The same wrong code with a registered phone gives the registered-phone refusal instead,
		// so Backend checks the phone before the code.
		type(signup, R.id.signup_phone_edit, "13800003004");
		assertEquals("该手机号已注册", answered(signup, R.id.user_signup));
		assertFalse(signup.isFinishing());
		signup.findViewById(R.id.user_auth_check_tv).performClick();
		assertFalse(signup.findViewById(R.id.user_signup).isEnabled());

		// Each tap on the show button switches between plain text and PasswordTransformationMethod
		// masking.
		EditText password = (EditText) signup.findViewById(R.id.signup_password_edit);
		signup.findViewById(R.id.signup_password_show).performClick();
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		signup.findViewById(R.id.signup_password_show).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void recoveredPasswordLogsIn() {
		// Registered with an old password that the recovery replaces.
		Backend.addUser("13800003006", "old3006", null, null);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.find_password_layout).performClick();
		UserPasswordFindActivity find = Ui.open(Ui.next(login));
		type(find, R.id.account_info_phone_value, "13800003006");
		find.findViewById(R.id.btn_auth_code).performClick();
		Ui.waitUntil(() -> Backend.smsCode("13800003006") != null);
		// Types the code Backend recorded for this phone, so the reset on the next screen accepts
		// it.
		type(find, R.id.account_info_authcode_value, Backend.smsCode("13800003006"));
		// The next screen receives the phone and code as intent extras, named mobile and authCode
		// as the last test builds them by hand.
		find.findViewById(R.id.account_info_jump).performClick();
		UserNewPasswordActivity reset = Ui.open(Ui.next(find));
		type(reset, R.id.account_new_password_value, "new3006");
		type(reset, R.id.account_comfirm_password_value, "new3006");
		reset.findViewById(R.id.account_password_confirm).performClick();
		// The reset screen finishes on success before its toast is checked.
		Ui.waitUntil(reset::isFinishing);
		assertEquals("密码重置成功，请重新登录", Ui.toast());

		// The login activity from the start of the test is reused; its finishing after this login
		// proves the new password took effect.
		type(login, R.id.user_login_account, "13800003006");
		type(login, R.id.user_login_password, "new3006");
		login.findViewById(R.id.login_confirm).performClick();
		Ui.waitUntil(login::isFinishing);
		assertFalse(UserAccountData.mToken.isEmpty());
	}

	@Test
	public void recoveryFormsCheckBeforeSendingAndShowTheStandInsRefusals() {
		UserPasswordFindActivity find = Robolectric.buildActivity(UserPasswordFindActivity.class).setup().get();
		// Both fields are filled but no code was requested, and the jump starts no activity.
		type(find, R.id.account_info_phone_value, "13800003007");
		type(find, R.id.account_info_authcode_value, "123456");
		find.findViewById(R.id.account_info_jump).performClick();
		assertNull(shadowOf(find).getNextStartedActivity());
		type(find, R.id.account_info_phone_value, "");
		assertEquals("请输入手机号", refused(find, R.id.btn_auth_code));
		// The spaces make the number malformed.
		type(find, R.id.account_info_phone_value, "138 0000 3007");
		assertEquals("手机号格式不正确", refused(find, R.id.btn_auth_code));
		type(find, R.id.account_info_phone_value, "13800003007");
		// A well-formed number passes the local checks, but Backend refuses it because it was
		// never registered.
		assertEquals("该手机号未注册", answered(find, R.id.btn_auth_code));

		Backend.addUser("13800003008", "old3008", null, null);
		// Built directly with the extras the find screen would pass, carrying a code Backend never
		// sent.
		UserNewPasswordActivity reset = Robolectric.buildActivity(UserNewPasswordActivity.class,
				new Intent().putExtra("mobile", "13800003008").putExtra("authCode", "000000")).setup().get();
		// Local checks go new password, confirmation, then mismatch (new3008 against new3009).
		assertEquals("请输入新密码", refused(reset, R.id.account_password_confirm));
		type(reset, R.id.account_new_password_value, "new3008");
		assertEquals("请再次输入新密码", refused(reset, R.id.account_password_confirm));
		type(reset, R.id.account_comfirm_password_value, "new3009");
		assertEquals("两次输入的密码不一致", refused(reset, R.id.account_password_confirm));
		type(reset, R.id.account_comfirm_password_value, "new3008");
		// Only once both passwords match is a reply awaited, and the unsent code is refused while
		// the screen stays open.
		assertEquals("验证码错误", answered(reset, R.id.account_password_confirm));
		assertFalse(reset.isFinishing());
	}
}
