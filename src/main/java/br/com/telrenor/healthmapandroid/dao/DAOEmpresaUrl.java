/*
 * Keeps per-company URL entries in the empresa_url table, each row holding an environment, a key,
 * a value and an external company code. add inserts one row, delete removes rows matching an
 * optional row id and company code, and getEmpresaUrl returns the first row matching an optional
 * environment and key. Every method opens the shared database from DAOGeral and closes it before
 * returning, and caught errors become -1, false or null.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.EmpresaUrl;

import java.util.ArrayList;

public class DAOEmpresaUrl extends DAOGeral {

	public static final String TAG="DAOEmpresaUrl";
	
	//table columns 
	private String[] allColumns = {"cd_empresa_url","ambiente","chave","valor","cd_empresa_extrn"};
	
	public DAOEmpresaUrl(Context mContxt) {
		if (dbHelper == null) {
			dbHelper = new CDatabase(mContxt);
		}
	}
	
	
	/**
	 * Returns 0 for null input, the row id from insert, or -1 after a caught exception; close in
	 * finally runs after insert has returned its value.
	 */
	public long add(EmpresaUrl _empresa) {
		if (_empresa == null) return 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("cd_empresa_extrn", _empresa.getCdEmpresaExtrn());
			initialValues.put("ambiente", _empresa.getAmbiente());
			initialValues.put("chave", _empresa.getChave());
			initialValues.put("valor", _empresa.getValor());
			
			open(true);
			return database.insert("empresa_url", null, initialValues);
			
		} catch (Exception e) { 
			   Util.treatException(e, TAG, "add", ""); 
		} finally {close();}
		return -1;
	}
	
	public boolean delete(String _idEmpresaUrl, String _chaveEmper) {
		boolean retorno = true;
		
		try {
			// Each non-empty argument adds " and column = ?" after the " 1 = 1 " base; when both
			// are empty only " 1 = 1 " remains, which deletes every row. The args are passed as
			// null when the list is empty, since the clause then has no placeholders.
			String strCriteria = " 1 = 1 ";
			ArrayList<String> criteriaArgs = new ArrayList<String>();
			
			if(_idEmpresaUrl != null && !_idEmpresaUrl.isEmpty()) {
				strCriteria += " and " + allColumns[0] + " = ?";
				criteriaArgs.add(_idEmpresaUrl);
			}
			
			if(_chaveEmper != null && !_chaveEmper.isEmpty()) {
				strCriteria += " and " + allColumns[4] + " = ?";
				criteriaArgs.add(_chaveEmper);
			}
			
			
			open(true);
			database.delete("empresa_url", strCriteria,
					criteriaArgs.isEmpty() ? null : criteriaArgs.toArray(new String[0]));
			close();
		} catch (Exception _ex) {
			   close();
			   Util.treatException(_ex, TAG, "delete", "");
			retorno = false;
		}
		
		return retorno;
	}
	
	public EmpresaUrl getEmpresaUrl(String _ambiente, String _chave) {
		EmpresaUrl empUrlRet = null;
		String strCriteria = "1 = 1";
		ArrayList<String> criteriaArgs = new ArrayList<String>();
		Cursor cursor = null;

		try {
			if (_ambiente != null && !_ambiente.isEmpty()) {
				// Both the column and the argument are lowercased, so a lookup of "PROD" matches a
				// stored "Prod"; the key filter below works the same way.
				strCriteria += " and lower("+allColumns[1]+") = ?";
				criteriaArgs.add(_ambiente.toLowerCase());
			}

			if (_chave != null && !_chave.isEmpty()) {
				strCriteria += " and lower("+allColumns[2]+") = ?";
				criteriaArgs.add(_chave.toLowerCase());
			}

			open(true);
			cursor = database.query("empresa_url", allColumns, strCriteria,
					criteriaArgs.isEmpty() ? null : criteriaArgs.toArray(new String[0]),
					null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				empUrlRet = new EmpresaUrl();
				empUrlRet.setAmbiente(cursor.getString(cursor
						.getColumnIndex("ambiente")));
				empUrlRet.setChave(cursor.getString(cursor
						.getColumnIndex("chave")));
				empUrlRet.setValor(cursor.getString(cursor
						.getColumnIndex("valor")));
				// The row's own cd_empresa_url goes through setIdEmpresa, while the external
				// company code goes to setCdEmpresaExtrn.
				empUrlRet.setIdEmpresa(cursor.getString(cursor
						.getColumnIndex("cd_empresa_url")));
				empUrlRet.setCdEmpresaExtrn(cursor.getString(cursor
						.getColumnIndex("cd_empresa_extrn")));
			}
		} catch (Exception _ex) {
			System.err.println("ERROR: DAOEmpresaUrl: getEmpsa(): "
					+ _ex.getMessage());
		} finally {
			closeCursor(cursor);
			close();
		}

		return empUrlRet;
	}
	
	
	
}
