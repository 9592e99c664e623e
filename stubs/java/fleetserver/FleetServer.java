// Stand-in for the fleet REST server that the app's RestUrl calls (both roots): a small replacement serving from stubs/fleet-data.json.
package fleetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Every answer is computed from the request and the records; stored times are yyyy-MM-dd HH:mm:ss GMT; reported
 *  locations and visits change later answers (in memory only). */
public final class FleetServer {
	private static final String T4U = "/TelematicsRESTService/services/ServiceProcess/", OMAN = "/AssetInfo/services/Feed/";
	private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH),
			OUT = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

	private final HttpServer http;
	private final JSONObject data;
	private final Map<String, JSONObject> users = new HashMap<>(), vehicles = new HashMap<>(),
			customers = new HashMap<>(), devices = new HashMap<>();
	private final Map<String, double[]> places = new TreeMap<>();

	private FleetServer(JSONObject data) throws Exception {
		this.data = data;
		index("users", "userId", users);
		index("customers", "id", customers);
		index("devices", "imei", devices);
		index("vehicles", "number", vehicles);
		for (JSONObject v : vehicles.values()) { // the file stores reports and crossings as arrays in field order
			v.put("reports", expand(v.optJSONArray("reports"), data.getJSONArray("reportFields")));
			v.put("crossings", expand(v.optJSONArray("crossings"), data.getJSONArray("crossingFields")));
			for (JSONObject r : reports(v)) places.put(r.getString("place"), new double[] {r.getDouble("lat"), r.getDouble("lon")});
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(T4U, this::handle);
		http.createContext(OMAN, this::handle);
	}

	public static FleetServer start() throws IOException {
		FleetServer s;
		try {
			s = new FleetServer(new JSONObject(Files.readString(Path.of("stubs/fleet-data.json"))));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("stubs/fleet-data.json: " + e.getMessage(), e);
		}
		s.http.start();
		return s;
	}

	public String root() { return base() + T4U; }

	public String omanRoot() { return base() + OMAN; }

	public void stop() { http.stop(0); }

	private String base() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

	private void index(String list, String key, Map<String, JSONObject> into) throws Exception {
		JSONArray a = data.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) into.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
	}

	private static JSONArray expand(JSONArray rows, JSONArray fields) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject o = new JSONObject();
			for (int f = 0; f < fields.length(); f++) o.put(fields.getString(f), rows.getJSONArray(i).get(f));
			out.put(o);
		}
		return out;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Object answer;
		int code = 200;
		try {
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery(), path = ex.getRequestURI().getPath();
			if (raw != null) for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
			}
			answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
			if (answer == null) {
				code = 404;
				answer = o("status", "0", "message", "Unknown endpoint");
			}
		} catch (Exception e) {
			code = 500;
			answer = new JSONObject(Map.of("status", "0", "message", String.valueOf(e)));
		}
		byte[] body = answer.toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", (answer instanceof String ? "text/plain" : "application/json") + "; charset=UTF-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}

	private Object answer(String endpoint, Map<String, String> q) throws Exception {
		JSONObject user = users.get(q.getOrDefault("UserId", ""));
		String vno = q.getOrDefault("VehicleNo", "").trim();
		JSONObject veh = null;
		for (JSONObject v : own(user, "vehicles", vehicles)) if (v.getString("number").equalsIgnoreCase(vno)) veh = v;
		JSONArray rows = new JSONArray();
		switch (endpoint) {
		case "validateUser": {
			if (user == null || !user.getString("password").equals(q.get("Password")))
				return o("status", "0", "message", "Invalid UserId or Password");
			JSONArray names = user.getJSONArray("screens"), all = data.getJSONArray("screens");
			for (int i = 0; i < names.length(); i++)
				for (int j = 0; j < all.length(); j++)
					if (all.getString(j).equals(names.getString(i))) rows.put(o("Name", all.getString(j), "ID", String.valueOf(j + 1)));
			return o("status", "1", "message", "Login Successful", "userId", user.getString("userId"),
					"firstName", user.getString("firstName"), "lastName", user.getString("lastName"), "buttonDetails", rows);
		}
		case "liveVisionFeed":
		case "searchFeed": { // vehicles that have reported, the latest report first
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject v : own(user, "vehicles", vehicles))
				if (latest(v) != null && (endpoint.equals("liveVisionFeed") || lower(v.getString("number")).contains(lower(vno))))
					list.add(v);
			list.sort(Comparator.comparing((JSONObject v) -> latest(v).optString("time")).reversed()
					.thenComparing(v -> v.optString("number")));
			for (JSONObject v : endpoint.equals("searchFeed") ? list : page(list, q)) rows.put(row(v, latest(v), false));
			return listAnswer(user, "vehicleDetails", rows);
		}
		case "liveLocation": {
			JSONObject r = veh == null ? null : latest(veh);
			return r == null ? o("status", "0", "message", "No Results for " + vno) : o("status", "1", "vehicleDetails", row(veh, r, true));
		}
		case "last24hours": {
			List<JSONObject> day = new ArrayList<>();
			if (veh != null && latest(veh) != null) {
				String from = time(latest(veh).getString("time")).minusHours(24).format(IN);
				for (JSONObject r : reports(veh)) if (r.getString("time").compareTo(from) >= 0) day.add(0, r);
			}
			for (JSONObject r : page(day, q)) rows.put(row(veh, r, false));
			return listAnswer(user, "ActivityDetails", rows);
		}
		case "mdpChecker":
			for (JSONObject p : sorted(veh, "permits", "from"))
				rows.put(o("MDP No", p.getString("no"), "Valid From ", out(p.getString("from")), "Valid To", out(p.getString("to")),
						"From Place", p.getString("fromPlace"), "To Place", p.getString("toPlace"), "Taluk", p.getString("taluk")));
			return listAnswer(user, "vehicleDetails", rows);
		case "crossBorder":
			for (JSONObject c : sorted(veh, "crossings", "time"))
				rows.put(row(veh, c, true).put("CrossBorder", c.getString("border"))
						.put("assetOwner", veh.getString("owner")).put("contactNumber", veh.getString("contact")));
			return listAnswer(user, "borderDetails", rows);
		case "illegalPortEntry":
			for (JSONObject p : sorted(veh, "ports", "entry")) {
				if (p.optBoolean("allowed")) continue;
				String exit = p.optString("exit", ""); // still there: held up to the vehicle's latest report
				if (exit.isEmpty()) exit = latest(veh) == null ? p.getString("entry") : latest(veh).getString("time");
				long minutes = Duration.between(time(p.getString("entry")), time(exit)).toMinutes();
				rows.put(o("portName", p.getString("port"), "Date", out(p.getString("entry")), "detentionHours", num(minutes / 60.0),
						"assetOwner", veh.getString("owner"), "contactNumber", veh.getString("contact")));
			}
			return listAnswer(user, "vehicleDetails", rows).put("Vehicle", veh == null ? vno : veh.getString("number"));
		case "getMiningDashboardFeed":
			return dashboard(user, q.getOrDefault("VehicleType", ""));
		case "customerDetailsFeed":
		case "searchFeedForCustomer": {
			String by = lower(q.getOrDefault("SearchBy", "").trim());
			for (JSONObject c : own(user, "customers", customers))
				if (endpoint.equals("customerDetailsFeed") || lower(String.join("\n", c.getString("company"),
						c.getString("name"), c.getString("area"), c.getString("city"))).contains(by)) rows.put(customer(c));
			return listAnswer(user, "CustomersCompleteDetails", rows);
		}
		case "getCallTypeFeed": {
			JSONArray types = data.getJSONArray("callTypes");
			if (customerOf(user, q.get("CustomerId")) != null)
				for (int i = 0; i < types.length(); i++)
					rows.put(o("Id", types.getJSONObject(i).getString("id"), "Type", types.getJSONObject(i).getString("type")));
			return listAnswer(user, "CallTypeList", rows);
		}
		case "updateVisitDetailsFeed": {
			JSONObject c = customerOf(user, q.get("CustomerId"));
			String type = callType(q.getOrDefault("CallType", "").trim());
			if (c == null) return o("status", "0", "message", "Unknown customer");
			if (type == null) return o("status", "0", "message", "Unknown call type");
			c.put("lastVisit", now()).put("lastStatus", type).put("lastRemarks", q.getOrDefault("Remarks", ""));
			return o("status", "1", "message", "Visit details updated for " + c.getString("company"));
		}
		case "trackMe": {
			JSONObject d = devices.get(q.getOrDefault("IMEINo", "").trim());
			if (d == null) return o("status", "0", "message", "Imei number not registered");
			boolean yes = user != null && d.getString("user").equals(user.getString("userId")) && d.optBoolean("mayTrack");
			return o("status", "1", "trackStatus", yes ? "YES" : "NO", "timeStamp", d.getInt("interval") + "0000");
		}
		case "locationData":
			return locationData(q);
		case "qrCode": {
			JSONArray codes = data.getJSONArray("qrCodes");
			for (int i = 0; i < codes.length(); i++) if (codes.getString(i).equals(q.getOrDefault("QrCode", "").trim())) return "Valid Code";
			return "Invalid Code";
		}
		default:
			return null;
		}
	}

	private JSONObject locationData(Map<String, String> q) throws Exception {
		JSONObject d = devices.get(q.getOrDefault("imeiNo", "").trim());
		JSONObject v = d == null ? null : vehicles.get(d.getString("vehicle"));
		if (v == null) return o("status", "0", "message", "Unknown device");
		double lat, lon, speed;
		try {
			lat = Double.parseDouble(q.get("lat"));
			lon = Double.parseDouble(q.get("lon"));
			speed = Double.parseDouble(q.getOrDefault("speed", "0"));
		} catch (RuntimeException e) {
			return o("status", "0", "message", "Bad lat, lon or speed");
		}
		String when;
		try { when = time(q.getOrDefault("date", "").trim()).format(IN); } catch (RuntimeException e) { when = now(); }
		v.getJSONArray("reports").put(o("time", when, "lat", lat, "lon", lon, "place", place(lat, lon), "speed", speed,
				"status", speed >= 1 ? "running" : speed > 0 ? "idle" : "stoppage"));
		return o("status", "1", "message", "Location recorded for " + v.getString("number"));
	}

	/** "Near" the nearest place of the data file (within about 25 km), else the coordinates. */
	private String place(double lat, double lon) {
		String best = String.format(Locale.ENGLISH, "%.5f, %.5f", lat, lon);
		double bestD = 0.05;
		for (Map.Entry<String, double[]> p : places.entrySet()) {
			double d = Math.pow(p.getValue()[0] - lat, 2) + Math.pow(p.getValue()[1] - lon, 2);
			if (d < bestD) { bestD = d; best = "Near " + p.getKey(); }
		}
		return best;
	}

	/** Counts over the user's vehicles of that type and their trip sheets. */
	private JSONObject dashboard(JSONObject user, String type) throws Exception {
		if (user == null) return o("status", "0", "message", "Unknown user", "DashBoardElementCountRoot", new JSONArray());
		Map<String, String> last = new HashMap<>(); // the user's vehicles of that type -> their latest report time
		for (JSONObject v : own(user, "vehicles", vehicles))
			if (v.getString("type").equalsIgnoreCase(type)) last.put(v.getString("number"), latest(v) == null ? "" : latest(v).getString("time"));
		String newest = last.values().stream().max(String::compareTo).orElse("");
		String from = newest.isEmpty() ? "" : time(newest).minusHours(24).format(IN);
		long comm = newest.isEmpty() ? 0 : last.values().stream().filter(t -> t.compareTo(from) >= 0).count();
		Set<String> extended = new HashSet<>(), modified = new HashSet<>();
		int issued = 0, open = 0, closed = 0, closedReturn = 0;
		double dispatched = 0, received = 0, transit = 0;
		JSONArray trips = data.getJSONArray("tripSheets");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject t = trips.getJSONObject(i);
			String no = t.getString("vehicle");
			if (!last.containsKey(no)) continue;
			issued++;
			if (t.getString("status").equalsIgnoreCase("open")) {
				open++;
				transit += t.getDouble("dispatched") - t.getDouble("received");
			} else {
				closed++;
				if (t.optBoolean("returnTrip")) closedReturn++;
			}
			if (t.optBoolean("extended")) extended.add(no);
			if (t.optBoolean("modified")) modified.add(no);
			dispatched += t.getDouble("dispatched");
			received += t.getDouble("received");
		}
		return o("status", "1", "DashBoardElementCountRoot", new JSONArray().put(o("totalAssetCount", num(last.size()),
				"commCount", num(comm), "nonComm", num(last.size() - comm), "tripsheetIssued", num(issued),
				"tripSheetOpen", num(open), "tripSheetClosed", num(closed), "ClosedReturnTrip", num(closedReturn),
				"vehiclesextendedtrip", num(extended.size()), "vehiclesmodifiedtrip", num(modified.size()),
				"dispachedQuantity", num(dispatched), "recievedQuantity", num(received), "inTransaitQuantity", num(transit))));
	}

	private static JSONObject customer(JSONObject c) throws Exception {
		String last = c.optString("lastVisit", "");
		return o("CustomerId", c.getString("id"), "CompanyName", c.getString("company"), "CustomerName", c.getString("name"),
				"Designation", c.getString("designation"), "Area", c.getString("area"), "City", c.getString("city"),
				"Address", c.getString("address"), "Mobile", c.getString("mobile"), "Email", c.getString("email"),
				"Last Visit", last.isEmpty() ? "" : out(last), "Last Visit Status", c.optString("lastStatus", ""),
				"Last Remarks", c.optString("lastRemarks", ""));
	}

	/** The call type named (case ignored), or the one whose id is given; null when none matches. */
	private String callType(String given) throws Exception {
		JSONArray types = data.getJSONArray("callTypes");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			if (t.getString("type").equalsIgnoreCase(given) || t.getString("id").equals(given)) return t.getString("type");
		}
		return null;
	}

	private static JSONObject row(JSONObject v, JSONObject r, boolean position) throws Exception {
		JSONObject row = o("Vehicle", v.getString("number"), "Speed", num(r.getDouble("speed")), "Date", out(r.getString("time")),
				"Location", r.getString("place"), "Vehicle Status", r.getString("status"));
		return position ? row.put("Lattitude", String.valueOf(r.getDouble("lat"))).put("Longitude", String.valueOf(r.getDouble("lon"))) : row;
	}

	/** The user's records of one kind (vehicles or customers), in the order the user lists them. */
	private static List<JSONObject> own(JSONObject user, String list, Map<String, JSONObject> records) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray ids = user == null ? null : user.optJSONArray(list);
		for (int i = 0; ids != null && i < ids.length(); i++) if (records.containsKey(ids.optString(i))) out.add(records.get(ids.optString(i)));
		return out;
	}

	private JSONObject customerOf(JSONObject user, String id) {
		for (JSONObject c : own(user, "customers", customers)) if (c.optString("id").equals(id == null ? "" : id.trim())) return c;
		return null;
	}

	/** The vehicle's reports, oldest first (a stable sort: of two at one time, the later added comes last). */
	private static List<JSONObject> reports(JSONObject v) { return sorted(v, "reports", "time"); }

	private static JSONObject latest(JSONObject v) {
		List<JSONObject> rs = reports(v);
		return rs.isEmpty() ? null : rs.get(rs.size() - 1);
	}

	private static List<JSONObject> sorted(JSONObject v, String list, String key) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = v == null ? null : v.optJSONArray(list);
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
		out.sort(Comparator.comparing(o -> o.optString(key)));
		return out;
	}

	/** Page PageNo (from 1) of PageSize rows. */
	private static <T> List<T> page(List<T> all, Map<String, String> q) {
		int no = Math.max(1, intOr(q.get("PageNo"), 1)), size = Math.max(1, intOr(q.get("PageSize"), 20));
		long from = (long) (no - 1) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	private static int intOr(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
	}

	private static JSONObject listAnswer(JSONObject user, String key, JSONArray rows) throws Exception {
		return user == null ? o("status", "0", "message", "Unknown user", key, rows) : o("status", "1", key, rows);
	}

	private static JSONObject o(Object... keysAndValues) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	private static String lower(String s) { return s.toLowerCase(Locale.ROOT); }

	private static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(IN); }

	private static LocalDateTime time(String s) { return LocalDateTime.parse(s, IN); }

	private static String out(String stored) { return time(stored).format(OUT); }

	private static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
	}
}
