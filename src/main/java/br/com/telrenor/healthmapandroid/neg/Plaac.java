/*
 * Keeps action-plan fields with DAO wrappers and also fills an on-screen table of plans fetched
 * from a server. getTablePlanoAcao calls requestPlanoAcaoToServer synchronously and unwraps the
 * reply with Util.extractResultFromJson. It then parses the reply as a JSON array and hands one
 * TableRow per plan to the fragment's callPublishProgress instead of adding rows itself. Clicking
 * a row's zoom icon runs plaacListener, which hides the other rows, stores the table in tl and
 * asks the fragment to show that plan's actions. plaacReturnListener reads that same tl to show
 * every row again, so it depends on a row having been clicked first.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.AnimUtils;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOPlaac;
import br.com.telrenor.healthmapandroid.view.FragmentTabHostUserProfileAvaliacao;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class Plaac {
	String cd_plaac;
	String dt_plaac_reg;
	String dt_plaac_ini;
	String dt_plaac_fim;
	String dt_plaac_fim_real;
	String st_plaac;
	
    /**
     * Table holding the plan rows; assigned in plaacListener.onClick and read by
     * plaacReturnListener.
     */
    TableLayout tl = null;
    /**
     * Return icon found in the activity layout; shown by plaacListener and hidden by
     * plaacReturnListener when clicked.
     */
    ImageView ivPlaacReturn = null;
	/**
	 * Kept so the inner listeners can call showAcaoView on the fragment that requested the table.
	 */
	FragmentTabHostUserProfileAvaliacao fragment = null;

	public String getSt_plaac() {
		return st_plaac;
	}

	public void setSt_plaac(String st_plaac) {
		this.st_plaac = st_plaac;
	}

	public String getCd_plaac() {
		return cd_plaac;
	}

	public void setCd_plaac(String cd_plaac) {
		this.cd_plaac = cd_plaac;
	}

	public String getDt_plaac_reg() {
		return dt_plaac_reg;
	}

	public void setDt_plaac_reg(String dt_plaac_reg) {
		this.dt_plaac_reg = dt_plaac_reg;
	}

	public String getDt_plaac_ini() {
		return dt_plaac_ini;
	}

	public void setDt_plaac_ini(String dt_plaac_ini) {
		this.dt_plaac_ini = dt_plaac_ini;
	}

	public String getDt_plaac_fim() {
		return dt_plaac_fim;
	}

	public void setDt_plaac_fim(String dt_plaac_fim) {
		this.dt_plaac_fim = dt_plaac_fim;
	}

	public String getDt_plaac_fim_real() {
		return dt_plaac_fim_real;
	}

	public void setDt_plaac_fim_real(String dt_plaac_fim_real) {
		this.dt_plaac_fim_real = dt_plaac_fim_real;
	}

	/**
	 * Add data on Plaac
	 * @param context
	 * @return long
	 */
	public long add(Context context)
	{
		return new DAOPlaac(context).add(this);
	}
	
	public boolean delete(Context context, String cdPlaac)
	{
		return new DAOPlaac(context).delete(cdPlaac);
	}
	
	public boolean update(Context context, String cdPlaac, String dtPlaacReg, String dtPlaacIni, String dtPlaacFim, String dtPlaacFimReal, String stPlaac)
	{
		return new DAOPlaac(context)
			.update(cdPlaac, dtPlaacReg, dtPlaacIni, dtPlaacFim, dtPlaacFimReal, stPlaac);
	}  

    /**
     * Produces no return value; every row, including error rows, reaches the screen only through
     * fragment.callPublishProgress.
     */
    public void getTablePlanoAcao(FragmentTabHostUserProfileAvaliacao fragment, Context context, String uid, LayoutInflater inflater, TableLayout tlAcao) {
    	this.fragment = fragment;
    	
    	try{
        	boolean error = false;
        	
        	TableRow.LayoutParams cellLayoutParams = null;
        	JsonObject jObj = null;
    		JsonParser parser = null;
    		JsonArray jArr = null;
    		TableRow tr = null;
        	TextView tv = null;     
        	String returnMsg = null;
    		
    		// The action table starts hidden, and the null check lets a caller pass no action
    		// table.
    		if(tlAcao != null) tlAcao.setVisibility(View.GONE);
    		
    		//cria um listener para a ImageView ivPlaacReturn
    		this.ivPlaacReturn = (ImageView) fragment.getActivity().findViewById(R.id.ivPlaacReturn);
    		// The listener keeps tlAcao so a return click can clear the action table.
    		if(this.ivPlaacReturn != null) this.ivPlaacReturn.setOnClickListener(new plaacReturnListener(tlAcao));
    		
    		//Apaga o icone que não é usado nesta tela
    		ImageView ivAcspaReturn = (ImageView) fragment.getActivity().findViewById(R.id.ivAcspaReturn);
    		if(ivAcspaReturn != null) ivAcspaReturn.setVisibility(View.GONE);

    		parser = new JsonParser();
    		StringBuilder builder = new StringBuilder();
    		
    		// May be null when the request body couldn't be built, or a localized "no connection"
    		// or "server unavailable" text.
    		String lReturn = requestPlanoAcaoToServer(context, uid);

    		// On success the payload is written into builder; on failure lReturn itself becomes
    		// the message row.
    		if(Util.extractResultFromJson(builder, lReturn, true)){
    			
        		try{
        			// The cast throws when the payload isn't a JSON array, and that case shows the
        			// single "no records" row.
        			jArr = (JsonArray) parser.parse(builder.toString());
        		}catch(Exception e){
            		error = true;
        			tv = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
        			tv.setText("Nenhum registro encontrado.");
        			cellLayoutParams = new TableRow.LayoutParams();
        			// Span 4 stretches the message cell across the four columns of a plan row:
        			// start date, end date, level and icon.
        			cellLayoutParams.span = 4;
        			tv.setLayoutParams(cellLayoutParams);
        			tr = (TableRow)inflater.inflate(R.drawable.table_row_layout, null);
        			tr.addView(tv);
        			fragment.callPublishProgress(tr);
        		}
        		
        		if(!error){

                	//1.1.1. LOOP NA LISTA DE PLAAC
        			for(JsonElement element: jArr){
        				// Each element must be an object with dtPlaacIni, dtPlaacFim, nmNvlpr and
        				// cdPlaac. A missing key throws, the outer catch ends the loop, and rows
        				// already published stay.
        				jObj = (JsonObject)element.getAsJsonObject();

        				//1.1.1.1. CELULA COM NOME DA DATA INICIAL =======================================
        				tv = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
                		tv.setText(jObj.get("dtPlaacIni").getAsString());

                		//1.1.1.x. CELULA COM NOME DA DATA FINAL =======================================
                		TextView tvDtPlaacFim = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
                		tvDtPlaacFim.setText(jObj.get("dtPlaacFim").getAsString());

                		//1.1.1.2. CELULA COM NOME DO NIVEL =======================================
                		TextView tvNmNvlpr = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
                		tvNmNvlpr.setText(jObj.get("nmNvlpr").getAsString());

                		//1.1.1.3. CELULA COM IMAGEM =======================================
                		ImageView ivVisualizar = new ImageView(context);
                		// plaacListener reads this tag to know which plan was chosen.
                		ivVisualizar.setTag(jObj.get("cdPlaac").getAsString());
                		ivVisualizar.setImageResource(R.drawable.ic_zoom);
                		ivVisualizar.setOnClickListener(new plaacListener());

                		//1.1.1.2. LINHA COM AS CELULAS =======================================
                		tr = (TableRow)inflater.inflate(R.drawable.table_row_layout, null);
                		// The row carries the same code so plaacListener can keep this row and
                		// hide the rest.
                		tr.setTag(jObj.get("cdPlaac").getAsString());
                		
                		tr.addView(tv);
                		tr.addView(tvDtPlaacFim);
                		tr.addView(tvNmNvlpr);
                		tr.addView(ivVisualizar);
                		fragment.callPublishProgress(tr);
                	}	       	        	        	
        		}
    		}else{
    			tv = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
    		
        		returnMsg = lReturn;
        		// If lReturn, after Util.verifyNull and trim, is blank, the generic error text is
        		// shown instead.
        		if(Util.verifyNull(returnMsg).trim().length() > 0)
        			tv.setText(returnMsg);
        		else
        			tv.setText("Ocorreu um erro na operação.");

    			cellLayoutParams = new TableRow.LayoutParams();
    			cellLayoutParams.span = 4;
    			tv.setLayoutParams(cellLayoutParams);
    			
        		tr = (TableRow)inflater.inflate(R.drawable.table_row_layout, null);
        		tr.addView(tv);
        		fragment.callPublishProgress(tr);
    		}        	        	        	
    	}catch(Exception e){
    		// Errors are only printed, so the caller gets no sign that the table stayed partial or
    		// empty.
    		e.printStackTrace();
    	}	
	}

    /**
     * Make synchronous call to SERVER requesting the user's action plans.
     * @return - result from server, or an error message
     */
    public String requestPlanoAcaoToServer(Context context, String uid) {

        Log.d("Initializing requestPlanoAcaoToServer", "SynchronousHttpConnection starting...");
        String data = null;
        String r = null;
        boolean commit = true;

        // The trimmed id goes into the request body under userUniqueId.
        String _uid = Util.verifyNull(uid).trim();
        
        // Without a connection no request is made and the no-connection string is returned.
        if(Util.isConnected(context)){
        	try {

            	//preparing json
        		Gson gson = new Gson();
        		JsonObject jsObj = new JsonObject();
        		jsObj.addProperty("aKEY", "YOUR_API_KEY");
        		jsObj.addProperty("userUniqueId", _uid);
        		data = gson.toJson(jsObj);

        	}catch (Exception e){
        			
        	}

            // If the JSON body couldn't be built, null is returned, not a message.
            if (data == null){
            	r = null;
            }else{
                SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
                try {
                	
                	HttpUtil httpUtil = new HttpUtil();
    				// Blocks until the server answers, posting the JSON body to the path built by
    				// HttpUtil.
    				r = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/requestPlanoAcao/"), data);

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    commit = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    commit = false;
                } catch (Exception e){
                    // Only unexpected exceptions also go to Util.treatException; all three
                    // branches clear commit.
                    e.printStackTrace();
                	Util.treatException(e, context);
                    commit = false;
                }
                
                if(commit == false){
                    // Any failed post replaces r with the server-unavailable text, which the
                    // caller then shows as its message row.
                    r = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
                }
			}
        	
        }else{
    		r = context.getString(R.string.Sem_conexao_com_internet);
        }
        
        return r;
    }
    
    /*
     * CLASS LISTENER
     */
    public class plaacListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Shown so the user can undo the filtering done below.
			if(ivPlaacReturn != null) ivPlaacReturn.setVisibility(View.VISIBLE);
			
			int cdPlaac = Util.verifyIntNull(v.getTag());
			// The icon's parent is the TableRow and that row's parent is the TableLayout, which is
			// saved for the return listener.
			tl = (TableLayout) v.getParent().getParent();
			
			for(int i=0; i<tl.getChildCount(); i++)
			{
				TableRow tr = (TableRow)tl.getChildAt(i);
				int tag = Util.verifyIntNull(tr.getTag());
				// Rows whose tag gives 0 or less stay visible, as does the clicked row; for
				// example, clicking plan 7 hides rows tagged 3 and 9.
				if(tag > 0 && tag != cdPlaac)
					tr.setVisibility(View.GONE);
			}

			AnimUtils.setLayoutAnim_slideupfrombottom(tl, v.getContext());

			//vai para AcspaView
			fragment.showAcaoView(String.valueOf(cdPlaac));
		}		
    }
    
    public class plaacReturnListener implements View.OnClickListener {
    	
    	TableLayout tlAcao;
    	
    	public plaacReturnListener(TableLayout tlAcao){
    		this.tlAcao = tlAcao;
    	}
		@Override
		public void onClick(View v) {
			
			//apaga o icone
			v.setVisibility(View.GONE);
			
			//limpa a tablela de acao
			Acspa ac = new Acspa();
			// Empties the action table through Acspa before the plan list comes back.
			ac.cleanTable(tlAcao, true);
			
			//mostra novamente a tabela de plaac
			for(int i=0;i<tl.getChildCount();i++){
    			// Every child row of tl becomes visible, undoing what plaacListener hid.
    			tl.getChildAt(i).setVisibility(View.VISIBLE);
			}				
			AnimUtils.setLayoutAnim_slideupfrombottom(tl, v.getContext());

		}
    }    
}
