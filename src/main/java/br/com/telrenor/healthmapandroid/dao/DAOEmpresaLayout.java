/*
 * Stores and reads rows of the empresa_layout table, each tying a key to a file name and path for
 * an external company code. Each method opens the database through the DAOGeral base, does one
 * insert, delete or query, and closes it again, so calls are independent and need no set order.
 * Caught failures go to Util.treatException or System.err and show up only in the return value.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.EmpresaLayout;

public class DAOEmpresaLayout extends DAOGeral {

	public static final String TAG="DAOEmpresaLayout";
	
	//table columns 
	private String[] allColumns = {"cd_empresa_layout","chave","filepath","filename","cd_empresa_extrn"};

	public DAOEmpresaLayout(Context mContxt) {
		if (dbHelper == null) {
			dbHelper = new CDatabase(mContxt);
		}
	}
	
	
	/**
	 * Returns 0 for null input, the row id from insert, or -1 after a caught exception; the
	 * finally close runs once insert has produced its value, so the id comes back with the
	 * database already closed.
	 */
	public long add(EmpresaLayout _empLayout) {
		if (_empLayout == null) return 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("cd_empresa_extrn", _empLayout.getIdEmpresa());
			initialValues.put("chave", _empLayout.getChave());
			initialValues.put("filename", _empLayout.getFilename());
			initialValues.put("filepath", _empLayout.getFilepath());
			
			open(true);
			return database.insert("empresa_layout", null, initialValues);
			
		} catch (Exception e) { 
			   Util.treatException(e, TAG, "add", ""); 
		} finally {close();}
		return -1;
	}
	
	
	public boolean delete(String _idEmpresaExtr) { 
		boolean retorno = true;
		
		try {
			String strCriteria = "";
			String[] criteriaArgs = null;

			// With a null or empty code the criteria stay empty and the args null, and
			// SQLiteDatabase.delete then removes every row of the table.
			if (_idEmpresaExtr != null && !_idEmpresaExtr.isEmpty()) {
				strCriteria += allColumns[4] + " = ?";
				criteriaArgs = new String[]{_idEmpresaExtr};
			}

			open(true);
			database.delete("empresa_layout", strCriteria, criteriaArgs);
			close();
		} catch (Exception _ex) {
			   close();
			   Util.treatException(_ex, TAG, "delete", "");
			retorno = false;
		}

		return retorno;
	}
	
	
	public EmpresaLayout getEmpresaLayout(String _chave) {
		EmpresaLayout empLayout = null;
		// The "1 = 1" base lets the key filter be appended with " and "; with no key the query
		// spans the whole table and its first row is used.
		String strCriteria = "1 = 1";
		String[] criteriaArgs = null;
		Cursor cursor = null;

		try {
			if (_chave != null && !_chave.isEmpty()) {
				strCriteria += " and " + allColumns[1] + " = ?";
				criteriaArgs = new String[]{_chave};
			}

			open(true);
			cursor = database.query("empresa_layout", allColumns, strCriteria,
					criteriaArgs, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				empLayout = new EmpresaLayout();
				empLayout.setIdEmpresa(cursor.getString(cursor
						.getColumnIndex("cd_empresa_extrn")));
				empLayout.setChave(cursor.getString(cursor
						.getColumnIndex("chave")));
				empLayout.setFilepath(cursor.getString(cursor
						.getColumnIndex("filepath")));
				empLayout.setFilename(cursor.getString(cursor
						.getColumnIndex("filename")));
			}
		} catch (Exception _ex) {
			System.err.println("ERROR: DAOEmpresaLayout: getEmpsa(): "
					+ _ex.getMessage());
		} finally {
			closeCursor(cursor);
			close();
		}

		return empLayout;
	}

	
}
