package com.rennerio.honda.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Helpers shared by every screen: network state, the web service call and its reply, stored
 * preferences, alerts and dates.
 */
public class CommonUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The password as the service keeps it: the hex of its SHA-256 digest.
	 */
	public static String encryptData(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The installed versionCode, or 0 when the package can't be read.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * POSTs the pairs URL-encoded and returns the reply's body, or null when the call fails or the
	 * status is not 200.
	 */
	public static String getHttpResponse(String url, List<NameValuePair> nameValuePairs) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : nameValuePairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The service wraps its JSON in an XML string element; the element's text is parsed as JSON.
	 * A reply that is not such XML throws JSONException too.
	 */
	public static JSONObject getJsonObjectFromXmlResponse(String response) throws JSONException {
		StringBuilder text = new StringBuilder();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(response));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				}
			}
		} catch (Exception e) {
			throw new JSONException("Not an XML reply: " + e.getMessage());
		}
		return new JSONObject(text.toString().trim());
	}

	/**
	 * A value stored in the app's preferences, or "" when there is none.
	 */
	public static String getSharedPrefValueByKey(Context context, String key) {
		return context.getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static void showAlert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Parses MM/dd/yyyy; null when the text is not such a date.
	 */
	public static Date dateFromString(String date) {
		try {
			return Constants.mm_dd_yyyy.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
