/*
 * Reads and writes the SQLite table plano_acao, whose rows flatten plan, scheduled-action (acspa),
 * action, question, answer, option and questionnaire columns into one record each, and turns them
 * into PlanoAcao and Qtnro objects. getDatabaseColumns is the column catalog chosen by seven
 * flags. getDatabaseRawQuery and getDatabaseGroupByColumns build on that catalog, and
 * getFromCursor reads the same flag groups back, so the flags given to a query and to
 * getFromCursor must agree. Methods that touch the table call open(true) themselves and close the
 * connection before returning. Failures are logged and become sentinel returns such as -1,
 * "error", null, false or a partial list.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Qtnro;
import br.com.telrenor.healthmapandroid.neg.QuestBuilder;

import java.util.ArrayList;

/**
 * Relies on the inherited dbHelper, database, open, close and closeCursor. Every query and update
 * in this class targets the plano_acao table.
 */
public class DAOPlanoAcao extends DAOGeral {
	
	// Field value tags
	private static final String TAG = "DAOPlanoAcao";
	
	// Class constructor
	public DAOPlanoAcao(Context contex) {

		// Creates the CDatabase helper only when the inherited dbHelper is still null. A helper
		// that is already set is kept, and contex is then not used.
		if (dbHelper == null)
			dbHelper = new CDatabase(contex);

	}
	
	/**
	 * The dd/MM/yyyy HH:mm:ss text of a date column as yyyy-MM-dd HH:mm:ss, so that it compares as
	 * text with the period's bounds.
	 */
	private static String isoDate(String column) {
		// SQLite substr is 1-based. Characters 7 to 10 give the year, 4 to 5 the month and 1 to 2
		// the day, and from 11 on comes the space and time, so dd/MM/yyyy HH:mm:ss becomes
		// yyyy-MM-dd HH:mm:ss. Text in any other layout is rearranged into a string that no longer
		// compares by date.
		return "(substr(" + column + ",7,4)||'-'||substr(" + column + ",4,2)||'-'||substr(" + column + ",1,2)||substr(" + column + ",11))";
	}

	/**
	 * Retorna a cláusula order by do plano de ação
	 */
	public String getDatabaseOrderBy(boolean acspa, boolean acao) {
		// Returns the planned-then-real execution date ordering when acspa is set, and an empty
		// string otherwise.
		String ret = "";
		if (acspa) {
			ret = "dt_acspa_exec_prev , dt_acspa_exec_real";
		}
		return ret;
	}
	
	/**
	 * Builds the SELECT used by refresh. The columns come from getDatabaseColumns, joined by
	 * commas, and the query is grouped by that same list so identical rows collapse into one. For
	 * acspa the query is ordered by a computed date. where is inserted as given, and its ?
	 * placeholders are bound later by the caller's rawQuery. The seventh flag is forwarded into
	 * the qtnro slot of getDatabaseColumns.
	 */
	public String getDatabaseRawQuery(boolean plaac, boolean acspa, boolean acao, boolean quest, boolean respc, boolean opres, boolean usoff, String where) {
		String ret = "";
		
		String[] columns = getDatabaseColumns(plaac, acspa, acao, quest, respc, opres, usoff);
		String sqlColumns = "";
		// getDatabaseColumns fills the array from index 0, so filled slots come first and nulls
		// trail. The i > 0 test therefore puts a comma before every column but the first. A null
		// between two filled slots would leave a doubled comma.
		for(int i=0; i< columns.length; i++) {
			if (columns[i] != null) {				
				if (i > 0) {
					sqlColumns += ", ";
				}
				sqlColumns += columns[i];
			}
		}
		
		String dataPrevOrReal = "";
		ret = " SELECT ";
		if(acspa){
			// DT_PREV_OR_REAL takes the real execution date when st_avals is 1, 2 or 3, and the
			// planned date otherwise. Both are rewritten by isoDate so the order by sorts by date;
			// for example, a row with st_avals 3 sorts by dt_acspa_exec_real.
			dataPrevOrReal += " CASE ";
			dataPrevOrReal +=  "    WHEN (st_avals =  1 OR st_avals =  2 OR st_avals =  3)";
			dataPrevOrReal +=  "          THEN " + isoDate("dt_acspa_exec_real");
			dataPrevOrReal +=  "     ELSE " + isoDate("dt_acspa_exec_prev");
			dataPrevOrReal +=  " END as DT_PREV_OR_REAL, ";
		}
		// The CASE column ends in its own comma, so sqlColumns must be non-empty whenever acspa is
		// set. It always is then, because that flag adds 19 columns.
		ret += dataPrevOrReal + sqlColumns + " from plano_acao";
		if(where != null && !where.isEmpty() ) {
			ret += " where "+where;
		}
		// The group by reuses sqlColumns, so every selected column except the derived
		// DT_PREV_OR_REAL is a grouping key and only rows equal in all of them merge.
		ret += " group by " + sqlColumns + (acspa ? " order by DT_PREV_OR_REAL" : "");
		return ret;
	}
	
	/**
	 * Uses the same catalog as getDatabaseColumns, so findListViewItem groups by exactly the
	 * columns it selects.
	 */
	public String getDatabaseGroupByColumns(boolean plaac, boolean acspa, boolean acao, boolean quest, boolean respc, boolean opres, boolean qtnro) {
		return CDatabase.getGroupByColumns(getDatabaseColumns(plaac, acspa, acao, quest, respc, opres, qtnro));
	}
	
	/**
	 * Appends column names per flag in a fixed order. With all seven flags set, the groups add
	 * 6+19+11+8+10+10+7 = 71 names, which exactly fills the array; one more column would make
	 * all-flags callers hit ArrayIndexOutOfBoundsException. The callers that pass this array
	 * straight to database.query use all flags, so no null slot reaches the query. cd_qtnro sits
	 * in both the acspa and the qtnro groups, so it is listed twice when both are set.
	 */
	public String[] getDatabaseColumns(boolean plaac, boolean acspa, boolean acao, boolean quest, boolean respc, boolean opres, boolean qtnro) {
		int i = 0;
		String[] columns = new String[71];
		
		// Plano de ação
		if (plaac) {
			// The sync marker belongs to the plaac group, so only queries with plaac set bring it
			// back through getFromCursor.
			columns[i++] = "cd_planoacao_id_synced";
			columns[i++] = "cd_plaac";
			columns[i++] = "dt_plaac_fim";			
			columns[i++] = "dt_plaac_fim_real";
			columns[i++] = "dt_plaac_ini";
			columns[i++] = "dt_plaac_reg";				
		}
		
		if (acspa) {
			columns[i++] = "cd_acspa";
			columns[i++] = "cd_avals";
			columns[i++] = "cd_qtnro";						
			columns[i++] = "acspa_data_extenso";						
			columns[i++] = "ds_acspa_proc";						
			columns[i++] = "ds_acspa_proc_resul";						
			columns[i++] = "dt_acspa_exec_prev";						
			columns[i++] = "dt_acspa_exec_real";						
			columns[i++] = "nm_acspa_local_proc";						
			columns[i++] = "nm_acspa_resp_proc";						
			columns[i++] = "st_avals";
			columns[i++] = "stAcspaOriginal";			
			columns[i++] = "no_acspa_alert";			
			columns[i++] = "vl_acspa_meta";			
			columns[i++] = "id_acspa_meta_compr";
			columns[i++] = "cd_pssoa_prof_saude";
			
			//Dados Grupo:
			columns[i++] = "no_grupo_sessao";
			columns[i++] = "ds_grupo_tema";
			columns[i++] = "ds_grupo_local";
		}
		//Acao Performada
		if (acao) {
			columns[i++] = "id_acao_perf_exec";
			columns[i++] = "cd_acao";
			columns[i++] = "nm_acao";
			columns[i++] = "st_acao";
			columns[i++] = "tp_acao";
			columns[i++] = "tp_acao_infcp";
			columns[i++] = "tp_acao_toler";
			columns[i++] = "no_acao_toler";
			columns[i++] = "id_acao_meta";
			columns[i++] = "cd_espmd";
			columns[i++] = "id_acao_envio_arqvo";
		}
		
		//Questionario:
		if (quest) {
			columns[i++] = "cd_quest";
			columns[i++] = "ds_quest_ajuda";
			columns[i++] = "ds_quest_formu";
			columns[i++] = "id_quest_resp_avul";
			columns[i++] = "nm_quest";
			columns[i++] = "st_quest";
			columns[i++] = "tp_quest";
			columns[i++] = "nm_quest_img";
		}
		
		// Resposta do questionario:
		if (respc) { 
			columns[i++] = "respc_cd_quest";
			columns[i++] = "cd_respc";
			columns[i++] = "respc_cd_opres";
			columns[i++] = "dt_respc_reg";
			
			columns[i++] = "vl_respc_data";
			columns[i++] = "vl_respc_num_fim_1";
			columns[i++] = "vl_respc_num_fim_2";
			columns[i++] = "vl_respc_num_ini_1";
			columns[i++] = "vl_respc_num_ini_2";
			columns[i++] = "vl_respc_texto";
		}
		
		// Opcao da resposta
		if (opres) {
			columns[i++] = "cd_opres";
			columns[i++] = "nm_opres";
			columns[i++] = "nm_quest_alert";
			columns[i++] = "no_opres_ordem";
			columns[i++] = "st_opres";			
			columns[i++] = "vl_opres_fim_1";
			columns[i++] = "vl_opres_fim_2";
			columns[i++] = "vl_opres_ini_1";
			columns[i++] = "vl_opres_ini_2";
			columns[i++] = "nm_opres_img";
		}
		
		if (qtnro) {
			
			columns[i++] = "cd_qtnro";
			columns[i++] = "no_qtqtr_ordem";
			columns[i++] = "no_gpqst_ordem";
			columns[i++] = "cd_gpqst";
			columns[i++] = "nm_gpqst";
			columns[i++] = "id_qtnro_off";
			columns[i++] = "id_qtqtr_obgtr";
		}
		
		return columns;
	}
	
