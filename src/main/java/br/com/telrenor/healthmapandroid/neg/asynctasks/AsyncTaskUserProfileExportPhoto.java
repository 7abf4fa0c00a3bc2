package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.view.FragmentTabHostUserProfilerFoto;

/**
 * Sends the image currently shown in the export view to the server as the user's profile photo and
 * keeps a local copy when the server accepts it. doInBackground turns the drawable into a bitmap,
 * uploads it with the user unique id and stores the success flag in commit. onPostExecute hides
 * the progress circle and shows both buttons again in every case; success copies the new image
 * into the profile header, failure puts back the image that was shown before. The context comes
 * from the fragment at construction, so the fragment must be attached.
 */
public class AsyncTaskUserProfileExportPhoto extends AsyncTask<String, String, Void>{
	FragmentTabHostUserProfilerFoto fragment;
	Context context;
	TextView txtMsg;
	ProgressBar progressbar_circle;
	Button btnSalvar;
	boolean commit;
	Button btnNovaImagem;
	ImageView iv_drawable_to_export;
	/**
	 * Image shown before the new choice, used to restore the export view when the upload fails.
	 */
	Drawable drwOldImage;
	ImageView imgUserProfileHeader;
	
	public AsyncTaskUserProfileExportPhoto(FragmentTabHostUserProfilerFoto pFragment, ProgressBar pPbProgressBarCircle,
			TextView pTxtMsg, Button pBtnSalvar, ImageView pIv_drawable_to_export,Button pBtnNovaImagem,
			Drawable pDrwOldImage,ImageView pImgUserProfileHeader) {
		this.fragment  = pFragment;
		this.context   = this.fragment.getActivity();
		this.txtMsg    = pTxtMsg;
		this.progressbar_circle = pPbProgressBarCircle;
		this.btnSalvar = pBtnSalvar;
		this.iv_drawable_to_export = pIv_drawable_to_export;
		this.btnNovaImagem = pBtnNovaImagem;
		this.drwOldImage = pDrwOldImage;
		this.imgUserProfileHeader = pImgUserProfileHeader;
	}

	protected void onPreExecute() {
		Log.v("AsyncTaskUserProfileExportPhoto", "onPreExecute(): <<start_running>> ");
	}

	@Override
	protected Void doInBackground(String... params) {
		try { Thread.currentThread().setName("AsyncTaskUserProfileExportPhoto"); } catch (Exception e) { Util.treatException(e, context);}
		String lUserUniqueId = params[0];
		// The drawable is read and converted off the UI thread; a null bitmap skips the upload.
		Bitmap photo = Util.drawableToBitmap(iv_drawable_to_export.getDrawable());
		// Upload needs both a bitmap and a non-empty user id; otherwise commit stays false.
		if(photo!=null && Util.verifyNull(lUserUniqueId).length()>0) {
			String lReturn = User.sendUserProfilePhoto(context, lUserUniqueId, photo);
			commit    	   = Util.extractResultFromJson(null, lReturn);
			// The photo is saved locally only after the server reply reports success.
			if(commit) {
				// Salvar a imagem enviada
				Util.saveImage(context, photo, "", "jpg", 100, 0, 0);
			}
		} else
			commit = false;
		return null;
	}

	protected void onProgressUpdate(String... value) {
		super.onProgressUpdate(value);
	}

	protected void onPostExecute(Void result) {
			
		if(commit) {
			progressbar_circle.setVisibility(View.GONE);
			btnSalvar.setVisibility(View.VISIBLE);
			btnNovaImagem.setVisibility(View.VISIBLE);
			// The header shows the same drawable that was uploaded.
			imgUserProfileHeader.setImageDrawable(iv_drawable_to_export.getDrawable());
		} else {
			progressbar_circle.setVisibility(View.GONE);
			btnSalvar.setVisibility(View.VISIBLE);
			btnNovaImagem.setVisibility(View.VISIBLE);
			
			// Restores the earlier photo only when both the view and the saved drawable exist.
			if(iv_drawable_to_export!=null && drwOldImage!=null)
				iv_drawable_to_export.setImageDrawable(drwOldImage);
		} 
		
		Log.v("AsyncTaskUserProfileExportPhoto", "onPostExecute(): <<stop_running>> ");
		Log.v("<<context>>", context.getApplicationContext().toString());
		
		// References are dropped after the UI update so the finished task keeps no views or
		// context.
		context     = null;
		fragment    = null;
		txtMsg      = null;
		progressbar_circle = null;
		btnSalvar   = null;
		btnNovaImagem = null;
		drwOldImage   = null;
		iv_drawable_to_export = null;
	}
}
