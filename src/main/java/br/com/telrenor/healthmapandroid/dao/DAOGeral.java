/*
 * Base class for the data-access classes: it holds a CDatabase helper and the SQLiteDatabase it
 * hands out. Subclasses set dbHelper in their constructor, call open before each query and call
 * close afterwards, which shuts both the database and the helper. The next open then asks the
 * helper for a new writable handle.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;

public class DAOGeral {
	//Classes Auxiliares
	protected CDatabase dbHelper			= null;	
	protected SQLiteDatabase database		= null;
	
	/**
	 * Creates the helper lazily on first call and returns the same instance afterwards.
	 */
	public CDatabase getDbHelper(Context context){
		if(dbHelper == null)
			dbHelper 	= new CDatabase(context);
		
		return dbHelper;
	}
		 
	/**
	 * 
	 * Cria ao Banco de Dados
	 */		 
	public void open(boolean pb_delegate) throws SQLException {
		// An open handle is reused; a null or closed handle is replaced with a writable one from
		// the helper.
		if ( database == null || !database.isOpen() ){
			database 	= dbHelper.getWritableDatabase();
		}
		
		if( !database.isReadOnly() && pb_delegate){
			setPragmaForeignKey(true);
		}
		else if ( !database.isReadOnly() ){
			setPragmaForeignKey(false);
		}
	}
	
	
	/**
	 * Liga ou desliga a chave estrangeira.
	 */
	public void setPragmaForeignKey(boolean pb_delegate){
		if ( database != null && database.isOpen() ){
			database.execSQL("PRAGMA foreign_keys=" + ((pb_delegate)?"ON":"OFF") + ";" );
		}
	}
	
	/**
	 * 
	 * Fecha o Banco de Dados
	 */	 
	public void close() {
		database.close();
		dbHelper.close();
	}
	
	public void closeCursor(Cursor cursor){
		if(cursor != null)
			cursor.close();
	}
}
