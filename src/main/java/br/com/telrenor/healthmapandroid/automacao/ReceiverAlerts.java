package br.com.telrenor.healthmapandroid.automacao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Routes alarm intents. Those with extra "midnight" true go to SchedulesService, and all others go
 * to AlertService. The intent is forwarded with its extras.
 */
public class ReceiverAlerts extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
        if (!isMidnightSchedule(intent)) {
                // Explicitly specify that AlertService will handle the intent
                ComponentName comp = new ComponentName(context.getPackageName(), AlertService.class.getName());
                
                startWakefulService(context, intent.setComponent(comp));
                // Set the result code to indicate success
                setResultCode(Activity.RESULT_OK);
        }else {
                ComponentName comp = new ComponentName(context.getPackageName(), SchedulesService.class.getName());

                startWakefulService(context, intent.setComponent(comp));
                // Set the result code to indicate success
                setResultCode(Activity.RESULT_OK);
        }

	}
	
    /**
     * Returns true if alarm triggers at midnight. Fail-safe is set to false.
     */
    private boolean isMidnightSchedule(Intent intent) {
            boolean midnight;
            
        // An intent without extras makes getExtras() null. The exception is caught and the intent
        // is treated as not midnight.
        try {
           // check if the midnight key has a value
        	midnight = intent.getExtras().getBoolean("midnight", false);
        } catch (Exception e) {
        	midnight = false;
        }

        return midnight;
        
    }

}
