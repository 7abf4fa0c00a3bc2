package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Usoff;

import java.util.ArrayList;

/**
 * Data access for the usoff table and its plano_acao rows. Every method opens the database and
 * closes it again before returning.
 */
public class DAOUsoff extends DAOGeral{	
	
	public static final String TAG = "DAOUsoff";
	
	// Database fields
			private String[] allColumns = { "cd_usoff", "nm_usoff", "no_usoff_cpf", "dt_usoffnasci",
			"no_usoff_tel_res", "no_usoff_tel_cel", "no_usoff_tel_com","nm_usoff_email",
			"id_usoff_sexo", "id_usoff_cad", "cd_usoff_empsa", "id_usoff_sincr"};

	public DAOUsoff(Context context){
		// A CDatabase is created only when the dbHelper inherited from DAOGeral is still null.
		if(dbHelper == null)
			dbHelper = new CDatabase(context);
	}
	
	//add new usoff
		public long add(Usoff usoff) {
			// A null input returns 0, which is distinct from the -1 returned when the insert
			// fails.
			if (usoff == null)
				return 0;
			long l = -1;
				
			//set the data
			ContentValues values = new ContentValues();			

			if (usoff != null) {				
				
				// Null or empty fields are left out of the insert, so those columns take their
				// table default.
				if(usoff.getCd_usoff() != null && !usoff.getCd_usoff().isEmpty())
				     values.put("cd_usoff", usoff.getCd_usoff());
				
				if(usoff.getNm_usoff() != null && !usoff.getNm_usoff().isEmpty())
				     values.put("nm_usoff", usoff.getNm_usoff());				
				
				if(usoff.getNo_usoff_cpf() != null && !usoff.getNo_usoff_cpf().isEmpty())
				     values.put("no_usoff_cpf", usoff.getNo_usoff_cpf());
				
				if(usoff.getDt_usoff_nasci() != null && !usoff.getDt_usoff_nasci().isEmpty())
				     values.put("dt_usoffnasci", usoff.getDt_usoff_nasci());
				
				if(usoff.getNo_usoff_tel_res() != null && !usoff.getNo_usoff_tel_res().isEmpty())
				     values.put("no_usoff_tel_res", usoff.getNo_usoff_tel_res());
				
				if(usoff.getNo_usoff_tel_cel() != null && !usoff.getNo_usoff_tel_cel().isEmpty())
				     values.put("no_usoff_tel_cel", usoff.getNo_usoff_tel_cel());
				
				if(usoff.getNo_usoff_tel_com() != null && !usoff.getNo_usoff_tel_com().isEmpty())
				     values.put("no_usoff_tel_com", usoff.getNo_usoff_tel_com());
				
				if(usoff.getNm_usoff_email() != null && !usoff.getNm_usoff_email().isEmpty())
				     values.put("nm_usoff_email", usoff.getNm_usoff_email());
				
				if(usoff.getId_usoff_sexo() != null && !usoff.getId_usoff_sexo().isEmpty())
				     values.put("id_usoff_sexo", usoff.getId_usoff_sexo());
				
				if(usoff.getId_usoff_cad() != null && !usoff.getId_usoff_cad().isEmpty())
				     values.put("id_usoff_cad", usoff.getId_usoff_cad());
				
				if(usoff.getCd_usoff_empsa() != null && !usoff.getCd_usoff_empsa().isEmpty())
				     values.put("cd_usoff_empsa", usoff.getCd_usoff_empsa());
				
				if(usoff.getId_usoff_sincr() != null && !usoff.getId_usoff_sincr().isEmpty())
				     values.put("id_usoff_sincr", usoff.getId_usoff_sincr());
				
				//inserting
				try
				{
					open(true);
					// insert returns the new rowid, or -1 on error. l also stays -1 if an
					// exception is caught.
					l = database.insert("usoff", null, values);
	
				}
				catch(Exception e)
				{
					Util.treatException(e, TAG, "add", "");
				}
				finally
				{
					close();
				}
			}

			return l;
		}
	
