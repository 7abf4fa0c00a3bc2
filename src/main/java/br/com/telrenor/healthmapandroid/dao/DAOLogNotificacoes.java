/*
 * Builds the CREATE TABLE statement for a table named after the LogNotificacoes class, and inserts
 * log records into it. The insert copies every declared field of the object into a column of the
 * same name, as text.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.model.LogNotificacoes;

import java.lang.reflect.Field;

public class DAOLogNotificacoes extends DAOGeral {
	public static String getQueryTable(){
		String sQuery 	= "";
		
		// All columns except codigoAcao are TEXT, and the insert stores every value as a string.
		sQuery += String.format("CREATE TABLE IF NOT EXISTS %s", LogNotificacoes.class.getSimpleName()) + " (";
		sQuery += String.format("%s INTEGER NOT NULL, ",			"codigoAcao");
		sQuery += String.format("%s TEXT, ", 		"data");
		sQuery += String.format("%s TEXT, ",			"dataPrevistaAlerta");
		sQuery += String.format("%s TEXT, ",	"tipo");
		sQuery += String.format("%s TEXT)",		"descricao");
		
		return sQuery;
	}
		
	
	public DAOLogNotificacoes(Context context){
		if(dbHelper == null)
			dbHelper = new CDatabase(context);
		
	}
	
	public void add(LogNotificacoes pLog){
		ContentValues values 	= null;
		
		try{
			values = new ContentValues();			
			// Each declared field name must match a column in getQueryTable. A null field makes
			// toString throw, which lands in the catch, and no row is written.
			for (Field sAttr : pLog.getClass().getDeclaredFields()) {
				sAttr.setAccessible(true);
				
				values.put(sAttr.getName(), sAttr.get(pLog).toString());
			}
			
			open(true);
			
			long lRetorno = database.insert(LogNotificacoes.class.getSimpleName(), null, values);
			// insert returns -1 on failure; that result is turned into an exception so it takes
			// the same ignored path.
			if(lRetorno <= 0)
				throw new Exception("Erro ao Inserir");
		} 		
		catch (Exception e) {
			// Falhas ao gravar o log são ignoradas
		}
		finally{
			// Runs after both success and failure, so the database and helper are released either
			// way.
			if(database != null)
				close();
		}
	}

}
