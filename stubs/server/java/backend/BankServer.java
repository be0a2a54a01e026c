/*
 * Stand-in for the bank's servers, which can't be had here: the e-banking ARC/OFS back end
 * (login, enquiries, transactions), the New-IB REST API, the public web service
 * (MobileAppWebService.asmx), the public web site's XML feeds (news, branches, useful links),
 * images and PDFs. Test scope only: the tests and the start command call BankServer.start().
 *
 * It listens on 127.0.0.1, TLS on 443 (key stubs/server/server.jks) and plain HTTP on 80, and
 * routes by path only, whatever the host (stubs/server/hosts maps the app's hosts here). Replies
 * are built from the plain data files in stubs/server/data (server/ on the test class path): one
 * demo customer (customer.txt), tables of accounts, cards, statements, beneficiaries... (tables/),
 * enquiry layouts over those tables (enq/), transaction versions (ofs.txt), REST and web-service
 * JSON (rest/, asmx/). A run keeps its state in memory: transfers move money, new beneficiaries
 * and messages show in the next lists, card blocks change the card, logout ends the session.
 * Tests read what reached it with requests()/lastRequest(..) and restore the data with reset().
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BankServer {
    static final int PAGE = 20;
    private static BankServer instance;
    private static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    // ------------------------------------------------------------------ API for tests and the start

    /** Starts the stand-in once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (instance != null || System.getProperty("backend.BankServer.running") != null) return;
        try {
            BankServer s = new BankServer();
            s.listen();
            instance = s;
            System.setProperty("backend.BankServer.running", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /** Every request that reached the stand-in since the last reset, oldest first: its form or
     *  query parameters, plus _method, _path, _host, _body (non-form bodies), _cookie, _authorization. */
    public static List<Map<String, String>> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The last request whose path contains pathPart (case-insensitive), or null. */
    public static Map<String, String> lastRequest(String pathPart) {
        List<Map<String, String>> all = requests();
        for (int k = all.size() - 1; k >= 0; k--)
            if (all.get(k).get("_path").toLowerCase(Locale.ROOT).contains(pathPart.toLowerCase(Locale.ROOT)))
                return all.get(k);
        return null;
    }

    /** The last request with parameter name equal to value (e.g. "enqname", "BLF.AI.ACCTBAL.MYBLF"), or null. */
    public static Map<String, String> lastRequest(String name, String value) {
        List<Map<String, String>> all = requests();
        for (int k = all.size() - 1; k >= 0; k--)
            if (value.equals(all.get(k).get(name))) return all.get(k);
        return null;
    }

    /** Forgets the recorded requests, the sessions and every change to the data. */
    public static synchronized void reset() {
        REQUESTS.clear();
        if (instance != null) instance.load();
    }

    /** Changes one value of customer.txt for this run (e.g. "termsMode", "EVERY.LOGIN"); reset() restores it. */
    public static synchronized void customer(String key, String value) {
        if (instance != null) instance.cust.put(key, value);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in bank server on 127.0.0.1:" + Integer.getInteger("backend.httpsPort", 443)
                + " (TLS) and :" + Integer.getInteger("backend.httpPort", 80));
        Thread.sleep(Long.MAX_VALUE);
    }

    // ------------------------------------------------------------------ state

    final Map<String, String> cust = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
    final Map<String, Object> rest = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    String pendingOtpUser, authKey;
    int counter;

    static final class Session {
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        String token, refresh;
        boolean authed;
        Map<String, String> ctx;
        final Map<String, Map<String, String>> txns = new HashMap<>();
    }

    synchronized void load() {
        cust.clear();
        for (String[] kv : rows(text("customer.txt"))) cust.put(kv[0], kv.length > 1 ? kv[1] : "");
        tables.clear();
        rest.clear();
        sessions.clear();
        pendingOtpUser = null;
        authKey = null;
        counter = 0;
    }

    /** A table from tables/NAME.txt: first line field names, then one row a line, '|' between. */
    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, n -> {
            List<Map<String, String>> list = Collections.synchronizedList(new ArrayList<>());
            List<String[]> r = rows(text("tables/" + n + ".txt"));
            for (int k = 1; k < r.size(); k++) {
                Map<String, String> m = new LinkedHashMap<>();
                for (int c = 0; c < r.get(0).length; c++)
                    m.put(r.get(0)[c], c < r.get(k).length ? relDate(r.get(k)[c]) : "");
                list.add(m);
            }
            return list;
        });
    }

    /** "T-30" / "T+90" in the data mean that many days from today, as yyyyMMdd. */
    static String relDate(String v) {
        if (!v.matches("T[+-]\\d+")) return v;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, Integer.parseInt(v.substring(1).replace("+", "")));
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    String text(String name) {
        try (InputStream in = BankServer.class.getClassLoader().getResourceAsStream("server/" + name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
        Path p = Paths.get(System.getProperty("backend.data", "stubs/server/data"), name);
        try {
            return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static List<String[]> rows(String text) {
        List<String[]> out = new ArrayList<>();
        if (text == null) return out;
        for (String line : text.split("\r?\n"))
            if (!line.trim().isEmpty() && !line.startsWith("#")) out.add(line.split("\\|", -1));
        return out;
    }

    // ------------------------------------------------------------------ HTTP

    private void listen() throws Exception {
        load();
        // the address the hosts file names (-Dbackend.address), 127.0.0.1 by default
        InetAddress lo = InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ServerSocket http = new ServerSocket(Integer.getInteger("backend.httpPort", 80), 50, lo);
        ServerSocket https = ssl.getServerSocketFactory().createServerSocket(Integer.getInteger("backend.httpsPort", 443), 50, lo);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bank-stand-in");
            t.setDaemon(true);
            return t;
        });
        for (ServerSocket ss : new ServerSocket[]{http, https})
            pool.execute(() -> {
                while (true) {
                    try {
                        Socket c = ss.accept();
                        pool.execute(() -> serve(c));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /** server.jks beside the trust store the JVM was given, else under stubs/server. */
    static File keyStore() {
        String ks = System.getProperty("backend.keyStore");
        if (ks != null) return new File(ks);
        String ts = System.getProperty("javax.net.ssl.trustStore");
        File f = ts == null ? null : new File(new File(ts).getAbsoluteFile().getParentFile(), "server.jks");
        return f != null && f.exists() ? f : new File("stubs/server/server.jks");
    }

    static final class Req {
        String method, path, lpath, body = "", cookie = "", auth = "";
        final Map<String, String> p = new LinkedHashMap<>();
        Map<String, String> rec;

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    static final class Reply {
        int status = 200;
        String type = "text/xml; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(String type, String text) {
            this.type = type;
            this.body = text.getBytes(StandardCharsets.UTF_8);
        }

        Reply(String type, byte[] bytes) {
            this.type = type;
            this.body = bytes;
        }

        Reply status(int s) {
            status = s;
            return this;
        }
    }

    static Reply xml(String s) {
        return new Reply("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s);
    }

    static Reply json(Object o) {
        return new Reply("application/json; charset=utf-8", Json.write(o));
    }

    static Reply textReply(String s) {
        return new Reply("text/html; charset=utf-8", s);
    }

    /** One HTTP/1.1 exchange a connection: the request, then the reply and "Connection: close". */
    private void serve(Socket c) {
        try (Socket sock = c) {
            sock.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            Map<String, List<String>> h = new HashMap<>();
            for (String l = readLine(in); !l.isEmpty(); l = readLine(in)) {
                int k = l.indexOf(':');
                if (k > 0) h.computeIfAbsent(l.substring(0, k).trim().toLowerCase(Locale.ROOT), x -> new ArrayList<>()).add(l.substring(k + 1).trim());
            }
            byte[] raw;
            if (String.valueOf(h.get("transfer-encoding")).contains("chunked")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    out.write(in.readNBytes(n));
                    readLine(in);
                }
                raw = out.toByteArray();
            } else {
                raw = in.readNBytes(h.containsKey("content-length") ? Integer.parseInt(h.get("content-length").get(0)) : 0);
            }
            Reply rep = handle(line[0], line[1], h, raw);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(rep.status).append(rep.status == 200 ? " OK" : " Status").append("\r\n");
            head.append("Content-Type: ").append(rep.type).append("\r\nContent-Length: ").append(rep.body.length).append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> e : rep.headers.entrySet()) head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            OutputStream out = sock.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!line[0].equals("HEAD")) out.write(rep.body);
            out.flush();
        } catch (Exception e) {
            if (!(e instanceof java.net.SocketException || e instanceof java.io.EOFException)) e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read()) if (ch != '\r') b.append((char) ch);
        return b.toString();
    }

    private Reply handle(String method, String uri, Map<String, List<String>> h, byte[] raw) {
        try {
            Req r = new Req();
            r.method = method;
            int q = uri.indexOf('?');
            r.path = q < 0 ? uri : uri.substring(0, q);
            r.lpath = r.path.toLowerCase(Locale.ROOT);
            if (q >= 0) parseForm(uri.substring(q + 1), r.p);
            String body = new String(raw, StandardCharsets.UTF_8);
            if (String.valueOf(h.get("content-type")).contains("urlencoded")) parseForm(body, r.p);
            else r.body = body;
            if (h.get("cookie") != null) r.cookie = String.join(";", h.get("cookie"));
            if (h.get("authorization") != null) r.auth = h.get("authorization").get(0).replace("Bearer ", "").trim();
            r.rec = new LinkedHashMap<>(r.p);
            r.rec.put("_method", r.method);
            r.rec.put("_path", r.path);
            r.rec.put("_host", h.containsKey("host") ? h.get("host").get(0) : "");
            r.rec.put("_body", r.body);
            r.rec.put("_cookie", r.cookie);
            r.rec.put("_authorization", r.auth);
            REQUESTS.add(r.rec);
            synchronized (this) {
                return route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return textReply("Error - " + e).status(500);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    Reply route(Req r) {
        String lp = r.lpath;
        if (lp.endsWith("/v.xml")) return xml("<version><apiUrl>R13</apiUrl></version>");
        if (lp.contains("/arc/tokenauthlogin") || lp.contains("/arc/tokenlogin")) return tokenLogin(r);
        if (lp.startsWith("/demo/")) return demo(r);
        if (lp.contains("/arc/pinlogin")) return pinLogin(r);
        if (lp.contains("/arc/otplogin")) return otpLogin(r);
        if (lp.contains("/arc/auth")) return auth(r);
        if (lp.contains("/arc/changepin")) return changePin(r);
        if (lp.contains("/arc/signuser") || lp.contains("/user/authenticate") || lp.contains("/user/enroll")
                || lp.contains("/user/checkuser") || lp.contains("/user/logout")) return restAuth(r);
        if (lp.contains("firsttimeregistration") || lp.contains("bindoobservlet") || lp.contains("bindpinservlet"))
            return register(r);
        if (lp.endsWith(".jsp")) return textReply("<html><body><h3>Terms and conditions</h3><p>"
                + "Use of the e-banking service is subject to the bank's general terms.</p></body></html>");
        if (lp.contains(".asmx/")) return Feeds.asmx(this, r.path.substring(r.path.lastIndexOf('/') + 1), r.body);
        if (lp.endsWith("datajson.json")) return json(restData("realestate/Datajson"));
        if (lp.contains("/mobile-app/")) return Feeds.page(this, r);
        if (lp.matches(".*\\.(png|jpe?g|gif)$") || lp.contains("/icons/") || lp.contains("/images/") || lp.contains("/cdn/"))
            return image(r.path);
        if (lp.endsWith(".pdf")) return new Reply("application/pdf", pdf("Document " + r.path));
        if (lp.contains("servlet") || !r.p("requestType").isEmpty()) return ofs(r);
        if (lp.startsWith("/new-ib/")) return rest(r);
        return textReply("Not found").status(404);
    }

    // ------------------------------------------------------------------ login family

    boolean userOk(String user) {
        return user != null && user.trim().equalsIgnoreCase(cust.get("user"));
    }

    Session newSession(Reply rep, boolean authed) {
        Session s = new Session();
        s.authed = authed;
        sessions.put(s.sid, s);
        // Not HttpOnly: once a CookieHandler is installed (LogoutTask does), the JDK hides HttpOnly
        // cookies from getHeaderFields(), where the app reads its session cookie.
        rep.headers.put("Set-Cookie", "JSESSIONID=" + s.sid + "; Path=/");
        return s;
    }

    /** The session named by a JSESSIONID cookie or by the access token, if it is still open. */
    Session session(Req r) {
        Matcher m = Pattern.compile("JSESSIONID=([A-Z0-9]+)").matcher(r.cookie);
        while (m.find()) {
            Session s = sessions.get(m.group(1));
            if (s != null && s.authed) return s;
        }
        for (Session s : sessions.values())
            if (s.authed && s.token != null && s.token.equals(r.auth)) return s;
        return null;
    }

    String loginXml(boolean ok, Session s, String message) {
        String c = ok ? "<status>1</status><profile>" + esc(cust.get("profile")) + "</profile><termsMode>"
                + esc(cust.get("termsMode")) + "</termsMode><userName>" + esc(cust.get("user"))
                + "</userName><companyId>" + esc(cust.get("companyId")) + "</companyId><sessionId>" + s.sid
                + "</sessionId><customerId>" + esc(cust.get("cif")) + "</customerId><customerName>"
                + esc(cust.get("name")) + "</customerName>"
                : "<status>0</status><message>" + esc(message) + "</message>";
        return "<login>" + c + "</login>";
    }

    Reply tokenLogin(Req r) {
        String pass = r.p("password");
        String token = r.p("otp"), pin = r.p("pin");
        if (pass.contains("|")) {
            token = pass.substring(0, pass.indexOf('|'));
            pin = pass.substring(pass.indexOf('|') + 1);
        }
        String user = r.p.containsKey("username") ? r.p("username") : r.p("userId");
        if (!userOk(user) || !cust.get("pin").equals(pin) || !cust.get("token").equals(token))
            return xml(loginXml(false, null, "Authentication Error - User credentials mismatch"));
        Reply rep = xml("");
        Session s = newSession(rep, true);
        rep.body = xml(loginXml(true, s, "")).body;
        return rep;
    }

    Reply pinLogin(Req r) {
        if (!userOk(r.p("UserId")) || !cust.get("pin").equals(r.p("UserPin")))
            return textReply("Authentication Error - User credentials mismatch");
        pendingOtpUser = cust.get("user");
        Reply rep = textReply("A one-time password was sent by SMS to your registered mobile number.");
        newSession(rep, false);
        return rep;
    }

    Reply otpLogin(Req r) {
        if (pendingOtpUser == null || !cust.get("otp").equals(r.p("otp").trim()))
            return textReply("Sorry - the one-time password is not valid.");
        authKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT);
        String user = pendingOtpUser;
        pendingOtpUser = null;
        return textReply("<html><head><script>doFormBasedAuthentication(\"" + user + "\",\"" + authKey
                + "\");</script></head><body></body></html>");
    }

    Reply auth(Req r) {
        if (!userOk(r.p("username")) || authKey == null || !authKey.equals(r.p("password")))
            return xml(loginXml(false, null, "Authentication Error - User credentials mismatch"));
        authKey = null;
        Reply rep = xml("");
        Session s = newSession(rep, true);
        rep.body = xml(loginXml(true, s, "")).body;
        return rep;
    }

    Reply changePin(Req r) {
        if (session(r) == null) return textReply("Error - Authentication error").status(200);
        if (!r.p("NewPassword").equals(r.p("ConfirmPassword"))) return textReply("Pin and Confirm Pin does not match");
        if (!cust.get("pin").equals(r.p("OldPassword"))) return textReply("Error - Authentication error");
        cust.put("pin", r.p("NewPassword"));
        Reply rep = textReply("Credentials are successfully Changed");
        rep.headers.put("Set-Cookie", "JSESSIONID=" + session(r).sid + "; Path=/");
        return rep;
    }

    Reply register(Req r) {
        String pin = r.p("pin");
        boolean ok = userOk(r.p("userId")) && !pin.isEmpty() && pin.equals(r.p("confirmPin"));
        // SMS binding: first the user and the last 4 digits of the phone (the code then goes by SMS), then the code and the PIN
        if (r.lpath.contains("bindoobservlet"))
            return textReply("<html><body><p>" + (userOk(r.p("userId")) && r.p("phone").length() == 4 && cust.get("phone").endsWith(r.p("phone"))
                    ? "A one-time code was sent by SMS to your registered mobile number." : "Sorry - There was an error during Registration") + "</p></body></html>");
        if (r.lpath.contains("bindpinservlet")) ok = ok && cust.get("otp").equals(r.p("otp"));
        if (ok) cust.put("pin", pin);
        return textReply("<html><body><p>" + (ok ? "Congratulations, your e-banking access is now active."
                : "Sorry - There was an error during Registration") + "</p></body></html>");
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> authSession(Session s) {
        s.token = "AT" + UUID.randomUUID().toString().replace("-", "");
        s.refresh = "RT" + UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> m = (Map<String, Object>) Json.parse(Json.write(restData("session")));
        m.put("access_token", s.token);
        m.put("refresh_token", s.refresh);
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("role", cust.get("profile"));
        details.put("company", cust.get("company"));
        details.put("companyId", cust.get("companyId"));
        details.put("user", cust.get("user"));
        m.put("userDetails", details);
        ((Map<String, Object>) m.get("userState")).put("PFM", "true".equals(cust.get("pfm")));
        // "session.KEY" values of customer.txt (or of a test's customer(..)) replace the reply's KEY, e.g. session.showLimitsPopup|true
        for (Map.Entry<String, String> e : cust.entrySet())
            if (e.getKey().startsWith("session.")) m.put(e.getKey().substring(8), Json.parse(e.getValue()));
        return m;
    }

    Reply restAuth(Req r) {
        String lp = r.lpath;
        Session s = session(r);
        if (lp.contains("/user/authenticate") && "refresh_token".equals(r.p("grant_type"))) {
            s = null;
            for (Session t : sessions.values())
                if (t.authed && r.p("refresh_token").equals(t.refresh)) s = t;
        }
        if (s == null) return unauthorized();
        if (lp.contains("/user/logout")) {
            sessions.remove(s.sid);
            return json(message("Logged out"));
        }
        if (lp.contains("/user/checkuser")) return json(authSession(s).get("userState"));
        return json(authSession(s));
    }

    Reply demo(Req r) {
        if (r.lpath.contains("pinlogin")) {
            Reply rep = xml("");
            Session s = newSession(rep, true);
            rep.body = json(authSession(s)).body;
            rep.type = "application/json; charset=utf-8";
            return rep;
        }
        return rest(r);
    }

    static Reply unauthorized() {
        return json(message("Unauthorized")).status(401);
    }

    static Map<String, Object> message(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", text);
        return m;
    }

    // ------------------------------------------------------------------ OFS (BrowserServlet)

    Reply ofs(Req r) {
        String type = r.p("requestType");
        if (type.equals("DESTROY.SESSION")) {
            Session s = session(r);
            if (s != null) sessions.remove(s.sid);
            return xml("<ofsReply><status>1</status><message>Session destroyed</message></ofsReply>");
        }
        Session s = session(r);
        if (s == null) return textReply("Error - Your session has expired").status(401);
        if (type.equals("OFS.ENQUIRY")) return Ofs.enquiry(this, s, r, r.p("enqname"), r.p("enqaction"));
        if (type.equals("OFS.OS.CONTEXT")) return Ofs.enquiry(this, s, r, r.p("routineArgs"), "RUN");
        if (type.equals("UTILITY.ROUTINE")) {
            String routine = r.p("routineName");
            if (routine.equals("OS.NEXT.WORK.FLOW")) {
                String x = loginXml(true, s, "").replace("<termsMode>" + esc(cust.get("termsMode")), "<termsMode>NONE");
                return xml(x);
            }
            if (routine.equals("OS.NEW.DEAL")) return Ofs.newDeal(this, s, r);
        }
        return Ofs.transaction(this, s, r);
    }

    String newId(String prefix) {
        return prefix + new SimpleDateFormat("yyDDD", Locale.US).format(new Date()) + String.format("%05d", ++counter);
    }

    // ------------------------------------------------------------------ REST (New-IB)

    /** JSON from rest/NAME.json (asmx/OP.json for "asmx/OP"), kept in memory once read so that posts change it. */
    Object restData(String name) {
        Object v = rest.get(name);
        if (v == null) {
            String t = text((name.startsWith("asmx/") ? "" : "rest/") + name + ".json");
            if (t == null) return null;
            v = Json.parse(t);
            rest.put(name, v);
        }
        return v;
    }

    /** GET answers rest/PATH.json (ids in the path as "_"); POST adds its body to a list there,
     *  merges it into an object, or ".../delete" removes the item with that id. */
    @SuppressWarnings("unchecked")
    Reply rest(Req r) {
        String path = r.path.replaceFirst("(?i)^/(New-IB|DEMO)/", "").replaceAll("/+$", "");
        boolean open = path.startsWith("lov/") || path.startsWith("user/landingPopup") || r.lpath.startsWith("/demo/");
        if (!open && session(r) == null) return unauthorized();
        String name = path;
        Object data = restData(name);
        if (data == null) {
            name = path.replaceAll("/[^/]*[0-9][^/]*", "/_");
            data = restData(name);
        }
        if (data == null && path.contains("/")) {
            name = path.substring(0, path.lastIndexOf('/')) + "/_";
            data = restData(name);
        }
        if (path.contains("/export/"))
            return textReply("data:application/pdf;base64," + java.util.Base64.getEncoder().encodeToString(pdf("Portfolio " + path)));
        // "landingPopup.KEY" values of customer.txt (or of a test's customer(..)) replace the popup's KEY, e.g. landingPopup.isDonation|true
        if (path.equals("user/landingPopup"))
            for (Map.Entry<String, String> e : cust.entrySet())
                if (e.getKey().startsWith("landingPopup.")) ((Map<String, Object>) data).put(e.getKey().substring(13), Json.parse(e.getValue()));
        // one category's statistics (&category=ID): its sub-categories, from rest/transactions/statistics/ID.json
        if (path.equals("transactions/statistics") && restData(path + "/" + r.p("category")) != null) return json(restData(path + "/" + r.p("category")));
        // a sub-category's transactions: those categorize (below) has not moved to another one
        if (r.method.equals("GET") && path.equals("transactions/filter") && data instanceof List)
            return json(((List<Object>) data).stream().filter(t -> r.p("subcategory").equals(((Map<?, ?>) t).get("subCategoryID"))).collect(java.util.stream.Collectors.toList()));
        if (r.method.equals("GET")) return data == null ? json(message("Not found")).status(404) : json(data);
        Object body = Json.parse(r.body);
        if (path.endsWith("/categorize") && body instanceof Map)
            for (Object t : (List<Object>) restData("transactions/filter"))
                if (path.equals("transactions/" + ((Map<?, ?>) t).get("_id") + "/categorize")) ((Map<String, Object>) t).putAll((Map<String, Object>) body);
        if (path.equals("notification") && data instanceof List && body instanceof Map) {
            // the notifications the app sends back (swiped away or deleted) leave the list
            Object ids = ((Map<?, ?>) body).get("notifications");
            ((List<Object>) data).removeIf(o -> ids instanceof List && o instanceof Map && ((List<?>) ids).contains(((Map<?, ?>) o).get("_id")));
            return json(message("Success"));
        }
        if (path.startsWith("notification/settings") && body instanceof Map) {
            // one category's setting ({category, notify}), or every category's ({notification}, mute)
            Map<?, ?> m = (Map<?, ?>) body;
            for (Object o : (List<Object>) restData("notification/settings")) {
                Map<String, Object> setting = (Map<String, Object>) o;
                if (path.endsWith("mute")) setting.put("notify", m.get("notification"));
                else if (String.valueOf(m.get("category")).equals(String.valueOf(((Map<?, ?>) setting.get("category")).get("_id"))))
                    setting.put("notify", m.get("notify"));
            }
            return json(message("Success"));
        }
        if (path.endsWith("/delete")) {
            String[] seg = path.split("/");
            String id = seg[seg.length - 2];
            for (Map.Entry<String, Object> e : rest.entrySet())
                if (e.getValue() instanceof List)
                    ((List<Object>) e.getValue()).removeIf(o -> o instanceof Map
                            && (id.equals(String.valueOf(((Map<?, ?>) o).get("_id"))) || id.equals(String.valueOf(((Map<?, ?>) o).get("id")))));
            return json(message("Deleted"));
        }
        // a split answers with the parts it was given ({"splits": [...]}), as SplitTransaction reads it
        if (path.endsWith("/split") && body instanceof Map) return json(body);
        // a new budget names its category by id; the budgets list shows the category, nothing spent yet
        if (path.equals("budget") && body instanceof Map) {
            for (Object c : (List<Object>) restData("MCC/categories"))
                if (((Map<?, ?>) c).get("_id").equals(((Map<?, ?>) body).get("category"))) ((Map<String, Object>) body).put("category", c);
            ((Map<String, Object>) body).put("spentAmount", "0");
        }
        if (data instanceof List && body instanceof Map && ((Map<?, ?>) body).size() == 1
                && ((Map<?, ?>) body).values().iterator().next() instanceof List) {
            ((List<Object>) data).clear();
            ((List<Object>) data).addAll((List<Object>) ((Map<?, ?>) body).values().iterator().next());
            return json(data);
        }
        if (data instanceof List && body instanceof Map) {
            ((Map<String, Object>) body).putIfAbsent("_id", String.valueOf(++counter));
            ((List<Object>) data).add(body);
            return json(body);
        }
        if (data instanceof Map && body instanceof Map) {
            ((Map<String, Object>) data).putAll((Map<String, Object>) body);
            return json(data);
        }
        if (path.endsWith("countriesByCode") && body instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Object code : (List<Object>) ((Map<String, Object>) body).getOrDefault("countries", new ArrayList<>()))
                for (Object c : (List<Object>) restData("lov/countries"))
                    if (code.equals(((Map<?, ?>) c).get("code"))) m.put(String.valueOf(code), ((Map<?, ?>) c).get("name"));
            return json(m);
        }
        if (path.endsWith("PFM/unenroll")) cust.put("pfm", "false");
        if (path.endsWith("PFM/enroll")) {
            cust.put("pfm", "true");
            Map<String, Object> m = message("Enrolled");
            m.put("enrollementStartDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date()));
            return json(m);
        }
        if (path.endsWith("monthly")) return new Reply("application/pdf", pdf("Monthly statement " + r.body));
        if (data != null) return json(data);
        if (body != null) rest.put(name, body);
        return json(message("Success"));
    }

    // ------------------------------------------------------------------ binaries

    /** A small PNG of one colour, picked from the path so different images look different. */
    static Reply image(String path) {
        int size = 32, h = path.hashCode();
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                for (int c = 0; c < 3; c++) raw[y * (1 + size * 3) + 1 + x * 3 + c] = (byte) (96 + ((h >> (8 * c)) & 0x7f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(size);
            d.writeInt(size);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream def = new DeflaterOutputStream(z)) {
                def.write(raw);
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply("image/png", out.toByteArray());
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF with one line of text. */
    static byte[] pdf(String line) {
        String t = line.replaceAll("[()\\\\]", " ");
        String content = "BT /F1 12 Tf 50 750 Td (" + t + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objs.length; k++) {
            offsets.add(b.length());
            b.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ helpers

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static double num(String s) {
        if (s == null) return 0;
        String t = s.replaceAll("[^0-9.\\-]", "");
        try {
            return t.isEmpty() ? 0 : Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String amount(double d) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(d);
    }

    static String plain(double d) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(d);
    }

    /** yyyyMMdd in the given pattern (dates in the data are yyyyMMdd). */
    static String date(String ymd, String pattern) {
        try {
            Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(ymd);
            return new SimpleDateFormat(pattern, Locale.US).format(d).toUpperCase(Locale.US);
        } catch (Exception e) {
            return ymd;
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Value in USD of an amount in ccy, by the rates of customer.txt. */
    double toUsd(double amt, String ccy) {
        double rate = num(cust.getOrDefault("rate." + ccy, "1"));
        return ccy.equals("LBP") ? amt / rate : amt * rate;
    }

    double fromUsd(double usd, String ccy) {
        double rate = num(cust.getOrDefault("rate." + ccy, "1"));
        return ccy.equals("LBP") ? usd * rate : usd / rate;
    }

    static void sortBy(List<Map<String, String>> l, String field, boolean desc) {
        Comparator<Map<String, String>> c = Comparator.comparing(m -> m.getOrDefault(field, ""));
        l.sort(desc ? c.reversed() : c);
    }
}
