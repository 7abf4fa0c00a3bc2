/*
 * Holds one company record as string fields, all settable, plus thin persistence wrappers. Each
 * wrapper builds a new `DAOEmpsa` from the given `Context` and delegates one call to it. `add`
 * passes this object itself. `delete` and `update` act only on their key arguments, not on this
 * object's fields. The static `getEmpsa` and `dataAtualizacao` need no instance. No field is
 * validated here, so whatever the DAO or callers store is kept as given.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;

import br.com.telrenor.healthmapandroid.dao.DAOEmpsa;

public class Empsa {
	private String cd_empsa;
	private String nm_empsa;
	private String nm_empsa_ctsna;
	private String st_empsa;
	private String cd_qtnro;
	private String id_qtnro_dfult;
	private String id_qtnro_off;
	private String ds_termo;
	private String dt_empsa_sync;
	private String id_empsa_sync;
	private String id_empsa_tpcds;
	private String id_empsa_qtnro_downd;
	private String ds_empsa_ident_help;
	
	public String getCd_empsa() {
		return cd_empsa;
	}
	public void setCd_empsa(String pValue) {
		this.cd_empsa = pValue;
	}
	public String getNm_empsa() {
		return nm_empsa;
	}
	public void setNm_empsa(String pValue) {
		this.nm_empsa = pValue;
	}
	public String getNm_empsa_ctsna() {
		return nm_empsa_ctsna;
	}
	public void setNm_empsa_ctsna(String pValue) {
		this.nm_empsa_ctsna = pValue;
	}
	public String getSt_empsa() {
		return st_empsa;
	}
	public void setSt_empsa(String pValue) {
		this.st_empsa = pValue;
	}
	public String getCd_qtnro() {
		return cd_qtnro;
	}
	public void setCd_qtnro(String pValue) {
		this.cd_qtnro = pValue;
	}

	public String getId_qtnro_dfult() {
		return id_qtnro_dfult;
	}

	public void setId_qtnro_dfult(String pValue) {
		this.id_qtnro_dfult = pValue;
	}
	
	public String getId_qtnro_off() {
		return id_qtnro_off;
	}
	
	public void setId_qtnro_off(String pValue) {
		this.id_qtnro_off = pValue;
	}
	
	public String getDs_termo() {
		return ds_termo;
	}

	/**
	 * Setter for `ds_termo`, the counterpart of `getDs_termo`, despite the extra letter in its
	 * name.
	 */
	public void setDs_termof(String pValue) {
		this.ds_termo = pValue;
	}

	public String getDt_empsa_sync() { return dt_empsa_sync; }

	public void setDt_empsa_sync(String pValue) { dt_empsa_sync = pValue; }

	public String getId_empsa_sync() { return id_empsa_sync; }

	public void setId_empsa_sync(String pValue) { id_empsa_sync = pValue; }

	public String getId_empsa_tpcds() { return id_empsa_tpcds; }

	public void setId_empsa_tpcds(String pValue) { id_empsa_tpcds = pValue; }

	public String getId_empsa_qtnro_downd() { return id_empsa_qtnro_downd; }

	public void setId_empsa_qtnro_downd(String pValue) { id_empsa_qtnro_downd = pValue; }

	public String getDs_empsa_ident_help() { return ds_empsa_ident_help; }

	public void setDs_empsa_ident_help(String pValue) { ds_empsa_ident_help = pValue; }

	public long add(Context context) {
		DAOEmpsa daoEmpsa = new DAOEmpsa(context);
		// Returns the DAO's result unchanged, so the caller decides what counts as a successful
		// insert.
		return daoEmpsa.add(this);
	}

	/**
	 * Deletes by the `cdEmpsa` argument; this object's own `cd_empsa` is not used.
	 */
	public boolean delete(Context context, String cdEmpsa) {
		DAOEmpsa daoEmpsa = new DAOEmpsa(context);
		return daoEmpsa.delete(cdEmpsa);
	}
	
	/**
	 * Only the three given values reach the DAO; this object's fields, including ones with the
	 * same names, are ignored.
	 */
	public boolean update(Context context, String cd_empsa, String st_empsa, String id_empsa_qtnro_downd) {
		DAOEmpsa daoEmpsa = new DAOEmpsa(context);
		return daoEmpsa.update(cd_empsa, st_empsa, id_empsa_qtnro_downd);
	}
	
	/**
	 * Lookup by counter-password and company code, returning whatever the DAO yields, with no
	 * caching between calls.
	 */
	public static Empsa getEmpsa(Context context, String nmContraSenha, String cdEmpsa) {
		DAOEmpsa daoEmpsa = new DAOEmpsa(context);
		Empsa lEmpsa = daoEmpsa.getEmpsa(nmContraSenha, cdEmpsa);		
		return lEmpsa;
	}

	public static String dataAtualizacao(Context context) {
		DAOEmpsa daoEmpsa = new DAOEmpsa(context);
		return daoEmpsa.dataAtualizacao();
	}

}
