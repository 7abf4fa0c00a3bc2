package br.com.telrenor.healthmapandroid.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.AcaoArrayAdapter;
import br.com.telrenor.healthmapandroid.neg.Acspa;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;

public class ActPlanoAcaoNovaAcao extends ActGeral{

	private static final String TAG = "ActPlanoAcaoNovaAcao";
	
	Context context = null;				//Contexto da Atividade
	
	Spinner spPlaacNaAcoes = null; 	//Spinner das Acoes que pode ser inseridas no Plano de Acao
	AcaoArrayAdapter adapter; 			//Popula o spinner
	int spNovaAcaoPosicAux = -1;		//Auxiliar para os calculos de posicao 
	
	TextView tvPlaacNaSubTitle = null;	//TextView subtitulo do Plano de Acao
	View vwLineBelowHeader = null;			//Separador abaixo do titulo
	
	String tpAcao = null;
	String tpQuest = null;
	
	String uid = null;				//Uid do usuario
	String cdPlaac = null;				//Código do plano de açao
	String cdAcao = null;				//Código que pode ser inserido
	String cdAcspa = null;				//Codido Unico do plano de açao
	String cdQuest = null;

	String RESTretorno = null;		//Usado para guardar e trafegar a resposta do Servidor

	boolean reprogramar = false;
	EditText etDataInicio = null;
	RadioButton rbAgendaSim = null;
	RadioButton rbAgendaNao = null;
	EditText etPlaacNaPeriod = null;
	EditText etPlaacNaLembrete = null;
	Spinner spPlaacNaAcoesPeriod = null;
	Spinner spPlaacNaAcoesLembrete = null;
	EditText etPlaacNaQuestaoMeta = null;
	Spinner spPlaacNaAcoesMeta = null;
	
	RadioButton rbtnEstaAcao = null;;
	RadioButton rbtnFuturasAcoes = null;
	
	LinearLayout llPlaacNaCustomLayout;
	
	Button btnPlaacNa;
	
	JsonObject objNovaAcao = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.context = this;
		Intent i = this.getIntent();
		if(i != null){
			//Coleta os dados do intent
			try{
				// Extras are read before the base setup, so reprogramar and the codes are already
				// set when prepareViews and doInBackground read them. cdAcao, cdAcspa and cdQuest
				// are read only in reprogramming mode. Otherwise cdAcao comes from the spinner
				// selection.
				this.cdPlaac = i.getStringExtra("cdPlaac");
				this.reprogramar = i.getBooleanExtra("reprogramar", false);
				if(this.reprogramar){
					this.cdAcao = i.getStringExtra("cdAcao");
					this.cdAcspa = i.getStringExtra("cdAcspa");
					this.cdQuest = i.getStringExtra("cdQuest");
				}
			}catch (Exception e) {
			}
		}

