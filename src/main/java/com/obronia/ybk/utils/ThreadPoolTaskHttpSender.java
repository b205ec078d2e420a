/*
 * Runs one HTTP request on a pool thread at the lowest priority and reports the outcome to the
 * listener carried in the input. doInBackground executes the request with the shared AsyncHttp
 * client and wraps either a buffered entity or an exception, together with the input's listener
 * and key, in an OutputHolder. run then calls the matching onResponseReceived overload with that
 * key.
 */
package com.obronia.ybk.utils;

import android.os.Process;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * 可以通过手机联网进行HTTP请求的线程任务类
 **/
public class ThreadPoolTaskHttpSender extends ThreadPoolTask {

	private static final String TAG = "ThreadPoolTaskHttpSender";

	/**
	 * A null holder makes doInBackground fail inside its own catch blocks and return null, so run
	 * only logs the error.
	 */
	public ThreadPoolTaskHttpSender(InputHolder inputHolder) {
		this.m_inputHolder = inputHolder;
	}

	private InputHolder m_inputHolder = null;

	@Override
	public void run() {
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
			OutputHolder result = doInBackground(m_inputHolder);
			// Null comes only from the outer catch in doInBackground, so in that case no listener
			// is called at all.
			if (result == null) {
				Log.e(TAG, "error : network error");
				return;
			}

			/* 处理回调数据 */
			IAsyncResponseListener listener = result.getResponseListener();
			HttpEntity response = result.getResponse();
			Throwable ex = result.getException();

			// A null entity sends whatever getException holds to the Throwable overload; this
			// covers error statuses and thrown exceptions.
			if (response != null) {
				listener.onResponseReceived(response, result.getKey());
			} else {
				listener.onResponseReceived(ex, result.getKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected OutputHolder doInBackground(InputHolder input) {
		try {
			HttpEntity response = null;

			try {
				HttpResponse httpResponse = AsyncHttp.getClient().execute((HttpUriRequest) input.getRequest());
				StatusLine status = httpResponse.getStatusLine();
				// Any status of 300 or above, e.g. 404, counts as failure: the body is consumed so
				// the connection can be released, and an HttpResponseException with the code and
				// reason phrase is returned instead of the entity.
				if (status.getStatusCode() >= 300) {
					if (httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}
					return new OutputHolder(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
							input.getResponseListener(), input.getKey());
				}

				response = httpResponse.getEntity();
				if (response != null) {
					try {
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Buffering reads the whole body into memory on this pool thread, so the
						// listener can read it after the connection is done; if buffering throws,
						// the unbuffered entity is kept.
						response = new BufferedHttpEntity(response);
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				return new OutputHolder(e, input.getResponseListener(), input.getKey());
			} catch (Exception e) {
				return new OutputHolder(e, input.getResponseListener(), input.getKey());
			}
			return new OutputHolder(response, input.getResponseListener(), input.getKey());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

}
