/*
 * Inserts, deletes and updates rows of the plaac table. add writes the non-empty fields of a
 * Plaac, delete removes rows by cd_plaac, and update builds an UPDATE from whichever arguments are
 * non-null. Each method calls open(true) before using the inherited database object and calls
 * close() on both the success and the failure paths.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Plaac;

public class DAOPlaac extends DAOGeral {

    public static final String TAG = "DAOPlaac";
    private String[] allColumns = { "cd_plaac", "dt_plaac_reg", "dt_plaac_ini", "dt_plaac_fim", "dt_plaac_fim_real", "st_plaac" };
	
	/**
	 * Builds the CDatabase helper only while dbHelper is still null, so a helper that is already
	 * set is kept.
	 */
	public DAOPlaac(Context context) {

		if (dbHelper == null) dbHelper = new CDatabase(context);
		
	}

		
	/**
	 * Returns 0 for a null plaac, the row id from insert on success, and -1 when insert fails or
	 * an exception is caught. Null or empty fields are left out of the ContentValues, so those
	 * columns are not written.
	 */
	public long add(Plaac plaac) {

		if (plaac == null) return 0;
		
		long id = -1;

		ContentValues values = new ContentValues();

		if (plaac.getCd_plaac() != null && !plaac.getCd_plaac().isEmpty()) values.put("cd_plaac",plaac.getCd_plaac());
		if (plaac.getDt_plaac_ini() != null && !plaac.getDt_plaac_ini().isEmpty()) values.put("dt_plaac_ini",plaac.getDt_plaac_ini());
		if (plaac.getDt_plaac_fim() != null && !plaac.getDt_plaac_fim().isEmpty()) values.put("dt_plaac_fim",plaac.getDt_plaac_fim());
		if (plaac.getDt_plaac_fim_real() != null && !plaac.getDt_plaac_fim_real().isEmpty()) values.put("dt_plaac_fim_real",plaac.getDt_plaac_fim_real());
		if (plaac.getSt_plaac() != null && !plaac.getSt_plaac().isEmpty()) values.put("st_plaac",plaac.getSt_plaac());
		
		
		try {

			open(true);
			id = database.insert("plaac", null, values);
			return id;

		} catch (Exception ex) {

	       Util.treatException(ex, "DAOPlaac", "add", "");
	       
		} finally {

			close();

		}
	
		return -1;
		
	}

	/**
	 * With a null or empty cdPlaac, where stays null and SQLiteDatabase.delete removes every row.
	 * The method returns true unless an exception is caught, even when no row matched.
	 */
	public boolean delete(String cdPlaac) {

		Boolean r = true;
		try {

			open(true);
			
			String where = null;
			String[] whereArgs = null;
			
			if (!Util.verifyNull(cdPlaac).isEmpty()) {
				where = "cd_plaac = ?";
				whereArgs = new String[] { cdPlaac };
			}

			database.delete("plaac", where, whereArgs);

			close();

		} catch (Exception ex) {

			close();

	        Util.treatException(ex, "DAOPlaac", "delete", ""); 
			
			r = false;
		}

		return r;

	}
	
	public boolean update(String cd_plaac, String dt_plaac_reg, String dt_plaac_ini, String dt_plaac_fim, String dt_plaac_fim_real, String st_plaac) {

		boolean r = false;
		
		try{	

			// Returns false before the database is opened when Util.verifyIntNull gives zero or
			// less for the key.
			if (Util.verifyIntNull(cd_plaac) <= 0) return false;

			open(true);
	
			StringBuffer strUpd1 = new StringBuffer();
			StringBuffer strUpdAux = new StringBuffer();
			
			strUpd1.append(" UPDATE plaac SET "); 
	
			// Each non-null argument adds one "column = value" pair, with a comma before every
			// pair after the first. The value goes into the SQL text through
			// Util.verifyInsertNull, and only the key is bound.
			if (dt_plaac_reg != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("dt_plaac_reg = " + Util.verifyInsertNull(dt_plaac_reg,3));
			
			}
			
			if (dt_plaac_ini != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("dt_plaac_ini = " + Util.verifyInsertNull(dt_plaac_ini,3));
			
			}
			
			if (dt_plaac_fim != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("dt_plaac_fim = " + Util.verifyInsertNull(dt_plaac_fim,3));
			
			}
			
			if (dt_plaac_fim_real != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("dt_plaac_fim_real = " + Util.verifyInsertNull(dt_plaac_fim_real,3));
			
			}
			
			if (st_plaac != null) {
			
				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("st_plaac = " + Util.verifyInsertNull(st_plaac,0));
			
			}
			
			// If every optional argument is null, the SET list is empty and the statement is
			// invalid. execSQL then throws, and the method returns false.
			strUpd1.append(strUpdAux);
			
			strUpd1.append(" WHERE cd_plaac = ?");
	
			database.execSQL(strUpd1.toString(), new Object[] { cd_plaac });
	
			close();
	
			r = true;
			
		}catch(Exception ex){

			close();

	        Util.treatException(ex, "DAOPlaac", "update", ""); 
			
		}
		
		return r ;
	
	}

}
