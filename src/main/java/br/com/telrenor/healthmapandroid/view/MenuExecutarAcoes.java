/*
 * Offers two choices for one action of the plan, found by the cdPlaac, cdAcspa, cdAcao and cdQuest
 * extras. Executar opens ActDialogQtnro when PlanoAcao.getQtnroOff reports the questionnaire
 * offline, and ActDialogRealizarAcao otherwise, each after a splash screen. Reprogramar opens
 * ActPlanoAcaoNovaAcao with reprogramar set. Both pass on all the extras received and close this
 * menu.
 */
package br.com.telrenor.healthmapandroid.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.SplashScreenHelper;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid_Dor.R;

/**
 * The choices for an action of the plan not done yet: perform it (the offline questionnaire or
 * the action screen, as the list's row does for a done one) or reschedule it.
 */
public class MenuExecutarAcoes extends Activity {
	private static final String TAG = "MenuExecutarAcoes";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_menu_executar_acoes);

		// An empty bundle keeps the lookups below from failing when the menu starts without
		// extras; every code is then null.
		final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		final String cdAcspa = extras.getString("cdAcspa");
		final PlanoAcao pa = PlanoAcao.getPlanoAcao(this, extras.getString("cdPlaac"), cdAcspa,
				extras.getString("cdAcao"), extras.getString("cdQuest"));
		((TextView) findViewById(R.id.tvMenuExecutarAcoesNome)).setText(pa == null ? "" : Util.verifyNull(pa.getNm_acao()));

		findViewById(R.id.btnMenuExecutar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i;
				// When no action was found, the questionnaire check is skipped and the action
				// screen opens.
				if (pa != null && PlanoAcao.getQtnroOff(MenuExecutarAcoes.this, cdAcspa, pa.getCd_qtnro())) {
					SplashScreenHelper.showSplashScreen(TAG, MenuExecutarAcoes.this, 0, true);
					i = new Intent(MenuExecutarAcoes.this, ActDialogQtnro.class);
				} else {
					SplashScreenHelper.showSplashScreen(TAG, MenuExecutarAcoes.this);
					i = new Intent(MenuExecutarAcoes.this, ActDialogRealizarAcao.class);
				}
				i.putExtras(extras);
				startActivity(i);
				// Finishing removes the menu, so Back from the next screen does not return to it.
				finish();
			}
		});
		findViewById(R.id.btnMenuReprogramar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MenuExecutarAcoes.this, ActPlanoAcaoNovaAcao.class);
				i.putExtras(extras);
				i.putExtra("reprogramar", true);
				startActivity(i);
				finish();
			}
		});
	}
}
