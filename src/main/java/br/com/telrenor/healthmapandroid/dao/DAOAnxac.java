/*
 * Stores and reads rows of the anxac table through the database helper inherited from DAOGeral.
 * Each public method opens the database with open(true), runs one insert, count, delete, update or
 * select, and calls close() before returning. Filters are built either as bound ? arguments
 * (delete) or as strings concatenated from Util.verifyInsertNull (count and refresh). Rows read
 * back become Anxac objects that carry only some of the columns.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Anxac;

import java.util.ArrayList;

public class DAOAnxac extends DAOGeral {

	public static final String TAG = "DAOAnxac";

	/**
	 * Projection used by refresh and getChats; both look columns up by name, so changing this
	 * order does not affect them.
	 */
	private String[] allColumns = { "cd_anxac",
									"cd_acspa",
									"cd_chat",
									"ds_anxac",
									"ds_anxac_url",
									"dt_anxac_envio",
									"cd_pssoa_envio",
									"id_acao_sync",
									"tp_anxac",
									"ds_anxac_url_thumb"};

	// CONSTRUTOR
	public DAOAnxac(Context context) 
	{
		// The helper is created only when the inherited dbHelper is still null, so an existing one
		// is reused.
		if (dbHelper == null) {
			dbHelper = new CDatabase(context);
		}
	}
	
	
	public long add(Anxac pNegAnxac) {
		long insertId = 0;
		if (pNegAnxac == null) {
			return insertId;
		}
		
		ContentValues values = new ContentValues();
		// Null or empty fields are left out of ContentValues, so SQLite applies the column default
		// instead of storing an empty string.
		if(pNegAnxac.getCd_anxac() != null && !pNegAnxac.getCd_anxac().isEmpty()) values.put("cd_anxac", pNegAnxac.getCd_anxac());
		if(pNegAnxac.getCd_acspa() != null && !pNegAnxac.getCd_acspa().isEmpty()) values.put("cd_acspa", pNegAnxac.getCd_acspa());
		if(pNegAnxac.getCd_chat() != null && !pNegAnxac.getCd_chat().isEmpty()) values.put("cd_chat", pNegAnxac.getCd_chat());
		if(pNegAnxac.getDs_anxac() != null && !pNegAnxac.getDs_anxac().isEmpty()) values.put("ds_anxac", pNegAnxac.getDs_anxac());
		if(pNegAnxac.getDs_anxac_url() != null && !pNegAnxac.getDs_anxac_url().isEmpty()) values.put("ds_anxac_url", pNegAnxac.getDs_anxac_url());
		if(pNegAnxac.getDt_anxac_envio() != null && !pNegAnxac.getDt_anxac_envio().isEmpty()) values.put("dt_anxac_envio", pNegAnxac.getDt_anxac_envio());
		if(pNegAnxac.getCd_pssoa_envio() != null && !pNegAnxac.getCd_pssoa_envio().isEmpty()) values.put("cd_pssoa_envio", pNegAnxac.getCd_pssoa_envio());
		if(pNegAnxac.getId_acao_sync() != null && !pNegAnxac.getId_acao_sync().isEmpty()) values.put("id_acao_sync", pNegAnxac.getId_acao_sync());
		if(pNegAnxac.getTp_anxac() != null && !pNegAnxac.getTp_anxac().isEmpty()) values.put("tp_anxac", pNegAnxac.getTp_anxac());
		if(pNegAnxac.getDs_anxac_url_thumb() != null && !pNegAnxac.getDs_anxac_url_thumb().isEmpty()) values.put("ds_anxac_url_thumb", pNegAnxac.getDs_anxac_url_thumb());
		try {
			super.open(true);
			// insert returns the new rowid, or -1 when SQLite rejects the row; an exception also
			// gives -1, while a null argument returned 0 above.
			insertId = database.insert("anxac", null, values);
		} catch (Exception e) {
			Util.treatException(e, TAG, "add", "");
			insertId = -1;
		} finally {
			super.close();
		}
		return insertId;
	}	
	
	// Verifica se existe registro para o codigo do acspa na tabela anxac
	public boolean possuiRegAcspa(String pCodigoAcspa, String pIdAcaoSync) {
		super.open(true);

		boolean existsRegister = false;
		Cursor cur = null;
		String _where = null;
				
		// Only one filter survives: when both arguments are non-empty, the id_acao_sync condition
		// replaces the cd_acspa one. With neither, _where stays null and every row is counted.
		if(Util.verifyNull(pCodigoAcspa).length() > 0)
		{
			_where = "cd_acspa = " + Util.verifyInsertNull(pCodigoAcspa, 1);
		}

		if(Util.verifyNull(pIdAcaoSync).length() > 0)
		{
			_where = "id_acao_sync = " + Util.verifyInsertNull(pIdAcaoSync, 0);
		}
		
		try {

			cur = database.query("anxac", new String[] { "COUNT(*)" }, _where, null, null, null, null);
			cur.moveToFirst();

			// COUNT(*) always yields one row; its text is converted through Util.verifyIntNull,
			// and any value above zero means a match exists.
			if (!cur.isAfterLast()) {
				int qtde = Util.verifyIntNull(cur.getString(0));

				if (qtde > 0) {
					existsRegister = true;
				}
			}
		} catch (Exception e) {
			System.err.println("ERROR: DAOUser: getUser(): " + e.getMessage());
			// On failure false is returned, the same answer as no rows; finally still closes the
			// cursor and the database.
			return false;
		} finally {
			closeCursor(cur);
			super.close();
		}
		
		return existsRegister;
	}
	
	public boolean delete(String pCodAcspa, String pCodChat, boolean pDelAllAcspa, boolean pDelAllChat)
	{
		boolean status = true;
		
		try {
			
			super.open(true);
			
			String where = null;
			String[] args = null;
			
			// Later checks overwrite earlier ones, so the priority is pDelAllChat, then
			// pDelAllAcspa, then pCodChat, then pCodAcspa. Example: pCodAcspa "7" with pDelAllChat
			// true deletes every row that has a cd_chat. If nothing is set, where stays null and
			// delete removes all rows.
			if(!Util.verifyNull(pCodAcspa).isEmpty()) { where = "cd_acspa = ?"; args = new String[] { pCodAcspa }; }
			if(!Util.verifyNull(pCodChat).isEmpty())  { where = "cd_chat = ?"; args = new String[] { pCodChat }; }
			if(pDelAllAcspa) { where = "cd_acspa IS NOT NULL "; args = null; }
			if(pDelAllChat)  { where = "cd_chat IS NOT NULL "; args = null; }
			
			
			database.delete("anxac", where, args);
			
			super.close();
		}
		catch(Exception e)
		{
			super.close();
			// status reports only whether an exception occurred, not how many rows were removed.
			status = false;
			
			Util.treatException(e, TAG, "delete", "");
		}
		
		return status;
	}
	
	
	public ArrayList<Anxac> refresh(String pCdAcspa, String pCdChat, String pIdAcaoSync, boolean pDelAllChat, boolean pDelAllAcspa, String pConteudo)
	{
		ArrayList<Anxac> arr = new ArrayList<Anxac>();

		super.open(true);
		Cursor cur = null;
		Anxac obj = null;
		String where = "";
		
		// Every string argument must be non-null, because equals is called on it outside the try
		// block; an empty string skips that condition.
		if(!pCdAcspa.equals("")) where += "cd_acspa = " + Util.verifyInsertNull(pCdAcspa, 1);
		
		if(!pCdChat.equals(""))
		{
			// Conditions are joined with AND. Example: pCdAcspa and pIdAcaoSync set, the others
			// empty and both flags false, gives cd_acspa = … AND id_acao_sync = …. If everything
			// is empty, where stays empty and all rows are returned.
			if(!where.equals("")) where += " AND ";
			
			where += "cd_chat = " + Util.verifyInsertNull(pCdChat, 1);
		}
		
		if(!pIdAcaoSync.equals(""))
		{
			if(!where.equals("")) where += " AND ";
			
			where += "id_acao_sync = " + Util.verifyInsertNull(pIdAcaoSync, 0);
		}
		
		if(pDelAllChat)
		{
			if(!where.equals("")) where += " AND ";
			where += "cd_chat IS NOT NULL ";
		}
		
		if(pDelAllAcspa)
		{
			if(!where.equals("")) where += " AND ";
			where += "cd_acspa IS NOT NULL ";
		}
		
		if(!pConteudo.equals(""))
		{
			if(!where.equals("")) where += " AND ";
			
			where += "ds_anxac = " + Util.verifyInsertNull(pConteudo, 0);
		}

		try {
			
			cur = database.query("anxac", allColumns, where, null, "", "", "");
			cur.moveToFirst();

			while (!cur.isAfterLast()) {
				obj = new Anxac();
				
				// Only cd_acspa, ds_anxac and the two URL fields are copied; the other Anxac
				// fields keep their defaults.
				obj.setCd_acspa(cur.getString(cur.getColumnIndex("cd_acspa")));
				obj.setDs_anxac(cur.getString(cur.getColumnIndex("ds_anxac")));
				obj.setDs_anxac_url(cur.getString(cur.getColumnIndex("ds_anxac_url")));
				obj.setDs_anxac_url_thumb(cur.getString(cur.getColumnIndex("ds_anxac_url_thumb")));
				
				arr.add(obj);

				cur.moveToNext();
			}

		} catch (Exception e) {
			// On error, the rows read before it are returned rather than an empty list.
			Util.treatException(e, TAG, "refresh()", "");
		} 
		finally 
		{
			closeCursor(cur);
			super.close();
		}

		
		return arr;
	}
	
	/**
	 * pWhere is used as raw SQL with no bound arguments, and a null pWhere marks every row. The
	 * method returns true only when at least one row was set to "S".
	 */
	public boolean updateAnxacSync(String pWhere)
	{
		boolean ok = false;
		
		ContentValues values = new ContentValues();
		values.put("id_acao_sync", "S");
		
		try {
			super.open(true);
			
			int count = database.update("anxac", values, pWhere, null);
			
			if (count > 0) {
				ok = true;
			}
		} catch (Exception e) {
			ok = false;

			Util.treatException(e, TAG, "updateAnxacSync", "");
		} finally {
			super.close();
		}
		
		return ok;
	}
	
	
	public ArrayList<Anxac> getChats()
	{
		ArrayList<Anxac> arr = new ArrayList<Anxac>();
		
		super.open(true);
		Cursor cur = null;
		Anxac obj = null;
		String where = "cd_chat IS NOT NULL ";
		String cdChatAtual = "";

		try {
			cur = database.query("anxac", allColumns, where, null, "", "", "");
			cur.moveToFirst();

			while (!cur.isAfterLast()) {
				// Only consecutive rows with the same cd_chat collapse into one entry; the query
				// has no ORDER BY, so a code whose rows are not adjacent appears more than once.
				if(!cdChatAtual.equals(cur.getString(cur.getColumnIndex("cd_chat"))))
				{
					cdChatAtual = cur.getString(cur.getColumnIndex("cd_chat"));
					
					obj = new Anxac();
					obj.setCd_chat(cdChatAtual);
					
					arr.add(obj);
				}

				cur.moveToNext();
			}

		} catch (Exception e) {
			Util.treatException(e, TAG, "refresh()", "");
		} 
		finally 
		{
			closeCursor(cur);
			super.close();
		}

		
		return arr;
	}
}
