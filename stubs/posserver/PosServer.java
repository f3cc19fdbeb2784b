// Stand-in of the POS back-end server (port 6868), for tests and the start program (not the real server).
// Clients reach it through Relay (the port given to start), which passes requests on to the JDK HttpServer.
// GET /<api>?DEVICEID=..&SERIAL=..&USERID=..&DBANID=..&TENBAN=..[&extra] answers HTTP 200 with the UTF-8 envelope
// {"status":"OK"|"ERROR","message":"..","data":".."}, except ping ({}) and anh-khu-vuc (a PNG). State lives in memory
// (see Store) and is reloaded from stubs/seed.json at every start.
package posserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import posserver.Store.Fail;
import posserver.Store.Kitchen;
import posserver.Store.Line;
import posserver.Store.Order;
import posserver.Store.Totals;

import static posserver.Store.byId;
import static posserver.Store.money;
import static posserver.Store.rate;
import static posserver.Store.str;

public final class PosServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Seed columns read as numbers by the app: a missing one is sent as 0, any other missing column as "". */
	static final Set<String> NUMERIC = Set.of("WIDTH", "HEIGHT", "POSLEFT", "POSTOP", "BACKCOLOR", "FONTCOLOR", "FONTSIZE",
			"BUTTONSHAPE", "NUMCHAIRS", "MAUSAC", "GIABAN", "GIABAN2", "GIABAN3", "GIABAN4", "KHOA", "MATHANGMO", "GIATHEOTHOIGIA", "PHANTHEM");
	static final String[] LINE_COLS = {"ID", "DMATHANGID", "TENHANG", "SLXUAT", "DONGIA", "TILEGIAMGIA", "THANHTIEN", "NOTE", "DDONVITINHID"};

	private final HttpServer http;
	private final Relay relay;
	private final Store store;
	public final Printer printer = new Printer();

	private PosServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		store = Store.load();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
		try {
			relay = new Relay(port, http.getAddress().getPort());
		} catch (IOException e) {
			http.stop(0);
			throw e;
		}
	}

	/** Binds 127.0.0.1:port (0 picks a free port) with fresh state from the seed file. */
	public static PosServer start(int port) {
		try { return new PosServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public int port() { return relay.port(); }

	/** Stops at once and releases the port. */
	public void stop() {
		relay.close();
		http.stop(0);
	}

	/** Manual runs: PosServer [port=6868] [licencePort=80]. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6868, lic = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(port);
		System.out.println("POS server stand-in on 127.0.0.1:" + port + ", seed " + Store.seedPath().toAbsolutePath());
		try {
			LicenseCenter.start(lic);
			System.out.println("Licence centre stand-in on 127.0.0.1:" + lic);
		} catch (UncheckedIOException e) {
			System.out.println("Licence centre stand-in not started on port " + lic + ": " + e.getCause());
		}
	}

	// ---- HTTP ------------------------------------------------------------------------------------

	/** Query parameters: '&'-separated, empty pairs ignored, '+' and %XX decoded as UTF-8, every value of a repeated key kept. */
	static final class Query {
		final Map<String, List<String>> map = new LinkedHashMap<>();

		Query(String raw) {
			if (raw == null) return;
			for (String p : raw.split("&")) {
				if (p.isEmpty()) continue;
				int i = p.indexOf('=');
				map.computeIfAbsent(dec(i < 0 ? p : p.substring(0, i)), k -> new ArrayList<>()).add(i < 0 ? "" : dec(p.substring(i + 1)));
			}
		}

		private static String dec(String s) {
			try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s.replace('+', ' '); }
		}

		String get(String k) { List<String> v = map.get(k); return v == null ? "" : v.get(0); }
		String id(String k) { return get(k).trim(); }
		List<String> all(String k) { return map.getOrDefault(k, List.of()); }
		boolean flag(String k) { return Boolean.parseBoolean(id(k)); }

		/** Java double text such as "1.0", "-1.0", "1.0E7". */
		double num(String k) {
			try { return Double.parseDouble(id(k)); } catch (NumberFormatException e) { throw new Fail("Giá trị " + k + " không hợp lệ: '" + get(k) + "'"); }
		}

		double num(String k, double absent) { return all(k).isEmpty() ? absent : num(k); }

		double pct(String k) {
			double v = num(k);
			if (v < 0 || v > 100) throw new Fail("Tỉ lệ phải từ 0 đến 100%");
			return v;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String api = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Query q = new Query(ex.getRequestURI().getRawQuery());
			if (api.equals("ping")) send(ex, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
			else if (api.equals("anh-khu-vuc")) send(ex, "image/png", png(q.get("Id")));
			else {
				JsonObject env = new JsonObject();
				String data;
				try {
					synchronized (store) { data = call(api, q); }
					env.addProperty("status", "OK");
					env.addProperty("message", "");
				} catch (Fail f) {
					env.addProperty("status", "ERROR");
					env.addProperty("message", f.getMessage());
					data = "";
				} catch (RuntimeException e) {
					e.printStackTrace();
					env.addProperty("status", "ERROR");
					env.addProperty("message", "Lỗi máy chủ: " + e);
					data = "";
				}
				env.addProperty("data", data);
				send(ex, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}

	/** A 32x32 solid square whose colour is derived from the icon id (any id, even ""). */
	static byte[] png(String id) throws IOException {
		int rgb = Color.HSBtoRGB((id.hashCode() & 0x7fffffff) % 360 / 360f, 0.6f, 0.8f);
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String call(String api, Query q) {
		return switch (api) {
			case "dang-ky" -> "{\"LicMode\":0,\"DayLefts\":-1}";
			case "dang-nhap-new" -> login(q);
			case "danh-sach-ban" -> tables(q);
			case "trang-thai-ban" -> tableStatus(q);
			case "lock-table" -> lock(q);
			case "unlock-table" -> unlock(q);
			case "load-hoa-don", "load-chi-tiet-hoa-don" -> orderDetail(q, api.equals("load-hoa-don"));
			case "them-mat-hang-hoa-don" -> addItem(q);
			case "tao-hoa-don-trang" -> store.openOrCreate(q.id("DBANID"), (int) q.num("SOKHACH", 0), q.id("USERID")).id;
			case "doi-so-khach" -> guests(q);
			case "chuc-nang-khac" -> other(q);
			case "giam-gia-nhom" -> groupDiscount(q);
			case "doi-so-luong" -> setQty(q);
			case "xoa-mat-hang" -> deleteLine(q);
			case "dat-ghi-chu" -> note(q);
			case "chuyen-mat-hang" -> moveLine(q);
			case "chuyen-gop-ban" -> moveOrder(q);
			case "chon-khach-hang" -> pick(q, "DKHACHHANGID", store.customers, "Khách hàng");
			case "chon-nhan-vien" -> pick(q, "DNHANVIENID", store.staff, "Nhân viên");
			case "chon-huong-dan" -> guide(q);
			case "in-che-bien" -> kitchenPrint(q);
			case "huy-hoa-don" -> cancel(q);
			case "in-tam-tinh" -> provisional(q);
			case "thanh-toan" -> pay(q);
			case "hoa-don-dang-mo" -> openOrders();
			case "thong-ke-hoa-don" -> paidOrders(q);
			case "danh-sach-khach-hang" -> table(store.customers, "ID", "NAME", "DIENTHOAI").toString();
			case "danh-sach-nhan-vien" -> table(store.staff, "ID", "NAME").toString();
			case "danh-sach-ly-do-huy" -> table(store.reasons, "ID", "NAME").toString();
			case "danh-sach-don-vi-tinh" -> table(store.units, "ID", "NAME").toString();
			case "danh-sach-ghi-chu" -> table(store.notes, "ID", "NAME").toString();
			case "man-hinh-bep" -> q.id("viewbyOrder").equals("0") ? kitchenByDish() : kitchenByOrder();
			case "che-bien" -> { store.kitchenItem(q.id("ID")).cooking = true; yield ""; }
			case "tra-mon" -> { store.kitchen.remove(store.kitchenItem(q.id("ID"))); yield ""; }
			case "update-topping" -> throw new Fail("Chức năng thêm topping chưa được hỗ trợ");
			default -> throw new Fail("Máy chủ không hỗ trợ chức năng '" + api + "'");
		};
	}

	// ---- JSON helpers ----------------------------------------------------------------------------

	/** A whole number as a JSON int, else as a JSON float. */
	static JsonPrimitive num(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
	}

	/** A Table: {"Rows":[{col:val}],"Cols":[..]}, each row cut to the listed columns. */
	static JsonObject table(List<JsonObject> rows, String... cols) {
		JsonArray rs = new JsonArray(), cs = new JsonArray();
		for (String c : cols) cs.add(c);
		for (JsonObject r : rows) {
			JsonObject o = new JsonObject();
			for (String c : cols) {
				JsonElement v = r.get(c);
				o.add(c, v != null && !v.isJsonNull() ? v : NUMERIC.contains(c) ? new JsonPrimitive(0) : new JsonPrimitive(""));
			}
			rs.add(o);
		}
		JsonObject t = new JsonObject();
		t.add("Rows", rs);
		t.add("Cols", cs);
		return t;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement e ? e : v instanceof Number n ? num(n.doubleValue()) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	// ---- login and tables ------------------------------------------------------------------------

	private String login(Query q) {
		String user = q.id("taikhoan"), pass = q.get("matkhau");
		JsonObject u = null;
		if (user.isEmpty()) {
			if (pass.isBlank()) throw new Fail("Mời bạn nhập ID hoặc tên đăng nhập");
			u = byId(store.users, pass.trim());
		} else for (JsonObject c : store.users)
			if (str(c, "TAIKHOAN").equalsIgnoreCase(user) && str(c, "MATKHAU").equals(pass)) u = c;
		if (u == null) throw new Fail(user.isEmpty() ? "ID không đúng, mời bạn nhập lại" : "Tên đăng nhập hoặc mật khẩu không đúng");
		JsonObject d = obj("UserId", str(u, "ID"), "UserName", str(u, "NAME"), "IsAdmin", u.get("IsAdmin"), "PasswordGiamDo", str(u, "PasswordGiamDo"));
		store.settings.entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
		if (u.has("settings")) u.getAsJsonObject("settings").entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
		d.add("KhuVuc", table(store.areas, "ID", "NAME", "DBIEUTUONGID", "DGIAMATHANGID", "WIDTH", "HEIGHT"));
		d.add("NhomHang", table(store.groups, "ID", "NAME", "MAUSAC", "LOAINHOM"));
		d.add("MatHang", table(store.items, "ID", "NAME", "GIABAN", "GIABAN2", "GIABAN3", "GIABAN4", "MAUSAC", "DNHOMMATHANGID",
				"NAMEKODAU", "KHOA", "NOTE", "MATHANGMO", "GIATHEOTHOIGIA", "PHANTHEM"));
		return d.toString();
	}

	private String tables(Query q) {
		String area = q.id("KhuVucId");
		if (byId(store.areas, area) == null) throw new Fail("Khu vực '" + area + "' không tồn tại");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject t : store.tables) {
			if (!str(t, "DKHUVUCID").equals(area)) continue;
			Order o = store.openOf(str(t, "ID"));
			JsonObject r = t.deepCopy();
			int busy = o == null ? 0 : 1;
			r.addProperty("DATHANHTOAN", busy);
			r.addProperty("DANGSUDUNG", busy);
			r.addProperty("DAINPHIEUINTHU", o != null && o.provisional ? 1 : 0);
			r.addProperty("TDONHANGID", o == null ? "" : o.id);
			r.add("TONGCONG", num(Store.totals(o).total));
			rows.add(r);
		}
		return table(rows, "ID", "NAME", "DKHUVUCID", "DATHANHTOAN", "DANGSUDUNG", "DAINPHIEUINTHU", "TDONHANGID", "TONGCONG",
				"POSLEFT", "POSTOP", "WIDTH", "HEIGHT", "BACKCOLOR", "FONTCOLOR", "FONTSIZE", "BUTTONSHAPE", "NUMCHAIRS").toString();
	}

	private String tableStatus(Query q) {
		String t = str(store.table(q.id("DBANID")), "ID");
		Store.Lock l = store.lockedByOther(t, q.id("USERID"));
		if (l != null) throw new Fail(store.userName(l.user()));
		Order o = store.openOf(t);
		return o == null ? "" : o.id;
	}

	private String lock(Query q) {
		String t = str(store.table(q.id("DBANID")), "ID");
		Store.Lock l = store.lockedByOther(t, q.id("USERID"));
		if (l != null) throw new Fail("Bàn đang được thao tác bởi " + store.userName(l.user()));
		store.locks.put(t, new Store.Lock(q.id("USERID"), System.currentTimeMillis() + Store.LOCK_MS));
		return "";
	}

	private String unlock(Query q) {
		String t = str(store.table(q.id("DBANID")), "ID");
		Store.Lock l = store.lockedByOther(t, q.id("USERID"));
		if (l != null) throw new Fail("Bàn đang được thao tác bởi " + store.userName(l.user()));
		store.locks.remove(t);
		return "";
	}

	// ---- order views -----------------------------------------------------------------------------

	/** DONHANGRow (TDONHANG); o == null gives the blank header of a table with no order. */
	private JsonObject header(Order o, String tableId) {
		Totals t = Store.totals(o);
		boolean n = o == null;
		double disc = t.lineDisc + t.invDisc, inv = n ? 0 : o.invPct, time = n ? 0 : o.timePct, svc = n ? 0 : o.svcPct, tax = n ? 0 : o.taxPct;
		return obj("ID", n ? "" : o.id, "NAME", n ? "" : o.no, "BAN", store.tableName(n ? tableId : o.table),
				"DBANID", n ? tableId : o.table, "SOKHACH", n ? 0 : o.guests,
				"KHACHHANG", n ? "" : str(byId(store.customers, o.customer), "NAME"), "DKHACHHANGID", n ? "" : o.customer,
				"NHANVIEN", n ? "" : str(byId(store.staff, o.staff), "NAME"), "HUONGDAN", n ? "" : o.guide,
				"BATDAU", n ? "" : o.start, "KETTHUC", n ? "" : o.end, "TRANGTHAI", n ? "" : o.status,
				"TIENHANG", t.goods, "STRTIENHANG", money(t.goods), "TIENGIO", t.time, "STRTIENGIO", money(t.time),
				"TILEGIAMGIA", inv, "STRTILEGIAMGIA", rate(inv), "TIENGIAMGIA", disc, "STRTIENGIAMGIA", money(disc),
				"TILEGIAMGIAGIO", time, "STRTILEGIAMGIAGIO", rate(time), "TIENGIAMGIAGIO", t.timeDisc, "STRTIENGIAMGIAGIO", money(t.timeDisc),
				"TILEGIAMGIATONG", inv, "STRTILEGIAMGIATONG", rate(inv), "TIENGIAMGIATONG", disc + t.timeDisc, "STRTIENGIAMGIATONG", money(disc + t.timeDisc),
				"TILEPHIDICHVU", svc, "STRTILEPHIDICHVU", rate(svc), "PHIDICHVU", t.svc, "STRPHIDICHVU", money(t.svc),
				"TILETHUE", tax, "STRTILETHUE", rate(tax), "TIENTHUE", t.tax, "STRTIENTHUE", money(t.tax),
				"TONGCONG", t.total, "STRTONGCONG", money(t.total));
	}

	private JsonObject lines(Order o) {
		List<JsonObject> rows = new ArrayList<>();
		if (o != null) for (Line l : o.lines)
			rows.add(obj("ID", l.id, "DMATHANGID", l.item, "TENHANG", l.name, "SLXUAT", l.qty, "DONGIA", l.price,
					"TILEGIAMGIA", Store.pct(o, l), "THANHTIEN", Store.amount(o, l), "NOTE", l.note, "DDONVITINHID", l.unit));
		return table(rows, LINE_COLS);
	}

	/** load-hoa-don (blank for TDONHANGID="") and load-chi-tiet-hoa-don: DONHANGRow as JSON text, BANGCHITIET nested. */
	private String orderDetail(Query q, boolean blankAllowed) {
		Order o = blankAllowed && q.id("TDONHANGID").isEmpty() ? null : store.find(q.id("TDONHANGID"));
		JsonObject d = new JsonObject();
		d.addProperty("DONHANGRow", header(o, q.id("DBANID")).toString());
		d.add("BANGCHITIET", lines(o));
		return d.toString();
	}

	private String openOrders() {
		List<JsonObject> rows = new ArrayList<>();
		for (Order o : store.orders.values()) {
			if (!o.open()) continue;
			StringBuilder items = new StringBuilder();
			for (Line l : o.lines) items.append(items.length() > 0 ? ", " : "").append(Store.qty(l.qty)).append(' ').append(l.name);
			rows.add(obj("ID", o.id, "SO", o.no, "BATDAU", o.start, "TENBAN", store.tableName(o.table), "TONGCONG", Store.totals(o).total,
					"MATHANG", items.toString(), "DBANID", o.table));
		}
		return table(rows, "ID", "SO", "BATDAU", "TENBAN", "TONGCONG", "MATHANG", "DBANID").toString();
	}

	private String paidOrders(Query q) {
		String user = q.id("USERTHANHTOANID");
		List<JsonObject> rows = new ArrayList<>();
		for (Order o : store.orders.values())
			if (Store.PAID.equals(o.status) && o.paidBy.equals(user))
				rows.add(obj("ID", o.id, "SO", o.no, "BATDAU", o.start, "KETTHUC", o.end, "TENBAN", store.tableName(o.table), "TONGCONG", Store.totals(o).total));
		return table(rows, "ID", "SO", "BATDAU", "KETTHUC", "TENBAN", "TONGCONG").toString();
	}

	// ---- order changes ---------------------------------------------------------------------------

	private String addItem(Query q) {
		String itemId = q.id("DMATHANGID");
		JsonObject it = byId(store.items, itemId);
		if (it == null) throw new Fail("Mặt hàng '" + itemId + "' không tồn tại");
		if (Store.num(it, "KHOA") == 30)
			throw new Fail("Mặt hàng " + str(it, "NAME") + " đang bị khóa" + (str(it, "NOTE").isEmpty() ? "" : ": " + str(it, "NOTE")));
		double qty = q.num("SLXUAT"), price = q.num("DONGIA"), pct = q.num("TILEGIAMGIA", 0);
		if (qty <= 0) throw new Fail("Số lượng phải lớn hơn 0");
		if (price < 0) throw new Fail("Đơn giá không được âm");
		if (pct < 0 || pct > 100) throw new Fail("Tỉ lệ phải từ 0 đến 100%");
		String name = Store.num(it, "MATHANGMO") == 30 && !q.get("TENHANG").isBlank() ? q.get("TENHANG").trim() : str(it, "NAME");
		Order o = q.id("TDONHANGID").isEmpty()
				? store.openOrCreate(q.id("DBANID"), (int) q.num("SOKHACH", 0), q.id("USERID"))
				: store.open(q.id("TDONHANGID"));
		o.lines.add(store.newLine(itemId, name, store.kindOf(it), q.id("DDONVITINHID"), q.get("NOTE").trim(), qty, price, pct));
		return o.id;
	}

	private String guests(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		double n = q.num("SOKHACH");
		if (n < 0) throw new Fail("Số khách không được âm");
		o.guests = (int) n;
		return "";
	}

	private String other(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		String f = q.id("Field");
		double v = f.matches("[1356](\\.0)?") ? q.pct("Value") : q.num("Value");
		if (v < 0) throw new Fail("Giá trị không được âm");
		switch (f.replace(".0", "")) {
			case "1" -> { o.invPct = v; o.invAmt = 0; }
			case "2" -> { o.invAmt = v; o.invPct = 0; }
			case "3" -> { o.timePct = v; o.timeAmt = 0; }
			case "4" -> { o.timeAmt = v; o.timePct = 0; }
			case "5" -> o.svcPct = v;
			case "6" -> o.taxPct = v;
			default -> throw new Fail("Chức năng không hợp lệ (Field=" + f + ")");
		}
		return "";
	}

	private String groupDiscount(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		for (String k : new String[] {"DoAn", "DoUong", "DoKhac", "DichVu"}) o.groupPct.put(k, q.pct(k));
		return "";
	}

	private String setQty(Query q) {
		Order o = store.ownerOf(q.id("TDONHANGCHITIETID"));
		if (!q.id("TDONHANGID").isEmpty() && !q.id("TDONHANGID").equals(o.id)) throw new Fail("Mặt hàng không thuộc hóa đơn này");
		double n = q.num("SOLUONG");
		if (n <= 0) throw new Fail("Số lượng phải lớn hơn 0");
		Store.line(o, q.id("TDONHANGCHITIETID")).qty = n;
		return "";
	}

	private String deleteLine(Query q) {
		Order o = store.ownerOf(q.id("TDONHANGCHITIETID"));
		o.lines.remove(Store.line(o, q.id("TDONHANGCHITIETID")));
		return "";
	}

	private String note(Query q) {
		Order o = store.ownerOf(q.id("TDONHANGCHITIETID"));
		if (q.get("GHICHU").isBlank()) throw new Fail("Ghi chú không được để trống");
		Store.line(o, q.id("TDONHANGCHITIETID")).note = q.get("GHICHU").trim();
		return "";
	}

	/** The destination is the last DBANID (the first is the base param: the current table); SOLUONG -1 = the whole line. */
	private String moveLine(Query q) {
		Order src = store.open(q.id("TDONHANGID"));
		Line l = Store.line(src, q.id("TDONHANGCHITIETID"));
		List<String> ids = q.all("DBANID");
		String dest = str(store.table(ids.isEmpty() ? "" : ids.get(ids.size() - 1).trim()), "ID");
		if (dest.equals(src.table)) throw new Fail("Không thể chuyển mặt hàng sang cùng bàn");
		double n = q.num("SOLUONG");
		if (n != -1 && n <= 0) throw new Fail("Số lượng chuyển phải lớn hơn 0");
		Order dst = store.openOrCreate(dest, 0, q.id("USERID"));
		if (n == -1 || n >= l.qty) {
			src.lines.remove(l);
			dst.lines.add(l);
		} else {
			Line m = store.newLine(l.item, l.name, l.kind, l.unit, l.note, n, l.price, l.pct);
			m.sent = Math.min(n, l.sent);
			l.sent -= m.sent;
			l.qty -= n;
			dst.lines.add(m);
		}
		return "";
	}

	/** Merge into TODBANID's open order (this one is cancelled), or move the order there when it has none. */
	private String moveOrder(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		String to = str(store.table(q.id("TODBANID")), "ID");
		if (to.equals(o.table)) throw new Fail("Bàn chuyển đến trùng với bàn hiện tại");
		Order d = store.openOf(to);
		if (d == null) {
			o.table = to;
			return "";
		}
		d.lines.addAll(o.lines);
		o.lines.clear();
		d.guests += o.guests;
		for (Kitchen k : store.kitchen) if (k.order.equals(o.id)) k.order = d.id;
		o.status = Store.CANCELLED;
		o.reason = "Gộp vào " + store.tableName(to) + " (" + d.no + ")";
		o.end = Store.now();
		return "";
	}

	private String pick(Query q, String key, List<JsonObject> list, String what) {
		Order o = store.open(q.id("TDONHANGID"));
		String id = q.id(key);
		if (!id.isEmpty() && byId(list, id) == null) throw new Fail(what + " '" + id + "' không tồn tại");
		if (key.equals("DKHACHHANGID")) o.customer = id; else o.staff = id;
		return "";
	}

	private String guide(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		if (q.get("HUONGDANVIEN").isBlank()) throw new Fail("Mời bạn nhập tên hướng dẫn viên");
		o.guide = q.get("HUONGDANVIEN").trim();
		return "";
	}

	private String cancel(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		o.status = Store.CANCELLED;
		o.reason = q.get("LYDOHUY").trim();
		o.end = Store.now();
		store.kitchen.removeIf(k -> k.order.equals(o.id) && !k.cooking);
		return "";
	}

	// ---- printing and payment --------------------------------------------------------------------

	private String ticketHead(String title, Order o) {
		return title + "\nBàn: " + store.tableName(o.table) + "    Số: " + o.no + "\n";
	}

	/** Sends the not-yet-sent quantities to the kitchen queue and prints one kitchen ticket; nothing new prints nothing. */
	private String kitchenPrint(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		StringBuilder sb = new StringBuilder();
		for (Line l : o.lines) {
			double n = l.qty - l.sent;
			if (n <= 1e-9) continue;
			store.toKitchen(o, l, n);
			l.sent = l.qty;
			sb.append(Store.qty(n)).append(" x ").append(l.name).append(l.note.isEmpty() ? "" : " (" + l.note + ")").append('\n');
		}
		if (sb.length() > 0) printer.print(ticketHead("PHIẾU CHẾ BIẾN", o) + "Giờ: " + Store.now() + "\n------------------------------\n" + sb);
		return "";
	}

	private String bill(String title, Order o) {
		Totals t = Store.totals(o);
		StringBuilder sb = new StringBuilder(ticketHead(title, o)).append("Vào: ").append(o.start);
		if (!o.end.isEmpty()) sb.append("    Ra: ").append(o.end);
		sb.append('\n');
		if (!o.customer.isEmpty()) sb.append("Khách hàng: ").append(str(byId(store.customers, o.customer), "NAME")).append('\n');
		if (!o.staff.isEmpty()) sb.append("Nhân viên: ").append(str(byId(store.staff, o.staff), "NAME")).append('\n');
		sb.append("------------------------------\n");
		for (Line l : o.lines) {
			double p = Store.pct(o, l);
			sb.append(l.name).append(": ").append(Store.qty(l.qty)).append(" x ").append(money(l.price))
					.append(p > 0 ? " -" + rate(p) : "").append(" = ").append(money(Store.amount(o, l))).append('\n');
		}
		sb.append("------------------------------\nTiền hàng: ").append(money(t.goods)).append('\n');
		if (t.lineDisc + t.invDisc + t.timeDisc > 0) sb.append("Giảm giá: ").append(money(t.lineDisc + t.invDisc + t.timeDisc)).append('\n');
		if (t.svc > 0) sb.append("Phí dịch vụ (").append(rate(o.svcPct)).append("): ").append(money(t.svc)).append('\n');
		if (t.tax > 0) sb.append("Thuế (").append(rate(o.taxPct)).append("): ").append(money(t.tax)).append('\n');
		sb.append("TỔNG CỘNG: ").append(money(t.total)).append('\n');
		if (Store.PAID.equals(o.status))
			sb.append("Khách đưa: ").append(money(o.cash)).append("\nTrả lại: ").append(money(o.cash - t.total)).append('\n');
		return sb.toString();
	}

	private String provisional(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		if (o.lines.isEmpty()) throw new Fail("Hóa đơn chưa có mặt hàng");
		printer.print(bill("PHIẾU TẠM TÍNH", o));
		o.provisional = true;
		return "";
	}

	private String pay(Query q) {
		Order o = store.open(q.id("TDONHANGID"));
		if (o.lines.isEmpty()) throw new Fail("Mời bạn nhập mặt hàng trước");
		double total = Store.totals(o).total, cash = q.num("KHACHDUA");
		if (cash < total) throw new Fail("Khách đưa chưa đủ tiền, còn thiếu " + money(total - cash) + ". Hệ thống không cho phép khách nợ");
		List<String> users = q.all("USERID");
		o.paidBy = users.isEmpty() ? "" : users.get(users.size() - 1).trim();
		o.cash = cash;
		o.status = Store.PAID;
		o.end = Store.now();
		if (q.flag("PRINT")) printer.print(bill("HÓA ĐƠN THANH TOÁN", o));
		return "";
	}

	// ---- kitchen screen --------------------------------------------------------------------------

	private static JsonObject dish(String id, String name, String note, double qty, double cooking) {
		return obj("ID", id, "TENMON", name, "SOLUONG", Store.qty(qty), "GHICHU", note, "SLCHEBIEN", Store.qty(cooking),
				"SLDANGCHO", Store.qty(qty - cooking), "DANGCHEBIEN", cooking > 0 && cooking >= qty ? "1" : "0");
	}

	private String kitchenByOrder() {
		JsonArray orders = new JsonArray();
		JsonObject items = new JsonObject();
		for (Kitchen k : store.kitchen) {
			if (!items.has(k.order)) {
				Order o = store.orders.get(k.order);
				orders.add(obj("ID", k.order, "NOTE", store.tableName(o.table) + " - " + o.no + " - " + o.start));
				items.add(k.order, new JsonArray());
			}
			items.getAsJsonArray(k.order).add(dish(k.id, k.name, k.note, k.qty, k.cooking ? k.qty : 0));
		}
		return obj("orderDt", orders, "itemDt", items).toString();
	}

	/** One row per dish and note; ID is the oldest queue entry's. An empty queue gives an empty reply. */
	private String kitchenByDish() {
		Map<String, double[]> sums = new LinkedHashMap<>();
		Map<String, Kitchen> first = new LinkedHashMap<>();
		for (Kitchen k : store.kitchen) {
			String key = k.name + "\n" + k.note;
			first.putIfAbsent(key, k);
			double[] s = sums.computeIfAbsent(key, x -> new double[2]);
			s[0] += k.qty;
			if (k.cooking) s[1] += k.qty;
		}
		JsonArray a = new JsonArray();
		sums.forEach((key, s) -> { Kitchen k = first.get(key); a.add(dish(k.id, k.name, k.note, s[0], s[1])); });
		return a.isEmpty() ? "" : a.toString();
	}
}
