/*
 * STAND-IN SERVER, NOT THE REAL ONE. Replacement for the Lanvelio app's unavailable backend server,
 * written from the app's callers. This file holds the in-memory state,
 * seeded from the class-path resource /server/seed.json, and the logic of every route. What a real
 * server would send by SMS is printed to System.out and appended to outbox().
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StubServer.Reply;
import server.StubServer.Request;

/**
 * The server's state and routes. All requests run one at a time (handle is synchronized); the public
 * accessors take the same lock and return copies of the lists (the User/Item objects in them are live).
 */
public final class Backend {
	/** SMS sender id of the stand-in; the app also always accepts sender "911". */
	public static final String SMS_SENDER = "LNVLIO";
	/** Whole-address regex for the sender, e.g. "LNVLIO" or "VM-LNVLIO". */
	static final String SENDER_REGEX = "([A-Z]{2}-)?LNVLIO";
	/** The app keeps the whole find() match: a 6-digit word (passwords are 8 characters). */
	static final String CODE_REGEX = "\\b\\d{6}\\b";
	static final long SESSION_SECONDS = 30 * 60;
	/** How far a store location may be from the point of a location query to count as near. */
	static final double NEAR_METRES = 3000;

	private static final Set<String> AUTHORIZED = Set.of("get_group_members", "create_group_member",
			"save_shopping_items", "save_visited_store_location", "suggest_new_store", "enroll_store",
			"get_delivery_address", "set_delivery_address", "send_order_to_store_location", "save_user_rating",
			"save_gcm_registration_id");
	private static final String[] CATEGORY_KEYS = { "id", "name", "modified" };
	private static final String[] STORE_KEYS = { "id", "name", "modified" };
	private static final String[] LOCATION_KEYS = { "id", "store_id", "location", "item_category_ids", "send_sms",
			"modified" };
	private static final String[] RATING_FIELDS = { "user_interface_rating", "user_interface_feedback",
			"ease_of_use_rating", "ease_of_use_feedback", "new_feature_feedback", "overall_rating", "overall_feedback" };
	/** The same shape as android.util.Patterns.EMAIL_ADDRESS, which the app's validator uses. */
	private static final Pattern EMAIL = Pattern.compile(
			"[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A person's account. A user with no phone is anonymous. Users share a list through groupId. */
	public static final class User {
		public final long id;
		public long groupId;
		public String name = "";
		public String phone;
		public String email;
		/** The login_app password; only send_password_to_phone sets it (by SMS). */
		public String password;
		/** True once the phone passed a code check (create_account or the login OTP). */
		public boolean verified;
		/** get_group_members timestamp: when the user joined the group or changed profile. */
		public long modified;
		public String gcmRegistrationId;
		/** One per device; a device logs in to a session with user_id + device_password. */
		public final Set<String> devicePasswords = new LinkedHashSet<>();

		User(long id, long groupId) {
			this.id = id;
			this.groupId = groupId;
		}

		@Override
		public String toString() {
			return "User#" + id + "{" + name + ", " + phone + ", group " + groupId + (verified ? ", verified" : "") + "}";
		}
	}

	/** A shopping-list item of a group; modified is the server stamp (see syncItems). */
	public static final class Item {
		public final long id;
		public long groupId;
		public String name, quantity, category;
		public boolean archived, deleted, purchased;
		public long purchaseBy, notify, modified;

		Item(long id, long groupId) {
			this.id = id;
			this.groupId = groupId;
		}

		/** Takes the sent row as a whole (the app leaves out null fields, such as a cleared quantity). */
		void update(JSONObject o) {
			String n = o.optString("name", "").trim();
			if (!n.isEmpty()) name = n;
			String c = o.optString("item_category", "").trim();
			category = !c.isEmpty() ? c : category != null ? category : "4";
			quantity = o.isNull("quantity") ? null : o.optString("quantity");
			archived = o.optBoolean("archived", false);
			deleted = o.optBoolean("deleted", false);
			purchased = o.optBoolean("purchased", false);
			purchaseBy = o.optLong("purchase_by", 0);
			notify = o.optLong("notify", 0);
		}

		JSONObject toJson() {
			JSONObject o = obj("id", id, "name", name, "item_category", category, "archived", archived, "deleted",
					deleted, "purchased", purchased, "purchase_by", purchaseBy, "notify", notify, "modified", modified);
			return quantity == null ? o : put(o, "quantity", quantity);
		}

		@Override
		public String toString() {
			return "Item#" + id + toJson();
		}
	}

	/** A text message the server "sent". */
	public record Sms(String to, String text) {
	}

	/** A pending code check: create_account (signup) or a VERIFY_NUMBER login. */
	private static final class Session {
		final String id = UUID.randomUUID().toString().replace("-", "");
		final long created = now();
		String name, phone, email, code;
		long userId;
		int wrongTries;
	}

	private final List<JSONObject> categories, stores, locations, catalogue;
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, Session> signups = new HashMap<>(), logins = new HashMap<>();
	private final Map<Long, Item> items = new LinkedHashMap<>();
	/** The delivery address of each group (get/set_delivery_address). */
	private final Map<Long, JSONObject> addresses = new HashMap<>();
	private final List<Sms> outbox = new ArrayList<>();
	private final List<JSONObject> orders = new ArrayList<>(), visits = new ArrayList<>(), ratings = new ArrayList<>(),
			suggestions = new ArrayList<>(), enrollments = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private long nextUser = 1, nextGroup = 1, nextItem = 1, nextAddress = 1, nextOrder = 1;

	Backend(JSONObject seed) {
		categories = list(seed.optJSONArray("categories"));
		stores = list(seed.optJSONArray("stores"));
		locations = list(seed.optJSONArray("store_locations"));
		catalogue = list(seed.optJSONArray("items"));
	}

	static Backend fromSeed() {
		try (InputStream in = Backend.class.getResourceAsStream("/server/seed.json")) {
			if (in == null) throw new IllegalStateException("class-path resource /server/seed.json is missing");
			return new Backend(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read /server/seed.json", e);
		}
	}

	synchronized Reply handle(Request q) {
		if (AUTHORIZED.contains(q.route)) {
			Long uid = q.token == null ? null : tokens.get(q.token);
			User me = uid == null ? null : users.get(uid);
			if (me == null)
				// The app logs in (login_to_session) and repeats the request.
				return Reply.json(401, obj("error", obj("token", "Not logged in, or the session has ended.")));
			return switch (q.route) {
				case "get_group_members" -> groupMembers(me, q);
				case "create_group_member" -> createGroupMember(me, q);
				case "save_shopping_items" -> syncItems(me, q);
				case "save_visited_store_location" -> saveVisits(me, q);
				case "suggest_new_store" -> storeRequest(me, q, false);
				case "enroll_store" -> storeRequest(me, q, true);
				case "get_delivery_address" -> ok("address", addresses.get(me.groupId));
				case "set_delivery_address" -> setAddress(me, q);
				case "send_order_to_store_location" -> sendOrder(me, q);
				case "save_user_rating" -> saveRating(me, q);
				default -> saveGcmId(me, q);
			};
		}
		return switch (q.route) {
			case "create_account_without_phone_number" -> createAnonymous();
			case "create_account" -> createAccount(q);
			case "verify_phone_number" -> verifyPhone(q);
			case "login_app" -> loginApp(q);
			case "login_send_otp" -> loginSendOtp(q);
			case "login_verify_phone_number_with_otp" -> loginVerifyOtp(q);
			case "send_password_to_phone" -> sendPassword(q);
			case "login_to_session" -> loginToSession(q);
			case "item_categories" -> itemCategories(q);
			case "stores" -> ok("data", since(stores, q, STORE_KEYS));
			case "store_locations" -> ok("data", since(locations, q, LOCATION_KEYS));
			case "item_search" -> itemSearch(q);
			case "get_store_location", "get_notify_store_location" -> nearby(q);
			case "get_images" -> image(q);
			default -> Reply.json(404, obj("error", obj("route", "The stand-in server has no route '" + q.route + "'.")));
		};
	}

	// ---------------------------------------------------------------- accounts and login

	private Reply createAnonymous() {
		User u = newUser(nextGroup++);
		return ok("user_id", String.valueOf(u.id), "device_password", newDevice(u));
	}

	private Reply createAccount(Request q) {
		String name = q.param("name"), phone = q.param("phone"), email = q.param("email");
		Map<String, String> err = new LinkedHashMap<>();
		if (blank(name)) err.put("name", "Enter your name.");
		checkPhone(err, "phone", phone, true);
		checkEmail(err, "email", email);
		if (!err.isEmpty()) return invalid(err);
		Session s = new Session();
		s.name = name.trim();
		s.phone = phone.trim();
		s.email = blank(email) ? null : email.trim();
		s.code = code();
		signups.put(s.id, s);
		sms(s.phone, "Your Lanvelio verification code is " + s.code + ".");
		return ok("session_id", s.id, "sender_phone_number", SENDER_REGEX, "verification_code_regex", CODE_REGEX);
	}

	/**
	 * Checks the code. A known phone number logs this device in to its user; otherwise the calling
	 * anonymous account (user_id + device_password) becomes the verified one, or a new user is made. If
	 * the caller is anonymous and the phone already has a user, the anonymous list joins that user's group.
	 */
	private Reply verifyPhone(Request q) {
		Session s = live(signups, q.param("session_id"));
		if (s == null) return invalid("session_id", "This verification has expired. Start again.");
		Reply wrong = checkCode(signups, s, q.param("code"), "code");
		if (wrong != null) return wrong;
		User caller = device(q.param("user_id"), q.param("device_password"));
		User u = byPhone(s.phone);
		if (u == null && caller != null && caller.phone == null) u = caller;
		else if (u == null) u = newUser(nextGroup++);
		else if (caller != null && caller != u && caller.phone == null) absorb(caller, u);
		u.phone = s.phone;
		u.name = s.name;
		if (s.email != null) u.email = s.email;
		u.verified = true;
		u.modified = memberStamp(u.groupId);
		return ok(account(u, newDevice(u)));
	}

	/**
	 * VERIFY_NUMBER rule: the phone and password are right, but the number has never passed a code check
	 * (user.verified is false). That is the case for a user created by someone else through
	 * create_group_member, who got a password by send_password_to_phone but never proved the SIM is in
	 * their hand. One OTP check (login_send_otp + login_verify_phone_number_with_otp) marks it verified for
	 * good. The reply also carries an "error" so that a device without telephony shows a message.
	 */
	private Reply loginApp(Request q) {
		String phone = q.param("phone_number"), password = q.param("password");
		Map<String, String> err = new LinkedHashMap<>();
		checkPhone(err, "phone_number", phone, true);
		if (blank(password)) err.put("password", "Enter your password.");
		if (!err.isEmpty()) return invalid(err);
		User u = byPhone(phone);
		if (u == null) return invalid("phone_number", "No account uses this phone number.");
		if (u.password == null || !u.password.equals(password.trim()))
			return invalid("password", "Wrong password. Use 'Forgot password' to get one by SMS.");
		if (!u.verified) {
			Session s = new Session();
			s.userId = u.id;
			s.phone = u.phone;
			logins.put(s.id, s);
			return Reply.json(400, obj("action", "VERIFY_NUMBER", "action_data",
					obj("sender_phone_number", SENDER_REGEX, "verification_code_regex", CODE_REGEX, "session_id", s.id),
					"error", obj("phone_number", "Verify this number with the code sent to it by SMS.")));
		}
		// No token here: the app drops its token and logs in to a session with these credentials.
		return ok(account(u, newDevice(u)));
	}

	private Reply loginSendOtp(Request q) {
		Session s = live(logins, q.param("session_id"));
		if (s == null) return invalid("session_id", "This login has expired. Log in again.");
		s.code = code();
		sms(s.phone, "Your Lanvelio verification code is " + s.code + ".");
		return ok();
	}

	private Reply loginVerifyOtp(Request q) {
		Session s = live(logins, q.param("session_id"));
		if (s == null) return invalid("session_id", "This login has expired. Log in again.");
		if (s.code == null) return invalid("otp", "No code was sent yet: ask for one first.");
		Reply wrong = checkCode(logins, s, q.param("otp"), "otp");
		if (wrong != null) return wrong;
		User u = users.get(s.userId);
		if (u != null) u.verified = true;
		return ok("verified", u != null);
	}

	/** Sets a new login password and "sends" it to the phone. */
	private Reply sendPassword(Request q) {
		String phone = q.param("phone_number");
		Map<String, String> err = new LinkedHashMap<>();
		checkPhone(err, "phone_number", phone, true);
		if (!err.isEmpty()) return invalid(err);
		User u = byPhone(phone);
		if (u == null) return invalid("phone_number", "No account uses this phone number. Create an account first.");
		u.password = password();
		sms(u.phone, "Your Lanvelio password is " + u.password + ". Log in with it and this phone number.");
		return ok();
	}

	/**
	 * Issues the X-Token. Never 401 (the app would exit). Unknown, wrong or missing credentials get 400,
	 * which the app drops.
	 */
	private Reply loginToSession(Request q) {
		User u = device(q.param("user_id"), q.param("device_password"));
		if (u == null) return invalid("user_id", "Unknown user or device password.");
		return ok(session(u));
	}

	private JSONObject session(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return obj("token", token, "user_id", String.valueOf(u.id), "phone_number", u.phone, "email", u.email,
				"name", u.name);
	}

	private static JSONObject account(User u, String devicePassword) {
		return obj("user_id", String.valueOf(u.id), "device_password", devicePassword, "phone_number", u.phone,
				"name", u.name, "email", u.email);
	}

	// ---------------------------------------------------------------- reference data

	private Reply itemCategories(Request q) {
		String res = q.segments.isEmpty() ? "mdpi" : q.segments.get(0);
		JSONArray data = since(categories, q, CATEGORY_KEYS);
		for (int i = 0; i < data.length(); i++) {
			JSONObject c = data.optJSONObject(i);
			put(c, "icon_url", "get_images?device_type=" + res + "&image_id=" + c.optLong("id")
					+ "&image_name=item_category_normal&modified=" + c.optLong("modified"));
		}
		return ok("data", data);
	}

	/** Rows with modified > ?modified= (0 when absent), with only the given keys. */
	private static JSONArray since(List<JSONObject> rows, Request q, String[] keys) {
		long after = q.longParam("modified", 0);
		JSONArray data = new JSONArray();
		for (JSONObject row : rows)
			if (row.optLong("modified") > after) data.put(pick(row, keys));
		return data;
	}

	/** Case-insensitive: names starting with the text first, then names containing it; at most 20. */
	private Reply itemSearch(Request q) {
		String text = String.join("/", q.segments).trim().toLowerCase(Locale.ROOT);
		List<JSONObject> starts = new ArrayList<>(), contains = new ArrayList<>();
		if (!text.isEmpty())
			for (JSONObject c : catalogue) {
				String name = c.optString("name").toLowerCase(Locale.ROOT);
				if (name.startsWith(text)) starts.add(c);
				else if (name.contains(text)) contains.add(c);
			}
		starts.addAll(contains);
		JSONArray found = new JSONArray();
		for (JSONObject c : starts.subList(0, Math.min(20, starts.size())))
			found.put(pick(c, "name", "item_category", "quantity"));
		return ok("items", found);
	}

	// ---------------------------------------------------------------- places

	/**
	 * <lat>/<lng>/<accuracy>: the store locations within NEAR_METRES of the point, with their
	 * great-circle distance in metres, nearest first, or none when no store is that near. in_store is
	 * true when the point lies within the nearest location's radius (the fix's accuracy is not added,
	 * so a rough fix does not count as being inside).
	 */
	private Reply nearby(Request q) {
		double lat, lng;
		try {
			lat = Double.parseDouble(q.segments.get(0).trim());
			lng = Double.parseDouble(q.segments.get(1).trim());
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			lat = lng = Double.NaN;
		}
		if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180))
			return invalid("location", "Use " + q.route + "/<latitude>/<longitude>/<accuracy>.");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject loc : locations) {
			long distance = Math.round(metres(lat, lng, loc.optDouble("lat"), loc.optDouble("lng")));
			if (distance <= NEAR_METRES)
				found.add(put(pick(loc, LOCATION_KEYS), "distance", distance));
		}
		found.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
		boolean inStore = !found.isEmpty()
				&& found.get(0).optLong("distance") <= location(found.get(0).optLong("id")).optDouble("radius", 0);
		return ok("store_locations", new JSONArray(found), "in_store", inStore);
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6_371_008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private Reply saveVisits(User me, Request q) {
		JSONArray in = q.json == null ? null : q.json.optJSONArray("items");
		if (in == null) return invalid("items", "Send a JSON body {\"items\":[...]}.");
		int saved = 0;
		for (int i = 0; i < in.length(); i++) {
			JSONObject o = in.optJSONObject(i);
			if (o == null) continue;
			visits.add(obj("user_id", me.id, "store_location_id", o.optLong("store_location_id", 0),
					"location_latitude", o.optDouble("location_latitude", 0), "location_longitude",
					o.optDouble("location_longitude", 0), "location_accuracy", o.optDouble("location_accuracy", 0),
					"visited_time", o.optLong("visited_time", 0), "received", now()));
			saved++;
		}
		return ok("saved", saved);
	}

