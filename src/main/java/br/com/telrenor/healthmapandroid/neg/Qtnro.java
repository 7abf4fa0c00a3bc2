package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;

import br.com.telrenor.healthmapandroid.dao.DAOQtnro;

import com.google.gson.JsonArray;

import java.util.ArrayList;

/**
 * Flat record of String fields. Only add and addListQtnro use this instance; every other method
 * works from its arguments, and the static ones need no instance.
 */
public class Qtnro {
	private String cd_qtnro;
	private String cd_empsa;
	private String cd_gpqst;
	private String no_gpqst_ordem;
	private String no_qtqtr_ordem;
	private String cd_quest;
	private String st_quest;
	private String nm_quest;
	private String nm_quest_img;
	private String ds_quest_formu;
	private String tp_quest;
	private String cd_opres;
	private String nm_opres;
	private String nm_opres_img; 
	private String no_opres_ordem;
	private String vl_opres_ini_1;
	private String nm_gpqst;
	private String id_qtqtr_obgtr;
	
	
	public String getCd_qtnro() {
		return cd_qtnro;
	}
	public void setCd_qtnro(String pValue) {
		this.cd_qtnro = pValue;
	}	
	public String getCd_empsa() {
		return cd_empsa;
	}
	public void setCd_empsa(String pValue) {
		this.cd_empsa = pValue;
	}
	public String getCd_gpqst() {
		return cd_gpqst;
	}
	public void setCd_gpqst(String pValue) {
		this.cd_gpqst = pValue;
	}
	public String getNo_gpqst_ordem() {
		return no_gpqst_ordem;
	}
	public void setNo_gpqst_ordem(String pValue) {
		this.no_gpqst_ordem = pValue;
	}
	public String getNo_qtqtr_ordem() {
		return no_qtqtr_ordem;
	}
	public void setNo_qtqtr_ordem(String pValue) {
		this.no_qtqtr_ordem = pValue;
	}
	public String getCd_quest() {
		return cd_quest;
	}
	public void setCd_quest(String pValue) {
		this.cd_quest = pValue;
	}	
	public String getSt_quest() {
		return st_quest;
	}
	public void setSt_quest(String pValue) {
		this.st_quest = pValue;
	}
	public String getNm_quest() {
		return nm_quest;
	}
	public void setNm_quest(String pValue) {
		this.nm_quest = pValue;
	}
	public String getNm_quest_img() {
		return nm_quest_img;
	}
	public void setNm_quest_img(String pValue) {
		this.nm_quest_img = pValue;
	}
	public String getDs_quest_formu() {
		return ds_quest_formu;
	}
	public void setDs_quest_formu(String pValue) {
		this.ds_quest_formu = pValue;
	}
	public String getTp_quest() {
		return tp_quest;
	}
	public void setTp_quest(String pValue) {
		this.tp_quest = pValue;
	}
	public String getCd_opres() {
		return cd_opres;
	}
	public void setCd_opres(String pValue) {
		this.cd_opres = pValue;
	}
	public String getNm_opres() {
		return nm_opres;
	}
	public void setNm_opres(String nm_opres) {
		this.nm_opres = nm_opres;
	}
	public String getNm_opres_img() {
		return nm_opres_img;
	}
	public void setNm_opres_img(String nm_opres_img) {
		this.nm_opres_img = nm_opres_img;
	}
	public String getNo_opres_ordem() {
		return no_opres_ordem;
	}
	public void setNo_opres_ordem(String pValue) {
		this.no_opres_ordem = pValue;
	}
	public String getVl_opres_ini_1() {
		return vl_opres_ini_1;
	}
	public void setVl_opres_ini_1(String pValue) {
		this.vl_opres_ini_1 = pValue;
	}
	
	public String getNm_gpqst() {
		return nm_gpqst;
	}
	public void setNm_gpqst(String pValue) {
		this.nm_gpqst = pValue;
	}
	
	public String getId_qtqtr_obgtr() {
		return id_qtqtr_obgtr;
	}
	public void setId_qtqtr_obgtr(String pValue) {
		this.id_qtqtr_obgtr = pValue;
	}
	
	/**
	 * Add data on Qtnro
	 * @param context
	 * @return long
	 */
	public long add(Context context)
	{
		// Passes this object, so its current field values are what the DAO receives.
		return new DAOQtnro(context).add(this);
	}
		
	
    /**
     * Adds a list of Qtnro records
     * @param context
     * @param jArr - JsonArray Editable
     * @return long
     */
	public long addListQtnro(Context context, JsonArray jArr)
	{
		// jArr is not read here; the DAO gets it together with this instance and the context.
		return new DAOQtnro(context).addListQtnro(context, this, jArr);
	}
	
