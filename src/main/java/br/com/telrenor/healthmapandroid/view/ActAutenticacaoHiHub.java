/*
 * Opens the company server's autenticacaohihub page for the client in a WebView, with JavaScript
 * on. The request passes callerName=android and the client's CD_WUUID as userUniqueId. A progress
 * bar shows until a page finishes loading.
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

/**
 * The menu's "Autenticação HiHub": the company server's sign-in page for the logged-in client in
 * a WebView.
 */
public class ActAutenticacaoHiHub extends ActGeral {

	WebView wv;
	ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivity(this);
		setMyContentView(R.layout.act_autenticacao_hihub);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void prepareViews() {
		wv = (WebView) findViewById(R.id.wvAutenticacaoHiHub);
		pb = (ProgressBar) findViewById(R.id.pbAutenticacaoHiHub);
		User user = User.getUser(this, User.CLIENTE_GENERICO);
		String uid = user == null ? "" : Util.verifyNull(user.getCD_WUUID());
		wv.getSettings().setJavaScriptEnabled(true);
		// With a client set, pages the view navigates to load inside this WebView. SSL errors are
		// handed, with their handler, to Util.sslErrorHandling.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Util.sslErrorHandling(ActAutenticacaoHiHub.this, handler);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, so the bar stays hidden after the first one.
				pb.setVisibility(View.GONE);
			}
		});
		// With no client the id is empty, giving "&userUniqueId=" with nothing after it.
		// HttpUtil.buildUrl turns the path into the full address.
		wv.loadUrl(new HttpUtil().buildUrl(this, "/autenticacaohihub?callerName=android&userUniqueId=" + uid));
		super.prepareViews();
	}
}
