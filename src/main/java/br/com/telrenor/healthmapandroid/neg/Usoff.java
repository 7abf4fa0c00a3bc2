/*
 * Usoff holds one client record as strings and passes each local storage call to a new DAOUsoff
 * built from the given Context. Two methods also exchange data with a server.
 * doValidarUsoffRespostas reads the rows that refresh returns for "S" and posts their code, CPF
 * and name. It then builds new Usoff objects from the reply, each carrying the server's
 * existeCpfWeb value. doUploadUsoffRespostas posts the UsoffItem rows that refreshSync returns,
 * then writes each returned status back into local storage through update.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOUsoff;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every field is a String, whatever it holds, and the getters and setters neither check nor
 * convert values. Each DAO-backed method builds a new DAOUsoff, so no connection or cache is kept
 * between calls.
 */
public class Usoff {
	/**
	 * Key of the record: update passes it as its first argument, and the upload reply uses it to
	 * choose which local row gets the status.
	 */
	private String cd_usoff;
	private String nm_usoff;
	private String no_usoff_cpf;
	private String dt_usoff_nasci;
	private String no_usoff_tel_res;
	private String no_usoff_tel_cel;
	private String no_usoff_tel_com;
	private String nm_usoff_email;
	private String id_usoff_sexo;
	private String id_usoff_cad;
	/**
	 * Read by add, which receives the whole object, but update does not pass it.
	 */
	private String cd_usoff_empsa;
	/**
	 * Set from the server's "status" in doUploadUsoffRespostas and then stored through update.
	 */
	private String id_usoff_sincr;
	/**
	 * Filled only from the server's existeCpfWeb value in doValidarUsoffRespostas. update does not
	 * pass it, so it lives only on the returned objects.
	 */
	private String id_usoff_web;
	
	public String getCd_usoff() {
		return this.cd_usoff;
	}
	public void setCd_usoff(String pValue) {
		this.cd_usoff = pValue;
	}
	public String getNm_usoff() {
		return this.nm_usoff;
	}
	public void setNm_usoff(String pValue) {
		this.nm_usoff = pValue;
	}
	public String getNo_usoff_cpf() {
		return this.no_usoff_cpf;
	}
	public void setNo_usoff_cpf(String pValue) {
		this.no_usoff_cpf = pValue;
	}

	public String getDt_usoff_nasci() {
		return this.dt_usoff_nasci;
	}
	public void setDt_usoff_nasci(String pValue) {
		this.dt_usoff_nasci = pValue;
	}

	
	public String getNo_usoff_tel_res() {
		return this.no_usoff_tel_res;
	}
	public void setNo_usoff_tel_res(String pValue) {
		this.no_usoff_tel_res = pValue;
	}

	public String getNo_usoff_tel_cel() {
		return this.no_usoff_tel_cel;
	}
	public void setNo_usoff_tel_cel(String pValue) {
		this.no_usoff_tel_cel = pValue;
	}
	
	public String getNo_usoff_tel_com() {
		return this.no_usoff_tel_com;
	}
	public void setNo_usoff_tel_com(String pValue) {
		this.no_usoff_tel_com = pValue;
	}

	public String getNm_usoff_email() {
		return this.nm_usoff_email;
	}
	public void setNm_usoff_email(String pValue) {
		this.nm_usoff_email = pValue;
	}

	public String getId_usoff_sexo() {
		return this.id_usoff_sexo;
	}
	public void setId_usoff_sexo(String pValue) {
		this.id_usoff_sexo = pValue;
	}
	
	public String getId_usoff_cad() {
		return this.id_usoff_cad;
	}
	public void setId_usoff_cad(String pValue) {
		this.id_usoff_cad = pValue;
	}
	public String getCd_usoff_empsa() { return this.cd_usoff_empsa;	}
	public void setCd_usoff_empsa(String pValue) {
		this.cd_usoff_empsa = pValue;
	}

	public String getId_usoff_sincr() {
		return this.id_usoff_sincr;
	}
	public void setId_usoff_sincr(String pValue) {
		this.id_usoff_sincr = pValue;
	}
	
	public String getId_usoff_web() {
		return this.id_usoff_web;
	}
	public void setId_usoff_web(String pValue) {
		this.id_usoff_web = pValue;
	}
	
