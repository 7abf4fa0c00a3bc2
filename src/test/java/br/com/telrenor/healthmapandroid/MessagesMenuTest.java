/*
 * Robolectric tests for what a logged-in client reaches from the plan: push notifications, alerts,
 * health tips, risks, HiHub sign-in, logoff, and two screens started directly. Most tests call
 * loggedIn() and planScreen(), open a row through menu(), which swipes the menu open and clicks
 * the row, and build the activity from the returned intent. push() sends a message through the
 * app's receiver and runs GcmIntentService in-line. notifications() and titled() read what the
 * notification manager holds, and page() fetches a URL so the server's HTML can be checked.
 */
package br.com.telrenor.healthmapandroid;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.com.telrenor.healthmapandroid.automacao.gcm.GcmIntentService;
import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass.SlidingMenuList;
import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass.SlidingMenuListFragment;
import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.SlidingMenuListItem;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaUrl;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Ricsd;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.view.ActAlertas;
import br.com.telrenor.healthmapandroid.view.ActAutenticacaoHiHub;
import br.com.telrenor.healthmapandroid.view.ActChat;
import br.com.telrenor.healthmapandroid.view.ActDicasSaude;
import br.com.telrenor.healthmapandroid.view.ActLogoff;
import br.com.telrenor.healthmapandroid.view.ActMeuPerfil;
import br.com.telrenor.healthmapandroid.view.ActMultiEmpresa;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcao;
import br.com.telrenor.healthmapandroid.view.ActRicsd;
import br.com.telrenor.healthmapandroid_Dor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17-J21, the HiHub sign-in and the screens nothing starts: from the logged-in client's sliding menu. */
public class MessagesMenuTest extends AppTestBase {

    /**
     * Unique id of the client maria. It is the push target and appears in the expected URLs.
     */
    static final String MARIA = "06E1AE35E7094AA7B455B3E5ED3B9A8E";

