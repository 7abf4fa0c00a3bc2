/*
 * Handles GCM intents on the IntentService worker thread. Send-error and deleted types become a
 * generic notification through sendNotification. A regular message carries a payload that is split
 * into a user id and text, and it is dropped unless that id matches the stored "AC" user. The
 * "type" extra then picks the branch: plac, actRel, delPlaac and missed refresh local plan data
 * when ActPlanoAcao is not running and notify with an ActPlanoAcao intent, alerta notifies with
 * ActAlertas, and any other type is treated as chat. Each return, and the normal end, passes the
 * intent to GcmMyBroadcastReceiver.completeWakefulIntent to release the wake lock.
 */
package br.com.telrenor.healthmapandroid.automacao.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.view.ActAlertas;
import br.com.telrenor.healthmapandroid.view.ActChat;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcao;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmMyBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * Fixed id used by sendNotification, so each new error or deleted notice replaces the one
     * posted before it.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Reassigned on every sendNotification call and not read anywhere else.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        // The name given to super is used to name the IntentService worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The database's name carries the company; a push may be the first to open it.
        ConfigEmpresaResources.loadResources(getString(R.string.empresa));
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.*/
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Both error types show the whole extras bundle as text and skip the user check
                // that regular messages get.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
            	Context ctxt = getBaseContext();
            	
            	// The message carries "<user uuid>##s_05p&&<text>"
            	String GCM_MESSAGE_SEPARATE = "##s_05p&&";
            	
            	// Both values start empty. For pack "abc##s_05p&&Hello", wuuid becomes "abc" and
            	// msg becomes "Hello".
            	String msg = "";
            	String wuuid = "";
            	String type = extras.getString("type");
            	try{
            		String pack = extras.getString(GcmActivity.EXTRA_MESSAGE);
            		
            		// Blank payloads skip the split, so wuuid stays empty and the message is
            		// dropped below.
            		if(!Util.verifyNull(pack).trim().isEmpty())
                	{
                		wuuid = pack.split(GCM_MESSAGE_SEPARATE)[0];
                		// A payload without the separator splits into one element, so this index
                		// throws after wuuid was already set. The catch then clears wuuid again so
                		// the message is still dropped.
                		msg = pack.split(GCM_MESSAGE_SEPARATE)[1];
                	}
            	} catch(Exception e){
            		wuuid = "";
            	}
            	
            	// The early return skips the release at the end of the method, so the wake lock
            	// has to be released here.
            	if(wuuid.isEmpty()){
            		GcmMyBroadcastReceiver.completeWakefulIntent(intent);
            		return;
            	}
            	
            	
            	User u = User.getUser(ctxt, "AC");
            	
            	if(u==null){
            		GcmMyBroadcastReceiver.completeWakefulIntent(intent);
            		return;
            	}
            	else {
            		// Only messages addressed to the locally stored "AC" user continue; messages
            		// for any other id are dropped.
            		if(!u.getCD_WUUID().equals(wuuid)){
            			GcmMyBroadcastReceiver.completeWakefulIntent(intent);
            			return;
            		}
            	}
            	
            	if(type.equals("plac")){
                	PendingIntent contentIntent = null;
                	Bundle extrasBundle = new Bundle();
                	
                	// This value is both the PendingIntent request code and the first notification
                	// id passed to Util.notify. Each type uses its own value (plac 60, actRel 50,
                	// delPlaac 40, missed 10, alerta 20, chat 30), so their PendingIntents stay
                	// distinct.
                	int planoAcaoId = 60;
                	try {
                		boolean PlanoAcaoNovo = false;
                		try{
                			// Only the first character of msg is parsed. "2…" gives true and the
                			// new-plan title, while "1…" or a non-digit gives false, the latter
                			// because the parse throws and the flag keeps its default.
                			PlanoAcaoNovo = Integer.parseInt(msg.substring(0, 1))>1;
                		} catch(Exception ex){}
                		
                		if(PlanoAcaoNovo){
            		        extrasBundle.putString("title", "Novo Plano de Ação");
                		} else {
            		        extrasBundle.putString("title", "Nova Ação");
                		}
            		    extrasBundle.putString("body", msg);
            		    
            			//Baixa dados para local...
            			if(!ActPlanoAcao.isRunning){
            				// The sync runs only while ActPlanoAcao is not running. The upload
            				// step always runs first, and the clear and download steps follow only
            				// when limparBaixar ends up true.
            				User u2 = User.getUser(getApplicationContext(), "AC");	
                			ActPlanoAcao actPlaac = new ActPlanoAcao();
                			actPlaac.passoUploadConteudoDoSqliteParaWeb(wuuid, "", ctxt);
                			
                			// limparBaixar is true when the server check returns "S". Otherwise it
                			// falls back to whether the user's last sync is more than a month old.
                			boolean limparBaixar = Util.verifyNull(PlanoAcao.checkForNewContent(ctxt, u2.getCD_WUUID()))
    													.equals("S");
                			
                			if(!limparBaixar){
                				limparBaixar = u2.isLastSyncMoreThanOneMonth(getApplicationContext());
                			}
                			
                			if(limparBaixar){
                				actPlaac.passoLimparSqlite(ctxt);
                				actPlaac.passoDownloadConteudoPlanoAcaoUniqueTable(ctxt, false);
                			}
            			}
            		    
            		    // FLAG_ACTIVITY_CLEAR_TOP reuses an ActPlanoAcao already in the task, and
            		    // the title and body travel as extras.
            		    Intent openAppIntent = new Intent(getApplicationContext(), ActPlanoAcao.class);
                        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openAppIntent.putExtras(extrasBundle);
            		    // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request
            		    // code, so the new extras are the ones delivered.
            		    contentIntent = PendingIntent.getActivity(ctxt, planoAcaoId, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            		    
                	} catch (Exception e) {
                    } finally {
                    	// Notify even when the sync above failed.
                    	try {
                    		// If an exception happened before the PendingIntent was built,
                    		// contentIntent is still null here and the bundle may lack the body.
                    		// The flags follow the order named in the alert branch (delete current
                    		// notifications, open default app, cancel notification).
                    		Util.notify(ctxt, 0, extrasBundle, contentIntent, true, false, false, true, planoAcaoId);
                    	} catch (Exception e) {
                    	}
                    }
        		}
            	else if(type.equals("actRel")){
                	PendingIntent contentIntent = null;
                	Bundle extrasBundle = new Bundle();
                	
                	// Same flow as plac, but with a fixed title and request code and notification
                	// id 50.
                	int planoAcaoId = 50;
                	try {
            		    extrasBundle.putString("title", "Ação Realizada");
            		    extrasBundle.putString("body", msg);
            		    
            			//Baixa dados para local...
        				if(!ActPlanoAcao.isRunning){
        					User u2 = User.getUser(getApplicationContext(), "AC");	
                			ActPlanoAcao actPlaac = new ActPlanoAcao();
                			actPlaac.passoUploadConteudoDoSqliteParaWeb(wuuid, "", ctxt);
                			
                			boolean limparBaixar = Util.verifyNull(PlanoAcao.checkForNewContent(ctxt, u2.getCD_WUUID()))
    													.equals("S");
                			
                			if(!limparBaixar){
                				limparBaixar = u2.isLastSyncMoreThanOneMonth(getApplicationContext());
                			}
                			
                			if(limparBaixar){
                				actPlaac.passoLimparSqlite(ctxt);
                				actPlaac.passoDownloadConteudoPlanoAcaoUniqueTable(ctxt, false);
                			}    				
        				}
        			
                		Intent openAppIntent = new Intent(getApplicationContext(), ActPlanoAcao.class);
                        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openAppIntent.putExtras(extrasBundle);
                		contentIntent = PendingIntent.getActivity(ctxt, planoAcaoId, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                		
                	} catch (Exception e) {
                    } finally {
                    	try {
                    		// Reached whether or not the sync threw, as in the plac branch.
                    		Util.notify(ctxt, 0, extrasBundle, contentIntent, true, false, false, true, planoAcaoId);
                    	} catch (Exception e) {
                    	}
                    }
        		}
            	else if(type.equals("delPlaac")){
                	PendingIntent contentIntent = null;
                	Bundle extrasBundle = new Bundle();
                	
                	// Same flow as plac with id 40, except that the body ignores the text and is
                	// chosen from msg.
                	int planoAcaoId = 40;
                	try {
            		    extrasBundle.putString("title", "HealthMap");
            		    
            		    // Only the exact text "del" selects the cancelled body; any other msg,
            		    // including an empty one, selects the closed body.
            		    if(msg.equals("del")){
                		    extrasBundle.putString("body", "Plano de Ação Cancelado");
            		    } else {
                		    extrasBundle.putString("body", "Plano de Ação Encerrado");
            		    }
            		    
            			//Baixa dados para local...
            			
            			if(!ActPlanoAcao.isRunning){
            				User u2 = User.getUser(getApplicationContext(), "AC");	
                			ActPlanoAcao actPlaac = new ActPlanoAcao();
                			actPlaac.passoUploadConteudoDoSqliteParaWeb(wuuid, "", ctxt);
                			
                			boolean limparBaixar = Util.verifyNull(PlanoAcao.checkForNewContent(ctxt, u2.getCD_WUUID()))
    													.equals("S");
                			
                			if(!limparBaixar){
                				limparBaixar = u2.isLastSyncMoreThanOneMonth(getApplicationContext());
                			}
                			
                			if(limparBaixar){
                				actPlaac.passoLimparSqlite(ctxt);
                				actPlaac.passoDownloadConteudoPlanoAcaoUniqueTable(ctxt, false);
                			}    				
            			}
            			
                		Intent openAppIntent = new Intent(getApplicationContext(), ActPlanoAcao.class);
                        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openAppIntent.putExtras(extrasBundle);
                		contentIntent = PendingIntent.getActivity(ctxt, planoAcaoId, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                		
                	} catch (Exception e) {
                    } finally {
                    	try {
                    		Util.notify(ctxt, 0, extrasBundle, contentIntent, true, false, false, true, planoAcaoId);
                    	} catch (Exception e) {
                    	}
                    }
        		}
            	else if(type.equals("missed")){
                	PendingIntent contentIntent = null;
                	Bundle extrasBundle = new Bundle();
                	
                	// Same flow as plac with id 10, a fixed title and msg as the body.
                	int planoAcaoId = 10;
                	try {
            		    extrasBundle.putString("title", "HealthMap");
            		    extrasBundle.putString("body", msg);
            		    
            			//Baixa dados para local...
            			if(!ActPlanoAcao.isRunning){
            				User u2 = User.getUser(getApplicationContext(), "AC");	
                			ActPlanoAcao actPlaac = new ActPlanoAcao();
                			actPlaac.passoUploadConteudoDoSqliteParaWeb(wuuid, "", ctxt);
                			
                			boolean limparBaixar = Util.verifyNull(PlanoAcao.checkForNewContent(ctxt, u2.getCD_WUUID()))
    													.equals("S");
                			
                			if(!limparBaixar){
                				limparBaixar = u2.isLastSyncMoreThanOneMonth(getApplicationContext());
                			}
                			
                			if(limparBaixar){
                				actPlaac.passoLimparSqlite(ctxt);
                				actPlaac.passoDownloadConteudoPlanoAcaoUniqueTable(ctxt, false);
                			}    				
            			}
            			
                		Intent openAppIntent = new Intent(getApplicationContext(), ActPlanoAcao.class);
                        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openAppIntent.putExtras(extrasBundle);
                		contentIntent = PendingIntent.getActivity(ctxt, planoAcaoId, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                		
                	} catch (Exception e) {
                    } finally {
                    	try {
                    		Util.notify(ctxt, 0, extrasBundle, contentIntent, true, false, false, true, planoAcaoId);
                    	} catch (Exception e) {
                    	}
                    }
        		}
            	else if(type.equals("alerta")){
                    // Alerts skip the plan sync and the try/finally, so an exception from notify
                    // here leaves the method before the final wake-lock release.
                    Bundle extrasBundle = new Bundle();
                    extrasBundle.putString("title", "Novo alerta");
                    extrasBundle.putString("body", msg);
                    
                    Intent openAptIntent = new Intent(ctxt, ActAlertas.class);
                    //open ActAlertas
                    openAptIntent.putExtras(extrasBundle);
                    // Unlike the plan branches, this intent has no FLAG_ACTIVITY_CLEAR_TOP.
                    PendingIntent contentIntent = PendingIntent.getActivity(ctxt, 20, openAptIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    
                    int firstNotificationId = 20;
                    boolean shouldDeleteActualNotifications = true;
                    boolean shouldOpenDefaultApp = false;
                    boolean shouldCancelNotification = false;
				    Util.notify(ctxt, 0, extrasBundle, contentIntent, shouldDeleteActualNotifications, 
				    		shouldOpenDefaultApp, shouldCancelNotification, true, firstNotificationId);

            	}
            	else{

		            // Any type not matched above lands here and is handled as a chat message. If
		            // the PowerManager lookup throws, isScreenOn stays false and the notification
		            // is still posted.
		            boolean isScreenOn = false;
		            try{
		                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		                isScreenOn = powerManager.isScreenOn();
		            } catch (Exception ex){
		            	Util.treatException(ex, ctxt);
		            }
		            
		            // -4 is the chat item of the sliding menu
		            if(!isScreenOn || Util.mID_SLIDING_MENU_ITEM_SELECTED!=-4){
		                // The notification is suppressed only when the screen is on and the chat
		                // item is selected. With the screen off, it posts whatever item is
		                // selected.
		                Bundle extrasBundle = new Bundle();
		                extrasBundle.putString("title", "Mensagem no chat");
		                extrasBundle.putString("body", msg);
		                
		                Intent openAptIntent = new Intent(ctxt, ActChat.class);
		                //open ActChat
		                openAptIntent.putExtras(extrasBundle);
		                // Request code 30 matches the firstNotificationId below, as in the alert
		                // branch with 20.
		                PendingIntent contentIntent = PendingIntent.getActivity(ctxt, 30, openAptIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		                
	                	int firstNotificationId = 30;
	                	boolean shouldDeleteActualNotifications = true;
	                	boolean shouldOpenDefaultApp = false;
	                	boolean shouldCancelNotification = false;
					    Util.notify(ctxt, 0, extrasBundle, contentIntent, shouldDeleteActualNotifications, 
					    		shouldOpenDefaultApp, shouldCancelNotification, true, firstNotificationId);
		            }
                }
            }
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmMyBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        // Used only for the send-error and deleted message types, which carry no user check or
        // type.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0 mean an existing matching PendingIntent is reused unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, GcmActivity.class), 0);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
        		
        mBuilder.setContentTitle("GCM Notification")
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(msg))
        .setContentText(msg);
		
        // The large icon comes from the company drawable loaded by ConfigEmpresaResources and is
        // set only when the conversion returns a bitmap.
        Bitmap bitmapIcon = Util.drawableToBitmap(ConfigEmpresaResources.EMPSA_APP_LNG_DRAWABLE_instance(this));
        
		if(bitmapIcon!=null){
			mBuilder.setLargeIcon(bitmapIcon);
		}

        mBuilder.setContentIntent(contentIntent);
        // Posting under the fixed NOTIFICATION_ID replaces any notification this method posted
        // earlier rather than adding another.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
