/*
 * Holds one record of ten string fields. Each persistence method builds a new DAOOpres from the
 * given Context and hands the call to it. Only add reads this object's fields; delete, update and
 * find take their keys and values as arguments. clear resets every field, so one instance can be
 * filled and stored again.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;

import br.com.telrenor.healthmapandroid.dao.DAOOpres;

import java.util.ArrayList;

public class Opres {
	String cd_opres;
	String cd_quest;
	String nm_opres;
	String vl_opres_ini_1;
	String vl_opres_ini_2;
	String vl_opres_fim_1;
	String vl_opres_fim_2;
	String nm_quest_alert;
	String st_opres;
	String no_opres_ordem;
	
	public String getCd_opres() {
		return cd_opres;
	}

	public void setCd_opres(String cd_opres) {
		this.cd_opres = cd_opres;
	}

	public String getCd_quest() {
		return cd_quest;
	}

	public void setCd_quest(String cd_quest) {
		this.cd_quest = cd_quest;
	}

	public String getNm_opres() {
		return nm_opres;
	}

	public void setNm_opres(String nm_opres) {
		this.nm_opres = nm_opres;
	}
	
	public String getVl_opres_ini_1() {
		return vl_opres_ini_1;
	}

	public void setVl_opres_ini_1(String vl_opres_ini_1) {
		this.vl_opres_ini_1 = vl_opres_ini_1;
	}

	public String getVl_opres_ini_2() {
		return vl_opres_ini_2;
	}

	public void setVl_opres_ini_2(String vl_opres_ini_2) {
		this.vl_opres_ini_2 = vl_opres_ini_2;
	}

	public String getVl_opres_fim_1() {
		return vl_opres_fim_1;
	}

	public void setVl_opres_fim_1(String vl_opres_fim_1) {
		this.vl_opres_fim_1 = vl_opres_fim_1;
	}

	public String getVl_opres_fim_2() {
		return vl_opres_fim_2;
	}

	public void setVl_opres_fim_2(String vl_opres_fim_2) {
		this.vl_opres_fim_2 = vl_opres_fim_2;
	}

	public String getNm_quest_alert() {
		return nm_quest_alert;
	}

	public void setNm_quest_alert(String nm_quest_alert) {
		this.nm_quest_alert = nm_quest_alert;
	}

	public String getSt_opres() {
		return st_opres;
	}

	public void setSt_opres(String st_opres) {
		this.st_opres = st_opres;
	}
	
	public String getNo_opres_ordem() {
		return no_opres_ordem;
	}

	public void setNo_opres_ordem(String no_opres_ordem) {
		this.no_opres_ordem = no_opres_ordem;
	}
	
	

	/**
	 * Add data on Opres
	 * @param context
	 * @return long
	 */
	public long add(Context context)
	{
		// The DAO receives the whole object, so set the fields before calling; the long returned
		// is whatever DAOOpres.add reports.
		return new DAOOpres(context).add(this);
	}
	
	public boolean delete(Context context, String cdOpres)
	{
		// Removes by the cdOpres argument only; this instance's own cd_opres is ignored.
		return new DAOOpres(context).delete(cdOpres);
	}
	
	public boolean update(Context context, String cdOpres, String cdQuest, String nmOpres, String vlOpresIni1, String vlOpresIni2, String vlOpresFim1, String vlOpresFim2, String nmQuestAlert, String stOpres, String noOpresOrdem)
	{
		// All ten arguments are Strings passed by position, so their order must match
		// DAOOpres.update exactly; a swapped pair still compiles but writes values into the wrong
		// columns.
		return new DAOOpres(context)
			.update(cdOpres, cdQuest, nmOpres, vlOpresIni1, vlOpresIni2, vlOpresFim1, vlOpresFim2, nmQuestAlert, stOpres, noOpresOrdem);
	}

	public ArrayList<Opres> find(Context context, String cdQuest, String cdOpres)
	{
		// Both cdQuest and cdOpres are passed as given, and no instance field affects the query.
		return new DAOOpres(context).find(cdQuest, cdOpres);
	}
	
	public void clear(){
		// Each of the ten fields is set to null through its setter, returning the object to its
		// freshly constructed state before reuse.
		this.setCd_opres(null);
		this.setCd_quest(null);
		this.setNm_opres(null);
		this.setNm_quest_alert(null);
		this.setNo_opres_ordem(null);
		this.setSt_opres(null);
		this.setVl_opres_fim_1(null);
		this.setVl_opres_fim_2(null);
		this.setVl_opres_ini_1(null);
		this.setVl_opres_ini_2(null);

		
	}
}
