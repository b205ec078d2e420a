/*
 * Static Android helpers that open a URL in a viewer, launch a fixed QQ activity and derive a
 * device identifier from telephony data. getDeviceId builds on getIMEI, falls back to getIMSI, and
 * hashes the result with MiscUtil.getMD5. Every method catches its own exceptions, so a failure
 * ends as a no-op or an empty string rather than a thrown error.
 */
package com.obronia.ybk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class CommonFunc
{

	/**
	 * ДђПЊUrLЕФдЄРР
	 */
	public static void openBrowser( Context context, String strUrl )
	{
		try
		{
			// Null or empty input returns before Uri.parse, so nothing is launched.
			if ( context == null || null == strUrl || strUrl.equals( "" ) )
			{
				return;
			}

			Uri uri = Uri.parse( strUrl );
			// ACTION_VIEW lets the system choose the app that handles the URI; if none exists,
			// startActivity throws and the catch below absorbs it.
			Intent it = new Intent( Intent.ACTION_VIEW, uri );
			context.startActivity( it );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	public static void openQQ( Context context, String strUrl )
	{
		try
		{
			if ( context == null || null == strUrl || strUrl.equals( "" ) )
			{
				return;
			}
			Intent intent = new Intent();
			ComponentName comp = new ComponentName( "com.tencent.qq",
					"com.tencent.qq.SplashActivity" );
			intent.setComponent( comp );
			intent.setAction( "android.intent.action.MAIN" );
			// NEW_TASK is what allows the start to come from a non-Activity context.
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity( intent );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * ЛёШЁmsisdn
	 */
	public static String getIMSI( Context context )
	{
		if ( context == null ) return "";

		String strIMSI = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService( Context.TELEPHONY_SERVICE );
			// The result is passed through unchecked and may be null, which is why getDeviceId
			// tests for null.
			strIMSI = tm.getSubscriberId();
		}
		catch ( Exception e )
		{
			return strIMSI;
		}

		return strIMSI;
	}

	/**
	 * ЛёШЁЩшБИID
	 */
	public static String getIMEI( Context context )
	{
		if ( context == null ) { return ""; }
		String strIMEI = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService( Context.TELEPHONY_SERVICE );
			strIMEI = tm.getDeviceId();
			// Null and empty IDs both end as "" here, so callers only need the empty check.
			if ( strIMEI != null && !strIMEI.equals( "" ) ) { return strIMEI; }
		}
		catch ( Exception e )
		{
		}
		return "";
	}

	/**
	 * ЙЙдьЩшБИБъЪЖ(Ш§ИіIMEI/IMSIжЙСЫ)
	 */
	public static String getDeviceId( Context context )
	{
		String strDeviceId = "";
		try
		{
			String strIMEI = getIMEI( context );
			if ( strIMEI == null || strIMEI.equals( "" ) )
			{
				strIMEI = getIMSI( context );
				if ( strIMEI == null || strIMEI.equals( "" ) ) { return ""; }
			}

			// For example, IMEI "123" becomes "123123123", whose default-charset bytes are hashed.
			String strTemp = strIMEI + strIMEI + strIMEI;
			strDeviceId = MiscUtil.getMD5( strTemp.getBytes() );
		}
		catch ( Exception e )
		{
			return "";
		}
		return strDeviceId;
	}

}
