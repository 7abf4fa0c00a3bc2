/*
 * Shows and edits the signed-in user's profile inside a tab host, with the screen work spread over
 * the FragmentGeral life cycle. onCreateView sets up the base fragment and starts its async task.
 * doInBackground loads the stored user and the permission map. onPostExecute then fills the form,
 * hides or disables fields by company type and permission, and draws the header. prepareViews
 * looks up each widget once and caches it, and clearPreparedViews resets the cache so the next
 * prepareViews finds the widgets again. Saving copies the form into a new User and hands it to
 * AsyncTaskSaveUserProfile.
 */
package br.com.telrenor.healthmapandroid.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.FragmentGeral;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.Prmus;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskSaveUserProfile;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.Calendar;
import java.util.HashMap;

public class FragmentTabHostUserProfilerUserData extends FragmentGeral {
	private static final String TAG = "FragmentTabHostUserProfilerUserData";
	/**
	 * Taken from the inflated view in onCreateView; stays null if no view was returned, and
	 * doInBackground then skips loading.
	 */
	Context context;
	EditText etNO_PSSOA_CPF = null;
	EditText etNM_PSSOA = null;
	EditText etNM_PSSOA_EMAIL = null;
	EditText etNO_PSSOA_TEL_RES = null;
	EditText etNO_PSSOA_TEL_COM = null;
	EditText etNO_PSSOA_TEL_CEL = null;
	EditText etDT_PSSOA_NASCI = null;
	RadioButton rbID_PSSOA_SEXO_F = null;
	RadioButton rbID_PSSOA_SEXO_M = null;
	/**
	 * Holds the user loaded in doInBackground, but onSave replaces it with the edited copy, so
	 * later header and help lookups read the edited values.
	 */
	User user = null;
	Button btnPROFILE_SALVAR = null;
	RelativeLayout rlFRAGMENT_USER_PROFILE_TOP = null;
	TabWidget tabWidget = null;

	/**
	 * Permission name to granted flag, filled in doInBackground or on demand by hasPermission.
	 */
	HashMap<String, Boolean> hashPermissoes = null;

	ImageView imgUSER_PROFILE = null;
	ImageView imgHeader = null;
	TextView tvNM_PSSOA_TITLE = null;
	TextView tvPERFIL_LABEL = null;

	/**
	 * Besides the scroll parent, a non-null value marks that the keyboard layout listener is
	 * already registered, so prepareViews adds it only once.
	 */
	View activityRootView = null;

	TextView tvNO_PSSOA_CPF = null;
	TextView tvNM_PSSOA = null;
	TextView tvNM_PSSOA_EMAIL = null;
	TextView tvNO_PSSOA_TEL_RES = null;
	TextView tvNO_PSSOA_TEL_COM = null;
	TextView tvNO_PSSOA_TEL_CEL = null;
	TextView tvDT_PSSOA_NASCI = null;
	TextView tvID_PSSOA_SEXO = null;

	ImageView ivImageHelpIdentMP = null;

	/**
	 * Rebuilt on every prepareViews call, so each save starts from a fresh builder.
	 */
	AlertDialog.Builder builder;
	AlertDialog alerta;

	Empsa empsa = null;

	View view;

	TextView tvAsyncTask;
	ProgressBar pbProgressBar;


	public void onSave(View v) {

		if (!Util.isConnected(this.context)) {
			CToast.show(
					this.context,
					"Sem conexão com a Internet não é possível salvar o perfil.",
					Toast.LENGTH_LONG);
		} else {


			prepareViews();

			// The stored user supplies the two keys copied below, so the saved record keeps the
			// existing user's identity while every other field comes from the form.
			User USER = User.getUser(this.context, "AC");

			user = new User();

			user.setCD_WUUID(USER.getCD_WUUID());
			user.setCD_USER(USER.getCD_USER());
			user.setNO_USER_CPF(etNO_PSSOA_CPF.getText().toString());
			user.setDS_USER(etNM_PSSOA.getText().toString());
			user.setDS_USER_EMAIL(etNM_PSSOA_EMAIL.getText().toString());
			user.setNO_USER_TEL_RES(etNO_PSSOA_TEL_RES.getText().toString());
			user.setNO_USER_TEL_COM(etNO_PSSOA_TEL_COM.getText().toString());
			user.setNO_USER_TEL_CEL(etNO_PSSOA_TEL_CEL.getText().toString());
			user.setDT_USER_NASCI(etDT_PSSOA_NASCI.getText().toString());

			user.setNO_USER_CPF(etNO_PSSOA_CPF.getText().toString());

			// Any state other than the F button checked, including neither checked, saves as M.
			if (rbID_PSSOA_SEXO_F.isChecked()) {
				user.setID_USER_SEXO("F");
			} else {
				user.setID_USER_SEXO("M");
			}

			// Configura o gerador do AlertDialog
			builder.setTitle("Identificação invalida!");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
			});

