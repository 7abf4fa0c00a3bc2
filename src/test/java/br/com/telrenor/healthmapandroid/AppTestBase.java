package br.com.telrenor.healthmapandroid;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts a fresh stand-in server from its seed and a fresh app database, and points the
 * app's token lookup at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("healthmap.token.url", server.tokenUrl());
        ConfigEmpresaResources.loadResources("DorConsultoria");
        ConfigEmpresaResources.clear();
        RuntimeEnvironment.getApplication().deleteDatabase(CDatabase.DATABASE_NAME);
        br.com.telrenor.healthmapandroid.view.ActPlanoAcao.isRunning = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's work runs on real threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Loads a WebView page from the stand-in, submits its form with these values and answers the URL it ends at. */
    protected static String submitPage(String url, String... nameValues) throws Exception {
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        String page = new String(get.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        java.util.regex.Matcher action = java.util.regex.Pattern.compile("<form method='post' action='([^']*)'>").matcher(page);
        if (!action.find()) fail("no form in " + url + ": " + page);
        StringBuilder body = new StringBuilder();
        java.util.regex.Matcher hidden = java.util.regex.Pattern.compile("type='hidden' name='([^']*)' value='([^']*)'").matcher(page);
        while (hidden.find()) body.append(hidden.group(1)).append('=').append(java.net.URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
        for (int i = 0; i < nameValues.length; i += 2)
            body.append(nameValues[i]).append('=').append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8")).append('&');
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(new java.net.URL(url), action.group(1)).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        post.getInputStream().readAllBytes();
        return post.getURL().toString();
    }

    /** Hands the URL that a page ended at to the screen's WebViewClient, as the WebView would. */
    protected static void pageFinished(android.webkit.WebView wv, String url) {
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
    }

    /** ActLogin after its company step, with the login fields showing. */
    protected static ActLogin loginScreen() throws Exception {
        final ActLogin login = start(ActLogin.class);
        waitFor("the login fields", () -> login.findViewById(br.com.telrenor.healthmapandroid_Dor.R.id.etUSUARIO).isShown());
        settle();
        return login;
    }

    /** Types login and password on ActLogin and waits until it opens the next screen. */
    protected static android.content.Intent logIn(final ActLogin login, String user, String password) throws Exception {
        ((android.widget.EditText) login.findViewById(br.com.telrenor.healthmapandroid_Dor.R.id.etUSUARIO)).setText(user);
        ((android.widget.EditText) login.findViewById(br.com.telrenor.healthmapandroid_Dor.R.id.etSENHA)).setText(password);
        login.findViewById(br.com.telrenor.healthmapandroid_Dor.R.id.btnSALVAR).performClick();
        final android.content.Intent[] next = new android.content.Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs the seed's client maria in from ActLogin, as the app does on its first start. */
    protected static void loggedIn() throws Exception {
        final ActLogin login = loginScreen();
        logIn(login, "maria", "senha123");
        waitFor("the manager", () -> br.com.telrenor.healthmapandroid.neg.User.getUser(login, "U") != null);
    }

    /** The action list of ActPlanoAcao once its sync has run, for the given period. */
    protected static br.com.telrenor.healthmapandroid.view.ActPlanoAcao planScreen(String periodo) throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("shPrefHealthMap", 0).edit()
                .putString("periodo_spid", periodo).commit();
        final br.com.telrenor.healthmapandroid.view.ActPlanoAcao plan = start(br.com.telrenor.healthmapandroid.view.ActPlanoAcao.class);
        waitFor("the plan's list", () -> !listed(plan).isEmpty()
                || shown(plan, br.com.telrenor.healthmapandroid_Dor.R.id.tvPlanoAcaoListViewError));
        belowActionBar(plan);
        return plan;
    }

    /** The names of the actions that the list shows. */
    protected static java.util.List<String> listed(br.com.telrenor.healthmapandroid.view.ActPlanoAcao plan) {
        android.widget.ListView lv = plan.findViewById(br.com.telrenor.healthmapandroid_Dor.R.id.lvAcspa);
        java.util.List<String> names = new java.util.ArrayList<>();
        if (lv.getAdapter() != null)
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                names.add(((br.com.telrenor.healthmapandroid.neg.PlanoAcao) lv.getAdapter().getItem(i)).getNm_acao());
        return names;
    }

    /** Waits until the AsyncTasks queued so far (they run one after another) have finished. */
    @SuppressWarnings("deprecation")
    protected static void settle() throws Exception {
        final boolean[] done = new boolean[1];
        new android.os.AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }

            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        waitFor("the queued work", () -> done[0]);
    }

    /** Fails unless the first view that the screen shows starts below the action bar that ActGeral overlays on it. */
    protected static void belowActionBar(final Activity a) throws Exception {
        final View bar = a.getWindow().getDecorView().findViewById(a.getResources().getIdentifier("action_bar_container", "id", "android"));
        waitFor("the laid-out screen", () -> bar.getHeight() > 0);
        View first = null;
        for (View next = a.findViewById(android.R.id.content); next != null; ) {
            first = next;
            next = null;
            for (int i = 0; first instanceof ViewGroup && next == null && i < ((ViewGroup) first).getChildCount(); i++)
                if (((ViewGroup) first).getChildAt(i).getVisibility() == View.VISIBLE) next = ((ViewGroup) first).getChildAt(i);
        }
        int[] barAt = new int[2], firstAt = new int[2];
        bar.getLocationInWindow(barAt);
        first.getLocationInWindow(firstAt);
        if (firstAt[1] < barAt[1] + bar.getHeight()) fail(first + " is under the action bar of " + a);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        return c.get();
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible texts of a screen, in order. */
    protected static String screenText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(screenText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
