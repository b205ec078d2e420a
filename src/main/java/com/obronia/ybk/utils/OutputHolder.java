/*
 * Carries a request outcome back to its listener: either an HttpEntity or a Throwable, together
 * with the key.
 */
package com.obronia.ybk.utils;

import org.apache.http.HttpEntity;

public class OutputHolder
{
	private HttpEntity m_response;
	private IAsyncResponseListener m_responseListener;
	private Throwable m_exception;
	private String m_strKey = "";
	
	/**
	 * Only the response is set here, and m_exception stays null.
	 */
	public OutputHolder( HttpEntity response, IAsyncResponseListener responseListener , String strKey )
	{
		m_response = response;
		m_responseListener = responseListener;
		m_strKey = strKey;
	}
	
	/**
	 * Only the exception is set here, and m_response stays null, so a consumer can test
	 * getException() for null to choose the matching onResponseReceived overload.
	 */
	public OutputHolder( Throwable exception, IAsyncResponseListener responseListener , String strKey )
	{
		m_exception = exception;
		m_responseListener = responseListener;
		m_strKey = strKey;
	}
	
	public HttpEntity getResponse()
	{
		return m_response;
	}
	
	public Throwable getException()
	{
		return m_exception;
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
