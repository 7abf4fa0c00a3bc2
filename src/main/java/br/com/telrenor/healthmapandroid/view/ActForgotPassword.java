/*
 * Hosts the back end's password-recovery form in a WebView and returns its outcome to the caller.
 * onCreate reads the TAG extra; only with CONCLUIR does it fetch the stored user's unique id, and
 * otherwise uid stays null. doWeb loads the form. When a page whose URL contains clogin finishes
 * loading, its msg query parameter is shown as a toast through getMessage and returned with
 * RESULT_FIRST_USER, and the activity finishes.
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

public class ActForgotPassword extends Activity{
	
	public static final String TAG = "ActForgotPassword";
	
	Context context;
	WebView wv;
	ProgressBar pb;
	String url;
	String uid;	
	User user;
	boolean keepGoing;
	String tagConcluir;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		context = this;
		uid = null;
		
		tagConcluir = "";
		
		Intent i = getIntent();
		if (i != null){
			// getStringExtra can return null when no TAG is sent, which the CONCLUIR check below
			// allows for.
			tagConcluir = i.getStringExtra("TAG");
		}		
		
		setContentView(R.layout.act_forgot_password);
		
		try {
		    // Any exception here, such as getActionBar returning null, is swallowed so the screen
		    // still opens.
		    getActionBar().setDisplayShowTitleEnabled(false);
		} catch(Exception e){
		}
		
		if (wv == null){
			wv = (WebView)findViewById(R.id.wvForgotPassword);
		}
		
		if (pb == null){
			 pb = (ProgressBar) findViewById(R.id.pbWvForgotPassword);				
		}
		
		//pegando o uid do usuário para enviar na url.
		if (user == null && tagConcluir != null && tagConcluir.equals("CONCLUIR")) {
			// When no user is stored under "AC", uid stays null.
			user = User.getUser(context, "AC");
			if (user != null)
				uid = user.getCD_WUUID();
		}

		// doWeb runs before super.onCreate and relies on wv and uid being set above.
		doWeb();		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		wv = null;
		pb = null;
		user = null;
		uid = null;
		
		super.onDestroy();
	}
	
	
	/**
	 * Maps a recovery result code to its message. "1" to "5" each have one, and any other code,
	 * including the "" used when msg is absent, gives "". pCod must not be null.
	 */
	public String getMessage(String pCod){
		
		String lRetorno	= "";
		
		if (pCod.equals("1")){
			lRetorno = "CPF não registrado no sistema!";
		}
		else 
			if (pCod.equals("2")){
				lRetorno = "Login não registrado no sistema!";
			}
			else 
				if (pCod.equals("3")){
					lRetorno = "Dados informados incorretamente.";
				}
				else 
					if (pCod.equals("4")){
						lRetorno = "Um email foi enviado para o endereço cadastrado.";
					}
					else 
						if (pCod.equals("5")){
							lRetorno = "Não foi possível realizar a recuperação da senha, contate o administrador.";
						}
		
		return lRetorno;
	}
	
	
	/**
	 * Monta o link com o destino + parâmetros e chama o webview
	 * @return none
	 */	
	@SuppressLint("SetJavaScriptEnabled")
	public void doWeb() {
		
		HttpUtil h = new HttpUtil();
		// uid goes through Util.verifyNull before being appended, and acao=continue is sent on
		// every load.
		url = h.buildUrl(context, "/ccadclienteforgotpasswordmobile?callerName=android&acao=continue&userUniqueId=" + Util.verifyNull(uid));
		
		if (wv != null){
			wv.clearCache(true);
			// Cache and history are cleared so the form loads afresh and earlier pages are not
			// reachable through this WebView's history.
			wv.clearHistory();
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			wv.setWebViewClient(new WebViewClient() {

			    	@Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                        Util.sslErrorHandling(context, handler, ActLogin.class);
                    }
						     
				     @Override
				     //tirando o loader após carregar a pagina							        					        						                                                           
				     public void onPageFinished(WebView view, String url)
				     {
				    	 try{				    	
					    	 if (url != null ){
					    		 // A page URL containing clogin ends the flow. For example,
					    		 // ...clogin?msg=4 toasts the e-mail-sent message and returns msg
					    		 // 4 with RESULT_FIRST_USER.
					    		 if (url.indexOf("clogin") >= 0) { 	

					    			 //envia a mensagem de erro de volta para activity de login
					    			 String lMsg = Uri.parse(url).getQueryParameter("msg");
					    			 if (lMsg == null)
					    				 lMsg = "";
					    			 
					    			 CToast.show(context, getMessage(lMsg), Toast.LENGTH_LONG);
					    			 Intent dataReturn = new Intent();
					    			 dataReturn.putExtra("msg", lMsg);
					    			 setResult(Activity.RESULT_FIRST_USER, dataReturn);
					    			 finish();  
					    			 // Returning skips the visibility updates below, since the
					    			 // activity is finishing.
					    			 return;
					    		 } 	 
					    	 }

				    	 } catch (Exception e){
				    		 
				    		 // Any exception while parsing or returning the result finishes the
				    		 // screen, then still falls through to the visibility updates below.
				    		 finish();
				    		 
				    	 }
				    	 
				    	// Both are null-checked because onDestroy clears these fields.
				    	if (pb != null)
				    		pb.setVisibility(View.GONE);
				    	
				    	if (view != null)
				    		view.setVisibility(View.VISIBLE);
				     }
					
			    }
			);
			
			wv.loadUrl(url);
		
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
}
