/*
 * Tests MACandleStickChart with 80 synthetic points: setUp builds them through Gson, load feeds
 * them in with MA lines and lays the chart out at 480x800, and draw renders it onto a
 * RecordingCanvas. The drawing tests count recorded rects, lines and paths by paint colour and
 * look for expected texts, with the indicator pane, BOLL and timeline mode switched between draws.
 * Drags and taps go straight into onTouchEvent, and a listener counts the callbacks. The last test
 * checks MarketInitUtils' moving averages on a small unordered map.
 */
package com.obronia.ybk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.obronia.ybk.entity.KlinePayload;
import com.obronia.ybk.entity.LineEntity;
import com.obronia.ybk.utils.DateTimeUtils;
import com.obronia.ybk.utils.MarketInitUtils;
import com.obronia.ybk.utils.MiscUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MACandleStickChartTest {

	/**
	 * Colour of falling candles in these assertions; rising ones are Color.RED.
	 */
	private static final int FALL = Color.rgb(0, 192, 96);

	/**
	 * points keeps insertion order for addData, while ohlc sorts the same objects by date for
	 * MarketInitUtils.
	 */
	private final List<KlinePayload> points = new ArrayList<KlinePayload>();
	private final Map<Long, KlinePayload> ohlc = new TreeMap<Long, KlinePayload>();
	private MACandleStickChart chart;

	@Before
	public void setUp() {
		Gson gson = new Gson();
		// Point i opens at 100 + i and falls by 2 when i % 3 == 0, otherwise rises by 2; for
		// example i = 3 opens at 103 and closes at 101. date steps a day (86400 s) and datetime a
		// minute.
		for (int i = 0; i < 80; i++) {
			float open = 100 + i;
			float close = i % 3 == 0 ? open - 2 : open + 2;
			String json = "{\"date\":" + (1700000000L + i * 86400L) + ",\"datetime\":" + (1700000000L + i * 60L)
					+ ",\"openPrice\":" + open + ",\"closePrice\":" + close + ",\"highPrice\":" + (open + 3)
					+ ",\"lowPrice\":" + (open - 3) + ",\"volume\":" + (1000 + i) + "}";
			// Built from JSON, so the keys above must match KlinePayload's field names.
			KlinePayload p = gson.fromJson(json, KlinePayload.class);
			points.add(p);
			ohlc.put(p.getDate(), p);
		}
		chart = new MACandleStickChart(RuntimeEnvironment.getApplication(), null);
		// Only 48 of the 80 points fit on screen, so drawing shows points 32 to 79.
		chart.setMaxCandleSticksNum(48);
		// The indicator pane starts off; the first test switches it on later.
		chart.setDrawTarget(false);
	}

	/**
	 * Order matters: flags first, old data cleared, points added, lines set, then resetKline, and
	 * only then measure and layout, because drawing needs the chart's size.
	 */
	private void load(boolean timeline) {
		chart.setDayFormat(!timeline);
		chart.setTimeFlag(timeline);
		chart.clearData();
		chart.setMaxDisplayNum(points.size());
		for (KlinePayload p : points) {
			chart.addData(p);
		}
		// MA10 of closing prices for the price pane and MA5 of volumes for the volume pane, each
		// found by colour in the draws.
		chart.setLineData(Arrays.asList(line("MA10", Color.BLUE, MarketInitUtils.initMA(ohlc, 10))));
		chart.setCountLineData(Arrays.asList(line("MA5", Color.DKGRAY, MarketInitUtils.initCountMA(ohlc, 5))));
		chart.resetKline();
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 800);
	}

	private static LineEntity line(String title, int color, List<Float> data) {
		LineEntity line = new LineEntity();
		line.setTitle(title);
		line.setLineColor(color);
		line.setLineData(data);
		return line;
	}

	/**
	 * Each call gives a fresh canvas, so counts never carry over between draws.
	 */
	private RecordingCanvas draw() {
		return RecordingCanvas.of(chart);
	}

	@Test
	public void drawsCandlesMaLinesAndTheChosenIndicator() {
		load(false);
		RecordingCanvas plain = draw();
		// One wick per shown candle: the newest 48 of 80, of which i % 3 == 0 fall (16 of 32..79).
		assertEquals(32, plain.count(plain.lines, Color.RED));
		assertEquals(16, plain.count(plain.lines, FALL));
		// Candle bodies plus volume bars.
		assertEquals(96, plain.count(plain.rects, Color.RED) + plain.count(plain.rects, FALL));
		// One path per MA line.
		assertEquals(1, plain.count(plain.paths, Color.BLUE));
		assertEquals(1, plain.count(plain.paths, Color.DKGRAY));
		// The legend shows MA10 of the newest point, index 79, rounded to 2 places.
		assertTrue(plain.texts.contains("MA10:" + MiscUtil.roundFormat(MarketInitUtils.initMA(ohlc, 10).get(79), 2)));
		assertTrue(plain.texts.contains(DateTimeUtils.getKLineDayData(points.get(79).getDate())));
		// With the indicator pane off, neither the MACD title nor any white or yellow line is
		// drawn.
		assertFalse(plain.texts.contains("MACD"));
		assertEquals(0, plain.count(plain.paths, Color.WHITE) + plain.count(plain.paths, Color.YELLOW));

		// Indicator 1 draws MACD and indicator 3 draws RSI, as the texts checked below show.
		chart.setChooseTarget(1);
		chart.setDrawTarget(true);
		RecordingCanvas macd = draw();
		assertTrue(macd.texts.contains("MACD"));
		// DIF and DEA lines and the MACD bars.
		assertEquals(1, macd.count(macd.paths, Color.WHITE));
		assertEquals(1, macd.count(macd.paths, Color.YELLOW));
		// The MACD bars add more than 40 rects to the 96 of the plain draw.
		assertTrue(macd.rects.size() > plain.rects.size() + 40);

		chart.setChooseTarget(3);
		RecordingCanvas rsi = draw();
		assertTrue(rsi.texts.contains("RSI"));
		assertEquals(3, rsi.count(rsi.paths, Color.WHITE) + rsi.count(rsi.paths, Color.YELLOW)
				+ rsi.count(rsi.paths, Color.MAGENTA));

		// BOLL replaces the MA line: no blue path, but three band lines instead.
		chart.setDrawTarget(false);
		chart.setMA(false);
		chart.setBOLL(true);
		RecordingCanvas boll = draw();
		assertEquals(0, boll.count(boll.paths, Color.BLUE));
		assertEquals(3, boll.count(boll.paths, Color.WHITE) + boll.count(boll.paths, Color.YELLOW)
				+ boll.count(boll.paths, Color.MAGENTA));
	}

	@Test
	public void timelineDrawsAPriceLineAndDragScrollsBack() {
		// Timeline mode draws no candle wicks, only one cyan price path.
		load(true);
		RecordingCanvas canvas = draw();
		assertEquals(0, canvas.count(canvas.lines, Color.RED) + canvas.count(canvas.lines, FALL));
		assertEquals(1, canvas.count(canvas.paths, Color.CYAN));

		final int[] calls = new int[2];
		// Dragging and the jump to the other orientation are both enabled; calls[0] counts move
		// callbacks and calls[1] orientation callbacks.
		chart.setDragChart(true);
		chart.setJump(true);
		chart.setContext(chart.getContext(), new ITouchEventResponse() {
			public void onTouchMove() {
				calls[0]++;
			}

			public void landscapeChange(boolean isLandScape) {
				calls[1]++;
			}
		});
		// In timeline mode the newest label is formatted from datetime with getKLineData, not from
		// date.
		String newest = DateTimeUtils.getKLineData(points.get(79).getDatetime());
		assertTrue(canvas.texts.contains(newest));
		// A 300-pixel drag to the right gives one move callback, no orientation change, and
		// scrolls the newest point off the screen.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 400);
		touch(MotionEvent.ACTION_UP, 400);
		assertEquals(1, calls[0]);
		assertEquals(0, calls[1]);
		assertFalse(draw().texts.contains(newest));
		// A tap with no movement calls landscapeChange once.
		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_UP, 200);
		assertEquals(1, calls[1]);
	}

	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		// downTime and eventTime are equal, y stays at 300 and metaState is 0; only the action and
		// x vary.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 300, 0);
		chart.onTouchEvent(event);
		// Returns the event to MotionEvent's pool once the chart has handled it.
		event.recycle();
	}

	@Test
	public void initMaGivesWarmUpZerosThenTheAverage() {
		// A HashMap with keys inserted out of order; the expected lists follow keys 10, 20, 30,
		// 40, so the results must come out in key order.
		Map<Long, KlinePayload> map = new HashMap<Long, KlinePayload>();
		Gson gson = new Gson();
		long[] keys = { 40, 10, 30, 20 };
		for (long key : keys) {
			map.put(key, gson.fromJson("{\"closePrice\":" + key + ",\"volume\":" + key * 10 + "}", KlinePayload.class));
		}
		// Period 3 over closes 10, 20, 30, 40 gives two warm-up zeros, then (10+20+30)/3 = 20 and
		// (20+30+40)/3 = 30.
		assertEquals(Arrays.asList(0f, 0f, 20f, 30f), MarketInitUtils.initMA(map, 3));
		// Volumes are 100, 200, 300, 400; period 2 gives 0, then 150, 250 and 350.
		assertEquals(Arrays.asList(0f, 150f, 250f, 350f), MarketInitUtils.initCountMA(map, 2));
		// Before a full period the mean of the points so far is given (10, then 15, then 20), and
		// after it the moving mean (30).
		assertEquals(Arrays.asList(10f, 15f, 20f, 30f), MarketInitUtils.initTimeMA(map, 3));
	}
}
