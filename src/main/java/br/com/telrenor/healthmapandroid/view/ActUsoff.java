/*
 * Shows stored Usoff records as two lists of checkboxes and uploads the ones the user ticks. The
 * async hooks work in two modes. On the first run, which is not a reload, the code calls
 * doValidarUsoffRespostas and onPostExecute builds the lists. The sync button starts a reload run,
 * which gathers the tags of ticked boxes, uploads them, records the sync and opens ActUsoffList.
 * arrCdUsoff carries the chosen codes from doInBackground to onPostExecute, and every loop reuses
 * rlUsoffList as a scratch reference.
 */
package br.com.telrenor.healthmapandroid.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Usoff;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;

public class ActUsoff extends ActGeral {
	Context context;
	ActUsoff activity;
	
	Usoff us;
	
	ProgressBar pbHeaderProgress;
	TextView tvUsoffAguarde;
	
	Button btn1, btn2;
	
	LinearLayout llUsoff1, llUsoff2;
	RelativeLayout rlUsoffList;
	CheckBox cbUsoff, cbMarcaTodos1, cbMarcaTodos2;
	TextView tvUsoff;
	
	onClickMarcarTodos onclickMarca;
	
	/**
	 * Records returned by validation; they are read only in the first, non-reload run.
	 */
	ArrayList<Usoff> usoff;
	
	/**
	 * Codes of ticked rows, taken from each checkbox tag; filled in a reload run and checked in
	 * onPostExecute.
	 */
	ArrayList<String> arrCdUsoff;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDoNotCreateSlidingMenu = true;
		//
		// The variable 'context' refers to the current context while 'activity' refers to the current
		// activity.
		//
		this.context = this; 
		this.activity = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//
		// Set the activity.
		// Set if this activity will use async task.
		// Set if load the splash screen.
		// Set the view for this activity/fragment.
		//
		setActivity(this);
		setUseAsyncTask(true);
		setShowSplashScreen(false);
		setMyContentView(R.layout.act_usoff);

		// Must exist before the first background run, which calls doValidarUsoffRespostas on it.
		us = new Usoff();

		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Bind UI variables to views(layout custom components)
	@Override
	public void prepareViews() {

		if (this.llUsoff1 == null)
			this.llUsoff1 = (LinearLayout) findViewById(R.id.llUsofLista1);		
		
		if (this.llUsoff2 == null)
			this.llUsoff2 = (LinearLayout) findViewById(R.id.llUsofLista2);

		if (this.cbMarcaTodos1 == null)
			this.cbMarcaTodos1 = (CheckBox) findViewById(R.id.cbUsoffMarcar1);	

		if (this.cbMarcaTodos2 == null)
			this.cbMarcaTodos2 = (CheckBox) findViewById(R.id.cbUsoffMarcar2);	
		
		if (this.pbHeaderProgress == null)
			this.pbHeaderProgress = (ProgressBar) findViewById(R.id.pbUsoff);

		if (this.tvUsoffAguarde == null)
			this.tvUsoffAguarde = (TextView) findViewById(R.id.tvUsoffAguarde);
		
		// Listeners are attached only when a button is first bound, so repeated calls add no extra
		// listeners.
		if (this.btn1 == null) {
			this.btn1 = (Button) findViewById(R.id.btnUsoff1);
			this.btn1.setOnClickListener(new onClickSincronizar());
		}
		
		if (this.btn2 == null) {
			this.btn2 = (Button) findViewById(R.id.btnUsoff2);
			this.btn2.setOnClickListener(new onClickBtnCancel());
		}
		
		if (this.arrCdUsoff == null) 
			this.arrCdUsoff = new ArrayList<String>();
		
	}
	
	
	@Override
	public void onPreExecute() {
		// The wait indicator shows only on the first load; a reload started by the sync button
		// leaves it hidden.
		if (getAsyncTask() != null && getAsyncTask().isOnReload() == false) {			
			this.pbHeaderProgress.setVisibility(View.VISIBLE);
			this.tvUsoffAguarde.setVisibility(View.VISIBLE);		
		}
		super.onPreExecute();
	}
	
