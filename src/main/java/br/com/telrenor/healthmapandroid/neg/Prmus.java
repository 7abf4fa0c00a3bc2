/*
 * Holds one key/value record of three strings, with add, update and delete passed to a new
 * DAOPrmus per call. getPrmus and listPrmus read stored records, the list as a String-to-Boolean
 * map. The PERMISSAO enum ties each profile permission constant to a dotted key string.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;

import br.com.telrenor.healthmapandroid.dao.DAOPrmus;

import java.util.HashMap;

public class Prmus {
	
	String cdPrmus;	
	String dsKey;
	String dsValue;
	
	/**
	 * Nulls all three fields so the instance can hold another record.
	 */
	public void clear(){
		cdPrmus	= null;
		dsKey	= null;
		dsValue = null;
	}
	
	public String getCdPrmus() {
		return cdPrmus;
	}

	public void setCdPrmus(String cdPrmus) {
		this.cdPrmus = cdPrmus;
	}

	public String getDsKey() {
		return dsKey;
	}

	public void setDsKey(String dsKey) {
		this.dsKey = dsKey;
	}

	public String getDsValue() {
		return dsValue;
	}

	public void setDsValue(String dsValue) {
		this.dsValue = dsValue;
	}

	//METHODS ACTIONS
    /**
     * @return long
     */
	public long add(Context context)
	{
		return new DAOPrmus(context).add(this);
	}
     
	public long update(Context context)
	{
		// Like add, update sends this whole object, while delete takes the key as an argument.
		return new DAOPrmus(context).update(this);
	}	
     
	public boolean delete(Context context, String cdPrmus)
	{
		return new DAOPrmus(context).delete(cdPrmus);
	}
     
	 /**
	 * @return Prmus
	 */
 	public static Prmus getPrmus(Context context)
	{
		// Static, so no instance is needed to load the record.
		return new DAOPrmus(context).getPrmus();
	}

 	/**
 	 * Gets all records from Prmus
 	 * @return HashMap<String, Boolean> 
 	 */
 	public HashMap<String, Boolean> listPrmus(Context context)
	{
		return new DAOPrmus(context).getAllPrmus();
	}
 	
 	
	//PERMISSAO DO USUARIO
	public enum PERMISSAO
	{
		/**
		 * Each constant maps to a "perfil."-prefixed key.
		 */
		PERFIL_DATA_NASCIMENTO("perfil.dt_pssoa_nasci"),
		PERFIL_ID_SEXO("perfil.id_pssoa_sexo"),
		PERFIL_NOME("perfil.nm_pssoa"),
		PERFIL_EMAIL("perfil.nm_pssoa_email"),
		PERFIL_LOGIN("perfil.nm_pssoa_login"),
		PERFIL_SENHA("perfil.nm_pssoa_senha"),
		PERFIL_CPF("perfil.no_pssoa_cpf"),
		PERFIL_TEL_CEL("perfil.no_pssoa_tel_cel"),
		PERFIL_TEL_COM("perfil.no_pssoa_tel_com"),
		PERFIL_TEL_RES("perfil.no_pssoa_tel_res");
		
		String permissao;
		
		private PERMISSAO(String permissao){
			this.permissao = permissao;
		}
		
		@Override
		public String toString(){
			// Returns the stored key rather than the constant name: PERFIL_NOME prints as
			// "perfil.nm_pssoa".
			return this.permissao;
		}
	}	

}
