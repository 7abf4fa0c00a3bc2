/*
 * Stores and reads Acspa records in the acspa table, joining acao when reading so each record also
 * carries its action's name. add, delete and update open the inherited database, run one
 * statement, close it and report failures through Util.treatException. refresh turns an optional
 * cd_plaac and a period keyword into a where clause, copies each joined row into a new Acspa and
 * closes cursor and database in its finally block.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Acspa;

import java.util.ArrayList;

public class DAOAcspa extends DAOGeral{

    public static final String TAG = "DAOAcspa";

    private String[] allColumns = { 
    	"cd_acspa", "cd_plaac", "cd_acao",
    	"cd_respc", "st_avals", "nm_acspa_resp_proc", 
    	"nm_acspa_local_proc", "ds_acspa_proc", "ds_acspa_proc_resul"
    };

    /**
     * Creates the CDatabase helper only while the inherited dbHelper is still null, so an existing
     * helper is reused.
     */
    public DAOAcspa(Context context) {
		if(dbHelper == null){
			dbHelper = new CDatabase(context);
		}
	}

    /**
     * Only non-null, non-empty fields are written; st_acspa goes into column st_avals and the data
     * extenso value into acspa_data_extenso. Returns 0 for a null object, -1 on failure, otherwise
     * the new row ID.
     */
    public long add(Acspa objeto) {
    	long insertId = 0;
    	if (objeto == null) return insertId;

    	ContentValues values = new ContentValues();
		if(objeto.getCd_acspa() != null && !objeto.getCd_acspa().isEmpty()){		
			values.put("cd_acspa", objeto.getCd_acspa());
		}
		if(objeto.getCd_plaac() != null && !objeto.getCd_plaac().isEmpty()){		
			values.put("cd_plaac", objeto.getCd_plaac());
		}
		if(objeto.getCd_acao() != null && !objeto.getCd_acao().isEmpty()){		
			values.put("cd_acao", objeto.getCd_acao());
		}
		if(objeto.getCd_respc() != null && !objeto.getCd_respc().isEmpty()){		
			values.put("cd_respc", objeto.getCd_respc());
		}
		if(objeto.getSt_acspa() != null && !objeto.getSt_acspa().isEmpty()){		
			values.put("st_avals", objeto.getSt_acspa());
		}
		if(objeto.getNm_acspa_resp_proc() != null && !objeto.getNm_acspa_resp_proc().isEmpty()){		
			values.put("nm_acspa_resp_proc", objeto.getNm_acspa_resp_proc());
		}
		if(objeto.getNm_acspa_local_proc() != null && !objeto.getNm_acspa_local_proc().isEmpty()){		
			values.put("nm_acspa_local_proc", objeto.getNm_acspa_local_proc());
		}
		if(objeto.getDataExtenso() != null && !objeto.getDataExtenso().isEmpty()){		
			values.put("acspa_data_extenso", objeto.getDataExtenso());
		}
		//dt_acspa_exec_prev
		if(objeto.getDt_acspa_exec_prev() != null && !objeto.getDt_acspa_exec_prev().isEmpty()){		
			values.put("dt_acspa_exec_prev", objeto.getDt_acspa_exec_prev());
		}
		
		//dt_acspa_exec_real
		if(objeto.getDt_acspa_exec_real() != null && !objeto.getDt_acspa_exec_real().isEmpty()){		
			values.put("dt_acspa_exec_real", objeto.getDt_acspa_exec_real());
		}
		
		insertId = -1;
		try {
			open(true);
			insertId = database.insert("acspa", null, values);
		} catch (Exception e) {
			Util.treatException(e, "DAOAcspa" , "add", "");
		} finally{
			close();
		}
    	return insertId;
    }
    
    /**
     * When cd_acspa is empty the where clause stays null, and SQLiteDatabase.delete then removes
     * every row of acspa. Returns false only when an exception was caught.
     */
    public boolean delete(String cd_acspa) {
    	boolean retorno	= true;
    	try {
			open(true);
			
			String subQuery = null;
			String[] subQueryArgs = null;
			if(!Util.verifyNull(cd_acspa).isEmpty()){
				subQuery = "cd_acspa = ?";
				subQueryArgs = new String[]{ cd_acspa };
			}
			database.delete("acspa", subQuery, subQueryArgs);

			close();
		} catch (Exception e) {
			close();
			Util.treatException(e, "DAOAcspa" , "delete", "");
			retorno		= false;
		}
    	return retorno;
	}

    /**
     * Returns false at once unless Util.verifyIntNull gives a positive cd_acspa. Each non-null
     * argument adds "column = ?" to SET, with a comma before every assignment after the first, and
     * st_acspa is written to st_avals as in add. Example: cd_respc "5" with the other columns null
     * runs "UPDATE acspa SET cd_respc = ? WHERE cd_acspa = ?" with args "5", cd_acspa.
     */
    public boolean update(String cd_acspa, String cd_plaac, String cd_acao, String cd_respc, String st_acspa,
    		String nm_acspa_resp_proc, String nm_acspa_local_proc, String ds_acspa_proc, String ds_acspa_proc_resul) {
    	boolean retorno		= false;
    	try {
			if(Util.verifyIntNull(cd_acspa) <= 0){
				return retorno;
			}
			
			open(true);
			StringBuffer strUpd1	= new StringBuffer(); 
			StringBuffer strUpdAux	= new StringBuffer(); 
			ArrayList<Object> args	= new ArrayList<Object>();
			strUpd1.append(" UPDATE acspa SET ");
			if(cd_plaac != null){
				if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("cd_plaac = ?"); args.add(valorOuNulo(cd_plaac));
			}
			if(cd_acao != null){
				if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("cd_acao = ?"); args.add(valorOuNulo(cd_acao));
			}
			if(cd_respc != null){
				if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("cd_respc = ?"); args.add(valorOuNulo(cd_respc));
			}
			if(st_acspa != null){
				if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("st_avals = ?"); args.add(valorOuNulo(st_acspa));
			}
			if(nm_acspa_resp_proc != null){
				if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("nm_acspa_resp_proc = ?"); args.add(valorOuNulo(nm_acspa_resp_proc));
			}
			if(nm_acspa_local_proc != null){
				if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("nm_acspa_local_proc = ?"); args.add(valorOuNulo(nm_acspa_local_proc));
			}
			strUpd1.append(strUpdAux);
			strUpd1.append(" WHERE cd_acspa = ?");
			args.add(cd_acspa);
			database.execSQL(strUpd1.toString(), args.toArray());
			close();
			retorno	= true;
		} catch (Exception e) {
			close();
			Util.treatException(e, "DAOAcspa" , "update", "");
		}
    	return retorno;
	}
    
    /**
     * Binds SQL NULL for any value that Util.verifyNull reports as empty, so update clears such a
     * column instead of skipping it.
     */
    private static Object valorOuNulo(String valor){
		return Util.verifyNull(valor).isEmpty() ? null : valor;
	}
    
    /**
     * Never returns null: the list starts empty and stays empty when nothing matches or the query
     * throws.
     */
    public ArrayList<Acspa> refresh(String cd_plaac, String periodo) {
		ArrayList<Acspa> arr = new ArrayList<Acspa>();

		open(true);
		Cursor cursor = null;

		String query = "";
		ArrayList<String> queryArgs = new ArrayList<String>();

		// A null or empty cd_plaac adds no plan filter, so rows from every plan are read.
		if(cd_plaac != null && !cd_plaac.isEmpty()){
			query = "cd_plaac = ?";
			queryArgs.add(cd_plaac);
		}	
		
		// Null, empty or "completo" adds no date filter; "semana" limits to the current week and
		// "mes" to the current month.
		if(periodo != null && !periodo.isEmpty() && !periodo.equals("completo")){
			
			if(!query.isEmpty()) query += " and ";
			
			String dtIni = "";
			String dtFim = "";
			
			if(periodo.equals("semana")){
				dtIni = Util.getFirstDateOfWeek(Util.getActualDate(2));
				dtFim = Util.getLastDateOfWeek(Util.getActualDate(2));
			}else if(periodo.equals("mes")){
				dtIni = Util.getFirstDateOfMonth(Util.getActualDate(2));
				dtFim = Util.getLastDateOfMonth(Util.getActualDate(2));				
			}
			
			// With bounds dtIni and dtFim the clause reads "( dt_acspa_exec_real BETWEEN 'dtIni
			// 00:00:00' and 'dtFim 23:59:59' OR dt_acspa_exec_prev BETWEEN ... )", so both end
			// days count in full and a row is kept if either its real or its planned date falls in
			// range. The bounds go into the SQL text rather than queryArgs and are compared as
			// text, so stored dates must share the helpers' format.
			if(dtIni != null && dtFim != null && !dtIni.isEmpty() && !dtFim.isEmpty()){
				query += " ( ";
				
				query += "dt_acspa_exec_real BETWEEN '"+dtIni+" 00:00:00'"+" and '"+dtFim+" 23:59:59'";
				query += "         OR ";
				query += "dt_acspa_exec_prev BETWEEN '"+dtIni+" 00:00:00'"+" and '"+dtFim+" 23:59:59'";
				
				query += " ) ";
			}
			

			
		}
		
		// The inner join drops acspa rows whose cd_acao has no match in acao and supplies nm_acao
		// to each result.
		String table = "acspa inner join acao ON (acspa.cd_acao = acao.cd_acao)";
		
		try {
			// A null column list reads every column of both tables; cd_acao appears twice but
			// holds the same value in each joined row, so reading it by name gives the right
			// value.
			cursor = database.query(table, null, query, queryArgs.toArray(new String[queryArgs.size()]), null, null, null); 
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Acspa acspa = new Acspa();
				acspa.setCd_acao(cursor.getString(cursor.getColumnIndex("cd_acao")));
				acspa.setCd_acspa(cursor.getString(cursor.getColumnIndex("cd_acspa")));
				acspa.setCd_plaac(cursor.getString(cursor.getColumnIndex("cd_plaac")));
				acspa.setCd_respc(cursor.getString(cursor.getColumnIndex("cd_respc")));
				acspa.setDataExtenso(cursor.getString(cursor.getColumnIndex("acspa_data_extenso")));
				acspa.setDs_acspa_proc(cursor.getString(cursor.getColumnIndex("ds_acspa_proc")));
				acspa.setDs_acspa_proc_resul(cursor.getString(cursor.getColumnIndex("ds_acspa_proc_resul")));
				acspa.setNm_acspa_local_proc(cursor.getString(cursor.getColumnIndex("nm_acspa_local_proc")));
				acspa.setNm_acspa_resp_proc(cursor.getString(cursor.getColumnIndex("nm_acspa_resp_proc")));
				// Column st_avals is read back into st_acspa, matching how add and update write
				// it.
				acspa.setSt_acspa(cursor.getString(cursor.getColumnIndex("st_avals")));				
				acspa.setDt_acspa_exec_prev(cursor.getString(cursor.getColumnIndex("dt_acspa_exec_prev")));
				acspa.setDt_acspa_exec_real(cursor.getString(cursor.getColumnIndex("dt_acspa_exec_real")));
				acspa.setNm_acao(cursor.getString(cursor.getColumnIndex("nm_acao")));
				
				arr.add(acspa);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Util.treatException(e, "DAOAcspa" , "refresh()", "");
		} finally{
			// The finally block closes the cursor before the database, on success and on a caught
			// exception alike.
			closeCursor(cursor);
			close();
		}
		return arr;
	}
    
}