	@Override
	public void doInBackground() {
		// A reload, or a missing task, means the user pressed sync, so ticked codes are collected;
		// otherwise the records to list are fetched.
		if (getAsyncTask() == null || getAsyncTask().isOnReload()) {			
			// Walks each row layout in the first list and keeps the tag of every ticked checkbox;
			// the tag holds getCd_usoff, set when the row was built.
			for (int i=0; i<this.llUsoff1.getChildCount(); i++) {
				if (this.llUsoff1.getChildAt(i) instanceof RelativeLayout) {
					rlUsoffList = (RelativeLayout) this.llUsoff1.getChildAt(i);
					for (int j=0; j<rlUsoffList.getChildCount(); j++) {
						View vPort = rlUsoffList.getChildAt(j);
						if (vPort instanceof CheckBox) {
							if (((CheckBox) vPort).isChecked()) {
								arrCdUsoff.add(vPort.getTag().toString());
							}
						}
					}
				}
			}
			
			for (int i=0; i<this.llUsoff2.getChildCount(); i++) {
				if (this.llUsoff2.getChildAt(i) instanceof RelativeLayout) {
					rlUsoffList = (RelativeLayout) this.llUsoff2.getChildAt(i);
					for (int j=0; j<rlUsoffList.getChildCount(); j++) {
						View vPort = rlUsoffList.getChildAt(j);
						if (vPort instanceof CheckBox) {
							if (((CheckBox) vPort).isChecked()) {
								arrCdUsoff.add(vPort.getTag().toString());
							}
						}
					}
				}
			}
			
			// Nothing is uploaded when no box is ticked; onPostExecute then shows a warning
			// instead of moving on.
			if (arrCdUsoff.size() > 0) {
				us = new Usoff();
				us.doUploadUsoffRespostas(context, arrCdUsoff);
			}
		} else {
			usoff = us.doValidarUsoffRespostas(context);
		}
		
		super.doInBackground();
	}
	
	
	@Override
	public void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}


	@Override
	public void onPostExecute() {
		
		if (getAsyncTask() != null && getAsyncTask().isOnReload() == false) {			
			ArrayList<Usoff> arrS, arrN;
			arrS = new ArrayList<Usoff>();
			arrN = new ArrayList<Usoff>();
			
			pbHeaderProgress.setVisibility(View.GONE);
			tvUsoffAguarde.setVisibility(View.GONE);
			
			LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Records whose getId_usoff_web is "S" go to the second list, shown in red; every
			// other record goes to the first list.
			if (usoff != null) {
				for (Usoff arrUsoff : usoff) {
					if (arrUsoff.getId_usoff_web().equals("S")) {
						arrS.add(arrUsoff);
					} else {
						arrN.add(arrUsoff);
					}
				}
			}

			// Each select-all checkbox gets its listener only when its list has rows. For example,
			// 3 records with "S" and none without wire only cbMarcaTodos2 and make only llUsoff2
			// visible.
			if (arrN != null && arrN.size() > 0) {
				//Chamada evento do Marcar Todos 1				
				onclickMarca = new onClickMarcarTodos();
				onclickMarca.setTipo("1");
				cbMarcaTodos1.setOnClickListener(onclickMarca);
				
				for (Usoff arrUsoff : arrN) {
					llUsoff1.setVisibility(View.VISIBLE);
					
					rlUsoffList = (RelativeLayout) vi.inflate(R.layout.list_usoff_sync, null);
					
					cbUsoff = (CheckBox) rlUsoffList.findViewById(R.id.cbUsoffList);
					tvUsoff = (TextView) rlUsoffList.findViewById(R.id.tvUsoffText);
					
					cbUsoff.setTag(arrUsoff.getCd_usoff());
					// The name is appended after " - " only when Util.verifyNull of it is not
					// empty, so a row with a blank name shows the number alone.
					tvUsoff.setText(arrUsoff.getNo_usoff_cpf() + (!Util.verifyNull(arrUsoff.getNm_usoff()).equals("") ? " - " + arrUsoff.getNm_usoff() : ""));
					
					llUsoff1.addView(rlUsoffList);
				}	
			}
			
			if (arrS != null && arrS.size() > 0) {
				//Chamada evento do Marcar Todos 2
				onclickMarca = new onClickMarcarTodos();
				onclickMarca.setTipo("2");
				cbMarcaTodos2.setOnClickListener(onclickMarca);	
				
				for (Usoff arrUsoff : arrS) {
					llUsoff2.setVisibility(View.VISIBLE);
					
					rlUsoffList = (RelativeLayout) vi.inflate(R.layout.list_usoff_sync, null);
					
					cbUsoff = (CheckBox) rlUsoffList.findViewById(R.id.cbUsoffList);
					tvUsoff = (TextView) rlUsoffList.findViewById(R.id.tvUsoffText);
					
					cbUsoff.setTag(arrUsoff.getCd_usoff());
					tvUsoff.setText(arrUsoff.getNo_usoff_cpf() + (!Util.verifyNull(arrUsoff.getNm_usoff()).equals("") ? " - " + arrUsoff.getNm_usoff() : ""));
					tvUsoff.setTextColor(Color.RED);
					
					llUsoff2.addView(rlUsoffList);
				}			
			}
		} else {
			// Reload path: with no codes gathered, the user is asked to pick at least one.
			// Otherwise the sync is recorded and ActUsoffList, which shows the outcome, replaces
			// this screen.
			if (arrCdUsoff.size() == 0) {
				CToast.show(context, "Selecione pelo menos 1 cliente!", Toast.LENGTH_LONG);
			} else {			
				us = new Usoff();
				us.updateSync(context);
				
				Intent i = new Intent(this, ActUsoffList.class);
				context.startActivity(i);
				finish();
			}
		}
		super.onPostExecute();
	}
	
	public class onClickSincronizar implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Starts the reload run that collects and uploads the ticked codes.
			reloadAsyncTask(true, true, true);
		}
	}
	
	public class onClickBtnCancel implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Returns to ActLogin, clearing the activities above it, with noSync set to "S".
			finish();
			Intent i = new Intent(ActUsoff.this, ActLogin.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("noSync", "S");
			context.startActivity(i);
		}
	}
	
	public class onClickMarcarTodos implements OnClickListener {
		
		String tipo = "";
		
		public void setTipo(String pValue) {
			tipo = pValue;
		}
		
		@Override
		public void onClick(View v) {
			// Tipo "1" targets the first list and any other value targets the second. Every row
			// checkbox in that list takes the checked state of the clicked header checkbox.
			if (tipo.equals("1")) {
				for (int i=0; i<llUsoff1.getChildCount(); i++) {
					if (llUsoff1.getChildAt(i) instanceof RelativeLayout) {
						rlUsoffList = (RelativeLayout) llUsoff1.getChildAt(i);
						for (int j=0; j<rlUsoffList.getChildCount(); j++) {
							View vPort = rlUsoffList.getChildAt(j);
							if (vPort instanceof CheckBox) {
								if (((CheckBox) v).isChecked()) {
									((CheckBox) vPort).setChecked(true);
								} else {
									((CheckBox) vPort).setChecked(false);
								}
							}
						}
					}
				}
			} else {
				for (int i=0; i<llUsoff2.getChildCount(); i++) {
					if (llUsoff2.getChildAt(i) instanceof RelativeLayout) {
						rlUsoffList = (RelativeLayout) llUsoff2.getChildAt(i);
						for (int j=0; j<rlUsoffList.getChildCount(); j++) {
							View vPort = rlUsoffList.getChildAt(j);
							if (vPort instanceof CheckBox) {
								if (((CheckBox) v).isChecked()) {
									((CheckBox) vPort).setChecked(true);
								} else {
									((CheckBox) vPort).setChecked(false);
								}
							}
						}
					}
				}
			}			
		}
	}		
}
