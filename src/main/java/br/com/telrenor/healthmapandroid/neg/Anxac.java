/*
 * Anxac holds one attachment row as plain string fields and forwards storage work to DAOAnxac,
 * building a new DAO from the given Context on every call. The instance methods insert a row,
 * update rows that match a where clause, or delete rows. deleteFileSystem reuses the static
 * refresh query to find rows and remove their image and thumbnail files from disk. doUploadFile
 * reads the rows that refresh returns for sync id "M", encodes each image as a string into one
 * JSON payload and posts it synchronously. Only when Util.extractResultFromJson reads the response
 * as true does it run updateAnxacSync for each cd_acspa it sent.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOAnxac;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Anxac {
	
	private String cd_anxac;
	private String cd_acspa;
	private String cd_chat;
	private String ds_anxac;
	/**
	 * These paths are opened as File paths in deleteFileSystem, and ds_anxac_url is also passed to
	 * Util.getDrawableFromInternalStorage when doUploadFile loads the image.
	 */
	private String ds_anxac_url;
	private String ds_anxac_url_thumb;
	private String dt_anxac_envio;
	private String cd_pssoa_envio;
	private String id_acao_sync;
	private String tp_anxac;

	public String getCd_anxac() {
		return cd_anxac;
	}
	public void setCd_anxac(String pValue){
		this.cd_anxac = pValue;
	}
	public String getCd_acspa() {
		return cd_acspa;
	}
	public void setCd_acspa(String pValue){
		this.cd_acspa = pValue;
	}
	
	public String getCd_chat() {
		return cd_chat;
	}
	public void setCd_chat(String pValue){
		this.cd_chat = pValue;
	}
	public String getDs_anxac() {
		return ds_anxac;
	}
	public void setDs_anxac(String pValue){
		this.ds_anxac = pValue;
	}
	public String getDs_anxac_url() {
		return ds_anxac_url;
	}
	public void setDs_anxac_url(String pValue){
		this.ds_anxac_url = pValue;
	}
	public String getDt_anxac_envio() {
		return dt_anxac_envio;
	}
	public void setDt_anxac_envio(String pValue){
		this.dt_anxac_envio = pValue;
	}
	public String getCd_pssoa_envio() {
		return cd_pssoa_envio;
	}
	public void setCd_pssoa_envio(String pValue){
		this.cd_pssoa_envio = pValue;
	}
	public String getId_acao_sync() {
		return id_acao_sync;
	}
	public void setId_acao_sync(String pValue){
		this.id_acao_sync = pValue;
	}
	public String getTp_anxac() {
		return tp_anxac;
	}
	public void setTp_anxac(String pValue){
		this.tp_anxac = pValue;
	}	
	public String getDs_anxac_url_thumb() {
		return ds_anxac_url_thumb;
	}
	public void setDs_anxac_url_thumb(String pValue){
		this.ds_anxac_url_thumb = pValue;
	}
	
	/*
	 * operacao de insercao
	 */
	public long add(Context context){
		return new DAOAnxac(context).add(this);
	}
	
	/**
	 * The where text goes to the DAO unchanged; doUploadFile builds it as "cd_acspa = " followed
	 * by the code, with no quotes added.
	 */
	public boolean updateAnxacSync(Context context, String where){
		return new DAOAnxac(context).updateAnxacSync(where);		
	}
	

	public boolean delete(Context context, String cdAcspa, String cdChat, boolean delAllAcspa, boolean delAllChat){
		return new DAOAnxac(context).delete(cdAcspa, cdChat, delAllAcspa, delAllChat);
	}
	
	public void deleteFileSystem(Context context, boolean cdAcspa, boolean cdChat){
		// The flags are passed in refresh's order, so cdChat goes to delAllChat and cdAcspa goes
		// to delAllAcspa; all code, sync id and text filters are empty.
		ArrayList<Anxac> arr = refresh(context, "", "", "", cdChat, cdAcspa, "");
		if(arr != null){
			File file = null;
			for(Anxac ax : arr){
				// Null and empty paths are skipped so no File is built from them, and a path with
				// no file on disk is passed over.
				if(ax.getDs_anxac_url() != null && !ax.getDs_anxac_url().equals("")){
					file = new File(ax.getDs_anxac_url());
					if(file.exists()){
						file.delete();
						file = null;
					}
				}
				// The thumbnail is checked on its own, so a row that has only a thumbnail path
				// still has that file removed.
				if(ax.getDs_anxac_url_thumb() != null && !ax.getDs_anxac_url_thumb().equals("")){
					file = new File(ax.getDs_anxac_url_thumb());
					if(file.exists()){
						file.delete();
						file = null;
					}
				}
			}
		}
	}
	
	//----------------------- Static
	
	public static boolean possuiRegAcspa(Context context, String cdAcspa, String idSync){
		return new DAOAnxac(context).possuiRegAcspa(cdAcspa, idSync);		
	}
	
	public static ArrayList<Anxac> refresh(Context context, String pCdAcspa, String pCdChat, String pIdSync, boolean delAllChat, boolean delAllAcspa, String dsChat){
		return new DAOAnxac(context).refresh(pCdAcspa, pCdChat, pIdSync, delAllChat, delAllAcspa, dsChat);
	}
	
	public static ArrayList<Anxac> getChats(Context context){
		return new DAOAnxac(context).getChats();
	}
	
	/**
	 * Returns null on success and also when no row is pending. Otherwise it returns a message for
	 * the user. An exception while the payload is built returns an error message and nothing is
	 * sent.
	 */
	public static String doUploadFile(Context context, String uid) {
		Log.d("Initializing doUploadFile", 
				"SynchronousHttpConnection starting...");
		
		boolean commit = false;
		
		String lReturn = null;
		String data = null;
		
		String trimmedUid = Util.verifyNull(uid).trim();
		
		// When offline, no rows are read and no payload is built; the caller gets the
		// no-connection string resource instead.
		boolean connected = Util.isConnected(context);
		if(connected){
			String cd_acspa = "";			
			ArrayList<String> cdsAcspa = new ArrayList<String>();
			try {
				//Criar Gson e o objeto JsonObject:
				JsonObject jsObj = new JsonObject();
				
				JsonArray jArr = new JsonArray();

				//Adiciona as propriedades:
				jsObj.addProperty("aKEY", "YOUR_API_KEY");
				jsObj.addProperty("userUniqueId", trimmedUid);
				
				Anxac obj = null;
				// This selects the rows to upload: empty codes, sync id "M" and both delete-all
				// flags false. If it returns none, data stays null and the method returns null
				// without posting.
				ArrayList<Anxac> arr = Anxac.refresh(context, "", "", "M", false, false, "");
				if(arr != null && arr.size() > 0){
					for(Anxac ax : arr){
						obj = ax;
						// Each payload entry uses its own row's cd_acspa, and every distinct value
						// is kept for the sync update at the end.
						cd_acspa = Util.verifyNull(obj.getCd_acspa());
						if(!cdsAcspa.contains(cd_acspa))
							cdsAcspa.add(cd_acspa);
						
						JsonObject jObjAX = new JsonObject();
						jObjAX.addProperty("cdAcspa", cd_acspa);
						jObjAX.addProperty("dsAnxac", obj.getDs_anxac());
						// The stored image is loaded, turned into a Bitmap and encoded by
						// Util.getStringFromBitmap with the argument 50. An exception here lands
						// in the catch below and stops the whole upload, not just this row.
						jObjAX.addProperty("dsAnxacUrl", Util.getStringFromBitmap(Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, obj.getDs_anxac_url())), 50));
						if (jObjAX != null)
	            			jArr.add(jObjAX);
					}
					// The array is attached once, after the loop, so every selected row goes out
					// in a single request.
					jsObj.add("arrANXAC", jArr);
					data = new Gson().toJson(jsObj);
				}
				
            } catch (Exception e) {
            	e.printStackTrace();
            	return "Ocorreu um erro durante a sincroniza\u00e7\u00e3o das respostas.";
            }
			
			if (data == null) {
				lReturn = null;
			} else {
				SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
				try {
					
					HttpUtil httpUtil = new HttpUtil();
					String response = 
							httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/uploadAnxacToServer/"), data);
					
					// commit becomes true only if Util.extractResultFromJson accepts the response;
					// any exception from the post leaves it false, so the finally block reports
					// the server as unavailable.
					commit = Util.extractResultFromJson(null, response);
					
				} catch (IllegalStateException e){
					e.printStackTrace();
				} catch (IOException e){				
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
					Util.treatException(e, context);
				}finally {
					// Rows are updated only after an accepted post, once for each distinct
					// cd_acspa. A failed update sets the error message, but the loop still goes on
					// to the remaining codes.
					if (commit) {
						Anxac ax = new Anxac();
						for(String cd : cdsAcspa){
							if(!ax.updateAnxacSync(context, "cd_acspa = " + cd))
								lReturn = "Ocorreu um erro durante a sincroniza\u00e7\u00e3o das respostas.";
						}
					} else {
						lReturn = "O servidor parece estar indispon\u00edvel, tente novamente mais tarde.";
					}
				}
			}
			
		}else{
			lReturn = context.getString(R.string.Sem_conexao_com_internet);
		}

		return lReturn;
	}
	
}
