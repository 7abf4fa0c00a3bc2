/*
 * Reads and writes rows of the quest table for the Quest object. find returns one row or null,
 * refresh returns a list filtered by a single code and/or a comma-separated list of codes, and
 * add, delete and update change rows. Queries build a where string with "?" placeholders next to a
 * list of arguments, and each filter is added only when its argument is non-empty. Every method
 * opens the database before its work and closes it afterwards, including after a caught exception.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Quest;

import java.util.ArrayList;

public class DAOQuest extends DAOGeral {
	
    public static final String TAG = "DAOQuest";
    
    private String[] allColumns = { "cd_quest", "nm_quest", "ds_quest_ajuda", "ds_quest_formu", "tp_quest", "st_quest" };

	/**
	 * Builds the CDatabase helper only while dbHelper is still null, so a helper that is already
	 * set is kept.
	 */
	public DAOQuest(Context context) {
	
		if (dbHelper == null) dbHelper = new CDatabase(context);
		
	}

	/**
	 * Returns the first matching row, or null when none matches or an error is logged. A null or
	 * empty cd_quest leaves where empty, so the query has no filter and returns the table's first
	 * row.
	 */
	public Quest find(String cd_quest){
		
		Quest quest = null;
		open(true);
	    Cursor cursor = null;
	    String[] ar = {"cd_quest", "ds_quest_ajuda", "ds_quest_formu", "nm_quest", "st_quest", "tp_quest"};

	    String where = "";
	    ArrayList<String> args = new ArrayList<String>();

		if (cd_quest != null && !cd_quest.isEmpty()){ where = (where.isEmpty() ? where : where + " and ") + "cd_quest = ?"; args.add(cd_quest);}
		
		try {
			
			// A null column array selects every column, which lets getColumnIndex find all six
			// names. An empty args list is sent as null.
			cursor = database.query("quest", null, where, args.isEmpty() ? null : args.toArray(new String[0]), null, null, null);
		    cursor.moveToFirst();
	
		    // Only the first row is read
		    if (!cursor.isAfterLast()) {
	    		quest = new Quest();
	    		quest.setCd_quest(cursor.getString(cursor.getColumnIndex("cd_quest")));
	    		quest.setDs_quest_ajuda(cursor.getString(cursor.getColumnIndex("ds_quest_ajuda")));
	    		quest.setDs_quest_formu(cursor.getString(cursor.getColumnIndex("ds_quest_formu")));
	    		quest.setNm_quest(cursor.getString(cursor.getColumnIndex("nm_quest")));
	    		quest.setSt_quest(cursor.getString(cursor.getColumnIndex("st_quest")));
	    		quest.setTp_quest(cursor.getString(cursor.getColumnIndex("tp_quest")));
		    }
		    
	    } catch(Exception e) { 
	        Util.treatException(e, "DAOQuest", "refresh", ""); 
	    } finally { 
	    	closeCursor(cursor);
	    	close();
	    }
		
		return quest;
	}
	
	/**
	 * Returns 0 for a null quest, the row id from insert on success, and -1 when insert fails or
	 * an exception is caught. Null or empty fields are left out of the ContentValues, so those
	 * columns are not written.
	 */
	public long add(Quest quest) {

		if (quest == null) return 0;
		
		long id = -1;

		ContentValues values = new ContentValues();

		if (quest.getCd_quest() != null && !quest.getCd_quest().isEmpty()) values.put("cd_quest",quest.getCd_quest());
		if (quest.getNm_quest() != null && !quest.getNm_quest().isEmpty()) values.put("nm_quest",quest.getNm_quest());
		if (quest.getDs_quest_ajuda() != null && !quest.getDs_quest_ajuda().isEmpty()) values.put("ds_quest_ajuda",quest.getDs_quest_ajuda());
		if (quest.getDs_quest_formu() != null && !quest.getDs_quest_formu().isEmpty()) values.put("ds_quest_formu",quest.getDs_quest_formu());
		if (quest.getTp_quest() != null && !quest.getTp_quest().isEmpty()) values.put("tp_quest",quest.getTp_quest());
		if (quest.getSt_quest() != null && !quest.getSt_quest().isEmpty()) values.put("st_quest",quest.getSt_quest());
		
		try {

			open(true);
			id = database.insert("quest", null, values);
			return id;

		} catch (Exception ex) {

	       Util.treatException(ex, "DAOQuest", "add", "");
	       
		} finally {

			close();

		}
	
		return -1;
		
	}

	/**
	 * A null or empty cd_quest leaves where null, so every quest row is deleted. Returns true
	 * unless an exception is caught, even when no row matched.
	 */
	public boolean delete(String cd_quest) {

		Boolean r = true;
		try {

			open(true);
			
			String where = null;
			String[] whereArgs = null;
			
			if (!Util.verifyNull(cd_quest).isEmpty()) {
				where = "cd_quest = ?";
				whereArgs = new String[] { cd_quest };
			}

			database.delete("quest", where, whereArgs);

			close();

		} catch (Exception ex) {

			close();

	        Util.treatException(ex, "DAOQuest", "delete", ""); 
			
			r = false;
		}

		return r;

	}
	
	public boolean update(String cd_quest, String nm_quest, String ds_quest_ajuda, String ds_quest_formu, String tp_quest, String st_quest) {

		boolean r = false;
		
		try{	

			// Returns false before the database is opened when Util.verifyIntNull gives zero or
			// less for the key.
			if (Util.verifyIntNull(cd_quest) <= 0) return false;

			open(true);
	
			StringBuffer strUpd1 = new StringBuffer();
			StringBuffer strUpdAux = new StringBuffer();
			
			strUpd1.append(" UPDATE quest SET "); 
	
			// The SET list also writes cd_quest with its own value, formatted by
			// Util.verifyInsertNull with argument 1, while the other columns use 0. Values are
			// written into the SQL text, and only the WHERE key is bound.
			if (cd_quest != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("cd_quest = " + Util.verifyInsertNull(cd_quest,1));
			
			}

			if (nm_quest != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("nm_quest = " + Util.verifyInsertNull(nm_quest,0));
			
			}
			
			if (ds_quest_ajuda != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("ds_quest_ajuda = " + Util.verifyInsertNull(ds_quest_ajuda,0));
			
			}
			
			if (ds_quest_formu != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("ds_quest_formu = " + Util.verifyInsertNull(ds_quest_formu,0));
			
			}
			
			if (tp_quest != null) {

				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("tp_quest = " + Util.verifyInsertNull(tp_quest,0));
			
			}
			
			if (st_quest != null) {
			
				if (strUpdAux.length() > 0) strUpdAux.append(",");
				strUpdAux.append("st_quest = " + Util.verifyInsertNull(st_quest,0));
			
			}
			
			strUpd1.append(strUpdAux);
			
			strUpd1.append(" WHERE cd_quest = ?");
	
			database.execSQL(strUpd1.toString(), new Object[] { cd_quest });
	
			close();
	
			r = true;
			
		} catch(Exception e){
			close();
	        Util.treatException(e, "DAOQuest", "update", "");			
		}
		
		return r ;
	
	}
	
	/**
	 * Returns every row that matches all of the given filters, skipping any filter whose argument
	 * is null or empty. The list is empty when nothing matches or when an error is logged before
	 * any row is read.
	 */
	public ArrayList<Quest> refresh(String cd_quest, String IN_cd_quest) {

		ArrayList<Quest> arr = new ArrayList<Quest>();
		
		open(true);
	    Cursor cursor = null;
	    String[] ar = {"cd_quest", "ds_quest_ajuda", "ds_quest_formu", "nm_quest", "st_quest", "tp_quest"};

	    String where = "";

	    ArrayList<String> args = new ArrayList<String>();

		if (cd_quest != null && !cd_quest.isEmpty()){ where = (where.isEmpty() ? where : where + " and ") + "cd_quest = ?"; args.add(cd_quest);}
		// The string is split on commas, and each trimmed part gets its own placeholder. For
		// example, cd_quest "3" and IN_cd_quest "5, 7" give "cd_quest = ? and cd_quest in (?,?)"
		// with args 3, 5 and 7. An empty middle part such as in "5,,7" still binds an empty
		// string.
		if (IN_cd_quest != null && !IN_cd_quest.isEmpty()){
			StringBuilder placeholders = new StringBuilder();
			for (String part : IN_cd_quest.split(",")) {
				if (placeholders.length() > 0) placeholders.append(",");
				placeholders.append("?");
				args.add(part.trim());
			}
			where = (where.isEmpty() ? where : where + " and ") + "cd_quest in ("+placeholders+")";
		}
		
		try {
			
			cursor = database.query("quest", null, where, args.isEmpty() ? null : args.toArray(new String[0]), null, null, null);
		    cursor.moveToFirst();
	
		    // Each row becomes a new Quest added in cursor order. Rows read before an exception
		    // stay in the returned list.
		    while (!cursor.isAfterLast()) {
	    		Quest quest = new Quest();
	    		quest.setCd_quest(cursor.getString(cursor.getColumnIndex("cd_quest")));
	    		quest.setDs_quest_ajuda(cursor.getString(cursor.getColumnIndex("ds_quest_ajuda")));
	    		quest.setDs_quest_formu(cursor.getString(cursor.getColumnIndex("ds_quest_formu")));
	    		quest.setNm_quest(cursor.getString(cursor.getColumnIndex("nm_quest")));
	    		quest.setSt_quest(cursor.getString(cursor.getColumnIndex("st_quest")));
	    		quest.setTp_quest(cursor.getString(cursor.getColumnIndex("tp_quest")));
	    		arr.add(quest);
		    	
				cursor.moveToNext();
		    }
		    
	    } catch(Exception e) { 
	        Util.treatException(e, "DAOQuest", "refresh", ""); 
	    } finally { 
	    	closeCursor(cursor);
	    	close();
	    }

		return arr;
	}


}
