/*
 * Runs the login screen, which has two modes: a company-token field, or login and password fields.
 * The screen is in password mode only when a production HOST URL is stored locally. Button taps,
 * intent extras and card-number JSON fill the fields and call onClickDoLogin. That method posts a
 * message to the ThreadUserRegister worker: code 11 for credentials, 16 for a token. Messages
 * arriving on RegisterHandler are passed to updateUI. That method chains step 11 to 14 to 15 and
 * finally opens ActPlanoAcao. The worker thread is started lazily before each post and interrupted
 * in onDestroy.
 */
package br.com.telrenor.healthmapandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaLayout;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaUrl;
import br.com.telrenor.healthmapandroid.neg.Campanha;
import br.com.telrenor.healthmapandroid.neg.EmpresaUrl;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.Qtnro;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.neg.Usoff;
import br.com.telrenor.healthmapandroid.neg.asynctasks.ThreadUserRegister;
import br.com.telrenor.healthmapandroid.view.ActContraSenha;
import br.com.telrenor.healthmapandroid.view.ActForgotPassword;
import br.com.telrenor.healthmapandroid.view.ActNovoCadastroUsuario;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcao;
import br.com.telrenor.healthmapandroid.view.ActUsoff;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ActLogin extends Activity {
	Context context;
	Button btnNOVO_CADASTRO;
	/**
	 * Set true only when a credential login (code 11) is posted, so onClickDoLogin ignores further
	 * taps. It is reset in onResume, on failure replies and on exceptions.
	 */
	boolean loginRunning = false;
	/**
	 * Set in onResume when the stored active user is registered and unlocked but its registration
	 * status is not "C".
	 */
	boolean cadastroIncompleto = false;
	User lUser;
	TextView tvTitle;
	TextView tvCopyRight;
	TextView tvAmbiente;
	ImageView backgroundImage;
	/**
	 * Written on the AsyncTask background thread from the result of Util.refreshEmpresa. It is
	 * read on the UI thread by onProgressUpdate and onPostExecute.
	 */
	public boolean atualizar = false;
	/**
	 * Picks the branch in onClickDoLogin: true posts the user and password (code 11), false posts
	 * the token field (code 16). It is kept equal to the mode chosen in
	 * isAutenticadoNaUnificacaoExibeLoginSenha.
	 */
	boolean autenticadoNaUnificacao = false;
	
	/**
	 * Holds only a weak reference to this activity; it is passed to the worker so that replies
	 * reach updateUI.
	 */
	RegisterHandler mHandler;
	/**
	 * Created in onCreate but not started. Each sender checks isAlive before start(), because
	 * starting a Thread twice throws.
	 */
	ThreadUserRegister lUiThread;
	AlertDialog.Builder builder;
	/**
	 * Remembers the last sync dialog, so onResume does not open a second one while it is still
	 * showing.
	 */
	AlertDialog alerta;
	/**
	 * Switches the screen between token mode and password mode and returns true for password mode.
	 * With no stored PRD HOST row, only the token field stays visible. If a token is passed, it is
	 * typed in and submitted at once, carrying the external JSON. With a stored row, the
	 * credential fields and the environment label are shown, and the initial configuration refresh
	 * is started.
	 */
	public boolean isAutenticadoNaUnificacaoExibeLoginSenha(Context context, String loginNaEmpresaAutomatico, String jsonAutenticacaoExterna) {
		
		boolean estaAutenticadoNaUnificacao = false;
		try {
			EditText etUsuario = (EditText)findViewById(R.id.etUSUARIO);
			EditText etSenha   = (EditText)findViewById(R.id.etSENHA);
			EditText etTokenUnificacao = (EditText)findViewById(R.id.etTOKEN_UNIFICACAO);
			TextView tvEsqueceuSenha = (TextView)findViewById(R.id.tvESQUECEU_SENHA);
			if(tvTitle==null){
				tvTitle = (TextView)findViewById(R.id.textViewUserRegisterTitle);
			}
 
			backgroundImage = (ImageView)findViewById(R.id.bg_login_header);
			// The presence of this row is the only mode switch. It is absent on first run and
			// after the reset login in onClickDoLogin deletes all URLs.
			EmpresaUrl empresaUrl = new DAOEmpresaUrl(context).getEmpresaUrl(
	    		   EmpresaUrl.AMBIENTE.PRD.toString(),
	    		   EmpresaUrl.CHAVE.HOST.toString());
			if(empresaUrl==null){
				estaAutenticadoNaUnificacao = false;
				autenticadoNaUnificacao = false;
				
				etUsuario.setVisibility(View.GONE);
				etSenha.setVisibility(View.GONE);
				tvEsqueceuSenha.setVisibility(View.GONE);
				etTokenUnificacao.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.GONE);
				
				RelativeLayout rlNovoCadastro = (RelativeLayout)findViewById(R.id.ll_novo_cadastro);
				rlNovoCadastro.setVisibility(View.GONE);
				// Only the card-number flow passes a token here, so it is the only case that
				// auto-submits from this branch.
				if(loginNaEmpresaAutomatico!=null){
					etTokenUnificacao.setText(loginNaEmpresaAutomatico);
					onClickDoLogin((Button)findViewById(R.id.btnNOVO_CADASTRO), jsonAutenticacaoExterna);
				}
			} else {
				estaAutenticadoNaUnificacao = true;
				autenticadoNaUnificacao = true;
				
				etTokenUnificacao.setVisibility(View.GONE);
				etUsuario.setVisibility(View.VISIBLE);
				etSenha.setVisibility(View.VISIBLE);
				tvEsqueceuSenha.setVisibility(View.VISIBLE);
				
				RelativeLayout rlNovoCadastro = (RelativeLayout)findViewById(R.id.ll_novo_cadastro);
				rlNovoCadastro.setVisibility(View.VISIBLE);
				tvAmbiente.setText("Ambiente: "+Util.verifyNull(empresaUrl.getValor()));
			}
			
			// The logo is hidden first and made visible again only in password mode, at the check
			// below.
			ImageView imageLogin = (ImageView)findViewById(R.id.ivwloginLogo);
	        imageLogin.setVisibility(View.GONE);
	        
			Drawable imageLoginDrawable = ConfigEmpresaResources.EMPSA_APP_LGD_DRAWABLE_instance(context);
			if(imageLoginDrawable!=null){
				imageLogin.setImageDrawable(imageLoginDrawable);
			}

			Drawable drawableBackground  = ConfigEmpresaResources.EMPSA_APP_LOGIN_BKG_DRAWABLE_instance(context);
			if(drawableBackground!=null){
				backgroundImage.setImageDrawable(drawableBackground);
			}
			
			if(estaAutenticadoNaUnificacao){
				imageLogin.setVisibility(View.VISIBLE);
				comecarConfiguracoesIniciais();
			} else if(loginNaEmpresaAutomatico==null && !getIntent().hasExtra("hmauth") && "DorConsultoria".equals(context.getString(R.string.empresa))){
				tvTitle.setVisibility(View.GONE);
				etTokenUnificacao.setText("dor");
				onClickDoLogin((Button)findViewById(R.id.btnNOVO_CADASTRO), null);
			} else{
				etTokenUnificacao.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// On failure a toast is shown and the method returns whatever mode was decided before
			// the error. That is false if it failed before the stored URL was found.
			CToast.show(context, "Ocorreu um erro: [0165421 - "+e.getMessage()+"]", 1);
		}
		return estaAutenticadoNaUnificacao;
	}
	 
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Schedules the midnight trigger on every creation of this screen.
			Util.setTriggerMidnightSchedule(this);
			
			// Inicializa o contexto da classe...
			context = this;
			builder = new AlertDialog.Builder(this);

			// requestWindowFeature must run before setContentView, or Android throws. The title
			// and fullscreen setup therefore has to stay above the layout inflation.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.act_login);

			// Must run before the EMPSA_* drawable lookups below and in
			// isAutenticadoNaUnificacaoExibeLoginSenha, which read the loaded company resources.
			ConfigEmpresaResources.loadResources(getResources().getString(R.string.empresa));

	        ImageView imageLogin = (ImageView)findViewById(R.id.ivwloginLogo);
	        
			Drawable imageLoginDrawable = ConfigEmpresaResources.EMPSA_APP_LGD_DRAWABLE_instance(context);
			if(imageLoginDrawable!=null){
				imageLogin.setImageDrawable(imageLoginDrawable);
			}
			
			btnNOVO_CADASTRO = (Button)findViewById(R.id.btnNOVO_CADASTRO);
			
			tvTitle = (TextView)findViewById(R.id.textViewUserRegisterTitle);
			tvCopyRight = (TextView)findViewById(R.id.tvDIREITOS_RESERVADOS);
			tvCopyRight.setHint("© HealthMap 2017 Todos os direitos reservados \n Versão "+getString(R.string.app_version));
			
			tvAmbiente = (TextView)findViewById(R.id.tvAmbiente);
			    		
			EmpresaUrl empresaUrl = new DAOEmpresaUrl(context).getEmpresaUrl(
		    		   EmpresaUrl.AMBIENTE.PRD.toString(),
		    		   EmpresaUrl.CHAVE.HOST.toString());
			if(empresaUrl!=null){
				tvAmbiente.setText("Ambiente: "+Util.verifyNull(empresaUrl.getValor()));
			}
			// Registra o Handler da Thread...
			try{
				// The worker gets the handler now, but it is started only when the first message
				// is posted.
				mHandler = new RegisterHandler(this);
				lUiThread = new ThreadUserRegister(mHandler, context);
			} catch(Exception e) {
				Util.treatException(e, context);
			}
			
			// The mode check already starts the configuration refresh in password mode, so a true
			// result starts it a second time here.
			if(isAutenticadoNaUnificacaoExibeLoginSenha(context, null, null)){
				comecarConfiguracoesIniciais();
			}
		} catch (Exception e) {
			CToast.show(context, "Ocorreu um erro: [946513 - "+e.getMessage()+"]", 1 );
		}
	}

	/**
	 * Does nothing when offline. Otherwise an AsyncTask refreshes the company data in the
	 * background. Only if that refresh returns non-null does it publish progress and refresh the
	 * questionnaire too. The title and progress bar show the stage.
	 */
	public void comecarConfiguracoesIniciais(){

        if(Util.isConnected(context)){
		class LongOperation extends AsyncTask<String, Void, String> {
			
			protected void onPreExecute() {
		    	showProgressBar();
				tvTitle.setText("Aguarde a atualização das configurações iniciais...");
	    		tvTitle.setVisibility(View.VISIBLE);	
			}

	         @Override
	         protected String doInBackground(String... params) {
	        	 // A null company refresh leaves atualizar false, which skips the questionnaire
	        	 // refresh and the progress update.
	        	 atualizar = (Util.refreshEmpresa(context)!=null);
	        	 if(atualizar){
		        	 publishProgress((Void)null);
		        	 Util.refreshQuestionario(context);
	        	 }
	             return "";
	         }
	         @Override
	         protected void onPostExecute(String result) {
		    	tvTitle.setText("Configurações iniciais atualizadas");
	    		hideProgressBar();
	    		if(!atualizar)
	    			tvTitle.setVisibility(View.VISIBLE);
	         }

	         @Override
	         protected void onProgressUpdate(Void... values) {
	        	 if(atualizar){
			    	showProgressBar();
					tvTitle.setText("Aguarde. Atualizando configurações iniciais");
					tvTitle.setVisibility(View.VISIBLE);
	        	 }
	         }
	     }

		new LongOperation().execute();
        }
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Cleared before anything else, so a login left unfinished when the user navigated away
		// can be submitted again.
		loginRunning = false;
		
		super.onResume();

		try {
			
			Bundle b = getIntent().getExtras();
			if(b!=null){
				
				// "hmauth" carries the card-number JSON. The card login is tried before the plain
				// login and password extras below.
				String jsonAuth = Util.verifyNull(b.get("hmauth"));
		        realizarLoginViaInvocacaoExternaPorCarteirinha(jsonAuth);
				
				//Realiza login via intent vindo de outro app
				String _login = b.getString("login");
				String _senha = b.getString("senha");
				// Both extras must be non-empty. The fields are then filled and submitted like a
				// manual tap, but without hiding the keyboard.
				if (!Util.verifyNull(_login).isEmpty() && !Util.verifyNull(_senha).isEmpty()) {
					EditText etEmailUser = (EditText) findViewById(R.id.etUSUARIO);
					EditText etPass = (EditText) findViewById(R.id.etSENHA);
					etEmailUser.setText(_login);
					etPass.setText(_senha);
					onClickDoLogin((Button)findViewById(R.id.btnNOVO_CADASTRO), null);
				}
			}
			
			// A stored, registered, unlocked user with status "C" goes straight to ActPlanoAcao.
			// Any other status switches the button into CONCLUIR mode.
			lUser = User.getUser(context, "AC");
			if(lUser!=null && !lUser.isLocked() && lUser.isRegistered()){
				if(Util.verifyNull(lUser.getST_USER_CAD()).equals("C")){
					context.startActivity(new Intent(this, ActPlanoAcao.class));
				} else {
					cadastroIncompleto = true;
					TextView tvTitle = (TextView)findViewById(
							R.id.textViewUserRegisterTitle);
					if(tvTitle!=null){
						tvTitle.setText("Seu cadastro ainda não está completo. Favor clicar em CONCLUIR CADASTRO");
						tvTitle.setVisibility(View.VISIBLE);
						// The "CONCLUIR" tag is what the text watcher below checks to know the
						// screen is finishing a registration.
						btnNOVO_CADASTRO.setTag("CONCLUIR");
					}

					EditText etUSUARIO = (EditText)findViewById(
							R.id.etUSUARIO);
					if(etUSUARIO!=null){
						// The stored login is set before the watcher is attached, so this setText
						// does not trigger the reset.
						etUSUARIO.setText(User.getUser(context, "AC").getDS_USER_LOGIN());
						// Editing the login while in CONCLUIR mode calls resetGeral on a new User
						// and turns the button back into "Novo Cadastro". Clearing the tag makes
						// later edits do nothing.
						etUSUARIO.addTextChangedListener(new TextWatcher(){
							public void afterTextChanged(Editable s) {
		    					
								if(btnNOVO_CADASTRO==null)btnNOVO_CADASTRO = (Button)findViewById(R.id.btnNOVO_CADASTRO);
								if(btnNOVO_CADASTRO.getTag().equals("CONCLUIR")){
				    				User lUser = new User();
									lUser.resetGeral(context);
									if(btnNOVO_CADASTRO!=null && !Util.verifyNull(btnNOVO_CADASTRO.getTag()).isEmpty()){
										btnNOVO_CADASTRO.setText("Novo Cadastro");
										btnNOVO_CADASTRO.setTag("");
									}
			    				}
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start,
									int count, int after) {
								
							}

							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
								
							}
						});
					}
					
					if(btnNOVO_CADASTRO!=null){
						btnNOVO_CADASTRO.setText("Concluir Cadastro");
						btnNOVO_CADASTRO.setTag("CONCLUIR");
					}
					
				}
			}

	    	if(Util.isConnected(context)){
	    		boolean sincronizar = Usoff.possuiDadosParaSincronizar(context);
				if(builder!=null){
					Intent i = getIntent();
					builder.setTitle("Sincronizar Cliente!");
				    builder.setMessage("Existem Clientes para serem sincronizados. Deseja Sincronizar?");
				    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface arg0, int arg1) {
				        	Intent it = new Intent(ActLogin.this,ActUsoff.class);
							// Request code 1 sends the result to onActivityResult, which logs in
							// if it receives a login and password.
							startActivityForResult(it, 1);
				        }
				    });
				    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface arg0, int arg1) {
				        }
				    });
					
		    		// The dialog opens only if there is data to sync, no sync dialog is already
		    		// showing, and the intent's "noSync" extra is absent or empty.
		    		if( sincronizar &&
		    			!(alerta!=null && alerta.isShowing()) &&
		    			Util.verifyNull(i.getStringExtra("noSync")).equals("")){
		    	        alerta = builder.create();     
		    			alerta.show();
		    		}else{
		    			i.putExtra("noSync", "");
		    		}
				}
			}

    	} catch (Exception e) {
			CToast.show(context, "Ocorreu um erro: [346a4afd324 - "+e.getMessage()+"]", 1 );
		}
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();

	  try{
		  // Interrupts the worker only while it is running, then drops the reference.
		  if (lUiThread!=null && lUiThread.isAlive()){
			  lUiThread.interrupt();
		  }
		  lUiThread = null;
	  } catch (Exception e) {
		  Util.treatException(e, context);
	  }
	}
	/**
	 * Turns each worker reply into a screen update. Util.extractResultFromJson maps a successful
	 * reply to "true". Otherwise its text becomes the message, and text longer than 1000
	 * characters is replaced by a generic "server unavailable" notice. If parsing throws, the raw
	 * reply text is used. The switch on msg.what then moves the login to its next step.
	 */
	public void updateUI(Message msg){
		String returnedValue = Util.verifyNull(msg.obj).trim();
		StringBuilder result = new StringBuilder();
	    try {
			if(Util.extractResultFromJson(result, returnedValue)){
				returnedValue = "true";
			} else {
				loginRunning = false;
				returnedValue = result.toString();
				if(Util.verifyNull(returnedValue).length()>1000)returnedValue = 
						"O servidor parece estar indisponível no momento. Gentileza tentar em instantes.";
			}
		} catch (Exception e) {
			returnedValue = Util.verifyNull(msg.obj).trim();
		}
	    cleanTextViews();
		// The progress bar is shown first, and each failure branch hides it again.
		showProgressBar();
		try {
			switch (msg.what) {
			// Credentials accepted: ask the worker to load the profile (code 14). Rejected: show
			// the reason and allow a new attempt.
			case 11:
				if ( (returnedValue.equals("true")) ) {
					cleanTextViews();
					showProgressBar();
					tvTitle.setText("Aguarde, carregando perfil do seu usuário...");
					tvTitle.setVisibility(View.VISIBLE);
					try {
						if (!lUiThread.isAlive()) {
							lUiThread.start();
						}

						Handler workerHandler = lUiThread.getHandlerToMsgQueue();

						Message m = workerHandler.obtainMessage();
						m.what = 14;
						m.obj = "";
						workerHandler.sendMessage(m);

					} catch (Exception e) {
						hideProgressBar();
						tvTitle.setText(R.string.error_msg);
						loginRunning = false;
					}
				} else {
					tvTitle.setText(returnedValue);
					hideProgressBar();
					loginRunning = false;
				}
				tvTitle.setVisibility(View.VISIBLE);
				break;
			// Profile loaded: ask the worker for the remaining data (code 15).
			case 14:				
				if ((returnedValue.equals("true"))) {
					tvTitle.setText("Perfil carregado com sucesso, aguarde...");
					try {

						if (!lUiThread.isAlive()) {
							lUiThread.start();
						}

						Handler workerHandler = lUiThread.getHandlerToMsgQueue();

						Message m = workerHandler.obtainMessage();
						m.what = 15;
						m.obj = "";

						workerHandler.sendMessage(m);

					} catch (Exception e) {
						hideProgressBar();
						tvTitle.setText(R.string.error_msg);
					}

				} else {
					tvTitle.setText(returnedValue);
					hideProgressBar();
					loginRunning = false;
				}
				tvTitle.setVisibility(View.VISIBLE);
				break;
			// Opens ActPlanoAcao whatever the reply was. The progress bar and loginRunning are
			// left as they are until onResume resets the flag.
			case 15:				
				if ((returnedValue.equals("true"))) {
					tvTitle.setText("Informações carregadas com sucesso, aguarde...");
				}
				tvTitle.setVisibility(View.VISIBLE);
				context.startActivity(new Intent(context, ActPlanoAcao.class));
				break;
			// Token reply: here the text extracted into result decides. Non-empty text is shown as
			// the error. Empty text means success: the card login is resumed if JSON was attached,
			// and the mode check then switches to password mode once a host row exists.
			case 16:
				cleanTextViews();
				hideProgressBar();
				if (result.length()>0){
					tvTitle.setText(result.toString());
					tvTitle.setVisibility(View.VISIBLE);
				} else {
				    tvTitle.setText("");
					tvTitle.setVisibility(View.GONE);
					if(msg.getData()!=null && msg.getData().get("jsonAuth")!=null){
						realizarLoginViaInvocacaoExternaPorCarteirinha(msg.getData().get("jsonAuth").toString());
					}
					isAutenticadoNaUnificacaoExibeLoginSenha(context, null, null);
			}
				break;
			default:
				// Codes other than 11, 14, 15 and 16 show the generic error.
				tvTitle.setText(R.string.error_msg);
				tvTitle.setVisibility(View.VISIBLE);
				hideProgressBar();
				break;
			}
		} catch (Exception e) {
			Util.treatException(e, "ACTUserRegister", "updateUI()", "");
		}
	}	

	public void onClickUserRegisterCad(View v) {
		cleanTextViews();
		showRegisterCadFields();
	}

	/**
	 * Sends code 1 with getUserBundle, which carries the encrypted password. The bundle is null if
	 * building it threw.
	 */
	public void onClickUserRegisterValidaCad(View v) {
		TextView tvTitle = 
				 (TextView)findViewById(R.id.textViewUserRegisterTitle);
		 	
		try {

			//Usa a thread de trabalho para evitar sobrecarga na 
			//UI Thread...
			cleanTextViews();
			showProgressBar();
			tvTitle.setText(R.string.Validando_informacoes);
			tvTitle.setVisibility(View.VISIBLE);
			if (!lUiThread.isAlive()) {
				lUiThread.start();
			}
			Handler workerHandler = lUiThread.getHandlerToMsgQueue();
			Message m = workerHandler.obtainMessage();
			m.what = 1;
			Bundle b = getUserBundle();
			m.setData(b);
			workerHandler.sendMessage(m);			
		} catch (Exception e) {
			Util.treatException(e, context);
		}
	}

	public void onClickUserRegisterLogin(View v) {
		// Hides the keyboard from the tapped view and submits with no external JSON.
		Util.hideKeybord(v);
		onClickDoLogin(v, null);
	}

	/**
	 * Ignored while loginRunning is true. The mode flag chooses between sending credentials (11)
	 * and sending the token field (16). The worker is started on first use.
	 */
	public void onClickDoLogin(View v, String jsonAutenticacaoExterna) {
		if(!loginRunning){
			
			showProgressBar();
			TextView tv = (TextView)findViewById(
					R.id.textViewUserRegisterTitle);
			try {
				//Usa a thread de trabalho para evitar sobrecarga na 
				//UI Thread...
				cleanTextViews();
				tv.setText(R.string.Aguarde___);
				tv.setVisibility(View.VISIBLE);
				if (!lUiThread.isAlive()) {
					lUiThread.start();
				}

				EditText etEmailUser = (EditText)findViewById(R.id.etUSUARIO);
				//O login e as configuracoes locais sao resetados quando for detectado
				//um usuario especifico (deltree_000000)
				String _userLogin = etEmailUser.getText().toString();
				// A reserved login wipes the local setup: URLs, layouts, company, questionnaire,
				// campaigns, the stored JWT and the cached resources. It then opens a fresh
				// ActLogin. Execution still goes on to the post below.
				if (_userLogin != null && _userLogin.equals("deltree_000000")) {
					//1 - Deletar url
					new DAOEmpresaUrl(context).delete(null, null);
					//2 - Deletar layouts (questionario)
					new DAOEmpresaLayout(context).delete(null);
					//3 - Deletar empresa
					new Empsa().delete(context, "");
					//4 - Deletar questionario
					new Qtnro().delete(context, "");
					//5 - Deletar campanha
					new Campanha().delete(context, null, null);
					
					Util.removerJwtUsuarioSistemaLogado(context);
					
					//6 - Reset no ConfigEmpresaResources
					ConfigEmpresaResources.clear();
					
					Intent i = new Intent(ActLogin.this, ActLogin.class);
					startActivity(i);
				}
				
				// This path sends the raw field text under "userLogin"/"userPass", while
				// getUserBundle trims the values and encrypts the password. loginRunning is set
				// only here.
				if(autenticadoNaUnificacao){
					EditText etPass = (EditText)findViewById(R.id.etSENHA);
					Bundle b = new Bundle();
					b.putString("userLogin", Util.verifyNull(etEmailUser.getText()));
					b.putString("userPass", Util.verifyNull(etPass.getText()));
					
					loginRunning = true;
					
					Handler workerHandler = lUiThread.getHandlerToMsgQueue();
					Message m = workerHandler.obtainMessage();
					m.what = 11;
					m.setData(b);
					workerHandler.sendMessage(m);
				} 
				else{

					EditText etTokenSenha = (EditText)findViewById(R.id.etTOKEN_UNIFICACAO);
				
					Handler workerHandler = lUiThread.getHandlerToMsgQueue();
					Message m = workerHandler.obtainMessage();
					m.what = 16;
					m.obj = etTokenSenha.getText().toString();
					// The external JSON rides along as "jsonAuth", so case 16 can resume the card
					// login after the token is accepted.
					if(jsonAutenticacaoExterna!=null){
						Bundle b = new Bundle();
						b.putString("jsonAuth", jsonAutenticacaoExterna);
						m.setData(b);
					}
					workerHandler.sendMessage(m);
				}				
								
			} catch (Exception e) {
				hideProgressBar();
				tv.setText(R.string.error_msg);
				loginRunning = false;
			}

		}
	}
	
	/**
	 * Trims both fields and passes the password through Util.addCrypt. Returns null if that
	 * throws.
	 */
	public Bundle getUserBundle() {
		EditText etUser = (EditText) findViewById(R.id.etUSUARIO);
		EditText etPass = (EditText) findViewById(R.id.etSENHA);
		Bundle b = null;
		try {
			String lUserLogin = Util.verifyNull(etUser.getText()).trim();
			String lUserPass = Util.addCrypt(Util.verifyNull(etPass.getText()).trim());
			b = new Bundle();
			b.putString("userLogin", lUserLogin);
			b.putString("userPass", lUserPass);
		} catch (Exception e) {
			b = null;
		}
		return b;
	}

	/**
	 * Hides every direct child of the input layout tagged "WILL_BE_REMOVED". Nested views are not
	 * searched.
	 */
	public void cleanTextViews(){
    	LinearLayout ll = (LinearLayout)
    			findViewById(R.id.ll_login_input_fields);
    	int quant = ll.getChildCount();
    	for(int i = 0;i<quant;i++){
    		if(Util.verifyNull(ll.getChildAt(i).getTag()).equals("WILL_BE_REMOVED")){
    			ll.getChildAt(i).setVisibility(View.GONE);
    		}
    	}
	}
	
	/**
	 * INVISIBLE keeps the bar's layout space, so the form does not jump. The layout may have no
	 * btnSALVAR button, hence the null check.
	 */
	public void hideProgressBar(){
		findViewById(R.id.user_register_pb).setVisibility(View.INVISIBLE);
		
		if(btnNOVO_CADASTRO==null)btnNOVO_CADASTRO = (Button)findViewById(R.id.btnNOVO_CADASTRO);
		btnNOVO_CADASTRO.setEnabled(true);
		
		Button btLogin = (Button)findViewById(R.id.btnSALVAR);
		if(btLogin!=null)
			btLogin.setEnabled(true);
	}
	
	/**
	 * Disables the buttons while work is pending, which blocks repeated taps in addition to
	 * loginRunning.
	 */
	public void showProgressBar(){
		findViewById(R.id.user_register_pb).setVisibility(View.VISIBLE);
		
		if(btnNOVO_CADASTRO==null)btnNOVO_CADASTRO = (Button)findViewById(R.id.btnNOVO_CADASTRO);
		btnNOVO_CADASTRO.setEnabled(false);
		
		Button btLogin = (Button)findViewById(R.id.btnSALVAR);
		if(btLogin!=null)
			btLogin.setEnabled(false);
	}

	public void showRegisterCadFields(){
	}

	/**
	 * With no stored user or no client company code, the user is sent to ActContraSenha (request
	 * 1). Otherwise the device must be online and a local company row must exist. The registration
	 * screen then receives that row's counter-password and company code.
	 */
	public void btnNovoCadastroUsuario(View v) {
		//Verifica se usuario já é autenticado
		if(lUser == null ||Util.verifyNull(lUser.getCD_EMPSA_CLENT()).isEmpty()){
			Intent i = new Intent(this, ActContraSenha.class);
        	i.putExtra("TAG", Util.verifyNull(v.getTag()));
			startActivityForResult(i, 1);

		}else{
			if(Util.isConnected(context)){
				
				Intent i = new Intent(this, ActNovoCadastroUsuario.class);
				Empsa empsa_sqlite = Empsa.getEmpsa(context, null, lUser.getCD_EMPSA_CLENT());
				if(empsa_sqlite!=null){
					i.putExtra("TAG", Util.verifyNull(v.getTag()));
					i.putExtra("CONTRASSENHA",Util.verifyNull(empsa_sqlite.getNm_empsa_ctsna()));
					i.putExtra("EMPRESA", Util.verifyNull(empsa_sqlite.getCd_empsa()) );
					startActivity(i);
				}else
					CToast.show(context, "Ocorreu um erro. Favor entrar em contato com o administrador do sistema", 1);
			}
			else
				CToast.show(context, "É preciso ter acesso a internet para responder o questionário!", 1);
		}


	}

	/**
	 * Request code 1, so a login and password returned by ActForgotPassword are submitted
	 * automatically.
	 */
	public void btnForgotPassword(View v) {
		Intent i = new Intent(this, ActForgotPassword.class);
    	i.putExtra("TAG", Util.verifyNull(v.getTag()));
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( requestCode == 1){	       
	        try {
	        	String login = data.getExtras().getString("login");
				String senha = data.getExtras().getString("senha");
				if(!login.isEmpty() && !senha.isEmpty()){
					EditText edtxUsuario = (EditText)findViewById(R.id.etUSUARIO);
	        		EditText edtxSenha = (EditText)findViewById(R.id.etSENHA);
					edtxUsuario.setText(login);
					edtxSenha.setText(senha);
					// A new View is made only to satisfy hideKeybord in onClickUserRegisterLogin.
					onClickUserRegisterLogin(new View(context));
				}
				
			} catch (Exception e) {
			}
	        
		}
    }

	/**
	 * Logs in from card-number JSON holding a base64 "secret" and a "numeroCarteirinha". Returns
	 * false for empty input, an existing "AC" user, a failed secret check or a parse error.
	 * Returns true once the secret matches a fixed constant and the number is non-empty.
	 */
	public boolean realizarLoginViaInvocacaoExternaPorCarteirinha(String jsonAuth){
		if(jsonAuth!=null && !jsonAuth.isEmpty()){
			try{
				User usuarioLogado = User.getUser(context, "AC");
				boolean jaExisteLogin = usuarioLogado!=null;
				if(jaExisteLogin){
					return false;
				}
				JsonParser parser = new JsonParser();
		        JsonObject jo = (JsonObject)parser.parse(jsonAuth).getAsJsonObject();
		        String secret = Util.base64Decode(jo.get("secret").getAsString());
		        String  numeroCarteirinha = jo.get("numeroCarteirinha").getAsString();

		        final EditText etUsuario = (EditText)findViewById(R.id.etUSUARIO);
				final EditText etSenha   = (EditText)findViewById(R.id.etSENHA);
		        if("CARTEIRINHA_SECRET_PLACEHOLDER".equals(secret) && !Util.verifyNull(numeroCarteirinha).isEmpty()){

		        	// In token mode this submits a fixed token carrying jsonAuth and returns
		        	// false. Case 16 then calls this method again, and by then the mode check
		        	// returns true, so the profile fetch below runs.
		        	if(isAutenticadoNaUnificacaoExibeLoginSenha(context, "unimedvitoria",jsonAuth)){

						new AsyncTask<Void, Void, Void>() {
							private String _login = null;
							private String _senha = null;
							
				            @Override
				            protected void onPreExecute() {
				                showProgressBar();
				            }
				            @Override
				            protected Void doInBackground(Void... params) {
				            	try {
									SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
									try {
										
										String url = new HttpUtil().buildUrl(context, "/api/v1/usuario/perfil/buscarPorCarteirinha/");
										url += "?numeroCarteirinha=" + numeroCarteirinha;
										url += "&secret=" + secret;
										
										String response = httpConnection.get(url);
										// The response must be JSON with "login" and "senha". On
										// any failure both stay null, and onPostExecute only hides
										// the progress bar.
										if(response!=null && !response.isEmpty()){
									        JsonParser parser = new JsonParser();

									        JsonObject joLogin = (JsonObject)parser.parse(response);
											_login = joLogin.get("login").getAsString();
									        
									        _senha = joLogin.get("senha").getAsString();
										}
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
										Util.treatException(e, context);
									}
								} catch (Exception e) {
									Util.treatException(e, context);
								}
				                return null;
				            }

				            @Override
				            protected void onPostExecute(Void param) {
				            	if(_login!=null && !_login.isEmpty() && _senha!=null && !_senha.isEmpty()){
				            		etUsuario.setText(_login);
									etSenha.setText(_senha);
									// The screen is in password mode here, so onClickDoLogin posts
									// code 11 and does not use the jsonAuth argument.
									onClickDoLogin((Button)findViewById(R.id.btnNOVO_CADASTRO), jsonAuth);
				            	}
				            	hideProgressBar();
				            }

				        }.execute((Void)null,(Void)null,(Void)null);
						return true;
		        	}else{
		        		return true;
		        	}
				}
			} catch(Exception e){
				Util.treatException(e, context);
			}
		}
		return false;
	}
	
	/**
	 * Static and holding a WeakReference, so pending messages do not keep a destroyed activity
	 * alive. Messages arriving after the activity is collected are dropped.
	 */
	private static class RegisterHandler extends Handler {
		
		private final WeakReference<ActLogin> mActLogin; 
		
		public RegisterHandler(ActLogin activity){
			mActLogin = new WeakReference<ActLogin>(activity);
		}
		
		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				ActLogin lActLogin = mActLogin.get();
				if (lActLogin != null) {
					lActLogin.updateUI(msg);
				}

			} catch (Exception e) {
				Util.treatException(e, "<<innerClass>>" + "RegisterHandler", "handleMessage", "Class: ActLogin");
			}
		}
		
	};

	/**
	 * A click listener that only hides the tagged input fields via cleanTextViews.
	 */
	private class RegisterClickListener implements View.OnClickListener{
		
		public RegisterClickListener () {
		}
		
		public void onClick(View v) {
			cleanTextViews();
		}
	}
}
