package com.calrotia.facilitate.util;

import android.webkit.WebView;

/** Keeps every page the user opens in the same WebView. */
public class WebViewClient extends android.webkit.WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
