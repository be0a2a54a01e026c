/*
 * Part of the stand-in for the bank's servers (see BankServer): the OFS requests posted to the
 * BrowserServlet. Enquiries are drawn from data/enq/NAME.txt over the tables, 20 rows a page;
 * transactions follow data/ofs.txt and change the tables.
 *
 * An enquiry file holds, one per line ('|' between cells, '#' comments):
 *   =OTHER.NAME               the same layout as another enquiry
 *   @context ENQ pi|ip|key|keep  (drill files NAME.N.txt) the drilled row: page_index, index_page,
 *                             or a value of the row, in the rows of ENQ (default: this enquiry)
 *                             as its last list request selected them; keep: the row drilled before
 *   @do ACTION                (drill) an action of ofs.txt run on the drilled row
 *   @json                     reply as {"arc":"<xml>","pfm":[...]}: the PFM entries of
 *                             rest/transactions/pfm.json whose reference is a row's third cell
 *                             (an entry's transactionId is USER.<the row's Transaction cell>)
 *   @none TEXT                the first cell of the row that stands for no data (default
 *                             "No Records Found"; no TEXT: no such row)
 *   @caption TEXT             one more summary (results and caption) after the page summary
 *   @window [field=v ...]     the following NAME|value lines are a transaction window (tabfn/tabv
 *                             pairs too, one a line of a multi-value); lower-case names (key,
 *                             message, header...) are elements; with fields, only for a drilled
 *                             row that has those values (a name listed again keeps its place)
 *   Header|Header|...         the column headers (the first plain line)
 *   @TABLE field=v,v field!=v sort=[-]field   rows of tables/TABLE.txt, and on the next line
 *   {field}|{field:amt}|...   the row template; other plain lines are literal rows
 * Values: {field[:fmt]} of the row, {ctx.field} of the drilled row, {cust.x}, {p.PARAM} of the
 * request, {q.FIELD} of its selection criteria, {today}, {img} (a base64 PNG drawn for the drilled
 * row's ref and the drill's number), {bar} ('|'); fmt amt, plain, usd, lbp, neg, date (dd MMM yyyy),
 * dmy, iso, yymmdd, mmyy, yymm (MMYY as YYMM), abs, dash (" - " before a value there is).
 * A lookup list's "ENQUIRY_@ID LK text" (DROPDOWN) keeps the rows whose first cell matches the text,
 * "..." standing for any characters.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Ofs {
    private Ofs() {
    }

    static final class Row {
        final String[] cells;
        final Map<String, String> e;

        Row(String[] cells, Map<String, String> e) {
            this.cells = cells;
            this.e = e;
        }
    }

    /** A parsed enquiry file with its rows drawn for one request. */
    static final class Enq {
        String[] headers = new String[0];
        final List<Row> rows = new ArrayList<>();
        final Map<String, String> window = new LinkedHashMap<>();
        final List<String> captions = new ArrayList<>();
        String context, contextMode = "pi", action, none = "No Records Found";
        boolean json;
    }

    static BankServer.Reply enquiry(BankServer b, BankServer.Session s, BankServer.Req r, String name, String action) {
        String args = r.p("routineArgs");
        String drill = action.equals("DRILL") && args.matches("\\d+_.*") ? args.substring(0, args.indexOf('_')) : null;
        String file = drill != null && b.text("enq/" + name + "." + drill + ".txt") != null ? name + "." + drill : name;
        if (drill != null) {
            Enq head = parse(b, file, null, r);
            // The drilled row is laid over the one before, so a statement line keeps its account.
            Map<String, String> row = pick(b, s, r, head.context != null ? head.context : name, head.contextMode, args);
            if (row != null && row != s.ctx) {
                Map<String, String> ctx = s.ctx == null ? new LinkedHashMap<>() : new LinkedHashMap<>(s.ctx);
                ctx.putAll(row);
                s.ctx = ctx;
            }
            if (head.action != null && s.ctx != null) Txn.run(b, s, head.action, s.ctx, s.ctx);
        } else {
            s.lists.put(name, r);
        }
        Enq e = parse(b, file, s, r);
        if (args.startsWith("ENQUIRY_@ID LK ")) {
            List<String> like = new ArrayList<>();
            for (String part : args.substring(15).split("\\.\\.\\.", -1)) like.add(Pattern.quote(part));
            e.rows.removeIf(row -> !row.cells[0].matches(String.join(".*", like)));
        }
        int page = action.matches("\\d+") ? Integer.parseInt(action) : 1;
        String xml = xml(name, e, page);
        if (!e.json) return BankServer.xml(xml);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("arc", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
        m.put("pfm", pfm(b, e));
        return BankServer.json(m);
    }

    /** The PFM entries (rest/transactions/pfm.json) whose reference is the reference (third cell) of one of the rows. */
    static List<Object> pfm(BankServer b, Enq e) {
        List<Object> out = new ArrayList<>();
        Object all = b.restData("transactions/pfm");
        if (all instanceof List)
            for (Object entry : (List<?>) all)
                for (Row row : e.rows)
                    if (row.cells.length > 2 && row.cells[2].equals(((Map<?, ?>) entry).get("reference"))) {
                        out.add(entry);
                        break;
                    }
        return out;
    }

    /** The row of a drill: "N_page_index" (pi), "N_index_page" (ip), a row holding one of the values (key), or the last one (keep). */
    static Map<String, String> pick(BankServer b, BankServer.Session s, BankServer.Req r, String parent, String mode, String args) {
        String[] a = args.split("_");
        if (mode.equals("keep")) return s.ctx;
        List<Row> rows = parse(b, parent, s, s.lists.getOrDefault(parent, r)).rows;
        if (!mode.equals("key") && a.length >= 3 && a[1].matches("\\d+") && a[2].matches("\\d+")) {
            int page = Integer.parseInt(mode.equals("ip") ? a[2] : a[1]);
            int index = Integer.parseInt(mode.equals("ip") ? a[1] : a[2]);
            int k = (page - 1) * BankServer.PAGE + index - 1;
            if (k >= 0 && k < rows.size()) return rows.get(k).e;
        }
        for (int i = a.length - 1; i >= 1; i--)
            for (Row row : rows)
                if (row.e != null)
                    for (String v : row.e.values())
                        if (a[i].length() > 2 && Txn.same(v, a[i])) return row.e;
        return s.ctx;
    }

    static Enq parse(BankServer b, String file, BankServer.Session s, BankServer.Req r) {
        Enq e = new Enq();
        String text = b.text("enq/" + file + ".txt");
        if (text != null && text.startsWith("=")) text = b.text("enq/" + text.substring(1).trim() + ".txt");
        if (text == null) return e;
        String[] lines = text.split("\r?\n");
        boolean window = false, skip = false;
        for (int k = 0; k < lines.length; k++) {
            String line = lines[k];
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] w = line.trim().split("\\s+");
            if (line.startsWith("@context")) {
                e.context = w[1];
                if (w.length > 2) e.contextMode = w[2];
            } else if (line.startsWith("@do ")) {
                e.action = line.substring(4).trim();
            } else if (line.startsWith("@caption ")) {
                if (s != null) e.captions.add(fill(b, line.substring(9), null, s, r));
            } else if (line.startsWith("@none")) {
                e.none = line.substring(5).trim();
            } else if (line.equals("@json")) {
                e.json = true;
            } else if (line.startsWith("@window")) {
                window = true;
                skip = false;
                for (int f = 1; f < w.length && s != null; f++)
                    skip |= s.ctx == null || !Txn.same(s.ctx.getOrDefault(w[f].split("=", 2)[0], ""), w[f].split("=", 2)[1]);
            } else if (window) {
                String[] kv = line.split("\\|", 2);
                if (s != null && !skip) e.window.put(kv[0], fill(b, kv.length > 1 ? kv[1] : "", null, s, r));
            } else if (line.startsWith("@")) {
                String template = lines[++k];
                if (s == null) continue;
                for (Map<String, String> row : select(b, w, s, r)) e.rows.add(new Row(cells(b, template, row, s, r), row));
            } else if (e.headers.length == 0) {
                e.headers = line.split("\\|", -1);
            } else if (s != null) {
                e.rows.add(new Row(cells(b, line, null, s, r), null));
            }
        }
        return e;
    }

    /** The rows of a table that pass the filters of an "@table ..." line and the request's date criteria. */
    static List<Map<String, String>> select(BankServer b, String[] w, BankServer.Session s, BankServer.Req r) {
        List<Map<String, String>> out = new ArrayList<>(b.table(w[0].substring(1)));
        String sort = null;
        for (int k = 1; k < w.length; k++) {
            if (w[k].startsWith("sort=")) {
                sort = w[k].substring(5);
                continue;
            }
            boolean not = w[k].contains("!=");
            String[] kv = w[k].split("!?=", 2);
            String v = fill(b, kv[1], null, s, r);
            if (v.isEmpty()) continue;
            List<String> allowed = List.of(v.split(","));
            out.removeIf(m -> not == allowed.stream().anyMatch(a -> Txn.same(m.getOrDefault(kv[0], ""), a)));
        }
        Map<String, String> q = criteria(r);
        String start = ymd(first(q, "START.DATE", "FIRST.DATE", "FROM.DATE")), end = ymd(first(q, "END.DATE", "LAST.DATE", "TO.DATE"));
        // The two dates are the ends of the range in either order (the app sends the later one first).
        boolean later = !start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0;
        String lo = later ? end : start, hi = later ? start : end;
        out.removeIf(m -> m.containsKey("date") && ((!lo.isEmpty() && m.get("date").compareTo(lo) < 0)
                || (!hi.isEmpty() && m.get("date").compareTo(hi) > 0)));
        if (sort != null) BankServer.sortBy(out, sort.replace("-", ""), sort.startsWith("-"));
        return out;
    }

    /** Selection criteria of the request: fieldName:N:1:1 = value:N:1:1. */
    static Map<String, String> criteria(BankServer.Req r) {
        Map<String, String> q = new LinkedHashMap<>();
        for (Map.Entry<String, String> en : r.p.entrySet())
            if (en.getKey().startsWith("fieldName:"))
                q.put(en.getValue(), r.p("value" + en.getKey().substring("fieldName".length())));
        return q;
    }

    static String first(Map<String, String> q, String... keys) {
        for (String k : keys)
            if (q.get(k) != null && !q.get(k).isEmpty()) return q.get(k);
        return "";
    }

    /** Request dates (yyyyMMdd, dd-MM-yyyy, dd/MM/yyyy, yyyy-MM-dd) as yyyyMMdd. */
    static String ymd(String d) {
        String t = d.replaceAll("[^0-9]", "");
        if (t.length() != 8) return "";
        return Integer.parseInt(t.substring(0, 4)) > 1900 ? t : t.substring(4) + t.substring(2, 4) + t.substring(0, 2);
    }

    static String[] cells(BankServer b, String template, Map<String, String> row, BankServer.Session s, BankServer.Req r) {
        String[] c = template.split("\\|", -1);
        for (int k = 0; k < c.length; k++) c[k] = fill(b, c[k], row, s, r);
        return c;
    }

    static final Pattern VAR = Pattern.compile("\\{([^}:]+)(?::([a-z0-9]+))?}");

    /** Replaces the {...} values of a template. */
    static String fill(BankServer b, String t, Map<String, String> row, BankServer.Session s, BankServer.Req r) {
        Matcher m = VAR.matcher(t);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String key = m.group(1), v;
            Map<String, String> src = row;
            if (key.startsWith("ctx.")) {
                src = s == null ? null : s.ctx;
                key = key.substring(4);
            }
            if (key.equals("today")) v = BankServer.today();
            else if (key.equals("bar")) v = "|";
            else if (key.equals("img")) v = java.util.Base64.getEncoder().encodeToString(BankServer.image(
                    "cheque/" + (s == null || s.ctx == null ? "" : s.ctx.get("ref")) + "/" + (r == null ? "" : r.p("routineArgs").split("_")[0])).body);
            else if (key.startsWith("cust.")) v = b.cust.get(key.substring(5));
            else if (key.startsWith("p.")) v = r == null ? "" : r.p(key.substring(2));
            else if (key.startsWith("q.")) v = r == null ? "" : criteria(r).get(key.substring(2));
            else v = src == null ? null : src.get(key);
            m.appendReplacement(out, Matcher.quoteReplacement(format(b, v == null ? "" : v, m.group(2), src)));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String format(BankServer b, String v, String fmt, Map<String, String> row) {
        if (fmt == null || v.isEmpty()) return v;
        double n = BankServer.num(v);
        String ccy = row == null ? "USD" : row.getOrDefault("ccy", "USD");
        switch (fmt) {
            case "amt": return BankServer.amount(n);
            case "plain": return BankServer.plain(n);
            case "abs": return BankServer.amount(Math.abs(n));
            case "dash": return " - " + v;
            case "neg": return BankServer.amount(-n);
            case "usd": return BankServer.amount(b.toUsd(n, ccy));
            case "lbp": return BankServer.amount(b.fromUsd(b.toUsd(n, ccy), "LBP"));
            case "date": return BankServer.date(v, "dd MMM yyyy");
            case "dmy": return BankServer.date(v, "dd/MM/yyyy");
            case "iso": return BankServer.date(v, "yyyy-MM-dd");
            case "yymmdd": return BankServer.date(v, "yyMMdd");
            case "mmyy": return v.length() == 4 ? v : BankServer.date(v, "MMyy");
            case "yymm": return v.length() == 4 ? v.substring(2) + v.substring(0, 2) : BankServer.date(v, "yyMM");
            default: return v;
        }
    }

    /** The enquiry reply: title, page summary, column headers and one page of rows. */
    static String xml(String title, Enq e, int page) {
        StringBuilder x = new StringBuilder("<enquiry><title>").append(BankServer.esc(title)).append("</title>");
        int total = e.rows.size(), from = Math.min((page - 1) * BankServer.PAGE, total), to = Math.min(from + BankServer.PAGE, total);
        String summary = total == 0 ? "NO DATA TO DISPLAY" : (from + 1) + " - " + to + " of " + total;
        x.append("<results>").append(summary).append("</results><caption>").append(summary).append("</caption>");
        for (String c : e.captions)
            x.append("<results>").append(BankServer.esc(c)).append("</results><caption>").append(BankServer.esc(c)).append("</caption>");
        x.append("<columnheaders>");
        for (String h : e.headers) x.append("<columnheader>").append(h.isEmpty() ? " " : BankServer.esc(h)).append("</columnheader>");
        x.append("</columnheaders>\n");
        List<String[]> rows = new ArrayList<>();
        for (Row row : e.rows.subList(from, to)) rows.add(row.cells);
        if (total == 0 && e.headers.length > 0 && !e.none.isEmpty()) {
            String[] none = new String[e.headers.length];
            java.util.Arrays.fill(none, "");
            none[0] = e.none;
            rows.add(none);
        }
        for (String[] c : rows) {
            x.append("<row>");
            for (int k = 0; k < e.headers.length; k++) {
                String v = k < c.length ? c[k] : "";
                x.append("<cap>").append(v.isEmpty() ? " " : BankServer.esc(v)).append("</cap>");
            }
            x.append("</row>\n");
        }
        int n = 1;
        for (Map.Entry<String, String> w : e.window.entrySet())
            if (Character.isLowerCase(w.getKey().charAt(0))) x.append(Txn.el(w.getKey(), w.getValue()));
            else for (String v : w.getValue().split("\n", -1)) x.append(Txn.el("tabfn" + n, w.getKey())).append(Txn.el("tabv" + n++, v));
        if (!e.window.isEmpty()) x.append(Txn.window(e.window));
        return x.append("</enquiry>").toString();
    }

    // ------------------------------------------------------------------ transactions

    /** OS.NEW.DEAL "APP,VERSION I F3": a new transaction key and the version's first fields (ofs.txt). */
    static BankServer.Reply newDeal(BankServer b, BankServer.Session s, BankServer.Req r) {
        String[] args = r.p("routineArgs").split("[, ]");
        String app = args[0], version = args.length > 1 ? "," + args[1] : "";
        String key = b.newId(app.startsWith("FUNDS") ? "FT" : app.startsWith("BENEF") ? "BEN" : app.startsWith("EB.SECURE") ? "SM" : "TX");
        Map<String, String> win = layout(b, Txn.def(b, version), s, r);
        s.txns.put(key, new LinkedHashMap<>(win));
        return BankServer.xml(Txn.reply(b, "", "", "", key, win));
    }

    /** The fields a version lays out (ofs.txt), in tabv order, with their first values. */
    static Map<String, String> layout(BankServer b, String[] d, BankServer.Session s, BankServer.Req r) {
        Map<String, String> win = new LinkedHashMap<>();
        if (d.length > 4)
            for (String f : d[4].trim().split("\\s+"))
                if (f.contains("=")) win.put(f.substring(0, f.indexOf('=')), fill(b, f.substring(f.indexOf('=') + 1).replace('+', ' '), null, s, r));
        return win;
    }

    static BankServer.Reply transaction(BankServer b, BankServer.Session s, BankServer.Req r) {
        return BankServer.xml(Txn.process(b, s, r));
    }

    static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
