// Stand-in for the e-learning platform's web service: the data of one run (seed.json, then what the app writes).
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class Store {

	public static final String UUID_EMPTY = "00000000-0000-0000-0000-000000000000";

	final JsonObject root;
	/** session id → MemberID */
	final Map<String, String> sessions = new HashMap<>();
	/** MemberID → its latest session id */
	final Map<String, String> lastSession = new HashMap<>();
	/** mobile → the SMS code issued for it */
	final Map<String, String> codes = new HashMap<>();

	/** the server's base URL */
	final String base;

	Store(String seed, String base) {
		this.base = base;
		// "{day+N}" / "{day-N}": the date (yyyy-MM-dd) N days from the day the server runs
		seed = Pattern.compile("\\{day([+-]\\d+)\\}").matcher(seed).replaceAll(d -> LocalDate.now().plusDays(Integer.parseInt(d.group(1))).toString());
		root = JsonParser.parseString(seed).getAsJsonObject();
	}

	/** The named list of the data (created empty when the seed has none). */
	public JsonArray list(String name) {
		if (!root.has(name)) {
			root.add(name, new JsonArray());
		}
		return root.getAsJsonArray(name);
	}

	public List<JsonObject> objects(String name) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : list(name)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The first object of the list whose key equals the value, or null. */
	public JsonObject find(String name, String key, String value) {
		for (JsonObject o : objects(name)) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	public List<JsonObject> where(String name, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : objects(name)) {
			if (s(o, key).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	String sessionOf(String memberID) {
		String s = lastSession.get(memberID);
		return s != null ? s : UUID.randomUUID().toString();
	}

	/** The catalog and all catalogs below it; null for the root, the empty GUID or "" (every catalog). */
	public Set<String> below(String list, String idKey, String parentKey, String catalogID) {
		if (catalogID == null || catalogID.isEmpty() || catalogID.equals(UUID_EMPTY)) {
			return null;
		}
		Set<String> ids = new HashSet<>();
		ids.add(catalogID);
		for (boolean grew = true; grew;) {
			grew = false;
			for (JsonObject c : objects(list)) {
				if (ids.contains(s(c, parentKey)) && ids.add(s(c, idKey))) {
					grew = true;
				}
			}
		}
		return ids;
	}

	public static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static int n(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		try {
			return e == null || e.isJsonNull() ? 0 : e.getAsInt();
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	public static boolean b(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "1".equals(e.getAsString()) || "true".equalsIgnoreCase(e.getAsString()));
	}

	/** A copy of the object with only the keys named. */
	public static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				out.add(k, o.get(k).deepCopy());
			}
		}
		return out;
	}

	public static boolean contains(JsonObject o, String keyword, String... keys) {
		if (keyword == null || keyword.trim().isEmpty()) {
			return true;
		}
		String k = keyword.trim().toLowerCase();
		for (String key : keys) {
			if (s(o, key).toLowerCase().contains(k)) {
				return true;
			}
		}
		return false;
	}

	public static Comparator<JsonObject> byText(String key) {
		return Comparator.comparing(o -> s(o, key));
	}

	public static Comparator<JsonObject> byNumber(String key) {
		return Comparator.comparingDouble(o -> o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String newID() {
		return UUID.randomUUID().toString();
	}

	public static JsonArray array(List<JsonObject> items) {
		JsonArray out = new JsonArray();
		for (JsonObject o : items) {
			out.add(o);
		}
		return out;
	}
}
