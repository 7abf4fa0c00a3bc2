/*
 * Validates a counter-password typed by the user against the company records held locally, then
 * opens the matching registration questionnaire. The button handler looks the value up through
 * Empsa and checks, in turn, that a company was found, that it has a default questionnaire, and
 * whether that questionnaire is online or offline. Each failed check only writes a message into
 * tvMsg. onResume restores the idle screen (blank message, OK button shown, spinner hidden) each
 * time the user comes back from the questionnaire activity this screen started for result.
 */
package br.com.telrenor.healthmapandroid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOEmpsa;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;

public class ActContraSenha extends Activity{

	Context 	context		= null;
	EditText 	etCS 		= null;
	TextView 	tvMsg		= null;
	Button		btnOk		= null;
	ProgressBar pbAguarde	= null;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		context = this;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contra_senha);
        etCS = (EditText) findViewById(R.id.editViewContraSenha);
        tvMsg = (TextView) findViewById(R.id.msgTextViewContraSenha);        
        btnOk = (Button) findViewById(R.id.btnOK);
        pbAguarde  = (ProgressBar) findViewById(R.id.pbContrassenha);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		tvMsg.setText("");
		// 0 is View.VISIBLE and 8 below is View.GONE; the offline branch hides this button and
		// shows the spinner, so this reverses it on return.
		btnOk.setVisibility(0);
		
		super.onResume();
		
		if (pbAguarde != null){
			pbAguarde.setVisibility(8);
		}		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){				
		super.onDestroy();
	}
	
	/**
	 * btnValidarContraSenha
	 * @param View v
	 * @return void
	 */
	public void btnValidarContraSenha(View v){
		Empsa empsa_sqlite = null;
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any branch runs, so it closes whether validation fails or
        // succeeds.
        imm.hideSoftInputFromWindow(etCS.getWindowToken(), 0);
        
        String lTag = "";
		
		Intent intent = getIntent();
		if (intent != null){
			// The caller's TAG extra is forwarded unchanged to whichever questionnaire activity is
			// started.
			lTag = Util.verifyNull(intent.getStringExtra("TAG"));
		}        
		
		// Empty input is rejected before any lookup; the text is not trimmed, so whitespace-only
		// input still goes to the lookup.
		if (etCS.getText().toString().equals("")){
			tvMsg.setText("Preenchar o campo contrassenha!");
			tvMsg.setVisibility(0); 
		} else {
			//busca a contrassenha no storage
			empsa_sqlite = Empsa.getEmpsa(context, etCS.getText().toString(), ""); 
			
			// No company matched the typed value, so the branch ends with the invalid
			// counter-password message.
			if (empsa_sqlite == null) { 
				
				ArrayList<Empsa> arr = new DAOEmpsa(context).listEmpsa();
				if (arr != null) {
					arr.clear();
				}
				
				boolean erase = false;
				
				if (erase)
					new DAOEmpsa(context).delete("");
				
				tvMsg.setText("Contrassenha Inválida!");
				tvMsg.setVisibility(0);		
			} 
			else if (empsa_sqlite.getId_qtnro_dfult().equals("N")){
				
				tvMsg.setText("A Empresa não possui um questionário padrão para cadastro externo!");
				tvMsg.setVisibility(0);
			}
			else{							
				
				//Indica que o questionário é online
				if (empsa_sqlite.getId_qtnro_off().equals("N"))
				{
					// The online questionnaire opens only with connectivity and receives both the
					// counter-password and the company code; the offline one below gets only the
					// company code.
					if (Util.isConnected(context)){
				        //envia a contrassenha e a empresa para a activity
				        // que possui o questionário.
				        Intent i = new Intent(this, ActNovoCadastroUsuario.class);
				        i.putExtra("TAG", lTag);
				        i.putExtra("CONTRASSENHA", Util.verifyNull(empsa_sqlite.getNm_empsa_ctsna())); 
				        i.putExtra("EMPRESA", Util.verifyNull(empsa_sqlite.getCd_empsa()));
				        // Request code 1; this class has no onActivityResult, so on return only
				        // onResume resets the screen.
				        startActivityForResult(i, 1);  
					}
					else {						
						tvMsg.setText("É preciso ter acesso a internet para responder o questionário!");
						tvMsg.setVisibility(0);
					}					
				}
				else {
					// The offline questionnaire opens only once its download flag is not "N"; with
					// "N" the user is asked to retry later.
					if (empsa_sqlite.getId_empsa_qtnro_downd().equals("N")){
						tvMsg.setText("O questionário está sendo atualizado, Aguarde alguns instantes e tente novamente.");
						tvMsg.setVisibility(0); 
					}
					else{					
												
				        //Trata como questionário offline
						pbAguarde.setVisibility(0);      
						tvMsg.setText("Aguarde...");
						tvMsg.setVisibility(0);
						// The button is hidden so it cannot be tapped again while the offline
						// activity loads; onResume shows it again.
						btnOk.setVisibility(8);
						
				        Intent i = new Intent(this, ActNovoCadastroUsuarioOff.class);
				        i.putExtra("TAG", lTag);
				        i.putExtra("EMPRESA", Util.verifyNull(empsa_sqlite.getCd_empsa()));
				        startActivityForResult(i, 1);
					}
				}
			}
		}

	}
}
