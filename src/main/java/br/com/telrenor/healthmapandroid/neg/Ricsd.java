/*
 * Holds the code, name and image reference of one record and hands its storage work to DAORicsd.
 * Each method builds a new DAORicsd from the Context, makes one call and returns its result; the
 * two static methods read without needing an instance. getDrawable uses the stored image reference
 * to load an image from internal storage.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.graphics.drawable.Drawable;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAORicsd;

import java.util.ArrayList;

public class Ricsd {

	String cdRicsd;
	String nmRicsd;
	String imgRicsd;
	
	public String getCdRicsd() {
		return cdRicsd;
	}
	public void setCdRicsd(String cdRicsd) {
		this.cdRicsd = cdRicsd;
	}
	public String getImgRicsd() {
		return imgRicsd;
	}
	public void setImgRicsd(String imgRicsd) {
		this.imgRicsd = imgRicsd;
	}
	public String getNmRicsd() {
		return nmRicsd;
	}
	public void setNmRicsd(String nmRicsd) {
		this.nmRicsd = nmRicsd;
	}
	
	public long add(Context ctx){
		
		DAORicsd objDAO = new DAORicsd(ctx);
		return objDAO.add(this);
		
	}
	
	
	public long update(Context ctx){
		
		DAORicsd objDAO = new DAORicsd(ctx);
		return objDAO.update(this);
		
	}

	
	public boolean delete(Context ctx, String cdDornoWEB){
		
		DAORicsd objDAO = new DAORicsd(ctx);
		return objDAO.delete(cdDornoWEB);
		
	}
	
	/**
	 * Unlike delete, this passes the Context on to the DAO as well, since the DAO's version also
	 * takes it.
	 */
	public boolean deleteAllWithDrawable(Context ctx, String cdRicsd){
		
		DAORicsd objDAO = new DAORicsd(ctx);
		return objDAO.deleteAllWithDrawable(ctx,cdRicsd);
		
	}	
	
	public static ArrayList<Ricsd> getAllRicsd(Context ctx){
		
		DAORicsd objDAO = new DAORicsd(ctx);
		return objDAO.getAllRicsd();
		
	}	
	
	
	/**
	 * Takes no key, so which record comes back is up to DAORicsd.getRicsd.
	 */
	public static Ricsd getRicsd(Context ctx){

		DAORicsd objDAO = new DAORicsd(ctx);
		return objDAO.getRicsd();
				
	}
	
	/**
	 * imgRicsd is used as the file reference for Util.getDrawableFromInternalStorage, so it must
	 * be set first.
	 */
	public Drawable getDrawable(Context ctx){
		return Util.getDrawableFromInternalStorage(ctx, this.getImgRicsd());
	}
	
}
