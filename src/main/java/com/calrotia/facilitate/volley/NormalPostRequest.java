package com.calrotia.facilitate.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request that sends its params as a form (a null value as an empty field; NetUtil hands over a raw
 * Map, so values are turned into text) with the
 * given headers and answers with the body as a JSONObject.
 */
public class NormalPostRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> listener;
	private final Map<String, String> params;
	private final Map<String, String> headers;

	public NormalPostRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params, Map<String, String> headers) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
		this.headers = headers;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
				form.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
		}
		return form;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers != null ? headers : new HashMap<String, String>();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
