/*
 * Static helpers shared by the tests. They reset the Backend and the static login fields, run the
 * Robolectric main looper until a condition holds, read toasts and view text, take started intents
 * and launch their activities, and count requests on the app's Volley queue. Volley answers are
 * posted to the main looper, which Robolectric runs only when idled. waitUntil, awaitToast, login
 * and drain therefore all idle it in a loop until their condition holds or 30 seconds pass.
 */
package com.obronia.ybk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.RequestQueue;
import com.obronia.ybk.account.UserAccountData;
import com.obronia.ybk.utils.VolleyUtil;
import com.obronia.ybk.view.ResideMenuItem;

import standin.Backend;

/** Test helpers: the back-end stand-in, waiting for its answers, and reading what screens show. */
public final class Ui {

	private Ui() {
	}

	/**
	 * Starts the back-end stand-in (once per JVM) and clears what earlier tests left in it and in
	 * the app's login state.
	 */
	public static void backend() {
		Backend.start();
		Backend.reset();
		Backend.setOffline(false);
		Backend.setVersion(101, 0);
		// Emptying the static account fields makes each test start logged out, whatever the
		// previous test left.
		UserAccountData.mToken = "";
		UserAccountData.mPhone = "";
		UserAccountData.mName = "";
		UserAccountData.mCid = "";
	}

	/** Runs the main looper until the condition holds; Volley answers arrive there. */
	public static void waitUntil(BooleanSupplier condition) {
		// A wall-clock deadline is used because answers come from Volley's own threads, not from
		// looper time.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Sleeping 5 ms between idles gives those threads time to post their answers.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A final idle runs work posted in the same pass that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets delayed work on the main looper (timers, countdowns) run. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of the latest toast, whether MiscUtil's own view or a plain one. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		// When the toast carries a view, the text is read from its R.id.message child; otherwise
		// the text the shadow recorded is returned.
		if (toast.getView() != null)
			return ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast shows and returns its text. */
	public static String awaitToast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return toast();
	}

	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Every text a view tree shows, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden views prune their whole subtree and empty TextViews add nothing. The result is
		// the visible, non-empty text, depth first.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** The next activity the given one started, or fails. */
	public static Intent next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			fail("no activity started");
		return intent;
	}

	/** Starts the activity the intent names, as Android would for a started intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume with the intent's extras,
			// as a real launch would.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Requests the app has put on its Volley queue that are not answered yet. */
	public static int pending() {
		// Called first so the private requestQueue field is read after initialisation.
		VolleyUtil.initVolley(RuntimeEnvironment.getApplication());
		try {
			Field queue = VolleyUtil.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			int[] count = { 0 };
			((RequestQueue) queue.get(null)).cancelAll(request -> {
				count[0]++;
				return false;
			});
			return count[0];
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The side menu's login header of MenuActivity. */
	public static View header(MenuActivity menu) {
		return menu.getResideMenu().getmLoginInfoItem();
	}

	/** The side menu entry whose title reads the given text. */
	public static View menuItem(MenuActivity menu, String title) {
		// Entries are searched among the header's siblings and matched by their tv_title text; the
		// first match wins.
		ViewGroup items = (ViewGroup) header(menu).getParent();
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof ResideMenuItem && title.equals(text(items.getChildAt(i).findViewById(R.id.tv_title))))
				return items.getChildAt(i);
		fail("no menu item " + title);
		// fail always throws, so this return is never reached and only satisfies Java's return
		// rule.
		return null;
	}

	/** Logs in through the login screen the menu header opens; returns once the header shows the phone. */
	public static void login(ActivityController<MenuActivity> menu, String phone, String password) {
		header(menu.get()).performClick();
		Activity login = open(next(menu.get()));
		((EditText) login.findViewById(R.id.user_login_account)).setText(phone);
		((EditText) login.findViewById(R.id.user_login_password)).setText(password);
		login.findViewById(R.id.login_confirm).performClick();
		// The login screen finishing is taken as the sign that the Backend accepted the login.
		waitUntil(login::isFinishing);
		// Pause and resume make MenuActivity read the login state again, after which the header is
		// polled for the phone.
		menu.pause().resume();
		waitUntil(() -> phone.equals(text(header(menu.get()).findViewById(R.id.tv_title))));
	}

	/**
	 * Waits until every request the app sent is answered. Call after a test: Volley holds back a
	 * request while an equal one is in flight, and the looper reset between tests drops a pending
	 * answer, so a request left in flight blocks that URL for the tests after it.
	 */
	public static void drain() {
		waitUntil(() -> pending() == 0);
	}
}
