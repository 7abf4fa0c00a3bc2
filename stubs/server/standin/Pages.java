/*
 * Part of the stand-in server (see StandInServer): the pages the app shows in its WebViews. Each is
 * a plain HTML form whose submit does the work on the server's state and ends at the URL the app
 * watches for (ccliente?<base64>, clogin?msg=N, ...?erro=N).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.StandInServer.enc;
import static standin.StandInServer.str;

final class Pages {

    private Pages() {
    }

    static void serve(StandInServer s, HttpExchange ex, String path, Map<String, String> q) throws IOException {
        q.values().removeIf("null"::equals);
        JsonObject client = s.find("clients", "uid", q.getOrDefault("userUniqueId", ""));
        switch (path) {
            case "/ccadclientemobile": {
                boolean cont = "continue".equals(q.get("acao")) && client != null;
                html(ex, "Cadastro", form("/ccadclientemobile/salvar", q, "CD_EMPSA", "contrasenha", "acao", "userUniqueId")
                        + field("Nome", "nome", cont ? str(client, "NM_PSSOA") : "")
                        + field("E-mail", "email", cont ? str(client, "NM_PSSOA_EMAIL") : "")
                        + field("CPF", "cpf", cont ? str(client, "NO_PSSOA_CPF") : "")
                        + field("Login", "login", cont ? str(client, "login") : "")
                        + field("Senha", "senha", "") + "<button type='submit'>Cadastrar</button></form>");
                return;
            }
            case "/ccadclientemobile/salvar": {
                String login = q.getOrDefault("login", "").trim(), senha = q.getOrDefault("senha", "");
                String error = null;
                JsonObject empsa = s.find("empsa", "cdEmpsa", q.getOrDefault("CD_EMPSA", ""));
                boolean cont = "continue".equals(q.get("acao")) && client != null;
                if (!cont && (empsa == null || !str(empsa, "nmEmpsaCtsna").equals(q.get("contrasenha")))) error = "Contrassenha inválida.";
                else if (login.isEmpty() || senha.isEmpty() || q.getOrDefault("nome", "").trim().isEmpty()) error = "Preencha nome, login e senha.";
                else {
                    JsonObject other = s.find("clients", "login", login);
                    if (other != null && other != client) error = "Login já cadastrado.";
                }
                if (error != null) {
                    html(ex, "Cadastro", "<p class='erro'>" + error + "</p><a href='javascript:history.back()'>Voltar</a>");
                    return;
                }
                JsonObject c = cont ? client : s.newClient(login, senha, "", "", "", str(empsa, "cdEmpsa"));
                c.addProperty("login", login);
                c.addProperty("password", StandInServer.crypt(senha));
                c.addProperty("passwordPlain", senha);
                c.addProperty("NM_PSSOA", q.get("nome").trim());
                c.addProperty("NM_PSSOA_EMAIL", q.getOrDefault("email", ""));
                c.addProperty("NO_PSSOA_CPF", q.getOrDefault("cpf", ""));
                c.addProperty("ST_PSSOA_CAD", "C");
                String token = Base64.getEncoder().encodeToString(("login=" + login + "#&&#senha=" + senha).getBytes(StandardCharsets.UTF_8));
                redirect(ex, "/ccliente?" + token);
                return;
            }
            case "/ccliente":
                html(ex, "Cadastro", "<p>Cadastro efetuado.</p>");
                return;
            case "/ccadclienteforgotpasswordmobile":
                html(ex, "Recuperar senha", form("/ccadclienteforgotpasswordmobile/enviar", q, "userUniqueId")
                        + field("Login", "login", client == null ? "" : str(client, "login"))
                        + field("CPF", "cpf", "") + "<button type='submit'>Enviar</button></form>");
                return;
            case "/ccadclienteforgotpasswordmobile/enviar": {
                String login = q.getOrDefault("login", "").trim(), cpf = q.getOrDefault("cpf", "").trim();
                JsonObject c = login.isEmpty() ? null : s.find("clients", "login", login);
                String msg;
                if (login.isEmpty() && cpf.isEmpty()) msg = "3";
                else if (!login.isEmpty() && c == null) msg = "2";
                else if (c == null && (c = s.find("clients", "NO_PSSOA_CPF", cpf)) == null) msg = "1";
                else if (str(c, "NM_PSSOA_EMAIL").isEmpty()) msg = "5";
                else {
                    c.addProperty("passwordResetRequested", StandInServer.now());
                    msg = "4";
                }
                redirect(ex, "/clogin?msg=" + msg);
                return;
            }
            case "/clogin":
                html(ex, "Login", "<p>Mensagem " + q.get("msg") + "</p>");
                return;
            case "/cclientequest":
                questionnaire(s, ex, q, client);
                return;
            case "/cclientequest/salvar":
                saveQuestionnaire(s, ex, q, client);
                return;
            case "/cclientequest/fim":
                html(ex, "Questionário", "<p>" + ("N".equals(q.get("erro")) ? "Questionário salvo." : "Responda as questões obrigatórias.") + "</p>");
                return;
            case "/sumariocliente": {
                if (client == null) {
                    html(ex, "Sumário", "<p>Cliente não encontrado.</p>");
                    return;
                }
                StringBuilder sb = new StringBuilder("<h2>" + str(client, "NM_PSSOA") + "</h2>");
                JsonObject nivel = s.nivel(str(client, "uid"));
                sb.append("<p id='nivel'>Nível: ").append(str(nivel, "nmNvlpr")).append(" (")
                        .append(str(nivel, "noNvlprPorcentagem")).append("% das ações realizadas)</p><ul>");
                for (Map.Entry<String, JsonObject> a : actions(s, str(client, "uid")).entrySet())
                    sb.append("<li>").append(str(a.getValue(), "nmAcao")).append(" - ")
                            .append(str(a.getValue(), "dtAcspaExecReal").isEmpty() ? "pendente" : "realizada em " + str(a.getValue(), "dtAcspaExecReal"))
                            .append("</li>");
                html(ex, "Sumário", sb.append("</ul>").toString());
                return;
            }
            case "/webviewdicassaude": {
                StringBuilder sb = new StringBuilder("<h2>Dicas de saúde" + (client == null ? "" : " para " + str(client, "NM_PSSOA")) + "</h2><ul>");
                for (JsonElement e : s.arr("dicas")) {
                    JsonObject d = e.getAsJsonObject();
                    sb.append("<li><b>").append(str(d, "titulo")).append("</b> ").append(str(d, "texto"));
                    if (!str(d, "pdf").isEmpty()) sb.append(" <a href='/cdownload?table=DICA&id=").append(str(d, "pdf")).append("&f=dica.pdf'>PDF</a>");
                    if (!str(d, "video").isEmpty()) sb.append(" <a href='").append(str(d, "video")).append("'>Vídeo</a>");
                    sb.append("</li>");
                }
                html(ex, "Dicas", sb.append("</ul>").toString());
                return;
            }
            case "/webviewricsd": {
                JsonObject r = s.find("ricsd", "cdRicsd", q.getOrDefault("cdRicsd", ""));
                boolean mine = client != null && r != null && client.getAsJsonArray("riscos").contains(r.get("cdRicsd"));
                html(ex, "Riscos", mine ? "<h2>" + str(r, "nmRicsd") + "</h2><p>" + str(r, "dsRicsd") + "</p><p>"
                        + str(client, "NM_PSSOA") + " (" + q.get("width") + "x" + q.get("height") + ")</p>"
                        : "<p>Risco não encontrado para este cliente.</p>");
                return;
            }
            case "/autenticacaohihub":
                html(ex, "Autenticação", client == null ? "<p>Cliente não encontrado.</p>"
                        : str(client, "hihubAutorizado").isEmpty()
                        ? form("/autenticacaohihub/autorizar", q, "userUniqueId") + "<p>Autorizar o acesso de " + str(client, "NM_PSSOA")
                        + "?</p><button type='submit'>Autorizar</button></form>"
                        : "<p>Acesso autorizado em " + str(client, "hihubAutorizado") + ".</p>");
                return;
            case "/autenticacaohihub/autorizar":
                if (client != null) client.addProperty("hihubAutorizado", StandInServer.now());
                redirect(ex, "/autenticacaohihub?userUniqueId=" + enc(q.get("userUniqueId")));
                return;
            default:
                html(ex, "Não encontrado", "<p>Página não encontrada: " + path + "</p>");
        }
    }

    /** The client's actions, one entry (its first row) per cdAcspa. */
    static Map<String, JsonObject> actions(StandInServer s, String uid) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement r : s.rows(uid)) m.putIfAbsent(str(r.getAsJsonObject(), "cdAcspa"), r.getAsJsonObject());
        return m;
    }

    /** The questions of an action (CD_ACSPA) or of a questionnaire (CD_QTNRO), with their options. */
    static Map<String, JsonArray> questions(StandInServer s, Map<String, String> q, JsonObject client) {
        Map<String, JsonArray> quests = new LinkedHashMap<>();
        String cdAcspa = q.getOrDefault("CD_ACSPA", "");
        if (!cdAcspa.isEmpty() && client != null) {
            for (JsonElement r : s.rows(str(client, "uid")))
                if (str(r.getAsJsonObject(), "cdAcspa").equals(cdAcspa) && !str(r.getAsJsonObject(), "cdQuest").isEmpty())
                    quests.computeIfAbsent(str(r.getAsJsonObject(), "cdQuest"), k -> new JsonArray()).add(r);
        } else {
            for (JsonElement r : s.arr("qtnro"))
                if (str(r.getAsJsonObject(), "cdQtnro").equals(q.getOrDefault("CD_QTNRO", "")))
                    quests.computeIfAbsent(str(r.getAsJsonObject(), "cdQuest"), k -> new JsonArray()).add(r);
        }
        return quests;
    }

    static void questionnaire(StandInServer s, HttpExchange ex, Map<String, String> q, JsonObject client) throws IOException {
        Map<String, JsonArray> quests = questions(s, q, client);
        if (client == null || quests.isEmpty()) {
            html(ex, "Questionário", "<p>Questionário não encontrado.</p>");
            return;
        }
        boolean readOnly = "true".equals(q.get("readOnly"));
        StringBuilder sb = new StringBuilder(readOnly ? "" : form("/cclientequest/salvar", q, "userUniqueId", "CD_ACSPA", "CD_QTNRO", "CD_AVALS", "criarAvaliacao"));
        for (Map.Entry<String, JsonArray> e : quests.entrySet()) {
            JsonObject first = e.getValue().get(0).getAsJsonObject();
            String name = "q_" + e.getKey();
            sb.append("<p><label>").append(str(first, "nmQuest")).append("S".equals(str(first, "idQtqtrObgtr")) ? " *" : "").append("</label> ");
            String answer = "";
            for (JsonElement o : e.getValue()) {
                JsonObject row = o.getAsJsonObject();
                if (!str(row, "respcCdOpres").isEmpty()) answer = str(row, "respcCdOpres");
                else if (answer.isEmpty()) answer = str(row, "vlRespcTexto") + str(row, "vlRespcNumIni1");
            }
            if (!str(first, "cdOpres").isEmpty()) {
                sb.append("<select name='").append(name).append("'").append(readOnly ? " disabled" : "").append("><option value=''></option>");
                for (JsonElement o : e.getValue())
                    sb.append("<option value='").append(str(o.getAsJsonObject(), "cdOpres")).append("'")
                            .append(answer.equals(str(o.getAsJsonObject(), "cdOpres")) ? " selected" : "").append(">")
                            .append(str(o.getAsJsonObject(), "nmOpres")).append("</option>");
                sb.append("</select>");
            } else {
                sb.append("<input name='").append(name).append("' value='").append(answer).append("'").append(readOnly ? " readonly" : "").append("/>");
            }
            sb.append("</p>");
        }
        html(ex, "Questionário", sb.append(readOnly ? "" : "<button type='submit'>Salvar</button></form>").toString());
    }

    static void saveQuestionnaire(StandInServer s, HttpExchange ex, Map<String, String> q, JsonObject client) throws IOException {
        Map<String, JsonArray> quests = questions(s, q, client);
        if (client == null || quests.isEmpty()) {
            redirect(ex, "/cclientequest/fim?erro=S");
            return;
        }
        for (Map.Entry<String, JsonArray> e : quests.entrySet())
            if ("S".equals(str(e.getValue().get(0).getAsJsonObject(), "idQtqtrObgtr")) && q.getOrDefault("q_" + e.getKey(), "").trim().isEmpty()) {
                redirect(ex, "/cclientequest/fim?erro=S");
                return;
            }
        String now = StandInServer.now();
        if (!q.getOrDefault("CD_ACSPA", "").isEmpty()) {
            for (Map.Entry<String, JsonArray> e : quests.entrySet()) {
                String v = q.getOrDefault("q_" + e.getKey(), "").trim();
                for (JsonElement o : e.getValue()) {
                    JsonObject row = o.getAsJsonObject();
                    row.addProperty("respcCdQuest", e.getKey());
                    if (!str(row, "cdOpres").isEmpty()) row.addProperty("respcCdOpres", v.equals(str(row, "cdOpres")) ? v : "");
                    else if (v.matches("-?\\d+([.,]\\d+)?")) row.addProperty("vlRespcNumIni1", v.replace(',', '.'));
                    else row.addProperty("vlRespcTexto", v);
                    row.addProperty("respcDataRegistro", now);
                }
            }
            for (JsonElement r : s.rows(str(client, "uid"))) {
                JsonObject row = r.getAsJsonObject();
                if (!str(row, "cdAcspa").equals(q.get("CD_ACSPA"))) continue;
                row.addProperty("dtAcspaExecReal", now);
                row.addProperty("stAcspa", "1");
            }
            s.changed(str(client, "uid"));
        } else {
            JsonObject aval = new JsonObject();
            aval.addProperty("uid", str(client, "uid"));
            aval.addProperty("cdQtnro", q.get("CD_QTNRO"));
            aval.addProperty("data", now);
            JsonObject answers = new JsonObject();
            for (String k : quests.keySet()) answers.addProperty(k, q.getOrDefault("q_" + k, ""));
            aval.add("respostas", answers);
            s.arr("avaliacoes").add(aval);
        }
        redirect(ex, "/cclientequest/fim?erro=N");
    }

    static String form(String action, Map<String, String> q, String... hidden) {
        StringBuilder sb = new StringBuilder("<form method='post' action='" + action + "'>");
        for (String h : hidden)
            if (q.containsKey(h)) sb.append("<input type='hidden' name='").append(h).append("' value='").append(q.get(h)).append("'/>");
        return sb.toString();
    }

    static String field(String label, String name, String value) {
        return "<p><label>" + label + "</label> <input name='" + name + "' value='" + value + "'/></p>";
    }

    static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body>" + body + "</body></html>";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }
}