	// deleting an item from the usoff
	public boolean delete(String cdUsoff)
	{
		boolean ret = false;
		// deleting the usoff
		try
		{
			String where = "";
			String[] whereArgs = null;

			// With a null or empty code no filter is added, and the delete then removes every row
			// of usoff.
			if (cdUsoff != null && !cdUsoff.isEmpty()) {
				// considering that the cd_usoff is unique
				where += "cd_usoff = ?";
				whereArgs = new String[]{cdUsoff};
			}

			open(true);
			database.delete("usoff", where, whereArgs);
			close();

			// The method reports true even when no row matched, because the count returned by
			// delete is ignored.
			ret = true;
		}
		catch(Exception e)
		{
			close();
			Util.treatException(e, TAG, "delete", "");
		}

		return ret;
	}
	
	// deleting
		public boolean deleteUsoffSync(String IsUsoffSync)
		{
			boolean ret = false;
			// deleting the usoff
			try
			{
				String where = "";
				String planoAcaoWhere = "";

				// Only "T" clears every row. With "T", where stays empty, and an empty where
				// clause deletes every usoff row. Any other value removes only rows marked 'S',
				// together with their plano_acao rows. A null argument throws here, and the
				// exception is caught, so the method returns false.
				if (IsUsoffSync.equals("T")) {
					planoAcaoWhere = "cd_usoff IS NOT NULL "; // como todos os usoff serão excluídos
																				   // os itens de plano de ação ligados a eles
																				   // devem ser excluídos!
					
					// deve deletar todos!
					// sem filtro!
				}
				else {// "apenas usoff sinc."
					planoAcaoWhere = "cd_usoff IN(SELECT cd_usoff FROM usoff WHERE id_usoff_sincr = 'S')";
					where = "id_usoff_sincr = 'S'";
				}

				open(true);
				//primeiro é deletado o plano_acao
				database.delete("plano_acao", planoAcaoWhere, null);
				//depois o usoff
				database.delete("usoff", where, null);
				close();

				ret = true;


			}
			catch(Exception e)
			{
				close();
				Util.treatException(e, TAG, "delete", "");
			}

			return ret;

		}
	
	// update the usoff
	public boolean update(String pCodUsoff, String pNomeUsoff, String pCpfUsoff,
		String pDataNascUsoff, String pTelFixoUsoff, String pTelCelUsoff,
		String pTelCommUsoff, String pEmailUsoff, String pSexoUsoff,
		String pCadastradoUsoff, String pSincronizarUsoff)
	{
					
		boolean ret = false;
		
		try
		{ 
			// the only required field is the cod_usoff
			// since it represents the primary key
			if(Util.verifyIntNull(pCodUsoff) <= 0)		
				//sequer deu certo para realizar o update
				return ret;
			
			//ABRINDO A BASE DE DADOS PARA GRAVAÇÃO
			open(true);
			
			/* there are two Strings that make up update
			   one with update's core     ==> strUpd1 
			   other strUpdAux containing the ultimate values
			   entered in strUpd1          ==> strUpdAux
			*/
			
			StringBuffer strUpd1 = new StringBuffer();
			StringBuffer strUpdAux = new StringBuffer();
			ArrayList<Object> bindArgs = new ArrayList<>();
			
			// A null parameter leaves its column unchanged, while an empty string sets the column
			// to NULL. Each clause is appended together with its bind argument, so placeholders
			// and bindArgs stay in the same order.
			strUpd1.append(" UPDATE usoff SET ");
			
			
			// cd_usoff is always non-null at this point, so SET is never empty. It assigns the row
			// its own code.
			if(pCodUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("cd_usoff = ?");
				 bindArgs.add(emptyToNull(pCodUsoff));
			}
			
			//"nm_usoff" // nome
			if(pNomeUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("nm_usoff = ?");
				 bindArgs.add(emptyToNull(pNomeUsoff));
			}
			
			//"no_usoff_cpf" // CPF
			if(pCpfUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("no_usoff_cpf = ?");
				 bindArgs.add(emptyToNull(pCpfUsoff));
			}
			
			//"dt_usoffnasci" // DATA nasc.
			if(pDataNascUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("dt_usoffnasci = ?");
				 bindArgs.add(emptyToNull(pDataNascUsoff));
			}
						
			
			//"no_usoff_tel_res" // telefone fixo
			if(pTelFixoUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("no_usoff_tel_res = ?");
				 bindArgs.add(emptyToNull(pTelFixoUsoff));
			}
			
			//"no_usoff_tel_cel" // telefone celular
			if(pTelCelUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("no_usoff_tel_cel = ?");
				 bindArgs.add(emptyToNull(pTelCelUsoff));
			}					
			
			
			//"no_usoff_tel_com" // telefone comercial
			if(pTelCommUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("no_usoff_tel_com = ?");
				 bindArgs.add(emptyToNull(pTelCommUsoff));
			}					
			
			//"id_usoff_sexo" // sexo
			if(pSexoUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("id_usoff_sexo = ?");
				 bindArgs.add(emptyToNull(pSexoUsoff));
			}					
			
			//"id_usoff_cad" // At. cadastral
			if(pCadastradoUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("id_usoff_cad = ?");
				 bindArgs.add(emptyToNull(pCadastradoUsoff));
			}					
			
			//"id_usoff_sincr" // U.sincr
			if(pSincronizarUsoff != null)
			{
				if(strUpdAux.length() > 0)
				   strUpdAux.append(","); 
				
				 strUpdAux.append("id_usoff_sincr = ?");
				 bindArgs.add(emptyToNull(pSincronizarUsoff));
			}					
			
			//gluing the strUpdAux ("end of update") to strUpd1 ("beginning of update")	
			strUpd1.append(strUpdAux);

			//finalizing the update using PK
			strUpd1.append(" WHERE cd_usoff = ?");
			// The WHERE argument is the raw code. It does not pass through emptyToNull.
			bindArgs.add(pCodUsoff);


			database.execSQL(strUpd1.toString(), bindArgs.toArray());
			
			close();
			
			// true only means the statement ran. execSQL does not report how many rows matched.
			ret = true;
		}
		catch(Exception e)
		{//on exception (that is, something happened that unstaisfies a condition [locks, errors, etc.]
			close();
			Util.treatException(e, TAG, "update", "");
		}
		
		return ret;							
	}

