/*
 * Fills each row of the crop-app list from a CropOption. A row view is reused when the list offers
 * one and inflated from list_item_crop_option otherwise. Each row then gets the option's icon and
 * title.
 */
package br.com.telrenor.healthmapandroid.automacao.cropImage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;

/**
 * Rows of the crop apps offered in a dialog: each shows the app's icon and title.
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {

	private final LayoutInflater inflater;

	public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
		super(context, R.layout.list_item_crop_option, options);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated against the parent for its layout params but not attached, because
		// the list adds the row itself.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_crop_option, parent, false);
		CropOption option = getItem(position);
		((ImageView) row.findViewById(R.id.ivCropOptionIcon)).setImageDrawable(option.icon);
		((TextView) row.findViewById(R.id.tvCropOptionTitle)).setText(option.title);
		return row;
	}
}
