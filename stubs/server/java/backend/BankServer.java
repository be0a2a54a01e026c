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
import java.time.LocalDate;
import java.time.YearMonth;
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
        /** The last list request of each enquiry, whose selection its drills keep to. */
        final Map<String, Req> lists = new HashMap<>();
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
        if (lp.contains("/arc/tokenauthlogin")) return tokenLogin(r);
        if (lp.contains("/arc/pinlogin")) return pinLogin(r);
        if (lp.contains("/arc/otplogin")) return otpLogin(r);
        if (lp.contains("/arc/auth")) return auth(r);
        if (lp.contains("/arc/changepin")) return changePin(r);
        if (lp.contains("/arc/signuser") || lp.contains("/user/authenticate")) return restAuth(r);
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
        String profile = "unsigned".equals(cust.get("terms")) ? "terms and conditions page" : cust.get("profile");
        String c = ok ? "<status>1</status><profile>" + esc(profile) + "</profile><termsMode>"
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
        if (!userOk(r.p("username")) || !cust.get("pin").equals(pin) || !cust.get("token").equals(token))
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
        boolean word = cust.get("memorableWord").equalsIgnoreCase(r.p("memData").trim());
        // SMS binding: first the user, the memorable word and the last 4 digits of the phone (the code then goes by SMS), then the code and the PIN
        if (r.lpath.contains("bindoobservlet"))
            return textReply("<html><body><p>" + (userOk(r.p("userId")) && word && r.p("phone").length() == 4 && cust.get("phone").endsWith(r.p("phone"))
                    ? "A one-time code was sent by SMS to your registered mobile number." : "Sorry - There was an error during Registration") + "</p></body></html>");
        boolean ok = userOk(r.p("userId")) && !pin.isEmpty() && pin.equals(r.p("confirmPin"));
        // with a token: the memorable word and the token's serial number
        ok = ok && (r.lpath.contains("bindpinservlet") ? cust.get("otp").equals(r.p("otp"))
                : word && cust.get("tokenSerial").equalsIgnoreCase(r.p("deviceSer").trim()));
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
        return json(authSession(s));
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
                cust.put("terms", "signed");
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
            // "{M-1}" in the data is last month, "{M0}" this one, as yyyy-MM; "{T-2}" two days ago, as yyyy-MM-dd
            t = Pattern.compile("\\{T([+-]\\d+)}").matcher(t).replaceAll(m -> LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
            v = Json.parse(Pattern.compile("\\{M([+-]?\\d+)}").matcher(t).replaceAll(m -> YearMonth.now().plusMonths(Integer.parseInt(m.group(1))).toString()));
            rest.put(name, v);
        }
        return v;
    }

    /** GET answers rest/PATH.json (ids in the path as "_"); POST adds its body to a list there,
     *  merges it into an object, or ".../delete" removes the item with that id. */
    @SuppressWarnings("unchecked")
    Reply rest(Req r) {
        String path = r.path.replaceFirst("(?i)^/New-IB/", "").replaceAll("/+$", "");
        boolean open = path.startsWith("lov/") || path.startsWith("user/landingPopup");
        if (!open && session(r) == null) return unauthorized();
        Reply pfm = pfm(r, path, Json.parse(r.body));
        if (pfm != null) return pfm;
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
        if (r.method.equals("GET")) return data == null ? json(message("Not found")).status(404) : json(data);
        Object body = Json.parse(r.body);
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
            // from the list the path names only (budget/ID/delete: rest/budget.json)
            list(restData(seg[0])).removeIf(o -> id.equals(String.valueOf(o.get("_id"))) || id.equals(String.valueOf(o.get("id"))));
            for (Map<String, Object> c : list(restData("MCC"))) list(c.get("subCategories")).removeIf(o -> id.equals(o.get("_id")));
            return json(message("Deleted"));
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
            // the answers become the KYC ones, the accounts the tracked ones
            for (String k : new String[]{"income", "accounts"}) ((Map<String, Object>) restData("user/KYC")).put(k, ((Map<?, ?>) body).get(k));
            ((Map<String, Object>) restData("user/KYC")).put("personal", personal(((Map<?, ?>) body).get("personal")));
            list(restData("user/PFM/accounts")).clear();
            ((List<Object>) restData("user/PFM/accounts")).addAll((List<Object>) ((Map<?, ?>) body).get("accounts"));
            Map<String, Object> m = message("Enrolled");
            m.put("enrollementStartDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date()));
            return json(m);
        }
        if (path.endsWith("monthly")) return new Reply("application/pdf", pdf("Monthly statement " + r.body));
        if (data != null) return json(data);
        if (body != null) rest.put(name, body);
        return json(message("Success"));
    }

    // ------------------------------------------------------------------ PFM and donations (New-IB)

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static String str(Map<?, ?> m, String key) {
        return m == null || m.get(key) == null ? "" : String.valueOf(m.get(key));
    }

    /** The sub-category with this id (rest/MCC.json: categories, each with its subCategories), or null. */
    Map<String, Object> sub(String id) {
        for (Map<String, Object> c : list(restData("MCC")))
            for (Map<String, Object> s : list(c.get("subCategories")))
                if (id.equals(s.get("_id"))) return s;
        return null;
    }

    /** The PFM transactions (rest/transactions.json) dated in month (yyyy-MM), a split one as its parts. */
    List<Map<String, Object>> entries(String month) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : list(restData("transactions")))
            if (str(t, "date").startsWith(month)) {
                if (t.get("splits") == null) out.add(t);
                for (Map<String, Object> part : list(t.get("splits"))) {
                    Map<String, Object> e = new LinkedHashMap<>(t);
                    e.remove("splits");
                    e.putAll(part);
                    out.add(e);
                }
            }
        return out;
    }

    /** What month's entries spent in the sub-category id, or with inCategory in the category id. */
    double spent(String month, String id, boolean inCategory) {
        double sum = 0;
        for (Map<String, Object> e : entries(month))
            if (id.equals(inCategory ? str(sub(str(e, "subCategoryID")), "categoryId") : str(e, "subCategoryID"))) sum += num(str(e, "amount"));
        return sum;
    }

    static Map<String, Object> item(Map<String, Object> c, double amount) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"_id", "name", "color", "icon"}) m.put(k, c.get(k));
        m.put("amount", plain(amount));
        return m;
    }

    /** The expense categories, or the sub-categories of category, with what each spent in each month. */
    Map<String, Object> statistics(List<String> months, String category) {
        List<Map<String, Object>> items = new ArrayList<>(), rows = new ArrayList<>();
        for (Map<String, Object> c : list(restData("MCC")))
            if (category.isEmpty() && "expense".equals(c.get("type"))) items.add(c);
            else if (category.equals(c.get("_id"))) items.addAll(list(c.get("subCategories")));
        for (Map<String, Object> c : items) {
            List<Object> spendings = new ArrayList<>();
            double total = 0;
            for (String m : months) {
                spendings.add(spent(m, str(c, "_id"), category.isEmpty()));
                total += (Double) spendings.get(spendings.size() - 1);
            }
            Map<String, Object> i = item(c, total);
            i.put("colorsList", List.of(c.get("color")));
            i.put("iconsList", List.of(c.get("icon")));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("item", i);
            row.put("spendings", spendings);
            row.put("totalSpending", plain(total));
            if (total > 0) rows.add(row);
        }
        rows.sort(Comparator.comparing(row -> -num(str(row, "totalSpending"))));
        Map<String, Double> merchants = new LinkedHashMap<>();
        Map<String, Object> icons = new HashMap<>();
        for (String m : months)
            for (Map<String, Object> e : entries(m)) {
                Map<String, Object> s = sub(str(e, "subCategoryID"));
                if (e.get("merchant") != null && s != null && (category.isEmpty() ? items.stream().anyMatch(c -> c.get("_id").equals(s.get("categoryId"))) : items.contains(s))) {
                    merchants.merge(str(e, "merchant"), num(str(e, "amount")), Double::sum);
                    icons.put(str(e, "merchant"), str(s, "icon"));
                }
            }
        List<Object> merchantRows = new ArrayList<>();
        merchants.forEach((k, v) -> merchantRows.add(new LinkedHashMap<>(Map.of("merchantName", k, "merchantIcon", icons.get(k), "total", plain(v)))));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("statistics", rows);
        out.put("monthArray", months.stream().map(m -> m + "-01T00:00:00.000Z").collect(java.util.stream.Collectors.toList()));
        out.put("merchants", merchantRows);
        return out;
    }

    /** The month's expenses by category and sub-category, its budgets and totals (ExpensesLoadTask). */
    Map<String, Object> expenses(String month) {
        List<Object> categories = new ArrayList<>();
        double expenses = 0, income = 0;
        for (Map<String, Object> c : list(restData("MCC"))) {
            double amount = spent(month, str(c, "_id"), true);
            if (!"expense".equals(c.get("type"))) income += amount;
            if (amount == 0 || !"expense".equals(c.get("type"))) continue;
            expenses += amount;
            Map<String, Object> m = item(c, amount);
            // a category without a budget answers "0", as the app reads no budget
            String budget = "0";
            for (Map<String, Object> b : list(restData("budget")))
                if (str(b, "date").startsWith(month) && c.get("_id").equals(b.get("category"))) budget = plain(num(str(b, "monthlyBudget")));
            m.put("budget", budget);
            List<Object> subs = new ArrayList<>();
            for (Map<String, Object> s : list(c.get("subCategories"))) {
                double sub = spent(month, str(s, "_id"), false);
                if (sub != 0) subs.add(item(s, sub));
            }
            m.put("subCategories", subs);
            categories.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("totalExpenses", plain(expenses));
        out.put("totalIncome", plain(income));
        out.put("notificationStatus", "on");
        out.put("categories", categories);
        return out;
    }

    /** The month's budgets, each with its category and what that category spent (rest/budget.json). */
    List<Object> budgets(String month) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : list(restData("budget")))
            if (str(b, "date").startsWith(month)) {
                Map<String, Object> m = new LinkedHashMap<>(b);
                for (Map<String, Object> c : list(restData("MCC")))
                    if (c.get("_id").equals(b.get("category"))) m.put("category", item(c, 0));
                m.put("spentAmount", plain(spent(month, str(b, "category"), true)));
                out.add(m);
            }
        return out;
    }

    /** A donation's accounts: the NGO account of the event's association (tables/ngoaccounts by name),
     *  and the customer's current and savings accounts in its currency. */
    Map<String, Object> donationAccounts(String event) {
        List<Object> from = new ArrayList<>(), to = new ArrayList<>(), currencies = new ArrayList<>();
        for (Map<String, Object> a : list(restData("associations")))
            for (Map<String, Object> e : list(a.get("details")))
                for (Map<String, String> n : table("ngoaccounts"))
                    if (event.equals(e.get("_id")) && n.get("name").equals(a.get("title"))) {
                        to.add(new LinkedHashMap<>(Map.of("accountNumber", n.get("account"), "accountCode", n.get("code"),
                                "accountType", "NGO", "currency", n.get("ccy"), "name", n.get("name"))));
                        if (!currencies.contains(n.get("ccy"))) currencies.add(n.get("ccy"));
                    }
        for (Map<String, String> a : table("accounts"))
            if (a.get("type").equals("CA") && currencies.contains(a.get("ccy")))
                from.add(new LinkedHashMap<>(Map.of("accountNumber", a.get("number"), "accountCode", a.get("code"),
                        "accountType", "CURRENT", "currency", a.get("ccy"), "name", a.get("name"))));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isAllowed", !to.isEmpty());
        m.put("error", to.isEmpty() ? "This event does not take donations" : "");
        m.put("shouldExtraHandle", false);
        m.put("extraHandleCase", "");
        m.put("fromAccounts", from);
        m.put("toAccounts", to);
        m.put("currencies", currencies);
        return m;
    }

    /** Personal KYC answers as the bank keeps them: the children's ages first, child 1 first (KycLoadTask reads them so). */
    static List<Map<String, Object>> personal(Object answers) {
        List<Map<String, Object>> l = new ArrayList<>(list(answers));
        l.sort(Comparator.comparing((Map<String, Object> a) -> !str(a, "question").startsWith("Age of child")).thenComparing(a -> num(str(a, "question"))));
        return l;
    }

    /** The PFM and donation requests whose replies are worked out from the data, or null for the others. */
    @SuppressWarnings("unchecked")
    Reply pfm(Req r, String path, Object body) {
        Map<String, Object> b = body instanceof Map ? (Map<String, Object>) body : new LinkedHashMap<>();
        String month = r.p("year") + "-" + (r.p("month").length() == 1 ? "0" : "") + r.p("month");
        String[] seg = path.split("/");
        if (path.equals("associations/accounts")) return json(donationAccounts(str(b, "eventCode")));
        if (path.equals("transactions/expenses")) return json(expenses(month));
        if (path.equals("budget") && r.method.equals("GET")) return json(budgets(month));
        if (path.equals("budget")) {
            // one budget a category and month: a second one for them changes the first; repeated
            // monthly, it is set in each of the next 12 months too (as far as the pickers reach)
            Map<String, Object> saved = null;
            for (int k = 0; k <= (Boolean.TRUE.equals(b.get("repeatMonthly")) ? 12 : 0); k++) {
                String ym = YearMonth.parse(month).plusMonths(k).toString();
                Map<String, Object> budget = null;
                for (Map<String, Object> x : list(restData("budget")))
                    if (str(x, "date").startsWith(ym) && str(x, "category").equals(str(b, "category"))) budget = x;
                if (budget == null) {
                    // "u" keeps new ids apart from budget.json's
                    budget = new LinkedHashMap<>(Map.of("_id", "b" + (++counter) + "u", "category", str(b, "category"), "date", ym + "-01T00:00:00.000Z"));
                    list(restData("budget")).add(budget);
                }
                budget.put("monthlyBudget", b.get("monthlyBudget"));
                budget.put("repeatMonthly", b.get("repeatMonthly"));
                if (saved == null) saved = budget;
            }
            return json(saved);
        }
        if (path.equals("transactions/statistics")) {
            List<String> months = new ArrayList<>();
            YearMonth end = YearMonth.parse(r.p("endDate").substring(0, 7));
            for (YearMonth m = YearMonth.parse(r.p("startDate").substring(0, 7)); !m.isAfter(end); m = m.plusMonths(1)) months.add(m.toString());
            return json(statistics(months, r.p("category")));
        }
        if (path.equals("transactions/filter")) {
            // month=MM-YYYY: that month's entries in the sub-category
            String[] my = r.p("month").split("-");
            String ym = my[1] + "-" + (my[0].length() == 1 ? "0" : "") + my[0];
            return json(entries(ym).stream().filter(e -> r.p("subcategory").equals(e.get("subCategoryID"))).collect(java.util.stream.Collectors.toList()));
        }
        if (path.matches("MCC/category/[^/]+/subcategory"))
            for (Map<String, Object> c : list(restData("MCC")))
                if (seg[2].equals(c.get("_id"))) return json(c.get("subCategories"));
        if (path.equals("MCC") && r.method.equals("POST")) {
            // a new sub-category of MCCCategory
            Map<String, Object> s = new LinkedHashMap<>(b);
            s.put("_id", "s" + (++counter) + "u");
            s.put("categoryId", b.get("MCCCategory"));
            s.put("isReadOnly", false);
            for (Map<String, Object> c : list(restData("MCC")))
                if (c.get("_id").equals(b.get("MCCCategory"))) ((List<Object>) c.get("subCategories")).add(s);
            return json(s);
        }
        if (seg.length == 2 && seg[0].equals("MCC") && sub(seg[1]) != null && r.method.equals("POST")) {
            sub(seg[1]).putAll(b);
            return json(sub(seg[1]));
        }
        if (path.equals("transactions") && r.method.equals("POST")) {
            // a cash transaction (account "cash", the receipt's path if one came): the month's expenses count it from now on
            String id = "t" + (++counter) + "c";
            Map<String, Object> t = new LinkedHashMap<>(Map.of("_id", id, "accountNumber", "cash", "subCategoryID", str(b, "subCategoryID"),
                    "amount", str(b, "transactionAmount"), "currency", str(b, "transactionCurrency"), "date", str(b, "transactionDate"),
                    "valueDate", str(b, "transactionDate"), "description", str(b, "transactionDescription"), "reference", "",
                    "imagePath", b.get("transactionImage") == null ? "" : "receipts/" + id + ".jpg"));
            list(restData("transactions")).add(t);
            return json(t);
        }
        Map<String, Object> t = null;
        for (Map<String, Object> x : list(restData("transactions")))
            if (seg.length == 3 && seg[0].equals("transactions") && seg[1].equals(x.get("_id"))) t = x;
        // an account statement's entry (rest/transactions/pfm.json) goes by its transactionId
        for (Map<String, Object> x : list(restData("transactions/pfm")))
            if (seg.length == 3 && seg[0].equals("transactions") && seg[1].equals(x.get("transactionId"))) t = x;
        if (t != null && seg[2].equals("update")) {
            t.put("date", str(b, "transactionDate"));
            t.put("amount", str(b, "transactionAmount"));
            t.put("description", str(b, "transactionDescription"));
            return json(t);
        }
        if (t != null && seg[2].endsWith("Image")) {
            t.put("imagePath", seg[2].equals("updateImage") ? "receipts/" + t.get("_id") + ".jpg" : "");
            return json(t);
        }
        if (t != null && seg[2].equals("categorize")) {
            t.putAll(b);
            return json(t);
        }
        if (t != null && seg[2].equals("split") && r.method.equals("POST")) {
            t.put("splits", b.get("splits"));
            t.put("isSplit", true);
            return json(b);
        }
        if (t != null && seg[2].equals("split")) {
            // the parts as PfmEntry reads them
            List<Object> parts = new ArrayList<>();
            for (Map<String, Object> part : list(t.get("splits"))) {
                Map<String, Object> p = new LinkedHashMap<>(t);
                p.remove("splits");
                p.putAll(part);
                p.put("transactionId", seg[1]);
                p.put("subCategory", sub(str(part, "subCategoryID")));
                parts.add(p);
            }
            return json(parts);
        }
        if (path.equals("user/KYC/personal")) {
            ((Map<String, Object>) restData("user/KYC")).put("personal", personal(b.get("personal")));
            return json(restData("user/KYC"));
        }
        return null;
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