	/**
	 * Only called with non-null values. It maps "" to null so that clearing a field stores NULL
	 * instead of an empty string.
	 */
	private static String emptyToNull(String value) {
		return value.isEmpty() ? null : value;
	}

	/**
	 * updateSync - atualiza os registros que não foram sincronizados com o id_usoff_sincr = 'D'
	 */
	public boolean updateSync()
	{
					
		boolean ret = false;
		
		try
		{ 
			//ABRINDO A BASE DE DADOS PARA GRAVAÇÃO
			open(true);
			
			/* there are two Strings that make up update
			   one with update's core     ==> strUpd1 
			   other strUpdAux containing the ultimate values
			   entered in strUpd1          ==> strUpdAux
			*/
			
			StringBuffer strUpd1 = new StringBuffer();
			StringBuffer strUpdAux = new StringBuffer();
			
			strUpd1.append(" UPDATE usoff SET ");
			
			// marca como 'D' os usuários candidatos à sincronização
				strUpdAux.append("id_usoff_sincr = 'D'");     
			
			
			//gluing the strUpdAux ("end of update") to strUpd1 ("beginning of update")	
			strUpd1.append(strUpdAux);

			//será atualizado apenas os usuário NULL e cadastrados pelo APP (id_usoff_cad = 'C')
			strUpd1.append(" WHERE id_usoff_sincr IS NULL AND id_usoff_cad = 'C'"); 

			database.execSQL(strUpd1.toString());
			
			close();
			
			ret = true;
		}
		catch(Exception e)
		{//on exception (that is, something happened that unstaisfies a condition [locks, errors, etc.]
			close();
			Util.treatException(e, TAG, "update", "");
		}
		
		return ret;							
	}

