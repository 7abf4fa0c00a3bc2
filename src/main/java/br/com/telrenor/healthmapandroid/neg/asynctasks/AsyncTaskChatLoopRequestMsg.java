/*
 * Polls in the background for chat messages whose code is higher than a known chat code, and
 * pushes each new one to a ChatArrayAdapter on the UI thread. doInBackground loops until the task
 * is cancelled. Between passes it sleeps for a time that getInterval lengthens as passes go by
 * without a new message. counter carries that pass count and drops back to zero whenever a message
 * is published. Parsed messages go through publishProgress to onProgressUpdate, which adds them to
 * the adapter, and onPostExecute drops the activity, context and adapter references once the loop
 * ends.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Chat;
import br.com.telrenor.healthmapandroid.neg.ChatArrayAdapter;
import br.com.telrenor.healthmapandroid.view.ActChat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AsyncTaskChatLoopRequestMsg extends AsyncTask<String, Chat, Void>{
	
	ActChat activity;
	Context context;
	ChatArrayAdapter adapter;
    /**
     * Loop condition for doInBackground; it is cleared only inside the loop, once isCancelled()
     * reports true.
     */
    boolean keepRunning;
    /**
     * Number of passes since the last published message; getInterval turns it into the next wait.
     */
    int counter;
	
	public AsyncTaskChatLoopRequestMsg(ActChat pActivity, Context pContext, ChatArrayAdapter pAdapter){		
		this.activity = pActivity;
		this.context = pContext;
		this.adapter = pAdapter;
    	this.keepRunning = true;
    	this.counter = 0;
	}
	
	@Override
    protected void onPreExecute() {
        Log.v("AsyncTaskChatLoopRequestMsg", "onPreExecute(): <<start_running>> ");
	}

	@Override
	protected Void doInBackground(String... pValue) {
		
		try {
			  Thread.currentThread().setName("AsyncTaskChatLoopRequestMsg");
		  } catch (Exception ex) {
			  Util.treatException(ex, context);
		  }
		  
		StringBuilder sb = new StringBuilder();
		JsonParser parser = new JsonParser();
		String cdChatAux = null;
		
		// Only index 5 is read out of the parameters, so callers must pass at least six values; it
		// seeds the last chat code already shown, and only higher codes get published.
		if(pValue !=null){
			String paramChatHistory = pValue[0];
			String pCdUserLogon = pValue[1];
			String pTxTokenPushNotif = pValue[2];
			String pQuantMsgAExibir = pValue[3];
			String pCdAutenticUserOS = pValue[4];
			String pCdChatAux = pValue[5];
			cdChatAux = pCdChatAux;
		}		
		
		while (keepRunning) { 
            try {    
            	// Cancellation ends the loop only after this pass has finished its sleep, since
            	// keepRunning is read again at the top of the while.
            	if(isCancelled()){
            		keepRunning = false;
            	}
            	// The builder is shared across passes, so it is emptied before each response is
            	// extracted into it.
            	sb.delete(0, sb.length());
        		String lReturn = null;
        		try {
            		if(Util.verifyNull(lReturn).trim().length()>0){
            			Util.extractResultFromJson(sb, lReturn , true);
                        JsonArray jArray = parser.parse(sb.toString()).getAsJsonArray();  
                        if(jArray !=null){
		                		
		                		for(JsonElement json:jArray){
	                				JsonObject obj = json.getAsJsonObject();
	                				//only messages newer than the last one received are published
	                				if(Util.verifyIntNull(obj.get("cdChat").getAsString()) > Util.verifyIntNull(cdChatAux)){
	                				// Raising cdChatAux as each message is accepted means a later
	                				// response that repeats codes already seen publishes nothing
	                				// for them.
	                				cdChatAux = obj.get("cdChat").getAsString();
	                				Chat chat =  new Chat();
	                				chat.setCD_CHAT(cdChatAux);
	                				chat.setDS_CHAT_MSG(obj.get("dsChatMsg").getAsString());
	                				chat.setDT_CHAT_MSG(obj.get("dtChatMsg").getAsString());                		                				    							
	                				chat.setDT_CHAT_MSG_RECEB(obj.get("dtChatMsgReceb").getAsString());
	                				chat.setID_ORIGM(obj.get("idOrigm").getAsString());
	                				publishProgress(chat);
	                				// Resetting the counter brings polling back to the 2-second
	                				// wait after any new message.
	                				this.counter=0;
	                				}
		    		                }
                        }
            		}
        		} catch (Exception ex) {
        			//invalid response: ignored until the next cycle
        		}
            counter++;
		    	// counter is bumped before the wait, so the first pass sleeps getInterval(1) = 2
		    	// seconds.
		    	Thread.sleep((getInterval(counter))*1000);
            
        } catch (InterruptedException ex) {
        	// An interrupt, as from cancel(true), only cuts the current sleep short; the loop goes
        	// on and stops after the following pass, when isCancelled is checked.
        	ex.printStackTrace();
        }
    }
    return null;
	}
	
	//waiting time in seconds, growing with the number of cycles without new messages
	private int getInterval(int currentLoop){
		
		int timerInterval;
		
    	// Passes 1–15 wait 2 s each (30 s in all), 16–30 wait 4 s, 31–60 wait 12 s, 61–130 wait 20
    	// s, and from pass 131 on every wait is 32 s; for example, currentLoop 45 gives 12.
    	if (currentLoop <= 15){
    		timerInterval = 2;
    	} else if (currentLoop <= 30){
    		timerInterval = 4;
    	} else if(currentLoop <= 60){
    		timerInterval = 12;
    	} else if(currentLoop <= 130){
    		timerInterval = 20;
    	} else if(currentLoop > 130){
    		timerInterval = 32;
    	} else {
    		timerInterval = 4;
    	}
		
		System.out.println("AsyncTaskChatLoopRequest: TimerInterval: " + timerInterval + " seg.");

		return timerInterval;
	}
	
	@Override
    protected void onProgressUpdate(Chat... value) {
		// Runs on the UI thread; only the first Chat of each call is added, which matches the
		// single value each publishProgress call passes.
		if(adapter!=null && value[0] != null){
			adapter.add(value[0]);
		}
		
		super.onProgressUpdate(value);
	}
	
	@Override
    protected void onPostExecute(Void value) {
		Log.v("AsyncTaskChatLoopRequestMsg", "onPostExecute(): <<stop_running>> ");
		Log.v("<<context>>", context.getApplicationContext().toString());
		// The references are dropped after the loop so that the finished task no longer holds the
		// activity, context or adapter.
		activity=null;
		context = null;
		adapter = null;
	}

}
