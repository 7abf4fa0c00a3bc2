/*
 * Carries one answer record as public string fields and hands its storage work to DAORespc. Each
 * persistence method builds a new DAORespc from the given Context, makes one call on it and
 * returns that call's result unchanged. parseToJson turns the same fields into a Gson object under
 * camelCase keys, for code that needs the record as JSON.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAORespc;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Respc {
	
	public String cd_respc;
	public String cd_quest;
	public String cd_opres;
	public String vl_respc_num_ini_1;
	public String vl_respc_num_ini_2;
	public String vl_respc_num_fim_1;
	public String vl_respc_num_fim_2;
	
	public String vl_respc_texto;
	public String vl_respc_data;
	public String dt_respc_reg;

	public static final String TAG="Respc";
	
	public String getCd_respc() {
		return cd_respc;
	}

	public void setCd_respc(String cd_respc) {
		this.cd_respc = cd_respc;
	}

	public String getCd_quest() {
		return cd_quest;
	}

	public void setCd_quest(String cd_quest) {
		this.cd_quest = cd_quest;
	}

	public String getCd_opres() {
		return cd_opres;
	}

	public void setCd_opres(String cd_opres) {
		this.cd_opres = cd_opres;
	}

	public String getVl_respc_num_ini_1() {
		return vl_respc_num_ini_1;
	}

	public void setVl_respc_num_ini_1(String vl_respc_num_ini_1) {
		this.vl_respc_num_ini_1 = vl_respc_num_ini_1;
	}

	public String getVl_respc_num_ini_2() {
		return vl_respc_num_ini_2;
	}

	public void setVl_respc_num_ini_2(String vl_respc_num_ini_2) {
		this.vl_respc_num_ini_2 = vl_respc_num_ini_2;
	}

	public String getVl_respc_num_fim_1() {
		return vl_respc_num_fim_1;
	}

	public void setVl_respc_num_fim_1(String vl_respc_num_fim_1) {
		this.vl_respc_num_fim_1 = vl_respc_num_fim_1;
	}

	public String getVl_respc_num_fim_2() {
		return vl_respc_num_fim_2;
	}

	public void setVl_respc_num_fim_2(String vl_respc_num_fim_2) {
		this.vl_respc_num_fim_2 = vl_respc_num_fim_2;
	}

	public String getVl_respc_texto() {
		return vl_respc_texto;
	}

	public void setVl_respc_texto(String vl_respc_texto) {
		this.vl_respc_texto = vl_respc_texto;
	}

	public String getVl_respc_data() {
		return vl_respc_data;
	}

	public void setVl_respc_data(String vl_respc_data) {
		this.vl_respc_data = vl_respc_data;
	}

	public String getDt_respc_reg() {
		return dt_respc_reg;
	}

	public void setDt_respc_reg(String dt_respc_reg) {
		this.dt_respc_reg = dt_respc_reg;
	}

	/**
	 * Passes this whole object to the DAO, so set the fields before calling; the long comes
	 * straight from DAORespc.add.
	 */
	public long add(Context ctx){
		long retorno;
		DAORespc objDAO = new DAORespc(ctx);
		retorno = objDAO.add(this);
		return retorno;
	}
	
	/**
	 * Deletes by the cdRespc argument rather than this object's own cd_respc, so any instance can
	 * remove any record.
	 */
	public boolean delete(Context ctx,String cdRespc){
		boolean retorno;
		DAORespc objDAO = new DAORespc(ctx);
		retorno = objDAO.delete(cdRespc);
		return retorno;
	}
	
	
	/**
	 * All values come from the arguments, not from this object's fields. Eleven strings are
	 * forwarded in the same order to DAORespc.update, including both dtRespcData and DtRespcReg,
	 * so keep the two parameter lists in step.
	 */
	public boolean update(Context ctx,String cdRespc, String cdQuest, String cdOpres, String vlRespcNumIni1,
			String vlRespcNumIni2, String vlRespcNumFim1,
			String vlRespcNumFim2, String vlRespcTexto, String vlRespcData,
			String dtRespcData, String DtRespcReg) {
		
		boolean retorno;
		DAORespc objDAO = new DAORespc(ctx);
		retorno = objDAO.update(cdRespc, cdQuest, cdOpres, vlRespcNumIni1, vlRespcNumIni2, vlRespcNumFim1, vlRespcNumFim2, vlRespcTexto, vlRespcData, dtRespcData, DtRespcReg);
		
		return retorno;
	}
	
	
	public ArrayList<Respc> refresh(Context ctx, String cdRespc){

		ArrayList<Respc> retorno = new ArrayList<Respc>();
		DAORespc objDAO = new DAORespc(ctx);
		// The list built above is replaced by whatever the DAO returns, so the caller gets the
		// DAO's result as it is.
		retorno = objDAO.refresh(cdRespc);
		
		return retorno;
	}
	
	public JsonObject parseToJson(){
		
		// The JSON keys are camelCase (cdRespc, vlRespcNumIni1) while the fields use underscores,
		// so a reader of this JSON must use these key names.
		JsonObject obj = new JsonObject();
		
		try{

			obj.addProperty("cdRespc", this.getCd_respc());
			obj.addProperty("cdQuest", this.getCd_quest());
			// cdAvals has no field here and is always sent as an empty string.
			obj.addProperty("cdAvals", "");
			obj.addProperty("cdOpres", this.getCd_opres());
			
			obj.addProperty("vlRespcData", this.getVl_respc_data());
			obj.addProperty("vlRespcTexto", this.getVl_respc_texto());
			
			obj.addProperty("dtRespcReg", this.getDt_respc_reg());
			
			obj.addProperty("vlRespcNumIni1", this.getVl_respc_num_ini_1());
			obj.addProperty("vlRespcNumIni2", this.getVl_respc_num_ini_2());
			obj.addProperty("vlRespcNumFim1", this.getVl_respc_num_fim_1());
			obj.addProperty("vlRespcNumFim2", this.getVl_respc_num_fim_2() );
			
		}catch (Exception e){
			
			Util.treatException(e, TAG, "parseToJson", "");
			obj = null;
			
		}
		
		return obj;
		
	}
	
	
}
