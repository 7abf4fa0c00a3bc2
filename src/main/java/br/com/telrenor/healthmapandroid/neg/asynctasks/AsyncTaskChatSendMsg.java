/*
 * Sends one chat message, with an optional image, to the server in the background and then shows
 * it in the chat list. doInBackground posts the Chat and bitmap and reads the success flag and
 * attachment code from the reply. When that code is positive, it saves the image locally as
 * full-size and thumbnail files tied to the chat. onPostExecute then runs on the UI thread: on
 * success it adds the message to the adapter, stores it and clears the input, and in every case it
 * restores the send and image-pick controls.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Chat;
import br.com.telrenor.healthmapandroid.neg.ChatArrayAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AsyncTaskChatSendMsg extends AsyncTask<Chat, String, Void>{
	
	Chat chat;
	Context context;
	ProgressBar pbSendChatMsg;
	Button btnSendChatMsg;
	ChatArrayAdapter adapter;
	EditText etChatInput;
	/**
	 * Set from the server reply in doInBackground and read by onPostExecute to decide whether the
	 * message is kept.
	 */
	boolean commit;
	Bitmap bitmap;
	ImageView ivPickImageChat;
	
	public AsyncTaskChatSendMsg(Context pContext, EditText pEtChatInput, ProgressBar pPbSendChatMsg, Button pBtnSendChatMsg, ChatArrayAdapter pAdapter, Bitmap pBitmap, ImageView pIvPickImageChat){
		this.context = pContext;
		this.pbSendChatMsg = pPbSendChatMsg;
		this.btnSendChatMsg = pBtnSendChatMsg;
		this.adapter = pAdapter;
		this.etChatInput = pEtChatInput;
		this.commit=false;
		this.bitmap = pBitmap;
		this.ivPickImageChat= pIvPickImageChat;
	}
	
	@Override
    protected void onPreExecute() {
        Log.v("AsyncTaskChatSendMsg", "onPreExecute(): <<start_running>> ");
	}

	@Override
	protected Void doInBackground(Chat... pChat) {
		
		try {
			  Thread.currentThread().setName("AsyncTaskChatSendMsg");
		  } catch (Exception ex) {
			  Util.treatException(ex, context);
		  }
		  
		chat = pChat[0];
		// The current time in milliseconds names the attachment, both in the upload and in the
		// stored name img_<millis>.jpg.
		String dsAnxac = String.valueOf(System.currentTimeMillis());
		int cdAnxac = 0;
		if(chat != null){
			String lReturn = Chat.sendChatMessageToServer(context,chat,bitmap,dsAnxac);
			StringBuilder sb = new StringBuilder();
			// extractResultFromJson reports success and fills sb with the result text that is
			// parsed below.
			commit = Util.extractResultFromJson(sb, lReturn , true);

			if(commit){
				try{
					JsonParser parser = new JsonParser();
					JsonObject obj = parser.parse(sb.toString()).getAsJsonObject();  
					// Quotes are stripped from the element's text before the int conversion, so
					// "42" in quotes becomes 42; a reply without cdAnxac leaves the code at 0.
					cdAnxac =  Util.verifyIntNull(Util.verifyNull(obj.get("cdAnxac")).replaceAll("\"", "")); 	
				}
				catch (Exception ex) {
				   	//no attachment code in the response
				}
			}
			// Only a positive attachment code from a successful reply stores the image; text-only
			// sends and failed sends skip this.
			if(cdAnxac > 0){
				Anxac anxac = new Anxac();
				anxac.setCd_chat(chat.getCD_CHAT());
				anxac.setDs_anxac("img_"+dsAnxac+".jpg");
				// The bitmap is saved twice under the server's code: the full image at quality
				// 100, then a thumbnail at quality 10 with 500 and 300 given as size.
				String url_image_chat = Util.saveImage(context, bitmap,"ANXAC_"+cdAnxac,"jpg",100,0,0);
				anxac.setDs_anxac_url(url_image_chat);
				url_image_chat = Util.saveImage(context, bitmap,"THUMB_ANXAC_"+cdAnxac,"jpg",10,500,300);
				anxac.setDs_anxac_url_thumb(url_image_chat);
				anxac.setId_acao_sync("S");
				anxac.setTp_anxac("I");
				anxac.add(context);
				chat.setANXAC(anxac);
			}
		}
		
		return null;
	}
	
	@Override
    protected void onProgressUpdate(String... value) {
		super.onProgressUpdate(value);
	}
	
	@Override
    protected void onPostExecute(Void value) {
		if(commit==true){
			
			// Without an adapter the message is not shown, not stored and not cleared from the
			// input, even on success.
			if(adapter!=null){
				adapter.add(chat);
				chat.add(context);
				etChatInput.setText("");
			}
		}
	
		// These lines run whatever the result, so the send button and image picker come back even
		// after a failed send.
		pbSendChatMsg.setVisibility(View.GONE);
		btnSendChatMsg.setVisibility(View.VISIBLE);
		ivPickImageChat.setVisibility(View.VISIBLE);
		
		Log.v("AsyncTaskChatSendMsg", "onPostExecute(): <<stop_running>> ");
		Log.v("<<context>>", context.getApplicationContext().toString());
		context = null;
	}

}
