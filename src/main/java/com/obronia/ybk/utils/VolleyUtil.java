/*
 * Static helpers over one shared Volley RequestQueue for JSON object GET and POST, JSON array GET,
 * and image loading. Each JSON object request uses a 20-second timeout with one retry, and on
 * error it sends CODE_SERVER_ERROR to the caller's Handler when one is given. The image helpers
 * build a new ImageLoader on each call, but all of them share the static LruCache, so bitmaps stay
 * cached between calls. Methods that take a Context create the queue when it is missing; the
 * others need initVolley to have run first.
 */
package com.obronia.ybk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.JsonArrayRequestPlus;
import com.obronia.ybk.entity.NormalGetRequest;
import com.obronia.ybk.entity.NormalPostRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyUtil {
	
	/**
	 * Max heap in kilobytes; the image cache limit is one twentieth of it, e.g. 262144 / 20 =
	 * 13107 for a 256 MB heap. sizeOf counts each bitmap in kilobytes too.
	 */
	static int MaxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	static LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(MaxMemory / 20) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Rounds up to whole kilobytes, e.g. 4000 row bytes times 100 rows is 400000 bytes,
			// and (400000 + 1023) / 1024 = 391, so any nonempty bitmap costs at least 1.
			return (value.getRowBytes() * value.getHeight() + 1023) / 1024;
		}
	};// 作为图片缓存
	/**
	 * Shared by every helper; it stays null until initVolley or a method that takes a Context
	 * creates it.
	 */
	static RequestQueue requestQueue;	
	
	/**
	 * Later calls do nothing and keep the queue built from the first Context.
	 */
	public static void initVolley(Context context){
		if(requestQueue == null)		
			requestQueue = Volley.newRequestQueue(context);
	}
	
	/**
	 * 发送json数据
	 */
	public static void postJsonObject(Context context, String url, Map<String, String> params,Response.Listener<JSONObject> listener,final Handler handler){
		try{
			if(requestQueue==null)
				initVolley(context);
			// The params map goes to NormalPostRequest; the error listener ignores the VolleyError
			// details and only signals the handler.
			NormalPostRequest jsonObjectRequest = new NormalPostRequest(url, listener, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					if(handler != null)
						handler.sendEmptyMessage(ConfigConstant.CODE_SERVER_ERROR);
				}
			}, params);
			// An initial timeout of 20000 ms, one retry and a backoff multiplier of 1.0, so the
			// single retry waits 20000 + 20000 * 1.0 = 40000 ms.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
			requestQueue.add(jsonObjectRequest);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike postJsonObject this never creates the queue, so initVolley must have run first.
	 */
	public static void postJsonObjectSample(String url, Map<String, String> params,
			Response.Listener<JSONObject> listener,final Handler handler){
		try{
			NormalPostRequest jsonObjectRequest = new NormalPostRequest(url, listener, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					if(handler != null)
						handler.sendEmptyMessage(ConfigConstant.CODE_SERVER_ERROR);
				}
			}, params);
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
			// If the queue is still null this throws, the catch below prints it, and the request
			// is dropped.
			requestQueue.add(jsonObjectRequest);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same timeout, retry and error signalling as postJsonObject but sends no body, so
	 * any query must already be part of the url.
	 */
	public static void getJsonObject(Context context, String url,
			Response.Listener<JSONObject> listener,final Handler handler) {
		try{
			if(requestQueue == null)
				initVolley(context);
			NormalGetRequest jsonObjectRequest = new NormalGetRequest(url, listener, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					if(handler != null)
						handler.sendEmptyMessage(ConfigConstant.CODE_SERVER_ERROR);
				}
			});
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
			requestQueue.add(jsonObjectRequest);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * 发送json array请求
	 */
	public static void requestJsonArray(String url,Map<String, String> params,Response.Listener<JSONArray> listener){
		// Also needs initVolley to have run first; errors are only printed.
		if (params != null) {
			// Each entry is URL-encoded and appended as a query parameter, e.g. the path /list
			// with {page=2} becomes /list?page=2.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet())
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			url = builder.toString();
		}
		// Unlike the JSON object helpers, there is no Handler here and no retry policy is set in
		// this method.
		JsonArrayRequestPlus jsonArrayRequest = new JsonArrayRequestPlus(Request.Method.GET,url,listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("error");
					}
				});
		requestQueue.add(jsonArrayRequest);
	}
	
	/**
	 * This is an instance method, unlike the others; it shows defImg while loading and errorImg on
	 * failure, and a hit in lruCache skips the network.
	 */
	public void requestImage(ImageView img,String imgUrl,int defImg,int errorImg){
		try{
			ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
				public void putBitmap(String key, Bitmap value) {
					lruCache.put(key, value);
				}

				public Bitmap getBitmap(String key) {
					return lruCache.get(key);
				}
			};
			// Because a new ImageLoader is built on each call, Volley only batches duplicate
			// in-flight requests within a single call; only the bitmap cache is shared.
			ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(img, defImg, errorImg);
			imageLoader.get(imgUrl, imageListener);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Needs initVolley first; shares the static bitmap cache with requestImage.
	 */
	public static void getNetworkImage(NetworkImageView img,String imgUrl){
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {  
            public void putBitmap(String key, Bitmap value) {  
                lruCache.put(key, value);  
            }  
            public Bitmap getBitmap(String key) {  
                return lruCache.get(key);  
            }  
        };
        ImageLoader imageLoader  = new ImageLoader(requestQueue, imageCache); 
        img.setTag("url");
        // The view loads through the given loader, and setting a new URL cancels any earlier load
        // on this view.
        img.setImageUrl(imgUrl, imageLoader);
	}

}
