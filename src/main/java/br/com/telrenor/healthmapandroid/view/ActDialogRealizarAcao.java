/*
 * Shows one action-plan item as an Activity. It loads or builds a PlanoAcao from the intent
 * extras, lets a QuestBuilder publish the questionnaire views into llRealizarAcaoQuest, and on
 * confirm saves the answers, schedules the action or reopens it. The work follows the ActGeral
 * task hooks: the first run builds the form in onPreExecute and sets up the button in
 * onPostExecute. The confirm listener calls reloadAsyncTask, and the reload run's doInBackground
 * does the saving before onPostExecute returns to ActPlanoAcao. A Rhino scope prepared in onCreate
 * evaluates a formula whose {code} placeholders executeFormula fills from the answer views after
 * every edit. Picked images are written to external storage, listed as rows in llViewPort,
 * registered as Anxac records on a successful save and deleted in onDestroy.
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.KeyValueSpinner;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.automacao.cropImage.CropOption;
import br.com.telrenor.healthmapandroid.automacao.cropImage.CropOptionAdapter;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Campanha;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.Opres;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Quest;
import br.com.telrenor.healthmapandroid.neg.QuestBuilder;
import br.com.telrenor.healthmapandroid.neg.QuestViews;
import br.com.telrenor.healthmapandroid.neg.Respc;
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
 * {@link Activity} Dialog realiza Ação.
 */
public class ActDialogRealizarAcao extends ActGeral {

    /**
     * Header views filled in onPreExecute from the PlanoAcao; each one is hidden when its text is
     * blank.
     */
    TextView tvARealizarAcaoItemNome;

    TextView tvRealizarAcaoItemDescricao;

    TextView tvRealizarAcaoItemLocalDataExtenso;

    /**
     * Container that receives each View published through onProgressUpdate, in arrival order;
     * executeFormula scans its direct children by their qform_, ds_formu_ and etFormResultado
     * tags.
     */
    LinearLayout llRealizarAcaoQuest;

    /**
     * Coloured in onPreExecute from the status of the PlanoAcao through PlanoAcao.getStatusColor.
     */
    View vwRealizarAcaoFarol;

    /**
     * Container of attachment rows, looked up from the layout id llListFileAcao; the confirm
     * listener counts its children, and doInBackground and onDestroy walk them.
     */
    LinearLayout llViewPort;

    /**
     * Most recently inflated attachment row; it is reassigned for every row, so it only refers to
     * the last one added.
     */
    LinearLayout llListFileAcao;

    /**
     * btnFile, like tvFile below, is reassigned for each attachment row, while btnConfirm is the
     * single confirm button whose text, colour and listener change with the state of the action.
     */
    Button btnConfirm, btnFile, btnAddFile;

    TextView tvTitleFile, tvLoadFile, tvFile, tvQtrno;

    /**
     * Target file of a camera capture, set in selectImage and read in onActivityResult, which
     * deletes the file after its image has been copied.
     */
    Uri mHighQualityImageUri;

    /**
     * Request codes passed to startActivityForResult in selectImage and told apart in
     * onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 1;

    private static final int PICK_FROM_FILE = 2;

    /**
     * Both are set to this activity in onCreate so the inner and anonymous classes can reach it.
     */
    ActDialogRealizarAcao activity;

    Context context;

    /**
     * Listener instances created on the first run of onPreExecute and handed to
     * QuestBuilder.retainListeners; each of these classes calls executeFormula.
     */
    TextWatcherRealizarAcao textWatcher;

    OnDateChangeListenerRealizarAcao onDateChange;

    OnItemSelectedListenerRealizarAcao onItemSelected;

    OnFocusChangeListenerRealizarAcao onFocus;

    /**
     * Created anew on each first run of onPreExecute; doInBackground reads answers back through
     * it, and finalize is called on it before the activity closes after a save or reopening.
     */
    QuestBuilder qb;

    ProgressBar pbFile, pbQtnro;

    /**
     * Loaded or built in onCreate; when it stays null the activity finishes right after
     * super.onCreate.
     */
    PlanoAcao pa;

    /**
     * Company of the signed-in user; when its id_empsa_tpcds is "S" the script variables SEXO and
     * DTNASCIMENTO are empty and onPostExecute turns the confirm button into a plain OK for
     * formulas that use them.
     */
    Empsa empsa;

    ArrayList<View> arr = null;
    QuestViews qv = null;
    AlertDialog dialog = null;

    /**
     * Inflates attachment rows; set in prepareViews when still null and again in LongOperation's
     * onPostExecute.
     */
    LayoutInflater li;
    /**
     * Attachments already stored for the action, loaded in LongOperation; onDestroy deletes the
     * external-storage copies named after them.
     */
    ArrayList<Anxac> arrAnxac;

    /**
     * Mode flags fixed in onCreate: encerrado selects the reopen path, agendamento the scheduling
     * path, and neither means answers are saved; criarAvaliacao forces both to false.
     */
    boolean encerrado = false;
    boolean agendamento = false;
    boolean criarAvaliacao = false;

    String tpQuest;

    private static final String TAG = "ActDialogRealizarAcao";
    /**
     * Rhino context and scope created in onCreate and used by evalJS; onDestroy calls Context.exit
     * to undo the enter made on the same thread.
     */
    org.mozilla.javascript.Context cx;
    Scriptable scope;

    /**
     * Result field tagged etFormResultado, found on the first executeFormula call and kept
     * afterwards.
     */
    EditText etResult = null;
    /**
     * Campaign code from the extras; when present, a successful questionnaire page also calls
     * realizarCampanha on the matching Campanha.
     */
    String codigoCampanha = null;

