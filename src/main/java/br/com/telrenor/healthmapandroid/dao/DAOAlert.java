/*
 * Keeps the alert table, which pairs a cd_alqtn and a cd_opres with a read flag, and offers
 * lookup, insertion without duplicates, update, deletion and listing. addUnique calls getAlert
 * first and inserts only when no row shares either key, so getAlert opens and closes the database
 * before addUnique opens it again. Write methods report errors through Util.treatException, while
 * the readers print them to System.err.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Alert;

import java.util.ArrayList;

public class DAOAlert extends DAOGeral{

    public static final String TAG = "DAOAlert";

    private String[] allColumns = { 
    	"cd_alert","cd_alqtn","cd_opres","id_alert_read"
    };

    /**
     * Creates the CDatabase helper only while the inherited dbHelper is still null, so an existing
     * helper is reused.
     */
    public DAOAlert(Context context) {
		if(dbHelper == null){
			dbHelper = new CDatabase(context);
		}
	}	

    /**
     * When cd_alert is empty the where clause stays null, and SQLiteDatabase.delete then removes
     * every row of alert. Returns false only when an exception was caught.
     */
    public boolean delete(String cd_alert) {
    	boolean retorno	= true;
    	try {
			open(true);
			String subQuery = null;
			String[] subQueryArgs = null;
			if(!Util.verifyNull(cd_alert).isEmpty()){
				subQuery = "cd_alert = ?";
				subQueryArgs = new String[]{ cd_alert };
			}
			database.delete("alert", subQuery, subQueryArgs);
			close();
		} catch (Exception e) {
			close();
			Util.treatException(e, "DAOAlert" , "delete", "");
			retorno		= false;
		}
    	return retorno;
	}
    
    /**
     * Returns 0 for a null object or when getAlert already finds a row; because that lookup joins
     * the keys with OR, a match on either cd_alqtn or cd_opres counts as a duplicate. Otherwise
     * returns -1 on failure or the new row ID.
     */
    public long addUnique(Alert objeto) {
    	long insertId = 0;
    	if(objeto == null) return insertId;
    	
    	//Verificar se existe
    	Alert objAux = getAlert(objeto.getCdAlqtn(), objeto.getCdOpres());
    	if(objAux != null) return insertId;
    	
    	ContentValues values = new ContentValues();
		
		if(objeto.getCdAlqtn() != null && !objeto.getCdAlqtn().isEmpty()){		
			values.put("cd_alqtn", objeto.getCdAlqtn());
		}
		if(objeto.getCdOpres() != null && !objeto.getCdOpres().isEmpty()){		
			values.put("cd_opres", objeto.getCdOpres());
		}
		if(objeto.getIdAlertRead() != null && !objeto.getIdAlertRead().isEmpty()){		
			values.put("id_alert_read", objeto.getIdAlertRead());
		}

		
		insertId = -1;
		try {
			open(true);
			insertId = database.insert("alert", null, values);
		} catch (Exception e) {
			Util.treatException(e, "DAOAlert" , "addUnique", "");
		} finally{
			close();
		}
    	return insertId;
    }
    
    /**
     * Only cd_alert goes into the values and the where clause is empty, so SQLiteDatabase.update
     * writes it to every row of alert and returns how many rows changed. An empty cd_alert leaves
     * the values empty, which update rejects with an exception, so -1 is returned.
     */
    public long update(Alert objeto) {
    	long affectedRows = 0;
    	if(objeto == null) return affectedRows;
    	
    	ContentValues values = new ContentValues();
    	if(objeto.getCdAlert() != null && !objeto.getCdAlert().isEmpty()){		
			values.put("cd_alert", objeto.getCdAlert());
		}
		affectedRows = -1;
		try {
			open(true);
			affectedRows = database.update("alert", values , "", null);
		} catch (Exception e) {
			Util.treatException(e, "DAOAlert" , "addUnique", "");
		} finally{
			close();
		}
    	return affectedRows;
    }
    
    /**
     * Returns null without querying when both keys are empty. Keys that are present are joined
     * with OR, so cdAlqtn "a" and cdOpres "b" give "cd_alqtn = ? OR cd_opres = ?", matching a row
     * that has either one. The break keeps only the first matching row, and null is returned when
     * none matches.
     */
    public Alert getAlert(String cdAlqtn, String cdOpres){
		Alert objeto = null;		
		open(true);
		Cursor cursor = null;
		
		String query = "";
		ArrayList<String> queryArgs = new ArrayList<String>();
		if(!Util.verifyNull(cdAlqtn).isEmpty() || !Util.verifyNull(cdOpres).isEmpty()) {
			if(!Util.verifyNull(cdAlqtn).isEmpty()){
				query += "cd_alqtn = ?";
				queryArgs.add(cdAlqtn);
			}
			if(!Util.verifyNull(cdOpres).isEmpty()){
				if(!query.isEmpty()) query += " OR ";
				query += "cd_opres = ?";
				queryArgs.add(cdOpres);
			}
		}else{
			return null;
		}
		try {
			cursor = database.query("alert", allColumns, query, queryArgs.toArray(new String[queryArgs.size()]), null, null, null); 
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				objeto = new Alert();
				objeto.setCdAlert(cursor.getString(cursor.getColumnIndex("cd_alert")));
				objeto.setCdAlqtn(cursor.getString(cursor.getColumnIndex("cd_alqtn")));
				objeto.setCdOpres(cursor.getString(cursor.getColumnIndex("cd_opres")));
				objeto.setIdAlertRead(cursor.getString(cursor.getColumnIndex("id_alert_read")));
				break;
			}
		} catch (Exception e) {
			System.err.println("ERROR: DAOAlert: getAlert(): "+e.getMessage());
		} finally{
			closeCursor(cursor);
			close();
		}
		return objeto;
	}
	
	/**
	 * Returns null rather than an empty list when the table has no rows or the query fails,
	 * because the list is only created on the first row. Only cd_alert and id_alert_read are
	 * copied into each Alert.
	 */
	public ArrayList<Alert> getAllAlert(){
    	ArrayList<Alert> alerts = null;
    	open(true);
		Cursor cursor = null;
		
		try {
			cursor = database.query("alert", allColumns, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if(alerts == null){
					alerts = new ArrayList<Alert>();
				}
				Alert alert = new Alert();
				alert.setCdAlert(cursor.getString(cursor.getColumnIndex("cd_alert")));
				alert.setIdAlertRead(cursor.getString(cursor.getColumnIndex("id_alert_read")));
				alerts.add(alert);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			System.err.println("ERROR: DAOAlert: getAllAlert(): "+e.getMessage());
		} finally{
			closeCursor(cursor);
			close();
		}
    	return alerts;
    }
    
}
