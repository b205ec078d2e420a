/*
 * Form POST that keeps its own copy of the parameters and drops any entry whose key or value is
 * null. Later changes to the caller's map have no effect on it.
 */
package com.obronia.ybk.entity;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A form POST whose answer is parsed as NormalGetRequest does.
 */
public class NormalPostRequest extends NormalGetRequest {

	private final Map<String, String> mParams = new HashMap<String, String>();

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(Method.POST, url, listener, errorListener);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					mParams.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley's default getBody form-encodes this map as the request body.
		return mParams;
	}
}
