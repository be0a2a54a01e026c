/*
 * Part of the stand-in for the bank's servers (see BankServer): OFS transactions. Each version
 * of data/ofs.txt names its success text, an optional override (confirmation) text asked for
 * before the first PROCESS is accepted, and its actions on the tables:
 *   move                          debit the debit account, credit the credit account (own
 *                                 accounts), in their currencies, with statement lines
 *   add TABLE f={FIELD} ...       add a row (or amend the row of that first f with the values given)
 *   set TABLE k={FIELD} f=...     change rows
 *   del TABLE k={FIELD}           remove rows        (several actions joined by ';')
 *   toggle TABLE k={FIELD} f=a,b  f becomes b where it is a, else a
 *   look TABLE k={FIELD} ... F=f ... [!error]  (every request) a request naming the row (by
 *                                 each k given) gives the fields F it does not send the values f
 *                                 of that row; a transaction naming no row is refused with the
 *                                 error; TABLE enq/NAME: the literal rows of that enquiry
 * In add/set, f={FIELD:list} keeps every value of a multi-value field (FIELD, FIELD:2...), one a
 * line; f?={FIELD} sets f only when the request gives a value (an amend keeps the column), other
 * columns take the value given, empty too; in set, f-={FIELD} takes it off f, f+={FIELD} adds it.
 * BUILD/VALIDATE (and HOT field) requests only answer the transaction window. A version may name
 * the fields its success reply lists first (tabv1, tabv2...). A transaction that
 * no OS.NEW.DEAL opened starts with its version's fields too, so its window keeps their order.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Txn {
    private Txn() {
    }

    static final String[] DEBIT = {"DEBIT.ACCT.NO", "DEBIT.ACCT", "DEBIT.ACCOUNT", "CURRENT.ACCOUNT", "ACCOUNT.NUMBER", "ACCOUNT.NO", "ACCOUNT"};
    static final String[] CREDIT = {"CREDIT.ACCT.NO", "CREDIT.ACCOUNT", "CARD.ACCOUNT", "BEN.ACCT.NO"};
    static final String[] AMOUNT = {"DEBIT.AMOUNT", "CREDIT.AMOUNT", "LOCAL.AMOUNT", "AMOUNT.LOCAL", "AMOUNT", "AMOUNT.CV", "TRANSFER.AMOUNT", "UNPAID.AMOUNT", "DEBIT.AMT"};
    static final String[] CCY = {"CURRENCY", "DEBIT.CURRENCY", "CREDIT.CURRENCY", "CURRENCY.1"};

    /** Same value, ignoring case, spaces and dashes; or a label that holds the account number. */
    static boolean same(String a, String b) {
        String x = a.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT), y = b.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
        if (x.isEmpty() || y.isEmpty()) return false;
        if (x.equals(y)) return true;
        return x.matches("\\d{10,}") && y.contains(x) || y.matches("\\d{10,}") && x.contains(y);
    }

    /** The request's fields: "fieldName:NAME[:n[:m]]" = value, by NAME (the first non-empty value);
     *  a multi-value field's further values keep their number (NAME:2), the window lists them as NAME. */
    static Map<String, String> fields(BankServer.Req r) {
        Map<String, String> f = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().startsWith("fieldName:") || e.getValue().isEmpty()) continue;
            String name = e.getKey().substring(10).replaceAll("(:\\d+)+$", "");
            if (f.containsKey(name)) name = e.getKey().substring(10);
            if (!name.isEmpty() && !f.containsKey(name)) f.put(name, e.getValue());
        }
        return f;
    }

    static String first(Map<String, String> f, String[] names) {
        for (String n : names)
            if (f.get(n) != null && !f.get(n).isEmpty()) return f.get(n);
        return "";
    }

    static Map<String, String> account(BankServer b, String label) {
        if (label.isEmpty()) return null;
        for (Map<String, String> a : b.table("accounts"))
            if (same(a.get("number"), label)) return a;
        return null;
    }

    /** ofs.txt: version|success text|override text|actions|new-deal fields|title of the success reply. */
    static String[] def(BankServer b, String version) {
        for (String[] d : BankServer.rows(b.text("ofs.txt")))
            if (d[0].equalsIgnoreCase(version.trim())) return d;
        // "VERSION FUNCTION" (e.g. ",BLF.AI.NEW.LOCAL.DEL D") falls back to the version alone
        if (version.trim().contains(" ")) return def(b, version.trim().split(" ")[0]);
        return new String[]{version, "Your transaction has been processed", "", ""};
    }

    static String process(BankServer b, BankServer.Session s, BankServer.Req r) {
        String key = r.p("transactionId");
        if (key.isEmpty()) key = b.newId("FT");
        String[] d = def(b, r.p("version") + " " + r.p("ofsFunction"));
        Map<String, String> t = s.txns.computeIfAbsent(key, k -> Ofs.layout(b, d, s, r));
        Map<String, String> sent = fields(r);
        t.putAll(sent);
        t.put("key", key);
        String missing = "";
        for (String a : d[3].split(";"))
            if (a.trim().startsWith("look ")) missing += look(b, t, a.trim().split("\\s+"), sent);
        Map<String, String> win = new LinkedHashMap<>(t);
        win.remove("key");
        if (!missing.isEmpty()) return reply(b, "ERROR", missing, "", key, win);
        String error = d[3].contains("move") ? move(b, t, win, false) : "";
        // An application request that names no operation (card payment) is processed.
        boolean commit = r.p("ofsOperation").equalsIgnoreCase("PROCESS")
                || r.p("ofsOperation").isEmpty() && r.p("requestType").equals("OFS.APPLICATION");
        if (!commit || r.p("routineArgs").startsWith("HOT"))
            return reply(b, "", "", "", key, win);
        if (!error.isEmpty()) return reply(b, "ERROR", error, "", key, win);
        String override = Ofs.fill(b, d[2], t, s, r);
        if (!override.isEmpty() && !r.p("overridesAccepted").equalsIgnoreCase("YES")
                && !r.p("overrideText:" + override + ":value").equalsIgnoreCase("YES"))
            return reply(b, "OVERRIDE", "", override, key, win);
        run(b, s, d[3], t, null);
        s.txns.remove(key);
        if (d.length > 5 && !d[5].isEmpty()) win.put("title", Ofs.fill(b, d[5], t, s, r));
        if (d.length > 6 && !d[6].isEmpty()) {
            Map<String, String> first = new LinkedHashMap<>();
            for (String f : d[6].trim().split("\\s+")) if (win.containsKey(f)) first.put(f, win.get(f));
            first.putAll(win);
            win = first;
        }
        return reply(b, "OK", Ofs.fill(b, d[1], t, s, r), "", key, win);
    }

    /** "look TABLE col={FIELD} FIELD=col ... [!error]": when the request names the row, the fields it
     *  does not send (a partial amount stays) take the values of that row; returns the error text
     *  when the transaction names no row. */
    static String look(BankServer b, Map<String, String> t, String[] w, Map<String, String> sent) {
        String[] k = w[2].split("=", 2);
        String v = Ofs.fill(b, k[1], t, null, null), error = "";
        if (v.isEmpty()) return "";
        boolean named = !Ofs.fill(b, k[1], sent, null, null).isEmpty();
        rows:
        for (Map<String, String> row : rows(b, w[1])) {
            int i = 2;
            for (; i < w.length && w[i].contains("={"); i++) {
                String[] c = w[i].split("=", 2);
                String cv = Ofs.fill(b, c[1], t, null, null);
                if (!cv.isEmpty() && !same(row.getOrDefault(c[0], ""), cv)) continue rows;
            }
            for (; i < w.length; i++)
                if (!w[i].startsWith("!") && named && !sent.containsKey(w[i].split("=", 2)[0]))
                    t.put(w[i].split("=", 2)[0], row.getOrDefault(w[i].split("=", 2)[1], ""));
            return "";
        }
        for (int i = 3; i < w.length; i++)
            if (w[i].startsWith("!")) error = "Error - " + w[i].substring(1).replace('+', ' ');
        return error;
    }

    /** The rows of a table, or (enq/NAME) an enquiry's literal rows by its column headers. */
    static List<Map<String, String>> rows(BankServer b, String name) {
        if (!name.startsWith("enq/")) return b.table(name);
        List<Map<String, String>> out = new ArrayList<>();
        List<String[]> r = BankServer.rows(b.text(name + ".txt"));
        for (String[] row : r.subList(Math.min(1, r.size()), r.size())) {
            Map<String, String> m = new LinkedHashMap<>();
            for (int c = 0; c < r.get(0).length && c < row.length; c++) m.put(r.get(0)[c], row[c]);
            out.add(m);
        }
        return out;
    }

    /** Every value of a multi-value field, one a line. */
    static String list(Map<String, String> vars, String name) {
        StringBuilder out = new StringBuilder(vars.getOrDefault(name, ""));
        for (Map.Entry<String, String> e : vars.entrySet())
            if (e.getKey().matches(java.util.regex.Pattern.quote(name) + ":\\d+")) out.append('\n').append(e.getValue());
        return out.toString();
    }

    /** Works out a transfer's window; with commit, books it. Returns an error text or "". */
    static String move(BankServer b, Map<String, String> t, Map<String, String> win, boolean commit) {
        Map<String, String> from = account(b, first(t, DEBIT)), to = account(b, first(t, CREDIT));
        String ccy = first(t, CCY).replaceAll(".*\\(([A-Z]{3})\\).*", "$1");
        if (ccy.length() != 3) ccy = from != null ? from.get("ccy") : "USD";
        double amt = BankServer.num(first(t, AMOUNT));
        String dc = from != null ? from.get("ccy") : ccy, cc = to != null ? to.get("ccy") : ccy;
        double debit = b.fromUsd(b.toUsd(amt, ccy), dc), credit = b.fromUsd(b.toUsd(amt, ccy), cc);
        // The counter value is in the account currency not picked (AppHelper.calculateCounterValue);
        // the rate is the pair's, as its larger figure (89,500 LBP a USD either way). A transfer
        // in one currency has neither.
        String other = ccy.equals(dc) ? cc : dc;
        double rate = b.fromUsd(b.toUsd(1, ccy), other);
        if (rate > 0 && rate < 1) rate = 1 / rate;
        if (from != null) win.put("DEBIT.ACCT.NO", from.get("number"));
        win.put("DEBIT.CURRENCY", dc);
        win.put("DEBIT.AMOUNT", BankServer.plain(debit));
        if (to != null) win.put("CREDIT.ACCT.NO", to.get("number"));
        win.put("CREDIT.CURRENCY", cc);
        win.put("CREDIT.AMOUNT", BankServer.plain(credit));
        win.put("CREDIT.VALUE.DATE", BankServer.date(BankServer.today(), "dd MMM yyyy"));
        win.put("LOCAL.AMOUNT", BankServer.plain(amt));
        win.putIfAbsent("PAYMENT.DETAILS", "");
        win.put("LOCAL.EXCH.RATE", other.equals(ccy) ? "" : BankServer.plain(rate));
        win.put("LOCAL.CVAMOUNT", other.equals(ccy) ? "" : BankServer.plain(ccy.equals(dc) ? credit : debit));
        if (from == null) return "Error - Debit account not found";
        if (amt <= 0) return "Error - Amount must be greater than zero";
        if (debit > BankServer.num(from.get("balance")) && !from.get("type").equals("CC"))
            return "Error - insufficient funds in account " + from.get("number");
        if (!commit) return "";
        String ref = t.getOrDefault("key", "");
        String detail = t.getOrDefault("PAYMENT.DETAILS", "");
        book(b, from, -debit, (to != null ? "TRANSFER TO " + to.get("number") : "TRANSFER " + first(t, CREDIT)) + " " + detail, ref);
        if (to != null) book(b, to, credit, "TRANSFER FROM " + from.get("number") + " " + detail, ref);
        return "";
    }

    static void book(BankServer b, Map<String, String> acc, double amount, String text, String ref) {
        acc.put("balance", BankServer.plain(BankServer.num(acc.get("balance")) + amount));
        Map<String, String> line = new LinkedHashMap<>();
        for (String f : b.table("statements").isEmpty() ? new String[0] : b.table("statements").get(0).keySet().toArray(new String[0]))
            line.put(f, "");
        line.put("account", acc.get("number"));
        line.put("date", BankServer.today());
        line.put("valueDate", BankServer.today());
        line.put("description", text.trim().toUpperCase(Locale.ROOT));
        line.put("ref", ref);
        line.put("amount", BankServer.plain(amount));
        line.put("txnId", ref);
        b.table("statements").add(0, line);
    }

    /** Runs the actions of ofs.txt with the transaction's fields (vars) and the drilled row (ctx). */
    static void run(BankServer b, BankServer.Session s, String actions, Map<String, String> vars, Map<String, String> ctx) {
        for (String a : actions.split(";")) {
            String[] w = a.trim().split("\\s+");
            if (w[0].equals("move")) {
                move(b, vars, new LinkedHashMap<>(), true);
                continue;
            }
            if (w.length < 2 || w[0].equals("look")) continue;
            List<Map<String, String>> table = b.table(w[1]);
            Map<String, String> set = new LinkedHashMap<>();
            for (int k = 2; k < w.length; k++) {
                String[] kv = w[k].split("=", 2);
                String v = kv[1].endsWith(":list}") ? list(vars, kv[1].substring(1, kv[1].length() - 6)) : Ofs.fill(b, kv[1].replace('+', ' '), vars, s, null);
                if (!kv[0].endsWith("?")) set.put(kv[0], v);
                else if (!v.isEmpty()) set.put(kv[0].substring(0, kv[0].length() - 1), v);
            }
            String kf = set.keySet().iterator().next(), kv = set.get(kf);
            if (w[0].equals("add")) {
                // a row of the same key is amended: the f?= columns not given keep their values
                Map<String, String> row = table.stream().filter(m -> same(m.getOrDefault(kf, ""), kv)).findFirst().orElse(null);
                if (row != null) {
                    row.putAll(set);
                    continue;
                }
                row = new LinkedHashMap<>();
                if (!table.isEmpty()) for (String f : table.get(0).keySet()) row.put(f, "");
                row.putAll(set);
                table.add(0, row);
                continue;
            }
            set.remove(kf);
            if (kv.isEmpty()) continue;
            if (w[0].equals("del")) table.removeIf(m -> same(m.getOrDefault(kf, ""), kv));
            if (w[0].equals("set"))
                for (Map<String, String> m : new ArrayList<>(table))
                    if (same(m.getOrDefault(kf, ""), kv))
                        for (Map.Entry<String, String> e : set.entrySet())
                            if (!e.getKey().matches(".*[-+]")) m.put(e.getKey(), e.getValue());
                            else m.compute(e.getKey().substring(0, e.getKey().length() - 1), (f, was) -> BankServer.plain(BankServer.num(was)
                                    + (e.getKey().endsWith("+") ? 1 : -1) * BankServer.num(e.getValue())));
            if (w[0].equals("toggle"))
                for (Map<String, String> m : new ArrayList<>(table))
                    if (same(m.getOrDefault(kf, ""), kv))
                        for (Map.Entry<String, String> e : set.entrySet()) {
                            String[] ab = e.getValue().split(",", 2);
                            m.put(e.getKey(), ab[0].equals(m.get(e.getKey())) ? ab[1] : ab[0]);
                        }
        }
    }

    /** One reply for every reader of a transaction reply (ResponseHandler, BeneficiaryXmlHandler, DOM window). */
    static String reply(BankServer b, String kind, String text, String override, String key, Map<String, String> win) {
        boolean ok = kind.equals("OK"), err = kind.equals("ERROR");
        StringBuilder x = new StringBuilder("<ofsReply>");
        x.append(el("status", ok ? text : kind));
        for (String name : new String[]{"message", "statusMessage", "resultMessage", "responseMessage"}) x.append(el(name, text));
        x.append(el("title", err ? "Error" : ""));
        for (String name : new String[]{"error", "errorMessage", "errorText"}) x.append(el(name, err ? text : ""));
        x.append(el("errorDetails", "")).append(el("errorCode", err ? "E-" + text.replaceAll("[^A-Za-z]+", ".").toUpperCase(Locale.ROOT) : ""))
                .append(el("warning", "")).append(el("warningMessage", ""))
                .append(el("errorType", kind.equals("OVERRIDE") ? "Accept Overrides" : ""));
        for (String name : new String[]{"overrideText", "overrideMessage", "confirmationMessage"}) x.append(el(name, override));
        x.append(el("key", key)).append(el("transactionId", key)).append(el("reference", err ? "" : key)).append(el("companyId", b.cust.get("companyId")))
                .append(el("customerId", b.cust.get("cif")));
        int n = 1;
        for (Map.Entry<String, String> e : win.entrySet()) {
            x.append(el("tabfn" + n, e.getKey())).append(el("tabv" + n, e.getValue()));
            n++;
        }
        return x.append(window(win)).append("</ofsReply>").toString();
    }

    /** The DOM window: each field name node has its value two nodes later. */
    static String window(Map<String, String> win) {
        StringBuilder x = new StringBuilder("<window>");
        for (Map.Entry<String, String> e : win.entrySet())
            if (Character.isLowerCase(e.getKey().charAt(0))) x.append(el(e.getKey(), e.getValue())).append(' ');
            else x.append("<fn>").append(BankServer.esc(e.getKey().replaceAll("(:\\d+)+$", ""))).append("</fn> <fv>").append(BankServer.esc(e.getValue())).append("</fv> ");
        return x.append("</window>").toString();
    }

    static String el(String name, String v) {
        return "<" + name + ">" + BankServer.esc(v) + "</" + name + ">";
    }
}
