/*
 * Part of the stand-in for the bank's servers (see BankServer): the public web site. The web
 * service (MobileAppWebService.asmx/<Op>, JSON {"d": ...}) answers lists from data/asmx/<Op>.json
 * (a request with FromDate..ToDate gets the items of that period, and one with an item field such as
 * AgeRange, AgeType or type the items tagged with its value)
 * and computes the loan simulators from data/asmx/loans.txt; the mobile-app pages give the RSS
 * news (tables/news.txt), a news page, the branch and ATM list (tables/branches.txt), the useful
 * links of the audience the page names (tables/links.txt: the under-25 page adds the young ones)
 * and the add-member form.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Feeds {
    private Feeds() {
    }

    @SuppressWarnings("unchecked")
    static BankServer.Reply asmx(BankServer b, String op, String body) {
        Object req = Json.parse(body);
        Map<String, Object> in = req instanceof Map ? (Map<String, Object>) req : new LinkedHashMap<>();
        Object d;
        String[] loan = null;
        for (String[] l : BankServer.rows(b.text("asmx/loans.txt")))
            if (l[0].equals(op)) loan = l;
        if (loan != null) {
            d = loan(loan, in);
        } else if (op.equals("GetRealEstateByTypeJSON")) {
            d = realEstates(b, in);
        } else {
            d = b.restData("asmx/" + op);
            if (d == null) return BankServer.json(BankServer.message("Unknown operation " + op)).status(500);
            if (d instanceof List && !String.valueOf(in.getOrDefault("FromDate", "")).isEmpty()) d = between((List<Object>) d, in);
            for (String k : in.keySet()) {
                // A list filtered by each request key its items have (a product's AgeRange, an event's
                // AgeType, a merchant category's type: one value or a list of them), the dates aside;
                // a look-up by ID answers the one item found.
                if (!(d instanceof List) || k.endsWith("Date")) continue;
                String v = String.valueOf(in.get(k));
                List<Object> out = new ArrayList<>();
                for (Object o : (List<Object>) d) {
                    Object has = o instanceof Map ? ((Map<?, ?>) o).get(k) : null;
                    if (has == null || v.isEmpty() || (has instanceof List ? ((List<?>) has).contains(v) : v.equals(String.valueOf(has))))
                        out.add(o);
                }
                d = k.equals("ID") && out.size() == 1 ? out.get(0) : out;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("d", d);
        return BankServer.json(m);
    }

    /** The listings of the category named by Type (a top type of realestate/Datajson.json), narrowed by
     *  the search's option ids: Category a type (or its sub type), Caza, Region, and Surface and Price ranges. */
    @SuppressWarnings("unchecked")
    static List<Object> realEstates(BankServer b, Map<String, Object> in) {
        Map<String, Object> opts = (Map<String, Object>) b.restData("realestate/Datajson");
        Map<String, Object> top = option(opts, "Types", "Name", in.get("Type"));
        Map<String, Object> surface = option(opts, "Surface", "ID", in.get("Surface"));
        Map<String, Object> price = option(opts, "Price", "ID", in.get("Price"));
        String cat = String.valueOf(in.getOrDefault("Category", ""));
        List<Object> out = new ArrayList<>();
        for (Object o : (List<Object>) b.restData("asmx/GetRealEstateByTypeJSON")) {
            Map<String, Object> e = (Map<String, Object>) o;
            if ((top == null || top.get("ID").equals(e.get("ParentCategoryID")))
                    && (cat.isEmpty() || cat.equals(e.get("CategoryID")) || cat.equals(e.get("ParentCategoryID")))
                    && matches(in, "Caza", e.get("CazaID")) && matches(in, "Region", e.get("RegionID"))
                    && within(surface, e.get("SurfaceArea")) && within(price, e.get("Price")))
                out.add(e);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> option(Map<String, Object> opts, String list, String key, Object value) {
        for (Object o : (List<Object>) opts.get(list))
            if (value != null && value.equals(((Map<String, Object>) o).get(key))) return (Map<String, Object>) o;
        return null;
    }

    static boolean matches(Map<String, Object> in, String key, Object value) {
        Object v = in.get(key);
        return v == null || "".equals(v) || v.equals(value);
    }

    static boolean within(Map<String, Object> range, Object value) {
        if (range == null) return true;
        double x = BankServer.num(String.valueOf(value));
        return x >= BankServer.num(String.valueOf(range.get("Min"))) && x <= BankServer.num(String.valueOf(range.get("Max")));
    }

    /** The items whose FromDate (MM/dd/yyyy) falls within the request's FromDate..ToDate (dd-MM-yyyy). */
    static List<Object> between(List<Object> list, Map<String, Object> in) {
        SimpleDateFormat asked = new SimpleDateFormat("dd-MM-yyyy", Locale.US), held = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        List<Object> out = new ArrayList<>();
        try {
            Date from = asked.parse(String.valueOf(in.get("FromDate"))), to = asked.parse(String.valueOf(in.get("ToDate")));
            for (Object o : list) {
                Date at = held.parse(String.valueOf(((Map<?, ?>) o).get("FromDate")));
                if (!at.before(from) && !at.after(to)) out.add(o);
            }
        } catch (ParseException e) {
            return list;
        }
        return out;
    }

    /** loans.txt: op|type|annual rate %|insurance % of the loan|minimum self financing %. */
    static Object loan(String[] l, Map<String, Object> in) {
        double rate = BankServer.num(l[2]), insurance = BankServer.num(l[3]), minSelf = BankServer.num(l[4]);
        double price = n(in, "CarPrice", "MotoPrice", "PurchasePrice", "TotalAmount");
        double self = n(in, "SelfFinancing", "DownPayment");
        double amount = price > 0 ? price - self : n(in, "LoanAmount");
        int months = (int) n(in, "LoanPeriod", "MonthsLoanPeriod", "Period", "LoanDuration");
        int grace = (int) n(in, "MonthsGracePeriod", "Grace", "GracePeriodOnAll", "GracePeriodOnPrincipale");
        // Paid back over the period less the grace months, or over the period when the grace is longer.
        int paying = months > grace ? months - grace : months;
        double monthly = installment(amount, rate, paying);
        Map<String, Object> d = new LinkedHashMap<>();
        String type = l[1];
        // The solar heater loan is lent in LBP: its form asks the amount in LBP and its request names no currency.
        if (type.equals("string")) return "Yearly payment: LBP " + BankServer.amount(monthly * 12);
        if (type.equals("car")) {
            d.put("__type", "CarLoan");
            d.put("SelfFinancingRatio", BankServer.plain(price > 0 ? Math.max(minSelf, 100 * self / price) : minSelf));
            d.put("InterestRate", BankServer.plain(rate));
            d.put("Insurance", BankServer.plain(amount * insurance / 100));
            d.put("TotalLoanAmount", BankServer.plain(amount));
            d.put("MonthlyInstallment", BankServer.plain(monthly));
        } else if (type.equals("housing")) {
            d.put("LoanAmount", BankServer.plain(amount));
            d.put("TotalPeriod", months + " months");
            d.put("InterestRate", BankServer.plain(rate));
            List<Object> list = new ArrayList<>();
            String[][] parts = {{"1", "Grace period installment", BankServer.plain(amount * rate / 1200)},
                    {"2", "Monthly installment", BankServer.plain(monthly)}};
            for (String[] p : parts) {
                Map<String, Object> i = new LinkedHashMap<>();
                i.put("ID", p[0]);
                i.put("Description", p[1]);
                i.put("Value", p[2]);
                list.add(i);
            }
            d.put("MonthlyInstallments", list);
        } else {
            d.put("__type", "Loan");
            d.put("LoanAmount", BankServer.plain(amount));
            d.put("LoanPeriod", months + " months");
            d.put("InterestRate", BankServer.plain(rate));
            d.put("MonthlyInstallment", BankServer.plain(monthly));
        }
        return d;
    }

    /** The level monthly payment of a loan at an annual rate (%) over n months. */
    static double installment(double amount, double rate, int n) {
        double i = rate / 1200;
        return i == 0 ? amount / n : amount * i / (1 - Math.pow(1 + i, -n));
    }

    static double n(Map<String, Object> in, String... keys) {
        for (String k : keys)
            if (in.containsKey(k)) return BankServer.num(String.valueOf(in.get(k)));
        return 0;
    }

    static BankServer.Reply page(BankServer b, BankServer.Req r) {
        String lp = r.lpath;
        if (lp.endsWith("rss.aspx")) return BankServer.xml(rss(b));
        if (lp.contains("getcontent.aspx")) {
            for (Map<String, String> n : b.table("news"))
                if (n.get("id").equals(r.p("pageid")))
                    return BankServer.xml("<page><ErrorId></ErrorId><ErrorMsg></ErrorMsg><stylesheet></stylesheet><content><![CDATA["
                            + "<h2>" + n.get("title") + "</h2><p>" + n.get("content") + "</p>]]></content></page>");
            return BankServer.xml("<page><ErrorId>ERR</ErrorId><ErrorMsg>Page not found</ErrorMsg><content></content></page>");
        }
        if (lp.contains("xmlbranchlocator")) return BankServer.xml(branches(b));
        if (lp.contains("xmlusefulinfo")) return BankServer.xml(links(b, lp.contains("ltby") ? "young" : "all"));
        if (lp.contains("xmladdmember")) {
            boolean ok = r.body.contains("name=\"email\"") || r.p.containsKey("email");
            return BankServer.textReply(ok ? "success" : "failed: missing fields");
        }
        return BankServer.textReply("Not found").status(404);
    }

    static String site() {
        return "https://www.bank.example/";
    }

    static String rss(BankServer b) {
        StringBuilder x = new StringBuilder("<rss version=\"2.0\"><channel><title>Bank news</title><link>")
                .append(site()).append("</link><description>News of the bank</description>");
        for (Map<String, String> n : b.table("news")) {
            x.append("<item>").append(Txn.el("title", n.get("title")))
                    .append(Txn.el("link", site() + "mobile-app/getcontent.aspx?pageid=" + n.get("id")))
                    .append(Txn.el("pubDate", BankServer.date(n.get("date"), "dd/MM/yyyy")))
                    .append(Txn.el("description", n.get("description")))
                    .append(Txn.el("image", site() + "images/news/" + n.get("id") + ".png")).append("</item>");
        }
        return x.append("</channel></rss>").toString();
    }

    static String branches(BankServer b) {
        Map<String, List<Map<String, String>>> regions = new LinkedHashMap<>();
        for (Map<String, String> br : b.table("branches"))
            regions.computeIfAbsent(br.get("region"), k -> new ArrayList<>()).add(br);
        StringBuilder x = new StringBuilder("<root>");
        for (Map.Entry<String, List<Map<String, String>>> e : regions.entrySet()) {
            // The region's name follows its list: the readers give a name after </lst> to the region.
            x.append("<mouhafaza><lst>");
            for (Map<String, String> br : e.getValue())
                x.append("<item>").append(Txn.el("name", br.get("name"))).append(Txn.el("type", br.get("type")))
                        .append(Txn.el("x", br.get("lat"))).append(Txn.el("y", br.get("lng")))
                        .append(Txn.el("adr", br.get("address"))).append(Txn.el("manager", br.get("manager")))
                        .append(Txn.el("tel", br.get("tel"))).append(Txn.el("fax", br.get("fax")))
                        .append(Txn.el("URL", br.get("url"))).append(Txn.el("LineExtension", br.get("ext")))
                        .append(Txn.el("ATMservice", br.get("atm"))).append("</item>");
            x.append("</lst>").append(Txn.el("name", e.getKey())).append("</mouhafaza>");
        }
        return x.append("</root>").toString();
    }

    static String links(BankServer b, String audience) {
        Map<String, List<Map<String, String>>> cats = new LinkedHashMap<>();
        for (Map<String, String> l : b.table("links"))
            if (l.get("audience").equals(audience) || l.get("audience").equals("all"))
                cats.computeIfAbsent(l.get("category"), k -> new ArrayList<>()).add(l);
        StringBuilder x = new StringBuilder("<useful>");
        for (Map.Entry<String, List<Map<String, String>>> e : cats.entrySet()) {
            x.append("<category>");
            for (Map<String, String> l : e.getValue())
                x.append("<item>").append(Txn.el("name", l.get("name"))).append(Txn.el("title", l.get("title")))
                        .append(Txn.el("url", l.get("url"))).append(Txn.el("phone", l.get("phone"))).append("</item>");
            x.append("</category>");
        }
        return x.append("</useful>").toString();
    }
}
