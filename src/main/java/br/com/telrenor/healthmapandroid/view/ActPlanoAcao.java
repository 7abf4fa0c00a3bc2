/*
 * Shows the user's action plan items from a local SQLite copy and keeps that copy in step with a
 * web server, filtered by a period chosen in a spinner. On each ActGeral background run,
 * doInBackground uploads local answers and attachments. It then asks PlanoAcao.checkForNewContent
 * whether content changed, and when it did, when no plan is stored, or when extraAction is
 * "force_download", it clears the local tables and rebuilds them from one JSON package.
 * onPostExecute then re-reads the rows for the saved period into a new AcspaArrayAdapter. A swipe
 * refresh runs the same upload, clear and download steps in its own AsyncTask, and stops at once
 * while the static isRunning flag shows doInBackground is syncing. keepWalking carries the upload
 * outcome into the clear and download steps, progress reaches the loading overlay as (visibility,
 * message) pairs, and a cancelled or missing task between steps makes recall restart the screen
 * once.
 */
package br.com.telrenor.healthmapandroid.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.automacao.gcm.GcmActivity;
import br.com.telrenor.healthmapandroid.dao.DAOEspecialista;
import br.com.telrenor.healthmapandroid.neg.Acao;
import br.com.telrenor.healthmapandroid.neg.Acspa;
import br.com.telrenor.healthmapandroid.neg.AcspaArrayAdapter;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Campanha;
import br.com.telrenor.healthmapandroid.neg.Opres;
import br.com.telrenor.healthmapandroid.neg.Plaac;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Quest;
import br.com.telrenor.healthmapandroid.neg.Respc;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskGeral;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Extends ActGeral and fills in its hooks: prepareViews binds views lazily, onPreExecute hides the
 * list and shows the loading overlay, doInBackground runs the sync steps, onProgressUpdate routes
 * messages, and onPostExecute rebuilds the list and turns the header controls back on.
 */
public class ActPlanoAcao extends ActGeral{

	// GLOBALS
    String extraAction = null;
    /**
     * Passed on unchanged by recall, so a restarted screen receives the same "action" extra.
     */
    String action = null;
    /**
     * Static, so it is shared by every instance of this screen: doInBackground sets it while its
     * sync steps run and its finally block clears it, and the swipe refresh listener gives up
     * while it is true.
     */
    public static boolean isRunning = false;
    private static final String TAG = "ActPlanoAcao";
    String cdAcspa  = null;
    /**
     * Replaced with a new Acspa in each onPreExecute; the deprecated download path uses it both to
     * send the server request and as the row being written.
     */
    Acspa acspa = null;
    /**
     * Rebuilt by passoExibirNaListView on each list refresh and set to null when a download fails,
     * which is why onPostExecute checks it for null before use.
     */
    AcspaArrayAdapter adapter = null;
    ListView lvAcspa = null;
    Context context = null;
    /**
     * Outcome of the current download: true only after the server reported success and the parsing
     * stages passed; it decides whether the sync date is written and whether the Quest and Opres
     * arrays are imported.
     */
    boolean commit = false;
    Spinner spPlaacHistorico = null;
    /**
     * Last spinner position seen by spHistoricListener; -1 means the spinner was just bound, so
     * its first selection event is only recorded and does not reload the list.
     */
    int spPlaacHistoricoPosicAux = -1;
    RelativeLayout rlPlanoAcaoListViewLoading = null;
    TextView tvPlanoAcaoListViewLoading = null;
    TextView tvPlanoAcaoListViewError = null;
    /**
     * Current list filter; the spinner listener sets it to "hoje", "semana", "mes" or "completo",
     * and onPreExecute reloads it from shared preferences.
     */
    String periodo = null;
    ProgressBar pbPlanoAcaoListViewLoading = null;
    /**
     * Private preferences file "shPrefHealthMap", opened in onCreate; getFromSP falls back to
     * "semana" and setToSP writes nothing while it is null.
     */
    SharedPreferences pref = null;
    SharedPreferences.Editor editor;
    /**
     * First plan code seen, taken from the downloaded rows or from the listed rows and filled only
     * while empty; onResume passes it to Util.refreshCentral and onClickBtnNovaAcao needs it to
     * open a new action.
     */
    String cdPlaac = null;
    User user = null;
    /**
     * True when this instance was started by recall; recall then does nothing, so a cancelled task
     * restarts the screen at most once in a row.
     */
    boolean re_called = false;
    Button btnPlaacNovaAcao;
    /**
     * Result of the last upload step, false after an upload error or an attachment exception.
     * passoLimparSqlite and passoDownloadConteudoPlanoAcaoUniqueTable run only while it is true,
     * so local tables are not cleared after a failed upload. As a field it starts false until an
     * upload step runs.
     */
    boolean keepWalking;
    /**
     * True when the server answers "S" for new content or user.isLastSyncMoreThanOneMonth returns
     * true; onPreExecute resets it.
     */
    boolean newContent = false;
    /**
     * Set in doInBackground when PlanoAcao.getCount is zero and cleared as soon as a downloaded
     * row is added; while it stays true, onPostExecute shows the no-plan message.
     */
    boolean nenhumPlanoAcaoEncontrado = false;
    /**
     * Hidden by onPreExecute while loading and made visible again by onPostExecute.
     */
    LinearLayout llLegendaPlaac = null;
    SwipeRefreshLayout pullToRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Every later call that takes a Context uses this field, so it is assigned before anything
        // else.
        context = this;

        // Loads the "AC" user once; onResume and onPostExecute repeat the same load if the field
        // is still null.
        if(user==null){
            user = User.getUser(context,"AC");
        }

		// params da activity
		Intent i = getIntent();
		// "re_called" defaults to false, so only a launch made by recall carries true; extraAction
		// values "no_update" and "force_download" are the ones doInBackground tests.
		if(i!=null){
            extraAction = Util.verifyNull(i.getStringExtra("extraAction"));
			action = Util.verifyNull(i.getStringExtra("action"));
            re_called = i.getBooleanExtra("re_called", false);
            // codigo do resultado retornado
            cdAcspa = Util.verifyNull(i.getStringExtra("cdAcspa"));
		}

        //se o cadastro do usuário não estiver completo
        if(!Util.verifyNull(User.getUser(context,"AC").getST_USER_CAD()).equals("C")){
            //abrir login novamente
            context.startActivity(new Intent(this, ActLogin.class));
            finish();
        }

        new Campanha().verificaCampanha(context);

		pref = getSharedPreferences("shPrefHealthMap", Context.MODE_PRIVATE);

        // referência para a Activity atual
        setActivity(this);

        // need async task in this screen
        setUseAsyncTask(true);

        // need splash screen to run with user transparent ui loading
        setShowSplashScreen(false);

        // Especifiy the xml screen
        setMyContentView(R.layout.act_plano_acao);

        // dont stop on destroy!
        setStopAsyncTaskOnDestroy(false);

        // dont stop on pause
        setStopAsyncTaskOnPause(false);


        // Called after the ActGeral setters above and before the findViewById lookups below, which
        // need the act_plano_acao layout set through setMyContentView.
        super.onCreate(savedInstanceState);

