/*
 * Asks the server for the alert notifications of one user and stores them on the device, with all
 * the work done in doInBackground. The server reply goes through Util.extractResultFromJson, which
 * decides success and writes into jsonMsg the text that is then parsed as a JSON array. Each
 * non-empty array is passed whole to Alert.addAlertFromJsonArray. The context given to the
 * constructor is used for the request, the storage and error handling, and is dropped once the
 * task ends.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Alert;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * Funcoes ligadas a servicos restful JSON
 */
public class AsyncTaskRequestAlertNotifications extends AsyncTask<String, String, Void>  {
	Context context;
	boolean commit = false;

	public AsyncTaskRequestAlertNotifications(Context pContext) {
		this.context = pContext;
	}

	protected void onPreExecute() {
		Log.v("AsyncTaskRequestAlertNotifications", "onPreExecute(): <<start_running>> ");
	}

	@Override
	protected Void doInBackground(String... params) {
		try { Thread.currentThread().setName("AsyncTaskRequestAlertNotifications"); } catch (Exception e) { Util.treatException(e, context);}
		// params[0] must hold the user unique id; calling execute with no argument fails here.
		String lUserUniqueId  = params[0];
		StringBuilder jsonMsg = new StringBuilder();
		
		Alert alert = new Alert();
		String lReturn  = alert.requestAlertNotificationsToServer(context,lUserUniqueId);
		
		// An empty reply sets commit to false and stores nothing.
		if(!Util.verifyNull(lReturn).isEmpty()) {
			commit = Util.extractResultFromJson(jsonMsg, lReturn, true);
			if(commit) {
				JsonArray jArr = null;
				try {
					JsonParser parser = new JsonParser();
					// A payload that is not a JSON array ends in treatException and leaves jArr
					// null, so no alerts are added.
					jArr = parser.parse(jsonMsg.toString()).getAsJsonArray();
				} catch (Exception e) { Util.treatException(e, context); }
				
				if(jArr != null && jArr.size() > 0) {
					Alert.addAlertFromJsonArray(context, jArr);
				}
			}
		} else
			commit = false;

		return null;
	}

	protected void onProgressUpdate(String... value) {
	}

	protected void onPostExecute(Void result) {
		Log.v("AsyncTaskRequestAlertNotifications", "onPostExecute(): <<stop_running>> ");
		Log.v("<<context>>", context.getApplicationContext().toString());
		
		// Last use of the context; the task holds no reference to it after this.
		context = null;
	}
}
