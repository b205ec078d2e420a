/*
 * Volley request that turns the response body into a JSONObject and hands it to the listener.
 * parseNetworkResponse decodes the bytes with the charset named in the headers, falling back to
 * UTF-8. Any failure there, such as an unknown charset or a body that is not a JSON object,
 * becomes a ParseError for the error listener.
 */
package com.obronia.ybk.entity;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

public class NormalGetRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;

	public NormalGetRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	/**
	 * Lets subclasses choose the HTTP method, as NormalPostRequest does with POST.
	 */
	protected NormalGetRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
