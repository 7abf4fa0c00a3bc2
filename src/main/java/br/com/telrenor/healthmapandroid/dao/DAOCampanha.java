/*
 * Manages the campanha table: inserting campaigns, deleting them by id or code, reading one or
 * all, and setting a campaign's status. Each method opens the inherited database with open(true)
 * and closes it before returning. A campaign counts as available when its status is NULL, so
 * setStatusCampanha with a non-null status takes it out of what getPrimeiraCampanhaDisponivel can
 * return.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Campanha;

import java.util.ArrayList;

public class DAOCampanha extends DAOGeral {

	/* TAG */
	public static final String TAG = "DAOCampanha";

	/**
	 * The id column is selected, but the readers below never copy it into Campanha.
	 */
	private String[] allColumns = { "id",
									"codigo",
									"nome",
									"descricao",
									"questionario",
									"status" };

	/* CONSTRUTOR */
	public DAOCampanha(Context context) {
		if (dbHelper == null) {
			dbHelper = new CDatabase(context);
		}
	}
	
	public long add(Campanha pCampanha) {	
		if (pCampanha == null) {
			return 0;
		}	
		
		long insertId = 0;

		ContentValues values = new ContentValues();
		// Unlike DAOAnxac.add, null fields are put too, so NULL is stored explicitly; a null
		// status leaves the campaign available.
		values.put("codigo", pCampanha.getCodigo());
		values.put("nome", pCampanha.getNome());
		values.put("descricao", pCampanha.getDescricao());
		values.put("questionario", pCampanha.getQuestionario());
		values.put("status", pCampanha.getStatus());
		try {
			
			super.open(true);
			insertId = database.insert("campanha", null, values);
		} catch (Exception e) {
			insertId = -1;

			Util.treatException(e, TAG, "add", "");
		} finally {
			super.close();
		}

		return insertId;
	}	
	
	public boolean delete(String pId, String pCodigo)
	{
		boolean status = true;
		
		try {
			
			// Starting from 1 = 1 lets each condition be appended with "and". With both arguments
			// empty the clause matches every row, so the whole table is deleted. Example: pId "3"
			// with pCodigo empty gives 1 = 1 and id = ? with args ["3"].
			String where = " 1 = 1 ";
			ArrayList<String> args = new ArrayList<String>();
			
			if(pId != null && !pId.isEmpty()) { where = where + " and id = ?"; args.add(pId); }
			// The code is inlined through Util.verifyInsertNull, while id is bound as an argument.
			if(pCodigo != null && !pCodigo.isEmpty())  where = where + " and codigo = " + Util.verifyInsertNull(pCodigo, 0);

			super.open(true);			
			database.delete("campanha", where, args.toArray(new String[0]));			
			super.close();
		}
		catch(Exception e)
		{
			super.close();
			status = false;
			
			Util.treatException(e, TAG, "delete", "");
		}
		
		return status;
	}
	
	
	public Campanha getPrimeiraCampanhaDisponivel()
	{
		// A null code lets any campaign qualify; the one returned is the first row the query
		// yields with a NULL status, and no ORDER BY decides which row that is.
		return getCampanha(null, true);
	}
	
	
	public Campanha getCampanha(String pCodigo, boolean disponivel) {
		
		Campanha campanha = null;
		Cursor cur = null;
		String where = "1 = 1";

		if(pCodigo != null && !pCodigo.isEmpty()) where = where + " and codigo = " + Util.verifyInsertNull(pCodigo, 0);
		
		if(disponivel) where =  where + " and status is null ";

		try {
			super.open(true);

			cur = database.query("campanha", allColumns, where, null, null, null, null);
			cur.moveToFirst();

			// The loop body ends in break, so at most the first matching row is read; with no
			// match, campanha stays null.
			while (!cur.isAfterLast()) {
				campanha = new Campanha();
				
				campanha.setCodigo(cur.getString(cur.getColumnIndex("codigo")));
				campanha.setNome(cur.getString(cur.getColumnIndex("nome")));
				campanha.setDescricao(cur.getString(cur.getColumnIndex("descricao")));
				campanha.setQuestionario(cur.getString(cur.getColumnIndex("questionario")));
				campanha.setStatus(cur.getString(cur.getColumnIndex("status")));
				
				break;
			}

		} catch (Exception e) {
			System.err.println("ERROR: DAOCampanha: getCampanha(): " + e.getMessage());
			// Errors also return null, the same result as no match.
			return null;
		} 
		finally 
		{
			closeCursor(cur);
			super.close();
		}

		return campanha;
	}
	
	public ArrayList<Campanha> getCampanhas() {
		Campanha campanha = null;
		ArrayList<Campanha> campanhas = new ArrayList<Campanha>();
		Cursor cur = null;

		String _where = "1 = 1";

		try {
			super.open(true);

			cur = database.query("campanha", allColumns, _where, null, null, null, null);
			cur.moveToFirst();

			while (!cur.isAfterLast()) {
				campanha = new Campanha();
				
				campanha.setCodigo(cur.getString(cur.getColumnIndex("codigo")));
				campanha.setNome(cur.getString(cur.getColumnIndex("nome")));
				campanha.setDescricao(cur.getString(cur.getColumnIndex("descricao")));
				campanha.setQuestionario(cur.getString(cur.getColumnIndex("questionario")));
				campanha.setStatus(cur.getString(cur.getColumnIndex("status")));
				
				campanhas.add(campanha);				

				cur.moveToNext();
			}

		} catch (Exception e) {
			// After an error, the campaigns read before it are still returned.
			System.err.println("ERROR: DAOCampanha: getCampanhas(): " + e.getMessage());
		} 
		finally 
		{
			closeCursor(cur);
			super.close();
		}

		return campanhas;
	}
	
	
	// Define status da campanha
	public boolean setStatusCampanha(String pCodigo, String pNmStatus)
	{
		boolean status = true;
		
		try {
			
			super.open(true);
			
			StringBuffer strUpd1 = new StringBuffer(), strUpd2 = new StringBuffer();

			// Montagem da clausula UPDATE SQL da tabela campanha
			strUpd1.append(" UPDATE campanha SET ");
			strUpd1.append("status = ? ");
			strUpd1.append(" WHERE codigo = ?");			

			// Values are bound as arguments; execSQL reports no row count, so true is returned
			// even when no campaign has that code.
			database.execSQL(strUpd1.toString(), new Object[] { pNmStatus, pCodigo });
			
			super.close();
		}
		catch(Exception e)
		{
			super.close();
			status = false;
			
			Util.treatException(e, TAG, "update", "");
		}
		
		return status;
		
	}
}