    /**
     * Reads the extras into pa and the mode flags, prepares the Rhino scope with the formula
     * helpers and, for status "1" or "2", starts fetching the stored attachments, all before
     * ActGeral's onCreate takes over.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These settings configure ActGeral and are all made before super.onCreate, which runs at
        // the end of this method.
        this.mDoNotCreateSlidingMenu = true;

        this.context = this;
        this.activity = this;

        // Android only accepts requestWindowFeature before the window's content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setActivity(this);
        this.setUseAsyncTask(true);
        this.setShowSplashScreen(false);
        this.setMyContentView(R.layout.act_dialog_realizar_acao);

        mHighQualityImageUri = null;

        pa = null;

        // Without extras pa stays null and the activity closes below.
        Bundle b = getIntent().getExtras();
        if (b != null) {

            String cdPlaac = b.getString("cdPlaac");
            String cdAcspa = b.getString("cdAcspa");
            String cdQuest = b.getString("cdQuest");
            String cdAcao = b.getString("cdAcao");
            String cdQtnro = b.getString("cdQtnro");

            String nomeCampanha = b.getString("nomeCampanha");
            this.codigoCampanha = b.getString("codigoCampanha");

            // Only the exact text "S" turns on criarAvaliacao.
            this.criarAvaliacao = Util.verifyNull(b.getString("criarAvaliacao")).equals("S");

            // A new evaluation needs a non-empty cdQtnro. The PlanoAcao is then built in memory
            // with type "M", file upload "N" and an empty status, so prepareViews shows no
            // attachment widgets, no attachment fetch starts, and the confirm button works through
            // the questionnaire web page.
            if (this.criarAvaliacao && cdQtnro != null && !cdQtnro.isEmpty()) {
                pa = new PlanoAcao();
                pa.setSt_acspa_original("N");
                pa.setTp_acao("M");
                pa.setSt_acspa("");
                pa.setCdQtnro(cdQtnro);
                pa.setId_acao_envio_arqvo("N");
                pa.setNm_acao(nomeCampanha);

                encerrado = false;
                agendamento = false;
            }
            else {
                // Otherwise the stored action is found by its four codes, and the reopen and
                // scheduling modes are derived from it.
                pa = PlanoAcao.getPlanoAcao(context, cdPlaac, cdAcspa, cdAcao, cdQuest);
                encerrado = PlanoAcao.isEncerrado(pa);
                agendamento = PlanoAcao.isAgendamento(pa);
            }
        }

        try {

            // Context.enter ties a Rhino context to the current thread; it stays entered until
            // onDestroy.
            cx = org.mozilla.javascript.Context.enter();
            // Optimization level -1 makes Rhino interpret scripts instead of compiling them to JVM
            // bytecode, which the Android runtime cannot load.
            cx.setOptimizationLevel(-1);
            scope = cx.initStandardObjects();

            // Makes this activity reachable from scripts under the global name
            // ActDialogRealizarAcao.
            ScriptableObject.putProperty(scope, "ActDialogRealizarAcao", org.mozilla.javascript.Context.javaToJS(this, scope));

            // The user and company are read once here, and their values are copied into the script
            // text as literals, so later changes are not seen by formulas.
            User _user = User.getUser(context, "AC");
            empsa = Empsa.getEmpsa(context, "", _user.getCD_EMPSA_CLENT());

            // Helpers for every formula. dataDifDia and dataDifAno take two day/month/year strings
            // and build Dates with the month reduced by one, since JavaScript months start at
            // zero. They divide the millisecond difference by 86400000 and 31536000000
            // respectively, and either blank argument gives ''. dataAtual returns today as
            // day/month/year without zero padding. SEXO and DTNASCIMENTO hold the user's data in
            // single quotes, or empty strings when the company flag is "S".
            String source = "function dataDifDia(DataIni, DataFim){ \n"
                    + "	if(DataIni != null && DataFim != null && DataIni != '' && DataFim != ''){ \n"
                    + "		var data1 = new Date(DataIni.split('/')[2], DataIni.split('/')[1] - 1, DataIni.split('/')[0]); \n"
                    + "		var data2 = new Date(DataFim.split('/')[2], DataFim.split('/')[1] - 1, DataFim.split('/')[0]); \n"
                    + "		return (data2 - data1)/86400000; \n"
                    + "	} \n"
                    + "	return ''; \n"
                    + "} \n"
                    + "function dataDifAno(DataIni, DataFim){ \n"
                    + "	if(DataIni != null && DataFim != null && DataIni != '' && DataFim != ''){ \n"
                    + "		var data1 = new Date(DataIni.split('/')[2], DataIni.split('/')[1] - 1, DataIni.split('/')[0]); \n"
                    + "		var data2 = new Date(DataFim.split('/')[2], DataFim.split('/')[1] - 1, DataFim.split('/')[0]); \n"
                    + "		return (data2 - data1)/31536000000; \n"
                    + "	} \n"
                    + "	return ''; \n"
                    + "} \n"
                    + "function dataAtual(){ \n"
                    + "	var hoje = new Date(); \n"
                    + "	var dia = hoje.getDate(); \n"
                    + "	var mes = hoje.getMonth()+1; \n"
                    + "	var ano = hoje.getFullYear(); \n"
                    + "	return dia+'/'+mes+'/'+ano; \n"
                    + "} \n"
                    + "var SEXO = '" + (empsa != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S") ? "" : Util.verifyNull(_user.getID_USER_SEXO())) + "';\n"
                    + "var DTNASCIMENTO = '" + (empsa != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S") ? "" : Util.verifyNull(_user.getDT_USER_NASCI())) + "';\n";
            // Running the compiled script once defines the functions and variables in scope, so
            // the later evaluateString calls in evalJS can use them.
            Script script = cx.compileString(source, "sharedScript", 1, null);
            script.exec(cx, scope);

        } catch (Exception e) {
            // A failure here is only logged and the activity still opens; evalJS then catches the
            // resulting errors and returns an empty string.
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        // Asks ActGeral for manual task start and still calls super.onCreate, which Android
        // requires of every Activity, before finishing.
        if (pa == null) {
            this.setStartAsyncTasksManual(true);
            super.onCreate(savedInstanceState);
            this.finish();
        } else {

            // Stored attachments are fetched and listed only for status "1" or "2".
            if (pa.getSt_acspa().equals(String.valueOf(1)) || pa.getSt_acspa().equals(String.valueOf(2))) {

                class LongOperation extends AsyncTask<String, Void, String> {

                    /**
                     * Decided on the UI thread before the background step, from
                     * Anxac.possuiRegAcspa for this action with flag "N".
                     */
                    boolean downloadFile = false;

                    @Override
                    protected void onPreExecute() {
                        downloadFile = Anxac.possuiRegAcspa(context, pa.getCd_acspa(), "N");
                    }

                    @Override
                    protected String doInBackground(final String... strings) {

                        // The refresh runs only with a connection; offline it is skipped and the
                        // rows are built from whatever Anxac.refresh returns.
                        if (downloadFile) {
                            if (Util.isConnected(context))
                                Util.refreshFileAcspa(context, pa.getCd_acspa());
                        }

                        return "";
                    }

                    @Override
                    protected void onProgressUpdate(Void... values) {
                    }

