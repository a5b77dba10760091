/*
 * Fetches one sport record's detail with a single blocking GET, so it must run off the main
 * thread. The three arguments are URL-encoded into the query string, and the reply body is read
 * whole as UTF-8. A status other than 200, or any exception, becomes an empty string.
 */
package com.zendarel.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.tempuri.ServerAddress;

/**
 * Blocking HTTP GET of a machine sport record's detail (the JSON kept as its text remark).
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	private static final String URL = "https://api.records.example/WebService/Sport.asmx/GetSportRecordDetail";

	/**
	 * Returns the body of the answer, or "" when the call fails.
	 */
	public static String executeGetMethod(String serverId, String key, String autoMeasure) {
		HttpURLConnection conn = null;
		try {
			// A null autoMeasure is sent as an empty parameter. A null serverId or key makes
			// encode throw, and the catch turns that into "".
			String url = URL + "?sportId=" + URLEncoder.encode(serverId, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8")
					+ "&autoMeasure=" + URLEncoder.encode(autoMeasure == null ? "" : autoMeasure, "UTF-8");
			conn = (HttpURLConnection) new URL(ServerAddress.map(url)).openConnection();
			// The limit is twenty seconds to connect and twenty for each read wait; a timeout
			// throws and ends in "".
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "executeGetMethod", e);
			return "";
		} finally {
			// The connection is released on every path, including the early return on a bad
			// status.
			if (conn != null)
				conn.disconnect();
		}
	}
}
