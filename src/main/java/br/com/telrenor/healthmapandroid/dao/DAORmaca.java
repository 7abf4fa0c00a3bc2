/*
 * Writes and removes cd_respc/cd_acspa pairs in the rmaca table, and reads action plans from
 * plano_acao filtered by either key. add inserts only the keys that are set, delete combines
 * whichever keys are given into its filter, and find maps each plano_acao row onto a PlanoAcao.
 * Each method opens the database for writing and closes it before returning.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Rmaca;

import java.util.ArrayList;

public class DAORmaca extends DAOGeral{

	public final static String TAG = "DAORmaca";
	
	/**
	 * CAMPOS
	 */
	private String[] allColumns = new String[] {"cd_respc","cd_acspa"};
	

	/**
	 * A helper already held in dbHelper is kept; a new one is built only while it is null.
	 */
	public DAORmaca(Context context){
		if (dbHelper==null)
			dbHelper = new CDatabase(context);
    }
	

	
	/**
	 * *****************************************************************************************************************
	 * 
	 * CRUD 
	 * 
	 * *****************************************************************************************************************
	 */
	
	
	/**
	 * 
	 * @param rmaca
	 * @return	<code>id</code> inserido, <code>0</code> se não houver item e <code>-1</code> em caso de erro
	 */
	public long add(Rmaca rmaca){
		// The result is 0 for a null rmaca, -1 after an exception, and otherwise what
		// database.insert returns.
		long insertId = 0;
		
		if(rmaca==null)
			return insertId;
		
	 	ContentValues values = new ContentValues();
	 	
	 	// Blank keys are left out of values, so only keys that are set are written.
	 	if (rmaca.getCd_acspa()!=null && !rmaca.getCd_acspa().isEmpty())
	 		values.put("cd_acspa",rmaca.getCd_acspa());
	 	if(rmaca.getCd_respc() != null && !rmaca.getCd_respc().isEmpty())	
	 		values.put("cd_respc",rmaca.getCd_respc());
	 	
	    try{
	        open(true);	// open para gravação da base de dados
	       
		    insertId = database.insert("rmaca", null, values);
	    }catch (Exception e) {
			Util.treatException(e, TAG, "add", "");
			insertId = -1;
		} finally {
			// close in finally releases the database on both paths.
			close();
		}
		return insertId;
	}
	
	
	/**
	 * 
	 * @param cd_acspa
	 * @param cd_respc
	 * @return	<code>true</code> se excluiu e <code>false</code> se não excluiu
	 */
	public boolean delete(String cd_acspa, String cd_respc){
		
		boolean ret = false;
		
		try {
			String where = "";
			ArrayList<String> whereArgs = new ArrayList<String>();
			
			if (cd_acspa != null && !cd_acspa.isEmpty()) {
				where += "cd_acspa = ?";
				whereArgs.add(cd_acspa);
			}
			
			if (cd_respc != null && !cd_respc.isEmpty()){
				// " and " is added only when a cd_acspa filter is already present. Example:
				// cd_acspa "3" and cd_respc "7" give "cd_acspa = ? and cd_respc = ?" with args
				// ["3", "7"]. If both are blank, where stays empty and no key filter is applied.
				if(!where.isEmpty())
					where += " and ";
				where += "cd_respc = ?";
				whereArgs.add(cd_respc);
			}
			
			// open para gravação da base de dados
			open(true); 
			
			// The filter is built before open, so the database stays open only for the delete
			// itself.
			database.delete("rmaca", where, whereArgs.toArray(new String[0]));
			
			// The result is true once delete returns, whatever the number of rows removed.
			ret = true;
			
			close();
		} catch (Exception e) {
			// With no finally block, the catch closes the database itself.
			close();
			Util.treatException(e,TAG,"delete","");
			ret = false;
		}
		
		return ret;
	}
		
	
	/**
	 * 
	 * @param cd_acspa
	 * @param cd_respc
	 * @return	Planos de ação encontrados
	 */
	public ArrayList<PlanoAcao> find(String cd_acspa, String cd_respc){
		
		// The list starts empty, so callers get an empty list rather than null when nothing
		// matches.
		ArrayList<PlanoAcao> arr = new ArrayList<PlanoAcao>();
		
		open(true); 
		
		Cursor cursor = null;
		// These columns are read from plano_acao, not from rmaca.
		String[] myColumns = new String[] {"cd_respc", "cd_acspa", "cd_opres", "nm_opres"};
		
		String where = "";
		String[] whereArgs = null;
		if (cd_acspa != null && !cd_acspa.isEmpty()) {
			where = "cd_acspa = ?";
			whereArgs = new String[] {cd_acspa};
		}
		
		// When both keys are given, this assignment replaces the cd_acspa filter, so only cd_respc
		// is matched.
		if (cd_respc != null && !cd_respc.isEmpty()) {
			where = "cd_respc = ?";
			whereArgs = new String[] {cd_respc};
		}
	    
	    try {
	    	cursor = database.query("plano_acao", myColumns, where, whereArgs, null, null, null);
	    	cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PlanoAcao pa = new PlanoAcao();
				pa.setCd_acspa(cursor.getString(cursor.getColumnIndex("cd_acspa")));
				pa.setCd_respc(cursor.getString(cursor.getColumnIndex("cd_respc")));
				pa.setCd_opres(cursor.getString(cursor.getColumnIndex("cd_opres")));
				pa.setNm_opres(cursor.getString(cursor.getColumnIndex("nm_opres")));
				arr.add(pa);
				cursor.moveToNext();
			}
	    } catch (Exception e) {
	    	// Errors are logged, and the plans already read are returned.
	    	Util.treatException(e,TAG,"find","");
			} finally {
				closeCursor(cursor);
				close();
			}
	    
		return arr;
	}	
}