    /** Opens the sliding menu by a swipe across the plan, as a user does, and taps its row of this id (and, for risks, this name); answers the screen it starts. */
    static Intent menu(ActPlanoAcao plan, int id, String name) throws Exception {
        // The swipe starts at x 40 in the vertical middle of the decor view and moves right in
        // steps of 100 up to 400, at times t+10 through t+40 (x/10). It lifts at t+50, so the menu
        // sees a drag from the left edge.
        View decor = plan.getWindow().getDecorView();
        ListView lv = ((SlidingMenuListFragment) plan.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame)).getListView();
        float y = decor.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        for (int x = 100; x <= 400; x += 100) decor.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, y, 0));
        // A visible list means the menu has opened.
        waitFor("the menu", lv::isShown);
        while (shadowOf(plan).getNextStartedActivity() != null) ;
        // The empty while loop before this drains earlier intents, so the one answered is the one
        // the click starts. Rows match on id and, when a name is given, on name too, since risk
        // rows are picked by name under MENU_RISCO_GENERICO.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            SlidingMenuListItem item = (SlidingMenuListItem) lv.getAdapter().getItem(i);
            if (item.getId() == id && (name == null || name.equals(item.getName()))) {
                // The child index is the adapter position minus the first visible position.
                lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, lv.getItemIdAtPosition(i));
                return shadowOf(plan).getNextStartedActivity();
            }
        }
        // If no row matches, the test fails with the id and name it asked for.
        throw new AssertionError("no menu item " + id + " " + name);
    }

    static String page(String url) throws Exception {
        // Reads the whole response body as UTF-8.
        return new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Notification titled(String title) {
        // Answers the first notification whose title extra equals the given title, and fails if
        // there is none.
        for (Notification n : notifications()) if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        throw new AssertionError("no notification " + title);
    }

    /** Delivers a push as the GCM service would, and runs GcmIntentService on what the receiver hands on. */
    static void push(String uid, String type, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The message extra is the target uid, a fixed separator and the text. The receiver must
        // start GcmIntentService, whose intent is read from the application shadow and run by
        // PlanJobsTest.handle on the test thread.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", uid + "##s_05p&&" + text).putExtra("type", type), null);
        waitFor("the receiver", () -> true);
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), toService.getComponent().getClassName());
        PlanJobsTest.handle(new GcmIntentService(), toService);
    }

    @Test
    public void j17PushRegistersAndEachTypeNotifiesItsScreen() throws Exception {
        loggedIn();
        planScreen("completo");
        // A regid field on the first server client shows that push registration reached the
        // server.
        waitFor("the registration id on the server", () -> server.state().getAsJsonArray("clients").get(0).getAsJsonObject().has("regid"));

        // A push for another uid notifies nothing. Each push for maria adds a notification whose
        // content intent opens the screen for its type: alerta opens ActAlertas, msg opens ActChat
        // and plac opens ActPlanoAcao.
        push("1F2E3D4C5B6A79881726354453627180", "alerta", "para outro cliente");
        assertEquals(0, notifications().size());
        push(MARIA, "alerta", "Novo alerta de pressão");
        assertEquals(ActAlertas.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        push(MARIA, "msg", "Nova mensagem");
        Notification chat = titled("Mensagem no chat");
        assertEquals(ActChat.class.getName(), shadowOf(chat.contentIntent).getSavedIntent().getComponent().getClassName());
        // Before the plac push, the test posts a new action (cdPlaac 10, cdAcao 15) to the server.
        // It then checks that the local action list grew by exactly one.
        int rows = PlanoAcao.getAllPlanoAcao(RuntimeEnvironment.getApplication()).size();
        java.net.HttpURLConnection manager = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/rest/syncronize/sendNovaAcaoToServer/").openConnection();
        manager.setDoOutput(true);
        manager.getOutputStream().write(("{\"userUniqueId\":\"" + MARIA + "\",\"cdPlaac\":\"10\",\"cdAcao\":\"15\",\"dataInicio\":\"20/12/2030\"}").getBytes("UTF-8"));
        assertTrue(new String(manager.getInputStream().readAllBytes(), "UTF-8").contains("\"success\":true"));
        push(MARIA, "plac", "1 nova ação");
        assertEquals(rows + 1, PlanoAcao.getAllPlanoAcao(RuntimeEnvironment.getApplication()).size());
        Notification plac = titled("Nova Ação");
        assertEquals(ActPlanoAcao.class.getName(), shadowOf(plac.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void j18AlertsAreStoredOnceAndListed() throws Exception {
        loggedIn();
        ActPlanoAcao plan = planScreen("completo");
        Intent toAlertas = menu(plan, SlidingMenuList.MENU_ALERTAS, null);
        final ActAlertas alertas = Robolectric.buildActivity(ActAlertas.class, toAlertas).setup().get();
        belowActionBar(alertas);
        // The alert list fills from the server with one row, "Alerta 1", and one notification
        // exists at that point.
        waitFor("the alert", () -> ((ListView) alertas.findViewById(R.id.lvAlertas)).getCount() == 1);
        assertEquals("Alerta 1", ((ListView) alertas.findViewById(R.id.lvAlertas)).getAdapter().getItem(0));
        assertEquals(1, notifications().size());

        // Opening the screen again with the same intent still lists one alert and adds no
        // notification, so an alert already stored is neither duplicated nor notified again.
        final ActAlertas again = Robolectric.buildActivity(ActAlertas.class, toAlertas).setup().get();
        waitFor("the refresh", () -> true);
        Thread.sleep(500);
        waitFor("the list", () -> ((ListView) again.findViewById(R.id.lvAlertas)).getCount() == 1);
        assertEquals(1, notifications().size());
    }

    @Test
    public void j19HealthTipsDownloadAPdfAndOpenVideosOutside() throws Exception {
        loggedIn();
        ActPlanoAcao plan = planScreen("completo");
        final ActDicasSaude dicas = Robolectric.buildActivity(ActDicasSaude.class, menu(plan, SlidingMenuList.MENU_DICAS_SAUDE, null)).setup().get();
        belowActionBar(dicas);
        WebView wv = dicas.findViewById(R.id.wvDicasSaude);
        String url = shadowOf(wv).getLastLoadedUrl();
        // The tips URL ends with callerName=android and maria's id. The HTML behind it holds the
        // tip and her name.
        assertTrue(url, url.endsWith("/webviewdicassaude?callerName=android&userUniqueId=" + MARIA));
        String html = page(url);
        assertTrue(html.contains("Alongue-se") && html.contains("para Maria Souza"));

        // The download listener gets a PDF link, and the screen starts a viewer typed
        // application/pdf on a non-empty file. The array keeps the intent that the lambda drains.
        shadowOf(wv).getDownloadListener().onDownloadStart(server.baseUrl() + "/cdownload?table=DICA&id=1", "", "attachment; filename=dica1.pdf", "application/pdf", 0);
        final Intent[] opened = new Intent[1];
        waitFor("the PDF viewer", () -> (opened[0] = shadowOf(dicas).getNextStartedActivity()) != null);
        assertEquals("application/pdf", opened[0].getType());
        assertTrue(new java.io.File(opened[0].getData().getPath()).length() > 0);

        // A finished load of an external video link is handed on as an intent carrying that URL.
        pageFinished(wv, "https://www.youtube.com/watch?v=hidratacao");
        assertEquals("https://www.youtube.com/watch?v=hidratacao", shadowOf(dicas).getNextStartedActivity().getData().toString());
    }

    @Test
    public void j20RisksAndHiHubOpenTheClientsPages() throws Exception {
        loggedIn();
        final ActPlanoAcao plan = planScreen("completo");
        // Risks and level arrive in the background. A new plan screen is started after that, so
        // its menu includes the row for Risco cardiovascular.
        waitFor("the client's risks and level", () -> Ricsd.getAllRicsd(plan) != null && Ricsd.getAllRicsd(plan).size() == 2
                && br.com.telrenor.healthmapandroid.neg.Nvlpr.getNvlpr(plan) != null);
        assertEquals("Iniciante", br.com.telrenor.healthmapandroid.neg.Nvlpr.getNvlpr(plan).getNmNvlpr());
        ActPlanoAcao withRisks = start(ActPlanoAcao.class);
        ActRicsd ricsd = Robolectric.buildActivity(ActRicsd.class, menu(withRisks, SlidingMenuList.MENU_RISCO_GENERICO, "Risco cardiovascular")).setup().get();
        belowActionBar(ricsd);
        String url = shadowOf((WebView) ricsd.findViewById(R.id.wvRicsd)).getLastLoadedUrl();
        // The risk page URL carries cdRicsd=1, and the server's page for it holds the risk text.
        assertTrue(url, url.contains("/webviewricsd?") && url.contains("cdRicsd=1"));
        assertTrue(page(url).contains("Pressão arterial acima do recomendado."));

        ActAutenticacaoHiHub hihub = Robolectric.buildActivity(ActAutenticacaoHiHub.class, menu(plan, SlidingMenuList.MENU_AUTENTICACAO, null)).setup().get();
        belowActionBar(hihub);
        String hihubUrl = shadowOf((WebView) hihub.findViewById(R.id.wvAutenticacaoHiHub)).getLastLoadedUrl();
        // submitPage with no fields posts the HiHub page as it is. The page it ends on must say
        // Acesso autorizado.
        String end = submitPage(hihubUrl);
        assertTrue(page(end).contains("Acesso autorizado"));
    }

    @Test
    public void j21LogoffRemovesTheAccountOnYesAndGoesBackOnNo() throws Exception {
        loggedIn();
        ActPlanoAcao plan = planScreen("completo");
        Intent toLogoff = menu(plan, SlidingMenuList.MENU_LOGOFF, null);
        ActLogoff no = Robolectric.buildActivity(ActLogoff.class, toLogoff).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The No button keeps maria stored and returns to ActPlanoAcao.
        waitFor("the answer", () -> true);
        assertEquals(ActPlanoAcao.class.getName(), shadowOf(no).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MARIA, User.getUser(no, "AC").getCD_WUUID());

        ActLogoff yes = Robolectric.buildActivity(ActLogoff.class, toLogoff).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Built from the same intent, the Yes button deletes the "AC" user and starts ActLogin.
        // The next start of ActLogin shows the form and forwards nowhere.
        waitFor("the answer", () -> true);
        assertEquals(ActLogin.class.getName(), shadowOf(yes).getNextStartedActivity().getComponent().getClassName());
        assertNull(User.getUser(yes, "AC"));
        ActLogin login = start(ActLogin.class);
        assertTrue(shown(login, R.id.etUSUARIO));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unusedScreensOpen() throws Exception {
        loggedIn();
        // ActMeuPerfil shows maria's name in an enabled field. After ActMultiEmpresa starts, no
        // PRD/HOST URL entry is stored.
        ActMeuPerfil perfil = Robolectric.buildActivity(ActMeuPerfil.class).setup().get();
        belowActionBar(perfil);
        waitFor("the profile", () -> "Maria Souza".equals(text(perfil, R.id.etNM_PSSOA)));
        assertTrue(perfil.findViewById(R.id.etNM_PSSOA).isEnabled());
        ActMultiEmpresa multi = Robolectric.buildActivity(ActMultiEmpresa.class).setup().get();
        assertNull(new DAOEmpresaUrl(multi).getEmpresaUrl("PRD", "HOST"));
    }
}
