/*
 * Contract that collects named string fields and named files, exposing each kind as a map keyed by
 * name.
 */
package com.obronia.ybk.utils;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest
{
	void addStringUpload( String strKey, String strContent );
	void addFileUpload( String strKey, File file );
	public Map< String, String > getStringUploads();
	public Map< String, File > getFileUploads();
}
