/*
 * Builds and runs an offline sign-up form for one company, chosen by the "EMPRESA" intent extra:
 * fixed personal-data fields above a questionnaire built from Qtnro rows, with every answer
 * written to local storage as soon as it changes. A single Usoff record marked "P" (pending) is
 * created or resumed in prepareViews, and its cd_usoff keys every later save made by the listener
 * classes. Each listener rewrites shared fields (qt, cd_quest, tp_quest, cd_opres, usUPD) just
 * before it saves. Formulas stored in view tags are filled with current answers and evaluated in a
 * Rhino JavaScript scope that onCreate prepares and onDestroy exits. Lifecycle order: onCreate
 * sets up Rhino, prepareViews binds fields, onPreExecute builds question groups, onProgressUpdate
 * attaches them to the screen, and onPostExecute runs the first formula pass, which also attaches
 * the recalculation listeners.
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.KeyValueSpinner;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Qtnro;
import br.com.telrenor.healthmapandroid.neg.Quest;
import br.com.telrenor.healthmapandroid.neg.QuestBuilder;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.neg.Usoff;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Overrides the view and async-task hooks of ActGeral, which drive the build order described
 * above.
 */
public class ActNovoCadastroUsuarioOff extends ActGeral{

	private static final String TAG = "ActNovoCadastroUsuarioOff";
	/**
	 * Self-reference handed to each QuestBuilder in onPreExecute.
	 */
	ActNovoCadastroUsuarioOff activity;

	Context context;

	String cdEmpsa;

	boolean cadPendente = false;

	LinearLayout viewPort;
    LinearLayout llTemro;

	ArrayList<LinearLayout> arrLL;

	/**
	 * Holds only the QuestBuilder created for the last question; it is the one finalized when the
	 * sign-up completes.
	 */
	QuestBuilder qb;

	/**
	 * Set from a "ds_formu_" tag inside executeFormula and reset to null once that formula has
	 * been evaluated.
	 */
	String _formula = null;

	LayoutInflater inflater;

    TextView tvNumTermo;
    TextView tvTermo;
	EditText etDate;
	EditText etNome, etDocIden, etDtNasci, etTelCel, etTelCom, etTelRes, etEmail;
	TextView tvNome, tvDocIden, tvDtNasci, tvTelCel, tvTelCom, tvTelRes, tvEmail, tvSexo;
	RadioGroup rgSexo;
	Button btnConcluir;
	CheckBox chkTermo;
	ImageView ivImageHelpIdent;

	Map<String,Quest> mapQ = null;

	/**
	 * Group numbering starts at 2, and after onPreExecute this holds one past the last group
	 * number. Three groups are labelled 2, 3 and 4, and the terms section then shows 5.
	 */
	int cont = 2;
	Qtnro qt;
	/**
	 * us is the pending record being filled. usUPD is a scratch object that carries only us's key
	 * plus the fields a handler changes, so each update touches just those fields.
	 */
	Usoff us, usUPD;

	/**
	 * Scope and context are created once in onCreate, shared by every evalJS call, and released in
	 * onDestroy.
	 */
	Scriptable scope;
	org.mozilla.javascript.Context cx;

	Empsa empsa;

	/**
	 * Scratch values overwritten by each answer listener just before it calls deleteQtnroResposta
	 * or salvarRespostaQtnro.
	 */
	String cd_quest = "", tp_quest = "", cd_opres = "";
	String tag = "";

	/**
	 * Remembers spinners that have already had their first selection callback; see
	 * onSelectQtnroOjbMr.
	 */
	Set<AdapterView<?>> spinnersIniciados = new HashSet<AdapterView<?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which runs at the end of this method.
		mDoNotCreateSlidingMenu = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // to Remove Title Bar
		context  = this;
		activity = this;

		setActivity(this);
		setUseAsyncTask(true);
		setShowSplashScreen(false);
		setMyContentView(R.layout.act_novo_cadastro_usuario_off);

		cdEmpsa = "";

		/* Pega o intent que iniciou a Activity. */
		Intent i = getIntent();

		/* Recupera parâmetros previamente salvos */
		if(i != null) {
			/* Recupera o cd_empsa */
			cdEmpsa = i.getStringExtra("EMPRESA");

			// empsa supplies the registration type (id_empsa_tpcds), terms text, help text and
			// questionnaire code read throughout the class.
			empsa = Empsa.getEmpsa(context,"",cdEmpsa);
		}

		inflater = LayoutInflater.from(context);

		// Last stored record for this company. prepareViews checks whether it is still pending and
		// offers to resume it.
		us = Usoff.getUltimoCliente(context, cdEmpsa);

