package br.com.telrenor.healthmapandroid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Campanha;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Prmus;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Classe que realiza a remoção da conta do usuário para realizar o logoff do aplicativo
 */
public class ActLogoff extends Activity 
{
	/**
	 * Asks for confirmation, then removes the account and its local data and returns to login.
	 */
	static final String TAG = "ActLogoff";

	Context context;
	User lUser;
	boolean logoffStarted = false;
	AlertDialog confirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.act_logoff);
        
	}
	

	@Override
	protected void onResume() 
	{
		super.onResume();
				
		try {
		
		// The dialog is built on resume, so it shows again whenever the user comes back
		// here, unless it is still open.
		if (confirmDialog != null && confirmDialog.isShowing())
			return;
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Logoff")
		.setMessage("Deseja remover sua conta?")
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() 
		{
			// logoffStarted is set first so back presses stop opening the action plans while data
			// is being removed.
			public void onClick(DialogInterface dialog, int which)
			{
				//remove conta
				logoffStarted = true;
				
				// cancela o registro no GCM
				new AsyncTask<Void, Void, Void>() {
					        
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Unregistering does network I/O, so it runs off the main thread;
							// failures are only logged and the local cleanup below does not wait
							// for it.
							GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
							gcm.unregister();
						} catch (Exception e){
							Log.e("TAG", e.getMessage());
						}
						
						return null;
					}
					        
					@Override
					protected void onPostExecute(Void result) {
						
					}
				}.execute(null, null, null);

				// Local cleanup: schedules, attachment files and records, action plans, the "AC"
				// user, Prmus and campaigns.
				PlanoAcao.removeAllSchedules(context);

				PlanoAcao pa = new PlanoAcao(); 
				Anxac ax = new Anxac();
				ax.deleteFileSystem(context, false, false);
				ax.delete(context, "", "", false, false);
				pa.delete(context, "");
								
				User.delete(context, "AC"); 
 
				new Prmus().delete(context, null);
				
				new Campanha().delete(context, null, null);
				
				//vai para tela de bem vindo
				Intent intent = new Intent(context, ActLogin.class);
				// CLEAR_TOP finishes the activities above an existing login screen in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				context.startActivity(intent);
			}		
		})
		.setNegativeButton("Não", new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int which) 
	        {
				//vai para tela de planos de ação 
				context.startActivity(new Intent(context, ActPlanoAcao.class));
	        }
		});
		
		AlertDialog dialog = adBuilder.create();
		confirmDialog = dialog;

		//the action to take when the user cancels
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        public void onDismiss(DialogInterface dialog) {
		        }
		});

		//prevents the user from using the device's back button
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		 @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		         // The back key is consumed so the dialog can only be closed with "Sim" or "Não".
		         if (keyCode == KeyEvent.KEYCODE_BACK){
		                return true;
		            }
		            return false;
		    }
		});
		
		dialog.show();
		
		} catch (Exception e){
			Util.treatException(e, context);
			// Resetting the flag lets back navigation work again when the dialog could not be
			// shown.
			logoffStarted = false;
		}
	}

	@Override
	public void onBackPressed() 
	{
		goBackMainActivity(null);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is routed to goBackMainActivity here and in onBackPressed; returning true stops the
		// default finish.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBackMainActivity(null);
			
			return true;
			
		}else
		{
		    return super.onKeyDown(keyCode, event);
		}
		
	}


	/**
	 * voltar para a tela principal - opção definida para a função onBackPressed do atalho android - Voltar
	 * @param v
	 */
	public void goBackMainActivity(final View v)
	{		
		// Once logoff has started, back does nothing.
		if (!logoffStarted)	
			context.startActivity(new Intent(this, ActPlanoAcao.class));
	}
	
	@Override
	public void onDestroy()
	{
		if (confirmDialog != null && confirmDialog.isShowing())
			confirmDialog.dismiss();
		super.onDestroy();
	}

}
