/*
 * Callback that receives either an HTTP entity or an error, each paired with a key.
 */
package com.obronia.ybk.utils;

import org.apache.http.HttpEntity;

public interface IAsyncResponseListener
{

	void onResponseReceived( HttpEntity entityResult, String strKey );
	
	void onResponseReceived(Throwable errorMessage, String strkey);
}
