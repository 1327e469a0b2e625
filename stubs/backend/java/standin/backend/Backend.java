// Stand-in for the app's backend (the sync host that biz.taldarel.lib.ServerSync POSTs to): a plain JDK
// HTTP server on 127.0.0.1 speaking the app's text protocol, with accounts, projects and their tables kept
// in memory. Also serves Fcm (stand-in for Google's OAuth token endpoint and FCM's HTTP v1 send).
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public final class Backend {
    static final String US = "\u001f", RS = "\u001e", GS = "\u001d", FS = "\u001c";
    static final String DT = "dd.MM.yyyy HH:mm:ss", D = "dd.MM.yyyy";
    static final long DAY = 86400000L;

    final HttpServer http;
    public final Fcm fcm;
    final Map<String, User> users = new HashMap<>();
    final Map<Integer, Project> projects = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextUid = 1, nextProject = 1;
    /** Newest version per product id, compared with the login's ver by checkNewUpdate. */
    public final Map<String, String> versions = new HashMap<>();
    /** Lowest version per product id that may still run; a login's ver below it is told to update (newUpdate 2). */
    public final Map<String, String> lowestVersions = new HashMap<>();

    static final class User {
        int uid;
        String usr, ack = "", psw, countryCode = "", guid = "", info = "";
        final Map<String, Integer> lastProject = new HashMap<>();
    }

    static final class Project {
        int rid, owner;
        String pid, ack, clsact = "0";
        final Map<Integer, String> members = new LinkedHashMap<>();
        Map<String, Table> tables = new HashMap<>();
    }

    static final class Table {
        int nextRid = 1;
        final LinkedHashSet<String> cols = new LinkedHashSet<>(List.of("rid", "drm"));
        final List<Map<String, String>> rows = new ArrayList<>();

        Table copy() {
            Table t = new Table();
            t.nextRid = nextRid;
            t.cols.addAll(cols);
            for (Map<String, String> r : rows) t.rows.add(new LinkedHashMap<>(r));
            return t;
        }
    }

    static final class Req {
        String module, name, setIds;
        final List<String[]> params = new ArrayList<>();
    }

    static final class Out {
        final List<String> cols;
        final List<Map<String, String>> rows;

        Out(List<String> cols, List<Map<String, String>> rows) {
            this.cols = cols;
            this.rows = rows;
        }
    }

    /** One request body: current user and project, batch variables, tables answered so far. */
    final class Batch {
        User user;
        Project project;
        String pos = "", error;
        Req req;
        Map<String, Table> snapshot;
        final Map<String, String> vars = new LinkedHashMap<>(), scalars = new LinkedHashMap<>();
        final LinkedHashMap<String, Out> out = new LinkedHashMap<>();

        /** Value of a parameter of the current request by bare column name (@, alias. stripped); last non-empty wins. */
        String p(String key) {
            String v = "";
            for (String[] prm : req.params)
                if (bare(prm[1]).equals(key) && !prm[2].equals("")) v = resolve(prm[2]);
            return v;
        }

        String resolve(String v) {
            if (!v.startsWith("*")) return v;
            if (v.equals("*usr")) return user == null ? "" : user.usr;
            if (v.equals("*uid")) return user == null ? "" : "" + user.uid;
            if (v.equals("*mTime")) return now(DT);
            if (v.equals("*date")) return now(D);
            if (v.equals("*year")) return now("yyyy");
            if (v.equals("*month")) return "" + Integer.parseInt(now("MM"));
            if (v.equals("*day")) return "" + Integer.parseInt(now("dd"));
            if (v.startsWith("*sVal_")) return vars.getOrDefault(v.substring(6), "");
            if (v.startsWith("*week_")) return "" + week(resolve(v.substring(6)));
            if (v.startsWith("*rVal_")) {
                for (Map.Entry<String, Out> e : out.entrySet())
                    if (v.startsWith("*rVal_" + e.getKey() + "_") && !e.getValue().rows.isEmpty())
                        return e.getValue().rows.get(0).getOrDefault(v.substring(7 + e.getKey().length()), "");
                return "";
            }
            return v;
        }

        Table table(String name) {
            if (project == null) throw new Fail("No project selected.");
            if (!name.matches("(caf|mas)[A-Za-z0-9_]*")) throw new Fail("Unknown table: " + name);
            return project.tables.computeIfAbsent(name, k -> new Table());
        }

        void requireAdmin() {
            if (project == null || !pos.equals("0")) throw new Fail("Only the administrator can do this.");
        }
    }

    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    public Backend(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newSingleThreadExecutor());
        fcm = new Fcm(this);
        http.createContext("/api/", this::serve);
        http.createContext("/", fcm::serve);
        versions.put("38", "0");
        lowestVersions.put("38", "0");
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Value for ServerSync.serverUrl (system property sync.url). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("port " + backend.port());
        System.out.println("-Dsync.url=" + backend.url() + " -Dfcm.url=" + backend.fcm.sendUrl());
    }

    void serve(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String text = ex.getRequestMethod().equals("POST") ? handle(body) : "";
        if (Boolean.getBoolean("standin.log")) System.err.println("stand-in backend <<< " + show(body) + "\n>>> " + show(text));
        byte[] answer = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer);
        }
    }

    /** Runs one request body and returns the answer body. */
    public synchronized String handle(String body) {
        Batch b = new Batch();
        try {
            for (Req r : parse(body)) {
                b.req = r;
                exec(b, r);
            }
        } catch (RuntimeException e) {
            if (b.snapshot != null) b.project.tables = b.snapshot;
            b.error = e instanceof Fail ? e.getMessage() : "~" + e;
        }
        return encode(b);
    }

    static String show(String s) {
        return s.replace(FS, "\n  ").replace(GS, " | ").replace(RS, " ; ").replace(US, ",");
    }

    static List<Req> parse(String body) {
        String[] parts = body.split(FS, 2);
        List<Req> reqs = new ArrayList<>();
        for (String s : parts[0].split(RS)) {
            String[] f = s.split(US, -1);
            if (f.length < 4) throw new Fail("~bad request");
            Req r = new Req();
            r.module = f[1];
            r.name = f[2];
            r.setIds = f[3];
            reqs.add(r);
        }
        if (parts.length > 1)
            for (String s : parts[1].split(RS)) {
                String[] f = s.split(US, -1);
                if (f.length < 4) throw new Fail("~bad parameter");
                reqs.get(Integer.parseInt(f[0])).params.add(f);
            }
        return reqs;
    }

    String encode(Batch b) {
        StringBuilder sb = new StringBuilder();
        b.out.forEach((name, o) -> table(sb, name, o));
        if (b.error != null) table(sb, "error", new Out(List.of("msg"), List.of(Map.of("msg", b.error))));
        if (b.user != null) {
            b.scalars.put("countryCode", b.user.countryCode);
            b.scalars.put("userAck", b.user.ack);
        }
        if (b.project != null) {
            InApp.scalars(b);
            b.scalars.put("json", fcm.serviceAccountJson());
        }
        Map<String, String> scalar = new LinkedHashMap<>(b.scalars);
        scalar.putAll(b.vars);
        if (!scalar.isEmpty()) table(sb, "_scalar", new Out(new ArrayList<>(scalar.keySet()), List.of(scalar)));
        return sb.toString();
    }

    static void table(StringBuilder sb, String name, Out o) {
        if (sb.length() > 0) sb.append(FS);
        sb.append(name).append(GS).append(String.join(RS, o.cols)).append(GS);
        for (int i = 0; i < o.rows.size(); i++) {
            if (i > 0) sb.append(RS);
            for (int c = 0; c < o.cols.size(); c++) {
                if (c > 0) sb.append(US);
                sb.append(o.rows.get(i).getOrDefault(o.cols.get(c), "").replaceAll("[\u001c-\u001f]", " "));
            }
        }
    }

    // ---- dispatch ----

    void exec(Batch b, Req r) {
        String m = r.module;
        if (b.user == null && !m.equals("login") && !m.equals("register") && !m.equals("pass") && !m.equals("sendEx"))
            throw new Fail("Please log in again.");
        if (b.project != null && b.project.clsact.equals("1") && !b.pos.equals("0") && WRITES.contains(m))
            throw new Fail("Administrator user closed the actions");
        switch (m) {
            case "login": login(b); return;
            case "register": register(b); return;
            case "pass": {
                User u = users.get(b.p("mail").toLowerCase());
                if (u != null) System.err.println("stand-in backend: password of " + u.usr + " is " + u.psw);
                b.scalars.put("res", u == null ? "E-mail address not found." : "Your password has been sent to your e-mail address.");
                return;
            }
            case "changePass":
                if (!b.p("opsw").equals(b.user.psw) || !b.p("npsw1").equals(b.p("npsw2"))) b.scalars.put("changePass", "-1");
                else if (b.p("npsw1").length() < 4) b.scalars.put("changePass", "-2");
                else { b.user.psw = b.p("npsw1"); b.scalars.put("changePass", "1"); }
                return;
            case "userDesc": return; // userAck is in every answer
            case "setUserDesc": b.user.ack = b.p("ack"); return;
            case "uu":
                b.user.info = b.p("app") + " " + b.p("appVer") + " " + b.p("model") + " " + b.p("androidSdk");
                if (!b.p("countryCode").equals("")) b.user.countryCode = b.p("countryCode");
                return;
            case "checkNewUpdate": return;
            case "getUserSid": b.scalars.put("userSid", "sid" + b.user.uid); return;
            case "sendEx": System.err.println("stand-in backend: crash report\n" + b.p("ex")); return;
            case "setGuid":
                if (b.user.guid.equals("")) b.user.guid = b.p("g").equals("") ? UUID.randomUUID().toString() : b.p("g");
                b.scalars.put("g", b.user.guid);
                return;
            case "setClsAct": b.requireAdmin(); b.project.clsact = b.p("val").equals("1") ? "1" : "0"; return;
            case "renameProject": b.requireAdmin(); b.project.ack = b.p("ack"); emitUserProject(b); return;
            case "newProject": newProject(b); return;
            case "addAccToProUsers": addMember(b); return;
            case "updateProUserPos": updateMember(b); return;
            case "delAccFromProUsers": delMember(b); return;
            case "getProUsers": listMembers(b); return;
            case "setUserProjectDB": {
                Project p = latestProject(b.user, b.p("pid"));
                if (p != null) select(b, p);
                emitUserProject(b);
                return;
            }
            case "dbUpdate": return;
            case "getJson": return; // json is in every answer of a project (FcmSender reads the latest _scalar)
            case "inacheckfree": return; // the counters are in every answer
            case "inachecklines": InApp.checkLines(this, b, parseInt(b.p("lines"))); return;
            case "inasave": InApp.save(this, b); return;
            case "inalist": b.out.put(r.setIds.equals("") ? "masInApp" : r.setIds, InApp.list(this, b)); return;
            case "inaackn": InApp.acknowledge(this, b); return;
            case "tb":
                if (b.project == null) throw new Fail("No project selected.");
                b.snapshot = copy(b.project.tables);
                return;
            case "tc": b.snapshot = null; return;
            case "gi": insert(b, b.table(r.setIds)); return;
            case "gu": case "gs": update(b, b.table(r.setIds), b.p("rid")); return;
            case "gua": update(b, b.table(r.setIds), null); return;
            case "gd": {
                Set<String> ids = new HashSet<>(Arrays.asList(b.p("rid").split(",")));
                b.table(r.setIds).rows.removeIf(row -> ids.contains(row.get("rid")));
                return;
            }
            case "gn": {
                Map<String, String> row = find(b.table(r.name), b.p("rid"));
                b.out.put(r.setIds, new Out(List.of("iUsr", "iTime", "uUsr", "uTime", "model"), row == null ? List.of() : List.of(row)));
                return;
            }
            case "ds": case "ats": {
                // ats with a literal (or empty) name assigns it (ServerSync.setVariable); otherwise the name is a scalar query.
                String q = m.equals("ats") || !r.name.equals("") ? r.name : r.setIds;
                String v = m.equals("ats") && q.matches("-?[0-9.]*") ? q : b.project == null ? "0" : Queries.scalar(this, b, q);
                (m.equals("ats") ? b.vars : b.scalars).put(r.setIds, v);
                return;
            }
            case "dte": case "dtn":
                if (Queries.check(this, b, r.name, m.equals("dtn"))) throw new Fail(r.setIds);
                return;
            case "de": Procedures.run(this, b, r.setIds); return;
            case "dr": case "qDS": case "gar": case "caftdr": case "cafodr": case "cafidr":
                // Without a project (first run) lists are empty; the app then shows the setup form.
                b.out.put(r.setIds, b.project == null ? new Out(List.of("rid"), List.of()) : Queries.list(this, b, r.name.equals("") ? r.setIds : r.name));
                return;
            default: Procedures.run(this, b, m);
        }
    }

    static final Set<String> WRITES = Set.of("gi", "gu", "gs", "gua", "gd", "de", "inachecklines", "tb");

    // ---- accounts and projects ----

    void login(Batch b) {
        User u = users.get(b.p("eMail").toLowerCase());
        if (u == null || !u.psw.equals(b.p("pass"))) throw new Fail("Your e-mail address or password is incorrect.");
        b.user = u;
        b.project = null;
        b.pos = "";
        String ver = b.p("ver"), newest = versions.getOrDefault(b.p("pid"), "0"), lowest = lowestVersions.getOrDefault(b.p("pid"), "0");
        b.scalars.put("newUpdate", compareVersions(ver, lowest) < 0 ? "2" : compareVersions(ver, newest) < 0 ? "1" : "0");
        Project p = projects.get(parseInt(b.p("rid")));
        if (p == null || !p.members.containsKey(u.uid)) p = latestProject(u, b.p("pid"));
        if (p != null) select(b, p);
        emitUserProject(b);
    }

    void register(Batch b) {
        String usr = b.p("usr").trim();
        if (!usr.matches("[^@\\s]+@[^@\\s]+")) throw new Fail("Please enter a valid e-mail address.");
        User u = users.get(usr.toLowerCase());
        b.scalars.put("userExists", u == null ? "0" : "1");
        if (u == null) {
            u = new User();
            u.uid = nextUid++;
            u.usr = usr;
            u.ack = b.p("ack");
            u.psw = String.format("%06d", random.nextInt(1000000));
            users.put(usr.toLowerCase(), u);
            if (!b.p("noMail").equals("1")) System.err.println("stand-in backend: mail to " + usr + ": " + b.p("mSub") + " password " + u.psw);
        }
        b.out.put("userInfo", new Out(List.of("uid", "usr", "ack", "psw"), List.of(Map.of("uid", "" + u.uid, "usr", u.usr, "ack", u.ack, "psw", u.psw))));
    }

    /** Test helper: creates an account and returns its password. */
    public synchronized String addUser(String email, String name, String password) {
        User u = new User();
        u.uid = nextUid++;
        u.usr = email;
        u.ack = name;
        u.psw = password;
        users.put(email.toLowerCase(), u);
        return password;
    }

    /** Test helper: the rows of a table of the newest project (live). */
    public synchronized List<Map<String, String>> rows(String table) {
        Project p = null;
        for (Project q : projects.values()) p = q;
        return p == null ? List.of() : p.tables.computeIfAbsent(table, k -> new Table()).rows;
    }

    /** Test helper: adds a row (column, value pairs) to a table of the newest project; returns its rid. */
    public synchronized String addRow(String table, String... kv) {
        Project p = null;
        for (Project q : projects.values()) p = q;
        Map<String, String> v = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return add(p.tables.computeIfAbsent(table, k -> new Table()), v).get("rid");
    }

    /** Test helper: makes the account a member of the newest project with position pos. */
    public synchronized void addMember(String email, String pos) {
        Project p = null;
        for (Project q : projects.values()) p = q;
        p.members.put(users.get(email.toLowerCase()).uid, pos);
    }

    Project latestProject(User u, String pid) {
        Integer last = u.lastProject.get(pid);
        if (last != null && projects.containsKey(last) && projects.get(last).members.containsKey(u.uid)) return projects.get(last);
        Project found = null;
        for (Project p : projects.values())
            if (p.members.containsKey(u.uid) && (pid.equals("") || p.pid.equals(pid))) found = p;
        return found;
    }

    void select(Batch b, Project p) {
        b.project = p;
        b.pos = p.members.get(b.user.uid);
        b.user.lastProject.put(p.pid, p.rid);
        b.snapshot = null;
    }

    void emitUserProject(Batch b) {
        Project p = b.project;
        Map<String, String> row = new HashMap<>();
        row.put("uid", "" + b.user.uid);
        row.put("rid", p == null ? "0" : "" + p.rid);
        row.put("pos", p == null ? "" : b.pos);
        row.put("ack", p == null ? "" : p.ack);
        row.put("oid", p == null ? "" : "" + p.owner);
        row.put("clsact", p == null ? "0" : p.clsact);
        row.put("countryCode", b.user.countryCode);
        b.out.remove("userProject");
        b.out.put("userProject", new Out(List.of("uid", "rid", "pos", "ack", "oid", "clsact", "countryCode"), List.of(row)));
    }

    void newProject(Batch b) {
        if (b.p("ack").trim().equals("")) throw new Fail("Please enter the restaurant name.");
        Project p = new Project();
        p.rid = nextProject++;
        p.pid = b.p("pid");
        p.ack = b.p("ack").trim();
        p.owner = b.user.uid;
        projects.put(p.rid, p);
        Project current = b.project;
        String pos = b.pos;
        b.project = p;
        Map<String, String> settings = new LinkedHashMap<>();
        String[] defaults = {"allowTotalDiscount", "1", "allowLineDiscount", "0", "allowPartialPayment", "1", "showOrderTime", "1",
                "showStatus", "1", "showWaiterName", "0", "showCustomer", "0", "showPrintShare", "0", "allowEditOnlyFirstWaiter", "0",
                "checkOrderDate", "1", "orderCancelReason", "0", "itzoadu", "0", "decimalLength", "2", "lastInvoiceId", "0",
                "priceType", "1", "separatorORD", "1", "checkOrderTime", "0", "orderTime", ""};
        for (int i = 0; i < defaults.length; i += 2) settings.put(defaults[i], defaults[i + 1]);
        add(b.table("cafSettings"), settings);
        for (int i = 1; i <= 20; i++) add(b.table("cafPrint"), new LinkedHashMap<>(Map.of("ack", "")));
        InApp.seedFree(this, b);
        b.project = current;
        b.pos = pos;
        b.vars.put("proID", "" + p.rid);
    }

    Project projectParam(Batch b) {
        Project p = b.p("pid").equals("") ? b.project : projects.get(parseInt(b.p("pid")));
        if (p == null) throw new Fail("No project selected.");
        if (!Objects.equals(p.members.get(b.user.uid), "0") && p.owner != b.user.uid) throw new Fail("Only the administrator can do this.");
        return p;
    }

    void addMember(Batch b) {
        Project p = projectParam(b);
        User u = users.get(b.p("usr").trim().toLowerCase());
        if (u == null) throw new Fail("User not found: " + b.p("usr"));
        if (b.p("checkOtherProjects").equals("1"))
            for (Project o : projects.values())
                if (o != p && o.pid.equals(p.pid) && o.members.containsKey(u.uid)) throw new Fail(b.p("checkOtherProjectsMessage"));
        if (p.members.containsKey(u.uid)) {
            if (b.p("varsaHataVerme").equals("1")) return;
            throw new Fail("This user is already in the list.");
        }
        p.members.put(u.uid, b.p("pos").equals("") ? "0" : b.p("pos"));
        if (!b.p("ack").equals("")) u.ack = b.p("ack");
    }

    void updateMember(Batch b) {
        Project p = projectParam(b);
        int uid = parseInt(b.p("rid"));
        if (!p.members.containsKey(uid)) throw new Fail("User not found.");
        if (uid == p.owner && !b.p("pos").equals("0")) throw new Fail("The owner stays administrator.");
        if (!b.p("pos").equals("")) p.members.put(uid, b.p("pos"));
        for (User u : users.values()) if (u.uid == uid && !b.p("ack").equals("")) u.ack = b.p("ack");
    }

    void delMember(Batch b) {
        Project p = projectParam(b);
        for (String id : b.p("rid").split(",")) {
            if (parseInt(id) == p.owner) throw new Fail("The owner cannot be removed.");
            p.members.remove(parseInt(id));
        }
    }

    void listMembers(Batch b) {
        Project p = b.p("pid").equals("") ? b.project : projects.get(parseInt(b.p("pid")));
        if (p == null || !p.members.containsKey(b.user.uid)) throw new Fail("No project selected.");
        List<Map<String, String>> rows = new ArrayList<>();
        for (User u : users.values())
            if (p.members.containsKey(u.uid))
                rows.add(new HashMap<>(Map.of("rid", "" + u.uid, "ack", u.ack, "usr", u.usr, "pos", p.members.get(u.uid), "pid", "" + p.rid)));
        rows.sort(Comparator.comparing(r -> r.get("ack").toLowerCase()));
        // pid too: the account form is edited from these rows and requires it (RecordForm.createUsersForm).
        b.out.put(b.req.setIds, new Out(List.of("rid", "ack", "usr", "pos", "pid"), rows));
    }

    // ---- generic records ----

    static Map<String, Table> copy(Map<String, Table> tables) {
        Map<String, Table> c = new HashMap<>();
        tables.forEach((k, v) -> c.put(k, v.copy()));
        return c;
    }

    static Map<String, String> add(Table t, Map<String, String> values) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("rid", "" + t.nextRid++);
        row.put("drm", "0");
        values.forEach((k, v) -> { if (!k.equals("rid")) row.put(k, v); });
        t.cols.addAll(row.keySet());
        t.rows.add(row);
        return row;
    }

    static Map<String, String> find(Table t, String rid) {
        for (Map<String, String> row : t.rows) if (row.get("rid").equals(rid)) return row;
        return null;
    }

    /** The @ parameters of the current request as column values (placeholders resolved). */
    static Map<String, String> values(Batch b) {
        Map<String, String> v = new LinkedHashMap<>();
        for (String[] prm : b.req.params)
            if (prm[1].startsWith("@")) {
                String val = b.resolve(prm[2]), key = bare(prm[1]);
                if (!val.equals("") || !v.containsKey(key) || v.get(key).equals("")) v.put(key, val);
            }
        return v;
    }

    void insert(Batch b, Table t) {
        Map<String, String> row = add(t, values(b));
        b.vars.put("lastRid_" + b.req.setIds, row.get("rid"));
        if (b.req.setIds.equals("cafBtPrinters")) {
            Table print = b.table("cafPrint");
            while (print.nextRid <= parseInt(row.get("rid"))) add(print, new LinkedHashMap<>(Map.of("ack", "")));
        }
    }

    static void update(Batch b, Table t, String rid) {
        Map<String, String> v = values(b);
        v.remove("rid");
        t.cols.addAll(v.keySet());
        boolean found = false;
        for (Map<String, String> row : t.rows)
            if (rid == null || Arrays.asList(rid.split(",")).contains(row.get("rid"))) {
                row.putAll(v);
                found = true;
            }
        if (!found && rid != null) throw new Fail("The record was not found, it may have been deleted.");
    }

    // ---- helpers ----

    static String bare(String name) {
        String n = name.startsWith("@") ? name.substring(1) : name;
        return n.substring(n.indexOf('.') + 1);
    }

    static int parseInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? "" + (long) d : String.format(Locale.US, "%.2f", d);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** Milliseconds of dd.MM.yyyy[ HH:mm:ss], or -1. */
    static long time(String s) {
        try {
            return new SimpleDateFormat(s.trim().length() > 10 ? DT : D, Locale.US).parse(s.trim()).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Week number as SQL Server's DATEPART(week): week 1 holds 1 January, weeks start on Sunday. */
    static int week(String date) {
        Calendar c = Calendar.getInstance();
        long t = time(date);
        // When the text cannot be parsed, time gives -1 and the calendar keeps the current moment,
        // so this week's number is returned; SQL Server's DATEPART raises a conversion error for a
        // string it cannot read as a date.
        if (t >= 0) c.setTimeInMillis(t);
        int doy = c.get(Calendar.DAY_OF_YEAR);
        c.set(Calendar.DAY_OF_YEAR, 1);
        return (doy - 1 + c.get(Calendar.DAY_OF_WEEK) - 1) / 7 + 1;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i]) : 0, i < y.length ? parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

}
