/*
 * Bundles an HTTP request with its listener and key. There are no setters, so the values never
 * change after construction.
 */
package com.obronia.ybk.utils;

import org.apache.http.HttpRequest;

public class InputHolder
{
	private HttpRequest m_request;
	private IAsyncResponseListener m_responseListener;
	private String m_strKey = "";
	
	public InputHolder( HttpRequest request, IAsyncResponseListener responseListener , String strKey )
	{
		m_request = request;
		m_responseListener = responseListener;
		// The key given here is returned unchanged by getKey.
		m_strKey = strKey;
	}
	
	public HttpRequest getRequest()
	{
		return m_request;
	}
	
	public IAsyncResponseListener getResponseListener()
	{
		return m_responseListener;
	}
	
	public String getKey()
	{
		return m_strKey;
	}
}
