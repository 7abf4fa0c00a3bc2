/*
 * Background handler for alert intents delivered through ReceiverAlerts. It loads company
 * resources, checks that a user is stored, and then posts a notification whose tap opens
 * ActDialogRealizarAcao with the incoming extras. Each step is written to the notification log,
 * and the wakeful intent is completed on both the early return and the normal exit.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.view.ActDialogRealizarAcao;
import br.com.telrenor.healthmapandroid_Dor.R;

public class AlertService extends IntentService {

	public final static String ACTION = "NotifyServiceAction";

	public AlertService() {
		super( "AlertService" );
	}

	protected void onHandleIntent(Intent intent) {
		
		Context context = this.getBaseContext();
		// The database's name carries the company; a service may be the first to open it.
		ConfigEmpresaResources.loadResources(getString(R.string.empresa));

		Util.addLogNotificacoes( 0 , "Acessou onReceive do ReceiverAlerts", "Ok" );
		try {
			// Request code read from the cdAcspa extra; it stays 0 when the intent or its extras
			// are missing, and it tags the log entries and is passed to Util.notify.
			int lCdAcspaRequestCode = 0;
			try{

	        	Util.addLogNotificacoes( 0 , "Carregou os Resosrces da empresa", "Ok" );
	        	
		    	User usuario = User.getUser( context , "AC");
	        	// Without a stored user no notification is posted; the wakeful intent is completed
	        	// here because the return skips the call at the end, while the finally block still
	        	// resets Util.count.
	        	if ( usuario == null ){ 
	        		Util.addLogNotificacoes( 0 , "Não Achou usuário?!?!", "Ok" );
	        		ReceiverAlerts.completeWakefulIntent( intent );
	        		return; 
	        	}
	    		Util.addLogNotificacoes( 0 , "Buscou usuário", "Ok" );
	        	
		    	Bundle extras = null;
		    	if( intent != null ){
		    		extras = intent.getExtras();

		    		Util.addLogNotificacoes( 0 , "Pegou extras da intent", "Ok" );
		    		if ( extras != null ){
		    			lCdAcspaRequestCode = Util.verifyIntNull( extras.getString("cdAcspa"));
			    		Util.addLogNotificacoes( lCdAcspaRequestCode , "Pegou o RequestCode", "Ok" );
		    		}
		    	}
		    	
		    	Intent i = new Intent( context , ActDialogRealizarAcao.class );
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtras( extras );
				
				// Request code 0 with FLAG_CANCEL_CURRENT means a new alert cancels the earlier
				// pending intent for the same activity, so only the latest extras open;
				// FLAG_IMMUTABLE stops the extras from being altered when the intent is sent.
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
	    		Util.addLogNotificacoes( lCdAcspaRequestCode , "Carregou o PedingIntent", "Ok" );

 		        Util.notify( context, 0 , intent.getExtras() , pi, true , false, false , true, lCdAcspaRequestCode );
	    		Util.addLogNotificacoes( lCdAcspaRequestCode , "Notificacao Exibida", "Ok" );
	    		
			} catch (Exception e ){
	  			// Errors are logged with whatever request code was read so far, and the method
	  			// still falls through to complete the wakeful intent.
	  			Util.treatException(e , context);
	  			Util.addLogNotificacoes( lCdAcspaRequestCode ,e.getMessage() + " | " + e.getCause() , "Erro" );
	  		}
		} finally {
			// This reset runs on every exit path, including the early return above.
			Util.count = 0;
		}
		ReceiverAlerts.completeWakefulIntent( intent );
	}
}
