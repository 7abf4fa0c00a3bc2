/*
 * Robolectric tests for offline registration and its later sync, for the chat, and for the profile
 * tabs. The helpers chain the offline path: offlineRegistration goes from ActLogin through
 * ActContraSenha with off123 to ActNovoCadastroUsuarioOff. fillIn then answers through type() so
 * each field is saved, and conclude clicks finish and waits for the next intent. manager() posts
 * to the server's manager endpoints to add messages or set the online flag, and messages() reads
 * the chat rows. Tests check the screens, the local tables and server.state().
 */
package br.com.telrenor.healthmapandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass.SlidingMenuList;
import br.com.telrenor.healthmapandroid.neg.Chat;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.neg.Usoff;
import br.com.telrenor.healthmapandroid.view.ActChat;
import br.com.telrenor.healthmapandroid.view.ActContraSenha;
import br.com.telrenor.healthmapandroid.view.ActNovoCadastroUsuarioOff;
import br.com.telrenor.healthmapandroid.view.ActUsoff;
import br.com.telrenor.healthmapandroid.view.ActUsoffList;
import br.com.telrenor.healthmapandroid.view.FragmentTabHostUserProfile;
import br.com.telrenor.healthmapandroid_Dor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6, J7 and J12-J14: offline registration and its sync, chat, profile and assessment. */
public class OfflineChatProfileTest extends AppTestBase {