	/**
	 * Delete a data on Qtnro
	 * @param context
	 * @param cdQtnro 
	 * @return boolean
	 */
	public boolean delete(Context context, String cdQtnro)
	{
		// Acts on the cdQtnro argument, not on this object's cd_qtnro.
		return new DAOQtnro(context).delete(cdQtnro);
	}
			
	public static ArrayList<Qtnro> getQtnro(Context context, String cdEmpsa)
	{
		// Filtered by cdEmpsa; each call opens a new DAO.
		return new DAOQtnro(context).getQtnro(cdEmpsa);
	}

	/**
	 * Get answer options of a question for PlanoAcao
	 * @param context
	 * @param cdQuest 
	 * @param cdEmpsa 
	 * @return ArrayList<PlanoAcao.OpresItem> 
	 */
	public static ArrayList<PlanoAcao.OpresItem> findQtnroOpres(Context context, String cdQuest, String cdEmpsa)
	{
		return new DAOQtnro(context).findQtnroOpres(cdQuest, cdEmpsa);
	}

	/**
	 * Get question type
	 * @param context
	 * @param cdQuest 
	 * @return Qtnro
	 */
	public static Qtnro findTpQuest(Context context, String cdQuest)
	{
		return new DAOQtnro(context).findTpQuest(cdQuest);
	}

	/**
	 * Get values of an answer option
	 * @param context
	 * @param cdQuest
	 * @param cdOpres 
	 * @return ArrayList<Qtnro> 
	 */
	public static ArrayList<Qtnro> findQtnroOpresValue(Context context, String cdQuest, String cdOpres)
	{
		return new DAOQtnro(context).findQtnroOpresValue(cdQuest, cdOpres);
	}

	/**
	 * Delete informations resposta for Resposta by cdQtnro
	 * @param context
	 * @param cdQtnro
	 * @param cdUsoff
	 * @param cdQuest
	 * @param cdOpres 
	 * @return boolean
	 */
	public boolean deleteQtnroResposta(Context context, String cdQtnro, String cdUsoff, String cdQuest, String cdOpres)
	{
		// All four keys are passed unchanged; this instance's fields play no part.
		return new DAOQtnro(context).deleteQtnroResposta(cdQtnro, cdUsoff, cdQuest, cdOpres);
	}

	/**
	 * Insert informations resposta for Resposta by cdQtnro
	 * @param context
	 * @param cdQtnro
	 * @param cdQuest
	 * @param cdUsoff
	 * @param tpQuest
	 * @param pValue
	 * @param pIntervalo 
	 * @return String
	 */
	public String salvarRespostaQtnro(Context context, String cdQtnro, String cdQuest, String cdUsoff, String tpQuest, String pValue, boolean pIntervalo)
	{
		// Returns a String rather than a boolean; pIntervalo and pValue are forwarded unchanged.
		return new DAOQtnro(context).salvarRespostaQtnro(cdQtnro, cdQuest, cdUsoff, tpQuest, pValue, pIntervalo);
	}
	
	/**
	 * Get informations resposta for Resposta by cdQtnro
	 * @param context
	 * @param cdQtnro
	 * @param cdQuest
	 * @param cdUsoff
	 * @param cdOpres 
	 * @return PlanoAcao
	 */
	public static PlanoAcao findQtnroRespostas(Context context, String cdQtnro, String cdQuest, String cdUsoff, String cdOpres)
	{
		// Static, and returns a PlanoAcao rather than a Qtnro.
		return new DAOQtnro(context).findQtnroRespostas(cdQtnro, cdQuest, cdUsoff, cdOpres);
	}
	
	/**
	 * Get only list obrigatoria
	 * @param context
	 * @param cdQtnro
	 * @param cdEmpsa
	 * @param cdUsoff 
	 * @return ArrayList<Qtnro> 
	 */
	public static ArrayList<Qtnro> getQuestObgtr(Context context, String cdQtnro, String cdEmpsa, String cdUsoff)
	{
		// The three keys are forwarded in the order cdQtnro, cdEmpsa, cdUsoff, which the DAO
		// signature must match.
		return new DAOQtnro(context).getQuestObgtr(cdQtnro, cdEmpsa, cdUsoff);
	}
}