		try{

		    cx = org.mozilla.javascript.Context.enter();
		    // Level -1 makes Rhino interpret scripts instead of generating Java classes, which it
		    // cannot load on Android.
		    cx.setOptimizationLevel(-1);

		    scope = cx.initStandardObjects();

		    // Exposes this activity to scripts under the global name "ActNovoCadastroUsuarioOff".
		    ScriptableObject.putProperty(scope, "ActNovoCadastroUsuarioOff", org.mozilla.javascript.Context.javaToJS(this, scope));

		    User.getUser(context, "AC");

			// Helper functions that formulas may call. dataDifDia and dataDifAno parse d/m/y
			// strings, taking one from the month because JavaScript months start at 0. They divide
			// the millisecond difference by 86400000 (one day) or 31536000000 (365 days), so two
			// dates ten days apart give 10 from dataDifDia. Both return '' when either argument is
			// null or empty. dataAtual returns today as d/m/yyyy without zero padding.
			String dataDif = ""+
				"function dataDifDia(DataIni, DataFim){ \n"+
				"\tif(DataIni != null && DataFim != null && DataIni != '' && DataFim != ''){ \n"+
				"\t\tvar data1 = new Date(DataIni.split('/')[2], DataIni.split('/')[1]-1, DataIni.split('/')[0]); \n"+
				"\t\tvar data2 = new Date(DataFim.split('/')[2], DataFim.split('/')[1]-1, DataFim.split('/')[0]); \n"+
				"\t\treturn (data2 - data1)/86400000; \n"+
				"\t} \n"+
				"\treturn ''; \n"+
				"} \n"+
				"function dataDifAno(DataIni, DataFim){ \n"+
				"\tif(DataIni != null && DataFim != null && DataIni != '' && DataFim != ''){ \n"+
				"\t\tvar data1 = new Date(DataIni.split('/')[2], DataIni.split('/')[1]-1, DataIni.split('/')[0]); \n"+
				"\t\tvar data2 = new Date(DataFim.split('/')[2], DataFim.split('/')[1]-1, DataFim.split('/')[0]); \n"+
				"\t\treturn (data2 - data1)/31536000000; \n"+
				"\t} \n"+
				"\treturn ''; \n"+
				"} \n"+
				"function dataAtual(){ \n"+
				"\tvar hoje = new Date(); \n"+
				"\tvar dia = hoje.getDate(); \n"+
				"\tvar mes = hoje.getMonth()+1; \n"+
				"\tvar ano = hoje.getFullYear(); \n"+
				"\treturn dia+'/'+mes+'/'+ano; \n"+
				"} \n";

			// SEXO and DTNASCIMENTO come from the last record only for registration type "C" when
			// such a record exists. In every other case formulas see ''.
			ScriptableObject.putProperty(scope, "SEXO",
					((us != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("C"))? Util.verifyNull(us.getId_usoff_sexo()):""));
			ScriptableObject.putProperty(scope, "DTNASCIMENTO",
					((us != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("C"))? Util.verifyNull(us.getDt_usoff_nasci()):""));

			// Executed once so the helper functions stay defined in scope for every later evalJS
			// call.
			Script script = cx.compileString(dataDif, "sharedScript", 1, null);
			script.exec(cx, scope);

	    }catch(Exception e) {
	    	Log.e(TAG, e.getMessage());
	    	e.printStackTrace();
	    }

		// Called last, after intent data, empsa, us and the Rhino scope are all in place.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void prepareViews() {

		// Each lookup is guarded by a null check, so a repeated call keeps existing views and
		// listeners instead of binding them again.
		if(viewPort == null) {
			viewPort = (LinearLayout) findViewById(R.id.llQntro);
		}

        if(llTemro == null) {
            llTemro = (LinearLayout) findViewById(R.id.llTermo);
        }

        if(tvTermo == null) {
            tvTermo = (TextView) findViewById(R.id.tvTermo);
            if(empsa.getDs_termo() != null) {
                tvTermo.setText(Html.fromHtml(empsa.getDs_termo()));
            }
        }

		if(tvNumTermo == null) {
			tvNumTermo = (TextView) findViewById(R.id.tvNumTermo);
		}

		// Unlike the guarded lookups, this check runs on every call. A pending last record
		// triggers the resume prompt. Otherwise a new pending record is stored for this company.
		if(us != null && Util.verifyNull(us.getId_usoff_cad()).equals("P")) {

			// The dialog opens before the field lookups below. Its buttons only act after a tap,
			// by which time those fields are bound.
			possuiPendencia();
		} else{

			/* Define os valores de us */
			us = new Usoff();

			/* Define o codigo da Empresa a ser cadastrado */
			us.setCd_usoff_empsa(cdEmpsa);

			/* Seta como pendente */
			us.setId_usoff_cad("P");

			/* Salva no banco */
			us.add(context);

			// Reloads the record from storage so us carries its stored cd_usoff, which keys every
			// later update and answer.
			us = Usoff.getUltimoCliente(context, cdEmpsa);
		}

		if(etNome == null) {
			etNome = (EditText) findViewById(R.id.etNM_USOFF);
			tvNome = (TextView) findViewById(R.id.tvNM_USOFF);

			etNome.setOnFocusChangeListener(new onBlurUpdate());

			// Registration type "S" hides name, birth date, phones, e-mail and sex. Identification
			// stays visible and is the only personal field still required on completion.
			if(Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
				etNome.setVisibility(View.GONE);
				tvNome.setVisibility(View.GONE);
			}
		}

		if(etDocIden == null) {
			etDocIden = (EditText) findViewById(R.id.etNO_USOFF_CPF);

			etDocIden.setOnFocusChangeListener(new onBlurUpdate());
		}

		if(ivImageHelpIdent == null) {
			ivImageHelpIdent = (ImageView) findViewById(R.id.ivImageHelpIdent);

			// With no help text configured, the help icon is hidden.
			if(Util.verifyNull(empsa.getDs_empsa_ident_help()).equals("")) {
				ivImageHelpIdent.setVisibility(View.GONE);
			}
		}

		if(etDtNasci == null) {
			etDtNasci = (EditText) findViewById(R.id.etDT_USOFF_NASCI);

			// Tapping opens the date picker. Losing focus also goes through onBlurUpdate, though
			// that handler has no branch for this field.
			etDtNasci.setOnClickListener(new onClickListenerData());

			etDtNasci.setOnFocusChangeListener(new onBlurUpdate());

			tvDtNasci = (TextView) findViewById(R.id.tvDT_USOFF_NASCI);

			if(Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
				etDtNasci.setVisibility(View.GONE);
				tvDtNasci.setVisibility(View.GONE);
			}
		}

		if(etTelRes == null) {
			etTelRes = (EditText) findViewById(R.id.etNO_USOFF_TEL_RES);
			etTelRes.setOnFocusChangeListener(new onBlurUpdate());

			tvTelRes = (TextView) findViewById(R.id.tvNO_USOFF_TEL_RES);

			if(Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
				etTelRes.setVisibility(View.GONE);
				tvTelRes.setVisibility(View.GONE);
			}
		}