	// ---------------------------------------------------------------- group

	private Reply groupMembers(User me, Request q) {
		long after = q.longParam("modified", 0);
		JSONArray data = new JSONArray();
		for (User u : users.values())
			if (u.groupId == me.groupId && u.modified > after)
				data.put(obj("id", u.id, "name", u.name, "email", u.email == null ? "" : u.email, "modified", u.modified));
		return ok("data", data);
	}

	/**
	 * A new phone number becomes an unverified user in the caller's group (it gets an invitation SMS;
	 * it needs send_password_to_phone and one VERIFY_NUMBER check to log in). A phone that already has a
	 * user brings that user's whole group into the caller's group.
	 */
	private Reply createGroupMember(User me, Request q) {
		String name = q.param("name"), phone = q.param("phone"), email = q.param("email");
		Map<String, String> err = new LinkedHashMap<>();
		if (blank(name)) err.put("user_name", "Enter the name.");
		checkPhone(err, "phone", phone, true);
		checkEmail(err, "email", email);
		if (!err.isEmpty()) return invalid(err);
		User u = byPhone(phone);
		String who = me.name.isEmpty() ? "Someone" : me.name;
		if (u != null && u.groupId == me.groupId) return invalid("phone", "This number is already in your group.");
		if (u == null) {
			u = newUser(me.groupId);
			u.name = name.trim();
			u.phone = phone.trim();
			u.email = blank(email) ? null : email.trim();
			sms(u.phone, who + " added you to a shared shopping list on Lanvelio. Log in with this number;"
					+ " use 'Forgot password' to get your password.");
		} else {
			mergeGroups(u.groupId, me.groupId);
			sms(u.phone, who + " now shares a shopping list with you on Lanvelio.");
		}
		return ok("id", u.id);
	}

