/*
 * Uploads form fields and one file to a URL as a multipart/form-data POST over HttpURLConnection,
 * blocking the calling thread. postHttp writes one part per field, then the file part header,
 * streams the file bytes, and closes with the final boundary. It reads the body only on HTTP 200.
 * Network, file and encoding failures are printed and end as the error message, which is sent only
 * after the connection is disconnected.
 */
package com.obronia.ybk.utils;

import android.os.Handler;

import com.obronia.ybk.constanst.ConfigConstant;
import com.obronia.ybk.entity.FromFile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UploadUtil {

	private static final String LINE_END = "\r\n";
	private static final int TIMEOUT = 20000;

	/**
	 * Sends params and file as multipart/form-data. The handler gets exactly one message:
	 * IMAGE_UPLOAD_SUCCESS with the response body on HTTP 200, IMAGE_UPLOAD_ERROR otherwise.
	 */
	public static void postHttp(String url, Map<String, String> params, FromFile file, Handler handler) {
		String body = null;
		HttpURLConnection conn = null;
		try {
			// The boundary is built from the current time in milliseconds; it must not occur
			// inside any part, since the receiver splits the body on it.
			String boundary = "----upload" + System.currentTimeMillis();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null values are skipped; a null key would be written as the text null.
					if (entry.getValue() == null) {
						continue;
					}
					write(out, "--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END);
				}
			}
			// The file part always comes after all fields. A null file, or one that cannot be
			// opened, throws here or on the next read and ends as IMAGE_UPLOAD_ERROR.
			write(out, "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + file.getParameterName() + "\"; filename=\""
					+ file.getFilename() + "\"" + LINE_END
					+ "Content-Type: " + file.getContentType() + LINE_END + LINE_END);
			InputStream in = new FileInputStream(file.getFile());
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The CRLF ends the file bytes, and the boundary with a trailing -- marks the end of
			// the whole body.
			write(out, LINE_END + "--" + boundary + "--" + LINE_END);
			out.close();
			// getResponseCode completes the request and waits for the status. Any code other than
			// 200 leaves body null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream response = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					copy(response, bytes);
				} finally {
					response.close();
				}
				// Decoded as UTF-8 whatever charset the server declares.
				body = bytes.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// body is non-null only when the upload and the read both succeeded.
		if (body != null) {
			handler.obtainMessage(ConfigConstant.IMAGE_UPLOAD_SUCCESS, body).sendToTarget();
		} else {
			handler.sendEmptyMessage(ConfigConstant.IMAGE_UPLOAD_ERROR);
		}
	}

	private static void write(OutputStream out, String text) throws Exception {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		// read may return fewer bytes than the 8 KB buffer, so only len bytes are copied, and -1
		// ends the loop.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
