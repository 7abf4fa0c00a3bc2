/*
 * Stores key/value rows in the prmus table and reads them back. add and update map the non-empty
 * fields of a Prmus to ContentValues, delete removes rows by cd_prmus, getPrmus reads the first
 * row, and getAllPrmus turns every row into a map from key to boolean. Each method opens the
 * database and closes it again in a finally block or on both of its paths.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Prmus;

import java.util.HashMap;

public class DAOPrmus extends DAOGeral {

    public static final String TAG = "DAOPrmus";
    private String[] allColumns = { "cd_prmus", "ds_key", "ds_value" };
	
	public DAOPrmus(Context context) {

		if (dbHelper == null) dbHelper = new CDatabase(context);
		
	}

	
	/**
	 * A null or empty cdPrmus leaves where null, so every prmus row is deleted. Returns true
	 * unless an exception is caught.
	 */
	public boolean delete(String cdPrmus) {

		Boolean r = true;
		try {

			open(true);
			
			String where = null;
			String[] whereArgs = null;
			
			if (!Util.verifyNull(cdPrmus).isEmpty()) {
				where = "cd_prmus = ?";
				whereArgs = new String[] { cdPrmus };
			}

			database.delete("prmus", where, whereArgs);

			close();

		} catch (Exception ex) {

			close();

	        Util.treatException(ex, "DAOPrmus", "delete", ""); 
			
			r = false;
		}

		return r;

	}

	
	public long add(Prmus prmus) {

		if (prmus == null) return 0;
		
		long id = -1;

		ContentValues values = new ContentValues();

		if (prmus.getDsKey() != null && !prmus.getDsKey().isEmpty()) values.put("ds_key",prmus.getDsKey());
		if (prmus.getDsValue() != null && !prmus.getDsValue().isEmpty()) values.put("ds_value",prmus.getDsValue());
		
		try {

			open(true);
			id = database.insert("prmus", null, values);
			return id;

		} catch (Exception ex) {

	       Util.treatException(ex, "DAOPrmus", "add", "");
	       
		} finally {

			close();

		}
	
		return -1;
		
	}
	
	
	/**
	 * Returns the number of rows changed, 0 for a null prmus, or -1 after an exception. With no
	 * cd_prmus the where is empty, so every row is updated. A Prmus with no non-empty field gives
	 * empty ContentValues, which SQLiteDatabase.update rejects by throwing, so -1 is returned.
	 */
	public long update(Prmus prmus) {

		if (prmus == null) return 0;
		
		long id = -1;

		ContentValues values = new ContentValues();

		if (prmus.getCdPrmus() != null && !prmus.getCdPrmus().isEmpty()) values.put("cd_prmus",prmus.getCdPrmus());
		if (prmus.getDsKey() != null && !prmus.getDsKey().isEmpty()) values.put("ds_key",prmus.getDsKey());
		if (prmus.getDsValue() != null && !prmus.getDsValue().isEmpty()) values.put("ds_value",prmus.getDsValue());
		
		try {

			open(true);
			String where = "";
			String[] whereArgs = null;
			if (!Util.verifyNull(prmus.getCdPrmus()).isEmpty()) {
				where = "cd_prmus = ?";
				whereArgs = new String[] { prmus.getCdPrmus() };
			}
			id = database.update("prmus", values, where, whereArgs);
			return id;

		} catch (Exception ex) {

	       Util.treatException(ex, "DAOPrmus", "addUnique", "");
	       
		} finally {

			close();

		}
	
		return -1;
		
	}
	
	/**
	 * Returns null when the table has no rows or when an error is printed. open runs before the
	 * try, so an exception from open leaves this method.
	 */
	public Prmus getPrmus() {
		
		Prmus prmus = null;
		open(true);
	    Cursor cursor = null;
	    
		try {
			
			cursor = database.query("prmus", allColumns, null, null, null, null, null);
		    cursor.moveToFirst();
	
		    // Only the first row is read
		    if (!cursor.isAfterLast()) {
	    		prmus = new Prmus();
	    		prmus.setCdPrmus(cursor.getString(cursor.getColumnIndex("cd_prmus")));
	    		prmus.setDsKey(cursor.getString(cursor.getColumnIndex("ds_key")));
	    		prmus.setDsValue(cursor.getString(cursor.getColumnIndex("ds_value")));
		    }
		    
	    } catch(Exception e) { 
	    	System.err.println("ERROR: DAOPrmus: getPrmus(): " + e.getMessage());
	    } finally { 
	    	closeCursor(cursor);
	    	close();
	    }

		return prmus;
		
	}
	
	public HashMap<String, Boolean> getAllPrmus() {
		
		open(true);
		Cursor cursor = null;
		HashMap<String, Boolean> hashPerms = new HashMap<String, Boolean>();
		
		try {
			
			cursor = database.query("prmus", allColumns, null, null, null, null, null);
		    cursor.moveToFirst();
	
		    while (!cursor.isAfterLast()) {
	    		String key = cursor.getString(cursor.getColumnIndex("ds_key"));
	    		String value = cursor.getString(cursor.getColumnIndex("ds_value"));
	    		// Only a value equal to "S" maps to true, and any other value, including null,
	    		// maps to false. A repeated key keeps the last row read: rows (X,"S") then (X,"N")
	    		// leave X mapped to false.
	    		hashPerms.put(key, "S".equals(value));
		    	
				cursor.moveToNext();
		    }
		    
	    } catch(Exception e) {

	    	System.err.println("ERROR: DAOPrmus: getAllPrmus(): " + e.getMessage());
	    	
	    } finally { 

	    	closeCursor(cursor);
	    	close();
	    	
	    }

		return hashPerms;
		
	}

}
