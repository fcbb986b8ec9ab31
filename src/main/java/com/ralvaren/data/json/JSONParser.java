package com.ralvaren.data.json;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * JSONParser3's transport and session cookie for callers that hold their parameters as pairs;
 * the reply is parsed, and an empty JSONObject stands for any failure.
 */
public class JSONParser {

	private final JSONParser3 parser;

	public JSONParser(Context context) {
		parser = new JSONParser3(context);
	}

	public JSONObject makeHttpRequest(String method, String path, List<NameValuePair> params) {
		StringBuilder query = new StringBuilder();
		try {
			if (params != null) {
				for (NameValuePair pair : params) {
					query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
				}
			}
			return new JSONObject(parser.send(method, path, params == null ? null : query.toString()));
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
