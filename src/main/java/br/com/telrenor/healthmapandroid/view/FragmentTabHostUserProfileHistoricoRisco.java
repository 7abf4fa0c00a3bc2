/*
 * Shows the splash-screen layout and does no loading of its own. onCreateView inflates that
 * layout, configures FragmentGeral with the async task turned off and returns its own inflated
 * view. The value returned by super.onCreateView is ignored, and both task callbacks are empty.
 */
package br.com.telrenor.healthmapandroid.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.FragmentGeral;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

public class FragmentTabHostUserProfileHistoricoRisco extends FragmentGeral {
  Context context;
  View view;

  // Esses atributos atualizam o perfil
  ImageView imgUSER_PROFILE = null;
  TextView tvNM_PSSOA_TITLE = null;
  TextView tvAsyncTask;
  ProgressBar pbProgressBar;

  User user;
  
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * tvAsyncTask and pbProgressBar are looked up in the splash-screen layout; if that layout lacks
   * those ids, findViewById leaves them null.
   */
  public void prepareViews() {
    if (imgUSER_PROFILE == null) imgUSER_PROFILE = (ImageView) getActivity().findViewById(R.id.imgUSER_PROFILE);
    if (tvNM_PSSOA_TITLE == null) tvNM_PSSOA_TITLE = (TextView) getActivity().findViewById(R.id.tvNM_PSSOA_TITLE);

    if (tvAsyncTask == null) tvAsyncTask = (TextView) view.findViewById(R.id.tvASYNCTASK);
    if (pbProgressBar == null) pbProgressBar = (ProgressBar) view.findViewById(R.id.pbPROFILE_LOADING);
     
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, 
                            ViewGroup container, 
                            Bundle savedInstanceState) {
   
    // This view, not the one the base onCreateView returns, is what the fragment shows.
    view = inflater.inflate(R.layout.act_splash_screen, container, false);
    context = view.getContext();

    setFragment(this);
    setInflater(inflater);
    setContainer(container);
    // The async task is disabled, and executeAsyncTask is never called here, so the empty
    // callbacks below do no work.
    setUseAsyncTask(false);
    setShowSplashScreen(true);

    super.onCreateView(inflater, container, savedInstanceState);

    return view;
  }

  @Override
  public void doInBackground() {}
  
  @Override
  public void onPostExecute() {}
}