			// Validar campos
			if (etNO_PSSOA_CPF.getText().toString().equals("")) {
				// An empty identification only shows the dialog; no task starts and the save
				// button stays visible.
				builder.setMessage("Identificação é Obrigatória!");
				// cria o AlertDialog através do Creator
				alerta = builder.create();

				// Exibe o alerta
				alerta.show();

			} else {
				// The dialog is built with this message but not shown here; it is passed to the
				// task, which decides whether to show it.
				builder.setMessage("Identificação já se encontra em uso!");
				alerta = builder.create();
				tvAsyncTask.setVisibility(View.GONE);
				// The progress bar replaces the save button while the task runs, which also blocks
				// a second tap on the button.
				pbProgressBar.setVisibility(View.VISIBLE);
				btnPROFILE_SALVAR.setVisibility(View.INVISIBLE);
				new AsyncTaskSaveUserProfile(this, pbProgressBar, tvAsyncTask, btnPROFILE_SALVAR, alerta).execute(user);
			}

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base fragment is configured before super.onCreateView, whose returned view is kept
		// in view for every later findViewById.
		setFragment(this);
		setInflater(inflater);
		setContainer(container);
		setUseAsyncTask(true);
		setShowSplashScreen(true);
		setMyContentView(R.layout.fragment_user_profile_user_data);

		view = super.onCreateView(inflater, container, savedInstanceState);
		
		if (view != null){
			context = view.getContext();
		}
		// Started only after context is set, because doInBackground needs it to read the user and
		// permissions.
		super.executeAsyncTask();
		
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clearPreparedViews() {
		// Also nulls activityRootView, so the next prepareViews registers a new layout listener on
		// the re-found view.
		etNO_PSSOA_CPF = null;
		etNM_PSSOA = null;
		etNM_PSSOA_EMAIL = null;
		etNO_PSSOA_TEL_RES = null;
		etNO_PSSOA_TEL_COM = null;
		etNO_PSSOA_TEL_CEL = null;
		etDT_PSSOA_NASCI = null;
		rbID_PSSOA_SEXO_F = null;
		rbID_PSSOA_SEXO_M = null;
		imgUSER_PROFILE = null;
		tvNM_PSSOA_TITLE = null;
		imgHeader = null;
		tvPERFIL_LABEL = null;
		btnPROFILE_SALVAR = null;
		tvAsyncTask = null;
		pbProgressBar = null;
		rlFRAGMENT_USER_PROFILE_TOP = null;
		tabWidget = null;
		activityRootView = null;

		tvNO_PSSOA_CPF = null;
		tvNM_PSSOA = null;
		tvNM_PSSOA_EMAIL = null;
		tvNO_PSSOA_TEL_RES = null;
		tvNO_PSSOA_TEL_COM = null;
		tvNO_PSSOA_TEL_CEL = null;
		tvDT_PSSOA_NASCI = null;
		tvID_PSSOA_SEXO = null;
		ivImageHelpIdentMP = null;
	}

