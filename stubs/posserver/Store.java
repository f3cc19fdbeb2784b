// Stand-in of the POS back-end server, for tests and the start program (not the real server):
// the seed catalogue and the in-memory state (orders, lines, table locks, kitchen queue) with the totals.
package posserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {
	static final long LOCK_MS = 3 * 60_000;
	static final String OPEN = "OPEN", PAID = "PAID", CANCELLED = "CANCELLED";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm dd/MM");

	/** A refusal: answered as an ERROR envelope carrying this (Vietnamese) message. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		Fail(String msg) { super(msg, null, false, false); }
	}

	static final class Order {
		final String id, no, start, createdBy;
		String table, status = OPEN, end = "", customer = "", staff = "", guide = "", paidBy = "", reason = "";
		int guests;
		double invPct, invAmt, timePct, timeAmt, svcPct, taxPct, cash;
		boolean provisional;
		final Map<String, Double> groupPct = new HashMap<>();
		final List<Line> lines = new ArrayList<>();
		Order(String id, String table, int guests, String createdBy) {
			this.id = id; this.no = "HD" + id; this.table = table; this.guests = guests; this.createdBy = createdBy; this.start = now();
		}
		boolean open() { return OPEN.equals(status); }
	}

	static final class Line {
		final String id, item, kind, unit;
		String name, note;
		double qty, price, pct, sent;
		Line(String id, String item, String name, String kind, String unit, String note, double qty, double price, double pct) {
			this.id = id; this.item = item; this.name = name; this.kind = kind; this.unit = unit; this.note = note;
			this.qty = qty; this.price = price; this.pct = pct;
		}
	}

	/** One kitchen-queue entry: a quantity of a dish sent by in-che-bien. */
	static final class Kitchen {
		final String id, name, note;
		final double qty;
		String order;
		boolean cooking;
		Kitchen(String id, String order, String name, String note, double qty) {
			this.id = id; this.order = order; this.name = name; this.note = note; this.qty = qty;
		}
	}

	record Lock(String user, long until) {}

	static final class Totals {
		double goods, time, lineDisc, invDisc, timeDisc, svc, tax, total;
	}

	final JsonObject settings;
	final List<JsonObject> users, areas, tables, groups, items, customers, staff, units, reasons, notes;
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Lock> locks = new HashMap<>();
	final List<Kitchen> kitchen = new ArrayList<>();
	private int orderSeq = 1000, lineSeq = 0, kitchenSeq = 0;

	private Store(JsonObject s) {
		settings = s.getAsJsonObject("settings");
		users = list(s, "users"); areas = list(s, "KhuVuc"); tables = list(s, "Ban"); groups = list(s, "NhomHang");
		items = list(s, "MatHang"); customers = list(s, "KhachHang"); staff = list(s, "NhanVien");
		units = list(s, "DonViTinh"); reasons = list(s, "LyDoHuy"); notes = list(s, "GhiChu");
	}

	/** The seed: system property posserver.seed, else stubs/seed.json in the working directory or one of its parents. */
	static Path seedPath() {
		String p = System.getProperty("posserver.seed");
		if (p != null && !p.isBlank()) return Paths.get(p);
		for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
			if (Files.isRegularFile(d.resolve("stubs/seed.json"))) return d.resolve("stubs/seed.json");
		return Paths.get("stubs/seed.json");
	}

	static Store load() throws IOException {
		try (Reader r = Files.newBufferedReader(seedPath(), StandardCharsets.UTF_8)) {
			return new Store(JsonParser.parseReader(r).getAsJsonObject());
		}
	}

	private static List<JsonObject> list(JsonObject s, String key) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : s.getAsJsonArray(key)) l.add(e.getAsJsonObject());
		return l;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static JsonObject byId(List<JsonObject> l, String id) {
		for (JsonObject o : l) if (str(o, "ID").equals(id)) return o;
		return null;
	}

	static String now() { return LocalDateTime.now().format(TIME); }

	static String money(double v) { return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(v); }
	static String rate(double v) { return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(v) + "%"; }
	static String qty(double v) { return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(v); }

	// ---- look-ups ------------------------------------------------------------------------------

	String userName(String id) {
		JsonObject u = byId(users, id);
		return u == null ? id : str(u, "NAME");
	}

	JsonObject table(String id) {
		if (id == null || id.isBlank()) throw new Fail("Chưa chọn bàn");
		JsonObject t = byId(tables, id.trim());
		if (t == null) throw new Fail("Bàn " + id + " không tồn tại");
		return t;
	}

	String tableName(String id) { JsonObject t = byId(tables, id); return t == null ? "" : str(t, "NAME"); }

	Order openOf(String tableId) {
		for (Order o : orders.values()) if (o.open() && o.table.equals(tableId)) return o;
		return null;
	}

	Order find(String id) {
		if (id == null || id.isBlank()) throw new Fail("Chưa có hóa đơn, mời bạn gọi món trước");
		Order o = orders.get(id.trim());
		if (o == null) throw new Fail("Không tìm thấy hóa đơn " + id);
		return o;
	}

	/** An order that may still be changed. */
	Order open(String id) {
		Order o = find(id);
		if (PAID.equals(o.status)) throw new Fail("Hóa đơn " + o.no + " đã được thanh toán");
		if (CANCELLED.equals(o.status)) throw new Fail("Hóa đơn " + o.no + " đã bị hủy");
		return o;
	}

	Order create(String tableId, int guests, String user) {
		table(tableId);
		Order o = new Order(String.valueOf(++orderSeq), tableId.trim(), Math.max(guests, 0), user);
		orders.put(o.id, o);
		return o;
	}

	Order openOrCreate(String tableId, int guests, String user) {
		Order o = openOf(table(tableId).get("ID").getAsString());
		return o != null ? o : create(tableId, guests, user);
	}

	Order ownerOf(String lineId) {
		for (Order o : orders.values())
			if (o.open()) for (Line l : o.lines) if (l.id.equals(lineId)) return o;
		throw new Fail("Không tìm thấy dòng hóa đơn " + lineId);
	}

	static Line line(Order o, String lineId) {
		for (Line l : o.lines) if (l.id.equals(lineId)) return l;
		throw new Fail("Mặt hàng không thuộc hóa đơn " + o.no);
	}

	String kindOf(JsonObject item) {
		String k = str(byId(groups, str(item, "DNHOMMATHANGID")), "LOAINHOM");
		return k.isEmpty() ? "DoKhac" : k;
	}

	Line newLine(String item, String name, String kind, String unit, String note, double qty, double price, double pct) {
		return new Line(String.valueOf(++lineSeq), item, name, kind, unit, note, qty, price, pct);
	}

	Kitchen toKitchen(Order o, Line l, double q) {
		Kitchen k = new Kitchen(String.valueOf(++kitchenSeq), o.id, l.name, l.note, q);
		kitchen.add(k);
		return k;
	}

	Kitchen kitchenItem(String id) {
		for (Kitchen k : kitchen) if (k.id.equals(id)) return k;
		throw new Fail("Món không còn trong danh sách chờ");
	}

	/** A lock held by someone other than user and not yet expired, else null. */
	Lock lockedByOther(String tableId, String user) {
		Lock l = locks.get(tableId);
		return l != null && l.until() > System.currentTimeMillis() && !l.user().equals(user) ? l : null;
	}

	// ---- totals --------------------------------------------------------------------------------

	/** A line's discount %: its own rate, else the order's discount for the line's group kind. */
	static double pct(Order o, Line l) { return l.pct > 0 ? l.pct : o.groupPct.getOrDefault(l.kind, 0.0); }

	static double amount(Order o, Line l) { return Math.round(l.qty * l.price * (100 - pct(o, l)) / 100); }

	/** Goods minus line/group discounts, minus the invoice discount (Field 1 % or 2 amount), plus the
	 *  time charge (always 0 here) minus its discount, then the service fee % and the tax % on top. */
	static Totals totals(Order o) {
		Totals t = new Totals();
		if (o == null) return t;
		for (Line l : o.lines) {
			double g = Math.round(l.qty * l.price);
			t.goods += g;
			t.lineDisc += g - amount(o, l);
		}
		double base = t.goods - t.lineDisc;
		t.invDisc = Math.round(o.invPct > 0 ? base * o.invPct / 100 : Math.min(o.invAmt, base));
		t.timeDisc = Math.round(o.timePct > 0 ? t.time * o.timePct / 100 : Math.min(o.timeAmt, t.time));
		double sub = base - t.invDisc + t.time - t.timeDisc;
		t.svc = Math.round(sub * o.svcPct / 100);
		t.tax = Math.round((sub + t.svc) * o.taxPct / 100);
		t.total = sub + t.svc + t.tax;
		return t;
	}
}
