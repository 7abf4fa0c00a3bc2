/*
 * Shows PlanoAcao items as list rows, keeping its own list arr beside the base adapter's storage:
 * getCount and getItem read only arr, so add and clear must update both. getView reuses or
 * inflates a row through a ViewHolder and fills the name, description and place/date texts. It
 * then picks the status strip colour and the button's look from the integration flag, the
 * scheduling flag, st_acspa and tp_acao. Finally it attaches an onClickRealizarAcao that carries
 * the chosen executado flag and opens one of three screens with the item's codes in a Bundle.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.SplashScreenHelper;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.view.ActDialogQtnro;
import br.com.telrenor.healthmapandroid.view.ActDialogRealizarAcao;
import br.com.telrenor.healthmapandroid.view.MenuExecutarAcoes;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;

public class AcspaArrayAdapter extends ArrayAdapter<PlanoAcao> {
	private static final String TAG = "AcspaArrayAdapter";
	/**
	 * The list the adapter actually reads from; items passed to super.add also land in the base
	 * storage, but getCount and getItem never look there.
	 */
	private ArrayList<PlanoAcao> arr = new ArrayList<PlanoAcao>();
	LayoutInflater inflater;
	Context context;
	
	public AcspaArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	/**
	 * Adds a PlanoAcao to the array list and then to the adapter. 
	 * 
	 */
	@Override
	public void add(PlanoAcao object) {
		// A null object is kept out of arr yet still passed to super.add, so the base storage can
		// hold more entries than getCount reports.
		if(arr != null && object != null){
			this.arr.add(object);
		}
		super.add(object);
	}
	
	@Override
	public int getCount() {
		return arr == null ? 0 : this.arr.size();
	}
	
	@Override
	public PlanoAcao getItem(int index) {
		// The index must be below getCount(), since ArrayList.get throws IndexOutOfBoundsException
		// otherwise.
		return this.arr.get(index);
	}
	
	/**
	 * Manages the elements of a list item to be painted in the View
	 * 
	 */
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; the ViewHolder is stored with
		// setTag so reused rows skip the findViewById lookups, which means a recycled row must
		// come from this same layout.
		if (row == null) {
			row = inflater.inflate(R.layout.list_item_plaac, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nome = (TextView) row.findViewById(R.id.tvAcspaItemNome);
			viewHolder.descricao = (TextView) row.findViewById(R.id.tvAcspaItemDescricao);
			viewHolder.localDataExtenso = (TextView) row.findViewById(R.id.tvAcspaItemLocalDataExtenso);
			viewHolder.vwStatus = (View) row.findViewById(R.id.vwAcspaFarol);
			viewHolder.btnRealizar = (Button) row.findViewById(R.id.btnRealizarAcspa);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		
		PlanoAcao item = getItem(position);
		boolean executado = false;
		
		if (viewHolder.nome != null) {
			viewHolder.nome.setText(Util.verifyNull(item.getNm_acao()));
			// The check runs on the text after it is set, so an empty value hides the field with
			// GONE and frees its space; the button visibility set here is only provisional, as the
			// try block below decides it again.
			if (Util.verifyNull(viewHolder.nome.getText()).length() == 0) {
				viewHolder.nome.setVisibility(View.GONE);
			}else{
				viewHolder.nome.setVisibility(View.VISIBLE);
				viewHolder.btnRealizar.setVisibility(View.VISIBLE);
			}
		}
        
        if (viewHolder.descricao != null) {
			viewHolder.descricao.setText(Util.verifyNull(item.getDs_acspa_proc()));
			if (Util.verifyNull(viewHolder.descricao.getText()).length() == 0) {
				viewHolder.descricao.setVisibility(View.GONE);
			}else{
				viewHolder.descricao.setVisibility(View.VISIBLE);
				viewHolder.btnRealizar.setVisibility(View.VISIBLE);
			}
		}
        
        if (viewHolder.localDataExtenso != null) {
        	// The place is trimmed and gets a separator only when not empty: "Sala 1 " with date D
        	// gives "Sala 1, D", while an empty place gives just "D" with no leading comma.
        	String aux = Util.verifyNull(item.getNm_acspa_local_proc()).trim();
        	if (aux.length() > 0){
        		aux += ", ";
        	}
        	aux += Util.verifyNull(item.getAcspaDdataExtenso());
			viewHolder.localDataExtenso.setText(aux);
			
			if (Util.verifyNull(viewHolder.localDataExtenso.getText()).length() == 0) {
				viewHolder.localDataExtenso.setVisibility(View.GONE);
			}else{
				viewHolder.localDataExtenso.setVisibility(View.VISIBLE);
				viewHolder.btnRealizar.setVisibility(View.VISIBLE);
			}
		}
        
        //checa o status do acspa para pintar o botao de realizado ou interrompido
        try{
        	// The button is decided in order. Integration hides it, a scheduling item whose
        	// id_acao_perf_exec contains "R" gets gray "OPÇÕES", and st_acspa 3 gets green
        	// "OPÇÕES". The first step that matches sets doNotChangeButton, which stops the later
        	// styling blocks from restyling it.
        	boolean realizavelAtravesDeIntegracao = PlanoAcao.realizavelAtravesDeIntegracao(item);
        	boolean doNotChangeButton = false;
        	String idAcaoPerfExec = Util.verifyNull(item.getId_acao_perf_exec());
        	
        	if(realizavelAtravesDeIntegracao){
        		doNotChangeButton = true;
        		viewHolder.btnRealizar.setVisibility(View.GONE);
        	}else{
        		viewHolder.btnRealizar.setVisibility(View.VISIBLE);
        	}
        	
        	if(!doNotChangeButton && PlanoAcao.isAgendamento(item) && idAcaoPerfExec.contains("R")) {
        		doNotChangeButton = true;
        		viewHolder.btnRealizar.setBackgroundResource(R.drawable.button_gray);
        		viewHolder.btnRealizar.setTextColor(context.getResources().getColor(R.color.giscar_dark_gray));
        		viewHolder.btnRealizar.setText("OPÇÕES");
        	}
        	
        	// Calling equals on a null status throws, and the exception goes to the catch below,
        	// leaving the row partly styled.
        	if(!doNotChangeButton && item.getSt_acspa().equals(3)){
        		doNotChangeButton = true;
        		viewHolder.btnRealizar.setBackgroundResource(R.drawable.button_light_green);
    			viewHolder.btnRealizar.setTextColor(context.getResources().getColor(android.R.color.white));
    			viewHolder.btnRealizar.setText("OPÇÕES");
    			executado = true;
    			// An integration item that was hidden at the top is shown again once its status is
    			// 3.
    			if(realizavelAtravesDeIntegracao){
    				viewHolder.btnRealizar.setVisibility(View.VISIBLE);
    			}
        	}
        	
        	//Tipo G: o botao fica oculto e so a cor do status e exibida
        	if(item.getTp_acao().equals("G")){
        		// For type G the button is always hidden, whatever the earlier steps did, yet
        		// executado is still set to true, so the listener attached below follows the
        		// executed path.
        		viewHolder.btnRealizar.setVisibility(View.GONE);
        		viewHolder.btnRealizar.setText("REALIZADO");
        		executado = true;
        		switch (Util.verifyIntNull(item.getSt_acspa())) {
    			case 1: // Verde
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_green)); // verde em green
    				break;
    			case 2: // Amarelo
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_yellow)); // amarelo em yellow
    				break;			
    			case 3: // preto
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_black)); // preto em black
    				break;
    			case 4: // azul
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_blue)); // azul em blue
    				break;
    			case 5: // Vermelho
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_red)); // vermelho
    				break;
    			default:
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_gray)); // cinza em gray
    				break;
    			}
        	}else{
        		// For other types, statuses 1 and 2 give a green "REALIZADO" button and executado,
        		// either when no earlier step claimed the button or when the item is
        		// integration-realizable. Example: an integration item with status 1 is hidden at
        		// the top, passes the check here and is shown green; with status 4 it stays
        		// hidden.
        		switch (Util.verifyIntNull(item.getSt_acspa())) {
    			case 1: // Verde
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_green)); // verde em green
    				if(!doNotChangeButton || realizavelAtravesDeIntegracao){
    					viewHolder.btnRealizar.setBackgroundResource(R.drawable.button_light_green);
    					viewHolder.btnRealizar.setTextColor(context.getResources().getColor(android.R.color.white));
    					viewHolder.btnRealizar.setText("REALIZADO");
    					executado = true;
    					if(realizavelAtravesDeIntegracao){
    						viewHolder.btnRealizar.setVisibility(View.VISIBLE);
    					}
    				}
    				break;
    			case 2: // Amarelo
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_yellow)); // amarelo em yellow
    				if(!doNotChangeButton || realizavelAtravesDeIntegracao){
    					viewHolder.btnRealizar.setBackgroundResource(R.drawable.button_light_green);
    					viewHolder.btnRealizar.setTextColor(context.getResources().getColor(android.R.color.white));
    					viewHolder.btnRealizar.setText("REALIZADO");
    					executado = true;
    					if(realizavelAtravesDeIntegracao){
    						viewHolder.btnRealizar.setVisibility(View.VISIBLE);
    					}
    				}
    				break;			
    			case 3: // preto
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_black)); // preto em black
    				if(!doNotChangeButton){
    					viewHolder.btnRealizar.setBackgroundResource(R.drawable.button_gray);
    					viewHolder.btnRealizar.setTextColor(context.getResources().getColor(R.color.giscar_dark_gray));
    					viewHolder.btnRealizar.setVisibility(View.GONE);
    				}
    				break;
    			case 4: // azul
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_blue)); // azul em blue
    				if(!doNotChangeButton){
    					viewHolder.btnRealizar.setBackgroundResource(R.drawable.button_gray);
    					viewHolder.btnRealizar.setTextColor(context.getResources().getColor(R.color.giscar_dark_gray));
    					viewHolder.btnRealizar.setText("OPÇÕES");
    				}
    				break;
    			case 5: // Vermelho
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_red)); // vermelho
    				if(!doNotChangeButton){
    					viewHolder.btnRealizar.setBackgroundResource(R.drawable.button_gray);
    					viewHolder.btnRealizar.setTextColor(context.getResources().getColor(R.color.giscar_dark_gray));
    					viewHolder.btnRealizar.setText("OPÇÕES");
    				}
    				break;
    			default:
    				viewHolder.vwStatus.setBackgroundColor(context.getResources().getColor(R.color.legenda_gray)); // cinza em gray
    				if(!doNotChangeButton){
    					viewHolder.btnRealizar.setBackgroundResource(R.drawable.button_gray);
    					viewHolder.btnRealizar.setTextColor(context.getResources().getColor(R.color.giscar_dark_gray));
    					viewHolder.btnRealizar.setText("INDEFINIDO");
    				}
    				break;
    			}
        	}
        	
        	//retira o botao para os tipos N e C
        	if(item.getTp_acao().equals("N") || item.getTp_acao().equals("C")){
        		// Runs after every other styling step, so types N and C end up with no button even
        		// where a branch above made it visible again.
        		viewHolder.btnRealizar.setVisibility(View.GONE);
        	}
        } catch (Exception e) {
        	// Any failure while styling is reported through Util.treatException; the row is still
        	// returned and still gets its click listener.
        	Util.treatException(e, context);
		}
        
        // A new listener is set on each bind, so a recycled row never keeps the previous item or
        // its executado flag.
        viewHolder.btnRealizar.setOnClickListener(new onClickRealizarAcao(item, executado));
		return row;
	}
	
	//descomprimir
	public Bitmap decodeToBitmap(byte[] decodedByte) {
	    // BitmapFactory returns null when the bytes cannot be decoded as an image; a null array
	    // throws at decodedByte.length.
	    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	/**
	 * Keeps the item and the executado flag as they were when the row was bound, since the click
	 * can happen long after getView ran.
	 */
	public class onClickRealizarAcao implements View.OnClickListener{
		PlanoAcao pa;
		private boolean executado;
		
		public onClickRealizarAcao(PlanoAcao pa, boolean executado) {
			this.pa = pa;
			this.executado = executado;
		}
		
		@Override
		public void onClick(View v) {
			
			try {
				// The cast expects the button's context to be an Activity; any other context
				// throws ClassCastException, which the catch below handles.
				Activity activity = (Activity) v.getContext(); 
				
				Bundle b = new Bundle();
				// The four codes travel under fixed keys, so each target screen must read the same
				// key names.
				b.putString("cdPlaac", this.pa.getCd_plaac());
				b.putString("cdAcspa", this.pa.getCd_acspa());
				b.putString("cdQuest", this.pa.getCd_quest());
				b.putString("cdAcao", this.pa.getCd_acao());
				
				Intent i = null;
				// Executed items go through PlanoAcao.getQtnroOff. A true result shows the splash
				// with extra arguments and opens ActDialogQtnro, and a false result shows the
				// plain splash and opens ActDialogRealizarAcao. Items not executed go to
				// MenuExecutarAcoes.
				if(this.executado) {
					if(activity != null){
						boolean modoOffline = PlanoAcao.getQtnroOff(context, this.pa.getCd_acspa(),this.pa.getCd_qtnro());
						
						if(modoOffline){
							SplashScreenHelper.showSplashScreen(TAG, activity, 0, true);
							i = new Intent(v.getContext(), ActDialogQtnro.class);
						}else{
							SplashScreenHelper.showSplashScreen(TAG, activity);
							i = new Intent(v.getContext(), ActDialogRealizarAcao.class);
						}
					}
				} else {
					i = new Intent(v.getContext(), MenuExecutarAcoes.class);
				}		
				i.putExtras(b);
				v.getContext().startActivity(i);
			} catch (Exception e) {
				Util.treatException(e, (Context) v.getContext());
			}
		}
	}
	
	/**
	 * Holds one row's child views, attached to the row with setTag so getView can restyle it
	 * without looking the views up again.
	 */
	static class ViewHolder {
		TextView nome;
		TextView descricao;
		TextView localDataExtenso;
		Button   btnRealizar;
		View     vwStatus;
		
		String status;
		
		public TextView getNome() {
			return nome;
		}
		public void setNome(TextView nome) {
			this.nome = nome;
		}
		public TextView getDescricao() {
			return descricao;
		}
		public void setDescricao(TextView descricao) {
			this.descricao = descricao;
		}
		public TextView getLocalDataExtenso() {
			return localDataExtenso;
		}
		public void setLocalDataExtenso(TextView localDataExtenso) {
			this.localDataExtenso = localDataExtenso;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		
	}
	
	@Override
	public void clear() {
		if(arr != null){
			// Removes from the last index down, so no element shifts before it is removed;
			// getCount() equals arr.size() here, so a list of 3 is emptied with removals at 2, 1,
			// 0.
			for (int x = getCount()-1; x >= 0; x--) {
				this.arr.remove(x);
			}
		}
		// Observers are notified before the base storage is cleared, and super.clear() then
		// empties the entries that super.add put there.
		this.notifyDataSetChanged();
		super.clear();
	}
}