	/**
	 * Deletes the rows of plan cdPlaac whose cd_usoff is NULL. With a blank code the only
	 * condition left is cd_usoff IS NULL, so every such row is deleted. Returns false after
	 * logging when anything throws. close is called in both branches because there is no finally.
	 */
	public boolean delete(String cdPlaac) {

		boolean ret = true;
		try {
			open(true);
			String where = "";
			ArrayList<String> whereArgs = new ArrayList<String>();
						
			if (!Util.verifyNull(cdPlaac).isEmpty()) {
				where = "cd_plaac = ?";
				whereArgs.add(cdPlaac);
			}

			// AND is added only after a code condition, so the filter never starts with AND.
			if (!where.equals(""))
				where += " AND ";

			where += "cd_usoff IS NULL ";

			// delete binds whereArgs to the ? placeholders in order. With a blank code the array
			// is empty, which matches a filter with no placeholder.
			database.delete("plano_acao", where, whereArgs.toArray(new String[0]));

			close();

		} catch (Exception e) {
			close();
			Util.treatException(e, TAG, "delete", "");
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Same as delete, but keyed on cd_acspa, and it still spares rows whose cd_usoff is set.
	 */
	public boolean deleteACSPA(String CD_ACSPA) {

		boolean ret = true;
		try {
			open(true);
			String where = null;
			ArrayList<String> whereArgs = new ArrayList<String>();
						
			if (!Util.verifyNull(CD_ACSPA).isEmpty()) {
				where = "cd_acspa = ?";
				whereArgs.add(CD_ACSPA);
			}

			if (!where.equals(""))
				where += " AND ";

			where += "cd_usoff IS NULL ";

			database.delete("plano_acao", where, whereArgs.toArray(new String[0]));

			close();

		} catch (Exception e) {
			close();
			Util.treatException(e, TAG, "delete", "");
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Returns cd_plaac from whichever row SQLite yields first, since there is no filter or order.
	 * It returns "" when the table is empty or a read fails. open runs before the try, so a
	 * failure there reaches the caller.
	 */
	public String getCdPlaacFromSqlite() {
		
		this.open(true);
		
		Cursor cursor = null;
		String cdPlaac = "";
		try {
			
			cursor = database.query("plano_acao", 
					new String[] {"cd_plaac"} , 
					null, 
					null, 
					null,
					null, null);
						
			// On an empty cursor, moveToFirst leaves it past the end, which isAfterLast detects,
			// so cdPlaac keeps "".
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				cdPlaac = cursor.getString(0);
			}

		} catch (Exception e) {
			Util.treatException(e, TAG, "getCount()", "");
			return "";
		} finally {
			
			closeCursor(cursor);
			this.close();

		}
		
		return cdPlaac;		
	}
	
	/**
	 * Counts rows with no cd_usoff. count(*) always returns one row, so -1 comes back only when
	 * the query throws.
	 */
	public int getCount() {
		this.open(true);

		Cursor c = null;
		String where = "cd_usoff IS NULL";
		int count = -1;
		
		try {
			
			c = database.query("plano_acao", 
					new String[] { "count(*)"}, 
					where, 
					null, 
					null,
					null, null);
						
			c.moveToFirst();
			if (!c.isAfterLast()) {
				count = c.getInt(0);
			}

		} catch (Exception e) {
			Util.treatException(e, TAG, "getCount()", "");
			return -1;
		} finally {
			
			closeCursor(c);
			this.close();

		}
		
		return count;
	}
	
	/**
	 * Shortcut with qtnro false. That both leaves out the questionnaire columns and applies the
	 * cd_usoff and active-option filter further down.
	 */
	public ArrayList<PlanoAcao> refresh(String cd_plaac, String periodo, boolean plaac, boolean acspa, boolean acao, boolean quest, boolean respc, boolean opres) {
		return refresh(cd_plaac, periodo, plaac, acspa, acao, quest, respc, opres, false);
	}
	
	/**
	 * Loads plan rows filtered by plan code and period, builds the SQL through
	 * getDatabaseRawQuery, and maps each row with getFromCursor using the same flags. The
	 * recognised periods are semana, mes, hoje and completo; completo, null and empty add no date
	 * filter. On error the rows read so far are returned, never null.
	 */
	public ArrayList<PlanoAcao> refresh(String cd_plaac, String periodo, boolean plaac, boolean acspa, boolean acao, boolean quest, boolean respc, boolean opres, boolean qtnro) {

		ArrayList<PlanoAcao> arr = new ArrayList<PlanoAcao>();
		
		this.open(true);
		
		Cursor c = null;

		/**
		 * Filtrando por cd_plaac
		 */		
		String where = "";
		String[] whereArgs = null;
		if (cd_plaac != null && !cd_plaac.isEmpty()) {
			where = "cd_plaac = ?";
			// whereArgs holds only cd_plaac and every other condition is inlined text, so this ?
			// must remain the only placeholder in where.
			whereArgs = new String[] { cd_plaac };
		}
		
		/**
		 * Filtrando por período
		 */
		if (periodo != null && !periodo.isEmpty()  && !periodo.equals("completo") ) {
			
			if (!where.isEmpty())
				where += " and ";
			
			String dtIni = "";
			String dtFim = "";
			if (periodo.equals("semana")) {
				// The helpers' results are spliced before 00:00:00 and 23:59:59 and compared with
				// yyyy-MM-dd text, so they must come back in that layout for BETWEEN to select the
				// right days.
				dtIni = Util.getFirstDateOfWeek(Util.getActualDate(2));
				dtFim = Util.getLastDateOfWeek(Util.getActualDate(2));
			} else if (periodo.equals("mes")) {
				dtIni = Util.getFirstDateOfMonth(Util.getActualDate(2));
				dtFim = Util.getLastDateOfMonth(Util.getActualDate(2));
			} else if (periodo.equals("hoje")) {	
				dtIni = Util.getActualDate(2);
				dtFim = dtIni;
			}
			
			// Each bound covers whole days: from dtIni 00:00:00 through dtFim 23:59:59 inclusive.
			// For "hoje", both are today's date. The rows match when either their real or their
			// planned execution date falls inside. The stored dd/MM/yyyy text is compared as
			// yyyy-MM-dd (isoDate).
			if (dtIni != null 
					&& dtFim != null
					&& !dtIni.isEmpty()
					&& !dtFim.isEmpty()) {
								
				where += " ( ";				
				where += isoDate("dt_acspa_exec_real") + " BETWEEN '" + dtIni +" 00:00:00'" + " and '" + dtFim  + " 23:59:59'"; 
				where += "         OR " ;
				where += isoDate("dt_acspa_exec_prev") + " BETWEEN '" + dtIni +" 00:00:00'" + " and '" + dtFim  + " 23:59:59'";
				where += " ) " ;
			}
			
		}
		
		/**
		 * Sem questionário: apenas registros não offline e opções ativas
		 */
		if (!qtnro) { 
			
			// Keeps rows with no cd_usoff whose option is active ('A') or absent.
			// IFNULL(cd_opres,'') = '' covers both NULL and the empty string, so rows without any
			// option still appear.
			if (!where.isEmpty())
				where += " and ";
			where += "cd_usoff IS NULL AND ";
			where += "(st_opres = 'A' OR IFNULL(cd_opres,'') = '')";
		}

		try {
			
			// qtnro fills the usoff position of getDatabaseRawQuery, which forwards it as the
			// qtnro flag of getDatabaseColumns. The selected columns therefore match the flags
			// given to getFromCursor below.
			String sql = this.getDatabaseRawQuery(plaac, acspa, acao, quest, respc, opres, qtnro, where);
			
			// rawQuery binds whereArgs to the placeholders. A null whereArgs is used when there is
			// no cd_plaac condition and so no placeholder.
			c = database.rawQuery(sql, whereArgs);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
							
				// anxac is false here. In this class only findUpload passes true.
				PlanoAcao pa = this.getFromCursor(c, plaac, acspa, acao, quest, respc, opres, qtnro, false);
				
				arr.add(pa);
				
				// Rows are appended in cursor order, which follows DT_PREV_OR_REAL when acspa is
				// set.
				c.moveToNext();
			}
			
		} catch (Exception e) {
			
			Util.treatException(e, TAG, "refresh()", "");
			
		} finally {
			
			closeCursor(c);
			this.close();
		}
		
		return arr;
	}

	/**
	 * Like refresh, but it selects every column group through database.query, groups by all of
	 * them, skips the cd_usoff and option filters, and applies no ordering. Only semana and mes
	 * produce a date clause; hoje and other values leave the period unfiltered.
	 */
	public ArrayList<PlanoAcao> findListViewItem(String cd_plaac, String periodo) {

		ArrayList<PlanoAcao> arr = new ArrayList<PlanoAcao>();
		
		this.open(true);
		
		Cursor c = null;

		/**
		 * Filtrando por cd_plaac
		 */		
		String where = "";
		String[] whereArgs = null;
		if (cd_plaac != null && !cd_plaac.isEmpty()) {
			where = "cd_plaac = ?";
			whereArgs = new String[] { cd_plaac };
		}
		
		/**
		 * Filtrando por período
		 */
		if (periodo != null && !periodo.isEmpty()  && !periodo.equals("completo") ) {
			
			// AND is added only for semana and mes, the two periods that append a date clause, so
			// no other period leaves a trailing AND.
			if (!where.isEmpty() && (periodo.equals("semana") || periodo.equals("mes")))
				where += " and ";
			
			String dtIni = "";
			String dtFim = "";
			if (periodo.equals("semana")) {
				dtIni = Util.getFirstDateOfWeek(Util.getActualDate(2));
				dtFim = Util.getLastDateOfWeek(Util.getActualDate(2));
			} else if (periodo.equals("mes")) {
				dtIni = Util.getFirstDateOfMonth(Util.getActualDate(2));
				dtFim = Util.getLastDateOfMonth(Util.getActualDate(2));
			}
			
			if (dtIni != null 
					&& dtFim != null
					&& !dtIni.isEmpty()
					&& !dtFim.isEmpty()) {
								
				where += " ( ";				
				where += isoDate("dt_acspa_exec_real") + " BETWEEN '" + dtIni +" 00:00:00'" + " and '" + dtFim  + " 23:59:59'"; 
				where += "         OR " ;
				where += isoDate("dt_acspa_exec_prev") + " BETWEEN '" + dtIni +" 00:00:00'" + " and '" + dtFim  + " 23:59:59'";
				where += " ) " ;
			}
			
		}
		
		boolean plaac = true, acao = true, acspa = true, 
				quest = true, respc = true, opres = true, qtnro=true ;
				
		try {

			// The column list and the group by come from the same flags, so each distinct
			// combination of the 71 columns yields one PlanoAcao.
			c = database.query("plano_acao", 
					this.getDatabaseColumns(plaac, acspa, acao, quest, respc, opres, qtnro), 
					where, 
					whereArgs, 
					this.getDatabaseGroupByColumns(plaac, acspa, acao, quest, respc, opres, qtnro),
					null, null);
						
			c.moveToFirst();
			while (!c.isAfterLast()) {
							
				PlanoAcao pa = this.getFromCursor(c, plaac, acspa, acao, quest, respc, opres, qtnro, false);
				
				arr.add(pa);
				
				c.moveToNext();
			}
			
		} catch (Exception e) {
			
			Util.treatException(e, TAG, "refresh()", "");
			
		} finally {
			
			closeCursor(c);
			this.close();
		}
		
		return arr;

	}
	
	/**
	 * Inserts one row, putting only fields that are non-null and non-empty; the rest are left out
	 * of the INSERT. Returns the new row id from insert, -1 when insert fails or throws, and 0 for
	 * a null argument.
	 */
	public long add(PlanoAcao pa) {

		long ret = 0;
		
		if (pa == null)
			return ret;
		
		ContentValues values = new ContentValues();

		// Plaac - Plano de Acao
		if (pa.getCd_plaac() != null && !pa.getCd_plaac().isEmpty())
			values.put("cd_plaac", pa.getCd_plaac());

		if (pa.getDt_plaac_ini() != null && !pa.getDt_plaac_ini().isEmpty())
			values.put("dt_plaac_ini", pa.getDt_plaac_ini());
		
		if (pa.getDt_plaac_fim() != null && !pa.getDt_plaac_fim().isEmpty())
			values.put("dt_plaac_fim", pa.getDt_plaac_fim());
		
		if (pa.getDt_plaac_fim_real() != null && !pa.getDt_plaac_fim_real().isEmpty())
			values.put("dt_plaac_fim_real", pa.getDt_plaac_fim_real());
		
		if (pa.getSt_plaac() != null && !pa.getSt_plaac().isEmpty())
			values.put("st_plaac", pa.getSt_plaac());

		// ACSPA
		if (pa.getCd_acspa() != null && !pa.getCd_acspa().isEmpty())
			values.put("cd_acspa", pa.getCd_acspa());
		if (pa.getNo_grupo_sessao() != null && !pa.getNo_grupo_sessao().isEmpty())
			values.put("no_grupo_sessao", pa.getNo_grupo_sessao());
		if (pa.getDs_grupo_tema() != null && !pa.getDs_grupo_tema().isEmpty())
			values.put("ds_grupo_tema", pa.getDs_grupo_tema());
		if (pa.getDs_grupo_local() != null && !pa.getDs_grupo_local().isEmpty())
			values.put("ds_grupo_local", pa.getDs_grupo_local());
		// The status getter maps to the st_avals column, the same column getFromCursor reads back
		// into setSt_acspa.
		if (pa.getSt_acspa() != null && !pa.getSt_acspa().isEmpty())
			values.put("st_avals", pa.getSt_acspa());
		if (pa.getNm_acspa_resp_proc() != null && !pa.getNm_acspa_resp_proc().isEmpty())
			values.put("nm_acspa_resp_proc", pa.getNm_acspa_resp_proc());
		if (pa.getNm_acspa_local_proc() != null && !pa.getNm_acspa_local_proc().isEmpty())
			values.put("nm_acspa_local_proc", pa.getNm_acspa_local_proc());
		if (pa.getAcspaDdataExtenso() != null && !pa.getAcspaDdataExtenso().isEmpty())
			values.put("acspa_data_extenso", pa.getAcspaDdataExtenso());
		if (pa.getDt_acspa_exec_prev() != null && !pa.getDt_acspa_exec_prev().isEmpty())
			values.put("dt_acspa_exec_prev", pa.getDt_acspa_exec_prev());
		if (pa.getDt_acspa_exec_real() != null && !pa.getDt_acspa_exec_real().isEmpty())
			values.put("dt_acspa_exec_real", pa.getDt_acspa_exec_real());
		if (pa.getDs_acspa_proc() != null && !pa.getDs_acspa_proc().isEmpty())
			values.put("ds_acspa_proc", pa.getDs_acspa_proc());
		if (pa.getDs_acspa_proc_resul() != null && !pa.getDs_acspa_proc_resul().isEmpty())
			values.put("ds_acspa_proc_resul", pa.getDs_acspa_proc_resul());
		if (pa.getSt_acspa_original() != null && !pa.getSt_acspa_original().isEmpty())
			values.put("stAcspaOriginal", pa.getSt_acspa_original());
		if (pa.getNo_acspa_alert() != null && !pa.getNo_acspa_alert().isEmpty())
			values.put("no_acspa_alert", pa.getNo_acspa_alert());
		if (pa.getCdAvals() != null && !pa.getCdAvals().isEmpty())
			values.put("cd_avals", pa.getCdAvals());
		if (pa.getCdQtnro() != null && !pa.getCdQtnro().isEmpty())
			values.put("cd_qtnro", pa.getCdQtnro());
		if (pa.getVl_acspa_meta() != null && !pa.getVl_acspa_meta().isEmpty())
			values.put("vl_acspa_meta", pa.getVl_acspa_meta());
		if (pa.getId_acspa_meta_compr() != null && !pa.getId_acspa_meta_compr().isEmpty())
			values.put("id_acspa_meta_compr", pa.getId_acspa_meta_compr());
		if (pa.getCd_pssoa_prof_saude() != null && !pa.getCd_pssoa_prof_saude().isEmpty())
			values.put("cd_pssoa_prof_saude", pa.getCd_pssoa_prof_saude());

		// Ação
		if (pa.getCd_acao() != null && !pa.getCd_acao().isEmpty())
			values.put("cd_acao", pa.getCd_acao());
		if (pa.getNm_acao() != null && !pa.getNm_acao().isEmpty())
			values.put("nm_acao", pa.getNm_acao());
		if (pa.getTp_acao() != null && !pa.getTp_acao().isEmpty())
			values.put("tp_acao", pa.getTp_acao());
		if (pa.getSt_acao() != null && !pa.getSt_acao().isEmpty())
			values.put("st_acao", pa.getSt_acao());
		if (pa.getId_acao_perf_exec() != null && !pa.getId_acao_perf_exec().isEmpty())
			values.put("id_acao_perf_exec", pa.getId_acao_perf_exec());
		if (pa.getTp_acao_infcp() != null && !pa.getTp_acao_infcp().isEmpty())
			values.put("tp_acao_infcp", pa.getTp_acao_infcp());
		if (pa.getCd_espmd() != null && !pa.getCd_espmd().isEmpty())
			values.put("cd_espmd", pa.getCd_espmd());
		if (pa.getId_acao_envio_arqvo() != null && !pa.getId_acao_envio_arqvo().isEmpty())
			values.put("id_acao_envio_arqvo", pa.getId_acao_envio_arqvo());
		
		if (pa.getTp_acao_toler() != null && !pa.getTp_acao_toler().isEmpty())
			values.put("tp_acao_toler", pa.getTp_acao_toler());	
		
		if (pa.getNo_acao_toler() != null && !pa.getNo_acao_toler().isEmpty())
			values.put("no_acao_toler", pa.getNo_acao_toler());
		
		if (pa.getId_acao_meta() != null && !pa.getId_acao_meta().isEmpty())
			values.put("id_acao_meta", pa.getId_acao_meta()); 
		
		// Questionário 
		if (pa.getCd_quest() != null && !pa.getCd_quest().isEmpty())
			values.put("cd_quest", pa.getCd_quest());
		if (pa.getNm_quest() != null && !pa.getNm_quest().isEmpty())
			values.put("nm_quest", pa.getNm_quest());
		if (pa.getDs_quest_ajuda() != null && !pa.getDs_quest_ajuda().isEmpty())
			values.put("ds_quest_ajuda", pa.getDs_quest_ajuda());
		if (pa.getDs_quest_formu() != null && !pa.getDs_quest_formu().isEmpty())
			values.put("ds_quest_formu", pa.getDs_quest_formu());
		if (pa.getTp_quest() != null && !pa.getTp_quest().isEmpty())
			values.put("tp_quest", pa.getTp_quest());
		if (pa.getSt_quest() != null && !pa.getSt_quest().isEmpty())
			values.put("st_quest", pa.getSt_quest());
		if (pa.getNm_quest_img() != null && !pa.getNm_quest_img().isEmpty())
			values.put("nm_quest_img", pa.getNm_quest_img());
		
		//	Resposta
		if (pa.getCd_respc() != null && !pa.getCd_respc().isEmpty())
			values.put("cd_respc", pa.getCd_respc());
		if (pa.getRespc_cd_opres() != null && !pa.getRespc_cd_opres().isEmpty())
			values.put("respc_cd_opres", pa.getRespc_cd_opres());
		if (pa.getRespc_cd_quest() != null && !pa.getRespc_cd_quest().isEmpty())
			values.put("respc_cd_quest", pa.getRespc_cd_quest());
	
		if (pa.getVl_respc_num_ini_1() != null && !pa.getVl_respc_num_ini_1().isEmpty())
			values.put("vl_respc_num_ini_1", pa.getVl_respc_num_ini_1());
		if (pa.getVl_respc_num_ini_2() != null && !pa.getVl_respc_num_ini_2().isEmpty())
			values.put("vl_respc_num_ini_2", pa.getVl_respc_num_ini_2());
		if (pa.getVl_respc_num_fim_1() != null && !pa.getVl_respc_num_fim_1().isEmpty())
			values.put("vl_respc_num_fim_1", pa.getVl_respc_num_fim_1());
		if (pa.getVl_respc_num_fim_2() != null && !pa.getVl_respc_num_fim_2().isEmpty())
			values.put("vl_respc_num_fim_2", pa.getVl_respc_num_fim_2());
		if (pa.getVl_respc_texto() != null && !pa.getVl_respc_texto().isEmpty())
			values.put("vl_respc_texto", pa.getVl_respc_texto());	
		if (pa.getVl_respc_data() != null && !pa.getVl_respc_data().isEmpty())
			values.put("vl_respc_data", pa.getVl_respc_data());			
	
		//	Opcao da Resposta
		if (pa.getCd_opres() != null && !pa.getCd_opres().isEmpty())
			values.put("cd_opres", pa.getCd_opres());
		if (pa.getNm_opres() != null && !pa.getNm_opres().isEmpty())
			values.put("nm_opres", pa.getNm_opres());
		if (pa.getNm_quest_alert() != null && !pa.getNm_quest_alert().isEmpty())
			values.put("nm_quest_alert", pa.getNm_quest_alert());
		if (pa.getNo_opres_ordem() != null && !pa.getNo_opres_ordem().isEmpty())
			values.put("no_opres_ordem", pa.getNo_opres_ordem());
		if (pa.getSt_opres() != null && !pa.getSt_opres().isEmpty())
			values.put("st_opres", pa.getSt_opres());

		if (pa.getVl_opres_fim_1() != null && !pa.getVl_opres_fim_1().isEmpty())
			values.put("vl_opres_fim_1", pa.getVl_opres_fim_1());
		if (pa.getVl_opres_fim_2()!= null && !pa.getVl_opres_fim_2().isEmpty())
			values.put("vl_opres_fim_2", pa.getVl_opres_fim_2());
		if (pa.getVl_opres_ini_1() != null && !pa.getVl_opres_ini_1().isEmpty())
			values.put("vl_opres_ini_1", pa.getVl_opres_ini_1());
		if (pa.getVl_opres_ini_2() != null && !pa.getVl_opres_ini_2().isEmpty())
			values.put("vl_opres_ini_2", pa.getVl_opres_ini_2());
		
		if (pa.getNm_opres_img() != null && !pa.getNm_opres_img().isEmpty())
			values.put("nm_opres_img", pa.getNm_opres_img());
		
		/** Quantitativa Não estruturada*/
		if (pa.getNo_qtqtr_ordem() != null && !pa.getNo_qtqtr_ordem().isEmpty())
			values.put("no_qtqtr_ordem", pa.getNo_qtqtr_ordem());
		
		
		if (pa.getNo_gpqst_ordem() != null && !pa.getNo_gpqst_ordem().isEmpty())
			values.put("no_gpqst_ordem", pa.getNo_gpqst_ordem());
		
		if (pa.getCd_gpqst() != null && !pa.getCd_gpqst().isEmpty())
			values.put("cd_gpqst", pa.getCd_gpqst());
		
		if (pa.getNm_gpqst() != null && !pa.getNm_gpqst().isEmpty())
			values.put("nm_gpqst", pa.getNm_gpqst());
		
		if (pa.getId_qtnro_off() != null && !pa.getId_qtnro_off().isEmpty())
			values.put("id_qtnro_off", pa.getId_qtnro_off());
		
		if (pa.getId_qtqtr_obgtr() != null && !pa.getId_qtqtr_obgtr().isEmpty())
			values.put("id_qtqtr_obgtr", pa.getId_qtqtr_obgtr());
		
		
		try {

			// The connection is opened only after the values are built. It is closed in finally
			// whether the insert succeeds or throws.
			open(true);
			ret = database.insert("plano_acao", null, values);
			
		} catch (Exception e) {
			
			Util.treatException(e, TAG, "add", "");
			ret = -1;
			
		} finally {
			
			close();
		}

		return ret;
	}
	
	/**
	 * Lists the answer options stored for one question of a scheduled action in a plan, one row
	 * per option. Returns null for a blank cd_quest or on error, and an empty list when nothing
	 * matches.
	 */
	public ArrayList<PlanoAcao.OpresItem> findOpres(String cd_plaac, String cd_acspa, String cd_quest) {
		
		cd_quest = Util.verifyNull(cd_quest).trim();
		if (cd_quest.isEmpty())
			return null;

		ArrayList<PlanoAcao.OpresItem> arr = new ArrayList<PlanoAcao.OpresItem>();
		
		open(true);

		Cursor c = null;
		String where = "";
		
		where = "cd_quest = ?";
		where += " and cd_plaac = ?";
		where += " and cd_acspa = ?";
		// String.valueOf turns a null plan or action code into the text "null", which is then
		// bound as the value to match.
		String[] whereArgs = new String[] { cd_quest, String.valueOf(cd_plaac), String.valueOf(cd_acspa) };
		// Serves only as the outer instance that the inner OpresItem class needs for pa.new
		// OpresItem().
		PlanoAcao pa = new PlanoAcao();

		try {
				
			// A null column list selects every column, so all the getColumnIndex lookups below
			// find their column.
			c = database.query("plano_acao", 
					  null, 
					  where, 
					  whereArgs, 
					  null,
					  null, 
					  null);
			
			
			c.moveToFirst();
			
			while (!c.isAfterLast()) {
				
				PlanoAcao.OpresItem opres = pa.new OpresItem();
				
				opres.setCdOpres(c.getString(c.getColumnIndex("cd_opres"))); 
				opres.setNmOpres(c.getString(c.getColumnIndex("nm_opres")));
				opres.setNoOpresOrdem(c.getString(c.getColumnIndex("no_opres_ordem")));
				opres.setNmOpresImg(c.getString(c.getColumnIndex("nm_opres_img")));
				opres.setStOpres(c.getString(c.getColumnIndex("st_opres")));
				
				arr.add(opres);
							
				c.moveToNext();
			}
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "findOpres", "");
			arr = null;
		} finally {
			
			closeCursor(c);
			
			close();
			
		}

		return arr;
	}
	
	/**
	 * Passes plaac_id_synced "" and isQtnro false, so the update always stamps dt_respc_reg and
	 * sets cd_planoacao_id_synced to N.
	 */
	public String insertResposta(String tp_quest, String cd_respc, String cd_acspa, String cd_quest, String cd_opres, String respc_cd_opres,
			String vl_respc_num_ini_1, String vl_respc_num_ini_2, String vl_respc_num_fim_1, String vl_respc_num_fim_2, String vl_respc_texto, String vl_respc_data,
			String tp_acao, String st_acspa, String st_acsp_original) {
		return insertResposta(tp_quest, cd_respc, cd_acspa, cd_quest, cd_opres, respc_cd_opres,
				vl_respc_num_ini_1, vl_respc_num_ini_2, vl_respc_num_fim_1, vl_respc_num_fim_2, vl_respc_texto, vl_respc_data,
				tp_acao, st_acspa, st_acsp_original,"", false);
	}
	
	/**
	 * Método para gravar a resposta do Questionário
	 */
	public String insertResposta(String tp_quest, String cd_respc, String cd_acspa, String cd_quest, String cd_opres, String respc_cd_opres,
								String vl_respc_num_ini_1, String vl_respc_num_ini_2, String vl_respc_num_fim_1, String vl_respc_num_fim_2, String vl_respc_texto, String vl_respc_data,
								String tp_acao, String st_acspa, String st_acsp_original,
								String plaac_id_synced, boolean isQtnro) {

		// Records an answer by updating the rows that match the given keys rather than inserting
		// one. Returns "" on success, and "error" when no row matched or the update threw.
		String ret = "";
		
		ContentValues values = new ContentValues();
		
		// Condição	
		String where = "";
		String condicao = "";		
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		// A question code is required unless tp_acao is M, and cd_acspa is always required. Both
		// guards return "" before the table is touched.
		if (Util.verifyNull(cd_quest).isEmpty() && !Util.verifyNull(tp_acao).equals("M") )
			return "";
		
		if (Util.verifyNull(cd_acspa).isEmpty()) 
			return "";		

		// Conditions are added in the order cd_respc, cd_acspa, cd_quest, cd_opres,
		// respc_cd_opres, and whereArgs grows in the same order, which keeps each value on its own
		// placeholder. With cd_acspa present, the filter always contains cd_acspa = ?.
		if (cd_respc != null && !cd_respc.isEmpty()) {
			if (!where.isEmpty()) {
				where += " and ";
				condicao += ",";
			}
			where += "cd_respc = ?";
			whereArgs.add(cd_respc);
		}
		
		if (cd_acspa != null && !cd_acspa.isEmpty()) {
			if (!where.isEmpty()) {
				where += " and ";
				condicao += ",";
			}
			where += "cd_acspa = ?";
			whereArgs.add(cd_acspa);
		}
		
		if (cd_quest != null && !cd_quest.isEmpty()) {
			if (!where.isEmpty()) {
				where += " and ";
				condicao += ",";
			}
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}
		
		if (cd_opres != null && !cd_opres.isEmpty()) {
			if (!where.isEmpty()) {
				where += " and ";
				condicao += ",";
			}
			where += "cd_opres = ?";
			whereArgs.add(cd_opres);
		}
		
		if (respc_cd_opres != null && !respc_cd_opres.isEmpty()) {
			if (!where.isEmpty()) {
				where += " and ";
			}
			where += "respc_cd_opres = ?";
			whereArgs.add(respc_cd_opres);
		}
		
		// Valores
		
		if (vl_respc_num_ini_1 != null)
			values.put("vl_respc_num_ini_1", vl_respc_num_ini_1);
		if (vl_respc_num_ini_2 != null)
			values.put("vl_respc_num_ini_2", vl_respc_num_ini_2);
		if (vl_respc_num_fim_1 != null)
			values.put("vl_respc_num_fim_1", vl_respc_num_fim_1);
		if (vl_respc_num_fim_2 != null)
			values.put("vl_respc_num_fim_2", vl_respc_num_fim_2);
		if (vl_respc_texto != null) {
			// For objective types and type 10, vl_respc_texto acts as a flag. "S" stores cd_opres
			// in respc_cd_opres as the chosen option, and any other value clears it to an empty
			// string; for example, type 10 with text S and cd_opres 7 stores respc_cd_opres 7.
			// Other types store the text itself.
			if(QuestBuilder.isObjetiva(tp_quest) || "10".equals(tp_quest)){
				if(Util.verifyNull(vl_respc_texto).equals("S"))
					values.put("respc_cd_opres", cd_opres);
				else 
					values.put("respc_cd_opres", "");
					
			}else{
				values.put("vl_respc_texto", vl_respc_texto);
			}
		}
			
		if (vl_respc_data != null)
			values.put("vl_respc_data", vl_respc_data);	
		
		// Questionnaire answers set only one of the two marks. With an empty plaac_id_synced only
		// dt_respc_reg is stamped; otherwise only the sync marker becomes N. plaac_id_synced must
		// be non-null here, because equals runs outside the try.
		if(isQtnro){
			if( plaac_id_synced.equals(""))
				values.put("dt_respc_reg", Util.getActualDate(3)  );
			else
				values.put("cd_planoacao_id_synced", "N");
			
		}else{
			values.put("dt_respc_reg", Util.getActualDate(3)  );
			values.put("cd_planoacao_id_synced", "N");
		}
		
		// st_acspa must be non-null, because isEmpty runs outside the try. An empty status leaves
		// st_avals and stAcspaOriginal unchanged.
		if (!st_acspa.isEmpty()){
			values.put("st_avals", st_acspa );
			values.put("stAcspaOriginal", st_acsp_original);
		}
		
		try {

			open(true);
			
			// update returns the number of rows changed, so zero matches is reported as "error",
			// the same as an exception.
			if (database.update("plano_acao", values, where, whereArgs.toArray(new String[0])) <= 0)
				ret = "error";
			
		} catch (Exception e) {

			Util.treatException(e, TAG, "insertResposta", "");
			ret = "error";
			
		} finally {
			
			close();
		}

		return ret;
	}	
	
	/**
	 * Writes dt_acspa_exec_real, the procedure fields and cd_pssoa_prof_saude from planoAcao, plus
	 * the two statuses and sync marker N. Unlike add, null fields are put too, which stores NULL.
	 * The keys are optional and joined in argument order. If every key is blank, the filter is
	 * empty and the update reaches every row. planoAcao must be non-null.
	 */
	public String realizarProcedimento(
			PlanoAcao planoAcao, String tp_quest, String cd_respc, String cd_acspa, String cd_quest, String cd_opres, String respc_cd_opres,
			String vl_respc_num_ini_1, String vl_respc_num_ini_2, String vl_respc_num_fim_1, String vl_respc_num_fim_2, 
			String vl_respc_texto, String vl_respc_data,
			String tp_acao, String st_acspa, String st_acsp_original) {

		String where = "";
		ArrayList<String> whereArgs = new ArrayList<String>();
		if (cd_respc != null && !cd_respc.isEmpty()) {		
			where += "cd_respc = ?";
			whereArgs.add(cd_respc);
		}
		if (cd_acspa != null && !cd_acspa.isEmpty()) {
			if (!where.isEmpty()) {
				where += " AND ";			
			}
			where += "cd_acspa = ?";
			whereArgs.add(cd_acspa);
		}		
		if (cd_quest != null && !cd_quest.isEmpty()) {
			if (!where.isEmpty()) 
				where += " AND ";			
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}		
		if (cd_opres != null && !cd_opres.isEmpty()) {			
			if (!where.isEmpty()) 
				where += " AND ";
			where += "cd_opres = ?";
			whereArgs.add(cd_opres);
		} 
		if (respc_cd_opres != null && !respc_cd_opres.isEmpty()) {
			if (!where.isEmpty()) 
				where += " AND ";
			where += "respc_cd_opres = ?";
			whereArgs.add(respc_cd_opres);
		} 
				
		ContentValues values = new ContentValues();
		values.put("cd_pssoa_prof_saude", planoAcao.getCd_pssoa_prof_saude());
		values.put("nm_acspa_local_proc", 	planoAcao.getNm_acspa_local_proc());
		values.put("ds_acspa_proc", 		planoAcao.getDs_acspa_proc());
		values.put("ds_acspa_proc_resul", 	planoAcao.getDs_acspa_proc_resul());
		values.put("dt_acspa_exec_real", 	planoAcao.getDt_acspa_exec_real());
		values.put("st_avals", 				st_acspa);
		values.put("stAcspaOriginal", 		st_acsp_original);
		values.put("cd_planoacao_id_synced", "N");
		String ret = "";
		try {
			open(true);
			if (database.update("plano_acao", values, where, whereArgs.toArray(new String[0])) <= 0)
				ret = "error";
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "realizarProcedimento", "");
			ret = "error";
			
		} finally {
			close();
		}
		return ret;
	}
	
