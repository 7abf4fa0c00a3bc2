/*
 * Spinner adapter over a Hashtable that displays the values and exposes the keys by position. The
 * keys are copied once into an array in the Hashtable's enumeration order, which is not insertion
 * order.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Enumeration;
import java.util.Hashtable;

public class KeyValueAdapter extends ArrayAdapter<String> {

	private final Hashtable<String, String> _data;
	private final String[] _keys;
	
	public KeyValueAdapter(Context context, Hashtable<String, String> objects) {
		super(context, android.R.layout.simple_spinner_item);
		
		_data = objects;
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// load keys in array
		int i = 0;
		// The key array is filled at construction; a position maps to _keys[position].
		_keys = new String[_data.size()];
		Enumeration<String> e = _data.keys();		
		while(e.hasMoreElements()) {
			_keys[i++] = e.nextElement().toString();			
		}
		
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public String getItem(int position) {
		// The position selects a key and then its value. Positions outside the key array throw
		// ArrayIndexOutOfBoundsException.
		return _data.get(_keys[position]);
	}
	
	public String getItemKey(int position) {
		return _keys[position];
	}


	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across changes to the data.
		return position;
	}

}
