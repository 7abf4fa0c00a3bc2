/*
 * Builds the Android input widgets for one question of a PlanoAcao or a Qtnro, and later reads the
 * entered answers back out of the hosting layout. A caller constructs it with the hosting
 * activity, then calls initialize(), which sets up the inflater and layout params, and
 * createViews(), which creates the reusable widgets. It may also hand over listeners through one
 * of the retainListeners methods, and then calls build(). build picks a widget set from tp_acao
 * and the question type, and passes every view to addViewToLayout, which tags it and forwards it
 * to the hosting activity's callPublishProgress. Those tags, and the fixed resource ids on
 * procedure widgets, are how getRespcValues, getRespostaProcedimento and
 * getAgendamentoProcedimento find the views again in llRealizarAcaoQuest. The flags encerrado and
 * agendamento, set during build, change focusability in addViewToLayout and the branch
 * getRespcValues takes, so build must run before any reading method.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.KeyValueSpinner;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOEspecialista;
import br.com.telrenor.healthmapandroid.model.Especialista;
import br.com.telrenor.healthmapandroid.view.ActDialogQtnro;
import br.com.telrenor.healthmapandroid.view.ActDialogRealizarAcao;
import br.com.telrenor.healthmapandroid.view.ActNovoCadastroUsuarioOff;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * build writes straight into the widget fields without null checks, so initialize() and
 * createViews() must both have run first; the title, et1, et2, tv1, dp, tp, sp and the web view
 * each exist once per createViews call.
 */
public class QuestBuilder {
	
	private static final String TAG = "QuestBuilder";
	
	/**
	 * Question type codes, compared with equals against tp_quest, so a stored value must match the
	 * string exactly ("2", not " 2" or 2).
	 */
	public static class Tipo {
		public static final String TEXTO = "1";
		public static final String NUMERO = "2";
		public static final String INTERVALO_NUMERICO = "3";
		public static final String PRESSAO_ARTERIAL = "4";
		public static final String DATA = "5";
		public static final String OBJETIVA_TEXTO = "6";
		public static final String OBJETIVA_NUMERO = "7";
		public static final String OBJETIVA_INTERVALO_NUMERICO = "8";
		public static final String OBJETIVA_PRESSAO_ARTERIAL = "9";
		public static final String MULTIPLA_ESCOLHA_TEXTO = "10";
		public static final String FORMULA = "11";
		public static final String SEXO = "12";
		public static final String IDADE = "13";
		public static final String SELECAO = "14";
	}
	
	Context context;
	
	/**
	 * Type code of the question being built; build overwrites it from qt or pa before it reads it,
	 * so a value from setTpQuest does not survive a build call.
	 */
	String lTP_QUEST;
	
	/**
	 * Title row inflated by createViews; tvNmQuestObgtr only receives the red " *" marker for
	 * questions flagged as required.
	 */
	TextView tvNmQuest;
	TextView tvNmQuestObgtr;
	EditText et1;
	EditText et2;
	TextView tv1;
	ImageView imgQuest;
	ImageView imgOpres;
	DatePicker dp;
	TimePicker tp;
	LinearLayout llTituloQuest;
	/**
	 * Used only for SELECAO questions; getRespcValues reads its key, and an empty key counts as no
	 * answer.
	 */
	KeyValueSpinner<String> sp;
	/**
	 * Used only for tp_acao "M", where the answers are entered in a remote page instead of native
	 * widgets.
	 */
	WebView wvQuestMonitoramento;

	LayoutInflater inflater;
	LinearLayout.LayoutParams lpField;
	
	/**
	 * Set by build; when true, addViewToLayout makes every view non-focusable and most listeners
	 * are left unattached, so the question is shown read-only.
	 */
	boolean encerrado;
	/**
	 * Set by build from PlanoAcao.isAgendamento; it changes getTag and makes getRespcValues skip
	 * its FORMULA branch.
	 */
	boolean agendamento;
	/**
	 * Its exact runtime class decides which callPublishProgress overload addViewToLayout and
	 * addWebViewToLayout call.
	 */
	Activity activity;
	
	/**
	 * Listeners from ActDialogRealizarAcao, stored by retainListeners; the FORMULA sub-fields
	 * attach textWatcher, onDateChange and onItemSelected, and they stay null unless
	 * retainListeners was called before build.
	 */
	ActDialogRealizarAcao.OnDateChangeListenerRealizarAcao onDateChange = null;
	ActDialogRealizarAcao.OnFocusChangeListenerRealizarAcao onFocus = null;
	ActDialogRealizarAcao.OnItemSelectedListenerRealizarAcao onItemSelected = null;
	ActDialogRealizarAcao.TextWatcherRealizarAcao textWatcher = null;

	/**
	 * Listeners for a Qtnro whose cd_empsa is not empty; build attaches them even when the
	 * question is closed.
	 */
	ActNovoCadastroUsuarioOff.onClickListenerData onDateQntro = null;
	ActNovoCadastroUsuarioOff.OnFocusQtnroSalvar onFocusQtnro = null;
	ActNovoCadastroUsuarioOff.onClickQtnroOjbMr onObjMrQtnro = null;
	ActNovoCadastroUsuarioOff.onSelectQtnroOjbMr onSelectQtnro = null;
	ActNovoCadastroUsuarioOff.TextWatcherQtnroFormu textWatcherQtnroFormu = null;
	
	/**
	 * Listeners for a Qtnro with an empty cd_empsa; build attaches them only while encerrado is
	 * false.
	 */
	ActDialogQtnro.onClickDialogQtnroData onDateDialogQntro = null;
	ActDialogQtnro.OnFocusDialogQtnroSalvar onFocusDialogQtnro = null;
	ActDialogQtnro.onClickDialogQtnroOjbMr onObjMrDialogQtnro = null;
	ActDialogQtnro.onSelectDialogQtnroOjbMr onSelectDialogQtnro = null;
	ActDialogQtnro.TextWatcherDialogQtnroFormu textWatcherDialogQtnroFormu = null;

	/**
	 * Passed on to the callPublishProgress of ActDialogQtnro and ActNovoCadastroUsuarioOff; it
	 * stays null with the two-argument constructor.
	 */
	View viewPort;
	
	public QuestBuilder(Activity pActivity, Context pContext) {
		activity = pActivity;
		context = pContext;
		viewPort = null;
	}
	public QuestBuilder(Activity pActivity, Context pContext, View pViewPort) {
		activity = pActivity;
		context = pContext;
		viewPort = pViewPort;
	}
	/**
	 * Returns the activity cast to ActDialogRealizarAcao, so it is only usable when the builder
	 * was created for that screen.
	 */
	public Activity getActivity() {
		return (ActDialogRealizarAcao)activity;
	}
	/**
	 * build replaces this value from qt or pa whenever the question is active.
	 */
	public void setTpQuest(String pTpQuest) {
		lTP_QUEST = pTpQuest;
	}
	/**
	 * Must be called before build for the FORMULA sub-fields to get these listeners; setting them
	 * afterwards does not reach views that were already built.
	 */
	public void retainListeners(ActDialogRealizarAcao.OnDateChangeListenerRealizarAcao pOnDateChange,
								ActDialogRealizarAcao.OnFocusChangeListenerRealizarAcao pOnFocus,
								ActDialogRealizarAcao.OnItemSelectedListenerRealizarAcao pOnItemSelected,
								ActDialogRealizarAcao.TextWatcherRealizarAcao pTextWatcher) {
		onDateChange = pOnDateChange;
		onFocus = pOnFocus;
		onItemSelected = pOnItemSelected;
		textWatcher = pTextWatcher;
	}
	public void retainListenersQtnro(ActNovoCadastroUsuarioOff.OnFocusQtnroSalvar pOnFocus,
									 ActNovoCadastroUsuarioOff.onClickListenerData pOnDate,
									 ActNovoCadastroUsuarioOff.onClickQtnroOjbMr pOnObjMr,
									 ActNovoCadastroUsuarioOff.onSelectQtnroOjbMr pOnSelect,
			ActNovoCadastroUsuarioOff.TextWatcherQtnroFormu pTextWatcherQtnro) {
		onFocusQtnro = pOnFocus;
		onDateQntro = pOnDate;
		onObjMrQtnro = pOnObjMr;
		onSelectQtnro = pOnSelect;
		textWatcherQtnroFormu = pTextWatcherQtnro;
	}
	public void retainListenersDialogQtnro(ActDialogQtnro.OnFocusDialogQtnroSalvar pOnFocus,
									 ActDialogQtnro.onClickDialogQtnroData pOnDate,
									 ActDialogQtnro.onClickDialogQtnroOjbMr pOnObjMr,
									 ActDialogQtnro.onSelectDialogQtnroOjbMr pOnSelect,
									 ActDialogQtnro.TextWatcherDialogQtnroFormu pTextWatcherQtnro) {
		onFocusDialogQtnro = pOnFocus;
		onDateDialogQntro = pOnDate;
		onObjMrDialogQtnro = pOnObjMr;
		onSelectDialogQtnro = pOnSelect;
		textWatcherDialogQtnroFormu = pTextWatcherQtnro;
	}
	/**
	 * Must run before createViews and build, which both use the inflater and lpField; lpField is
	 * full width with a horizontal margin of 5 converted by Util.convertPxToDp.
	 */
	public void initialize() {
		lpField = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lpField.setMargins(Util.convertPxToDp(context, 5), 0, Util.convertPxToDp(context, 5), 0);
		
		inflater = LayoutInflater.from(context);
	}
	/**
	 * Each call replaces every widget field with a fresh instance, so calling it again before the
	 * next build avoids re-adding views that already have a parent; the spinner is cast from an
	 * inflated KeyValueSpinner layout.
	 */
	public void createViews() {
			this.llTituloQuest = (LinearLayout) this.inflater.inflate(R.drawable.text_view_title_layout, null);
			this.tvNmQuest = (TextView) this.llTituloQuest.findViewById(R.id.tvTituloQuest);
			this.tvNmQuestObgtr = (TextView) this.llTituloQuest.findViewById(R.id.tvTituloQuestObgtr);
			this.imgQuest = (ImageView) this.inflater.inflate(R.drawable.image_view, null);
			this.imgOpres = (ImageView) this.inflater.inflate(R.drawable.image_view, null);

			this.et1 = (EditText) this.inflater.inflate(R.drawable.edit_text_layout, null);
			this.et2 = (EditText) this.inflater.inflate(R.drawable.edit_text_layout, null);
			this.tv1 = new TextView(context);

			this.dp = new DatePicker(context);
			this.tp = new TimePicker(context);

			this.sp = (KeyValueSpinner<String>) this.inflater.inflate(R.drawable.spinner_keyvalue_layout, null);

			this.wvQuestMonitoramento = new WebView(context);
	}
	/**
	 * Drops every widget, context and activity reference; after this runs, build or
	 * addViewToLayout would hit null fields.
	 */
	@Override
	public void finalize() {
		llTituloQuest = null;
		tvNmQuest = null;
		tvNmQuestObgtr = null;
		et1 = null;
		et2 = null;
		tv1 = null;
		dp = null;
		tp = null;
		sp = null;
		wvQuestMonitoramento = null;

		context = null;
		inflater = null;
		lTP_QUEST = null;
		lpField = null;
		activity = null;
	}
	
