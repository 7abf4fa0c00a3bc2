/*
 * Runs a one-to-one chat screen between the current user (loaded as "AC") and a gestor (loaded as
 * "U"). On each normal resume a new ThreadChat worker starts with the shared ChatHandler; the
 * base-class cycle then binds views in prepareViews, builds the adapter in doInBackground and
 * launches AsyncTaskChatRequestMsg in onPostExecute. That task calls
 * callBackAsyncTaskChatRequestMsg, which posts a request to the worker's queue, and ChatHandler
 * passes each message it receives to updateUI, which fills the adapter. The isOpenImage flag keeps
 * pause and resume from tearing down and restarting the chat while the camera, the gallery or a
 * file viewer started here is in front. Attachment files written to external storage are deleted
 * on pause and on destroy.
 */
package br.com.telrenor.healthmapandroid.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.CToast;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.automacao.cropImage.CropOption;
import br.com.telrenor.healthmapandroid.automacao.cropImage.CropOptionAdapter;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Chat;
import br.com.telrenor.healthmapandroid.neg.ChatArrayAdapter;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskChatRequestMsg;
import br.com.telrenor.healthmapandroid.neg.asynctasks.ThreadChat;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;

public class ActChat extends ActGeral {

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;

	View activityRootView = null;
	AsyncTaskChatRequestMsg asyncTaskChatRequestMsg 	= null;
	ThreadChat lUiThread  								= null;
	ChatArrayAdapter adapter;
	ListView lvChat;
	EditText etChatInput;
	Context context;
	String lRequestMessageReturn 						= null;
	ProgressBar pbLoadSendChatMsg, pbRequestChatMsg;
	Button btnSendChatMsg, btnVerHistorico;
	Chat chat;
	ImageView ivGestor;
	TextView tvGestorName, tvSemGestor;
	ImageView ivGestorOnOff, ivPickImageChat;
	User user;
	User gestor;
	View vwLineAboveInput;
	RelativeLayout rlChatGestorHeader;
	/**
	 * True from the moment an image or viewer activity is launched here until the end of the next
	 * onResume; while set, onPause and onResume skip thread handling, view rebinding and file
	 * cleanup.
	 */
	boolean isOpenImage = false;
	/**
	 * File the camera is told to write to; onResume deletes it after the image has been sent.
	 */
	Uri mHighQualityImageUri;
	onClickOpenFile openFile;
	/**
	 * Set by onActivityResult and read by onResume: when saveImagem is true, thumbnail is sent as
	 * the next message and both are then reset.
	 */
	Bitmap thumbnail;
	boolean saveImagem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are reset and the ActGeral settings are made before super.onCreate runs.
		context = this;
		asyncTaskChatRequestMsg 	= null;
		lUiThread  								= null;
		lRequestMessageReturn 						= null;
		pbRequestChatMsg = null; vwLineAboveInput = null; ivGestorOnOff = null; tvSemGestor = null; ivPickImageChat 	= null;
		thumbnail 									= null;
		saveImagem 									= false;
		openFile                                    = null;
		btnVerHistorico                             = null;
		setActivity(this);
		setUseAsyncTaskOnResume			(true);
		setShowSplashScreen				(false);
		setMyContentView(R.layout.act_chat);
		super.onCreate(savedInstanceState);

		ImageView imageActionBarLogo = ((ImageView) findViewById(R.id.actionBarLogo));
		// The company logo replaces the layout's default only when one is configured.
		Drawable imageLoginDrawable = ConfigEmpresaResources.EMPSA_APP_LNP_DRAWABLE_instance(context);
		if (imageLoginDrawable != null) {
			imageActionBarLogo.setImageDrawable(imageLoginDrawable);
		}

