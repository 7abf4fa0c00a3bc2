package br.com.telrenor.healthmapandroid.automacao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import br.com.telrenor.healthmapandroid_Dor.R;

public class SplashScreenHelper {
		
		/**
		 * Starts at OFF_SCREEN (2). A splash is shown only when none is visible, and removal sets it
		 * back. The field is public and not synchronized.
		 */
		public static int DIALOG_STATUS  = 2;
		
		public static final int ON_SCREEN = 1;
		public static final int OFF_SCREEN = 2;
		public static final int DEFAULT_DISMISS_TIMEOUT_LONG = 4000;
		public static final int DEFAULT_DISMISS_TIMEOUT_SHORT = 2000;
	
		private static Dialog instance = null;
		 
		protected SplashScreenHelper() {
		    // exists to defeat instantiation
		}

		/**
		 * Every call dismisses any existing dialog and creates a fresh one for this context. The
		 * dialog it returns has never been shown.
		 */
		public static synchronized Dialog getInstance(Context context) {
		    if(instance == null) {
		    	instance = new Dialog(context,  R.style.SplashScreen);
		    } else {
		    	instance.dismiss();
		    	instance = null;
		    	instance = new Dialog(context,  R.style.SplashScreen);
		    }
		      return instance;
		}	
	
		
		public static void showSplashScreen(final String TAG, final Activity activity){
			showSplashScreen(TAG, activity, 0);
		}
		
		public static void showSplashScreen(final String TAG, final Activity activity, int removeAfterMilliseconds){
			showSplashScreen(TAG, activity, removeAfterMilliseconds, false);
		}
		
		public static void showSplashScreen(final String TAG, final Activity activity, int removeAfterMilliseconds, boolean qtnroOff){
			
			final String myTag = (TAG == null || TAG.isEmpty()) ? "SplashScreen Unknown Caller (onShow)" : TAG;
			
			// getInstance dismisses any previous dialog, so it is called only when no splash
			// is visible; a visible splash is kept as it is.
			if (SplashScreenHelper.DIALOG_STATUS == OFF_SCREEN || instance == null || !instance.isShowing()){
				
				Dialog mSplashDialog = getInstance(activity);
				
				if (qtnroOff)
					mSplashDialog.setContentView(R.layout.act_splash_screen_qtnro);
				else
					mSplashDialog.setContentView(R.layout.act_splash_screen);
				
				mSplashDialog.setCancelable(true);
				SplashScreenHelper.DIALOG_STATUS = ON_SCREEN;
				mSplashDialog.show();
				
			}
			
			
			
			// Zero or negative keeps the splash until removeSplashScreen is called.
			if (removeAfterMilliseconds > 0)
				removeSplashScreenAfterTime(myTag, activity, removeAfterMilliseconds);
		}
		
		
		public static void removeSplashScreen(String TAG, Activity activity){

			try {
				SplashScreenHelper.DIALOG_STATUS = OFF_SCREEN;
				TAG = (TAG == null || TAG.isEmpty()) ? "SplashScreen Unknown Caller (onRemove)" : TAG;
				Log.d(TAG, "removeSplashScreen()");				
				// The shown dialog is dismissed and released so it keeps no Activity alive.
				Dialog mSplashDialog = instance;
				
				if (mSplashDialog != null){
					mSplashDialog.dismiss();
				}
				instance = null;
				
			} catch (Exception e) {
				Util.treatException(e, TAG, "removeSplashScreen", "");
			}
			
		}
		
		public static void removeSplashScreenAfterTime(final String TAG, final Activity act, int miliseconds){
			
			// Must run on a thread with a Looper, usually the main thread.
			Handler handler = new Handler();
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					removeSplashScreen(TAG, act);
				}
			}, miliseconds);
			
		}

		
	

}
