package br.com.telrenor.healthmapandroid.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.Const;
import br.com.telrenor.healthmapandroid_Dor.R;

/**
 * The profile screen of the menu's "Meu Perfil": a header with the client's photo and name above
 * the tabs with the client's data, the photo, the assessment and the risk history.
 */
public class FragmentTabHostUserProfile extends ActGeral {

	private FragmentTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivity(this);
		setMyContentView(R.layout.fragment_tab_host_user_profile);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void prepareViews() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabHost.addTab(tabHost.newTabSpec(Const.TAB_FIRST).setIndicator("Dados"),
				FragmentTabHostUserProfilerUserData.class, null);
		tabHost.addTab(tabHost.newTabSpec(Const.TAB_SECOND).setIndicator("Foto"),
				FragmentTabHostUserProfilerFoto.class, null);
		tabHost.addTab(tabHost.newTabSpec(Const.TAB_THIRD).setIndicator("Avaliação"),
				FragmentTabHostUserProfileAvaliacao.class, null);
		tabHost.addTab(tabHost.newTabSpec("tabfourth").setIndicator("Riscos"),
				FragmentTabHostUserProfileHistoricoRisco.class, null);
		super.prepareViews();
	}
}
