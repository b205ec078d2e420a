/*
 * Static helpers shared across the app, with no instance state. They cover literal-delimiter
 * string splitting and joining, number parsing that falls back to zero instead of throwing, date
 * formatting from millisecond or second timestamps, MD5 hex digests, two-pass downsampled bitmap
 * decoding, null-tolerant JSON field readers, and masking of emails, phone numbers and IDs. The
 * JSON price and amount readers format through roundFormatUp, and computeSampleSize feeds both
 * decodeBitmapFile paths. The watch-list helpers key SearchExchange items as shortName_goodCode:
 * createMyChoose builds that map, modifyMyChoose toggles entries, and getListFromChoose,
 * getDetailList and getJsonList turn it back into lists or a JSON-like string.
 * exchangeListToString and stringToExchangeList are a matched Base64 serialization pair, and
 * getBankByExchange reads the shared AppData.bankList.
 */
package com.obronia.ybk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.obronia.ybk.AppData;
import com.obronia.ybk.R;
import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.Bank;
import com.obronia.ybk.entity.MarketTradeDetail;
import com.obronia.ybk.entity.SearchExchange;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiscUtil {
	/**
	 * Minimum length that subEmailOrPhone treats as a full phone number; strings at least this
	 * long keep two leading and two trailing characters around seven stars.
	 */
	private static int phoneLength=11;
	/**
	 * Number of leading characters of an email's local part that subEmailOrPhone keeps before the
	 * three stars.
	 */
	private static int emailFrontLength=2;
	/**
	 * 切割字符串
	 */
	public static String[] StringSplit(String original, String regex)
	{
		// A null input or null delimiter returns null rather than an empty array, so callers must
		// check. The delimiter is matched as literal text with indexOf, not as a regular
		// expression.
		if (original == null || regex == null)
		{
			return null;
		}
		Vector<String> v = new Vector<String>();
		String[] str = new String[1];
		int index = 0;
		// With no occurrence the result is a one-element array holding the whole input.
		int startIndex = original.indexOf(regex);
		if (startIndex == -1)
		{
			str[0] = original;
		}
		else
		{
			// Each pass emits the text between the end of the previous delimiter (index) and the
			// next match, then resumes after the match. For "a,,b" with "," it emits "a" and then
			// "", and leaves index at 3.
			while (startIndex < original.length() && startIndex != -1)
			{
				v.addElement(original.substring(index, startIndex));
				index = startIndex + regex.length();
				startIndex = original.indexOf(regex,
						startIndex + regex.length());
			}
			// The remainder after the last delimiter is always added, so a trailing delimiter
			// yields a trailing empty element and "a,,b" finishes as [a, , b].
			v.addElement(original.substring(index));

			str = new String[v.size()];
			for (int i = 0; i < v.size(); i++)
			{
				str[i] = v.elementAt(i);
			}
		}
		return str;
	}
	
	// 获取rgb值
	public static int COLOR_RGB(int r, int g, int b)
	{
		// Casts bind before shifts and shifts before |, so for components 0..255 this packs r into
		// bits 0-7, g into bits 8-15 and b into bits 16-23. For example (1,2,3) gives 0x030201 =
		// 197121. COLOR_R, COLOR_G and COLOR_B read back the same positions.
		return (char) r | (short) (char) g << 8 | (char) b << 16;
	}

	// 获取r值
	public static int COLOR_R(int rgb)
	{
		// Shifting left 24 and then unsigned right 24 keeps only the low byte, so 0x030201 gives
		// 1.
		return rgb << 24 >>> 24;
	}

	// 获取g值
	public static int COLOR_G(int rgb)
	{
		// Keeps bits 8-15, so 0x030201 gives 2.
		return rgb << 16 >>> 24;
	}

	// 获取b值
	public static int COLOR_B(int rgb)
	{
		// Keeps bits 16-23, so 0x030201 gives 3.
		return rgb << 8 >>> 24;
	}
	
	/**
	 * 获取当前时间
	 */
	public static long getDateTimeNow()
	{
		long nTimeNow = 0;
		try
		{
			// Milliseconds since the epoch; the catch leaves 0 as the fallback.
			Calendar cal = Calendar.getInstance();
			nTimeNow = cal.getTimeInMillis();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return nTimeNow;
	}

	/**
	 * 获取当前时间(秒)
	 */
	public static long getDateTimeNowSecond()
	{
		// Integer division truncates, so 1999 ms gives 1 s.
		return getDateTimeNow() / 1000;
	}

	/**
	 * 根据时间串获取时间
	 */
	public static long getDateTimeFromString(String strDate)
	{
		long nTimeNow = 0;
		if (strDate == null)
		{
			return nTimeNow;
		}
		try
		{
			Date dt = null;

			// A new formatter is made per call because SimpleDateFormat keeps mutable state. The
			// string is read as UTC regardless of the device zone, and any parse error returns 0,
			// as null input does.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			dt = dateFormat.parse(strDate.trim());
			nTimeNow = dt.getTime();
		} catch (Exception e)
		{

		}

		return nTimeNow;
	}

	public static long getDateFromYMD(int year, int month, int day)
	{
		long nTimeNow = 0;
		try {
            // Starts from the current moment and replaces only year, month and day. Hour, minute,
            // second and millisecond keep the current values, and the result is in seconds in the
            // default zone.
            Calendar c=Calendar.getInstance();
            c.set(Calendar.YEAR, year);//设置成year年份
            c.set(Calendar.MONTH, month);//设置成month月份 日历中 月份0 --11的
            c.set(Calendar.DATE, day);//设置成day日
            nTimeNow = c.getTimeInMillis()/1000;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return nTimeNow;
	}
	
	/**
	 * 根据时间戳返回时间串：今天之前为MM-dd，否则为HH:mm
	 */
	public static String getSimpleTimeString(long time)
	{
		Date dateCreate = new Date(time);
		// The comparison point is the start of today in the default zone: hour, minute and second
		// are zeroed, while milliseconds keep the current value. Anything earlier is shown as
		// month-day, and anything from today on, future times included, as hour:minute.
		Date dateNow = new Date();
		dateNow.setHours(0);
		dateNow.setMinutes(0);
		dateNow.setSeconds(0);

		String strTemp = "";
		SimpleDateFormat dateFormat = null;
		if (dateCreate.before(dateNow))
		{
			dateFormat = new SimpleDateFormat("MM-dd");
			dateFormat.setTimeZone(TimeZone.getDefault());
			strTemp = dateFormat.format(dateCreate);
		} else
		{
			dateFormat = new SimpleDateFormat("HH:mm");
			dateFormat.setTimeZone(TimeZone.getDefault());
			strTemp = dateFormat.format(dateCreate);
		}

		return strTemp;
	}

	public static String getSimpleTimeString2(long time)
	{
		Date dateCreate = new Date(time);
		// Layout is two-digit hour and minute, a slash, then month and day with no separator
		// between them.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm/MMdd");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	public static String getSimpleTimeString3(long time)
	{
		// Like the other getSimpleTimeString variants, this takes milliseconds and uses the
		// default zone; only the pattern differs.
		Date dateCreate = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	
	/**
	 * 返回: yyyy-MM-dd HH:mm:ss
	 */
	public static String getSimpleTimeString4(long time)
	{
		Date dateCreate = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	/**
	 *MM-dd HH:mm
	 */
	public static String getSimpleTimeString5(long time)
	{
		Date dateCreate = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	/**
	 *yyyy-MM-dd HH:mm
	 */
	public static String getSimpleTimeString6(long time)
	{
		Date dateCreate = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	/**
	 * 获得时间串 HH:mm:ss
	 */
	public static String getSimpleTimeStringHMS(long time)
	{
		Date dateCreate = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	/**
	 * 根据时间戳返回UTC的时间串
	 */
	public static String getUtcTimeString(long time)
	{
		Date dateCreate = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formats in UTC with the same pattern getDateTimeFromString parses in UTC, so the two
		// round-trip at second precision.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	/**
	 * 根据unix时间戳返回时间串yyyy-MM-dd HH:mm:ss
	 */
	public static String getUnixTimeString(long time)
	{
		// Input is in seconds and is multiplied by 1000 to the milliseconds Date expects. Because
		// time is long the product is computed in long, so it does not wrap at int range.
		Date dateCreate = new Date(1000 * time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getDefault());
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	/**
	 * 根据unix时间戳返回日期时间串yyyy-MM-dd
	 */
	public static String getUnixTimeStringMonthToDay(long time)
	{
		Date dateCreate = new Date(1000 * time);
		// No zone is set; a new SimpleDateFormat already uses the default zone, so this agrees
		// with the methods that set it explicitly.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	/**
	 * 根据unix时间戳返回日期时间串MMdd
	 */
	public static String getContractTimeString(long time)
	{
		Date dateCreate = new Date(1000 * time);
		// Seconds input; the output is a two-digit month and day with no separator.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
		String strTemp = dateFormat.format(dateCreate);
		return strTemp;
	}
	
	/**
	 * 根据时间获把时间转换成时间串：yyyyMMddHHmmss
	 */
	public static String getTimeString(Date date)
	{
		int temp = 0;
		String strZero = "0000";
		String strDateTime = "";
		String strTemp = "";

		Calendar calen = Calendar.getInstance();
		// Fields are read from a Calendar in the default zone and left-padded with zeros cut from
		// strZero, giving a fixed 14-character yyyyMMddHHmmss string.
		calen.setTime(date);
		temp = calen.get(Calendar.YEAR);
		strTemp = String.valueOf(temp);
		// Pads to four digits, so a three-digit year "987" gets one "0" prefix.
		strTemp = strZero.substring(0, 4 - strTemp.length()) + strTemp;

		strDateTime += strTemp;

		// Calendar months are 0-based, hence the +1: month index 2 becomes "3" and is padded to
		// "03".
		temp = calen.get(Calendar.MONTH) + 1;
		strTemp = String.valueOf(temp);
		strTemp = strZero.substring(0, 2 - strTemp.length()) + strTemp;
		strDateTime += strTemp;

		temp = calen.get(Calendar.DATE);
		strTemp = String.valueOf(temp);
		strTemp = strZero.substring(0, 2 - strTemp.length()) + strTemp;
		strDateTime += strTemp;

		// HOUR_OF_DAY gives 0-23, so afternoon hours are not folded into a 12-hour clock.
		temp = calen.get(Calendar.HOUR_OF_DAY);
		strTemp = String.valueOf(temp);
		strTemp = strZero.substring(0, 2 - strTemp.length()) + strTemp;
		strDateTime += strTemp;

		temp = calen.get(Calendar.MINUTE);
		strTemp = String.valueOf(temp);
		strTemp = strZero.substring(0, 2 - strTemp.length()) + strTemp;
		strDateTime += strTemp;

		temp = calen.get(Calendar.SECOND);
		strTemp = String.valueOf(temp);
		strTemp = strZero.substring(0, 2 - strTemp.length()) + strTemp;
		strDateTime += strTemp;

		return strDateTime;
	}

	/**
	 * 获取随机字符串
	 */
	public static String getRandomString(int length)
	{ // length表示生成字符串的长度
		// 62-character alphabet of digits and both letter cases. Each character is drawn uniformly
		// with java.util.Random, and a length of 0 or less returns an empty string.
		String base = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		int range = base.length();
		for (int i = 0; i < length; i++)
		{
			int nTemp = r.nextInt(range);
			sb.append(base.charAt(nTemp));
		}
		return sb.toString();
	}

	/**
	 * 字符串转化成int型，失败返回0
	 */
	public static int getIntValue(String strTemp)
	{
		// Returns 0 both for "0" and for null or unparseable text such as "12a" or values beyond
		// int range, so callers cannot tell these cases apart.
		int nRet = 0;

		try
		{
			if (strTemp != null) {
				nRet = Integer.parseInt(strTemp);
			}

		} catch (Exception e)
		{
		}

		return nRet;
	}
	
	
	public static BigDecimal getBigDecimalValue(String strTemp)
	{
		// The default has scale 1 and prints as "0.0"; empty, null and unparseable strings all
		// return it.
		BigDecimal temp =new BigDecimal("0.0");

		try
		{
			if(strTemp!=null&&!strTemp.equals(""))
			{
				temp = new BigDecimal(strTemp);
			}
		} catch (Exception e)
		{
		}
		return temp;
	}
	
	public static long getLongValue(String strTemp)
	{
		long nRet = 0;

		try
		{
			if (strTemp != null) {
				// Same fallback as getIntValue: null, unparseable or out-of-range text gives 0.
				nRet = Long.parseLong(strTemp);
			}

		} catch (Exception e)
		{
		}

		return nRet;
	}

	/**
	 * 返回某进制下的值
	 * @param strTemp
	 * @param radix 进制
	 */
	public static int getIntValue(String strTemp,int radix)
	{
		int nRet = 0;

		try
		{
			if (strTemp != null) {
				// Parses in the given base, so ("ff",16) gives 255; failure or null gives 0.
				nRet = Integer.parseInt(strTemp,radix);
			}

		} catch (Exception e)
		{
		}

		return nRet;
	}
	/**
	 * 字符串转化成double型
	 */
	public static double getDoubleValue(String strTemp)
	{
		double nRet = 0;

		try
		{
			// Null makes Double.valueOf throw, and the catch turns that into 0, the same result as
			// for unparseable text.
			nRet = Double.valueOf(strTemp);
			
		} catch (Exception e)
		{
		}

		
		return nRet;
	}
	
	public static float getFloatValue(String strTemp)
	{
		float nRet = 0;

		try
		{
			// Same fallback as getDoubleValue: null or bad text gives 0.
			nRet = Float.parseFloat(strTemp);
			
		} catch (Exception e)
		{
		}

		
		return nRet;
	}
	
	/**
	 * 得到MD5
	 */
	public static String getMD5(byte[] bytes)
	{
		String strTemp = "";
		try
		{
			// Hashes the bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
			// characters through toHexString. Any exception leaves the result as an empty string.
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			strTemp = toHexString(algorithm.digest(), "");
		}
		catch (Exception e)
		{
		}

		return strTemp;
	}
	
	/**
	 * 生成MD5 字符串编码
	 */
	public static String MD5(String inStr)
	{
		if (inStr == null || inStr.length() < 1)
		{
			return "";
		}
	
		// getBytes uses the platform default charset, so non-ASCII input is hashed in that
		// encoding. Null or empty input has already returned "" without hashing.
		byte[] bytes = inStr.getBytes();
	
		return getMD5(bytes);
	}

	/**
	 * byte转16进制字符串
	 */
	public static String toHexString(byte[] bytes, String separator){ 
		StringBuilder hexString = new StringBuilder(); 
		for (byte b : bytes) { 
			// Masking with 0xFF maps negative bytes into 0-255, and single-digit results get a
			// leading zero so each byte is exactly two characters: -1 becomes "ff" and 10 becomes
			// "0a".
			if(Integer.toHexString(0xFF & b).length()==1){
				hexString.append("0").append(Integer.toHexString(0xFF & b)); 
			}else{
				hexString.append(Integer.toHexString(0xFF & b)); 
			}
		}
		return hexString.toString(); 
	} 

	public static boolean CopyStream(InputStream is, OutputStream os)
	{
		int count = 0;
		int nTotalSize = 0;
		boolean bRet=false;
		
		try
		{
			// Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so
			// the caller owns both.
			byte bytes[] = new byte[1024];
			
			while (true)
			{
				count = is.read(bytes, 0, 1024);
				if (count == -1)
				{
					bRet=true;
					break;
				}
				os.write(bytes, 0, count);
				nTotalSize += count;
			}
		}
		catch (Exception e)
		{
		}
		
		// Success needs both a clean end of stream and at least one copied byte. An empty input
		// returns false, and any exception leaves bRet false.
		if(nTotalSize<=0)
		{
			bRet=false;
		}
		
		return bRet;
	}
	
	public static Drawable decodeDrawableFile(String strFilename , int inImageSize )
	{
		Drawable drawable = null;
		try
		{
			File f = new File(strFilename);
			// Goes through the File overload, so inImageSize has the same meaning there, a maximum
			// pixel count. drawable stays null if decoding fails.
			Bitmap b = decodeBitmapFile(f,inImageSize);
			
			// Uses the single-argument BitmapDrawable constructor, which takes no Resources.
			if( b!= null ){drawable = new BitmapDrawable(b);}
				
		}catch(Exception ex)
		{
		}
		
		return drawable;
	}

	public static Bitmap decodeBitmapFile(String strFilename , int inImageSize)
	{	
		Bitmap bitmap = null;
		try
		{	
			File f = new File(strFilename);
			bitmap = decodeBitmapFile(f,inImageSize);
		}catch(Exception ex)
		{
		}
	return bitmap;
	}

	public static Bitmap decodeBitmapFile(File f , int inImageSize){
		Bitmap bitmap = null;
	
		if( f == null ){return null;}
			
		FileInputStream inputStream = null;
		try
		{
			// The decode takes two passes. The first, with inJustDecodeBounds, fills only outWidth
			// and outHeight; the stream is then closed and reopened because that pass consumed it.
			inputStream = new FileInputStream(f);
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
	
			// inImageSize is passed as the maximum pixel count with no minimum side, and -1 yields
			// a sample size of 1, meaning full size.
			options.inSampleSize = computeSampleSize(options, -1, inImageSize);
			options.inJustDecodeBounds = false;
			
			inputStream = new FileInputStream(f);
			try
			{
				// Running out of memory during the full decode is caught, and null is returned
				// instead.
				bitmap = BitmapFactory.decodeStream(inputStream,null, options);
			}catch(OutOfMemoryError err)
			{
				err.printStackTrace();
			}
			inputStream.close();
	
			
		} catch (Exception e) {
	
		}
		
		return bitmap;
	}

	public static Bitmap decodeBitmapFile(InputStream inputStream , int inImageSize)
	{
		Bitmap bitmap =null;
		
		if( inputStream == null ){return null;}
			
		try
		{
			// A size of zero or less skips downsampling and decodes the stream once at full
			// resolution.
			if(inImageSize<=0)
			{
				bitmap = BitmapFactory.decodeStream(inputStream);				
			}
			else
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
				// The bounds pass consumes bytes, so the stream is wrapped in a
				// BufferedInputStream and marked with an unlimited read limit. reset then rewinds
				// it for the real decode without reopening the source.
				inputStream = new BufferedInputStream(inputStream);
				inputStream.mark(Integer.MAX_VALUE);
				BitmapFactory.decodeStream(inputStream, null, options);
				inputStream.reset();
				options.inSampleSize = computeSampleSize(options, -1, inImageSize);
				options.inJustDecodeBounds = false;
				
				try
				{
					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				}catch(OutOfMemoryError err)
				{
					err.printStackTrace();
				}catch(Exception err)
				{
					err.printStackTrace();
				}
				
			}
		} catch (Exception e) 
		{

		}	
		return bitmap;
	}

	public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels)
	{
	    // Rounds the initial estimate. Values up to 8 go to the next power of two (3 gives 4, 5
	    // gives 8), and larger ones to the next multiple of 8 (10 gives 16).
	    int initialSize = computeInitialSampleSize(options, minSideLength,
	            maxNumOfPixels);
	
	    int roundedSize;
	    if (initialSize <= 8)
	    {
	        roundedSize = 1;
	        while (roundedSize < initialSize)
	        {
	            roundedSize <<= 1;
	        }
	    } else
	    {
	        roundedSize = (initialSize + 7) / 8 * 8;
	    }
	
	    return roundedSize;
	}
	
	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels)
	{
	    double w = options.outWidth;
	    double h = options.outHeight;
	
	    // lowerBound is the smallest factor that brings w*h under maxNumOfPixels; -1 means no
	    // pixel limit. A 4000x3000 image with a limit of 1,000,000 gives ceil(sqrt(12)) = 4, which
	    // decodes at about 1000x750.
	    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
	    
	    // upperBound is the largest factor that keeps both sides at least minSideLength; -1 means
	    // no side limit and caps it at 128.
	    int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));
	
	    // When the two limits conflict, the pixel limit wins.
	    if (upperBound < lowerBound)
	    {
	        return lowerBound;
	    }
	
	    // Both callers in this class pass minSideLength -1, so the result is lowerBound, or 1 when
	    // maxNumOfPixels is also -1.
	    if ((maxNumOfPixels == -1)&& (minSideLength == -1))
	    {
	        return 1;
	    } else if (minSideLength == -1)
	    {
	        return lowerBound;
	    }else
	    {
	        return upperBound;
	    }
	}

	public static boolean existSDcard()
	{
		// True only for MEDIA_MOUNTED, which means readable and writable; media mounted read-only
		// report a different state and return false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 *解析JSonItem
	 */
	public static JSONObject getNodeJSonItem(JSONObject jsonObject,String key)
	{
		JSONObject temp;
		if (jsonObject == null) {
			temp=null;
		} else {
			temp=null;
				try {
					// get returns any type. A value that is not a JSONObject makes the cast throw,
					// and that case, like a missing key, yields null.
					temp= (JSONObject) jsonObject.get(key);
				} catch (Exception e) {
				
				}			
		}
		return temp;
	}
	
	/**
	 *通过数组下标获取JSonItem
	 */
	public static JSONObject getNodeJSonItem(JSONArray jsonArray,int index)
	{
		JSONObject temp;
		if (jsonArray == null) {
			temp=null;
		} else {
			temp=null;
				try {
					// An index out of range or an element that is not an object yields null.
					temp= jsonArray.getJSONObject(index);
				} catch (Exception e) {
				
				}			
		}
		return temp;
	}
	
	/**
	 *解析JSonArray
	 */
	public static JSONArray getNodeJSonArray(JSONObject jsonObject,String key)
	{
		JSONArray temp;
		if (jsonObject == null) {
			temp=null;
		} else {
			temp=null;
				try {
					// A missing key or a value that is not an array yields null.
					temp= jsonObject.getJSONArray(key);
				} catch (Exception e) {
				
				}			
		}
		return temp;
	}
	
	/**
	 * 解析JSonObject
	 */
	public static JSONObject getNodeJSonObject(JSONObject jsonObject,String key)
	{
		JSONObject temp;
		if (jsonObject == null) {
			temp=null;
		} else {
			temp=null;
				try {
					temp= jsonObject.getJSONObject(key);
				} catch (Exception e) {
				
				}			
		}
		return temp;
	}
	
	/**
	 * 解析JSonKey
	 */
	public static String getNodeJSonValue(JSONObject jsonObject,String key)
	{
		String temp="";
		if (jsonObject != null) {
			try {
				// getString turns numbers and booleans into text, so {"n":5} gives "5". A missing
				// key leaves "", and a null object also returns "".
				temp = jsonObject.getString(key);
			} catch (Exception e) {
			}
			
				temp=(temp!=null?temp:"");			
		}
		return temp;
	}
	
	public static String getNodeJSonValueNum(JSONObject jsonObject,String key)
	{
		String temp="";
		if (jsonObject != null) {
			try {
				temp = jsonObject.getString(key);
			} catch (Exception e) {
				// Unlike getNodeJSonValue, a missing key gives "0" so the result can go straight
				// to numeric parsers; a null object still gives "".
				temp="0";
			}
			temp=(temp!=null?temp:"0");				
		}
		return temp;
	}
	
	/**
	 * 解析JSonKey
	 */
	public static int getNodeJSonValueInt(JSONObject jsonObject,String key)
	{
		int temp=0;
		if (jsonObject != null) {
			try {
				// getInt accepts numbers and numeric strings. Missing or non-numeric values, and a
				// null object, give 0.
				temp = jsonObject.getInt(key);
			} catch (Exception e) {
			}
			
		}
		return temp;
	}
	
	/**
	 * 解析JSonKey 保留两位小数点(买入价格/卖出价格)
	 */
	public static String getNodeJSonValuePrice(JSONObject jsonObject,String key)
	{
		String temp="0.00";
		if (jsonObject != null) {
			try {
				// A missing key throws before temp is reassigned, so the "0.00" default survives.
				// A present value is rounded away from zero to FLOAT_PRICE_POINT_LEN decimals, so
				// "12.341" at two places gives "12.35". A non-numeric value makes roundFormatUp
				// return "".
				temp = jsonObject.getString(key);
				if(temp!=null&&!temp.equals(""))
				{
					temp=roundFormatUp(temp, ConfigConstant.FLOAT_PRICE_POINT_LEN);
				}
				else
				{
					temp="0.00";
				}
			} catch (Exception e) {
			}
			
				temp=(temp!=null?temp:"0.00");			
		}
		return temp;
	}
	
	/**
	 * 解析JSonKey 保留四位小数点(交易数量)
	 */
	public static String getNodeJSonValueAmount(JSONObject jsonObject,String key)
	{
		String temp="0.0000";
		if (jsonObject != null) {
			try {
				// Same flow as getNodeJSonValuePrice but with FLOAT_AMOUNT_POINT_LEN. The "0.0000"
				// fallbacks are fixed strings that do not follow that constant.
				temp = jsonObject.getString(key);
				if(temp!=null&&!temp.equals(""))
				{
					temp=roundFormatUp(temp, ConfigConstant.FLOAT_AMOUNT_POINT_LEN);
				}
				else
				{
					temp="0.0000";
				}
			} catch (Exception e) {
			}
			
				temp=(temp!=null?temp:"0.0000");			
		}
		return temp;
	}
	

	

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String strFile)
	{
		boolean bRet = false;
		try
		{
			// A null or empty path counts as success. Otherwise true means no exception was
			// raised, since the result of File.delete is not checked.
			if (strFile == null || strFile.equals(""))
			{
				return true;
			}

			File file = new File(strFile);
			if (file.exists()){file.delete();}
			bRet = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * 返回大小写互换后的字符串
	 */
	public static String swapCase(String str)
	{
		if (str == null || str.equals("")) {
			return "";
		}
		final int size = str.length();
		char ca[] = str.toCharArray();

		for (int i = 0; i < size; ++i)
		{
			// Only ASCII letters are swapped, by adding or subtracting 32, the gap between 'A' and
			// 'a'. "aB1é" becomes "Ab1é".
			if (ca[i] <= 'Z' && ca[i] >= 'A')
			{
				ca[i] += 32;
			}else if (ca[i] <= 'z' && ca[i] >= 'a')
			{
				ca[i] -= 32;
			}
		}

		return new String(ca);
	}
	
	public static ArrayList<String> arrayStringToArrayList(String str)
	{
		ArrayList<String> tempList = new ArrayList<String>();
		if(str==null||str.equals("")){return tempList;}
		
		String strTemp = str;
		List<String> arrayList = null;
		try {
			if (strTemp != null && strTemp.length() > 0) {
				// Expects a bracketed list such as "[a, b, c]". The first and last characters are
				// dropped, all spaces are removed (inside elements too), and the rest is split on
				// commas, giving [a, b, c]. "[]" gives an empty list, and a one-character string
				// throws in substring, so the catch returns the empty list.
				strTemp = strTemp.substring(1, strTemp.length() - 1);
				if (strTemp.length() > 0) {
					arrayList = Arrays.asList(strTemp.replace(" ", "")
							.split(","));
				}
			}
			// Arrays.asList returns a fixed-size view, so its items are copied into the mutable
			// list that is returned.
			if(arrayList != null){tempList.addAll(arrayList);}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tempList;
	}
	
	public static String vectorToString(Vector<String> vector,String delimiter)
	{
		String strRet = "";
		
		if(vector==null){return strRet;}

		try
		{
			StringBuilder vcTostr = new StringBuilder();
		
			// The first element is appended alone and every later one is preceded by delimiter, so
			// the result has no leading or trailing delimiter. An empty vector gives "", and null
			// elements print as "null".
			if (vector.size()>0)
			{
				vcTostr.append(vector.get(0));
				for (int i = 1; i < vector.size(); i++)
				{
					vcTostr.append(delimiter);
					vcTostr.append(vector.get(i));
				}
			}
		
		strRet = vcTostr.toString();
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			strRet = "";
		}

		return strRet;
	}
	
	public static String listToString(ArrayList<String> list,String delimiter)
	{

		String strRet = "";
		
		if(list==null){return strRet;}
		
		try
		{
			StringBuilder vcTostr = new StringBuilder();
		
			// Joins the same way as vectorToString.
			if (list.size()>0)
			{
				vcTostr.append(list.get(0));
				for (int i = 1; i < list.size(); i++)
				{
					vcTostr.append(delimiter);
					vcTostr.append(list.get(i));
				}
			}
		
		strRet = vcTostr.toString();
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			strRet = "";
		}

		return strRet;
	
	}
	
	public static Vector<String> stringToVector(String str,String delimiter)
	{
		Vector<String> tempList = new Vector<String>();
		
		try
		{

			// Null or empty input or delimiter returns an empty vector, so an empty delimiter
			// never reaches the indexOf loop.
			if(str!=null&&!str.equals("")&&delimiter!=null&&!delimiter.equals(""))
			{
				int step=delimiter.length();
				int index=0,offset=0;
				while(true)
				{
					// Scans for the literal delimiter and keeps empty pieces: "a,,b" gives [a, ,
					// b] and "a," gives [a, ]. After the last match the remaining text is added
					// and the loop ends.
					index=str.indexOf(delimiter,offset);
					if(index==-1){tempList.add(str.substring(offset));break;}					
					tempList.add(str.substring(offset, index));
					offset=index+step;
				}
			}
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return tempList;
	}

	public static String roundFormat(double num, int len)
	{
		String strTemp = "";

		try
		{
			// Going through String.valueOf uses the shortest decimal text of the double, so 0.1
			// stays 0.1 instead of its binary expansion. ROUND_DOWN truncates toward zero: 1.239
			// at 2 places gives "1.23" and -1.239 gives "-1.23". NaN or infinity make the
			// constructor throw, and "" is returned.
			BigDecimal f1 = new BigDecimal(String.valueOf(num)).setScale(len,
					BigDecimal.ROUND_DOWN);
			strTemp = f1.toString();

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return strTemp;
	}
	
	public static String roundFormat(float num, int len)
	{
		String strTemp = "";

		try
		{
			// Same truncation as the double overload, starting from the float's own decimal text.
			BigDecimal f1 = new BigDecimal(String.valueOf(num)).setScale(len,
					BigDecimal.ROUND_DOWN);
			strTemp = f1.toString();

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return strTemp;
	}
	
	public static String roundFormatWithFlag(float num, int len)
	{
		String strTemp = "";

		try
		{
			BigDecimal f1 = new BigDecimal(String.valueOf(num)).setScale(len,
					BigDecimal.ROUND_DOWN);
			strTemp = f1.toString();
			// The sign test uses the truncated value. 0.001 at 2 places becomes "0.00" and gets no
			// "+", while 0.5 becomes "+0.50"; negative values already carry "-".
			if(f1.floatValue()>0)
			{
				strTemp = "+" + strTemp;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return strTemp;
	}
	
	
	
	public static String roundFormat(String num, int len)
	{
		String strTemp = "";

		try
		{
			// Null or empty input returns "", and non-numeric text fails in the constructor and
			// also returns "".
			if(num==null||num.equals("")){return strTemp;}
			
			BigDecimal f1 = new BigDecimal(num).setScale(len,
					BigDecimal.ROUND_DOWN);
			strTemp = f1.toString();

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return strTemp;
	}
	
	public static String roundFormatUp(String num, int len)
	{
		String strTemp = "";

		try
		{
			if(num==null||num.equals("")){return strTemp;}
			
			// ROUND_UP moves away from zero whenever a discarded digit is non-zero. At 2 places
			// "1.231" gives "1.24", "-1.231" gives "-1.24", and "1.230" stays "1.23".
			BigDecimal f1 = new BigDecimal(num).setScale(len,
					BigDecimal.ROUND_UP);
			strTemp = f1.toString();

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return strTemp;
	}
	
	

	public static String roundFormat(BigDecimal b, int len)
	{
		String strTemp = "";

		try
		{
			// setScale returns a new value and leaves b unchanged; a null b throws, and "" is
			// returned.
			BigDecimal f1 = b.setScale(len,
					BigDecimal.ROUND_DOWN);
			strTemp = f1.toString();

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return strTemp;
	}

	
	
	/**
	 * 校验邮箱
	 */
	public static boolean isEmail(String strEmail)
	{
		boolean bRet = false;
		try
		{

			String strPattern = "^[a-zA-Z0-9][\\w\\.\\-_]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z0-9][a-zA-Z0-9\\.]*[a-zA-Z0-9]$";
		
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(strEmail);
			bRet = m.matches();
			
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return bRet;
	}
	
	public static boolean isMobileNO(String mobiles){
		// Accepts any non-empty run of ASCII digits with no length limit.
		String telRegex = "^[0-9]+$";
		if (TextUtils.isEmpty(mobiles)) return false;
		else return mobiles.matches(telRegex);
	}
	
	/**
	 * 判断app是否在前台运行
	 */
	public static boolean isAppOnForeground(Context context) {  
	    // Returns a list of application processes that are running on the  
	    // device  
		  
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    
	     
	    String packageName = context.getPackageName();  
	     
	    // Looks for a process named after the package with foreground importance; a null process
	    // list is treated as not in the foreground.
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
	    if (appProcesses == null){return false;}  
	  
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
	        // The name of the process that this object is associated with.  
	        if (appProcess.processName.equals(packageName)  
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
	            return true;
	        }  
	    }  
	    
	    return false;  
	}
	
	public static boolean isNotEmpty(String mString)
	{
		if (mString != null && !mString.equals(""))
		{
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	public static String subEmailOrPhone(String temp)
	{
		if(isNotEmpty(temp))
		{
			if(temp.contains("@"))
			{
				String [] emails=temp.split("@");
				int length=emails[0].length();
				if(length<emailFrontLength)
				{
					temp=temp.substring(0, length)+getStar(3)+temp.substring(length);
				}
				else
				{
					temp=temp.substring(0, emailFrontLength)+getStar(3)+"@"+emails[1];
				}	
			}
			else
			{
				// Text without "@" is treated as a phone number. At least phoneLength characters
				// keep the first two and last two around seven stars, so "12345678901" gives
				// "12*******01". Shorter values star everything in between, so "123456" gives
				// "12**56".
				int length=temp.length();
				if(length>=phoneLength)
				{
					temp=temp.substring(0, 2)+getStar(7)+temp.substring(temp.length()-2, temp.length());
				}
				else
				{
					temp=temp.substring(0, 2)+getStar(length-4)+temp.substring(temp.length()-2, temp.length());
				}
				
			}
		}
		return temp;
	}
	
	/**
	 * 获取电话号码隐藏
	 * @param phone
	 * @return
	 */
	public static String getInvisiPhone(String phone)
	{
		if (!TextUtils.isEmpty(phone))
		{

			int length = phone.length();

			// Up to four characters are returned unchanged. Five to eight characters: all but the
			// last four become stars, so "123456" gives "**3456". Longer values keep the first
			// length-8 characters, replace the next four with stars and keep the last four, so
			// "12345678901" gives "123****8901" at the same length.
			if (length > 4)
			{
				if (length <= 8)
				{
					String temp = (String) phone.subSequence(length - 4, length);
					String star = "";
					for (int i = 0; i < length - 4; i++)
					{
						star += "*";
					}
					phone = star + temp;
					return phone;
				} else
				{
					String temp = (String) phone.subSequence(length - 4, length);
					String star = "";
					for (int i = 0; i < 4; i++)
					{
						star += "*";
					}
					String head = (String) phone.subSequence(0, length - 8);
					phone = head + star + temp;
					return phone;
				}

			} else
			{
				return phone;
			}
		} else
		{
			return phone;
		}
	}
	
	public static String getInvisiID(String id)
	{
		if (!TextUtils.isEmpty(id))
		{

			int length = id.length();

			// Same scheme, but keeping the last three. Five to thirteen characters are all starred
			// except the last three. Longer values keep the first length-13 characters, then ten
			// stars, then the last three, so an 18-character value shows five characters, ten
			// stars and three characters.
			if (length > 4)
			{
				if (length <= 13)
				{
					String temp = (String) id.subSequence(length - 3, length);
					String star = "";
					for (int i = 0; i < length - 3; i++)
					{
						star += "*";
					}
					id = star + temp;
					return id;
				} else
				{
					String temp = (String) id.subSequence(length - 3, length);
					String star = "";
					for (int i = 0; i < 10; i++)
					{
						star += "*";
					}
					String head = (String) id.subSequence(0, length - 13);
					id = head + star + temp;
					return id;
				}

			} else
			{
				return id;
			}
		} else
		{
			return id;
		}
	}
	
	public static String getStar(int num)
	{
		String strNum="";
		// A num of zero or less gives an empty string.
		for(int i=0;i<num;i++)
		{
			strNum+="*";
		}
		return strNum;
	}
	
	/**
	 * 得到密码hash
	 * 在用户的密码后追加常量后取MD5
	 * @param password
	 * @return
	 */
	public static String getPasswordHash(String password)
	{
		String strRet="";
		try
		{
			// A fixed suffix is appended before MD5, and getBytes uses the default charset. A
			// stored hash matches later ones only while both stay the same.
			String strTemp=password+"PASSWORD_SALT_PLACEHOLDER";
			strRet=getMD5(strTemp.getBytes());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return strRet;
	}
	
	/**
	 * 校验字符串
	 */
	public static boolean string_pattern(String strPattern,String str){  
        boolean ret = false;  
        try{  
            Pattern p = Pattern.compile(strPattern);  
            Matcher m = p.matcher(str);  
            // find() succeeds on any matching substring, not the whole string, so "[0-9]+" is true
            // for "ab1". An invalid pattern or a null string gives false.
            if(m.find()){  
                ret = true;  
            }else{  
                ret = false;  
            }  
        }catch(Exception e){  
            e.printStackTrace();  
        }  
        return ret;  
    }  
	
	 public static int getPasswordScore(String password){
		int ret=0;
		try
		{
			// Passwords shorter than PASSWORD_SIZE_MIN, or made only of digits, score 0.
			if(password==null || password.length()<ConfigConstant.PASSWORD_SIZE_MIN){return ret;}
			
			String strRegex="^[0-9]+$";
			
			if(string_pattern(strRegex,password)){return ret;}
			
			ret = 0;  
			
			// Past the early returns this length test always holds, so the score starts at
			// PASSWORD_SCORE_BASE. It gains one for reaching PASSWORD_SIZE_MID and one per
			// character class present, for at most base plus five.
			if (password.length() >= ConfigConstant.PASSWORD_SIZE_MIN) ret=ConfigConstant.PASSWORD_SCORE_BASE;  
			if (password.length() >= ConfigConstant.PASSWORD_SIZE_MID) ret++;  
	          
	        //有数字  
			if(string_pattern("[0-9]+",password)){  
	            ret++;  
	        }  
	          
	        //有大写字母  
			if(string_pattern("[A-Z]+",password)){  
	            ret++;  
	        }  
	          
	        //有小写字母  
			if(string_pattern("[a-z]+",password)){  
	            ret++;  
	        }  
	          
	        //有标点符号  
			if(string_pattern("[!@#$%^&*?_~-\u00a3(,)]+",password)){  
	            ret++;  
	        }  
		}
        catch (Exception e) {
        	e.printStackTrace();
		}
		return ret;	  
	}  
	 
	 public static void showDIYToast(Context context,String msg){
		 try
		 {
		// Inflates toast_layout, puts msg into its message TextView and shows it centered for
		// LENGTH_SHORT. Any exception, such as a missing message view, is printed and no toast
		// appears.
		View toastRoot = View.inflate(context, R.layout.toast_layout, null);
		TextView message=(TextView) toastRoot.findViewById(R.id.message);
		
		message.setText(msg);
		Toast toastStart = new Toast(context);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(toastRoot);
		toastStart.show();
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		}
	}
	 
	 public static void showDIYToast(Context context,int res){
		 try
		 {
		 // Same toast, built from a string resource. Only Resources.NotFoundException is caught
		 // here, so other failures reach the caller.
		 View toastRoot = View.inflate(context, R.layout.toast_layout, null);
		 TextView message=(TextView) toastRoot.findViewById(R.id.message);
			
			message.setText(context.getResources().getString(res));
			Toast toastStart = new Toast(context);
			toastStart.setGravity(Gravity.CENTER, 0, 0);
			toastStart.setDuration(Toast.LENGTH_SHORT);
			toastStart.setView(toastRoot);
			toastStart.show();
		 }
		 catch (Resources.NotFoundException e) {
			e.printStackTrace();
			}
	}
	 
	 
	 /**
	   * 获取通知参数
	   */
	  public static HashMap<String, String> getQueryMap(String query)
	  {
	    HashMap<String, String> params = null;

	    try
	    {
	      params = new HashMap<String, String>();
	      // Splits on "&" and then on "=", and decodes keys and values as UTF-8. A pair without
	      // "=" maps to "", text after a second "=" is dropped ("a=b=c" gives a→b), and a repeated
	      // key keeps its last value.
	      String[] paramStrings = query.split("\\&");
	      String[] parts = null;
	      
	      for (int i = 0; i < paramStrings.length; i++){
	        parts = paramStrings[i].split("=");
	       int length=parts.length;
	       // For the key "url", when the query contains parentheses, the value is the text between
	       // the first "(" and the first ")" of the whole query, so "t=2&url=(abc)" gives url→abc.
	       if(parts[0]!=null&&parts[0].equals("url")&&query.contains("(")&&query.contains(")")){
	        
	         String strUrlValue=(String) query.subSequence(query.indexOf("(")+1, query.indexOf(")"));
	       
	           params.put(URLDecoder.decode(parts[0],"UTF-8"), URLDecoder.decode(strUrlValue,"UTF-8"));
	           
	         }
	         else{
	           params.put(URLDecoder.decode(parts[0],"UTF-8"), URLDecoder.decode(length>1?parts[1]:"","UTF-8"));
	         }
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      // Any failure, including a null query, returns null rather than a partial map.
	      params = null;
	    }

	    return params;
	  }
	  
	  /**
	   *  取长度前两位
	   */
	  public static String getHeadString(String key){
	    String temp="";
	    try
	    {
	    if(!TextUtils.isEmpty(key)){
	      if(key.length()>2){
	        // Keeps at most the first two characters; null or empty gives "".
	        temp=(String) key.subSequence(0,2);
	      }
	      else{
	        temp=key;
	      }
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      temp="";
	    }
	    
	    return temp;
	  }

	  public static String getQueryValue(HashMap<String, String> map, String key)
	  {
	    String temp = "";
	    try
	    {
	      if (map != null && map.size() > 0 && key != null && !key.equals(""))
	      {
	        // Returns null when the key is absent, but "" when the map is null or empty or the key
	        // is null or empty.
	        temp = map.get(key);
	      }

	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      temp = "";
	    }

	    return temp;
	  }
	  
	  //分享弹窗
	  public static void showShare(Context context,String title,String content,String titleurl,String imageUrl) {
	    // Nothing is shown unless both title and content are non-empty.
	    if(TextUtils.isEmpty(title)||TextUtils.isEmpty(content)){
	      return;
	    }
	    // ShareSDK is initialised on every call before the dialog is built.
	    ShareSDK.initSDK(context);
	    OnekeyShare oks = new OnekeyShare();
	    if(!TextUtils.isEmpty(imageUrl)){
	      oks.setImageUrl(imageUrl);  
	    }
	   oks.setTitle(title);
	   // titleurl serves as both the title link and the shared URL; the image is set only when
	   // imageUrl is non-empty.
	   oks.setTitleUrl(titleurl);
	   oks.setText(content);
	   oks.setUrl(titleurl);
	   
	   oks.setTheme(OnekeyShareTheme.CLASSIC);
	  
	   oks.setDialogMode();
	   
	   oks.disableSSOWhenAuthorize();
	   
	    // 启动分享GUI
	   oks.show(context);
	  }
	  
	  /** 
	     * 将List<?>直接转成字符串对象，这些对象可以是各种类型。 
	     *  
	     * @param exchanges 
	     * @return exchangesString 
	     * @throws IOException 
	     */
	  public static String exchangeListToString(List<SearchExchange> exchanges) throws IOException {
	    ByteArrayOutputStream byteArrayOutputStream;
	    ObjectOutputStream objectOutputStream;
	    byteArrayOutputStream = new ByteArrayOutputStream();
	    objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
	    // Uses Java serialization, so the list and every SearchExchange in it must be Serializable
	    // or writeObject throws. The bytes are Base64-encoded with DEFAULT flags, which insert
	    // line breaks, and stringToExchangeList decodes with the same flags.
	    objectOutputStream.writeObject(exchanges);
	    
	    String exchangesString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT  ));
	    objectOutputStream.close();
	    return exchangesString;
	  }

	  /** 
	     * 将字符串对象直接转成List<?>对象，这些对象可以是各种类型。 
	     *  
	     * @param exchangesString 
	     * @return exchanges 
	     * @throws StreamCorruptedException 
	     * @throws IOException 
	     * @throws ClassNotFoundException 
	     */
	  public static List<SearchExchange> stringToExchangeList(String exchangesString) throws StreamCorruptedException, IOException,
	      ClassNotFoundException {
	    // Reverses exchangeListToString. The cast checks only that the object is a List, not its
	    // element type. Input that is not Base64 or not a serialized object throws to the caller,
	    // and so does a null string.
	    byte[] bytes = Base64.decode(exchangesString.getBytes(), Base64.DEFAULT  );
	    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
	    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
	    List<SearchExchange> exchanges = (List<SearchExchange>) objectInputStream.readObject();
	    objectInputStream.close();
	    return exchanges;
	  }
	  
	  public static HashMap<String ,SearchExchange> createMyChoose(List<SearchExchange> exchanges)
	  {
		  HashMap<String ,SearchExchange> temp=new HashMap<>();
		  for(SearchExchange e:exchanges)
		  {
			  // The key is shortName_goodCode, so short name "AB" with code "600001" gives
			  // "AB_600001". For duplicate keys the first element wins; modifyMyChoose builds the
			  // same key.
			  String key=e.getShortName()+"_"+e.getGoodCode();
			  if(!temp.containsKey(key))
			  {
				  temp.put(key, e);
			  }
		  }
		  return temp;
	  }
	  
	  public static boolean modifyMyChoose(HashMap<String ,SearchExchange> temp,SearchExchange exchange)
	  {
		  boolean b=false;
		  String key=exchange.getShortName()+"_"+exchange.getGoodCode();
		  // Toggles membership: an existing key is removed and false returned, a new one is added
		  // and true returned. The result therefore tells whether the item is chosen after the
		  // call.
		  if(temp.containsKey(key))
		  {
			  temp.remove(key);
		  }
		  else
		  {
			  b=true;
			  temp.put(key, exchange);
		  }
		  return b;
	  }
	  
	  public static List<SearchExchange> getListFromChoose (HashMap<String ,SearchExchange> choose)
	  {
		  List<SearchExchange> temp=new ArrayList<SearchExchange>();
		  // The order follows HashMap iteration, not insertion order.
		  for (Map.Entry<String, SearchExchange> entry : choose.entrySet()) {
			    temp.add(entry.getValue());
			}
		  return temp;
	  }
	  
	  public static List<SearchExchange> getListFromChoose (List<MarketTradeDetail> choose)
	  {
		  List<SearchExchange> temp=new ArrayList<SearchExchange>();
		  // Copies exchange name, code, name and short name from each detail into a new
		  // SearchExchange.
		  for (MarketTradeDetail entry : choose) {
			  SearchExchange exchange =new SearchExchange();
			  exchange.setExchangeName(entry.getExchangeName());
			  exchange.setGoodCode(entry.getCode());
			  exchange.setGoodName(entry.getName());
			  exchange.setShortName(entry.getExchangeShortName());
			    temp.add(exchange);
			}
		  return temp;
	  }
	  
	  public static List<Bank> getBankByExchange (String support)
	  {
		  List<Bank> temp =new ArrayList<Bank>();
		  // A null or empty AppData.bankList returns null rather than an empty list.
		  if(AppData.bankList!=null&&AppData.bankList.size()>0)
		  {
			  // support is a comma-separated list of bank numbers. Output follows its order, a
			  // number listed twice adds its bank twice, and numbers with no matching bank are
			  // skipped.
			  String[] str=support.split(",");
			  for(int i=0;i<str.length;i++)
			  {
				  for(Bank b:AppData.bankList)
				  {
					  if(b.getBankNo().equals(str[i]))
					  {
						  temp.add(b);
					  }
				  }
			  }
		  }
		  else {
			return null;
		}
		  return temp;
	  }
	  
	  public static String getJsonList(HashMap<String ,SearchExchange> choose )
	  {
		String temp ="{";
		// Groups the chosen items by short name, then writes each group as a quoted name followed
		// by its codes in brackets, such as {"AB":[600001,600002]}. Codes are inserted as they
		// are, without quotes. Group and code order follow HashMap iteration, and an empty map
		// gives "{}".
		HashMap<String, List<SearchExchange>> map=new HashMap<>();
		for (Map.Entry<String, SearchExchange> entry : choose.entrySet()) {
			SearchExchange ex=entry.getValue();
			if(map.containsKey(ex.getShortName()))
			{
				map.get(ex.getShortName()).add(ex);
			}
			else {
				List<SearchExchange> list =new ArrayList<>();
				list.add(ex);
				map.put(ex.getShortName(), list);
			}
			
		}
			for (Map.Entry<String, List<SearchExchange>> entry : map.entrySet()) {
			    String code="\""+entry.getValue().get(0).getShortName()+"\":[";
			   for(int x=0;x<entry.getValue().size();x++)
			   {
				   if(x!=entry.getValue().size()-1)
				   {
					   code+=entry.getValue().get(x).getGoodCode()+",";
				   }
				   else {
					   code+=entry.getValue().get(x).getGoodCode()+"]";
				   }
			   }
			   // The first group is appended without a leading comma, detected by temp still being
			   // "{".
			   if(temp.equals("{"))
				   temp+=code;
			   else 
				   temp+=","+code;
			} 
			temp+="}";
			return temp;
	  }
	  
	  public static List<SearchExchange> getDetailList(List<MarketTradeDetail> mData,String shortName)
	{
		  List<SearchExchange> temp=new ArrayList<SearchExchange>();
		  // Every result gets the given shortName; the exchange name is left unset.
		  for (MarketTradeDetail entry : mData) {
			  SearchExchange detail =new SearchExchange();
			  detail.setShortName(shortName);
			  detail.setGoodCode(entry.getCode());
			  detail.setGoodName(entry.getName());
			  temp.add(detail);
			}
		  return temp;
	  }
	
	
	  
	public static List<SearchExchange> getDetailList(HashMap<String ,SearchExchange> choose )
	  {
		  List<SearchExchange> temp=new ArrayList<SearchExchange>();
		  // Copies exchange name, code and name, but not the short name.
		  for (Map.Entry<String, SearchExchange> entry : choose.entrySet()) {
			  SearchExchange detail =new SearchExchange();
			  detail.setExchangeName(entry.getValue().getExchangeName());
			  detail.setGoodCode(entry.getValue().getGoodCode());
			  detail.setGoodName(entry.getValue().getGoodName());
			  temp.add(detail);
			}
		  return temp;
	  }

	  public static String getLastSix(String code)
	  {
		  String temp="";
		  // Keeps the last six characters, so "SH600001" gives "600001"; six characters or fewer
		  // are returned as they are.
		  if(code.length()>6)
		  {
			  temp=(String) code.subSequence(code.length()-6, code.length());
		  }
		  else {
			temp=code;
		}
		  return temp;
	  }
	  
	  public static String getHugeNum(float num)
	  {
		  String temp="";
		  // Below 10000 the float's own text is used, so 1234 gives "1234.0". From 10000 up to
		  // 100000000 the value is divided by 10000 and truncated to two decimals with 万, so
		  // 123456 gives "12.34万". Larger values use 亿, in units of 100000000. Negative numbers
		  // always take the first branch.
		  if(num<10000)
		  {
			  temp=num+"";
		  }
		  else if(num>=10000&&num<100000000){
			  
			  temp=roundFormat(num/10000,2)+"万";
		  }
		  else {
			  temp=roundFormat(num/100000000,2)+"亿";
		}
		  return temp;
		  
	  }
	  
	  public static String getOrignNum(float price,float rate)
	  {
		  String s="";
		  if(rate==0)
				{
					s=roundFormat(rate, 2);
				}
				else
				{
					// rate is a percentage change, so price/(1+rate/100) recovers the earlier
					// price, and the difference is the amount of the change, truncated to two
					// decimals. Price 110 with rate 10 gives 100 and "10.00". A rate of 0 skips
					// the division and gives "0.00".
					float n=(price/(1+rate/100));
					s=roundFormat(price-n,2);
				}
		return s;
	  }
}
