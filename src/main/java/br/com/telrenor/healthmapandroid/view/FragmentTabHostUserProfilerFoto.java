/*
 * Lets the client replace the profile photo. A dialog offers the camera or the gallery, the result
 * comes back through onActivityResult and is shown in the preview, and save sends it with
 * AsyncTaskUserProfileExportPhoto. The task also receives the profile screen's header image. The
 * preview starts with the photo stored for the client, and that first drawable is kept and handed
 * to the export task.
 */
package br.com.telrenor.healthmapandroid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.FragmentGeral;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskUserProfileExportPhoto;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.io.File;

/**
 * Profile tab of the photo: takes a new one from the camera or the gallery, previews it, and on
 * save sends it as the client's photo and shows it in the header.
 */
public class FragmentTabHostUserProfilerFoto extends FragmentGeral {

	/**
	 * Request codes that tell onActivityResult which of the two pickers answered.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;

	private ImageView ivPreview;
	private Button btnNovaImagem;
	private Button btnSalvar;
	private ProgressBar pbFoto;
	private TextView tvFotoMsg;
	private Drawable oldDrawable;
	/**
	 * Where the camera was asked to write its picture. The file is read and then deleted when the
	 * result arrives.
	 */
	private Uri cameraUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_profile_foto, container, false);
		ivPreview = (ImageView) view.findViewById(R.id.ivFotoPreview);
		btnNovaImagem = (Button) view.findViewById(R.id.btnFotoNovaImagem);
		btnSalvar = (Button) view.findViewById(R.id.btnFotoSalvar);
		pbFoto = (ProgressBar) view.findViewById(R.id.pbFoto);
		tvFotoMsg = (TextView) view.findViewById(R.id.tvFotoMsg);

		User user = User.getUser(getActivity(), User.CLIENTE_GENERICO);
		// With no client or no stored image, the preview keeps the layout's own drawable.
		Drawable current = user == null ? null : Util.getDrawableFromInternalStorage(getActivity(), user.getlURL_IMG());
		if (current != null) ivPreview.setImageDrawable(current);
		// Taken after the stored photo is set, so it holds whatever the preview showed before any
		// new pick.
		oldDrawable = ivPreview.getDrawable();

		btnNovaImagem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseImage();
			}
		});
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		return view;
	}

	private void chooseImage() {
		final CharSequence[] items = {"Tirar nova foto", "Selecionar da galeria"};
		new AlertDialog.Builder(getActivity()).setTitle("Foto do perfil").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// Each shot gets a fresh name in external storage: the current time in
					// milliseconds between "tmp_avatar_" and ".jpg".
					cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
							"tmp_avatar_" + System.currentTimeMillis() + ".jpg"));
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					startActivityForResult(intent, PICK_FROM_CAMERA);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "Completar ação usando"), PICK_FROM_FILE);
				}
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the preview and Save as they were.
		if (resultCode != Activity.RESULT_OK) return;
		Bitmap photo = null;
		if (requestCode == PICK_FROM_CAMERA && cameraUri != null) {
			photo = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(getActivity(), cameraUri.getPath()));
			// The temporary camera file is removed once its picture has been read.
			new File(cameraUri.getPath()).delete();
		} else if (requestCode == PICK_FROM_FILE && data != null) {
			// The picked URI is turned into a file path by Util.getRealPathFromURI before the
			// image is read.
			photo = Util.drawableToBitmap(Util.getDrawableFromInternalStorage(getActivity(),
					Util.getRealPathFromURI(getActivity(), data.getData())));
		}
		// Save becomes enabled only once a picture has been read.
		if (photo != null) {
			ivPreview.setImageDrawable(new BitmapDrawable(getResources(), photo));
			btnSalvar.setEnabled(true);
		}
	}

	private void save() {
		User user = User.getUser(getActivity(), User.CLIENTE_GENERICO);
		if (user == null) return;
		// While the photo is sent, the progress bar replaces both buttons. The task gets these
		// views to show its outcome.
		pbFoto.setVisibility(View.VISIBLE);
		btnSalvar.setVisibility(View.GONE);
		btnNovaImagem.setVisibility(View.GONE);
		// The header image in the hosting activity's layout is passed to the task along with the
		// preview.
		ImageView header = (ImageView) getActivity().findViewById(R.id.imgUSER_PROFILE);
		new AsyncTaskUserProfileExportPhoto(this, pbFoto, tvFotoMsg, btnSalvar, ivPreview, btnNovaImagem,
				oldDrawable, header).execute(user.getCD_WUUID());
	}
}