		if(etTelCel == null) {
			etTelCel = (EditText) findViewById(R.id.etNO_USOFF_TEL_CEL);
			etTelCel.setOnFocusChangeListener(new onBlurUpdate());

			tvTelCel = (TextView) findViewById(R.id.tvNO_USOFF_TEL_CEL);

			if(Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
				etTelCel.setVisibility(View.GONE);
				tvTelCel.setVisibility(View.GONE);
			}

		}

		if(etTelCom == null) {
			etTelCom = (EditText) findViewById(R.id.etNO_USOFF_TEL_COM);
			etTelCom.setOnFocusChangeListener(new onBlurUpdate());

			tvTelCom = (TextView) findViewById(R.id.tvNO_USOFF_TEL_COM);

			if(Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
				etTelCom.setVisibility(View.GONE);
				tvTelCom.setVisibility(View.GONE);
			}
		}

		if(etEmail == null) {
			etEmail = (EditText) findViewById(R.id.etNM_USOFF_EMAIL);
			etEmail.setOnFocusChangeListener(new onBlurUpdate());

			tvEmail = (TextView) findViewById(R.id.tvNM_USOFF_EMAIL);

			if(Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
				etEmail.setVisibility(View.GONE);
				tvEmail.setVisibility(View.GONE);
			}
		}

		if(rgSexo == null) {
			rgSexo = (RadioGroup) findViewById(R.id.rgID_USOFF_SEXO);

			tvSexo = (TextView) findViewById(R.id.tvID_USOFF_SEXO);

			if(Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
				rgSexo.setVisibility(View.GONE);
				tvSexo.setVisibility(View.GONE);
			}

			// Each radio button writes the chosen sex straight to the record through
			// onClickUpdate.
			RadioButton f =  (RadioButton) findViewById(R.id.rbID_USOFF_SEXO_F);
			f.setOnClickListener(new onClickUpdate());

			RadioButton m =  (RadioButton) findViewById(R.id.rbID_USOFF_SEXO_M);
			m.setOnClickListener(new onClickUpdate());
		}

		if(btnConcluir == null) {
			btnConcluir = (Button) findViewById(R.id.btnConcluirCad);
			btnConcluir.setOnClickListener(new onClickListenerUsuario());
		}

		if(chkTermo == null) {
			chkTermo = (CheckBox) findViewById(R.id.chkTermo);
		}

