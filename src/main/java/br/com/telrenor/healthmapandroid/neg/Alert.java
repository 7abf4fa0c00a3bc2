package br.com.telrenor.healthmapandroid.neg;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOAlert;
import br.com.telrenor.healthmapandroid.view.ActAlertas;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class that models the structure of an alert
 * 
 */
public class Alert {
	
	public static final String TAG = "Alert";
	String cdAlert;
	String cdOpres;
	String idAlertRead;
	String cdAlqtn;
	
	/**
	 * @return the cdAlqtn
	 */
	public String getCdAlqtn() {
		return cdAlqtn;
	}

	/**
	 * @param cdAlqtn the cdAlqtn to set
	 */
	public void setCdAlqtn(String cdAlqtn) {
		this.cdAlqtn = cdAlqtn;
	}

	/**
	 * @return the cdOpres
	 */
	public String getCdOpres() {
		return cdOpres;
	}

	/**
	 * @param cdOpres the cdOpres to set
	 */
	public void setCdOpres(String cdOpres) {
		this.cdOpres = cdOpres;
	}

	/**
	 * Retrieves the cdAlert
	 * 
	 * @return the cdAlert
	 */
	public String getCdAlert() {
		return cdAlert;
	}

	/**
	 * @param cdAlert the cdAlert to set
	 */
	public void setCdAlert(String cdAlert) {
		this.cdAlert = cdAlert;
	}
	
	/**
	 * Retrieves the idAlertRead
	 * 
	 * @return the idAlertRead
	 */
	public String getIdAlertRead() {
		return idAlertRead;
	}

	/**
	 * @param idAlertRead the idAlertRead to set
	 */
	public void setIdAlertRead(String idAlertRead) {
		this.idAlertRead = idAlertRead;
	}
	
	/**
	 * Clears cdAlert and idAlertRead in the current object
	 * 
	 */
	public void clear(){
		this.setCdAlert(null);
		this.setIdAlertRead(null);
	}
	
	/**
	 * Adds unique entry of the object
	 * 
	 * @param context - the application context 
	 */
	public long addUnique(Context context) {
		DAOAlert daoAlert = new DAOAlert(context);
		return daoAlert.addUnique(this);
	}
	
	/**
	 * Updates this alert in the DB
	 * 
	 * @param context - current application context 
	 * @return - alert update 
	 */
	public long update(Context context) {
		DAOAlert daoAlert = new DAOAlert(context);
		return daoAlert.update(Alert.this);
	}
	/**
	 * Deletes an alert from the DB
	 * 
	 * @return true if the alert was deleted and false otherwise
	 */
	public boolean delete(Context context, String cdRicsd) {
		// Deletes by the given cdRicsd. None of this object's fields are used.
		DAOAlert daoAlert = new DAOAlert(context);
		return daoAlert.delete(cdRicsd);
	}
	
	/**
	 * Gets a Alert from local DB by its Key
	 * 
	 * @param context - current application context 
	 * @return the alert read
	 */
	public static Alert getAlert(Context context, String cdAlqtn, String cdOpres )
	{		
		DAOAlert daoAlert = new DAOAlert(context);
		return daoAlert.getAlert(cdAlqtn, cdOpres);
	}
	
	/**
	 * Get all alert in the DB
	 * 
	 * @param context
	 * @return - list with all the alerts of the DB
	 */
	public static ArrayList<Alert> getAllAlert(Context context) {
		DAOAlert daoAlert = new DAOAlert(context);
		return daoAlert.getAllAlert();
	}
	
