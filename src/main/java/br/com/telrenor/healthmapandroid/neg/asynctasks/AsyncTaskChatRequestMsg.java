/*
 * Loads the chat history from the server in the background and fills the chat screen with it.
 * doInBackground requests the messages. It reads the gestor online flag from the first element of
 * the response and the message list from the array that follows it. It stores image attachments
 * that are not yet kept locally, and hands each Chat to onProgressUpdate through publishProgress.
 * onProgressUpdate swaps the loader for the list on the UI thread and adds each message to the
 * adapter, while onPostExecute shows the input controls and reports the last built chat code back
 * to ActChat.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Chat;
import br.com.telrenor.healthmapandroid.neg.ChatArrayAdapter;
import br.com.telrenor.healthmapandroid.view.ActChat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AsyncTaskChatRequestMsg extends AsyncTask<String, Chat, Void>{
	
	ActChat activity;
	Context context;
	ProgressBar pbRequestChatMsg;
	ListView lvChat;
	ChatArrayAdapter adapter;
	EditText etChatInput;
	Button btSendMsg;
	View vwLineAboveInput;
	ImageView ivPickImageChat;
	boolean commit;
	/**
	 * Set once a message has been built; onProgressUpdate reads it to decide whether to hide the
	 * loader and show the list.
	 */
	boolean firstChatToAdapter;
	/**
	 * Parsed from the first response element; stays false when that element is missing or
	 * unreadable.
	 */
	boolean isGestorOnline;
	/**
	 * Last Chat built by doInBackground; onPostExecute reports its code to the activity.
	 */
	Chat chat;
	Anxac anxac;
	
	public AsyncTaskChatRequestMsg(ActChat pActivity, Context pContext, ProgressBar pPbRequestChatMsg, ListView pLvChat, ChatArrayAdapter pAdapter, EditText pEtChatInput, Button pBtnSendChatMsg, View pVwLineAboveInput, ImageView pIvPickImageChat){		
		this.activity = pActivity;
		this.context = pContext;
		this.pbRequestChatMsg=  pPbRequestChatMsg;
		this.lvChat = pLvChat;
		this.adapter = pAdapter;
		this.etChatInput = pEtChatInput;
		this.btSendMsg = pBtnSendChatMsg;
		this.vwLineAboveInput= pVwLineAboveInput;
		this.ivPickImageChat= pIvPickImageChat;
		this.commit=false;
		this.firstChatToAdapter = false;
		this.isGestorOnline = false;
		this.chat=null;
		this.anxac=null;
	}
	
	@Override
    protected void onPreExecute() {
        Log.v("AsyncTaskChatRequestMsg", "onPreExecute(): <<start_running>> ");
	}

	@Override
	protected Void doInBackground(String... pValue) {
		
		try {
			  Thread.currentThread().setName("AsyncTaskChatRequestMsg");
		  } catch (Exception ex) {
			  Util.treatException(ex, context);
		  }
		  
		if(pValue !=null){
			String paramChatHistory = pValue[0];
			String pCdUserLogon = pValue[1];
			String pQuantMsgAExibir;
			// Index 5 chooses the history size: the value "all" sends an empty limit, and any
			// other value limits the request to 15 messages; callers must pass at least six
			// values.
			if(!Util.verifyNull(pValue[5]).equals("all")){
				pQuantMsgAExibir = "15";
			}else{
				pQuantMsgAExibir="";
			}
			String lReturn = Chat.requestChatMessageToServer(context,paramChatHistory,pCdUserLogon,"10", null,null,null,pQuantMsgAExibir,true,Anxac.getChats(context));
			try {
			// A blank reply skips all parsing and publishing, leaving only onPostExecute to
			// restore the screen.
			if(Util.verifyNull(lReturn).trim().length()>0){
	 
	            // Chamada dos métodos para listagem de dados
	            JsonParser parser = new JsonParser();
	            StringBuilder lSb = new StringBuilder();
	                                    
	            Util.extractResultFromJson(lSb, lReturn , true);
	            // The reply is an outer array: element 0 holds gestorOnOffValue and later elements
	            // are arrays of messages; when there are several, only the last one is kept in
	            // jArray.
	            JsonArray jArrayPack = parser.parse(lSb.toString()).getAsJsonArray();
	            JsonArray jArray = null;
	            ArrayList<String> arrMsgLidas = null;
	    		if(jArrayPack !=null){
	    			int iterator = 0;
	                for(JsonElement json:jArrayPack){
	                	if(iterator == 0){
	                		//gestor online...
	                		try{
		                		JsonObject objGestorOnOff = json.getAsJsonObject();
		                		if(objGestorOnOff!= null){
		                			// Only the exact text "true", after trimming, counts as
		                			// online.
		                			isGestorOnline = Util.verifyNull(objGestorOnOff.get("gestorOnOffValue").getAsString()).trim().equals("true") ? true : false;                             
		                		}
	                		}catch(Exception ex){
	                			isGestorOnline = false;
	                		}	            	}else{
	            		try{
	            			jArray = json.getAsJsonArray();
	                	}catch(Exception ex){
	                		jArray=null;
	                	}
	            	}
	                	iterator++;
	                }
					// If no array followed the status element, jArray is null here and the loop
					// throws into the outer catch, which passes the error to Util.treatException
					// without publishing anything.
					for(JsonElement json:jArray){
	                	if(firstChatToAdapter == true){
	                		firstChatToAdapter = false;
	                	}
	                	JsonObject obj = json.getAsJsonObject();
            			String cdChatAux = Util.verifyNull(obj.get("cdChat").getAsString());
            			String dsChatMsgAux = Util.verifyNull(obj.get("dsChatMsg").getAsString());
            			String dtChatMsgAux = Util.verifyNull(obj.get("dtChatMsg").getAsString());
            			String dtChatMsgRecebAux = Util.verifyNull(obj.get("dtChatMsgReceb").getAsString());
            			String idOrigmAux = Util.verifyNull(obj.get("idOrigm").getAsString());
            			chat =  new Chat();
            			chat.setCD_CHAT(cdChatAux);
            			chat.setDS_CHAT_MSG(dsChatMsgAux);
            			chat.setDT_CHAT_MSG(dtChatMsgAux);                		                				    							
            			chat.setDT_CHAT_MSG_RECEB(dtChatMsgRecebAux);
            			chat.setID_ORIGM(idOrigmAux);
            			// Looks up attachments already stored for this chat code and file name; an
            			// empty list means none is kept locally yet.
            			ArrayList<Anxac> arrAux  = Anxac.refresh(context, "" , cdChatAux, "",false,false,Util.verifyNull(obj.get("dsAnxac").getAsString()));
				        //attachment not stored locally yet: save it from the received content
				        if(!Util.verifyNull(obj.get("arquivo").getAsString()).equals("") && arrAux != null && arrAux.size() == 0){
				        	boolean isImageOk = false;
				        	try {
			        			ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
			        			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			        		    //Create imageDir
			        			File mypath=new File(directory,"hmapprofile"+obj.get("dsAnxac").getAsString());
			        		    //Removing exists image
			        			if(mypath.exists() && isInsideDirectory(directory, mypath)){
			        			    mypath.delete();
			        			}
			        			// The type is the text after the last dot, so "photo.png" gives
			        			// "png"; a name without a dot yields the whole name.
			        			String type = obj.get("dsAnxac").getAsString().substring(obj.get("dsAnxac").getAsString().lastIndexOf(".") + 1, obj.get("dsAnxac").getAsString().length());
			        			try {
			        				anxac = new Anxac();
			        				anxac.setCd_chat(cdChatAux);
			        				anxac.setDs_anxac(obj.get("dsAnxac").getAsString());
			        				Bitmap bitmap = Util.decodeBase64(Util.verifyNull(obj.get("arquivo").getAsString()));
			        				// The same bitmap is saved twice under the attachment code:
			        				// the full image at quality 100 with no size, then a thumbnail
			        				// at quality 10 with 500 and 300 passed as size.
			        				String url_image_chat = Util.saveImage(context, bitmap,"ANXAC_"+Util.verifyNull(obj.get("cdAnxac").getAsString()),type,100,0,0);
			        				anxac.setDs_anxac_url(url_image_chat);
			        				url_image_chat = Util.saveImage(context, bitmap,"THUMB_ANXAC_"+Util.verifyNull(obj.get("cdAnxac").getAsString()),type,10,500,300);
			        				anxac.setDs_anxac_url_thumb(url_image_chat);
			        				anxac.setId_acao_sync("S");
			        				anxac.setTp_anxac("I");
			        				anxac.add(context);
			        				chat.setANXAC(anxac);
			        				isImageOk = true;
			        			}catch (Exception ex) {
			        			}
				        	}catch (Exception ex) {
				        	}
				        	// Any failure while decoding or saving leaves the message without an
				        	// attachment, and its text is replaced by a placeholder.
				        	if (!isImageOk) {
				        		chat.setDS_CHAT_MSG(" << IMAGEM n >> ");
				        	}
				        }
            			firstChatToAdapter = true;
                		
                		// With no stored attachment the message is published once; with stored
                		// ones it is published once per attachment.
                		if(arrAux != null && arrAux.size() == 0){
	                		publishProgress(chat);	
	                	}else if(arrAux != null && arrAux.size() > 0  ){
	                		for(Anxac ax: arrAux){
	                			chat.setANXAC(ax);
	                			publishProgress(chat);
	                			if(arrAux.size()>1){
	                				// publishProgress hands the object to the UI thread later, so
	                				// each further attachment gets a fresh Chat instead of
	                				// overwriting the one already queued; after the last
	                				// attachment, chat holds such a copy without an attachment.
	                				chat =  new Chat();
	                    			chat.setCD_CHAT(cdChatAux);
	                    			chat.setDS_CHAT_MSG(dsChatMsgAux);
	                    			chat.setDT_CHAT_MSG(dtChatMsgAux);                		                				    							
	                    			chat.setDT_CHAT_MSG_RECEB(dtChatMsgRecebAux);
	                    			chat.setID_ORIGM(idOrigmAux);
	                			}
	                		}
	                		
	                	}
	                	//messages without receipt date are collected to be marked as read
	                	if(Util.verifyNull(chat.getDT_CHAT_MSG_RECEB()).trim().length() == 0){
	                		if(arrMsgLidas == null){
	                			arrMsgLidas = new ArrayList<String>();
	                		}
	                		arrMsgLidas.add(chat.getCD_CHAT());
	                	}
	    			}
	                		// The sliding menu chat counter is reset to 0 once the history has
	                		// been published.
	                		Util.setSlidingMenuChatCounter(0);
	                		if(arrMsgLidas!= null){
	        				StringBuffer sbReadMsg = null;
	        	        	// Codes are joined with commas, so 7 and 9 become "7,9", and sent in
	        	        	// one read notification; nothing is sent when every message already
	        	        	// has a receipt date.
	        	        	for ( String skm: arrMsgLidas ){
	        	        	    if(sbReadMsg == null){
	        	        	    	sbReadMsg = new StringBuffer();
	        	        	    	sbReadMsg.append(skm);
	        	        	    }else{
	        	        	    	sbReadMsg.append(",");
	        	        	    	sbReadMsg.append(skm);
	        	        	    }
	        	        	}
	        	        	
	        	        	if(sbReadMsg!= null && sbReadMsg.length()>0){
	        	        		Chat.sendChatMessageReadNotificationToServer(context, sbReadMsg.toString());
	        	        	}
	        		     }
			}
			}
	        
			}catch(Exception ex){
            	Util.treatException(ex, context);
            	commit=false;
            }
		}
		return null;
	}
	
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		// Canonical paths resolve .. and symbolic links before the comparison, and the added
		// separator keeps a sibling such as imageDir2 from matching imageDir; an IOException here
		// is swallowed by the caller's catch.
		String base = directory.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base + File.separator);
	}
	
	@Override
    protected void onProgressUpdate(Chat... chat) {
		
		//Hiding loader and showing the chat list
		if(firstChatToAdapter == true ){
			pbRequestChatMsg.setVisibility(View.GONE);
			lvChat.setVisibility(View.VISIBLE);
		}
		adapter.add(chat[0]);
		// The activity is told only when the gestor is online; an offline status causes no call
		// here.
		if(isGestorOnline){
			activity.changeGestorStatus(isGestorOnline);
		}
		
		super.onProgressUpdate(chat);
	}
	
	@Override
    protected void onPostExecute(Void value) {
				// Runs once doInBackground returns, even after a failed load, so the input
				// controls are made visible either way.
				if(pbRequestChatMsg.getVisibility() == View.VISIBLE){
					pbRequestChatMsg.setVisibility(View.GONE);
				}
				etChatInput.setVisibility(View.VISIBLE);
				
				//Fazendo o Visible no chat input 
				btSendMsg.setVisibility(View.VISIBLE);
				ivPickImageChat.setVisibility(View.VISIBLE);
				vwLineAboveInput.setVisibility(View.VISIBLE);

			Log.v("AsyncTaskChatRequestMsg", "onPostExecute(): <<stop_running>> ");
			Log.v("<<context>>", context.getApplicationContext().toString());
			if(activity != null){
				// chat is the last Chat built in doInBackground, so the callback gets the code of
				// the last message in the list, or null when nothing was parsed.
				if((chat != null && Util.verifyNull(chat.getCD_CHAT()).length() > 0) ){
					activity.callBackAsyncTaskChatRequestMsg(chat.getCD_CHAT());
					
				}else{
					activity.callBackAsyncTaskChatRequestMsg(null);
				}
			}
			// Only the activity and context are dropped here; the views and the adapter stay
			// referenced by the task.
			activity=null;
			context = null;
	}
	

}
