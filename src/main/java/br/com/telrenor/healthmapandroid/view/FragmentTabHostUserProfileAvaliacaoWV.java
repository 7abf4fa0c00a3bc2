/*
 * Shows a client summary page in a WebView for the user whose uid comes in the fragment arguments.
 * It follows the same path as the questionnaire page: onCreateView reads the argument and starts
 * the base async task, and onPreExecute shows a spinner. doInBackground only logs, and
 * onPostExecute builds and loads the URL. onPageFinished then hides the spinner and shows the
 * page.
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

public class FragmentTabHostUserProfileAvaliacaoWV extends FragmentGeral {
  public static final String TAG = "FragmentTabHostUserProfileAvaliacaoWV";
  
  Context context;
  View view;
  String uid;
  String tpUser;

  // Esses atributos atualizam o perfil
  ImageView imgUSER_PROFILE = null;
  TextView tvNM_PSSOA_TITLE = null;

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

    if (wv == null) wv = (WebView)view.findViewById(R.id.vwTabAvaliacao);
    if (pbWv == null) pbWv = (ProgressBar)view.findViewById(R.id.pbTabAvaliacao);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, 
                            ViewGroup container, 
                            Bundle savedInstanceState) {

    // Inflated first only to get a context; view is then replaced by the base onCreateView result,
    // and context keeps this value if that result is null.
    view = inflater.inflate(R.layout.fragment_tab_host_user_profile_avaliacao_vw, container, false);
    context = view.getContext();

    uid = "";
    tpUser = "";

    Bundle b = getArguments();
    if (b != null) {
      // Only uid is read. Without a Bundle it stays empty; with a Bundle that lacks the key it
      // becomes null and appears as "null" in the URL.
      uid = b.getString("uid");
    }

    setFragment(this);
    setInflater(inflater);
    setContainer(container);
    setUseAsyncTask(true);
    setShowSplashScreen(true);

    setMyContentView(R.layout.fragment_tab_host_user_profile_avaliacao_vw);
    view = super.onCreateView(inflater, container, savedInstanceState);
    if (view != null) context = view.getContext();

    super.executeAsyncTask();

    return view;
  }

  @Override
  public void onPreExecute() {
    // Requires prepareViews to have bound wv and pbWv, because neither is null-checked here.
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
      // uid goes into the query as it is; for a uid of abc the path is
      // "/sumariocliente?tpUser=C&callerName=android&userUniqueId=abc", and buildUrl then makes it
      // absolute.
      String paramString = "/sumariocliente?tpUser=C"
        + "&callerName=android"
        + "&userUniqueId=" + uid;

      HttpUtil httpUtil = new HttpUtil();
      String strURL = httpUtil.buildUrl(context, paramString);

      // The cache is cleared, JavaScript enabled and the client installed before loadUrl, so the
      // callbacks cover this load.
      wv.clearCache(true);
      wv.getSettings().setJavaScriptEnabled(true);
      wv.setWebViewClient(new WebViewClient(){

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
          Util.sslErrorHandling(context, handler);
        }

        // Reverses onPreExecute once the page has loaded.
        public void onPageFinished(WebView view, String url) {
          pbWv.setVisibility(View.GONE);
          wv.setVisibility(View.VISIBLE);
        }
      });
      wv.loadUrl(strURL);
    }
  }
}
