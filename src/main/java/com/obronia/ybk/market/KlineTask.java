/*
 * Loads stored K-line payloads for one symbol and period away from the UI thread and returns them
 * through the caller's Handler. The constructor takes the shared database from MenuActivity,
 * doInBackground queries it with the given limit, and onPostExecute sends the list on the UI
 * thread.
 */
package com.obronia.ybk.market;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obronia.ybk.MenuActivity;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.LastKlinePayload;

import java.util.List;

public class KlineTask extends AsyncTask<Void, Void, List<LastKlinePayload>> {

	private DatabaseAdapter mDB;
	private Handler handler;
	private String symbolid;
	private String period;
	private int limit;

	KlineTask(Handler handler, String symbolid, String period, int limit) {
		this.handler = handler;
		this.symbolid = symbolid;
		this.period = period;
		this.limit = limit;
		mDB = MenuActivity.getDatabaseInstance();
	}

	@Override
	protected List<LastKlinePayload> doInBackground(Void... params) {
		List<LastKlinePayload> klines = null;
		// When no database instance exists, the result is null, and null is still posted to the
		// handler.
		if (mDB != null) {
			klines = mDB.kline_getAllByType(symbolid, period, limit);
		}
		return klines;
	}

	@Override
	protected void onPostExecute(List<LastKlinePayload> result) {
		super.onPostExecute(result);
		// Without a handler the result is dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = ConfigConstant.LOCAL_LOAD_COMPLETED;
			msg.obj = result;
			msg.sendToTarget();
		}
	}

}
