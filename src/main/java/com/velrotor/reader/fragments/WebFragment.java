/*
 * Inflates the web_fragment layout and keeps its WebView with JavaScript enabled for subclasses,
 * which reach it through getWebView. The field is set only in onCreateView, so getWebView returns
 * null before the view exists. changeUrl is declared but never called here, so subclasses decide
 * when it runs.
 */
package com.velrotor.reader.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velrotor.reader.R;

/**
 * A fragment showing a web page; subclasses choose the page in changeUrl.
 */
public abstract class WebFragment extends Fragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_fragment, container, false);
		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		return view;
	}

	public WebView getWebView() {
		return webView;
	}

	protected abstract void changeUrl();
}
