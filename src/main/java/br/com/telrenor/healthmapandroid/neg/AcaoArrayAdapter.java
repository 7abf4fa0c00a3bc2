/*
 * Spinner adapter over PlanoAcao items whose rows, both in the closed spinner and in the
 * drop-down, show the action's nm_acao instead of the item's toString.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.Util;

/**
 * Spinner adapter of the actions a client can add to the plan; each row shows the action's name.
 */
public class AcaoArrayAdapter extends ArrayAdapter<PlanoAcao> {

	public AcaoArrayAdapter(Context context, int textViewResourceId) {
		// Starts with no items, so the caller fills it through the adapter's own add methods.
		super(context, textViewResourceId);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return withName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return withName(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * Both views pass through here, so the closed spinner and its list show the same name. A row
	 * that is not a TextView is returned untouched.
	 */
	private View withName(View row, int position) {
		if (row instanceof TextView) {
			((TextView) row).setText(Util.verifyNull(getItem(position).getNm_acao()));
		}
		return row;
	}
}
