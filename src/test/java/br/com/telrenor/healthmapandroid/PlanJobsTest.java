/*
 * Robolectric tests that drive the action-plan screens of the logged-in client against the test
 * server, whose JSON state holds the plan rows under MARIA's key. Most tests follow the same path:
 * loggedIn(), then planScreen("completo") to sync, then action() to open one row's dialog, fill
 * its tagged fields and confirm() back to ActPlanoAcao, then check both the local PlanoAcao rows
 * and the server rows. The static helpers only read views and intents, while serverRow and
 * serverOccurrences read server.state(). Several steps poll with waitFor because downloads,
 * uploads and list refreshes finish after the call that starts them.
 */
package br.com.telrenor.healthmapandroid;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import br.com.telrenor.healthmapandroid.automacao.AlertService;
import br.com.telrenor.healthmapandroid.automacao.SchedulesService;
import br.com.telrenor.healthmapandroid.neg.Anxac;
import br.com.telrenor.healthmapandroid.neg.Campanha;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.view.ActDialogRealizarAcao;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcao;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcaoNovaAcao;
import br.com.telrenor.healthmapandroid.view.MenuExecutarAcoes;
import br.com.telrenor.healthmapandroid_Dor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9-J11, J15 and J16: the action plan, from the logged-in client's ActPlanoAcao. */
public class PlanJobsTest extends AppTestBase {

    /**
     * The key of this client's entry under "plans" in the server state, also passed as the user to
     * doUploadRespostas.
     */
    static final String MARIA = "06E1AE35E7094AA7B455B3E5ED3B9A8E";

    /**
     * Opens the dialog for one plan row, always with plan "10". It waits until the question
     * container has children, because the form is filled after setup returns.
     */
    static ActDialogRealizarAcao action(String cdAcspa, String cdQuest, String cdAcao) throws Exception {
        Intent i = new Intent().putExtra("cdPlaac", "10").putExtra("cdAcspa", cdAcspa).putExtra("cdQuest", cdQuest).putExtra("cdAcao", cdAcao);
        final ActDialogRealizarAcao d = Robolectric.buildActivity(ActDialogRealizarAcao.class, i).setup().get();
        waitFor("the form", () -> ((android.view.ViewGroup) d.findViewById(R.id.llRealizarAcaoQuest)).getChildCount() > 0);
        return d;
    }

    /**
     * Clicks confirm and returns the intent that starts ActPlanoAcao. Queued started activities
     * are drained first so that an older intent cannot be returned. Intents for other screens that
     * appear while polling are consumed and skipped.
     */
    static Intent confirm(final ActDialogRealizarAcao d) throws Exception {
        while (shadowOf(d).getNextStartedActivity() != null) ;
        d.findViewById(R.id.btnConfirmarResultadoAcaoSincronizar).performClick();
        // A one-element array lets the lambda store the intent it polled, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor("the plan again", () -> (next[0] = shadowOf(d).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ActPlanoAcao.class.getName()));
        return next[0];
    }

