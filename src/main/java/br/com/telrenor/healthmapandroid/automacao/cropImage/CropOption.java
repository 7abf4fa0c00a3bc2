/*
 * Plain holder pairing a title, an icon and an Intent in public mutable fields.
 */
package br.com.telrenor.healthmapandroid.automacao.cropImage;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
