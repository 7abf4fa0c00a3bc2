/*
 * Chat holds one chat message as string fields plus an optional Anxac attachment, and stores it
 * locally through DAOChat. Sending starts in sendMessageToServerAndAddToSQLite, which fills a Chat
 * with origin "C" and hands it, with the UI widgets and an optional bitmap, to
 * AsyncTaskChatSendMsg. Each static server method builds a JSON body with Gson, posts it
 * synchronously to a /rest/syncronize/ endpoint through the URL from HttpUtil, and returns the raw
 * response text. createBundle and getChatFromBundle move the six message fields to and from a
 * Bundle under the same keys, but the attachment is not carried.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOChat;
import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskChatSendMsg;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

public class Chat {
	
	private String lCD_CHAT;
	private String lDT_CHAT_MSG;
	public String getCD_CHAT() {
		return lCD_CHAT;
	}
	public void setCD_CHAT(String lCD_CHAT) {
		this.lCD_CHAT = lCD_CHAT;
	}
	public String getDT_CHAT_MSG() {
		return lDT_CHAT_MSG;
	}
	public void setDT_CHAT_MSG(String lDT_CHAT_MSG) {
		this.lDT_CHAT_MSG = lDT_CHAT_MSG;
	}
	public String getDT_CHAT_MSG_RECEB() {
		return lDT_CHAT_MSG_RECEB;
	}
	public void setDT_CHAT_MSG_RECEB(String lDT_CHAT_MSG_RECEB) {
		this.lDT_CHAT_MSG_RECEB = lDT_CHAT_MSG_RECEB;
	}
	public String getCD_PSSOA_GSTOR() {
		return lCD_PSSOA_GSTOR;
	}
	public void setCD_PSSOA_GSTOR(String lCD_PSSOA_GSTOR) {
		this.lCD_PSSOA_GSTOR = lCD_PSSOA_GSTOR;
	}
	public String getID_ORIGM() {
		return lID_ORIGM;
	}
	public void setID_ORIGM(String lID_ORIGM) {
		this.lID_ORIGM = lID_ORIGM;
	}
	public String getDS_CHAT_MSG() {
		return lDS_CHAT_MSG;
	}
	public void setDS_CHAT_MSG(String lDS_CHAT_MSG) {
		this.lDS_CHAT_MSG = lDS_CHAT_MSG;
	}
	private String lDT_CHAT_MSG_RECEB;
	private String lCD_PSSOA_GSTOR;
	private String lID_ORIGM;
	private String lDS_CHAT_MSG;
	
	/**
	 * DAOChat is always queried with "5", whatever this instance holds.
	 */
	public ArrayList<Chat> refresh(Context context){
		return new DAOChat(context).refresh("5");
	}

	private Anxac ax;
	public Anxac getANXAC() {
		return ax;
	}
	public void setANXAC(Anxac pValue){
		this.ax = pValue;
	}
	
	/**
	 * Every field, the attachment included, is set back to null so the instance can be filled
	 * again.
	 */
	public void clear(){
		this.lCD_CHAT = null;
		this.lDT_CHAT_MSG = null;
		this.lDT_CHAT_MSG_RECEB = null;
		this.lCD_PSSOA_GSTOR = null;
		this.lID_ORIGM = null;
		this.lDS_CHAT_MSG = null;
		this.ax = null;
	}
	
	/**
	 * A new Chat is built rather than changing this one: code "1", origin "U", both dates from
	 * Util.getActualDate(4) and the given text. Nothing is stored.
	 */
	public Chat simulate(String text){
		Chat chat = new Chat();
		chat.setCD_CHAT("1");
		chat.setDT_CHAT_MSG(Util.getActualDate(4));
		chat.setID_ORIGM("U");
		chat.setDT_CHAT_MSG_RECEB(Util.getActualDate(4));
		chat.setDS_CHAT_MSG(text);
		return chat;
	}
	
	/*
	 * Insert na mensagem
	 */
	public void add(Context context){
		// The DAO receives the gestor code, origin, text and both dates; the chat code and the
		// attachment are not passed.
		new DAOChat(context).add(
			this.lCD_PSSOA_GSTOR, 
			this.lID_ORIGM, 
			this.lDS_CHAT_MSG,
			this.lDT_CHAT_MSG,
			this.lDT_CHAT_MSG_RECEB
		);
	}
	
	public static void sendMessageToServerAndAddToSQLite(Context context, 
				EditText etChatInput,
				ProgressBar pbLoadSendChatMsg,
				Button btnSendChatMsg,
				ChatArrayAdapter adapter,
				String msg, 
				String cdUserGstor, 
				String dtChatMsg, 
				Bitmap bitmap,
				ImageView ivPickImageChat) {
		Chat chat = new Chat();
		chat.setDS_CHAT_MSG(msg);
		chat.setDT_CHAT_MSG(dtChatMsg);
		chat.setCD_PSSOA_GSTOR(cdUserGstor);
		// Messages built here get origin "C"; the overload below takes a Chat that is already
		// filled.
		chat.setID_ORIGM("C");
		sendMessageToServerAndAddToSQLite(context, etChatInput, pbLoadSendChatMsg, btnSendChatMsg, adapter, chat, bitmap, ivPickImageChat);
	}
	
	public static void sendMessageToServerAndAddToSQLite(Context context, 
			EditText etChatInput,
			ProgressBar pbLoadSendChatMsg,
			Button btnSendChatMsg,
			ChatArrayAdapter adapter,
			Chat chat,
			Bitmap bitmap,
			ImageView ivPickImageChat) {
		// The work runs in AsyncTaskChatSendMsg, which receives the widgets, adapter and bitmap so
		// it can use them; this method returns as soon as the task is started.
		new AsyncTaskChatSendMsg(context, etChatInput, pbLoadSendChatMsg, btnSendChatMsg, adapter, bitmap, ivPickImageChat).execute(chat);
	}
	
	public static final String mQUANTIDADE_MSG_INICIAL_A_EXIBIR = "15";
	public Cursor getConversaCursor(Context context, String top, String limit, String offset) {
		return new DAOChat(context).getConversaCursor(top);				
	}
	
	/**
	 * Returns the raw server response, or null when the post throws. If building the payload
	 * fails, error_msg is returned and nothing is posted.
	 */
	public static String sendChatMessageToServer(Context context, Chat chat, Bitmap bitmap,String dsAnxac){
		Log.i("Initializing sendChatMessageToServer", 
		"SynchronousHttpConnection starting...");

		String response = null;
		String data = null;

		try {
			Gson gson = new Gson();
			JsonObject jsObj = new JsonObject();
			jsObj.addProperty("aKEY", "YOUR_API_KEY");
			// Two stored users are read: the one under "AC" supplies userUniqueId and the one
			// under "U" supplies gestorUniqueId.
			jsObj.addProperty("userUniqueId", Util.verifyNull(User.getUser(context, "AC").getCD_WUUID()));
			jsObj.addProperty("gestorUniqueId", Util.verifyNull(User.getUser(context, "U").getCD_WUUID()));
			jsObj.addProperty("dsChatMsg", Util.verifyNull(chat.getDS_CHAT_MSG()));
			jsObj.addProperty("dtChatMsg", Util.verifyNull(chat.getDT_CHAT_MSG()));
			jsObj.addProperty("dsChatMsgOrigm", Util.verifyNull(Util.APP_UNIQUE_KEY));
			// Without a bitmap, both attachment fields are sent as empty strings, so the keys are
			// always present in the body.
			if(bitmap == null){
				jsObj.addProperty("dsAnaxcUrl", "");
				jsObj.addProperty("dsAnaxc", "");
			}else{
				// The image is encoded by Util.getStringFromBitmap with the argument 50, and the
				// description is sent only when there is an image.
				jsObj.addProperty("dsAnaxcUrl", Util.verifyNull(Util.getStringFromBitmap(bitmap, 50)));
				jsObj.addProperty("dsAnaxc", Util.verifyNull(dsAnxac));
			}
			
			data = gson.toJson(jsObj);
		} catch (Exception e) {
			response = context.getString(R.string.error_msg);
			return response;
		}

		SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
		
		try {
			
			HttpUtil httpUtil = new HttpUtil();
			// If the post throws, response stays null. Callers therefore get null for a transport
			// failure and error_msg only when building the body fails.
			response = httpConnection.post(httpUtil.buildUrl(context, 
							"/rest/syncronize/sendChatMessageToServer/"), data);
			
		} catch (IllegalStateException e){
			e.printStackTrace();
		} catch (IOException e){				
			e.printStackTrace();
		}catch (Exception e) {
			Util.treatException(e, context);
		}
		
		return response;
	}
	
	public static String sendChatMessageReadNotificationToServer(Context context, String cdsChatMsg){
		Log.i("Initializing sendChatMessageReadNotificationToServer", 
		"SynchronousHttpConnection starting...");
		
		String response = null;
		String data = null;
		
		// A null or blank code list returns null without contacting the server.
		if(Util.verifyNull(cdsChatMsg).trim().length() == 0){
			response = null;
		}else{
			try {
				Gson gson = new Gson();
				JsonObject jsObj = new JsonObject();
				jsObj.addProperty("aKEY", "YOUR_API_KEY");
				jsObj.addProperty("userUniqueId", Util.verifyNull(User.getUser(context, "AC").getCD_WUUID()));
				jsObj.addProperty("gestorUniqueId", Util.verifyNull(User.getUser(context, "U").getCD_WUUID()));
				jsObj.addProperty("cdsChatMsg", Util.verifyNull(cdsChatMsg));	
				
				data = gson.toJson(jsObj);
			} catch (Exception e) {
				response = context.getString(R.string.error_msg);
			}
			
			SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
			
			try {
				
				HttpUtil httpUtil = new HttpUtil();
				// A post that succeeds replaces response with the server's text; on an exception,
				// response keeps whatever value it already held.
				response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/sendChatMessageReadNotificationToServer/"), data);
				
			} catch (IllegalStateException e){
				e.printStackTrace();
			} catch (IOException e){				
				e.printStackTrace();
			}catch (Exception e) {
				Util.treatException(e, context);
			}
		}
		return response;
	}
	
	public static String requestChatMessageToServer(Context context, String uuid, String guid, String limit, String offset
			, String dtChatMsg, String lastCdChat, String quantMsgAExibir, boolean checkGestorOnOff, ArrayList<Anxac> arrAnaxc){
		String response = null;
		String data = null;
		
		// The cd_chat values of the attachments are joined with commas, so codes 7 and 9 give
		// "7,9". A null or empty list leaves the string "".
		String cdChat = "";
		if(arrAnaxc != null && arrAnaxc.size() > 0){
			for(Anxac ax : arrAnaxc){
				// A comma goes in front of every code except the first, so the result has no
				// leading or trailing comma.
				if(!cdChat.equals("")){
					cdChat = cdChat + ",";
				}
				cdChat = cdChat + ax.getCd_chat();
			}
		}
		
		try {
			Gson gson = new Gson();
			JsonObject jsObj = new JsonObject();
			jsObj.addProperty("aKEY", "YOUR_API_KEY");
			jsObj.addProperty("userUniqueId", Util.verifyNull(uuid));
			jsObj.addProperty("gestorUniqueId", Util.verifyNull(guid));
			jsObj.addProperty("limit", Util.verifyNull(limit));
			jsObj.addProperty("offset", Util.verifyNull(offset));
			jsObj.addProperty("dtChatMsg", Util.verifyNull(dtChatMsg));
			jsObj.addProperty("lastCdChat", Util.verifyNull(lastCdChat));
			jsObj.addProperty("quantMsgAExibir", Util.verifyNull(quantMsgAExibir));
			// The flag is sent as the text "true" or as an empty string, not as a JSON boolean.
			jsObj.addProperty("checkGestorOnOff", checkGestorOnOff?"true":"");
			jsObj.addProperty("arrCdChat", Util.verifyNull(cdChat));
			
			data = gson.toJson(jsObj);
		} catch (Exception e) {
			response = context.getString(R.string.error_msg);
		}
		
		SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
		
		try {
			
			HttpUtil httpUtil = new HttpUtil();
			response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/requestChatMessageToServer/"), data);
			
		} catch (IllegalStateException e){
			e.printStackTrace();
		} catch (IOException e){				
			e.printStackTrace();
		}catch (Exception e) {
			Util.treatException(e, context);
		}
		
		return response;
	}
	
	/**
	 * These keys must match the ones read in getChatFromBundle; the attachment is left out, so a
	 * round trip through a Bundle drops it.
	 */
	public Bundle createBundle(){
		Bundle b = new Bundle();
		
		b.putString("cdChat", this.getCD_CHAT());
		b.putString("cdPssoaGstor", this.getCD_PSSOA_GSTOR());
		b.putString("dsChatMsg", this.getDS_CHAT_MSG());
		b.putString("dtChatMsg", this.getDT_CHAT_MSG());
		b.putString("dtChatMsgReceb", this.getDT_CHAT_MSG_RECEB());
		b.putString("idOrigm", this.getID_ORIGM());
		
		return b;
	}
	
	public static Chat getChatFromBundle(Bundle b){
		Chat chat = null;
		
		// A null Bundle gives null, and any key missing from the Bundle leaves its field null,
		// because Bundle.getString returns null for absent keys.
		if(b != null){
			try{
				chat = new Chat();
				chat.setCD_CHAT(b.getString("cdChat"));
				chat.setCD_PSSOA_GSTOR(b.getString("cdPssoaGstor"));
				chat.setDS_CHAT_MSG(b.getString("dsChatMsg"));
				chat.setDT_CHAT_MSG(b.getString("dtChatMsg"));
				chat.setDT_CHAT_MSG_RECEB(b.getString("dtChatMsgReceb"));
				chat.setID_ORIGM(b.getString("idOrigm"));
			}catch(Exception err){
				// Any failure while reading throws away the partly filled Chat and returns null
				// after reporting through Util.treatException.
				chat = null;
				Util.treatException(err, "Chat", "getChatFromBundle", "");
			}
		}
		
		return chat;
	}
}
