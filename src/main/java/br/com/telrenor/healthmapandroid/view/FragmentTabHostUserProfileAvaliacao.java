/*
 * A tab fragment that loads the active user in the background and then swaps itself for
 * FragmentTabHostUserProfileAvaliacaoWV. onCreateView configures the FragmentGeral base, keeps the
 * view's context and starts the async task. doInBackground fetches the user with the "AC" key.
 * onPostExecute passes the user's WUUID and user type to startWebView, which replaces the tab
 * content.
 */
package br.com.telrenor.healthmapandroid.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.FragmentGeral;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

public class FragmentTabHostUserProfileAvaliacao extends FragmentGeral {

	// ######################################################################## //
	// ######################################################################## //
	// Widgets
	// ######################################################################## //
	// ######################################################################## //
	//
	ImageView imgUSER_PROFILE = null;
	TextView tvNM_PSSOA_TITLE = null;
	TextView tvPERFIL_LABEL = null;

	Context context;
	View view;
	LayoutInflater inflater;
	User user;

	boolean isLandscape;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//
	// Bind UI variables to views(layout custom components)
	//
	@Override
	public void prepareViews() {

		// Views are looked up in the host activity's hierarchy, not only in this fragment's view.
		if (imgUSER_PROFILE == null)
			imgUSER_PROFILE = (ImageView) getActivity().findViewById(R.id.imgUSER_PROFILE);

		if (tvNM_PSSOA_TITLE == null)
			tvNM_PSSOA_TITLE = (TextView) getActivity().findViewById(R.id.tvNM_PSSOA_TITLE);

		if (tvPERFIL_LABEL == null)
			tvPERFIL_LABEL = (TextView) getActivity().findViewById(R.id.tvPERFIL_LABEL);

		if (this.inflater == null)
			this.inflater = LayoutInflater.from(this.view.getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//
		// Determine if scree is in portait or landscape orientation.
		//
		this.isLandscape = isOrientatioLandscape();

		//
		// Set the fragment.
		// Set the inflater and the container.
		// Set if this activity/fragment will use async task.
		// Set if load the splash screen.
		// Set the view for this activity/fragment.
		//
		setFragment(this);
		setInflater(inflater);
		setContainer(container);
		setUseAsyncTask(true);
		setShowSplashScreen(true);
		setMyContentView(R.layout.fragment_tab_host_profile_avaliacao);

		// If the base class returns null, this.view stays null and context is never set.
		this.view = super.onCreateView(inflater, container, savedInstanceState);

		//
		// IMPORTANT!
		// It is necessary to set the context here.
		//
		if (this.view != null)
			this.context = this.view.getContext();

		// Started only after context is set, since doInBackground passes it to User.getUser.
		super.executeAsyncTask();

		return view;
	}

	public void showOpenWebViewButton(String cdPlaac, String cdAcspa, String cdQtnro, String cdAvals, String cdPssoaWeb) {

	}

	// Implement methods for asyncTask.
	//
	@Override
	public void onPreExecute() {

	}

	@Override
	public void doInBackground() {
		this.user = User.getUser(context, "AC");

	}

	@Override
	public void onProgressUpdate(Object... values) {
	}

	public void showAcaoView(String cdPlaac) {
	}

	@Override
	public void onPostExecute() {
		try {
			// No switch happens when no user was found; any exception is passed to
			// Util.treatException.
			if (this.user != null)
				this.startWebView(this.user.getCD_WUUID(), this.user.getTP_USER());
		} catch (Exception e) {
			Util.treatException(e, context);
		}
	}

	public void startWebView(String uid, String tpUser) {
		// The WV fragment receives uid and tpUser as its arguments.
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("tpUser", tpUser);

		Fragment fragmentWebView = new FragmentTabHostUserProfileAvaliacaoWV();
		fragmentWebView.setArguments(b);

		//
		// Replace current fragment for evaluation one.
		//
		FragmentManager manager = getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		// Replaces whatever fills the tab host's content area, so this fragment is swapped out as
		// the new one slides in from the right.
		ft.replace(android.R.id.tabcontent, fragmentWebView);
		ft.commit();

	}

}