                    @Override
                    protected void onPostExecute(final String result) {

                        // Looked up here rather than relying on prepareViews, since this callback
                        // runs whenever the background step ends.
                        llViewPort = (LinearLayout) findViewById(R.id.llListFileAcao);
                        li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        arrAnxac = Anxac.refresh(context, pa.getCd_acspa(), "", "", false, false, "");
                        if (arrAnxac != null) {
                            for (Anxac ax : arrAnxac) {

                                // One row per attachment. The time-based tag lets onDestroy and
                                // doInBackground find the row again with findViewWithTag. The
                                // row's button gets no tag, which sets these rows apart from newly
                                // added images.
                                llListFileAcao = (LinearLayout) li.inflate(R.drawable.list_file_acspa, null);
                                llListFileAcao.setTag("tag_" + System.currentTimeMillis());

                                tvFile = (TextView) llListFileAcao.findViewById(R.id.tvListFileAcao);
                                btnFile = (Button) llListFileAcao.findViewById(R.id.btnListFileAcao);

                                // Tapping copies the attachment from its stored path to external
                                // storage under its name and then offers viewer apps.
                                btnFile.setOnClickListener(new onClickOpenFile(ax.getDs_anxac_url(), ax.getDs_anxac()));
                                tvFile.setText(ax.getDs_anxac());

                                llViewPort.addView(llListFileAcao);
                            }
                        }
                    }
                }

                new LongOperation().execute();
            }

            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Overriding with an empty body keeps the base implementation from running for this activity.
     */
    @Override
    public void afterSetContentView() {
        // NAO EXECUTAR NADA AQUI!!
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the Rhino context and deletes the external-storage files written by this activity:
     * copies made when attachments were opened and images that were never submitted.
     */
    @Override
    public void onDestroy() {

        try {
            if (cx != null) {
                org.mozilla.javascript.Context.exit();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Rhino cx.exit");
        }

        // onClickOpenFile copied opened attachments to external storage under their Ds_anxac name,
        // so those copies are removed here.
        if (arrAnxac != null) {
            for (Anxac ax : arrAnxac) {
                if (ax.getDs_anxac() != null) {
                    File f = new File(Environment.getExternalStorageDirectory(), ax.getDs_anxac());
                    if (f.exists())
                        f.delete();
                }
            }
        }

        if (llViewPort != null) {

            // Only tagged buttons name a file to delete; these are the ones onActivityResult tags
            // with the saved image's file name. Rows from LongOperation have untagged buttons and
            // are skipped.
            for (int x = 0; x < llViewPort.getChildCount(); x++) {

                LinearLayout ll = (LinearLayout) llViewPort.findViewWithTag(llViewPort.getChildAt(x).getTag());
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View v = ll.getChildAt(i);
                    if (v instanceof Button) {
                        if (v.getTag() != null) {
                            File f = new File(Environment.getExternalStorageDirectory(), v.getTag().toString());
                            if (f.exists())
                                f.delete();
                        }
                    }
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Finds each view once; the null checks make repeated calls cheap, and clearPreparedViews
     * resets some fields so they are found again. The attachment widgets appear only when the
     * action accepts files.
     */
    @Override
    public void prepareViews() {

        if (llRealizarAcaoQuest == null)
            llRealizarAcaoQuest = (LinearLayout) findViewById(R.id.llRealizarAcaoQuest);

        if (btnConfirm == null)
            btnConfirm = (Button) findViewById(R.id.btnConfirmarResultadoAcaoSincronizar);

        if (tvARealizarAcaoItemNome == null)
            tvARealizarAcaoItemNome = (TextView) findViewById(R.id.tvARealizarAcaoItemNome);

        if (tvRealizarAcaoItemDescricao == null)
            tvRealizarAcaoItemDescricao = (TextView) findViewById(R.id.tvRealizarAcaoItemDescricao);

        if (tvRealizarAcaoItemLocalDataExtenso == null)
            tvRealizarAcaoItemLocalDataExtenso = (TextView) findViewById(R.id.tvRealizarAcaoItemLocalDataExtenso);

        if (vwRealizarAcaoFarol == null)
            vwRealizarAcaoFarol = findViewById(R.id.vwRealizarAcaoFarol);

        if (llViewPort == null)
            llViewPort = (LinearLayout) findViewById(R.id.llListFileAcao);

        if (li == null)
            li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The attachment title shows when file upload is not "N" and the type is not "G"; the
        // loading spinner and its text need only the first condition.
        if (tvTitleFile == null && !Util.verifyNull(pa.getId_acao_envio_arqvo()).equals("N") && !Util.verifyNull(pa.getTp_acao()).equals("G")) {
            tvTitleFile = (TextView) findViewById(R.id.tvTitleFile);
            tvTitleFile.setVisibility(View.VISIBLE);
        }

        if (tvLoadFile == null && pbFile == null && !Util.verifyNull(pa.getId_acao_envio_arqvo()).equals("N")) {
            pbFile = (ProgressBar) findViewById(R.id.pbDownFile);
            pbFile.setVisibility(View.VISIBLE);

            tvLoadFile = (TextView) findViewById(R.id.tvLoadFile);
            tvLoadFile.setVisibility(View.VISIBLE);
        }

        // Adding files also requires the original status "N"; the button opens the
        // camera-or-gallery choice in selectImage.
        if (btnAddFile == null && !Util.verifyNull(pa.getId_acao_envio_arqvo()).equals("N") && Util.verifyNull(pa.getSt_acspa_original()).equals("N") && !Util.verifyNull(pa.getTp_acao()).equals("G")) {
            btnAddFile = (Button) findViewById(R.id.btnAddFile);
            btnAddFile.setVisibility(View.VISIBLE);
            btnAddFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectImage();
                }
            });
        }

        // Progress widgets for the questionnaire web page, shown for type "M" and hidden when a
        // page finishes loading.
        if (pbQtnro == null)
            pbQtnro = (ProgressBar) findViewById(R.id.pbQtnroWV);

        if (tvQtrno == null)
            tvQtrno = (TextView) findViewById(R.id.msgTextQtnroWV);

        super.prepareViews();
    }

    /**
     * Drops cached view references so prepareViews finds them again; the attachment, progress and
     * add-file fields are kept with their current visibility.
     */
    @Override
    public void clearPreparedViews() {

        llRealizarAcaoQuest = null;

        btnConfirm = null;

        tvARealizarAcaoItemNome = null;
        tvRealizarAcaoItemDescricao = null;
        tvRealizarAcaoItemLocalDataExtenso = null;

        vwRealizarAcaoFarol = null;

        qv = null;

        tvTitleFile = null;

        super.clearPreparedViews();
    }

    /**
     * Runs at each task start. It fills the header and button every time, but it clears and
     * rebuilds the questionnaire only on the first run, not on a reload.
     */
    @Override
    public void onPreExecute() {

        // Only the first run clears the container; a reload keeps the answered views in place
        // while they are saved.
        if (llRealizarAcaoQuest != null && getAsyncTask() != null && !getAsyncTask().isOnReload())
            llRealizarAcaoQuest.removeAllViews();

        if (vwRealizarAcaoFarol != null)
            vwRealizarAcaoFarol.setBackgroundColor(PlanoAcao.getStatusColor(context, Util.verifyIntNull(pa.getSt_acspa())));

        if (Util.verifyNull(pa.getNm_acao()).trim().isEmpty())
            tvARealizarAcaoItemNome.setVisibility(View.GONE);
        else
            tvARealizarAcaoItemNome.setText(Util.verifyNull(pa.getNm_acao()));

        if (Util.verifyNull(pa.getDs_acspa_proc()).trim().isEmpty())
            tvRealizarAcaoItemDescricao.setVisibility(View.GONE);
        else
            tvRealizarAcaoItemDescricao.setText(Util.verifyNull(pa.getDs_acspa_proc()));

        // With the place "Sala 2" and a date text D, the line reads "Sala 2, D"; with no place
        // only D is shown, and with neither the view is hidden.
        String localData = Util.verifyNull(pa.getNm_acspa_local_proc()).trim();
        if (localData.length() > 0)
            localData += ", ";

        localData += Util.verifyNull(pa.getAcspaDdataExtenso()).trim();

        if (localData.isEmpty())
            tvRealizarAcaoItemLocalDataExtenso.setVisibility(View.GONE);
        else
            tvRealizarAcaoItemLocalDataExtenso.setText(localData);

        // TP_USER decides the button. A closed action offers reopening only to "A" users, and an
        // open action hides the button unless the user is "C" or "A".
        if (btnConfirm != null) {
            String tpPssoa = User.getUser(context, "AC").getTP_USER();
            if (encerrado) {
                if (tpPssoa.equals("A")) {
                    btnConfirm.setText("REABRIR AÇÃO");
                    btnConfirm.setBackgroundResource(R.drawable.button_red);
                    btnConfirm.setPadding(Util.convertPxToDp(context, 75), 0, 0, 0);
                    btnConfirm.setCompoundDrawablePadding(-75);
                }
            } else {
                if (!tpPssoa.equals("C") && !tpPssoa.equals("A")) {
                    btnConfirm.setVisibility(View.GONE);
                }
            }
        }

        // For type "G" the label becomes FECHAR, and the confirm listener then only finishes the
        // activity.
        if(Util.verifyNull(pa.getTp_acao()).equals("G")){
            btnConfirm.setText("FECHAR");
        }

        // Questionnaire creation happens only on the first run.
        if (getAsyncTask() != null && !getAsyncTask().isOnReload()) {

            onDateChange = new OnDateChangeListenerRealizarAcao();
            onItemSelected = new OnItemSelectedListenerRealizarAcao();
            textWatcher = new TextWatcherRealizarAcao();

            // The listeners are retained before initialize, createViews and build, so the answer
            // views built afterwards can be given them.
            qb = new QuestBuilder(activity, context);
            qb.retainListeners(onDateChange, onFocus, onItemSelected, textWatcher);
            qb.initialize();
            qb.createViews();

            try {
                // For type "M" the confirm button stays disabled and the loading indicator visible
                // until onPostExecute re-enables the button and the page finishes loading.
                if (Util.verifyNull(pa.getTp_acao()).equals("M")) {
                    pbQtnro.setVisibility(View.VISIBLE);
                    tvQtrno.setVisibility(View.VISIBLE);
                    btnConfirm.setEnabled(false);
                }
                // build receives the criarAvaliacao flag; for a new evaluation the only code pa
                // carries is cdQtnro.
                qb.build(pa, null, this.criarAvaliacao);
            } catch (Exception e) {
                Util.treatException(e, context);
            }
        }

        super.onPreExecute();
    }

    /**
     * Rebuilt by executeFormula: mapQ maps question codes to the Quest records found among the
     * answer views, and _formula holds the formula text as its placeholders are filled.
     */
    Map<String, Quest> mapQ = null;
    String _formula = null;

    /**
     * Recomputes the formula result. It collects the formula and the answer questions from the
     * children of llRealizarAcaoQuest, replaces each {code} with the current answer, evaluates the
     * text with Rhino and writes the outcome into the etFormResultado field. Errors are only
     * logged, so the answer listeners that call this never see an exception.
     */
    public void executeFormula() {

        try {

            boolean isData = false;

            if (this.etResult == null)
                this.etResult = (EditText) this.llRealizarAcaoQuest.findViewWithTag("etFormResultado");

            this.mapQ = new HashMap<String, Quest>();
            int i;
            View view;

            // Only direct children are examined, and they are matched by exact class, so
            // subclasses of these view types are ignored.
            for (i = 0; i < this.llRealizarAcaoQuest.getChildCount(); i++) {

                view = (View) this.llRealizarAcaoQuest.getChildAt(i);

                String _tag = Util.verifyNull(view.getTag());

                if (view.getClass() == LinearLayout.class) {

                    // A LinearLayout tagged ds_formu_ carries the formula in its tag; the prefix
                    // is stripped and QuestBuilder.limpaFormula applied.
                    if (_tag.indexOf("ds_formu_") >= 0) {
                        this._formula = _tag.replaceAll("ds_formu_", "");
                        this._formula = QuestBuilder.limpaFormula(this._formula);
                    }
                } else if (view.getClass() == EditText.class) {
                    // Answer views are tagged qform_ followed by the question code, which is
                    // looked up with Quest.find and stored under that code.
                    if (_tag.indexOf("qform") >= 0) {
                        Quest quest = Quest.find(this.context, _tag.replaceAll("qform_", ""));
                        if (quest != null)
                            this.mapQ.put(quest.getCd_quest(), quest);
                    }
                } else if (view.getClass() == DatePicker.class) {
                    if (_tag.indexOf("qform") >= 0) {
                        Quest quest = Quest.find(this.context, _tag.replaceAll("qform_", ""));
                        if (quest != null)
                            this.mapQ.put(quest.getCd_quest(), quest);
                    }
                } else if (view.getClass() == KeyValueSpinner.class) {

                    if (_tag.indexOf("qform") >= 0) {
                        Quest quest = Quest.find(this.context, _tag.replaceAll("qform_", ""));
                        this.mapQ.put(quest.getCd_quest(), quest);
                    }
                }
            }

            if (this._formula != null) {

                // Replaces placeholders from left to right until no "{" or "}" remains. Example:
                // with {12}+{15}, question 12 a text field holding 1,5 and question 15 holding
                // abc, the text becomes 1.5+{15} and then 1.5+. Non-numeric text and codes with no
                // answer view both become empty.
                int indexIni = this._formula.indexOf("{");
                int indexFim = this._formula.indexOf("}");

                while (indexIni >= 0 && indexFim >= 0) {

                    // Reset for each placeholder, so after the loop it reflects only the last one
                    // replaced.
                    isData = false;

                    String valor = "";
                    String cod = this._formula.substring(indexIni + 1, indexFim);

                    try {
                        Quest quest = this.mapQ.get(Util.verifyNull(cod));
                        if (quest != null) {

                            // Types "7" and "14" use the spinner's selected key to find the option
                            // and take its Vl_opres_ini_1, and type "5" formats the DatePicker
                            // with Util.calendarToString. Every other type reads the EditText
                            // text.
                            if (quest.getTp_quest().equals("7")) {
                                KeyValueSpinner<String> spinner = (KeyValueSpinner<String>) this.llRealizarAcaoQuest.findViewWithTag("qform_" + quest.getCd_quest());
                                if (spinner != null) {
                                    ArrayList<Opres> arrOpres = new Opres().find(this.context, quest.getCd_quest(), Util.verifyNull(spinner.getKey()));
                                    if (arrOpres != null) {
                                        Opres opres = arrOpres.get(0);
                                        if (opres != null)
                                            valor = opres.getVl_opres_ini_1();
                                    }
                                }
                            }
                            else if (quest.getTp_quest().equals("5")) {
                                DatePicker dp = (DatePicker) this.llRealizarAcaoQuest.findViewWithTag("qform_" + quest.getCd_quest());
                                Calendar cal = Util.getCalendarFromDatePicker(dp);
                                valor = Util.calendarToString(cal, 10);
                                isData = true;
                            }
                            else if (quest.getTp_quest().equals("14")) {
                                KeyValueSpinner<String> spinner = (KeyValueSpinner<String>) this.llRealizarAcaoQuest.findViewWithTag("qform_" + quest.getCd_quest());
                                if (spinner != null) {
                                    ArrayList<Opres> arrOpres = new Opres().find(this.context, quest.getCd_quest(), Util.verifyNull(spinner.getKey()));
                                    if (arrOpres != null) {
                                        Opres opres = arrOpres.get(0);
                                        if (opres != null)
                                            valor = opres.getVl_opres_ini_1();
                                    }
                                }
                            }
                            else {
                                EditText et = (EditText) this.llRealizarAcaoQuest.findViewWithTag("qform_" + quest.getCd_quest());
                                valor = Util.verifyNull(et.getText());
                                // Commas become dots so a decimal comma parses, turning 2,5 into
                                // 2.5; text that still fails Double.parseDouble is dropped.
                                valor = valor.replaceAll(",", ".");
                                if (!isDouble(valor))
                                    valor = "";
                            }

                        }
                    } catch (Exception e) {
                        // A failure for one placeholder empties only that value; the placeholder
                        // is still replaced, so the loop keeps shrinking the text and ends.
                        valor = "";
                        Util.treatException(e, context);
                    }

                    // replace substitutes every occurrence of the same {code}, so a code used
                    // twice is read only once.
                    this._formula = this._formula.replace("{" + cod + "}", valor);

                    indexIni = this._formula.indexOf("{");
                    indexFim = this._formula.indexOf("}");
                }
            }

            Log.e(TAG, this._formula);

            try {

                if (this._formula != null && !this._formula.isEmpty()) {

                    String result = evalJS(this._formula);

                    // A result from a date placeholder is truncated to an integer, so 3.7 gives 3.
                    // Other numeric results are rounded to two decimals: 7.456 times 100 is 745.6,
                    // Math.round gives 746, and dividing by 100 gives 7.46. Non-numeric results
                    // are shown as returned.
                    if (isData) {
                        Double a = Util.verifyDoubleNull(result);
                        result = String.valueOf(a.intValue());
                    } else if (isDouble(result)) {
                        Double a = Util.verifyDoubleNull(result);
                        double roundOff = (Math.round(a * 100.00) / 100.00);
                        result = String.valueOf(roundOff);
                    }

                    this.etResult.setText(result);
                }

            } catch (Exception e) {
                Log.e(TAG, "ScriptEngine: " + e.getMessage());
            }

        } catch (Exception e) {
            Log.e(TAG, "executeFormula: " + e.getMessage());
        }
    }

    /**
     * Uses Double.parseDouble, so forms such as 1e3, NaN or Infinity also count as numbers.
     */
    boolean isDouble(String str) {
        boolean _return = false;
        try {
            Double.parseDouble(str);
            _return =  true;
        } catch (NumberFormatException e) {
        }

        return _return;
    }

    /**
     * Evaluates code in the shared scope, where the helpers from onCreate are visible, and
     * converts the result with Context.toString; any exception yields an empty string.
     */
    public String evalJS(final String code) {
        String _return;
        try {
            _return = org.mozilla.javascript.Context.toString(cx.evaluateString(scope, code, "evalJS", 1, null));
            Log.e(TAG, _return);
        } catch (Exception e) {
            _return = "";
            Log.e(TAG, e.getMessage());
        }

        return _return;
    }

    /**
     * Acts only when there is no task or the task is a reload, which is what the confirm listener
     * starts; the first run falls straight through to the base class. It reopens a closed action,
     * schedules a scheduling action, or otherwise saves the answers.
     */
    @Override
    public void doInBackground() {

        if (getAsyncTask() == null || getAsyncTask().isOnReload()) {

            // Reopening needs a connection. A non-empty reply from reabrirAcao is shown as the
            // message, and an empty one counts as success.
            if (this.encerrado) {
                if (!Util.isConnected(context)) {
                    this.callPublishProgress("toast", context.getString(R.string.Sem_conexao_com_internet));
                } else {

                    String lReturn = pa.reabrirAcao(context, User.getUser(context, "AC").getCD_WUUID(), pa.getCd_plaac(), pa.getCd_acspa(), pa.getCd_acao(), pa.getTp_quest(), pa.getTp_acao());
                    if (lReturn != null && !lReturn.isEmpty()) {
                        this.callPublishProgress("toast", lReturn);
                    } else {

                        // On success the activity closes and ActPlanoAcao is started with
                        // FLAG_ACTIVITY_CLEAR_TOP and a forced download.
                        if (qb != null)
                            qb.finalize();

                        this.finish();

                        Intent i = new Intent(this, ActPlanoAcao.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("action", "refresh");
                        i.putExtra("extraAction", "force_download");
                        context.startActivity(i);
                    }
                }
            } else if (this.agendamento) {

                try {

                    // Type "P" schedules with pa's date, professional, place and description after
                    // qb.getAgendamentoProcedimento(pa, this) has run.
                    if (Util.verifyNull(pa.getTp_acao()).equals("P")) {

                        qb.getAgendamentoProcedimento(pa, this);

                        String lReturn = PlanoAcao.doAgendamentoProcedimento(context, User.getUser(context, "AC").getCD_WUUID(), pa.getCd_plaac(),
                                pa.getCd_acspa(), pa.getCd_acao(), pa.getDt_acspa_exec_prev(), pa.getCd_pssoa_prof_saude(), pa.getNm_acspa_local_proc(), pa.getDs_acspa_proc());

                        // An empty reply counts as success, and the result of the local update
                        // decides between the two success messages.
                        if (lReturn.isEmpty()) {
                            if (pa.updatePlanoAcaoAgendamentoProcedimento(context))
                                this.callPublishProgress("toast", "Agendamento concluído.");
                            else
                                this.callPublishProgress("toast", "O agendamento foi concluído mas as informações podem não estar sincronizadas. Favor solicitar a sincronização do HealthMap em seu smartphone.");
                        } else {
                            this.callPublishProgress("toast", lReturn);
                        }
                    } else {

                        ArrayList<Respc> arrRespc = qb.getRespcValues(pa, this);
                        if (arrRespc != null) {

                            String data = "", hora = "";

                            // Among the answers, the one whose text is "date" supplies the day and
                            // the one whose text is "time" supplies the hour; a later match
                            // overwrites an earlier one.
                            for (Respc respc : arrRespc) {
                                if (Util.verifyNull(respc.getVl_respc_texto()).equals("date"))
                                    data = Util.verifyNull(respc.getVl_respc_data()).trim();
                                else if (Util.verifyNull(respc.getVl_respc_texto()).equals("time"))
                                    hora = Util.verifyNull(respc.getVl_respc_data()).trim();
                            }

                            // Both parts are required; otherwise nothing is sent and no message
                            // appears.
                            if (!data.isEmpty() && !hora.isEmpty()) {

                                // Sent as the date, a space and the time.
                                String dtAcspaPrev = data + " " + hora;

                                String lReturn = PlanoAcao.doAgendamento(context, User.getUser(context, "AC").getCD_WUUID(),
                                        pa.getCd_plaac(), pa.getCd_acspa(), pa.getCd_acao(), dtAcspaPrev);

                                if (lReturn.isEmpty()) {
                                    if (pa.updatePlanoAcaoAgendamento(context)) {
                                        this.callPublishProgress("toast", "Agendamento concluído.");
                                    } else {
                                        this.callPublishProgress("toast", "O agendamento foi concluído mas as informações podem não estar sincronizadas. Favor solicitar a sincronização do HealthMap em seu smartphone.");
                                    }
                                } else
                                    this.callPublishProgress("toast", lReturn);
                            }
                        }
                    }
                } catch (Exception e) {
                    Util.treatException(e, context);
                }

            } else {

                // commit records whether every save avoided an "error" reply, and message carries
                // an exception text from the procedure path.
                boolean commit = true;
                String message = "";

                try {

                    // Type "M" saves a single numeric answer taken from pa, stamped with
                    // Util.getActualDate(1).
                    if (Util.verifyNull(pa.getTp_acao()).equals("M")) {

                        String ret = PlanoAcao.insertResposta(context, pa.getTp_quest(), pa.getCd_respc(), pa.getCd_acspa(), pa.getCd_quest(),
                                null, null, pa.getVl_respc_num_ini_1(), null, null, null, null, null, pa.getTp_acao(),
                                pa.getId_acao_meta(), pa.getVl_acspa_meta(), pa.getId_acspa_meta_compr(), pa.getDt_acspa_exec_prev(),
                                pa.getTp_acao_toler(), pa.getNo_acao_toler(), Util.getActualDate(1), pa.getSt_acspa());

                        if (Util.verifyNull(ret).equals("error")) {
                            commit = false;
                        }
                    } else if (Util.verifyNull(pa.getTp_acao()).equals("P")) {

                        // The procedure path has its own catch so that the exception text is shown
                        // instead of the generic error.
                        try {

                            qb.getRespostaProcedimento(pa, this);

                            String ret = PlanoAcao.realizarProcedimento(context, pa, pa.getTp_quest(), pa.getCd_respc(), pa.getCd_acspa(), pa.getCd_quest(), null, null, pa.getVl_respc_num_ini_1(), null,
                                    null, null, null, null, pa.getTp_acao(), pa.getId_acao_meta(), pa.getVl_acspa_meta(), pa.getId_acspa_meta_compr(),
                                    pa.getDt_acspa_exec_prev(), pa.getTp_acao_toler(), pa.getNo_acao_toler(), pa.getDt_acspa_exec_real(), pa.getSt_acspa());

                            if (Util.verifyNull(ret).equals("error")) {
                                commit = false;
                            }
                        } catch (Exception e) {

                            commit = false;
                            message = e.getMessage();
                        }
                    } else {

                        // One insert per answer. After the first "error" commit stays false, but
                        // the remaining answers are still inserted. Having no answers at all also
                        // counts as failure.
                        ArrayList<Respc> arrRespc = qb.getRespcValues(pa, this);
                        if (arrRespc != null && arrRespc.size() > 0) {
                            for (Respc paResp : arrRespc) {
                                String ret = PlanoAcao.insertResposta(context, pa.getTp_quest(), pa.getCd_respc(), pa.getCd_acspa(), pa.getCd_quest(), paResp.getCd_opres(), null,
                                        paResp.getVl_respc_num_ini_1(), paResp.getVl_respc_num_ini_2(), paResp.getVl_respc_num_fim_1(), paResp.getVl_respc_num_fim_2(),
                                        paResp.getVl_respc_texto(), paResp.getVl_respc_data(), pa.getTp_acao(), pa.getId_acao_meta(), pa.getVl_acspa_meta(),
                                        pa.getId_acspa_meta_compr(), pa.getDt_acspa_exec_prev(), pa.getTp_acao_toler(), pa.getNo_acao_toler(),
                                        Util.getActualDate(1), pa.getSt_acspa());

                                if (commit && Util.verifyNull(ret).equals("error")) {
                                    commit = false;
                                }
                            }
                        } else {
                            commit = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    commit = false;
                }

                // Only a successful save turns the pending images into attachment records.
                if (commit) {

                    if (llViewPort.getChildCount() > 0) {

                        for (int x = 0; x < llViewPort.getChildCount(); x++) {

                            LinearLayout ll = (LinearLayout) llViewPort.findViewWithTag(llViewPort.getChildAt(x).getTag());
                            for (int i = 0; i < ll.getChildCount(); i++) {

                                View v = ll.getChildAt(i);
                                if (v instanceof Button) {
                                    // Each pending image is read back from external storage by the
                                    // file name in its button tag, saved again through
                                    // Util.saveImage at quality 70 and registered as an Anxac of
                                    // type "I" with sync flag "M"; the external file is then
                                    // deleted.
                                    Bitmap bm = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, Environment.getExternalStorageDirectory() + "/" + v.getTag().toString()));
                                    String fileName = Util.saveImage(context, bm, v.getTag().toString().replaceAll(".jpg", ""), "", 70, 0, 0);

                                    Anxac addAx = new Anxac();
                                    addAx.setCd_acspa(pa.getCd_acspa());
                                    addAx.setDs_anxac(v.getTag().toString());
                                    addAx.setDs_anxac_url(fileName);
                                    addAx.setTp_anxac("I");
                                    addAx.setId_acao_sync("M");

                                    addAx.add(context);

                                    File f = new File(Environment.getExternalStorageDirectory(), v.getTag().toString());
                                    if (f.exists())
                                        f.delete();
                                }
                            }
                        }
                    }

                    this.callPublishProgress("toast", "Alteração realizada com sucesso!");
                } else {
                    if (message.isEmpty())
                        this.callPublishProgress("toast", "Ocorreu um erro na operação!");
                    else
                        this.callPublishProgress("toast", message);
                }
            }
        }

        super.doInBackground();
    }

    /**
     * Handles values published by the task, on the UI thread. ("toast", text) shows a message,
     * (WebView, url) adds and loads a page, and any other first value is added as a View to the
     * questionnaire in arrival order.
     */
    @Override
    @SuppressLint("NewApi")
    public void onProgressUpdate(Object... values) {

        try {
            if (values[0] != null) {
                if (values[0].equals("toast")) {
                    CToast.show(context, Util.verifyNull(values[1]), Toast.LENGTH_LONG);
                } else if (values.length > 1 && values[0] instanceof WebView) {
                    try {
                        String url = Util.verifyNull(values[1]).trim();
                        if (!url.isEmpty()) {
                            WebView wv = (WebView) values[0];
                            llRealizarAcaoQuest.addView(wv);

                            // The cache is cleared and JavaScript and DOM storage are enabled
                            // before loading; onPageFinished hides the progress widgets that
                            // onPreExecute showed for type "M".
                            wv.clearCache(true);
                            wv.setBackgroundColor(getResources().getColor(R.color.act_bg));
                            wv.getSettings().setJavaScriptEnabled(true);
                            wv.getSettings().setDomStorageEnabled(true);
                            wv.getSettings().setLoadsImagesAutomatically(true);
                            wv.setWebChromeClient(new WebChromeClient() {

                                @Override
                                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                                    return super.onJsAlert(view, url, message, result);
                                }
                            });
                            wv.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                    Util.sslErrorHandling(context, handler);
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    pbQtnro.setVisibility(View.GONE);
                                    tvQtrno.setVisibility(View.GONE);
                                }
                            });

                            wv.loadUrl(url);
                        }
                    } catch (Exception e) {
                        Util.treatException(e, context);
                    }
                } else {
                    // Any other value is cast to View; a value that is not a View throws
                    // ClassCastException, which the outer catch only prints.
                    View v = (View) values[0];
                    if (v != null) {
                        String tag = Util.verifyNull(v.getTag());
                        tag.indexOf("qform");

                        llRealizarAcaoQuest.addView(v);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onProgressUpdate(values);
    }

    /**
     * On the first run it computes the initial formula result and sets up the confirm button;
     * after a reload it closes and returns to ActPlanoAcao.
     */
    @Override
    public void onPostExecute() {

        if (getAsyncTask() != null && !getAsyncTask().isOnReload()) {

            try {
                // Skipped for a closed action.
                if (!encerrado)
                    this.executeFormula();
            } catch (Exception e) {
                Util.treatException(e, context);
            }

            if (btnConfirm != null) {

                // The button only closes the activity when the action is closed, or when the
                // company flag "S" has emptied SEXO and DTNASCIMENTO and the formula uses either
                // of them.
                if (encerrado || (empsa != null && Util.verifyNull(empsa.getId_empsa_tpcds()).equals("S") && (Util.verifyNull(pa.getDs_quest_formu()).indexOf("DTNASCIMENTO") >= 0 || Util.verifyNull(pa.getDs_quest_formu()).indexOf("SEXO") >= 0))) {
                    btnConfirm.setText("OK");
                    btnConfirm.setBackgroundResource(R.drawable.button_green);
                    btnConfirm.setPadding(Util.convertPxToDp(context, 75), 0, 0, 0);
                    btnConfirm.setCompoundDrawablePadding(-75);
                    btnConfirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                else {


                    // Scheduling hides the questionnaire progress widgets and relabels the button.
                    if (agendamento) {
                        pbQtnro.setVisibility(View.GONE);
                        tvQtrno.setVisibility(View.GONE);
                        btnConfirm.setText("CONFIRMAR AGENDAMENTO");
                    }

                    btnConfirm.setOnClickListener(new onClickConfirmListener(activity, context, pa));
                }

                // Hides the attachment loading indicator once the form is ready.
                if (pbFile != null && tvLoadFile != null) {
                    pbFile.setVisibility(View.GONE);
                    tvLoadFile.setVisibility(View.GONE);
                }

                // Re-enables the button that onPreExecute disabled for type "M".
                btnConfirm.setEnabled(true);
                btnConfirm.setVisibility(View.VISIBLE);
            }

        } else {

            // After a reload the work is done. The QuestBuilder is finalized, the activity closes,
            // PlanoAcao.removeSchedules runs for pa and the plan list refreshes; type "M" and
            // scheduling force a download, while other saves ask for no update.
            if (qb != null)
                qb.finalize();

            this.finish();

            Intent i = new Intent(this, ActPlanoAcao.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PlanoAcao.removeSchedules(context, pa);

            if (pa.getTp_acao().equals("M") || this.agendamento) {
                i.putExtra("action", "refresh");
                i.putExtra("extraAction", "force_download");
            } else {
                i.putExtra("action", "refresh");
                i.putExtra("extraAction", "no_update");
            }

            context.startActivity(i);
        }

        super.onPostExecute();
    }

    /**
     * Confirm button action. It checks required attachments, then either submits the questionnaire
     * web page for type "M" or starts the reload whose doInBackground saves, schedules or reopens.
     * Its fields shadow the activity's fields of the same names.
     */
    public class onClickConfirmListener implements OnClickListener {

        ActDialogRealizarAcao activity;

        Context context;
        PlanoAcao pa;

        public onClickConfirmListener(ActDialogRealizarAcao activity, Context context, PlanoAcao pa) {

            this.activity = activity;
            this.context = context;
            this.pa = pa;
        }

        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {

            // Attachment flag "O" requires at least one attachment row before anything is sent.
            if (pa.getId_acao_envio_arqvo().equals("O") && llViewPort.getChildCount() == 0) {
                CToast.show(context, "Adicione ao menos um anexo!", Toast.LENGTH_LONG);
            } else {

                if (pa.getTp_acao().equals("M")) {
                    // For type "M" the answers are in a WebView tagged quest_obgtr; without it the
                    // reload runs directly.
                    WebView webView = (WebView) llRealizarAcaoQuest.findViewWithTag("quest_obgtr");
                    if (webView == null) {
                        reloadAsyncTask(true, true, true);
                    } else {

                        // Stays disabled until the next page finishes loading, so a second tap
                        // cannot resubmit while the request runs.
                        v.setEnabled(false);

                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.getSettings().setLoadsImagesAutomatically(true);
                        webView.getSettings().setSaveFormData(true);
                        if (Build.VERSION.SDK_INT < 18)
                            webView.getSettings().setSavePassword(true);

                        User user = User.getUser(context, "AC");
                        // Carries the user's id and type. The action, evaluation and questionnaire
                        // codes are added only when set, and readOnly only for a closed action;
                        // HttpUtil.buildUrl then makes the full URL.
                        String urlParams = "/cclientequest?userUniqueId=" + user.getCD_WUUID() + "&pextra=S&tpUser=" + user.getTP_USER() + "&TP_ACAO=acao_plano&callerName=android";

                        if (!Util.verifyNull(pa.getCd_acspa()).isEmpty()) {
                            urlParams += "&CD_ACSPA=" + pa.getCd_acspa();
                        }

                        if (!Util.verifyNull(pa.getCdAvals()).isEmpty()) {
                            urlParams += "&CD_AVALS=" + pa.getCdAvals();
                        }

                        if (!Util.verifyNull(pa.getCdQtnro()).isEmpty()) {
                            urlParams += "&CD_QTNRO=" + pa.getCdQtnro();
                        }

                        if (encerrado) {
                            urlParams += "&readOnly=true";
                        }

                        final String finalUrl = new HttpUtil().buildUrl(context, urlParams);

                        // forceOnBlur is called in the page currently shown, with any page error
                        // swallowed there, before the new URL replaces it.
                        if (Build.VERSION.SDK_INT >= 19) {
                            // In KitKat+ you should use the evaluateJavascript method
                            webView.evaluateJavascript("try{ forceOnBlur(); }catch(e){}", null);
                        } else {
                            // For pre-KitKat+ you should use loadUrl("javascript:<JS code here"
                            webView.loadUrl("javascript:try{ forceOnBlur(); }catch(e){}");
                        }

                        webView.setWebChromeClient(new WebChromeClient() {

                            @Override
                            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                                return super.onJsAlert(view, url, message, result);
                            }
                        });

                        webView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                Util.sslErrorHandling(context, handler);
                            }

                            // While the next page loads, the WebView is hidden behind the progress
                            // widgets.
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                webView.setVisibility(View.GONE);
                                pbQtnro.setVisibility(View.VISIBLE);
                                tvQtrno.setVisibility(View.VISIBLE);
                            }

                            @Override
                            @SuppressLint("NewApi")
                            public void onPageFinished(WebView webView, String url) {
                                super.onPageFinished(webView, url);

                                try {

                                    pbQtnro.setVisibility(View.GONE);
                                    tvQtrno.setVisibility(View.GONE);
                                    v.setEnabled(true);

                                    // The result page reports through an erro parameter, and the
                                    // text after erro= must be exactly N: a URL ending in erro=N
                                    // passes, while erro=N followed by more parameters counts as
                                    // an error. Success realizes the linked campaign, if any, and
                                    // starts the reload that returns to ActPlanoAcao. Any other
                                    // value shows an error and closes the activity, and a URL
                                    // without erro changes nothing.
                                    if (url != null && url.indexOf("erro") >= 0) {
                                        if (url.substring(url.indexOf("erro=") + 5, url.length()).equals("N")) {

                                            // REALIZAR CAMPANHA!!
                                            if (codigoCampanha != null) {
                                                Campanha campanha = Campanha.getCampanha(context, codigoCampanha);
                                                if (campanha != null) {
                                                    if (!campanha.realizarCampanha(context))
                                                        CToast.show(context, "Ocorreu um erro na operação. A campanha não foi realizada", Toast.LENGTH_LONG);
                                                }
                                            }

                                            reloadAsyncTask(true, true, true);
                                        }
                                        else {

                                            CToast.show(context, "Ocorreu um erro na operação.", Toast.LENGTH_LONG);
                                            if (activity != null)
                                                activity.finish();
                                        }
                                    }
                                } catch (Exception e) {
                                    Util.treatException(e, context);
                                }
                            }
                        });


                        // The page load waits 3000 ms, which leaves time for the forceOnBlur call
                        // above to run in the current page.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(finalUrl);
                            }
                        }, 3000);


                    }
                } else {
                    // Other types save through the reload, except "G", which only closes.
                    if(!Util.verifyNull(pa.getTp_acao()).equals("G"))
                        reloadAsyncTask(true, true, true);
                    else
                        activity.finish();
                }
            }
        }
    }

    /**
     * Offers the camera or the gallery; the result returns to onActivityResult under
     * PICK_FROM_CAMERA or PICK_FROM_FILE.
     */
    private void selectImage() {

        final CharSequence[] items = {"Tirar nova foto", "Selecionar da galeria"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Adicionar Imagem");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {

                    // The camera writes to a time-stamped file in external storage, kept in
                    // mHighQualityImageUri so onActivityResult can read it and then delete it.
                    mHighQualityImageUri = Uri.fromFile(new File(
                            Environment.getExternalStorageDirectory(), "tmp_avatar_"
                            + String.valueOf(System.currentTimeMillis())
                            + ".jpg"));

                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mHighQualityImageUri);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                } else {

                    // Gallery pick restricted to images and shown through a chooser.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Completar ação usando"),
                            PICK_FROM_FILE);

                }

            }
        });

        builder.show();

    }

    /**
     * After a successful pick, loads the image, adds a removable row to llViewPort and writes the
     * image as a JPEG named img_ plus the current millis to external storage. That name, stored in
     * the row button's tag, is what doInBackground uploads and onDestroy deletes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {

            Bitmap thumbnail = null;
            String name = "img_" + System.currentTimeMillis() + ".jpg";

            if (requestCode == PICK_FROM_CAMERA) {

                try {

                    // The full-size image is read from the camera's output file.
                    if (mHighQualityImageUri != null)
                        thumbnail = MediaStore.Images.Media.getBitmap(
                                context.getContentResolver(), mHighQualityImageUri);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == PICK_FROM_FILE) {

                // The gallery returns a content URI, which Util.getRealPathFromURI turns into a
                // path for loading.
                Uri selectedImageUri = data.getData();
                String uri = Util.getRealPathFromURI(context, selectedImageUri);

                thumbnail = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, uri));

            }

            // If no image could be loaded, no row is added.
            if (thumbnail != null) {

                llListFileAcao = (LinearLayout) li.inflate(R.drawable.list_file_acspa, null);
                llListFileAcao.setTag("tag_" + System.currentTimeMillis());

                tvFile = (TextView) llListFileAcao.findViewById(R.id.tvListFileAcao);
                btnFile = (Button) llListFileAcao.findViewById(R.id.btnListFileAcao);

                btnFile.setTag(name);
                btnFile.setBackgroundResource(R.drawable.button_red);
                btnFile.setText("Cancelar");
                // Cancelling removes the row and its file, so the image is neither uploaded nor
                // left behind.
                btnFile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LinearLayout parent = (LinearLayout) v.getParent();
                        llViewPort.removeView(parent);

                        File f = new File(Environment.getExternalStorageDirectory(), v.getTag().toString());
                        if (f.exists())
                            f.delete();
                    }
                });

                tvFile.setText(name);

                llViewPort.addView(llListFileAcao);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Written at JPEG quality 100; the later upload saves it again at 70.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                File destination = new File(Environment.getExternalStorageDirectory(), name);
                try {
                    destination.createNewFile();
                    FileOutputStream fo;

                    fo = new FileOutputStream(destination);
                    try {
                        fo.write(bytes.toByteArray());
                    } finally {
                        fo.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The camera's temporary file, if any, is removed once its image has been copied.
                if (mHighQualityImageUri != null) {
                    File f = new File(mHighQualityImageUri.getPath());
                    if (f.exists())
                        f.delete();
                }
            }
        }
    }

    /**
     * Opens a stored attachment. It copies the file from its stored path to external storage under
     * its name, then lets the user choose among the apps that can view that type.
     */
    public class onClickOpenFile implements OnClickListener {

        String uri;
        String name;

        public onClickOpenFile(final String pURI, String pName) {
            uri = pURI;
            name = pName;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void onClick(View v) {

            File mypath = new File(Environment.getExternalStorageDirectory(), name);
            // MimetypesFileTypeMap guesses the type from the file name. Image types are re-encoded
            // as JPEG, and everything else is copied byte for byte.
            String type = new MimetypesFileTypeMap().getContentType(mypath);

            if (type.toUpperCase().startsWith("IMAGE")) {
                Bitmap bitmapImage = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, uri));

                try {

                    FileOutputStream out = new FileOutputStream(mypath);
                    try {
                        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Non-image files get application/ plus their extension, so relatorio.pdf gives
                // application/pdf.
                type = "application/" + name.substring(name.lastIndexOf(".") + 1, name.length());

                try {
                    InputStream in = new FileInputStream(uri);
                    try {
                        FileOutputStream out = new FileOutputStream(mypath);
                        try {
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // file.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(mypath), type);
            intent.putExtra("output", mypath);

            // Each matching activity becomes a CropOption with its app label, its icon and an
            // explicit copy of the view intent, listed through CropOptionAdapter.
            final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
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
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        startActivity(cropOptions.get(item).appIntent);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // No installed app handles this type.
                CToast.show(context, "Não foi possível encontrar uma ferramenta para abrir o arquivo.", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Recomputes the formula after every text change in an answer field.
     */
    public class TextWatcherRealizarAcao implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            executeFormula();
        }
    }

    /**
     * Recomputes the formula whenever a view gains or loses focus.
     */
    public class OnFocusChangeListenerRealizarAcao implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            executeFormula();
        }
    }

    /**
     * Recomputes the formula whenever a date answer changes.
     */
    public class OnDateChangeListenerRealizarAcao implements DatePicker.OnDateChangedListener {

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            executeFormula();
        }
    }

    /**
     * Recomputes the formula on every spinner selection, including when the selection is cleared.
     */
    public class OnItemSelectedListenerRealizarAcao implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            executeFormula();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            executeFormula();
        }
    }
}
