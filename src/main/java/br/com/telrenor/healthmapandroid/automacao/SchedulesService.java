/*
 * IntentService that rebuilds schedules. It first sets the company through loadResources, then
 * checks for a logged-in user with User.getUser(context, "AC"). When a user exists, it calls
 * verifyAndCreateSchedule on every action plan returned by PlanoAcao.getAllPlanoAcao. Exceptions
 * go to Util.treatException. The wakeful intent is completed after the try block, so the wake lock
 * is released even when scheduling fails.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;

public class SchedulesService extends IntentService {

        /**
         * IntentService handles intents one at a time on a worker thread and names that thread
         * after this class.
         */
        public SchedulesService() {
                super(SchedulesService.class.getName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
                Context context = this.getBaseContext();
                // The database's name carries the company; a service may be the first to open it.
                ConfigEmpresaResources.loadResources(getString(R.string.empresa));
                
                try {
                	
	                // Check if user logged in.
	                User user = User.getUser(context, "AC");
	                
	                // Without a logged-in user nothing is scheduled, and the wake lock is still
	                // released below.
	                if (user != null){
		                // Create schedules for all action plans.
		                ArrayList<PlanoAcao> listPlaac = PlanoAcao.getAllPlanoAcao(context);
		                
		                // The shared Util.count is reset to zero before the loop over the plans.
		                Util.count = 0;
		                
		                for(PlanoAcao p : listPlaac){
		                	p.verifyAndCreateSchedule(context);
		                }
		                
	                }
                } catch(Exception e) {
                        // One failing plan ends the loop, and the remaining plans are skipped.
                        Util.treatException(e, context);
                }
                
                // Release the WakeLock
                StartMyServiceAtBootReceiver.completeWakefulIntent(intent);

        }
        
        
}
