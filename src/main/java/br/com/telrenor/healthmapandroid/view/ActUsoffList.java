/*
 * Lists the Usoff records after a sync and lets the user finish, retry or postpone. onResume
 * rebuilds the list from Usoff.refresh each time. It colors rows whose id_usoff_sincr is "F" red
 * and those with "D" gray, and counts both kinds in cont. The retry and later buttons stay visible
 * only when cont is above zero. Each button first calls deleteUsoffSync and then moves to ActLogin
 * or back to ActUsoff.
 */
package br.com.telrenor.healthmapandroid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Usoff;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;

public class ActUsoffList extends Activity {
	Context context;
	LinearLayout llUsoff;
	Usoff us;
	ArrayList<Usoff> arrUsoff;
	int cont;	
	Button btnOk, btnTentaNova, btnMaisTarde;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//
		// The variable 'context' refers to the current activity.
		//
		this.context = this; 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		setContentView(R.layout.act_usoff_list);
		
		btnOk = (Button) findViewById(R.id.btnUsoffListOk);
		btnOk.setOnClickListener(new onClickConcluir());
		
		btnTentaNova = (Button) findViewById(R.id.btnUsoffListTN);
		btnTentaNova.setOnClickListener(new onClickTentarNovamente());
		
		btnMaisTarde = (Button) findViewById(R.id.btnUsoffListMT);
		btnMaisTarde.setOnClickListener(new onClickTentarMaisTarde());
	}
	
	@Override
	public void onResume() {
		arrUsoff = Usoff.refresh(context, "");
		
		llUsoff = (LinearLayout) findViewById(R.id.llUsofListSync);
		// Cleared first so that each resume rebuilds the list instead of appending a second copy.
		llUsoff.removeAllViews();
		
		cont = 0;
		
		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (arrUsoff != null) {
			for (Usoff us : arrUsoff) {
				TextView tvList = (TextView) vi.inflate(R.drawable.list_usoff_tv, null);
				
				// Rows with this status always show " - " followed by the name.
				if (us.getId_usoff_sincr().equals("F")) {
					//FALHA						
					tvList.setText(us.getNo_usoff_cpf() + " - " + us.getNm_usoff());	
					tvList.setTextColor(Color.RED);
					cont++;
				} else if (us.getId_usoff_sincr().equals("D")) {
					//DUPLICADO
					tvList.setText(us.getNo_usoff_cpf() + (!Util.verifyNull(us.getNm_usoff()).equals("") ? " - " + us.getNm_usoff() : ""));						
					tvList.setTextColor(Color.GRAY);
					cont++;
				} else {
					tvList.setText(us.getNo_usoff_cpf() + (!Util.verifyNull(us.getNm_usoff()).equals("") ? " - " + us.getNm_usoff() : ""));						
				}
				
				llUsoff.addView(tvList);
			}
		}
		
		// With no "F" or "D" rows, only the OK button remains.
		if (cont == 0) {
			btnTentaNova.setVisibility(View.GONE);
			btnMaisTarde.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class onClickConcluir implements OnClickListener {
		@Override
		public void onClick(View v) {
			us = new Usoff();
			// Passes "T" to deleteUsoffSync, while both other buttons pass an empty string.
			us.deleteUsoffSync(context, "T");
			
			Intent i = new Intent(ActUsoffList.this, ActLogin.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
	
	public class onClickTentarNovamente implements OnClickListener {
		@Override
		public void onClick(View v) {
			us = new Usoff();
			us.deleteUsoffSync(context, "");
			
			// Finishes this screen before reopening ActUsoff for a new attempt.
			finish();
			
			Intent i = new Intent(ActUsoffList.this, ActUsoff.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);			
		}
	}
	
	public class onClickTentarMaisTarde implements OnClickListener {
		@Override
		public void onClick(View v) {
			us = new Usoff();
			us.deleteUsoffSync(context, "");
			
			finish();
			
			Intent i = new Intent(ActUsoffList.this, ActLogin.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// noSync "S" is the same extra that the cancel button of ActUsoff sends to ActLogin.
			i.putExtra("noSync", "S");
			context.startActivity(i);			
		}
	}	
}
