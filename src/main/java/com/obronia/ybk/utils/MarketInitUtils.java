/*
 * Keeps market settings in the preferences file market_config through ConfigPreferences. It also
 * computes moving averages of close price or volume from a map of K-line points keyed by time.
 * values reads the points in ascending key order into an array, and movingAverage slides an
 * n-point window over that array.
 */
package com.obronia.ybk.utils;

import android.content.Context;

import com.obronia.ybk.constanst.ConfigPreferences;
import com.obronia.ybk.entity.KlinePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Market settings and the average lines of the market chart. Every list has one value per entry
 * of the map, in ascending key order.
 */
public class MarketInitUtils {

	/** Callers keep at most MaxNum + 1 of the newest points for the averages. */
	public static int MaxNum = 120;

	private static final String PREFS_NAME = "market_config";

	public static String getMarketInfo(Context context, String key, String def) {
		// Every key shares the market_config file, so market setting names must not collide; def
		// is passed through unchanged.
		return ConfigPreferences.getConfigKeyInfo(context, PREFS_NAME, key, def);
	}

	public static void saveMarketInfo(Context context, String key, String value) {
		ConfigPreferences.saveConfigKeyInfo(context, PREFS_NAME, key, value);
	}

	/** Close-price MA(n); the first n-1 entries are 0. */
	public static List<Float> initMA(Map<Long, KlinePayload> ohlc, int n) {
		return movingAverage(values(ohlc, false), n, false);
	}

	/** The timeline's average line: mean close of the last n points, or fewer at the start. */
	public static List<Float> initTimeMA(Map<Long, KlinePayload> ohlc, int n) {
		return movingAverage(values(ohlc, false), n, true);
	}

	/** Volume MA(n); the first n-1 entries are 0. */
	public static List<Float> initCountMA(Map<Long, KlinePayload> ohlc, int n) {
		return movingAverage(values(ohlc, true), n, false);
	}

	private static float[] values(Map<Long, KlinePayload> ohlc, boolean volume) {
		// A null map gives an empty array, so each average then comes back as an empty list.
		if (ohlc == null) {
			return new float[0];
		}
		float[] values = new float[ohlc.size()];
		int i = 0;
		// The TreeMap copy sorts by key even when the caller passes an unsorted map, and it leaves
		// the input untouched.
		for (KlinePayload p : new TreeMap<Long, KlinePayload>(ohlc).values()) {
			values[i++] = volume ? p.getVolume() : p.getClosePrice();
		}
		return values;
	}

	/**
	 * Keeps a running sum: it adds each value and, once the window is full, subtracts the value n
	 * places back. Example with n = 3 on 1, 2, 3, 4: the sums are 1, 3, 6, 9, giving 0, 0, 2, 3,
	 * or 1, 1.5, 2, 3 with fromStart. n is expected to be at least 1.
	 */
	private static List<Float> movingAverage(float[] values, int n, boolean fromStart) {
		List<Float> ma = new ArrayList<Float>();
		// A double sum loses less precision than a float as values are added and removed over a
		// long series.
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
			if (i >= n) {
				sum -= values[i - n];
			}
			if (i >= n - 1) {
				ma.add((float) (sum / n));
			} else {
				ma.add(fromStart ? (float) (sum / (i + 1)) : 0f);
			}
		}
		return ma;
	}
}
