/*
 * Converts Unix timestamps given in seconds into display strings, and the methods differ only in
 * their SimpleDateFormat pattern. Each call builds a new formatter, and the output follows the
 * device's default time zone.
 */
package com.obronia.ybk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils
{

	/** »сИш K Ііївґъ МцПёЕДК±јд */
	public static String getKLineData( long time )
	{
		// Seconds become milliseconds; for example, 90 gives 90000 ms, which formats as "00:01" in
		// a UTC zone.
		long millis = time * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm" );
		String strTime = sdf.format( new Date( millis ) );
		return strTime;
	}

	/** »сИш шей пп ЕДК±јд */
	public static String getCrossLineData( long time )
	{
		long millis = time * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		String strTime = sdf.format( new Date( millis ) );
		return strTime;
	}

	/** »сИш слК·үю К±јдЎк УЙУЪО®ТЕЛчЗ®К±МшК±ЦЖЈє¤јдіфКЗҙуИЛҝҙВР јЖЛгіц АґЈ*/
	public static String getCrossLineDayData( long time )
	{
		long millis = time * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
		String strTime = sdf.format( new Date( millis ) );
		return strTime;
	}
	
	/** »сИш ¶ҐІҝЛ®ЖҪПЯ К±јдЎЎ МшК±ТПјЗ*/
	public static String getTopData( int time )
	{
		// The long literal promotes the int before the multiply, so large second counts cannot
		// overflow int.
		long millis = time * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat( "MM-dd HH:mm:ss" );
		String strTime = sdf.format( new Date( millis ) );
		return strTime;
	}
	
	
	/** »сИш К·үю К±јд */
	public static String getKLineDayData( long time )
	{
		long millis = time * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat( "MM-dd" );
		String strTime = sdf.format( new Date( millis ) );
		return strTime;
	}

}
