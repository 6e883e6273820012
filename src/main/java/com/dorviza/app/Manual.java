/*
 * Shows the in-app manual by loading a bundled HTML page from the assets folder into a WebView,
 * using the English page when the default locale's language is "en".
 */
package com.dorviza.app;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class Manual extends SherlockActivity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_manual);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setAllowFileAccess(true);
		String language = Locale.getDefault().getLanguage();
		String path = "www/webview.html";
		// Only the exact code "en" switches pages; "es", "fr" or any other language keeps
		// webview.html.
		if (language.equals("en"))
			path = "www/webview_en.html";
		mWebView.loadUrl("file:///android_asset/"+path);
	}
}
