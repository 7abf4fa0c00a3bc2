package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Ricsd;

import java.io.File;
import java.util.ArrayList;

/**
 * Data access for the ricsd table, with columns cd_ricsd, nm_ricsd and img_ricsd_url.
 */
public class DAORicsd extends DAOGeral{

	public final static String TAG = "DAORicsd";
	
	
	public DAORicsd(Context context){
		if (dbHelper==null)
			dbHelper = new CDatabase(context);
    }
	
	/**
	 * CAMPOS
	 */
	private String[] allColumns = new String[] { 	"cd_ricsd",
													"nm_ricsd",
													"img_ricsd_url"
												};
	
	
	/**
	 * *****************************************************************************************************************
	 * 
	 * CRUD 
	 * 
	 * *****************************************************************************************************************
	 */
	
	
		/**
	 * Excluir Ricsd.
	 * @param	cd_ricsd	Código da ricsd
	 * @return	Retorna <code>true</code> se excluiu e <code>false</code> se não excluiu
	 */
	public boolean delete(String cd_ricsd){
		
		boolean ret = false;
		
		try {
			
			open(true); // open para gravação da base de dados
			
			String where = null;
			String[] whereArgs = null;
			
			// A null or empty cd_ricsd leaves the filter null, so every row of ricsd is deleted.
			if (!(Util.verifyNull(cd_ricsd).isEmpty()) ) {
				where = "cd_ricsd = ?";
				whereArgs = new String[] {cd_ricsd};
			}
			
			database.delete("ricsd", where, whereArgs);
			
			ret = true;
			
			close();
			} catch (Exception e) {
				close();
				Util.treatException(e,TAG,"delete","");
				ret = false;
			}
		
		return ret;
	}
	
	
	/**
	 * Excluir todos Ricsd.
	 * @return	Retorna <code>true</code> se excluiu e <code>false</code> se não excluiu
	 */
	public boolean deleteAllWithDrawable(Context context, String cdRicsd){
		
		// Removes each record through Ricsd.delete. Only when that returns true is its file in the
		// app files directory deleted as well.
		ArrayList<Ricsd> arr = getAllRicsd();
		
		// ok starts true, so a null or empty list returns true. Any failed record or file deletion
		// sets it to false.
		boolean ok = true;
		
		if(arr != null && arr.size() > 0){
			Ricsd ricsd = null;
			for(int i=0; i < arr.size(); i++){
				ricsd = arr.get(i);
				String lCdRicsd = ricsd.getCdRicsd();
				
				if(ricsd.delete(context, lCdRicsd)){
					try {
						File dir = context.getFilesDir();
						// For cd_ricsd "7" the file is ricsd_7 under getFilesDir().
						File file = new File(dir, "ricsd_" + lCdRicsd);
						if (!file.delete()) ok = false;
					} catch (Exception e) {
						ok = false;
						Util.treatException(e, context);
					}
				} else {
					ok = false;
				}
			}
		}
		
		return ok;
	}
	
	
	
	/**
	 * Acrescentar Ricsd.
	 * @param	item	Ricsd a acrescentar
	 * @return	Retorna o <code>id</code> do ricsd, <code>0</code> se não houver item e <code>-1</code> em caso de erro
	 */
	public long add(Ricsd item){
		// Returns 0 for a null item, -1 when an exception is caught, and otherwise the new row id
		// from insert.
		long insertId = 0;
		
		if(item == null)
			return insertId;
		
		 	ContentValues values = new ContentValues();
		 	if (item.getCdRicsd() != null && !item.getCdRicsd().isEmpty()) values.put("cd_ricsd", item.getCdRicsd());
		 	if (item.getNmRicsd() != null && !item.getNmRicsd().isEmpty()) values.put("nm_ricsd", item.getNmRicsd());
		 	if (item.getImgRicsd() != null && !item.getImgRicsd().isEmpty()) values.put("img_ricsd_url", item.getImgRicsd());
		
		 try{
	        open(true);	// open para gravação da base de dados    
	       
		    insertId = database.insert("ricsd", null, values);
		    
    	 }catch (Exception e) {
			Util.treatException(e,TAG,"addUnique","");
			insertId = -1;
		} finally {
			close();
		}
		return insertId;
	}
	