		mHighQualityImageUri = null;
	}
	
	@Override
	public void onResume() {
		if(!isOpenImage){
			try {
				// The users are loaded only once and kept across resumes.
				if(user == null) user = User.getUser(context, "AC");
				if(gestor == null) gestor = User.getUser(context, "U");

				// onPause clears mHandler, so after a full pause this builds a new handler bound
				// to the current activity rather than reusing an old one.
				mHandler = ChatHandler.getSingleHandler(this);

				// A new worker is built on every normal resume, with both unique ids; the previous
				// one was interrupted in onPause.
				lUiThread  = new ThreadChat(mHandler, context, user.getCD_WUUID(), gestor.getCD_WUUID(), null);
				lUiThread.setName("ThreadChat" + lUiThread.getId());

				// A thread that has just been constructed is in the NEW state, so start() runs
				// here.
				if (lUiThread.getState() == Thread.State.NEW || lUiThread.getState() == Thread.State.TERMINATED || lUiThread.getState() == Thread.State.RUNNABLE) {
					lUiThread.start();
				}

			} catch (Exception e) {
				Util.treatException(e, context);
			}
			// The flag is true on a normal resume and false when returning from an image or viewer
			// activity, and it is set before super.onResume reads it.
			setUseAsyncTaskOnResume			(true);
		}else{
			setUseAsyncTaskOnResume			(false);
			// onClickSendChatMsg ignores empty input, so the placeholder text "Imagem" is put in
			// first; the bitmap is handed to the send call before thumbnail is cleared.
			if(saveImagem){
				etChatInput.setText("Imagem");
				onClickSendChatMsg(null);
				saveImagem 	= false;
				thumbnail   = null;

                // The exists check keeps a later gallery pick, which leaves the old camera uri in
                // place, from failing when that file is already gone.
                if(mHighQualityImageUri!=null){
                    File f = new File(mHighQualityImageUri.getPath());
                    if (f.exists()) {
                        f.delete();
                    }
                }

			}
		}
		super.onResume();
		// The flag is cleared only after the base resume has run with the setting chosen above.
		isOpenImage = false;
	}

	@Override
	public void onPause() {
		if(!isOpenImage){
			try {
				// The worker is stopped, and clearing mHandler makes the next onResume create a
				// handler tied to this instance.
				if (lUiThread != null && lUiThread.isAlive()) lUiThread.interrupt();
				lUiThread = null;
				mHandler = null;
			} catch (Exception e) {
				Util.treatException(e, context);
			}
			// The views are nulled so that prepareViews looks each one up again on the next cycle.
			clearPreparedViews();
			// Each attachment name is resolved against external storage, and the file is deleted
			// only if its canonical path stays inside that directory.
			ArrayList<Anxac> arrAnxac = Anxac.refresh(context, "", "", "S", true, false, "");

			if(arrAnxac!=null){
				for(Anxac ax : arrAnxac){
					if(ax.getDs_anxac() != null){
						File f = new File(Environment.getExternalStorageDirectory(), ax.getDs_anxac());
						if(f.exists() && isInsideFolder(Environment.getExternalStorageDirectory(), f)) f.delete();
					}
				}
			}
		}
		super.onPause();
	}

	@Override
	public void prepareViews() {
		if(!isOpenImage){
			// The list is configured once: it stacks from the bottom and always scrolls to the
			// newest row.
			if (lvChat == null) {
				lvChat = (ListView)findViewById(R.id.lvChat);
				lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				lvChat.setStackFromBottom(true);
			}
			// Each view is looked up only while its field is null; clearPreparedViews nulls them
			// all.
			if(etChatInput == null) 			etChatInput = (EditText)findViewById(R.id.etChatInput);
			if(pbLoadSendChatMsg == null) 		pbLoadSendChatMsg = (ProgressBar)findViewById(R.id.pbLoadSendChatMsg);
			if(btnSendChatMsg == null)			btnSendChatMsg  	= (Button)findViewById(R.id.btnSendChatMsg);
			if(ivGestor == null) 				ivGestor  			= (ImageView)findViewById(R.id.ivGestor);
			if(tvGestorName == null) 			tvGestorName  		= (TextView)findViewById(R.id.tvGestorName);
			if(ivGestorOnOff == null) 			ivGestorOnOff  		= (ImageView)findViewById(R.id.ivGestorOnOff);
			if(tvSemGestor == null) 			tvSemGestor  		= (TextView)findViewById(R.id.tvSemGestor);
			if(pbRequestChatMsg == null) 		pbRequestChatMsg  	= (ProgressBar)findViewById(R.id.pbRequestChatMsg);
			if(vwLineAboveInput == null) 		vwLineAboveInput  	= findViewById(R.id.vwLineAboveInput);
			if(rlChatGestorHeader == null) 		rlChatGestorHeader  = (RelativeLayout)findViewById(R.id.rlChatGestorHeader);
			if(btnVerHistorico == null) 		btnVerHistorico  		= (Button)findViewById(R.id.btnVerHistorico);
			if(openFile == null) 			    openFile  	        = new onClickOpenFile();
			if(ivPickImageChat == null)  		ivPickImageChat  	= (ImageView)findViewById(R.id.ivPickImageChat);

			// With no connection the send button, the image picker and the send progress bar are
			// hidden, so no message can be sent.
			if(!Util.isConnected(context)){
				btnSendChatMsg.setVisibility(View.GONE);
				ivPickImageChat.setVisibility(View.GONE);
				pbLoadSendChatMsg.setVisibility(View.GONE);
			}

			// The history button is hidden by default and shown only when a gestor exists and the
			// device is connected.
			btnVerHistorico.setVisibility(View.GONE);
			if(gestor != null && Util.isConnected(context)) 	{
				btnVerHistorico.setVisibility(View.VISIBLE);
			}
		}

		super.prepareViews();
	}
	@Override
	public void clearPreparedViews() {
		lvChat = null; etChatInput = null;  pbLoadSendChatMsg = null; btnSendChatMsg = null;
		ivGestor = null; tvGestorName = null; ivGestorOnOff = null; tvSemGestor = null;
		pbRequestChatMsg = null; vwLineAboveInput = null; rlChatGestorHeader = null; activityRootView = null; ivPickImageChat = null;
	}
	
	@Override
	public void doInBackground() {
		if(user == null) user = User.getUser(context, "AC");
		if(gestor == null) gestor = User.getUser(context, "U");

        // A fresh adapter is built on each cycle, and openFile is attached so taps on attachment
        // rows open the file.
        adapter = new ChatArrayAdapter(context, R.layout.list_item_chat);
        if(openFile!=null){
            adapter.setOpenFile(openFile);
        }
		// The user's display name is DS_USER unless that is empty, in which case NO_USER_CPF is
		// shown.
		if(user != null) adapter.setNomeUsuario(Util.verifyNull(user.getDS_USER()).equals("") ? user.getNO_USER_CPF() : user.getDS_USER());
			else adapter.setNomeUsuario("Usuário não identificado");

		if(gestor != null) adapter.setNomeGestor(gestor.getDS_USER());
		else adapter.setNomeGestor("Gestor não identificado");

		super.doInBackground();
	}

	@Override
	public void onPostExecute() {
		// Without a gestor or a connection, only the "no gestor" text is shown, and no messages
		// are requested.
		if(gestor != null && Util.isConnected(context)){
			ivGestor.setImageDrawable(gestor.getProfileImage(context));
			if(ivGestor.getDrawable() == null){
				ivGestor.setImageResource(R.drawable.ic_user_circle_bg);
			}
			// The gestor's name is cut to 21 characters, and "Não identificado" is shown if the
			// result is empty.
			tvGestorName.setText(Util.cutString(gestor.getDS_USER(), 21, true));
			if(Util.verifyNull(tvGestorName.getText()).length() == 0) {
				tvGestorName.setText("Não identificado");
			}
			vwLineAboveInput.setVisibility(View.VISIBLE);
			tvSemGestor.setVisibility(View.GONE);
            lvChat.setVisibility(View.VISIBLE);
            if(adapter != null){
                lvChat.setAdapter(adapter);
            }

			// The last of the six parameters is left empty here; onClickHistoryButton passes "all"
			// in that position to fetch the full history.
			new AsyncTaskChatRequestMsg(this, context, pbRequestChatMsg, lvChat, adapter, etChatInput, btnSendChatMsg, vwLineAboveInput, ivPickImageChat).execute(new String[]{user.getCD_WUUID(), gestor.getCD_WUUID(), "", "", "", ""});
        }else{
			pbRequestChatMsg.setVisibility(View.GONE);
            lvChat.setVisibility(View.GONE);
			tvSemGestor.setVisibility(View.VISIBLE);
			vwLineAboveInput.setVisibility(View.GONE);
		}
		super.onPostExecute();
	}

	/**
	 * The request reaches the worker only while lUiThread exists, so a callback that arrives after
	 * onPause, once the thread has been dropped, does nothing. The message carries what = 1 with
	 * the two unique ids and the last chat code.
	 */
	public void callBackAsyncTaskChatRequestMsg(String lastCdChat){
		try {
			if (lUiThread != null) {
				Handler workerHandler = lUiThread.getHandlerToMsgQueue();
				Message m = workerHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("userUniqueId", Util.verifyNull(user.getCD_WUUID()));
				b.putString("gestorUniqueId", Util.verifyNull(gestor.getCD_WUUID()));
				b.putString("lastCdChat", Util.verifyNull(lastCdChat));
				m.what = 1;
				m.setData(b);
				m.obj = "";
				workerHandler.sendMessage(m);
			}
		} catch (Exception e) {
			Util.treatException(e, context);
		}
	}

	public void onClickSendChatMsg(View v){
		// A message is sent only when a gestor is known and the input has non-whitespace text; the
		// send and picker controls are hidden and the progress bar is shown before the send call.
		if(etChatInput != null && gestor != null && Util.verifyNull(etChatInput.getText()).trim().length() > 0){
			Util.hideKeybord(etChatInput);
			if(btnSendChatMsg != null) btnSendChatMsg.setVisibility(View.GONE);
			if(ivPickImageChat != null) ivPickImageChat.setVisibility(View.GONE);
			if(pbLoadSendChatMsg != null) pbLoadSendChatMsg.setVisibility(View.VISIBLE);
			if(adapter == null) adapter = new ChatArrayAdapter(context, R.layout.list_item_chat);

			// thumbnail is null for plain text and holds the bitmap only when the call comes from
			// onResume after an image was picked.
			Chat.sendMessageToServerAndAddToSQLite(context, etChatInput, pbLoadSendChatMsg, btnSendChatMsg, adapter, Util.verifyNull(etChatInput.getText()), Util.verifyNull(Integer.valueOf(gestor.getCD_USER())), Util.getActualDate(8), thumbnail, ivPickImageChat);
		}
	}

	@Override
	public void onDestroy() {
		try{
			// Unlike onPause, this cleanup runs whatever the value of isOpenImage.
			ArrayList<Anxac> arrAnxac = Anxac.refresh(context, "", "", "S", true, false, "");

			if(arrAnxac!=null){
				for(Anxac ax : arrAnxac){
					if(ax.getDs_anxac() != null){
						File f = new File(Environment.getExternalStorageDirectory(), ax.getDs_anxac());
						if(f.exists() && isInsideFolder(Environment.getExternalStorageDirectory(), f)) f.delete();
					}
				}
			}
		}catch(Exception e){
			Util.treatException(e, context);
		}
		super.onDestroy();
	}

	public void onClickHistoryButton(View v){
		try {
			// The live chat and the input controls are hidden and the adapter is emptied, so the
			// history request fills the list from scratch.
			if(lvChat != null && adapter != null){
				pbRequestChatMsg.setVisibility(View.VISIBLE);
				lvChat.setVisibility(View.GONE);
				etChatInput.setVisibility(View.GONE);
				btnSendChatMsg.setVisibility(View.GONE);
				vwLineAboveInput.setVisibility(View.GONE);
                ivPickImageChat.setVisibility(View.GONE);
				adapter.clear();
			}
		} catch (Exception e) {
			Util.treatException(e, "ActChat", "scrollMyListViewToBottom", null);
		}

		new AsyncTaskChatRequestMsg(this, context, pbRequestChatMsg, lvChat, adapter, etChatInput, btnSendChatMsg, vwLineAboveInput, ivPickImageChat).execute(new String[]{user.getCD_WUUID(), gestor.getCD_WUUID(), "", "", "", "all"});
	}
	
	public void updateUI(Message msg) {
		// returnedValue is replaced by the extracted JSON result only when extractResultFromJson
		// returns false; on an exception the raw trimmed text is kept.
		String returnedValue = Util.verifyNull(msg.obj).trim();
		StringBuilder result = new StringBuilder();
		try{
			if (!Util.extractResultFromJson(result, returnedValue)) {
				returnedValue = result.toString();
			}
		}catch(Exception e){
			returnedValue = Util.verifyNull(msg.obj).trim();
		}

		try {
			switch (msg.what) {
				case 1: // ALIMENTAR ADAPTER COM AS MENSAGENS!
					// The online check reads the raw msg.obj, not returnedValue.
					boolean isGestorOnline = Util.verifyNull(msg.obj).equals("g_online");
					changeGestorStatus(isGestorOnline);

					Chat chat = Chat.getChatFromBundle(msg.getData());
					// A chat without a CD_CHAT is ignored. A chat with two attachments becomes two
					// rows, each a copy of the chat carrying one Anxac; a chat with no attachments
					// is added as it is.
					if(chat != null && adapter != null && chat.getCD_CHAT() != null){

                        ArrayList<Anxac> arr = Anxac.refresh(context, "", chat.getCD_CHAT(), "", false, false, "");
                        if(arr!=null && arr.size()>0){
                                for(Anxac ax : arr){
									Chat chatAux = new Chat();
									chatAux.setCD_CHAT(chat.getCD_CHAT());
									chatAux.setDS_CHAT_MSG(chat.getDS_CHAT_MSG());
									chatAux.setDT_CHAT_MSG(chat.getDT_CHAT_MSG());
									chatAux.setDT_CHAT_MSG_RECEB(chat.getDT_CHAT_MSG_RECEB());
									chatAux.setID_ORIGM(chat.getID_ORIGM());
									chatAux.setANXAC(ax);
									adapter.add(chatAux);
                                }
                        }else{
                            adapter.add(chat);
                        }
					}
					break;
			}
		}catch(Exception e){
			returnedValue = Util.verifyNull(msg.obj).trim();
		}
	}

	/**
	 * The view's tag records the current state, so the icon is replaced only when the status
	 * changes.
	 */
	public void changeGestorStatus(boolean isOnline){
		if(ivGestorOnOff != null){
			if(isOnline){
				if(!Util.verifyNull(ivGestorOnOff.getTag()).equals("ON")){
					ivGestorOnOff.setImageResource(R.drawable.ico_chat_on);
					ivGestorOnOff.setTag("ON");
				}
			}else{
				if(!Util.verifyNull(ivGestorOnOff.getTag()).equals("OFF")){
					ivGestorOnOff.setImageResource(R.drawable.ico_chat_off);
					ivGestorOnOff.setTag("OFF");
				}
			}
		}
	}

	public void onClickSelectImage(View v)
	{
		// Item 0 opens the camera and item 1 opens the gallery chooser; isOpenImage is set before
		// either one is launched.
		final CharSequence[] items= {"Tirar nova foto","Selecionar da galeria"};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Enviar Imagem");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				isOpenImage = true;
				if(item==0)
				{
					// The camera output goes to tmp_avatar_<current millis>.jpg in the root of
					// external storage.
					mHighQualityImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,mHighQualityImageUri);
					startActivityForResult(intent, PICK_FROM_CAMERA);
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent,"Completar ação usando"),PICK_FROM_FILE);
				}
			}
		} );
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves saveImagem false, so onResume only clears
		// isOpenImage and sends nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_CAMERA) {
				try {
					// The camera wrote the full image to the EXTRA_OUTPUT uri, so it is read back
					// from there. If the read fails, saveImagem is left unset.
					thumbnail = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mHighQualityImageUri);
					saveImagem = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (requestCode == PICK_FROM_FILE) {
				// The picked content uri is turned into a file path, and the image is loaded from
				// that path into thumbnail.
				Uri selectedImageUri = data.getData();
				String uri = Util.getRealPathFromURI(context, selectedImageUri);
				thumbnail = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, uri));
				saveImagem = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. The separator is appended so
	 * that a base of "/sdcard" does not match "/sdcard2/x". Any IOException returns false, so
	 * callers leave the file alone.
	 */
	private static boolean isInsideFolder(File base, File f) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
			return f.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The clicked view's tag must have the form "name###uri"; a tag without "###" throws at the
	 * second split. The image at uri is written as JPEG at quality 80 to name under external
	 * storage, and the user then chooses an app that can view it.
	 */
	public class onClickOpenFile implements View.OnClickListener {
		@Override
		@SuppressLint("DefaultLocale")
		public void onClick(View v) {
			String name = v.getTag().toString().split("###")[0];
			String uri = v.getTag().toString().split("###")[1];

			File mypath = new File(Environment.getExternalStorageDirectory(), name);
			if (!isInsideFolder(Environment.getExternalStorageDirectory(), mypath)) {
				return;
			}
			// The MIME type comes from the file name's extension and is used to find matching
			// viewer apps.
			String type = new MimetypesFileTypeMap().getContentType(mypath);

			Bitmap bitmapImage = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(context, uri));
			FileOutputStream out = null;
			// If the write fails, the method returns before any viewer is offered.
			try {
				out = new FileOutputStream(mypath);
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if (out != null) try { out.close(); } catch (IOException e) { e.printStackTrace(); }
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(mypath), type);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mypath);

			final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

			// Each activity that can view the file becomes one option holding a copy of the intent
			// aimed at that component.
			List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

			int size = list.size();

			// If no app can handle the file, a toast is shown and no dialog opens.
			if (size == 0) {
				CToast.show(context, "Não foi possível encontrar uma ferramenta para abrir o arquivo.", 1);
			} else {

				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();

					co.title = getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon  = getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
					co.appIntent = new Intent(intent);

					co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					cropOptions.add(co);
				}

				CropOptionAdapter adapter = new CropOptionAdapter(getActivity().getApplicationContext(), cropOptions);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Escolha o aplicativo");
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Setting the flag keeps the return from the viewer from restarting the
						// chat; because saveImagem stays false, no message is sent either.
						isOpenImage = true;
						startActivity(cropOptions.get(item).appIntent);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * This field is shared by every ActChat instance; it is created lazily by getSingleHandler and
	 * cleared in onPause.
	 */
	static ChatHandler mHandler = null;

	/**
	 * <b>ChatHandler</b>
	 *
	 * <ul>
	 * <li>Handler personalizado para atualização da Interface do Usuário;</li>
	 * <li>Mantém a Activity por meio de WeakReference.</li>
	 * </ul>
	 *
	 */
	public static class ChatHandler extends Handler {

		/**
		 * The weak reference lets a destroyed activity be collected; messages that arrive
		 * afterwards are dropped.
		 */
		private WeakReference<ActChat> mActChat;

		public ChatHandler(ActChat activity) {
			mActChat = new WeakReference<ActChat>(activity);
		}

		/**
		 * If mHandler is not null, it is returned as it is, even if it was built for another
		 * activity instance.
		 */
		public static ChatHandler getSingleHandler(ActChat actchat) {
			if (mHandler == null) {
				mHandler = new ChatHandler(actchat);
			}
			return mHandler;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				ActChat lActChat = mActChat.get();
				if (lActChat != null) {
					lActChat.updateUI(msg);
				}
			} catch (Exception e) {
				Util.treatException(e, "ActChat: <<innerClass>>ChatHandler", "handleMessage", "");
			}
		}
	}
}
