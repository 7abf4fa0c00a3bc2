/*
 * Shows one PlanoAcao's questionnaire, saves answers as they are entered and computes formula
 * answers in an embedded Rhino JavaScript scope. It also lets the user attach pictures. onCreate
 * loads the PlanoAcao from the intent codes, prepares the script scope and may list existing Anxac
 * attachments in an AsyncTask. The ActGeral task cycle then builds question views through
 * QuestBuilder in onPreExecute, places them in onProgressUpdate, and in onPostExecute restores
 * saved answers and wires confirm, whose reload stores new pictures and returns to ActPlanoAcao.
 * Listeners share the cd_quest, tp_quest and cd_opres fields and parse view tags shaped
 * code_type[_option].
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.KeyValueSpinner;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.automacao.cropImage.CropOption;
import br.com.telrenor.healthmapandroid.automacao.cropImage.CropOptionAdapter;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.Opres;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Qtnro;
import br.com.telrenor.healthmapandroid.neg.Quest;
import br.com.telrenor.healthmapandroid.neg.QuestBuilder;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;

import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Questionnaire activity driven by ActGeral's task callbacks; its listener classes are inner,
 * non-static classes, so they read and write the shared fields and call executeFormula directly.
 */
public class ActDialogQtnro extends ActGeral {

