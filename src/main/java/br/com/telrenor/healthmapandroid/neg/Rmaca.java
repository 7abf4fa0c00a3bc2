/*
 * Links an answer code to another code and uses DAORmaca to add, delete and look up those links.
 * find returns PlanoAcao records for a pair of codes, and findCdOpres builds on find to return
 * only their cd_opres values.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;

import br.com.telrenor.healthmapandroid.dao.DAORmaca;

import java.util.ArrayList;

public class Rmaca {
	String cd_respc;
	String cd_acspa;
	
	public String getCd_respc() {
		return cd_respc;
	}
	public void setCd_respc(String cd_respc) {
		this.cd_respc = cd_respc;
	}
	public String getCd_acspa() {
		return cd_acspa;
	}
	public void setCd_acspa(String cd_acspa) {
		this.cd_acspa = cd_acspa;
	}
	
	
	public long add(Context ctx){
		
		DAORmaca objDAO = new DAORmaca(ctx);
		return objDAO.add(this);
		
	}
	
	public boolean delete(Context ctx, String cdAcspa, String cdRespc){
		
		DAORmaca objDAO = new DAORmaca(ctx);
		return objDAO.delete(cdAcspa,cdRespc);
		
	}
		
	
	public ArrayList<PlanoAcao> find(Context ctx, String cdAcspa, String cdRespc){

		DAORmaca objDAO = new DAORmaca(ctx);
		return objDAO.find(cdAcspa, cdRespc);
				
	}
	
	
	/**
	 * Returns null when find returns null, and an empty list when find returns an empty one.
	 * Otherwise it returns one cd_opres per PlanoAcao, in the order find gave them, duplicates
	 * included.
	 */
	public ArrayList<String> findCdOpres(Context ctx, String cdAcspa, String cdRespc){

		ArrayList<PlanoAcao> arrPlanoAcao = find(ctx,cdAcspa,cdRespc);
		ArrayList<String> arrOpresCd = null;
		if (arrPlanoAcao != null){
			arrOpresCd = new ArrayList<String>();
			for (PlanoAcao paTmp: arrPlanoAcao){
				arrOpresCd.add(paTmp.getCd_opres());
			}	
		}
		
		return arrOpresCd;
		
	}	
	
	
}