	@Override
	public void prepareViews() {
		// Widgets under view belong to this fragment's layout, while tabs, header image, title,
		// label and top layout are looked up on the hosting activity.
		if (ivImageHelpIdentMP == null) {
			ivImageHelpIdentMP = (ImageView) view
					.findViewById(R.id.ivImageHelpIdentMP);
			ivImageHelpIdentMP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickOpenHelpMP(v);
				}
			});
		}
		if (etNO_PSSOA_CPF == null) {
			etNO_PSSOA_CPF = (EditText) view.findViewById(R.id.etNO_PSSOA_CPF);
		}
		if (etNM_PSSOA == null) {
			etNM_PSSOA = (EditText) view.findViewById(R.id.etNM_PSSOA);
		}
		if (etNM_PSSOA_EMAIL == null) {
			etNM_PSSOA_EMAIL = (EditText) view
					.findViewById(R.id.etNM_PSSOA_EMAIL);
		}
		if (etNO_PSSOA_TEL_RES == null) {
			etNO_PSSOA_TEL_RES = (EditText) view
					.findViewById(R.id.etNO_PSSOA_TEL_RES);
		}
		if (etNO_PSSOA_TEL_COM == null) {
			etNO_PSSOA_TEL_COM = (EditText) view
					.findViewById(R.id.etNO_PSSOA_TEL_COM);
		}
		if (etNO_PSSOA_TEL_CEL == null) {
			etNO_PSSOA_TEL_CEL = (EditText) view
					.findViewById(R.id.etNO_PSSOA_TEL_CEL);
		}
		if (rbID_PSSOA_SEXO_F == null) {
			rbID_PSSOA_SEXO_F = (RadioButton) view
					.findViewById(R.id.rbID_PSSOA_SEXO_F);
		}
		if (rbID_PSSOA_SEXO_M == null) {
			rbID_PSSOA_SEXO_M = (RadioButton) view
					.findViewById(R.id.rbID_PSSOA_SEXO_M);
		}
		if (etDT_PSSOA_NASCI == null) {
			etDT_PSSOA_NASCI = (EditText) view
					.findViewById(R.id.etDT_PSSOA_NASCI);
			
			// The mask is attached only when the field is first found, so it is not added twice to
			// the same widget.
			etDT_PSSOA_NASCI.addTextChangedListener(dateMaskTextWatch);
			
		}
		if (tabWidget == null) {
			tabWidget = (android.widget.TabWidget) getActivity().findViewById(android.R.id.tabs);
		}
		if (imgUSER_PROFILE == null) {
			imgUSER_PROFILE = (ImageView) getActivity().findViewById(
					R.id.imgUSER_PROFILE);
		}

		if (tvNM_PSSOA_TITLE == null) {
			tvNM_PSSOA_TITLE = (TextView) getActivity().findViewById(
					R.id.tvNM_PSSOA_TITLE);
		}

		if (rlFRAGMENT_USER_PROFILE_TOP == null) {
			rlFRAGMENT_USER_PROFILE_TOP = (RelativeLayout) getActivity()
					.findViewById(R.id.rlFRAGMENT_USER_PROFILE_TOP);
		}

		if (imgHeader == null) {
			imgHeader = (ImageView) getActivity().findViewById(R.id.ivBG);
		}

		if (tvPERFIL_LABEL == null) {
			tvPERFIL_LABEL = (TextView) getActivity().findViewById(
					R.id.tvPERFIL_LABEL);
		}
		
		if (btnPROFILE_SALVAR == null) {
			btnPROFILE_SALVAR = (Button) view
					.findViewById(R.id.btnPROFILE_SALVAR);
			btnPROFILE_SALVAR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSave(v);
				}
			});
		}

		if (tvAsyncTask == null) {
			tvAsyncTask = (TextView) view.findViewById(R.id.tvASYNCTASK);
		}

		if (pbProgressBar == null) {
			pbProgressBar = (ProgressBar) view
					.findViewById(R.id.pbPROFILE_LOADING);
		}

		if (tvNO_PSSOA_CPF == null) {
			tvNO_PSSOA_CPF = (TextView) view.findViewById(R.id.tvNO_PSSOA_CPF);
		}

		if (tvNM_PSSOA == null) {
			tvNM_PSSOA = (TextView) view.findViewById(R.id.tvNM_PSSOA);
		}

		if (tvNM_PSSOA_EMAIL == null) {
			tvNM_PSSOA_EMAIL = (TextView) view
					.findViewById(R.id.tvNM_PSSOA_EMAIL);
		}

		if (tvNO_PSSOA_TEL_RES == null) {
			tvNO_PSSOA_TEL_RES = (TextView) view
					.findViewById(R.id.tvNO_PSSOA_TEL_RES);
		}

		if (tvNO_PSSOA_TEL_COM == null) {
			tvNO_PSSOA_TEL_COM = (TextView) view
					.findViewById(R.id.tvNO_PSSOA_TEL_COM);
		}

		if (tvNO_PSSOA_TEL_CEL == null) {
			tvNO_PSSOA_TEL_CEL = (TextView) view
					.findViewById(R.id.tvNO_PSSOA_TEL_CEL);
		}

		if (tvDT_PSSOA_NASCI == null) {
			tvDT_PSSOA_NASCI = (TextView) view
					.findViewById(R.id.tvDT_PSSOA_NASCI);
		}

		if (tvID_PSSOA_SEXO == null) {
			tvID_PSSOA_SEXO = (TextView) view
					.findViewById(R.id.tvID_PSSOA_SEXO);
		}

		if (activityRootView == null) {
			//Listener que lê se o teclado está aberto ou fechado
			try {
				activityRootView = view.findViewById(R.id.svParent);
		
				ViewTreeObserver observer = activityRootView.getViewTreeObserver();
				
				// Runs on every layout pass of the scroll parent.
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						try {
														
							Rect r = new Rect();
							activityRootView.getWindowVisibleDisplayFrame(r);
							// Root height minus the visible frame height is the covered part of
							// the screen; for example a root of 1920 with a visible frame of 1000
							// gives 920, over 100, so the tabs are hidden while the keyboard is
							// open.
							int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
							
							if (heightDiff > 100) { 
								// if more than 100 pixels, its probably a keyboard...
								if (tabWidget != null) {
									tabWidget.setVisibility(View.GONE);
								}
							}else{
								if (tabWidget != null) {
									tabWidget.setVisibility(View.VISIBLE);
								}
							}
							
							
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
				// A failure here leaves activityRootView as found, so the listener is not retried
				// on later calls.
				Util.treatException(e, context);
			}
				
		}

		// Needs context, so it fails if onCreateView got no view.
		builder = new AlertDialog.Builder(context);
	}
	
    /**
     * Keeps the birth date as dd/mm/yyyy with underscores for digits not yet typed, and rewrites
     * the text on every change.
     */
    TextWatcher dateMaskTextWatch = new TextWatcher() {
    	// Last text this watcher wrote; the setText below triggers onTextChanged again, and
    	// matching current stops that second call.
    	private String current = "";
    	private String ddmmyyyy = "________";

    	@Override
    	public void afterTextChanged(Editable s) {}
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		try{
	    		if(s != null){
		    		if (!s.toString().equals(current)) {
		    			// Drops everything except digits and dots; typing 2 after 1_/__/____ gives
		    			// 12_/__/____, which cleans to 12.
		    			String clean = s.toString().replaceAll("[^\\d.]", "");
		    			String cleanC = current.replaceAll("[^\\d.]", "");

		    			int cl = clean.length();
		    			int sel = cl;
		    			
		    			// Moves the cursor one extra place for each slash passed; with 12 the
		    			// count goes from 2 to 3, just after the first slash.
		    			for (int i = 2; i <= cl && i < 6; i += 2) {
		    				sel++;
		    			}

		    			//Fix for pressing delete next to a forward slash
		    			if (clean.equals(cleanC)) {
		    				// Equal digit strings mean a slash or underscore was deleted, so the
		    				// cursor steps back one; deleting the slash in 12/__/____ leaves 12,
		    				// the same as before, and sel drops to 2.
		    				sel--;
		    			}

		    			if (clean.length() < 8){
		    				// Pads to eight places from the template, so 12 becomes 12______ and
		    				// then 12/__/____.
		    				clean = clean + ddmmyyyy.substring(clean.length());
		    			}else{
		    				//This part makes sure that when we finish entering numbers
		    				//the date is correct, fixing it otherwise

		    				int day  = Integer.parseInt(clean.substring(0,2));
		    				int mon  = Integer.parseInt(clean.substring(2,4));
		    				int year = Integer.parseInt(clean.substring(4,8));

		    				// A month above 12 is clamped to 12. The calendar is set to the first
		    				// day of the entered month and year, so the day limit uses both.
		    				if(mon > 12) mon = 12;
		    				Calendar cal = Calendar.getInstance();
		    				// With eight digits the entered values are checked; 31021990 sets the
		    				// calendar to February 1990, whose maximum is 28, so the text becomes
		    				// 28/02/1990.
		    				cal.set(year, mon-1, 1);
		    				if(day > cal.getActualMaximum(Calendar.DATE)) day = cal.getActualMaximum(Calendar.DATE);
		    				if(year<1900) year = 1900;
		    				else if(year>2100) year = 2100;

		    				// The year, clamped to 1900 through 2100, prints as four digits, so
		    				// the string stays eight characters for the split below.
		    				clean = String.format("%02d%02d%02d", day, mon, year);
		    			}

		    			clean = String.format("%s/%s/%s", clean.substring(0, 2),
		    					clean.substring(2, 4),
		    					clean.substring(4, 8));

		    			current = clean;
		    			etDT_PSSOA_NASCI.setText(current);
		    			// The cursor is kept within the text, which is always ten characters long.
		    			etDT_PSSOA_NASCI.setSelection(sel < current.length() ? sel : current.length());
		    		}
	    		}
    		}catch (Exception e) {}
       	}
    };
	
	@Override
	public void doInBackground() {
		if (context != null) {
			user = User.getUser(this.context, "AC");	
			hashPermissoes = new Prmus().listPrmus(context);
		}else{
			Log.d(TAG, "doInBackground: Context NULL");
		}
		super.doInBackground();
	}	

	public void onProgressUpdate() {
		super.onProgressUpdate();		
	}

	@Override
	public void onPostExecute() {
	
		// A null user skips all filling, so the form stays empty, but the base still runs its
		// post-execute step.
		if (user != null) {
			
			// Writes the stored fields into widgets, so prepareViews must already have run or
			// these references are null; the date text passes through the mask watcher.
			etNO_PSSOA_CPF.setText(user.getNO_USER_CPF());
			etNM_PSSOA.setText(user.getDS_USER());
			etNM_PSSOA_EMAIL.setText(user.getDS_USER_EMAIL());

			etNO_PSSOA_TEL_RES.setText(user.getNO_USER_TEL_RES());
			etNO_PSSOA_TEL_COM.setText(user.getNO_USER_TEL_COM());
			etNO_PSSOA_TEL_CEL.setText(user.getNO_USER_TEL_CEL());
			etDT_PSSOA_NASCI.setText(user.getDT_USER_NASCI());

			if (Util.verifyNull(user.getID_USER_SEXO()).equals("F")) {
				rbID_PSSOA_SEXO_F.setChecked(true);
			} else {
				rbID_PSSOA_SEXO_M.setChecked(true);
			}

			// When the company type is S only the identification field, its label and the help
			// icon stay visible.
			if (user.getID_EMPSA_TPCDS().equals("S")) {
				etNM_PSSOA.setVisibility(View.GONE);
				etNM_PSSOA_EMAIL.setVisibility(View.GONE);
				etNO_PSSOA_TEL_RES.setVisibility(View.GONE);
				etNO_PSSOA_TEL_COM.setVisibility(View.GONE);
				etNO_PSSOA_TEL_CEL.setVisibility(View.GONE);
				etDT_PSSOA_NASCI.setVisibility(View.GONE);
				rbID_PSSOA_SEXO_F.setVisibility(View.GONE);
				rbID_PSSOA_SEXO_M.setVisibility(View.GONE);
				
				tvNM_PSSOA.setVisibility(View.GONE);
				tvNM_PSSOA_EMAIL.setVisibility(View.GONE);
				tvNO_PSSOA_TEL_RES.setVisibility(View.GONE);
				tvNO_PSSOA_TEL_COM.setVisibility(View.GONE);
				tvNO_PSSOA_TEL_CEL.setVisibility(View.GONE);
				tvDT_PSSOA_NASCI.setVisibility(View.GONE);
				tvID_PSSOA_SEXO.setVisibility(View.GONE);
			}

			empsa = Empsa.getEmpsa(this.context, "", user.getCD_EMPSA_CLENT());
			
			// The help icon is hidden when the company has no help text, so onClickOpenHelpMP is
			// reached only when there is some.
			if(Util.verifyNull(empsa.getDs_empsa_ident_help()).equals("")){
				ivImageHelpIdentMP.setVisibility(View.GONE);
			}

			// Runs after the fields are filled so that disabled fields still show the stored
			// values.
			checkFormPermissions(context);
			
			showHeader(); 
			
		}
		
		super.onPostExecute();
		
		
	}

	public boolean hasPermission(Prmus.PERMISSAO pPermissao) {
		// Loads the map on first use if doInBackground has not filled it.
		if (hashPermissoes == null) {
			hashPermissoes = new Prmus().listPrmus(context);
		}

		Boolean hasPermission = hashPermissoes.get(pPermissao.toString());

		// A permission missing from the map counts as not granted.
		return ((hasPermission != null && (hasPermission)));
	}

	public void checkFormPermissions(Context context) {
		boolean existeCampoLiberado = false;
		
		if (this.hasPermission(Prmus.PERMISSAO.PERFIL_NOME)) {
			etNM_PSSOA.setEnabled(true);
			existeCampoLiberado = true;
		} else {
			etNM_PSSOA.setEnabled(false);
		}
		
		if (this.hasPermission(Prmus.PERMISSAO.PERFIL_EMAIL)) {
			etNM_PSSOA_EMAIL.setEnabled(true);
			existeCampoLiberado = true;
		} else {
			etNM_PSSOA_EMAIL.setEnabled(false);
		}
		
		if (this.hasPermission(Prmus.PERMISSAO.PERFIL_TEL_RES)) {
			etNO_PSSOA_TEL_RES.setEnabled(true);
			existeCampoLiberado = true;
		} else {
			etNO_PSSOA_TEL_RES.setEnabled(false);
		}
		
		if (this.hasPermission(Prmus.PERMISSAO.PERFIL_TEL_COM)) {
			etNO_PSSOA_TEL_COM.setEnabled(true);
			existeCampoLiberado = true;
		} else {
			etNO_PSSOA_TEL_COM.setEnabled(false);
		}
		
		if (this.hasPermission(Prmus.PERMISSAO.PERFIL_TEL_CEL)) {
			etNO_PSSOA_TEL_CEL.setEnabled(true);
			existeCampoLiberado = true;
		} else {
			etNO_PSSOA_TEL_CEL.setEnabled(false);
		}
		
		if (this.hasPermission(Prmus.PERMISSAO.PERFIL_ID_SEXO)) {
			rbID_PSSOA_SEXO_F.setEnabled(true);	
			rbID_PSSOA_SEXO_M.setEnabled(true);	
			existeCampoLiberado = true;
		} else {
			rbID_PSSOA_SEXO_F.setEnabled(false);
			rbID_PSSOA_SEXO_M.setEnabled(false);
		}
		
		if (this.hasPermission(Prmus.PERMISSAO.PERFIL_DATA_NASCIMENTO)) {
			etDT_PSSOA_NASCI.setEnabled(true);
			existeCampoLiberado = true;
		} else {
			etDT_PSSOA_NASCI.setEnabled(false);
		}
		
		if (this.hasPermission(Prmus.PERMISSAO.PERFIL_CPF)) {
			etNO_PSSOA_CPF.setEnabled(true);
			existeCampoLiberado = true;
		} else {
			etNO_PSSOA_CPF.setEnabled(false);
		}
		
		// The save button shows when at least one field is editable; if every permission is denied
		// it is removed from the layout.
		if (existeCampoLiberado) {
			btnPROFILE_SALVAR.setVisibility(View.VISIBLE);
		} else {
			btnPROFILE_SALVAR.setVisibility(View.GONE);
		}
	}

	/**
	 * Método para mostrar e preencher os campos do cabeçalho.
	 */
	public void showHeader() {
		// In landscape the whole header is hidden; in portrait its parts are brought above the
		// other views and filled from the current user.
		if (isOrientatioLandscape()) {
			imgHeader.setVisibility(View.GONE);
			rlFRAGMENT_USER_PROFILE_TOP.setVisibility(View.GONE);
		} else {
			imgHeader.bringToFront();
			
			tvPERFIL_LABEL.bringToFront();
			
			tvNM_PSSOA_TITLE.setText(user.getDS_USER());
			tvNM_PSSOA_TITLE.bringToFront();

			imgUSER_PROFILE.setImageDrawable(Util.getDrawableFromInternalStorage(context, user
					.getlURL_IMG()));
			imgUSER_PROFILE.setVisibility(View.VISIBLE);
		}
	}
		
	
	/**
	 * Mostra as informações de ajuda da empresa.
	 */
	public void onClickOpenHelpMP(View v) {
			
		// Loads the company if onPostExecute has not set it, using the current user's client
		// company code.
		if (empsa == null) {
			empsa = Empsa.getEmpsa(this.context, "", user.getCD_EMPSA_CLENT());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Help - Identificação");
		// The dialog cannot be dismissed by back or outside touch, only with OK.
		builder.setMessage(Util.verifyNull(empsa.getDs_empsa_ident_help()))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
