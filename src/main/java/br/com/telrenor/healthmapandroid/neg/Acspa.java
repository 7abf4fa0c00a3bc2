/*
 * Models one scheduled action record, hands local storage to DAOAcspa and drives the action table
 * of the user-profile evaluation screen. getTableAcoes keeps the screen's views in fields and
 * starts a background task for the table; stopAsyncTask cancels that same task, so it only has an
 * effect after getTableAcoes. The two inner listeners switch the table between showing every
 * action row and showing only the clicked one. Five request methods share one pattern: build a
 * JSON body with Gson, post it to a REST path built by HttpUtil, and return either the server text
 * or a localized error message.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import br.com.telrenor.healthmapandroid.automacao.AnimUtils;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOAcspa;
import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskUserProfileAvaliacaoLoadAcoes;
import br.com.telrenor.healthmapandroid.view.FragmentTabHostUserProfileAvaliacao;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

public class Acspa {

	public static final String TAG = "Acspa";
	
	/**
	 * Legend codes, numbered 1 to 5 in this order; nothing in this class reads them.
	 */
	public static final int LEGENDA_REALIZADO_DENTRO_ESPERADO = 1;
	public static final int LEGENDA_REALIZADO_FORA_ESPERADO   = 2;
	public static final int LEGENDA_NAO_REALIZADO             = 3;
	public static final int LEGENDA_A_REALIZAR                = 4;
	public static final int LEGENDA_ATRASADO                  = 5;
	
	/**
	 * Period names of the kind that refresh and requestAcoesToServer take as their periodo
	 * argument.
	 */
	public static final String PERIODO_HOJE                   = "hoje";
	public static final String PERIODO_MES                    = "mes";
	public static final String PERIODO_SEMANA                 = "semana";
	public static final String PERIODO_COMPLETO               = "completo";
    public static final String PERIODO_SPID = "periodo_spid";
	
	/**
	 * Columns of the record, all kept as strings, including the planned and actual execution
	 * dates.
	 */
	String cd_acspa;  
	String cd_plaac;  
	String cd_acao;   
	String cd_respc;  
	String st_acspa;  
	String nm_acspa_resp_proc;
	String nm_acspa_local_proc; 
	String ds_acspa_proc; 
	String ds_acspa_proc_resul;
	String dt_acspa_exec_prev;
	String dt_acspa_exec_real;
	
	 /**
	  * dataExtenso and nm_acao have getters and setters but are not among the values that update
	  * sends to DAOAcspa.
	  */
	 String dataExtenso;
	 String nm_acao;
	 
	 /**
	  * Screen views stored by getTableAcoes; they stay null until it runs.
	  */
	 ImageView ivAcspaReturn = null;
	 FragmentTabHostUserProfileAvaliacao fragment;
	 TableRow trPbAcao;
	 Button btnShowWebView;

	public String getNm_acao() {
		return nm_acao;
	}

	public void setNm_acao(String nm_acao) {
		this.nm_acao = nm_acao;
	}

	public String getDt_acspa_exec_prev() {
		return dt_acspa_exec_prev;
	}

	public void setDt_acspa_exec_prev(String dt_acspa_exec_prev) {
		this.dt_acspa_exec_prev = dt_acspa_exec_prev;
	}

	public String getDt_acspa_exec_real() {
		return dt_acspa_exec_real;
	}

	public void setDt_acspa_exec_real(String dt_acspa_exec_real) {
		this.dt_acspa_exec_real = dt_acspa_exec_real;
	}

	public String getDataExtenso() {
		return dataExtenso;
	}

	public void setDataExtenso(String dataExtenso) {
		this.dataExtenso = dataExtenso;
	}

	public String getCd_acspa() {
		return cd_acspa;
	}

	public void setCd_acspa(String cd_acspa) {
		this.cd_acspa = cd_acspa;
	}

	public String getCd_plaac() {
		return cd_plaac;
	}

	public void setCd_plaac(String cd_plaac) {
		this.cd_plaac = cd_plaac;
	}

	public String getCd_acao() {
		return cd_acao;
	}

	public void setCd_acao(String cd_acao) {
		this.cd_acao = cd_acao;
	}

	public String getCd_respc() {
		return cd_respc;
	}

	public void setCd_respc(String cd_respc) {
		this.cd_respc = cd_respc;
	}

	public String getSt_acspa() {
		return st_acspa;
	}

	public void setSt_acspa(String st_acspa) {
		this.st_acspa = st_acspa;
	}

	public String getNm_acspa_resp_proc() {
		return nm_acspa_resp_proc;
	}

	public void setNm_acspa_resp_proc(String nm_acspa_resp_proc) {
		this.nm_acspa_resp_proc = nm_acspa_resp_proc;
	}

	public String getNm_acspa_local_proc() {
		return nm_acspa_local_proc;
	}

	public void setNm_acspa_local_proc(String nm_acspa_local_proc) {
		this.nm_acspa_local_proc = nm_acspa_local_proc;
	}

	public String getDs_acspa_proc() {
		return ds_acspa_proc;
	}

	public void setDs_acspa_proc(String ds_acspa_proc) {
		this.ds_acspa_proc = ds_acspa_proc;
	}

	public String getDs_acspa_proc_resul() {
		return ds_acspa_proc_resul;
	}

	public void setDs_acspa_proc_resul(String ds_acspa_proc_resul) {
		this.ds_acspa_proc_resul = ds_acspa_proc_resul;
	}
	
	/**
	 * add, delete, update and refresh each build a new DAOAcspa from the Context and return its
	 * result unchanged; update takes every value as an argument instead of reading this object's
	 * fields.
	 */
	public long add(Context context){
		return new DAOAcspa(context).add(this);
	}
	
	public boolean delete(Context context, String cdAcspa){
		return new DAOAcspa(context).delete(cdAcspa);
	
	}
	
	public boolean update(Context context,String cdAcspa,String cdPlaac, String cdAcao,String cdRespc,String stAcspa, 
			String nmAcspaRespProc, String nmAcspaLocalProc, String dsAcspaProc, String dsAcspaProcResul){
		return new DAOAcspa(context).update(cdAcspa, cdPlaac, cdAcao, cdRespc, stAcspa, nmAcspaRespProc, nmAcspaLocalProc, dsAcspaProc, dsAcspaProcResul);
	}
	
	public ArrayList<Acspa> refresh(Context context, String cdPlaac, String periodo){
		return new DAOAcspa(context).refresh(cdPlaac, periodo);
	}
	
	/**
	 * Task started by getTableAcoes; each call replaces it, so stopAsyncTask only reaches the most
	 * recent one.
	 */
	AsyncTaskUserProfileAvaliacaoLoadAcoes at = null;
	
    public void getTableAcoes(FragmentTabHostUserProfileAvaliacao fragment, TableLayout tl,
            String uid, String cdPlaac, LayoutInflater inflater, TableRow trPbAcao,
            ImageView ivAcspaReturn, Button btnShowWebView) {
        this.fragment = fragment;
        this.trPbAcao = trPbAcao;
        this.ivAcspaReturn = ivAcspaReturn;
        this.btnShowWebView = btnShowWebView;

        // uid and cdPlaac reach the task as execute parameters, while the views and the inflater
        // go to its constructor.
        at = new AsyncTaskUserProfileAvaliacaoLoadAcoes(
                fragment, tl, inflater, trPbAcao, ivAcspaReturn, this.btnShowWebView);
        at.execute(uid, cdPlaac);

	}	
	
	/**
	 * Does nothing before getTableAcoes has run; otherwise it cancels the task with interruption
	 * unless it has already finished, and any exception from that is ignored.
	 */
	public void stopAsyncTask(){
		if (at != null){
			try {
                if (at != null && at.getStatus() != AsyncTask.Status.FINISHED) {
                    at.cancel(true);
				}
			}
			catch (Exception e){
			}
		}
	}
	
	/**
	 * Inner non-static class, so it is created through an Acspa instance, as in acspa.new
	 * aspacReturnListener(tl, button).
	 */
	public class aspacReturnListener implements View.OnClickListener {
		
		TableLayout tl;
		Button btShowOpenWebView;
		
		public aspacReturnListener(TableLayout tl, Button btShowOpenWebView){
			this.tl = tl;
			this.btShowOpenWebView = btShowOpenWebView;
		}
		
		@Override
		public void onClick(View v) {
			// Restores the full list: the clicked view is hidden, each row tagged PB_ROW is hidden
			// and every other row is shown, then the table slides in and the web view button is
			// hidden. Every child of tl must be a TableRow or the cast fails.
			v.setVisibility(View.GONE);
        	for (int i = 0; i < tl.getChildCount(); i++){
        		TableRow tr = (TableRow)tl.getChildAt(i);
        		
        		if (Util.verifyNull(tr.getTag()).equals("PB_ROW"))
        			tr.setVisibility(View.GONE);
        		else
        			tr.setVisibility(View.VISIBLE);
			}
        	AnimUtils.setLayoutAnim_slideupfrombottom(tl,v.getContext());
        	
        	btShowOpenWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * Inner listener for one action's view; the view's tag must hold that action's code, and the
	 * constructor values are forwarded to the fragment on click.
	 */
	public class acspaListener implements View.OnClickListener {
		
        ImageView ivAcspaReturn = null;
		FragmentTabHostUserProfileAvaliacao fragment = null;
		String cdPlaac = null;
		String cdQtnro = null;
		String cdAvals = null;
		String cdPssoaWeb = null;
		
        public acspaListener(ImageView ivAcspaReturn,
                FragmentTabHostUserProfileAvaliacao fragment, String cdPlaac, String cdQtnro, String cdAvals,
                String cdPssoaWeb) {
            this.ivAcspaReturn = ivAcspaReturn;
            this.fragment = fragment;
            this.cdPlaac = cdPlaac;
            this.cdQtnro = cdQtnro;
            this.cdAvals = cdAvals;
            this.cdPssoaWeb = cdPssoaWeb;
		}
		
		@Override
		public void onClick(View v) {
			if (ivAcspaReturn != null)
				ivAcspaReturn.setVisibility(View.VISIBLE);
        	
        	// The clicked view's tag is the selected action code, read as an int through
        	// Util.verifyIntNull.
        	int cdAcspa = Util.verifyIntNull(v.getTag()); 
        	
        	// Assumes the clicked view sits directly inside a TableRow that sits inside the
        	// TableLayout; any other nesting breaks this cast.
        	TableLayout tl =  (TableLayout) v.getParent().getParent();
        	
        	// hide every other action row, keeping only the clicked one
        	for (int i = 0; i < tl.getChildCount(); i++){
        		TableRow tr = (TableRow)tl.getChildAt(i);
        		
        		int tag = Util.verifyIntNull(tr.getTag());

        		// Only rows with a positive tag count as action rows, and those are hidden unless
        		// they match the clicked code. With rows tagged 12, 15 and 0 and a click on 15,
        		// only row 12 is hidden, while 15 and the 0-tagged row stay visible.
        		if (tag > 0 && tag != cdAcspa)
    				tr.setVisibility(View.GONE);
			}//for
        	
        	
        	// The codes go to the fragment as strings through Util.verifyNull, while cdPssoaWeb is
        	// passed as it is.
        	if (fragment != null)
                fragment.showOpenWebViewButton(Util.verifyNull(cdPlaac),
                        Util.verifyNull(cdAcspa), Util.verifyNull(cdQtnro),
                        Util.verifyNull(cdAvals), cdPssoaWeb);
        	
        	
		}
	}
	
	/**
	 * Asks the server for the actions of plan cdPlaac for user uid. Returns the server text, a
	 * no-connection message when offline, a server-unavailable message when the post failed and
	 * gave no text, or null when the JSON body could not be built.
	 */
	public String requestAcoesToServer(Context context, String uid, String cdPlaac,
			boolean consultarTodos,
			String periodo,
			boolean onlyAcoes) {
		
		Log.d("Initializing requestAcoesToServer", "SynchronousHttpConnection starting...");
		
		boolean commit = false;
		
		String response = null;
		
		// uid is passed through Util.verifyNull and trimmed before it is sent.
		uid = Util.verifyNull(uid).trim();
		
		if (Util.isConnected(context)){
		
			String data = null;
			
			try
			{
			
				Gson gson = new Gson();
				
				JsonObject jsObj = new JsonObject();
				jsObj.addProperty("aKEY","YOUR_API_KEY");

				jsObj.addProperty("userUniqueId",uid);
				jsObj.addProperty("cdPlaac",cdPlaac);
				jsObj.addProperty("consultarTodos",consultarTodos);
				// onlyAcoes goes as the string "true" or an empty string, while consultarTodos
				// goes as a JSON boolean.
				jsObj.addProperty("onlyAcoes",(onlyAcoes?"true":""));
				jsObj.addProperty("periodo", periodo);
				
				data = gson.toJson(jsObj);
			}
			catch (Exception e){}
			// A null body ends the call at once with a null result; otherwise commit starts true,
			// and any failure during the post sets it back to false.
			if (data == null) 
				return response;
			else commit = true;
			
			//send to the server
			
			SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
			
			
			try {
				 
				try {
					
					HttpUtil web       = new HttpUtil();	
					String urlRecover   = "";
					
					// The full URL comes from HttpUtil.buildUrl with the context and this REST
					// path.
					urlRecover = web.buildUrl(context, "/rest/syncronize/requestAcoesAcspa/");
					response = httpConnection.post(urlRecover, data);
					
				} catch (IllegalStateException e) {
					
					e.printStackTrace();
					commit = false;
				} catch (IOException e) {
					
					e.printStackTrace();
					commit = false;
				} catch (Exception e){
					e.printStackTrace();
					Util.treatException(e, context);
					commit = false;
				}
			
			}catch (Throwable th){
				throw th;
				
			}
			
			// The fallback message replaces the response only when a failure happened and no text
			// came back; a post that succeeds with empty or null text returns that value as it is.
			if (commit == false && Util.verifyNull(response).isEmpty()){
				response = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
			}
			
		}else 
		    {
			response = context.getString(R.string.Sem_conexao_com_internet);
		}		
		
		return response;
		
	}//requestAcoesToServer

    /**
     * Sends the date of the last notification for uid, under the JSON keys uid and data, to the
     * setDataLastNotification path; connection checks, error handling and return values follow
     * requestAcoesToServer.
     */
    public String setLastNotify(Context context, String uid, String date) {

        Log.d("Initializing requestAcoesToServer",
                "SynchronousHttpConnection starting...");

        boolean commit = false;

        String response = null;

        uid = Util.verifyNull(uid).trim();

        if (Util.isConnected(context)) {

            String data = null;

            try {

                Gson gson = new Gson();

                JsonObject jsObj = new JsonObject();

                jsObj.addProperty("uid", uid);
                jsObj.addProperty("data", date);

                data = gson.toJson(jsObj);
            } catch (Exception e) {
            }
            // As in requestAcoesToServer, a body that failed to build returns null rather than an
            // error message.
            if (data == null)
                return response;
            else
                commit = true;

            // send to the server

            SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

            try {

                try {

                    HttpUtil web = new HttpUtil();
                    String urlRecover = "";

                    urlRecover = web.buildUrl(context,
                            "/rest/syncronize/setDataLastNotification/");
                    response = httpConnection.post(urlRecover, data);

                } catch (IllegalStateException e) {

                    e.printStackTrace();
                    commit = false;
                } catch (IOException e) {

                    e.printStackTrace();
                    commit = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.treatException(e, context);
                    commit = false;
                }

            } catch (Throwable th) {
                throw th;

            }

            if (commit == false && Util.verifyNull(response).isEmpty()) {
                response = context
                        .getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
            }

        } else {
            response = context.getString(R.string.Sem_conexao_com_internet);
        }

        return response;

    }// setLastNotify
	
    /**
     * Requests specialists for uid with a body holding only userUniqueId; results and errors are
     * handled as in requestAcoesToServer.
     */
    public String getEspecialistas(Context context, String uid) {

        Log.d("Initializing requestAcoesToServer",
                "SynchronousHttpConnection starting...");

        boolean commit = false;

        String response = null;

        uid = Util.verifyNull(uid).trim();

        if (Util.isConnected(context)) {

            String data = null;

            try {

                Gson gson = new Gson();

                JsonObject jsObj = new JsonObject();

                jsObj.addProperty("userUniqueId", uid);

                data = gson.toJson(jsObj);
            } catch (Exception e) {
            }
            if (data == null)
                return response;
            else
                commit = true;

            // send to the server

            SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

            try {

                try {

                    HttpUtil web = new HttpUtil();
                    String urlRecover = "";

                    urlRecover = web.buildUrl(context,
                            "/rest/syncronize/getEspecialistas/");
                    response = httpConnection.post(urlRecover, data);

                } catch (IllegalStateException e) {

                    e.printStackTrace();
                    commit = false;
                } catch (IOException e) {

                    e.printStackTrace();
                    commit = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.treatException(e, context);
                    commit = false;
                }

            } catch (Throwable th) {
                throw th;

            }

            if (commit == false && Util.verifyNull(response).isEmpty()) {
                response = context
                        .getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
            }

        } else {
            response = context.getString(R.string.Sem_conexao_com_internet);
        }

        return response;

    }// getEspecialistas
    
    /**
     * Asks the server to delete the action CD_ACSPA through the excluirAcao path; no uid is sent,
     * the value is not trimmed, and the result follows the same rules as requestAcoesToServer.
     */
    public String deletarACSPA(Context context, String CD_ACSPA) {

        Log.d("Initializing deletarACSPA",
                "SynchronousHttpConnection starting...");

        boolean commit = false;

        String response = null;

        if (Util.isConnected(context)) {

            String data = null;

            try {

                Gson gson = new Gson();

                JsonObject jsObj = new JsonObject();

                // The code is sent under the key CD_ASCPA exactly as written, which must match the
                // name the server reads.
                jsObj.addProperty("CD_ASCPA", CD_ACSPA);

                data = gson.toJson(jsObj);
            } catch (Exception e) {
            }
            if (data == null)
                return response;
            else
                commit = true;

            // send to the server

            SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

            try {

                try {

                    HttpUtil web = new HttpUtil();
                    String urlRecover = "";

                    urlRecover = web.buildUrl(context,
                            "/rest/syncronize/excluirAcao/");
                    response = httpConnection.post(urlRecover, data);

                } catch (IllegalStateException e) {

                    e.printStackTrace();
                    commit = false;
                } catch (IOException e) {

                    e.printStackTrace();
                    commit = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.treatException(e, context);
                    commit = false;
                }

            } catch (Throwable th) {
                throw th;

            }

            if (commit == false && Util.verifyNull(response).isEmpty()) {
                response = context
                        .getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
            }

        } else {
            response = context.getString(R.string.Sem_conexao_com_internet);
        }

        return response;

    }// deletarACSPA
    
    /**
     * Posts CD_PLAAC, CD_ACAO and CD_ACSPA, untrimmed, as cdPlaac, cdAcao and cdAcspa to the
     * reprogramar path; the result follows the same rules as requestAcoesToServer.
     */
    public String deleteReprogramar(Context context, String CD_ACSPA, String CD_PLAAC, String CD_ACAO) {

        Log.d("Initializing deletarACSPA",
                "SynchronousHttpConnection starting...");

        boolean commit = false;

        String response = null;

        if (Util.isConnected(context)) {

            String data = null;

            try {

                Gson gson = new Gson();

                JsonObject jsObj = new JsonObject();

                jsObj.addProperty("cdPlaac", CD_PLAAC);
                jsObj.addProperty("cdAcao", CD_ACAO);
                jsObj.addProperty("cdAcspa", CD_ACSPA);

                data = gson.toJson(jsObj);
            } catch (Exception e) {
            }
            if (data == null)
                return response;
            else
                commit = true;

            // send to the server

            SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

            try {

                try {

                    HttpUtil web = new HttpUtil();
                    String urlRecover = "";

                    urlRecover = web.buildUrl(context,
                            "/rest/syncronize/reprogramar/");
                    response = httpConnection.post(urlRecover, data);

                } catch (IllegalStateException e) {

                    e.printStackTrace();
                    commit = false;
                } catch (IOException e) {

                    e.printStackTrace();
                    commit = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.treatException(e, context);
                    commit = false;
                }

            } catch (Throwable th) {
                throw th;

            }

            if (commit == false && Util.verifyNull(response).isEmpty()) {
                response = context
                        .getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
            }

        } else {
            response = context.getString(R.string.Sem_conexao_com_internet);
        }

        return response;

    }// deleteReprogramar
    
	/**
	 * Clears the action rows of tl, removing them when removeTr is true and only hiding them
	 * otherwise; a null table is ignored.
	 */
	public void cleanTable(TableLayout tl, boolean removeTr){
		
		if (tl == null)
			return ;
		
        try {
            // getChildCount is read again on every pass because removals shrink the table.
            for (int i = 0; i < tl.getChildCount(); i++) {

                TableRow tr = (TableRow) tl.getChildAt(i);

                // rows tagged "0" are kept
                if (tr != null
                        && !Util.verifyNull(tr.getTag()).equals("0"))
                {

                    // After a removal the next row shifts into index i, so i is stepped back; with
                    // rows tagged 5 and 7, removing 5 at index 0 moves 7 to index 0, and without
                    // the step back it would be skipped.
                    if (removeTr) {
                        tl.removeView(tr);
                        i--;
                    }
                    else
                        tr.setVisibility(View.GONE);
				}
            }// for
        } catch (Exception e) {
			// Any failure, such as a child that is not a TableRow, is reported through
			// Util.treatException and stops the loop, leaving later rows as they were.
			Util.treatException(e, "Acpsa", "cleanTable", "");
			e.printStackTrace();
		}
    }// cleanTable
	
}
