/*
 * Shows chat messages in a list, one row per message. The adapter keeps its own `conversation`
 * list, and `getCount` and `getItem` read from it. `add` and `clear` keep that list in step with
 * the `ArrayAdapter` store. `getView` reuses rows through a `ViewHolder`. Each row shows either an
 * attachment thumbnail, loaded through an in-memory LRU cache that falls back to internal storage,
 * or the message text, plus the date and an author name coloured by origin. Call `setNomeUsuario`,
 * `setNomeGestor` and `setOpenFile` before rows render, or the rows show empty names and the
 * thumbnails get no click listener.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.view.ActChat;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatArrayAdapter extends ArrayAdapter<Chat> {

	private TextView message;
	private TextView userName;
	private TextView dtMessage;
	private ImageView ivFile;
	/**
	 * Source of truth for `getCount` and `getItem`; every entry added through `add` is stored here
	 * and in the superclass store.
	 */
	private ArrayList<Chat> conversation = new ArrayList<Chat>();
	private LinearLayout llViewPort;
	/**
	 * Created lazily on the first successful `addImageToMemory`, so it stays null until an image
	 * is stored.
	 */
	private LruCache<String, Drawable> imgCache;
	/**
	 * `LruCache` counts one unit per entry unless `sizeOf` is overridden, so with no override this
	 * caps the cache at 6,291,456 entries.
	 */
	private int cacheSize = 6 * 1024 * 1024;
	private LayoutInflater liImageView;
	/**
	 * Text for rows whose origin is not "C" or "A"; while null, `setText` leaves the name view
	 * empty.
	 */
	private String nomeGestor = null;
	private String nomeUsuario = null;
	/**
	 * Attached to every thumbnail, and it receives the `ImageView` whose tag `getView` sets.
	 */
	private ActChat.onClickOpenFile openFile;


	public void setOpenFile(ActChat.onClickOpenFile openFile) {
		this.openFile = openFile;
	}


	public String getNomeGestor() {
		return nomeGestor;
	}
	
	public void setNomeGestor(String nomeGestor) {
		this.nomeGestor = nomeGestor;
	}
	
	public String getNomeUsuario() {
		return nomeUsuario;
	}
	
	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}
	
	private HashMap<String,Drawable> hmImages = null;
	
	@Override
	public void add(Chat object) {
		// Appended here first, because `getCount` and `getItem` read this list rather than the
		// superclass store.
		conversation.add(object);
		super.add(object);
	}

	public ChatArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return this.conversation == null ? 0 : this.conversation.size();
	}

	@Override
	public Chat getItem(int index) {
		return this.conversation.get(index);
	}

	/**
	 * Stores nothing when the image is null or the key is null or empty, so a failed load is never
	 * cached.
	 */
	public void addImageToMemory(Drawable img, String cdImg) {
		if (img != null && cdImg != null && cdImg.isEmpty() == false) {
			if (imgCache == null) { imgCache = new LruCache<String, Drawable>(cacheSize); }
			imgCache.put(cdImg, img);
		}
	}
	
	/**
	 * Looks up by `cdImg` but loads from `url`, so key and file can differ; in `getView` the key
	 * is the full attachment URL and the file is the thumbnail path. A null load is not cached, so
	 * every call retries the disk read.
	 */
	public Drawable getImageFromMemory(Context context, String url, String cdImg) {
		Drawable _retorno = null;
		if (imgCache != null)
			_retorno = imgCache.get(cdImg);
		if (_retorno == null) {
			_retorno = Util.getDrawableFromInternalStorage(getContext(), url);
			addImageToMemory(_retorno, cdImg);
		}
		return _retorno;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder;
		// Inflates and looks up the child views only for a fresh row; a recycled row brings its
		// holder back through its tag.
		if (row == null) {
			
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_chat, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.setMessage((TextView)row.findViewById(R.id.tvChatDsMessage));
			viewHolder.setUserName((TextView)row.findViewById(R.id.tvChatUserName));
			viewHolder.setDtMessage((TextView)row.findViewById(R.id.tvChatDtMessage));
			viewHolder.setIvImageChat((ImageView)row.findViewById(R.id.ivImageChat));
			row.setTag(viewHolder);
			
		} else {

			viewHolder = (ViewHolder) row.getTag();
		}

		Chat chat = getItem(position);
		
		if (chat.getANXAC() != null) {
			viewHolder.getIvImageChat().setImageDrawable(getImageFromMemory(getContext(), chat.getANXAC().getDs_anxac_url_thumb(), chat.getANXAC().getDs_anxac_url()));
			// The tag joins the attachment name and URL with "###", for example
			// "exam.pdf###/files/exam.pdf", for the click listener to read.
			viewHolder.getIvImageChat().setTag(chat.getANXAC().getDs_anxac() + "###" + chat.getANXAC().getDs_anxac_url());
			viewHolder.getIvImageChat().setOnClickListener(openFile);
			// Both visibilities are set in each branch because recycled rows keep the state of the
			// message they last showed.
			viewHolder.getMessage().setVisibility(View.GONE);
			viewHolder.getIvImageChat().setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.getIvImageChat().setVisibility(View.GONE);
			viewHolder.getMessage().setVisibility(View.VISIBLE);
			viewHolder.getMessage().setText(chat.getDS_CHAT_MSG());
		}

		viewHolder.getDtMessage().setText(chat.getDT_CHAT_MSG());
		
		// Origin "C" or "A" gets the user name and colour; any other value gets the manager name
		// and colour.
		if (Util.verifyNull(chat.getID_ORIGM()).equals("C") || Util.verifyNull(chat.getID_ORIGM()).equals("A")) {
			viewHolder.getUserName().setText(nomeUsuario);
			viewHolder.getUserName().setTextColor(row.getResources().getColor(R.color.chat_font_user_name));
		}
		else {
			viewHolder.getUserName().setText(nomeGestor);
			viewHolder.getUserName().setTextColor(row.getResources().getColor(R.color.chat_font_gestr_name));
		}
		return row;
	}

	/**
	 * Recycles the bitmap of an `ImageView`, or of any `ImageView` nested only through
	 * `LinearLayout`s. Other `ViewGroup` types are not descended into. A recycled bitmap can no
	 * longer be drawn.
	 */
	public static void recycleImagesFromView(View view) {
		if (view instanceof ImageView) {
			ImageView mImageView = (ImageView) view;
			Drawable drawable = mImageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				bitmapDrawable.getBitmap().recycle();
			}
		}
		if (view instanceof LinearLayout) {
			LinearLayout viewGroup = (LinearLayout) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				recycleImagesFromView(viewGroup.getChildAt(i));
			}
		}
	}

	/**
	 * `BitmapFactory` returns null when the bytes are not a decodable image; a null array throws
	 * before decoding.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	@Override
	public void clear() {
		if(conversation != null){
			// Removes from the last index down to 0, so each index is still valid when it is
			// removed.
			for (int i = getCount()-1; i >= 0 ; i--) {
				conversation.remove(i);
			}
		}
		// The cache is emptied with the list, so images from the previous conversation are not
		// kept.
		if (imgCache != null)
			imgCache.evictAll();
		notifyDataSetChanged();
		super.clear();
	}
	
	/**
	 * Holds a row's four views and is stored as the row tag, so `findViewById` runs once per
	 * inflated row.
	 */
	static class ViewHolder {
		TextView message;
		TextView userName;
		TextView dtMessage;
		ImageView ivImageChat;
		
		public TextView getMessage() { return message; }
		public void setMessage(TextView message) { this.message = message;}
		public TextView getUserName() { return userName; }
		public void setUserName(TextView userName) { this.userName = userName; }
		public TextView getDtMessage() { return dtMessage; }
		public void setDtMessage(TextView dtMessage) { this.dtMessage = dtMessage; }
		public ImageView getIvImageChat() { return ivImageChat; }
		public void setIvImageChat(ImageView ivImageChat) { this.ivImageChat = ivImageChat; }
		
	}
}
