/*
 * Calls helper classes directly, with no screen between them and the local HTTPS server. AsyncHttp
 * requests go out through send, whose listener puts each reply on the answers queue as {body or
 * Throwable, key}; send then waits up to 30 seconds for it. The other tests cover
 * ConfigPreferences, MiscUtil's share intent, string and bitmap helpers, and VolleyUtil's JSON and
 * image requests, which only work after VolleyUtil.initVolley has set up its queue and cache.
 */
package com.obronia.ybk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.obronia.ybk.Ui;
import com.obronia.ybk.constanst.ConfigPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public helpers no screen calls yet, each called as its own class offers it. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * Holds four replies; add throws IllegalStateException when the queue is full, but send takes
	 * each reply before the next request, so at most one waits here.
	 */
	private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(4);

	/**
	 * Both callbacks queue a two-element array, so send handles a body and a failure the same way.
	 */
	private final IAsyncResponseListener listener = new IAsyncResponseListener() {
		@Override
		public void onResponseReceived(HttpEntity entityResult, String strKey) {
			// When the entity cannot be read, the exception is queued in place of the body, so the
			// test fails on its type instead of waiting 30 seconds.
			try {
				answers.add(new Object[] { EntityUtils.toString(entityResult, "UTF-8"), strKey });
			} catch (Exception e) {
				answers.add(new Object[] { e, strKey });
			}
		}

		@Override
		public void onResponseReceived(Throwable errorMessage, String strkey) {
			answers.add(new Object[] { errorMessage, strkey });
		}
	};

	@Before
	public void setUp() {
		Ui.backend();
	}

	private Object[] send(String key, String url) throws Exception {
		AsyncHttp.sendRequest(key, new HttpGet(url), listener);
		// poll gives null on timeout, and reading answer[1] then throws NullPointerException,
		// which fails the test.
		Object[] answer = answers.poll(30, TimeUnit.SECONDS);
		// Proves the key given to sendRequest comes back with its own reply.
		assertEquals(key, answer[1]);
		return answer;
	}

	@Test
	public void asyncHttpHandsTheEntityOrTheErrorWithItsKey() throws Exception {
		// An unknown API path falls through to Accounts.route, whose 404 Fail is sent with HTTP
		// status 404; a missing icon also gives 404, and both arrive as HttpResponseException.
		assertEquals(404, ((HttpResponseException) send("missing", "https://api.example/api/no_such_path")[0]).getStatusCode());
		assertEquals(404, ((HttpResponseException) send("no icon", "https://api.example/static/img/exchange/XX.gif")[0]).getStatusCode());
		// A host under .invalid never resolves, so no HTTP status exists and the failure is an
		// IOException.
		assertTrue(send("unreachable", "https://unknown-host.invalid/api/app/version")[0] instanceof IOException);

		// Backend.route builds this answer from the shared version array; the test expects version
		// 101 there.
		String body = (String) send("version", "https://api.example/api/app/version")[0];
		assertTrue(body, body.contains("\"version\":101"));
	}

	@Test
	public void configPreferencesReadsBackALongValue() {
		Application app = RuntimeEnvironment.getApplication();
		// 1700000000000 is far above Integer.MAX_VALUE (2147483647), so it reads back only if
		// stored and read as a long.
		ConfigPreferences.saveConfigKeyInfo(app, "user_config", "saved_at", 1700000000000L);
		assertEquals(1700000000000L, ConfigPreferences.getConfigKeyInfoLong(app, "user_config", "saved_at"));
	}

	@Test
	public void showShareOffersTheTextThroughTheChooser() {
		Application app = RuntimeEnvironment.getApplication();
		// The last argument is null; the text sent is the second text and the URL joined by one
		// space, and the title "藏品" does not appear in it.
		MiscUtil.showShare(app, "藏品", "今日行情", "https://news.example/a.html", null);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("今日行情 https://news.example/a.html", send.getStringExtra(Intent.EXTRA_TEXT));

		// getNextStartedActivity already consumed the chooser above, so the null below shows that
		// an empty title and a null text each start nothing.
		MiscUtil.showShare(app, "", "今日行情", null, null);
		MiscUtil.showShare(app, "藏品", null, null, null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void volleyDeliversJsonArraysAndExchangeIcons() {
		Application app = RuntimeEnvironment.getApplication();
		// Must run before any request below: it sets VolleyUtil.requestQueue and
		// VolleyUtil.lruCache, which the test reads directly.
		VolleyUtil.initVolley(app);
		JSONArray[] banks = new JSONArray[1];
		VolleyUtil.requestJsonArray("https://api.example/static/data/banks.json", null, array -> banks[0] = array);
		Ui.waitUntil(() -> banks[0] != null);
		// The body is Backend's market.banks() as JSON; the test expects five banks, the first
		// with bankNo "0102".
		assertEquals(5, banks[0].length());
		assertEquals("0102", banks[0].optJSONObject(0).optString("bankNo"));

		Map<String, String> query = new HashMap<String, String>();
		query.put("bank_no", "0102");
		JSONArray[] queried = new JSONArray[1];
		VolleyUtil.requestJsonArray("https://api.example/static/data/banks.json", query, array -> queried[0] = array);
		List<String> urls = new ArrayList<String>();
		// A filter that returns false cancels nothing, so cancelAll only visits the requests still
		// queued; the first request has already been answered, leaving only the queried one, whose
		// map must have become "?bank_no=0102".
		VolleyUtil.requestQueue.cancelAll(request -> {
			urls.add(request.getUrl());
			return false;
		});
		assertEquals(Arrays.asList("https://api.example/static/data/banks.json?bank_no=0102"), urls);
		// Waiting for the reply keeps it from arriving during the image step.
		Ui.waitUntil(() -> queried[0] != null);

		// Emptying the cache makes its size below count only the two pictures loaded here.
		VolleyUtil.lruCache.evictAll();
		NetworkImageView icon = new NetworkImageView(app);
		// NetworkImageView loads nothing until it has a size, so it is laid out at 48x48 by hand.
		icon.layout(0, 0, 48, 48);
		// A different host still reaches the same server, which routes by path alone.
		VolleyUtil.getNetworkImage(icon, "https://shop.example/static/img/exchange/SH.gif");
		ImageView image = new ImageView(app);
		// A maximum width and height of 0 asks Volley for no downscaling.
		new VolleyUtil().requestImage(image, "https://api.example/static/img/exchange/NS.gif", 0, 0);
		// Loops until both views hold a decoded bitmap, since either load may finish first.
		Ui.waitUntil(() -> {
			Ui.advance(100);
			return bitmap(icon) != null && bitmap(image) != null;
		});
		assertEquals(48, bitmap(icon).getWidth());
		assertEquals(48, bitmap(image).getWidth());
		// The cache counts kilobytes, as its limit does: the 48x48 ARGB_8888 icon takes 9 and the
		// 48x48 RGB_565 image 4.5, rounded up to 5.
		assertEquals(9 + 5, VolleyUtil.lruCache.size());
	}

	@Test
	public void stringHelpersSplitAndCheckEmails() {
		// The separator may be several characters long.
		assertEquals(Arrays.asList("a", "b", "c"), MiscUtil.stringToVector("a::b::c", "::"));
		// A leading separator gives an empty first element, which is kept.
		assertEquals(Arrays.asList("", "b", "c"), MiscUtil.stringToVector(",b,c", ","));

		// A hyphen in the local part is accepted and a slash rejected.
		assertTrue(MiscUtil.isEmail("first-last@example.com"));
		assertFalse(MiscUtil.isEmail("first/last@example.com"));
	}

	@Test
	public void bitmapStreamsDecodeWithASizeLimit() throws IOException {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A blank 64x64 ARGB_8888 picture, compressed losslessly into the app's cache
			// directory.
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileInputStream in = new FileInputStream(png)) {
			// The limit, 64 * 64 = 4096, equals the picture's pixel count, and the test expects
			// the full 64-pixel width back, so a limit that is merely reached must not shrink it.
			assertEquals(64, MiscUtil.decodeBitmapFile(in, 64 * 64).getWidth());
		}
	}

	/**
	 * Gives null for no drawable or one that is not a bitmap, which the wait loop above treats as
	 * not loaded yet.
	 */
	private static Bitmap bitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}
}
