/*
 * Caches company-specific drawables in static fields and loads each one on its first request. A
 * load looks up a file path stored in the database under a layout key and reads that file from
 * internal storage. The logo and login-background accessors fall back to a bundled drawable, found
 * by reflection on R.drawable, when no stored image is available. The logo fallback builds its
 * resource name from the lowercased company set by loadResources, so that call has to come first.
 * clear() empties the cache so that the next requests reload from the database.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import br.com.telrenor.healthmapandroid.dao.DAOEmpresaLayout;
import br.com.telrenor.healthmapandroid.neg.EmpresaLayout;
import br.com.telrenor.healthmapandroid_Dor.R;

@SuppressLint("DefaultLocale")
public final class ConfigEmpresaResources {

	public static Drawable EMPSA_APP_LNP_DRAWABLE;
	public static Drawable EMPSA_APP_LGD_DRAWABLE;
	public static Drawable EMPSA_APP_LNG_DRAWABLE;
	public static Drawable EMPSA_APP_LOGIN_BKG_DRAWABLE;
	public static String empresa;
	
	
	/**
	 * Loads only when nothing is cached and a context is given. A null context returns whatever is
	 * cached, possibly null. A failed load leaves the field null, so every later call tries again.
	 */
	public static Drawable EMPSA_APP_LNG_DRAWABLE_instance(Context context){
		if (EMPSA_APP_LNG_DRAWABLE == null && context != null)
			EMPSA_APP_LNG_DRAWABLE = new ConfigEmpresaResources().getDrawable(context, 
					new DAOEmpresaLayout(context).getEmpresaLayout("EMPSA_APP_LNG"));
		
		return EMPSA_APP_LNG_DRAWABLE;
	}
	
	public static Drawable EMPSA_APP_LNP_DRAWABLE_instance(Context context){
		if (EMPSA_APP_LNP_DRAWABLE == null && context != null)
			EMPSA_APP_LNP_DRAWABLE = new ConfigEmpresaResources().getDrawable(context, 
					new DAOEmpresaLayout(context).getEmpresaLayout("EMPSA_APP_LNP"));
		
		return EMPSA_APP_LNP_DRAWABLE;
	}
	
	public static Drawable EMPSA_APP_LGD_DRAWABLE_instance(Context context){
		if (EMPSA_APP_LGD_DRAWABLE == null && context != null)
			EMPSA_APP_LGD_DRAWABLE = new ConfigEmpresaResources().getDrawable(context, 
					new DAOEmpresaLayout(context).getEmpresaLayout("EMPSA_APP_LGD"));
		
		// Fallback: reads the drawable id from the R.drawable field named company prefix plus
		// "_logo_login"; for example, with empresa "healthmap" the field is healthmap_logo_login.
		// A missing field is logged and the result stays null.
		if (EMPSA_APP_LGD_DRAWABLE == null){
			try{
				EMPSA_APP_LGD_DRAWABLE = context.getResources().getDrawable(R.drawable.class.getDeclaredField(empresa + "_logo_login").getInt(Integer.class));
			}catch(Exception e){
				Log.e("ConfigEmpresaResources", e.getMessage());
			}
		}
		
		return EMPSA_APP_LGD_DRAWABLE;
	}
	
	public static Drawable EMPSA_APP_LOGIN_BKG_DRAWABLE_instance(Context context){
		if (EMPSA_APP_LOGIN_BKG_DRAWABLE == null && context != null)
			EMPSA_APP_LOGIN_BKG_DRAWABLE = new ConfigEmpresaResources().getDrawable(context, 
					new DAOEmpresaLayout(context).getEmpresaLayout("EMPSA_APP_LRP"));
		
		// Fallback uses the fixed resource bg_home_login when the database has no image for the
		// key.
		if (EMPSA_APP_LOGIN_BKG_DRAWABLE == null){
			try{
				EMPSA_APP_LOGIN_BKG_DRAWABLE = context.getResources().getDrawable(R.drawable.class.getDeclaredField("bg_home_login").getInt(Integer.class));
			}catch(Exception e){
				Log.e("ConfigEmpresaResources", e.getMessage());
			}
		}
		
		return EMPSA_APP_LOGIN_BKG_DRAWABLE;
	}
	
	
	
	/**
	 * A missing layout row gives null, which lets the callers above reach their fallback.
	 */
	public Drawable getDrawable(Context context, EmpresaLayout empresaLayout){
		if (empresaLayout != null)
			return getDrawable(context, empresaLayout.getFilepath());
		else
			return null;
	}
	
	public Drawable getDrawable(Context context, String filepath){
		return Util.getDrawableFromInternalStorage(context, filepath);
	}
	
	public static void clear(){
		EMPSA_APP_LNP_DRAWABLE = null;
	    EMPSA_APP_LGD_DRAWABLE = null;
	    EMPSA_APP_LNG_DRAWABLE = null;
	    EMPSA_APP_LOGIN_BKG_DRAWABLE = null;
	}
	
	
	public static void loadResources(String empresa){
		// An empty name becomes "healthmap", and the result is lowercased, so "Dor" is stored as
		// "dor". A null argument throws NullPointerException.
		ConfigEmpresaResources.empresa = (empresa.isEmpty() ? "healthmap" : empresa).toLowerCase();
	}
}
