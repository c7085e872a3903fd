/*
 * Static helper that sends HTTP GET requests and returns the response body as one string. doGet
 * calls getData. When the reply is the session-expired code and psw is not empty, doLogin gets the
 * server time, hashes the password with it, logs in again, and doGet retries once. getData shares
 * the static sessions cookie string: while it is empty, each request collects Set-Cookie values,
 * and later requests send them back.
 */
package com.dalvodor.data;

import android.util.Log;

import com.dalvodor.utils.MD5;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpConnect {

	/**
	 * Static counter that tags each request and its response log lines with the same number; it is
	 * incremented without locking.
	 */
	private static int num = 0;
	public static String psw = "";
	public static String sessions = "";

	public HttpConnect() {
		
	}

	public static String doGet(final String requestUrl) {

		String result = getData(requestUrl);
		// "-82": session expired, log in again and retry once
		if (result.equals("-82") && psw.length() > 0) {
			doLogin();
			result = getData(requestUrl);
		}
		return result;
	}

	private static void doLogin() {
		
		String str = getData("http://www.server.example/appServlet/getSystemCurrentTime.action");
		String md = MD5.MD5ForLowerCase(psw);
		// The login value is the MD5.MD5ForLowerCase hash of the server time string joined to the
		// same hash of psw, so it changes whenever the server time changes.
		String pwd = MD5.MD5ForLowerCase(str + md);

		String url = "http://www.server.example/appServlet/userLoginAction.action";
		// This reads StaticData.user, so user must be assigned before any relogin happens.
		url += "?telephone=" + StaticData.user.getTelephone();
		url += "&password=" + pwd;

		str = getData(url);
		if (str.equals("0")) {
			Log.e("--", "[HTTP] relogin success!");
		} else {
			Log.e("--", "[HTTP] relogin fail!");
		}
	}

	private static String getData(final String requestUrl) {
		int myNum = num++;
		// keep the password out of the log
		String logUrl = requestUrl.replaceAll("password=[^&]*", "password=***");
		int index = logUrl.lastIndexOf('/');
		// The log keeps only the part from the last slash onward, cut at character 91 when needed.
		// For example, a 120-character URL whose last slash is at 40 logs characters 40 to 90.
		if (logUrl.length() > 91 && index < 91)
			Log.e("--",
					"[" + myNum + "∧] "
							+ logUrl.substring(index, 91) + "...");
		else if (index > 0)
			Log.e("--",
					"[" + myNum + "∧] "
							+ logUrl.substring(index, logUrl.length()));
		else
			Log.e("--", "[" + myNum + "∧] " + logUrl);
		Log.d("--", "[" + myNum + "∧] " + logUrl);
		String jsonStr = "";
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10 * 1000);

			// no session yet: collect the cookies the server sets
			if (HttpConnect.sessions.equals("")) {
				// Header keys are read from index 1 until getHeaderFieldKey returns null. Each
				// Set-Cookie value is cut at its first semicolon and appended with a trailing
				// semicolon, so "a=1; Path=/" becomes "a=1;".
				for (int i = 1;; i++) {
					String key = connection.getHeaderFieldKey(i);
					if (key == null) {
						Log.e("--", "sessions is null");
						break;
					}
					if (key.equalsIgnoreCase("set-cookie")) {
						String val = connection.getHeaderField(i);
						val = val.substring(0, val.indexOf(";"));
						HttpConnect.sessions += val + ";";
					}
				}
			} else {
				connection.setRequestProperty("Cookie", HttpConnect.sessions);
			}

			InputStream inputStream = connection.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				jsonStr += line;
			}
		} catch (FileNotFoundException e) {
			Log.e("--", "[" + myNum + "∨] --Err: 404");
			return "";
		} catch (SocketTimeoutException e) {
			Log.e("--", "[" + myNum + "∨] --Err: Timeout");
			return "-109"; // 超时
		} catch (Exception e) {
			// Any other failure falls through and returns whatever body text was read so far,
			// which may be empty.
			e.printStackTrace();
		}
		if (jsonStr.length() > 50)
			Log.e("--", "[" + myNum + "∨] " + jsonStr.substring(0, 50) + ".. ("
					+ jsonStr.length() + ")");
		else
			Log.e("--", "[" + myNum + "∨] " + jsonStr);
		Log.d("--", "[" + myNum + "∨] " + jsonStr);
		return jsonStr;
	}
}
