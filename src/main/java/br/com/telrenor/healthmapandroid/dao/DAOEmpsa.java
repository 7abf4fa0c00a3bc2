/*
 * Keeps company records in the empsa table: insert with only the fields that are set, delete by
 * code or wholesale, a partial update of status and download flag, list all, fetch one by
 * nm_empsa_ctsna or cd_empsa, and read the newest sync date. Reads pass allColumns as the
 * projection and then copy values by position, so positions 0 to 11 of the array must line up with
 * the setter order in listEmpsa and getEmpsa. Each method opens the database through DAOGeral and
 * closes it before returning; caught errors become -1, false, null, an empty list or "".
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Empsa;

import java.util.ArrayList;

public class DAOEmpsa extends DAOGeral{

	public static final String TAG="DAOEmpsa";
	//table columns 
	private String[] allColumns = { "cd_empsa", "nm_empsa", "nm_empsa_ctsna",
			"st_empsa", "cd_qtnro", "id_qtnro_dfult", "id_qtnro_off",
			"ds_termo", "id_empsa_tpcds", "dt_empsa_sync",
			"id_empsa_qtnro_downd", "ds_empsa_ident_help" };
	
	public DAOEmpsa(Context mContxt) {
		if (dbHelper == null) {
			dbHelper = new CDatabase(mContxt);
		}
	}
	
	
	/**
	 * A value is put only when it is non-null and non-empty, so omitted columns get whatever the
	 * table supplies on insert; put order does not matter, which is why index 9 comes before 8.
	 * Returns 0 for null input, the row id, or -1 after a caught exception.
	 */
	public long add(Empsa _empsa) {
		if (_empsa == null) return 0;
		try {
			ContentValues initialValues = new ContentValues();
			if(_empsa.getCd_empsa() != null && !_empsa.getCd_empsa().isEmpty() )
				initialValues.put(allColumns[0], _empsa.getCd_empsa());
			
			if(_empsa.getNm_empsa() != null && !_empsa.getNm_empsa().isEmpty() )
				initialValues.put(allColumns[1], _empsa.getNm_empsa());
			
			if(_empsa.getNm_empsa_ctsna() != null && !_empsa.getNm_empsa_ctsna().isEmpty() )
				initialValues.put(allColumns[2], _empsa.getNm_empsa_ctsna());
			
			if(_empsa.getSt_empsa() != null && !_empsa.getSt_empsa().isEmpty() )
				initialValues.put(allColumns[3], _empsa.getSt_empsa());
			
			if(_empsa.getCd_qtnro() != null && !_empsa.getCd_qtnro().isEmpty() )
				initialValues.put(allColumns[4], _empsa.getCd_qtnro());
			
			if(_empsa.getId_qtnro_dfult() != null && !_empsa.getId_qtnro_dfult().isEmpty() )
				initialValues.put(allColumns[5], _empsa.getId_qtnro_dfult());
			
			if(_empsa.getId_qtnro_off() != null && !_empsa.getId_qtnro_off().isEmpty() )
				initialValues.put(allColumns[6], _empsa.getId_qtnro_off());
			
			if(_empsa.getDs_termo() != null && !_empsa.getDs_termo().isEmpty() )
				initialValues.put(allColumns[7], _empsa.getDs_termo());
			
			if(_empsa.getDt_empsa_sync() != null && !_empsa.getDt_empsa_sync().isEmpty() )
				initialValues.put(allColumns[9], _empsa.getDt_empsa_sync());
			
			if(_empsa.getId_empsa_tpcds() != null && !_empsa.getId_empsa_tpcds().isEmpty() )
				initialValues.put(allColumns[8], _empsa.getId_empsa_tpcds());
			
			if(_empsa.getId_empsa_qtnro_downd() != null && !_empsa.getId_empsa_qtnro_downd().isEmpty() )
				initialValues.put(allColumns[10], _empsa.getId_empsa_qtnro_downd());
			
			if(_empsa.getDs_empsa_ident_help() != null && !_empsa.getDs_empsa_ident_help().isEmpty() )
				initialValues.put(allColumns[11], _empsa.getDs_empsa_ident_help());
			
			open(true);
			return database.insert("empsa", null, initialValues);
			
		} catch (Exception e) { 
			   Util.treatException(e, TAG, "add", ""); 
		} finally {close();}
		return -1;
	}
	
	
	public boolean delete(String _cdEmpsa) {
		boolean retorno = true;
		
		try {
			String strCriteria = "";
			String[] criteriaArgs = null;
			
			// With a null or empty code the criteria stay empty and every row of empsa is deleted.
			if(_cdEmpsa != null && !_cdEmpsa.isEmpty()) {
				strCriteria += allColumns[0] + " = ?";
				criteriaArgs = new String[]{_cdEmpsa};
			}
				
			 open(true); 
			database.delete("empsa", strCriteria, criteriaArgs);
			close();
		} catch (Exception _ex) {
			   close();
			   Util.treatException(_ex, TAG, "delete", "");
			retorno = false;
		}
		
		return retorno;
	}
	
	
	/**
	 * Builds the SET list from the non-null arguments, joined by commas, then always adds WHERE
	 * cd_empsa = ? with _cdEmpsa as the last argument. For example status "A", download null and
	 * code "5" give " UPDATE empsa SET st_empsa = ?,cd_empsa = ? WHERE cd_empsa = ?" with args A,
	 * 5, 5. When every argument is null the SET list is empty, execSQL throws, and false is
	 * returned.
	 */
	public boolean update(String _cdEmpsa,String _stEmpsa, String _idEmpsaQtnroDownd) {
			boolean retorno = true;
			try {
				open(true);
				
				StringBuffer strUpd1 = new StringBuffer();
				StringBuffer strUpdAux = new StringBuffer();
				ArrayList<Object> updArgs = new ArrayList<Object>();
				strUpd1.append(" UPDATE empsa SET ");
				if(_stEmpsa != null) {
					if (strUpdAux.length() > 0){
						strUpdAux.append(",");						
					}
					strUpdAux.append(allColumns[3] + " = ?");
					updArgs.add(_stEmpsa);
				}					
				if(_idEmpsaQtnroDownd != null){
					if (strUpdAux.length() > 0){
						strUpdAux.append(",");						
					}
					strUpdAux.append(allColumns[10] + " = ?");
					updArgs.add(_idEmpsaQtnroDownd);
				}
				if(_cdEmpsa != null){
					if (strUpdAux.length() > 0){
						strUpdAux.append(",");						
					}
					strUpdAux.append(allColumns[0] + " = ?");
					updArgs.add(_cdEmpsa);
				}
				strUpd1.append(strUpdAux);
				strUpd1.append(" WHERE "+allColumns[0] + " = ?");
				updArgs.add(_cdEmpsa);
				database.execSQL(strUpd1.toString(), updArgs.toArray());
				
				close();
			} catch (Exception _ex) {
				close();
			   Util.treatException(_ex, TAG, "update", "");
			retorno = false;
		}

		return retorno;
	}
	
	public ArrayList<Empsa> listEmpsa() {
		ArrayList<Empsa> arrEmpsa = new ArrayList<Empsa>();
		Cursor cursor = null;
		String strCriteria = null;
		try {
			open(true);
			// Null criteria return every row; each is copied by column position in cursor order,
			// and an exception leaves the rows already added in the returned list.
			cursor = database.query("empsa", allColumns, strCriteria, null, null,
					null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Empsa empsa = new Empsa();
				empsa.setCd_empsa(cursor.getString(0));
				empsa.setNm_empsa(cursor.getString(1));
				empsa.setNm_empsa_ctsna(cursor.getString(2));
				empsa.setSt_empsa(cursor.getString(3));
				empsa.setCd_qtnro(cursor.getString(4));
				empsa.setId_qtnro_dfult(cursor.getString(5));
				empsa.setId_qtnro_off(cursor.getString(6));
				empsa.setDs_termof(cursor.getString(7));
				empsa.setId_empsa_tpcds(cursor.getString(8));
				empsa.setDt_empsa_sync(cursor.getString(9));
				empsa.setId_empsa_qtnro_downd(cursor.getString(10));
				empsa.setDs_empsa_ident_help(cursor.getString(11));
				arrEmpsa.add(empsa);
				cursor.moveToNext();
			}
		} catch (Exception _ex) {
			System.err.println("ERROR: DAOEmpsa: getEmpsa(): "
					+ _ex.getMessage());
		} finally {
			closeCursor(cursor);
			close();
		}

		return arrEmpsa;
	}
	
	
	public Empsa getEmpsa (String _contra,String _cdEmp) {
		Empsa empsa = null;
		Cursor cursor = null;
		String strCriteria = null;
		String[] criteriaArgs = null;
		
		String contraSenha = Util.verifyNull(_contra).trim().toLowerCase();
		
		// When both filters are given, the code filter below replaces the nm_empsa_ctsna one
		// instead of combining with it; with neither, the criteria stay null and the first row of
		// the whole table is returned. For example _contra " ABC " becomes "abc" and matches a
		// stored "Abc".
		if(Util.verifyNull(contraSenha).length() > 0) {
			strCriteria = "lower(" + allColumns[2] + ") = ?";
			criteriaArgs = new String[]{contraSenha};
		}
		
		if(Util.verifyNull(_cdEmp).length() > 0) {
			strCriteria = allColumns[0] +" = ?";
			criteriaArgs = new String[]{_cdEmp};
		}
		
		
		try {
			open(true);
			cursor = database.query("empsa", allColumns, strCriteria, criteriaArgs, null, null, null);
			cursor.moveToFirst();
			if(!cursor.isAfterLast()) {
				empsa = new Empsa();
				empsa.setCd_empsa(cursor.getString(0));
				empsa.setNm_empsa(cursor.getString(1));
				empsa.setNm_empsa_ctsna(cursor.getString(2));
				empsa.setSt_empsa(cursor.getString(3));
				empsa.setCd_qtnro(cursor.getString(4));
				empsa.setId_qtnro_dfult(cursor.getString(5));
				empsa.setId_qtnro_off(cursor.getString(6));
				empsa.setDs_termof(cursor.getString(7));
				empsa.setId_empsa_tpcds(cursor.getString(8));
				empsa.setDt_empsa_sync(cursor.getString(9));
				empsa.setId_empsa_qtnro_downd(cursor.getString(10));
				empsa.setDs_empsa_ident_help(cursor.getString(11));
				cursor.moveToNext();
			}
		} catch (Exception _ex) {
			System.err.println("ERROR: DAOEmpsa: getEmpsa(): "
					+ _ex.getMessage());
		} finally {
			closeCursor(cursor);
			close();
		}	
		return empsa;
	}
	
	//Data Atualizacao
	
			
	public String dataAtualizacao () {
	
		// Returns the latest DT_EMPSA_SYNC, as an incremental sync stamps only the companies it
		// brings. Returns "" when the table is empty or the query throws.
		open(true);
		Cursor cursor = null;

		try 
		{
			// Descending order puts the largest DT_EMPSA_SYNC first and SQLite places NULLs last
			// in it; values compare as stored, so text dates yield the newest only if their format
			// sorts lexically.
			cursor = database.query("empsa", new String[]{"DT_EMPSA_SYNC"}, null, null, null, null, "DT_EMPSA_SYNC DESC");
			cursor.moveToFirst();
			// Both returns inside the try still run the finally, closing the cursor and the
			// database.
			if (cursor.isAfterLast())
				return "";
			else
				return cursor.getString(0);
		} 
		catch (Exception _ex) 
		{
			System.err.println("ERROR: DAOEmpsa: dataAtualizacao(): " +  _ex.getMessage());
		} 
		finally {
				closeCursor(cursor);
				close();
		}
		return "";
	}

	
	
	
}