	/**
	 * Returns the key and option columns of rows matching whichever of the three codes are
	 * non-empty; with none given, the whole table is returned. On error, the rows collected so far
	 * are returned.
	 */
	public ArrayList<PlanoAcao> findRespostas(String cd_acspa, String cd_quest, String cd_respc) {

		ArrayList<PlanoAcao> arr = new ArrayList<PlanoAcao>();
		
		this.open(true);
		
		Cursor c = null;
		String[] myColumns = 	
			new String[] { 
				"cd_respc", "cd_acspa", "cd_opres", "nm_opres", "respc_cd_opres" };
		
		String where = "";
		ArrayList<String> whereArgs = new ArrayList<String>();
		if (cd_acspa != null && !cd_acspa.isEmpty()) {
			where += "cd_acspa = ?";
			whereArgs.add(cd_acspa);
		}
		
		if (cd_quest != null && !cd_quest.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}
		
		if (cd_respc != null && !cd_respc.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_respc = ?";
			whereArgs.add(cd_respc);
		}
		
		
		try {
			c = database.query("plano_acao", 
					myColumns, 
					where, 
					whereArgs.toArray(new String[0]), 
					null,
					null, null);
						
			c.moveToFirst();
			while (!c.isAfterLast()) {
				
				PlanoAcao pa = new PlanoAcao();				
				
				pa.setCd_acspa(c.getString(c.getColumnIndex("cd_acspa")));					
				pa.setCd_respc(c.getString(c.getColumnIndex("cd_respc")));
				pa.setCd_opres(c.getString(c.getColumnIndex("cd_opres")));
				pa.setNm_opres(c.getString(c.getColumnIndex("nm_opres")));
				pa.setRespc_cd_opres(c.getString(c.getColumnIndex("respc_cd_opres")));
				
				arr.add(pa);				
							
				c.moveToNext();
			}
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "find", "");
			
		} finally {
			
			closeCursor(c);
			
			close();
		}

