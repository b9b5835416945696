package com.almeren.client.android.persistent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.almeren.client.android.AnalyticsAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlacedSurveyActivity extends Activity {

	private static final String TAG = PlacedSurveyActivity.class.getSimpleName();

	private boolean firstLoad = true;
	private ProgressDialog progressDialog;

	private String createToken() {
		AnalyticsAgent analyticsAgent = AnalyticsAgent.getInstance(this, PlacedPreferences.getAppKey(this));
		return SurveyManager.encodeUserToken(analyticsAgent.isInitialized(), analyticsAgent.getPanelUserId());
	}

	private String buildSurveyUrl(String token) {
		String url = null;
		// A null token, or an encoding failure, leaves url null, which onCreate treats as a reason
		// to finish.
		if(token != null) {
			try {
				url = "https://www.survey-host.example/survey?token=" + URLEncoder.encode(token, "utf-8");
			} catch (UnsupportedEncodingException e) {
				PlacedLog.log(TAG, "Unable to encode token", e);
			}
		}
		return url;
	}

	private void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// firstLoad limits the dialog to the first page start; later navigations show
				// none.
				if (firstLoad) {
					progressDialog = ProgressDialog.show(PlacedSurveyActivity.this, null, "loading...", true);
					progressDialog.setCancelable(true);
					firstLoad = false;
				}
				// Handled when navigation to the command URL begins. A delete also starts
				// SurveyManager's delete with the application context, which outlives this
				// activity.
				if (url.equals("placed://survey-complete") || url.equals("placed://survey-close")) {
					PlacedPreferences.setSurveyStatus(getApplicationContext(), false);
					finish();
				} else if (url.equals("placed://survey-delete")) {
					SurveyManager.startSurveyDelete(getApplicationContext());
					PlacedPreferences.setSurveyStatus(getApplicationContext(), false);
					finish();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.equals("http://www.sdk-vendor.example")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				// Returning false lets the WebView load every other URL itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.cancel();
					} catch (Exception ignored) {}
					// Cleared whether or not cancel threw, so later page loads skip this block.
					progressDialog = null;
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, so the layout is built first and
		// the content is set afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		int marginDp = 20;
		// Example: at density 2.0, 20 dp is 40 px and shrink is 80 px. On a 1080×1920 screen the
		// WebView is 1000 px wide and 1920 − 320 = 1600 px high.
		int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, getResources().getDisplayMetrics());
		int shrink = marginPx*2;

		LinearLayout container = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(marginPx,shrink,marginPx,shrink);
		container.setLayoutParams(params);
		container.setBackgroundColor(0x66000000);

		WebView webView = new WebView(this);
		int webViewContainerHeight = height - (marginPx*8);
		int webViewContainerWidth = width - (shrink);
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(webViewContainerWidth, webViewContainerHeight);
		webViewParams.setMargins(marginPx,shrink,marginPx,shrink);
		webView.setLayoutParams(webViewParams);
		container.addView(webView, 0);

		configureWebView(webView);

		String surveyUrl = buildSurveyUrl(createToken());

		super.onCreate(savedInstanceState);
		setContentView(container);
		if(surveyUrl != null) {
			webView.loadUrl(surveyUrl);
		} else {
			finish();
		}
	}
}
