/*
 * Shows and edits the signed-in user's profile: name, e-mail, three phone numbers, sex, photo and
 * a title with the name. The user record is read with User.getUser(context, "AC") in onResume and
 * doInBackground, and onPostExecute copies it into the form the same way onResume does.
 * prepareViews caches the widget lookups in fields and clearPreparedViews drops them. onSave
 * checks for a connection, then builds a fresh User from the form and switches the screen to its
 * loading state. The name field's editability comes from a permissions map that is loaded once and
 * kept.
 */
package br.com.telrenor.healthmapandroid.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Prmus;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.HashMap;

public class ActMeuPerfil extends ActGeral {

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed.
	 */
	Context context;

	EditText etNM_PSSOA = null;
	EditText etNM_PSSOA_EMAIL = null;
	EditText etNO_PSSOA_TEL_RES = null;
	EditText etNO_PSSOA_TEL_COM = null;
	EditText etNO_PSSOA_TEL_CEL = null;

	TextView tvNM_PSSOA_TITLE = null;
	TextView tvAsyncTask;

	RadioButton rbID_PSSOA_SEXO_F = null;
	RadioButton rbID_PSSOA_SEXO_M = null;

	ImageView imgUSER_PROFILE = null;

	/**
	 * Holds the stored user after a load, or the User built from the form after onSave.
	 */
	User user = null;
	
	ProgressBar pbProgressBar;

	Button btnPROFILE_SALVAR = null;

	/**
	 * Filled in onCreate from isOrientationLandscape.
	 */
	boolean isLandscape = false;

	/**
	 * Permission flags keyed by Prmus.PERMISSAO names; null until checkFormPermissions first runs.
	 */
	HashMap<String, Boolean> hashPermissoes = null;