	/**
	 * Recomputes formulas when a date changes; passes false so no listeners are attached again.
	 */
	public class OnDateChangeListenerDialogQtnro implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			executeFormula(false);
		}
	}
	
	
	/**
	 * Same recomputation on every focus change, whether focus is gained or lost.
	 */
	public class OnFocusChangeListenerDialogQtnro implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			executeFormula(false);
		}
	}
	 /**
	 * Feito para colocar a resposta no banco de dados
	 * 
	 */
	public class OnFocusDialogQtnroSalvar implements View.OnFocusChangeListener{
		
		/**
		 * Saves a typed answer only when the field loses focus, so one write happens per edit
		 * instead of per keystroke.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				boolean intervalo = false;
				// Tags look like code_type for plain inputs, contain INT1 for the range start
				// field, or read etFormResultado_code for a formula result; for example
				// "42_3_INT1" gives cd_quest "42", tp_quest "3" and intervalo true.
				tag = (String) v.getTag();
				// findViewWithTag on a view checks the view itself first, so etResp is the very
				// field that lost focus.
				EditText etResp = (EditText) v.findViewWithTag(v.getTag());
				qt = new Qtnro ();
				
				// Formula results keep the code after the first underscore and are typed as "11".
				if (v.getTag().toString().indexOf("etFormResultado") >= 0) {
					cd_quest = tag.split("_")[1];
					tp_quest = "11";
				} else {
					cd_quest = tag.split("_")[0];
					tp_quest = tag.split("_")[1];
					if (tag.indexOf("INT1") >= 0){
						intervalo = true;					
					}else {
						intervalo = false;
					}
				}
			
				// Range questions (types 3 and 4) pass the INT1 field's text as the eighth
				// argument and the other field's text as the tenth; getRespcValuesQtnro reads them
				// back through getVl_respc_num_ini_1 and getVl_respc_num_fim_1.
				if (tp_quest.equals("3") || tp_quest.equals("4")){
					PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, null, null, intervalo?etResp.getText().toString():null, null, !intervalo?etResp.getText().toString():null, null, null, null, null, null, null, null, null, null, null, null, null, "", true);
				}else{
					// Numeric answers (type 2) use the same eighth argument as INT1, read back
					// through getVl_respc_num_ini_1.
					if (tp_quest.equals("2")){
						PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, null, null, etResp.getText().toString(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, "", true);
					}else{
						// Text answers (type 1) go in the twelfth argument; other types, including
						// the "11" set above for formula results, are not written here, and
						// formula results are saved by TextWatcherDialogQtnroFormu instead.
						if (tp_quest.equals("1")){
							PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, null, null, null, null, null, null, etResp.getText().toString(), null, null, null, null, null, null, null, null, null, null, "", true);
						}
					}
					
				}
				
			}
		}
	}
	
	/* Constantes */
	private final static int PICK_FROM_CAMERA = 1;
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private final static int PICK_FROM_FILE = 2;
	private static final String TAG = "ActDialogQtnro";
	
	/* Membros */
	ActDialogQtnro activity;
	/**
	 * This activity, kept so inner listeners and dialogs can use it as their Context.
	 */
	Context context;
	/**
	 * File the camera writes to, chosen in selectImage; onActivityResult reads the picture from it
	 * and then deletes the file.
	 */
	Uri mHighQualityImageUri = null;
	/**
	 * Loaded in onCreate from the three intent codes; its getCd_acspa() keys every answer write in
	 * this class.
	 */
	PlanoAcao pa;
	Qtnro qt;
	/**
	 * Attachment list; each child row is tagged "tag_<millis>", and only rows added by
	 * onActivityResult carry the saved file name on their Button, which onDestroy and the reload
	 * branch of onPostExecute look for.
	 */
	LinearLayout llViewPort;
	LinearLayout llListFileAcao;
	TextView tvFile;
	Button btnFile;
	/**
	 * Intent codes for the lookup in onCreate; they stay empty when the intent has no extras,
	 * which onResume checks.
	 */
	String cdPlaac = "";
	String cdAcspa = "";
	String cdAcao = "";
	/**
	 * Attachments listed by the background task; onDestroy deletes the local copies that
	 * onClickOpenFile writes under their names.
	 */
	ArrayList<Anxac> arrAnxac;
	TextView tvTitleFile;
	TextView tvLoadFile;
	ProgressBar pbFile;
	Button btnAddFile;
	/**
	 * Set by whichever listener last fired and read right after by its insertResposta call; the
	 * reload branch of onPostExecute also passes whatever tp_quest the last listener left here.
	 */
	String cd_quest = "";
	String tp_quest = "";
	String cd_opres = "";
	String tag = "";
	/**
	 * inflater builds question groups, li builds attachment rows.
	 */
	LayoutInflater inflater;
	LayoutInflater li;
	
	/* Elementos */
	Button btnConfirm;
	
	/**
	 * Holds one inflated layout per question group, tagged "grupo_N", each with a
	 * tvGroupDialogQtnroContent child holding the question views.
	 */
	LinearLayout viewPort;
	TextView tvActDialogQtnroItemNome;
	TextView tvActDialogQtnroItemDescricao;
	TextView tvActDialogQtnroItemLocalDataExtenso;
	View vwActDialogQtnroFarol;
	Empsa empsa;
	
	/**
	 * Rhino context and scope entered in onCreate and exited in onDestroy; evalJS evaluates every
	 * formula in this one scope, so the functions and variables defined at startup stay visible.
	 */
	org.mozilla.javascript.Context cx;
	Scriptable scope;
	QuestBuilder qb;
	/**
	 * Starts at 1 so the first selection callback, which Android also delivers when a spinner is
	 * first laid out, writes nothing; the flag is shared, so only the first callback from any
	 * tagged spinner is skipped.
	 */
	int passoSelect = 1;
	/**
	 * True when PlanoAcao.isEncerrado reports the entry closed: formulas are not run, onResume
	 * skips the radio update, saved answers are shown without existence checks and confirm only
	 * closes the screen.
	 */
	boolean encerrado = false;
	/**
	 * Date field the picker writes to, set on click and read by the date-set and dismiss
	 * callbacks.
	 */
	EditText etDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ActGeral options and the content view are set before super.onCreate, which this method
		// calls last.
		mDoNotCreateSlidingMenu = true;
		//Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		context = ActDialogQtnro.this;
		activity = this;
		
		setActivity(this);
		setUseAsyncTask(true);
		setShowSplashScreen(false);
		setMyContentView(R.layout.act_dialog_qtnro);
		
		// Variavel usada na camera
		mHighQualityImageUri = null;

		Bundle b = getIntent().getExtras();
		
		if(b != null){
			cdPlaac   = b.getString("cdPlaac");
			cdAcspa   = b.getString("cdAcspa");
			cdAcao    = b.getString("cdAcao");
			pa        = PlanoAcao.getPlanoAcao(context, cdPlaac, cdAcspa, cdAcao, "");
		
			encerrado = PlanoAcao.isEncerrado(pa);
		}
		
		// Loads the user with key "AC", then the Empsa for that user's CD_EMPSA_CLENT; the Empsa
		// decides whether SEXO and DTNASCIMENTO reach the scripts and how confirm behaves.
		User user = User.getUser(context, "AC"); 
		empsa = Empsa.getEmpsa(context, "", user.getCD_EMPSA_CLENT());
		
		inflater = LayoutInflater.from(context);
		
		try{
			cx = org.mozilla.javascript.Context.enter();
			// Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which
			// Android cannot load.
			cx.setOptimizationLevel(-1);
			// initStandardObjects supplies Date and the other built-ins the helper functions below
			// rely on.
			scope = cx.initStandardObjects();
			
			// Put java objects into JS engine
			ScriptableObject.putProperty(scope, "ActDialogRealizarAcao", org.mozilla.javascript.Context.javaToJS(this, scope));
		    // dataDifDia parses two d/m/yyyy strings and divides their millisecond gap by
		    // 86400000, one day, so an 864000000 ms gap gives 10; dataDifAno divides by
		    // 31536000000, one 365-day year; dataAtual returns today as d/m/yyyy without padding.
		    // Both difference helpers return '' when either argument is null or empty. SEXO and
		    // DTNASCIMENTO hold the user's values, or empty text when the Empsa's
		    // getId_empsa_tpcds() is "S".
		    String source = "function dataDifDia(DataIni, DataFim){ \n"+
							"\tif(DataIni != null && DataFim != null && DataIni != '' && DataFim != ''){ \n"+
							"\t\tvar data1 = new Date(DataIni.split('/')[2], DataIni.split('/')[1] - 1, DataIni.split('/')[0]); \n"+
							"\t\tvar data2 = new Date(DataFim.split('/')[2], DataFim.split('/')[1] - 1, DataFim.split('/')[0]); \n"+
							"\t\treturn (data2 - data1)/86400000; \n"+
							"\t} \n"+
							"\treturn ''; \n"+
							"} \n"+
							"function dataDifAno(DataIni, DataFim){ \n"+
							"\tif(DataIni != null && DataFim != null && DataIni != '' && DataFim != ''){ \n"+
							"\t\tvar data1 = new Date(DataIni.split('/')[2], DataIni.split('/')[1] - 1, DataIni.split('/')[0]); \n"+
							"\t\tvar data2 = new Date(DataFim.split('/')[2], DataFim.split('/')[1] - 1, DataFim.split('/')[0]); \n"+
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
							"} \n"+
		    				"var SEXO = '"+ (empsa != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S") ? "" : Util.verifyNull(user.getID_USER_SEXO())) +"';\n"+
		    				"var DTNASCIMENTO = '"+(empsa != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S") ? "" : Util.verifyNull(user.getDT_USER_NASCI()))+"';\n";

		    // Compiled and run once so the helpers and variables live in the scope for every later
		    // evalJS call.
		    Script script = cx.compileString(source, "sharedScript", 1, null);
		    script.exec(cx, scope);
		}
		catch (Exception ex) {
			// Setup failures are only logged; evalJS then catches its own errors and yields an
			// empty result.
			Log.e(TAG, ex.getMessage());
			ex.printStackTrace();
		}
		
		//Baixar Arquivos quando o status do plano de acao for 1 ou 2
		if(pa.getSt_acspa().equals(String.valueOf(1)) || 
		   pa.getSt_acspa().equals(String.valueOf(2))){
			// Runs only when the entry's status is "1" or "2": onPreExecute asks on the UI thread
			// whether Anxac has records flagged "N" for this entry, doInBackground refreshes files
			// only then and only when connected, and onPostExecute lists the attachments on the UI
			// thread.
			class LongOperation extends AsyncTask<String, Void, String> {
				boolean downloadFile = false;
				
				@Override
				protected void onPreExecute() {
					downloadFile = Anxac.possuiRegAcspa(context, pa.getCd_acspa(), "N");
				}

				@Override
				protected String doInBackground(String... params) {

					if (downloadFile) {
						if (Util.isConnected(context))
							Util.refreshFileAcspa(context, pa.getCd_acspa());
					}
					
					// The result is ignored by onPostExecute.
					return "";
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					
				}
				
				@Override
				protected void onPostExecute(String result) {
					//Adiciona os registros anexados da acao no plano de acao.
					llViewPort = (LinearLayout)findViewById(R.id.llListFileAcaoQtrno);
					li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					// A null list leaves arrAnxac null, so onDestroy has no downloaded copies to
					// delete.
					arrAnxac = Anxac.refresh(context, pa.getCd_acspa(), "", "S", false, false, "");
					if (arrAnxac == null) return;
					
					for (Anxac ax : arrAnxac) {
						// Each row gets a time-based tag so later loops can fetch it back with
						// findViewWithTag.
						llListFileAcao = (LinearLayout)li.inflate(R.drawable.list_file_acspa, null);
						llListFileAcao.setTag("tag_"+System.currentTimeMillis());
						
						tvFile = (TextView)llListFileAcao.findViewById(R.id.tvListFileAcao);
						btnFile = (Button)llListFileAcao.findViewById(R.id.btnListFileAcao);
						
						// These rows' Buttons get no tag, so the upload and cleanup loops, which
						// only handle tagged Buttons, skip them; clicking opens the stored file
						// instead.
						btnFile.setOnClickListener(new onClickOpenFile(ax.getDs_anxac_url(), ax.getDs_anxac()));
						
						tvFile.setText(ax.getDs_anxac());
						
						llViewPort.addView(llListFileAcao);
					}
					
				}
			}
			LongOperation task = new LongOperation(); 
			task.execute();
		}
		
		// Called last, once the configuration, PlanoAcao and script scope above are ready.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Skipped for closed entries and when no cdAcspa was given.
		if(!encerrado && !cdAcspa.isEmpty()) {
			PlanoAcao.updateQtnroSelecaoRadio(context, cdAcspa);
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		try {
			// Pairs with Context.enter in onCreate; failures are only logged so the file cleanup
			// below still runs.
			if (cx != null)
				org.mozilla.javascript.Context.exit();
		}
		catch (Exception ext) {
			Log.e(TAG, "Rhino cx.exit");
		}
		
		
		// deleta os arquivos baixados do plano de acao e que os ja existiam
		if (arrAnxac != null) {
			// Removes the external-storage copies that onClickOpenFile writes under each
			// attachment's getDs_anxac() name.
			for (Anxac ax : arrAnxac) {
				if (ax.getDs_anxac() != null) {
					File f = new File(Environment.getExternalStorageDirectory(), ax.getDs_anxac());
					if (f.exists()) {
						f.delete();
					}
				}
			}
		}
		
		// deleta os arquivos anexados na acao do plano de acao
		LinearLayout ll;
		// Deletes every picture taken or picked in this screen, named on the tagged Buttons,
		// whether or not it was confirmed; a confirm has already copied each one through
		// Util.saveImage in onPostExecute.
		if (llViewPort != null) {
			for (int x = 0; x < llViewPort.getChildCount(); x++) {
				// findViewWithTag with the child's own tag returns that child row.
				ll = (LinearLayout) llViewPort.findViewWithTag(llViewPort.getChildAt(x).getTag());
				for (int i = 0; i < ll.getChildCount(); i++) {
					View v = ll.getChildAt(i);
					if (v instanceof Button && v.getTag() != null) {
						File f = new File(Environment.getExternalStorageDirectory(), v.getTag().toString());
						if (f.exists()) {
							f.delete();
						}
					}
				}
			}
		}
		
		super.onDestroy();
	}

	/**
	 * Binds views lazily; each reference is fetched only while null, so calls after
	 * clearPreparedViews rebind just the cleared ones.
	 */
	@Override
	public void prepareViews() {
		// Views Principais
		if(viewPort == null)
			viewPort = (LinearLayout)findViewById(R.id.llActDialogQtnro);
		
		if(btnConfirm == null)
			btnConfirm = (Button)findViewById(R.id.btnActDialogQtnroConfirmar);
		
		if (tvActDialogQtnroItemNome == null)
			tvActDialogQtnroItemNome = (TextView)findViewById(R.id.tvActDialogQtnroItemNome);
		
		if(tvActDialogQtnroItemDescricao == null)
			tvActDialogQtnroItemDescricao = (TextView)findViewById(R.id.tvActDialogQtnroItemDescricao);
		
		if(tvActDialogQtnroItemLocalDataExtenso == null)
			tvActDialogQtnroItemLocalDataExtenso = (TextView)findViewById(R.id.tvActDialogQtnroItemLocalDataExtenso);
		
		if (vwActDialogQtnroFarol == null)
			vwActDialogQtnroFarol = (View)findViewById(R.id.vwActDialogQtnroFarol);
		
		if (llViewPort == null)
			llViewPort = (LinearLayout) findViewById(R.id.llListFileAcaoQtrno);
		
		if (li == null)
			li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//Somente aparece quando for permitido anexar arquivo na meta do plano de acao
		if (tvTitleFile == null && !Util.verifyNull(pa.getId_acao_envio_arqvo()).equals("N")) {
			tvTitleFile = (TextView)findViewById(R.id.tvTitleFileQtrno);
			tvTitleFile.setVisibility(View.VISIBLE);
		}
		
		//Somente aparece quando for permitido anexar arquivo na meta do plano de acao
		if (tvLoadFile == null && pbFile == null && !Util.verifyNull(pa.getId_acao_envio_arqvo()).equals("N")) {
			pbFile = (ProgressBar)findViewById(R.id.pbDownFileQtrno);
			pbFile.setVisibility(View.VISIBLE);
			tvLoadFile = (TextView)findViewById(R.id.tvLoadFileQtrno);
			tvLoadFile.setVisibility(View.VISIBLE);
		}
		
		// The add button additionally needs getSt_acspa_original() to be "N" and getTp_acao()
		// other than "G".
		if (btnAddFile == null && !Util.verifyNull(pa.getId_acao_envio_arqvo()).equals("N") &&
								   Util.verifyNull(pa.getSt_acspa_original()).equals("N") && 
								   !Util.verifyNull(pa.getTp_acao()).equals("G")) {
			btnAddFile = (Button)findViewById(R.id.btnAddFileQtrno);
			btnAddFile.setVisibility(View.VISIBLE);
			btnAddFile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectImage();
				}
			});
		}	
		
	}

	/**
	 * Clears only the confirm button and header views; viewPort, the attachment list and the file
	 * views keep their references.
	 */
	@Override
	public void clearPreparedViews() {
		// Limpando Views Principais
		btnConfirm = null;
		
		tvActDialogQtnroItemNome = null;
		
		tvActDialogQtnroItemDescricao = null;
		
		tvActDialogQtnroItemLocalDataExtenso = null;
		
		vwActDialogQtnroFarol = null;
		
		super.clearPreparedViews();
	}

	/**
	 * Builds the screen only on a first run, when the ActGeral task exists and is not reloading;
	 * reload runs go straight to super.
	 */
	@Override
	public void onPreExecute() {
		if ((this.getAsyncTask() != null) && (!this.getAsyncTask().isOnReload())) {
			// Views Principais
			if (vwActDialogQtnroFarol != null)
				vwActDialogQtnroFarol.setBackgroundColor(PlanoAcao.getStatusColor(context, Util.verifyIntNull(pa.getSt_acspa())));
			
			
			if (Util.verifyNull(pa.getNm_acao()).trim().isEmpty())
				tvActDialogQtnroItemNome.setVisibility(View.GONE);
			else
				tvActDialogQtnroItemNome.setText(Util.verifyNull(pa.getNm_acao()));
			
			if (Util.verifyNull(pa.getDs_acspa_proc()).trim().isEmpty())
				tvActDialogQtnroItemDescricao.setVisibility(View.GONE);
			else
				tvActDialogQtnroItemDescricao.setText(Util.verifyNull(pa.getDs_acspa_proc()));
			
			// Joins place and written date with ", ": a place "Sala 2" and date text D give "Sala
			// 2, D", an empty place gives just D, and both empty hide the view.
			String localData = Util.verifyNull(pa.getNm_acspa_local_proc()).trim();
			if (localData.length() > 0)
				localData += ", ";
			localData += Util.verifyNull(pa.getAcspaDdataExtenso()).trim();
			if (localData.isEmpty())
				tvActDialogQtnroItemLocalDataExtenso.setVisibility(View.GONE);
			else
				tvActDialogQtnroItemLocalDataExtenso.setText(localData);
			
			// Questions must arrive ordered by group: a new group layout and header is inflated
			// only when getCd_gpqst() changes, tagged "grupo_0", "grupo_1" and so on.
			String cd_gpqst = "";
			LinearLayout groupLL = null;
			int cont = 0;
			
			try {
				for (Qtnro qt : PlanoAcao.getQtnro(context, cdPlaac, cdAcspa, cdAcao)) {
					if (!cd_gpqst.equals(qt.getCd_gpqst())) {
						// Inflated with viewPort for its layout params but not attached;
						// onProgressUpdate adds it.
						groupLL = (LinearLayout)inflater.inflate(R.drawable.list_dialog_qtnro, viewPort, false);
						TextView tvQuestHeader  = (TextView)groupLL.findViewById(R.id.tvGroupDialogQtnroHeader);
						tvQuestHeader.setText(Util.verifyNull(qt.getNm_gpqst()));
						groupLL.setTag("grupo_"+cont);
						
						cont = cont+1;
					}
					cd_gpqst = qt.getCd_gpqst();
					
					// A fresh QuestBuilder per question, writing into the current group and
					// holding this activity's listeners for the inputs it creates; only the last
					// builder stays in the field.
					qb = new QuestBuilder(activity, context, groupLL);
					qb.retainListenersDialogQtnro(
							new OnFocusDialogQtnroSalvar(), 
							new onClickDialogQtnroData(), 
							new onClickDialogQtnroOjbMr(),
							new onSelectDialogQtnroOjbMr(),
							new TextWatcherDialogQtnroFormu());
					// initialize, createViews and build are called in this order for each
					// question.
					qb.initialize();
					qb.createViews();
					qb.build(pa, qt, false);
					
				}
			} catch (Exception e) {
				Util.treatException(e, context);
			}
			
		}
		
		super.onPreExecute();
	}
	
	@Override
	public void doInBackground() {
		super.doInBackground();
	}

	/**
	 * Receives a question view and a group layout, appends the view to the group's
	 * tvGroupDialogQtnroContent and adds the group to viewPort. For a later question of the same
	 * group, the group already has viewPort as parent, so that addView throws
	 * IllegalStateException, which the catch absorbs after the question view was appended.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onProgressUpdate(Object... values) {
		View v = (View) values[0];
		if (v != null) {
			try {				
				if (values[1] != null) {
					
					ViewGroup _viewGroup = (ViewGroup) values[1];
					LinearLayout llQuestContent = (LinearLayout) _viewGroup.findViewById(R.id.tvGroupDialogQtnroContent);
					
					llQuestContent.addView(v);
					
					// Adicionando ao parent ViewPort
					viewPort.addView(_viewGroup);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		super.onProgressUpdate(values);
	}

	/**
	 * On the first run fills formulas, saved answers and the confirm button; otherwise, as on the
	 * reload confirm requests, it stores new pictures and the closing answer, then leaves.
	 */
	@Override
	public void onPostExecute() {
		if ((this.getAsyncTask() != null) && (!this.getAsyncTask().isOnReload())) {
			// Views Principais
			try {
				if (!encerrado) {
					// true attaches recompute listeners to the inputs each formula reads; this is
					// the only call that passes true.
					executeFormula(true);
					
				}
			} catch (Exception e) {
				Util.treatException(e, context);
			}
			
			// Obtendo as respostas gravadas
			getRespcValuesQtnro();			
			
			// Listener Confirmar
			if (btnConfirm != null) {
				// Confirm saves unless the entry is closed, or the Empsa's getId_empsa_tpcds() is
				// "S" and getDs_quest_formu() mentions DTNASCIMENTO or SEXO, the variables blanked
				// in the script scope; then it becomes a green OK button that only finishes.
				if (!encerrado && (!Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S") || (Util.verifyNull(pa.getDs_quest_formu()).indexOf("DTNASCIMENTO") < 0 && Util.verifyNull(pa.getDs_quest_formu()).indexOf("SEXO") < 0)))
					btnConfirm.setOnClickListener(new onClickConfirmListener(ActDialogQtnro.this, context, pa));
				else{
					btnConfirm.setText("OK");
					btnConfirm.setBackgroundResource(R.drawable.button_green);
					btnConfirm.setPadding(Util.convertPxToDp(context, 75), 0, 0, 0);
					btnConfirm.setCompoundDrawablePadding(-75);
					btnConfirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActDialogQtnro.this.finish();
						}
					});
				}
				
				// Hides the loading indicators shown by prepareViews once the questions are in
				// place.
				if(pbFile != null && tvLoadFile != null) {
					pbFile.setVisibility(View.GONE);
					tvLoadFile.setVisibility(View.GONE);	
				}
				
				btnConfirm.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Carregando os arquivos anexados na acao em memoria (device->internal_storage)  
			if (llViewPort.getChildCount() > 0) {
				LinearLayout ll;
				// Stores each picture added here: the file named on a tagged Button is read back,
				// re-saved through Util.saveImage and recorded as an Anxac of type "I" with sync
				// flag "M", pointing at the returned file name.
				for (int x = 0; x < llViewPort.getChildCount(); x++) {
					ll = (LinearLayout) llViewPort.findViewWithTag(llViewPort.getChildAt(x).getTag());
					for (int i = 0; i < ll.getChildCount(); i++) {
						View v = ll.getChildAt(i);
						if (v instanceof Button && v.getTag() != null) {
							Bitmap bm = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, Environment.getExternalStorageDirectory()+"/"+v.getTag().toString()));

							String fileName = Util.saveImage(context, bm, v.getTag().toString().replaceAll(".jpg", ""), "", 70, 0, 0);
							
							//gravando no banco no bd 
							Anxac addAx = new Anxac();
							addAx.setCd_acspa(pa.getCd_acspa());
							addAx.setDs_anxac(v.getTag().toString());
							addAx.setDs_anxac_url(fileName);
							addAx.setTp_anxac("I");
							addAx.setId_acao_sync("M");
							
							addAx.add(context);
						}
					}
				}
				
			}
			
			// Inserindo respostas
			PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), null, null, null, null, null, null, null, null, null, pa.getTp_acao(), pa.getId_acao_meta(), pa.getVl_acspa_meta(), pa.getId_acspa_meta_compr(), pa.getDt_acspa_exec_prev(), pa.getTp_acao_toler(), pa.getNo_acao_toler(), pa.getDt_acspa_exec_real(), pa.getSt_acspa(), "S", true);
			
			// Runs after the closing answer above, which passes getTp_acao() through getSt_acspa()
			// of the entry, flag "S", and the tp_quest the last listener left.
			if (qb != null)
				qb.finalize();
			
			// Finishes and reopens ActPlanoAcao with CLEAR_TOP and the refresh extras, so the
			// existing instance is reused to show the new state.
			this.finish();
			
			Intent i = new Intent(this, ActPlanoAcao.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("action", "refresh");
			i.putExtra("extraAction", "no_update");
			context.startActivity(i);
		}
		// Runs in both branches.
		super.onPostExecute();
	}
	
	// Métodos
	/**************** 
	 * getRespcValuesQtnro
	 * 
	 * Este método tem o objetivo de alimentar o QTNRO para visualização das respostas.
	 */
	public void  getRespcValuesQtnro() {
		// Walks every group's content, parses each tagged input's code, type and option, fetches
		// its saved answer and writes it back into the view. Optional questions (getSt_quest()
		// "I") left unanswered are hidden together with the two views before the input, taken to
		// belong to the same question.
		LinearLayout ll;
		LinearLayout ll1;
		RadioGroup rg;
		RadioButton rb;
		CheckBox cb;
		KeyValueSpinner<String> spinner;
		boolean hasRow = false;
		String nmOpres = "";
		
		android.util.Log.d(TAG, "getRespcValuesQtnro");
		
		for (int x = 0; x < viewPort.getChildCount(); x++) {
			ll = (LinearLayout) viewPort.findViewWithTag(viewPort.getChildAt(x).getTag());
			String tag = "";
			ll1 = (LinearLayout) ll.findViewById(R.id.tvGroupDialogQtnroContent);
			for (int i = 0; i < ll1.getChildCount(); i++) {
				
				PlanoAcao paAux = new PlanoAcao();
				String tpQuest = ""; 
				String cdQuest = ""; 
				String cdOpres = "";
				
				View v = ll1.getChildAt(i);
				tag = Util.verifyNull(v.getTag());
				// Untagged views and formula holders carry no answer.
				if (tag.isEmpty() || tag.indexOf("ds_formu_") >= 0) continue;
				
				// A tag "etFormResultado_57" gives cdQuest "57" and leaves tpQuest empty; other
				// tags split as code_type, plus an option code for type 10 checkboxes, so "8_10_3"
				// gives option "3".
				if (tag.indexOf("etFormResultado") >= 0) {
					cdQuest = tag.replaceAll("etFormResultado_", "");
				}else{
					cdQuest = tag.split("_")[0];
					tpQuest = tag.split("_")[1];
					if (tpQuest.equals("10"))
						cdOpres = tag.split("_")[2];
				}
				
				// Looks up the saved answer for this question and, for checkboxes, this option.
				paAux = pa.findRespostasQtnro(context, pa.getCd_acspa(), cdQuest, cdOpres);
				if (paAux != null){
					
					// Numeric and formula answers read getVl_respc_num_ini_1; an empty optional
					// type 11 also hides the fourth and third views before the input.
					if (paAux.getTp_quest().equals("2") || paAux.getTp_quest().equals("11")) {
						((EditText)v).setText(Util.verifyNull(paAux.getVl_respc_num_ini_1())); 
						if (((EditText)v).getText().toString().equals("") && paAux.getSt_quest().equals("I")) {
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-2);
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-1);
							v.setVisibility(View.GONE);
							v = ll1.getChildAt(i);
							if (paAux.getTp_quest().equals("11")) {
								v = ll1.getChildAt(i-4);
								v.setVisibility(View.GONE);
								v = ll1.getChildAt(i-3);
								v.setVisibility(View.GONE);
								v = ll1.getChildAt(i);
								v.setVisibility(View.GONE);
							}
							
							v.setVisibility(View.GONE);
						}
					}else if (paAux.getTp_quest().equals("1")) {
						((EditText)v).setText(Util.verifyNull(paAux.getVl_respc_texto()));
						if (((EditText)v).getText().toString().equals("") && paAux.getSt_quest().equals("I")) {
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-2);
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-1);
							v.setVisibility(View.GONE);
							v = ll1.getChildAt(i);
							v.setVisibility(View.GONE);
						}
					}else if (paAux.getTp_quest().equals("5")) {
						((EditText)v).setText(Util.verifyNull(paAux.getVl_respc_data()));
						
						if (((EditText)v).getText().toString().equals("") && paAux.getSt_quest().equals("I")) {
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-2);
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-1);
							v.setVisibility(View.GONE);
							v = ll1.getChildAt(i);
							v.setVisibility(View.GONE);
						}
					}else if (paAux.getTp_quest().equals("3") || paAux.getTp_quest().equals("4")) {
						// The INT1 field shows the range start; the other field shows
						// getVl_respc_num_fim_1.
						if (v.getTag().toString().indexOf("INT1") >= 0){
							((EditText)v).setText(Util.verifyNull(paAux.getVl_respc_num_ini_1()));
						}else 
							((EditText)v).setText(Util.verifyNull(paAux.getVl_respc_num_fim_1()));
						
						if (((EditText)v).getText().toString().equals("") && paAux.getSt_quest().equals("I")) {
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-2);
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-1);
							v.setVisibility(View.GONE);
							v = ll1.getChildAt(i);
							v.setVisibility(View.GONE);
						}
					}else if (QuestBuilder.isObjetiva(paAux.getTp_quest())) {
						// Objective questions: type 14 is a spinner, every other objective type a
						// RadioGroup.
						boolean lVisibility = false;
						// Selects the spinner item whose text matches the saved option name,
						// ignoring case; closed entries skip the existence check and always look
						// the name up.
						if (paAux.getTp_quest().equals("14")){
							spinner = (KeyValueSpinner<String>)v;
							hasRow = true;
							if (!encerrado)
								hasRow = PlanoAcao.existeRespostasQtnro(context, pa.getCd_acspa(), cdQuest);
							nmOpres = "";
							if (hasRow) 
								nmOpres = PlanoAcao.nmOpresQtnro(context, pa.getCd_acspa(), cdQuest);
							for (int z = 0; z < spinner.getCount(); z++) {
								if (spinner.getItemAtPosition(z).toString().equalsIgnoreCase(nmOpres)) {
									spinner.setSelection(z);
								}
							}
							if (nmOpres.equals("") && paAux.getSt_quest().equals("I")) {
								v.setVisibility(View.GONE);
								v = ll1.getChildAt(i - 1);
								v.setVisibility(View.GONE);
								v = ll1.getChildAt(i - 2);
								v.setVisibility(View.GONE);
								v = ll1.getChildAt(i);
								v.setVisibility(View.GONE);
							}
						}else {
							rg = (RadioGroup)v;
							hasRow = true;
							if (!encerrado)
								hasRow = PlanoAcao.existeRespostasQtnro(context, pa.getCd_acspa(), cdQuest);
							
							// Each tagged radio is checked when a saved answer exists for the
							// option code in its tag's third part; a checked option with
							// getSt_opres() "I" is shown along with the view right after it.
							for (int j = 0; j < rg.getChildCount(); j++) {
								
								if (rg.getChildAt(j).getTag() != null) {
									rb = (RadioButton)rg.getChildAt(j);
									PlanoAcao paAuxOpres = null;
									if (hasRow)
										paAuxOpres = PlanoAcao.findRespostasQtnro(context, pa.getCd_acspa(), cdQuest, rb.getTag().toString().split("_")[2]);					
									if (paAuxOpres != null) {
										rb.setChecked(true);
										lVisibility = true; 
										if (paAuxOpres.getSt_opres().equals("I")) {
											rb.setVisibility(View.VISIBLE);
											v = rg.getChildAt(j+1);
											v.setVisibility(View.VISIBLE);
										}
									}
								}
							}
							// An optional question with no checked option is hidden.
							if (!lVisibility && paAux.getSt_quest().equals("I")) {
								v.setVisibility(View.GONE);
								v = ll1.getChildAt(i - 1);
								v.setVisibility(View.GONE);
								v = ll1.getChildAt(i - 2);
								v.setVisibility(View.GONE);
								v = ll1.getChildAt(i);
								v.setVisibility(View.GONE);
							}
						}
					}else if (paAux.getTp_quest().equals("10")) { 
						// Each checkbox is its own child tagged code_10_option and is checked when
						// its option matches the saved answer's option.
						boolean lVisibility = false;
						cb = (CheckBox)v;
						
						if (cb.getTag().toString().split("_")[2].equals(paAux.getCd_opres())) {
							cb.setChecked(true);
							lVisibility = true;
							if (paAux.getSt_opres().equals("I")) {
								cb.setVisibility(View.VISIBLE);
								v = ll1.getChildAt(i+1);
								v.setVisibility(View.VISIBLE);
							}
						}
						// An unchecked box is hidden when either the question or the saved option
						// is optional.
						if (!lVisibility && (paAux.getSt_quest().equals("I") || paAux.getSt_opres().equals("I"))){
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-1);
							v.setVisibility(View.GONE);					
							v = ll1.getChildAt(i-2);
							v.setVisibility(View.GONE);
							v = ll1.getChildAt(i);
							v.setVisibility(View.GONE);
						}
					}
				}else{					
					// With no answer for this view, only an optional checkbox question with no
					// saved answer at all is hidden.
					paAux = pa.findStQuest(context, pa.getCd_acspa(), cdQuest, cdOpres);
					if (tpQuest.equals("10") && paAux.getSt_quest().equals("I") && !pa.possuiRespc(context, pa.getCd_acspa(), cdQuest)) {
						v.setVisibility(View.GONE);					
						v = ll1.getChildAt(i-1);
						v.setVisibility(View.GONE);					
						v = ll1.getChildAt(i-2);
						v.setVisibility(View.GONE);
						v = ll1.getChildAt(i);
						v.setVisibility(View.GONE);
					}
				}
									
			}
		}
		
	}
	

	/**
	 * Validates the questionnaire and starts the reload that stores it.
	 */
	public class onClickConfirmListener implements View.OnClickListener {

		ActDialogQtnro activity;
		Context context;
		PlanoAcao pa;
		
		
		public onClickConfirmListener(ActDialogQtnro activity, Context context, PlanoAcao pa) {
			this.activity = activity;
			this.context = context;
			this.pa = pa;
		}

		@Override
		public void onClick(View v) {
			// When getId_acao_envio_arqvo() is "O", at least one attachment row, downloaded or
			// new, must exist; otherwise only a toast is shown.
			if (!pa.getId_acao_envio_arqvo().equals("O") || llViewPort.getChildCount() != 0) {
			// Clearing focus from last focused view
				View current = getCurrentFocus();
				// Clearing focus fires OnFocusDialogQtnroSalvar on the field being edited, so its
				// last text is saved before mandatory answers are checked.
				if (current != null)
					current.clearFocus();
				//Procura as questoes da acao que sejam obrigatorias e valida.
				ArrayList<PlanoAcao> arrObgtr = PlanoAcao.getQuestObgtr(context, this.pa.getCd_acspa());
				PlanoAcao qtObgtr;
				String msg = "";
				// Each entry getQuestObgtr returns adds one line naming its question; an empty
				// list means nothing is reported.
				for (PlanoAcao obq : arrObgtr) {		
					qtObgtr = obq;
					msg += "- A Questão "+qtObgtr.getNm_quest()+" é Obrigatória! \n";
				}
				
				// With nothing reported, the ActGeral task is reloaded, which leads to the reload
				// branch of onPostExecute.
				if (msg.equals(""))
					reloadAsyncTask(true, true, true);
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
					
			}
			else 
				//se estiver verdadeiro entao o arquivo é obrigatorio e nao foi anexado nenhum arquivo!
				CToast.show(context, "Adicione ao menos um anexo!", Toast.LENGTH_LONG);

		}

	// FIM classe onClickConfirmListener
	}
	
	
	/**
	 * Clears the date field when Util.geraCalendar cannot turn its text into a Calendar, whether
	 * it returns null or throws; empty text is left alone.
	 */
	public class onDismissDateDialog implements DialogInterface.OnDismissListener {
		
		String strDate = null;
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(etDate != null){
				strDate = Util.verifyNull(etDate.getText()).trim();
				if(!strDate.isEmpty()){
					Calendar cal = null;
					try{
						cal = Util.geraCalendar(strDate);
					}catch(Exception ex){
						
					}
						if(cal == null)
							etDate.setText("");
				}
			}
		}
	}
	
	
	
	/**
	 * Opens a date picker on today's date for the clicked field.
	 */
	public class onClickDialogQtnroData implements View.OnClickListener {
		
		@Override
		public void onClick(View v){
			if(v.getTag() != null){
				// findViewWithTag on the tagged view returns the view itself, so etDate becomes
				// the clicked field; an untagged click keeps the previous etDate.
				etDate = (EditText)v.findViewWithTag(v.getTag());
			}
			
			// calcula o dia ,mês, ano atual
		    Calendar mcurrentDate = Calendar.getInstance();
		    int mYear = mcurrentDate.get(Calendar.YEAR);
		    int mMonth = mcurrentDate.get(Calendar.MONTH);
		    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
	        // Inicializa o date Picker 
	    	DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
			        
			    	if(etDate != null){
				        // Calendar months start at 0, so month 0 is written as 1, giving d/m/yyyy
				        // without padding, the form the script helpers split on '/'.
				        etDate.setText(selectedday+"/"+(selectedmonth+1)+"/"+selectedyear);
			    	}
			    	
			        // Saves the date as the thirteenth argument using the field's code_type tag;
			        // the dismiss listener then checks the text.
			        if (etDate.getTag() != null) {
				        	cd_quest = etDate.getTag().toString().split("_")[0];
							tp_quest = etDate.getTag().toString().split("_")[1];
							
							PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, null, null, null, null, null, null, null, etDate.getText().toString(), null, null, null, null, null, null, null, null, null, "", true);
			        }
			        
			    }
			},mYear, mMonth, mDay);
	        mDatePicker.setOnDismissListener(new onDismissDateDialog());
	        mDatePicker.setTitle("Informe a data");
	        mDatePicker.show();
		}
	}
	
	
	/**
	 * Saves radio and checkbox choices read from tags shaped code_type_option.
	 */
	public class onClickDialogQtnroOjbMr implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			cd_quest = v.getTag().toString().split("_")[0];
			tp_quest = v.getTag().toString().split("_")[1];
			cd_opres = v.getTag().toString().split("_")[2];
			qt = new Qtnro();
			String s = "N";
			// A radio click first writes "N" for the question with no option, then "S" with the
			// clicked option code and last flag "S".
			if (v instanceof RadioButton) {
				PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, null, null, null, null, null, null, "N", null, null, null, null, null, null, null, null, null, null, "", true);
				PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, cd_opres, null, null, null, null, null, "S", null, null, null, null, null, null, null, null, null, null, "S", true);
			}else if (v instanceof CheckBox) {
				s = ((CheckBox) v).isChecked()?"S":"N";
				PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "", true);
				PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, cd_opres, null, null, null, null, null, s, null, null, null, null, null, null, null, null, null, null, "S", true);
			}
		}
	}

	/**
	 * Attached by executeFormula to type 7 spinners a formula reads; any selection change
	 * recomputes.
	 */
	public class OnItemSelectedListenerDialogQtnro implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			executeFormula(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			executeFormula(false);
		}
	}

	/**
	 * Attached by executeFormula to the text fields a formula reads; recomputes after every edit.
	 */
	public class TextWatcherDialogQtnro implements TextWatcher {
	
		@Override
		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {			
			executeFormula(false);
		}
	}
	
	EditText etResult = null;
	/**
	 * Kept as a field, so a formula found before its result field carries over to later children,
	 * groups and calls until an evaluation resets it to null.
	 */
	String _formula = null;
	Map<String, Quest> mapQ = null;
	/**
	 * Scans each group's content for a formula holder, a LinearLayout tagged ds_formu_<formula>,
	 * and a result field tagged etFormResultado; it replaces each {code} with that question's
	 * current value, evaluates in Rhino and writes the rounded result. evento true also attaches
	 * recompute listeners to the spinners and fields read.
	 */
	public void executeFormula(boolean evento) {
		try {
		LinearLayout ll = null;
		boolean isData = false;
		EditText etResult = null;
		mapQ = new HashMap<String, Quest>();
		for (int x = 0; x < viewPort.getChildCount(); x++) {
			ll = (LinearLayout) viewPort.findViewWithTag(viewPort.getChildAt(x).getTag());
			
			ll = (LinearLayout) ll.findViewById(R.id.tvGroupDialogQtnroContent);
			for (int i = 0; ll != null && i < ll.getChildCount(); i++) {
				View view = ll.getChildAt(i);
				String _tag = Util.verifyNull(view.getTag());
				if (view.getClass() == LinearLayout.class && _tag.indexOf("ds_formu_") >= 0) {				
					_formula = _tag.replaceAll("ds_formu_", "");
					_formula = QuestBuilder.limpaFormula(_formula);
				}
				
				if (_tag.indexOf("etFormResultado") >= 0 && etResult == null) {
					// Only the first result field seen since the last evaluation is used, looked
					// up across all of viewPort.
					etResult = (EditText) viewPort.findViewWithTag(_tag);
				}
				
				// Both parts must be known; until then the scan moves on to the next child.
				if (_formula == null || etResult == null) continue;
				
					int indexIni = _formula.indexOf("{");
					int indexFim = _formula.indexOf("}");
					
					// Substitui cada {codigo} da formula pelo valor da questao correspondente
					while (indexIni >= 0 && indexFim >= 0) {
						// Each pass takes the text between the first { and the first } as a code;
						// "{12}+{13}" with field 12 holding "1,5" and field 13 holding "2" becomes
						// "1.5+2".
						isData = false;
						String valor = "";
						String cod = _formula.substring(indexIni+1, indexFim);
					
						try {
							// A code with no type in this plan is replaced by empty text.
							String tpQuest = PlanoAcao.getTpQuestPlano(context, pa.getCd_acspa(), cod);
							if (!tpQuest.equals("")) {
								// Type 7 and 14 spinners are searched only inside the current
								// group and give the first matching Opres's getVl_opres_ini_1 for
								// the selected key; only type 7 gets a listener.
								if (tpQuest.equals("7")) {
									KeyValueSpinner<String> spinner = (KeyValueSpinner<String>) ll.findViewWithTag(cod+"_"+tpQuest);
									if (evento)
										spinner.setOnItemSelectedListener(new OnItemSelectedListenerDialogQtnro());
									ArrayList<Opres> arrOpres;
									if (spinner != null) {
										arrOpres = new Opres().find(context, cod, Util.verifyNull(spinner.getKey()));
										if (arrOpres != null) {
											Opres qtOpres = arrOpres.get(0);
											if (qtOpres != null) {
												valor = qtOpres.getVl_opres_ini_1();
										}
									}
								}
								}else if (tpQuest.equals("5")) {
									// Dates come from a DatePicker tagged qform_<code>; isData is
									// reset on every pass, so it reflects only the last
									// placeholder replaced.
									DatePicker dp = (DatePicker)viewPort.findViewWithTag("qform_"+cod);
									Calendar cal = Util.getCalendarFromDatePicker(dp);
									valor = Util.calendarToString(cal, 10);
									isData = true;
								}else if (tpQuest.equals("14")) {
									KeyValueSpinner<String> spinner = (KeyValueSpinner<String>) ll.findViewWithTag(cod+"_"+tpQuest);
									ArrayList<Opres> arrOpres;
									if (spinner != null) {
										arrOpres = new Opres().find(context, cod, Util.verifyNull(spinner.getKey()));
										if (arrOpres != null) {
											Opres qtOpres = arrOpres.get(0);
											if (qtOpres != null) {
												valor = qtOpres.getVl_opres_ini_1();
										}
									}
								}
								}else {
									// Other types read the EditText tagged code_type anywhere in
									// viewPort; commas become dots and non-numeric text becomes
									// empty.
									EditText et = (EditText) viewPort.findViewWithTag(cod+"_"+tpQuest);
										if (evento) {
											et.addTextChangedListener(new TextWatcherDialogQtnro());
										}
									valor = Util.verifyNull(et.getText());
									valor = valor.replaceAll(",", ".");
									if (!isDouble(valor))
										valor = "";
								}
							}
						} catch (Exception e) {
							// A failing lookup substitutes empty text, so the placeholder is still
							// removed and the loop moves on.
							valor = "";
							Util.treatException(e, context);
						}
						// replace removes every occurrence of this placeholder at once, so each
						// code is looked up once per formula.
						_formula = _formula.replace("{"+cod+"}", valor);
					indexIni = _formula.indexOf("{");
					indexFim = _formula.indexOf("}");
					}
					
					Log.e(TAG, _formula);
						
					try {
					  if (_formula != null && !_formula.isEmpty()){
						  String result = evalJS(_formula);
							// Date formulas keep the integer part, so 1.9 becomes "1"; numeric
							// results round to two decimals, so 10/3 gives Math.round(333.33) =
							// 333 and "3.33"; other text is shown as returned.
							if (isData) {
								 Double a = Util.verifyDoubleNull(result);				        	
					        	 result =  String.valueOf(a.intValue());
					        }else if (isDouble(result))  {					        	 
					        	result = String.valueOf((double)Math.round(Double.valueOf(Util.verifyDoubleNull(result))*100)/100);
					        }
							// setText fires the result field's TextWatchers, such as a
							// TextWatcherDialogQtnroFormu, which saves the value as type 11.
							etResult.setText(result);		  
					    }
					}catch(Exception e) {
						Log.e(TAG, "ScriptEngine: "+e.getMessage());
					}
					// Reset so the next formula in this or a later group starts fresh.
					_formula = null;
					etResult = null;
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "executeFormula: "+e.getMessage());
		}
		
	}
	
	/**
	 * True when Double.parseDouble accepts the text; empty text gives false.
	 */
	boolean isDouble(String str) {
		  boolean retorno = true;
		  try {
		    Double.parseDouble(str);
		    
		  }
		  catch (NumberFormatException e) {
			  retorno = false;
		  }
		  
		  return retorno;
	}
	
	/**
	 * Evaluates in the shared scope, so the helpers from onCreate are available, and converts the
	 * result with Context.toString; any error, including a missing context, returns empty text.
	 */
	public String evalJS(String code) {
		String _return = "";
		try
		{
			_return = org.mozilla.javascript.Context.toString(cx.evaluateString(scope, code, "evalJS", 1, null));
			Log.e(TAG, _return);
		}
		catch (Exception e)
		{
			_return = "";
			Log.e(TAG, e.getMessage());
		}
		
		return _return;
	}
	
	//Selecionando imagem de uma fonte
	private void selectImage() {
		// Item 0 opens the camera, any other item the gallery.
		final CharSequence[] items = { "Tirar nova foto", "Selecionar da galeria"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Adicionar Imagem");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
		            // Cria um File object apontando para o caminho desejado.
		            mHighQualityImageUri = Uri.fromFile(new File(
		            		Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		        
		            // Chama camera
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // EXTRA_OUTPUT makes the camera write the full picture to that file instead of
                    // returning a thumbnail.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mHighQualityImageUri);

                    startActivityForResult(intent, PICK_FROM_CAMERA);
				}
				else {
					Intent intent = new Intent(Intent.ACTION_PICK, 
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
                    // The chooser lets the user pick which gallery app serves the pick.
                    startActivityForResult(Intent.createChooser(intent, "Completar ação usando"), PICK_FROM_FILE);
				}				
			}
		});
		builder.show();
	}				

	//Tirando a foto da camera ou escolhendo a imagem da galeria
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the attachment list untouched.
		if (resultCode != RESULT_OK)
			return;
		
		Bitmap thumbnail = null;
		String uri;
		// The saved file name img_<millis>.jpg doubles as the row label and the Button tag.
		String name = "img_" + System.currentTimeMillis() + ".jpg";
		if (requestCode == PICK_FROM_CAMERA) {
			// Camera pictures are read from the file chosen in selectImage, gallery picks from the
			// real path of the returned Uri.
			thumbnail = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, mHighQualityImageUri.getPath()));
		}
		else if (requestCode == PICK_FROM_FILE) {
			Uri selectedImageUri = data.getData();
			uri = Util.getRealPathFromURI(context, selectedImageUri);
			thumbnail = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, uri));
		}
		
		if (thumbnail != null) {
			llListFileAcao = (LinearLayout)li.inflate(R.drawable.list_file_acspa, null);
			llListFileAcao.setTag("tag_"+System.currentTimeMillis());
			
			tvFile = (TextView)llListFileAcao.findViewById(R.id.tvListFileAcao);
			btnFile = (Button)llListFileAcao.findViewById(R.id.btnListFileAcao);
			
			// The tag is the file name that the cancel handler, onDestroy and the reload branch of
			// onPostExecute use to find the picture.
			btnFile.setTag(name);
			btnFile.setBackgroundResource(R.drawable.button_red);
			btnFile.setText("Cancelar");
			
			btnFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel removes the row and deletes the saved picture.
					LinearLayout parent = (LinearLayout)v.getParent();
					llViewPort.removeView(parent);
					
					File f = new File(Environment.getExternalStorageDirectory(), v.getTag().toString());
	                if (f.exists()) { 
	                    f.delete();	                    
	                }
				}
			});
			
			tvFile.setText(name);
			
			llViewPort.addView(llListFileAcao);
			
			//saving
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Re-encodes the bitmap as full-quality JPEG and writes it to external storage under
			// name.
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			
			File destination = new File(Environment.getExternalStorageDirectory(), name);
			FileOutputStream fo = null;
			try {
				destination.createNewFile();
				fo = new FileOutputStream(destination);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try { if (fo != null) fo.close(); } catch (IOException e) {}
			}
			
			// Apaga o pic temporario setado na camera 
            if (mHighQualityImageUri != null) {
				// The temporary camera file is deleted once its picture is copied; the Uri stays
				// set, so the exists check guards later gallery results.
				File f = new File(mHighQualityImageUri.getPath()); 
				if (f.exists()) {
					f.delete();	                    
	                }
			}
		}
		
	}
	
	/*-----------------------------------------------------------------------
		Aqui estão as classes que possuem uso das questões do form
	 ------------------------------------------------------------------------*/
	public class onSelectDialogQtnroOjbMr implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The tag code_type names the question; the option code is the spinner's key.
			if (parent.getTag() != null) {
				cd_quest = parent.getTag().toString().split("_")[0];
				tp_quest = parent.getTag().toString().split("_")[1];
				qt = new Qtnro();
				KeyValueSpinner<String> spinner =(KeyValueSpinner<String>) parent;
				
				cd_opres = spinner.getKey();
				
				// After the first tagged callback, a "N" write for the question precedes an "S"
				// write for the selected key; an empty key writes only the "N".
				if (passoSelect == 2) {
					// Inserindo resposta negativa
					PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, null, null, null, null, null, null, "N", null, null, null, null, null, null, null, null, null, null, "", true);
					
					if (!cd_opres.equals("")) {
					// Inserindo resposta positiva
					PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, cd_opres, null, null, null, null, null, "S", null, null, null, null, null, null, null, null, null, null, "S", true);
				}
			}
				passoSelect = 2;
		}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	
	}

	/**
	 * Copies an attachment stored at uri to external storage under its name and offers the apps
	 * that can view it.
	 */
	public class onClickOpenFile implements View.OnClickListener {
		
		String uri;
		String name;
		
		public onClickOpenFile(String pURI, String pName) {
			this.uri = pURI;
			this.name = pName;
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		public void onClick(View v) {
			File mypath   = new File(Environment.getExternalStorageDirectory(), name);
			// MimetypesFileTypeMap picks a type from the file name; only types starting with
			// "image", in any case, take the bitmap path.
			String type   = new MimetypesFileTypeMap().getContentType(mypath);			
			
			if (type.toUpperCase().startsWith("IMAGE")) {
				// Images are decoded and re-encoded as full-quality JPEG.
				Bitmap bitmapImage = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, uri));
				FileOutputStream out;
				try {
					out = new FileOutputStream(mypath);
					bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
			}
			else {
				InputStream in = null;
				FileOutputStream out1 = null;
				// Other files get "application/" plus the text after the last dot, so
				// relatorio.pdf gives application/pdf; a name without a dot uses the whole name.
				type = "application/"+name.substring(name.lastIndexOf(".")+1, name.length());
				try {
					in = new FileInputStream(uri);
					out1 = new FileOutputStream(mypath);
					byte[] buf = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns no more bytes.
					while ((len = in.read(buf)) > 0){
					    out1.write(buf, 0, len);
					}
					in.close();
					out1.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try { if (in != null) in.close(); } catch (IOException e) {}
					try { if (out1 != null) out1.close(); } catch (IOException e) {}
				}
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(mypath), type);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mypath);						
				
			final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
			// Lists every activity that can view the file; each one becomes a chooser entry whose
			// intent names that app explicitly.
			List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
					
			if (list.size() != 0) {
				
				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();
					
					co.title = getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon = getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
					co.appIntent = new Intent(intent);
					co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					
					cropOptions.add(co);
				}
					
				CropOptionAdapter adapter = new CropOptionAdapter(getActivity().getApplicationContext(), cropOptions);

		
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Escolha o aplicativo");
				builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int item ) {
							startActivity(cropOptions.get(item).appIntent);
						}
					} );

				builder.create().show();
			}
			else {
				// With no viewer installed, only a toast is shown.
				CToast.show(context, "Não foi possível encontrar uma ferramenta para abrir o arquivo.", Toast.LENGTH_LONG);	
			}
		}
		
	// FIM classe onClickOpenFile	
	}

	/**
	 * Classe interna para gravar o resultado da formula 
	 *
	 */
	public class TextWatcherDialogQtnroFormu implements TextWatcher {
		
		/**
		 * Result field this watcher saves, set through setView.
		 */
		EditText etFormu = null;
		
		public void setView(EditText view) {
			this.etFormu = view;
		}
	
		@Override
		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Saves the result as type 11 under the code after the first underscore of
			// etFormResultado_<code>, in the eighth argument that getRespcValuesQtnro reads
			// through getVl_respc_num_ini_1.
			if (etFormu != null && etFormu.getTag() != null) {
				cd_quest = etFormu.getTag().toString().split("_")[1];
				tp_quest = "11";
				qt = new Qtnro();
				
				PlanoAcao.insertResposta(context, tp_quest, null, pa.getCd_acspa(), cd_quest, null, null, etFormu.getText().toString(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, "", true);
				
			}
		}
	}
}

// FIM activity