	// retrieving the last student
	public Usoff getUltimoCliente(String pCodEmpsa)
	{
		open(true);
		Cursor cursor = null;

		Usoff item = null;
		
		String where = null;
		String[] whereArgs = null;
				
		//seleciona o usuário com maior código de usuário empresa
		if (pCodEmpsa != null && !pCodEmpsa.isEmpty()) {
			where = "cd_usoff = (SELECT MAX(cd_usoff) FROM usoff WHERE cd_usoff_empsa = ?)";
			whereArgs = new String[]{pCodEmpsa};
		}
		
		try
		{
			cursor = database.query("usoff", allColumns, where,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			
			if(!cursor.isAfterLast())
			{
				item = new Usoff();
				
				item.setCd_usoff(cursor.getString(cursor.getColumnIndex("cd_usoff")));
				item.setNm_usoff(cursor.getString(cursor.getColumnIndex("nm_usoff")));
				item.setNo_usoff_cpf(cursor.getString(cursor.getColumnIndex("no_usoff_cpf")));
				item.setDt_usoff_nasci(cursor.getString(cursor.getColumnIndex("dt_usoffnasci")));
				
				item.setNo_usoff_tel_res(cursor.getString(cursor.getColumnIndex("no_usoff_tel_res")));
				item.setNo_usoff_tel_cel(cursor.getString(cursor.getColumnIndex("no_usoff_tel_cel")));
				item.setNo_usoff_tel_com(cursor.getString(cursor.getColumnIndex("no_usoff_tel_com")));
				item.setNm_usoff_email(cursor.getString(cursor.getColumnIndex("nm_usoff_email")));
				item.setId_usoff_sexo(cursor.getString(cursor.getColumnIndex("id_usoff_sexo")));
				
				// id_usoff_sincr is selected but not copied into the result.
				item.setId_usoff_cad(cursor.getString(cursor.getColumnIndex("id_usoff_cad")));				
				item.setCd_usoff_empsa(cursor.getString(cursor.getColumnIndex("cd_usoff_empsa")));
								
				
				// move to next one
				cursor.moveToNext();
			}							
		}
		catch(Exception e)
		{
			Util.treatException(e, TAG, "getUltimoCliente", "");
		}
		finally
		{
			// make sure to close the cursor

			closeCursor(cursor);
			close();			
		}
		return item;
	}
	
	// retrieve the usoff from the table
		public ArrayList<Usoff> refresh(String pIsUsoffSync)	
		{
			ArrayList<Usoff> arr = new ArrayList<>();

			open(true);
			Cursor cursor = null;
			String where = "id_usoff_cad = 'C'";
			String[] whereArgs = null;
			
			// pIsUsoffSync must not be null, since it is dereferenced before the try. Passing ""
			// returns every app-registered row without a sync filter.
			if(!pIsUsoffSync.equals("")){
				// em seguida é realizado o filtro pelo status da sincronização
				// caso o status seja diferente do que for passado para o parâmetro pIsUsoffSync
				// significa que este usuário(a) ainda não foi sincronizado(a) e deve
				// ser, portanto, retornado como possível candidato(a)
				where += " AND IFNULL(id_usoff_sincr,'') <> ?";
				whereArgs = new String[]{pIsUsoffSync};
			}
			
			try
			{
				// Empty strings for groupBy, having and orderBy are treated as absent.
				cursor = database.query("usoff", allColumns, where, whereArgs,
						"", "", "");
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) 
				{
					Usoff us = new Usoff();
					
					us.setCd_usoff(cursor.getString(cursor.getColumnIndex("cd_usoff")));
					us.setNm_usoff(cursor.getString(cursor.getColumnIndex("nm_usoff")));
					us.setNo_usoff_cpf(cursor.getString(cursor.getColumnIndex("no_usoff_cpf")));
					us.setDt_usoff_nasci(cursor.getString(cursor.getColumnIndex("dt_usoffnasci")));
					
					us.setNo_usoff_tel_res(cursor.getString(cursor.getColumnIndex("no_usoff_tel_res")));
					us.setNo_usoff_tel_cel(cursor.getString(cursor.getColumnIndex("no_usoff_tel_cel")));
					us.setNo_usoff_tel_com(cursor.getString(cursor.getColumnIndex("no_usoff_tel_com")));
					us.setNm_usoff_email(cursor.getString(cursor.getColumnIndex("nm_usoff_email")));
					us.setId_usoff_sexo(cursor.getString(cursor.getColumnIndex("id_usoff_sexo")));
					
					us.setId_usoff_cad(cursor.getString(cursor.getColumnIndex("id_usoff_cad")));	
					us.setCd_usoff_empsa(cursor.getString(cursor.getColumnIndex("cd_usoff_empsa")));
					us.setId_usoff_sincr(cursor.getString(cursor.getColumnIndex("id_usoff_sincr")));
					
					arr.add(us);

					// move to next one
					cursor.moveToNext();
				}
			}//end try-catch
			catch(Exception e)
			{
				Util.treatException(e, TAG, "refresh()", "");
			}
			finally
			{
				closeCursor(cursor);
				close();
			}//end finally
			
			return arr;
		}
		
		
		/**
		 * possuiDadosParaSincronizar retorna um valor lógico que informa se existe ou não dados a serem 
		 * sincronizados
		 */
		public boolean possuiDadosParaSincronizar(){
			
			open(true);
			Cursor cursor = null;
			String where = "";

			where += "id_usoff_cad = 'C' AND ";
			where += "IFNULL(id_usoff_sincr,'') <> 'C' " ;
						
			try
			{
				// Only existence matters, so reading the first row is enough. A NULL
				// id_usoff_sincr counts as different from 'C'.
				cursor = database.query("usoff", allColumns, where, null,
						"", "", "");
				cursor.moveToFirst();
				
				if (!cursor.isAfterLast()) 
				{
					// Returning from inside the try still runs the finally block, which closes the
					// cursor and the database.
					return true;
				}
			}//end try-catch
			catch(Exception e)
			{
				Util.treatException(e, TAG, "refresh()", "");
			}
			finally
			{
				closeCursor(cursor);
				close();
			}//end finally							
		
			return false;
		}
		
