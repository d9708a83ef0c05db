package com.galberia.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.CustomSpinKitDialogUtility;
import com.galberia.utilities.Util;

import org.json.JSONObject;

public class SocialSitesActivity extends Activity {
	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	/**
	 * Read from a boolean resource in onCreate; every show and dismiss call branches on it to pick
	 * the indicator.
	 */
	boolean useSpinKitDialog = false;
	private boolean isTwitter = false, isFB = false;
	private String fbpage, twitterh;

	/**
	 * Load the webview with the Facebook page
	 */
	private void loadWebViewWithContent() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Shows the indicator before following a link inside the WebView; onPageFinished
				// above dismisses it once that page completes.
				showProgress("", getResources().getString(R.string.loading_wait_message), false);
				view.loadUrl(url);
				return false;
			}
		});
		// Without network it shows a toast and closes; with network only the Facebook URL is
		// loaded, so nothing loads when isFB is false.
		if (Util.hasInternetAccess(this)) { // Check for internet connection and
											// load webview with appropriate
											// content.
			if (isFB) {
				mWebView.loadUrl(fbpage);
			}
		} else {
			Toast.makeText(this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
			dismissProgress();
			finish();
		}
	}

	/**
	 * Failures here are swallowed and printed only outside release builds.
	 */
	protected void dismissProgress() {
		try {
			if (useSpinKitDialog) {
				CustomSpinKitDialogUtility.hideSpinKitDialog();
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}

	protected void showProgress(String title, String message, boolean intractable) {
		if (useSpinKitDialog) {
			showSpinKitProgress(title, message, intractable);
		} else {
			showClassicProgress(title, message, intractable);
		}
	}

	protected void showSpinKitProgress(String title, String message, boolean intractable) {
		dismissProgress();
		CustomSpinKitDialogUtility.showSpinKitDialog(this, intractable, true);
	}

	/**
	 * Dismisses first so a repeated call replaces the dialog instead of stacking one; intractable
	 * becomes the cancelable flag of an indeterminate dialog.
	 */
	protected void showClassicProgress(String title, String message, boolean intractable) {
		dismissProgress();
		try {
			mProgressDialog = ProgressDialog.show(this, title, message, true, intractable);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebooklike);
		// Must be read before the showProgress call below, which branches on it.
		useSpinKitDialog = getResources().getBoolean(R.bool.showSpinkitDialog);
		Intent intent = getIntent();
		isFB = intent.getBooleanExtra("isFB", false);
		isTwitter = intent.getBooleanExtra("isTwitter", false);
		showProgress("", getResources().getString(R.string.loading_wait_message), false);
		mWebView = (WebView) findViewById(R.id.webView1);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (isFB) {
			fbpage = intent.getStringExtra("Facebook_Page");
			redirectToFB();
		} else if (isTwitter) {
			twitterh = intent.getStringExtra("Twitter_Handle");
			// finish only schedules closing, so the intents below still start. substring(1) drops
			// the handle's first character, so "@name" becomes "name".
			finish();
			try {
				Intent twitter = new Intent(Intent.ACTION_VIEW,
						Uri.parse("twitter://user?screen_name=" + twitterh.substring(1)));
				startActivity(twitter);
			} catch (Exception e) {
				Intent twitter = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/" + twitterh.substring(1)));
				startActivity(twitter);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void redirectToFB() {
		// Requests the node named by the text after the URL's last slash, e.g. ".../pagename"
		// gives "/pagename"; with no slash, lastIndexOf gives -1 and the whole string is used.
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"/" + fbpage.substring(fbpage.lastIndexOf("/")+1)
				,null, HttpMethod.GET, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				try {
					JSONObject jsonObject = response.getJSONObject();
					String	id = jsonObject.getString("id");
					Log.v("Facebook ","FB:"+id);
					Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+id));
					startActivity(facebook);
					finish();
				}
				catch (Exception e){
					if (!GalberiaApplication.getAppliation().isRelease())
						e.printStackTrace();
					loadWebViewWithContent();
				}
			}
		});
		request.executeAsync();

	}
}
