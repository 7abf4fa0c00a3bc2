/*
 * Stores Respc rows in the SQLite table respc and reads them back, using Android's SQLiteDatabase
 * API. add and update turn an item's fields, or loose string arguments, into column values. delete
 * removes rows by cd_respc, and refresh maps query rows onto new Respc objects. Each method calls
 * open(true) before it touches the database and closes it before returning.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Respc;

import java.util.ArrayList;

public class DAORespc extends DAOGeral {

	public final static String TAG = "DAORespc";
	
	/**
	 * Columns that refresh passes to query. refresh then looks each column up by name, so every
	 * name it reads must stay in this list.
	 */
	private String[] allColumns = new String[] {
			"cd_respc",
			"cd_quest",
			"cd_opres",
			"vl_respc_num_ini_1",
			"vl_respc_num_ini_2",
			"vl_respc_num_fim_1",
			"vl_respc_num_fim_2",
			"vl_respc_texto",
			"vl_respc_data",
			"dt_respc_reg"
	};
	
	

    /**
     * The database helper is built only while dbHelper is still null, so a helper that is already
     * set is reused.
     */
    public DAORespc(Context context){
    	if (dbHelper==null)
    		dbHelper = new CDatabase(context);
    }
	
	
	public long add(Respc item){
		// The result is 0 for a null item without touching the database, -1 after an exception,
		// and otherwise what database.insert returns.
		long insertId = 0;
		
		if(item == null)
			return insertId;
		
		 	// Only fields that are non-null and non-empty are put into values, so blank fields are
		 	// left out of the INSERT instead of being written as empty strings.
		 	ContentValues values = new ContentValues();
		 	if (item.getCd_respc() != null && !item.getCd_respc().isEmpty())
		 		values.put("cd_respc", item.getCd_respc());
		 	if (item.getCd_quest() != null && !item.getCd_quest().isEmpty())	
		 		values.put("cd_quest", item.getCd_quest());
		 	if (item.getCd_opres() != null && !item.getCd_opres().isEmpty())
		 		values.put("cd_opres", item.getCd_opres());
		 	if (item.getVl_respc_num_ini_1() != null && !item.getVl_respc_num_ini_1().isEmpty())
		 		values.put("vl_respc_num_ini_1", item.getVl_respc_num_ini_1());
		 	if (item.getVl_respc_num_ini_2() != null && !item.getVl_respc_num_ini_2().isEmpty())
		 		values.put("vl_respc_num_ini_2", item.getVl_respc_num_ini_2());
		 	if (item.getVl_respc_num_fim_1() != null && !item.getVl_respc_num_fim_1().isEmpty())
		 		values.put("vl_respc_num_fim_1", item.getVl_respc_num_fim_1());
		 	if (item.getVl_respc_num_fim_2() != null && !item.getVl_respc_num_fim_2().isEmpty())
		 		values.put("vl_respc_num_fim_2", item.getVl_respc_num_fim_2());
		 	if (item.getVl_respc_texto() != null && !item.getVl_respc_texto().isEmpty())
		 		values.put("vl_respc_texto", item.getVl_respc_texto());
		 	if (item.getVl_respc_data() != null && !item.getVl_respc_data().isEmpty())
		 		values.put("vl_respc_data", item.getVl_respc_data());
		 	if (item.getDt_respc_reg() != null && !item.getDt_respc_reg().isEmpty())
		 		values.put("dt_respc_reg", item.getDt_respc_reg());
		
		 try{
	        open(true);	// open para gravação da base de dados    
	       
		    insertId = database.insert("respc", null, values);
    	 }catch (Exception e) {
			Util.treatException(e,TAG,"add","");
			insertId = -1;
		} finally {
			// close runs in finally, so the database is closed after both a successful and a
			// failed insert.
			close();
		}
		return insertId;
	}
	
	
	public boolean delete(String cd_respc){
		boolean ret = false;
		
		try {
			open(true); 
			
			String where = null;
			String[] whereArgs = null;
			
			// When cd_respc is null or blank, where and whereArgs stay null and the delete has no
			// filter, so every row of respc is removed.
			if (!(Util.verifyNull(cd_respc).isEmpty()) ) {
				where = "cd_respc = ?";
				whereArgs = new String[] {cd_respc};
			}
			
			database.delete("respc", where, whereArgs);
			
			// The result is true whenever delete returns, even if no row matched; the deleted
			// count is not checked.
			ret = true;
			
			close();
			} catch (Exception e) {
				// There is no finally block here, so close is repeated in the catch to release the
				// database on failure.
				close();
				Util.treatException(e,TAG,"delete","");
				ret = false;
			}
		
		return ret;
	}
			
		
	public boolean update(	String cd_respc, String cd_quest, String cd_opres, String vl_respc_num_ini_1, 
							String vl_respc_num_ini_2, String vl_respc_num_fim_1, String vl_respc_num_fim_2, 
							String vl_respc_texto, String vl_respc_data, String dt_respc_data, String Dt_respc_reg){
			
		boolean ret = false;
		try {
			// Só altera com código de resposta válido
			if(Util.verifyIntNull(cd_respc) <= 0) {
				// This return comes before open, so there is nothing to close yet.
				return ret;
			}
				
			open(true); 

			StringBuffer strUpd1 = new StringBuffer();
			StringBuffer strUpdAux = new StringBuffer();
			// Values are added to args in the same order their placeholders are appended to
			// strUpdAux, and execSQL pairs them by that position.
			ArrayList<Object> args = new ArrayList<Object>();
			
			strUpd1.append(" UPDATE respc SET ");
			
			if(cd_respc!=null){
				if(strUpdAux.length()>0) strUpdAux.append(",");
				strUpdAux.append("cd_respc = ?");
				// Each non-null argument adds one "column = ?" pair. bindValue turns an empty
				// string into null, so passing "" sets the column to NULL, while passing null
				// leaves the column unchanged.
				args.add(bindValue(cd_respc));
			}
			 
			if(cd_opres!=null){
				if(strUpdAux.length()>0) strUpdAux.append(",");
				strUpdAux.append("cd_opres = ?");
				args.add(bindValue(cd_opres));
			}
			
			if(cd_quest!=null){
				if(strUpdAux.length()>0) strUpdAux.append(",");
				strUpdAux.append("cd_quest = ?");
				args.add(bindValue(cd_quest));
			}
			
			if(vl_respc_num_ini_1!=null){
				if(strUpdAux.length()>0) strUpdAux.append(",");
				strUpdAux.append("vl_respc_num_ini_1 = ?");
				args.add(bindValue(vl_respc_num_ini_1));
			}

			if(vl_respc_num_ini_2!=null){
				if(strUpdAux.length()>0) strUpdAux.append(",");
				strUpdAux.append("vl_respc_num_ini_2 = ?");
				args.add(bindValue(vl_respc_num_ini_2));
			}
			
			if(vl_respc_num_fim_1!=null){
				if(strUpdAux.length()>0) strUpdAux.append(",");
				strUpdAux.append("vl_respc_num_fim_1 = ?");
				args.add(bindValue(vl_respc_num_fim_1));
			}
			
			if(vl_respc_num_fim_2!=null){
				if(strUpdAux.length()>0) strUpdAux.append(",");
				strUpdAux.append("vl_respc_num_fim_2 = ?");
				args.add(bindValue(vl_respc_num_fim_2));
			}
			
			// Example: cd_respc "5", cd_opres "" and the rest null give " UPDATE respc SET
			// cd_respc = ?,cd_opres = ? WHERE cd_respc = ?" with args ["5", null, "5"].
			strUpd1.append(strUpdAux);
			// Rows are matched on cd_respc, bound as passed rather than through bindValue.
			strUpd1.append( " WHERE cd_respc = ?");
			args.add(cd_respc);
			
			database.execSQL(strUpd1.toString(), args.toArray()); 
			
			ret = true;
			
			close();
			} catch (Exception e) {
				close();
				Util.treatException(e,TAG,"update","");
				ret = false;
			}
		
		return ret;
	}
	
	
	private static String bindValue(String value){
		// Empty after Util.verifyNull becomes null, so the column is cleared; any other value is
		// bound as given.
		return Util.verifyNull(value).isEmpty() ? null : value;
	}
	
	
	/**
	 * The result is null, not an empty list, when no row matches. A null or empty key reads every
	 * row.
	 */
	public ArrayList<Respc> refresh(String cd_respc){
		
		ArrayList<Respc> arr = null;
		
		// open is outside the try, so a failure while opening reaches the caller instead of being
		// logged.
		open(true); 
		
		Cursor cursor = null;
		String where = null;
		String[] whereArgs = null;
		
		if (cd_respc != null && !cd_respc.isEmpty()) {
			where = "cd_respc = ?";
			whereArgs = new String[] {cd_respc};
		}
	    
	    try {
	    	cursor = database.query("respc", allColumns, where, whereArgs, null, null, null);
	    
	    	// moveToFirst followed by the isAfterLast loop visits each row once. On an empty
	    	// cursor, isAfterLast is already true and the loop is skipped.
	    	cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				if (arr == null)
					arr = new ArrayList <Respc>();
				
				Respc respc = new Respc();
				
				respc.setCd_opres(cursor.getString(cursor.getColumnIndex("cd_opres")));
				respc.setCd_quest(cursor.getString(cursor.getColumnIndex("cd_quest")));
				respc.setCd_respc(cursor.getString(cursor.getColumnIndex("cd_respc")));
				respc.setDt_respc_reg(cursor.getString(cursor.getColumnIndex("dt_respc_reg")));
				respc.setVl_respc_num_ini_1(cursor.getString(cursor.getColumnIndex("vl_respc_num_ini_1")));
				respc.setVl_respc_num_ini_2(cursor.getString(cursor.getColumnIndex("vl_respc_num_ini_2")));
				respc.setVl_respc_num_fim_1(cursor.getString(cursor.getColumnIndex("vl_respc_num_fim_1")));
				respc.setVl_respc_num_fim_2(cursor.getString(cursor.getColumnIndex("vl_respc_num_fim_2")));
				respc.setVl_respc_data(cursor.getString(cursor.getColumnIndex("vl_respc_data")));
				respc.setVl_respc_texto(cursor.getString(cursor.getColumnIndex("vl_respc_texto")));
		    	
		    	arr.add(respc);
				cursor.moveToNext();
			}
	    } 
	    catch (Exception e) {
	    	// Errors are logged and the rows already read are still returned, possibly as a
	    	// partial list.
	    	Util.treatException(e,TAG,"refresh","");
		}
	    finally {
	    	closeCursor(cursor);
	    	close();
		}
		return arr;
	}
	
}
