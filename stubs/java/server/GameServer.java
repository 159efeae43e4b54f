/*
 * Stand-in for the game's server (outside code, not in this repository): what the copies'
 * MayhemClient / ParkService requests call at PMiPSP.GetMayhemURL() + the path of each request
 * class. A plain HTTP server on this machine (the JDK's com.sun.net.httpserver), with every
 * player's park kept in memory (Park), so that a later load of the park returns what the requests
 * changed. Its address reaches the game through the setting that the native store stand-in's
 * GetMayhemURL reads (the system property "mayhem.url"; the copies add "/mh/games/themepark/").
 *
 * Every answer is HTTP 200 with an XML body in the form that the request classes' parsers read:
 * the player's <ThemeUser> inside <Resources> (with the <WorldInstance> that a building request
 * changed), the whole park for "fullpark", or <error code=".." type=".."/>, which applyError /
 * checkErrorWithOverrides read, for a request the server can't serve. The player is the "mh_uid"
 * header. Its catalogue of entity definitions (the <Entity> elements that the copies take their
 * items' ids and data from) is read from the data file stubs/server/entities.xml, relative to the
 * working directory (the repository root); without that file the catalogue is empty. A new park
 * ("startgame") holds a licence for each entity of the catalogue that unlocks by itself. The park's
 * cash, tickets and xp change as the copies change them locally: a build, a theme item placed or
 * swapped in, or an office part bought once takes the entity's price, a finished build and a
 * collect pay the entity's earningsPerCollect, parkRankPerCollect (xp) and ticketsPerCollect at its
 * level, a nurture costs RestockCost and pays RestockRewardCash and RestockRewardXP, a paid hire
 * takes its position's HireAdvisorSTCost tickets.
 *
 * Start: java -cp <classes> server.GameServer [port]   (port default: that of mayhem.url, else 8765)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class GameServer {
	private static final String BASE = "mh/games/themepark/";

	/** The data file of the entity catalogue. */
	static final Path CATALOGUE = Paths.get("stubs", "server", "entities.xml");

	/**
	 * The unlock requests and the bits of unlockStates each sets, as the copies read them back
	 * (large Progression.loadState, xlarge Progression). The menu locks ("unlock/lshopmenusmall/",
	 * "l" sets, "u" clears) use the bits that the copies' tutorial scripts set with them: the shop
	 * menu's sizes bits 8, 21 and 23, the ride menu's bits 9, 22 and 24.
	 */
	private static final Map<String, Integer> UNLOCKS = new HashMap<String, Integer>();
	static {
		UNLOCKS.put("upgrades", 2);
		UNLOCKS.put("microactions", 1);
		UNLOCKS.put("sell", 8);
		UNLOCKS.put("parkoffice", 4);
		String[] sizes = { "small", "medium", "large" };
		int[][] bits = { { 8, 21, 23 }, { 9, 22, 24 } };
		String[] menus = { "shopmenu", "ridemenu" };
		for (int m = 0; m < menus.length; m++) {
			int all = 0;
			for (int i = 0; i < sizes.length; i++) {
				UNLOCKS.put(menus[m] + sizes[i], 1 << bits[m][i]);
				all |= 1 << bits[m][i];
			}
			UNLOCKS.put(menus[m] + "all", all);
		}
	}

	/** unlockStates bit of the timers paused by "timers/pause/worldinstance/all/". */
	private static final int TIMERS_PAUSED = 128;

	private final Map<String, Park> parks = new HashMap<String, Park>();
	private final HttpServer http;
	/** The <Entity> elements of the catalogue, as the data file holds them. */
	private final String entities;

	private GameServer(HttpServer http, String entities) {
		this.http = http;
		this.entities = entities;
	}

	/** Starts the server on 127.0.0.1 at port (0: any free port). */
	public static GameServer start(int port) throws IOException {
		final GameServer server = new GameServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), catalogue());
		server.http.createContext("/", exchange -> server.handle(exchange));
		server.http.start();
		return server;
	}

	/** The value for "mayhem.url": the copies add "/mh/games/themepark/" to it. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The players' parks as the server keeps them, by player (the "mh_uid" header), for a test to check. */
	public synchronized Map<String, Park> parks() {
		return new HashMap<String, Park>(parks);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = 8765;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else if (System.getProperty("mayhem.url") != null) {
			port = URI.create(System.getProperty("mayhem.url")).getPort();
		}
		System.out.println("game server stand-in at " + start(port).url());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = read(exchange.getRequestBody());
		String answer;
		try {
			answer = answer(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), body,
					exchange.getRequestHeaders().getFirst("mh_uid"));
		} catch (RuntimeException e) {
			answer = error(400, "Bad request: " + e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The <Entity> elements of the data file, joined; none without the file. */
	static String catalogue() throws IOException {
		StringBuilder sb = new StringBuilder();
		if (Files.exists(CATALOGUE)) {
			for (String entity : Park.entityElements(Files.readString(CATALOGUE))) {
				sb.append("<Entity>").append(entity).append("</Entity>");
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	static String error(int code, String type) {
		return "<error code=\"" + code + "\" type=\"" + Park.escape(type).replace("\"", "&quot;") + "\"/>";
	}

	private synchronized Park park(String userId) {
		Park park = parks.get(userId);
		if (park == null) {
			park = new Park(userId);
			parks.put(userId, park);
		}
		return park;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		}
		return form;
	}

	private static String ok(Park park, Map<String, String> instance, String extra) {
		StringBuilder sb = new StringBuilder("<Resources>").append(park.themeUserXml());
		if (extra != null) {
			sb.append(extra);
		}
		if (instance != null) {
			sb.append("<WorldInstance>");
			for (Map.Entry<String, String> f : instance.entrySet()) {
				sb.append('<').append(f.getKey()).append('>').append(f.getValue()).append("</").append(f.getKey()).append('>');
			}
			sb.append("</WorldInstance>");
		}
		return sb.append("</Resources>").toString();
	}

	/** The answer to one request: path is the URL's path, query its query, uid the player. */
	String answer(String path, String query, String body, String uid) {
		if (path.endsWith("mh/sysstat/")) {
			return "<SysStat><mayhemVersion>1.0.0</mayhemVersion></SysStat>";
		}
		int base = path.indexOf(BASE);
		if (base < 0) {
			return error(404, "Unknown request");
		}
		if (uid == null) {
			return error(401, "Not signed in");
		}
		String[] parts = path.substring(base + BASE.length()).split("/");
		synchronized (this) {
			Park park = park(uid);
			switch (parts[0]) {
			case "serverload":
				return "<ServerLoad><load>0</load></ServerLoad>";
			case "checkversionandroid":
				return "<Version><clientVersion>" + Park.escape(parts[1]) + "</clientVersion></Version>";
			case "themeuser":
				return "<Resources>" + park(parts.length > 1 ? parts[1] : uid).themeUserXml() + "</Resources>";
			case "fullpark":
				return park(parts[1].equals("x") ? uid : parts[1]).fullParkXml(entities);
			case "getallfreepurchases":
				return "<Resources></Resources>";
			case "startgame":
				park.start(entities);
				return ok(park, null, null);
			case "destroydata":
				park.reset();
				return ok(park, null, null);
			case "migratefrom": {
				Park from = parks.get(parts[1]);
				if (from == null || !from.exists()) {
					return error(404, "No park to migrate");
				}
				Map<String, String> flags = form(query);
				if (!park.exists() || "true".equals(flags.get("deletenew"))) {
					parks.put(uid, from);
					from.user.put("userId", uid);
					from.user.put("themeUserId", uid);
				}
				if ("true".equals(flags.get("deleteold")) || parks.get(uid) == from) {
					parks.remove(parts[1]);
				}
				return ok(parks.get(uid), null, null);
			}
			case "build":
			case "upgrade":
			case "nurture":
				return building(park, parts[0], parts[1], Integer.parseInt(parts[3]), body);
			case "moveto":
			case "setbroke": {
				Map<String, String> instance = park.instance(Integer.parseInt(parts[3]));
				if (instance == null) {
					return error(404, "worldinstance");
				}
				if (parts[0].equals("moveto")) {
					instance.put("slotId", parts[1]);
				}
				return ok(park, instance, null);
			}
			case "sell":
				if (park.worldInstances.remove(Integer.parseInt(parts[1])) == null) {
					return error(404, "worldinstance");
				}
				return ok(park, null, null);
			case "timers":
				if (parts[3].equals("all")) {
					// every instance's timers, and the park's "timers paused" bit
					for (Map<String, String> instance : park.worldInstances.values()) {
						timers(instance, parts[1]);
					}
					int states = Integer.parseInt(park.user.get("unlockStates"));
					park.user.put("unlockStates", String.valueOf(parts[1].equals("pause") ? states | TIMERS_PAUSED : states & ~TIMERS_PAUSED));
					return ok(park, null, null);
				}
				// fall through: one instance
			case "gesture": {
				Map<String, String> instance = park.instance(Integer.parseInt(parts[parts[0].equals("gesture") ? 1 : 3]));
				if (instance == null) {
					return error(404, "worldinstance");
				}
				if (!parts[0].equals("gesture")) {
					timers(instance, parts[1]);
				}
				return ok(park, instance, null);
			}
			case "cash":
				park.add("cash", Integer.parseInt(parts[1]));
				return ok(park, null, null);
			case "supertickets":
			case "tapjoy":
				park.add("superTickets", Integer.parseInt(parts[1]));
				return ok(park, null, null);
			case "xpprogress":
				park.addXp(Integer.parseInt(parts[1]));
				return ok(park, null, null);
			case "hire":
				// "hire/<position>/staffmember/<employee>/": the position is the key that remove sends; a hire
				// without a friend (employee -1) takes the tickets of its position in HireAdvisorSTCost, but
				// the first position is free, as the copies' staff screens have it
				park.staff.put(parts[1], parts[3]);
				if (parts[3].equals("-1") && !parts[1].equals("0")) {
					park.add("superTickets", -at(Park.config("HireAdvisorSTCost"), Integer.parseInt(parts[1])));
				}
				return ok(park, null, null);
			case "remove":
				if (park.staff.remove(parts[1]) == null) {
					return error(404, "staffmember");
				}
				return ok(park, null, null);
			case "start":
				// the copies join the ids of quests started together with commas
				for (String id : parts[1].split(",")) {
					park.quests.put(id, "1");
				}
				return ok(park, null, null);
			case "setstate": {
				// "setstate/<ids>/to/<states>/quest/", each list joined with commas in the same order
				String[] ids = parts[1].split(",");
				String[] states = parts[3].split(",");
				for (int i = 0; i < ids.length; i++) {
					park.quests.put(ids[i], states[i]);
				}
				return ok(park, null, null);
			}
			case "update":
				// "update/<id>/params1/<1>/params2/<2>/params3/<3>/quest/": a quest's rule counters
				park.questParams.put(parts[1], new String[] { parts[3], parts[5], parts[7] });
				return ok(park, null, null);
			case "create":
				// the copies take the item's price as they send it, as for a build
				park.themeStatues.put(parts[1], new String[] { parts[3], parts.length > 5 ? parts[5] : "" });
				charge(park, park.themeStatues.get(parts[1])[1]);
				return ok(park, null, null);
			case "swap":
				if (!park.themeStatues.containsKey(parts[1])) {
					return error(404, "themestatue");
				}
				park.themeStatues.get(parts[1])[1] = parts.length > 3 ? parts[3] : "";
				charge(park, park.themeStatues.get(parts[1])[1]);
				return ok(park, null, null);
			case "slotlicense":
				park.slotLicenses.put(parts[1], "0");
				return ok(park, null, null);
			case "themeslot":
				park.slotLicenses.put(parts[1], "1");
				return ok(park, null, null);
			case "eaward":
			case "qaward": {
				// the copies join the entities and instance types of awards sent together with commas
				String[] ids = parts[1].split(",");
				String[] types = parts[3].split(",");
				for (int i = 0; i < ids.length; i++) {
					park.entityLicenses.add(new String[] { ids[i], types[i] });
				}
				return ok(park, null, null);
			}
			case "onetimepurchase":
				// "onetimepurchase/<entityId>/": an office part, bought once and charged as a build; the
				// copies read it back by oneTimePurchaseId (large, xlarge) or by entityId (normal)
				park.oneTimePurchases.add(new String[] { parts[1], parts[1] });
				charge(park, parts[1]);
				return ok(park, null, null);
			case "musicvolume":
				park.user.put("musicVolume", parts[1]);
				park.user.put("sfxVolume", parts[3]);
				return ok(park, null, null);
			case "setparkoffice":
				park.user.put("parkOfficeString", parts[1]);
				return ok(park, null, null);
			case "scriptvariables":
				park.user.put("scriptVariables", URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
				return ok(park, null, null);
			case "savedscript":
				// each script is "code;pc;waiting;flags;waitParam;elapsed;area#"
				park.savedScripts.clear();
				for (String script : body.split("#")) {
					if (script.length() > 0) {
						park.savedScripts.add(script.split(";"));
					}
				}
				return ok(park, null, null);
			case "incrementgametime":
				park.passTime(Long.parseLong(parts[1]));
				return ok(park, null, null);
			case "unlock": {
				// "unlock/upgrades/themeuser/" etc. set their bits; a menu lock "l<menu><size>" sets, "u<menu><size>" clears
				int states = Integer.parseInt(park.user.get("unlockStates"));
				if (UNLOCKS.containsKey(parts[1])) {
					states |= UNLOCKS.get(parts[1]);
				} else if (UNLOCKS.containsKey(parts[1].substring(1))) {
					states = parts[1].startsWith("l") ? states | UNLOCKS.get(parts[1].substring(1)) : states & ~UNLOCKS.get(parts[1].substring(1));
				}
				park.user.put("unlockStates", String.valueOf(states));
				return ok(park, null, null);
			}
			case "sentinvite":
				park.add("remainingFriendInvites", -1);
				return ok(park, null, null);
			case "setfriendinteraction":
				// the body is the player's whole interaction list ("friend,kind;..."), sent back in the ThemeUser
				park.user.put("friendInteractionDataString", body);
				return ok(park, null, null);
			case "emptytrash":
			case "cleanuppuke":
			case "purchasebuyback":
				return ok(park, null, null);
			case "redeem":
				// the store stand-in sells nothing: there is no receipt to verify and no voucher
				if (parts[1].equals("free")) {
					return ok(park, null, null);
				}
				return error(parts[1].equals("playstore") ? 402 : 404, parts[1].equals("playstore") ? "Receipt not verified" : "Unknown voucher");
			default:
				return error(404, "Unknown request");
			}
		}
	}

	/** pause keeps each running timer of instance in its pause field; resume runs it again. */
	private static void timers(Map<String, String> instance, String step) {
		for (String timer : new String[] { "build", "nurture", "upgrade" }) {
			if (step.equals("pause") && Long.parseLong(instance.get(timer + "Time")) >= 0) {
				instance.put(timer + "PauseTime", instance.get(timer + "Time"));
			} else if (step.equals("resume") && instance.containsKey(timer + "PauseTime")) {
				instance.put(timer + "Time", instance.remove(timer + "PauseTime"));
			}
		}
	}

	/** build/upgrade/nurture start|finish|complete on world instance id. */
	private String building(Park park, String kind, String step, int id, String body) {
		Map<String, String> instance = park.instance(id);
		if (kind.equals("build") && step.equals("start")) {
			Map<String, String> form = form(body);
			instance = park.newInstance(id, form.get("slotID"), form.get("instanceType"), form.get("entityID"));
			if (!"true".equals(form.get("usingvoucher"))) {
				charge(park, form.get("entityID"));
			}
			// building; the build can be completed at once
			instance.put("objectState", "1");
			instance.put("buildTime", "0");
			return ok(park, instance, null);
		}
		if (instance == null) {
			return error(404, "worldinstance");
		}
		String extra = null;
		String entity = entity(instance.get("entityId"));
		int level = Integer.parseInt(instance.get("upgradeLevel"));
		if (kind.equals("build")) {
			// finished (2) until the player opens it (complete): then it stands (4), as each copy's
			// finishConstruction sets it and its load reads it back
			instance.put("objectState", step.equals("complete") ? "4" : "2");
			instance.put("buildTime", "-1");
			if (step.equals("complete") && entity != null && Park.field(entity, "earningsPerCollect") != null) {
				// the finished building's coins, as the copies spawn them: its earnings (unsigned), xp and tickets
				park.add("cash", Math.abs(at(Park.field(entity, "earningsPerCollect"), level)));
				park.addXp(at(Park.field(entity, "parkRankPerCollect"), level));
				park.add("superTickets", at(Park.field(entity, "ticketsPerCollect"), level));
			}
		} else if (kind.equals("upgrade") && step.equals("start")) {
			// upgrading: state 3 carries the level it is going to
			instance.put("objectState", "3");
			instance.put("upgradeLevel", String.valueOf(Integer.parseInt(instance.get("upgradeLevel")) + 1));
			instance.put("upgradeTime", "0");
		} else if (kind.equals("upgrade")) {
			instance.put("objectState", "2");
			instance.put("upgradeTime", "-1");
		} else if (step.equals("finish")) {
			// the profiteering skipped for the entity's tickets: the building is ready to collect
			instance.put("nurtureClicks", Park.field(entity, "nurtureClicks"));
			instance.put("nurtureTime", "-1");
			park.add("superTickets", -Integer.parseInt(Park.field(entity, "profiteeringSkipCost")));
		} else {
			int clicks = Integer.parseInt(instance.get("nurtureClicks"));
			if (clicks < Integer.parseInt(Park.field(entity, "nurtureClicks"))) {
				// a nurture, while the building has nurtures left in its cycle: the restock's cost and rewards
				instance.put("nurtureClicks", String.valueOf(clicks + 1));
				park.add("cash", Integer.parseInt(Park.config("RestockRewardCash")) - Integer.parseInt(Park.config("RestockCost")));
				park.addXp(Integer.parseInt(Park.config("RestockRewardXP")));
			} else {
				// the collect that ends the cycle: the earnings times the balance multiplier sent; a staff
				// building (type 14) pays its staff (its earnings) and gives no xp or tickets
				instance.put("nurtureClicks", "0");
				float multiplier = Float.parseFloat(form(body).get("balanceMultiplier"));
				park.add("cash", (int) (multiplier * at(Park.field(entity, "earningsPerCollect"), level)));
				if (!"14".equals(Park.field(entity, "entityType"))) {
					park.addXp(at(Park.field(entity, "parkRankPerCollect"), level));
					park.add("superTickets", at(Park.field(entity, "ticketsPerCollect"), level));
				}
			}
			instance.put("nurtureTime", "-1");
			extra = "<timeOverflow>0</timeOverflow>";
		}
		return ok(park, instance, extra);
	}

	/** The entry at index of a comma-separated list of numbers. */
	private static int at(String list, int index) {
		return Integer.parseInt(list.split(",")[index].trim());
	}

	/** The catalogue's <Entity> element of entityId, or null. */
	private String entity(String entityId) {
		for (String entity : Park.entityElements(entities)) {
			if (entityId.equals(Park.field(entity, "entityId"))) {
				return entity;
			}
		}
		return null;
	}

	/** Takes the price of the catalogue's entity entityId, in cash and in tickets, from the park. */
	private void charge(Park park, String entityId) {
		String entity = entity(entityId);
		if (entity != null) {
			park.add("cash", -Integer.parseInt(Park.field(entity, "price")));
			park.add("superTickets", -Integer.parseInt(Park.field(entity, "priceSuperTickets")));
		}
	}
}