		//método utilizado para recuperar apenas os usoff de um determinado conjunto
		// de entrada - filtro por cd_usoff
		public ArrayList<Usoff.UsoffItem> refreshSync(ArrayList<String> arrCdUsoff) {
			open(true);
			Cursor cursor = null;
			String where = "";
			String cdUsoff = "";
			Usoff us = new Usoff();
			Usoff.UsoffItem ui = us.new UsoffItem();
			ArrayList<Usoff.UsoffItem> arrUsoffItem = new ArrayList<>();
			 String[] allColumnsUsoffItem = {"usoff.cd_usoff", "usoff.nm_usoff", "usoff.no_usoff_cpf",
					"usoff.dt_usoffnasci", "usoff.no_usoff_tel_res", "usoff.no_usoff_tel_cel",
					"usoff.no_usoff_tel_com","usoff.nm_usoff_email", "usoff.id_usoff_sexo",
					"usoff.cd_usoff_empsa", "plano_acao.cd_qtnro", "plano_acao.cd_quest",
					"plano_acao.tp_quest", "plano_acao.respc_cd_opres", "plano_acao.vl_respc_num_ini_1",
					"plano_acao.vl_respc_num_ini_2", "plano_acao.vl_respc_num_fim_1", "plano_acao.vl_respc_num_fim_2",
					"plano_acao.vl_respc_texto","plano_acao.vl_respc_data"}; 
			
			ArrayList<String> cdUsoffArgs = new ArrayList<>();
			String[] whereArgs = null;
			
			// Adds one placeholder per code, e.g. ["3","7"] gives "usoff.cd_usoff IN(?,?)" with
			// args {"3","7"}. An empty list leaves where empty, so every usoff is returned. A
			// duplicate code matches its row only once.
			for (String cd_usoff : arrCdUsoff) {
				
				if(!cdUsoff.equals(""))
					cdUsoff += ",";
				
				cdUsoff += "?";
				cdUsoffArgs.add(cd_usoff);
			}
			
			if (!cdUsoff.equals("")) {
				// considerando que o cod_usoff é uma chave-primaria
				where = "usoff.cd_usoff IN(" + cdUsoff + ")";
				whereArgs = cdUsoffArgs.toArray(new String[0]);
			} //fim - where preenchido
			// Because of the LEFT JOIN, a usoff with n plano_acao rows appears n times with its
			// user fields repeated. A usoff with no plan appears once, with every plano_acao
			// column null.
			String join = "usoff LEFT JOIN plano_acao ON(plano_acao.cd_usoff = usoff.cd_usoff)";				
			try {		
				
				cursor = database.query(join, allColumnsUsoffItem, where,
						whereArgs, "", "", "");
												
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {//while cursor not reached end of it and therefore containing data					
					
					// A new item is created for each row, because reusing one instance would fill
					// the list with references to the same object.
					ui = us.new UsoffItem();                       
					
					ui.setCd_usoff(cursor.getString(cursor.getColumnIndex("cd_usoff")));
					ui.setNm_usoff(cursor.getString(cursor.getColumnIndex("nm_usoff")));
					ui.setNo_usoff_cpf(cursor.getString(cursor.getColumnIndex("no_usoff_cpf")));
					ui.setDt_usoff_nasci(cursor.getString(cursor.getColumnIndex("dt_usoffnasci")));
					
					ui.setNo_usoff_tel_res(cursor.getString(cursor.getColumnIndex("no_usoff_tel_res")));
					ui.setNo_usoff_tel_cel(cursor.getString(cursor.getColumnIndex("no_usoff_tel_cel")));
					ui.setNo_usoff_tel_com(cursor.getString(cursor.getColumnIndex("no_usoff_tel_com")));
					ui.setNm_usoff_email(cursor.getString(cursor.getColumnIndex("nm_usoff_email")));
					ui.setId_usoff_sexo(cursor.getString(cursor.getColumnIndex("id_usoff_sexo")));
					ui.setCd_usoff_empsa(cursor.getString(cursor.getColumnIndex("cd_usoff_empsa")));
					
					ui.setCd_qtnro(cursor.getString(cursor.getColumnIndex("cd_qtnro")));	
					ui.setCd_quest(cursor.getString(cursor.getColumnIndex("cd_quest")));
					ui.setTp_quest(cursor.getString(cursor.getColumnIndex("tp_quest")));
					ui.setCd_opres(cursor.getString(cursor.getColumnIndex("respc_cd_opres")));				
										
					ui.setVl_respc_num_ini_1(cursor.getString(cursor.getColumnIndex("vl_respc_num_ini_1")));
					ui.setVl_respc_num_ini_2(cursor.getString(cursor.getColumnIndex("vl_respc_num_ini_2")));
					ui.setVl_respc_num_fim_1(cursor.getString(cursor.getColumnIndex("vl_respc_num_fim_1")));
					ui.setVl_respc_num_fim_2(cursor.getString(cursor.getColumnIndex("vl_respc_num_fim_2")));
					ui.setVl_respc_texto(cursor.getString(cursor.getColumnIndex("vl_respc_texto")));
					ui.setVl_respc_data(cursor.getString(cursor.getColumnIndex("vl_respc_data")));
					
					arrUsoffItem.add(ui);			

					// moving to next one
					cursor.moveToNext();
				}
			}//end try-catch
			catch(Exception e) {
				Util.treatException(e, TAG, "refresh()", "");
				// On failure this returns null rather than an empty list, so callers must check
				// for null.
				return null;
			}
			finally {
				closeCursor(cursor);
				close();
			}
			
			return arrUsoffItem;

		}//end refreshSync
		
