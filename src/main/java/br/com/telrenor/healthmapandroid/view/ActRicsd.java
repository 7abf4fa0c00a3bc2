/*
 * Shows a web page for one cdRicsd inside a WebView, with a progress bar until the page has
 * loaded. onCreate reads cdRicsd from the launching intent and sets the logo. prepareViews binds
 * wv and pb. Each onResume calls doWeb, which reads the logged user's WUUID, sizes a box from the
 * display and loads the built URL. The query carries the caller name, user id, cdRicsd and the
 * computed width and height.
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

public class ActRicsd extends ActGeral {

	public static final String TAG = "ActRicsd";

	Context context;

	// UI binded variables.
	ProgressBar pb;
	WebView wv;

	/**
	 * Filled by doWeb from the user fetched with the "AC" key and sent as userUniqueId.
	 */
	String uid;
	String cdRicsd;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//
		// The variable 'context' refers to the current activity.
		//
		this.context = this; 

		// Stays null when the intent or its extras lack cdRicsd; string concatenation then puts
		// the text null into the query.
		cdRicsd = null;
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				cdRicsd = b.getString("cdRicsd");
			}
		}

		//
		// Set the activity.
		// Set if this activity will use async task.
		// Set if load the splash screen.
		// Set the view for this activity/fragment.
		//
		setActivity(this);
		setUseAsyncTask(false);
		setShowSplashScreen(false);
		setMyContentView(R.layout.act_ricsd);

		super.onCreate(savedInstanceState);

		// if the application has a custom logo/image, set it.
		//
		ImageView imageActionBarLogo = (ImageView) findViewById(R.id.actionBarLogo);
		// When this returns null, the logo already in the layout is kept.
		Drawable imageLoginDrawable = ConfigEmpresaResources.EMPSA_APP_LGD_DRAWABLE_instance(context);
		if (imageLoginDrawable != null) {
			imageActionBarLogo.setImageDrawable(imageLoginDrawable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen clears the cache and reloads the page.
		doWeb();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Bind UI variables to views(layout custom components)
	@Override
	public void prepareViews() {

		// Lookups run only while the fields are null; clearPreparedViews resets them so the next
		// call binds them again.
		if(this.wv==null )
			this.wv = (WebView) findViewById(R.id.wvRicsd);
		
		if(this.pb==null )
			this.pb = (ProgressBar) findViewById(R.id.pbWvRicsd);

		super.prepareViews();
	}
	
	@Override
	public void clearPreparedViews() {
		this.wv = null;
		this.pb = null;
		super.clearPreparedViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void doWeb() {
		//
		// Get WUUID logged.
		//
		uid = User.getUser(context, "AC").getCD_WUUID();

		int width = 0;
		int height = 0;
		try {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			// API 13 added Display.getSize; older devices fall back to getWidth and getHeight.
			if (android.os.Build.VERSION.SDK_INT >= 13) {
				display.getSize(size);
				width = size.x;
				height = size.y;
			} else {
				width = display.getWidth();
				height = display.getHeight();
			}

			// Both branches take 32% of the width and 23% of the height. On a 1080x1920 display
			// this gives 345 and 441, since the int cast truncates 345.6 and 441.6.
			if (isOrientationLandscape()) {
				width = (int) (width * 0.32);
				height = (int) (height * 0.23);
			} else {
				width = (int) (width * 0.32);
				height = (int) (height * 0.23);
			}
		} catch (Exception e) {
			width = 0;
			height = 0;
		}

		// A size of 0 gets a default by orientation: 600x270 in landscape, 400x450 in portrait.
		if (isOrientationLandscape()) {
			if (width == 0)
				width = 600;
			if (height == 0)
				height = 270;
		} else {
			if (width == 0)
				width = 400;
			if (height == 0)
				height = 450;
		}

		url = new HttpUtil().buildUrl(context, "/webviewricsd?callerName=android&userUniqueId=" + uid + "&cdRicsd=" + cdRicsd
				+ "&width=" + width + "&height=" + height);

		// When prepareViews has not bound the WebView, no page is loaded.
		if (wv != null) {
			wv.clearCache(true);

			wv.getSettings().setJavaScriptEnabled(true);

			wv.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedSslError(WebView v, SslErrorHandler handler, SslError error) {
					// SSL errors are handed to Util.sslErrorHandling together with the handler.
					Util.sslErrorHandling(context, handler);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Swaps the progress bar for the WebView once loading ends.
					pb.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				}
			});

			wv.loadUrl(url);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
