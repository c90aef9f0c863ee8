// Stand-in for the procurement web services used by tests and the start command: answers from the records in stubs/server/data.
package unpd.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small HTTP server that plays the procurement web services. It routes by the last path segment,
 * so every host and prefix the app uses reaches the same handler. Records are tab-separated files
 * (header line first) under the data folder; a cell like "Y+1-03-07T09:00:00" or "Y-2" is a date
 * or year counted from the server's current year. Posted bodies are kept in memory and appended
 * to {@code <posts dir>/<endpoint>.log}.
 */
public class UNPDServer {

	private static final int PAGE_SIZE = 10;
	private static final Pattern RELATIVE_YEAR = Pattern.compile("Y([+-]\\d+)((-\\d\\d-\\d\\dT[0-9:]+)?)");
	private static final Map<String, List<String>> POSTS = new ConcurrentHashMap<>();
	/** uuid -> token of the devices registered with storeToken. */
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
	private static HttpServer server;
	private static ExecutorService pool;
	private static boolean verbose;

	/** Starts on 127.0.0.1 (0 = any free port) and returns the port; a running server keeps its port. */
	public static synchronized int start(int port) {
		if (server != null)
			return server.getAddress().getPort();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port " + port, e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "unpd-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", UNPDServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		pool.shutdownNow();
		server = null;
	}

	/** The bodies posted to an endpoint (last path segment, e.g. "sendMail"), oldest first. */
	public static List<String> posted(String endpoint) {
		return new ArrayList<>(POSTS.getOrDefault(endpoint, List.of()));
	}

