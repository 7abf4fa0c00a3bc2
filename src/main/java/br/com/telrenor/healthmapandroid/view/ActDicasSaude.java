/*
 * Shows the back end's health-tips page in a WebView and routes what that page opens. doWeb
 * rebuilds the URL from the stored user's unique id and loads it on every onResume. A
 * WebViewClient toggles the progress bar and hands YouTube links to an outside app. A
 * DownloadListener saves PDF downloads to external storage on a background task and then opens
 * them in a viewer; it passes any other download to the system. wv and pb are looked up in
 * prepareViews, and doWeb leaves the WebView untouched while wv is null.
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaLayout;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ActDicasSaude extends ActGeral{
	
	Context context;
	WebView wv;
	ProgressBar pb;
	/**
	 * Last URL built by doWeb; onPageFinished reads it and appends to it.
	 */
	String url;
	/**
	 * Unique id of the stored user, sent as userUniqueId.
	 */
	String uid;
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		context = this;
		
		// ActGeral is configured here (no async task, no splash screen, layout id) before its
		// onCreate runs; the layout is handed over through setMyContentView instead of being set
		// directly.
		setActivity(this);
		setUseAsyncTask(false);
		setShowSplashScreen(false);
		setMyContentView(R.layout.act_dicas_saude);
		
		super.onCreate(savedInstanceState);
		
		// Personaliza o logo da aplicação conforme a 
		// empresa associada com o usuário
		ImageView imageActionBarLogo = (android.widget.ImageView) findViewById(R.id.actionBarLogo);
		// Company logo looked up under the "EMPSA_APP_LNP" layout key; when it resolves to no
		// drawable, the layout's default image stays.
		Drawable imageLoginDrawable = new ConfigEmpresaResources().getDrawable(context, new DAOEmpresaLayout(context).getEmpresaLayout("EMPSA_APP_LNP"));
		if (imageLoginDrawable != null){
			imageActionBarLogo.setImageDrawable(imageLoginDrawable);
		}
		
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){		
		super.onResume();		
		// Because the page is rebuilt and fetched here, it reloads each time the screen returns,
		// including after the YouTube or PDF viewer closes.
		doWeb();
	}	
		
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){
		
		super.onDestroy();
	}
	
	/**
	 * (non-Javadoc)
	 * @see br.com.telrenor.healthmapandroid.automacao.ActGeral#prepareViews()
	 */
	@Override
	public void prepareViews(){   		
		// Each view is looked up only while its field is null, so repeated prepareViews calls do
		// not search again.
		if (wv == null){
			wv = (WebView) findViewById(R.id.wvDicasSaude);	
		}
		
		if (pb == null){
			 pb = (ProgressBar) findViewById(R.id.pbDicasSaude);				
		}
		
		super.prepareViews();
	}
	
	
	/**
	 * (non-Javadoc)
	 * @see br.com.telrenor.healthmapandroid.automacao.ActGeral#clearPreparedViews()
	 */
	@Override
	public void clearPreparedViews(){		
		// Only the WebView is released and pb is kept; a doWeb with wv null still builds the URL
		// but loads nothing.
		wv = null;
		super.clearPreparedViews();
	}
	
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	/**
	 * Monta o link com o destino + parâmetros e chama o webview
	 * @return none
	 */	
	@SuppressLint("SetJavaScriptEnabled")
	@JavascriptInterface
	public void doWeb() {
		
		// getUser is dereferenced directly, so a user stored under "AC" must exist when this runs.
		uid = User.getUser(context, "AC").getCD_WUUID();
		HttpUtil h = new HttpUtil();
		// For example, uid abc gives /webviewdicassaude?callerName=android&userUniqueId=abc, which
		// is passed to HttpUtil.buildUrl.
		url = h.buildUrl(context, "/webviewdicassaude?callerName=android&userUniqueId=" + uid);
		
		if (wv != null){
			
			// Plugin state is set only below API 17.
			if(Build.VERSION.SDK_INT < 17){
        		wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        	}
			// The cache is cleared on every call, so each resume fetches the page again.
			wv.clearCache(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebViewClient(new WebViewClient() {

					    	@Override
		                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
		                          Util.sslErrorHandling(context, handler);
		                    }
					    	
						     @Override
						     //tirando o loader após carregar a pagina							        					        						                                                           
						     public void onPageFinished(WebView view, String pUrl)
						     {
						    	 // A finished page whose URL contains youtube is not shown: the
						    	 // WebView is hidden, the spinner shown, the tips page reloaded
						    	 // with a marker suffix, and the YouTube URL handed to
						    	 // ACTION_VIEW.
						    	 if (pUrl != null && pUrl.indexOf("youtube") >= 0){
						    		 //recarrega a url com um marcador no final e abre o link do youtube fora da webview
						    		 pb.setVisibility(View.VISIBLE);
						    		 view.setVisibility(View.GONE);
						    		 // url is the field, so += changes it; the next doWeb from
						    		 // onResume rebuilds it without the marker.
						    		 wv.loadUrl(url += "&hack_Do_Nothing_X");
						    		 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)); 
						    		 startActivity(i);
						    	 }
						    	 else if (pUrl == null || !pUrl.endsWith("hack_Do_Nothing_X")){
						    		 //a url com o marcador mantém o loader visível
						    		 pb.setVisibility(View.GONE);
						    		 view.setVisibility(View.VISIBLE);						    		 
						    	 }
						      }
							
					    }

			);
			
			wv.setDownloadListener(new DownloadListener() {

			        @Override
			        public void onDownloadStart(final String pUrl, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
			            // The name is guessed from the URL, Content-Disposition and MIME type; a
			            // trailing semicolon is dropped, so report.pdf; becomes report.pdf.
			            String _guessFileName = URLUtil.guessFileName(pUrl, contentDisposition, mimetype);
			            if (_guessFileName != null){
			            	if (_guessFileName.endsWith(";")){  //remove o ";" do final do nome do arquivo
			            		_guessFileName = _guessFileName.substring(0, _guessFileName.length() - 1);
			            	}
			            	
			                // PDFs, recognised by a .pdf suffix on either the name or the URL, are
			                // downloaded and opened locally; anything else goes to ACTION_VIEW
			                // below.
			                if (_guessFileName.endsWith(".pdf") || pUrl.endsWith(".pdf")){ 
					            AsyncTask<String, String, String> task = new AsyncTask<String, String, String>(){
					            	@Override
					                protected String doInBackground(String... params){
					            		
					            	    String caminhoCompletoArquivo = null;
					            	    
					                    try {
					                    	// params follow the order of the execute call below:
					                    	// file name first, then URL.
					                    	String _guessFilename = params[0];
					                    	String _url = params[1];
				
					                        String root = Environment.getExternalStorageDirectory().toString();
					                        
					                    	// The file is saved directly under the external
					                    	// storage root with the guessed name; FileOutputStream
					                    	// overwrites any existing file of that name.
					                    	caminhoCompletoArquivo = root  + "/" + _guessFilename;  	                    	
					                    	
					                    	String rootCanonico = new File(root).getCanonicalPath();
					                    	// The canonical path must lie strictly inside the
					                    	// root. With root R, x.pdf gives R/x.pdf and the
					                    	// download proceeds; ../x.pdf resolves outside R and
					                    	// returns null, which ends in the failure toast.
					                    	if (!new File(caminhoCompletoArquivo).getCanonicalPath().startsWith(rootCanonico + File.separator)) {
					                    		return null;
					                    	}
					                        
					                        URL url = new URL(_url);
					                        URLConnection conection = url.openConnection();
					                        conection.connect();
						                    conection.getContentLength();
						                    // Data is copied in 1024-byte chunks until read
						                    // returns -1; the finally blocks close output and then
						                    // input even when a write throws.
						                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
						                    try {
						                    OutputStream output = new FileOutputStream(caminhoCompletoArquivo);
						                    try {
						                    
						                    byte data[] = new byte[1024];
						                    int count;
					                        while ((count = input.read(data)) != -1) {
					                            output.write(data, 0, count);
					                        }
						                    output.flush();
						                    } finally {
						                    output.close();
						                    }
						                    } finally {
						                    input.close();										                    
						                    }
					                    } catch (Exception e) {
					                    	// Any failure, whether URL, connection or storage, is
					                    	// logged and turns the result into null, so
					                    	// onPostExecute shows the failure toast.
					                    	Log.e("Error: ", String.valueOf(e.getMessage()));
					                    	caminhoCompletoArquivo = null;
					                    }
					                    
					            		// return caminho anexo
					                    return caminhoCompletoArquivo;
					        		}
					
					            	@Override
					                protected void onPostExecute(String pFilepath) {
					            		
					            	    //se o caminho foi informado
					            		if (pFilepath != null){
					            			try
					                        {
					                            File file = new File(pFilepath);
					                            Intent intent = new Intent(Intent.ACTION_VIEW);
					                            // The file is opened through a file URI with the PDF
					                            // MIME type; NO_HISTORY keeps the viewer off the
					                            // back stack once the user leaves it.
					                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					                            startActivity(intent);
					                        }  
					                        catch (Exception ex)  
					                        {  
					                            ex.printStackTrace();  
					                            // A failure to start the viewer, such as no app
					                            // handling PDFs, shows the same toast as a failed
					                            // download.
					                            CToast.show(context, "Ocorre uma falha na operação.", Toast.LENGTH_LONG);
					                        }
					            			
					            			
					            		} else {
					            			CToast.show(context, "Ocorre uma falha na operação.", Toast.LENGTH_LONG);
					            		}
					            	}
					            };
					            
					            // pass the file name and the URL to the AsyncTask						        
					            task.execute(new String[]{_guessFileName, pUrl});
					            
			                } else {
			                	Intent i = new Intent(Intent.ACTION_VIEW);
						        i.setData(Uri.parse(pUrl));
						        startActivity(i);
			                }
			            }
			        }
			});
					
			// The page is loaded only after the client and the download listener are attached, so
			// the first page already uses both.
			wv.loadUrl(url);
		
		}
	}
	
}