		return arr;
	}
	
	/**
	 * Returns the answer values of the first matching row, or null when none match or on error.
	 * The cd_respc argument is compared with the respc_cd_opres column, so it selects by chosen
	 * option.
	 */
	public PlanoAcao findRespostasQtnro(String cd_acspa, String cd_quest, String cd_respc) {

		PlanoAcao pa = null;
		this.open(true);
		
		Cursor c = null;
		String[] myColumns = 	
			new String[] { 
				"cd_respc", "cd_acspa", "cd_opres", "nm_opres", "st_opres", "respc_cd_opres",
				"vl_respc_num_ini_1", "vl_respc_num_ini_2", "vl_respc_num_fim_1", "vl_respc_num_fim_2", "vl_respc_texto", "vl_respc_data",
				"tp_quest", "st_quest"};
		
		String where = "";
		ArrayList<String> whereArgs = new ArrayList<String>();
		if (cd_acspa != null && !cd_acspa.isEmpty()) {
			where += "cd_acspa = ?";
			whereArgs.add(cd_acspa);
		}
		
		if (cd_quest != null && !cd_quest.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}
		
		if (cd_respc != null && !cd_respc.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "respc_cd_opres = ?";
			whereArgs.add(cd_respc);
		}
		
		
		try {
			c = database.query("plano_acao", 
					myColumns, 
					where, 
					whereArgs.toArray(new String[0]), 
					null,
					null, null);
						
			c.moveToFirst();
			while (!c.isAfterLast()) {
				
				pa = new PlanoAcao();				
				
				pa.setCd_acspa(c.getString(c.getColumnIndex("cd_acspa")));					
				pa.setCd_respc(c.getString(c.getColumnIndex("cd_respc")));
				pa.setCd_opres(c.getString(c.getColumnIndex("cd_opres")));
				pa.setNm_opres(c.getString(c.getColumnIndex("nm_opres")));
				pa.setSt_opres(c.getString(c.getColumnIndex("st_opres")));				
				pa.setRespc_cd_opres(c.getString(c.getColumnIndex("respc_cd_opres")));
				pa.setVl_respc_num_ini_1(c.getString(c.getColumnIndex("vl_respc_num_ini_1")));
				pa.setVl_respc_num_ini_2(c.getString(c.getColumnIndex("vl_respc_num_ini_2")));
				pa.setVl_respc_num_fim_1(c.getString(c.getColumnIndex("vl_respc_num_fim_1")));
				pa.setVl_respc_num_fim_2(c.getString(c.getColumnIndex("vl_respc_num_fim_2")));
				pa.setVl_respc_texto(c.getString(c.getColumnIndex("vl_respc_texto")));
				pa.setVl_respc_data(c.getString(c.getColumnIndex("vl_respc_data")));
				pa.setTp_quest(c.getString(c.getColumnIndex("tp_quest")));
				pa.setSt_quest(c.getString(c.getColumnIndex("st_quest")));
				
							
				// The loop stops after the first row, so it acts as a single if and later matches
				// are ignored.
				break;
			}
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "find", "");
			
		} finally {
			
			closeCursor(c);
			
			close();
		}

		return pa;
	}
	
	/**
	 * Returns tp_quest and st_quest of the first row with the given cd_quest, or null when none
	 * match or on error. A blank cd_quest leaves the filter empty, so the first row of the table
	 * is used.
	 */
	public PlanoAcao findStQuest(String cd_acspa, String cd_quest, String cd_respc) {

		PlanoAcao pa = null;
		this.open(true);
		
		Cursor c = null;
		String[] myColumns = 	
			new String[] { 
				"cd_respc", "cd_acspa", "cd_opres", "nm_opres", "respc_cd_opres",
				"vl_respc_num_ini_1", "vl_respc_num_ini_2", "vl_respc_num_fim_1", "vl_respc_num_fim_2", "vl_respc_texto", "vl_respc_data",
				"tp_quest", "st_quest"};
		
		String where = "";
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		if (cd_quest != null && !cd_quest.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}
		
		try {
			c = database.query("plano_acao", 
					myColumns, 
					where, 
					whereArgs.toArray(new String[0]), 
					null,
					null, null);
						
			c.moveToFirst();
			while (!c.isAfterLast()) {
				
				pa = new PlanoAcao();				
								
				pa.setTp_quest(c.getString(c.getColumnIndex("tp_quest")));
				pa.setSt_quest(c.getString(c.getColumnIndex("st_quest")));				
				
				break;
			}
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "find", "");
			
		} finally {
			
			closeCursor(c);
			
			close();
		}

		return pa;
	}	
	
	
	/**
	 * True when a row of this question and action has a non-NULL respc_cd_opres. An empty string
	 * still counts, unlike in existeRespostasQtnro. The return inside the try still runs the
	 * finally, so the cursor and connection are closed.
	 */
	public boolean possuiRespc(String cd_acspa, String cd_quest) {

		this.open(true);
		
		Cursor c = null;
		String[] myColumns = 	
			new String[] { 
				"cd_respc", "cd_acspa", "cd_opres", "nm_opres", "respc_cd_opres",
				"vl_respc_num_ini_1", "vl_respc_num_ini_2", "vl_respc_num_fim_1", "vl_respc_num_fim_2", "vl_respc_texto", "vl_respc_data",
				"tp_quest", "st_quest"};
		
		// The base condition is always present, so each later key is joined with and.
		String where = "respc_cd_opres IS NOT NULL ";
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		if (cd_quest != null && !cd_quest.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}
		
		if (cd_acspa != null && !cd_acspa.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_acspa = ?";
			whereArgs.add(cd_acspa);
		}
		
		try {
			c = database.query("plano_acao", 
					myColumns, 
					where, 
					whereArgs.toArray(new String[0]), 
					null,
					null, null);
						
			c.moveToFirst();
			if (!c.isAfterLast()) {				
				return true;
			}			
		} catch (Exception e) {
			Util.treatException(e, TAG, "find", "");
			
		} finally {
			
			closeCursor(c);
			
			close();
		}

		return false;
	}
	
	
	/**
	 * Counts rows of the action, and of the question if given, with a non-empty respc_cd_opres. In
	 * SQLite, NULL <> '' is not true, so NULL rows are excluded too. Returns false for a zero
	 * count or on error.
	 */
	public boolean existeRespostasQtnro(String cd_acspa, String cd_quest) {

		this.open(true);
		
		Cursor c = null;
		
		String where = "respc_cd_opres <> '' ";
		ArrayList<String> whereArgs = new ArrayList<String>();
		if (!where.isEmpty())
			where += " and ";
		where += "cd_acspa = ?";
		// cd_acspa is always bound. String.valueOf turns a null into the text "null", which is
		// then the value compared.
		whereArgs.add(String.valueOf(cd_acspa));
		
		if (cd_quest != null && !cd_quest.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}
		
		
		try {
			c = database.query("plano_acao", 
					new String[] { "COUNT(*)"}, 
					where, 
					whereArgs.toArray(new String[0]), 
					null,
					null, null);
						
			c.moveToFirst();
			if (!c.isAfterLast()) {
				// COUNT(*) always yields one row, so this branch decides the result. The count is
				// read as text and converted by Util.verifyIntNull.
				if(Util.verifyIntNull(c.getString(0)) > 0)
					return true;
				else
					return false;
			}
					
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "find", "");
			
		} finally {
			
			closeCursor(c);
			
			close();
		}

		return false;
	}
	
	/**
	 * Returns NM_OPRES of the first row of the action, and of the question if given, whose
	 * respc_cd_opres is non-empty. It returns "" when none match or on error. SQLite column names
	 * ignore case, so NM_OPRES reads nm_opres.
	 */
	public String nmOpresQtnro(String cd_acspa, String cd_quest) {

		this.open(true);
		
		Cursor c = null;
		
		String where = "respc_cd_opres <> '' ";
		ArrayList<String> whereArgs = new ArrayList<String>();
		if (!where.isEmpty())
			where += " and ";
		where += "cd_acspa = ?";
		whereArgs.add(String.valueOf(cd_acspa));
		
		if (cd_quest != null && !cd_quest.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}
		
		
		try {
			c = database.query("plano_acao", 
					new String[] { "NM_OPRES"}, 
					where, 
					whereArgs.toArray(new String[0]), 
					null,
					null, null);
						
			c.moveToFirst();
			if (c.isAfterLast()) 
				return "";
					
			return Util.verifyNull(c.getString(0));
			
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "find", "");
			
		} finally {
			
			closeCursor(c);
			close();
		}

		return "";
	}
	
	/**
	 * Loads every row with every column group. Unlike refresh and findUpload, it returns null on
	 * error, and rows that getFromCursor could not read are kept as null entries.
	 */
	public ArrayList<PlanoAcao> getAllPlanoAcao() {

		ArrayList<PlanoAcao> list = new ArrayList<PlanoAcao>();		
		Cursor c = null;
		boolean plaac = true, 
				acspa = true, 
				acao  = true, 
				respc = true, 
				quest = true, 
				opres = true, 
				qtnro = true;
		
		String[] myColumns = this.getDatabaseColumns (plaac, acspa, acao, quest, respc, opres, qtnro);
		
		try {
			open(true);
			
			c = database.query("plano_acao",
					myColumns, 
					null, 
					null, 
					null, 
					null, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				PlanoAcao pa = getFromCursor(c, plaac, acspa, acao, quest, respc, opres, qtnro,false);
				list.add(pa);

				c.moveToNext();
			}

		} catch (Exception e) {
			
			Util.treatException(e, TAG, "getPlanoAcao", "");
			list = null;

		} finally {

			closeCursor(c);
			close();
		}

		return list;
	}
	
	
	/**
	 * Returns the first row matching the given codes, with all column groups, or null when nothing
	 * matches or on error. Values are inlined through Util.verifyInsertNull instead of bound. The
	 * cd_acao and cd_quest conditions are always prefixed with and, so they need a plan or action
	 * condition before them.
	 */
	public PlanoAcao getPlanoAcao(String cd_plaac, String cd_acspa, String cd_acao, String cd_quest) {

		Cursor c = null;
		PlanoAcao pa = null;
		
		boolean plaac = true, 
				acspa = true, 
				acao  = true, 
				respc = true, 
				quest = true, 
				opres = true,
				qtnro = true;
		
		String[] myColumns = this.getDatabaseColumns (plaac, acspa, acao, quest, respc, opres, qtnro);
		
		String where = "";
		if (cd_plaac != null && !cd_plaac.isEmpty()) 		
			where += " cd_plaac = " + Util.verifyInsertNull(cd_plaac, 1);
	
		if (cd_acspa != null && !cd_acspa.isEmpty()) 
			where += (where.isEmpty() ? "" : " and ") + "cd_acspa = " + Util.verifyInsertNull(cd_acspa, 1);
		

		if (cd_acao != null && !cd_acao.isEmpty()) 
			where += " and cd_acao = " + Util.verifyInsertNull(cd_acao, 1) ;
		
		if (cd_quest != null && !cd_quest.isEmpty()) 
			where +=  " and cd_quest = " + Util.verifyInsertNull(cd_quest, 1);
		
		
		
		try {
			open(true);

			c = database.query("plano_acao", 
							myColumns, 
							where, 
							null, 
							null,
							null, null);

			// Only the first match is mapped, and with no order given, SQLite decides which row
			// that is.
			c.moveToFirst();
			if (!c.isAfterLast())
				pa = getFromCursor(c, plaac, acspa, acao, quest, respc, opres, qtnro,false);

		} catch (Exception e) {
			
			Util.treatException(e, TAG, "getPlanoAcao", "");
			pa = null;

		} finally {

			closeCursor(c);
			close();
		}

		return pa;
	}

	/**
	 * Returns the rows whose cd_planoacao_id_synced equals the given marker, the column that
	 * insertResposta, realizarProcedimento and naoRealizarAcao set to N. A blank marker returns
	 * every row. Rows that getFromCursor could not read are skipped.
	 */
	public ArrayList<PlanoAcao> findUpload(String idPlanoAcaoSynced) {
		
		ArrayList<PlanoAcao> arr = new ArrayList<PlanoAcao>();
		
		this.open(true);
		
		Cursor c = null;
		
		boolean plaac = true, 
				acspa = true, 
				acao  = true, 
				respc = true, 
				quest = true, 
				opres = true,
				qtnro = true;
		
		String[] myColumns = this.getDatabaseColumns (plaac, acspa, acao, quest, respc, opres, qtnro);
		
		String where = "";
		//Where
		
		if (idPlanoAcaoSynced != null && !idPlanoAcaoSynced.isEmpty()) { 
			where += "cd_planoacao_id_synced = " + Util.verifyInsertNull(idPlanoAcaoSynced, 0);
		}
		
		try {
		
			c = database.query("plano_acao", 
					myColumns, 
					where, 
					null, 
					null,
					null, 
					null);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
								
				PlanoAcao pa = getFromCursor(c, plaac, acspa, acao, quest, respc, opres, qtnro, true);
				
				if (pa != null)
					arr.add(pa);
				
				c.moveToNext();
			}
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "findUpload", "");
			
		} finally {
			
			closeCursor(c);
			
			close();
		}
		
		return arr;
	}
	
	/**
	 * Builds a PlanoAcao from the cursor's current row, reading each flagged group of columns by
	 * name, so the cursor must hold every column of the requested groups. Any exception is logged
	 * and yields null rather than a half-filled object, and a null cursor also yields null. The
	 * cursor is not moved.
	 */
	public PlanoAcao getFromCursor(Cursor c, boolean plaac, boolean acspa, boolean acao, boolean quest, boolean respc, boolean opres, boolean qtnro, boolean anxac) {			
		
		PlanoAcao pa = null;
		
		if (c == null)
			return pa;
		
		pa = new PlanoAcao();	
		
		try {
			
			if (plaac) {
				pa.setCd_plaac(c.getString(c.getColumnIndex("cd_plaac")));
				
				pa.setDt_plaac_fim(c.getString(c.getColumnIndex("dt_plaac_fim")));			
				pa.setDt_plaac_fim_real(c.getString(c.getColumnIndex("dt_plaac_fim_real")));
				pa.setDt_plaac_ini(c.getString(c.getColumnIndex("dt_plaac_ini")));
				pa.setDt_plaac_reg(c.getString(c.getColumnIndex("dt_plaac_reg")));
				// The sync marker is read with the plan group, matching its place in
				// getDatabaseColumns.
				pa.setId_plaac_synced(c.getString(c.getColumnIndex("cd_planoacao_id_synced")));
			}	
			
			if (acao) {		
				pa.setCd_acao(c.getString(c.getColumnIndex("cd_acao")));
				pa.setNm_acao(c.getString(c.getColumnIndex("nm_acao")));
				pa.setSt_acao(c.getString(c.getColumnIndex("st_acao")));
				pa.setTp_acao(c.getString(c.getColumnIndex("tp_acao")));	
				pa.setId_acao_perf_exec(c.getString(c.getColumnIndex("id_acao_perf_exec")));
				pa.setTp_acao_infcp(c.getString(c.getColumnIndex("tp_acao_infcp")));
				pa.setId_acao_meta(c.getString(c.getColumnIndex("id_acao_meta")));
				pa.setNo_acao_toler(c.getString(c.getColumnIndex("no_acao_toler")));
				pa.setTp_acao_toler(c.getString(c.getColumnIndex("tp_acao_toler")));
				pa.setCd_espmd(c.getString(c.getColumnIndex("cd_espmd")));
				pa.setId_acao_envio_arqvo(c.getString(c.getColumnIndex("id_acao_envio_arqvo")));
			}
			
			if (acspa) {		
				pa.setSt_acspa_original(c.getString(c.getColumnIndex("stAcspaOriginal")));
				pa.setCd_acspa(c.getString(c.getColumnIndex("cd_acspa")));
				pa.setAcspaDdataExtenso(c.getString(c.getColumnIndex("acspa_data_extenso")));
				pa.setDs_acspa_proc(c.getString(c.getColumnIndex("ds_acspa_proc")));	
				pa.setDs_acspa_proc_resul(c.getString(c.getColumnIndex("ds_acspa_proc_resul")));
				pa.setNm_acspa_local_proc(c.getString(c.getColumnIndex("nm_acspa_local_proc")));
				pa.setNm_acspa_resp_proc(c.getString(c.getColumnIndex("nm_acspa_resp_proc")));
				// st_avals is the same column that add, insertResposta and the scheduling updates
				// write.
				pa.setSt_acspa(c.getString(c.getColumnIndex("st_avals")));
				
				pa.setDt_acspa_exec_prev(c.getString(c.getColumnIndex("dt_acspa_exec_prev")));
				pa.setDt_acspa_exec_real(c.getString(c.getColumnIndex("dt_acspa_exec_real")));
			 
				pa.setCdAvals(c.getString(c.getColumnIndex("cd_avals")));
				// cd_qtnro is loaded here through setCdQtnro and again under qtnro through
				// setCd_qtnro.
				pa.setCdQtnro(c.getString(c.getColumnIndex("cd_qtnro")));
				
				pa.setNo_acspa_alert(c.getString(c.getColumnIndex("no_acspa_alert")));				
				pa.setVl_acspa_meta(c.getString(c.getColumnIndex("vl_acspa_meta")));
				pa.setId_acspa_meta_compr(c.getString(c.getColumnIndex("id_acspa_meta_compr")));
				pa.setCd_pssoa_prof_saude(c.getString(c.getColumnIndex("cd_pssoa_prof_saude")));
				
				
				pa.setNo_grupo_sessao(c.getString(c.getColumnIndex("no_grupo_sessao")));				
				pa.setDs_grupo_tema(c.getString(c.getColumnIndex("ds_grupo_tema")));	
				pa.setDs_grupo_local(c.getString(c.getColumnIndex("ds_grupo_local")));				

			}		
			
			if (quest) {		
				pa.setCd_quest(c.getString(c.getColumnIndex("cd_quest")));
				pa.setDs_quest_ajuda(c.getString(c.getColumnIndex("ds_quest_ajuda")));
				pa.setDs_quest_formu(c.getString(c.getColumnIndex("ds_quest_formu")));
				pa.setSt_quest(c.getString(c.getColumnIndex("st_quest")));
				pa.setNm_quest(c.getString(c.getColumnIndex("nm_quest")));				 				
				pa.setTp_quest(c.getString(c.getColumnIndex("tp_quest")));
				pa.setNm_quest_img(c.getString(c.getColumnIndex("nm_quest_img")));				
			}
			
			if (respc) {
						
				pa.setDt_respc_reg(c.getString(c.getColumnIndex("dt_respc_reg")));
				pa.setCd_respc(c.getString(c.getColumnIndex("cd_respc")));
				pa.setRespc_cd_opres(c.getString(c.getColumnIndex("respc_cd_opres")));				
				pa.setVl_respc_data(c.getString(c.getColumnIndex("vl_respc_data")));
				pa.setVl_respc_texto(c.getString(c.getColumnIndex("vl_respc_texto")));
	
				pa.setVl_respc_num_ini_1(c.getString(c.getColumnIndex("vl_respc_num_ini_1")));
				pa.setVl_respc_num_ini_2(c.getString(c.getColumnIndex("vl_respc_num_ini_2")));
				pa.setVl_respc_num_fim_1(c.getString(c.getColumnIndex("vl_respc_num_fim_1")));
				pa.setVl_respc_num_fim_2(c.getString(c.getColumnIndex("vl_respc_num_fim_2")));				
					 
			} 
			
			/* Opcoes da resposta */
			if (opres) {
				
				pa.setCd_opres(c.getString(c.getColumnIndex("cd_opres")));
				pa.setNm_opres(c.getString(c.getColumnIndex("nm_opres")));				
				pa.setNm_quest_alert(c.getString(c.getColumnIndex("nm_quest_alert")));
				pa.setNo_opres_ordem(c.getString(c.getColumnIndex("no_opres_ordem")));
				pa.setSt_opres(c.getString(c.getColumnIndex("st_opres")));
				pa.setVl_opres_fim_1(c.getString(c.getColumnIndex("vl_opres_fim_1")));
				pa.setVl_opres_fim_2(c.getString(c.getColumnIndex("vl_opres_fim_2")));
				pa.setVl_opres_ini_1(c.getString(c.getColumnIndex("vl_opres_ini_1")));
				pa.setVl_opres_ini_2(c.getString(c.getColumnIndex("vl_opres_ini_2")));
			}
			
			if (qtnro) {
				
				pa.setCd_qtnro(c.getString(c.getColumnIndex("cd_qtnro")));
				pa.setNo_qtqtr_ordem(c.getString(c.getColumnIndex("no_qtqtr_ordem")));				
				pa.setNo_gpqst_ordem(c.getString(c.getColumnIndex("no_gpqst_ordem")));
				pa.setCd_gpqst(c.getString(c.getColumnIndex("cd_gpqst")));
				pa.setNm_gpqst(c.getString(c.getColumnIndex("nm_gpqst")));
				pa.setId_qtnro_off(c.getString(c.getColumnIndex("id_qtnro_off")));
				pa.setId_qtqtr_obgtr(c.getString(c.getColumnIndex("id_qtqtr_obgtr")));				
			}
			
		} catch (Exception e) {
			
			Util.treatException(e, TAG, "getFromCursor", null);
			return null;

		}
		
		return pa;
	}
	
	/**
	 * Sets the planned date and resets st_avals to N on every row of cd_acspa. Returns false for
	 * blank arguments, when no row was updated, or on error.
	 */
	public boolean updatePlanoAcaoAgendamento(String cd_acspa, String dt_acspa_exec_prev) {
		
		boolean ret = false;
		
		if (Util.verifyNull(cd_acspa).isEmpty() || Util.verifyNull(dt_acspa_exec_prev).isEmpty())
			return ret;
		
		// Condição	
		String where = "";		
		
		where += "cd_acspa = " + Util.verifyInsertNull(cd_acspa, 1);		
		
		
		// Valores	
		ContentValues values = new ContentValues();		

		if (dt_acspa_exec_prev != null) {
			values.put("dt_acspa_exec_prev", dt_acspa_exec_prev);
			// N is not among 1, 2 or 3, so DT_PREV_OR_REAL then falls back to the planned date for
			// these rows.
			values.put("st_avals", "N" );
			
			try {

				open(true);
				
				if (database.update("plano_acao", values, where, null) <= 0)
					ret = false;
				else
					ret = true;
				
			} catch (Exception e) {

				Util.treatException(e, TAG, "updatePlanoAcaoAgendamento", "");
				ret = false;
				
			} finally 
			{
				close();
			}
		} 
		
		return ret;
	}
	
	/**
	 * Same rescheduling as updatePlanoAcaoAgendamento, also copying cd_pssoa_prof_saude,
	 * nm_acspa_local_proc and ds_acspa_proc from pa. pa must be non-null, because its getter runs
	 * in the guard.
	 */
	public boolean updatePlanoAcaoAgendamentoProcedimento(String cdAcspa, PlanoAcao pa) {
		
		boolean ret = false;
		
		if (Util.verifyNull(cdAcspa).isEmpty() || Util.verifyNull(pa.getDt_acspa_exec_prev()).isEmpty())
			return ret;
		
		// Condição	
		String where = "";		
		
		where += "cd_acspa = " + Util.verifyInsertNull(cdAcspa, 1);		
		
		// Valores	
		ContentValues values = new ContentValues();		

		if (pa.getDt_acspa_exec_prev() != null) {
			values.put("dt_acspa_exec_prev", pa.getDt_acspa_exec_prev());
			values.put("st_avals", "N" );
			values.put("cd_pssoa_prof_saude", pa.getCd_pssoa_prof_saude());			
			values.put("nm_acspa_local_proc", 	pa.getNm_acspa_local_proc());			
			values.put("ds_acspa_proc", 		pa.getDs_acspa_proc()); 			
			
			try {

				open(true);
				
				if (database.update("plano_acao", values, where, null) <= 0)
					ret = false;
				else
					ret = true;
				
			} catch (Exception e) {

				Util.treatException(e, TAG, "updatePlanoAcaoAgendamento", "");
				ret = false;
				
			} finally 
			{
				close();
			}
		} 
		
		return ret;
	}
	
	/**
	 * Sets cd_planoacao_id_synced on the rows chosen by the caller's filter. Returns true when at
	 * least one row changed.
	 */
	public boolean updateIdPlanoAcaoSynced(String idPlanoAcaoSynced, String where, String... whereArgs) {
		
		boolean ret = false;
		
		// Valores	
		ContentValues values = new ContentValues();
		
		if (idPlanoAcaoSynced != null) {
			values.put("cd_planoacao_id_synced", idPlanoAcaoSynced);
			
			try {

				open(true);
				
				// The caller's where text is used as is, with its arguments. Null or empty updates
				// every row. A null idPlanoAcaoSynced returns false without an update.
				if (database.update("plano_acao", values, where, whereArgs) <= 0)
					ret = false;
				else
					ret = true;
				
			} catch (Exception e) {

				Util.treatException(e, TAG, "updateIdPlanoAcaoSynced", "");
				ret = false;
				
			} finally 
			{
				close();
			}
		} 
		
		return ret;
	}
	
	/**
	 * Lists the questionnaire layout for the given cd_plaac, cd_acspa and cd_acao, each filter
	 * optional and inlined. Grouping by all twelve selected columns gives one entry per distinct
	 * question, sorted by no_gpqst_ordem and then no_qtqtr_ordem. Errors go to stderr, and the
	 * list read so far is returned.
	 */
	public ArrayList<Qtnro> getQtnro(String cd_plaac, String cd_acspa, String cd_acao) {
		this.open(true);

		ArrayList<Qtnro> arr = new ArrayList<Qtnro>();
		Cursor c = null;
		String where = ""; 		
		
		String[] allColumnsAux = new String[] {			
					"cd_qtnro",
					"cd_gpqst",					
					"no_gpqst_ordem",
					"cd_quest",					
					"st_quest",
					"nm_quest",
					"nm_quest_img",
					"ds_quest_formu",
					"tp_quest",					
					"no_qtqtr_ordem",
					"nm_gpqst",
					"id_qtqtr_obgtr"		
             	}; 		
		
		// The group by repeats exactly the selected columns; a change to allColumnsAux needs the
		// same change here.
		String groupBy = "cd_qtnro,cd_gpqst,no_gpqst_ordem," +
						"cd_quest,st_quest,nm_quest,nm_quest_img," +
						"ds_quest_formu,tp_quest,no_qtqtr_ordem," +
						"nm_gpqst,id_qtqtr_obgtr";
		
		String orderBy = "no_gpqst_ordem,no_qtqtr_ordem";
				
		
		if (Util.verifyNull(cd_plaac).length() > 0) {
			if (!where.equals("") )
				where += " AND ";

			where += "cd_plaac = " + Util.verifyInsertNull(cd_plaac, 1);
		}
		
		if (Util.verifyNull(cd_acspa).length() > 0) {
			if (!where.equals("") )
				where += " AND ";

			where += "cd_acspa = " + Util.verifyInsertNull(cd_acspa, 1);
		}		
		
		if (Util.verifyNull(cd_acao).length() > 0) {
			if (!where.equals("") )
				where += " AND ";

			where += "cd_acao = " + Util.verifyInsertNull(cd_acao, 1);
		}
				

		try {

			c = database.query("plano_acao", 
					allColumnsAux, 
					where,
					null, 
					groupBy,
					null,
					orderBy);
					
			c.moveToFirst();
			while (!c.isAfterLast()) {

				Qtnro qtnro = new Qtnro();
				qtnro.setCd_qtnro(c.getString(c.getColumnIndex("cd_qtnro")));				
				qtnro.setCd_gpqst(c.getString(c.getColumnIndex("cd_gpqst")));
				qtnro.setNo_gpqst_ordem( c.getString(c.getColumnIndex("no_gpqst_ordem")));
				qtnro.setCd_quest( c.getString(c.getColumnIndex("cd_quest")));
				qtnro.setSt_quest(c.getString(c.getColumnIndex("st_quest")));
				qtnro.setNm_quest(c.getString(c.getColumnIndex("nm_quest")));
				qtnro.setNm_quest_img(c.getString(c.getColumnIndex("nm_quest_img")));
				qtnro.setDs_quest_formu(c.getString(c.getColumnIndex("ds_quest_formu")));
				qtnro.setTp_quest(c.getString(c.getColumnIndex("tp_quest")));
				qtnro.setNo_qtqtr_ordem(c.getString(c.getColumnIndex("no_qtqtr_ordem")));
				qtnro.setNm_gpqst(c.getString(c.getColumnIndex("nm_gpqst")));
				qtnro.setId_qtqtr_obgtr(c.getString(c.getColumnIndex("id_qtqtr_obgtr")));
				arr.add(qtnro);
				
				c.moveToNext();
			}

		} catch (Exception e) {

			System.err.println("ERROR: DAOEmpsa: getEmpsa(): " + e.getMessage());

		} finally {

			closeCursor(c);

			this.close();
		}

		return arr;		
	}
	
	/**
	 * Returns tp_quest of the first row matching the action and question codes, or "" when none
	 * match or on error. Blank codes are left out of the filter.
	 */
	public String getTpQuestPlano(String cd_acspa, String cd_quest) {
		
			this.open(true);
	
			Cursor c = null;
			String where = "";
			
			if (Util.verifyNull(cd_acspa).length() > 0) {
				if (!where.equals("") )
					where += " AND ";
				
				where += "cd_acspa = " + Util.verifyInsertNull(cd_acspa, 1);
			}
			
			if (Util.verifyNull(cd_quest).length() > 0) {
				if (!where.equals("") )
					where += " AND ";
				
				where += "cd_quest = " + Util.verifyInsertNull(cd_quest, 1);
			}		
			
			try {
				
				c = database.query("plano_acao", 
						new String[] { "TP_QUEST" }, 
						where, 
						null, 
						null,
						null, null);
				
				c.moveToFirst();
				if (c.isAfterLast()) 
					return "";
				else 
					return Util.verifyNull(c.getString(0));
			
			} catch (Exception e) {
				
				System.err.println("ERROR: DAOEmpsa: getEmpsa(): " + e.getMessage());
			
			} finally {
			
				closeCursor(c);
			
				this.close();
			}

		return "";
	}
	
	/**
	 * True when any row with id_qtnro_off = 'S' matches the given action and questionnaire codes.
	 * False otherwise or on error.
	 */
	public boolean getQtnroOff(String cd_acspa, String cd_qtnro) {
		this.open(true);
		
		Cursor c = null;
		// The base condition is always present, so every added code is joined with AND.
		String where = "id_qtnro_off = 'S' ";			
		
		if (Util.verifyNull(cd_acspa).length() > 0) {
			if (!where.equals("") )
				where += " AND ";
			
			where += "cd_acspa = " + Util.verifyInsertNull(cd_acspa, 1);
		}
		
		if (Util.verifyNull(cd_qtnro).length() > 0) {
			if (!where.equals("") )
				where += " AND ";
			
			where += "cd_qtnro = " + Util.verifyInsertNull(cd_qtnro, 1);
		}
			
		try {

			c = database.query("plano_acao", 
						new String[] { "COUNT(*)" }, 
						where, 
						null, 
						null,
						null, null);
			
			c.moveToFirst();
			if (c.isAfterLast()) 
				return false;
			
			return (Util.verifyIntNull(c.getString(0)) > 0);
			
		} catch (Exception e) {
			
			System.err.println("ERROR: DAOEmpsa: getEmpsa(): " + e.getMessage());
			
		} finally {
			
			closeCursor(c);
			
			this.close();
		}

		return false;
	}
	
	/**
	 * Clears respc_cd_opres to an empty string on the action's rows that have a NULL
	 * CD_PLANOACAO_ID_SYNCED and one of the listed TP_QUEST values. A null cdAcspa returns false
	 * without any update; otherwise the result is true only if a row changed.
	 */
	public boolean updateQtnroSelecaoRadio(String cdAcspa) {
		
		boolean ret = false;
		
		// Condição: questões de seleção ainda não sincronizadas
		String where = " CD_PLANOACAO_ID_SYNCED IS NULL AND CD_ACSPA = ? AND TP_QUEST IN(14,8,7,9,6)";
		// cdAcspa is the only bound value; the type list is written into the text.
		String[] whereArgs = new String[] { cdAcspa };
		
		// Valores
		ContentValues values = new ContentValues();
		
		if (cdAcspa != null) {
			values.put("respc_cd_opres", "");
			
			
			try {

				open(true);
				
				if (database.update("plano_acao", values, where, whereArgs) <= 0)
					ret = false;
				else
					ret = true;
				
			} catch (Exception e) {

				Util.treatException(e, TAG, "updateIdPlanoAcaoSynced", "");
				ret = false;
				
			} finally 
			{
				close();
			}
		} 
		
		return ret;
		
		
	}
	
	/**
	 * Returns cd_quest and nm_quest of the action's mandatory questions (id_qtqtr_obgtr = 'S')
	 * that still lack an answer for their type. On error, the list read so far is returned.
	 */
	public ArrayList<PlanoAcao> getQuestObgtr(String cd_acspa) {

		String[] myColumns = 	
			new String[] { 
				"cd_quest", "nm_quest"  };
		ArrayList<PlanoAcao> arr = new ArrayList<PlanoAcao>();
		this.open(true);
		Cursor c = null;
		
		
		String where = "id_qtqtr_obgtr = 'S' ";
		ArrayList<String> whereArgs = new ArrayList<String>();
		if (cd_acspa != null && !cd_acspa.isEmpty()) {
			if (!where.isEmpty())
				where += " and ";			
			where += "cd_acspa = ?";
			whereArgs.add(cd_acspa);
		}
		
		// Questões obrigatórias ainda sem resposta, conforme o tipo da questão
		where += " and  (";
		where += "(TP_QUEST IN(2,11) AND IFNULL(VL_RESPC_NUM_INI_1,'') == '' ) OR ";
		where += "(TP_QUEST IN(3,4) AND (IFNULL(VL_RESPC_NUM_INI_1,'') == '' OR IFNULL(VL_RESPC_NUM_FIM_1,'') == '')) OR ";
		where += "(TP_QUEST = 1 AND IFNULL(VL_RESPC_TEXTO,'') == '') OR ";
		where += "(TP_QUEST = 5 AND IFNULL(VL_RESPC_DATA,'') == '') OR ";
		where += "(TP_QUEST IN(14,10,8,7,9,6) AND NOT EXISTS(SELECT 1 FROM PLANO_ACAO PA WHERE PA.cd_acspa = PLANO_ACAO.CD_ACSPA and PA.CD_QUEST=PLANO_ACAO.CD_QUEST AND IFNULL(PA.RESPC_CD_OPRES,'') <> '') )) ";
		
		// The last clause checks option-based types across rows. Its subquery matches on
		// cd_acspa and cd_quest, so only a chosen option of the same question for this
		// acspa counts as answered. IFNULL(x,'') == '' treats NULL and an empty string alike.
		try {
			// Grouping by cd_quest and nm_quest lists a question once even when it spans several
			// option rows.
			c = database.query("plano_acao", 
					          myColumns, 
					          where, 
					          whereArgs.toArray(new String[0]), 
					          "cd_quest,nm_quest", 
					          null, null);
						
			c.moveToFirst();
			while (!c.isAfterLast()) {
				
				PlanoAcao pa = new PlanoAcao();				
				
				pa.setCd_quest(c.getString(c.getColumnIndex("cd_quest")));
				pa.setNm_quest(c.getString(c.getColumnIndex("nm_quest")));				
				
				
				arr.add(pa);				
							
				c.moveToNext();
			}
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "getQuestObgtr", "");
			
		} finally {
			
			closeCursor(c);
			
			close();
		}

		return arr;
	}
	
	/**
	 * True as soon as one row matching the given action, questionnaire and question codes has any
	 * of its five answer columns non-empty. An empty code drops that condition, but all three must
	 * be non-null, because equals is called on each.
	 */
	public boolean validarQuestao(String cd_acspa,String cd_qtnro, String cd_quest){
		boolean ret = false;
		String[] myColumns = {"vl_respc_data", "vl_respc_texto", "vl_respc_num_ini_1", "vl_respc_num_fim_1", "respc_cd_opres"};
		this.open(true);
		Cursor c = null;
		String where = "";
		ArrayList<String> whereArgs = new ArrayList<String>();
		if(!cd_acspa.equals("")){
			if (where.length() > 0)
				where += " and ";	
			
			where += "cd_acspa = ?";
			whereArgs.add(cd_acspa);
		}
		if(!cd_qtnro.equals("")){
			if (where.length() > 0)
				where += " and ";	
			
			where += "cd_qtnro = ?";
			whereArgs.add(cd_qtnro);
		}
		if(!cd_quest.equals("")){
			if (where.length() > 0)
				where += " and ";
			
			where += "cd_quest = ?";
			whereArgs.add(cd_quest);
		}					
		
		try {
			c = database.query("plano_acao", myColumns, 
					where, 
					whereArgs.toArray(new String[0]), 
					null,
					null,null);
						
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Any one filled column is enough; for example, a row with only vl_respc_num_fim_1
				// set counts as answered. The loop ends at the first such row.
				if( !Util.verifyNull(c.getString(c.getColumnIndex("vl_respc_data"))).equals("") ||
					!Util.verifyNull(c.getString(c.getColumnIndex("vl_respc_texto"))).equals("") || 
					!Util.verifyNull(c.getString(c.getColumnIndex("vl_respc_num_ini_1"))).equals("") || 
					!Util.verifyNull(c.getString(c.getColumnIndex("vl_respc_num_fim_1"))).equals("") ||
					!Util.verifyNull(c.getString(c.getColumnIndex("respc_cd_opres"))).equals("") )   
				{
						ret = true;
						break;
				}
				
				c.moveToNext();
			}
		}catch (Exception e) 
		{
			Util.treatException(e, TAG, "validarQuestao", "");
			ret = false;
			
		} finally {
			
			closeCursor(c);
			
			close();
		}
		return ret;
	}	
	
	/**
	 * Marca a ação como não realizada
	 */
	public String naoRealizarAcao(String cdAcspa){
		// Sets st_avals 3 and stAcspaOriginal NR on every row of the action, stamps dt_respc_reg,
		// and sets the sync marker to N. Because 3 is one of the statuses for which
		// getDatabaseRawQuery uses the real date, these rows then sort by dt_acspa_exec_real. A
		// blank cdAcspa leaves the filter empty, so the update reaches every row. Returns "" on
		// success and "error" otherwise.
		String ret = "";
		
		ContentValues values = new ContentValues();
		
		// Condição	
		String where = "";
		
		ArrayList<String> whereArgs = new ArrayList<String>();
		if (cdAcspa != null && !cdAcspa.isEmpty()) {
			if (!where.isEmpty()) {
				where += " and ";
			}
			where += "cd_acspa = ?";
			whereArgs.add(cdAcspa);
		}
		
		// Valores
		
		values.put("dt_respc_reg", Util.getActualDate(3)  );
		values.put("cd_planoacao_id_synced", "N");
		values.put("st_avals", "3");
		values.put("stAcspaOriginal", "NR");
		
		try {

			open(true);
			
			if (database.update("plano_acao", values, where, whereArgs.toArray(new String[0])) <= 0)
				ret = "error";
			
		} catch (Exception e) {

			Util.treatException(e, TAG, "naoRealizarAcao", "");
			ret = "error";
			
		} finally {
			
			close();
		}

		return ret;
	}
}
