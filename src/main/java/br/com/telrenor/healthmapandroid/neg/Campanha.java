/*
 * Campanha is a campaign record whose storage and status changes go through DAOCampanha, built
 * anew from the Context on each call. The status methods write STATUS_REALIZADO or
 * STATUS_CANCELADO for this campaign's codigo. verificaCampanha looks up the first available
 * campaign and, when there is one, asks the user in an AlertDialog whether to answer its
 * questionnaire. Yes opens ActDialogRealizarAcao with the questionnaire and campaign data, and No
 * marks the campaign cancelled.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.telrenor.healthmapandroid.dao.DAOCampanha;
import br.com.telrenor.healthmapandroid.view.ActDialogRealizarAcao;

import java.util.ArrayList;

public class Campanha {

	String nome;
	String descricao;
	String codigo;
	String questionario;	
	String status;
	
	/**
	 * These are the status codes that cancelarCampanha and realizarCampanha pass to
	 * setStatusCampanha.
	 */
	public static String STATUS_REALIZADO = "R";
	public static String STATUS_CANCELADO = "C";
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String value) {
		this.status = value;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String value) {
		this.codigo = value;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String value) {
		this.nome = value;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String value) {
		this.descricao = value;
	}
	public String getQuestionario() {
		return questionario;
	}
	public void setQuestionario(String value) {
		this.questionario = value;
	}
	
	public long add(Context context) {
		return new DAOCampanha(context).add(this);
	}
	
	public boolean delete(Context context, String id, String codigo) {
		return new DAOCampanha(context).delete(id, codigo);
	}
	
	public boolean cancelarCampanha(Context context) {
		return new DAOCampanha(context).setStatusCampanha(getCodigo(), STATUS_CANCELADO);
	}
	
	public boolean realizarCampanha(Context context) {
		return new DAOCampanha(context).setStatusCampanha(getCodigo(), STATUS_REALIZADO);
	}
	
	/*
	 * Static
	 */
	public static Campanha getCampanha(Context context, String codigo) {
		// The one-argument form passes false for apenasCampanhaDisponivel.
		return Campanha.getCampanha(context, codigo, false);
	}
	
	public static Campanha getCampanha(Context context, String codigo, boolean apenasCampanhaDisponivel) {
		return new DAOCampanha(context).getCampanha(codigo, apenasCampanhaDisponivel);
	}
	
	public static Campanha getPrimeiraCampanhaDisponivel(Context context) {
		return new DAOCampanha(context).getPrimeiraCampanhaDisponivel();				
	}
	
	public static ArrayList<String> getCodigosCampanhas(Context context) {
		// The codes come out in the order that DAOCampanha.getCampanhas returns, and an empty list
		// gives an empty result.
		ArrayList<String> codigos = new ArrayList<String>();
		ArrayList<Campanha> campanhas = new DAOCampanha(context).getCampanhas();
			
		for(Campanha campanha : campanhas) {
			codigos.add(campanha.getCodigo());
		}
		
		return codigos;
	}
	
	public void verificaCampanha(final Context context) {
		// The dialog works on the campaign fetched here, not on the instance this method is called
		// on. It is final so the click listeners can reach it.
		final Campanha campanha = Campanha.getPrimeiraCampanhaDisponivel(context);
		
		if (campanha != null) {
			
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(campanha.getNome())
				.setMessage(campanha.getDescricao() + " " + " Deseja responder o questionário?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){									
						// The action keys are sent as empty strings and criarAvaliacao as "S",
						// together with the questionnaire code and the campaign name and code; the
						// opened activity reads these extras.
						Intent c = new Intent(context, ActDialogRealizarAcao.class);
						c.putExtra("cdPlaac", "");
						c.putExtra("cdAcspa","");
						c.putExtra("cdQuest", "");
						c.putExtra("cdAcao", "");
						c.putExtra("cdQtnro", campanha.getQuestionario());
						c.putExtra("criarAvaliacao", "S");
						c.putExtra("nomeCampanha", campanha.getNome());
						c.putExtra("codigoCampanha", campanha.getCodigo());
						
						context.startActivity(c);
					}		
				})
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining writes STATUS_CANCELADO at once. Closing the dialog in any
						// other way calls no listener, so the status is left unchanged.
						campanha.cancelarCampanha(context);
					}
				});
			
			// The same context builds the dialog and later starts the activity from the Yes
			// listener.
			adBuilder.create().show();				
		}
	}
}
