package br.com.telrenor.healthmapandroid.automacao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner that shows values and answers the key of the selected one. The items stay the display
 * values, so getItemAtPosition gives what the user sees.
 */
public class KeyValueSpinner<T> extends Spinner {

	public KeyValueSpinner(Context context) {
		super(context);
	}

	public KeyValueSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The key of the selected item, or "" when there is no KeyValueSpinner.Adapter or no selection. */
	@SuppressWarnings("unchecked")
	public T getKey() {
		int position = getSelectedItemPosition();
		if (!(getAdapter() instanceof Adapter) || position < 0 || position >= getAdapter().getCount()) {
			return (T) "";
		}
		return (T) Util.verifyNull(((Adapter<?>) getAdapter()).getKey(position));
	}

	/**
	 * ArrayAdapter of the values, keeping the key of each position.
	 */
	public static class Adapter<T> extends ArrayAdapter<T> {

		private final List<T> keys;

		public Adapter(Context context, int textViewResId, List<T> keys, List<T> values) {
			super(context, textViewResId, values);
			this.keys = new ArrayList<T>(keys);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		public static Adapter<CharSequence> createFromArrays(Context context, CharSequence[] keys,
				CharSequence[] values, int textViewResId) {
			return new Adapter<CharSequence>(context, textViewResId, Arrays.asList(keys),
					new ArrayList<CharSequence>(Arrays.asList(values)));
		}

		public T getKey(int position) {
			return keys.get(position);
		}
	}
}
