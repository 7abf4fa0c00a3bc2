/*
 * Holds one user's profile, contact, lock, sync and company fields, and links that record to local
 * storage and to a REST server. Instance methods pass the fields to DAOUser to read, insert,
 * update or reset the stored row. Static helpers build small Gson JSON bodies, POST them
 * synchronously through SynchronousHttpConnection to paths that HttpUtil.buildUrl resolves, and
 * return the server's raw reply or a localized message. The login path is verifyUserFieldsToLogin
 * then doLoginFromJson, which stores the user under the "AC" type and then resets campaigns, the
 * JWT and the permission table. Lock state is kept as "S" or "N" on the stored "AC" row.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOUser;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

public class User{

	/**
	 * Type codes passed to DAOUser as tpUser and stored in lTP_USER; the literal "AC" used in
	 * isPasswordCorrect and doLogout matches CLIENTE_GENERICO.
	 */
	public static final String CLIENTE = "C";
	public static final String CLIENTE_AUTOCUIDADO = "A";
	public static final String CLIENTE_GENERICO = "AC";
	public static final String GESTOR = "U";
	
    private int     	lCD_USER; 			
	private String  	lDS_USER;				 	
    private String  	lDS_USER_EMAIL;
    private String  	lDS_USER_LOGIN;
    /**
     * Identifier sent to the server as userUniqueId; isRegistered decides registration only from
     * Util.verifyUUID on this value.
     */
    private String  	lCD_WUUID;		 	
    /**
     * Read back through Util.removeCrypt in isPasswordCorrect, and filled from NM_PSSOA_SENHA in
     * doLoginFromJson.
     */
    private String  	lDS_USER_PASS;     
    private String  	lDS_USER_VLKEY;  	
    /**
     * isLocked treats "S" (any case) as locked; doLock and doUnlock write "S" and "N".
     */
    private String  	lID_USER_LOCKD;  	
    private String  	lNO_USER_TEL_RES;
    private String  	lNO_USER_TEL_COM;     
    private String  	lNO_USER_TEL_CEL;     
    private String  	lID_USER_SEXO;  	   
	private String  	lNO_USER_CPF;      
	/**
	 * Holds the value returned by Util.saveImage during login, which getProfileImage later loads
	 * from internal storage.
	 */
	private String  	lURL_IMG;
	private String  	lTP_USER;        
	private String  	lST_USER_CAD;      
	/**
	 * Text parsed by Util.geraCalendar in isLastSyncMoreThanOneMonth; an empty value counts as
	 * never synced.
	 */
	private String  	lDT_LAST_SYNC;      
	private String  	lDS_USER_REGID;
	private String      lDT_USER_NASCI;
	private String      lCONFIG_URL;
	private String      lCD_EMPSA_CLENT;
	private String      lID_EMPSA_TPCDS;
	private String      lDS_JWT;
    
	
	public String getDT_USER_NASCI() {
		return lDT_USER_NASCI;
	}
	public void setDT_USER_NASCI(String lDT_USER_NASCI) {
		this.lDT_USER_NASCI = lDT_USER_NASCI;
	}
	public String getDS_USER_REGID() {
		return lDS_USER_REGID;
	}
	public void setDS_USER_REGID(String lDS_USER_REGID) {
		this.lDS_USER_REGID = lDS_USER_REGID;
	}
	public String getDT_LAST_SYNC() {
		return lDT_LAST_SYNC;
	}
	public void setDT_LAST_SYNC(String lDT_LAST_SYNC) {
		this.lDT_LAST_SYNC = lDT_LAST_SYNC;
	}
	public String getDS_USER_LOGIN() {
		return lDS_USER_LOGIN;
	}
	public void setDS_USER_LOGIN(String lDS_USER_LOGIN) {
		this.lDS_USER_LOGIN = lDS_USER_LOGIN;
	}
	public String getST_USER_CAD() {
		return lST_USER_CAD;
	}
	public void setST_USER_CAD(String lST_USER_CAD) {
		this.lST_USER_CAD = lST_USER_CAD;
	}
	public String getTP_USER() {
		return lTP_USER;
	}
	public void setTP_USER(String lTP_USER) {
		this.lTP_USER = lTP_USER;
	}
	public String getlURL_IMG() {
		return lURL_IMG;
	}
	public void setlURL_IMG(String lURL_IMG) {
		this.lURL_IMG = lURL_IMG;
	}
	
	public String getNO_USER_TEL_RES() {
		return lNO_USER_TEL_RES;
	}
	public void setNO_USER_TEL_RES(String lNO_USER_TEL_RES) {
		this.lNO_USER_TEL_RES = lNO_USER_TEL_RES;
	}
	public String getNO_USER_TEL_COM() {
		return lNO_USER_TEL_COM;
	}
	public void setNO_USER_TEL_COM(String lNO_USER_TEL_COM) {
		this.lNO_USER_TEL_COM = lNO_USER_TEL_COM;
	}
	public String getNO_USER_TEL_CEL() {
		return lNO_USER_TEL_CEL;
	}
	public void setNO_USER_TEL_CEL(String lNO_USER_TEL_CEL) {
		this.lNO_USER_TEL_CEL = lNO_USER_TEL_CEL;
	}
	public String getID_USER_SEXO() {
		return lID_USER_SEXO;
	}
	public void setID_USER_SEXO(String lID_USER_SEXO) {
		this.lID_USER_SEXO = lID_USER_SEXO;
	}
	public String getNO_USER_CPF() {
		return lNO_USER_CPF;
	}
	public void setNO_USER_CPF(String lNO_USER_CPF) {
		this.lNO_USER_CPF = lNO_USER_CPF;
	}
	public String getID_USER_LOCKD() {
		return lID_USER_LOCKD;
	}
	public void setID_USER_LOCKD(String ID_USER_LOCKD) {
		this.lID_USER_LOCKD = ID_USER_LOCKD;
	}
	public String getDS_USER_VLKEY() {
		return lDS_USER_VLKEY;
	}
	public void setDS_USER_VLKEY(String DS_USER_VLKEY) {
		this.lDS_USER_VLKEY = DS_USER_VLKEY;
	}
	public String getCD_WUUID() {
		return lCD_WUUID;
	}
	public void setCD_WUUID(String CD_WUUID) {
		this.lCD_WUUID = CD_WUUID;
	}
	public int getCD_USER() {
		return lCD_USER;
	}
	public void setCD_USER(int CD_USER) {
		this.lCD_USER = CD_USER;
	}
	public String getDS_USER() { 
		return lDS_USER;
	}
	public void setDS_USER(String DS_USER) {
		this.lDS_USER = DS_USER;
	}
	public String getDS_USER_EMAIL() { // email do usuario
		return lDS_USER_EMAIL;
	}
	public void setDS_USER_EMAIL(String DS_USER_EMAIL) { // email do usuario
		this.lDS_USER_EMAIL = DS_USER_EMAIL;
	}
	public String getDS_USER_PASS() {
		return lDS_USER_PASS;
	}
	public void setDS_USER_PASS(String DS_USER_PASS) {
		this.lDS_USER_PASS = DS_USER_PASS;
	}
	/**
	 * Lowercase name, so it does not override Object.toString; string concatenation and logging of
	 * a User will not call it.
	 */
	public String tostring(){
		return lDS_USER;
	}
	
	/**
	 * Loads the stored user of the given type code through a new DAOUser each call; whether null
	 * comes back for a missing row depends on DAOUser.
	 */
	public static User getUser(Context context, String tpUser){
		User lUser = new DAOUser(context).getUser(tpUser);
		return lUser;
	}
	public String getlCONFIG_URL() {
		return lCONFIG_URL;
	}
	public void setlCONFIG_URL(String lCONFIG_URL) {
		this.lCONFIG_URL = lCONFIG_URL;
	}
	public String getCD_EMPSA_CLENT() {
		return lCD_EMPSA_CLENT;
	}
	public void setCD_EMPSA_CLENT(String lCD_EMPSA_CLENT) {
		this.lCD_EMPSA_CLENT = lCD_EMPSA_CLENT;
	}
	public String getID_EMPSA_TPCDS() {
		return lID_EMPSA_TPCDS;
	}
	public void setID_EMPSA_TPCDS(String lID_EMPSA_TPCDS) {
		this.lID_EMPSA_TPCDS = lID_EMPSA_TPCDS;
	}
	public String getDS_JWT() {
		return lDS_JWT;
	}
	public void setDS_JWT(String value) {
		this.lDS_JWT = value;
	}
	
	/**
	 * Any exception from Util.verifyUUID is logged and reported as not registered, so callers only
	 * ever see true or false.
	 */
	public boolean isRegistered(){
		boolean commit = false;
		try { 
			if(Util.verifyUUID(lCD_WUUID)){
				commit = true;
			}
			
		} catch (Exception e) {
			Log.e("User isRegistered()",e.getMessage());
			commit = false;
		}
		return commit;
	}

	/**
	 * The comparison ignores case, so "s" counts as locked too; any value other than "S" or "s"
	 * reads as unlocked.
	 */
	public boolean isLocked(){
		boolean commit = false;
		try { 
			if(Util.verifyNull(lID_USER_LOCKD).equalsIgnoreCase("S")){
				commit = true;
			}
			
		} catch (Exception e) {
			Log.e("User isLocked()",e.getMessage());
			commit = false;
		}
		return commit;
	}

	/**
	 * Returns true once the last sync is at least one calendar month before now; parse or other
	 * failures go to Util.treatException and yield false.
	 */
	public boolean isLastSyncMoreThanOneMonth(Context context) {
		boolean lRet = false;
		try {
			if(Util.verifyNull(getDT_LAST_SYNC()).isEmpty()) {
				lRet = false; // Se a dt estiver em branco, o usuario ainda nao se sincronizou, logo nao precisa sincronizar
			} else {
				Calendar cal = Calendar.getInstance();
				// Example: now is 15 March 10:00, so cal becomes 15 February 10:00; a last sync of
				// 10 February makes cal after it and returns true, while 20 February returns
				// false.
				cal.add(Calendar.MONTH, -1);
				Calendar calLastSync = Util.geraCalendar(getDT_LAST_SYNC());
				
				// Calendar.equals compares the exact instant plus calendar settings, so this
				// branch only matches to the millisecond; the after check below handles the
				// ordinary case.
				if(cal.equals(calLastSync)) {
					// A ultima sincronizacao foi ha exatamente um mes
					lRet = true; 
				} else {
					if(cal.after(calLastSync)) {
						// A ultima sincronizacao foi ha mais de um mes
						lRet = true;
					} else {
						// Em qualquer outro caso o usuario sincronizou recentemente
						lRet = false; 
					}
				}
			}
	    } catch (Exception e) {
	    	lRet = false;
	    	Util.treatException(e, context);
	    }
		return lRet;
	}
	
	/**
	 * Writes the fields to the row keyed by lCD_USER; lTP_USER, lST_USER_CAD, lDS_USER_LOGIN and
	 * lCONFIG_URL are not passed, so this call cannot change them.
	 */
	public boolean update(Context context) {
		DAOUser daoUser = new DAOUser(context);
		return daoUser.update(lCD_USER, lDS_USER_PASS, lDS_USER, lDS_USER_EMAIL, lCD_WUUID, lDS_USER_VLKEY, lID_USER_LOCKD, lNO_USER_TEL_RES,
				lNO_USER_TEL_COM, lNO_USER_TEL_CEL, lID_USER_SEXO, lNO_USER_CPF, lURL_IMG, lDT_LAST_SYNC, lDS_USER_REGID,lDT_USER_NASCI,
				lCD_EMPSA_CLENT, lID_EMPSA_TPCDS, lDS_JWT);
	}
	
	/**
	 * Same as the three-argument form with pAddExtraClasses set to false.
	 */
	public User addUnique(Context context, String tpUserUpdate) {
		return addUnique(context, false, tpUserUpdate);
	}
	
	/**
	 * Passes tpUserUpdate and every field except lCD_USER to DAOUser.addUnique, and returns the
	 * User that call returns; callers test that result for null to detect failure.
	 */
	public User addUnique(Context context, boolean pAddExtraClasses, String tpUserUpdate){
		boolean commit = true;

		if(commit){
			return new DAOUser(context).addUnique(
					tpUserUpdate,
					lDS_USER_PASS, 
					lDS_USER, 
					lDS_USER_EMAIL, 
					lCD_WUUID, 
					lDS_USER_VLKEY, 
					lID_USER_LOCKD, 
					lNO_USER_TEL_RES, 
					lNO_USER_TEL_COM, 
					lNO_USER_TEL_CEL, 
					lID_USER_SEXO, 
					lNO_USER_CPF,
					lURL_IMG,
					lTP_USER,
					lST_USER_CAD,
					lDS_USER_LOGIN,
					lDT_LAST_SYNC,
					lDS_USER_REGID,
					lDT_USER_NASCI,
					lCONFIG_URL,
					lCD_EMPSA_CLENT,
					lID_EMPSA_TPCDS,
					lDS_JWT);

		} 
		return null;
	}

	/**
	 * Delegates to DAOUser.resetGeral; doLogout falls back to delete when this returns false or
	 * throws.
	 */
	public boolean resetGeral(Context context){
		DAOUser daoUser = new DAOUser(context);
		return daoUser.resetGeral();
	}

	public boolean sendRegistrationEmail(String pEmail, String pValidKey){
		boolean commit = true;
		return commit;
	}
	
	public String getFooterLinks(String pUrl, boolean pShowFacebook){
		StringBuffer lMsg = new StringBuffer();
		return lMsg.toString();
	}
	
	/**
	 * A null bitmap returns the generic error message without any request; otherwise the bitmap is
	 * encoded with Util.getStringFromBitmap, passing 80, and sent by the String overload.
	 */
	public static String sendUserProfilePhoto(Context context, String userUniqueId, Bitmap bitmap){
		String result = null;
		if(bitmap == null){
			result = context.getString(R.string.error_msg);
		} else {
			String photoJsonString = Util.getStringFromBitmap(bitmap, 80);
			result = sendUserProfilePhoto(context,userUniqueId,photoJsonString);
		}
		return result;
	}

	/**
	 * Posts the encoded photo with the user's unique id to updateInfoCliente, the same path
	 * sendUserProfile uses.
	 */
	public static String sendUserProfilePhoto(Context context, String userUniqueId, String jsonPhoto){
		Log.i("Initializing sendUserProfilePhoto", "SynchronousHttpConnection starting...");
		String response = null;
		String data = null;

		try{
			Gson gson = new Gson();
			JsonObject jsObj = new JsonObject();
			jsObj.addProperty("aKEY", "<API_KEY>");
			jsObj.addProperty("userPhoto",jsonPhoto);
			jsObj.addProperty("userUniqueId", userUniqueId);
			data = gson.toJson(jsObj);

		} catch (Exception e){
			// If building the body fails, the post below still runs with data null, and any reply
			// it returns replaces this message.
			response = context.getString(R.string.error_msg);
		}
        
		SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

		try{
			HttpUtil httpUtil = new HttpUtil();
			response = httpConnection.post(
					httpUtil.buildUrl(context, "/rest/syncronize/updateInfoCliente/"),
					data);
		} catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();        
        } catch (Exception e) {
        	Util.treatException(e, context);
		}
		
		return response;
	}

	/**
	 * Posts the unique id and the CPF field to validaIdentCliente and returns the raw reply, or
	 * null after a caught transport error.
	 */
	public static String validateUserProfile(Context context, User user){
		Log.i("Initializing sendUserProfile", "SynchronousHttpConnection starting...");
		String response = null;
		String data = null;

		try{
			Gson gson = new Gson();
			JsonObject jsObj = new JsonObject();
			jsObj.addProperty("aKEY", "<API_KEY>");
			jsObj.addProperty("userUniqueId", user.getCD_WUUID());
			jsObj.addProperty("userIdent",user.getNO_USER_CPF());
			data = gson.toJson(jsObj);

		} catch (Exception e){
			response = context.getString(R.string.error_msg);
		}
        
		SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

		try{
			HttpUtil httpUtil = new HttpUtil();
			response = httpConnection.post(
					httpUtil.buildUrl(context, "/rest/syncronize/validaIdentCliente/"),
					data);
		} catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();        
        } catch (Exception e){
        	Util.treatException(e, context);
		}
		
		return response;
	}

	/**
	 * Sends the editable profile fields keyed by CD_WUUID; null getters are added as JSON nulls by
	 * Gson's addProperty.
	 */
	public static String sendUserProfile(Context context, User user){
		Log.i("Initializing sendUserProfile", "SynchronousHttpConnection starting...");
		String response = null;
		String data = null;

		try{
			Gson gson = new Gson();
			JsonObject jsObj = new JsonObject();
			jsObj.addProperty("aKEY", "<API_KEY>");
			jsObj.addProperty("userUniqueId", user.getCD_WUUID());
			jsObj.addProperty("userEmail", user.getDS_USER_EMAIL());
			jsObj.addProperty("userNome", user.getDS_USER());
			jsObj.addProperty("userCelular", user.getNO_USER_TEL_CEL());
			jsObj.addProperty("userComercial", user.getNO_USER_TEL_COM());
			jsObj.addProperty("userResidencial", user.getNO_USER_TEL_RES());
			jsObj.addProperty("userSexo", user.getID_USER_SEXO());
			jsObj.addProperty("userDataNascimento", user.getDT_USER_NASCI());
			jsObj.addProperty("userIdent", user.getNO_USER_CPF());
			data = gson.toJson(jsObj);

		} catch (Exception e){
			response = context.getString(R.string.error_msg);
		}
        
		SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

		try{
			HttpUtil httpUtil = new HttpUtil();
			response = httpConnection.post(
					httpUtil.buildUrl(context, "/rest/syncronize/updateInfoCliente/"),
					data);
		} catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();        
        } catch (Exception e){
        	Util.treatException(e, context);
		}
		
		return response;
	}
	
	/**
	 * An address rejected by Util.verifyEmailAddress returns the literal "invalid_email" and sends
	 * nothing; otherwise the trimmed password goes through Util.addCrypt before it is posted to
	 * the mapped path.
	 */
	public static String sendUser(Context context, String pUserEmail, String pUserLogin, String pUserPass){
		Log.i("Initializing sendUser", "SynchronousHttpConnection starting...");
		String response = null;
		String data = null;

		if(!Util.verifyEmailAddress(pUserEmail)){
			response = "invalid_email";
		} else {
			try{
				String encryptedPass = Util.addCrypt(Util.verifyNull(pUserPass).trim());
				Gson gson = new Gson();
				JsonObject jsObj = new JsonObject();
				jsObj.addProperty("aKEY", "<API_KEY>");
				jsObj.addProperty("userEmail", pUserEmail);
				jsObj.addProperty("userLogin", pUserLogin);
				jsObj.addProperty("userPass", encryptedPass);
				data = gson.toJson(jsObj);

			} catch (Exception e){
				response = context.getString(R.string.error_msg);
			}
	        
			SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

			try{
				HttpUtil httpUtil = new HttpUtil();
				response = httpConnection.post(
						httpUtil.buildUrl(context, "/rest/syncronize/mapped/"),
						data);
			} catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();        
	        } catch (Exception e){
	        	Util.treatException(e, context);
			}
		}
		return response;
	}

	/**
	 * Runs only local checks and returns the first error message found; when the fields pass, a
	 * connection exists and the JSON is built, response stays null, so a null return means no
	 * message was produced.
	 */
	public static String verifyUserFieldsToRegister(
			Context context,
			String pUserEmail, 
			String pUserLogin, 
			String pUserPass){
		
		Log.i("Initializing verifyUserFieldsToRegister", "SynchronousHttpConnection starting...");
		String response = null;
		
		String email = Util.verifyNull(pUserEmail).trim();
		String login = Util.verifyNull(pUserLogin).trim();
		String pass  = Util.verifyNull(pUserPass).trim();
		
		// Each value is checked after trimming, so input made only of spaces counts as missing.
		if(
				(email.length() == 0) ||
				(login.length() == 0) ||
				(pass.length() == 0)
		){
			response = "Campos obrigatórios";
		} else {
			if(!Util.verifyEmailAddress(email)){
				response = "E-mail inválido.";
			}

			if(Util.verifyNull(response).length() == 0){
			}
			if(Util.verifyNull(response).length() == 0){
			}

		}
		
		// An empty response string is the sign that no check has failed yet; the same convention
		// appears in verifyUserFieldsToLogin.
		if(Util.verifyNull(response).length() <= 0){ // se for vazio então não tem nenhum erro ainda
			
			if(Util.isConnected(context)){
				
				// criar json dos dados
				String data = null;
				try{
					Gson gson = new Gson();
					JsonObject jsObj = new JsonObject();
					jsObj.addProperty("userEmail", email);
					jsObj.addProperty("userLogin", login);
					data = gson.toJson(jsObj);
				} catch (Exception e){

				}
				
				if(data == null){
					response = context.getString(R.string.error_msg);
				} else {
					boolean commit = true;
					// commit is never set to false here, so the server unavailable message below
					// is not produced in this method.
					new SynchronousHttpConnection();
					
					if(!commit){
						response = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
					}

				}
				
			} else {
				response = context.getString(R.string.Sem_conexao_com_internet);
			}
			
		}
		
		return response;
	}
	
	/**
	 * Returns a not-found message for a blank id, a no-connection message when offline, the server
	 * unavailable message on any caught transport error, and otherwise the raw reply from
	 * getInfoCliente.
	 */
	public static String downloadUserProfile(Context context, String pCD_WUUID){
		Log.d("Initializing downloadUserProfile", "SynchronousHttpConnection starting...");
		String response = null;
		String wuuid = Util.verifyNull(pCD_WUUID).trim();
		
		// This branch returns before any network check, so no request is made without an id.
		if(wuuid.length() == 0){
			response = "Usuário não encontrado.";
		} else if(Util.isConnected(context)){
			
			// criar json dos dados
			String data = null;
			try{
				Gson gson = new Gson();
				JsonObject jsObj = new JsonObject();
				jsObj.addProperty("aKEY", "<API_KEY>");
				jsObj.addProperty("userUniqueId", wuuid);
				data = gson.toJson(jsObj);
			} catch (Exception e){

			}
			
			// data stays null only when the Gson block above threw, in which case no request is
			// made.
			if(data == null){
				response = context.getString(R.string.error_msg);
			}else{
				boolean commit = true;
				SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
				
				try {

						HttpUtil httpUtil = new HttpUtil();
						response = httpConnection.post(
								httpUtil.buildUrl(context, "/rest/syncronize/getInfoCliente/"),
								data);

				} catch (IllegalStateException e) {
		            e.printStackTrace();
		            commit = false;
		        } catch (IOException e) {
		            e.printStackTrace();        
		            commit = false;
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	Util.treatException(e, context);
		        	commit = false;
				}
				
				// Every failure path from the post sets commit to false, so callers get a readable
				// message instead of null.
				if(!commit){
					response = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
				}

			}
			
		} else {
			response = context.getString(R.string.Sem_conexao_com_internet);
		}		
		
		return response;
	}
	
	/**
	 * Posts to the same getInfoCliente path as downloadUserProfile with the same body, and handles
	 * errors the same way.
	 */
	public static String downloadUserPermissions(Context context, String pCD_WUUID){
		String response = null;
		String wuuid = Util.verifyNull(pCD_WUUID).trim();
		
		// Unlike downloadUserProfile this message does not end the method: when connected, the
		// request is still sent with an empty id and its result replaces the message.
		if(wuuid.length() == 0){
			response = "Usuário não encontrado.";
		}
		
		if(Util.isConnected(context)){
			
			// criar json dos dados
			String data = null;
			try{
				Gson gson = new Gson();
				JsonObject jsObj = new JsonObject();
				jsObj.addProperty("aKEY", "<API_KEY>");
				jsObj.addProperty("userUniqueId", wuuid);
				data = gson.toJson(jsObj);
			} catch (Exception e){

			}
			
			if(data == null){
				response = context.getString(R.string.error_msg);
			}else{
				boolean commit = true;
				SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
				
				try {

						HttpUtil httpUtil = new HttpUtil();
						response = httpConnection.post(
								httpUtil.buildUrl(context, "/rest/syncronize/getInfoCliente/"),
								data);
		        } catch (IllegalStateException e) {
		            e.printStackTrace();
		            commit = false;
		        } catch (IOException e) {
		            e.printStackTrace();        
		            commit = false;
		        } catch (Exception e){
		        	e.printStackTrace();
		        	Util.treatException(e, context);
		        	commit = false;
				}
				
				if(!commit){
					response = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
				}

			}
			
		} else {
			response = context.getString(R.string.Sem_conexao_com_internet);
		}		
		
		return response;
	}
	
	/**
	 * Fetches a manager record from getInfoGestor; the reply is the kind of JSON that
	 * doLoginGestorFromJson reads.
	 */
	public static String downloadGestorProfile(Context context, String pCD_WUUID){
		Log.d("Initializing downloadGestorProfile", "SynchronousHttpConnection starting...");
		String response = null;
		String wuuid = Util.verifyNull(pCD_WUUID).trim();
		
		// As in downloadUserPermissions, the connectivity branch below still runs and overwrites
		// this message.
		if(wuuid.length() == 0){
			response = "Gestor não encontrado.";
		}
		
		if(Util.isConnected(context)){
			
			// criar json dos dados
			String data = null;
			try{
				Gson gson = new Gson();
				JsonObject jsObj = new JsonObject();
				jsObj.addProperty("aKEY", "<API_KEY>");
				jsObj.addProperty("userUniqueId", wuuid);
				data = gson.toJson(jsObj);
			} catch (Exception e){

			}
			
			if(data == null){
				response = context.getString(R.string.error_msg);
			}else{
				boolean commit = true;
				SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
				
				try {

						HttpUtil httpUtil = new HttpUtil();
						response = httpConnection.post(
								httpUtil.buildUrl(context, "/rest/syncronize/getInfoGestor/"),
								data);
				} catch (IllegalStateException e) {
		            e.printStackTrace();
		            commit = false;
		        } catch (IOException e) {
		            e.printStackTrace();        
		            commit = false;
		        } catch (Exception e){
		        	e.printStackTrace();
		        	Util.treatException(e, context);
		        	commit = false;
				}
				
				if(!commit){
					response = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
				}

			}
			
		} else {
			response = context.getString(R.string.Sem_conexao_com_internet);
		}		
		
		return response;
	}

	/**
	 * Checks for blank fields, then asks Util.verifyUserLogin about the login, and only if both
	 * give no message and the device is online posts the credentials to doLogin.
	 */
	public static String verifyUserFieldsToLogin(
			Context context,
			String pUserLogin, 
			String pUserPass){
		Log.d("Initializing verifyUserFieldsToLogin", "SynchronousHttpConnection starting...");
		String response = null;
		
		String login = Util.verifyNull(pUserLogin).trim();
		String pass  = Util.verifyNull(pUserPass).trim();
		
		if(
				(login.length() == 0) ||
				(pass.length() == 0)
		){
			response = context.getString(R.string.campos_obrigatorios_msg);
		} else {

			if(Util.verifyNull(response).length() == 0){
				// A non-empty result from Util.verifyUserLogin becomes the returned error and
				// skips the request.
				response = Util.verifyUserLogin(context, login);
			}
			if(Util.verifyNull(response).length() == 0){
				
				if(pass.length() == 0){
					response = context.getString(R.string.E_obrigatorio_informar_senha);
				}
				
			}

		}
		
		if(Util.verifyNull(response).length() <= 0){ // se for vazio então não tem nenhum erro ainda
			
			if(Util.isConnected(context)){
				
				// criar json dos dados
				String data = null;
				try{
					Gson gson = new Gson();
					JsonObject jsObj = new JsonObject();
					jsObj.addProperty("aKEY", "<API_KEY>");
					// The password goes out as typed, trimmed, without the Util.addCrypt step that
					// sendUser applies.
					jsObj.addProperty("userPass", pass);
					jsObj.addProperty("userLogin", login);
					data = gson.toJson(jsObj);
				} catch (Exception e){

				}
				
				if(data == null){
					response = context.getString(R.string.error_msg);
				} else {
					boolean commit = true;
					SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
					
					try {

						HttpUtil httpUtil = new HttpUtil();
						response = httpConnection.post(
								httpUtil.buildUrl(context, "/rest/syncronize/doLogin/"),
								data);
					
					} catch (IllegalStateException e) {
			            e.printStackTrace();
			            commit = false;
			        } catch (IOException e) {
			            e.printStackTrace();        
			            commit = false;
			        } catch (Exception e){
			        	e.printStackTrace();
			        	Util.treatException(e, context);
			        	commit = false;
					}
					
					if(!commit){
						response = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
					}

				}
				
			} else {
				response = context.getString(R.string.Sem_conexao_com_internet);
			}
			
		}
		
		return response;
	}
	
	/**
	 * Compares the stored "AC" user's password, after Util.removeCrypt, with the trimmed input,
	 * ignoring case; a missing user or any exception gives false.
	 */
	public static boolean isPasswordCorrect(Context context, String pPass){
		boolean commit = false;
		try {

			User lUser =  User.getUser(context,"AC");
			if(lUser != null){
				if(
								Util.removeCrypt(lUser.getDS_USER_PASS()).equalsIgnoreCase(					
								Util.verifyNull(pPass).trim()))
				{
					commit = true;
				}
			}
		} catch (Exception e) {
			
		}
		return commit;
	}
	
	/**
	 * Login here only clears the lock flag of the stored generic client.
	 */
	public static boolean doLogin(Context context){
		return doUnlock(context);
		
	}
	
	/**
	 * Builds a fresh User carrying only the stored generic client's CD_USER and the "S" flag, so
	 * update receives null for every other field; what DAOUser does with those nulls decides
	 * whether they overwrite stored data.
	 */
	public static boolean doLock(Context context) {
		User luser = new User();
		luser.setCD_USER(getUser(context, User.CLIENTE_GENERICO).getCD_USER());
		luser.setID_USER_LOCKD("S");
		return luser.update(context);
	}

	/**
	 * Mirror of doLock that writes "N", making isLocked return false for the stored record.
	 */
	public static boolean doUnlock(Context context) {
		User luser = new User();
		luser.setCD_USER(getUser(context, User.CLIENTE_GENERICO).getCD_USER());
		luser.setID_USER_LOCKD("N");
		return luser.update(context);
	}
	/**
	 * Tries a full reset first; if it returns false or throws, it deletes only the "AC" row and
	 * reports that result.
	 */
	public static boolean doLogout(Context context){
		boolean commit = false;
		try{
			User luser = new User();
			commit = luser.resetGeral(context);
		} catch (Exception e){
			
		}
		if(!commit) { // se o reset nao funcionar, devera tentar deletar o registro
			User luser = new User();
			commit = luser.delete(context, "AC");
		}
		return commit;
	}
	
    /**
     * Static, so the luser.delete call in doLogout runs this without using any instance state.
     */
    public static boolean delete(Context context, String tpUser){
    	return new DAOUser(context).delete(tpUser);
    }
    
    /**
     * Loads the image from the internal storage path kept in lURL_IMG by the login methods.
     */
    public Drawable getProfileImage(Context context){
    	Drawable d = Util.getDrawableFromInternalStorage(context, getlURL_IMG());
    	return d;
    }
    
    /**
     * Cria um usuario gestor de simulacao com um WUUID fixo.
     * @param context
     */
    public void simularImportacaoGestor(Context context){
    	// Fixed identifier given to the simulated manager.
    	String GESTOR_WUUID_SIMULACAO = "06E1AE35E7094AA7B455B3E5ED3B9A8E";
    	User gestor = new User();
    	gestor.setDS_USER("simular importação gestor");
    	gestor.setTP_USER(User.GESTOR);
    	gestor.setCD_WUUID(GESTOR_WUUID_SIMULACAO);
    	// Passes an empty tpUserUpdate, unlike doLoginGestorFromJson, which passes User.GESTOR for
    	// the same kind of record.
    	gestor.addUnique(context,"");
    }
    
	/**
	 * Parses a manager JSON object, saves its profile image locally and stores a GESTOR user
	 * through addUnique; any parse, missing-key or storage error goes to Util.treatException and
	 * returns false.
	 */
	public static boolean doLoginGestorFromJson(Context context, String value){
		
		boolean commit = false;
		try {
			
			JsonParser parser = new JsonParser();
			JsonObject obj;
			
			String json = Util.verifyNull(value);
			// Strips the surrounding quotes so a JSON document sent as a quoted string can be
			// parsed as an object.
			json = Util.removeAspasDasExtremidades(json);
			obj = parser.parse(json).getAsJsonObject();
			
			// toString on a JSON string keeps its quotes, so every quote is removed: "\"Ana\""
			// becomes Ana. A missing key makes get return null and throw, and a JSON null becomes
			// the text null.
			String GUID = obj.get("UID").toString().replaceAll("\"","").trim();
			String NM_USER = obj.get("NM_PSSOA").toString().replaceAll("\"","").trim();
            String NM_USER_EMAIL = obj.get("NM_PSSOA_EMAIL").toString().replaceAll("\"","").trim();
            String NO_USER_TEL_RES = obj.get("NO_PSSOA_TEL_RES").toString().replaceAll("\"","").trim();
            String NO_USER_TEL_COM = obj.get("NO_PSSOA_TEL_COM").toString().replaceAll("\"","").trim();
            String NO_USER_TEL_CEL = obj.get("NO_PSSOA_TEL_CEL").toString().replaceAll("\"","").trim();
            String ID_USER_SEXO = obj.get("ID_PSSOA_SEXO").toString().replaceAll("\"","").trim();
            String NO_USER_CPF = obj.get("NO_PSSOA_CPF").toString().replaceAll("\"","").trim();            
            String URL_IMG = obj.get("URL_IMG").toString().replaceAll("\"","").trim();
            String TP_PSSOA = obj.get("TP_PSSOA").toString().replaceAll("\"","").trim(); // lido, mas ignorado: o tipo gravado e sempre gestor
            
            // The saved image's internal path, not the remote URL, is what gets stored in
            // lURL_IMG.
            String lInternalUrlImageProfile = Util.saveImage(context,URL_IMG,"_gestor","jpg",100,357,357);
            User lUser	= new User();
            lUser.setCD_WUUID(GUID);
            lUser.setDS_USER(NM_USER);
            lUser.setDS_USER_EMAIL(NM_USER_EMAIL);
            lUser.setNO_USER_TEL_RES(NO_USER_TEL_RES);
            lUser.setNO_USER_TEL_COM(NO_USER_TEL_COM);
            lUser.setNO_USER_TEL_CEL(NO_USER_TEL_CEL);
            lUser.setID_USER_SEXO(ID_USER_SEXO);
            lUser.setNO_USER_CPF(NO_USER_CPF);
            lUser.setlURL_IMG(lInternalUrlImageProfile);
            lUser.setTP_USER(User.GESTOR); 
            // addUnique returns null on failure, so its result alone decides the return value.
            lUser	= lUser.addUnique(context, User.GESTOR);
            commit	= lUser != null;
			
		} catch (Exception e){

			Util.treatException(e, context);
			commit = false;
			
		}
		return commit;		
		
	}
	
	/**
	 * Unwraps the server reply with Util.extractResultFromJson, stores the user as the generic
	 * client, then clears campaigns, renews the JWT and rewrites permissions. When unwrapping
	 * fails it returns false without parsing or writing anything.
	 */
	public static boolean doLoginFromJson(Context context, String value, User lUser){
		StringBuilder json = new StringBuilder();
        boolean commit = Util.extractResultFromJson(json, Util.verifyNull(value), true);
		try {
			if (commit) {
				JsonParser parser = new JsonParser();
				JsonObject obj;
				
				String jsonResult = Util.verifyNull(json.toString());
				jsonResult = Util.removeAspasDasExtremidades(jsonResult);
				obj = parser.parse(jsonResult).getAsJsonObject();
				
				String NM_USER = obj.get("NM_PSSOA").toString().replaceAll("\"","").trim();
				String ST_USER_CAD = obj.get("ST_PSSOA_CAD").toString().replaceAll("\"","").trim(); 
				String NM_USER_SENHA = obj.get("NM_PSSOA_SENHA").toString().replaceAll("\"","").trim();
				String NM_USER_EMAIL = obj.get("NM_PSSOA_EMAIL").toString().replaceAll("\"","").trim();
				String NO_USER_TEL_RES = obj.get("NO_PSSOA_TEL_RES").toString().replaceAll("\"","").trim();
				String NO_USER_TEL_COM = obj.get("NO_PSSOA_TEL_COM").toString().replaceAll("\"","").trim();
				String NO_USER_TEL_CEL = obj.get("NO_PSSOA_TEL_CEL").toString().replaceAll("\"","").trim();
				String ID_USER_SEXO = obj.get("ID_PSSOA_SEXO").toString().replaceAll("\"","").trim();
				String NO_USER_CPF = obj.get("NO_PSSOA_CPF").toString().replaceAll("\"","").trim();            
				String URL_IMG = obj.get("URL_IMG").toString().replaceAll("\"","").trim();
				String TP_PSSOA = obj.get("TP_PSSOA").toString().replaceAll("\"","").trim();
				String DT_PSSOA_NASCI = obj.get("DT_PSSOA_NASCI").toString().replaceAll("\"","").trim();
				String CD_EMPSA_CLENT = obj.get("CD_EMPSA_CLENT").toString().replaceAll("\"","").trim();
				String ID_EMPSA_TPCDS = obj.get("ID_EMPSA_TPCDS").toString().replaceAll("\"","").trim();
				// The image is saved before the user is written, so a failed save aborts the whole
				// login through the catch block.
				String lInternalUrlImageProfile = Util.saveImage(context,URL_IMG,"","jpg",100,357,357);
				
				// A caller-supplied User gets the parsed fields, but the stored copy is the new
				// object returned by addUnique, which the caller does not receive.
				if (lUser == null)
					lUser	= new User();
				
				lUser.setDS_USER(NM_USER);
				lUser.setDS_USER_EMAIL(NM_USER_EMAIL);
				lUser.setNO_USER_TEL_RES(NO_USER_TEL_RES);
				lUser.setNO_USER_TEL_COM(NO_USER_TEL_COM);
				lUser.setNO_USER_TEL_CEL(NO_USER_TEL_CEL);
				lUser.setID_USER_SEXO(ID_USER_SEXO);
				lUser.setNO_USER_CPF(NO_USER_CPF);
				lUser.setlURL_IMG(lInternalUrlImageProfile);
				// cliente autocuidado entra no aplicativo como se fosse usuario genérico
				lUser.setDS_USER_PASS(NM_USER_SENHA); 
				lUser.setTP_USER(TP_PSSOA);
	            lUser.setST_USER_CAD(ST_USER_CAD);
	            lUser.setDT_USER_NASCI(DT_PSSOA_NASCI);
	            // CONFIG_URL is read here before anything is written, so if it is missing the
	            // method fails with no data stored.
	            lUser.setlCONFIG_URL(obj.get("CONFIG_URL").toString().replaceAll("\"","").trim());
	            lUser.setCD_EMPSA_CLENT(CD_EMPSA_CLENT);
	            lUser.setID_EMPSA_TPCDS(ID_EMPSA_TPCDS);
	            lUser = lUser.addUnique(context, User.CLIENTE_GENERICO);
				commit	= lUser != null;
				
				if (commit) { // Se conseguiu reescrever os dados do usuario zera a tabela de campanhas
					new Campanha().delete(context, null, null);
					// The stored JWT is removed before getJwtUsuarioSistemaLogado runs, so that
					// call cannot return the previous user's token.
					Util.removerJwtUsuarioSistemaLogado(context);
					Util.getJwtUsuarioSistemaLogado(context);
				}
				
				// Se o login estava correto, grava todas as permissoes do usuario
				if(commit) {
					Prmus prmus = new Prmus();
					// All permissions are deleted before the new ones are inserted, so the table
					// holds exactly what the latest login sent; if the delete fails, the old
					// permissions stay.
					if(prmus.delete(context, null)) {
						JsonElement jelem = obj.get("CLIENT_PERMSS");
						if (jelem != null) {
							// If CLIENT_PERMSS lacks a permissoes array the call throws and the
							// method returns false, although the user row and campaign reset are
							// already written.
							JsonArray ja = jelem.getAsJsonObject().get("permissoes").getAsJsonArray();
							if (ja != null && ja.size() > 0) {
								Iterator<JsonElement> i = ja.iterator();
								while(i.hasNext()){
									JsonElement je = i.next();
									JsonObject jo = je.getAsJsonObject();
									// The same Prmus object is reused for every insert, so it is
									// cleared first to keep values from one permission out of the
									// next.
									prmus.clear();
									prmus.setDsKey(jo.get("permissao").getAsString());
									prmus.setDsValue("S");
									if(prmus.add(context) <= 0) {
										break; // se algum registro der erro no banco, a execucao para
									}
								}
							}
						}
					}
				}
			}
			// A broken permission insert only stops the loop; commit stays true, so the login
			// still reports success.
			return commit;
		}
		catch (Exception e)
		{
			Util.treatException(e, context);
			return false;
		}
	}
}
