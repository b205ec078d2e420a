/*
 * Immutable description of one file part for UploadUtil's multipart upload: the file on disk, the
 * form field name, the filename sent and the part's content type.
 */
package com.obronia.ybk.entity;

import java.io.File;

public class FromFile {

	private String filename;
	private File file;
	private String parameterName;
	private String contentType;

	public FromFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		// A null contentType becomes application/octet-stream, so the part header always carries a
		// type.
		this.contentType = contentType == null ? "application/octet-stream" : contentType;
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
