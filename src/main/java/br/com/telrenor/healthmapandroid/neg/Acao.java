/*
 * Carries one action record as public string fields and passes persistence calls through to
 * DAOAcao, building a new DAO from the given Context on each call. It also checks whether the
 * current user holds a permission, each Permissao being mapped to one letter.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;

import br.com.telrenor.healthmapandroid.dao.DAOAcao;

public class Acao {

	public String cd_acao;
	public String cd_quest;
	public String nm_acao;
	public String tp_acao;
	public String st_acao;
	
	public enum Permissao{
		
		CRIAR_ACAO('C'),
		REPROGRAMAR('P'),
		REALIZAR('R'),
		EXCLUIR('E');
		
		private final char value;
		
		private Permissao(char value){
			this.value = value;
		}
	}
	
	public String getCd_acao() {
		return cd_acao;
	}
	public void setCd_acao(String cd_acao) {
		this.cd_acao = cd_acao;
	}
	public String getCd_quest() {
		return cd_quest;
	}
	public void setCd_quest(String cd_quest) {
		this.cd_quest = cd_quest;
	}
	public String getNm_acao() {
		return nm_acao;
	}
	public void setNm_acao(String nm_acao) {
		this.nm_acao = nm_acao;
	}
	public String getTp_acao() {
		return tp_acao;
	}
	public void setTp_acao(String tp_acao) {
		this.tp_acao = tp_acao;
	}
	public String getSt_acao() {
		return st_acao;
	}
	public void setSt_acao(String st_acao) {
		this.st_acao = st_acao;
	}
	
	
	public long add(Context context){
		return new DAOAcao(context).add(this);
	}
	
	public boolean delete(Context context, String cdAcspa){
		return new DAOAcao(context).delete(cdAcspa);
	
	}
	
	public boolean update (Context context,String cdAcao,String cdQuest,String nmAcao,String tpAcao,String stAcao){
		return new DAOAcao(context).update(cdAcao, cdQuest, nmAcao, tpAcao, stAcao);
	}
	
	/**
	 * The permission holds when the letter of verificar appears anywhere in the user's permission
	 * string from DAOAcao; with "CR", REALIZAR ('R') gives true and EXCLUIR ('E') gives false.
	 */
	public boolean verificarPermissaoUsuario(Context context, Permissao verificar){
		
		String permissoes = new DAOAcao(context).getPermissaoUsuario();
		return permissoes.contains(String.valueOf(verificar.value));
		
	}
}