		super.prepareViews();
	}

	@Override
	public void clearPreparedViews() {
		// Only viewPort is dropped here; the other fields keep their views, so their guarded
		// lookups in prepareViews are skipped afterwards.
		viewPort = null;

		super.clearPreparedViews();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy(){
	    /* Tente sair, mas, não importa o resultado
	       esteja fechando */
	    try{
	        // Rhino needs Context.exit to balance the enter made in onCreate on the same thread.
	        // Failures are only logged, so destruction always continues.
	        if(cx != null){
	            org.mozilla.javascript.Context.exit();
	        }
	    }
	    catch(Exception ex){
	        Log.e(TAG, "Rhino cx.exit");
	    }         

	    super.onDestroy();
	}

	@Override
	public void onPreExecute() {
		// Skipped on reload so existing question groups are not built a second time.
		if (getAsyncTask() != null && !getAsyncTask().isOnReload()) {

			try {

				String cd_gpqst = "";

				LinearLayout groupLL = null;

				/* Monta as questões, criando um novo grupo numerado a cada troca de cd_gpqst */
				for (Qtnro qt : Qtnro.getQtnro(context,cdEmpsa)) {
					// Only consecutive questions with the same cd_gpqst share a group. For group
					// codes A, A, B, A, three groups are made.
					if (!cd_gpqst.equals(qt.getCd_gpqst())) {

						// attachToRoot is false; onProgressUpdate adds the group to viewPort
						// later.
						groupLL = (LinearLayout) inflater.inflate(R.drawable.list_qtnro_text, viewPort, false);

						TextView tvQuestNumber = (TextView) groupLL.findViewById(R.id.questNumber);
						tvQuestNumber.setText(String.valueOf(cont));

						// Tag "grupo_N" is how executeFormula and getRespcValuesQtnro find each
						// group inside viewPort.
						groupLL.setTag("grupo_" + cont);

						cont++;
					}

					cd_gpqst = qt.getCd_gpqst();
					// A new builder is made for each question and bound to the current group. Each
					// receives the listeners that save answers, open date pickers and store
					// formula results.
					qb = new QuestBuilder(activity, context, groupLL);
					qb.retainListenersQtnro(
							new OnFocusQtnroSalvar(),
							new onClickListenerData(), 
							new onClickQtnroOjbMr(), 
							new onSelectQtnroOjbMr(),
							new TextWatcherQtnroFormu());
					qb.initialize();
					qb.createViews();
					qb.build(null, qt, false);
				}
				
			} catch (Exception e) {

				Util.treatException(e, context);
			}

			// cont is one past the last group number here, so the terms section is numbered after
			// the questions.
			tvNumTermo.setText(String.valueOf(cont));

		}
		super.onPreExecute();
	}

	@Override
	public void doInBackground() {
		super.doInBackground();
	}

	@SuppressLint("NewApi")
	@Override
	public void onProgressUpdate(Object... values) {
		if (getAsyncTask() != null && !getAsyncTask().isOnReload()) {

			// values[0] is a question view and values[1] the group that should hold it inside its
			// questContainer.
			View v = (View)values[0];

			if (v != null) {

				try {
					if(values[1] != null) {
						ViewGroup _viewGroup = (ViewGroup)values[1];
						LinearLayout llQuestContainer = (LinearLayout) _viewGroup.findViewById(R.id.questContainer);
						llQuestContainer.addView(v);
						// The group, not the single question, is added to viewPort, which
						// executeFormula and getRespcValuesQtnro scan.
						viewPort.addView(_viewGroup);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}					

			}
		}

		try {
			if (values[0] != null) {
				// A "toast" marker in values[0] shows values[1] as a message instead of handling a
				// view.
				if (values[0].equals("toast")) {
					CToast.show(context,Util.verifyNull(values[1]),1);
				} else {

					View v = (View) values[0];

					if (v != null) {

						String tag = Util.verifyNull(v.getTag());

						if (tag.indexOf("qform") > -1) {

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onProgressUpdate(values);
	}

	@Override
	public void onPostExecute() {
		if (getAsyncTask() != null && !getAsyncTask().isOnReload()) {

			try {

				// First pass after all groups exist. true also attaches the listeners that
				// recalculate formulas on later edits.
				executeFormula(true);

			} catch (Exception e) {
				Util.treatException(e, context);
			}
		}
		super.onPostExecute();
	}

	private void possuiPendencia(){
	     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setTitle("Cadastro Pendente!");
	     builder.setMessage("Existe um cadastro pendente, deseja continuar?");
	     builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface arg0, int arg1) {

	        	  // "Sim" refills the personal fields from the pending record and then restores
	        	  // the questionnaire answers.
	        	  etNome.setText(Util.verifyNull(us.getNm_usoff()));
	        	  etDocIden.setText(Util.verifyNull(us.getNo_usoff_cpf()));
	        	  etDtNasci.setText(Util.verifyNull(us.getDt_usoff_nasci()));
	        	  etTelRes.setText(Util.verifyNull(us.getNo_usoff_tel_res()));
	        	  etTelCel.setText(Util.verifyNull(us.getNo_usoff_tel_cel()));
	        	  etTelCom.setText(Util.verifyNull(us.getNo_usoff_tel_com()));
	        	  etEmail.setText(Util.verifyNull(us.getNm_usoff_email()));

	        	  if(Util.verifyNull(us.getId_usoff_sexo()).equals("M")) {

	        		  rgSexo.check(R.id.rbID_USOFF_SEXO_M);

	        	  } else if(Util.verifyNull(us.getId_usoff_sexo()).equals("F")) {

	        		  rgSexo.check(R.id.rbID_USOFF_SEXO_F);

	        	  } 

                  // Needs the question views already in viewPort, because it matches saved answers
                  // to them by tag.
                  getRespcValuesQtnro();
	          }
	     });
	     builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

	          @Override
	          public void onClick(DialogInterface arg0, int arg1) {

	        	  usUPD = new Usoff();
	        	  qt = new Qtnro();

	        	  // Empty filter arguments remove all of this record's answers, then the record
	        	  // itself is deleted.
	        	  qt.deleteQtnroResposta(context, "", us.getCd_usoff() , "" , "");
	        	  usUPD.delete(context, us.getCd_usoff());

	        	  /* Define os valores de us */
	        	  usUPD = new Usoff();

	        	  /* Define o codigo da Empresa a ser cadastrado */
	        	  usUPD.setCd_usoff_empsa(cdEmpsa);

	        	  /* Seta como pendente */
	        	  usUPD.setId_usoff_cad("P");

	        	  /* Salva no banco */
	        	  usUPD.add(context);

	        	  // From here on, every save is keyed to the newly created pending record.
	        	  us = Usoff.getUltimoCliente(context, cdEmpsa);

	          }
	     });
	     AlertDialog alerta = builder.create();
	     alerta.show();
	}    
	
	/**
	 * Walks each group's question views in order. A LinearLayout tagged "ds_formu_..." supplies a
	 * formula, and the first "etFormResultado" field after it receives the result. Once both are
	 * known, each {code} placeholder is replaced by that question's current value and the text is
	 * evaluated. Example: "{12}/{13}" with answers 80 and 1,75 becomes "80/1.75", evaluates to
	 * 45.714..., and is shown as 45.71. evento=true also attaches recalculation listeners, so only
	 * the first pass passes true; otherwise listeners would pile up.
	 */
	public void executeFormula(boolean evento) {
		try {

			boolean isData = false;

			EditText etResult = null;

			mapQ = new HashMap<String,Quest>();

			for(int x = 0; x < viewPort.getChildCount(); x++) {

				// Fetches the group again through its own "grupo_N" tag.
				LinearLayout ll = (LinearLayout) viewPort.findViewWithTag(viewPort.getChildAt(x).getTag());

				// QUESTION
				ll = (LinearLayout) ll.getChildAt(1);

				for(int i = 0; (ll != null && i < ll.getChildCount()); i++) {

					View view = ll.getChildAt(i);
					// TAG for Views
					String _tag = Util.verifyNull(view.getTag());

					/* Separando a formula e o resultado da formula */
					if(view.getClass() == LinearLayout.class && _tag.indexOf("ds_formu_") >= 0) {
						_formula = _tag.replaceAll("ds_formu_","");
						_formula = QuestBuilder.limpaFormula(_formula);
					}

					// Only the first result field is taken. It is reset to null after evaluation,
					// so the next formula in the same group picks the next result field.
					if(_tag.indexOf("etFormResultado") >= 0 && etResult == null) {
						etResult = (EditText) viewPort.findViewWithTag(_tag);
					}

					// Evaluation waits until both formula and result field have been seen,
					// whichever comes first in the group.
					if(_formula != null && etResult != null) {

						int indexIni = _formula.indexOf("{");
						int indexFim = _formula.indexOf("}");

						// Each pass resolves the first placeholder. replace() swaps every
						// occurrence of that same {code}, and an unknown code or a failed lookup
						// becomes "" so the placeholder still disappears.
						while(indexIni >= 0 && indexFim >= 0) {
							isData = false;

							String valor = "";
							String cod = _formula.substring(indexIni+1, indexFim);

							/* Tenta executar e caso dê erro, limpa a variavel */
							try{
								Qtnro qtnro = Qtnro.findTpQuest(context, Util.verifyNull(cod));

								if(qtnro != null) {

									// Type "7": the spinner's selected key is looked up, and the
									// first matching option's vl_opres_ini_1 is used as the value.
									if(qtnro.getTp_quest().equals("7")) {

										@SuppressWarnings("unchecked")
										KeyValueSpinner<String> spinner = (KeyValueSpinner<String>) ll.findViewWithTag(cod+"_"+qtnro.getTp_quest());

										if(evento && spinner != null) {
											spinner.setOnItemSelectedListener(new OnItemSelectedListenerUsuarioOff());
										}

										if(spinner != null) {
											ArrayList<Qtnro> arrOpres = Qtnro.findQtnroOpresValue(context, cod, Util.verifyNull(spinner.getKey()));

											if(arrOpres != null) {

												Qtnro qtOpres = arrOpres.get(0);

												if(qtOpres != null) {
													valor = qtOpres.getVl_opres_ini_1();
												}
											}
										}
									} else if(qtnro.getTp_quest().equals("5")) {

										// Type "5" reads a DatePicker tagged "qform_" + code,
										// turns it into a date string, and marks the result for
										// integer truncation.
										DatePicker dp = (DatePicker) viewPort.findViewWithTag("qform_"+cod);

										/* Agora passamos o calendário para o elemento em javascript: */
										Calendar cal = Util.getCalendarFromDatePicker(dp);

										valor = Util.calendarToString(cal, 10);

										isData = true;
									} else if(qtnro.getTp_quest().equals("14")){
										@SuppressWarnings("unchecked")
										KeyValueSpinner<String> spinner = (KeyValueSpinner<String>) ll.findViewWithTag(cod+"_"+qtnro.getTp_quest());
										if(spinner != null) {
											ArrayList<Qtnro> arrOpres = Qtnro.findQtnroOpresValue(context, cod, Util.verifyNull(spinner.getKey()));

											if(arrOpres != null) {

												Qtnro qtOpres = arrOpres.get(0);

												if(qtOpres != null) {
													valor = qtOpres.getVl_opres_ini_1();
												}
											}
										}
									} else {

										// All other types read an EditText tagged code_type.
										// evento adds a watcher that re-runs formulas when its
										// text changes.
										EditText et = (EditText) viewPort.findViewWithTag(cod+"_"+qtnro.getTp_quest());

										if(evento) {
											et.addTextChangedListener(new TextWatcherUsuarioOff());
										}

										valor = Util.verifyNull(et.getText());
										/* Troca a vírgula decimal por ponto para o javascript */
										valor = valor.replaceAll(",",".");
										// Numeric text is inserted bare; anything else becomes a
										// quoted JavaScript string.
										valor = valorJS(valor, _formula, indexIni, indexFim);
									}

								}

							} catch(Exception e) {valor = "";Util.treatException(e,context);}

							_formula = _formula.replace("{"+cod+"}", valor);
							indexIni = _formula.indexOf("{");
							indexFim = _formula.indexOf("}");
						}

						Log.e(TAG,_formula);

						try {

							if(_formula != null && !_formula.isEmpty()) {

								String result = evalJS(_formula);

								// isData is reset on every placeholder, so truncation applies only
								// when the last placeholder replaced was a date. Then 3.9 shows as
								// 3.
								if(isData) {
									Double a = Util.verifyDoubleNull(result);
									result = String.valueOf(a.intValue());
								} else if(isDouble(result)) {
									// Rounds to two decimals: 45.714 × 100 = 4571.4, which rounds
									// to 4571, giving 45.71.
									result = String.valueOf(Math.round(Util.verifyDoubleNull(result) * 100D) / 100D);     
								}

								/* Seta o resultado da formula para o campo etResult */
								etResult.setText(result);
							}

						} catch(Exception e1) {
							Log.e(TAG, "ScriptEngine: "+e1.getMessage());
						}

						// Both are cleared so a later formula in the same group starts fresh.
						_formula = null;
						etResult = null;
					}
				}
			}

		} catch(Exception e) {
			Log.e(TAG, "executeFormula: "+e.getMessage());
		}
	}
	
	/**
	 * Numbers and empty text are returned unchanged. Other text has backslashes, quotes, line
	 * breaks and the two JavaScript line separators escaped, then gets wrapped in single quotes,
	 * unless the formula already puts quotes around the placeholder. a'b in "{9}" becomes 'a\'b';
	 * in "'{9}'" it becomes a\'b.
	 */
	private String valorJS(String valor, String formula, int indexIni, int indexFim) {
		if (valor.isEmpty() || isDouble(valor)) {
			return valor;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : valor.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		// Checks that the characters just before "{" and just after "}" exist and are the same
		// quote mark.
		boolean entreAspas = indexIni > 0 && indexFim + 1 < formula.length()
				&& (formula.charAt(indexIni - 1) == '\'' || formula.charAt(indexIni - 1) == '"')
				&& formula.charAt(indexFim + 1) == formula.charAt(indexIni - 1);
		return entreAspas ? sb.toString() : "'" + sb + "'";
	}

	/**
	 * Follows Double.parseDouble, so text such as "NaN", "Infinity" or "2f" also counts as
	 * numeric.
	 */
	boolean isDouble(String str) {
	    boolean ret;
	    try {
	        Double.parseDouble(str);
	        ret = true;
	    } catch(NumberFormatException e) {
	        ret = false;
	    }
	    return ret;
	}

	public String evalJS(String code) {
		String _return = "";

		try{

			// Runs in the shared scope, so formulas can call dataDifDia, dataDifAno and dataAtual
			// and read SEXO and DTNASCIMENTO. Any script error yields "".
			_return = org.mozilla.javascript.Context.toString(cx.evaluateString(scope, code, "evalJS", 1, null));

			Log.e(TAG, _return);

		} catch(Exception e){
			_return = "";
			Log.e(TAG, e.getMessage());
		}

		return _return;
	}

    /**
     * Restores saved answers into the built views. Each tagged view other than a formula container
     * is parsed for its question code, and for type "10" also its option code. The stored answer
     * is then written back according to the question type.
     */
    public void getRespcValuesQtnro() {
		Log.d(TAG, "getRespcValuesQtnro");

		for(int x = 0; x < viewPort.getChildCount(); x++) {

			LinearLayout ll = (LinearLayout) viewPort.findViewWithTag(viewPort.getChildAt(x).getTag());

			// QUESTION
			LinearLayout ll1 = (LinearLayout) ll.getChildAt(1);
			for(int i = 0; i < ll1.getChildCount(); i++) {
				String cdOpres = "";

				View v = ll1.getChildAt(i);
				String tag = Util.verifyNull(v.getTag());

				if(!tag.isEmpty() && tag.indexOf("ds_formu_") < 0) {

					String cdQuest;

					if(tag.indexOf("etFormResultado") >= 0){
						// Result fields are tagged "etFormResultado_code", so what remains after
						// removing the prefix is the question code.
						cdQuest = tag.replaceAll("etFormResultado_", "");
					} else {
						// Other views are tagged "code_type", and checkboxes "code_10_option".
						cdQuest = tag.split("_")[0];

						String tpQuest = tag.split("_")[1];

						if(tpQuest.equals("10")) {
							cdOpres = tag.split("_")[2];
						}
					}


					// Looks up this record's stored answer for the question, narrowed to one
					// option when cdOpres is set.
					PlanoAcao pa = Qtnro.findQtnroRespostas(context, empsa.getCd_qtnro(), cdQuest, us.getCd_usoff() , cdOpres);


					if(pa != null) {

						if(pa.getTp_quest().equals("2")) {

							((EditText) v).setText(Util.verifyNull(pa.getVl_respc_num_ini_1()));

						} else if(pa.getTp_quest().equals("1")) {

							((EditText) v).setText(Util.verifyNull(pa.getVl_respc_texto()));

						} else if(pa.getTp_quest().equals("5")) {

							((EditText) v).setText(Util.verifyNull(pa.getVl_respc_data()));

						} else if(pa.getTp_quest().equals("3") || pa.getTp_quest().equals("4")) {

							// Interval types "3" and "4" use two fields. The one tagged INT1 gets
							// the start value, the other the end value.
							if(v.getTag().toString().indexOf("INT1") >= 0) {
								((EditText) v).setText(Util.verifyNull(pa.getVl_respc_num_ini_1()));
							} else {
								((EditText) v).setText(Util.verifyNull(pa.getVl_respc_num_fim_1()));
							}

						} else if(QuestBuilder.isObjetiva(pa.getTp_quest())) {

							// Type "14" selects the spinner entry whose text matches the stored
							// option name, ignoring case; the last match wins.
							if(pa.getTp_quest().equals("14")){

								@SuppressWarnings("unchecked")
								KeyValueSpinner<String> spinner = (KeyValueSpinner<String>) v;


									String nmOpres = Usoff.getNmOpres(context, pa.getCd_quest(), pa.getCd_opres(), us.getCd_usoff());

									for (int z = 0; z < spinner.getCount();z++) {
										if(spinner.getItemAtPosition(z).toString().equalsIgnoreCase(nmOpres)) {
											spinner.setSelection(z);
										}
									}

							} else {
								RadioGroup rg = (RadioGroup) v;

								// Only tagged children are compared. The third tag part is the
								// option code, and a match checks that radio button.
								for(int j = 0; j < rg.getChildCount(); j++) {

									if(rg.getChildAt(j).getTag() != null) {

										RadioButton rb = (RadioButton) rg.getChildAt(j);

										if(rb.getTag().toString().split("_")[2].equals(pa.getCd_opres())) {
											rb.setChecked(true);
										}
									}
								}
							}

						} else if(pa.getTp_quest().equals("10")) {

							CheckBox cb = (CheckBox) v;

							// A checkbox is ticked only when its own option code equals the stored
							// option.
							if(cb.getTag().toString().split("_")[2].equals(pa.getCd_opres())) {
								cb.setChecked(true);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * The View parameter matches the signature Android requires for handlers named in a layout's
	 * onClick attribute.
	 */
	public void onClickOpenHelp(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Help - Identificação");
		 builder.setMessage(Util.verifyNull(empsa.getDs_empsa_ident_help())).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	           }
	       }); 
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Recalculates with false so no further listeners are added.
	 */
	public class OnDateChangeListenerUsuarioOff implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			executeFormula(false);
		}
	}		
	
	public class OnFocusChangeListenerUsuarioOff implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			executeFormula(false);
			
		}
	}


	/**
	 * Saves a typed answer when its field loses focus. Result fields are saved as type "11", and
	 * the question code is taken from the second tag part.
	 */
	public class OnFocusQtnroSalvar implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if(!hasFocus) {
				boolean intervalo = false;

				tag = (String) v.getTag();

				// findViewWithTag returns the view itself when its own tag matches, so etResp is
				// normally v.
				EditText etResp = (EditText) v.findViewWithTag(v.getTag());

				qt = new Qtnro();

				if(v.getTag().toString().indexOf("etFormResultado") >= 0) {

                    cd_quest = tag.split("_")[1];
					tp_quest = "11";

				} else {

                    cd_quest = tag.split("_")[0];
					tp_quest = tag.split("_")[1];

					if (tag.indexOf("INT1") >= 0) {
						intervalo = true;
					} else {
						intervalo = false;
					}
				}

				// Types "3" and "4" keep their stored answer instead of clearing it first; their
				// two interval fields, with INT1 marking the start, save to the same question.
				if(!tp_quest.equals("3") && !tp_quest.equals("4")) {
					qt.deleteQtnroResposta(context, empsa.getCd_qtnro(), us.getCd_usoff() , cd_quest , "");
				}

				// Empty text saves nothing, so after the delete the question is left unanswered.
				if(!etResp.getText().toString().equals("")) {
					qt.salvarRespostaQtnro(context, empsa.getCd_qtnro(), cd_quest , us.getCd_usoff() , tp_quest, etResp.getText().toString(), intervalo);
				}
			}
		}

	}

	/**
	 * Attached by executeFormula to type "7" spinners that feed a formula.
	 */
	public class OnItemSelectedListenerUsuarioOff implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			executeFormula(false);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

			executeFormula(false);

		}

	}

	/**
	 * Stores a formula's result as a type "11" answer whenever the result text changes. It does
	 * nothing until setView has supplied the result field.
	 */
	public class TextWatcherQtnroFormu implements TextWatcher {

		EditText etFormu = null;


		public void setView (EditText view) {
			etFormu = view;
		}
		@Override
		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			if(etFormu != null && etFormu.getTag() != null) {

                // Tags look like "etFormResultado_code", so the second part is the question code.
                cd_quest = etFormu.getTag().toString().split("_")[1];

				tp_quest = "11";

				qt = new Qtnro();

				qt.deleteQtnroResposta(context, empsa.getCd_qtnro(), us.getCd_usoff() , cd_quest , "");

				if(!etFormu.getText().toString().equals("")) {
					qt.salvarRespostaQtnro(context, empsa.getCd_qtnro(), cd_quest , us.getCd_usoff() , tp_quest, etFormu.getText().toString(), false);
				}
			}

		}

	}


	/**
	 * Attached to formula input fields. Every edit re-runs all formulas.
	 */
	public class TextWatcherUsuarioOff implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			executeFormula(false);

		}

	}


	/**
	 * On focus loss, sends an update with only the record key, company and the one field matched
	 * by view id. Fields with no branch, such as birth date, send only key and company.
	 */
	public class onBlurUpdate implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if(!hasFocus) {

				usUPD = new Usoff();
				usUPD.setCd_usoff(us.getCd_usoff());
				usUPD.setCd_usoff_empsa(cdEmpsa);

				EditText valor = (EditText) v;

				if(valor.getId() == R.id.etNM_USOFF) {
					usUPD.setNm_usoff(valor.getText().toString());
				} else if(valor.getId() == R.id.etNO_USOFF_CPF) {
					usUPD.setNo_usoff_cpf(valor.getText().toString());
				} else if(valor.getId() == R.id.etNO_USOFF_TEL_RES) {
					usUPD.setNo_usoff_tel_res(valor.getText().toString());
				} else if(valor.getId() == R.id.etNO_USOFF_TEL_CEL) {
					usUPD.setNo_usoff_tel_cel(valor.getText().toString());
				} else if(valor.getId() == R.id.etNO_USOFF_TEL_COM) {
					usUPD.setNo_usoff_tel_com(valor.getText().toString());
				} else if(valor.getId() == R.id.etNM_USOFF_EMAIL) {
					usUPD.setNm_usoff_email(valor.getText().toString());
				}

				usUPD.update(context);
			}	

		}

	}	

	/**
	 * Restarts the async task in reload mode, in which onPreExecute, onProgressUpdate and
	 * onPostExecute skip their build steps.
	 */
	public class onClickConfirmListener implements View.OnClickListener {
		ActNovoCadastroUsuarioOff activity;
		Context context;

		public onClickConfirmListener(ActNovoCadastroUsuarioOff activity, Context context) {
			this.activity = activity;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			reloadAsyncTask(true,true,true);
		}

	}

	/**
	 * Opens a date picker set to today for the tapped field. A tagged field is a questionnaire
	 * date. An untagged view falls back to the birth-date field.
	 */
	public class onClickListenerData implements View.OnClickListener {

		@Override
		public void onClick(View v){

			if(v.getTag() != null) {
				etDate = (EditText) v.findViewWithTag(v.getTag());
			} else {
				etDate = (EditText) findViewById(R.id.etDT_USOFF_NASCI);
			}

			// Get Current Date
			final Calendar mcurrentDate= Calendar.getInstance();
			int mYear = mcurrentDate.get(Calendar.YEAR);
			int mMonth = mcurrentDate.get(Calendar.MONTH);
			int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);


			DatePickerDialog mDatePicker=new DatePickerDialog(ActNovoCadastroUsuarioOff.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
					if(etDate != null) {

						// Writes d/m/yyyy without padding. Month index 2 from the picker is shown
						// as 3, because Calendar months start at 0.
						etDate.setText(selectedday+"/"+(selectedmonth+1)+"/"+selectedyear);

					}

					// Tagged fields replace the question's stored answer. The untagged birth-date
					// field updates the record itself.
					if(etDate.getTag() != null) {

						cd_quest = etDate.getTag().toString().split("_")[0];

						tp_quest = etDate.getTag().toString().split("_")[1];

						qt = new Qtnro();

						qt.deleteQtnroResposta(context, empsa.getCd_qtnro(), us.getCd_usoff() , cd_quest , "");

						qt.salvarRespostaQtnro(context, empsa.getCd_qtnro(), cd_quest , us.getCd_usoff() , tp_quest, etDate.getText().toString(), false);

					} else {

						usUPD = new Usoff();
						usUPD.setCd_usoff(us.getCd_usoff());
						usUPD.setCd_usoff_empsa(cdEmpsa);
						usUPD.setDt_usoff_nasci(selectedday+"/"+(selectedmonth+1)+"/"+selectedyear);
						usUPD.update(context);

					}
				}
			},mYear, mMonth, mDay);

			// Clears the field after the dialog closes if its text does not parse as a date.
			mDatePicker.setOnDismissListener(new onDismissDateDialog());

			mDatePicker.setTitle("Informe a data");
			mDatePicker.show();
		}

	}


	/**
	 * Validates the form and completes the sign-up.
	 */
	public class onClickListenerUsuario implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			/* Variaval para alertar q a ação falhou */
			String msg = "";

			/* Pega a View do teclado para fechar ao concluir Cadastro */
			View current = getCurrentFocus();

			/* Fecha aberto o teclado */
			if (current != null) current.clearFocus();

			if(etDocIden.getText().toString().isEmpty()) msg += "- O campo IDENTIFICAÇÃO é obrigatório! \n";
			// Type "S" needs only identification; other types also need name, birth date and sex.
			if(!Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {

				if(etNome.getText().toString().isEmpty()) msg += "- O campo NOME COMPLETO é obrigatório! \n";
				if(etDtNasci.getText().toString().isEmpty()) msg += "- O campo DATA DE NASCIMENTO é obrigatório! \n";
				if(rgSexo.getCheckedRadioButtonId() == -1) msg += "- O campo SEXO é obrigatório! \n";

			}

			/* Array com algum campo Obrigatório */
			ArrayList<Qtnro> arrObgtr = Qtnro.getQuestObgtr(context, empsa.getCd_qtnro(), us.getCd_usoff_empsa(), us.getCd_usoff());  
						
			// Adds one message for each required question that has no stored answer.
			for(Qtnro qtObgtr:arrObgtr) {
				msg += "- A Questão "+qtObgtr.getNm_quest()+" é Obrigatória! \n";
			}

			if(!chkTermo.isChecked()) {
				msg += "- Você deve concordar com os Termos de uso para concluir o cadastro! \n";
			}

			// All problems are listed together in one dialog. Nothing is saved as complete until
			// the list is empty.
			if(!msg.equals("")) {

				 AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			           }
			       }); 
				AlertDialog alert = builder.create();
				alert.show();

			}else {

				usUPD = new Usoff();
				// Marking the record "C" ends its pending state, so the next visit starts a new
				// record instead of prompting.
				usUPD.setId_usoff_cad("C");
				usUPD.setCd_usoff(us.getCd_usoff());
				usUPD.update(context);

				CToast.show(context, "Cliente Cadastrado com Sucesso", 1);

				if(qb != null) {
					qb.finalize();
				}

				finish();

				Intent i = new Intent(ActNovoCadastroUsuarioOff.this,ActLogin.class);
				context.startActivity(i);
			}

		}

	}

	/**
	 * Saves objective answers from tags of the form "code_type_option".
	 */
	public class onClickQtnroOjbMr implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            cd_quest = v.getTag().toString().split("_")[0];

			tp_quest = v.getTag().toString().split("_")[1];

			cd_opres = v.getTag().toString().split("_")[2];

			qt = new Qtnro();

			// A radio button replaces the question's single answer. A checkbox adds or removes
			// only its own option, so several options can be stored.
			if(v instanceof RadioButton) {

				qt.deleteQtnroResposta(context, empsa.getCd_qtnro(), us.getCd_usoff() , cd_quest , "");

				qt.salvarRespostaQtnro(context, empsa.getCd_qtnro(), cd_quest , us.getCd_usoff() , tp_quest, cd_opres, false);

			} else if(v instanceof CheckBox) {

				String value = ((CheckBox) v).isChecked() == true? "S":"N";

				if(value.equals("S")) {

					qt.salvarRespostaQtnro(context, empsa.getCd_qtnro(), cd_quest , us.getCd_usoff() , tp_quest, cd_opres, false);

				} else {

					qt.deleteQtnroResposta(context, empsa.getCd_qtnro(), us.getCd_usoff() , cd_quest , cd_opres);

				}
			}

		}

	}

	public class onClickUpdate implements View.OnClickListener {

		@Override
		public void onClick(View v) {
				/* Define os novos valores de us */
			usUPD = new Usoff();
			usUPD.setCd_usoff(us.getCd_usoff());
			usUPD.setCd_usoff_empsa(cdEmpsa);

			RadioButton valor = (RadioButton) v;

			if(valor.getId() == R.id.rbID_USOFF_SEXO_M) {
				usUPD.setId_usoff_sexo("M");
			} else {
				usUPD.setId_usoff_sexo("F");
			}

			/* Realiza o UPDATE com o sexo selecionado */
			usUPD.update(context);

		}

	}

	/**
	 * strDate keeps the last text checked. Empty text is left as it is; text that throws or yields
	 * no calendar is cleared.
	 */
	public class onDismissDateDialog implements DialogInterface.OnDismissListener {
		String strDate = null;

		@Override
		public void onDismiss(DialogInterface arg0) {
			if(etDate != null) {
				strDate = Util.verifyNull(etDate.getText()).trim();

				if (!strDate.isEmpty()) {
					Calendar cal = null;
					try {
						cal = Util.geraCalendar(strDate);
					} catch (Exception e) {
						// caso ocorra erro, nao faz nada...
						// apenas a variavel cal permanecerá null abaixo das tentativas
					}

					// caso a data informada esteja inválida, limpamos o valor do editText
					if (cal == null) {
						etDate.setText("");
					}
				}
			}
		}

	}

	/**
	 * Saves a spinner choice, using the selected key as the option code.
	 */
	public class onSelectQtnroOjbMr implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			if(parent.getTag() != null) {

                cd_quest = parent.getTag().toString().split("_")[0];
				tp_quest = parent.getTag().toString().split("_")[1];	
				qt = new Qtnro();

				@SuppressWarnings("unchecked")
				KeyValueSpinner<String> spinner = (KeyValueSpinner<String>) parent;

                cd_opres = spinner.getKey();

                // The first onItemSelected call of each spinner is skipped and nothing is saved for it.
                // spinnersIniciados records every spinner whose first call has already passed.
                if(!spinnersIniciados.add(parent)) {
                    // The previous answer is removed first. An empty key then leaves the question
                    // unanswered.
                    qt.deleteQtnroResposta(context, empsa.getCd_qtnro(), us.getCd_usoff() , cd_quest , "");
                    if(!cd_opres.equals("")) {
                        qt.salvarRespostaQtnro(context, empsa.getCd_qtnro(), cd_quest , us.getCd_usoff() , tp_quest, cd_opres, false);
                    }
                }
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
