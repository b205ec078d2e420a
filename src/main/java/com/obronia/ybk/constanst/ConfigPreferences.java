/*
 * Reads, writes and clears string values in named SharedPreferences files, with int and long
 * variants that convert through decimal text. Every write passes the value through Uri.encode and
 * every read through Uri.decode. Values therefore round-trip only when both the write and the read
 * go through these methods.
 */
package com.obronia.ybk.constanst;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;

import com.obronia.ybk.utils.MiscUtil;

public class ConfigPreferences {

	/**
	 * Static, so each constructor call replaces it for every instance.
	 */
	public static Context m_context = null;

	public ConfigPreferences(Context context) {
		m_context = context;
	}

	/**
	 * 获取指定Key的配置信息
	 */
	public static String getConfigKeyInfo(Context context, String strPathName,
			String strKey) {
		// Null arguments, a missing key or any exception all yield an empty string.
		String strConfigInfo = "";
		try {
			if (context == null || strPathName == null || strKey == null) {
				return "";
			}
			// On SDK versions above 8 the file opens with MODE_MULTI_PROCESS, otherwise with
			// MODE_PRIVATE. clearConfigKeyInfo and saveConfigKeyInfo make the same choice.
			SharedPreferences settings = context.getSharedPreferences(strPathName,
					(Build.VERSION.SDK_INT > 8) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
			if (settings != null) {
				strConfigInfo = settings.getString(strKey, "");
			}	
			strConfigInfo = Uri.decode(strConfigInfo);
		} catch (Exception ex) {
		}
		return strConfigInfo;
	}
	
	public static String getConfigKeyInfo(Context context, String strPathName,
			String strKey, String strDef) {
		String strConfigInfo = getConfigKeyInfo(context,  strPathName, strKey);
		// A stored empty string counts as absent, so after saving "" this overload returns strDef.
		if (strConfigInfo == null || strConfigInfo.equals("")){
			return strDef;
		}
		return strConfigInfo;
	}
	
	// 获取保存信息整型得出来
	public static int getConfigKeyInfoInt(Context context, String strPathName,
			String strKey) {
		int nRet = 0;
		try {
			String strTemp = getConfigKeyInfo(context, strPathName, strKey);
			nRet = MiscUtil.getIntValue(strTemp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return nRet;
	}
	
	// 获取保存信息整型得出来
	public static int getConfigKeyInfoInt(Context context, String strPathName,
			String strKey, String strDef) {
		int nRet = 0;
		try {
			String strTemp = getConfigKeyInfo(context, strPathName, strKey, strDef);
			nRet = MiscUtil.getIntValue(strTemp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return nRet;
	}
	
	// 获取保存信息长整型得出来
	public static long getConfigKeyInfoLong(Context context, String strPathName,
			String strKey) {
		long nRet = 0L;
		// Unlike the int readers, this one does not catch exceptions from the conversion.
		String strTemp = getConfigKeyInfo(context, strPathName, strKey);
		nRet = MiscUtil.getLongValue(strTemp);
		return nRet;
	}

	/**
	 * 清除所有配置
	 */
	public static boolean clearConfigKeyInfo(Context context, String strPathName) {
		boolean bSuccess = false;
		try {
			if (context == null || strPathName == null) {
				return bSuccess;
			}
			SharedPreferences settings = context.getSharedPreferences(strPathName, 
					(Build.VERSION.SDK_INT > 8) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
			if (settings != null) {
				Editor editor = settings.edit();
				if (editor != null) {
					editor.clear();
					editor.commit();
				}
			}
			// Returns true whatever commit reports; only a thrown exception gives false.
			bSuccess = true;
		} catch (Exception ex) {
			bSuccess = false;
		}
		return bSuccess;
	}
	public static boolean saveConfigKeyInfo(Context context, String strPathName,
			String strKey, String strValue) {
		boolean bSuccess = false;
		try {
			if (strValue == null || context == null || strPathName == null) {
				return bSuccess;
			}
			SharedPreferences settings = context.getSharedPreferences(strPathName,
					(Build.VERSION.SDK_INT > 8) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
			if (settings != null) {
				Editor editor = settings.edit();
				if (editor != null) {
					// Example: "a b" is stored as "a%20b" and read back as "a b".
					editor.putString(strKey, Uri.encode(strValue));
					editor.commit();
				}
			}
			bSuccess = true;
		} catch (Exception ex) {
			bSuccess = false;
		}
		return bSuccess;
	}
	
	public static boolean saveConfigKeyInfo(Context context, String strPathName,
			String strKey, int nValue) {
		boolean bSuccess = false;
		try {
			// Stores the decimal text, so 5 becomes "5", which getConfigKeyInfoInt reads back.
			bSuccess = saveConfigKeyInfo(context, strPathName, strKey, String.valueOf(nValue));
		} catch (Exception ex) {
			bSuccess = false;
		}
		return bSuccess;
	}
	
	public static boolean saveConfigKeyInfo(Context context, String strPathName,
			String strKey, long lValue) {
		boolean bSuccess = false;
		try {
			bSuccess = saveConfigKeyInfo(context, strPathName, strKey, String.valueOf(lValue));
		} catch (Exception ex) {
			bSuccess = false;
		}
		return bSuccess;
	}
}