	/**
	 * Chooses the tag that links a view to its answer. Outside a schedule, a "M" action uses
	 * cd_acspa; any other action uses cd_opres, falling back to cd_quest when that is empty (for
	 * example cd_opres "" and cd_quest "42" give "42"). In a schedule it is always cd_acspa, read
	 * without verifyNull; addViewToLayout ignores null or empty tags.
	 */
	public String  getTag(PlanoAcao pa) {
		
		String tag = "";
		
		if (!agendamento) {
			if (Util.verifyNull(pa.getTp_acao()).equals("M")) // Monitoramento
			{
				tag = pa.getCd_acspa();
			} 
			else
			{
				tag = Util.verifyNull(pa.getCd_opres());
				if (tag.isEmpty())
				{
					tag = Util.verifyNull(pa.getCd_quest());
					Log.d(TAG, "QuestBuilder: getTag(): cdQuest: " + tag);
				}
			}
		} else {
			tag = pa.getCd_acspa();
		}
		
		return tag;
	}
	
	/**
	 * Builds the scheduling form. A "P" action gets the specialist spinner, place, description,
	 * date and time widgets with fixed ids that getAgendamentoProcedimento reads; any other action
	 * gets the shared dp and tp tagged by getTag. Exceptions are printed and swallowed, so a
	 * failure leaves a partly built form and nothing reaches the caller.
	 */
	public void buildAgendamento(PlanoAcao pa) throws Exception {	
		try {
			// The title shows the fixed text "Agendamento" whenever nm_quest is non-empty, not the
			// question name itself.
			if (!Util.verifyNull(pa.getNm_quest()).isEmpty()) {
				tvNmQuest.setText("Agendamento");
				tvNmQuest.setLayoutParams(lpField);
				addViewToLayout(tvNmQuest, null);
			}
			if (Util.verifyNull(pa.getTp_acao()).equals("P")) {
			    String tag = "procedimento";
				
				//
				// Especialista
				//
				Spinner ddltProfSaude = (Spinner) inflater.inflate(R.drawable.spinner_layout, null);
				// The fixed id is how getAgendamentoProcedimento and getRespostaProcedimento find
				// this spinner later; the same holds for the other setId calls below.
				ddltProfSaude.setId(R.id.ddltProfSaude);
				ArrayList<Especialista> options = new ArrayList<Especialista>();
				Especialista especialistaZero = new Especialista();
				especialistaZero.setNome("Selecione um Especialista");
				// Code 0 marks the placeholder: getAgendamentoProcedimento stores it as an empty
				// code, and getRespostaProcedimento throws on it.
				especialistaZero.setCodigoPessoa(0);
				options.add(especialistaZero);
				Especialista especialistaADM = new Especialista();
				// The user returned by User.getUser with "U" is offered as the second choice,
				// identified by its CD_USER.
				User adm = User.getUser(context, "U");
				especialistaADM.setNome(adm.getDS_USER());
				especialistaADM.setCodigoPessoa(adm.getCD_USER());
				options.add(especialistaADM);
				DAOEspecialista daoEspecialista = new DAOEspecialista(context);
				// The DAO appends the specialists of cd_espmd to the same list, after the
				// placeholder and the user entry.
				daoEspecialista.getEspecialistasByCodigoEspecialidade(options, pa.getCd_espmd());
				ArrayAdapter<Especialista> adapter = new ArrayAdapter<Especialista>(context, android.R.layout.simple_spinner_dropdown_item , options);
				ddltProfSaude.setAdapter(adapter);
				addViewToLayout(ddltProfSaude, tag);
				
				//
				// Local Execução
				//
				EditText edtxLocalExecucao = (EditText) inflater.inflate(R.drawable.edit_text_layout, null);
				edtxLocalExecucao.setHint("Nome do Local");
				edtxLocalExecucao.setId(R.id.edtxLocalExecucao);
				edtxLocalExecucao.setText(pa.getNm_acspa_local_proc());
				addViewToLayout(edtxLocalExecucao, tag);

				//
				// Descrição Procedimento
				//
				EditText edtxDescricao = (EditText) inflater.inflate(R.drawable.edit_text_layout, null);
				edtxDescricao.setHint("Descrição Procedimento");
				edtxDescricao.setId(R.id.edtxDescricao);
				edtxDescricao.setText(pa.getDs_acspa_proc());
				addViewToLayout(edtxDescricao, tag);
				
				//
				// Data Execução
				//
				DatePicker dtpkDataExecucao = new DatePicker(context);
				dtpkDataExecucao.setId(R.id.dtpkDataExecucao);
				Calendar cal = Calendar.getInstance();
				dtpkDataExecucao.setCalendarViewShown(false); // dropdown
				// Defaults to today; when vl_respc_data is non-blank it is parsed by
				// Util.geraCalendar. Calendar.MONTH is zero-based, which matches what
				// DatePicker.init expects.
				if (!Util.verifyNull(pa.getVl_respc_data()).trim().isEmpty())
					cal = Util.geraCalendar(pa.getVl_respc_data());
				dtpkDataExecucao.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
				addViewToLayout(dtpkDataExecucao, tag);
				
				//
				// Hora Execução
				//
				TimePicker tmpkHoraExecucao = new TimePicker(context);
				tmpkHoraExecucao.setId(R.id.tmpkHoraExecucao);
				// Not initialised from pa, so it opens at the picker's current time.
				tmpkHoraExecucao.setIs24HourView(true);
				addViewToLayout(tmpkHoraExecucao, tag);
			} 
			else {
				//
				// Data Execução
				//
				Calendar cal = Calendar.getInstance();

				// Reuses the shared dp and tp, so getRespcValues later reads them as a "date"
				// answer and a "time" answer under the getTag value.
				dp.setCalendarViewShown(false); // dropdown
				if (!Util.verifyNull(pa.getVl_respc_data()).trim().isEmpty())
					cal = Util.geraCalendar(pa.getVl_respc_data());
				dp.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
				dp.setLayoutParams(lpField);
				addViewToLayout(dp, getTag(pa));
				
				//
				// Hora Execução
				//
				tp.setIs24HourView(true);
				tp.setLayoutParams(lpField);
				addViewToLayout(tp, getTag(pa));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void build(PlanoAcao pa) throws Exception {
		build(pa, null, false);
	}
	/**
	 * Main builder. It first decides whether the question is active, then takes its data from qt
	 * when one is given and from pa otherwise, and finally adds widgets by action type (M, P, G)
	 * or, for plain questions, by question type. Exceptions while adding widgets are printed and
	 * swallowed, and a FORMULA question with an empty formula returns early after showing a
	 * message.
	 */
	public void build(PlanoAcao pa, Qtnro qt, boolean criarAvaliacao) throws Exception {		
		
		String nmQuest;
		String nmQuestImg;
		String dsQuestFormu;
		String tpAcao;
		String vl_respc_num_ini_1 = "";
		String vl_respc_num_fim_1 = "";
		String vl_respc_texto = "";
		String vl_respc_data = "";
		String idQtqtrObgtr = "";
		boolean cadSimplificado = false;
		User user = User.getUser(context, "AC");

		// Active rules: a "Q" action is active if st_quest is "A" or it already has
		// dt_acspa_exec_real; an "M" action with a qt is active unless qt's st_quest is "I"; every
		// other pa is active; with no pa, qt must be "A". Example: tp_acao "Q", st_quest "I", no
		// execution date gives false and the inactivation message.
		Boolean lPA = false;
		if (pa != null) {
			if (Util.verifyNull(pa.getTp_acao()).equals("Q"))
				lPA = (Util.verifyNull(pa.getSt_quest()).equals("A") || !Util.verifyNull(pa.getDt_acspa_exec_real()).equals(""));
			else if (Util.verifyNull(pa.getTp_acao()).equals("M") && qt != null) {
				if (Util.verifyNull(qt.getSt_quest()).equals("I"))
					lPA = false;
				else
					lPA = true;
			}
			else
				lPA = true;
		} else if (qt != null)
			lPA = Util.verifyNull(qt.getSt_quest()).equals("A");
		
		if (lPA) {

			if (qt != null) {

				// Qtnro path: no stored answer values are copied, so the widgets start empty, and
				// tpAcao is left empty.
				nmQuest = Util.verifyNull(qt.getNm_quest());
				nmQuestImg = Util.verifyNull(qt.getNm_quest_img());
				dsQuestFormu = Util.verifyNull(qt.getDs_quest_formu());
				tpAcao = "";
				lTP_QUEST = Util.verifyNull(qt.getTp_quest());
				idQtqtrObgtr = Util.verifyNull(qt.getId_qtqtr_obgtr());

				// The company is looked up from qt's cd_empsa, or from the user's CD_EMPSA_CLENT
				// when that is empty. If its id_empsa_tpcds is "S" and the formula mentions
				// DTNASCIMENTO or SEXO (for example "{12_5}+DTNASCIMENTO"), the formula result is
				// replaced by an explanatory note further down.
				Empsa empsa = Empsa.getEmpsa(context, "", Util.verifyNull(qt.getCd_empsa()).equals("") ? user.getCD_EMPSA_CLENT() : qt.getCd_empsa());
				if (empsa != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
					if (dsQuestFormu.indexOf("DTNASCIMENTO") >= 0 || dsQuestFormu.indexOf("SEXO") >= 0)
						cadSimplificado = true;
				}

				// encerrado is only recomputed from pa when qt has no cd_empsa; otherwise it keeps
				// its earlier value, which is false on a fresh builder.
				if (Util.verifyNull(qt.getCd_empsa()).equals(""))
					encerrado = PlanoAcao.isEncerrado(pa);

			} else {

				// PlanoAcao path: the stored answer values are copied so the widgets below can be
				// pre-filled.
				nmQuest = Util.verifyNull(pa.getNm_quest());
				nmQuestImg = Util.verifyNull(pa.getNm_quest_img());
				dsQuestFormu = Util.verifyNull(pa.getDs_quest_formu());
				tpAcao = Util.verifyNull(pa.getTp_acao());
				lTP_QUEST = Util.verifyNull(pa.getTp_quest());
				vl_respc_num_ini_1 = Util.verifyNull(pa.getVl_respc_num_ini_1());
				vl_respc_num_fim_1 = Util.verifyNull(pa.getVl_respc_num_fim_1());
				vl_respc_texto = Util.verifyNull(pa.getVl_respc_texto());
				vl_respc_data = Util.verifyNull(pa.getVl_respc_data());

				Empsa empsa = Empsa.getEmpsa(context, "", user.getCD_EMPSA_CLENT());
				if (empsa != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S")) {
					if (dsQuestFormu.indexOf("DTNASCIMENTO") >= 0 || dsQuestFormu.indexOf("SEXO") >= 0)
						cadSimplificado = true;
				}

				encerrado = PlanoAcao.isEncerrado(pa);

				// A schedule has its own layout, so build stops here once buildAgendamento has
				// run.
				agendamento = PlanoAcao.isAgendamento(pa);
				if (agendamento) {
					buildAgendamento(pa);
					return;
				}

			}

			try {
				//
				// NOME DA QUESTÃO
				//
				if (!Util.verifyNull(nmQuest).isEmpty() && Util.verifyNull(tpAcao, "Q").equals("Q")) {
					String tag = null;
					if (qt != null && !Util.verifyNull(qt.getCd_empsa()).equals("")) {
						tvNmQuest.setTextColor(0xffffffff);
					}
					tvNmQuest.setText(Util.verifyNull(nmQuest));
					if (idQtqtrObgtr.equals("S")) {
						tvNmQuestObgtr.setText(" *");
						tvNmQuestObgtr.setTextColor(0xffff0000);
					}
					if (!Util.verifyNull(nmQuestImg).equals("")) {
						imgQuest.setImageDrawable(Util.getDrawableFromInternalStorage(context, nmQuestImg));
						imgQuest.setLayoutParams(Util.imagemResolucaoTela(context, "Q"));
					}
					llTituloQuest.setLayoutParams(lpField);
					if (lTP_QUEST.equals(Tipo.FORMULA)) {
						tvNmQuest.setTextColor(context.getResources().getColor(R.color.font_color_dark_red));
						tvNmQuest.setTypeface(null, Typeface.BOLD);
						tag = "ds_formu_" + dsQuestFormu;
					}
					addViewToLayout(llTituloQuest, tag);
					// imgQuest is added even when no image was set, and with a null tag
					// getRespcValues skips it.
					addViewToLayout(imgQuest, null);
				}

				//
				// MULTIPLO MONITORAMENTO (AVALIAÇÕES DO MONITORAMENTO)
				//
				if (Util.verifyNull(tpAcao).equals("M")) {
					
					try {
						
						user = User.getUser(context, "AC");
						if (user != null) {				
							String questMonitoramentoUrl = "/cclientequest?tpUser=" + user.getTP_USER() + "&CD_ACSPA=" + pa.getCd_acspa() + "&TP_ACAO=acao_plano&callerName=android";
							questMonitoramentoUrl += "&userUniqueId=" + user.getCD_WUUID();
							if (encerrado)
								questMonitoramentoUrl += "&readOnly=true";
							questMonitoramentoUrl = (!Util.verifyNull(pa.getCdAvals()).isEmpty() ? questMonitoramentoUrl + "&CD_AVALS=" + pa.getCdAvals() : questMonitoramentoUrl);
							questMonitoramentoUrl = (!Util.verifyNull(pa.getCdQtnro()).isEmpty() ? questMonitoramentoUrl + "&CD_QTNRO=" + pa.getCdQtnro() : questMonitoramentoUrl);
							questMonitoramentoUrl = (criarAvaliacao ? questMonitoramentoUrl + "&criarAvaliacao=S" : questMonitoramentoUrl);

							wvQuestMonitoramento.setTag("quest_obgtr");
							HttpUtil httpUtil = new HttpUtil();
							questMonitoramentoUrl = httpUtil.buildUrl(context, questMonitoramentoUrl);
							addWebViewToLayout(wvQuestMonitoramento, questMonitoramentoUrl, getTag(pa));
						}
					} catch (Exception e) {
						// Failures here go to Util.treatException instead of the outer catch, so
						// the rest of build still finishes.
						Util.treatException(e, context);
					}
				} 
				
				//
				// PROCEDIMENTO
				//
				else if (Util.verifyNull(tpAcao).equals("P")) {
				    // Procedure form, the same as the scheduling one plus a result field. Each
				    // widget has a fixed id for getRespostaProcedimento, and all of them share the
				    // tag "procedimento".
				    String tag = "procedimento";
					
					//
					// Especialista
					//
					Spinner ddltProfSaude = (Spinner) inflater.inflate(R.drawable.spinner_layout, null);
					ddltProfSaude.setId(R.id.ddltProfSaude);
					ArrayList<Especialista> especialistas = new ArrayList<Especialista>();
					// When a professional is already stored, the placeholder and the user entry
					// are left out, so the list holds only what the DAO returns.
					if (pa.getCd_pssoa_prof_saude() == null || pa.getCd_pssoa_prof_saude().isEmpty()) {
						Especialista especialistaZero = new Especialista();
						especialistaZero.setNome("Selecione um Especialista");
						especialistaZero.setCodigoPessoa(0);
						especialistas.add(especialistaZero);
						Especialista especialistaADM = new Especialista();
						User adm = User.getUser(context, "U");
						especialistaADM.setNome(adm.getDS_USER());
						especialistaADM.setCodigoPessoa(adm.getCD_USER());
						especialistas.add(especialistaADM);
						DAOEspecialista daoEspecialista = new DAOEspecialista(context);
						daoEspecialista.getEspecialistasByCodigoEspecialidade(especialistas, pa.getCd_espmd());
					}
					else {
						DAOEspecialista daoEspecialista = new DAOEspecialista(context);
						daoEspecialista.getEspecialistasByCodigoEspecialidade(especialistas, pa.getCd_espmd());
					}

					ArrayAdapter<Especialista> adapter = new ArrayAdapter<Especialista>(context, android.R.layout.simple_spinner_dropdown_item , especialistas);
					ddltProfSaude.setAdapter(adapter);
					addViewToLayout(ddltProfSaude, tag);
					
					//
					// Local Execução
					//
					EditText edtxLocalExecucao = (EditText) inflater.inflate(R.drawable.edit_text_layout, null);
					edtxLocalExecucao.setHint("Nome do Local");
					edtxLocalExecucao.setId(R.id.edtxLocalExecucao);
					edtxLocalExecucao.setText(pa.getNm_acspa_local_proc());
					addViewToLayout(edtxLocalExecucao, tag);

					//
					// Descrição Procedimento
					//
					EditText edtxDescricao = (EditText) inflater.inflate(R.drawable.edit_text_layout, null);
					edtxDescricao.setHint("Descrição Procedimento");
					edtxDescricao.setId(R.id.edtxDescricao);
					edtxDescricao.setText(pa.getDs_acspa_proc());
					addViewToLayout(edtxDescricao, tag);
					
					//
					// Resultado Procedimento
					//
					EditText edtxResultado = (EditText) inflater.inflate(R.drawable.edit_text_layout, null);
					edtxResultado.setHint("Resultado Procedimento");
					edtxResultado.setId(R.id.edtxResultado);
					edtxResultado.setText(pa.getDs_acspa_proc_resul());
					addViewToLayout(edtxResultado, tag);
					
					//
					// Data Execução
					//
					DatePicker dtpkDataExecucao = new DatePicker(context);
					dtpkDataExecucao.setId(R.id.dtpkDataExecucao);
					Calendar cal = Calendar.getInstance();
					dtpkDataExecucao.setCalendarViewShown(false); // dropdown
					if (!Util.verifyNull(pa.getVl_respc_data()).trim().isEmpty())
						cal = Util.geraCalendar(pa.getVl_respc_data());
					dtpkDataExecucao.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
					addViewToLayout(dtpkDataExecucao, tag);
					
					//
					// Hora Execução
					//
					TimePicker tmpkHoraExecucao = new TimePicker(context);
					tmpkHoraExecucao.setId(R.id.tmpkHoraExecucao);
					tmpkHoraExecucao.setIs24HourView(true);
					addViewToLayout(tmpkHoraExecucao, tag);
					
				} 
				//
				// GRUPO
				//
				else if (Util.verifyNull(tpAcao).equals("G")) {					
					// Forcing encerrado makes addViewToLayout turn every group field
					// non-focusable, so session, theme and place are shown read-only; this also
					// affects any later view this builder adds.
					encerrado = true;
				    String tag = "grupo";
					
					//
					// Sessão
					//
					TextView txvwSessao = new TextView(context);
					txvwSessao.setText("Número da Sessão");
					addViewToLayout(txvwSessao, tag);
					EditText edtxSessao = (EditText) inflater.inflate(R.drawable.edit_text_layout, null);
					edtxSessao.setText(pa.getNo_grupo_sessao());
					addViewToLayout(edtxSessao, tag);

					//
					// Tema
					//
					TextView txvwTema = new TextView(context);
					txvwTema.setText("Tema");
					addViewToLayout(txvwTema, tag);
					EditText edtxTema = (EditText) inflater.inflate(R.drawable.edit_text_layout, null);
					edtxTema.setText(pa.getDs_grupo_tema());
					addViewToLayout(edtxTema, tag);

					//
					// Local
					//
					TextView txvwLocal = new TextView(context);
					txvwLocal.setText("Local");
					addViewToLayout(txvwLocal, tag);
					EditText edtxLocal = (EditText) inflater.inflate(R.drawable.edit_text_layout, null);
					edtxLocal.setText(pa.getDs_grupo_local());
					addViewToLayout(edtxLocal, tag);
					
				} 
				
				//
				// GERAL (não é procedimento, nem multiplo monitoramento e nem grupo)
				//
				else {
	
					// Plain text or number question in et1. Text gets six lines, a number gets
					// signed decimal input; the field is pre-filled with vl_respc_texto or
					// vl_respc_num_ini_1 respectively.
					if (lTP_QUEST.equals(Tipo.TEXTO) || lTP_QUEST.equals(Tipo.NUMERO)) {
	
						if (lTP_QUEST.equals(Tipo.TEXTO)) {
							et1.setLines(6);
							et1.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						} else if (lTP_QUEST.equals(Tipo.NUMERO))								
							et1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
						
						et1.setGravity(Gravity.TOP | Gravity.LEFT);
						et1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
						et1.setVerticalScrollBarEnabled(true);
						
						if (lTP_QUEST.equals(Tipo.NUMERO))
							et1.setText(vl_respc_num_ini_1);
						else
							et1.setText(vl_respc_texto);
						
						et1.setLayoutParams(lpField);
	
						// In the Qtnro path the tag is cd_quest and tp_quest joined by "_" (for
						// example "42_2"). A Qtnro without a company gets the dialog focus
						// listener only while open, and one with a company always gets
						// onFocusQtnro.
						if (qt != null) {							
							if (Util.verifyNull(qt.getCd_empsa()).equals("")) {
								if (!encerrado)
									et1.setOnFocusChangeListener(onFocusDialogQtnro);
							} else
								et1.setOnFocusChangeListener(onFocusQtnro);
							addViewToLayout(et1, qt.getCd_quest() + "_" + qt.getTp_quest());
						} else
							addViewToLayout(et1, getTag(pa));
	
					} else if (lTP_QUEST.equals(Tipo.INTERVALO_NUMERICO) || lTP_QUEST.equals(Tipo.PRESSAO_ARTERIAL)) {

						// Range or blood pressure question: et1 holds the first value and et2 the
						// second, with tv1 between them showing "/" for pressure and "a" for a
						// range. In the pa path all three share one tag; getRespcValues skips tv1
						// because it is not an EditText, and tells et1 from et2 by the order they
						// were added.
						et1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						et1.setText(vl_respc_num_ini_1.trim());
						if (qt != null) {
							if (Util.verifyNull(qt.getCd_empsa()).equals("")) {
								if (!encerrado)
									et1.setOnFocusChangeListener(onFocusDialogQtnro);
							} else
								et1.setOnFocusChangeListener(onFocusQtnro);
							// The "_INT1" and "_INT2" suffixes keep the two Qtnro fields apart,
							// since they share cd_quest and tp_quest.
							addViewToLayout(et1, qt.getCd_quest() + "_" + qt.getTp_quest() + "_INT1");
						} else
							addViewToLayout(et1, getTag(pa));
						
						tv1.setTextSize(15);
						tv1.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
						if (qt != null && !Util.verifyNull(qt.getCd_empsa()).equals("")) {
							tv1.setTextColor(0xffffffff);
						}
						if (lTP_QUEST.equals(Tipo.PRESSAO_ARTERIAL))
							tv1.setText("/");
						else
							tv1.setText("a");
						if (qt != null)
							addViewToLayout(tv1, null);
						else
							addViewToLayout(tv1, getTag(pa));

						et2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						et2.setText(vl_respc_num_fim_1.trim());
						if (qt != null) {
							if (Util.verifyNull(qt.getCd_empsa()).equals("")) {
								if (!encerrado)
									et2.setOnFocusChangeListener(onFocusDialogQtnro);
							} else
								et2.setOnFocusChangeListener(onFocusQtnro);
							addViewToLayout(et2, qt.getCd_quest() + "_" + qt.getTp_quest() + "_INT2");
						} else
							addViewToLayout(et2, getTag(pa));
	
					} 
					//
					// DATA
					//
					else if (lTP_QUEST.equals(Tipo.DATA)) {
						// Qtnro date: et1 is made non-focusable so a tap goes to the click
						// listener, which handles the date entry, instead of opening the keyboard.
						if (qt != null) {
							et1.setFocusable(false);
							et1.setGravity(Gravity.CENTER);
	
							et1.setFocusableInTouchMode(false);
	
							if (Util.verifyNull(qt.getCd_empsa()).equals(""))
								{if (!encerrado) et1.setOnClickListener(onDateDialogQntro);}
							else
								et1.setOnClickListener(onDateQntro);
	
							addViewToLayout(et1, qt.getCd_quest() + "_" + qt.getTp_quest());
							
						} else {
							// PlanoAcao date: the shared dp opens on the stored vl_respc_data, or
							// on today when that is blank.
							Calendar cal = Calendar.getInstance();
							dp.setCalendarViewShown(false); // dropdown
							if (!Util.verifyNull(vl_respc_data).trim().isEmpty())
								cal = Util.geraCalendar(vl_respc_data);
							dp.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
							addViewToLayout(dp, getTag(pa));
						}
					} 
					
					//
					// QUESTÃO OBJETIVA (MÚLTLA OU ÚNICA - TEXTO, NUMERO OU PRESSAO_ARTERIAL)
					//
					else if (isObjetiva(lTP_QUEST)) {
						
						// SELECAO is one of the isObjetiva types, but it is shown as a spinner,
						// while the other objective types become radio buttons.
						if (lTP_QUEST.equals(Tipo.SELECAO)) {
							
							// Options source: a Qtnro without a company reads them through
							// pa.findOpres with qt's cd_quest, so pa must not be null there; a
							// Qtnro with a company uses Qtnro.findQtnroOpres; the pa path uses
							// pa.findOpres with its own cd_quest.
							ArrayList<PlanoAcao.OpresItem> arrOpres = null;
							if (qt != null) {
								if (Util.verifyNull(qt.getCd_empsa()).equals(""))
									arrOpres = pa.findOpres(context, pa.getCd_plaac(), pa.getCd_acspa(), qt.getCd_quest());
								else 
									arrOpres = Qtnro.findQtnroOpres(context, qt.getCd_quest(), qt.getCd_empsa());
							} else
								arrOpres = pa.findOpres(context, pa.getCd_plaac(), pa.getCd_acspa(), pa.getCd_quest());

							KeyValueSpinner.Adapter<CharSequence> adapter = null;
							if (arrOpres != null) {
								List<String> listKey = new ArrayList<>();
								List<String> listValue = new ArrayList<>();
								// A blank first entry with key "" lets the user leave the question
								// unanswered, and getRespcValues produces no answer for that key.
								// It is left out only for a closed question in the pa path.
								if (!encerrado || qt != null) {
									listValue.add("");
									listKey.add("");
								}
								for (PlanoAcao.OpresItem o : arrOpres) { //Preenche a lista (Spinner) com as opções de escolha da questão
									if (!encerrado || qt != null) {
										// Editable or Qtnro path: a Qtnro takes every option when
										// closed and only "A" options otherwise; the pa path needs
										// a non-empty cd_opres and status "A".
										if ((qt != null && (encerrado || o.getStOpres().equals("A"))) || (qt == null && !Util.verifyNull(o.getCdOpres()).isEmpty() && o.getStOpres().equals("A"))) {
											listValue.add(Util.verifyNull(o.getNmOpres(), " "));
											listKey.add(Util.verifyNull(o.getCdOpres()));
										}
									} else {
										// Closed question in the pa path: only the option matching
										// the stored respc_cd_opres is listed, and the loop stops
										// there. For example, a stored answer "7" gives a disabled
										// spinner holding just option 7.
										if (Util.verifyNull(o.getCdOpres()).equals(Util.verifyNull(pa.getRespc_cd_opres()))) {
											listValue.add(Util.verifyNull(o.getNmOpres(), " "));
											listKey.add(Util.verifyNull(o.getCdOpres()));
											break;
										}
									}
								}
								// The adapter is only built when there is at least one key;
								// otherwise setAdapter is not called and the spinner keeps the
								// adapter it already had.
								if (listKey.size() > 0)
									adapter = KeyValueSpinner.Adapter.createFromArrays(context, listKey.toArray(new CharSequence[listKey.size()]), listValue.toArray(new CharSequence[listValue.size()]), android.R.layout.simple_spinner_item);
							}
							if (adapter != null)
								sp.setAdapter(adapter);

							if (encerrado) {
								sp.setEnabled(false);
							}

							if (qt != null) {
								if (Util.verifyNull(qt.getCd_empsa()).equals("")) {
									if (!encerrado)
										sp.setOnItemSelectedListener(onSelectDialogQtnro);
								} else
									sp.setOnItemSelectedListener(onSelectQtnro);
								addViewToLayout(sp, qt.getCd_quest() + "_" + qt.getTp_quest());
							} else
								addViewToLayout(sp, "DDL");
							
						} else {
							RadioGroup rg = new RadioGroup(context);
							rg.setOrientation(RadioGroup.VERTICAL);
							boolean addToLayout = true;
							
							// Previous answers are only loaded in the pa path, so in the Qtnro
							// path a closed question shows no checked buttons.
							ArrayList<String> respostas = null;
							ArrayList<PlanoAcao.OpresItem> arrOpres = null;
							if (qt != null) {
								
								if (Util.verifyNull(qt.getCd_empsa()).equals(""))
									arrOpres = pa.findOpres(context, pa.getCd_plaac(), pa.getCd_acspa(), qt.getCd_quest());
								else
									arrOpres = Qtnro.findQtnroOpres(context, qt.getCd_quest(), qt.getCd_empsa());

							} else {
								arrOpres = pa.findOpres(context, pa.getCd_plaac(), pa.getCd_acspa(), pa.getCd_quest());
								respostas = pa.findRespostas(context, pa.getCd_acspa(), pa.getCd_quest(), pa.getCd_respc());
							}
							
							RadioButton rb;
							if (arrOpres != null) {
								for (PlanoAcao.OpresItem opres : arrOpres) {
									rb = new RadioButton(context);
									rb.setText(Util.verifyNull(opres.getNmOpres(), " - "));
		
									// A closed question shows its stored choices checked and every
									// button disabled.
									if (encerrado) {
										if (respostas != null && respostas.contains(opres.getCdOpres()))
											rb.setChecked(true);
										rb.setEnabled(false);
									}
		
									if (qt != null) {
										if (Util.verifyNull(qt.getCd_empsa()).equals("")) {
											if (!encerrado)
												rb.setOnClickListener(onObjMrDialogQtnro);
										} else {
											rb.setOnClickListener(onObjMrQtnro);
											rb.setTextColor(0xffffffff);
										}
										// A Qtnro button's tag adds the option code, for example
										// "42_6_7"; in the pa path the tag is the option code
										// alone, which getRespcValues stores as cd_opres.
										rb.setTag(qt.getCd_quest() + "_" + qt.getTp_quest() + "_" + opres.getCdOpres());
									} else
										rb.setTag(opres.getCdOpres());
									// An inactive Qtnro option is still added but hidden.
									// Otherwise an option is shown only if it is active or already
									// answered, so an old answer to a retired option stays
									// visible.
									if (qt != null && opres.getStOpres().equals("I")) {
										rb.setVisibility(View.GONE);
										addToLayout = true;
									} else
										addToLayout = (opres.getStOpres().equals("A") || (respostas != null && respostas.contains(opres.getCdOpres())));
									if (addToLayout)
										rg.addView(rb);
									if (!Util.verifyNull(opres.getNmOpresImg()).equals("")) {
										// The option image goes into the same RadioGroup, follows
										// the same visibility rule, and has no tag, so
										// getRespcValues skips it while reading the buttons.
										imgOpres = (ImageView) inflater.inflate(R.drawable.image_view, null);
										imgOpres.setImageDrawable(Util.getDrawableFromInternalStorage(context, opres.getNmOpresImg()));
		
										imgOpres.setLayoutParams(Util.imagemResolucaoTela(context, "O"));
										if (qt != null && opres.getStOpres().equals("I")) {
											imgOpres.setVisibility(View.GONE);
											addToLayout = true;
										} else
											addToLayout = (opres.getStOpres().equals("A") || (respostas != null && respostas.contains(opres.getCdOpres())));
										if (addToLayout)
											rg.addView(imgOpres);
									}
								}
							}
							// In the pa path the group is tagged "RB" so it passes the non-empty
							// tag check in getRespcValues.
							if (qt != null)
								addViewToLayout(rg, qt.getCd_quest() + "_" + qt.getTp_quest());
							else
								addViewToLayout(rg, "RB");
						} // if lTP_QUEST.equals(SELECAO)
					} 
					//
					// MULTIPLA ESCOLHA
					//
					else if (lTP_QUEST.equals(Tipo.MULTIPLA_ESCOLHA_TEXTO)) {
						
						ArrayList<PlanoAcao.OpresItem> arr = null;
						ArrayList<String> respostas = null;

						if (qt != null) {

							if (Util.verifyNull(qt.getCd_empsa()).equals(""))
								arr = pa.findOpres(context, pa.getCd_plaac(), pa.getCd_acspa(), qt.getCd_quest());
							else 
								arr = Qtnro.findQtnroOpres(context, qt.getCd_quest(), qt.getCd_empsa());

						} else {
							arr = pa.findOpres(context, pa.getCd_plaac(), pa.getCd_acspa(), pa.getCd_quest());
							respostas = pa.findRespostas(context, pa.getCd_acspa(), pa.getCd_quest(), pa.getCd_respc());
						}

						if (arr != null) {
							if (arr != null) {
								CheckBox cb;
								for (PlanoAcao.OpresItem opres : arr) {
									boolean add = false;
									cb = new CheckBox(context);
									cb.setText(Util.verifyNull(opres.getNmOpres(), " - "));
									
									// Only the pa path loads previous answers, so Qtnro checkboxes
									// start unchecked.
									if (respostas != null && respostas.contains(opres.getCdOpres())) {
										cb.setChecked(true);
									}
									if (encerrado) {
										cb.setEnabled(false);
									}
									
									if (qt != null) {
										if (Util.verifyNull(qt.getCd_empsa()).equals("")) {
											if (!encerrado) {
												cb.setOnClickListener(onObjMrDialogQtnro);
											}
										}
										else {
											cb.setOnClickListener(onObjMrQtnro);
											cb.setTextColor(0xffffffff);
										}
										// Qtnro path: every option is added and inactive ones are
										// hidden. In the pa path only active or already answered
										// options are added.
										if (opres.getStOpres().equals("I")) {
											cb.setVisibility(View.GONE);
										}
										add = true;
										addViewToLayout(cb, qt.getCd_quest() + "_" + qt.getTp_quest() + "_" + opres.getCdOpres());
									} else if (opres.getStOpres().equals("A") || (respostas != null && respostas.contains(opres.getCdOpres()))) {
										addViewToLayout(cb, Util.verifyNull(opres.getCdOpres()));
										add = true;
									}
									// The image is added only when its checkbox was added, and
									// without a tag, so it never becomes an answer.
									if (!Util.verifyNull(opres.getNmOpresImg()).equals("") && add) {
										imgOpres = (ImageView) inflater.inflate(R.drawable.image_view, null);
										imgOpres.setImageDrawable(Util.getDrawableFromInternalStorage(context, opres.getNmOpresImg()));
										imgOpres.setLayoutParams(Util.imagemResolucaoTela(context, "O"));
										if (qt != null && opres.getStOpres().equals("I")) {
											imgOpres.setVisibility(View.GONE);
										}
										addViewToLayout(imgOpres, null);
									}
								}
							}
						}
					} 
					//
					// FORMULA
					//
					else if (lTP_QUEST.equals(Tipo.FORMULA)) {
						
						EditText etQ;
						TextView tvQ;
						
						if (!encerrado) {
							//
							// Verifica se a questão esta definida corretamente
							//						
		
							String formula = dsQuestFormu.trim();
							
							// PRIMEIRA DEPENDENCIA
							if (formula.isEmpty()) {
								if (!encerrado) {
									tv1.setTextColor(context.getResources().getColor(R.color.font_color_dark_red));
									tv1.setTextSize(14);
									tv1.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
									tv1.setText("Fórmula não definida.");
									addViewToLayout(tv1, null);
									return;
								}
							}
		
							//
							// Constroi campos para cálculo
							//
							if (qt == null) {
								int index, index2;
								//Nessa verificacao ele para de buscar a expressao para montar as questoes
								index = formula.indexOf("{");
								index2 = formula.indexOf("_");
								while (index >= 0 && index2 >= 0) {
									// Removes the text between each "{" and the first "_", keeping
									// what follows. Traced on "{12_5}+{13_2}": removing "12_"
									// gives "{5}+{13_2}", the search moves to the "{" at 4,
									// removing "13_" gives "{5}+{2}", and no "{" remains after
									// position 5. String.replace removes every occurrence of the
									// cut text, not just this one.
									formula = formula.replace(formula.substring(index + 1, index2 + 1), ""); //Ele remove o código da questão que está dentro da expressão
									index = formula.indexOf("{", index + 1);
									index2 = formula.indexOf("_");
								}
								
								
								StringBuilder questoes = new StringBuilder();
								int ini = formula.indexOf("{", 0);
								int fim = formula.indexOf("}", 0);
								// Collects the text inside each pair of braces, joined by commas,
								// so "{5}+{2}" gives "5,2", which is passed to Quest.refresh.
								while (ini >= 0) { //Essa verificação realiza uma busca dentro da expressão e carrega todas as questões
		
									questoes.append(formula.substring(ini + 1, fim));
									ini = formula.indexOf("{", fim);
									fim = formula.indexOf("}", fim + 1);
		
									if (ini >= 0) {
										questoes.append(",");
									}
								}
		
								ArrayList<Quest> arrQ = new Quest().refresh(context, null, questoes.toString()); //Recebe NM_QUESTAO
								String _tpQuest;
								String _cdQuest;
								if (arrQ != null) {
									try {
										for (Quest quest : arrQ) {
		
											//Pega dados da questao
											_tpQuest = quest.getTp_quest();
											_cdQuest = quest.getCd_quest();
		
											//Monta texto
											tvQ = new TextView(context);
											tvQ.setText(Util.verifyNull(quest.getNm_quest()));
		
											//Adiciona ao layout
											tvQ.setLayoutParams(lpField);
											addViewToLayout(tvQ, null);
		
											// Only NUMERO, DATA and OBJETIVA_NUMERO sub-questions
											// get an input; any other type shows only its label.
											// Each input is tagged "qform_" plus its cd_quest.
											if (_tpQuest.equals(Tipo.NUMERO)) {								
		
												//Monta texto
												etQ = new EditText(context);
												// Every NUMERO sub-field is pre-filled from the
												// parent pa's vl_respc_num_ini_1; the textWatcher is
												// attached only if retainListeners supplied one.
												etQ.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
												etQ.setText(Util.verifyNull(pa.getVl_respc_num_ini_1()));
												
												//Adiciona ao layout
												if (textWatcher != null)
													etQ.addTextChangedListener(textWatcher);
												addViewToLayout(etQ, "qform_" + _cdQuest);
												
											} else if (_tpQuest.equals(Tipo.DATA)) {								
												
												DatePicker dpQ = new DatePicker(context);
												Calendar cal = Calendar.getInstance();
												dpQ.setCalendarViewShown(false); // dropdown
												if (!Util.verifyNull(pa.getVl_respc_data()).trim().isEmpty())
													cal = Util.geraCalendar(pa.getVl_respc_data());
												dpQ.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), onDateChange);
												addViewToLayout(dpQ, "qform_" + _cdQuest);
		
											} else if (_tpQuest.equals(Tipo.OBJETIVA_NUMERO)) {
												// A new local spinner; it hides the sp field, so
												// each OBJETIVA_NUMERO sub-question gets its own
												// widget.
												KeyValueSpinner<String> sp = new KeyValueSpinner<String>(context);
										
												KeyValueSpinner.Adapter<CharSequence> adapter = null;
	
												ArrayList<Opres> arrOpres = new Opres().find(context, _cdQuest, null);
												if (arrOpres != null) {
													List<String> listKey = new ArrayList<String>();
													List<String> listValue = new ArrayList<String>();										
													for (Opres o : arrOpres) {
														if (!Util.verifyNull(o.getCd_opres()).isEmpty()) {
															listValue.add(Util.verifyNull(o.getNm_opres(), " "));
															listKey.add(Util.verifyNull(o.getCd_opres()));
														}
													}
													if (listKey.size() > 0)
														adapter = KeyValueSpinner.Adapter.createFromArrays(context, listKey.toArray(new CharSequence[listKey.size()]), listValue.toArray(new CharSequence[listValue.size()]), android.R.layout.simple_spinner_item);
												}
												if (adapter != null)
													sp.setAdapter(adapter);
												
												sp.setOnItemSelectedListener(onItemSelected);
												addViewToLayout(sp, "qform_" + _cdQuest);
											}
									}
									} catch (Exception e) {
										// A failure on one sub-question is logged and skips the
										// remaining ones, but not the result field below.
										Log.e(TAG, e.getMessage());
									}
		
								}
							}
						} else {
							tvQ = new TextView(context);
							tvQ.setText(nmQuest);
							tvQ.setLayoutParams(lpField);
							addViewToLayout(tvQ, null);							
						}
						
						// With simplified registration the result cannot be computed, so a note
						// replaces the "Resultado" label and the result field is hidden.
						if (cadSimplificado) {
							tvQ = new TextView(context);
							tvQ.setText("Essa pergunta não pode ser respondida para Empresas com cadastro Simplificado de Clientes, pois é composta por fórmulas que utilizam dados não preenchidos no cadastro do Cliente");
							tvQ.setLayoutParams(lpField);
							if (qt != null && !Util.verifyNull(qt.getCd_empsa()).equals("")) {
								tvQ.setTextColor(0xffffffff);
							}
							addViewToLayout(tvQ, null);
						}
						if (!cadSimplificado) {
							//Resultado
							tvQ = new TextView(context);
							tvQ.setText("Resultado");
							tvQ.setLayoutParams(lpField);
							if (qt != null && !Util.verifyNull(qt.getCd_empsa()).equals("")) {
								tvQ.setTextColor(0xffffffff);
							}
							addViewToLayout(tvQ, null);
						}
						if (qt != null) {
							// The result field is not focusable, so only the attached watcher
							// fills it; setView tells the watcher which field to write. The Qtnro
							// watcher wins when both are set, and the dialog watcher is used only
							// while the question is open.
							etQ = (EditText) inflater.inflate(R.drawable.campo_formula, null);						
							if (textWatcherQtnroFormu != null && !cadSimplificado) {
								textWatcherQtnroFormu.setView(etQ);
								etQ.addTextChangedListener(textWatcherQtnroFormu);
							}
							else if (textWatcherDialogQtnroFormu != null
									&& !cadSimplificado && !encerrado) {
								textWatcherDialogQtnroFormu.setView(etQ);
								etQ.addTextChangedListener(textWatcherDialogQtnroFormu);
							}
							etQ.setFocusable(false);
							etQ.setFocusableInTouchMode(false);
							if (cadSimplificado)
								etQ.setVisibility(View.GONE);
							addViewToLayout(etQ, "etFormResultado_" + qt.getCd_quest());
						} else {
							// In the pa path the result is a disabled field tagged
							// "etFormResultado", the tag getRespcValues looks up; a closed
							// question shows the stored result.
							etQ = new EditText(context);
							etQ.setEnabled(false);
							if (cadSimplificado)
								etQ.setVisibility(View.GONE);
							if (encerrado)
								etQ.setText(vl_respc_num_ini_1);
							addViewToLayout(etQ, "etFormResultado");
						}							
					} 
				}
			}
			catch (Exception e) {e.printStackTrace();}
		} 
		else {
			// Essa questão  foi inativada pelo gestor.
			if (qt == null) {
				tvNmQuest.setText("Essa Questão foi inativada, favor entrar em contato com o seu gestor!");
				llTituloQuest.setLayoutParams(lpField);
				addViewToLayout(llTituloQuest, null);
			}
		}
	}
	
	public static class MyResposta {
		public String cd_respc;
		public String respc_cd_opres;
	}
	
	/**
	 * Reads the procedure widgets by their fixed ids from llRealizarAcaoQuest and copies them into
	 * pa. The activity passed in is only used when none was set at construction.
	 */
	public void getRespostaProcedimento(PlanoAcao pa, ActDialogRealizarAcao act) throws Exception {
		if (activity == null)
			activity = act;
		
		String 	CD_PSSOA_PROF_SAUDE,
				NM_ACSPA_LOCAL_PROC,
				DS_ACSPA_PROC,
				DS_ACSPA_PROC_RESUL,
				DT_ACSPA_EXEC_REAL;
		if (Util.verifyNull(pa.getTp_acao()).equals("P")) {
			
			LinearLayout ll = (LinearLayout) activity.findViewById(R.id.llRealizarAcaoQuest);
			
			Spinner ddltProfSaude = (Spinner) ll.findViewById(R.id.ddltProfSaude);
			Especialista especialista = (Especialista) ddltProfSaude.getSelectedItem();
			CD_PSSOA_PROF_SAUDE = String.valueOf(especialista.getCodigoPessoa());
			
			EditText edtxLocalExecucao = (EditText) ll.findViewById(R.id.edtxLocalExecucao);
			NM_ACSPA_LOCAL_PROC = edtxLocalExecucao.getText().toString();

			EditText edtxDescricao = (EditText) ll.findViewById(R.id.edtxDescricao);
			DS_ACSPA_PROC = edtxDescricao.getText().toString();
			
			EditText edtxResultado = (EditText) ll.findViewById(R.id.edtxResultado);
			DS_ACSPA_PROC_RESUL = edtxResultado.getText().toString();
			
			// Data para um Calendar object
			DatePicker dtpkDataExecucao = (DatePicker) ll.findViewById(R.id.dtpkDataExecucao);
			Calendar dtpkDataExecucaoCalendar = Util.getCalendarFromDatePicker(dtpkDataExecucao);

			// Hora para um Calendar object
			TimePicker tmpkHoraExecucao = (TimePicker) ll.findViewById(R.id.tmpkHoraExecucao);
			Calendar tmpkHoraExecucaoCalendar = Util.getCalendarFromTimePicker(tmpkHoraExecucao);

			// The stored execution date is the picker's date and its time formatted by
			// Util.calendarToString, joined by a single space.
			DT_ACSPA_EXEC_REAL = Util.calendarToString(dtpkDataExecucaoCalendar, 11) + " " + Util.calendarToString(tmpkHoraExecucaoCalendar, 8);
			
			// Throws while the placeholder (code 0) is selected, before any field of pa is
			// written, so pa is left unchanged.
			if (CD_PSSOA_PROF_SAUDE.equals("0")) {
				throw new Exception("Selecione umn Especialista");
			}
			else {
				pa.setCd_pssoa_prof_saude(CD_PSSOA_PROF_SAUDE);
			}
			pa.setNm_acspa_local_proc(NM_ACSPA_LOCAL_PROC);
			pa.setDs_acspa_proc(DS_ACSPA_PROC);
			pa.setDs_acspa_proc_resul(DS_ACSPA_PROC_RESUL);
			pa.setDt_acspa_exec_real(DT_ACSPA_EXEC_REAL);
		}
		
	}

	/**
	 * Same reading as getRespostaProcedimento without the result field, but the placeholder
	 * becomes an empty code instead of an error, and the date goes into dt_acspa_exec_prev.
	 */
	public void getAgendamentoProcedimento(PlanoAcao pa, ActDialogRealizarAcao act) {
		if (activity == null)
			activity = act;

		String 	CD_PSSOA_PROF_SAUDE,
				NM_ACSPA_LOCAL_PROC,
				DS_ACSPA_PROC,
				DT_ACSPA_EXEC_REAL;
		if (Util.verifyNull(pa.getTp_acao()).equals("P")) {

			LinearLayout ll = (LinearLayout) activity.findViewById(R.id.llRealizarAcaoQuest);

			Spinner ddltProfSaude = (Spinner) ll.findViewById(R.id.ddltProfSaude);
			Especialista especialista = (Especialista) ddltProfSaude.getSelectedItem();
			CD_PSSOA_PROF_SAUDE = String.valueOf(especialista.getCodigoPessoa());

			EditText edtxLocalExecucao = (EditText) ll.findViewById(R.id.edtxLocalExecucao);
			NM_ACSPA_LOCAL_PROC = edtxLocalExecucao.getText().toString();

			EditText edtxDescricao = (EditText) ll.findViewById(R.id.edtxDescricao);
			DS_ACSPA_PROC = edtxDescricao.getText().toString();

			// Data para um Calendar object
			DatePicker dtpkDataExecucao = (DatePicker) ll.findViewById(R.id.dtpkDataExecucao);
			Calendar dtpkDataExecucaoCalendar = Util.getCalendarFromDatePicker(dtpkDataExecucao);

			// Hora para um Calendar object
			TimePicker tmpkHoraExecucao = (TimePicker) ll.findViewById(R.id.tmpkHoraExecucao);
			Calendar tmpkHoraExecucaoCalendar = Util.getCalendarFromTimePicker(tmpkHoraExecucao);

			DT_ACSPA_EXEC_REAL = Util.calendarToString(dtpkDataExecucaoCalendar, 10) + " " + Util.calendarToString(tmpkHoraExecucaoCalendar, 8);

			if (CD_PSSOA_PROF_SAUDE.equals("0")) {
				CD_PSSOA_PROF_SAUDE = "";
			}
			pa.setCd_pssoa_prof_saude(CD_PSSOA_PROF_SAUDE);
			pa.setNm_acspa_local_proc(NM_ACSPA_LOCAL_PROC);
			pa.setDs_acspa_proc(DS_ACSPA_PROC);
			pa.setDt_acspa_exec_prev(DT_ACSPA_EXEC_REAL);
		}

	}
	
	/**
	 * True once an answer already collected for pCdQuest has a non-empty num_ini_1. getRespcValues
	 * uses it to send the second field of a range or pressure pair into num_fim_1. Example: after
	 * et1 "12" is read this returns true, so et2 "8" becomes the end value.
	 */
	public boolean isValorIni1DaPressaoArterialRespondido(ArrayList<Respc> pRespc, String pCdQuest) {
		if (pRespc != null) {
			for (Respc respc : pRespc) {
				if (respc != null) {
					if (Util.verifyNull(respc.getCd_quest()).equals(pCdQuest)) {
						if (!Util.verifyNull(respc.getVl_respc_num_ini_1()).isEmpty()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Turns the built widgets back into Respc answers, all with pa's cd_quest; it returns null
	 * when pa is null. Only direct children of llRealizarAcaoQuest with a non-empty tag are read,
	 * which is why build tags answer views and leaves decoration untagged.
	 */
	public ArrayList<Respc> getRespcValues(PlanoAcao pa, ActDialogRealizarAcao act) throws Exception {
		if (activity == null)
			activity = act;
		
		Log.d(TAG, "getRespcValues");
		if (pa == null)
			return null;
		
		String tipoQuest = null;
		String cdQuest = null;
		
		Util.verifyNull(pa.getCd_acspa());
		cdQuest = Util.verifyNull(pa.getCd_quest());
		tipoQuest = Util.verifyNull(pa.getTp_quest());
		
		ArrayList<Respc> arr = new ArrayList<Respc>();
		
		LinearLayout ll = (LinearLayout) activity.findViewById(R.id.llRealizarAcaoQuest);

		// For a formula only the computed result is saved, looked up by the exact tag
		// "etFormResultado" that the pa path of build sets.
		if (tipoQuest.equals(Tipo.FORMULA) && !agendamento) {
			
			Respc respc;
			
			EditText etResultado = (EditText) ll.findViewWithTag("etFormResultado");
			if (etResultado != null) {
				respc = new Respc();
				respc.setCd_quest(cdQuest);
				respc.setVl_respc_num_ini_1(Util.verifyNull(etResultado.getText()));
				arr.add(respc);
			}
			
		} else {

			View v;
			for (int i = 0; i < ll.getChildCount(); i++) {
				v = ll.getChildAt(i);
				if (!Util.verifyNull(v.getTag()).isEmpty()) {
					
					Respc respc = new Respc();
					respc.setCd_quest(cdQuest);
				
					if (v instanceof EditText) {
	
						if (tipoQuest.equals(Tipo.NUMERO))
							respc.setVl_respc_num_ini_1(Util.verifyNull(((EditText)v).getText()));
						else if (tipoQuest.equals(Tipo.PRESSAO_ARTERIAL) || tipoQuest.equals(Tipo.INTERVALO_NUMERICO)) {
							// The first field of a pair fills num_ini_1 and the next fills
							// num_fim_1. If the first field is empty, its empty answer does not
							// count, so the second value lands in num_ini_1.
							if (isValorIni1DaPressaoArterialRespondido(arr, cdQuest))
								respc.setVl_respc_num_fim_1(Util.verifyNull(((EditText)v).getText()));
							else
								respc.setVl_respc_num_ini_1(Util.verifyNull(((EditText)v).getText()));
						} else
							respc.setVl_respc_texto(Util.verifyNull(((EditText)v).getText()));
							
					} else if (v instanceof CheckBox) {
						
						// A checkbox becomes one answer whose cd_opres is the view's tag and whose
						// text is "S" or "N".
						String value_ = "N";

						if (((CheckBox)v).isChecked()) {
							value_ = "S";
						}             
						
						respc.setCd_opres(Util.verifyNull(v.getTag()));
						respc.setVl_respc_texto(value_);
						
					} else if (v instanceof RadioGroup) {
						
						String cd_opres;
						String value_;
						RadioGroup rg = (RadioGroup)v;
					
						// A RadioGroup yields one answer per tagged child, "S" for the checked
						// button and "N" for the rest; untagged images are skipped, and respc is
						// then nulled so no extra answer is added for the group itself.
						for (int j = 0; j < rg.getChildCount(); j++) {
							if (rg.getChildAt(j).getTag() != null) {
								
								RadioButton rb = (RadioButton) rg.getChildAt(j);

								value_ = "N";
								if (rb.isChecked()) {
									value_ = "S";
								}
												
								cd_opres = Util.verifyNull(rb.getTag());
								respc = new Respc();
								respc.setCd_quest(cdQuest);
								respc.setCd_opres(cd_opres);
								respc.setVl_respc_texto(value_);
								arr.add(respc);
								
							}

						}
						respc = null;
					} else if (v instanceof DatePicker) {

						Calendar cal = Util.getCalendarFromDatePicker((DatePicker)v);
						if (cal != null) {
							// The literal "date" or "time" in vl_respc_texto tells which part
							// vl_respc_data holds.
							respc.setVl_respc_texto("date");
							respc.setVl_respc_data(Util.calendarToString(cal, 10));
						}
						
					} else if (v instanceof TimePicker) {

						Calendar cal = Util.getCalendarFromTimePicker((TimePicker)v);
						if (cal != null) {
							respc.setVl_respc_texto("time");
							respc.setVl_respc_data(Util.calendarToString(cal, 8));
						}
					} else if (v instanceof KeyValueSpinner) {

						KeyValueSpinner<String> sp = (KeyValueSpinner<String>)v;
						// The blank placeholder key "" yields no answer, so an unanswered
						// selection saves nothing.
						if (sp != null && !sp.getKey().equals("")) {
							respc.setCd_opres(sp.getKey());
							respc.setVl_respc_texto("S");
						} else  
							respc = null;
					} else
						respc = null;
					
					// Acrescenta a resposta ao ArrayList Final
					if (respc != null) {						
						arr.add(respc);
					}				
				} // if (!tag.isEmpty())
			} // for (int i = 0; i < ll.getChildCount(); i++) {
		}
		return arr;
	}
	
	/**
	 * Sets the tag only when it is non-empty, so untagged views are skipped by getRespcValues. A
	 * closed question makes the view non-focusable; an open one forces every non-EditText view
	 * focusable and enabled. The view is then handed to the host's callPublishProgress, chosen by
	 * exact class: any activity other than the two dialogs is cast to ActNovoCadastroUsuarioOff.
	 */
	public void addViewToLayout(View v, String tag) {
		if (tag != null && !tag.isEmpty())
			v.setTag(tag);
		if (encerrado) {
			v.setFocusable(false);
			v.setFocusableInTouchMode(false);
		}
        else if (!(v instanceof EditText)) {
			v.setFocusable(true);
			v.setEnabled(true);
        }
		if (activity.getClass() == ActDialogRealizarAcao.class)
			((ActDialogRealizarAcao)activity).callPublishProgress(v);
		else if (activity.getClass() == ActDialogQtnro.class)
			((ActDialogQtnro)activity).callPublishProgress(v, viewPort);
		else
			((ActNovoCadastroUsuarioOff)activity).callPublishProgress(v, viewPort);
	}
	/**
	 * Only ActDialogRealizarAcao has its own branch here; any other activity, ActDialogQtnro
	 * included, is cast to ActNovoCadastroUsuarioOff.
	 */
	public void addWebViewToLayout(WebView v, String url, String tag) {
		if (activity.getClass() == ActDialogRealizarAcao.class)
			((ActDialogRealizarAcao)activity).callPublishProgress(v, url);
		else
			((ActNovoCadastroUsuarioOff)activity).callPublishProgress(v, url);
	}
	/**
	 * True for the five objective codes, including SELECAO, which build then handles as a spinner
	 * inside its objective branch.
	 */
	public static boolean isObjetiva(String tipo) {
		return (tipo.equals(Tipo.OBJETIVA_TEXTO) || tipo.equals(Tipo.OBJETIVA_NUMERO)
				|| tipo.equals(Tipo.OBJETIVA_INTERVALO_NUMERICO) || tipo.equals(Tipo.SELECAO)
				|| tipo.equals(Tipo.OBJETIVA_PRESSAO_ARTERIAL));
	}
	/**
	 * Same brace stripping as the inline loop in build: "{12_5}*2" gives "{5}*2", and a formula
	 * without "{" or "_" comes back unchanged. Any exception, such as a null input or a "_" found
	 * before the "{" so that substring gets a start beyond its end, is logged and gives "".
	 */
	public static String limpaFormula(String _formula) {
		String result = "";
		int index = 0;
		int index2 = 0;
		try {
			result = _formula;
			index = _formula.indexOf("{");
			index2 = _formula.indexOf("_");
			while (index >= 0 && index2 >= 0) {
				_formula = _formula.replace(_formula.substring(index + 1, index2 + 1), "");
				index = _formula.indexOf("{", index + 1);
				index2 = _formula.indexOf("_");
			}
			result = _formula;
		} catch (Exception e) {
			Log.e(TAG, "limpaFormula: " + e.getMessage());
			result = "";
		}
		return result;
	}
}
