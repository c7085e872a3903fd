/*
 * Sends one file to the server in one multipart POST request and returns the server's reply as
 * text. The request is built by hand: headers, a part header, the file's bytes, then a closing
 * boundary.
 */
package com.dalvodor.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 上传文件：以 multipart/form-data POST 一个文件(字段名 file)，带上 HttpConnect 的会话 cookie，
 * 返回服务器的回复文本；出错时返回 ""。
 */
public class HttpAssist {

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";

	public static String uploadFile(String requestUrl, File file) {
		String result = "";
		// A random boundary, so it is unlikely to occur inside the file's bytes and end the part
		// early.
		String boundary = UUID.randomUUID().toString();
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only connecting is bounded, to 10 seconds; reading the reply has no time limit set
			// here.
			conn.setConnectTimeout(10 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The cookie is only sent once HttpConnect holds a session, so the server ties the
			// upload to the same session as HttpConnect's requests.
			if (!HttpConnect.sessions.equals("")) {
				conn.setRequestProperty("Cookie", HttpConnect.sessions);
			}

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder head = new StringBuilder();
			// The part header: the opening boundary, the field name file and the file name, then
			// the content type.
			head.append("--").append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream; charset=").append(CHARSET)
					.append(LINE_END);
			// The empty line ends the part headers; the file's bytes follow directly.
			head.append(LINE_END);
			out.write(head.toString().getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The CRLF ends the file part, and "--boundary--" then marks the end of the whole
			// body.
			out.write(LINE_END.getBytes(CHARSET));
			out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			out.flush();
			out.close();

			// Every status is logged. For an error status such as 500, getInputStream throws, the
			// catch runs and the method returns "".
			int code = conn.getResponseCode();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), CHARSET));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line breaks, so a reply of two lines comes back joined into
				// one.
				sb.append(line);
			}
			reader.close();
			result = sb.toString();
			Log.e("--", "[upload] " + code + " " + result);
		} catch (Exception e) {
			// Every failure ends here and returns "", which a caller cannot tell apart from an
			// empty reply.
			Log.e("--", "[upload] " + requestUrl + " failed: " + e);
		}
		return result;
	}
}