    /** From ActLogin's new-registration button, the offline questionnaire of counter-password off123. */
    static ActNovoCadastroUsuarioOff offlineRegistration(final ActLogin login) throws Exception {
        // The company off123 must be stored with id_empsa_qtnro_downd equal to "S" before the
        // registration button is pressed.
        waitFor("the offline questionnaire", () -> Empsa.getEmpsa(login, "off123", "") != null
                && "S".equals(Empsa.getEmpsa(login, "off123", "").getId_empsa_qtnro_downd()));
        login.findViewById(R.id.btnNOVO_CADASTRO).performClick();
        ActContraSenha cs = Robolectric.buildActivity(ActContraSenha.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) cs.findViewById(R.id.editViewContraSenha)).setText("off123");
        cs.findViewById(R.id.btnOK).performClick();
        Intent toOff = shadowOf(cs).getNextStartedActivity();
        assertEquals(ActNovoCadastroUsuarioOff.class.getName(), toOff.getComponent().getClassName());
        final ActNovoCadastroUsuarioOff off = Robolectric.buildActivity(ActNovoCadastroUsuarioOff.class, toOff).setup().get();
        // Questions are added to llQntro in the background; at least one child means they are
        // shown.
        waitFor("the questions", () -> ((ViewGroup) off.findViewById(R.id.llQntro)).getChildCount() > 0);
        return off;
    }

    /** Types into a field and leaves it, as a person does (the screen saves on leaving a field). */
    static void type(android.view.View field, String text) {
        // The field takes focus first, so the clearFocus that follows is a real loss of focus.
        field.requestFocus();
        ((EditText) field).setText(text);
        field.clearFocus();
    }

    static void fillIn(ActNovoCadastroUsuarioOff off, String name, String cpf) throws Exception {
        type(off.findViewById(R.id.etNM_USOFF), name);
        type(off.findViewById(R.id.etNO_USOFF_CPF), cpf);
        ((EditText) off.findViewById(R.id.etDT_USOFF_NASCI)).setText("10/05/1990");
        ((RadioButton) off.findViewById(R.id.rbID_USOFF_SEXO_F)).setChecked(true);
        // Question fields are found by tag; the 501_1 field gets Professora. Birth date and sex
        // are set directly, and the terms box is checked.
        type(off.findViewById(R.id.llQntro).findViewWithTag("501_1"), "Professora");
        ((CheckBox) off.findViewById(R.id.chkTermo)).setChecked(true);
        // The always-true wait lets the saves queued by leaving the fields run before fillIn
        // returns.
        waitFor("the answers to be saved", () -> true);
    }

    static Intent conclude(final ActNovoCadastroUsuarioOff off) throws Exception {
        off.findViewById(R.id.btnConcluirCad).performClick();
        // The array holds the intent taken inside the lambda, since getNextStartedActivity drains
        // it on read.
        final Intent[] next = new Intent[1];
        waitFor("ActLogin again", () -> (next[0] = shadowOf(off).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void j6OfflineRegistrationComputesTheFormulaAndRefusesMissingAnswers() throws Exception {
        final ActNovoCadastroUsuarioOff off = offlineRegistration(loginScreen());
        ViewGroup quest = off.findViewById(R.id.llQntro);
        // Fields 502_2 and 503_2 get 70 and 1.75. The formula field etFormResultado_504 must then
        // show 22.86, which is 70 divided by 1.75 squared (70 / 3.0625 = 22.857), rounded to two
        // places.
        type(quest.findViewWithTag("502_2"), "70");
        type(quest.findViewWithTag("503_2"), "1.75");
        waitFor("the formula", () -> "22.86".equals(((EditText) quest.findViewWithTag("etFormResultado_504")).getText().toString()));

        // Finishing with answers missing shows a dialog that names IDENTIFICAÇÃO, Profissão and
        // Termos, and starts nothing.
        off.findViewById(R.id.btnConcluirCad).performClick();
        String refusal = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(refusal, refusal.contains("IDENTIFICAÇÃO") && refusal.contains("Profissão") && refusal.contains("Termos"));
        assertNull(shadowOf(off).getNextStartedActivity());

        fillIn(off, "Carla Dias", "98765432100");
        // With every answer given, the screen returns to ActLogin with a success toast and leaves
        // data marked for sync.
        Intent back = conclude(off);
        assertEquals(ActLogin.class.getName(), back.getComponent().getClassName());
        assertEquals("Cliente Cadastrado com Sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(Usoff.possuiDadosParaSincronizar(off));
    }

    @Test
    public void j7OfflineClientsAreValidatedSentAndRemoved() throws Exception {
        ActLogin login = loginScreen();
        ActNovoCadastroUsuarioOff off = offlineRegistration(login);
        fillIn(off, "Carla Dias", "98765432100");
        conclude(off);
        // A second offline client is registered from a new ActLogin, this time with maria's name
        // and CPF.
        off = offlineRegistration(start(ActLogin.class));
        fillIn(off, "Maria Souza", "11122233344");
        conclude(off);

        final ActLogin again = start(ActLogin.class);
        // With data to sync, ActLogin opens a dialog titled Sincronizar Cliente!, and its positive
        // button leads to ActUsoff.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sincronizar Cliente!", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] toUsoff = new Intent[1];
        waitFor("ActUsoff", () -> (toUsoff[0] = shadowOf(again).getNextStartedActivity()) != null);
        final ActUsoff usoff = Robolectric.buildActivity(ActUsoff.class, toUsoff[0]).setup().get();
        // Validation puts one row in llUsofLista1 and one in llUsofLista2. The second list holds
        // the client with CPF 11122233344.
        waitFor("the validated clients", () -> ((ViewGroup) usoff.findViewById(R.id.llUsofLista2)).getChildCount() == 1
                && ((ViewGroup) usoff.findViewById(R.id.llUsofLista1)).getChildCount() == 1);
        assertTrue(screenText(usoff.findViewById(R.id.llUsofLista2)).contains("11122233344"));

        ((CheckBox) usoff.findViewById(R.id.llUsofLista1).findViewById(R.id.cbUsoffList)).setChecked(true);
        ((CheckBox) usoff.findViewById(R.id.llUsofLista2).findViewById(R.id.cbUsoffList)).setChecked(true);
        // Both rows are checked and sent, yet the server's usoff array ends with only Carla Dias.
        usoff.findViewById(R.id.btnUsoff1).performClick();
        final Intent[] toList = new Intent[1];
        waitFor("ActUsoffList", () -> (toList[0] = shadowOf(usoff).getNextStartedActivity()) != null);
        List<String> stored = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray("usoff")) stored.add(e.getAsJsonObject().get("nmUsoff").getAsString());
        assertEquals(List.of("Carla Dias"), stored);

        // The pause and resume after setup run the resume path again. The screen then lists two
        // synced rows and shows btnUsoffListTN.
        ActUsoffList list = Robolectric.buildActivity(ActUsoffList.class, toList[0]).setup().pause().resume().get();
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.llUsofListSync)).getChildCount());
        assertTrue(shown(list, R.id.btnUsoffListTN));
        list.findViewById(R.id.btnUsoffListOk).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // OK returns to ActLogin and leaves no offline client stored locally.
        assertTrue(Usoff.refresh(list, "").isEmpty());
    }
    void manager(String path, String query) throws Exception {
        // The query goes in the URL of a POST. Reading the response makes HttpURLConnection send
        // the request and wait for the answer.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path + "?" + query).openConnection();
        c.setRequestMethod("POST");
        c.getInputStream().readAllBytes();
    }

    static java.util.List<String> messages(ActChat chat) {
        android.widget.ListView lv = chat.findViewById(R.id.lvChat);
        // Answers the text of each chat row, or an empty list while the list has no adapter yet.
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (lv.getAdapter() != null)
            for (int i = 0; i < lv.getAdapter().getCount(); i++) texts.add(((Chat) lv.getAdapter().getItem(i)).getDS_CHAT_MSG());
        return texts;
    }

    @Test
    public void j12ChatSendsPollsAndShowsTheManagersState() throws Exception {
        // A manager message for maria and the online flag are set before the chat opens, so the
        // first load must show both.
        manager("/gestor/chat", "userUniqueId=06E1AE35E7094AA7B455B3E5ED3B9A8E&dsChatMsg=Bom+dia%2C+Maria");
        manager("/gestor/online", "online=true");
        loggedIn();
        Intent toChat = MessagesMenuTest.menu(planScreen("completo"), SlidingMenuList.MENU_MENSAGENS, null);
        assertEquals(ActChat.class.getName(), toChat.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ActChat> controller = Robolectric.buildActivity(ActChat.class, toChat).setup();
        final ActChat chat = controller.get();
        belowActionBar(chat);
        waitFor("the last messages", () -> messages(chat).contains("Bom dia, Maria"));
        // The online state shows as the ico_chat_on drawable.
        assertEquals(R.drawable.ico_chat_on, shadowOf(((android.widget.ImageView) chat.findViewById(R.id.ivGestorOnOff)).getDrawable()).getCreatedFromResId());

        ((EditText) chat.findViewById(R.id.etChatInput)).setText("Estou melhor hoje");
        // The send handler is called directly with the button view. The message must reach both
        // the server's chat array and the list.
        chat.onClickSendChatMsg(chat.findViewById(R.id.btnSendChatMsg));
        waitFor("the sent message on the server", () -> server.state().getAsJsonArray("chat").toString().contains("Estou melhor hoje"));
        waitFor("the sent message on the list", () -> messages(chat).contains("Estou melhor hoje"));

        // This message is added while the chat is open, so it can only arrive through polling.
        manager("/gestor/chat", "userUniqueId=06E1AE35E7094AA7B455B3E5ED3B9A8E&dsChatMsg=Que+bom%21");
        waitFor("the manager's new message", () -> messages(chat).contains("Que bom!"));
        // Both messages are added while holding the server's monitor, so code that also locks on
        // server sees them together.
        synchronized (server) {
            server.chatMessage(MessagesMenuTest.MARIA, "G", "Beba água", "");
            server.chatMessage(MessagesMenuTest.MARIA, "G", "E descanse", "");
        }
        // The wait ends only when every message from "G" has a non-empty dtChatMsgReceb and E
        // descanse is listed.
        waitFor("both messages read on the server", () -> {
            for (com.google.gson.JsonElement m : server.state().getAsJsonArray("chat"))
                if (m.getAsJsonObject().get("idOrigm").getAsString().equals("G") && m.getAsJsonObject().get("dtChatMsgReceb").getAsString().isEmpty()) return false;
            return messages(chat).contains("E descanse");
        });
        ((EditText) chat.findViewById(R.id.etChatInput)).setText("Obrigada");
        chat.onClickSendChatMsg(chat.findViewById(R.id.btnSendChatMsg));
        waitFor("the reply on the list", () -> messages(chat).contains("Obrigada"));
        // Waiting five more seconds lets the reply's echo and an idle poll come back before the
        // order is checked.
        final long later = System.currentTimeMillis() + 5000;
        waitFor("the reply's echo and an idle poll", () -> System.currentTimeMillis() > later);
        List<String> shown = messages(chat);
        // The rows must run Que bom!, Beba água, E descanse, Obrigada. lastIndexOf judges E
        // descanse and Obrigada by their last copy, so a repeated row would break the order.
        assertEquals(shown.toString(), shown.indexOf("Que bom!") + 1, shown.indexOf("Beba água"));
        assertEquals(shown.toString(), shown.indexOf("Beba água") + 2, shown.lastIndexOf("Obrigada"));
        assertEquals(shown.toString(), shown.lastIndexOf("E descanse") + 1, shown.lastIndexOf("Obrigada"));
        // The chat is torn down through pause, stop and destroy before a new one is built.
        controller.pause().stop().destroy();

        // With the "U" user deleted, a new chat shows the no-manager text.
        User.delete(chat, "U");
        ActChat without = Robolectric.buildActivity(ActChat.class).setup().get();
        waitFor("the no-manager text", () -> shown(without, R.id.tvSemGestor));
    }
    static FragmentTabHostUserProfile profile() throws Exception {
        final FragmentTabHostUserProfile p = Robolectric.buildActivity(FragmentTabHostUserProfile.class).setup().get();
        belowActionBar(p);
        // The name field belongs to a tab fragment and can be null until that view exists, so the
        // check tests for null before reading the field.
        waitFor("the user's data", () -> p.findViewById(R.id.etNM_PSSOA) != null
                && "Maria Souza".equals(((EditText) p.findViewById(R.id.etNM_PSSOA)).getText().toString()));
        return p;
    }

    @Test
    public void j13ProfileSavesAllowedFieldsRefusesAUsedIdentAndSendsThePhoto() throws Exception {
        loggedIn();
        final FragmentTabHostUserProfile p = profile();
        assertTrue(p.findViewById(R.id.etNM_PSSOA).isEnabled());
        ((EditText) p.findViewById(R.id.etNO_PSSOA_CPF)).setText("55566677788");
        // A CPF already in use is refused with a dialog containing "em uso". The dialog is
        // dismissed before the next edit.
        p.findViewById(R.id.btnPROFILE_SALVAR).performClick();
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("em uso"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) p.findViewById(R.id.etNO_PSSOA_CPF)).setText("11122233344");
        ((EditText) p.findViewById(R.id.etNM_PSSOA)).setText("Maria Souza Lima");
        // Restoring maria's own CPF and changing the name saves the new name both locally and on
        // the first server client.
        p.findViewById(R.id.btnPROFILE_SALVAR).performClick();
        waitFor("the saved client", () -> "Maria Souza Lima".equals(User.getUser(p, "AC").getDS_USER()));
        assertEquals("Maria Souza Lima", server.state().getAsJsonArray("clients").get(0).getAsJsonObject().get("NM_PSSOA").getAsString());

        android.support.v4.app.FragmentTabHost tabs = p.findViewById(android.R.id.tabhost);
        // The photo button exists only once tab 1 is shown.
        tabs.setCurrentTab(1);
        waitFor("the photo tab", () -> p.findViewById(R.id.btnFotoSalvar) != null);
        // A 20 by 20 magenta PNG is written to the app's files. It is then given to the TAB_SECOND
        // fragment as the result of request 2, which enables the save button.
        java.io.File photo = new java.io.File(p.getFilesDir(), "nova.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.MAGENTA);
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        }
        android.support.v4.app.Fragment foto = p.getSupportFragmentManager().findFragmentByTag(br.com.telrenor.healthmapandroid.automacao.Const.TAB_SECOND);
        foto.onActivityResult(2, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertTrue(p.findViewById(R.id.btnFotoSalvar).isEnabled());
        p.findViewById(R.id.btnFotoSalvar).performClick();
        // Saving sends the photo, which shows up as a photo field on the first server client.
        waitFor("the photo on the server", () -> server.state().getAsJsonArray("clients").get(0).getAsJsonObject().has("photo"));
    }

    @Test
    public void j14AssessmentTabShowsTheClientsSummary() throws Exception {
        loggedIn();
        final FragmentTabHostUserProfile p = profile();
        ((android.support.v4.app.FragmentTabHost) p.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab 2 loads a WebView. The wait needs both the view and a loaded URL, because the URL is
        // read right after.
        waitFor("the summary page", () -> p.findViewById(R.id.vwTabAvaliacao) != null
                && shadowOf((android.webkit.WebView) p.findViewById(R.id.vwTabAvaliacao)).getLastLoadedUrl() != null);
        String url = shadowOf((android.webkit.WebView) p.findViewById(R.id.vwTabAvaliacao)).getLastLoadedUrl();
        // The summary URL carries /sumariocliente and maria's id, and the page behind it shows her
        // name and the action Medir pressão arterial.
        assertTrue(url, url.contains("/sumariocliente") && url.contains("06E1AE35E7094AA7B455B3E5ED3B9A8E"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        String page = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Maria Souza") && page.contains("Medir pressão arterial"));
    }
}
