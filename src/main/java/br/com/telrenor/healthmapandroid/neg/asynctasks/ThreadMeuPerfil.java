/*
 * Runs the register, login, unlock and logout steps of the profile screen on a background looper
 * thread. run() prepares a looper and creates a WorkerHandler, and getHandlerToMsgQueue makes
 * callers wait until that handler exists. For each message posted to it, WorkerHandler calls the
 * static doStep, which reads inputs from the message's bundle or obj. doStep validates the input,
 * updates the local user, or calls the server, and writes a result string and reply code into a
 * second message. That reply goes to the posting instance's replyHandler, or to the static handler
 * once the instance has been collected.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ThreadMeuPerfil extends Thread {

	/**
	 * Codes 1–4 are the registration steps and 11–13 the login-side steps. The reply's what echoes
	 * the step code unless doStep changes it.
	 */
	public static final int STEP_R1_VALIDATE_FIELDS = 1;
	public static final int STEP_R2_VALIDATE_KEY = 2;
	public static final int STEP_R3_CHECK_VALIDATE_KEY = 3;
	public static final int STEP_R4_SYNC_USER = 4;
	
	public static final int STEP_L1_VALIDATE_FIELDS = 11;
	public static final int STEP_L2_DESBLOQUEAR = 12;
	public static final int STEP_L3_DESCONECTAR = 13;
	
	/**
	 * Static and shared with the static doStep, so the newest instance's application context serves
	 * every request. Each instance replies to its own replyHandler.
	 */
	private static Context context;
	/**
	 * The static handler is overwritten by every new instance. It serves only as a fallback when
	 * an instance's weak reference is cleared.
	 */
	private static Handler handler;
	private final Handler replyHandler;
	private Handler workerHandler;
	private volatile boolean lHandlerReady;
	
	public ThreadMeuPerfil(Handler pHandler, Context pContext) {
		
		ThreadMeuPerfil.handler = pHandler;
		this.replyHandler = pHandler;
		// Only the application context is kept, so the static field never holds an Activity.
		ThreadMeuPerfil.context = pContext.getApplicationContext();
		this.lHandlerReady = false;
	}

	public Handler getHandlerToMsgQueue() {

		// Retries every 200 ms until run() has built workerHandler. It only becomes ready after
		// start(). An interrupt is printed and the wait continues.
		if(lHandlerReady == false){
			Log.d("getHandlerToMsgQueue", "not ready!");
			try {
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return getHandlerToMsgQueue();
		} else {
			Log.d("getHandlerToMsgQueue", "READY!");
			return workerHandler;
		}
	}

	@Override
	public void run() {
		// The looper must be prepared before WorkerHandler is created so that the handler attaches
		// to this thread.
		Looper.prepare();
		workerHandler = new WorkerHandler(this);
		if (workerHandler != null)
			lHandlerReady = true;
		Looper.loop();
	}
	
	public static void doStep(Message pMsg, Message pMsgReturn){
		
		// Default reply code is the request's own what. R2 and R4 failures overwrite it with 1,
		// and unknown steps with 0.
		int lReturn = pMsg.what;
		
		String lUserEmail = null;
		String lUserLogin = null;
		String lUserPass = null;
		
		switch (pMsg.what) {
		
		/*REGISTRO*/
		
			/**
			 * VALIDA OS CAMPOS!
			 */
		case STEP_R1_VALIDATE_FIELDS:
			
			/**
			 * RECUPERA OS ATRIBUTOS PASSADOS NA THREAD
			 */
			boolean result = true;
			try 
			{
				Bundle bundle = pMsg.getData();
				// A missing bundle leaves all three fields null, and they are passed on as null to
				// the field check.
				if(bundle != null) {
					lUserEmail = bundle.getString("userEmail");
					lUserLogin = bundle.getString("userLogin");
					lUserPass = bundle.getString("userPass");
				}
	
			}catch(Exception e) 
			{
				Util.treatException(e, context);
				result = false;
			}
			
			
			if(!result){
				
				pMsgReturn.obj = context.getString(R.string.error_msg);
				
			} else {
				// The reply obj is whatever verifyUserFieldsToRegister returns; this step does not
				// interpret it.
				pMsgReturn.obj = User.verifyUserFieldsToRegister(context, lUserEmail, lUserLogin, lUserPass);
			}
			
			break;

			/**
			 * INSTANCIA O USUARIO E ENVIA DE EMAIL PARA O USUARIO!
			 */
		case STEP_R2_VALIDATE_KEY:
			
			result = true;
			try 
			{
				Bundle bundle = pMsg.getData();
				if(bundle != null) {
					lUserEmail = bundle.getString("userEmail");
					lUserLogin = bundle.getString("userLogin");
					lUserPass = bundle.getString("userPass");
				}
			}catch(Exception e) 
			{
				Util.treatException(e, context);
				result = false;
			}

			
			User user = new User();
			String uuid = null;
			String vl_key_encoded = null;
			
			try{
				/*
				 * gera a chave de validação a partir de um UUID aleatório
				 */
				uuid = Util.verifyNull(UUID.randomUUID());
			}catch(Exception e){
				result = false;
			}
			
			if((result && uuid == null) || uuid.length() == 0){
				result = false;
			}
			
			if(result) {
				// Only the first six characters are kept and upper-cased: "abcdef12" becomes
				// "ABCDEF". The stored copy is the Util.addCrypt form, and the plain form is
				// emailed at the send step.
				if(uuid.length() > 6){
					uuid = uuid.substring(0, 6);
				}
				
				uuid = uuid.toUpperCase();
				vl_key_encoded = Util.addCrypt(uuid);
				
				if(uuid.length() > 0) {
					result = true;
				} else {
					result = false;
				}
			}
			
			if(result) {
					
				user.setDS_USER_EMAIL(lUserEmail);
				user.setDS_USER(lUserLogin);
				// The password is stored only in its Util.addCrypt form.
				user.setDS_USER_PASS(Util.addCrypt(lUserPass));
				user.setDS_USER_VLKEY(vl_key_encoded);
				
				user.setTP_USER("C");
				
				// addUnique returning non-null counts as a successful save.
				if(user.addUnique(context, false, "") != null){
					result = true;
				} else {
					result = false;
				}
			}
			
			// The email is sent only when the user was saved and has a non-empty stored key.
			if((result) &&
					(Util.verifyNull(user.getDS_USER_VLKEY()).length() > 0)) {
				
				/**
				 * ENVIA UMA CHAVE PARA O USUARIO VALIDAR DEPOIS!
				 */
				result = user.sendRegistrationEmail(lUserEmail, uuid);
				
			} else {
				result = false;
				
			}
			
			if(result){
				pMsgReturn.obj = "true";
			} else {
				pMsgReturn.obj = "false";
				// On failure the reply is what=1 with obj "false". On success what stays 2 with
				// obj "true".
				lReturn = 1;
			}
			
			break;
			
			/**
			 * VERIFICA A CHAVE DE REGISTRO!
			 */
		case STEP_R3_CHECK_VALIDATE_KEY:
			
			try{
				
				//RECUPERA O USUARIO E COMPARA AS CHAVES...
				String lVlKey = Util.verifyNull(User.getUser(context, "AC").getDS_USER_VLKEY()).trim();
				lVlKey = Util.removeCrypt(lVlKey.toUpperCase());
				
				if(lVlKey.length() > 0 &&
						lVlKey.equalsIgnoreCase(Util.verifyNull(pMsg.obj))){
					pMsgReturn.obj = "true";
				}else{
					pMsgReturn.obj = "false";
				}
			}catch(Exception e){
				// Any exception, including a missing user or a key that cannot be decoded, is
				// answered as "false".
				pMsgReturn.obj = "false";
			}
			
			break;
			
			/**
			 * ENVIA OS DADOS PARA O SERVIDOR PARA SER FEITA A SINCRONIZAÇÃO!
			 */
		case STEP_R4_SYNC_USER:
			
			// Without a connection, only the no-connection message is returned, and what stays 4.
			if(Util.isConnected(context)){
				
				/**
				 * RECUPERA OS ATRIBUTOS PASSADOS NA THREAD
				 */
				try 
				{
					Bundle bundle = pMsg.getData();
					if(bundle != null) {
						lUserEmail = bundle.getString("userEmail");
						lUserLogin = bundle.getString("userLogin");
						lUserPass = bundle.getString("userPass");
					}

				}catch(Exception e) 
				{
					Util.treatException(e, context);
					lUserEmail = null;
					lUserLogin = null;
					lUserPass = null;
				}
				
				pMsgReturn.obj = User.sendUser(context, lUserEmail, lUserLogin, lUserPass);
				
				StringBuilder sb = new StringBuilder();
				// The raw sendUser reply stays in obj while extractResultFromJson copies its
				// payload into sb, which is parsed next.
				result = Util.extractResultFromJson(sb, Util.verifyNull(pMsgReturn.obj));
				
				Bundle bundleReturn = null;
				String lUserUnique = null;
				
				if(result){
					try
					{
						JsonParser parser = new JsonParser();   
						JsonObject yaResponseObject = parser.parse(Util.removeAspasDasExtremidades(Util.verifyNull(sb.toString()))).getAsJsonObject();

						// toString() of a JSON string keeps its quotes, so they are stripped:
						// "\"abc\"" becomes abc. A missing key throws, and the catch fails the
						// step.
						lUserUnique = yaResponseObject.get("userUniqueId").toString().replaceAll("\"", "").trim();
						String lUserLoginAux = yaResponseObject.get("userLogin").toString().replaceAll("\"", "").trim();
						String lUserEmailAux = yaResponseObject.get("userEmail").toString().replaceAll("\"", "").trim();
						
						bundleReturn = new Bundle();
						bundleReturn.putString("userEmail", lUserEmailAux);
						bundleReturn.putString("userLogin", lUserLoginAux);
					}catch(Exception e) 
					{
						Util.treatException(e, context);
						result = false;
						
						bundleReturn = null;
					}
				}
				
				if(result) {
					
					/**
					 * SE A SINCRONIZAÇÃO TIVER TERMINADO JUSTAMENTE ONDE O ID DO USUARIO FOI GERADO!
					 * O SISTEMA DEVE ATUALIZAR O USUARIO!
					 */
					user = User.getUser(context, "AC");
					
					// The local "AC" user gets the server-issued id and is marked unlocked before
					// it is saved again.
					user.setCD_WUUID(lUserUnique);
					user.setID_USER_LOCKD("N");
					user.setTP_USER("C");
					
					if(user.addUnique(context, false, "AC") != null){
						result = true;
					} else {
						result = false;
					}
				}
				
				if(!result) {
						lReturn = 1;
						
						// On failure what becomes 1. obj carries the extracted server text, or the
						// generic error string when none was extracted.
						if(sb.length() == 0 ) {
							pMsgReturn.obj = context.getString(R.string.error_msg);
						} else {
							pMsgReturn.obj = sb.toString();
						}
				} else {
					
					// On success the bundle holds the server's email and login, and obj is "true".
					pMsgReturn.setData(bundleReturn);
					pMsgReturn.obj = "true";
				}
				
			} else {
				pMsgReturn.obj = context.getString(R.string.Sem_conexao_com_internet);
			}
			
			
			break;
			
		/*LOGIN*/	
			
		case STEP_L1_VALIDATE_FIELDS:
			
			result = true;
			String lReturnedUserEmail = null;	
			String lReturnedUserLogin = null;
			String lReturnedUserUnique = null;
			String lReturnedUserPass = null;
			
			/**
			 * RECUPERA OS ATRIBUTOS PASSADOS NA THREAD
			 */
			try 
			{
				Bundle bundle = pMsg.getData();
				if(bundle != null) {
					lUserLogin = bundle.getString("userLogin");
					// The password is encrypted with Util.addCrypt before verification and is
					// compared in that form.
					lUserPass = Util.addCrypt(bundle.getString("userPass"));
				}
			}catch(Exception e) 
			{
				Util.treatException(e, context);
				result = false;
			}
			
			if(!result){
				pMsgReturn.obj = context.getString(R.string.error_msg);
				
			} else {
				
				// The raw verifyUserFieldsToLogin result stays in obj unless a later step replaces
				// it with the error string. A successful login therefore returns the raw server
				// reply, and what stays 11.
				pMsgReturn.obj = User.verifyUserFieldsToLogin(context, lUserLogin, lUserPass);
			}
			
			if(result) {
				
				StringBuilder sb = new StringBuilder();
				result = Util.extractResultFromJson(sb, Util.verifyNull(pMsgReturn.obj));
				
				if(result){
					try
					{
						JsonParser parser = new JsonParser();   
						JsonObject yaResponseObject = parser.parse(Util.removeAspasDasExtremidades(Util.verifyNull(sb.toString()))).getAsJsonObject();

						lReturnedUserUnique = yaResponseObject.get("userUniqueId").toString().replaceAll("\"", "").trim();
						lReturnedUserLogin = yaResponseObject.get("userLogin").toString().replaceAll("\"", "").trim();
						lReturnedUserEmail = yaResponseObject.get("userEmail").toString().replaceAll("\"", "").trim();
						lReturnedUserPass = yaResponseObject.get("userPass").toString().replaceAll("\"", "").trim();
						
					}catch(Exception e) 
					{
						Util.treatException(e, context);
						result = false;
					}
				}
			}
			
			if(result) {
				
				
				// The server reply is saved locally only when userUniqueId passes Util.verifyUUID;
				// otherwise obj becomes the error string.
				if(Util.verifyUUID(Util.verifyNull(lReturnedUserUnique))){

					/**
					 * GRAVA LOCALMENTE O USUARIO RETORNADO PELO SERVIDOR
					 */
					user = new User();
					
					user.setCD_WUUID(lReturnedUserUnique);
					user.setDS_USER_PASS(lReturnedUserPass);
					user.setDS_USER_EMAIL(lReturnedUserEmail);
					user.setDS_USER(lReturnedUserLogin);
					
					user.setID_USER_LOCKD("N");
					user.setTP_USER("C");
					
					// Unlike registration, this save passes true and an empty tag to addUnique.
					if(user.addUnique(context, true, "") != null){
						result = true;
					} else {
						result = false;
					}
					
					if(!result) {
							
							pMsgReturn.obj = context.getString(R.string.error_msg);
					}
					
				} else {
					pMsgReturn.obj = context.getString(R.string.error_msg);
				}
				
			}
			
			break;
		
		case STEP_L2_DESBLOQUEAR:
			
			result = true;
			String lPassCrypt = null;
			
			try{
				
				lPassCrypt = Util.verifyNull(pMsg.obj);
			}catch(Exception e) 
			{
				Util.treatException(e, context);
				result = false;
			}
				
			// A wrong password answers "pass" and skips the login. Otherwise obj is whatever
			// User.doLogin returns.
			if(result && !User.isPasswordCorrect(context, lPassCrypt)){
				
				result = false;
				pMsgReturn.obj = "pass";
			}
			
			if(result){
				pMsgReturn.obj = User.doLogin(context);
			}
			
			break;
			
		case STEP_L3_DESCONECTAR:
			
			result = true;
			lPassCrypt = null;
			
			try{
				
				lPassCrypt = Util.verifyNull(pMsg.obj);
			}catch(Exception e) 
			{
				Util.treatException(e, context);
				result = false;
			}
				
			// Same password gate as the unlock step: "pass" on mismatch, otherwise the result of
			// User.doLogout.
			if(result && !User.isPasswordCorrect(context, lPassCrypt)){
				
				result = false;
				pMsgReturn.obj = "pass";
			}
			
			if(result){
				pMsgReturn.obj = User.doLogout(context);
			}
			
			break;
			
		default:
			lReturn = 0;
			break;
		}
		
		// Set last, so every branch's code changes take effect here.
		pMsgReturn.what = lReturn;
	}
	
	
	private static class WorkerHandler extends Handler{
		
		/**
		 * Weak reference, so the handler does not keep the thread object reachable. A cleared
		 * reference falls back to the static handler.
		 */
		private final WeakReference<ThreadMeuPerfil> threadMeuPerfil;
		
		public WorkerHandler(ThreadMeuPerfil threadMeuPerfil) {
			this.threadMeuPerfil = new WeakReference<ThreadMeuPerfil>(threadMeuPerfil);
		}
		
		@Override
		public void handleMessage(Message msg) {
		    // This is where we do the actual work, and it happens on a background  
		    // thread.
			
			try{
				// The reply is obtained from this handler's pool. Handler.sendMessage re-targets
				// it to whichever handler sends it.
				Message msgReturn = obtainMessage();
				
				// Do work.
				ThreadMeuPerfil.doStep(msg, msgReturn);
				
				// Each instance's replies go to the handler it was built with, even when a newer
				// instance has replaced the static handler.
				ThreadMeuPerfil lThread = threadMeuPerfil.get();
				(lThread != null ? lThread.replyHandler : handler).sendMessage(msgReturn);
			
			}catch(Exception e) {
		        
				// An exception in doStep or in sending is logged, and no reply reaches the screen.
				Util.treatException(e, "<<innerClass>>RegisterHandler", "handleMessage", "Class: ACTUserRegister");
			}
		}
	}

}
