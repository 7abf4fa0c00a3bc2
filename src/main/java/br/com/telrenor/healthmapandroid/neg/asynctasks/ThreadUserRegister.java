/*
 * Runs a background thread with its own Looper that takes step-coded messages from a caller and
 * replies on the caller's handler. Each step does registration, login, unlock, logout, profile
 * download or company-token work, which can block, off the caller's thread. The caller constructs
 * the thread, calls start(), then gets the worker handler from getHandlerToMsgQueue() and posts
 * messages to it. WorkerHandler passes each message to doStep, which fills a reply's what and obj;
 * the reply goes to the handler given to the constructor. The context and reply handler are
 * static, so the most recent constructor call sets them for every instance.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.MultiEmpsa;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ThreadUserRegister extends Thread {
	/**
	 * These are the Message.what codes that doStep dispatches on; a code matching no case comes
	 * back with what set to 0.
	 */
	public static final int STEP_R1_VALIDATE_FIELDS = 1;
	public static final int STEP_R2_VALIDATE_KEY = 2;
	public static final int STEP_R3_CHECK_VALIDATE_KEY = 3;
	public static final int STEP_R4_SYNC_USER = 4;
	public static final int STEP_L1_VALIDATE_FIELDS = 11;
	public static final int STEP_L2_DESBLOQUEAR = 12;
	public static final int STEP_L3_DESCONECTAR = 13;
	public static final int STEP_L4_BAIXANDO_PERFIL_USUARIO= 14;
	public static final int STEP_U1_VALIDATE_FIELDS = 16;
	public static final int STEP_G1_BAIXANDO_PERFIL_GESTOR = 15;
	
	/**
	 * Static because doStep is static and reads it; every step uses it for resources, storage and
	 * connectivity.
	 */
	private static Context		context;
	/**
	 * Volatile because run() writes it on the worker thread while getHandlerToMsgQueue() reads it
	 * on the caller's thread.
	 */
	private volatile boolean 	lHandlerReady;
	private Handler 	workerHandler;
	/**
	 * Every reply message is sent here, whichever instance handled the request.
	 */
	private static Handler 	handler;
	
	public ThreadUserRegister(Handler pHandler, Context pContext) {
		ThreadUserRegister.handler = pHandler;
		ThreadUserRegister.context = pContext;
		this.lHandlerReady = false;
	}
	
	/**
	 * Polls every 200 ms by recursing until run() has created the worker handler, blocking the
	 * caller meanwhile. start() must be called first, or the flag never becomes true and polling
	 * never ends.
	 */
	public Handler getHandlerToMsgQueue() {
		Handler lReturn = null;
		
		if (!this.lHandlerReady) {
			Log.d("getHandlerToMsgQueue", "not ready!");
			try {
				// sleep is the static Thread.sleep, so it pauses the calling thread, not this
				// worker.
				this.sleep(200);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Retries even after an interruption, so an interrupt does not end the wait.
			lReturn = this.getHandlerToMsgQueue();
		}
		else {
			Log.d("getHandlerToMsgQueue", "READY!");
			lReturn = this.workerHandler;
		}
		
		return lReturn;
	}
	
	public void run() {
		// Looper.prepare() must run before the Handler is built, so that the handler binds to this
		// thread's queue and its messages run here.
		Looper.prepare();
		this.workerHandler = new WorkerHandler(this);		
		// The flag is set only after workerHandler is assigned; the volatile write makes that
		// assignment visible to the thread that reads the flag.
		if (this.workerHandler!=null) 
			this.lHandlerReady = true;
		// Blocks here, dispatching queued messages to WorkerHandler until the looper is quit.
		Looper.loop();
	}

	/**
	 * Static nested class, and it holds the thread only through a WeakReference, so the handler
	 * keeps no strong link to the thread object.
	 */
	private static class WorkerHandler extends Handler {
		private final WeakReference<ThreadUserRegister> threadUserRegister; 
		
		public WorkerHandler(ThreadUserRegister pathreadUserRegister) {
			this.threadUserRegister = new WeakReference<ThreadUserRegister>(pathreadUserRegister);
		}
		
		public void handleMessage(Message msg)    {
			try {
				// The reply message gets what and obj from doStep; sending it through the static
				// handler makes that handler its target.
				Message msgReturn = this.obtainMessage();
				doStep(msg, msgReturn);
				handler.sendMessage(msgReturn);
			}
			catch (Exception e) {
				// If a step throws, the exception is only logged and no reply is sent, so the
				// caller gets no answer for that request.
				Util.treatException(e, "<<innerClass>>RegisterHandler", "handleMessage", "Class: ACTUserRegister");
			}
		}
	}
	
	/**
	 * By default the reply's what repeats the request code; failed registration steps reset it to
	 * STEP_R1_VALIDATE_FIELDS, and unknown codes set it to 0. obj carries the step's result text
	 * or object.
	 */
	public static void doStep(Message pMsg, Message pMsgReturn) {
		int  		lReturn  				= pMsg.what;
		Bundle 		lBundle  				= null;
		String   	lUserEmail 				= null;
		String   	lUserLogin 				= null;
		String   	lUserPass  				= null;
		String   	lUserTpPssoa  			= null;
		User 		lUser 					= null;
		String 		lValidKey 				= null;
		String 		lValidKeyCrypt 			= null;
		// Holds whether the steps so far succeeded; once it is false, the later parts of the step
		// are skipped.
		boolean		lStep				 	= true;
		
		switch (pMsg.what) {
			// If getData() throws, the reply is the generic error text. A null bundle passes null
			// fields on to the validator.
			case STEP_R1_VALIDATE_FIELDS:
				try {
					lBundle = pMsg.getData();
					if (lBundle!=null) {
						lUserEmail     	= lBundle.getString("userEmail");
						lUserLogin   	= lBundle.getString("userLogin");
						lUserPass     	= lBundle.getString("userPass");
					}
				}
				catch (Exception e) {
					Util.treatException(e, context);
					lUserEmail  	= null;
					lUserLogin  	= null;
					lUserPass   	= null;
					lStep           = false;
				}
				if (!lStep) {
					pMsgReturn.obj = context.getString(R.string.error_msg) ;
				}
				else {
					pMsgReturn.obj = User.verifyUserFieldsToRegister(context, lUserEmail, lUserLogin, lUserPass);
				}
				break;
			// Stores the new user locally under "AC" with an encrypted password and key, then
			// e-mails the plain key.
			case STEP_R2_VALIDATE_KEY:
				try {
					lBundle = pMsg.getData();
					if (lBundle!=null) {
						lUserEmail     	= lBundle.getString("userEmail");
						lUserLogin   	= lBundle.getString("userLogin");
						lUserPass     	= lBundle.getString("userPass");
						lUserTpPssoa 	= lBundle.getString("userTpPssoa");
					}
				}
				catch (Exception e) {
					Util.treatException(e, context);
					lUserEmail  	= null;
					lUserLogin  	= null;
					lUserPass   	= null;
					lStep           = false;
				}
				
				lUser     		= new User();
				try {
					// A random UUID in text form is 36 characters, for example "3f2a9c1e-...".
					lValidKey   	= UUID.randomUUID().toString();
					lValidKey 		= Util.verifyNull(lValidKey);
				}
				catch (Exception e) {
					lStep = false;
					lValidKey 		= null;
				}
				
				if (lStep && lValidKey==null || lValidKey.length()==0) {
					lStep = false;
				}

				if (lStep) {
					// The confirmation key sent by e-mail is the first 6 characters of the UUID
					if (lValidKey.length()>6) {
						lValidKey = lValidKey.substring(0, 6);
					}
					// For example, "3f2a9c" becomes "3F2A9C"; the upper-case form is both e-mailed
					// and encrypted.
					lValidKey 		= lValidKey.toUpperCase();
					// Only the encrypted key is stored; STEP_R3 decrypts it again to compare it
					// with what the user types.
					lValidKeyCrypt 	= Util.addCrypt(lValidKey);
					
					if (lValidKey.length()<=0) lStep = false; 
					
					if (lStep) {
						lUser.setDS_USER_EMAIL(lUserEmail);
						lUser.setDS_USER(lUserLogin);
						lUser.setDS_USER_PASS(Util.addCrypt(lUserPass)); 
						lUser.setDS_USER_VLKEY(lValidKeyCrypt);
						lUser.setTP_USER(lUserTpPssoa);
						
						// addUnique returning null is taken as a storage failure.
						if (null==lUser.addUnique(context,"AC")) lStep = false;
					}
				}

				// The e-mail is sent only if the stored user actually has a non-empty key.
				if (lStep && Util.verifyNull(lUser.getDS_USER_VLKEY()).length()>0) {
					lStep = lUser.sendRegistrationEmail(lUserEmail, lValidKey);
				}
				else {
					lStep = false;
				}
				
				if (lStep) {
					pMsgReturn.obj = "true";
				}
				else {
					// Failure sends what back as STEP_R1_VALIDATE_FIELDS with "false", pointing
					// the caller back to the field-entry stage.
					lReturn = STEP_R1_VALIDATE_FIELDS;
					pMsgReturn.obj = "false";
				}
				break;
			// Compares the decrypted stored key with pMsg.obj, ignoring case. Any exception, such
			// as no stored user, gives "false".
			case STEP_R3_CHECK_VALIDATE_KEY:
				try {
					lUser 		= User.getUser(context,"AC");
					String lTmp = Util.verifyNull(lUser.getDS_USER_VLKEY()).trim();
					lTmp 		= Util.removeCrypt(lTmp.toUpperCase()); 

					if (lTmp.length()>0 
							&& lTmp.equalsIgnoreCase(Util.verifyNull(pMsg.obj))
					   ) {
						pMsgReturn.obj   = "true";
					}
					else {
						pMsgReturn.obj   = "false";
					}
				}
				catch (Exception e) {
					pMsgReturn.obj   = "false";
				}
				break;
			// Needs a connection; without one, what stays STEP_R4_SYNC_USER and obj holds the
			// no-connection message.
			case STEP_R4_SYNC_USER:
				if (Util.isConnected(context)) {
					try {
						lBundle = pMsg.getData();
						if (lBundle!=null) {
							lUserEmail     	= lBundle.getString("userEmail");
							lUserLogin   	= lBundle.getString("userLogin");
							lUserPass     	= lBundle.getString("userPass");
						}
					}
					catch (Exception e) {
						Util.treatException(e, context);
						lUserEmail  	= null;
						lUserLogin  	= null;
						lUserPass   	= null;
						lStep           = false;
					}

					pMsgReturn.obj   = User.sendUser(context, lUserEmail, lUserLogin, lUserPass);

					StringBuilder lResultadoRemoto = new StringBuilder();
					// On success, lResultadoRemoto receives the extracted result text, which is
					// then parsed as a JSON object.
					lStep = Util.extractResultFromJson(lResultadoRemoto, Util.verifyNull(pMsgReturn.obj));
					Bundle  lBundleResult   = null; 

					if (lStep) {
						String lUserUnique = null;

						try {
							JsonParser   lParser = new JsonParser();
							JsonObject lPerfil = lParser.parse(Util.removeAspasDasExtremidades(Util.verifyNull(lResultadoRemoto.toString()))).getAsJsonObject();

							// JsonElement.toString() keeps the JSON quotes, so "\"abc\"" becomes
							// abc. A missing key makes get() return null, and the exception marks
							// the step failed.
							lUserUnique  	= lPerfil.get("userUniqueId").toString().replaceAll("\"", "").trim();
							lUserLogin 		= lPerfil.get("userLogin").toString().replaceAll("\"", "").trim();
							lUserEmail 		= lPerfil.get("userEmail").toString().replaceAll("\"", "").trim();

							lBundleResult = new Bundle();
							lBundleResult.putString("userEmail", lUserEmail);
							lBundleResult.putString("userLogin", lUserLogin);
						}
						catch (Exception e) {
							Util.treatException(e, context);
							lUserUnique = null;
							lStep        = false;
							lBundleResult    = null;
						}

						if (lStep) {
							lUser = User.getUser(context,"AC");
							// Marks the stored record with the server id and the lock flag "N"
							// before saving it again.
							lUser.setCD_WUUID(lUserUnique);
							lUser.setID_USER_LOCKD("N");
							lUser = lUser.addUnique(context,"AC");
							if (lUser==null) lStep = false;
						}
					}

					if (!lStep) {
						lReturn   = STEP_R1_VALIDATE_FIELDS;
						// On failure, obj holds the server's result text, or the generic error if
						// none was extracted.
						if (lResultadoRemoto.length()==0) {
							pMsgReturn.obj = context.getString(R.string.error_msg) ;
						}
						else {
							pMsgReturn.obj   = lResultadoRemoto.toString();
						}
					}
					else {
						// On success, the reply data holds the e-mail and login as the server
						// returned them.
						pMsgReturn.setData(lBundleResult);
						pMsgReturn.obj   = "true";
					}
				}
				else {
					pMsgReturn.obj   = context.getString(R.string.Sem_conexao_com_internet);
				}
				break;
			case STEP_L1_VALIDATE_FIELDS:
				String lUserUnique			= null;
				String lReturnedUserTpUser 	= null;
				
				try {
					lBundle   		= pMsg.getData();
					if (lBundle!=null) {
						lUserLogin     	= lBundle.getString("userLogin");
						// The password is encrypted before it is checked, and it is stored in that
						// form below.
						lUserPass     	= Util.addCrypt(lBundle.getString("userPass")); 
					}
				}
				catch (Exception e) {
					Util.treatException(e, context);
					lUserLogin  	= null;
					lUserPass   	= null;
					lStep           = false;
				}
				
				if (!lStep) {
					pMsgReturn.obj   = context.getString(R.string.error_msg) ;
				}
				else {
					// On success this raw response stays in obj; it is only replaced on error.
					pMsgReturn.obj   = User.verifyUserFieldsToLogin(context, lUserLogin, lUserPass);
				}
				
				if (lStep) {
					StringBuilder lResultadoRemoto = new StringBuilder();
					lStep = Util.extractResultFromJson(lResultadoRemoto, Util.verifyNull(pMsgReturn.obj));

					if (lStep) {
						try {
							JsonParser   lParser = new JsonParser();
							JsonObject lPerfil = lParser.parse(Util.removeAspasDasExtremidades(Util.verifyNull(lResultadoRemoto.toString()))).getAsJsonObject();

							lUserUnique		   		= Util.verifyNull(lPerfil.get("UID")).replaceAll("\"", "").trim();
							lReturnedUserTpUser 	= Util.verifyNull(lPerfil.get("TP_PSSOA")).replaceAll("\"", "").trim();
							Util.verifyNull(lPerfil.get("ST_PSSOA_CAD")).replaceAll("\"", "").trim();
						}
						catch (Exception e) {
							Util.treatException(e, context);
							lUserUnique = null;
							lStep        = false;
						}
					}
				}
				
				if (lStep) {
					// A missing or empty UID fails the login with the generic error.
					if (lUserUnique==null || Util.verifyNull(lUserUnique).length()<=0) {
						lStep         = false;
						pMsgReturn.obj = context.getString(R.string.error_msg);
					}
					else {
						lUser   = User.getUser(context,"AC");
						
						// A stored user with a different server id is deleted first, so the device
						// keeps only the account that just logged in.
						if (lUser!=null 
								&& !Util.verifyNull(lUser.getCD_WUUID()).equals(Util.verifyNull(lUserUnique).trim())
						   ) {
							User.delete(context,"AC");
						}
						
						lUser   = new User();
						lUser.setCD_WUUID(lUserUnique);
						lUser.setDS_USER_PASS(lUserPass);
						lUser.setDS_USER_LOGIN(lUserLogin);
						lUser.setID_USER_LOCKD("N");
						lUser.setTP_USER(lReturnedUserTpUser);
						lUser = lUser.addUnique(context,"AC");
						if (lUser==null) {
							lStep  = false;
							pMsgReturn.obj = context.getString(R.string.error_msg);
						}
					}
				}
				break;
			// pMsg.obj carries the plain password. A wrong password returns "pass"; a right one
			// returns doLogin's result.
			case STEP_L2_DESBLOQUEAR:
				try {
					lUserPass  		= Util.verifyNull(pMsg.obj);
				}
				catch (Exception e) {
					Util.treatException(e, context);
					lUserPass    = null;
					lStep        = false;
				}
				
				if (lStep && !User.isPasswordCorrect(context,lUserPass)) {
					lStep      = false;
					pMsgReturn.obj    = "pass";
				}
				
				if (lStep) {
					pMsgReturn.obj = User.doLogin(context);
				}
				break;
			// Same password check as STEP_L2_DESBLOQUEAR, but a right password returns doLogout's
			// result.
			case STEP_L3_DESCONECTAR:
				try {
					lUserPass  		= Util.verifyNull(pMsg.obj);
				}
				catch (Exception e) {
					Util.treatException(e, context);
					lUserPass    = null;
					lStep        = false;
				}
				
				if (lStep && !User.isPasswordCorrect(context,lUserPass)) {
					lStep         = false;
					pMsgReturn.obj = "pass";
				}
				
				if (lStep) {
					pMsgReturn.obj = User.doLogout(context);
				}
				break;
			case STEP_L4_BAIXANDO_PERFIL_USUARIO:
				// lStep is still true here, so only a missing stored user leads to the error text.
				// The raw profile response is returned after it is applied.
				lUser = User.getUser(context,"AC");
				
				if (lStep && lUser!=null) { 
					pMsgReturn.obj		= User.downloadUserProfile(context, lUser.getCD_WUUID());
					User.doLoginFromJson(context, Util.verifyNull(pMsgReturn.obj), lUser);
				}
				else {
					pMsgReturn.obj = context.getString(R.string.error_msg) ;
				}
				break;
			case STEP_U1_VALIDATE_FIELDS:
				MultiEmpsa lUserMultiEmpsa = new MultiEmpsa();
				// pMsg.obj must be non-null; a null throws, and handleMessage then sends no reply.
				// The request's data bundle is echoed back.
				pMsgReturn.obj = lUserMultiEmpsa.syncHwValidateTokenEmpresa(context,pMsg.obj.toString());
				pMsgReturn.setData(pMsg.getData());
				break;
			case STEP_G1_BAIXANDO_PERFIL_GESTOR:
				// The "U" record is removed before the download. A stored "AC" user must exist for
				// its id to be read. obj keeps the raw response either way.
				User.delete(context,"U");
				pMsgReturn.obj     	= User.downloadGestorProfile(context, User.getUser(context,"AC").getCD_WUUID());
				StringBuilder lResultadoGestor   	= new StringBuilder();
				
				lStep = Util.extractResultFromJson(lResultadoGestor, Util.verifyNull(pMsgReturn.obj),true);
				if (lStep) {
					User.doLoginGestorFromJson(context, lResultadoGestor.toString());
				}
				break;
			default:
				lReturn = 0;
				break;
		}	
		// Set last, so every branch's choice of reply code takes effect.
		pMsgReturn.what     = lReturn;	
	}
}