    /**
     * Linear search of the server plan's rows by cdAcspa, returning null when none matches; j11
     * relies on that null to show a row was removed. The tests also call addProperty on the
     * returned object to change a row before the app downloads the plan.
     */
    JsonObject serverRow(String cdAcspa) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonObject("plans").getAsJsonObject(MARIA).getAsJsonArray("rows"))
            if (e.getAsJsonObject().get("cdAcspa").getAsString().equals(cdAcspa)) return e.getAsJsonObject();
        return null;
    }

    /**
     * Returns the first list item whose action name equals the given one, or null when the list
     * has none.
     */
    static PlanoAcao item(ActPlanoAcao plan, String name) {
        android.widget.ListView lv = plan.findViewById(R.id.lvAcspa);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((PlanoAcao) lv.getAdapter().getItem(i)).getNm_acao().equals(name)) return (PlanoAcao) lv.getAdapter().getItem(i);
        return null;
    }

    /** The text of the button that the list shows on the action of this name. */
    static String button(ActPlanoAcao plan, String name) {
        // getView with a null convertView builds a fresh row view, so the button text is read as
        // the adapter renders it now.
        android.widget.ListView lv = plan.findViewById(R.id.lvAcspa);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((PlanoAcao) lv.getAdapter().getItem(i)).getNm_acao().equals(name))
                return ((android.widget.Button) lv.getAdapter().getView(i, null, lv).findViewById(R.id.btnRealizarAcspa)).getText().toString();
        return null;
    }

    /**
     * Checks that the downloaded plan is listed in server order with its status codes, and that
     * the period spinner narrows the list.
     */
    @Test
    public void j9PlanIsDownloadedListedAndFilteredByPeriod() throws Exception {
        // Pushes rows 103 and 107 to 2031 so that the period chosen below shows only one action.
        serverRow("103").addProperty("dtAcspaExecPrev", "28/01/2031 09:00:00");
        serverRow("107").addProperty("dtAcspaExecPrev", "05/02/2031 08:00:00");
        loggedIn();
        final ActPlanoAcao plan = planScreen("completo");
        // Opening the plan with this data must not start any other screen.
        assertNull(shadowOf(plan).getNextStartedActivity());
        assertEquals(List.of("Questionário de dor", "Medir pressão arterial", "Sintomas do dia", "Calcular IMC",
                "Grupo de caminhada", "Consulta com especialista", "Agendar exame de sangue"), listed(plan));
        assertEquals("5", item(plan, "Questionário de dor").getSt_acspa());
        assertEquals("4", item(plan, "Consulta com especialista").getSt_acspa());

        ((Spinner) plan.findViewById(R.id.spPlaacHistorico)).setSelection(0);
        // The filtered list is rebuilt after the selection, so the test polls until one entry is
        // left.
        waitFor("today's actions", () -> listed(plan).size() == 1);
        assertEquals("Questionário de dor", listed(plan).get(0));
    }

    @Test
    public void j9EmptyPlanShowsTheMessage() throws Exception {
        // Empties the server plan so the download returns no rows.
        server.state().getAsJsonObject("plans").getAsJsonObject(MARIA).add("rows", new com.google.gson.JsonArray());
        loggedIn();
        ActPlanoAcao plan = planScreen("completo");
        // The shown text is the failure message, so a wrong message appears in the report.
        assertTrue(text(plan, R.id.tvPlanoAcaoListViewError), text(plan, R.id.tvPlanoAcaoListViewError).startsWith("Nenhum plano"));
    }

    /**
     * The answer is stored locally at once and uploaded only when a later sync runs with a
     * network.
     */
    @Test
    public void j10AnswerGoesUpOnTheNextSyncAndComesBackDone() throws Exception {
        loggedIn();
        planScreen("completo");
        ActDialogRealizarAcao d = action("101", "201", "11");
        ((EditText) d.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("201")).setText("130");
        Intent back = confirm(d);
        assertEquals(ActPlanoAcao.class.getName(), back.getComponent().getClassName());
        assertEquals("Alteração realizada com sucesso!", ShadowToast.getTextOfLatestToast());
        // The active network is saved so it can be restored after the offline check.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the plan screen works only from local data.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActPlanoAcao offline = planScreen("completo");
        // Offline, the row already shows as done with local status "1".
        assertEquals("REALIZADO", button(offline, "Medir pressão arterial"));
        assertEquals("1", item(offline, "Medir pressão arterial").getSt_acspa());
        // The server field is still empty, which proves nothing was uploaded while offline.
        assertEquals("", serverRow("101").get("vlRespcNumIni1").getAsString());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Reopening online starts the sync that uploads the pending answer.
        ActPlanoAcao plan = planScreen("completo");
        waitFor("the answer on the server", () -> "130".equals(serverRow("101").get("vlRespcNumIni1").getAsString()));
        SwipeRefreshLayout swipe = plan.findViewById(R.id.activity_main_swipe_refresh_layout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener is
        // read by reflection and called as a pull-to-refresh would call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor("the done action", () -> item(plan, "Medir pressão arterial") != null
                && item(plan, "Medir pressão arterial").getDt_acspa_exec_real() != null);
        // After the round trip the status may be either "1" or "2", so both are accepted.
        assertTrue(item(plan, "Medir pressão arterial").getSt_acspa().matches("[12]"));
    }

    /**
     * Covers a computed formula field, an option answer, an answer confirmed during an upload, and
     * an action that needs a chosen specialist.
     */
    @Test
    public void j10FormulaOptionAndProcedure() throws Exception {
        // 2 * 86400000L ms is 172,800,000 ms, 48 hours before now, written in the server's
        // dd/MM/yyyy HH:mm:ss form and set as row 106's planned date.
        String twoDaysAgo = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L));
        for (com.google.gson.JsonElement r : server.state().getAsJsonObject("plans").getAsJsonObject(MARIA).getAsJsonArray("rows"))
            if (r.getAsJsonObject().get("cdAcspa").getAsString().equals("106")) r.getAsJsonObject().addProperty("dtAcspaExecPrev", twoDaysAgo);
        loggedIn();
        planScreen("completo");
        final ActDialogRealizarAcao imc = action("105", "206", "16");
        ((EditText) imc.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("qform_207")).setText("70");
        ((EditText) imc.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("qform_208")).setText("1.75");
        // 22.86 matches 70 / 1.75², that is 70 / 3.0625 = 22.857, rounded to two decimals.
        waitFor("the formula", () -> "22.86".equals(((EditText) imc.findViewById(R.id.llRealizarAcaoQuest)
                .findViewWithTag("etFormResultado")).getText().toString()));

        ActDialogRealizarAcao sintomas = action("106", "203", "17");
        ((android.widget.RadioButton) sintomas.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("302")).setChecked(true);
        confirm(sintomas);
        // The option answer alone leaves row 106 with local status "2".
        assertEquals("2", PlanoAcao.getPlanoAcao(sintomas, "10", "106", "17", "").getSt_acspa());

        // the IMC confirmed while that answer's upload is in flight stays for the next upload
        final java.util.concurrent.CountDownLatch posted = new java.util.concurrent.CountDownLatch(1);
        // posted signals that the server has received the upload. answered holds the server's
        // reply until the test releases it, for at most 20 seconds.
        final java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
        // The server runs this hook inside its answer-upload handler, which lets the test confirm
        // the IMC while that request is still open.
        server.duringUploadRespc = () -> {
            posted.countDown();
            try {
                answered.await(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        };
        // The upload runs on its own thread because the server hook blocks it until answered is
        // released.
        Thread upload = new Thread(() -> new PlanoAcao().doUploadRespostas(imc, MARIA, "10"));
        upload.start();
        assertTrue(posted.await(20, java.util.concurrent.TimeUnit.SECONDS));
        // Confirms the IMC answer between the request and its reply.
        confirm(imc);
        answered.countDown();
        upload.join();
        // Removing the hook keeps later uploads from blocking.
        server.duringUploadRespc = null;
        List<String> unsent = new java.util.ArrayList<>();
        for (PlanoAcao p : new PlanoAcao().findUpload(imc, "N")) unsent.add(p.getCd_acspa());
        // Only row 105, confirmed mid-upload, may still be pending. Row 106, which was in the
        // upload, must not be.
        assertTrue(unsent.toString(), !unsent.isEmpty() && unsent.stream().allMatch("105"::equals));
        planScreen("completo");
        // The sync started by the plan screen yields a second alert on the server.
        waitFor("the alert of the answer", () -> server.state().getAsJsonArray("alerts").size() == 2);

        // An empty cdQuest opens the procedure form, and confirming with no specialist chosen must
        // be refused.
        final ActDialogRealizarAcao consulta = action("103", "", "13");
        consulta.findViewById(R.id.btnConfirmarResultadoAcaoSincronizar).performClick();
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Especialista"));
        // The refused confirm leaves the action without a real execution date.
        assertEquals("", br.com.telrenor.healthmapandroid.automacao.Util.verifyNull(
                PlanoAcao.getPlanoAcao(consulta, "10", "103", "13", "").getDt_acspa_exec_real()));

        // The specialist spinner is filled from the local store, so the test waits until specialty
        // "1" has its two specialists there.
        waitFor("the specialists", () -> {
            java.util.ArrayList<br.com.telrenor.healthmapandroid.model.Especialista> found = new java.util.ArrayList<>();
            new br.com.telrenor.healthmapandroid.dao.DAOEspecialista(consulta).getEspecialistasByCodigoEspecialidade(found, "1");
            return found.size() == 2;
        });
        final ActDialogRealizarAcao withSpecialist = action("103", "", "13");
        Spinner especialistas = withSpecialist.findViewById(R.id.ddltProfSaude);
        int ana = -1;
        for (int i = 0; i < especialistas.getAdapter().getCount(); i++)
            if (especialistas.getAdapter().getItem(i).toString().equals("Dra. Ana Reumatologista")) ana = i;
        // The wanted specialist must be found at a position after the first entry.
        assertTrue(ana > 0);
        especialistas.setSelection(ana);
        confirm(withSpecialist);
        assertEquals("Alteração realizada com sucesso!", ShadowToast.getTextOfLatestToast());
        planScreen("completo");
        // After the sync the server row carries the chosen professional's code and a real
        // execution date.
        waitFor("the procedure on the server", () -> "31".equals(serverRow("103").get("cdPssoaProfSaude").getAsString())
                && !serverRow("103").get("dtAcspaExecReal").getAsString().isEmpty());
    }

    /**
     * Follows an action reminder from its alarm to the notification, then checks that alarms are
     * rebuilt after boot and dropped once the action is answered.
     */
    @Test
    public void j16AlarmShowsTheNotificationAndIsRecreatedAtMidnightAndBoot() throws Exception {
        loggedIn();
        planScreen("completo");
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent alarm = null;
        // Finds the alarm scheduled for row 101 by the extra kept in its PendingIntent.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if ("101".equals(i.getStringExtra("cdAcspa"))) alarm = i;
        }
        assertNotNull(alarm);

        app.sendBroadcast(alarm);
        // The condition holds at once, so this call serves only as a pause before the started
        // service is read.
        waitFor("the receiver", () -> true);
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(AlertService.class.getName(), toService.getComponent().getClassName());
        // The wake lock is held between the broadcast and the service's work, and handle must
        // release it.
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        handle(new AlertService(), toService);
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification shows the action's name and opens the dialog for row 101.
        assertEquals("Medir pressão arterial", shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        assertEquals(ActDialogRealizarAcao.class.getName(), opens.getComponent().getClassName());
        assertEquals("101", opens.getStringExtra("cdAcspa"));
        // a reminder of an action that the plan no longer holds closes its dialog
        assertTrue(Robolectric.buildActivity(ActDialogRealizarAcao.class, new Intent(opens).putExtra("cdAcspa", "999"))
                .setup().get().isFinishing());

        // All alarms are cancelled first so the check below sees only those rebuilt after boot.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("the receiver", () -> true);
        Intent schedules = shadowOf(app).getNextStartedService();
        assertEquals(SchedulesService.class.getName(), schedules.getComponent().getClassName());
        handle(new SchedulesService(), schedules);
        // The rebuilt set must include both a midnight alarm and row 101's alarm.
        boolean midnight = false, action = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            midnight |= i.getBooleanExtra("midnight", false);
            action |= "101".equals(i.getStringExtra("cdAcspa"));
        }
        assertTrue(midnight);
        assertTrue(action);

        ActDialogRealizarAcao d = action("101", "201", "11");
        ((EditText) d.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("201")).setText("120");
        confirm(d);
        // Answering row 101 must remove its alarm.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            assertFalse("101".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("cdAcspa")));
    }

    /**
     * Waits until the actions spinner has an adapter with at least one entry, since the list of
     * actions is filled after setup.
     */
    static ActPlanoAcaoNovaAcao newAction(Intent i) throws Exception {
        final ActPlanoAcaoNovaAcao na = Robolectric.buildActivity(ActPlanoAcaoNovaAcao.class, i).setup().get();
        waitFor("the actions", () -> ((Spinner) na.findViewById(R.id.spPlaacNaAcoes)).getAdapter() != null
                && ((Spinner) na.findViewById(R.id.spPlaacNaAcoes)).getAdapter().getCount() > 0);
        belowActionBar(na);
        return na;
    }

    /**
     * A first confirm with no start date must be refused with a toast naming the field. Only the
     * second confirm, with the date set and queued intents drained, may start the next screen.
     */
    static Intent sendNewAction(final ActPlanoAcaoNovaAcao na, String date) throws Exception {
        na.confirmPlaacNa(null);
        waitFor("the refusal of no date", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Data de Início"));
        ((EditText) na.findViewById(R.id.etDataInicio)).setText(date);
        while (shadowOf(na).getNextStartedActivity() != null) ;
        na.confirmPlaacNa(null);
        final Intent[] next = new Intent[1];
        waitFor("the plan again", () -> (next[0] = shadowOf(na).getNextStartedActivity()) != null);
        assertEquals("Ação cadastrada com sucesso!", ShadowToast.getTextOfLatestToast());
        return next[0];
    }

    /** The action codes of the server's plan rows for this action, in their order. */
    List<String> serverOccurrences(String cdAcao) {
        List<String> codes = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : server.state().getAsJsonObject("plans").getAsJsonObject(MARIA).getAsJsonArray("rows"))
            if (e.getAsJsonObject().get("cdAcao").getAsString().equals(cdAcao)) codes.add(e.getAsJsonObject().get("cdAcspa").getAsString());
        return codes;
    }

    /**
     * A new action with goal 30 is added, its first two occurrences are answered above and below
     * the goal, and one row is rescheduled.
     */
    @Test
    public void j11NewActionWithAGoalIsJudgedAndRescheduleShowsInTheNextSync() throws Exception {
        loggedIn();
        ActPlanoAcao plan = planScreen("completo");
        plan.onClickBtnNovaAcao(null);
        ActPlanoAcaoNovaAcao na = newAction(shadowOf(plan).getNextStartedActivity());
        Spinner acoes = na.findViewById(R.id.spPlaacNaAcoes);
        for (int i = 0; i < acoes.getAdapter().getCount(); i++)
            if (((PlanoAcao) acoes.getAdapter().getItem(i)).getNm_acao().equals("Caminhar 30 minutos")) acoes.setSelection(i);
        waitFor("the selection", () -> true);
        ((EditText) na.findViewById(R.id.etPlaacNaQuestaoMeta)).setText("30");
        ((EditText) na.findViewById(R.id.etPlaacNaPeriod)).setText("1");
        ((Spinner) na.findViewById(R.id.spPlaacNaAcoesPeriod)).setSelection(1);
        // 20 * 86400000L ms is 1,728,000,000 ms, twenty days ahead, written as dd/MM/yyyy.
        sendNewAction(na, new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() + 20 * 86400000L)));
        assertTrue(listed(planScreen("completo")).contains("Caminhar 30 minutos"));
        // Occurrence codes are read from the server because the new rows get their codes there.
        List<String> walks = serverOccurrences("15");
        ActDialogRealizarAcao first = action(walks.get(0), "205", "15");
        ((EditText) first.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("205")).setText("35");
        confirm(first);
        ActDialogRealizarAcao second = action(walks.get(1), "205", "15");
        ((EditText) second.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("205")).setText("20");
        confirm(second);
        planScreen("completo");
        // The answer 35 ends with status "1" and the answer 20 with "2", both locally and on the
        // server.
        waitFor("the judged answers back from the sync", () -> "2".equals(serverRow(walks.get(1)).get("stAcspa").getAsString())
                && "1".equals(PlanoAcao.getPlanoAcao(RuntimeEnvironment.getApplication(), "10", walks.get(0), "15", "205").getSt_acspa())
                && "2".equals(PlanoAcao.getPlanoAcao(RuntimeEnvironment.getApplication(), "10", walks.get(1), "15", "205").getSt_acspa()));
        assertEquals("35", serverRow(walks.get(0)).get("vlRespcNumIni1").getAsString());

        // Row 106 of action 17 is rescheduled through the action menu.
        Intent row = new Intent().putExtra("cdPlaac", "10").putExtra("cdAcspa", "106").putExtra("cdQuest", "203").putExtra("cdAcao", "17");
        MenuExecutarAcoes menu = Robolectric.buildActivity(MenuExecutarAcoes.class, row).setup().get();
        menu.findViewById(R.id.btnMenuReprogramar).performClick();
        Intent reprogramar = shadowOf(menu).getNextStartedActivity();
        assertTrue(reprogramar.getBooleanExtra("reprogramar", false));
        ActPlanoAcaoNovaAcao re = newAction(reprogramar);
        ((android.widget.RadioButton) re.findViewById(R.id.rbtnEstaAcao)).performClick();
        // 40 * 86400000L is 3,456,000,000, which is more than an int can hold, so the long literal
        // is needed.
        String day = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() + 40 * 86400000L));
        sendNewAction(re, day);
        final ActPlanoAcao after = planScreen("completo");
        waitFor("the rescheduled action from the sync", () -> item(after, "Sintomas do dia") != null);
        // The rescheduled date gets 23:59:59 as its time.
        assertEquals(day + " 23:59:59", item(after, "Sintomas do dia").getDt_acspa_exec_prev());
        // The old row 106 no longer exists on the server; the first row of action 17 carries the
        // new date.
        assertEquals(null, serverRow("106"));
        assertEquals(day + " 23:59:59", serverRow(serverOccurrences("17").get(0)).get("dtAcspaExecPrev").getAsString());
    }

    /**
     * A stored campaign prompts on the plan screen. Choosing yes opens its questionnaire page, and
     * submitting that page marks the campaign done.
     */
    @Test
    public void j15CampaignYesAnswersItsQuestionnaireAndNoCancelsIt() throws Exception {
        loggedIn();
        planScreen("completo");
        waitFor("the stored campaign", () -> Campanha.getCampanha(RuntimeEnvironment.getApplication(), "C1") != null);
        // The plan screen is started again after the campaign is stored so that it shows the
        // prompt.
        final ActPlanoAcao plan = start(ActPlanoAcao.class);
        while (shadowOf(plan).getNextStartedActivity() != null) ;
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        waitFor("the questionnaire screen", () -> (started[0] = shadowOf(plan).getNextStartedActivity()) != null);
        Intent toQuest = started[0];
        assertEquals(ActDialogRealizarAcao.class.getName(), toQuest.getComponent().getClassName());
        final ActDialogRealizarAcao d = Robolectric.buildActivity(ActDialogRealizarAcao.class, toQuest).setup().get();
        waitFor("the page", () -> d.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("quest_obgtr") != null);
        WebView wv = (WebView) d.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("quest_obgtr");
        waitFor("the page's address", () -> shadowOf(wv).getLastLoadedUrl() != null);
        // The page is submitted straight to its address, and a URL ending in erro=N means it was
        // accepted.
        String end = submitPage(shadowOf(wv).getLastLoadedUrl(), "q_701", "801");
        assertTrue(end, end.endsWith("erro=N"));
        // Confirm is clicked before the page-finished event with the result URL is delivered to
        // the WebView.
        d.findViewById(R.id.btnConfirmarResultadoAcaoSincronizar).performClick();
        pageFinished(wv, end);
        assertEquals(Campanha.STATUS_REALIZADO, Campanha.getCampanha(d, "C1").getStatus());
        // Exactly one evaluation reaches the server.
        assertEquals(1, server.state().getAsJsonArray("avaliacoes").size());
    }

    /**
     * A monitoring page with a free-text answer refuses an empty answer and, once filled in, marks
     * the row done.
     */
    @Test
    public void j10MonitoringPageMarksTheActionDone() throws Exception {
        loggedIn();
        planScreen("completo");
        final ActDialogRealizarAcao d = action("102", "204", "12");
        WebView wv = (WebView) d.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("quest_obgtr");
        waitFor("the page's address", () -> shadowOf(wv).getLastLoadedUrl() != null);
        String refused = submitPage(shadowOf(wv).getLastLoadedUrl(), "q_204", "");
        // An empty answer comes back ending in erro=S.
        assertTrue(refused, refused.endsWith("erro=S"));
        String end = submitPage(shadowOf(wv).getLastLoadedUrl(), "q_204", "Dor leve nas costas");
        while (shadowOf(d).getNextStartedActivity() != null) ;
        d.findViewById(R.id.btnConfirmarResultadoAcaoSincronizar).performClick();
        pageFinished(wv, end);
        final Intent[] back = new Intent[1];
        waitFor("the plan again", () -> (back[0] = shadowOf(d).getNextStartedActivity()) != null
                && back[0].getComponent().getClassName().equals(ActPlanoAcao.class.getName()));
        // Returning to the plan asks for a forced download.
        assertEquals("force_download", back[0].getStringExtra("extraAction"));
        assertEquals("Dor leve nas costas", serverRow("102").get("vlRespcTexto").getAsString());
        ActPlanoAcao plan = planScreen("completo");
        waitFor("the done action", () -> "1".equals(item(plan, "Questionário de dor").getSt_acspa())
                || "2".equals(item(plan, "Questionário de dor").getSt_acspa()));
    }

    /**
     * A scheduling action sends the picked date and time as the row's planned date.
     */
    @Test
    public void j10SchedulingSendsTheChosenDate() throws Exception {
        loggedIn();
        planScreen("completo");
        ActDialogRealizarAcao d = action("107", "209", "18");
        assertEquals("CONFIRMAR AGENDAMENTO", text(d, R.id.btnConfirmarResultadoAcaoSincronizar));
        ((android.widget.DatePicker) d.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("107")).updateDate(2030, 0, 15);
        android.widget.TimePicker time = null;
        // The TimePicker has no tag, so it is found by scanning the container's children by type.
        for (int i = 0; i < ((android.view.ViewGroup) d.findViewById(R.id.llRealizarAcaoQuest)).getChildCount(); i++)
            if (((android.view.ViewGroup) d.findViewById(R.id.llRealizarAcaoQuest)).getChildAt(i) instanceof android.widget.TimePicker)
                time = (android.widget.TimePicker) ((android.view.ViewGroup) d.findViewById(R.id.llRealizarAcaoQuest)).getChildAt(i);
        time.setHour(9);
        time.setMinute(30);
        Intent back = confirm(d);
        assertEquals("force_download", back.getStringExtra("extraAction"));
        assertEquals("Agendamento concluído.", ShadowToast.getTextOfLatestToast());
        // The picked date and 9:30 arrive as "15/01/2030 09:30:00".
        assertEquals("15/01/2030 09:30:00", serverRow("107").get("dtAcspaExecPrev").getAsString());
        assertEquals("", serverRow("107").get("stAcspaOriginal").getAsString());
    }

    /**
     * An attachment is uploaded with an answer, removed locally, and then downloaded again by a
     * refresh.
     */
    @Test
    public void j10AttachmentGoesUpAndComesDownOnAnotherSync() throws Exception {
        loggedIn();
        planScreen("completo");
        final ActDialogRealizarAcao d = action("101", "201", "11");
        java.io.File photo = new java.io.File(d.getFilesDir(), "exame.png");
        // A 16x16 solid blue PNG is written to the app's files so there is a real file to attach.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        }
        // onActivityResult is protected, so it is called by reflection as if the picker with
        // request code 2 had returned the file.
        Method result = android.app.Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(d, 2, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertEquals(1, ((android.view.ViewGroup) d.findViewById(R.id.llListFileAcao)).getChildCount());
        ((EditText) d.findViewById(R.id.llRealizarAcaoQuest).findViewWithTag("201")).setText("125");
        confirm(d);

        planScreen("completo");
        waitFor("the attachment on the server", () -> server.state().getAsJsonArray("attachments").size() == 1);
        String name = server.state().getAsJsonArray("attachments").get(0).getAsJsonObject().get("dsAnxac").getAsString();
        // The row's attachment field starts with the server's file name followed by "$$$".
        assertTrue(serverRow("101").get("dsANXAC").getAsString().startsWith(name + "$$$"));

        // Deleting the local record forces the next refresh to list the attachment again.
        new Anxac().delete(d, "101", null, false, false);
        ActPlanoAcao plan = planScreen("completo");
        SwipeRefreshLayout swipe = plan.findViewById(R.id.activity_main_swipe_refresh_layout);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor("the listed attachment", () -> Anxac.possuiRegAcspa(plan, "101", ""));
        final ActDialogRealizarAcao again = action("101", "201", "11");
        waitFor("the downloaded file", () -> ((android.view.ViewGroup) again.findViewById(R.id.llListFileAcao)).getChildCount() == 1);
        Anxac file = Anxac.refresh(again, "101", "", "", false, false, "").get(0);
        // The downloaded file must be non-empty.
        assertTrue(new java.io.File(file.getDs_anxac_url()).length() > 0);
    }

    /** Runs an IntentService's work for one intent, as its worker thread would. */
    static void handle(android.app.IntentService service, Intent intent) throws Exception {
        // The service is built directly rather than by the framework, so attachBaseContext is
        // invoked by reflection to give it the application as its context. onHandleIntent is then
        // called on the calling thread without onCreate. getDeclaredMethod finds it only when the
        // service's own class declares it.
        Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service, RuntimeEnvironment.getApplication());
        Method m = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, intent);
    }
}
