package br.com.telrenor.healthmapandroid.automacao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Alarms do not survive a reboot: on BOOT_COMPLETED this re-arms the midnight trigger and lets
 * SchedulesService re-create the plan's alarms.
 */
public class StartMyServiceAtBootReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Util.setTriggerMidnightSchedule(context);
			ComponentName comp = new ComponentName(context.getPackageName(), SchedulesService.class.getName());
			startWakefulService(context, new Intent().setComponent(comp));
			setResultCode(Activity.RESULT_OK);
		}
	}
}
