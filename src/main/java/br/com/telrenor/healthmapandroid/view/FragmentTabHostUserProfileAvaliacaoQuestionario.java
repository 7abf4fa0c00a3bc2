/*
 * Shows a read-only questionnaire page in a WebView. The codes come from the fragment arguments
 * written by startWebView. onCreateView reads them and starts the base async task. onPreExecute
 * hides the WebView and shows a spinner, doInBackground only logs, and onPostExecute builds the
 * URL and loads it. When the page finishes, onPageFinished swaps the visibility back.
 */
package br.com.telrenor.healthmapandroid.view;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telrenor.healthmapandroid.automacao.FragmentGeral;
import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid_Dor.R;

public class FragmentTabHostUserProfileAvaliacaoQuestionario extends FragmentGeral {

  public static final String TAG = "FragmentTabHostUserProfileAvaliacaoQuestionario";
  
  Context context;
  View view;
  // Os atributos cdPlaac e cdAcspa sao recebidos do Bundle de argumentos do fragment;
  // devem conter os codigos identificando o plano de acao e o item (acao) atual.
  String cdPlaac;
  String cdAcspa;
  String cdQtnro;
  String cdAvals;
  String cdPssoaWeb;

  // Esses atributos atualizam o perfil
  ImageView imgUSER_PROFILE = null;
  TextView tvNM_PSSOA_TITLE = null;
  TextView tvAsyncTask;
  ProgressBar pbProgressBar;

  // WebView
  WebView wv;
  ProgressBar pbWv;

  User user;
  
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void prepareViews() {
    if (imgUSER_PROFILE == null) imgUSER_PROFILE = (ImageView) getActivity().findViewById(R.id.imgUSER_PROFILE);
    if (tvNM_PSSOA_TITLE == null) tvNM_PSSOA_TITLE = (TextView) getActivity().findViewById(R.id.tvNM_PSSOA_TITLE);
    if (tvAsyncTask == null) tvAsyncTask = (TextView) view.findViewById(R.id.tvASYNCTASK);
    if (pbProgressBar == null) pbProgressBar = (ProgressBar) view.findViewById(R.id.pbPROFILE_LOADING);

    if (wv == null) wv = (WebView)view.findViewById(R.id.wvAvaliacao);
    if (pbWv == null) pbWv = (ProgressBar)view.findViewById(R.id.pbWvAvaliacao);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, 
                            ViewGroup container, 
                            Bundle savedInstanceState) {

    // The layout is inflated here only to get a context early; view is then replaced by what
    // super.onCreateView returns. If that result is null, context keeps the value taken here.
    view = inflater.inflate(R.layout.fragment_tab_host_user_profile_avaliacao_questionario, container, false);
    context = view.getContext();

    // These defaults apply only when there is no Bundle. If a Bundle lacks a key, getString
    // returns null, and string concatenation would then put the text "null" into the URL.
    cdPlaac = "";
    cdAcspa = "";
    cdQtnro = "";
    cdAvals = "";
    cdPssoaWeb = "";

    Bundle b = getArguments();
    if (b != null) {
      cdPlaac = b.getString("cdPlaac");
      cdAcspa = b.getString("cdAcspa");
      cdQtnro = b.getString("cdQtnro");
      cdAvals = b.getString("cdAvals");
      cdPssoaWeb = b.getString("cdPssoaWeb");
    }

    setFragment(this);
    setInflater(inflater);
    setContainer(container);
    setUseAsyncTask(true);
    setShowSplashScreen(true);

    setMyContentView(R.layout.fragment_tab_host_user_profile_avaliacao_questionario);
    view = super.onCreateView(inflater, container, savedInstanceState);
    if (view != null) context = view.getContext();

    super.executeAsyncTask();

    return view;
  }

  @Override
  public void onPreExecute() {
    // wv and pbWv are used without null checks, so prepareViews must have bound them before this
    // runs.
    wv.setVisibility(View.GONE);
    pbWv.setVisibility(View.VISIBLE);
  }

  @Override
  public void doInBackground() {
    Log.d(TAG, "<<doInbackground...>>");
  }

  @Override
  public void onPostExecute() {
    if (wv != null) {
      // The cache is cleared so the page is fetched again, and JavaScript is enabled before the
      // client is set and the URL is loaded.
      wv.clearCache(true);
      wv.getSettings().setJavaScriptEnabled(true);
      wv.setWebViewClient(new WebViewClient(){

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
          // SSL errors are passed with their handler to Util.sslErrorHandling, which decides what
          // to do.
          Util.sslErrorHandling(context, handler);
        }

        // Undoes onPreExecute: the spinner is hidden and the page is shown.
        public void onPageFinished(WebView view, String url) {
          pbWv.setVisibility(View.GONE);
          wv.setVisibility(View.VISIBLE);
        }
      });

      // CD_QTNRO, CD_AVALS, CD_PSSOA
      String paramString = "/cclientequest?"
        + "callerName=android"
        + "&tpUser=C"
        + "&pVisao=M"
        + "&TP_ACAO=readOnly"
        + "&CD_ACSPA=" + cdAcspa + "&CD_PSSOA=" + cdPssoaWeb + "&CD_QTNRO=" + cdQtnro + "&CD_AVALS=" + cdAvals;

      // cdPlaac is not sent, and the other codes are appended as they are. For example, with acspa
      // 7, pessoa 3, qtnro 2 and avals 5 the path ends
      // "&CD_ACSPA=7&CD_PSSOA=3&CD_QTNRO=2&CD_AVALS=5"; buildUrl then turns that path into the
      // full URL using the context.
      HttpUtil httpUtil = new HttpUtil();
      String strURL = httpUtil.buildUrl(context, paramString);      
      wv.loadUrl(strURL);
    }
  }
}
