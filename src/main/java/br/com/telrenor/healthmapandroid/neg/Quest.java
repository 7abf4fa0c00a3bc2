package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;

import br.com.telrenor.healthmapandroid.dao.DAOQuest;

import java.util.ArrayList;

/**
 * Fields are public as well as having accessors. The setters only assign, so writing a field
 * directly has the same effect.
 */
public class Quest {
	// Table = quest 
	public String cd_quest;
	public String nm_quest;
	public String ds_quest_ajuda;
	public String ds_quest_formu;
	public String tp_quest;
	public String st_quest;
	
	
	// GETTERS AND SETTERS


	/**
	 * Get Cd_quest do Quest
	 * @return String
	 */
	public String getCd_quest() {
		return cd_quest;
	}

	/**
	 * Set value Cd_quest, field Quest from object
	 * @param String cd_quest
	 */
	public void setCd_quest(String cd_quest) {
		this.cd_quest = cd_quest;
	}

	/**
	 * Get Nm_quest do Quest
	 * @return String 
	 */
	public String getNm_quest() {
		return nm_quest;
	}
	
	/**
	 * Set value Nm_quest, field Quest from object
	 * @param String nm_quest
	 */
	public void setNm_quest(String nm_quest) {
		this.nm_quest = nm_quest;
	}
	
	/**
	 * Get Ds_quest_ajuda do Quest
	 * @return String
	 */
	public String getDs_quest_ajuda() {
		return ds_quest_ajuda;
	}	

	/**
	 * Set value Ds_quest_ajuda, field of the Quest
	 * @param String ds_quest_ajuda
	 */
	public void setDs_quest_ajuda(String ds_quest_ajuda) {
		this.ds_quest_ajuda = ds_quest_ajuda;
	}
	
	/**
	 * Get Ds_quest_formu of the Quest
	 * @return String
	 */
	public String getDs_quest_formu() {
		return ds_quest_formu;
	}
	
	/**
	 * Set value Ds_quest_formu, field Quest from object
	 * @param String ds_quest_formu
	 */
	public void setDs_quest_formu(String ds_quest_formu) {
		this.ds_quest_formu = ds_quest_formu;
	}

	/**
	 * Gets Question type
	 * @return String
	 */
	public String getTp_quest() {
		return tp_quest;
	}

	/**
	 * Sets Question type
	 * @param String tp_quest
	 */
	public void setTp_quest(String tp_quest) {
		this.tp_quest = tp_quest;
	}
	
	/**
	 * Gets St_quest do Quest
	 * @return String
	 */
	public String getSt_quest() {
		return st_quest;
	}
	
	/**
	 * Sets st_quest do Quest
	 * @param String st_quest
	 */
	public void setSt_quest(String st_quest) {
		this.st_quest = st_quest;
	}

	/**
	 * Resets all six fields to null so the instance can be reused.
	 */
	public void clear(){
		setCd_quest(null);
		setDs_quest_ajuda(null);
		setDs_quest_formu(null);
		setNm_quest(null);
		setSt_quest(null);
		setTp_quest(null);
		
	}
	
	// CRUD METHODS
	
	/**
	 * Add data on Quest
	 * @param context
	 * @return long
	 */
	public long add(Context context)
	{
		return new DAOQuest(context).add(this);
	}
	
	/**
	 * Delete a data in Quest
	 * @param context
	 * @param cdQuest
	 * @return boolean      
	 */
	public boolean delete(Context context, String cdQuest)
	{
		return new DAOQuest(context).delete(cdQuest);
	}
	
	/**
	 * Update data in Quest
	 * @param context
	 * @param cdQuest 
	 * @param nmQuest 
	 * @param dsQuestAjuda 
	 * @param dsQuestFormu 
	 * @param tpQuest 
	 * @param stQuest 
	 * @return boolean 
	 */
	public boolean update(Context context, String cdQuest, String nmQuest, String dsQuestAjuda, String dsQuestFormu, String tpQuest, String stQuest)
	{
		// Built only from the arguments; fields set on this instance are ignored.
		return new DAOQuest(context)
			.update(cdQuest, nmQuest, dsQuestAjuda, dsQuestFormu, tpQuest, stQuest);
	}
	
	/**
	 * Find a data in Quest
	 * @param context
	 * @param cdQuest
	 * @return Quest
	 */
	public static Quest find(Context context, String cdQuest)
	{
		// Static, so no Quest instance is needed; the result comes straight from the DAO.
		return new DAOQuest(context).find(cdQuest);
	}
	
	
	/**
	 * Refresh records in Quest
	 * @param context
	 * @param cdQuest, IN_cdQuest - "1, 2, 3"
	 * @return ArrayList<Quest>
	 */
	public ArrayList<Quest> refresh(Context context, String cdQuest, String IN_cdQuest)
	{
		// IN_cdQuest is passed as-is; this method neither splits nor checks the list.
		return new DAOQuest(context).refresh(cdQuest, IN_cdQuest);
	}
}
