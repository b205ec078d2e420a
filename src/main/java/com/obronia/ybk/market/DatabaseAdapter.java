/*
 * Opens market.db through a private SQLiteOpenHelper and reads cached K-line rows back as
 * LastKlinePayload objects. open forces the helper to create or upgrade the database, and close
 * releases it. kline_getAllByType queries the newest rows and rebuilds each one as a JSON object
 * keyed by the entity's field names. Gson then maps that object onto the entity, so KLINE_COLUMNS
 * and KLINE_FIELDS must stay aligned index by index.
 */
package com.obronia.ybk.market;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obronia.ybk.entity.LastKlinePayload;

import java.util.ArrayList;
import java.util.List;

/**
 * The local K-line cache: one row per symbol, period and point time.
 */
public class DatabaseAdapter {

	private static final String DB_NAME = "market.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_KLINE = "kline";
	private static final String[] KLINE_COLUMNS = { "datetime", "date", "open_price", "close_price",
			"high_price", "low_price", "volume" };
	/**
	 * Same order as KLINE_COLUMNS: cursor column i fills field i. The first two columns are read
	 * as long and the rest as float.
	 */
	private static final String[] KLINE_FIELDS = { "datetime", "date", "openPrice", "closePrice",
			"highPrice", "lowPrice", "volume" };

	private final DatabaseHelper mHelper;
	private final Gson mGson = new Gson();

	public DatabaseAdapter(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public DatabaseAdapter open() throws SQLException {
		// Called only for its side effect: the first call runs onCreate or onUpgrade, and it
		// throws if the file cannot be opened.
		mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	/** The newest limit points of the symbol and period, oldest first. */
	public List<LastKlinePayload> kline_getAllByType(String symbolid, String period, int limit) {
		List<LastKlinePayload> klines = new ArrayList<LastKlinePayload>();
		// Sorting by datetime descending and limiting the row count picks the newest points. The
		// limit is passed as text, as query expects.
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE_KLINE, KLINE_COLUMNS,
				"symbol_id = ? AND period = ?", new String[] { symbolid, period }, null, null,
				"datetime DESC", String.valueOf(limit));
		try {
			while (cursor.moveToNext()) {
				JsonObject row = new JsonObject();
				row.addProperty(KLINE_FIELDS[0], cursor.getLong(0));
				row.addProperty(KLINE_FIELDS[1], cursor.getLong(1));
				for (int i = 2; i < KLINE_COLUMNS.length; i++) {
					row.addProperty(KLINE_FIELDS[i], cursor.getFloat(i));
				}
				// Inserting at index 0 reverses the descending cursor, so the list comes out
				// oldest first. Example: rows at 300, 200, 100 give the list 100, 200, 300.
				klines.add(0, mGson.fromJson(row, LastKlinePayload.class));
			}
		} finally {
			cursor.close();
		}
		return klines;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE constraint allows only one row per symbol, period and datetime.
			db.execSQL("CREATE TABLE " + TABLE_KLINE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "symbol_id TEXT NOT NULL, period TEXT NOT NULL, datetime INTEGER NOT NULL, "
					+ "date INTEGER NOT NULL, open_price REAL, close_price REAL, high_price REAL, "
					+ "low_price REAL, volume REAL, UNIQUE (symbol_id, period, datetime))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops every cached row and rebuilds the empty table, so raising
			// DB_VERSION clears the cache.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_KLINE);
			onCreate(db);
		}
	}
}
