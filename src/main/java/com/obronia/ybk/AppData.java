/*
 * Holds app-wide state in public static fields that any class reads or writes directly: lists of
 * activities, markets and banks, a map of chosen markets, and boolean page and account flags.
 * HomeFragment sets infoLeft and marketLeft just before it switches pages.
 */
package com.obronia.ybk;

import android.app.Activity;

import com.obronia.ybk.entity.Bank;
import com.obronia.ybk.entity.OpenData;
import com.obronia.ybk.entity.SearchExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppData {

	/** 账户流程配置 */
	public static List<Activity> accountList = new ArrayList<Activity>();
	
	/** 市场搜索配置 */
	public static HashMap<String, SearchExchange> myChoose = new HashMap<String, SearchExchange>();
	
	public static List<SearchExchange> marketList = new ArrayList<SearchExchange>();
	
	public static List<Bank> bankList = new ArrayList<Bank>();
	
	/** 资讯页面是否在左边 */
	public static boolean infoLeft = true;
	/** 行情页面是否在左边 */
	public static boolean marketLeft = true;
	
	/**
	 * Stays null until other code assigns it, so readers must handle null.
	 */
	public static OpenData openData = null;
	
	public static boolean loginSlient = false;
	
	/** 开户状态 */
	public static boolean openSuccess = false;
	
	/** 验证成功 */
	public static boolean passAuthCheck = false;
	
	public static boolean accountInfoFlag = false;
	
	public static boolean accountPersonFlag = false;
}
