/*
 * Holds one level record as strings: code, image path, name and a percentage kept as text.
 * `addUnique` and `getNvlpr` each delegate to a new `DAONvlpr`. `getDrawable` loads the image
 * stored at the `imgNvlpr` path from internal storage.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.graphics.drawable.Drawable;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAONvlpr;

public class Nvlpr {
	
	/**
	 * Package-private, so other classes in this package can read and write the fields without the
	 * accessors.
	 */
	String cdNvlpr;
	String imgNvlpr;
	String nmNvlpr;
	String noNvlprPorcentagem;
	
	public String getNoNvlprPorcentagem() {
		return noNvlprPorcentagem;
	}
	public void setNoNvlprPorcentagem(String noNvlprPorcentagem) {
		this.noNvlprPorcentagem = noNvlprPorcentagem;
	}
	public String getCdNvlpr() {
		return cdNvlpr;
	}
	public void setCdNvlpr(String cdNvlpr) {
		this.cdNvlpr = cdNvlpr;
	}
	public String getImgNvlpr() {
		return imgNvlpr;
	}
	public void setImgNvlpr(String imgNvlpr) {
		this.imgNvlpr = imgNvlpr;
	}
	public String getNmNvlpr() {
		return nmNvlpr;
	}
	public void setNmNvlpr(String nmNvlpr) {
		this.nmNvlpr = nmNvlpr;
	}
	
	public long addUnique (Context context) {
		DAONvlpr daoNvlpr = new DAONvlpr(context);
		return daoNvlpr.addUnique(this);
	}
	
	/**
	 * Takes no key, so it returns whichever record the DAO yields.
	 */
	public static Nvlpr getNvlpr(Context context) {
		Nvlpr n = null;
		DAONvlpr daoNvlpr = new DAONvlpr(context);
		n = daoNvlpr.getNvlpr();
		
		return n;
	}
	
	/**
	 * Reads from storage on every call; no image is cached on the instance.
	 */
	public Drawable getDrawable(Context context) {
		return Util.getDrawableFromInternalStorage(context, this.getImgNvlpr());   
	}
}
