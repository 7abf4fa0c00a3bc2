/*
 * Shows each stored alert as a row "Alerta <code>". Unless the intent's startAsyncTask extra is
 * false, it also runs AsyncTaskRequestAlertNotifications with the client's CD_WUUID. prepareViews
 * finds the views and draws the stored alerts at once. The task's onPostExecute calls showAlerts
 * again so that newly stored alerts appear.
 */
package br.com.telrenor.healthmapandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Alert;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskRequestAlertNotifications;
import br.com.telrenor.healthmapandroid_Dor.R;

import java.util.ArrayList;

/**
 * Lists the stored alerts. Unless started with startAsyncTask=false (from the alert's own
 * notification), it first asks the server for new ones and lists again when they are stored.
 */
public class ActAlertas extends ActGeral {

	ListView lvAlertas;
	TextView tvAlertasVazio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivity(this);
		setMyContentView(R.layout.act_alertas);
		super.onCreate(savedInstanceState);

		User user = User.getUser(this, User.CLIENTE_GENERICO);
		Bundle extras = getIntent().getExtras();
		// No extras and no such key both mean true, so only an explicit false skips the request.
		// Without a client there is no request to make.
		boolean startAsyncTask = extras == null || extras.getBoolean("startAsyncTask", true);
		if (startAsyncTask && user != null) {
			new AsyncTaskRequestAlertNotifications(this) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					showAlerts();
				}
			}.execute(user.getCD_WUUID());
		}
	}

	@Override
	public void prepareViews() {
		lvAlertas = (ListView) findViewById(R.id.lvAlertas);
		tvAlertasVazio = (TextView) findViewById(R.id.tvAlertasVazio);
		showAlerts();
		super.prepareViews();
	}

	void showAlerts() {
		// There is nothing to draw into until prepareViews has found the list.
		if (lvAlertas == null) return;
		ArrayList<String> rows = new ArrayList<String>();
		ArrayList<Alert> alerts = Alert.getAllAlert(this);
		if (alerts != null) {
			for (Alert a : alerts) {
				// A code of 12 gives the row "Alerta 12".
				rows.add("Alerta " + Util.verifyNull(a.getCdAlert()));
			}
		}
		lvAlertas.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// The empty message shows only when there is no alert, including when getAllAlert returns
		// null.
		tvAlertasVazio.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
