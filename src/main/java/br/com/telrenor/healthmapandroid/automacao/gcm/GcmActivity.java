package br.com.telrenor.healthmapandroid.automacao.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain helper, not an Activity subclass. The caller passes its Activity in so the Play Services
 * dialog can be shown. regid and context belong to the instance that ran doRegister.
 */
public class GcmActivity{
	
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog. A result from that dialog comes back
     * to the Activity under this code.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * GCM sender ID (the project number from the API Console).
    **/
    String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
    **/
    static final String TAG = "GCM Demo";

    TextView mDisplay;
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    Context context;

    String regid;

    /**
     * Registers only when no usable ID is stored. An ID saved under the current app version is
     * reused with no network call.
     */
    public void doRegister(Activity act, Context context) {
        // Must be set before checkPlayServices, which reads this field rather than a parameter.
        this.context = context;
        
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices(act)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);

            // getRegistrationId returns "" when there is no "AC" user or the app version changed.
            // Both cases start a new registration. With no "AC" user this happens on every call,
            // since nothing gets stored.
            if (regid == null || regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
    **/
    private boolean checkPlayServices(Activity act) {
    	try{
	        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	        if (resultCode != ConnectionResult.SUCCESS) {
	            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            	// Without an Activity the dialog cannot be shown, but the check still fails.
	            	if(act!=null){
		            	try{
		            		GooglePlayServicesUtil.getErrorDialog(resultCode, act, PLAY_SERVICES_RESOLUTION_REQUEST).show();	        
		            	} catch(Exception e){
		        	        Log.i(TAG, "checkPlayServices: " + e.getMessage());
		            	}
	            	}
	            } else {
	                Log.i(TAG, "This device is not supported.");
	                return false;
	            }
	            // A recoverable error still counts as unavailable for this call. Registration
	            // waits until doRegister runs again.
	            return false;
	        }
	        return true;
    	} catch (Exception ex){
        	// Any exception from the availability check counts as Play Services being unavailable.
        	Log.e("GcmActivity: checkPlayServices: ", ex.getMessage());
        	return false;
        }
    }

    /**
     * Stores the app versionCode in the application's
     * {@code SharedPreferences} and the registration ID on the current user.
     *
     * @param regId registration ID
    **/
    private void storeRegistrationId(Context context, String regId) {
        // Only the version goes to preferences; the ID itself lives on the user record. If no "AC"
        // user exists, the ID is dropped.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
        
        User u = User.getUser(context, "AC");
        if(u!=null){
        	u.setDS_USER_REGID(regId);
        	u.update(context);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
    **/
    private String getRegistrationId(Context context) {
    	final String eventType = "AC";
    	
    	User u = User.getUser(context, eventType);
    	if(u==null){
    		return "";
    	} else {
	    	
	        final SharedPreferences prefs = getGCMPreferences(context);
	        
	        // Check if app was updated; if so, it must clear the registration ID
	        //  since the existing regID is not guaranteed to work with the new
	        //  app version.
	        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	        int currentVersion = getAppVersion(context);
	        if (registeredVersion != currentVersion) {
	            Log.i(TAG, "App version changed.");
	            
	            // Clears the stored ID so that a failed re-registration cannot leave a stale ID
	            // behind.
	            u.setDS_USER_REGID("");
	            u.update(context);
	            
	            return "";
	        }
	        
	        return u.getDS_USER_REGID();
	        
    	}
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Sends the registration ID to the server, stores the app versionCode in
     * the application's shared preferences and the registration ID on the user.
    **/
    private void registerInBackground() {
        // Network work runs off the main thread, so doRegister returns before registration
        // finishes.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks until GCM answers and throws IOException on failure, in
                    // which case nothing is sent or stored. The upload task stores the ID only
                    // after the post to the server completes.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered";

                    // Send the registration ID to the server; the regID is persisted there.
                    sendRegistrationIdToBackend();
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(TAG, Util.verifyNull(msg));
            }
        }.execute(null, null, null);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
    **/
    private static int getAppVersion(Context context) {
        // Looks up this app's own package. A NameNotFoundException is rethrown unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * @return Application's {@code SharedPreferences}.
    **/
    private SharedPreferences getGCMPreferences(Context context) {
        // The file name keys the saved version. Changing it makes every install look like a first
        // run and re-register.
        return context.getSharedPreferences("shPrefGcmHealthMap", Context.MODE_PRIVATE);
    }
    
    private void sendRegistrationIdToBackend(){
    	
   	 // Started from inside the registration task's doInBackground. It reads the regid field after
   	 // register has set it.
   	 new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
            	Log.i("Initializing sendRegistrationIdToBackend", "SynchronousHttpConnection starting...");

    			String buildUrlPost = null;
    			String result = null;
    			
    			SynchronousHttpConnection httpUtil = new SynchronousHttpConnection();
    			String payLoad = null;
    			try {
    				Gson gson = new Gson();
    				JsonObject jsObj = new JsonObject();
    				jsObj.addProperty("aKEY", "YOUR_API_KEY");
    				jsObj.addProperty("regid", regid);
    				// Throws if no "AC" user exists. The catch then returns the error text and
    				// nothing is posted.
    				jsObj.addProperty("userUniqueId", User.getUser(context, "AC").getCD_WUUID());
    				jsObj.addProperty("tpSystm", "and");
    				payLoad = gson.toJson(jsObj);
    			} catch (Exception ex) {
    				payLoad = null;
    				result = context.getString(R.string.error_msg);
    				return result;
    			}

    			try {					
    				buildUrlPost = new HttpUtil().buildUrl(
    						context, "/rest/syncronize/sendGoogleRegIdToServer/");
    				
    				// The server reply becomes result. On an exception, result stays null and the
    				// ID is not stored, so the next start registers again.
    				result = httpUtil.post(buildUrlPost, payLoad);

    				// Persist the regID - no need to register again.
    				storeRegistrationId(context, regid);

    			} catch (IllegalStateException ex) {
    				ex.printStackTrace();
    			} catch (IOException ex) {
    				ex.printStackTrace();
    			}catch (Exception ex) {
    				Util.treatException(ex, context);
    			}
   		
            	return result;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(TAG, Util.verifyNull(msg));
            }
        }.execute(null, null, null);
        
   	  }    
}