	/**
	 * Alterar Ricsd.
	 * @param	item	Ricsd com os novos valores
	 * @return	Retorna a quantidade de registros alterados, <code>0</code> se não houver item e <code>-1</code> em caso de erro
	 */
	public long update(Ricsd item){
		long insertId = 0;
		
		if(item == null)
			return insertId;
		
		 	// Null or empty fields are left out, so those columns keep their stored values.
		 	ContentValues values = new ContentValues();
		 	if (item.getCdRicsd() != null && !item.getCdRicsd().isEmpty()) values.put("cd_ricsd", item.getCdRicsd());
		 	if (item.getNmRicsd() != null && !item.getNmRicsd().isEmpty()) values.put("nm_ricsd", item.getNmRicsd());
		 	if (item.getImgRicsd() != null && !item.getImgRicsd().isEmpty()) values.put("img_ricsd_url", item.getImgRicsd());
		
		 try{
	        open(true);	// open para gravação da base de dados
	        
	        // Only the row with the item's cd_ricsd is changed, and the count
	        // of changed rows is returned.
	        insertId = database.update("ricsd", values, "cd_ricsd = ?", new String[] {item.getCdRicsd()});
		    
    	 }catch (Exception e) {
			Util.treatException(e,TAG,"addUnique","");
			insertId = -1;
		} finally {
			close();
		}
		return insertId;
		
	}
	
	
	/**
	 * Returns only the first row of ricsd, or null when the table is empty or the query throws.
	 */
	public Ricsd getRicsd(){
		
		Ricsd ricsd = null;
		
		open(true); 
		
		Cursor cursor = null;
		String where = null;
	    
	    try {
	    	cursor = database.query("ricsd", allColumns, where, null, null, null, null);
	    
	    	cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				ricsd = new Ricsd(); 
				ricsd.setCdRicsd(cursor.getString(cursor.getColumnIndex("cd_ricsd")));
				ricsd.setNmRicsd(cursor.getString(cursor.getColumnIndex("nm_ricsd")));
				ricsd.setImgRicsd(cursor.getString(cursor.getColumnIndex("img_ricsd_url")));
			}
	    } 
	    catch (Exception e) {
			// Errors go to standard error and null is returned.
			System.err.println("ERROR: DAORicsd: getRicsd(): " + e.getMessage());
		}
	    finally {
	    	closeCursor(cursor);
	    	close();
		}
		return ricsd;
	}
	
	
	/**
	 * Lista todos os Ricsd.
	 * @return	Lista dos Ricsd ou <code>null</code> se não houver nenhum
	 */
	public ArrayList<Ricsd> getAllRicsd(){
		
		// arr is created only on the first row, so callers must test for null rather than for an
		// empty list.
		ArrayList<Ricsd> arr = null;
		
		open(true); 
		
		Cursor cursor = null;
		String where = null;
	    
	    try {
	    	cursor = database.query("ricsd", allColumns, where, null, null, null, null);
	    
	    	cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				if (arr == null)
					arr = new ArrayList <Ricsd> ();
				
				Ricsd ricsd = new Ricsd();
				
				ricsd.setCdRicsd(cursor.getString(cursor.getColumnIndex("cd_ricsd")));
				ricsd.setNmRicsd(cursor.getString(cursor.getColumnIndex("nm_ricsd")));
				ricsd.setImgRicsd(cursor.getString(cursor.getColumnIndex("img_ricsd_url")));
		    	
		    	arr.add(ricsd);
				cursor.moveToNext();
			}
	    } 
	    catch (Exception e) {
			System.err.println("ERROR: DAORicsd: getAllRicsd(): " + e.getMessage());
		}
	    finally {
	    	closeCursor(cursor);
	    	close();
		}
		return arr;
	}
	
}
