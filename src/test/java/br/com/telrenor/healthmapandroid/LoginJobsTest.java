/*
 * Robolectric tests that drive ActLogin, and the screens it opens, against the test server, whose
 * JSON state the tests edit or read through server.state(). Each test reaches the login screen
 * either with loginScreen() or by building ActLogin with intent extras. It then clicks views and
 * waits for background work with waitFor. Finally it checks three things: the local tables through
 * the neg and dao classes, the intents started, and the server state. Edits to server.state() made
 * before an activity starts decide what the app receives on that start.
 */
package br.com.telrenor.healthmapandroid;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaLayout;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaUrl;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.Prmus;
import br.com.telrenor.healthmapandroid.neg.Qtnro;
import br.com.telrenor.healthmapandroid.neg.User;
import br.com.telrenor.healthmapandroid.view.ActContraSenha;
import br.com.telrenor.healthmapandroid.view.ActForgotPassword;
import br.com.telrenor.healthmapandroid.view.ActNovoCadastroUsuario;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcao;
import br.com.telrenor.healthmapandroid_Dor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J5 and J8: the jobs of the login screen, from ActLogin against the stand-in. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void j1CompanyTokenStoresTheCompanyAndShowsTheLogin() throws Exception {
        ActLogin login = loginScreen();
        // The environment label shows the server's base URL, so the app is talking to this server.
        // Once a company is known, the token field is hidden.
        assertEquals("Ambiente: " + server.baseUrl(), text(login, R.id.tvAmbiente));
        assertFalse(shown(login, R.id.etTOKEN_UNIFICACAO));
        // A stored layout entry, a questionnaire under key "2" and the company found by
        // counter-password dor123 together show that the token lookup filled the local tables. The
        // questionnaire arrives later than the rest, hence the wait.
        assertNotNull(new DAOEmpresaLayout(login).getEmpresaLayout("EMPSA_APP_LGD"));
        waitFor("the company's questionnaire", () -> !Qtnro.getQtnro(login, "2").isEmpty());
        assertEquals("Dor Consultoria", Empsa.getEmpsa(login, "dor123", "").getNm_empsa());

        // the next start brings only the company that changed since; the others stay stored
        com.google.gson.JsonObject fechada = server.state().getAsJsonArray("empsa").get(2).getAsJsonObject();
        // The third entry of the server's empsa array gets a new name and an updated stamp far in
        // the future, so the next start sees it as changed. The dor123 check afterwards shows that
        // the unchanged company keeps its stored name.
        fechada.addProperty("nmEmpsa", "Dor Consultoria - Encerrada");
        fechada.addProperty("updated", "31/12/2099 00:00");
        final ActLogin again = loginScreen();
        // Empsa.getEmpsa can return null until the sync lands, so the check tests for null before
        // reading the name.
        waitFor("the changed company", () -> Empsa.getEmpsa(again, "fechada", "") != null
                && "Dor Consultoria - Encerrada".equals(Empsa.getEmpsa(again, "fechada", "").getNm_empsa()));
        assertEquals("Dor Consultoria", Empsa.getEmpsa(again, "dor123", "").getNm_empsa());
    }

    @Test
    public void j1UnknownTokenKeepsTheTokenFieldAndARetryGoesOn() throws Exception {
        // Removing the first company before ActLogin starts makes the token unknown. The removed
        // element is kept so that it can be put back for the retry.
        JsonElement dor = server.state().getAsJsonArray("companies").remove(0);
        final ActLogin login = start(ActLogin.class);
        waitFor("the error", () -> text(login, R.id.textViewUserRegisterTitle)
                .equals(login.getString(R.string.identificacao_empresa_nao_cadatrada)));
        // After the refusal, the token field stays visible and the user field stays hidden.
        assertTrue(shown(login, R.id.etTOKEN_UNIFICACAO));
        assertFalse(shown(login, R.id.etUSUARIO));

        // With the company restored, pressing save again repeats the lookup on the same screen.
        // The login fields then appear without a restart.
        server.state().getAsJsonArray("companies").add(dor);
        login.findViewById(R.id.btnSALVAR).performClick();
        waitFor("the login fields", () -> shown(login, R.id.etUSUARIO));
    }

    @Test
    public void j2LoginStoresClientAndManagerAndOpensThePlan() throws Exception {
        ActLogin login = loginScreen();
        // logIn answers the next started intent, and a good login leads to ActPlanoAcao.
        Intent next = logIn(login, "maria", "senha123");
        assertEquals(ActPlanoAcao.class.getName(), next.getComponent().getClassName());
        // The login stores a user under "AC" with the checked id, name and "C" status, and a
        // second user under "U". It also stores a permission map in which PERFIL_NOME is true.
        User client = User.getUser(login, "AC");
        assertEquals("06E1AE35E7094AA7B455B3E5ED3B9A8E", client.getCD_WUUID());
        assertEquals("Maria Souza", client.getDS_USER());
        assertEquals("C", client.getST_USER_CAD());
        assertEquals("Dr. Carlos Mendes", User.getUser(login, "U").getDS_USER());
        assertTrue(new Prmus().listPrmus(login).get(Prmus.PERMISSAO.PERFIL_NOME.toString()));

        // With a stored user, a fresh ActLogin forwards straight to ActPlanoAcao.
        ActLogin again = start(ActLogin.class);
        assertEquals(ActPlanoAcao.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // the database is the app's own, and one that an earlier install kept in shared storage moves there
        java.io.File shared = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                ConfigEmpresaResources.empresa + "/db_isghmap.db");
        // The shared path must not exist yet. The rename only succeeds if the app's database file
        // exists, so it also proves that the login wrote it. The next start can find the user
        // again only through the moved file.
        assertFalse(shared.exists());
        shared.getParentFile().mkdirs();
        assertTrue(login.getDatabasePath(CDatabase.DATABASE_NAME).renameTo(shared));
        ActLogin moved = start(ActLogin.class);
        assertEquals(ActPlanoAcao.class.getName(), shadowOf(moved).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shared.exists());
    }

    @Test
    public void j2WrongPasswordShowsTheServersMessageAndStays() throws Exception {
        final ActLogin login = loginScreen();
        ((EditText) login.findViewById(R.id.etUSUARIO)).setText("maria");
        ((EditText) login.findViewById(R.id.etSENHA)).setText("errada");
        // A wrong password shows the server's own text, starts no activity and stores no "AC"
        // user.
        login.findViewById(R.id.btnSALVAR).performClick();
        waitFor("the message", () -> text(login, R.id.textViewUserRegisterTitle).equals("Login ou senha inválidos."));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(User.getUser(login, "AC"));
    }

    @Test
    public void j2LoginFromAnotherAppAndTheResetLogin() throws Exception {
        loginScreen();
        // loginScreen runs first so that the company data is stored. ActLogin built with the login
        // and senha extras then logs in without any typing. The wait needs both a stored user and
        // a started activity.
        Intent withExtras = new Intent().putExtra("login", "maria").putExtra("senha", "senha123");
        final ActLogin login = Robolectric.buildActivity(ActLogin.class, withExtras).setup().get();
        waitFor("the plan", () -> User.getUser(login, "AC") != null && shadowOf(login).getNextStartedActivity() != null);

        final ActLogin reset = start(ActLogin.class);
        // A fresh start forwards to the plan. Reading getNextStartedActivity here drains that
        // intent, so the later check sees only what the reset starts.
        shadowOf(reset).getNextStartedActivity();
        ((EditText) reset.findViewById(R.id.etUSUARIO)).setText("deltree_000000");
        // Saving with the user name deltree_000000 wipes the stored company and layout, and then
        // starts ActLogin again.
        reset.findViewById(R.id.btnSALVAR).performClick();
        waitFor("the company to be wiped", () -> Empsa.getEmpsa(reset, "dor123", "") == null
                && new DAOEmpresaLayout(reset).getEmpresaLayout("EMPSA_APP_LGD") == null);
        assertEquals(ActLogin.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j3IncompleteRegistrationOpensTheRegistrationToFinishIt() throws Exception {
        ActLogin login = loginScreen();
        // After logging in as joao, the next start does not go to the plan. Instead it shows
        // Concluir Cadastro on the registration button, and that button opens
        // ActNovoCadastroUsuario.
        logIn(login, "joao", "joao123");
        ActLogin again = start(ActLogin.class);
        assertEquals("Concluir Cadastro", text(again, R.id.btnNOVO_CADASTRO));
        again.findViewById(R.id.btnNOVO_CADASTRO).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(ActNovoCadastroUsuario.class.getName(), next.getComponent().getClassName());

        ActNovoCadastroUsuario cad = Robolectric.buildActivity(ActNovoCadastroUsuario.class, next).setup().get();
        WebView wv = cad.findViewById(R.id.wvNovoCadastroUsuario);
        String url = shadowOf(wv).getLastLoadedUrl();
        // The registration page resumes the existing record: its URL carries acao=continue and
        // that user's unique id.
        assertTrue(url, url.contains("acao=continue&userUniqueId=1F2E3D4C5B6A79881726354453627180"));
        // The page form is submitted with name, login and password. The URL it ends on is then
        // given to the WebView as a finished load.
        String end = submitPage(url, "nome", "João Lima", "login", "joao", "senha", "joao123");
        pageFinished(wv, end);
        // The second server client is now marked "C", and the result intent carries the login
        // back.
        assertEquals("C", server.state().getAsJsonArray("clients").get(1).getAsJsonObject().get("ST_PSSOA_CAD").getAsString());
        assertEquals("joao", shadowOf(cad).getResultIntent().getStringExtra("login"));
    }

    @Test
    public void j4CardLoginWithTheSecretLogsInAndAnotherSecretDoesNothing() throws Exception {
        // hmauth holds JSON with a Base64 secret and a card number. Here the secret is another
        // word, so no login may follow.
        String other = "{\"secret\":\"" + b64("outro") + "\",\"numeroCarteirinha\":\"00012345\"}";
        ActLogin refused = Robolectric.buildActivity(ActLogin.class, new Intent().putExtra("hmauth", other)).setup().get();
        // The sleep and an always-true wait give the refused attempt time to finish before the
        // check that no user was stored.
        Thread.sleep(500);
        waitFor("nothing", () -> true);
        assertNull(User.getUser(refused, "AC"));

        // With the secret this test expects to be accepted, card number 00012345 logs in as maria.
        String json = "{\"secret\":\"" + b64("CARTEIRINHA_SECRET_PLACEHOLDER") + "\",\"numeroCarteirinha\":\"00012345\"}";
        final ActLogin login = Robolectric.buildActivity(ActLogin.class, new Intent().putExtra("hmauth", json)).setup().get();
        waitFor("the card's login", () -> User.getUser(login, "AC") != null);
        assertEquals("maria", User.getUser(login, "AC").getDS_USER_LOGIN());
        Thread.sleep(500);
        waitFor("any further request", () -> true);
        // The stored PRD/HOST entry carries external code 8. The server recorded exactly one token
        // lookup, for unimedvitoria, so no further lookup came during the extra half second.
        assertEquals("8", new DAOEmpresaUrl(login).getEmpresaUrl("PRD", "HOST").getCdEmpresaExtrn());
        assertEquals("[\"unimedvitoria\"]", server.state().get("tokenLookups").toString());
    }

    @Test
    public void j5OnlineRegistrationWithTheCounterPassword() throws Exception {
        ActLogin login = loginScreen();
        // The counter-password check reads the companies stored locally, so dor123 must be stored
        // first.
        waitFor("the companies", () -> Empsa.getEmpsa(login, "dor123", "") != null);
        login.findViewById(R.id.btnNOVO_CADASTRO).performClick();
        Intent toContraSenha = shadowOf(login).getNextStartedActivity();
        ActContraSenha cs = Robolectric.buildActivity(ActContraSenha.class, toContraSenha).setup().get();

        ((EditText) cs.findViewById(R.id.editViewContraSenha)).setText("errada");
        // An unknown word shows Contrassenha Inválida!. fechada is known but shows a message
        // beginning "A Empresa não possui" and starts nothing. Only dor123 goes on to the
        // registration page.
        cs.findViewById(R.id.btnOK).performClick();
        assertEquals("Contrassenha Inválida!", text(cs, R.id.msgTextViewContraSenha));
        ((EditText) cs.findViewById(R.id.editViewContraSenha)).setText("fechada");
        cs.findViewById(R.id.btnOK).performClick();
        assertTrue(text(cs, R.id.msgTextViewContraSenha).startsWith("A Empresa não possui"));
        assertNull(shadowOf(cs).getNextStartedActivity());

        ((EditText) cs.findViewById(R.id.editViewContraSenha)).setText("dor123");
        cs.findViewById(R.id.btnOK).performClick();
        Intent toCadastro = shadowOf(cs).getNextStartedActivity();
        ActNovoCadastroUsuario cad = Robolectric.buildActivity(ActNovoCadastroUsuario.class, toCadastro).setup().get();
        WebView wv = cad.findViewById(R.id.wvNovoCadastroUsuario);
        String end = submitPage(shadowOf(wv).getLastLoadedUrl(), "nome", "Ana Dias", "login", "ana", "senha", "ana456", "cpf", "12312312312");
        pageFinished(wv, end);

        // The end of registration sends the app back to ActLogin. Built from that intent, ActLogin
        // logs in the new client, and the wait ends once a name is stored.
        Intent back = shadowOf(cad).getNextStartedActivity();
        assertEquals(ActLogin.class.getName(), back.getComponent().getClassName());
        final ActLogin relogin = Robolectric.buildActivity(ActLogin.class, back).setup().get();
        waitFor("the new client's login", () -> User.getUser(relogin, "AC") != null && User.getUser(relogin, "AC").getDS_USER() != null);
        assertEquals("Ana Dias", User.getUser(relogin, "AC").getDS_USER());
    }

    @Test
    public void j8ForgottenPasswordShowsTheMessageAndReturns() throws Exception {
        ActLogin login = loginScreen();
        login.findViewById(R.id.tvESQUECEU_SENHA).performClick();
        ActForgotPassword fp = Robolectric.buildActivity(ActForgotPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView wv = fp.findViewById(R.id.wvForgotPassword);
        String end = submitPage(shadowOf(wv).getLastLoadedUrl(), "login", "maria");
        // For a known login the server ends at clogin?msg=4. The screen then shows a toast,
        // returns msg 4 as its result and finishes. An unknown login ends at msg=2 instead.
        assertTrue(end, end.endsWith("clogin?msg=4"));
        pageFinished(wv, end);
        waitFor("the toast", () -> "Um email foi enviado para o endereço cadastrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", shadowOf(fp).getResultIntent().getStringExtra("msg"));
        assertTrue(fp.isFinishing());

        String unknown = submitPage(shadowOf(wv).getLastLoadedUrl(), "login", "ninguem");
        assertTrue(unknown, unknown.endsWith("clogin?msg=2"));
    }

    private static String b64(String s) {
        // NO_WRAP keeps the encoded text on one line, so it fits inside the JSON string without a
        // newline.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
