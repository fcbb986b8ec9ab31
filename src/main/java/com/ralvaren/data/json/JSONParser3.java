/*
 * Sends one HTTP request per call through HttpURLConnection and carries cookies from call to call.
 * send builds the URL, attaches the stored cookies that match the request host, and writes a POST
 * body when needed. It then hands any Set-Cookie headers to keepCookies before it checks the
 * status code. The store is one Base64 string of a serialized SerializableCookie list in
 * SharedPreferences, which loadCookies and keepCookies read and rewrite whole under one lock.
 */
package com.ralvaren.data.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.ralvaren.base.Constant;
import com.ralvaren.bean.SerializableCookie;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The app's REST transport to the hub cloud service: URL = Constant.PATH_TO_SERVER + path, GET
 * sends the parameters as the query string, POST as a form body. It keeps the session cookie that
 * guest/login sets in the preferences file "session_cookie" (as SerializableCookie), so it is
 * sent on every later request, also after the app restarts. Returns the body, or "" on any
 * failure.
 */
public class JSONParser3 {

	private static final String COOKIE_PREFS = "session_cookie";
	private static final String COOKIE_KEY = "cookies";
	/**
	 * Static, so every parser in the process shares it, and one parser's read-modify-write of the
	 * cookie list cannot interleave with another's.
	 */
	private static final Object LOCK = new Object();

	private final Context context;

	public JSONParser3(Context context) {
		// Keeps the application context, falling back to the given context when
		// getApplicationContext returns null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * query is DownloadTask's "name=value&name=value", its values already URL-encoded.
	 */
	public String makeHttpRequest(String method, String path, String query) {
		// Same result as send, under a name that callers outside this package can reach.
		return send(method, path, query);
	}

	/**
	 * Sends an already encoded query; shared with JSONParser.
	 */
	String send(String method, String path, String query) {
		HttpURLConnection conn = null;
		try {
			boolean post = "POST".equalsIgnoreCase(method);
			String url = Constant.PATH_TO_SERVER + path;
			// For any method other than POST the query goes into the URL; a null query leaves the
			// URL bare.
			if (!post && query != null) {
				url += "?" + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
			conn.setReadTimeout(Constant.CONNECTION_TIMEOUT);
			conn.setUseCaches(false);
			// Any method other than POST is sent upper-cased, so "get" becomes "GET". A null
			// method throws here, and the catch below turns that into "".
			conn.setRequestMethod(post ? "POST" : method.toUpperCase());
			String host = conn.getURL().getHost();
			String cookies = cookieHeader(host);
			if (cookies.length() > 0) {
				conn.setRequestProperty("Cookie", cookies);
			}
			if (post) {
				// A POST with a null query still sends an empty body, declared with a fixed length
				// of 0.
				byte[] body = (query == null ? "" : query).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			// Headers are read before the status check, so a Set-Cookie on a non-2xx reply still
			// updates the store.
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
					keepCookies(h.getValue(), host);
				}
			}
			// Integer division keeps the first digit: 204 gives 2 and passes, while 302 gives 3
			// and 404 gives 4, and both return "".
			if (code / 100 != 2) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of the stream. The loop also stops on 0, which a blocking
			// stream returns only for a zero-length buffer.
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the reply declares.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			Log.e("JSONParser3", path + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including the early "" returns and the catch.
				conn.disconnect();
			}
		}
	}

	private String cookieHeader(String host) {
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		for (Cookie c : loadCookies()) {
			// A cookie with no domain matches any host. A leading dot is stripped, so ".a.b"
			// matches "a.b" and "x.a.b" but not "xa.b".
			String domain = c.getDomain() == null ? host : c.getDomain().replaceFirst("^\\.", "");
			// Expired cookies are skipped when building the header, but they stay in the store
			// until a later keepCookies replaces them.
			if (!c.isExpired(now) && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()))) {
				sb.append(sb.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * A cookie replaces the stored one of the same name and domain; one that is expired or empty
	 * (how a logout clears it) removes it.
	 */
	private void keepCookies(List<String> headers, String host) {
		synchronized (LOCK) {
			List<Cookie> kept = loadCookies();
			for (String header : headers) {
				List<HttpCookie> parsed;
				try {
					parsed = HttpCookie.parse(header);
				} catch (IllegalArgumentException e) {
					continue;
				}
				for (HttpCookie hc : parsed) {
					BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
					c.setDomain(hc.getDomain() != null ? hc.getDomain() : host);
					c.setPath(hc.getPath() != null ? hc.getPath() : "/");
					c.setSecure(hc.getSecure());
					// HttpCookie reports -1 when the header sets no lifetime, which leaves the
					// cookie with no expiry date. A Max-Age of 60 sets the expiry to now plus
					// 60000 ms.
					if (hc.getMaxAge() >= 0) {
						c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000));
					}
					// Walks backwards so that removing an entry does not skip the next one. Names
					// compare case-sensitively, domains do not.
					for (int i = kept.size() - 1; i >= 0; i--) {
						if (kept.get(i).getName().equals(c.getName()) && c.getDomain().equalsIgnoreCase(String.valueOf(kept.get(i).getDomain()))) {
							kept.remove(i);
						}
					}
					// A Max-Age of 0 or an empty value only removes the old cookie and adds
					// nothing.
					if (hc.getMaxAge() != 0 && hc.getValue().length() > 0) {
						kept.add(c);
					}
				}
			}
			ArrayList<SerializableCookie> list = new ArrayList<SerializableCookie>();
			for (Cookie c : kept) {
				list.add(new SerializableCookie(c));
			}
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(buf);
				oos.writeObject(list);
				oos.close();
				// commit writes synchronously while the lock is held, so the next loadCookies sees
				// the new list.
				prefs().edit().putString(COOKIE_KEY, Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP)).commit();
			} catch (Exception e) {
				Log.e("JSONParser3", "cookie: " + e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private List<Cookie> loadCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		synchronized (LOCK) {
			String saved = prefs().getString(COOKIE_KEY, "");
			// An absent or empty entry means no cookie has been stored yet.
			if (saved.length() == 0) {
				return cookies;
			}
			try {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
				for (SerializableCookie sc : (List<SerializableCookie>) ois.readObject()) {
					cookies.add(sc.getCookie());
				}
				ois.close();
			} catch (Exception e) {
				Log.e("JSONParser3", "cookie: " + e);
			}
		}
		return cookies;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
	}
}
