/*
 * Fills a table with the actions a user has for one plan code, read from the server.
 * doInBackground asks Acspa for the data, builds one TableRow per JSON element with a formatted
 * date, a shortened action name and a zoom icon, and hands each row through publishProgress.
 * onProgressUpdate then appends it to the table on the UI thread and hides the loading row. When
 * there are no rows, or the request fails, a single spanning row with a message is published
 * instead. onPreExecute empties the table first, and onPostExecute shows the table and calls the
 * fragment's stopAsyncTask.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.AnimUtils;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Acspa;
import br.com.telrenor.healthmapandroid.view.FragmentTabHostUserProfileAvaliacao;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AsyncTaskUserProfileAvaliacaoLoadAcoes extends AsyncTask<String, TableRow, Void> {
	/**
	 * Parsed reply; kept in a field so the row loop can read it, and cleared in onPostExecute.
	 */
	JsonArray arr ;
	FragmentTabHostUserProfileAvaliacao fragment;
	TableLayout tl ;
	TableRow tr;
	LayoutInflater inflater;
	ImageView ivAcspaReturn;
	TableRow trPbAcao;
	Context context;
	
	/**
	 * Views of the row being built; they are overwritten for each element.
	 */
	TextView tvDtAcspaExecPrev;
	TextView tvNmAcao;
	ImageView ivVisualizar;
	Acspa acspa;
	boolean commit;
	Button btnShowWebView;
	/**
	 * True when the reply holds no usable rows, which selects the single message row.
	 */
	boolean noRegFound = false;
	
	public AsyncTaskUserProfileAvaliacaoLoadAcoes(FragmentTabHostUserProfileAvaliacao pFrag, TableLayout pTl, LayoutInflater pInflater, TableRow pTrPbAcao, ImageView pIv, Button btn) {
		this.fragment 	      = pFrag;
		// The context is taken from the fragment, which must therefore be attached to an activity.
		this.context 	      = this.fragment.getActivity();
		this.tl  		      = pTl;
		this.ivAcspaReturn 	  = pIv;
		this.inflater 		  = pInflater;
		this.trPbAcao 		  = pTrPbAcao;
		this.btnShowWebView   = btn;
		this.acspa            = new Acspa();
	}
	
	protected void onPreExecute() {
		Log.v("AsyncTaskUserProfileAvaliacaoLoadAcoes", "onPreExecute(): <<start_running>> ");
		// Clears the per-row fields before loading and hides the return image and the web view
		// button.
		tr 			 			 = null; 
		tvDtAcspaExecPrev 	 	 = null; 
		tvNmAcao 				 = null;
		ivVisualizar			 = null; 
		arr 					 = null;
		noRegFound               = false;
		if(ivAcspaReturn != null)
			ivAcspaReturn.setVisibility(View.GONE);
		
		if(btnShowWebView != null)
			btnShowWebView.setVisibility(View.GONE);
		
		// Empties the table so the rows appended by onProgressUpdate are the only content.
		acspa.cleanTable(tl, true);
	}

	@Override
	protected Void doInBackground(String... params) {
		try { Thread.currentThread().setName("AsyncTaskUserProfileAvaliacaoLoadAcoes"); } catch (Exception e) { Util.treatException(e, context);}
		// params[0] is the user unique id and params[1] the plan code; both are required.
		String lUserUniqueId = params[0];
		String lCdPlaac      = params[1];
		String lReturn 		 = acspa.requestAcoesToServer(context, lUserUniqueId,lCdPlaac,false,"",true);
		StringBuilder lSb    = new StringBuilder();
		// lSb receives the payload text that is parsed below or checked for the "Nenhum" prefix.
		commit               = Util.extractResultFromJson(lSb, lReturn,true);
		
		// A task cancelled before this point also takes the else branch, which publishes a message
		// row.
		if(commit && !isCancelled()) {
			try {
				JsonParser parser = new JsonParser();
				JsonObject tradeElem = null;
				noRegFound       = false;
				
				// A payload that fails to parse or is not a JSON array throws here and is treated
				// as no records; an empty array gives the same result.
				try { arr = (JsonArray) parser.parse(lSb.toString());
					noRegFound = arr.size() == 0;
				} catch (Exception e) { 
					noRegFound = true;
				}
	
				if(!noRegFound) {
					// Cancellation is checked at each element, so rows published before it stay in
					// the table.
					for (JsonElement elem : arr) {
						if(isCancelled())
							break;
						else {
							tradeElem = elem.getAsJsonObject();
							
							// The expected date comes as "yyyy-MM-dd HH:mm:ss" and is shown as
							// "dd/MM/yy"; an empty value is shown unchanged.
							String dataPrev = tradeElem.get("dtAcspaExecPrev").getAsString();
							if(dataPrev != null && !dataPrev.isEmpty())
								dataPrev = Util.formatDate(dataPrev, "yyyy-MM-dd HH:mm:ss", "dd/MM/yy");
							tvDtAcspaExecPrev = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
							tvDtAcspaExecPrev.setText(dataPrev);
							
							tvNmAcao = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
							tvNmAcao.setText(Util.cutString(tradeElem.get("nmAcao").getAsString(),19, true));
							
							ivVisualizar = new ImageView(context);  
							ivVisualizar.setTag(tradeElem.get("cdAcspa").getAsString());
							ivVisualizar.setImageResource(R.drawable.ic_zoom);
							// The icon's tag is the action's cdAcspa, and its listener gets the
							// plan code plus the element's cdQtnro, cdAvals and cdPssoaWeb.
							ivVisualizar.setOnClickListener(acspa.new acspaListener(ivAcspaReturn, fragment, lCdPlaac,tradeElem.get("cdQtnro").getAsString(),tradeElem.get("cdAvals").getAsString(),tradeElem.get("cdPssoaWeb").getAsString())); 
							
							tr = (TableRow)inflater.inflate(R.drawable.table_row_layout, null);
							tr.setTag(tradeElem.get("cdAcspa").getAsString());
							tr.addView(tvDtAcspaExecPrev);
							tr.addView(tvNmAcao);
							tr.addView(ivVisualizar);
							
							// One call per element, so onProgressUpdate adds exactly one row each
							// time.
							publishProgress(tr);
						}
					}
				} else {
					noRegFound = true;
					tvDtAcspaExecPrev = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
					tvDtAcspaExecPrev.setText("Nenhum registro encontrado.");
					TableRow.LayoutParams params2 = new TableRow.LayoutParams();  
					// Span 3 lets the message cell cover the three columns of a data row.
					params2.span=3;
					tvDtAcspaExecPrev.setLayoutParams(params2);
					tr = (TableRow)inflater.inflate(R.drawable.table_row_layout, null);
					tr.addView(tvDtAcspaExecPrev);
					
					publishProgress(tr);
				}
			} catch (Exception e) {
				// An error while building rows, such as a key missing from an element, is only
				// printed; no message row follows, and rows already published remain.
				e.printStackTrace();
			}
		} else {
			noRegFound = true;
			tvDtAcspaExecPrev = (TextView) inflater.inflate(R.drawable.table_cell_textview_layout, null);
			
			// The "Nenhum" prefix separates an empty result from any other failure, which is shown
			// as service unavailable.
			if (Util.verifyNull(lSb).startsWith("Nenhum")) 
				tvDtAcspaExecPrev.setText("Nenhum registro encontrado.");
			else
				tvDtAcspaExecPrev.setText("Servi\u00e7o indispon\u00edvel.");
			
			TableRow.LayoutParams params2 = new TableRow.LayoutParams();  
			params2.span=3;
			tvDtAcspaExecPrev.setLayoutParams(params2);
			tr = (TableRow)inflater.inflate(R.drawable.table_row_layout, null);
			tr.addView(tvDtAcspaExecPrev);
			
			publishProgress(tr);
		}
		
		return null;
	}
	
	protected void onProgressUpdate(TableRow... values) {
		// The loading row disappears when the first row, data or message, arrives.
		if(trPbAcao!=null && trPbAcao.getVisibility()!=View.GONE)
			trPbAcao.setVisibility(View.GONE);
		
		if(tl != null && values != null) {
			// Only values[0] is read, matching the single row sent by each publishProgress call.
			TableRow tr = values[0];
			tl.addView(tr);
		}
		
		// Aplicar efeito na table
		AnimUtils.setLayoutAnim_slideupfrombottom(tl, context);
		
		super.onProgressUpdate(values);
	}
	
	protected void onPostExecute(Void result) {
		Log.v("AsyncTaskUserProfileAvaliacaoLoadAcoes", "onPostExecute(): <<stop_running>> ");
		Log.v("<<context>>", context.getApplicationContext().toString());
		
		// The table is made visible after all rows are added, in case it was hidden.
		if(tl!=null && tl.getVisibility()==View.GONE)
			tl.setVisibility(View.VISIBLE);
		
		if(fragment != null)
			fragment.stopAsyncTask();

		arr = null;
	}
}
