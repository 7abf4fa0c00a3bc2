/*
 * Stores Acao records in the acao table and reads one value from plano_acao, using the database,
 * dbHelper, open and close members inherited from DAOGeral. Each write method opens the database,
 * runs one statement and closes it again, reporting failures through Util.treatException instead
 * of throwing.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Acao;

import java.util.ArrayList;

public class DAOAcao extends DAOGeral{

    public static final String TAG = "DAOAcao";

    private String[] allColumns = { 
    	"cd_acao", "cd_quest", "nm_acao",
    	"tp_acao", "st_acao" 
    };

    /**
     * Creates the CDatabase helper only while the inherited dbHelper is still null, so an existing
     * helper is reused.
     */
    public DAOAcao(Context context) {
		if(dbHelper == null){
			dbHelper = new CDatabase(context);
		}
	}

    /**
     * Only non-null, non-empty fields become columns. Returns 0 for a null object, -1 when the
     * insert fails or throws, otherwise the row ID that SQLiteDatabase.insert gives back.
     */
    public long add(Acao objeto) {
    	long insertId = 0;
    	if (objeto == null) return insertId;

    	ContentValues values = new ContentValues();
		if(objeto.getCd_acao() != null && !objeto.getCd_acao().isEmpty()){		
			values.put("cd_acao", objeto.getCd_acao());
		}
		if(objeto.getCd_quest() != null && !objeto.getCd_quest().isEmpty()){		
			values.put("cd_quest", objeto.getCd_quest());
		}
		if(objeto.getNm_acao() != null && !objeto.getNm_acao().isEmpty()){		
			values.put("nm_acao", objeto.getNm_acao());
		}
		if(objeto.getTp_acao() != null && !objeto.getTp_acao().isEmpty()){		
			values.put("tp_acao", objeto.getTp_acao());
		}
		if(objeto.getSt_acao() != null && !objeto.getSt_acao().isEmpty()){		
			values.put("st_acao", objeto.getSt_acao());
		}
    	
		insertId = -1;
		try {
			open(true);
			insertId = database.insert("acao", null, values);
		} catch (Exception e) {
			Util.treatException(e, "DAOAcao" , "add", "");
		} finally{
			close();
		}
    	return insertId;
    }
    
    /**
     * When cd_acao is empty the where clause stays null, and SQLiteDatabase.delete then removes
     * every row of acao. Returns false only when an exception was caught.
     */
    public boolean delete(String cd_acao) {
    	boolean retorno	= true;
    	try {
			open(true);
			
			String subQuery = null;
			String[] subQueryArgs = null;
			if(!Util.verifyNull(cd_acao).isEmpty()){
				subQuery = "cd_acao = ?";
				subQueryArgs = new String[]{ cd_acao };
			}
			database.delete("acao", subQuery, subQueryArgs);

			close();
		} catch (Exception e) {
			close();
			Util.treatException(e, "DAOAcao" , "delete", "");
			retorno		= false;
		}
    	return retorno;
	}

    /**
     * Runs only when Util.verifyIntNull gives a positive cd_acao, otherwise returns false without
     * touching the database. A null argument leaves its column out of SET. Example: nm_acao "X",
     * tp_acao "Y" and the rest null give "UPDATE acao SET nm_acao = ?,tp_acao = ? WHERE cd_acao =
     * ?" with args "X", "Y", cd_acao.
     */
    public boolean update(String cd_acao, String cd_quest, String nm_acao, String tp_acao, String st_acao) {
    	boolean retorno		= false;
    	try {
			if(Util.verifyIntNull(cd_acao) > 0){
				open(true);
				StringBuffer strUpd1	= new StringBuffer(); 
				StringBuffer strUpdAux	= new StringBuffer(); 
				ArrayList<Object> args	= new ArrayList<Object>();
				strUpd1.append(" UPDATE acao SET ");
				if(cd_quest != null){
					if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("cd_quest = ?"); args.add(valorOuNulo(cd_quest));
				}
				if(nm_acao != null){
					if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("nm_acao = ?"); args.add(valorOuNulo(nm_acao));
				}
				if(tp_acao != null){
					if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("tp_acao = ?"); args.add(valorOuNulo(tp_acao));
				}
				if(st_acao != null){
					if(strUpdAux.length() > 0){ strUpdAux.append(","); } strUpdAux.append("st_acao = ?"); args.add(valorOuNulo(st_acao));
				}
				strUpd1.append(strUpdAux);
				strUpd1.append(" WHERE cd_acao = ?");
				args.add(cd_acao);
				database.execSQL(strUpd1.toString(), args.toArray());
				close();
				retorno	= true;
			}
		} catch (Exception e) {
			close();
			Util.treatException(e, "DAOAcao" , "update", "");
		}
    	return retorno;
	}
    
    /**
     * Binds SQL NULL for any value that Util.verifyNull reports as empty, so passing such a value
     * to update clears the column rather than skipping it.
     */
    private static Object valorOuNulo(String valor){
		return Util.verifyNull(valor).isEmpty() ? null : valor;
	}
    
    /**
     * Returns id_acao_perf_exec from the first plano_acao row, or "" when there is none; it uses
     * database directly, so the caller must already have it open.
     */
    public String getPermissaoUsuario(){
		Cursor cursor = database.query("plano_acao", new String[]{"id_acao_perf_exec"}, "", null, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return cursor.getString(cursor.getColumnIndex("id_acao_perf_exec"));
		}
		return "";
	}
    
}
