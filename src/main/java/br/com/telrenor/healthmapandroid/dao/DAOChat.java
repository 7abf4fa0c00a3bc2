/*
 * Reads and inserts rows of the chat table. getConversaCursor opens the database and returns an
 * open cursor over every row, with columns in allColumns order. refresh reads that cursor by
 * position and then closes both the cursor and the database. Any other caller of getConversaCursor
 * has to do that closing itself.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Chat;

import java.util.ArrayList;

public class DAOChat extends DAOGeral {
	
	/**
	 * refresh reads columns by index, so this order must match positions 0 to 5 there.
	 */
	private String[] allColumns = {	"cd_chat",
									"dt_chat_msg",
									"dt_chat_msg_receb",
									"cd_pssoa_gstor",
									"cd_pssoa_origm",
									"ds_chat_msg", };
	
	public DAOChat(Context context) {
		if (dbHelper == null) {
			dbHelper = new CDatabase(context);
		}
	}
	
	public Cursor getConversaCursor(String Top)
	{
		super.open(true);
		Cursor cur = null;
		
		try 
		{
			// allColumns -> variavel do tipo String[] declarada no início

			cur = database.query("chat", allColumns, null, null, null, null, null);			
					
		} catch (Exception e) {
			Util.treatException(e, "DAOChat", "findConversa", "");
			
			super.closeCursor(cur);
			super.close();
			
			// On failure, the cursor and database are closed here, so callers only need to check
			// for null.
			return null;
		}

		return cur;
	}
	
	public long add(String pCD_PSSOA_GSTOR, String pID_ORIGM, String pDS_CHAT_MSG, String pDT_CHAT_MSG, String pDT_CHAT_MSG_RECEB)
	{
		long insertId = 0;
		
		ContentValues values = new ContentValues();
		// Null arguments are skipped; empty strings are stored as they are.
		if(pCD_PSSOA_GSTOR != null) values.put("cd_pssoa_gstor",pCD_PSSOA_GSTOR);
		if(pID_ORIGM != null) values.put("cd_pssoa_origm",pID_ORIGM);
		if(pDS_CHAT_MSG != null) values.put("ds_chat_msg",pDS_CHAT_MSG);
		if(pDT_CHAT_MSG != null) values.put("dt_chat_msg",pDT_CHAT_MSG);
		if(pDT_CHAT_MSG_RECEB != null) values.put("dt_chat_msg_receb",pDT_CHAT_MSG_RECEB);

		try 
		{
		    super.open(true);
		    insertId = database.insert("chat", null, values);
		} 
		
		catch (Exception e) 
		{
			System.err.println("ERROR: DAOChat: add(): " + e.getMessage());
			super.close();
		    // An exception returns 0, not -1; insert itself still returns -1 if SQLite rejects the
		    // row.
		    return 0;
		}
		
		super.close();
		return insertId;
	}
	
	
	public ArrayList<Chat> refresh(String Top)
	{
		ArrayList<Chat> arr = null;

		Cursor cur = null;
		Chat chat;
		try
		{
			cur = getConversaCursor(Top);
			
			if(cur == null || cur.isClosed())
			{
				return null;	
			}
			
			cur.moveToFirst();
			
			while (!cur.isAfterLast())
			{
				// The list is created on the first row, so an empty table gives null rather than
				// an empty list, the same result as an error.
				if(arr == null) arr = new ArrayList<Chat>();
				
				chat = new Chat();
				chat.setCD_CHAT(cur.getString(0));
				chat.setDT_CHAT_MSG(cur.getString(1));
				chat.setDT_CHAT_MSG_RECEB(cur.getString(2));
				chat.setCD_PSSOA_GSTOR(cur.getString(3));
				chat.setID_ORIGM(cur.getString(4));
				chat.setDS_CHAT_MSG(cur.getString(5));
				
				arr.add(chat);
				cur.moveToNext();
			}
			
		}
		catch(Exception e)
		{
			arr = null;
			Util.treatException(e, "DAOChat", "refresh", "");
		}
		finally
		{
			super.closeCursor(cur);
			super.close();
		}
		
		return arr;
	}
}