		//método utilizado com o objetivo de obter o texto equivalente e a opção de resposta
		// da 
		//1)do conjunto de ids das respectivas opções 
		//2)pergunta (usada para saber o tipo de pergunta) 
		//3)a qual o usuario está relacionado
		public String getNmOpres(String cdQuest, String cdOpres, String cdUsoff) {
			String nmOpres = "";
			open(true);
			Cursor cursor = null;
			String where = "";
			
			
			ArrayList<String> whereArgs = new ArrayList<>();
			
			// Each non-empty argument adds one AND-joined filter. With all three empty the join is
			// unfiltered and the first row found is used. The arguments must be non-null, since
			// they are compared before the try.
			if(!cdQuest.equals(""))
			{
				if(!where.equals(""))
					where += " AND ";
				where += "QTNRO.CD_QUEST = ?";
				whereArgs.add(cdQuest);
			}
			if(!cdOpres.equals(""))
			{
				if(!where.equals(""))
					where += " AND ";
				where += "QTNRO.CD_OPRES = ?";
				whereArgs.add(cdOpres);
			}
			if(!cdUsoff.equals(""))
			{
				if(!where.equals(""))
					where += " AND ";
				where += "PLANO_ACAO.CD_USOFF = ?";
				whereArgs.add(cdUsoff);
			}
			
			// The join matches on questionnaire, question and option, so only answers recorded in
			// plano_acao that have an option in QTNRO produce a name.
			String join = "PLANO_ACAO INNER JOIN QTNRO ON(QTNRO.CD_QTNRO=PLANO_ACAO.CD_QTNRO AND QTNRO.CD_QUEST=PLANO_ACAO.CD_QUEST AND QTNRO.CD_OPRES=PLANO_ACAO.RESPC_CD_OPRES)";
			
			try {		
				
				cursor = database.query(join, new String[]{"QTNRO.NM_OPRES"}, where,
						whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), "", "", "");
												
				cursor.moveToFirst();
				
				// Only the first match is read. "" is returned when nothing matches or when the
				// query fails.
				if (!cursor.isAfterLast()) //cursor containing data					
				{
					nmOpres = cursor.getString(0);
				}
			}//end try-catch
			catch(Exception e) {
				Util.treatException(e, TAG, "refresh()", "");
			}
			finally {
				closeCursor(cursor);
				close();
			}
							
			
			return nmOpres;
		}//end getNmOpres
}
