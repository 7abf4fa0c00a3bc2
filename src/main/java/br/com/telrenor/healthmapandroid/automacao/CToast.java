package br.com.telrenor.healthmapandroid.automacao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a Toast from any thread: the toast is posted to the main looper.
 */
public class CToast {

	public static void show(final Context context, final CharSequence msg, final int duration) {
		if (context == null) return;
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(appContext, msg == null ? "" : msg, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
			}
		});
	}
}