	/**
	 * Hands the whole object to the DAO and returns the DAO's long result unchanged.
	 */
	public long add(Context context) {
		return new DAOUsoff(context).add(this);
	}
	
	/**
	 * Deletes by the cdUsoff argument, not by this object's cd_usoff, so any instance can be used
	 * to call it.
	 */
	public boolean delete(Context context, String cdUsoff) {
		return new DAOUsoff(context).delete(cdUsoff);
	}
	
	public boolean deleteUsoffSync(Context context, String tipo) {
		return new DAOUsoff(context).deleteUsoffSync(tipo);
	}

	/**
	 * Passes eleven fields in this exact order; reordering them here or in DAOUsoff.update would
	 * store values in the wrong columns. cd_usoff_empsa and id_usoff_web are not among them.
	 */
	public boolean update(Context context) {
		return new DAOUsoff(context).update(this.cd_usoff,
											this.nm_usoff,
											this.no_usoff_cpf,
											this.dt_usoff_nasci,
											this.no_usoff_tel_res,
											this.no_usoff_tel_cel,
											this.no_usoff_tel_com,
											this.nm_usoff_email,
											this.id_usoff_sexo,
											this.id_usoff_cad,
											this.id_usoff_sincr);
	}
	
	/**
	 * Takes no field of this object; all selection is done inside the DAO.
	 */
	public boolean updateSync(Context context) {
		return new DAOUsoff(context).updateSync();
	}

	public static Usoff getUltimoCliente(Context context, String cdEmpsa) {
		return (new DAOUsoff(context).getUltimoCliente(cdEmpsa));
	}
	
	public static String getNmOpres(Context context, String cdQuest, String cdOpres, String cdUsoff) {
		return (new DAOUsoff(context).getNmOpres(cdQuest, cdOpres, cdUsoff));
	}
	
	/**
	 * pIsUsoffSync is passed straight to the DAO; doValidarUsoffRespostas calls it with "S".
	 */
	public static ArrayList<Usoff> refresh(Context context, String pIsUsoffSync) {
		return (new DAOUsoff(context).refresh(pIsUsoffSync));
	}
	
	/**
	 * Returns UsoffItem rows for the given client codes. doUploadUsoffRespostas sends exactly
	 * these rows.
	 */
	public static ArrayList<UsoffItem> refreshSync(Context context, ArrayList<String> cdUsoffList) {
		return (new DAOUsoff(context).refreshSync(cdUsoffList));
	}
	
	
	public static boolean possuiDadosParaSincronizar(Context context) {
		return new DAOUsoff(context).possuiDadosParaSincronizar();
	}