	/**
	 * Adds the alerts of the JSON array to the DB and notifies the user
	 * when at least one new alert was added
	 * 
	 * @param context
	 * @return always false
	 */
	public static boolean addAlertFromJsonArray(Context context, JsonArray jArr){
		boolean b = false;
		
		try {
			boolean sendNotification = false;
			if(jArr != null && jArr.size() > 0){
				Alert alert = new Alert();
				
				// One Alert instance is reused for every element. clear and the setters below
				// overwrite the fields written each time.
				for (JsonElement jElemSitea : jArr) {
					if(jElemSitea == null){
						continue;
					}
					
					JsonObject jObj = jElemSitea.getAsJsonObject();
					if(jObj == null){
						continue;
					}
					
					// A missing key or a null value is read as an empty code, so the element is
					// judged by the other code alone and the loop goes on.
					String cdAlqtn = jObj.has("cdAlqtn") && !jObj.get("cdAlqtn").isJsonNull() ? jObj.get("cdAlqtn").getAsString() : "";
					String cdOpres = jObj.has("cdOpres") && !jObj.get("cdOpres").isJsonNull() ? jObj.get("cdOpres").getAsString() : "";

					// Either code being non-empty is enough to store the alert.
					if (!Util.verifyNull(cdAlqtn).isEmpty() || !Util.verifyNull(cdOpres).isEmpty()) {
						alert.clear();
						alert.setCdAlqtn(cdAlqtn);
						alert.setCdOpres(cdOpres);
						alert.setIdAlertRead("S");

						// A result above zero is taken as a newly stored alert. Anything else does
						// not trigger the notification.
						long alertAdded = alert.addUnique(context);
						if (alertAdded > 0) {
							sendNotification = true;
						}
					}
				}//end For loop 
			}
			
			// At most one notification is shown per call, however many alerts were added.
			if(sendNotification){
				setupAlertAlarm(context);
			}

		} catch (Exception e) {
			Util.treatException(e, context);
		}
		
		return b;
	}
	
	/**
	 * Shows a notification telling the user that a new alert was received
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void setupAlertAlarm(Context context)
	{
		Bundle b = new Bundle();
		b.putString("title", "Novo alerta");
		b.putString("body", "Você recebeu um novo alerta do HealthMap.");
		
		Intent openAppIntent = new Intent(context, ActAlertas.class);
		openAppIntent.putExtra("startAsyncTask", false);
		
		// Request code 0 with the same intent makes PendingIntent return the same pending intent
		// on every call.
		PendingIntent pi = PendingIntent.getActivity(context , 0, openAppIntent , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Util.notify(context, 0 , b, pi, true, false, false, true, 0);
	}
	
	/**
	 * Requests the alert notifications of the given user from the server
	 * 
	 * @param context
	 * @param userUniqueId unique id of the user
	 * @return the server response
	 */
	public String requestAlertNotificationsToServer(Context context, String userUniqueId){
		Log.d("Initializing requestAlertNotificationsToServer", "SynchronousHttpConnection starting...");
		String serverResponse = null;
		
		userUniqueId = Util.verifyNull(userUniqueId).trim();
		
		// Without a connection no request is made and the no-connection message is returned
		// instead.
		if(Util.isConnected(context)){
			//Creates the JSON to be sent to the server
			String postAsString = null;
			try {
				Gson gson = new Gson();
				JsonObject jObj = new JsonObject();
						
				jObj.addProperty("aKEY", "YOUR_API_KEY");
				jObj.addProperty("userUniqueId", userUniqueId);
				
				postAsString = gson.toJson(jObj);
			} catch(Exception e){				
			}
			
			// Returns null only when the request body could not be built. Every other path returns
			// a string.
			if(postAsString == null){
				return null;
			}
			SynchronousHttpConnection httpConn = new SynchronousHttpConnection();
			boolean  isSucess = true;
			try {
				HttpUtil httpUtil = new HttpUtil();
				String url = httpUtil.buildUrl(context, "/rest/syncronize/requestAlertNotifications/");
				serverResponse = httpConn.post(url, postAsString);
				
				
			} catch (IllegalStateException e) {
				isSucess = false;
				e.printStackTrace();
			} catch (IOException e) {
				isSucess = false;
				e.printStackTrace(); 
			} catch (Exception e) {
				isSucess = false;
				e.printStackTrace();
				Util.treatException(e, context);
			}
			
			// serverResponse is assigned only when post returns, so any failure yields the
			// unavailable-server message. Callers receive error messages and server replies as the
			// same String type.
			if(!isSucess && Util.verifyNull(serverResponse).isEmpty()){
				serverResponse = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
			}
		} else {
			//the app is not connected
			serverResponse = context.getString(R.string.Sem_conexao_com_internet);
		}
		
		return serverResponse;
	}

	

}
