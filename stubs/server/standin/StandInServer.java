/*
 * Stand-in for the app's server, which no registry serves: a small working replacement, written
 * from the app's calls, that keeps its own state (loaded from stubs/server/seed.json) and answers
 * the endpoints the app calls, in the shapes the app parses. It is not the real server: no
 * security, no persistence across restarts. Built on the JDK's HTTP server and gson.
 *
 * Run: java -cp <test classpath> standin.StandInServer [port]  (port 0 = any free one)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

    /** Every key of a plan row (paObj) that the app reads; a row leaves none of them out. */
    static final String[] PLAN_KEYS = {"cdQtnro", "cdAvals", "cdPlaac", "dtPlaacReg", "dtPlaacIni", "dtPlaacFim",
            "dtPlaacFimReal", "stPlaac", "cdQuest", "nmQuest", "dsQuestAjuda", "dsQuestFormu", "stQuest", "tpQuest",
            "nmQuestImg", "imgQuest", "cdAcao", "nmAcao", "stAcao", "tpAcao", "idAcaoPerfExec", "tpAcaoInfcp", "cdESPMD",
            "idAcaoEnvioArqvo", "dsANXAC", "tpAcaoToler", "noAcaoToler", "idAcaoMeta", "cdAcspa", "acspaCdRespc",
            "descricao", "local", "dataExtenso", "stAcspa", "stAcspaOriginal", "nmResp", "dtAcspaExecPrev",
            "dtAcspaExecReal", "noAcspaAlert", "vlAcspaMeta", "idAcspaMetaCompr", "cdPssoaProfSaude",
            "ds_ACSPA_PROC_RESUL", "NoGrupoSessao", "DsGrupoTema", "DsGrupoLocal", "respcCdQuest", "respcCdOpres",
            "respcDataRegistro", "vlRespcNumIni1", "vlRespcNumIni2", "vlRespcNumFim1", "vlRespcNumFim2", "vlRespcTexto",
            "vlRespcData", "cdOpres", "nmOpres", "nmQuestAlert", "noOpresOrdem", "stOpres", "vlOpresFim1", "vlOpresFim2",
            "vlOpresIni1", "vlOpresIni2", "nmOpresImg", "imgOpres", "noQtqtrOrdem", "noGpqstOrdem", "cdGpqst", "nmGpqst",
            "idQtnroOff", "idQtqtrObgtr"};
    /** The answer of a row, as the app uploads it and downloads it again. */
    static final String[] ANSWER_KEYS = {"stAcspa", "dtAcspaExecReal", "respcCdQuest", "respcCdOpres", "vlRespcNumIni1",
            "vlRespcNumIni2", "vlRespcNumFim1", "vlRespcNumFim2", "vlRespcTexto", "vlRespcData", "cdPssoaProfSaude",
            "descricao", "local", "acspaCdRespc"};
    static final String DATE = "dd/MM/yyyy HH:mm:ss";

    private final HttpServer http;
    private final JsonObject state;
    private final String base;
    private int nextId = 1000;
    /** A test's hook: runs while an upload of answers is in flight, before the answers are taken. */
    public volatile Runnable duringUploadRespc;

    public StandInServer(int port, String seedPath) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        resolveDates(state);
        for (JsonElement c : state.getAsJsonArray("clients")) {
            JsonObject client = c.getAsJsonObject();
            client.addProperty("passwordPlain", str(client, "password"));
            client.addProperty("password", crypt(str(client, "password")));
        }
        for (Map.Entry<String, JsonElement> plan : state.getAsJsonObject("plans").entrySet()) {
            for (JsonElement row : plan.getValue().getAsJsonObject().getAsJsonArray("rows")) fill(row.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, System.getProperty("standin.seed", "stubs/server/seed.json"));
    }

    public String baseUrl() {
        return base;
    }

    /** The address the app asks for a company's token (MultiEmpsa's setting). */
    public String tokenUrl() {
        return base + "/api/rest/empresaurl";
    }

    public JsonObject state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server at " + s.baseUrl() + " (token url " + s.tokenUrl() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        try {
            synchronized (this) {
                if (path.startsWith("/rest/syncronize/")) {
                    String name = path.substring("/rest/syncronize/".length()).replace("/", "");
                    JsonObject in = body.length == 0 ? new JsonObject()
                            : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    send(ex, 200, "application/json", rest(name, in).getBytes(StandardCharsets.UTF_8));
                } else {
                    if ("POST".equals(ex.getRequestMethod())) query.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                    page(ex, path, query);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") || type.contains("pdf") ? "" : "; charset=UTF-8"));
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static Map<String, String> parse(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String ok(JsonElement message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("message", message);
        return o.toString();
    }

    static String ok(String message) {
        return ok(new com.google.gson.JsonPrimitive(message));
    }

    static String fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o.toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The app's password shift, which the app applies before it sends a password. */
    static String crypt(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) sb.append((char) (s.charAt(i) + ((i + 1) % 2 == 0 ? 5 : 3)));
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    static Date date(String s) {
        for (String p : new String[]{DATE, "d/M/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                return f.parse(s.trim());
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** Seed values "{today+N HH:mm}" become that date and time, so the seed's plan is always current. */
    static void resolveDates(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i).isJsonPrimitive()) a.set(i, new com.google.gson.JsonPrimitive(resolve(a.get(i).getAsString())));
                else resolveDates(a.get(i));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                if (kv.getValue().isJsonPrimitive()) kv.setValue(new com.google.gson.JsonPrimitive(resolve(kv.getValue().getAsString())));
                else resolveDates(kv.getValue());
            }
        }
    }

    static String resolve(String v) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{today([+-]\\d+)? (\\d{2}):(\\d{2})\\}").matcher(v);
        if (!m.matches()) return v;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
        c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat(DATE, Locale.US).format(c.getTime());
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    static void fill(JsonObject row) {
        for (String k : PLAN_KEYS) if (!row.has(k) || row.get(k).isJsonNull()) row.addProperty(k, "");
    }

    // ------------------------------------------------------------------ state lookups

    JsonArray arr(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    JsonObject find(String array, String key, String value) {
        for (JsonElement e : arr(array)) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    JsonObject client(JsonObject in) {
        return find("clients", "uid", str(in, "userUniqueId"));
    }

    JsonObject plan(String uid) {
        JsonObject plans = state.getAsJsonObject("plans");
        if (!plans.has(uid)) {
            JsonObject p = new JsonObject();
            p.add("rows", new JsonArray());
            p.add("quest", new JsonArray());
            p.add("opres", new JsonArray());
            plans.add(uid, p);
        }
        return plans.getAsJsonObject(uid);
    }

    JsonArray rows(String uid) {
        return plan(uid).getAsJsonArray("rows");
    }

    void changed(String uid) {
        plan(uid).addProperty("newContent", true);
    }

    JsonObject company(String cdEmpresaExtrn) {
        return find("companies", "cdEmpresaExtrn", cdEmpresaExtrn);
    }

    // ------------------------------------------------------------------ /rest/syncronize/<name>/

    String rest(String name, JsonObject in) {
        JsonObject c = client(in);
        String uid = str(in, "userUniqueId");
        switch (name) {
            case "doLogin": {
                for (JsonElement e : arr("clients")) {
                    JsonObject cl = e.getAsJsonObject();
                    if (str(cl, "login").equalsIgnoreCase(str(in, "userLogin").trim())
                            && str(cl, "password").equals(str(in, "userPass"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("UID", str(cl, "uid"));
                        o.addProperty("TP_PSSOA", str(cl, "TP_PSSOA"));
                        o.addProperty("ST_PSSOA_CAD", str(cl, "ST_PSSOA_CAD"));
                        return ok(o);
                    }
                }
                return fail("Login ou senha inválidos.");
            }
            case "getInfoCliente": {
                if (c == null) return fail("Cliente não encontrado.");
                JsonObject o = profile(c);
                for (String k : new String[]{"ST_PSSOA_CAD", "NM_PSSOA_SENHA", "DT_PSSOA_NASCI", "CD_EMPSA_CLENT",
                        "ID_EMPSA_TPCDS", "CONFIG_URL"}) o.addProperty(k, str(c, k));
                JsonArray perms = new JsonArray();
                for (JsonElement p : c.getAsJsonArray("permissoes")) {
                    JsonObject po = new JsonObject();
                    po.add("permissao", p);
                    perms.add(po);
                }
                JsonObject cp = new JsonObject();
                cp.add("permissoes", perms);
                o.add("CLIENT_PERMSS", cp);
                return ok(o);
            }
            case "getInfoGestor": {
                JsonObject g = c == null ? null : find("managers", "uid", str(c, "gestor"));
                return g == null ? fail("Nenhum gestor encontrado.") : ok(profile(g));
            }
            case "mapped": {
                if (find("clients", "login", str(in, "userLogin")) != null) return fail("Login já cadastrado.");
                JsonObject cl = newClient(str(in, "userLogin"), str(in, "userPass"), "", str(in, "userEmail"), "", "");
                JsonObject o = new JsonObject();
                o.addProperty("userUniqueId", str(cl, "uid"));
                o.addProperty("userLogin", str(cl, "login"));
                o.addProperty("userEmail", str(cl, "NM_PSSOA_EMAIL"));
                return ok(o);
            }
            case "updateInfoCliente": {
                if (c == null) return fail("Cliente não encontrado.");
                if (in.has("userPhoto")) {
                    c.addProperty("photo", str(in, "userPhoto"));
                    return ok("");
                }
                String[][] map = {{"userEmail", "NM_PSSOA_EMAIL"}, {"userNome", "NM_PSSOA"}, {"userCelular", "NO_PSSOA_TEL_CEL"},
                        {"userComercial", "NO_PSSOA_TEL_COM"}, {"userResidencial", "NO_PSSOA_TEL_RES"}, {"userSexo", "ID_PSSOA_SEXO"},
                        {"userDataNascimento", "DT_PSSOA_NASCI"}, {"userIdent", "NO_PSSOA_CPF"}};
                for (String[] m : map) if (in.has(m[0])) c.addProperty(m[1], str(in, m[0]));
                return ok("");
            }
            case "validaIdentCliente": {
                for (JsonElement e : arr("clients")) {
                    JsonObject o = e.getAsJsonObject();
                    if (!str(o, "uid").equals(uid) && str(o, "NO_PSSOA_CPF").equals(str(in, "userIdent")))
                        return fail("Identificação já se encontra em uso!");
                }
                return ok("");
            }
            case "sendGoogleRegIdToServer":
                if (c == null) return fail("Cliente não encontrado.");
                c.addProperty("regid", str(in, "regid"));
                return ok("");
            case "requestAcoesAcspa":
                return requestAcoes(uid, in);
            case "checkForNewContent": {
                JsonObject p = plan(uid);
                return p.has("newContent") && p.get("newContent").getAsBoolean() ? ok("S") : fail("N");
            }
            case "uploadRespcToServer":
                if (duringUploadRespc != null) duringUploadRespc.run();
                return uploadRespc(uid, in.getAsJsonArray("arrRespc"));
            case "uploadAnxacToServer": {
                for (JsonElement e : in.getAsJsonArray("arrANXAC")) {
                    JsonObject ax = e.getAsJsonObject();
                    String cdAnxac = id();
                    ax.addProperty("cdAnxac", cdAnxac);
                    arr("attachments").add(ax);
                    for (JsonElement r : rows(uid)) {
                        JsonObject row = r.getAsJsonObject();
                        if (!str(row, "cdAcspa").equals(str(ax, "cdAcspa"))) continue;
                        String list = str(row, "dsANXAC");
                        row.addProperty("dsANXAC", (list.isEmpty() ? "" : list + "|") + str(ax, "dsAnxac") + "$$$" + cdAnxac);
                    }
                }
                changed(uid);
                return ok("");
            }
            case "askServerToReabrirAcao": {
                int n = 0;
                for (JsonElement r : rows(uid)) {
                    JsonObject row = r.getAsJsonObject();
                    if (!str(row, "cdAcspa").equals(str(in, "cdAcspa"))) continue;
                    for (String k : ANSWER_KEYS) if (!k.equals("descricao") && !k.equals("local")) row.addProperty(k, "");
                    n++;
                }
                if (n == 0) return fail("Ação não encontrada.");
                changed(uid);
                return ok("");
            }
            case "askServerToCreateSchedule":
            case "askServerToCreateScheduleProcedimento": {
                if (date(str(in, "dtAcspaExecPrev")) == null) return fail("Data inválida.");
                int n = 0;
                for (JsonElement r : rows(uid)) {
                    JsonObject row = r.getAsJsonObject();
                    if (!str(row, "cdAcspa").equals(str(in, "cdAcspa"))) continue;
                    row.addProperty("dtAcspaExecPrev", str(in, "dtAcspaExecPrev"));
                    row.addProperty("stAcspaOriginal", "");
                    if (in.has("Cd_pssoa_prof_saude")) {
                        row.addProperty("cdPssoaProfSaude", str(in, "Cd_pssoa_prof_saude"));
                        row.addProperty("local", str(in, "Nm_acspa_local_proc"));
                        row.addProperty("descricao", str(in, "Ds_acspa_proc"));
                    }
                    n++;
                }
                if (n == 0) return fail("Ação não encontrada.");
                changed(uid);
                return ok("");
            }
            case "findAcoes": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("acoes")) {
                    JsonObject a = e.getAsJsonObject(), o = new JsonObject();
                    for (String k : new String[]{"cdAcao", "nmAcao", "stAcao", "tpAcao", "cdQuest", "nmQuest", "tpQuest"})
                        o.addProperty(k, str(a, k));
                    out.add(o);
                }
                return ok(out);
            }
            case "sendNovaAcaoToServer":
                return novaAcao(uid, in);
            case "excluirAcao": {
                String owner = null;
                for (Map.Entry<String, JsonElement> p : state.getAsJsonObject("plans").entrySet())
                    for (JsonElement r : p.getValue().getAsJsonObject().getAsJsonArray("rows"))
                        if (str(r.getAsJsonObject(), "cdAcspa").equals(str(in, "CD_ASCPA"))) owner = p.getKey();
                boolean removed = owner != null && removeRows(owner, r -> str(r, "cdAcspa").equals(str(in, "CD_ASCPA")));
                return ok("[{\"return\":" + removed + "}]");
            }
            case "reprogramar": {
                String owner = null;
                Date from = null;
                for (Map.Entry<String, JsonElement> p : state.getAsJsonObject("plans").entrySet())
                    for (JsonElement r : p.getValue().getAsJsonObject().getAsJsonArray("rows"))
                        if (str(r.getAsJsonObject(), "cdAcspa").equals(str(in, "cdAcspa"))) {
                            owner = p.getKey();
                            from = date(str(r.getAsJsonObject(), "dtAcspaExecPrev"));
                        }
                if (owner == null) return ok("[{\"return\":false}]");
                final Date start = from;
                boolean removed = removeRows(owner, r -> str(r, "cdPlaac").equals(str(in, "cdPlaac"))
                        && str(r, "cdAcao").equals(str(in, "cdAcao")) && str(r, "dtAcspaExecReal").isEmpty()
                        && (start == null || date(str(r, "dtAcspaExecPrev")) == null || !date(str(r, "dtAcspaExecPrev")).before(start)));
                return ok("[{\"return\":" + removed + "}]");
            }
            case "setDataLastNotification": {
                JsonObject cl = find("clients", "uid", str(in, "uid"));
                if (cl == null) return fail("Cliente não encontrado.");
                cl.addProperty("lastNotification", str(in, "data"));
                return ok("");
            }
            case "getEspecialistas":
                return ok(arr("especialistas"));
            case "requestPlanoAcao": {
                JsonArray out = new JsonArray();
                java.util.Set<String> seen = new java.util.HashSet<>();
                for (JsonElement r : rows(uid)) {
                    JsonObject row = r.getAsJsonObject();
                    if (!seen.add(str(row, "cdPlaac"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("cdPlaac", str(row, "cdPlaac"));
                    o.addProperty("dtPlaacIni", str(row, "dtPlaacIni"));
                    o.addProperty("dtPlaacFim", str(row, "dtPlaacFim"));
                    o.addProperty("nmNvlpr", str(nivel(uid), "nmNvlpr"));
                    out.add(o);
                }
                return ok(out);
            }
            case "requestAlertNotifications": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("alerts"))
                    if (str(e.getAsJsonObject(), "uid").equals(uid)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("cdAlqtn", str(e.getAsJsonObject(), "cdAlqtn"));
                        o.addProperty("cdOpres", str(e.getAsJsonObject(), "cdOpres"));
                        out.add(o);
                    }
                return ok(out);
            }
            case "sendChatMessageToServer": {
                if (c == null) return fail("Cliente não encontrado.");
                JsonObject m = chatMessage(uid, "C", str(in, "dsChatMsg"), str(in, "dsChatMsgOrigm"));
                JsonObject o = new JsonObject();
                if (!str(in, "dsAnaxcUrl").isEmpty()) {
                    m.addProperty("cdAnxac", id());
                    m.addProperty("dsAnxac", str(in, "dsAnaxc").isEmpty() ? "imagem.jpg" : str(in, "dsAnaxc"));
                    m.addProperty("arquivo", str(in, "dsAnaxcUrl"));
                    o.addProperty("cdAnxac", str(m, "cdAnxac"));
                }
                o.addProperty("cdChat", str(m, "cdChat"));
                return ok(o);
            }
            case "sendChatMessageReadNotificationToServer": {
                java.util.List<String> read = java.util.Arrays.asList(str(in, "cdsChatMsg").split(","));
                for (JsonElement e : arr("chat"))
                    if (read.contains(str(e.getAsJsonObject(), "cdChat")) && str(e.getAsJsonObject(), "dtChatMsgReceb").isEmpty()) {
                        e.getAsJsonObject().addProperty("read", true);
                        e.getAsJsonObject().addProperty("dtChatMsgReceb", now());
                    }
                return ok("");
            }
            case "requestChatMessageToServer":
                return chat(uid, in);
            case "validarUsoffToServer": {
                JsonArray out = new JsonArray();
                for (JsonElement e : in.getAsJsonArray("arrUsoff")) {
                    JsonObject u = e.getAsJsonObject(), o = new JsonObject();
                    o.addProperty("cdUsoff", str(u, "cdUsoff"));
                    o.addProperty("noUsoffCpf", str(u, "noUsoffCpf"));
                    o.addProperty("nmUsoff", str(u, "nmUsoff"));
                    o.addProperty("existeCpfWeb", cpfKnown(str(u, "noUsoffCpf")) ? "S" : "N");
                    out.add(o);
                }
                return ok(out);
            }
            case "uploadUsoffToServer":
                return uploadUsoff(in.getAsJsonArray("arrUsoffItem"));
            case "getEmpresas": {
                JsonObject co = company(str(in, "cdEmpresaExtrn"));
                if (co == null) return fail("Empresa não encontrada.");
                Date since = date(str(in, "dtEmpsaSync").replaceFirst("^(\\d{4})-(\\d{2})-(\\d{2})", "$3/$2/$1"));
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("empsa")) {
                    if (!str(e.getAsJsonObject(), "cdEmpresaExtrn").equals(str(co, "cdEmpresaExtrn"))) continue;
                    // a company that has no date of its own changed with its token's
                    String own = str(e.getAsJsonObject(), "updated");
                    Date updated = date(own.isEmpty() ? str(co, "updated") : own);
                    if (since == null || updated == null || updated.after(since)) out.add(e);
                }
                return ok(out);
            }
            case "getQuestionarios": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("empsa")) {
                    JsonObject em = e.getAsJsonObject();
                    if (!str(em, "cdEmpresaExtrn").equals(str(in, "cdEmpresaExtrn")) || !"S".equals(str(em, "idQtnroOff"))) continue;
                    for (JsonElement q : arr("qtnro"))
                        if (str(q.getAsJsonObject(), "cdQtnro").equals(str(em, "cdQtnro"))) {
                            JsonObject row = q.getAsJsonObject().deepCopy();
                            row.addProperty("cdEmpsa", str(em, "cdEmpsa"));
                            out.add(row);
                        }
                }
                return ok(out);
            }
            case "getJwtUsuarioSistema": {
                if (c == null) return fail("Cliente não encontrado.");
                String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
                        ("{\"sub\":\"" + uid + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
                String jwt = "eyJhbGciOiJub25lIn0." + payload + ".";
                c.addProperty("jwt", jwt);
                return ok(jwt);
            }
            case "requestNivelPontuacao":
                return c == null ? fail("Cliente não encontrado.") : ok(nivel(uid));
            case "requestRiscos": {
                JsonArray out = new JsonArray();
                if (c != null) for (JsonElement e : arr("ricsd"))
                    if (c.getAsJsonArray("riscos").contains(e.getAsJsonObject().get("cdRicsd"))) out.add(e);
                return ok(out);
            }
            case "requestCampanhas":
                return ok(arr("campanhas"));
            default:
                return fail("Serviço desconhecido: " + name);
        }
    }

    JsonObject profile(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("UID", str(p, "uid"));
        for (String k : new String[]{"NM_PSSOA", "NM_PSSOA_EMAIL", "NO_PSSOA_TEL_RES", "NO_PSSOA_TEL_COM", "NO_PSSOA_TEL_CEL",
                "ID_PSSOA_SEXO", "NO_PSSOA_CPF", "TP_PSSOA"}) o.addProperty(k, str(p, k));
        o.addProperty("URL_IMG", base + "/cfoto?uid=" + str(p, "uid"));
        return o;
    }

    JsonObject newClient(String login, String passwordPlain, String nome, String email, String cpf, String cdEmpsa) {
        JsonObject cl = new JsonObject();
        cl.addProperty("uid", java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase());
        cl.addProperty("login", login);
        cl.addProperty("password", crypt(passwordPlain));
        cl.addProperty("passwordPlain", passwordPlain);
        cl.addProperty("NM_PSSOA", nome);
        cl.addProperty("NM_PSSOA_SENHA", "");
        cl.addProperty("NM_PSSOA_EMAIL", email);
        cl.addProperty("NO_PSSOA_CPF", cpf);
        cl.addProperty("ST_PSSOA_CAD", "C");
        cl.addProperty("TP_PSSOA", "C");
        cl.addProperty("CD_EMPSA_CLENT", cdEmpsa);
        cl.addProperty("ID_EMPSA_TPCDS", "N");
        JsonObject em = find("empsa", "cdEmpsa", cdEmpsa);
        if (em != null) cl.addProperty("ID_EMPSA_TPCDS", str(em, "idEmpsaTpcds"));
        cl.add("permissoes", state.getAsJsonArray("defaultPermissions").deepCopy());
        cl.add("riscos", new JsonArray());
        JsonArray managers = arr("managers");
        cl.addProperty("gestor", managers.size() > 0 ? str(managers.get(0).getAsJsonObject(), "uid") : "");
        arr("clients").add(cl);
        return cl;
    }

    boolean cpfKnown(String cpf) {
        if (cpf.isEmpty()) return false;
        for (JsonElement e : arr("clients")) if (str(e.getAsJsonObject(), "NO_PSSOA_CPF").equals(cpf)) return true;
        for (JsonElement e : arr("usoff")) if (str(e.getAsJsonObject(), "noUsoffCpf").equals(cpf)) return true;
        return false;
    }

    interface RowTest {
        boolean test(JsonObject row);
    }

    boolean removeRows(String uid, RowTest t) {
        JsonArray kept = new JsonArray();
        boolean removed = false;
        for (JsonElement r : rows(uid)) {
            if (t.test(r.getAsJsonObject())) removed = true;
            else kept.add(r);
        }
        plan(uid).add("rows", kept);
        if (removed) changed(uid);
        return removed;
    }

    String requestAcoes(String uid, JsonObject in) {
        JsonObject p = plan(uid);
        if ("true".equals(str(in, "onlyAcoes"))) {
            JsonArray out = new JsonArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JsonElement r : p.getAsJsonArray("rows")) {
                JsonObject row = r.getAsJsonObject();
                if (!str(row, "cdPlaac").equals(str(in, "cdPlaac")) || !seen.add(str(row, "cdAcspa"))) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"dtAcspaExecPrev", "nmAcao", "cdAcspa", "cdQtnro", "cdAvals"}) o.addProperty(k, str(row, k));
                o.addProperty("dtAcspaExecPrev", str(row, "dtAcspaExecPrev").replaceFirst("^(\\d{2})/(\\d{2})/(\\d{4})", "$3-$2-$1"));
                o.addProperty("cdPssoaWeb", uid);
                out.add(o);
            }
            return out.size() == 0 ? fail("Nenhuma ação encontrada.") : ok(out);
        }
        Date now = new Date();
        for (JsonElement r : p.getAsJsonArray("rows")) {
            JsonObject row = r.getAsJsonObject();
            Date prev = date(str(row, "dtAcspaExecPrev"));
            if (str(row, "dtAcspaExecReal").isEmpty())
                row.addProperty("stAcspa", prev != null && prev.before(now) ? "5" : "4");
        }
        JsonObject pkg = new JsonObject();
        pkg.add("paObj", p.getAsJsonArray("rows"));
        pkg.add("qObj", p.getAsJsonArray("quest"));
        pkg.add("qObjOpres", p.getAsJsonArray("opres"));
        p.addProperty("newContent", false);
        return ok(pkg.toString());
    }

    String uploadRespc(String uid, JsonArray arr) {
        if (arr == null) return fail("Nenhuma resposta.");
        for (JsonElement e : arr) {
            JsonObject up = e.getAsJsonObject();
            boolean answered = false;
            for (String k : new String[]{"respcCdOpres", "vlRespcNumIni1", "vlRespcTexto", "vlRespcData", "dsProcResult",
                    "cdPssoaProfSaude", "dtAcspaExecReal"})
                answered |= !str(up, k).isEmpty();
            JsonObject own = null;
            for (JsonElement r : rows(uid)) if (str(r.getAsJsonObject(), "cdAcspa").equals(str(up, "cdAcspa"))) own = r.getAsJsonObject();
            if (answered && own != null && !str(own, "tpAcao").equals("G")) {
                Date real = str(up, "dtAcspaExecReal").isEmpty() ? new Date() : date(str(up, "dtAcspaExecReal"));
                if (real == null) real = new Date();
                Date prev = date(str(own, "dtAcspaExecPrev"));
                Calendar limit = Calendar.getInstance();
                if (prev != null) limit.setTime(prev);
                int tolerance = str(own, "noAcaoToler").matches("\\d+") ? Integer.parseInt(str(own, "noAcaoToler")) : 0;
                limit.add("D".equals(str(own, "tpAcaoToler")) ? Calendar.DAY_OF_MONTH : Calendar.HOUR_OF_DAY, tolerance);
                up.addProperty("dtAcspaExecReal", new SimpleDateFormat(DATE, Locale.US).format(real));
                boolean onTime = prev == null || real.before(limit.getTime());
                up.addProperty("stAcspa", onTime && withinGoal(own, str(up, "vlRespcNumIni1")) ? "1" : "2");
            }
            if (!up.has("ds_ACSPA_PROC_RESUL")) up.addProperty("ds_ACSPA_PROC_RESUL", str(up, "dsProcResult"));
            up.addProperty("respcDataRegistro", str(up, "dtRespcReg"));
            for (JsonElement r : rows(uid)) {
                JsonObject row = r.getAsJsonObject();
                if (!str(row, "cdAcspa").equals(str(up, "cdAcspa"))) continue;
                if (!str(up, "dtAcspaExecReal").isEmpty()) {
                    row.addProperty("stAcspa", str(up, "stAcspa"));
                    row.addProperty("dtAcspaExecReal", str(up, "dtAcspaExecReal"));
                    row.addProperty("ds_ACSPA_PROC_RESUL", str(up, "ds_ACSPA_PROC_RESUL"));
                }
                if (!str(row, "cdQuest").equals(str(up, "cdQuest")) || !str(row, "cdOpres").equals(str(up, "cdOpres"))) continue;
                if (answered) for (String k : ANSWER_KEYS) row.addProperty(k, str(up, k));
                row.addProperty("respcDataRegistro", str(up, "respcDataRegistro"));
                if (!str(row, "nmQuestAlert").isEmpty() && str(up, "respcCdOpres").equals(str(row, "cdOpres"))) {
                    JsonObject alert = new JsonObject();
                    alert.addProperty("uid", uid);
                    alert.addProperty("cdAlqtn", id());
                    alert.addProperty("cdOpres", str(row, "cdOpres"));
                    arr("alerts").add(alert);
                }
            }
        }
        changed(uid);
        return ok("");
    }

    /** A "Q" action with a goal (idAcaoMeta "S") counts only a number that meets it by its comparator ">=" or "<=". */
    static boolean withinGoal(JsonObject row, String answer) {
        if (!str(row, "tpAcao").equals("Q") || !str(row, "idAcaoMeta").equals("S")) return true;
        try {
            float value = Float.parseFloat(answer), goal = Float.parseFloat(str(row, "vlAcspaMeta"));
            return str(row, "idAcspaMetaCompr").equals(">=") ? value >= goal : str(row, "idAcspaMetaCompr").equals("<=") && value <= goal;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    String novaAcao(String uid, JsonObject in) {
        JsonObject acao = find("acoes", "cdAcao", str(in, "cdAcao"));
        if (acao == null) return fail("Ação não encontrada.");
        Date start = date(str(in, "dataInicio"));
        if (start == null) return fail("Data de início inválida.");
        JsonObject anyRow = null;
        for (JsonElement r : rows(uid)) if (str(r.getAsJsonObject(), "cdPlaac").equals(str(in, "cdPlaac"))) anyRow = r.getAsJsonObject();
        if (anyRow == null) return fail("Plano de ação não encontrado.");
        Date end = date(str(anyRow, "dtPlaacFim"));
        int every = Math.max(0, Integer.parseInt(str(in, "noPeriodicidade").isEmpty() ? "0" : str(in, "noPeriodicidade")));
        int unit = "H".equals(str(in, "tpPeriodicidade")) ? Calendar.HOUR : "M".equals(str(in, "tpPeriodicidade")) ? Calendar.MONTH
                : "A".equals(str(in, "tpPeriodicidade")) ? Calendar.YEAR : Calendar.DAY_OF_MONTH;
        Calendar when = Calendar.getInstance();
        when.setTime(start);
        SimpleDateFormat fmt = new SimpleDateFormat(DATE, Locale.US);
        for (int n = 0; n < 10 && (n == 0 || (every > 0 && (end == null || !when.getTime().after(end)))); n++) {
            String cdAcspa = id();
            for (JsonElement t : acao.getAsJsonArray("rows")) {
                JsonObject row = anyRow.deepCopy();
                for (String k : PLAN_KEYS) if (!k.startsWith("dtPlaac") && !k.equals("cdPlaac") && !k.equals("stPlaac")
                        && !k.equals("cdQtnro") && !k.equals("cdAvals")) row.addProperty(k, "");
                for (Map.Entry<String, JsonElement> kv : acao.entrySet())
                    if (kv.getValue().isJsonPrimitive()) row.add(kv.getKey(), kv.getValue());
                for (Map.Entry<String, JsonElement> kv : t.getAsJsonObject().entrySet()) row.add(kv.getKey(), kv.getValue());
                row.addProperty("cdAcspa", cdAcspa);
                row.addProperty("dtAcspaExecPrev", fmt.format(when.getTime()));
                row.addProperty("dataExtenso", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(when.getTime()));
                row.addProperty("stAcspaOriginal", "A".equals(str(in, "agenda")) ? "A" : "");
                row.addProperty("noAcspaAlert", str(in, "noLembrete"));
                boolean goal = !str(in, "vlMeta").isEmpty() && (str(in, "tpMeta").equals("maior") || str(in, "tpMeta").equals("menor"));
                if (goal) row.addProperty("idAcaoMeta", "S");
                row.addProperty("vlAcspaMeta", goal ? str(in, "vlMeta") : "");
                row.addProperty("idAcspaMetaCompr", !goal ? "" : str(in, "tpMeta").equals("maior") ? ">=" : "<=");
                row.addProperty("descricao", str(in, "descricao"));
                row.addProperty("nmResp", str(in, "responsavel"));
                row.addProperty("local", str(in, "local"));
                fill(row);
                rows(uid).add(row);
            }
            when.add(unit, Math.max(1, every));
        }
        changed(uid);
        return ok("");
    }

    public JsonObject chatMessage(String uid, String origin, String text, String appKey) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("cdChat", id());
        m.addProperty("dsChatMsg", text);
        m.addProperty("dtChatMsg", now());
        m.addProperty("dtChatMsgReceb", "");
        m.addProperty("idOrigm", origin);
        m.addProperty("dsChatMsgOrigm", appKey);
        m.addProperty("cdAnxac", "");
        m.addProperty("dsAnxac", "");
        m.addProperty("arquivo", "");
        arr("chat").add(m);
        return m;
    }

    String chat(String uid, JsonObject in) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement e : arr("chat")) if (str(e.getAsJsonObject(), "uid").equals(uid)) mine.add(e.getAsJsonObject());
        String last = str(in, "lastCdChat");
        int limit = str(in, "quantMsgAExibir").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(str(in, "quantMsgAExibir"));
        JsonArray msgs = new JsonArray();
        int from = Math.max(0, mine.size() - limit);
        for (int i = from; i < mine.size(); i++) {
            JsonObject m = mine.get(i);
            if (!last.isEmpty() && last.matches("\\d+") && Integer.parseInt(str(m, "cdChat")) <= Integer.parseInt(last)) continue;
            JsonObject o = m.deepCopy();
            o.remove("uid");
            o.remove("read");
            msgs.add(o);
        }
        JsonObject onOff = new JsonObject();
        onOff.addProperty("gestorOnOffValue", "true".equals(str(in, "checkGestorOnOff")) && state.has("gestorOnline")
                && state.get("gestorOnline").getAsBoolean() ? "true" : "false");
        JsonArray pack = new JsonArray();
        pack.add(onOff);
        // A poll with nothing newer than lastCdChat gets the manager's state alone.
        if (msgs.size() > 0 || last.isEmpty()) pack.add(msgs);
        return ok(pack);
    }

    String uploadUsoff(JsonArray items) {
        Map<String, JsonArray> byClient = new LinkedHashMap<>();
        for (JsonElement e : items) byClient.computeIfAbsent(str(e.getAsJsonObject(), "cdUsoff"), k -> new JsonArray()).add(e);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> u : byClient.entrySet()) {
            JsonObject first = u.getValue().get(0).getAsJsonObject();
            String status = cpfKnown(str(first, "noUsoffCpf")) ? "D"
                    : str(first, "nmUsoff").trim().isEmpty() || str(first, "noUsoffCpf").trim().isEmpty() ? "F" : "S";
            if ("S".equals(status)) {
                JsonObject stored = first.deepCopy();
                stored.add("respostas", u.getValue());
                arr("usoff").add(stored);
            }
            JsonObject o = new JsonObject();
            o.addProperty("cdUsoff", u.getKey());
            o.addProperty("status", status);
            out.add(o);
        }
        return ok(out);
    }

    /** The client's level: the share of the plan's actions that are done, and its name. */
    JsonObject nivel(String uid) {
        java.util.Set<String> all = new java.util.HashSet<>(), done = new java.util.HashSet<>();
        for (JsonElement r : rows(uid)) {
            JsonObject row = r.getAsJsonObject();
            all.add(str(row, "cdAcspa"));
            if (!str(row, "dtAcspaExecReal").isEmpty()) done.add(str(row, "cdAcspa"));
        }
        int pct = all.isEmpty() ? 0 : done.size() * 100 / all.size();
        JsonObject o = new JsonObject();
        o.addProperty("cdNvlpr", String.valueOf(1 + pct / 34));
        o.addProperty("nmNvlpr", pct >= 68 ? "Avançado" : pct >= 34 ? "Intermediário" : "Iniciante");
        o.addProperty("noNvlprPorcentagem", String.valueOf(pct));
        o.addProperty("imgNvlpr", "");
        return o;
    }

    // ------------------------------------------------------------------ GET files and web pages

    void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "/api/rest/empresaurl": {
                JsonArray out = new JsonArray();
                arr("tokenLookups").add(q.getOrDefault("token", ""));
                JsonObject co = find("companies", "token", q.getOrDefault("token", "").trim().toLowerCase());
                if (co != null) {
                    JsonObject o = new JsonObject(), emp = new JsonObject();
                    o.addProperty("Ambiente", "PRD");
                    o.addProperty("Chave", "HOST");
                    o.addProperty("Valor", base);
                    o.addProperty("IdEmpresa", str(co, "cdEmpresaExtrn"));
                    emp.addProperty("CdEmpresaExtrn", str(co, "cdEmpresaExtrn"));
                    o.add("Empresa", emp);
                    out.add(o);
                }
                send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/cdownload": {
                String table = q.getOrDefault("table", "");
                if (table.equals("ANXAC")) {
                    for (JsonElement e : arr("attachments")) {
                        JsonObject ax = e.getAsJsonObject();
                        if (str(ax, "cdAcspa").equals(q.get("id")) && str(ax, "dsAnxac").equals(q.get("file"))) {
                            send(ex, 200, "application/octet-stream", Base64.getMimeDecoder().decode(str(ax, "dsAnxacUrl")));
                            return;
                        }
                    }
                } else if (table.equals("DICA")) {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=dica" + q.get("id") + ".pdf");
                    send(ex, 200, "application/pdf", pdf("Dica de saude " + q.get("id")));
                    return;
                } else {
                    JsonObject co = company(q.getOrDefault("id", ""));
                    if (co != null && co.getAsJsonObject("images").has(table)) {
                        send(ex, 200, "image/png", Images.png(str(co.getAsJsonObject("images"), table)));
                        return;
                    }
                }
                send(ex, 404, "text/plain", "não encontrado".getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/cfoto": {
                JsonObject p = find("clients", "uid", q.getOrDefault("uid", ""));
                if (p == null) p = find("managers", "uid", q.getOrDefault("uid", ""));
                if (p == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else if (!str(p, "photo").isEmpty()) {
                    send(ex, 200, "image/jpeg", Base64.getMimeDecoder().decode(str(p, "photo")));
                } else {
                    send(ex, 200, "image/png", Images.png(str(p, "color").isEmpty() ? "#90A4AE" : str(p, "color")));
                }
                return;
            }
            case "/api/v1/usuario/perfil/buscarPorCarteirinha/": {
                JsonObject cl = find("clients", "carteirinha", q.getOrDefault("numeroCarteirinha", ""));
                if (cl == null || !str(state, "cardSecret").equals(q.get("secret"))) {
                    send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("login", str(cl, "login"));
                o.addProperty("senha", str(cl, "passwordPlain"));
                send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/gestor/chat": {
                chatMessage(q.get("userUniqueId"), "G", q.get("dsChatMsg"), "");
                send(ex, 200, "application/json", ok("").getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/gestor/online": {
                state.addProperty("gestorOnline", "true".equals(q.get("online")));
                send(ex, 200, "application/json", ok("").getBytes(StandardCharsets.UTF_8));
                return;
            }
            default:
                Pages.serve(this, ex, path, q);
        }
    }

    /** A one-page PDF with one line of text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 50 750 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

}