	/**
	 * Chama webservice para validar se existe clientes com o CPF nesta empresa.
	 */
	public ArrayList<Usoff> doValidarUsoffRespostas(Context context) {
		String lExtractJson = null;
		Usoff lBaseVersionActualResult = new Usoff();
		StringBuilder lSB = new StringBuilder();
		JsonArray jsonArray = new JsonArray();
		// Stays null unless the server reply passes extractResultFromJson and parses as an array.
		// A null return therefore covers three cases: nothing to send, a failure while building
		// the body, and a rejected reply.
		ArrayList<Usoff> lBaseUsoffResult = null;

		Log.d("Initializing doValidarUsoffRespostas", "SynchronousHttpConnection starting...");
		
		try {
			JsonObject prim = new JsonObject();
			// The key property sits beside the array in the same top-level object, so it travels
			// in every request body.
			prim.addProperty("aKEY", "YOUR_API_KEY");
			
			// buscar as respotas
			ArrayList<Usoff> lArr = refresh(context, "S");
			
			// When refresh gives null or an empty list, lExtractJson stays null and the method
			// returns null without any network call.
			if (lArr != null && lArr.size() > 0){
				for (Usoff obj: lArr){
					JsonObject jsObjUsoff = new JsonObject();
					jsObjUsoff.addProperty("cdUsoff", Util.verifyNull(obj.getCd_usoff()));
					jsObjUsoff.addProperty("noUsoffCpf", Util.verifyNull(obj.getNo_usoff_cpf()));
					jsObjUsoff.addProperty("nmUsoff", Util.verifyNull(obj.getNm_usoff()));
					
					if (jsObjUsoff != null){
						jsonArray.add(jsObjUsoff);
					}
				}
				
				prim.add("arrUsoff", jsonArray);
				// Gson writes the object tree as text, e.g. two local rows become
				// {"aKEY":...,"arrUsoff":[{"cdUsoff":...,"noUsoffCpf":...,"nmUsoff":...},{...}]}.
				lExtractJson = (new Gson()).toJson(prim);
			}
		}
		catch (Exception e){
			lExtractJson = null;
		}
		
		if (lExtractJson == null){
			return (null);
		}
		
		SynchronousHttpConnection httpConn = new SynchronousHttpConnection();
		String lUrlBase = "";
		
		try
		{
			HttpUtil util = new HttpUtil();

			lUrlBase = util.buildUrl(context, "/rest/syncronize/validarUsoffToServer/");
			String lResult;

			lResult = httpConn.post(lUrlBase, lExtractJson);
		
			// extractResultFromJson writes the reply's payload into lSB. When it returns false,
			// the method returns null whatever lSB holds.
			if (Util.extractResultFromJson(lSB, lResult, true) == false)
			{
				return (null);
			}
	
			String lReturn = lSB.toString();
			JsonParser parser = new JsonParser();
			
			// The cast requires the payload's top level to be a JSON array. Any other type throws
			// ClassCastException, which the last catch handles and reports through treatException.
			jsonArray = (JsonArray)parser.parse(lReturn);

			if (jsonArray != null)
			{
				// The list is created only after the payload parsed as an array, so an empty array
				// yields an empty list rather than null.
				lBaseUsoffResult = new ArrayList<Usoff>();
					Iterator<JsonElement> iterator = jsonArray.iterator();
					while(iterator.hasNext()) {
						JsonElement json = (JsonElement)iterator.next();
						JsonElement jsonObj = null;
						// getAsJsonObject throws IllegalStateException for an element that is not
						// an object. That catch only prints the trace, and the method still
						// returns the list with the elements added before the failure.
						jsonObj = json.getAsJsonObject();

						Usoff temp = new Usoff();
						// get returns null for a missing member, so getAsString fails and the loop
						// stops. Example: three elements, the second without "nmUsoff", give a
						// one-item list.
						temp.setCd_usoff(((JsonObject) jsonObj).get("cdUsoff").getAsString());
						temp.setNo_usoff_cpf(((JsonObject) jsonObj).get("noUsoffCpf").getAsString());
						temp.setNm_usoff(((JsonObject) jsonObj).get("nmUsoff").getAsString());
						// The server's per-client value is copied here; this is the only place
						// id_usoff_web is set in this file.
						temp.setId_usoff_web(((JsonObject) jsonObj).get("existeCpfWeb").getAsString());
 
						lBaseUsoffResult.add(temp);
					}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Util.treatException(e, context);
		}
		
		// Returns the list in whatever state it reached: null, partly filled after an element
		// failed, or complete.
		return (lBaseUsoffResult);
	}	

	/**
	 * Chama webservice para upload das respostas.
	 */
	public void doUploadUsoffRespostas(Context context, ArrayList<String> arrUsoff) {
		// Sends the rows that refreshSync returns for arrUsoff. For each result the server lists,
		// it writes the returned status into the local id_usoff_sincr. Nothing is returned, so
		// callers cannot tell whether the upload or the local updates happened.
		String lExtractJson = null;
		// StringBuilder that extractResultFromJson fills with the reply's payload.
		Usoff lBaseVersionActualResult = new Usoff();
		StringBuilder lSB = new StringBuilder();
		JsonArray jsonArray = new JsonArray();

		Log.d("Initializing doUploadUsoffRespostas", "SynchronousHttpConnection starting...");
		
		try {
			JsonObject prim = new JsonObject();
			prim.addProperty("aKEY", "YOUR_API_KEY");
			
			// buscar as respotas
			ArrayList<UsoffItem> lArr = refreshSync(context, arrUsoff);
			
			// A null or empty refreshSync result means no request is sent.
			if (lArr != null && lArr.size() > 0){
				for (UsoffItem obj: lArr){
					JsonObject jsObjUsoff = new JsonObject();
					// Each UsoffItem becomes one array element carrying client fields,
					// questionnaire codes and answer values. The keys are written as they stand,
					// mixing camel case and underscored names.
					jsObjUsoff.addProperty("cdUsoff", Util.verifyNull(obj.getCd_usoff()));
					jsObjUsoff.addProperty("nmUsoff", Util.verifyNull(obj.getNm_usoff()));
					jsObjUsoff.addProperty("noUsoffCpf", Util.verifyNull(obj.getNo_usoff_cpf()));
					jsObjUsoff.addProperty("dtUsoffNasci", Util.verifyNull(obj.getDt_usoff_nasci()));
					jsObjUsoff.addProperty("noUsoffTelRes", Util.verifyNull(obj.getNo_usoff_tel_res()));
					jsObjUsoff.addProperty("noUsoffTelCel", Util.verifyNull(obj.getNo_usoff_tel_cel()));
					jsObjUsoff.addProperty("noUsoffTelCom", Util.verifyNull(obj.getNo_usoff_tel_com()));
					jsObjUsoff.addProperty("nmUsoffEmail", Util.verifyNull(obj.getNm_usoff_email()));
					jsObjUsoff.addProperty("idUsoffSexo", Util.verifyNull(obj.getId_usoff_sexo()));
					jsObjUsoff.addProperty("cdUsoffEmpsa", Util.verifyNull(obj.getCd_usoff_empsa()));
					jsObjUsoff.addProperty("cdQtnro", Util.verifyNull(obj.getCd_qtnro()));
					jsObjUsoff.addProperty("cdQuest", Util.verifyNull(obj.getCd_quest()));
					jsObjUsoff.addProperty("tpQuest", Util.verifyNull(obj.getTp_quest()));
					jsObjUsoff.addProperty("cdOpres", Util.verifyNull(obj.getCd_opres()));
					jsObjUsoff.addProperty("vl_respc_num_ini_1", Util.verifyNull(obj.getVl_respc_num_ini_1()));
					jsObjUsoff.addProperty("vl_respc_num_ini_2", Util.verifyNull(obj.getVl_respc_num_ini_2()));
					jsObjUsoff.addProperty("vl_respc_num_fim_1", Util.verifyNull(obj.getVl_respc_num_fim_1()));
					jsObjUsoff.addProperty("vl_respc_num_fim_2", Util.verifyNull(obj.getVl_respc_num_fim_2()));
					jsObjUsoff.addProperty("vl_respc_texto", Util.verifyNull(obj.getVl_respc_texto()));
					jsObjUsoff.addProperty("vl_respc_data", Util.verifyNull(obj.getVl_respc_data()));
					
					if (jsObjUsoff != null){
						jsonArray.add(jsObjUsoff);
					}
				}
				
				prim.add("arrUsoffItem", jsonArray);
				// The array goes under "arrUsoffItem" next to "aKEY". Any exception while building
				// it leaves lExtractJson null, and the method returns before posting.
				lExtractJson = (new Gson()).toJson(prim);
			}
		}
		catch (Exception e){
			lExtractJson = null;
		}
		
		if (lExtractJson == null){
			return;
		}
		
		SynchronousHttpConnection httpConn = new SynchronousHttpConnection();
		String lUrlBase = "";
		
		try
		{
			HttpUtil util = new HttpUtil();

			lUrlBase = util.buildUrl(context, "/rest/syncronize/uploadUsoffToServer/");
			String lResult;

			lResult = httpConn.post(lUrlBase, lExtractJson);
		
			// A rejected reply ends the method before any local row is changed.
			if (Util.extractResultFromJson(lSB, lResult, true) == false)
			{
				return;
			}
	
			String lReturn = lSB.toString();
			JsonParser parser = new JsonParser();
			
			// Same array requirement as in doValidarUsoffRespostas: a non-array payload goes to
			// the general catch, and no row is updated.
			jsonArray = (JsonArray)parser.parse(lReturn);

			if (jsonArray != null)
			{
					Iterator<JsonElement> iterator = jsonArray.iterator();
					while(iterator.hasNext()) {
						JsonElement json = (JsonElement)iterator.next();
						JsonElement jsonObj = null;
						jsonObj = json.getAsJsonObject();

						// The temporary object has only cd_usoff and id_usoff_sincr set. The other
						// nine values that update passes to DAOUsoff.update are null.
						Usoff temp = new Usoff();
						temp.setCd_usoff(((JsonObject) jsonObj).get("cdUsoff").getAsString());
						temp.setId_usoff_sincr(((JsonObject) jsonObj).get("status").getAsString());
						// One DAO update runs per reply element, in reply order. If an element
						// fails partway, rows already updated keep their new status and the rest
						// are skipped.
						temp.update(context);
					}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Util.treatException(e, context);
		}
	}

	/**
	 * Non-static inner class, so a new instance needs an enclosing Usoff (outer.new UsoffItem()).
	 * It joins the client fields with questionnaire and answer fields, and it lacks id_usoff_cad,
	 * id_usoff_sincr and id_usoff_web.
	 */
	public class UsoffItem {
        private String cd_usoff;
		private String nm_usoff;
		private String no_usoff_cpf;
		private String dt_usoff_nasci;
		private String no_usoff_tel_res;
		private String no_usoff_tel_cel;
		private String no_usoff_tel_com;
		private String nm_usoff_email;
		private String id_usoff_sexo;
		private String cd_usoff_empsa;
		/**
		 * The questionnaire, question, question type and option codes are sent as cdQtnro,
		 * cdQuest, tpQuest and cdOpres. The vl_respc_ fields are sent under their own names.
		 */
		private String cd_qtnro;
		private String cd_quest;
		private String tp_quest;
		private String cd_opres;
		private String vl_respc_num_ini_1;
		private String vl_respc_num_ini_2;
		private String vl_respc_num_fim_1;
		private String vl_respc_num_fim_2;
		private String vl_respc_texto;
		private String vl_respc_data;
		
		/**
		 * Sets nothing, so every field starts null until the caller fills it. verifyNull is
		 * applied to each value when it is uploaded.
		 */
		public UsoffItem()
		{
		}
		
		public String getCd_usoff() {
			return cd_usoff;
		}

		public void setCd_usoff(String cd_usoff) {
			this.cd_usoff = cd_usoff;
		}
        
		public String getNm_usoff() {
			return nm_usoff;
		}

		public void setNm_usoff(String nm_usoff) {
			this.nm_usoff = nm_usoff;
		}

		public String getNo_usoff_cpf() {
			return no_usoff_cpf;
		}

		public void setNo_usoff_cpf(String no_usoff_cpf) {
			this.no_usoff_cpf = no_usoff_cpf;
		}

		public String getDt_usoff_nasci() {
			return dt_usoff_nasci;
		}

		public void setDt_usoff_nasci(String dt_usoff_nasci) {
			this.dt_usoff_nasci = dt_usoff_nasci;
		}

		public String getNo_usoff_tel_res() {
			return no_usoff_tel_res;
		}

		public void setNo_usoff_tel_res(String no_usoff_tel_res) {
			this.no_usoff_tel_res = no_usoff_tel_res;
		}

		public String getNo_usoff_tel_cel() {
			return no_usoff_tel_cel;
		}

		public void setNo_usoff_tel_cel(String no_usoff_tel_cel) {
			this.no_usoff_tel_cel = no_usoff_tel_cel;
		}

		public String getNo_usoff_tel_com() {
			return no_usoff_tel_com;
		}

		public void setNo_usoff_tel_com(String no_usoff_tel_com) {
			this.no_usoff_tel_com = no_usoff_tel_com;
		}

		public String getNm_usoff_email() {
			return nm_usoff_email;
		}

		public void setNm_usoff_email(String nm_usoff_email) {
			this.nm_usoff_email = nm_usoff_email;
		}

		public String getId_usoff_sexo() {
			return id_usoff_sexo;
		}

		public void setId_usoff_sexo(String id_usoff_sexo) {
			this.id_usoff_sexo = id_usoff_sexo;
		}

		public String getCd_usoff_empsa() {
			return cd_usoff_empsa;
		}

		public void setCd_usoff_empsa(String cd_usoff_empsa) {
			this.cd_usoff_empsa = cd_usoff_empsa;
		}

		public String getCd_qtnro() {
			return cd_qtnro;
		}

		public void setCd_qtnro(String cd_qtnro) {
			this.cd_qtnro = cd_qtnro;
		}

		public String getCd_quest() {
			return cd_quest;
		}

		public void setCd_quest(String cd_quest) {
			this.cd_quest = cd_quest;
		}

		public String getTp_quest() {
			return tp_quest;
		}

		public void setTp_quest(String tp_quest) {
			this.tp_quest = tp_quest;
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
	}
}
