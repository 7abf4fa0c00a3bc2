/*
 * Runs the new-user sign-up as a web page inside a WebView. It can resume an unfinished sign-up
 * for the stored user. onCreate reads the caller's extras and loads the stored user when resuming,
 * then doWeb builds the sign-up URL and loads it. When a loaded page's URL contains "ccliente",
 * the login and password are taken from its Base64 query. They are sent back to the caller with
 * result code 1, and the login screen is opened with them.
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

public class ActNovoCadastroUsuario extends Activity {

	public static final String TAG = "ActNovoCadastroUsuario";

	WebView wv;
	String url;
	boolean keepGoing;
	ProgressBar pb;

	/**
	 * Filled from the "TAG" extra; the value "CONCLUIR" means an unfinished sign-up is being
	 * resumed.
	 */
	String tagConcluir;
	String empresa;
	String contrassenha;
	
	Context context;
	User user;
	
	/**
	 * WUUID of the stored user, set only when resuming; it is passed as userUniqueId.
	 */
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.context = this;
		uid = null;
		tagConcluir = "";
		empresa = "";
		contrassenha = "";
		
		Intent i = getIntent();
		if (i !=null){
			// getStringExtra returns null for a missing extra and overwrites the "" defaults, so
			// later checks must also handle null.
			tagConcluir = i.getStringExtra("TAG");
			empresa = i.getStringExtra("EMPRESA");
			contrassenha = i.getStringExtra("CONTRASSENHA");
		}
		
		setContentView(R.layout.act_novo_cadastro_usuario);
		try {
			// getActionBar can return null, and any exception from this call is ignored.
			getActionBar().setDisplayShowTitleEnabled(false);
		} catch (Exception e) {}
		if (wv==null) {wv = (WebView) findViewById(R.id.wvNovoCadastroUsuario); }
		if (pb==null) {pb = (ProgressBar) findViewById(R.id.pbWvNovoCadastroUsuario); }
		// The stored user is read only when resuming; if none is stored, uid stays null.
		if ( (user==null) && (tagConcluir!=null) && (tagConcluir.equals("CONCLUIR")) ) {
			user = User.getUser(context, "AC");
			if(user!=null)
				uid = user.getCD_WUUID();
		}
		// The page starts loading before super.onCreate is called.
		doWeb();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() { 
		// Drops references to the views and user state before the activity is destroyed.
		wv = null;
		pb = null;
		user = null;
		uid = null;
		super.onDestroy();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void doWeb() { 
		// Example: empresa "E1" and contrassenha "K9" give
		// "/ccadclientemobile?callerName=android&CD_EMPSA=E1&contrasenha=K9". These two are added
		// only when both are non-null and non-empty.
		url = "/ccadclientemobile?callerName=android";
		if ((empresa != null) && (contrassenha != null) && (!empresa.equals("")) && (!contrassenha.equals(""))){
			url += "&CD_EMPSA=" + Uri.encode(empresa) + "&contrasenha=" + Uri.encode(contrassenha);
		}
		
		if (Util.verifyNull(tagConcluir).equals("CONCLUIR")){
			// A null uid becomes whatever Util.verifyNull returns for null.
			url += "&acao=continue&userUniqueId=" + Util.verifyNull(uid);
		}
		
		// The relative path goes through HttpUtil.buildUrl, and the result is what the WebView
		// loads.
		url = new HttpUtil().buildUrl(context, url);
		if(wv !=null ){  
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            // Remote debugging of the page is turned on only in debuggable builds, on Android
	            // 4.4 and later.
	            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	        }
	    	// Cached files and back history from earlier visits are cleared before the page loads.
	    	wv.clearCache(true);
	    	wv.clearHistory();
	    	wv.getSettings().setDomStorageEnabled(true);
	    	wv.getSettings().setJavaScriptEnabled(true);
	    	wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);    	
	    	// Hands SSL errors to Util.sslErrorHandling, passing ActLogin as the screen class.
	    	// When a page finishes, it either completes the sign-up or shows the page.
	    	wv.setWebViewClient(new WebViewClient() {
	    		
	    		@Override
	    	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    			Util.sslErrorHandling(context, handler, ActLogin.class);
	    	    }
	    		
	    		@Override
				public void onPageFinished(WebView view, String url) {
	    			
	    			try {
	    				// The url here is the finished page's address, not the field.
	    				if ( (url!=null) && (url.indexOf("ccliente") >= 0) ) {
							// The substring keeps the leading "?" from indexOf; if the URL has no
							// "?", substring throws and the catch below handles it.
							String decodedParam = url.substring(url.indexOf("?"), url.length());				
							String dec = new String(Base64.decode(decodedParam.getBytes(), Base64.DEFAULT));
							// The decoded text must look like "login=ana#&&#senha=123": login is
							// everything between "login=" (6 chars) and "#&&#", so "ana".
							String login = dec.substring(dec.indexOf("login=")+6, dec.indexOf("#&&#"));
							// The password is everything after "#&&#senha=" (10 chars), so "123"
							// in the same example.
							String senha = dec.substring(dec.indexOf("#&&#senha=")+10);												
							
							CToast.show(context, "Cadastro efetuado!", Toast.LENGTH_LONG);
							
							// devolve login e senha a quem chamou
							Intent dataReturn = new Intent();
							dataReturn.putExtra("login", login);
							dataReturn.putExtra("senha", senha);
							// Result code 1 with login and senha is set before finish so the
							// caller receives it.
							setResult(1, dataReturn);
							
							finish();
							
							// The login screen is also opened with the same credentials.
							Intent i = new Intent(ActNovoCadastroUsuario.this, ActLogin.class);
							i.putExtra("login", login);
							i.putExtra("senha", senha);							
							context.startActivity(i);		
	    					// Returning here skips hiding the progress bar, since the activity is
	    					// finishing.
	    					return;
						}
	    			} catch (Exception e){ Util.treatException(e, context); } 	    				    			
					
					// Reached for ordinary pages and after any parse error: hides the progress bar
					// and shows the WebView.
					if (pb!=null) { pb.setVisibility(View.GONE); }
					if (view!=null) { view.setVisibility(View.VISIBLE); }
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