	/** Moves the users and items of one group into another, so each side's devices receive the rest. */
	private void mergeGroups(long from, long into) {
		if (from == into) return;
		for (User u : users.values())
			if (u.groupId == from) u.groupId = into;
		for (Item it : items.values())
			if (it.groupId == from) it.groupId = into;
		if (!addresses.containsKey(into) && addresses.containsKey(from)) addresses.put(into, addresses.get(from));
		addresses.remove(from);
		// Re-stamp the whole group: a device that synced in the old group holds a "modified" of that
		// group, and would not ask for the other side's older rows otherwise.
		long members = memberStamp(into), stamp = itemStamp(into);
		for (User u : users.values())
			if (u.groupId == into) u.modified = members;
		for (Item it : items.values())
			if (it.groupId == into) it.modified = stamp;
	}

	/** An anonymous account that turns out to be someone already known: its list joins theirs. */
	private void absorb(User anonymous, User into) {
		mergeGroups(anonymous.groupId, into.groupId);
		users.remove(anonymous.id);
		tokens.values().removeIf(id -> id == anonymous.id);
	}

	// ---------------------------------------------------------------- shopping list

	/**
	 * Two-way sync of the caller's group list. The rule for "modified":
	 * <ul>
	 * <li>Every item changed by a request is stamped with the server's current Unix second (never less
	 * than the group's latest stamp, in case the wall clock steps back). Stamps never run ahead of the
	 * clock, so the app never sees an item newer than its own clock and skips it (it keeps local rows
	 * whose modified is later than its snapshot time).</li>
	 * <li>Several changes within one second share the stamp. So the reply's "modified" is now - 1: later
	 * changes, even in this same second, get a stamp > now - 1 and are never missed. The price is that
	 * items stamped in the current second are sent once more on the next poll; the app applies them by
	 * id, so that is harmless.</li>
	 * <li>A request "modified" that this server cannot have issued (>= now) is treated as 0: resend all.</li>
	 * </ul>
	 * id 0 (or an id not in the caller's group) creates an item, unless the group already lists one with
	 * the same name and category (the app allows no such duplicates): that one is updated instead, which
	 * is how rows re-sent with id 0 after login_app find their item. A known id updates. All changed items
	 * are in the reply (modified > request) with their ids, so the app adopts the new ids. 304 when
	 * nothing is newer than the request.
	 */
	private Reply syncItems(User me, Request q) {
		if (q.json == null) return invalid("items", "Send a JSON body {\"items\":[...],\"modified\":N}.");
		long now = now();
		long after = q.json.optLong("modified", 0);
		if (after >= now) after = 0;
		long stamp = itemStamp(me.groupId);
		JSONArray in = q.json.optJSONArray("items");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject o = in.optJSONObject(i);
			if (o != null) applyItem(me.groupId, o, stamp);
		}
		JSONArray data = new JSONArray();
		for (Item it : items.values())
			if (it.groupId == me.groupId && it.modified > after) data.put(it.toJson());
		if (data.length() == 0) return Reply.notModified();
		return ok("data", data, "modified", now - 1);
	}

	private void applyItem(long group, JSONObject o, long stamp) {
		Item it = items.get(o.optLong("id", 0));
		if (it != null && it.groupId != group)
			it = null; // never touch another group's item
		if (it == null) {
			String name = o.optString("name", "").trim();
			String category = o.optString("item_category", "").trim();
			category = category.isEmpty() ? "4" : category; // Uncategorized
			// A row deleted before it was ever synced, or one without a name: nothing to create.
			if (o.optBoolean("archived", false) || name.isEmpty()) return;
			for (Item other : items.values())
				if (other.groupId == group && !other.archived && other.name.equalsIgnoreCase(name)
						&& other.category.equals(category))
					it = other;
			if (it == null) {
				it = new Item(nextItem++, group);
				items.put(it.id, it);
				learn(name, category);
			}
		}
		it.update(o);
		it.modified = stamp;
	}

	/** New item names become suggestions for item_search. */
	private void learn(String name, String category) {
		for (JSONObject c : catalogue)
			if (c.optString("name").equalsIgnoreCase(name) && c.optString("item_category").equals(category)) return;
		catalogue.add(obj("name", name, "item_category", category));
	}

	/** The stamp for changes made now: the current second, never below the group's latest stamp. */
	private long itemStamp(long group) {
		long latest = 0;
		for (Item it : items.values())
			if (it.groupId == group) latest = Math.max(latest, it.modified);
		return Math.max(now(), latest);
	}

	/**
	 * Member stamps only feed get_group_members (?modified = the app's max), never a clock comparison, so
	 * they simply increase strictly within a group: a member added in the same second as the last fetch
	 * is still newer than it.
	 */
	private long memberStamp(long group) {
		long latest = 0;
		for (User u : users.values())
			if (u.groupId == group) latest = Math.max(latest, u.modified);
		return Math.max(now(), latest + 1);
	}

	// ---------------------------------------------------------------- stores, orders, feedback

	/** suggest_new_store (a user's tip) or enroll_store (an owner's request); both are kept for review. */
	private Reply storeRequest(User me, Request q, boolean enroll) {
		Map<String, String> err = new LinkedHashMap<>();
		if (blank(q.param("store_name"))) err.put("store_name", "Enter the store name.");
		if (blank(q.param("location"))) err.put("location", "Enter the location.");
		if (enroll && blank(q.param("address"))) err.put("address", "Enter the address.");
		checkPhone(err, "store_phone_number", q.param("store_phone_number"), enroll);
		checkPhone(err, "user_phone_number", q.param("user_phone_number"), true);
		if (!err.isEmpty()) return invalid(err);
		List<JSONObject> into = enroll ? enrollments : suggestions;
		JSONObject r = obj("id", into.size() + 1, "user_id", me.id, "time", now());
		for (String k : new String[] { "store_name", "location", "address", "user_phone_number", "store_phone_number" })
			put(r, k, q.param(k) == null ? "" : q.param(k).trim());
		if (enroll) {
			double lat = parseDouble(q.param("lat")), lng = parseDouble(q.param("long"));
			put(r, "lat", Double.isNaN(lat) ? 0 : lat); // "0.0" when the app had no fix
			put(r, "long", Double.isNaN(lng) ? 0 : lng);
			put(r, "store_categories", q.param("store_categories") == null ? "" : q.param("store_categories"));
		}
		into.add(r);
		return ok("id", r.optLong("id"));
	}

	/** Error keys as DeliveryAddressValidator maps them: full_name, address1, address2, mobile. */
	private Reply setAddress(User me, Request q) {
		String name = q.param("name"), a1 = q.param("address1"), a2 = q.param("address2"), mobile = q.param("phone_number");
		Map<String, String> err = new LinkedHashMap<>();
		if (blank(name)) err.put("full_name", "Enter the name.");
		if (blank(a1)) err.put("address1", "Enter the door number and address.");
		if (a2 != null && a2.length() > 200)
			err.put("address2", "Keep the street and landmark under 200 characters.");
		checkPhone(err, "mobile", mobile, true);
		if (!err.isEmpty()) return invalid(err);
		JSONObject address = obj("social_group_address_id", String.valueOf(nextAddress++), "full_name", name.trim(),
				"address1", a1.trim(), "address2", a2 == null ? "" : a2.trim(), "mobile", mobile.trim());
		addresses.put(me.groupId, address);
		return ok("social_group_address_id", address.optString("social_group_address_id"));
	}

	/** Keeps the order and "sends" it by SMS to the store location (only those with send_sms take orders). */
	private Reply sendOrder(User me, Request q) {
		JSONObject b = q.json;
		if (b == null)
			return invalid("shop_items", "Send a JSON body with store_location_id, social_group_address_id and shop_items.");
		Map<String, String> err = new LinkedHashMap<>();
		JSONObject loc = location(b.optLong("store_location_id", 0));
		if (loc == null) err.put("store_location_id", "Choose a store.");
		else if (!loc.optBoolean("send_sms"))
			err.put("store_location_id", "This store does not take home-delivery orders.");
		JSONObject address = addresses.get(me.groupId);
		if (address == null || !address.optString("social_group_address_id").equals(b.optString("social_group_address_id")))
			err.put("social_group_address_id", "Add or reload the delivery address.");
		JSONArray wanted = new JSONArray();
		StringBuilder list = new StringBuilder();
		JSONArray in = b.optJSONArray("shop_items");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject o = in.optJSONObject(i);
			if (o == null || blank(o.optString("item_name", ""))) continue;
			JSONObject item = obj("item_name", o.optString("item_name").trim(), "category", o.optString("category", ""));
			String qty = o.isNull("quantity") ? "" : o.optString("quantity").trim();
			if (!qty.isEmpty()) put(item, "quantity", qty);
			wanted.put(item);
			list.append(list.length() == 0 ? "" : "; ").append(item.optString("item_name"))
					.append(qty.isEmpty() ? "" : " " + qty);
		}
		if (wanted.length() == 0) err.put("shop_items", "Pick at least one item.");
		if (!err.isEmpty()) return invalid(err);
		long id = nextOrder++;
		JSONObject store = find(stores, loc.optLong("store_id"));
		String note = b.optString("delivery_instructions", "").trim();
		orders.add(obj("id", id, "user_id", me.id, "group_id", me.groupId, "store_location_id", loc.optLong("id"),
				"store_name", store == null ? "" : store.optString("name"), "address", address,
				"delivery_instructions", note, "shop_items", wanted, "time", now()));
		sms(loc.optString("phone", "store-location-" + loc.optLong("id")), "Lanvelio order #" + id + ": " + list
				+ ". Deliver to " + address.optString("full_name") + ", " + address.optString("address1")
				+ (address.optString("address2").isEmpty() ? "" : ", " + address.optString("address2"))
				+ ". Phone " + address.optString("mobile") + "." + (note.isEmpty() ? "" : " Note: " + note));
		return ok("order_id", id);
	}

	private Reply saveRating(User me, Request q) {
		Map<String, String> err = new LinkedHashMap<>();
		JSONObject r = obj("user_id", me.id, "time", now());
		for (String f : RATING_FIELDS) {
			String v = q.param(f);
			if (v == null) continue;
			if (f.endsWith("_rating")) {
				double d = parseDouble(v);
				if (!(d >= 0 && d <= 5)) err.put(f, "A rating is a number from 0 to 5.");
				else put(r, f, d);
			} else
				put(r, f, v.trim());
		}
		if (r.length() == 2 && err.isEmpty()) err.put("overall_rating", "Give a rating or some feedback.");
		if (!err.isEmpty()) return invalid(err);
		ratings.add(r);
		return ok();
	}

	private Reply saveGcmId(User me, Request q) {
		String id = q.param("registration_id");
		if (blank(id)) return invalid("registration_id", "registration_id is required.");
		me.gcmRegistrationId = id.trim();
		return ok();
	}

	// ---------------------------------------------------------------- images

	/**
	 * Placeholder PNGs made here: a solid square in the category's colour (darker when "select", faded
	 * when "unselect"), or a wide banner in the store's colour for store_location_image. Unknown images
	 * get an empty 200 body, which the app treats as "no image" and falls back to its bundled drawables.
	 */
	private Reply image(Request q) {
		String name = q.param("image_name") == null ? "" : q.param("image_name");
		long id = q.longParam("image_id", -1);
		String res = q.param("device_type") == null ? "mdpi" : q.param("device_type");
		int size = switch (res) {
			case "ldpi" -> 36;
			case "hdpi" -> 72;
			case "xhdpi" -> 96;
			case "xxhdpi" -> 144;
			case "xxxhdpi" -> 192;
			default -> 48;
		};
		JSONObject owner = null;
		int w = size, h = size;
		if (name.startsWith("item_category_")) owner = find(categories, id);
		else if (name.equals("store_location_image") && location(id) != null) {
			owner = find(stores, location(id).optLong("store_id"));
			w = size * 4;
			h = size * 2;
		}
		if (owner == null) return Reply.bytes("image/png", new byte[0]);
		Color c = Color.decode(owner.optString("color", "#607D8B"));
		if (name.endsWith("_select")) c = c.darker();
		else if (name.endsWith("_unselect"))
			c = new Color((c.getRed() + 2 * 224) / 3, (c.getGreen() + 2 * 224) / 3, (c.getBlue() + 2 * 224) / 3);
		final int width = w, height = h, rgb = c.getRGB();
		return Reply.bytes("image/png", images.computeIfAbsent(name + "/" + id + "/" + res, k -> png(width, height, rgb)));
	}

	private static byte[] png(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- users, codes, SMS

	private User newUser(long group) {
		User u = new User(nextUser++, group);
		u.modified = memberStamp(group);
		users.put(u.id, u);
		return u;
	}

	private static String newDevice(User u) {
		String p = UUID.randomUUID().toString().replace("-", "");
		u.devicePasswords.add(p);
		return p;
	}

	/** The user whose device password this is, or null. */
	private User device(String userId, String devicePassword) {
		try {
			User u = userId == null ? null : users.get(Long.parseLong(userId.trim()));
			return u != null && devicePassword != null && u.devicePasswords.contains(devicePassword) ? u : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Phone numbers are compared by their last 10 digits, so "+91 98450 12345" is "9845012345". */
	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone != null && phoneKey(u.phone).equals(phoneKey(phone))) return u;
		return null;
	}

	private static String phoneKey(String phone) {
		String d = phone.replaceAll("\\D", "");
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}

	private static Session live(Map<String, Session> sessions, String id) {
		Session s = id == null ? null : sessions.get(id);
		if (s != null && now() - s.created > SESSION_SECONDS) {
			sessions.remove(id);
			return null;
		}
		return s;
	}

	/** null when the code is right (the session is used up); otherwise a 400, and 5 wrong tries end it. */
	private static Reply checkCode(Map<String, Session> sessions, Session s, String given, String key) {
		if (given != null && given.trim().equals(s.code)) {
			sessions.remove(s.id);
			return null;
		}
		if (++s.wrongTries >= 5) sessions.remove(s.id);
		return invalid(key, "Wrong code.");
	}

	private static String code() { return String.format("%06d", RANDOM.nextInt(1_000_000)); }

	private static String password() {
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 8; i++) b.append(letters.charAt(RANDOM.nextInt(letters.length())));
		return b.toString();
	}

	private void sms(String to, String text) {
		outbox.add(new Sms(to, text));
		StubServer.log("SMS from " + SMS_SENDER + " to " + to + ": " + text);
	}

	// ---------------------------------------------------------------- validation and JSON helpers

	private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

	private static void checkPhone(Map<String, String> err, String key, String v, boolean required) {
		if (blank(v)) {
			if (required) err.put(key, "Enter the phone number.");
			return;
		}
		int digits = v.replaceAll("\\D", "").length();
		if (!v.trim().matches("\\+?[0-9 ()\\-]+") || digits < 10 || digits > 15)
			err.put(key, "Enter a phone number of at least 10 digits.");
	}

	private static void checkEmail(Map<String, String> err, String key, String v) {
		if (!blank(v) && !EMAIL.matcher(v.trim()).matches()) err.put(key, "Enter a valid e-mail address.");
	}

	/** The number, or NaN when it is missing, not a number or infinite. */
	private static double parseDouble(String s) {
		try {
			double d = Double.parseDouble(s == null ? "" : s.trim());
			return Double.isFinite(d) ? d : Double.NaN;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private JSONObject location(long id) { return find(locations, id); }

	private static JSONObject find(List<JSONObject> rows, long id) {
		for (JSONObject r : rows)
			if (r.optLong("id") == id) return r;
		return null;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
		return l;
	}

	private static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			if (row.has(k)) put(o, k, row.opt(k));
		return o;
	}

	private static long now() { return System.currentTimeMillis() / 1000; }

	/** A JSON object from key, value pairs; a null value becomes JSON null. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static Reply ok(Object... kv) { return Reply.json(200, obj(kv)); }

	private static Reply ok(JSONObject o) { return Reply.json(200, o); }

	private static Reply invalid(String key, String message) {
		return Reply.json(400, obj("error", obj(key, message)));
	}

	private static Reply invalid(Map<String, String> errors) {
		JSONObject e = new JSONObject();
		errors.forEach((k, v) -> put(e, k, v));
		return Reply.json(400, obj("error", e));
	}

	// ---------------------------------------------------------------- accessors for tests

	public synchronized List<User> users() { return new ArrayList<>(users.values()); }

	public synchronized User user(long id) { return users.get(id); }

	public synchronized User userByPhone(String phone) { return byPhone(phone); }

	/** Every SMS "sent" so far, oldest first. */
	public synchronized List<Sms> outbox() { return new ArrayList<>(outbox); }

	/** The text of the latest SMS to this number (compared by last 10 digits), or null. */
	public synchronized String lastSmsTo(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--)
			if (phoneKey(outbox.get(i).to()).equals(phoneKey(phone))) return outbox.get(i).text();
		return null;
	}

	/** The shopping items of a group, archived ones included. */
	public synchronized List<Item> groupItems(long groupId) {
		List<Item> l = new ArrayList<>();
		for (Item it : items.values())
			if (it.groupId == groupId) l.add(it);
		return l;
	}

	public synchronized List<Item> items() { return new ArrayList<>(items.values()); }

	public synchronized JSONObject deliveryAddress(long groupId) { return addresses.get(groupId); }

	public synchronized List<JSONObject> orders() { return new ArrayList<>(orders); }

	public synchronized List<JSONObject> visits() { return new ArrayList<>(visits); }

	public synchronized List<JSONObject> ratings() { return new ArrayList<>(ratings); }

	public synchronized List<JSONObject> storeSuggestions() { return new ArrayList<>(suggestions); }

	public synchronized List<JSONObject> storeEnrollments() { return new ArrayList<>(enrollments); }

	/** A session token for a user, as login_to_session would issue, for tests that skip logging in. */
	public synchronized String newToken(long userId) {
		User u = users.get(userId);
		if (u == null) throw new IllegalArgumentException("no user " + userId);
		return session(u).optString("token");
	}
}
