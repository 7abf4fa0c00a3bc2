/*
 * Holds one TextView and two Views together, with a plain getter and setter for each so they can
 * travel as a single object.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.view.View;
import android.widget.TextView;

public class QuestViews {
	TextView tv1;
	View v1;
	View v2;

	public View getV1() {
		return v1;
	}

	public void setV1(View v1) {
		this.v1 = v1;
	}

	public View getV2() {
		return v2;
	}

	public void setV2(View v2) {
		this.v2 = v2;
	}

	public TextView getTv1() {
		return tv1;
	}

	public void setTv1(TextView tv1) {
		this.tv1 = tv1;
	}
	
	
	
}