		this.setActivity(this);
		this.setUseAsyncTask(true);
		this.setShowSplashScreen(true);
		this.setUseReloadMethods(true);
		this.setMyContentView(R.layout.act_plano_acao_nova_acao);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/*-------------------------------------
	 *          prepareViews():
	 *  Responsavel inicializar e capturar os
	 *  views usados na activity.
	 --------------------------------------*/
	@Override
	public void prepareViews(){
		//Spinner Acoes
		if(this.spPlaacNaAcoes == null){
			// Each view is looked up only while its field is null, so listeners are not attached
			// twice. clearPreparedViews nulls the fields so the next call looks them up again.
			this.spNovaAcaoPosicAux = -1;
			this.spPlaacNaAcoes = (Spinner) this.findViewById(R.id.spPlaacNaAcoes);
			this.spPlaacNaAcoes.setOnItemSelectedListener(new spNovaAcaoSelectedListener());
		}
		//TextView Subtitle
		if(this.tvPlaacNaSubTitle == null){
			this.tvPlaacNaSubTitle = (TextView) this.findViewById(R.id.tvPlaacNaSubTitle);
		}
		//LinearLayout Custom
		if(this.llPlaacNaCustomLayout == null){
			this.llPlaacNaCustomLayout = (LinearLayout) this.findViewById(R.id.llPlaacNaCustomLayout);
		}
		if(this.etDataInicio == null){
			this.etDataInicio = (EditText) this.findViewById(R.id.etDataInicio);
			this.etDataInicio.setOnClickListener(new onClickListenerData());
		}
		if(this.rbAgendaSim == null){
			this.rbAgendaSim = (RadioButton) this.findViewById(R.id.rbAgendaSim);
		}
		if(this.rbAgendaNao == null){
			this.rbAgendaNao = (RadioButton) this.findViewById(R.id.rbAgendaNao);
		}
		if(this.etPlaacNaPeriod == null){
			this.etPlaacNaPeriod = (EditText) this.findViewById(R.id.etPlaacNaPeriod);
		}
		if(this.etPlaacNaLembrete == null){
			this.etPlaacNaLembrete = (EditText) this.findViewById(R.id.etPlaacNaLembrete);
		}
		if(this.spPlaacNaAcoesPeriod == null){
			this.spPlaacNaAcoesPeriod = (Spinner) this.findViewById(R.id.spPlaacNaAcoesPeriod);
		}
		if(this.spPlaacNaAcoesLembrete == null){
			this.spPlaacNaAcoesLembrete = (Spinner) this.findViewById(R.id.spPlaacNaAcoesLembrete);
		}
		if(this.etPlaacNaQuestaoMeta == null){
			this.etPlaacNaQuestaoMeta = (EditText) this.findViewById(R.id.etPlaacNaQuestaoMeta);
		}
		if(this.spPlaacNaAcoesMeta == null){
			this.spPlaacNaAcoesMeta = (Spinner) this.findViewById(R.id.spPlaacNaAcoesMeta);
		}
		if(this.vwLineBelowHeader == null){
			this.vwLineBelowHeader = (View) this.findViewById(R.id.vwLineBelowHeader);
		}
		//Reprogramar
		RadioGroup rbtnGroup = (RadioGroup) this.findViewById(R.id.rbtnGroup);
		// Reprogramming shows the scope choice and starts with the period row hidden. This matches
		// the unit fixed at "D" on confirm.
		if(this.reprogramar){
			rbtnGroup.setVisibility(View.VISIBLE);
			this.rbtnEstaAcao = (RadioButton) this.findViewById(R.id.rbtnEstaAcao);
			this.rbtnFuturasAcoes = 	(RadioButton) this.findViewById(R.id.rbtnEstaAcao);
			//Esconde o Periodo
			TextView tv = (TextView) this.findViewById(R.id.tvPlaacNaPeriod);
			tv.setVisibility(View.GONE);
			EditText et = (EditText) this.findViewById(R.id.etPlaacNaPeriod);
			et.setVisibility(View.GONE);
			Spinner sp = (Spinner) this.findViewById(R.id.spPlaacNaAcoesPeriod);
			sp.setVisibility(View.GONE);
		}else{
			rbtnGroup.setVisibility(View.GONE);
		}

		super.prepareViews();
	}

	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        // "This action" hides the period row and "future actions" shows it. An uncheck event
	        // changes nothing.
	        case R.id.rbtnEstaAcao:
	            if (checked) {
	            	//Esconde o Periodo
	    			TextView tv = (TextView) this.findViewById(R.id.tvPlaacNaPeriod);
	    			tv.setVisibility(View.GONE);
	    			EditText et = (EditText) this.findViewById(R.id.etPlaacNaPeriod);
	    			et.setVisibility(View.GONE);
	    			Spinner sp = (Spinner) this.findViewById(R.id.spPlaacNaAcoesPeriod);
	    			sp.setVisibility(View.GONE);
	            }
	            break;
	        case R.id.rbtnFuturasAcoes:
	            if (checked) {
	            	//Exibe o Periodo
	            	TextView tv = (TextView) this.findViewById(R.id.tvPlaacNaPeriod);
	    			tv.setVisibility(View.VISIBLE);
	    			EditText et = (EditText) this.findViewById(R.id.etPlaacNaPeriod);
	    			et.setVisibility(View.VISIBLE);
	    			Spinner sp = (Spinner) this.findViewById(R.id.spPlaacNaAcoesPeriod);
	    			sp.setVisibility(View.VISIBLE);
	            }
	            break;
	    }
	}

	/*-------------------------------------
	 *          clearPreparedViews():
	 *  Responsável resetar os objetos. 
	 --------------------------------------*/
	@Override 
	public void clearPreparedViews(){
		this.spPlaacNaAcoes = null;
		this.adapter = null;
		this.etDataInicio = null;
		// Back to -1, so the first selection after the views are rebuilt uses the spinner's own
		// position.
		this.spNovaAcaoPosicAux = -1;
		this.tvPlaacNaSubTitle = null;
		this.llPlaacNaCustomLayout = null;
		this.rbAgendaSim = null;
		this.rbAgendaNao = null;
		this.etPlaacNaPeriod = null;
		this.etPlaacNaLembrete = null;
		this.spPlaacNaAcoesPeriod = null;
		this.spPlaacNaAcoesLembrete = null;
		this.etPlaacNaQuestaoMeta = null;
		this.spPlaacNaAcoesMeta = null;
		this.vwLineBelowHeader = null;
		super.clearPreparedViews();
	}

	/*****************************************
	 * 			onPreExecute():
	 * Executa antes de iniciar a outra thread,
	 * ideal para inicializar variáveis,
	 * ou efetuar outros tratamentos antes de 
	 * iniciar a thread.
	 * Obs: Limpa o adaptador e captura o uid.
     *****************************************/
	@Override
	public void onPreExecute(){
		//Resetar dados do Adptador de dados
		if(this.adapter != null){
			// Emptied before each load so the list is not duplicated. The adapter is then replaced
			// in doInBackground.
			this.adapter.clear();
		}
		//Capturando Uid
		this.uid = User.getUser(context, "AC").getCD_WUUID();
		super.onPreExecute();
	}
	@Override
	public void onPreExecuteReload(){
		//Confirma os Dados da PlaacNa
		this.confirmPlaacNaPreExecute();
		super.onPreExecuteReload();
	}
	
	/*****************************************
	 * 			doInBackground():
	 * Executa em uma outra thread.
	 * Obs: Recupera as ações do banco de dados local
	 * e popula o Adapter do Spinner.
     *****************************************/
	@Override
	public void doInBackground(){
		//Recuperando os calor do banco de dados local
		ArrayList<PlanoAcao> arr = PlanoAcao.findArrayListAcoes(context, User.getUser(context, "AC").getCD_WUUID());
		//Cria o adaptador do Spinner
		this.adapter = new AcaoArrayAdapter(context, android.R.layout.simple_spinner_item);
		//Verifica e insere os dados retornados no adaptador
		if(arr != null && this.reprogramar){
			// When reprogramming, the spinner holds only the actions whose cd_acao equals the
			// cdAcao from the intent. Otherwise every action of the user is listed.
			for(PlanoAcao obj : arr){
				if(obj.getCd_acao().equals(this.cdAcao)){
					this.adapter.add(obj);
				}
			}
		}else if(arr != null){
			for(PlanoAcao obj : arr){
				if(!this.reprogramar){
					this.adapter.add(obj);
				}
			}
		}
		super.doInBackground();
	}
	@Override
	public void doInBackgroundReload(){
		// Reset before each submit so that a skipped or failed send cannot reuse an earlier "OK"
		// and report success.
		this.RESTretorno = null; //Resetando a var anterior
		//Confirma envio dos dodos para o servidor
		RESTretorno = this.confirmPlaacNaDoInBackground(context, uid, objNovaAcao);
		super.doInBackgroundReload();
	}
	
	/*****************************************
	 * 			onProgressUpdate():
	 * Não foi usando nenhum envio de string para
	 * informar o progresso.
	 * Nada faremos em caso de notificação de senso de
	 * progresso.
    *****************************************/
	@Override
	public void onProgressUpdate(Object... values){
		super.onProgressUpdate(values);
	}

	/*****************************************
	 * 			onPostExecute():
	 * Executa após o término da Thread paralela.
	 * Podemos atualizaros componenetes de cena, mas
	 * sem alterar acessar localDB.
	 * Obs: Atualiza os componentes de cena.
     *****************************************/
	@Override
	public void onPostExecute(){
		//Atualiza os componentes de cena.
		this.spPlaacNaAcoes.setAdapter(adapter);
		super.onPostExecute();
	}
	@Override
	public void onPostExecuteReload(){
		//Exibe o diálogo da Confirma os Dados da PlaacNa
		this.confirmPlaacNaOnPostExecute(this.RESTretorno);
		super.onPostExecuteReload();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/*****************************************
	 * 			modifyLayout():
	 * Responsável por modificar o layout da activity de acordo
	 * com o tipo de plano, ou não exibir nada.
	 * tpAcao == [Q]uestão
	 * tpAcao == [P]rocedimento
	 * tpAcao == [M]onitoramento
	 * Params: 
	 * @pa = objeto plano de acão para pegar os tipos de tipos e
	 * outros dados de acordo com o tipo de ação.
     *****************************************/
	public void modifyLayout(PlanoAcao pa){
		// Types are cleared first so that a null item, or a pass without views, leaves no type
		// from an earlier selection for confirmPlaacNaPreExecute.
		this.tpAcao = null;
		this.tpQuest = null;
		if(this.llPlaacNaCustomLayout != null && pa!= null){
			this.tvPlaacNaSubTitle.setVisibility(View.VISIBLE);
			this.vwLineBelowHeader.setVisibility(View.VISIBLE);
			// A plan code from the intent takes precedence. The item's code is used only when none
			// was given.
			if(this.cdPlaac == null || this.cdPlaac.isEmpty()){
				this.cdPlaac = pa.getCd_plaac();
			}
			
			this.tpAcao = pa.getTp_acao();
			this.tpQuest = pa.getTp_quest();
			LinearLayout llPlaacNaQuestao = (LinearLayout) this.findViewById(R.id.llPlaacNaQuestao);
			LinearLayout llPlaacNaProcedimento = (LinearLayout) this.findViewById(R.id.llPlaacNaProcedimento);
			// A null, empty or "M" type hides the whole custom block.
			if(tpAcao != null && !tpAcao.isEmpty() && !tpAcao.equals("M")){
				if(this.llPlaacNaCustomLayout != null){
					if(this.llPlaacNaCustomLayout.getVisibility() != View.VISIBLE){
						this.llPlaacNaCustomLayout.setVisibility(View.VISIBLE);
					}
				}
				
				if(tpAcao.equals("P")){
					if(this.tvPlaacNaSubTitle != null){
						this.tvPlaacNaSubTitle.setText("Procedimento");
					}
					
					if(llPlaacNaQuestao != null){
						if(llPlaacNaQuestao.getVisibility() != View.GONE){
							llPlaacNaQuestao.setVisibility(View.GONE);
						}
					}
					if(llPlaacNaProcedimento != null){
						if(llPlaacNaProcedimento.getVisibility() != View.VISIBLE){
							llPlaacNaProcedimento.setVisibility(View.VISIBLE);
						}
					}
				}else if(tpAcao.equals("Q")){
					if(this.tvPlaacNaSubTitle != null){
						this.tvPlaacNaSubTitle.setText("Questão");
					}
					
					if(llPlaacNaQuestao != null){
						if(llPlaacNaQuestao.getVisibility() != View.VISIBLE){
							llPlaacNaQuestao.setVisibility(View.VISIBLE);
						}
					}
					if(llPlaacNaProcedimento != null){
						if(llPlaacNaProcedimento.getVisibility() != View.GONE){
							llPlaacNaProcedimento.setVisibility(View.GONE);
						}
					}
					//Insere o nm_quest no campo da questão
					EditText etPlaacNaQuestaoDinamica = (EditText) this.findViewById(R.id.etPlaacNaQuestaoDinamica);
					if(etPlaacNaQuestaoDinamica != null){
						etPlaacNaQuestaoDinamica.setText(pa.getNm_quest());
						if(this.tpQuest != null && !this.tpQuest.isEmpty()){
							// Only tpQuest "2" or "11" keeps the question block, subtitle and
							// separator visible. Any other non-empty value hides all three. An
							// empty value leaves them as set above.
							if(this.tpQuest.equals("2") || this.tpQuest.equals("11")){
								llPlaacNaQuestao.setVisibility(View.VISIBLE);
								this.tvPlaacNaSubTitle.setVisibility(View.VISIBLE);
								this.vwLineBelowHeader.setVisibility(View.VISIBLE);
							}else{
								llPlaacNaQuestao.setVisibility(View.GONE);
								this.tvPlaacNaSubTitle.setVisibility(View.GONE);
								this.vwLineBelowHeader.setVisibility(View.GONE);
							}
						}
					}
					
				}else if(tpAcao.equals("M")){
					if(this.tvPlaacNaSubTitle != null){
						this.tvPlaacNaSubTitle.setText("Monitoramento");
					}
					
					if(llPlaacNaQuestao != null){
						if(llPlaacNaQuestao.getVisibility() != View.GONE){
							llPlaacNaQuestao.setVisibility(View.GONE);
						}
					}
					if(llPlaacNaProcedimento != null){
						if(llPlaacNaProcedimento.getVisibility() != View.GONE){
							llPlaacNaProcedimento.setVisibility(View.GONE);
						}
					}
				}
			}else{
				if(this.llPlaacNaCustomLayout != null){
					if(this.llPlaacNaCustomLayout.getVisibility() != View.GONE){
						this.llPlaacNaCustomLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/*****************************************
	 * 			confirmPlaacNa():
	 * Evento do Botão de confirmação, quando clicado
	 * valida os campos e inicia o envio ao servidor.
	 * @param: v = capturar o objeto que foi clicado.
     *****************************************/
	public void confirmPlaacNa(View v){
		//Validar Antes de chamar a Thread
		if(cdPlaac != null && !cdPlaac.isEmpty()){
			String validate = validate();
			if(validate != null && !validate.isEmpty()){
				CToast.show(context, validate, 1);
			}else{
				reloadAsyncTask(true, true, true);
			}
		}else{
			CToast.show(context, "Plano de Ação não encontrado, por favor tente novamente mais tarde", 1);
		}
	}
	
	public void confirmPlaacNaPreExecute(){
		String dataInicio = null;
		try{
			dataInicio = Util.verifyNull(this.etDataInicio.getText());
			// The picker writes the date as day/month/year, and the end of that day is appended.
			// For example "5/3/" plus the year becomes "5/3/<year> 23:59:59". If reading fails,
			// the empty string stops the JSON from being built below.
			dataInicio = dataInicio + " 23:59:59";
		}catch(Exception e){
			dataInicio = "";
			Log.d(TAG, e.getMessage());
		}
		String agenda = null;
		if(this.rbAgendaSim.isChecked()){
			agenda = "A";
		}else{
			agenda = "N";
		}
		String tpPeriodicidade = null;
		int noPeriodicidade = Util.verifyIntNull(this.etPlaacNaPeriod.getText());
		int noPeriodicidadeAux;
		// The period row is hidden when reprogramming, so the unit is fixed at position 1 ("D").
		// The number is still read from the hidden field.
		if(this.reprogramar){
			noPeriodicidadeAux = 1;
		}else{
			noPeriodicidadeAux = this.spPlaacNaAcoesPeriod.getSelectedItemPosition();
		}
		// Spinner position maps to the unit: 0 "H", 1 "D", 2 "M", 3 "A". Any other position leaves
		// tpPeriodicidade null.
		if(noPeriodicidadeAux == 0){
			tpPeriodicidade = "H";
		}else if(noPeriodicidadeAux == 1){
			tpPeriodicidade = "D";
		}else if(noPeriodicidadeAux == 2){
			tpPeriodicidade = "M";
		}else if(noPeriodicidadeAux == 3){
			tpPeriodicidade = "A";
		}
		
		String tpLembrete = null;
		int noLembrete = Util.verifyIntNull(this.etPlaacNaLembrete.getText());
		int noLembreteAux = this.spPlaacNaAcoesLembrete.getSelectedItemPosition();
		// Position 0 sends hours as typed. Position 1 converts days to hours but still tags "D",
		// e.g. 2 days is sent as 48. Other positions send the raw number with a null unit.
		if(noLembreteAux == 0){
			tpLembrete = "H";
		}else if(noLembreteAux == 1){
			tpLembrete = "D";
			noLembrete = noLembrete*24;
		}
		
		String vlMeta = null;
		String tpMeta = null;
		String responsavel = null;
		String local = null;
		String descricao = null;
		// Responsible, place and description are collected only for "P" and stay null for every
		// other type.
		if(this.tpAcao != null && this.tpAcao.equals("P")){
			responsavel = Util.verifyNull(((TextView) this.findViewById(R.id.etPlaacNaResponsavel)).getText());
			local = Util.verifyNull(((TextView) this.findViewById(R.id.etPlaacNaLocal)).getText());
			descricao = Util.verifyNull(((TextView) this.findViewById(R.id.etPlaacNaDescricao)).getText());
		}else if(this.tpAcao != null && this.tpAcao.equals("Q")){
			// The goal value and direction are sent only for tpQuest "2" or "11", the same types
			// for which modifyLayout shows the question block. Spinner position 0 is "maior" and
			// any other position is "menor".
			if(this.tpQuest != null && (this.tpQuest.equals("2") || this.tpQuest.equals("11"))){
				vlMeta = Util.verifyNull(this.etPlaacNaQuestaoMeta.getText());
				if(this.spPlaacNaAcoesMeta.getSelectedItemPosition() == 0){
					tpMeta = "maior";
				}else{
					tpMeta = "menor";
				}
			}
		}else if(this.tpAcao != null && this.tpAcao.equals("M")){
		}
		
		// An empty date leaves objNovaAcao as it was, null on the first submit. doInBackground
		// then sends nothing and the post step shows a null message.
		if(dataInicio != null && !dataInicio.isEmpty()){
			//Gera objeto JSON
			this.objNovaAcao = new JsonObject();
			this.objNovaAcao.addProperty("cdPlaac", Util.verifyNull(this.cdPlaac));
			this.objNovaAcao.addProperty("cdAcao", Util.verifyNull(this.cdAcao));
			this.objNovaAcao.addProperty("dataInicio", Util.verifyNull(dataInicio));
			this.objNovaAcao.addProperty("agenda", Util.verifyNull(agenda));
			this.objNovaAcao.addProperty("noPeriodicidade", Util.verifyNull(Integer.valueOf(noPeriodicidade)));
			this.objNovaAcao.addProperty("tpPeriodicidade", Util.verifyNull(tpPeriodicidade));
			this.objNovaAcao.addProperty("noLembrete", Util.verifyNull(Integer.valueOf(noLembrete)));
			this.objNovaAcao.addProperty("tpLembrete", Util.verifyNull(tpLembrete));
			this.objNovaAcao.addProperty("vlMeta", Util.verifyNull(vlMeta));
			this.objNovaAcao.addProperty("tpMeta", Util.verifyNull(tpMeta));
			this.objNovaAcao.addProperty("descricao", Util.verifyNull(descricao));
			this.objNovaAcao.addProperty("responsavel", Util.verifyNull(responsavel));
			this.objNovaAcao.addProperty("local", Util.verifyNull(local));
		}
	}
	
	public String confirmPlaacNaDoInBackground(Context context, String uid, JsonObject objNovaAcao){
		if(objNovaAcao != null){
			if(this.reprogramar){
				String retorno;
				// When "this action" is not checked, including when neither option is,
				// deleteReprogramar runs with the plan and action codes. When it is checked, only
				// the single ACSPA record is deleted.
				if(!this.rbtnEstaAcao.isChecked()){
					retorno = new Acspa().deleteReprogramar(context, this.cdAcspa, this.cdPlaac, this.cdAcao);
				}else{
					retorno =new Acspa().deletarACSPA(context, this.cdAcspa);
				}
				// The delete call answers with an object whose "message" field is a string that
				// itself holds a JSON array, so it is parsed twice. The new action is sent only
				// when the first element's "return" is true, as in
				// {"message":"[{\"return\":true}]"}. Otherwise RESTretorno stays null.
				JsonObject jsonObjectParsed = new JsonParser().parse(retorno).getAsJsonObject();
				JsonArray jsonArrayParsed = new JsonParser().parse(jsonObjectParsed.get("message").getAsString()).getAsJsonArray();
				if(jsonArrayParsed.get(0).getAsJsonObject().get("return").getAsBoolean()){
					RESTretorno = PlanoAcao.sendNovaAcaoToServer(context, uid, objNovaAcao);
				}
			}else{
				RESTretorno = PlanoAcao.sendNovaAcaoToServer(context, uid, objNovaAcao);
			}
		}
		return RESTretorno;
	}
	
	public void confirmPlaacNaOnPostExecute(String ret){
		// Success is only the exact reply "OK", which opens the plan list. Any other reply,
		// including null, is shown as the message.
		if(RESTretorno != null && RESTretorno.equals("OK")){
			CToast.show(context, "Ação cadastrada com sucesso!", 1);
			context.startActivity(new Intent(context, ActPlanoAcao.class));
		}else{
			CToast.show(context, ret, 1);
		}
	}
	
	/*****************************************
	 * 			validate():
	 * Validação dos campos obrigatórios.
     ****************************************/

	public String validate(){
		// Messages accumulate with a leading space. An empty result means the form is valid.
		String ret = "";
		String dataInicio = Util.verifyNull(this.etDataInicio.getText());
		if(dataInicio.isEmpty()){
			ret += " Favor informar a Data de Início.";
		}
		return ret;
	}

	/*****************************************
	 * 			spNovaAcaoSelectedListener:
	 * Evento que irá guardar na class o item 
	 * selecionado.
	 * É usado para capturar o Objeto e a posição 
	 * clicada.
	 * Também altera o tipo de layout a ser aprentando.
     *****************************************/
	public class spNovaAcaoSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			//Na primeira seleção ou na mesma posição, usa a posição atual do componente
			if(spNovaAcaoPosicAux < 0 || spNovaAcaoPosicAux == position){
				position = spPlaacNaAcoes.getSelectedItemPosition();//Atualiza a posicao
			}

			// cdAcao always follows the selected item. It is the value placed in the JSON on
			// confirm.
			cdAcao = adapter.getItem(position).getCd_acao();
			spNovaAcaoPosicAux = position;
			//Modifica o layout de acordo com o objeto.
			modifyLayout(adapter.getItem(position));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/*****************************************
	 * 		      onClickListenerData:
	 * Evento de Click para exibir o Calendário,
	 * e inserir a data informada na EditText
	 * da data de início.
     *****************************************/
	 public class onClickListenerData implements View.OnClickListener 
	 {
	        @SuppressWarnings("deprecation")
	        @Override
			public void onClick(View v) 
	        {
	    		EditText etDate = (EditText) findViewById(R.id.etDataInicio);
	            // The picker opens on today's date.
	            Calendar mcurrentDate=Calendar.getInstance();
	            int mYear = mcurrentDate.get(Calendar.YEAR);
	            int mMonth = mcurrentDate.get(Calendar.MONTH);
	            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

	            DatePickerDialog mDatePicker=new DatePickerDialog(ActPlanoAcaoNovaAcao.this, new DatePickerDialog.OnDateSetListener() 
	            {
	                @Override
	                public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) 
	                {
	                	if(etDate != null){
		                	// DatePicker months are 0-based, so 1 is added. Day and month are not
		                	// zero-padded, e.g. day 5 and month index 2 give "5/3/".
		                	etDate.setText(selectedday + "/" + (selectedmonth+1) + "/" + selectedyear);
	                	}
	                }
	            },mYear, mMonth, mDay);
	            
	            mDatePicker.setOnDismissListener(new onDismissDateDialog());
	            
	            mDatePicker.setTitle("Informe a data");
	            mDatePicker.show();  

	        }
	    }
	 
	 /*****************************************
	  * 		  onDismissDateDialog:
	  * Evento de dismiss do diálogo de datas, para
	  * executar algo ao fechar o PopUP do calendário.
     ******************************************/
	 public class onDismissDateDialog implements DialogInterface.OnDismissListener{

		 String strDate = null;	//Data
		@Override
		public void onDismiss(DialogInterface dialog) {
			//Definir as Vars
			EditText etDate = (EditText) findViewById(R.id.etDataInicio);
			//Verifica se edittext foi encontrado
			if(etDate != null){
				//Recupera o texto e limpa possiveis caracteres invalidos
				strDate = Util.verifyNull(etDate.getText()).trim();
				//Verifica se a data informada é valida
				if(!strDate.isEmpty()){
					Calendar cal = null;
					try{
						// The field is cleared when Util.geraCalendar throws or returns null. This
						// runs on every dismiss, including a cancel.
						cal = Util.geraCalendar(strDate);
					}catch (Exception e) {
						//Nesse caso, apenas não irá popular!
					}
					//Limpa o campo se a data informada for inválida
					if(cal == null){
						etDate.setText("");
					}
				}
			}
		}
	 }
}
