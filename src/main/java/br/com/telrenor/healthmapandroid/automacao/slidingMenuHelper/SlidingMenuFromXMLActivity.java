/*
 * Activity whose creation is handled entirely by ActivityBase; its onCreate adds nothing beyond
 * the superclass call.
 */
package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper;

import android.os.Bundle;

import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass.ActivityBase;

public class SlidingMenuFromXMLActivity extends ActivityBase {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android throws if an overriding onCreate skips super.
		super.onCreate(savedInstanceState);
	}
}