	public void onSave(View v) {
		// With no connection, only a toast is shown and the form is left as it is.
		if (!Util.isConnected(context)){
			CToast.show(context, "Sem conexão com a Internet não é possível salvar o perfil.", Toast.LENGTH_LONG);
		} else {
			// Makes sure the widget fields are looked up before their text is read.
			prepareViews();
			
			// The new User keeps only the WUUID and user code from the stored record; every other
			// value comes from the form.
			User user_sqlite =  User.getUser(context, "AC");
			
			user = new User();
			user.setCD_WUUID(user_sqlite.getCD_WUUID());
			user.setCD_USER(user_sqlite.getCD_USER());
			user.setDS_USER(etNM_PSSOA.getText().toString());
			user.setDS_USER_EMAIL(etNM_PSSOA_EMAIL.getText().toString());
			user.setNO_USER_TEL_RES(etNO_PSSOA_TEL_RES.getText().toString());
			user.setNO_USER_TEL_COM(etNO_PSSOA_TEL_COM.getText().toString());
			user.setNO_USER_TEL_CEL(etNO_PSSOA_TEL_CEL.getText().toString());
			// Any state other than F checked, including neither button checked, is saved as "M".
			if (rbID_PSSOA_SEXO_F.isChecked()) {
				user.setID_USER_SEXO("F");
			} else {
				user.setID_USER_SEXO("M");
			}
			
			// Hides the status text and the save button and shows the progress bar.
			tvAsyncTask.setVisibility(View.GONE);
			pbProgressBar.setVisibility(View.VISIBLE);
			btnPROFILE_SALVAR.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void clearPreparedViews() {
		// Nulling every cached widget makes the next prepareViews look each one up again.
		etNM_PSSOA = null;
		etNM_PSSOA_EMAIL = null;
		etNO_PSSOA_TEL_RES = null;
		etNO_PSSOA_TEL_COM = null;
		etNO_PSSOA_TEL_CEL = null;

		rbID_PSSOA_SEXO_F = null;
		rbID_PSSOA_SEXO_M = null;

		imgUSER_PROFILE = null;

		tvNM_PSSOA_TITLE = null;
		tvAsyncTask = null;
		pbProgressBar = null;
		btnPROFILE_SALVAR = null;
	}

	@Override
	public void prepareViews() {
		// Each lookup runs only while its field is null, so repeated calls cost nothing once the
		// views are cached.
		if (etNM_PSSOA == null)
			etNM_PSSOA = (EditText) findViewById(R.id.etNM_PSSOA);
		if (etNM_PSSOA_EMAIL == null)
			etNM_PSSOA_EMAIL = (EditText) findViewById(R.id.etNM_PSSOA_EMAIL);
		if (etNO_PSSOA_TEL_RES == null)
			etNO_PSSOA_TEL_RES = (EditText) findViewById(R.id.etNO_PSSOA_TEL_RES);
		if (etNO_PSSOA_TEL_COM == null)
			etNO_PSSOA_TEL_COM = (EditText) findViewById(R.id.etNO_PSSOA_TEL_COM);
		if (etNO_PSSOA_TEL_CEL == null)
			etNO_PSSOA_TEL_CEL = (EditText) findViewById(R.id.etNO_PSSOA_TEL_CEL);

		if (rbID_PSSOA_SEXO_F == null)
			rbID_PSSOA_SEXO_F = (RadioButton) findViewById(R.id.rbID_PSSOA_SEXO_F);
		if (rbID_PSSOA_SEXO_M == null)
			rbID_PSSOA_SEXO_M = (RadioButton) findViewById(R.id.rbID_PSSOA_SEXO_M);

		if (imgUSER_PROFILE == null)
			imgUSER_PROFILE = (ImageView) findViewById(R.id.imgUSER_PROFILE);

		if (tvNM_PSSOA_TITLE == null)
			tvNM_PSSOA_TITLE = (TextView) findViewById(R.id.tvNM_PSSOA_TITLE);
		if (tvAsyncTask == null)
			tvAsyncTask = (TextView) findViewById(R.id.tvASYNCTASK);
		if (pbProgressBar == null)
			pbProgressBar = (ProgressBar) findViewById(R.id.pbPROFILE_LOADING);
		if (btnPROFILE_SALVAR == null)
			btnPROFILE_SALVAR = (Button) findViewById(R.id.btnPROFILE_SALVAR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Flags and layout are given to the inherited setters before super.onCreate is called.
		this.context = this;
		isLandscape = isOrientationLandscape();
		setActivity(this);
		setUseAsyncTask(false);
		setShowSplashScreen(false);
		setMyContentView(R.layout.fragment_user_profile_user_data);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The form fields are used here without calling prepareViews, so they must already be set
		// when onResume runs; a null user leaves the form as it is.
		user = User.getUser(context, "AC");
		if (user != null) {
			etNM_PSSOA.setText(user.getDS_USER());
			etNM_PSSOA_EMAIL.setText(user.getDS_USER_EMAIL());
			etNO_PSSOA_TEL_RES.setText(user.getNO_USER_TEL_RES());
			etNO_PSSOA_TEL_COM.setText(user.getNO_USER_TEL_COM());
			etNO_PSSOA_TEL_CEL.setText(user.getNO_USER_TEL_CEL());
			// Any stored sex other than F, after Util.verifyNull, checks the M button.
			if (Util.verifyNull(user.getID_USER_SEXO()).equals("F")) {
				rbID_PSSOA_SEXO_F.setChecked(true);
			} else {
				rbID_PSSOA_SEXO_M.setChecked(true);
			}
			imgUSER_PROFILE.setImageDrawable(user.getProfileImage(context));
			tvNM_PSSOA_TITLE.setText(user.getDS_USER());
		}
		// Runs on every resume, but the permission map is fetched only the first time.
		checkFormPermissions(context);
	}

	/*
	 * Verifica se o dado pode ou não ser alterado após ciclo de cadastro, se não for mais permitido a alterações, o campo deixa de ser editável
	 */
	public void checkFormPermissions(Context context) {
		Prmus prmus = new Prmus();

		// The map is cached, so later resumes reuse the first result instead of calling listPrmus
		// again.
		if (hashPermissoes == null) {
			hashPermissoes = prmus.listPrmus(context);
		}

		// The PERFIL_NOME flag decides whether the name can still be edited.
		etNM_PSSOA.setEnabled((Boolean) hashPermissoes.get(Prmus.PERMISSAO.PERFIL_NOME.toString()));
	}

	@Override
	public void doInBackground() {		
		user = User.getUser(context, "AC");
	}

	@Override
	public void onPostExecute() {
		// Fills the form from the user loaded in doInBackground, exactly as onResume does.
		if (user != null) {
			etNM_PSSOA.setText(user.getDS_USER());
			etNM_PSSOA_EMAIL.setText(user.getDS_USER_EMAIL());
			etNO_PSSOA_TEL_RES.setText(user.getNO_USER_TEL_RES());
			etNO_PSSOA_TEL_COM.setText(user.getNO_USER_TEL_COM());
			etNO_PSSOA_TEL_CEL.setText(user.getNO_USER_TEL_CEL());
			if (Util.verifyNull(user.getID_USER_SEXO()).equals("F")) {
				rbID_PSSOA_SEXO_F.setChecked(true);
			} else {
				rbID_PSSOA_SEXO_M.setChecked(true);
			}
			imgUSER_PROFILE.setImageDrawable(user.getProfileImage(context));
			tvNM_PSSOA_TITLE.setText(user.getDS_USER());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
