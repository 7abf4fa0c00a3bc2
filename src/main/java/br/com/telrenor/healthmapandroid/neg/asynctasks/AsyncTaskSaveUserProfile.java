/*
 * Validates a user profile on the server, sends it if valid, records it locally and then updates
 * the save screen of the profile fragment. Two flags carry the outcome from the background thread
 * to onPostExecute: commitIdent for the validation step, commit for the send plus the local
 * record. onPostExecute picks a dialog, an error message or a clean state from these flags. The
 * context comes from the fragment's getActivity() in the constructor, so the fragment must be
 * attached when the task is built.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.view.FragmentTabHostUserProfilerUserData;
import br.com.telrenor.healthmapandroid_Dor.R;

public class AsyncTaskSaveUserProfile extends AsyncTask<User, String, Void>{
	FragmentTabHostUserProfilerUserData activity;
	Context context;
	TextView txtMsg;
	ProgressBar progressbar_circle;
	Button btnSalvar;
	boolean commit;
	boolean commitIdent;
	AlertDialog alerta;
	
	public AsyncTaskSaveUserProfile(FragmentTabHostUserProfilerUserData pActivity, ProgressBar pPbProgressBarCircle, TextView pTxtMsg, Button pBtnSalvar, AlertDialog pAlertDialog) {
		this.activity  = pActivity;
		this.context   = this.activity.getActivity();
		this.txtMsg    = pTxtMsg;
		this.progressbar_circle = pPbProgressBarCircle;
		this.btnSalvar = pBtnSalvar;
		this.alerta = pAlertDialog;
	}

	protected void onPreExecute() {
		Log.v("AsyncTaskSaveUserProfile", "onPreExecute(): <<start_running>> ");
	}

	@Override
	protected Void doInBackground(User... params) {
		try { Thread.currentThread().setName("AsyncTaskSaveUserProfile"); } catch (Exception e) { Util.treatException(e, context);}
		// A null user leaves both flags false, so onPostExecute shows the alert dialog.
		User user = params[0];
		if(user != null) {
			String lReturn = User.validateUserProfile(context, user);
			commitIdent    = Util.extractResultFromJson(null, lReturn);
			// The profile is sent only after the server has accepted the validation.
			if(commitIdent) {
				lReturn      = User.sendUserProfile(context, user);
				commit    = Util.extractResultFromJson(null, lReturn);
				if(commit) {
					// The local add with "AC" counts as success only when it returns a non-null
					// value.
					commit = user.addUnique(context,"AC") != null ? true : false;
				}
			}
			
		}
		return null;
	}

	protected void onProgressUpdate(String... value) {
		super.onProgressUpdate(value);
	}

	protected void onPostExecute(Void result) {
		
		// Cases: validation failed shows the dialog and takes the else branch below; validation
		// passed but send or local add failed shows R.string.error_msg; both passed hide the
		// message.
		if(!commitIdent)
			alerta.show();
			
		if(!commit && commitIdent) {
			progressbar_circle.setVisibility(View.GONE);
			btnSalvar.setVisibility(View.VISIBLE);
			txtMsg.setText(context.getString(R.string.error_msg));
			txtMsg.setVisibility(View.VISIBLE);
		} else {
			txtMsg.setVisibility(View.GONE);
			progressbar_circle.setVisibility(View.GONE);
			btnSalvar.setVisibility(View.VISIBLE);
		}
		 
		Log.v("AsyncTaskSaveUserProfile", "onPostExecute(): <<stop_running>> ");
		Log.v("<<context>>", context.getApplicationContext().toString());
		
		// Views and the fragment are released so the task cannot touch the screen again.
		context = null;
		activity = null;
		txtMsg = null;
		progressbar_circle = null;
	}
}
