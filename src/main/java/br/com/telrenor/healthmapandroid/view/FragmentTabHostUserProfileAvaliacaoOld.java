/*
 * Shows an evaluation table for the current user and, when that table holds exactly two rows, an
 * action-plan table for the plan in its second row, with a button that opens a questionnaire page.
 * onCreateView configures FragmentGeral for an async task and starts it. doInBackground loads the
 * user and asks Plaac to build the plan table. Rows delivered through onProgressUpdate are
 * appended to tlAvaliacao, and onPostExecute decides whether to open the action view.
 * showOpenWebViewButton arms the button, and startWebView swaps the tab content for
 * FragmentTabHostUserProfileAvaliacaoQuestionario, passing five codes as arguments.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.FragmentGeral;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Acspa;
import br.com.telrenor.healthmapandroid.neg.Plaac;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

public class FragmentTabHostUserProfileAvaliacaoOld extends FragmentGeral {
  /**
   * Taken from the view returned by the base onCreateView; it stays null if that view is null, yet
   * doInBackground and the exception handler still use it.
   */
  Context context;
  LayoutInflater inflater;
  View view;

  // Esses atribitos sao da UI Thread
  TableLayout tlAvaliacao;

  boolean isLandscape;

  Plaac plaac = null;

  // layout auxiliar para etapa plano de acao
  RelativeLayout rlAcoes;
  TableLayout tlAcoes;
  ProgressBar pbProgressBar;
  TableRow trPbAcao;
  ScrollView scrollPane;

  ImageView ivAcspaReturn;
  Button btnShowAcaoWebView;
  /**
   * Holds the button's label from before the error text first replaced it, so a later valid plan
   * and action can put the label back.
   */
  CharSequence btnShowAcaoWebViewText = null;

  User user;

  // atualiza perfil
  ImageView imgUSER_PROFILE = null;
  TextView tvNM_PSSOA_TITLE = null;
  TextView tvAsyncTask;
  TextView tvPERFIL_LABEL = null;

  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Header widgets are looked up in the activity and the rest in this fragment's view, so view
   * must already be set. The null-guarded fields are looked up once, while the tables, the action
   * layout, the button and the return icon are fetched again on every call.
   */
  public void prepareViews() {
    if (imgUSER_PROFILE == null) {
      imgUSER_PROFILE = (ImageView) getActivity().findViewById(R.id.imgUSER_PROFILE);
    }
    if (tvNM_PSSOA_TITLE == null) {
      tvNM_PSSOA_TITLE = (TextView) getActivity().findViewById(R.id.tvNM_PSSOA_TITLE);
    }
    if (tvPERFIL_LABEL == null) {
      tvPERFIL_LABEL = (TextView) getActivity().findViewById(R.id.tvPERFIL_LABEL);
    }

    if (scrollPane == null) {
      scrollPane = (ScrollView) view.findViewById(R.id.svAvaliacao);
    }

    tlAvaliacao = (TableLayout) view.findViewById(R.id.tlAvaliacao);

    if (inflater == null)
      inflater = LayoutInflater.from(view.getContext());

    rlAcoes = (RelativeLayout) view.findViewById(R.id.rlACOES);

    if (tvAsyncTask == null) {
      tvAsyncTask = (TextView) view.findViewById(R.id.tvASYNCTASK);
    }

    if (pbProgressBar == null) {
      pbProgressBar = (ProgressBar) view.findViewById(R.id.pbPROFILE_LOADING);
    }

    tlAcoes = (TableLayout) view.findViewById(R.id.tlAcoes);

    trPbAcao = (TableRow) view.findViewById(R.id.trPbAcao);

    btnShowAcaoWebView = (Button) view.findViewById(R.id.btnShowAcaoWebView);

    ivAcspaReturn = (ImageView) view.findViewById(R.id.ivAcspaReturn);
    // The listener is an inner class of Acspa, so it needs an outer Acspa instance; it gets the
    // actions table and the web-view button.
    ivAcspaReturn.setOnClickListener(new Acspa().new aspacReturnListener(tlAcoes, btnShowAcaoWebView));
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    isLandscape = isOrientatioLandscape();

    // These settings are made before super.onCreateView and executeAsyncTask, so that both base
    // calls see them.
    setFragment(this);
    setInflater(inflater);
    setContainer(container);
    setUseAsyncTask(true);
    setShowSplashScreen(true);


    setMyContentView(R.layout.fragment_tab_host_user_profile_avaliacao_old);
    view = super.onCreateView(inflater, container, savedInstanceState);

    if (view != null) context = view.getContext();

    // The task starts only after view and context are assigned, since doInBackground reads
    // context, inflater and tlAcoes.
    super.executeAsyncTask();

    return view;
  }

  public void onPreExecute() {

  }

  public void doInBackground() {
    // getCD_WUUID is called with no null check, so if getUser returns null the background step
    // throws.
    user = User.getUser(context, "AC");
    plaac = new Plaac();
    plaac.getTablePlanoAcao(null, context, user.getCD_WUUID(), inflater, tlAcoes);
  }

  public void onProgressUpdate(Object... values) {
    // Only values[0] is used, and it is cast to TableRow; any other type throws
    // ClassCastException, and a null row is skipped.
    if (tlAvaliacao != null && values != null) {
      TableRow tr = (TableRow) values[0];
      if (tr != null) {
        tlAvaliacao.addView(tr);
      }
    }
  }

  public void onPostExecute() {
    try {
      // Opens the action view only when the table has exactly two children, and reads the plan
      // code from the tag of child 1. With one child, or three or more, nothing opens. Any
      // exception goes to Util.treatException.
      if (tlAvaliacao != null && tlAvaliacao.getChildCount() == 2) {
        View trQuestionario = tlAvaliacao.getChildAt(1);
        String cdPlaac = Util.verifyNull(trQuestionario.getTag());
        showAcaoView(cdPlaac);
      }
    } catch (Exception e) {
      Util.treatException(e, context);
    }
  }

  public void showAcaoView(String cdPlaac) {
    if (rlAcoes != null) {
      // An empty plan code leaves rlAcoes unchanged. Otherwise the layout is shown, and Acspa
      // fills tlAcoes using the progress row, the return icon and the button.
      if (Util.verifyNull(cdPlaac).length() > 0) {
        rlAcoes.setVisibility(View.VISIBLE);
        Acspa acspa = new Acspa();
        acspa.getTableAcoes(null, tlAcoes, user.getCD_WUUID(), cdPlaac, inflater, trPbAcao, ivAcspaReturn, btnShowAcaoWebView);
      }
    }
  }

  public void showOpenWebViewButton(final String cdPlaac,
      final String cdAcspa,
      final String cdQtnro,
      final String cdAvals,
      final String cdPssoaWeb)
  {
    if (btnShowAcaoWebView != null) {
      // Both the plan code and the action code must be non-empty. In that case the saved label is
      // restored and a click opens the web view with the five final codes. Otherwise the label is
      // saved once (the guard stops the error text itself from being saved), the click is removed
      // and the message is shown. The button becomes visible in both cases.
      if (cdPlaac.length() > 0 &&  cdAcspa.length() > 0) {
        if (btnShowAcaoWebViewText != null) {
          btnShowAcaoWebView.setText(btnShowAcaoWebViewText);
        }
        btnShowAcaoWebView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startWebView(cdPlaac, cdAcspa, cdQtnro, cdAvals, cdPssoaWeb);
          }
        });
      }
      else {
        if (btnShowAcaoWebViewText == null) {
          btnShowAcaoWebViewText = btnShowAcaoWebView.getText();
        }
        btnShowAcaoWebView.setOnClickListener(null);
        btnShowAcaoWebView.setText("Plano ou Ação não identificado.");
      }
      btnShowAcaoWebView.setVisibility(View.VISIBLE);
    }
  }

  public void startWebView(String cdPlaac, String cdAcspa, String cdQtnro, String cdAvals, String cdPssoaWeb) {
    // These bundle keys must match the ones FragmentTabHostUserProfileAvaliacaoQuestionario reads
    // in onCreateView.
    Bundle b = new Bundle();
    b.putString("cdPlaac", cdPlaac);
    b.putString("cdAcspa", cdAcspa);
    b.putString("cdQtnro", cdQtnro);
    b.putString("cdAvals", cdAvals);
    b.putString("cdPssoaWeb", cdPssoaWeb);

    Fragment fragmentWebView = new FragmentTabHostUserProfileAvaliacaoQuestionario();
    fragmentWebView.setArguments(b);

    FragmentManager manager = getFragmentManager();
    FragmentTransaction ft = manager.beginTransaction();
    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
    // Replaces whatever is in the tab content container with a slide animation; the transaction is
    // not added to the back stack.
    ft.replace(android.R.id.tabcontent, fragmentWebView);
    ft.commit();
  }
}