	public static void main(String[] args) {
		verbose = true;
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("UNPDServer on http://127.0.0.1:" + port + " data " + dataDir().toAbsolutePath());
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String method = ex.getRequestMethod();
		Object[] reply;
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			if (method.equals("POST"))
				reply = post(name, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			else if (method.equals("GET"))
				reply = get(name, q, base);
			else
				reply = text(405, "text/plain", "method not allowed");
		} catch (Exception e) {
			reply = text(500, "text/plain", "stand-in error: " + e);
		}
		if (verbose)
			System.out.println(method + " " + ex.getRequestURI() + " -> " + reply[0]);
		byte[] bytes = (byte[]) reply[2];
		ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
		ex.sendResponseHeaders((Integer) reply[0], bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Object[] get(String name, Map<String, String> q, String base) throws IOException {
		int year = num(q.get("year"), LocalDate.now().getYear());
		String nid = q.getOrDefault("nid", "");
		String kind = name.startsWith("getPOA") || name.startsWith("getPurchaseOrder") ? "PO" : "CA";
		switch (name) {
		case "getEventsOfYear":
			return json(events(year));
		case "getTenderElementDetailedData":
			return json(tenderDetail(nid));
		case "getBSElementMetaData":
		case "getBSElementDetailedData": {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> r : sorted(rows("seminars.tsv"), "start", false))
				if (name.equals("getBSElementMetaData") || r.get("nid").equals(nid))
					out.add(obj("nid", r.get("nid"), "country", r.get("country"), "city", r.get("city"),
							"start_date", r.get("start"), "end_date", r.get("end"), "remarks", r.get("remarks")));
			return json(name.equals("getBSElementMetaData") ? page(out, q) : out);
		}
		case "getEOICommodityGroups":
		case "getEOISettingsCommodityGroups":
			return json(commodityGroups(name.equals("getEOICommodityGroups")));
		case "getEOIElementMetaData":
		case "getRFIElementMetaData":
			return json(solicitations(name.startsWith("getEOI") ? "EOI" : "RFI", q));
		case "getEOIElementDetailedData":
		case "getRFIElementDetailedData":
			return json(solicitationDetail(name.startsWith("getEOI") ? "EOI" : "RFI", nid, base));
		case "getBulletinElementMetaData":
		case "getBulletinElementDetailedData": {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> r : sorted(rows("bulletins.tsv"), "post_date", true))
				if (name.equals("getBulletinElementMetaData"))
					out.add(obj("nid", r.get("nid"), "title", r.get("title"), "post_date", r.get("post_date")));
				else if (r.get("nid").equals(nid))
					out.add(obj("nid", r.get("nid"), "title", r.get("title"), "post_date", r.get("post_date"), "summary", r.get("summary")));
			return json(out);
		}
		case "contacts.xml": {
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contacts>\n");
			for (Map<String, String> r : rows("contacts.tsv"))
				x.append("  <contact>\n    <heading>").append(xml(r.get("heading"))).append("</heading>\n    <emails>")
						.append(xml(r.get("email"))).append("</emails>\n  </contact>\n");
			return text(200, "text/xml; charset=utf-8", x.append("</contacts>\n").toString());
		}
		case "business.xml":
		case "business_with_un.xml":
		case "procurement_manual.xml": {
			String list = name.startsWith("procurement_manual") ? "manual" : "business";
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resources>\n");
			for (Map<String, String> r : rows("resources.tsv"))
				if (r.get("list").equals(list))
					x.append("  <resource>\n    <name>").append(xml(r.get("name"))).append("</name>\n    <url>")
							.append(xml(base + "/files/mobile/resources/" + r.get("document"))).append("</url>\n  </resource>\n");
			return text(200, "text/xml; charset=utf-8", x.append("</resources>\n").toString());
		}
		case "getPurchaseOrderAwardYears":
		case "getContractAwardYears": {
			TreeSet<String> years = new TreeSet<>();
			for (Map<String, String> r : awards(kind, q))
				years.add(r.get("date").substring(0, 4));
			return json(new ArrayList<>(years));
		}
		case "getPOACommodityGroups":
		case "getCACommodityGroups": {
			Map<String, String> groups = groupNames();
			Map<String, TreeSet<Integer>> months = new TreeMap<>();
			for (Map<String, String> r : awards(kind, q))
				if (r.get("date").startsWith(year + "-"))
					months.computeIfAbsent(r.get("tid"), t -> new TreeSet<>()).add(Integer.parseInt(r.get("date").substring(5, 7)));
			Map<String, Object> out = new LinkedHashMap<>();
			months.forEach((tid, ms) -> {
				StringBuilder v = new StringBuilder(groups.getOrDefault(tid, "Group " + tid));
				ms.forEach(m -> v.append('#').append(m));
				out.put(tid, v.toString());
			});
			return json(out);
		}
		case "getPOAElementMetaData":
		case "getCAElementMetaData":
			return json(awardPage(kind, year, q));
		case "getPOAElementDetailedData":
		case "getCAElementDetailedData": {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> r : awards(kind, Map.of()))
				if (r.get("nid").equals(nid))
					out.add(awardDetail(kind, r));
			return json(out);
		}
		case "getCountryDataYears":
			return json(yearColumns("country_totals.tsv"));
		case "getMajorCommodityYears":
			return json(yearColumns("commodity_totals.tsv"));
		case "getCountryDataMetaData": {
			Map<String, Object> out = new LinkedHashMap<>();
			List<Map<String, String>> top = totals("country_totals.tsv", year);
			List<Object> others = new ArrayList<>();
			for (int i = 0; i < top.size(); i++) {
				Map<String, Object> o = obj("country", top.get(i).get("country"), "total", top.get(i).get("" + year));
				if (i < 20)
					out.put("" + i, o);
				else
					others.add(o);
			}
			if (!top.isEmpty())
				out.put("others", others);
			return json(out);
		}
		case "getMajorCommodityElementMetaData": {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> r : totals("commodity_totals.tsv", year))
				out.add(obj("major_commodity", r.get("major_commodity"), "total", r.get("" + year)));
			return json(out);
		}
		case "getTrendPurchaseOrderMetaData": {
			String type = q.getOrDefault("type", "");
			List<Object> out = new ArrayList<>();
			for (Map<String, String> r : sorted(rows("trends.tsv"), "year", false))
				if (type.equals("VPO"))
					out.add(obj("year", r.get("year") + "-01-01T00:00:00", "total", r.get("vpo_total")));
				else if (type.equals("NPO"))
					out.add(obj("year", r.get("year") + "-01-01T00:00:00", "count", r.get("npo_count")));
			return json(out);
		}
		case "posted":
			return json(q.containsKey("name") ? posted(q.get("name")) : new TreeMap<>(POSTS));
		default:
			return file(name);
		}
	}

	private static Object[] post(String name, String body) throws IOException {
		if (!List.of("sendMail", "storeInterestExpressed", "getAPNSUserPreferences", "storeToken").contains(name))
			return text(404, "text/plain", "no such endpoint: " + name);
		keep(name, body);
		Map<String, Object> in = new HashMap<>();
		try {
			Object parsed = new JsonReader(body).value();
			if (parsed instanceof Map)
				in = cast(parsed);
		} catch (RuntimeException e) {
			// a body that is not JSON is answered like one that lacks the fields
		}
		switch (name) {
		case "sendMail": {
			Map<String, Object> content = in.get("content") instanceof Map ? cast(in.get("content")) : Map.of();
			return json(obj("success", !blank(content.get("emailid")) && !blank(content.get("body"))));
		}
		case "storeInterestExpressed": {
			Map<String, Object> node = in.get("node") instanceof Map ? cast(in.get("node")) : Map.of();
			boolean known = false;
			for (Map<String, String> r : rows("solicitations.tsv"))
				known |= r.get("nid").equals(String.valueOf(node.get("nid")));
			return json(List.of(known));
		}
		case "getAPNSUserPreferences":
			return json(List.of(!blank(in.get("uuid")) && in.get("preferences") instanceof Map));
		default: { // storeToken
			if (blank(in.get("token")) || blank(in.get("uuid")))
				return json(obj("success", 0, "message", "token and uuid are required"));
			boolean known = TOKENS.put(in.get("uuid").toString(), in.get("token").toString()) != null;
			return json(obj("success", known ? 2 : 1, "message", known ? "Device token updated" : "Device registered"));
		}
		}
	}

	private static synchronized void keep(String name, String body) throws IOException {
		POSTS.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(body);
		Path dir = Paths.get(System.getProperty("unpd.server.posts", "target/stub-posts"));
		Files.createDirectories(dir);
		Files.writeString(dir.resolve(name + ".log"), body + "\n", StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static Object[] file(String name) throws IOException {
		Path dir = dataDir().resolve("files");
		Path f = dir.resolve(name).normalize();
		if (name.isEmpty() || name.startsWith(".") || !f.getParent().equals(dir.normalize()) || !Files.isRegularFile(f))
			return text(404, "text/plain", "not found: " + name);
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = Map.of("pdf", "application/pdf", "html", "text/html; charset=utf-8", "jpg", "image/jpeg",
				"png", "image/png", "xml", "text/xml; charset=utf-8").getOrDefault(ext, "application/octet-stream");
		return new Object[] { 200, type, Files.readAllBytes(f) };
	}

	// ---------------------------------------------------------------- answers

	/** Events overlapping the year: EOI/RFI deadlines, seminars, tenders and holidays. */
	private static List<Object> events(int year) throws IOException {
		Map<String, String> colors = new HashMap<>();
		for (Map<String, String> r : rows("event_colors.tsv"))
			colors.put(r.get("type"), r.get("color"));
		List<String[]> all = new ArrayList<>();
		for (Map<String, String> r : rows("solicitations.tsv"))
			all.add(new String[] { r.get("nid"), r.get("title"), r.get("kind").equals("EOI") ? "expression_of_interest"
					: "request_for_information", r.get("end"), r.get("end") });
		for (Map<String, String> r : rows("seminars.tsv"))
			all.add(new String[] { r.get("nid"), "Business Seminar in " + r.get("city") + ", " + r.get("country"),
					"business_seminar", r.get("start"), r.get("end") });
		for (Map<String, String> r : rows("tenders.tsv"))
			all.add(new String[] { r.get("nid"), r.get("title"), "tender", r.get("start"), r.get("end") });
		for (Map<String, String> r : rows("holidays.tsv"))
			all.add(new String[] { r.get("nid"), r.get("title"), "hq_holiday", r.get("start"), r.get("end") });
		all.sort(Comparator.comparing((String[] e) -> e[3]).thenComparing(e -> e[0]));
		List<Object> out = new ArrayList<>();
		for (String[] e : all)
			if (num(e[3].substring(0, 4), 0) <= year && year <= num(e[4].substring(0, 4), 0))
				out.add(obj("nid", e[0], "title", e[1], "event_type", e[2], "color", colors.get(e[2]), "start_date", e[3], "end_date", e[4]));
		return out;
	}

	private static List<Object> tenderDetail(String nid) throws IOException {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> r : rows("tenders.tsv"))
			if (r.get("nid").equals(nid))
				out.add(obj("nid", nid, "title", r.get("title"), "reference_no", r.get("reference_no"), "start_date", r.get("start"),
						"end_date", r.get("end"), "country", r.get("country"), "remarks", r.get("remarks")));
		return out;
	}

	/** tid -> title of every group, or only of the groups that hold an expression of interest. */
	private static Map<String, Object> commodityGroups(boolean withEOIOnly) throws IOException {
		TreeSet<String> used = new TreeSet<>();
		for (Map<String, String> r : rows("solicitations.tsv"))
			if (r.get("kind").equals("EOI"))
				used.add(r.get("tid"));
		Map<String, Object> out = new LinkedHashMap<>();
		groupNames().forEach((tid, title) -> {
			if (!withEOIOnly || used.contains(tid))
				out.put(tid, title);
		});
		return out;
	}

	/** EOIs of the group "tid", or one page of the RFIs; by deadline. */
	private static List<Object> solicitations(String kind, Map<String, String> q) throws IOException {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> r : sorted(rows("solicitations.tsv"), "end", false))
			if (r.get("kind").equals(kind) && (kind.equals("RFI") || r.get("tid").equals(q.get("tid"))))
				out.add(obj("nid", r.get("nid"), kind.toLowerCase() + "_no", r.get("number"), "title", r.get("title"), "end_date", r.get("end")));
		return kind.equals("RFI") ? page(out, q) : out;
	}

	private static Map<String, Object> solicitationDetail(String kind, String nid, String base) throws IOException {
		for (Map<String, String> r : rows("solicitations.tsv"))
			if (r.get("kind").equals(kind) && r.get("nid").equals(nid)) {
				String doc = r.get("document");
				return obj("allow_to_express_interest", r.get("allow").equals("1"),
						"0", obj("nid", nid, kind.toLowerCase() + "_no", r.get("number"), "title", r.get("title"),
								"start_date", r.get("start"), "end_date", r.get("end"), "commodity_code", r.get("code"),
								"commodity_description", r.get("description"), "commodity_group", groupNames().get(r.get("tid")),
								"url", doc.isEmpty() ? null : base + "/files/documents/" + doc));
			}
		return new LinkedHashMap<>();
	}

	/** Award rows of one kind (PO or CA), of the query's type when it names one. */
	private static List<Map<String, String>> awards(String kind, Map<String, String> q) throws IOException {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : sorted(rows("awards.tsv"), "nid", false))
			if (r.get("kind").equals(kind) && (blank(q.get("type")) || r.get("type").equalsIgnoreCase(q.get("type"))))
				out.add(r);
		return out;
	}

	/** Page (from 1) of the awards of a year, month (0 = all) and group: nid -> row, plus "next". */
	private static Map<String, Object> awardPage(String kind, int year, Map<String, String> q) throws IOException {
		int month = num(q.get("month"), 0);
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : awards(kind, q))
			if (r.get("date").startsWith(year + "-") && (month == 0 || num(r.get("date").substring(5, 7), 0) == month)
					&& (!q.containsKey("tid") || r.get("tid").equals(q.get("tid"))))
				rows.add(obj("nid", r.get("nid"), "vendor_name", r.get("vendor_name"),
						kind.equals("PO") ? "po_no" : "contract_no", r.get("number"), "ref_no", r.get("ref_no")));
		Map<String, Object> out = new LinkedHashMap<>();
		for (Object o : page(rows, q))
			out.put((String) ((Map<?, ?>) o).get("nid"), o);
		out.put("next", Math.max(1, num(q.get("page"), 1)) * PAGE_SIZE < rows.size());
		return out;
	}

	private static Map<String, Object> awardDetail(String kind, Map<String, String> r) throws IOException {
		Map<String, Object> o = obj("nid", r.get("nid"), "type", r.get("type"), kind.equals("PO") ? "po_no" : "contract_no", r.get("number"));
		if (kind.equals("PO"))
			o.put("award_date", r.get("date"));
		o.putAll(obj("vendor_name", r.get("vendor_name"), "country", r.get("country"), "commodity_code", r.get("commodity_code"),
				"commodity_description", r.get("commodity_description"), "commodity_group", groupNames().get(r.get("tid"))));
		if (kind.equals("CA"))
			o.putAll(obj("subject", r.get("subject"), "start_date", r.get("date"), "end_date", r.get("end_date")));
		o.putAll(obj("ref_no", r.get("ref_no"), "value", r.get("value")));
		for (String optional : List.of("entity", "solicitation_type", "contract_coverage", "potential_end_date", "supplier_note"))
			if (!r.get(optional).isEmpty())
				o.put(optional, r.get(optional));
		return o;
	}

	/** The year columns of a totals table, oldest first. */
	private static List<String> yearColumns(String file) throws IOException {
		List<String> years = new ArrayList<>();
		for (String column : header(file))
			if (column.matches("\\d{4}"))
				years.add(column);
		years.sort(null);
		return years;
	}

	/** Rows of a totals table that have a value for the year, largest first. */
	private static List<Map<String, String>> totals(String file, int year) throws IOException {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows(file))
			if (!blank(r.get("" + year)))
				out.add(r);
		out.sort(Comparator.comparingDouble((Map<String, String> r) -> Double.parseDouble(r.get("" + year))).reversed());
		return out;
	}

	private static Map<String, String> groupNames() throws IOException {
		Map<String, String> names = new LinkedHashMap<>();
		for (Map<String, String> r : rows("groups.tsv"))
			names.put(r.get("tid"), r.get("title"));
		return names;
	}

	private static List<Object> page(List<Object> all, Map<String, String> q) {
		int from = Math.min(all.size(), (Math.max(1, num(q.get("page"), 1)) - 1) * PAGE_SIZE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	// ---------------------------------------------------------------- records

	private static Path dataDir() {
		return Paths.get(System.getProperty("unpd.server.data", "stubs/server/data"));
	}

	/** "Y+1-03-07T09:00:00" -> "2027-03-07T09:00:00" and "Y-2" -> "2024" when this year is 2026. */
	private static String resolve(String cell) {
		Matcher m = RELATIVE_YEAR.matcher(cell);
		return m.matches() ? (LocalDate.now().getYear() + Integer.parseInt(m.group(1))) + m.group(2) : cell;
	}

	private static List<String> header(String file) throws IOException {
		List<String> columns = new ArrayList<>();
		for (String c : Files.readAllLines(dataDir().resolve(file), StandardCharsets.UTF_8).get(0).split("\t"))
			columns.add(resolve(c.trim()));
		return columns;
	}

	/** The records of a tab-separated file, each a map from the header's names to the cells. */
	private static List<Map<String, String>> rows(String file) throws IOException {
		List<String> lines = Files.readAllLines(dataDir().resolve(file), StandardCharsets.UTF_8);
		List<String> columns = header(file);
		List<Map<String, String>> out = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\t", -1);
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 0; i < columns.size(); i++)
				r.put(columns.get(i), i < cells.length ? resolve(cells[i]) : "");
			out.add(r);
		}
		return out;
	}

	private static List<Map<String, String>> sorted(List<Map<String, String>> rows, String column, boolean newestFirst) {
		Comparator<Map<String, String>> c = Comparator.comparing(r -> r.get(column));
		rows.sort(newestFirst ? c.reversed() : c);
		return rows;
	}

	// ---------------------------------------------------------------- small helpers

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static boolean blank(Object o) {
		return o == null || o.toString().trim().isEmpty();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object map) {
		return (Map<String, Object>) map;
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static Object[] text(int status, String type, String body) {
		return new Object[] { status, type, body.getBytes(StandardCharsets.UTF_8) };
	}

	private static Object[] json(Object value) {
		StringBuilder b = new StringBuilder();
		writeJson(b, value);
		return text(200, "application/json; charset=utf-8", b.toString());
	}

	/** JSON text of maps, lists, strings, numbers, booleans and null; non-ASCII is escaped. */
	private static void writeJson(StringBuilder b, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Number) {
			b.append(v);
		} else if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				writeJson(b, e.getKey().toString());
				b.append(':');
				writeJson(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				b.append(sep);
				writeJson(b, o);
				sep = ",";
			}
			b.append(']');
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20 || c > 0x7e)
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
				}
			}
			b.append('"');
		}
	}

	private static String xml(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '&') b.append("&amp;");
			else if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c > 0x7e) b.append("&#").append((int) c).append(';');
			else b.append(c);
		}
		return b.toString();
	}

	/** Reads JSON text into maps, lists, strings, booleans and null; numbers stay as their text. */
	private static final class JsonReader {
		private final String s;
		private int i;

		JsonReader(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				if (peek() == '}') {
					i++;
					return m;
				}
				do {
					skip();
					String key = (String) value();
					expect(':');
					m.put(key, value());
				} while (more('}'));
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				if (peek() == ']') {
					i++;
					return l;
				}
				do
					l.add(value());
				while (more(']'));
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\') {
						d = s.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else {
							d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
						}
					}
					b.append(d);
				}
				i++;
				return b.toString();
			}
			for (String word : List.of("true", "false", "null"))
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			if (start == i)
				throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
			return s.substring(start, i);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private char peek() {
			skip();
			return s.charAt(i);
		}

		private void expect(char c) {
			if (peek() != c)
				throw new IllegalArgumentException("expected '" + c + "' at " + i);
			i++;
		}

		/** After an element: true at a comma, false at the closing bracket. */
		private boolean more(char close) {
			boolean comma = peek() == ',';
			expect(comma ? ',' : close);
			return comma;
		}
	}
}
