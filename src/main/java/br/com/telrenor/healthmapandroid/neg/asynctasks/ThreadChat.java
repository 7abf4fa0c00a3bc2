/*
 * Polls the chat server on a dedicated looper thread and forwards new messages and the manager's
 * online status to the chat screen's handler. getSingleThread keeps one live instance and rebinds
 * the static handler and context to the newest caller. Once started, run() creates a
 * WorkerHandler, and getHandlerToMsgQueue waits until it exists. A STEP_REQUEST_CHAT_MSG message
 * sent to that handler makes doStep loop until the thread is interrupted: each cycle requests
 * messages after lastCdChat, saves image attachments, posts each new Chat, acknowledges unreceived
 * messages, then sleeps for an interval that grows with the static cycle counter.
 */
package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Chat;
import br.com.telrenor.healthmapandroid.view.ActChat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThreadChat extends Thread {

	public static final int STEP_REQUEST_CHAT_MSG = 1;
	
	/**
	 * The context and UI handler are static, so getSingleThread can point an already running
	 * thread at a newer screen; every cycle reads them afresh.
	 */
	private static Context context;
	private static Handler handler;
	/**
	 * Static guard around one polling cycle: set at the start of a cycle and released in the
	 * finally block.
	 */
	private static boolean isLocked = false;
	private Handler workerHandler;
	/**
	 * Written by the worker thread in run() and read by the caller spinning in
	 * getHandlerToMsgQueue, hence volatile.
	 */
	private volatile boolean lHandlerReady;
	/**
	 * Static cycle count that drives getInterval. The constructor resets it, and so does each
	 * cycle that delivers new messages.
	 */
	private static int counter;
	private Chat chat;
	private String lastCdChat;
	private String dsChatMsgOrigm;
	private final String uuid;
	private final String guid;
	
	/**
	 * Single shared instance handed out by getSingleThread and preferred by
	 * WorkerHandler.handleMessage.
	 */
	private static ThreadChat threadChat = null;

	private static final String TAG = "ThreadChat";
	
	private boolean keepRunning;
	
	public void setKeepRunning(boolean pKeepRunning) {
		this.keepRunning = pKeepRunning;
	}
	
	public static void setCounter(int counter) {
		ThreadChat.counter = counter;
	}
	
	/**
	 * recebe uma instancia de uma Thread pra retornar pra ACTChat
	 */
	 public static ThreadChat getSingleThread(ActChat.ChatHandler mHandler,
															Context pContext,
															String uuid,
															String guid,
															String lastCdChat){
		 
		// A new thread is built only when none exists or the previous one has terminated.
		// Otherwise only the handler and context are swapped, and the uuid, guid and lastCdChat
		// arguments are ignored. The constructor does not start the thread, so the caller must
		// call start().
		if(threadChat == null || threadChat.getState() == Thread.State.TERMINATED){
			threadChat = new ThreadChat(mHandler, pContext, uuid, guid, lastCdChat);
		} else {
			handler = mHandler;
			context = pContext;
		}
		
		return threadChat;
	}
	
	public ThreadChat(Handler pHandler, Context pContext, String uuid, String guid, String lastCdChat) {
		
		handler = pHandler;
		context = pContext;
		this.lHandlerReady = false;
		this.uuid = uuid;
		this.guid = guid;
		this.chat = new Chat();
		this.lastCdChat = lastCdChat;
		this.dsChatMsgOrigm = null;
		// Resetting the shared counter makes a fresh thread begin at the shortest 2-second poll
		// interval.
		counter = 0;
		
	}

	public Handler getHandlerToMsgQueue() {

		// Retries every 200 ms until run() has created workerHandler. Only run() sets the flag, so
		// call this after start(). An interrupt during the sleep is printed and the wait goes on.
		if(lHandlerReady == false){
			Log.d("getHandlerToMsgQueue", "not ready!");
			try {
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return getHandlerToMsgQueue();
		} else {
			Log.d("getHandlerToMsgQueue", "READY!");
			return workerHandler;
		}
	}

	@Override
	public void run() {
		// Looper.prepare must come before the Handler is built so that WorkerHandler binds to this
		// thread's queue; Looper.loop then blocks and dispatches messages to it.
		Looper.prepare();
		workerHandler = new WorkerHandler(this);
		if (workerHandler != null){
			lHandlerReady = true;
		}
		Looper.loop();
	}
	
	private Handler WorkerHandler(ThreadChat threadChat) {
		
		return null;
	}

	
	/**
	 * Runs on the worker thread. For STEP_REQUEST_CHAT_MSG it does not return until the thread is
	 * interrupted, so the looper handles no other message meanwhile. pMsgReturn is left untouched.
	 */
	public void doStep(Message pMsg, Message pMsgReturn) {
		
		switch(pMsg.what){
			case STEP_REQUEST_CHAT_MSG:
				Log.d(TAG, "STEP_REQUEST_CHAT_MSG");
				
				isLocked = false;
				keepRunning = true;
				StringBuilder sb = new StringBuilder();
				JsonParser parser = new JsonParser();
				JsonArray jArray;
				JsonArray jArrayPack;
				JsonObject jObj;
				
				ArrayList<String> arrMsgLidas;
				
				/**
				 * recupera o codigo da ultima mensagem lida
				 */
				Bundle bundle = pMsg.getData();
				// This local shadows the field of the same name and is the cursor sent to the
				// server each cycle. It advances to the last cdChat received.
				String lastCdChat = bundle.getString("lastCdChat");
				// Declared outside the loop, so a reply without a status element keeps the
				// previous cycle's value.
				boolean isGestorOnline = false;
				
				while(!isInterrupted())
				{   
			          try 
			          {    
			        	  if(isLocked == false){
			        		  
			        		  isLocked = true;
			        		  
			        		  boolean isMsgRead = true;
			        		  String lReturn;
			        		  int index = 0;
			        		  int readIndex = 0;
			        		  Message msg;
			        		  // The builder is reused across cycles and must be emptied before
			        		  // extractResultFromJson writes into it.
			        		  sb.delete(0, sb.length());
			        		  jArray = null;
			        		  arrMsgLidas = null;
			        		  String cd_chat_aux = "";
			        		  // Saved so that the catch block can rewind the cursor if this cycle
			        		  // fails partway.
			        		  String prevCdChat = lastCdChat;
			        		  ArrayList<Chat> chats = new ArrayList<Chat>();
			
			        		  /**
			        		   * REQUISITA AS MENSAGENS AO SERVIDOR
			        		   */
			        		  lReturn = Chat.requestChatMessageToServer(context, uuid, guid, null, null, null, lastCdChat, null, isMsgRead, null);
			        		  
				        	  try
			        		  {
			        			// An empty reply skips parsing and sending, so the screen gets no
			        			// update that cycle.
			        			if(Util.verifyNull(lReturn).trim().length() > 0){
			        				Util.extractResultFromJson(sb, lReturn, true);
			        				
			        				/**
			        				 * o primeiro elemento traz o status do gestor e o segundo o array de mensagens
			        				 */
			        				jArrayPack = parser.parse(sb.toString()).getAsJsonArray();
			        				
			        				if(jArrayPack != null){
			        					
			        					index = 0;
			        					
			        					/**
			        					 * separa o status do gestor e as mensagens recebidas
			        					 */
			        					for (JsonElement elementAux : jArrayPack){
			        						
			        						// Element 0 is the status object. Every later element
			        						// overwrites jArray, so with [status, messages] jArray
			        						// ends up as the messages array. A non-array element
			        						// sets it to null.
			        						if(index == 0){
			        							try{
			        								jObj = elementAux.getAsJsonObject();
			        								if(jObj != null){
			        									// A missing gestorOnOffValue key makes get() return
			        									// null, the call throws, and the catch treats the
			        									// manager as offline.
			        									isGestorOnline = Util.verifyNull(jObj.get("gestorOnOffValue").getAsString()).trim().equals("true") ? true : false;
			        								}
			        							}catch(Exception e){
			        								isGestorOnline = false;
			        							}
				            				} else {
				            					try{
				            						jArray = elementAux.getAsJsonArray();
				            					}catch(Exception e){
				            						jArray = null;
			            						}
				            				}
		        							index++;
			        					}
			        					
			        				}
			        				
			        				if(jArray != null){
			        					for (JsonElement elem : jArray) 
			        					{
			        						jObj = elem.getAsJsonObject();
			        						
			        						/**
			        						 * guarda o id da mensagem q veio do servidor para ser alimentado no próximo ciclo
			        						 */
			        						lastCdChat = jObj.get("cdChat").getAsString();
			        						
			        						try{
			        							dsChatMsgOrigm = Util.verifyNull(jObj.get("dsChatMsgOrigm")).replaceAll("\"", "");
			        						} catch(Exception e){
			        							dsChatMsgOrigm = null;
			        						}
			        						
			        						// Messages whose origin equals Util.APP_UNIQUE_KEY are
			        						// neither shown nor acknowledged. lastCdChat has
			        						// already moved past them.
			        						if(!Util.verifyNull(dsChatMsgOrigm).equals(Util.APP_UNIQUE_KEY)){
			        						
			        							cd_chat_aux = jObj.get("cdChat").getAsString();
			        							
			        							chat = new Chat();
			        							chat.setCD_CHAT(Util.verifyNull(jObj.get("cdChat").getAsString()).trim());
			        							chat.setDS_CHAT_MSG(jObj.get("dsChatMsg").getAsString());
			        							chat.setDT_CHAT_MSG(jObj.get("dtChatMsg").getAsString());
			        							chat.setDT_CHAT_MSG_RECEB(Util.verifyNull(jObj.get("dtChatMsgReceb").getAsString()).trim());
			        							chat.setID_ORIGM(jObj.get("idOrigm").getAsString());
			        							chats.add(chat);
			        							
			        							// Each message without a receipt date is acknowledged after the poll.
			        							if(Util.verifyNull(chat.getDT_CHAT_MSG_RECEB()).trim().length() == 0) {
			        								// The list is created on the first unread message
			        								// only, so arrMsgLidas stays null when every message
			        								// already has a receipt date.
			        								if(readIndex++ == 0) {
			        									arrMsgLidas = new ArrayList<String>();
			        								}
			        								arrMsgLidas.add(chat.getCD_CHAT());
			        							}
			        							
			        							if(Util.verifyNull(jObj.get("cdAnxac").getAsString()).equals("") == false){
			        								Anxac anxac = new Anxac();
			        								// Takes the text after the last dot, so "foto.jpg"
			        								// gives "jpg". With no dot, lastIndexOf returns -1
			        								// and the whole name is kept.
			        								String type = 
			            								jObj.get("dsAnxac")
			            									.getAsString()
			            									.substring(jObj.get("dsAnxac").getAsString().lastIndexOf(".") + 1, jObj.get("dsAnxac").getAsString().length());
			        								// Both names become parts of saved file names. A
			        								// value with a directory part skips only the
			        								// attachment; the Chat was already added to chats.
			        								if(!isPlainFileName("ANXAC_" + Util.verifyNull(jObj.get("cdAnxac").getAsString())) || !isPlainFileName(type)){
			        									continue;
			        								}
			        								// Here lastCdChat holds this element's own cdChat,
			        								// assigned at the top of the iteration, so the
			        								// attachment is linked to its message.
			        								anxac.setCd_chat(lastCdChat);
			        								anxac.setDs_anxac(jObj.get("dsAnxac").getAsString());
			        								
			        								/**
			        								 * decodifica a imagem recebida
			        								 */
			        								Bitmap bitmap = Util.decodeBase64(Util.verifyNull(jObj.get("arquivo").getAsString()));
			        								
			        								
			        								/**
			        								 * salva a imagem na pasta image do celular...
			        								 */
			        								String url_image_chat = Util.saveImage(context, bitmap, "ANXAC_" + Util.verifyNull(jObj.get("cdAnxac").getAsString()), type, 100, 0, 0);
			        								anxac.setDs_anxac_url(url_image_chat);
			        								
			        								
			        								/**
			        								 * salva o thumb da imagem...
			        								 */
			        								url_image_chat = Util.saveImage(context, bitmap, "THUMB_ANXAC_" + Util.verifyNull(jObj.get("cdAnxac").getAsString()), type, 10, 500, 300);
			        								anxac.setDs_anxac_url_thumb(url_image_chat);
			        								
			        								//A IMAGEM JA FOI SINCRONIZADA!
			        								anxac.setId_acao_sync("S");
			        								anxac.setTp_anxac("I");
			        								
			        								anxac.add(context);
			        							}
			        						}
			        					}
			        					
			        				}
			        				
			        				/**
			        				 * repassa cada mensagem nova e o status do gestor para a tela;
			        				 * mensagens ainda sem DT_CHAT_MSG_RECEB sao marcadas como lidas no servidor
			        				 */
			        				msg = handler.obtainMessage();
			        				msg.what = STEP_REQUEST_CHAT_MSG;
			        				msg.obj = isGestorOnline ? "g_online" : "g_offline";
			        				
			        				// cd_chat_aux is non-empty only if at least one message from
			        				// another origin arrived. Each Chat then goes out as its own
			        				// message, carrying the same status string in obj.
			        				if(jArray != null && cd_chat_aux.equals("") == false) {
			        					
			        					for (Chat c : chats) {
			        						Message m = handler.obtainMessage(STEP_REQUEST_CHAT_MSG, msg.obj);
			        						m.setData(c.createBundle());
			        						handler.sendMessage(m);
			        					}
			        					
			        					/**
			        					 * zera o contador de mensagens do menu lateral
			        					 */
			        					ThreadChat.setCounter(0);
			        					// Delivering messages also resets the poll counter, so the
			        					// next sleep drops back to 2 seconds.
			        					Util.setSlidingMenuChatCounter(0);
			        					
			        				} else {
			        					// With no new messages, only the manager status is sent,
			        					// with no chat bundle.
			        					handler.sendMessage(msg);
			        				}
			        				
			        				if(arrMsgLidas != null){
			        					
			        					//ARRANJO TEM TODAS AS MENSAGENS QUE DEVEM SER ATUALIZADAS, FORMO UMA STRING COMPOSTA PELOS CODIGOS DE TODAS A MENSAGENS NÃO ATUALIZADAS E ENVIO PARA O SERVIDOR
			        					StringBuffer sbReadMsg = null;
			        					
			        					// Joins the codes with commas: ["10","11"] becomes "10,11"
			        					// for a single read notification.
			        					for(String cod : arrMsgLidas){
			        						
			        						if(sbReadMsg == null){
			        							sbReadMsg = new StringBuffer();
			        							sbReadMsg.append(cod);
			        						} else {
			        							sbReadMsg.append(",");
			        							sbReadMsg.append(cod);
			        						}
			        					}
			        					
			        					if(sbReadMsg != null && sbReadMsg.length() > 0){
			        						Chat.sendChatMessageReadNotificationToServer(context, sbReadMsg.toString());
				        				}
			        				}
			        				
			                	}
			        		  }
			                  catch(Exception e){
			                	  // The finally block releases the lock as well; a parse failure
			                	  // restores lastCdChat so the batch is requested again next cycle.
			                	  Log.e(TAG, "STEP_REQUEST_CHAT_MSG", e);
			                	  // Any failure in parsing, saving or sending lands here. Nothing
			                	  // is posted to the screen if the failure happens before the send
			                	  // step, but attachments saved earlier in the batch are saved
			                	  // again on the retry.
			                	  lastCdChat = prevCdChat;
			                	  isLocked = false;
			                  } 
			                  finally {
			                	 isLocked = false;
			                  }
			              }
	     
			              /**
			              * aguarda um intervalo que cresce conforme o contador de ciclos
			              */
			              Thread.sleep(getInterval(++counter)*1000);
			          }
			          catch(InterruptedException ex) {
			 			 	ex.printStackTrace();
			                // sleep clears the interrupt flag when it throws, so it is set again.
			                // The break then ends the loop and doStep returns.
			                Thread.currentThread().interrupt();
			                break;
			          } 
		        } 
				break;
		}
	}
	
	/**
	 * método obtem o tempo em segundos necessário para ser reutilizado depois
	 */
	private static boolean isPlainFileName(String name) {
		// True only when the name has no directory part. "ANXAC_12" passes; "a/b" fails because
		// getName() returns "b". null fails.
		return name != null && new File(name).getName().equals(name);
	}
	
	/**
	 * Maps the cycle count to seconds: 1–30 → 2, 31–50 → 4, 51–90 → 12, 91–150 → 20, above 160 →
	 * 32.
	 */
	private int getInterval(int iAux){
		
		if(iAux <= 30){
			return 2;
		} else if(iAux <= 50){
			return 4;
		} else if(iAux <= 90){
			return 12;
		} else if(iAux <= 150){
			return 20;
		} else if(iAux > 160){
			return 32;
		}
		
		return 4;
	}
	

	
	/**
	 * FICA MONITORANDO A FILA DE MENSAGENS E REQUISITANDO AO SERVIDOR AS MENSAGENS QUE ESTÃO CHEGANDO!
	 */
	private static class WorkerHandler extends Handler{
		
		/**
		 * A weak reference, so a queued handler does not keep the thread object reachable.
		 */
		private final WeakReference<ThreadChat> threadChatRequest;
		
		public WorkerHandler(ThreadChat threadChat) {
			this.threadChatRequest = new WeakReference<ThreadChat>(threadChat);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			try{
				// The reply comes from the static UI handler's pool and is sent after doStep
				// returns. For STEP_REQUEST_CHAT_MSG that happens only once the polling loop ends.
				Message msgReturn = handler.obtainMessage();
				
				// The shared singleton is preferred. The weak reference is used only when no
				// singleton is set.
				if(ThreadChat.threadChat == null){
					threadChatRequest.get().doStep(msg, msgReturn);
				}else{
					ThreadChat.threadChat.doStep(msg, msgReturn);
				}
				
				handler.sendMessage(msgReturn);

			}catch(Exception eWT) {
				eWT.printStackTrace();
				// Failures are logged through Util.treatException, and no reply is sent for that
				// message.
				Util.treatException(eWT, "ThreadChat: <<innerClass>>WorkerHandler", "handleMessage", null);
			}
		}
	}
}
