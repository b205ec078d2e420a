/*
 * Volley JSON-array request that only passes its method, URL and listeners on to JsonArrayRequest
 * and adds no behaviour.
 */
package com.obronia.ybk.entity;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public class JsonArrayRequestPlus extends JsonArrayRequest {

	public JsonArrayRequestPlus(int method, String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
}
