/*
 * Checks how stored k-lines are read back and one RSI edge case. The first test lets
 * MenuActivity.getDatabaseInstance create market.db, writes rows through a second connection, then
 * runs KlineTask for one symbol, period and limit and captures the message it posts to a
 * main-looper Handler. The second test gives CalculateUtils.getRSI a series whose closes never
 * change.
 */
package com.obronia.ybk.market;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.obronia.ybk.MenuActivity;
import com.obronia.ybk.Ui;
import com.obronia.ybk.entity.KlinePayload;
import com.obronia.ybk.utils.CalculateUtils;

import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KlineTaskTest {

	@Before
	public void setUp() {
		Ui.backend();
		// The handle is static, so it is cleared here to make getDatabaseInstance open a new one
		// and not reuse a handle from an earlier test.
		MenuActivity.m_databaseInstance = null;
	}

	/**
	 * close_price is datetime divided by 100, so each row's close can be checked against its time
	 * (300 gives 3.0); date and datetime hold the same value.
	 */
	private static void insert(SQLiteDatabase db, String symbol, String period, long datetime) {
		ContentValues row = new ContentValues();
		row.put("symbol_id", symbol);
		row.put("period", period);
		row.put("datetime", datetime);
		row.put("date", datetime);
		row.put("open_price", 10f);
		row.put("close_price", datetime / 100f);
		row.put("high_price", 12f);
		row.put("low_price", 9f);
		row.put("volume", 300f);
		db.insertOrThrow("kline", null, row);
	}

	@Test
	public void storedKlinesComeBackNewestLimitInTimeOrder() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Called only for its side effect: the kline table the inserts below write to must exist
		// first.
		MenuActivity.getDatabaseInstance();
		SQLiteDatabase db = menu.openOrCreateDatabase("market.db", 0, null);
		// Times go in out of order to prove the task sorts; the week row and the SH1002 row must
		// be excluded by period and symbol.
		for (long t : new long[] { 500, 100, 400, 200, 300 })
			insert(db, "SH1001", "day", t);
		insert(db, "SH1001", "week", 600);
		insert(db, "SH1002", "day", 700);
		db.close();

		// A one-element array lets the anonymous handler pass the message out to the waiting
		// lambda.
		Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the original Message once handleMessage
				// returns.
				got[0] = Message.obtain(msg);
			}
		};
		// Asks for 3 of the five matching day rows.
		new KlineTask(handler, "SH1001", "day", 3).execute();
		Ui.waitUntil(() -> got[0] != null);

		assertEquals(88, got[0].what);
		@SuppressWarnings("unchecked")
		List<KlinePayload> klines = (List<KlinePayload>) got[0].obj;
		assertEquals(3, klines.size());
		// The newest three times (500, 400, 300) come back oldest first, as 300, 400, 500, with
		// closes 3, 4 and 5.
		long[] times = { 300, 400, 500 };
		for (int i = 0; i < 3; i++) {
			assertEquals(times[i], klines.get(i).getDatetime());
			assertEquals(times[i] / 100f, klines.get(i).getClosePrice(), 0.001f);
			assertEquals(300f, klines.get(i).getVolume(), 0.001f);
		}
	}

	@Test
	public void rsiOfUnchangedClosesIsNeutral() {
		// Eight bars all closing at 10, keyed by time so the TreeMap keeps them in order; Gson
		// fills only closePrice.
		TreeMap<Long, KlinePayload> flat = new TreeMap<Long, KlinePayload>();
		for (long t = 0; t < 8; t++)
			flat.put(t, new Gson().fromJson("{\"closePrice\":10}", KlinePayload.class));
		// With no gains and no losses, the value at index 7 of the first series must be exactly 50
		// rather than an undefined ratio.
		assertEquals(50f, CalculateUtils.getRSI(flat).get(0).get(7), 0.001f);
	}
}