        // Swipe Refresh
        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        pullToRefresh.setColorSchemeResources(R.color.blue, R.color.purple,R.color.green,R.color.orange);
        // A manual refresh always runs upload, clear and download, without the new-content test
        // that doInBackground applies; keepWalking still stops the clear and download after an
        // upload error.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While doInBackground holds isRunning the gesture only stops the spinner, so a
                // swipe never starts its steps during that sync.
                if (isRunning) {
                    pullToRefresh.setRefreshing(false);
                    return;
                }
                // A plain AsyncTask rather than the ActGeral task, so the cancellation checks of
                // doInBackground do not apply; the download step is told so through
                // isRefreshManual true.
                new AsyncTask<Void, String, String>() {

                    @Override
                    protected String doInBackground(Void... params) {

                        try {

                            // Progress travels as a (visibility, message) pair and is handled by
                            // the onProgressUpdate below, which routes it like the ActGeral
                            // handler of this class.
                            publishProgress("show", "Sincronizando informa\u00e7\u00f5es...");

                            // passo 1 upload do conteudo do sqlite para a web
                            passoUploadConteudoDoSqliteParaWeb(user.getCD_WUUID(), "", getApplicationContext());

                            // verificar com o web se existe novos conteúdos de plano de ação na base
                            newContent = Util.verifyNull(PlanoAcao.checkForNewContent(context,  user.getCD_WUUID())).equals("S");
                            if(!newContent)
                                newContent = user.isLastSyncMoreThanOneMonth(context);

                            publishProgress("show", "Informa\u00e7\u00f5es sincronizadas, preparando ambiente...");
                            // passo 2 limpar conteudo do sqlite
                            passoLimparSqlite(context);



                            publishProgress("show", "Descarregando conte\u00fado do servidor...");
                            // passo 3 download do conteudo do web para o sqlite
                            passoDownloadConteudoPlanoAcaoUniqueTable(context, true);

                            publishProgress("hide", "");

				        } catch (Exception e) {
                            // Any exception ends the remaining steps, and the "hide" message still
                            // stops the swipe spinner.
                            Util.treatException(e, context);
                            publishProgress("hide", "");
				        } 

        			return "";

                }

                @Override
                public void onProgressUpdate(String... values) {

                    // values[0] selects the action and values[1] the text; an empty first value
                    // only changes the label text, and "error" writes the text into the loading
                    // label before showing it as the error.
                    if (values != null) {

                        String visibility = Util.verifyNull(values[0]);
                        String msg = Util.verifyNull(values[1]);

                        if (!msg.isEmpty()) {
                            changeLoadingTextView(msg);
                        }
                        if (!visibility.isEmpty()) {
                            if (visibility.equals("show")) {
                                showLoadingAtListView();
                            } else if (visibility.equals("hide")) {
                                hideLoadingAtListView();
                                // Only "hide" stops the swipe spinner, which is why both the
                                // normal end and the catch block above publish it.
                                pullToRefresh.setRefreshing(false);
                            } else if (visibility.equals("error")) {
                                showMessageError(msg);
                            }
                        }
                    }

                }

                @Override
                protected void onPostExecute(String arg) {
                    // Re-reads rows for the current period from SQLite; passoExibirNaListView
                    // builds a fresh adapter, so it has to be attached again.
                    passoExibirNaListView(periodo);
                    lvAcspa.setAdapter(adapter);
                }

                }.execute();

            }
        });

        // **************************** GET LOGO SAUDE IMAGE AND PUT IN ACTION BAR ****************************
        ImageView imageActionBarLogo;
        imageActionBarLogo = (ImageView) findViewById(R.id.actionBarLogo);
        // The layout's default image stays when ConfigEmpresaResources returns no drawable.
        Drawable imageLoginDrawable = ConfigEmpresaResources.EMPSA_APP_LGD_DRAWABLE_instance(context);
        if (imageLoginDrawable != null) {
            imageActionBarLogo.setImageDrawable(imageLoginDrawable);
        }


	}

    public void imgLink_OnClick(View src){
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, not a key repeat, sends the whole task to the background instead of
        // finishing this screen when ActGeral.canMinimize allows it; otherwise the default key
        // handling runs.
        if ((super.canMinimize()) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {

        if(user==null){
            user = User.getUser(context,"AC");
        }

        // Util.refreshCentral runs only for a user whose registration status is "C" and while
        // Util.isRunningRefreshCentral reports no run in progress; before the first list load
        // cdPlaac may still be null.
        if(Util.verifyNull(user.getST_USER_CAD()).equals("C") && !Util.isRunningRefreshCentral()){
            Util.refreshCentral(context,cdPlaac);
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void prepareViews(){

        // Each view is looked up only while its field is null, so repeated calls keep existing
        // references; resetting the aux position to -1 before attaching the listener makes the
        // first selection after binding a no-op.
        if (spPlaacHistorico == null) {
            spPlaacHistoricoPosicAux = -1;
            spPlaacHistorico = (Spinner) findViewById(R.id.spPlaacHistorico);
            spPlaacHistorico.setOnItemSelectedListener(new spHistoricListener());
        }

        if(lvAcspa == null){
            lvAcspa = (ListView)findViewById(R.id.lvAcspa);
        }

        if(rlPlanoAcaoListViewLoading==null){
            rlPlanoAcaoListViewLoading = (RelativeLayout) findViewById(R.id.rlPlanoAcaoListViewLoading);
        }

        if(pbPlanoAcaoListViewLoading==null){
            pbPlanoAcaoListViewLoading = (ProgressBar)findViewById(R.id.pbPlanoAcaoListViewLoading);
        }

        if(tvPlanoAcaoListViewLoading==null){
            tvPlanoAcaoListViewLoading = (TextView)findViewById(R.id.tvPlanoAcaoListViewLoading);
        }

        if(btnPlaacNovaAcao==null){
            btnPlaacNovaAcao = (Button)findViewById(R.id.btnPlaacNovaAcao);
        }

        if(tvPlanoAcaoListViewError==null){
            tvPlanoAcaoListViewError = (TextView)findViewById(R.id.tvPlanoAcaoListViewError);
        }

        // An empty adapter so the field is usable before the first list load;
        // passoExibirNaListView replaces it.
        if(adapter==null){
            adapter = new AcspaArrayAdapter(context, R.layout.list_item_plaac);
        }

        if(llLegendaPlaac==null){
            llLegendaPlaac = (LinearLayout)findViewById(R.id.llLegendaPlaac);
        }

        // call super methods
        super.prepareViews();
    }

    /**
     * Undoes prepareViews so its next call looks the views up again; the aux position returns to
     * -1 together with the spinner reference.
     */
    @Override
    public void clearPreparedViews(){

        adapter = null;

        spPlaacHistoricoPosicAux = -1;

        lvAcspa = null;

        spPlaacHistorico = null;

        rlPlanoAcaoListViewLoading = null;

        tvPlanoAcaoListViewLoading = null;

        btnPlaacNovaAcao = null;

        tvPlanoAcaoListViewError = null;

        pbPlanoAcaoListViewLoading = null;

        // call super methods
        super.clearPreparedViews();
    }

    @Override
    public void onPreExecute() {

        // Cleared so the previous run's answer does not carry into this one.
        newContent = false;

        if(llLegendaPlaac!=null){

            // ocultar exibicao da legenda
            llLegendaPlaac.setVisibility(View.GONE);

        }

        // The list is hidden and detached, then the adapter emptied, so no stale rows show while
        // the sync runs; onPostExecute attaches a new adapter.
        if(lvAcspa!=null) {

            // ocultar exibicao da listview
            lvAcspa.setVisibility(View.GONE);

            // limpar view adapter
            lvAcspa.setAdapter(null);

        }

        if(adapter!=null){
            adapter.clear();
        }

        // buscar o periodo de exibicao do sharedpreferences
        periodo = getFromSP();

        // Maps the stored period to a spinner position: "hoje" 0, "semana" 1, "mes" 2, "completo"
        // 3, anything else 1. With freshly bound views the aux position is -1, so
        // spHistoricListener only records this selection instead of reloading; a position equal to
        // the aux one is ignored too.
        if (spPlaacHistorico != null) {

            // fazer refresh na exibicao do periodo escolhido no spinner do plano de acao
            if (periodo.equals("hoje")) {
                spPlaacHistorico.setSelection(0, true);
            } else if (periodo.equals("semana")) {
                spPlaacHistorico.setSelection(1, true);
            } else if (periodo.equals("mes")) {
                spPlaacHistorico.setSelection(2, true);
            } else if (periodo.equals("completo")) {
                spPlaacHistorico.setSelection(3, true);
            } else {
                spPlaacHistorico.setSelection(1, true);
            }

        }

        // Cleared so the download step starts from failure until the server reports success.
        commit = false;

        acspa = new Acspa();

        // disable header actions
        setEnableHeaderActions(false);

        // change progress message
        changeLoadingTextView("Inicializando...");
        // Also clears any earlier error text, which lets passoExibirNaListView write its
        // empty-period message later.
        showLoadingAtListView();


        super.onPreExecute();
    }

    @Override
    public void doInBackground() {

        // The whole sync is skipped when isRunning is already true; then only super.doInBackground
        // runs.
        try {

            // ***************************** NEW AC **************************************
            if (!isRunning) {

                // set is running
                isRunning = true;

                // show loading
                callPublishProgress("show", "Carregando...");

                // recuperar user
                if (user == null) {
                    // Returning here skips super.doInBackground, as every return below does; the
                    // finally block still clears isRunning.
                    callPublishProgress("show", "Ocorreu um erro na opera\u00e7\u00e3o. Usu\u00e1rio n\u00e3o encontrado.");
                    return;
                }

                // se o dispositivo estiver conectado na internet e não for manual refresh
                if (Util.isConnected(context) && !getAsyncTask().isOnReload()) {

                    // abort if doing other task
                    if (getAsyncTask() == null || getAsyncTask().isCancelled()) {
                        // Each of these checks sits between two network or database steps: a
                        // missing or cancelled ActGeral task restarts the screen through recall
                        // and stops the method before the next step touches the database.
                        recall();
                        return;
                    }

                    // change progress message
                    callPublishProgress("show", "Sincronizando informa\u00e7\u00f5es...");

                    // 1. Sincronizar dados pendente com a nuvem #######################
                    passoUploadConteudoDoSqliteParaWeb(user.getCD_WUUID(), "", getApplicationContext());

                    // abort if doing other task
                    if (getAsyncTask() == null || getAsyncTask().isCancelled()) {
                        recall();
                        return;
                    }

                    // verificar com o web se existe novos conteúdos de plano de ação na base
                    newContent = Util.verifyNull(PlanoAcao.checkForNewContent(context,  user.getCD_WUUID())).equals("S");
                    // Server answer "S" means new content; otherwise a last sync judged too old by
                    // user.isLastSyncMoreThanOneMonth also counts. Example: server answer "N" with
                    // a sync older than that check allows gives true.
                    if(!newContent)
                        newContent = user.isLastSyncMoreThanOneMonth(context);

                    // extraAction "no_update" skips the count check and the download; any other
                    // value, including none, goes on to decide whether to download.
                    if (!Util.verifyNull(extraAction).equals("no_update")) {

                        // Download happens when newContent is true, when PlanoAcao.getCount finds
                        // no stored rows, or when extraAction is "force_download"; with rows
                        // present, server answer "N" and a recent sync, the local data is kept.
                        nenhumPlanoAcaoEncontrado = PlanoAcao.getCount(context) == 0;

                        // se o conteúdo do sqlite estiver desatualizado
                        if (newContent || nenhumPlanoAcaoEncontrado || Util.verifyNull(extraAction).equals("force_download")) {

                            // registrar GCM
                            try {
                                // A registration failure is only reported, so it never stops the
                                // sync.
                                new GcmActivity().doRegister(this, context);
                            } catch (Exception e) {
                                Util.treatException(e, context);
                            }

                            // abort if doing other task
                            if (getAsyncTask() == null || getAsyncTask().isCancelled()) {
                                recall();
                                return;
                            }

                            // change progress message
                            callPublishProgress("show", "Informa\u00e7\u00f5es sincronizadas, preparando ambiente...");

                            // 2. Limpar conteudo antigo
                            passoLimparSqlite(context);

                            // abort if doing other task
                            if (getAsyncTask() == null || getAsyncTask().isCancelled()) {
                                recall();
                                return;
                            }

                            // change progress message
                            callPublishProgress("show", "Descarregando conte\u00fado do servidor...");

                            // 3. Baixar conteúdo novo
                            passoDownloadConteudoPlanoAcaoUniqueTable(context, false);

                            // abort if doing other task
                            if (getAsyncTask() == null || getAsyncTask().isCancelled()) {
                                recall();
                                return;
                            }

                            // change progress message
                            callPublishProgress("show", "Processando conte\u00fado descarregado...");
                        }
                    }else{

                        // abort if doing other task
                        if (getAsyncTask() == null || getAsyncTask().isCancelled()) {
                            recall();
                            return;
                        }

                        // change progress message
                        callPublishProgress("show", "Inicializando listagem...");

                    }

                }
                // Reached directly when offline or on a reload through ActGeral, so the list is
                // then rebuilt from the rows SQLite already holds.
                if (getAsyncTask() == null || getAsyncTask().isCancelled()) {
                    recall();
                    return;
                }
                // change progress message
                callPublishProgress("show", "Inicializando listagem...");

            }

        } catch (Exception e) {
            // Exceptions from any step are reported through Util.treatException, and unlike an
            // early return the method still reaches super.doInBackground.
            Util.treatException(e, context);
        }finally {
            // Runs on the early returns too, so isRunning is reset whenever this method exits.
            isRunning = false;
        }

        super.doInBackground();

    }

    /**
     * Saves the loading label text so a recreated screen shows the last step message;
     * onRestoreInstanceState puts it back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // salvar mensagem atual exibida no loading
        savedInstanceState.putString("tvPlanoAcaoListViewLoading", Util.verifyNull(tvPlanoAcaoListViewLoading.getText()));

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){

        // voltar para msg anterior
        if (tvPlanoAcaoListViewLoading != null) {
            // Only a non-empty saved text replaces the label, and only once prepareViews has bound
            // it.
            String savedText = savedInstanceState.getString("tvPlanoAcaoListViewLoading");
            if(savedText!=null && !savedText.isEmpty()){
                tvPlanoAcaoListViewLoading.setText(savedText);
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onProgressUpdate(Object... values) {

        // Same routing as the swipe refresh handler, fed by callPublishProgress: values[0] is
        // "show", "hide", "error" or empty and values[1] the message. The download loop sends an
        // empty first value with a percentage such as " 40%", so only the label text changes.
        if(values!=null) {

            String visibility = Util.verifyNull(values[0]);
            String msg = Util.verifyNull(values[1]);

            // new Loading message
            if (!msg.isEmpty()) {
                changeLoadingTextView(msg);
            }

            if (!visibility.isEmpty()) {
                if (visibility.equals("show")) {
                    showLoadingAtListView();
                }else if(visibility.equals("hide")) {
                    hideLoadingAtListView();
                }else if(visibility.equals("error")) {
                    showMessageError(msg);
                }
            }

        }

        super.onProgressUpdate(values);

    }

    /**
     * Starts a fresh ActPlanoAcao with FLAG_ACTIVITY_CLEAR_TOP, carrying the same "action" extra
     * and "re_called" true.
     */
    public void recall(){

        // Does nothing when this instance came from recall, so cancellations cannot chain restarts
        // without end.
        if(!re_called) {
            // recall activity
            Intent i = new Intent(context, ActPlanoAcao.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // chamar action
            i.putExtra("action", action);

            // dizer que ja foi chamado novamente, fazer isso evita um loop infinito de novas activitys
            //destruidas creadas devido ao recall
            i.putExtra("re_called", true);

            context.startActivity(i);
        }

    }

    @Override
    public void onPostExecute() {

        try {

            // Reverses onPreExecute: legend and list become visible, the loading overlay hides and
            // the header controls are enabled again.
            if(llLegendaPlaac!=null){

                // devolver exibicao da legenda
                llLegendaPlaac.setVisibility(View.VISIBLE);

            }

            // ocultar o progressbar
            hideLoadingAtListView();

            if (user == null) {
                user = User.getUser(context, "AC");
            }

            // requery no objeto "acspa" existente no banco mas
            // ordenando pelo intervalo de tempo :HOJE SEMANA MES COMPLETO
            if (lvAcspa != null && adapter != null) {

                // exibir na listview
                passoExibirNaListView(periodo);

                // passoExibirNaListView created a new adapter, so it must be attached again here.
                lvAcspa.setAdapter(adapter);

            }

            // exibir na listview
            if(lvAcspa != null){
                lvAcspa.setVisibility(View.VISIBLE);
            }

            // enable header actions
            setEnableHeaderActions(true);

            // Still true only when the stored count was zero and no downloaded row was added;
            // showMessageError overwrites any empty-period text that passoExibirNaListView wrote
            // just before.
            if(nenhumPlanoAcaoEncontrado) {
                showMessageError("Nenhum plano de a\u00e7\u00e3o foi encontrado para voc\u00ea, por favor, entre em contato com seu gestor.");
            }

        }catch(Exception e){
            Util.treatException(e, context);
        }

        super.onPostExecute();
    }

    //******************************************** UI METHODS *********************************************************

    /**
     * Função para habilitar ou desabilitar as ações do cabeçalho
     */
    public void setEnableHeaderActions(boolean enable){

        try{

            // The selected item view is toggled along with the spinner so the shown item follows
            // its state; both are skipped before prepareViews has bound them.
            if(spPlaacHistorico!=null){
                if(spPlaacHistorico.getSelectedView()!=null) {
                    spPlaacHistorico.getSelectedView().setEnabled(enable);
                }
                spPlaacHistorico.setEnabled(enable);
            }

            if(btnPlaacNovaAcao!=null){
                btnPlaacNovaAcao.setEnabled(enable);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Função para exibir o progressBar do sistema na tela
     */
    public void showLoadingBarAtListView(int progress){

        // Shows the overlay and turns the progress bar into a determinate horizontal bar drawn
        // with the platform progress_horizontal drawable.
        if (rlPlanoAcaoListViewLoading != null) {

            if (rlPlanoAcaoListViewLoading.getVisibility() != View.VISIBLE) {
                rlPlanoAcaoListViewLoading.setVisibility(View.VISIBLE);
            }

            if (pbPlanoAcaoListViewLoading != null) {
                pbPlanoAcaoListViewLoading.setIndeterminate(false);
                pbPlanoAcaoListViewLoading.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
            }

        }
    }

    /**
     * Function to show the custom progress bar
     */
    public void showLoadingAtListView(){
        // Clearing the text matters beyond hiding it: passoExibirNaListView writes its
        // empty-period message only while this text is empty.
        if(tvPlanoAcaoListViewError!=null){
            tvPlanoAcaoListViewError.setText("");
            tvPlanoAcaoListViewError.setVisibility(View.GONE);
        }

        if (rlPlanoAcaoListViewLoading != null) {
            if (rlPlanoAcaoListViewLoading.getVisibility() != View.VISIBLE) {
                rlPlanoAcaoListViewLoading.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Function to change message of the custom progress bar
     */
    public void changeLoadingTextView(String msg){

        // Ignored until prepareViews has bound the label.
        if(tvPlanoAcaoListViewLoading!=null){
            tvPlanoAcaoListViewLoading.setText(msg);
        }

    }

    /**
     * Function to hide the custom progress bar
     */
    public void hideLoadingAtListView(){

        if (rlPlanoAcaoListViewLoading != null) {

            if (rlPlanoAcaoListViewLoading.getVisibility() != View.GONE)
                rlPlanoAcaoListViewLoading.setVisibility(View.GONE);

        }

    }

    /**
     * Function to show an error message
     */
    public void showMessageError(String msg){

        try{
            // Writes into the same label that showLoadingAtListView clears, so the next "show"
            // progress hides the error again.
            if (tvPlanoAcaoListViewError != null) {

                tvPlanoAcaoListViewError.setText(msg);

                tvPlanoAcaoListViewError.setVisibility(View.VISIBLE);

            }


        }catch(Exception e){
            Util.treatException(e, TAG, "showMessageError", null);
        }
    }


	//******************************************** EXECUTION METHODS *********************************************************


    /**
     * PASSO 1 SINC
     */
public void passoUploadConteudoDoSqliteParaWeb(String uid, String cdPlaac, Context ctx){


        // Starts true; an attachment exception or any non-empty result below turns it false for
        // the clear and download steps.
        keepWalking=true;


        // invoke Plaac Sync
        PlanoAcao plaac = new PlanoAcao();


        // do Plaac Sync
        String lReturn = plaac.doUploadRespostas(ctx, uid, cdPlaac);

        try{

            // The attachment result is used only when the answers upload reported no error, so
            // an answers error is kept in lReturn.
            String lReturnAnexo = Anxac.doUploadFile(ctx,uid);
            if (lReturn == null || lReturn.isEmpty()) {
                lReturn = lReturnAnexo;
            }

        }catch(Exception e){
           // An attachment exception is only logged, not shown on screen, but still stops the
           // later steps.
           Log.e("Sync Anexo", String.valueOf(e.getMessage()));
           keepWalking=false;
        }




        // se tiver algum erro nos resultado da sincronizacao
        if (lReturn != null && !lReturn.isEmpty()) {

            // show error message
            callPublishProgress("error", lReturn);

            // Example: the answers upload returns an error text, so that text is shown and neither
            // clearing nor downloading happens; with both results empty the flag stays true.
            keepWalking=false;

        }

    }



    /**
     * PASSO 2 SINC
     */
    public void passoLimparSqlite(Context ctx){




        // Runs only while the last upload step left keepWalking true. Schedules are removed with
        // PlanoAcao.removeAllSchedules first; the download recreates them for each added row
        // through verifyAndCreateSchedule. Then PlanoAcao, Opres and Quest rows, the
        // DAOEspecialista store, attachment files and attachment rows are deleted, and the
        // download step writes PlanoAcao, Quest, Opres and Anxac rows back.
        if (keepWalking) {



            // excluir schedule
            PlanoAcao.removeAllSchedules(ctx);

            new PlanoAcao().delete(ctx, null);

            new Opres().delete(ctx, null);

            new Quest().delete(ctx, null);

            // limpar DAOEspecialista
            new DAOEspecialista(ctx).clear();

            new Anxac().deleteFileSystem(ctx,true,false);

            new Anxac().delete(ctx,"","",true,false);


        }

    }

    /**
     * PASSO 3 SINC
     */
    public void passoDownloadConteudoPlanoAcaoUniqueTable(Context ctx, boolean isRefreshManual){

        // Does nothing offline or after a failed upload step.
        if (Util.isConnected(ctx) && keepWalking) {

            User luser = User.getUser(ctx, "AC");

            // The request does not depend on periodo; the period filter is applied later when
            // passoExibirNaListView reads SQLite.
            if (luser != null) {

                // request update from server
                String lReturn = Util.verifyNull(new Acspa().requestAcoesToServer(ctx,
                        luser.getCD_WUUID(),
                        "mais_recente",
                        true,
                        "completo",
                        false));


                // parse
                JsonParser parser = null;
                JsonObject myobj = null;

                // at stays null on a manual refresh; every use below is guarded by
                // "isRefreshManual ||", so it is not dereferenced in that case.
                AsyncTaskGeral at = null;
                if(isRefreshManual){
                    setAsyncTask(null);
                }else{
                    // The push service runs this step on a screen that has no task of its own.
                    at = getAsyncTask() != null ? getAsyncTask() : new AsyncTaskGeral(this);
                }

                // On the background path, a task cancelled before parsing skips everything below.
                if(isRefreshManual || !at.isCancelled()) {

                    callPublishProgress("show", "Processando conte\u00fado descarregado...");

                    // test get some value from json
                    try {
                        // success must be a boolean field of a JSON object; a parse error or a
                        // missing field leaves commit false.
                        parser = new JsonParser();
                        myobj = parser.parse(lReturn).getAsJsonObject();
                        if (myobj != null) {
                            commit = myobj.get("success").getAsBoolean();
                        }
                    } catch (Exception e) {
                        commit = false;
                    }

                    // Util.extractResultFromJson fills sb from the raw response; a message of 1 to
                    // 600 characters is shown as is, while an empty or longer one is replaced by
                    // the generic failure text. Example: a 700-character server text shows the
                    // generic message.
                    if (!commit) {
                        StringBuilder sb = new StringBuilder();
                        Util.extractResultFromJson(sb, lReturn);
                        // se uma mensagem estiver vindo do servidor
                        if (sb != null && sb.length() > 0 && sb.length() <= 600) {

                            // show error message
                            callPublishProgress("error", sb.toString());

                        } else {

                            // show error message
                            callPublishProgress("error", "A opera\u00e7\u00e3o n\u00e3o foi conclu\u00edda.");

                        }
                    } else {

                    // the message of the package is here
                    JsonArray jArr = null;
                    JsonObject jPackage = null;
                    JsonObject obj = null;

                    // One PlanoAcao object is cleared and refilled for each element, so each add
                    // must finish before the next clear.
                    PlanoAcao pa = new PlanoAcao();

                    try {
                        // parse the message package

                        if (isRefreshManual || !at.isCancelled()) {

                            try {
                                // The "message" field is itself a JSON string holding the package
                                // object; its "paObj" array carries the rows, and jPackage is read
                                // again later for "qObj" and "qObjOpres".
                                jPackage = parser.parse(myobj.get("message").getAsString()).getAsJsonObject();
                                if (jPackage != null) {
                                    jArr = jPackage.get("paObj").getAsJsonArray();
                                }
                            } catch (Exception e) {
                                // A malformed package leaves jArr null, so no rows are written and
                                // commit is false, which also skips the Quest and Opres import.
                                jArr = null;
                                commit = false;
                            }

                        }

                        if (jArr != null) {

                            int arraySize = jArr.size();
                            int counter = 0;
                            // Throttles label updates to roughly one per three seconds. The check
                            // compares the time stored at the previous element with the last
                            // update. Example: update at T, next elements at T+1000 and T+3200 do
                            // not update, and the element after T+3200 does, since 3200 exceeds
                            // 3000. counter and arraySize go to Util.calculatePercentage, e.g. 50
                            // of 200.
                            long timeAuxIni = System.currentTimeMillis();
                            long timeAuxInterval = 0;

                            // reset counter
                            Util.count = 0;

                            for (JsonElement elem : jArr) {

                                // Only the background path honours cancellation inside the loop; a
                                // manual refresh always walks the whole array.
                                if (!isRefreshManual && at.isCancelled()) {
                                    break;
                                }

                                // add count to show percentual at progress bar
                                counter++;

                                if (elem != null) {

                                    // get json object inside
                                    obj = elem.getAsJsonObject();

                                    // para nao ficar sobregravando a string de mensagem toda hora
                                    // pque pode causar um outofmemory em alguns celulares
                                    if (timeAuxInterval == 0 || timeAuxIni - timeAuxInterval > 3000) { // more than 3s since last update
                                        timeAuxInterval = System.currentTimeMillis();
                                        timeAuxIni = System.currentTimeMillis();
                                        // update message at the loading progress bar
                                        callPublishProgress("", " " + Util.calculatePercentage(counter, arraySize) + "%");
                                    } else {
                                        timeAuxIni = System.currentTimeMillis();
                                    }

                                    // clear obj
                                    pa.clear();

                                    // plaac
                                    pa.setCdQtnro(Util.verifyNull(obj.get("cdQtnro").getAsString()));
                                    pa.setCdAvals(Util.verifyNull(obj.get("cdAvals").getAsString()));
                                    pa.setCd_plaac(Util.verifyNull(obj.get("cdPlaac").getAsString()));
                                    // Only the first plan code of the download is kept while the
                                    // field is empty; later rows with other codes do not change
                                    // it.
                                    if(cdPlaac==null || cdPlaac.isEmpty()) {
                                        cdPlaac = pa.getCd_plaac();
                                    }
                                    pa.setDt_plaac_reg(Util.verifyNull(obj.get("dtPlaacReg").getAsString()));
                                    pa.setDt_plaac_ini(Util.verifyNull(obj.get("dtPlaacIni").getAsString()));
                                    pa.setDt_plaac_fim(Util.verifyNull(obj.get("dtPlaacFim").getAsString()));
                                    pa.setDt_plaac_fim_real(Util.verifyNull(obj.get("dtPlaacFimReal").getAsString()));
                                    pa.setSt_plaac(Util.verifyNull(obj.get("stPlaac").getAsString()));
                                    // quest
                                    pa.setCd_quest(Util.verifyNull(obj.get("cdQuest").getAsString()));
                                    pa.setNm_quest(Util.verifyNull(obj.get("nmQuest").getAsString()));
                                    pa.setDs_quest_ajuda(Util.verifyNull(obj.get("dsQuestAjuda").getAsString()));
                                    pa.setDs_quest_formu(Util.verifyNull(obj.get("dsQuestFormu").getAsString()));
                                    pa.setSt_quest(Util.verifyNull(obj.get("stQuest").getAsString()));
                                    pa.setTp_quest(Util.verifyNull(obj.get("tpQuest").getAsString()));


                                    // sync image if necessary
                                    if (!Util.verifyNull(obj.get("nmQuestImg").getAsString()).isEmpty()) {
                                        // When the image name is non-empty, the Base64 field
                                        // "imgQuest" is decoded and handed to Util.saveImage under
                                        // "M_QUEST_" plus cdQuest, and its return value becomes
                                        // the stored image name; otherwise an empty name is
                                        // stored.
                                        pa.setNm_quest_img(
                                                Util.saveImage(ctx, Util.decodeBase64(Util.verifyNull(obj.get("imgQuest").getAsString())),
                                                        "M_QUEST_" + Util.verifyNull(obj.get("cdQuest").getAsString()),
                                                        "",
                                                        100, 0, 0)
                                        );
                                    }else{
                                        pa.setNm_quest_img("");
                                    }

                                    // acao
                                    pa.setCd_acao(Util.verifyNull(obj.get("cdAcao").getAsString()));
                                    pa.setNm_acao(Util.verifyNull(obj.get("nmAcao").getAsString()));
                                    pa.setSt_acao(Util.verifyNull(obj.get("stAcao").getAsString()));
                                    pa.setTp_acao(Util.verifyNull(obj.get("tpAcao").getAsString()));
                                    pa.setId_acao_perf_exec(Util.verifyNull(obj.get("idAcaoPerfExec").getAsString()));
                                    pa.setTp_acao_infcp(Util.verifyNull(obj.get("tpAcaoInfcp").getAsString()));
                                    pa.setCd_espmd(Util.verifyNull(obj.get("cdESPMD").getAsString()));
                                    pa.setId_acao_envio_arqvo(Util.verifyNull(obj.get("idAcaoEnvioArqvo").getAsString()));
                                    //********************** ANXAC ********************************
                                    if (!Util.verifyNull(obj.get("dsANXAC").getAsString()).equals("")) {
                                        // Attachments are registered only when dsANXAC is
                                        // non-empty and Anxac.possuiRegAcspa returns false for
                                        // this cdAcspa. The field is split on "|" and each part
                                        // keeps the text before "$$$": "a.pdf$$$1|b.pdf$$$2" adds
                                        // two Anxac rows, "a.pdf" and "b.pdf", each with sync flag
                                        // "N".
                                        if (!Anxac.possuiRegAcspa(ctx, Util.verifyNull(obj.get("cdAcspa").getAsString()), "")){//se não existir um documento baixado
                                            String[] dsAnxac = Util.verifyNull(obj.get("dsANXAC").getAsString()).split("\\|");
                                            for (int i = 0; i < dsAnxac.length; i++) {
                                                Anxac ax = new Anxac();
                                                ax.setCd_acspa(Util.verifyNull(obj.get("cdAcspa").getAsString()));
                                                ax.setDs_anxac(dsAnxac[i].split("\\$\\$\\$")[0]);
                                                ax.setId_acao_sync("N");
                                                ax.add(ctx);
                                            }
                                        }
                                    }



                                    //acao_toler
                                    pa.setTp_acao_toler(Util.verifyNull(obj.get("tpAcaoToler").getAsString()));
                                    pa.setNo_acao_toler(Util.verifyNull(obj.get("noAcaoToler").getAsString()));
                                    // acspa
                                    pa.setId_acao_meta(Util.verifyNull(obj.get("idAcaoMeta").getAsString()));
                                    pa.setCd_acspa(Util.verifyNull(obj.get("cdAcspa").getAsString()));
                                    pa.setCd_respc(Util.verifyNull(obj.get("acspaCdRespc").getAsString()));
                                    pa.setDs_acspa_proc(Util.verifyNull(obj.get("descricao").getAsString()));
                                    pa.setNm_acspa_local_proc(Util.verifyNull(obj.get("local").getAsString()));
                                    pa.setAcspaDdataExtenso(Util.verifyNull(obj.get("dataExtenso").getAsString()));
                                    pa.setSt_acspa(Util.verifyNull(obj.get("stAcspa").getAsString()));
                                    pa.setSt_acspa_original(Util.verifyNull(obj.get("stAcspaOriginal").getAsString()));
                                    pa.setNm_acspa_resp_proc(Util.verifyNull(obj.get("nmResp").getAsString()));
                                    pa.setDt_acspa_exec_prev(Util.verifyNull(obj.get("dtAcspaExecPrev").getAsString()));
                                    pa.setDt_acspa_exec_real(Util.verifyNull(obj.get("dtAcspaExecReal").getAsString()));
                                    pa.setNo_acspa_alert(Util.verifyNull(obj.get("noAcspaAlert").getAsString()));
                                    pa.setVl_acspa_meta(Util.verifyNull(obj.get("vlAcspaMeta").getAsString()));
                                    pa.setId_acspa_meta_compr(Util.verifyNull(obj.get("idAcspaMetaCompr").getAsString()));
                                    pa.setCd_pssoa_prof_saude(Util.verifyNull(obj.get("cdPssoaProfSaude").getAsString()));
                                    pa.setDs_acspa_proc_resul(Util.verifyNull(obj.get("ds_ACSPA_PROC_RESUL").getAsString()));
                                    // grupos
                                    pa.setNo_grupo_sessao(Util.verifyNull(obj.get("NoGrupoSessao").getAsString()));
                                    pa.setDs_grupo_tema(Util.verifyNull(obj.get("DsGrupoTema").getAsString()));
                                    pa.setDs_grupo_local(Util.verifyNull(obj.get("DsGrupoLocal").getAsString()));

                                    //respc
                                    pa.setRespc_cd_quest(Util.verifyNull(obj.get("respcCdQuest").getAsString()));
                                    pa.setRespc_cd_opres(Util.verifyNull(obj.get("respcCdOpres").getAsString()));
                                    pa.setDt_respc_reg(Util.verifyNull(obj.get("respcDataRegistro").getAsString()));
                                    pa.setVl_respc_num_ini_1(Util.verifyNull(obj.get("vlRespcNumIni1").getAsString()));
                                    pa.setVl_respc_num_ini_2(Util.verifyNull(obj.get("vlRespcNumIni2").getAsString()));
                                    pa.setVl_respc_num_fim_1(Util.verifyNull(obj.get("vlRespcNumFim1").getAsString()));
                                    pa.setVl_respc_num_fim_2(Util.verifyNull(obj.get("vlRespcNumFim2").getAsString()));
                                    pa.setVl_respc_texto(Util.verifyNull(obj.get("vlRespcTexto").getAsString()));
                                    pa.setVl_respc_data(Util.verifyNull(obj.get("vlRespcData").getAsString()));
                                    // opres


                                    pa.setCd_opres(Util.verifyNull(obj.get("cdOpres").getAsString()));
                                    pa.setNm_opres(Util.verifyNull(obj.get("nmOpres").getAsString()));
                                    pa.setNm_quest_alert(Util.verifyNull(obj.get("nmQuestAlert").getAsString()));
                                    pa.setNo_opres_ordem(Util.verifyNull(obj.get("noOpresOrdem").getAsString()));
                                    pa.setSt_opres(Util.verifyNull(obj.get("stOpres").getAsString()));
                                    pa.setVl_opres_fim_1(Util.verifyNull(obj.get("vlOpresFim1").getAsString()));
                                    pa.setVl_opres_fim_2(Util.verifyNull(obj.get("vlOpresFim2").getAsString()));
                                    pa.setVl_opres_ini_1(Util.verifyNull(obj.get("vlOpresIni1").getAsString()));
                                    pa.setVl_opres_ini_2(Util.verifyNull(obj.get("vlOpresIni2").getAsString()));


                                    // sync image if necessary
                                    if (!Util.verifyNull(obj.get("nmOpresImg").getAsString()).isEmpty()) {
                                        // Same image handling as for the quest, using "imgOpres"
                                        // and the "M_OPRES_" prefix with cdOpres.
                                        pa.setNm_opres_img(
                                                Util.saveImage(ctx,
                                                        Util.decodeBase64(Util.verifyNull(obj.get("imgOpres").getAsString())),
                                                        "M_OPRES_" + Util.verifyNull(obj.get("cdOpres").getAsString()),
                                                        "",
                                                        100,
                                                        0, 0)
                                        );
                                    }else{
                                        pa.setNm_opres_img("");
                                    }


                                    pa.setNo_qtqtr_ordem(Util.verifyNull(obj.get("noQtqtrOrdem").getAsString()));
                                    pa.setNo_gpqst_ordem(Util.verifyNull(obj.get("noGpqstOrdem").getAsString()));
                                    pa.setCd_gpqst(Util.verifyNull(obj.get("cdGpqst").getAsString()));
                                    pa.setNm_gpqst(Util.verifyNull(obj.get("nmGpqst").getAsString()));
                                    // new fields
                                    pa.setId_qtnro_off(Util.verifyNull(obj.get("idQtnroOff").getAsString()));
                                    pa.setId_qtqtr_obgtr(Util.verifyNull(obj.get("idQtqtrObgtr").getAsString()));

                                    // add to database
                                    if (pa.add(ctx) > 0) {
                                        // A positive result from add counts as a stored row: the
                                        // no-plan flag drops, and the row's notifications are
                                        // scheduled again after passoLimparSqlite removed them
                                        // all.
                                        nenhumPlanoAcaoEncontrado = false;
                                        // re-create notifications to fire or not
                                        pa.verifyAndCreateSchedule(ctx);
                                    }



                                }

                            }

                            // The sync date is written only when the element loop ended with
                            // commit still true, through a fresh User carrying just CD_USER and
                            // DT_LAST_SYNC from Util.getActualDate(2).
                            if (commit) {
                                // atualizar a data de sincronização com o web
                                User updUser = new User();
                                updUser.setCD_USER(luser.getCD_USER());
                                updUser.setDT_LAST_SYNC(Util.getActualDate(2));
                                updUser.update(ctx);
                            }
                        }
                    } catch (Exception e) {

                        // Any exception in the element loop stops it, including a field missing
                        // from an element, since Gson's get returns null there. Rows already added
                        // stay in SQLite, commit turns false and the adapter is dropped.
                        commit = false;
                        adapter = null;
                        Util.treatException(e, ctx);
                        e.printStackTrace();
                        if (!commit) {
                            callPublishProgress("error", "A opera\u00e7\u00e3o n\u00e3o foi conclu\u00edda. Erro: " + Util.verifyNull(e.getMessage()));
                        }

                    } finally {
                        // garantir reset control
                        Util.count = 0;
                    }

                    // The Quest and Opres import runs only after a successful element loop and
                    // reads from the same jPackage; each array reuses one object that is cleared
                    // after add.
                    if (commit && (isRefreshManual || !at.isCancelled())){

                        try {

                            // A missing "qObj" or "qObjOpres" key throws here and is caught below
                            // as a failed operation.
                            jArr = jPackage.get("qObj").getAsJsonArray();

                            if (jArr != null) {

                                Quest quest = new Quest();

                                for (JsonElement elem : jArr) {

                                    if (isRefreshManual || !at.isCancelled()) {

                                        // get json object inside
                                        obj = elem.getAsJsonObject();

                                        quest.setCd_quest(Util.verifyNull(obj.get("cdQuest").getAsString()));
                                        quest.setNm_quest(Util.verifyNull(obj.get("nmQuest").getAsString()));
                                        quest.setDs_quest_ajuda(Util.verifyNull(obj.get("dsQuestAjuda").getAsString()));
                                        quest.setDs_quest_formu(Util.verifyNull(obj.get("dsQuestFormu").getAsString()));
                                        quest.setSt_quest(Util.verifyNull(obj.get("stQuest").getAsString()));
                                        quest.setTp_quest(Util.verifyNull(obj.get("tpQuest").getAsString()));
                                        quest.add(ctx);
                                        quest.clear();

                                    } else {
                                        break;
                                    }
                                }

                            }

                            jArr = jPackage.get("qObjOpres").getAsJsonArray();


                            if (jArr != null) {

                                Opres opres = new Opres();

                                for (JsonElement elem : jArr) {

                                    if (isRefreshManual || !at.isCancelled()) {

                                        // get json object inside
                                        obj = elem.getAsJsonObject();

                                        opres.setCd_opres(Util.verifyNull(obj.get("cdOpres").getAsString()));
                                        opres.setCd_quest(Util.verifyNull(obj.get("cdQuest").getAsString()));
                                        opres.setNm_opres(Util.verifyNull(obj.get("nmOpres").getAsString()));
                                        opres.setVl_opres_ini_1(Util.verifyNull(obj.get("vlOpresIni1").getAsString()));
                                        opres.setVl_opres_ini_2(Util.verifyNull(obj.get("vlOpresIni2").getAsString()));
                                        opres.setVl_opres_fim_1(Util.verifyNull(obj.get("vlOpresFim1").getAsString()));
                                        opres.setVl_opres_fim_2(Util.verifyNull(obj.get("vlOpresFim2").getAsString()));
                                        opres.add(ctx);

                                        opres.clear();

                                    } else {
                                        break;
                                    }
                                }

                            }

                        }catch(Exception e){
                            // A failure in either array is shown as an error; rows already added
                            // stay in SQLite.
                            commit = false;
                            callPublishProgress("error", "A opera\u00e7\u00e3o n\u00e3o foi conclu\u00edda. Erro: "+Util.verifyNull(e.getMessage()));
                        }
                    }

                    }

                }

            }

        }

    }



//******************************************** MANIPULATION METHODS *********************************************************

    @Deprecated
    public void passoDownloadConteudoPlanoAcao(){

        // Older download path: it clears SQLite, then writes Plaac, Quest, Acao, Acspa and Respc
        // rows from a flat array, comparing each element with the previous one's codes to avoid
        // writing the same parent twice in a row. Its clearing depends on keepWalking from an
        // earlier upload step, and with none nothing is cleared.
        if (Util.isConnected(context)) {

            // excluir lista de planos de acao antiga
            passoLimparSqlite(context);

            callPublishProgress("show", "Carregando...");

            // buscar atualmente a lista de planos de acoes do web
            String lReturn = acspa.requestAcoesToServer(context,
                    User.getUser(context,"AC").getCD_WUUID(),
                    "mais_recente",
                    true,
                    "completo",
                    false);

            StringBuilder lSB = new StringBuilder();

            // The helper's result becomes commit, and lSB is then parsed below as the JSON array
            // of rows.
            commit = Util.extractResultFromJson(lSB, lReturn, true);

            if (commit) {

                // its to not read the quest again and agains
                // for each Plaac, e for each Acao of the Plaac
                String cdPlaacCtrl = null;
                String cdAcaoCtrl = null;
                String cdQuestCtrl = null;
                String cdRespcCtrl = null;
                String cdAcspaCtrl = null;

                JsonParser parser = new JsonParser();
                adapter = new AcspaArrayAdapter(context, R.layout.list_item_plaac);
                try {
                    // percorrer todas lista retornada do web e gravar no sqlite
                    JsonObject obj;
                    Plaac plaac;
                    Quest quest;
                    Acao acao;
                    for (JsonElement elem : parser.parse(lSB.toString()).getAsJsonArray()) {
                        // get json object inside
                        obj = elem.getAsJsonObject();

                        // A Plaac row is written only when cdPlaac differs from the previous
                        // element's; codes 10, 10, 11 write plan 10 once and plan 11 once, while
                        // 10, 11, 10 write plan 10 twice.
                        if (cdPlaacCtrl == null || !cdPlaacCtrl.equals(Util.verifyNull(obj.get("cdPlaac").getAsString()))) {

                            plaac = new Plaac();
                            plaac.setCd_plaac(Util.verifyNull(obj.get("cdPlaac").getAsString()));
                            plaac.setDt_plaac_reg(Util.verifyNull(obj.get("dtPlaacReg").getAsString()));
                            plaac.setDt_plaac_ini(Util.verifyNull(obj.get("dtPlaacIni").getAsString()));
                            plaac.setDt_plaac_fim(Util.verifyNull(obj.get("dtPlaacFim").getAsString()));
                            plaac.setDt_plaac_fim_real(Util.verifyNull(obj.get("dtPlaacFimReal").getAsString()));
                            plaac.setSt_plaac(Util.verifyNull(obj.get("stPlaac").getAsString()));
                            plaac.add(context);

                        }


                        // A Quest row is written when the quest, action or acspa code changes from
                        // the previous element, and skipped when cdQuest is empty.
                        if (cdQuestCtrl == null || !cdQuestCtrl.equals(Util.verifyNull(obj.get("cdQuest").getAsString()))
                            // as below to read questions once
                            || !cdAcaoCtrl.equals(Util.verifyNull(obj.get("cdAcao").getAsString()))
                            || !cdAcspaCtrl.equals(Util.verifyNull(obj.get("cdAcspa").getAsString()))
                                ) {
                            quest = new Quest();
                            quest.setCd_quest(Util.verifyNull(obj.get("cdQuest").getAsString()));
                            quest.setNm_quest(Util.verifyNull(obj.get("nmQuest").getAsString()));
                            quest.setDs_quest_ajuda(Util.verifyNull(obj.get("dsQuestAjuda").getAsString()));
                            quest.setDs_quest_formu(Util.verifyNull(obj.get("dsQuestFormu").getAsString()));
                            quest.setSt_quest(Util.verifyNull(obj.get("stQuest").getAsString()));
                            quest.setTp_quest(Util.verifyNull(obj.get("tpQuest").getAsString()));
                            if(!quest.getCd_quest().isEmpty()) {
                                quest.add(context);
                            }
                        }

                        // An Acao row is written when the action or acspa code changes, and
                        // skipped when cdAcao is empty.
                        if (cdAcaoCtrl == null || !cdAcaoCtrl.equals(Util.verifyNull(obj.get("cdAcao").getAsString()))
                                // as below to read questions once
                                || !cdAcspaCtrl.equals(Util.verifyNull(obj.get("cdAcspa").getAsString()))
                                ) {
                            acao = new Acao();
                            acao.setCd_acao(Util.verifyNull(obj.get("cdAcao").getAsString()));
                            acao.setCd_quest(Util.verifyNull(obj.get("cdQuest").getAsString()));
                            acao.setNm_acao(Util.verifyNull(obj.get("nmAcao").getAsString()));
                            acao.setSt_acao(Util.verifyNull(obj.get("stAcao").getAsString()));
                            acao.setTp_acao(Util.verifyNull(obj.get("tpAcao").getAsString()));
                            if(!acao.getCd_acao().isEmpty()) {
                                acao.add(context);
                            }
                        }

                        // acspa
                        if (cdAcspaCtrl == null || !cdAcspaCtrl.equals(Util.verifyNull(obj.get("cdAcspa").getAsString())) ){
                            // Written when cdAcspa changes; the new object also replaces the acspa
                            // field and is skipped when its code is empty.
                            acspa = new Acspa();
                            acspa.setCd_acao(Util.verifyNull(obj.get("cdAcao").getAsString()));
                            acspa.setCd_plaac(Util.verifyNull(obj.get("cdPlaac").getAsString()));
                            acspa.setCd_acspa(Util.verifyNull(obj.get("cdAcspa").getAsString()));
                            acspa.setCd_respc(Util.verifyNull(obj.get("acspaCdRespc").getAsString()));
                            acspa.setDs_acspa_proc(Util.verifyNull(obj.get("descricao").getAsString()));
                            acspa.setNm_acspa_local_proc(Util.verifyNull(obj.get("local").getAsString()));
                            acspa.setDataExtenso(Util.verifyNull(obj.get("dataExtenso").getAsString()));
                            acspa.setSt_acspa(Util.verifyNull(obj.get("status").getAsString()));
                            acspa.setNm_acspa_resp_proc(Util.verifyNull(obj.get("nmResp").getAsString()));
                            acspa.setDt_acspa_exec_prev(Util.verifyNull(obj.get("dtAcspaExecPrev").getAsString()));
                            acspa.setDt_acspa_exec_real(Util.verifyNull(obj.get("dtAcspaExecReal").getAsString()));
                            if(!acspa.getCd_acspa().isEmpty()) {
                                acspa.add(context);
                            }
                        }

                        // reset value to not reenter in the inner if on the other
                        cdRespcCtrl = null;
                        // get respostas
                        JsonArray jArrObjR = obj.getAsJsonArray("arrRespc");
                        // cdRespcCtrl is reset for each element, so the first answer in its
                        // "arrRespc" array is always written; later answers of that element are
                        // written only when one of these comparisons finds a change. Answers with
                        // an empty cdRespc are not stored.
                        if (jArrObjR != null) {

                            JsonObject jObjR;
                            for (JsonElement jElemR : jArrObjR) {

                                if(cdRespcCtrl==null
                                        || !cdQuestCtrl.equals(Util.verifyNull(obj.get("cdQuest").getAsString()))
                                        // as below to read respc once
                                        || !cdAcaoCtrl.equals(Util.verifyNull(obj.get("cdAcao").getAsString()))
                                        || !cdAcspaCtrl.equals(Util.verifyNull(obj.get("cdAcspa").getAsString()))
                                        || !cdRespcCtrl.equals(Util.verifyNull(obj.get("cdRespc").getAsString()))) {

                                    jObjR = jElemR.getAsJsonObject();

                                    // invoke plaacResp class
                                    Respc respc = new Respc();
                                    respc.setCd_respc(Util.verifyNull(jObjR.get("cdRespc")
                                            .getAsString()));
                                    respc.setCd_quest(Util.verifyNull(jObjR.get("respcCdQuest")
                                            .getAsString()));
                                    respc.setCd_opres(Util.verifyNull(jObjR.get("respcCdOpres")
                                            .getAsString()));
                                    respc.setDt_respc_reg(Util.verifyNull(jObjR.get("respcDataRegistro")
                                            .getAsString()));
                                    respc.setVl_respc_num_ini_1(Util.verifyNull(jObjR.get("vlRespcNumIni1")
                                            .getAsString()));
                                    respc.setVl_respc_num_ini_2(Util.verifyNull(jObjR.get("vlRespcNumIni2")
                                            .getAsString()));
                                    respc.setVl_respc_num_fim_1(Util.verifyNull(jObjR.get("vlRespcNumFim1")
                                            .getAsString()));
                                    respc.setVl_respc_num_fim_2(Util.verifyNull(jObjR.get("vlRespcNumFim2")
                                            .getAsString()));
                                    respc.setVl_respc_texto(Util.verifyNull(jObjR.get("vlRespcTexto")
                                            .getAsString()));
                                    respc.setVl_respc_data(Util.verifyNull(jObjR.get("vlRespcData")
                                            .getAsString()));
                                    // add or update
                                    if(!respc.getCd_respc().isEmpty()){ // se determinado objeto não retornou nenhuma quest não irá gravar nada
                                        respc.add(context);
                                    }
                                    // garantir que resposta não seja lida novamente para cada quest
                                    cdRespcCtrl = Util.verifyNull(jObjR.get("cdRespc").getAsString());
                                }
                            }

                        }

                        // save current values for next while
                        cdAcspaCtrl = Util.verifyNull(obj.get("cdAcspa").getAsString());
                        // The controls are updated after all writes, so the next element is
                        // compared with this one.
                        cdAcaoCtrl = Util.verifyNull(obj.get("cdAcao").getAsString());
                        cdQuestCtrl = Util.verifyNull(obj.get("cdQuest").getAsString());
                        cdPlaacCtrl = Util.verifyNull(obj.get("cdPlaac").getAsString());
                    }


                } catch (Exception e) {
                    // Rows written before the failure stay in SQLite; only the adapter is dropped.
                    adapter = null;
                    Util.treatException(e, context);
                    e.printStackTrace();
                }

            }
        } else {
            // Offline, the local tables are left untouched and only this message is shown.
            callPublishProgress("show", "Sem conex\u00e3o com a Internet, carregando conte\u00fado offline...");
        }

    }


    /**
     * passoExibirNaListView
     * pega o periodo, busca no sqlite e exibe lista na listview
     */
    public void passoExibirNaListView(String periodo){

        // Stays true unless the query returns at least one row.
        boolean semRegistro = true;

        // Reads rows for the given period from SQLite through PlanoAcao.findListViewItem; a null
        // result leaves the previous adapter in place.
        ArrayList<PlanoAcao> arr = new PlanoAcao().findListViewItem(getApplicationContext(), null, periodo);

        if (arr != null) {

            // A new adapter each time, so callers attach it with setAdapter afterwards.
            adapter = new AcspaArrayAdapter(context, R.layout.list_item_plaac);

            for (PlanoAcao pa : arr) {

                adapter.add(pa);

                if(cdPlaac==null || cdPlaac.isEmpty()) {
                    cdPlaac = pa.getCd_plaac();
                }

                semRegistro = false;
            }

        }

        // se não existir planoAcao nenhum
        if(semRegistro &&
           tvPlanoAcaoListViewError!=null &&
           Util.verifyNull(tvPlanoAcaoListViewError.getText()).isEmpty()
        ){
            // Written only when no error is already showing, so a sync error or the no-plan
            // message keeps priority over this text.
            tvPlanoAcaoListViewError.setText("Nenhum registro encontrado para este per\u00edodo.");
            tvPlanoAcaoListViewError.setVisibility(View.VISIBLE);
        }
        

    }


    /**
     * Function to get spinner periodo item from sharedpreferences
     */
    public String getFromSP(){

        // Defaults to "semana" when preferences are missing, the key is absent or reading fails;
        // the result is also stored in the periodo field.
        try{
            if(pref!=null) {
                periodo = pref.getString("periodo_spid", "semana");
            }else{
                periodo = "semana";
            }
        }catch(Exception e){
            periodo = "semana";
            // After a read failure preferences are dropped, so later getFromSP and setToSP calls
            // skip them.
            pref = null;
            Util.treatException(e, this);
        }

        return periodo;
    }

    /**
     * Function to set periodo to sharedpreferences
     */
    public void setToSP(String periodo){
        try {
            // seta o item selecionado
            if (pref != null) {
                // commit writes synchronously, so the getFromSP in the reload's onPreExecute
                // already sees the new period.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("periodo_spid", periodo);
                editor.commit();
            }
        }catch(Exception e){
            Util.treatException(e, context);
        }

    }


	//******************************************** EVENT METHODS *********************************************************

    /**
     * Listener do spinner
     */
	public class spHistoricListener implements AdapterView.OnItemSelectedListener {

        /**
         * Reacts only to a real change: the first event after binding (aux -1) and a re-selection
         * of the same position are recorded without reloading. Example: aux 1, user picks 2, so
         * periodo becomes "mes", is saved and the ActGeral task reloads; aux then becomes 2.
         * Positions outside 0 to 3 fall back to "semana".
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // se o item selecionado for diferente do aux
            if (spPlaacHistoricoPosicAux >= 0 && spPlaacHistoricoPosicAux != position) {
                switch (position) {
                    case 0:
                        periodo = "hoje";
                        break;
                    case 1:
                        periodo = "semana";
                        break;
                    case 2:
                        periodo = "mes";
                        break;
                    case 3:
                        periodo = "completo";
                        break;
                    default:
                        periodo = "semana";
                        break;
                }

                // atualiza a exibicao do periodo atual no sharedpreferences
                setToSP(periodo);

                // recarregar a lista com o intevalo de tempo escolhido
                reloadAsyncTask(true,true,false);

            }

            // Updated on every event, ignored ones included, so the next comparison uses the
            // latest position.
            spPlaacHistoricoPosicAux = position;

        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }


	/**
	 * Opens ActPlanoAcaoNovaAcao for the plan in cdPlaac; without a user nothing happens, and
	 * without a plan code a toast asks to try again later.
	 */
	public void onClickBtnNovaAcao(View v){

        if(user != null) {
            if(cdPlaac!=null && !cdPlaac.isEmpty()) {
                Intent i = new Intent(context, ActPlanoAcaoNovaAcao.class);
                i.putExtra("cdPlaac", cdPlaac);
                startActivity(i);
            }else{
                CToast.show(context,"Plano de A\u00e7\u00e3o n\u00e3o encontrado, por favor tente novamente mais tarde",Toast.LENGTH_LONG);
            }
        }

	}

}
