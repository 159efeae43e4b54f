/*
 * Part of the stand-in for the game's server (see GameServer): one player's park, kept in memory,
 * and its XML in the form that the copies' parsers read (ParkState / SaveState and their caches).
 * The element and field names are the ones those parsers look for.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one player's park in memory as string maps and lists and writes it out as XML. The
 * constructor sets the user ids and calls reset, which puts xpLevel back to 0 so exists reports no
 * park. start then sets level 1, the starting cash and tickets from CONFIG, and a licence for each
 * catalogue entity marked autoUnlock. add, addXp and passTime change the stored strings in place,
 * so each value they parse must hold an integer. themeUserXml and fullParkXml read the same state
 * back, and only the user and instance fields pass through escape; the other sections are written
 * as stored.
 */
public final class Park {
	/** Settings of the park (ConfigKeyValue); plain stand-in values, the game's own defaults stand for the rest. */
	private static final String[][] CONFIG = {
		{ "XPTable", "0,0,100,250,500,900,1400,2000,2800,3800,5000,6500,8300,10500,13000,16000" },
		{ "LevelCap", "15" },
		{ "TicketsPerLevel", "1" },
		{ "StartingGrindCurrency", "5000" },
		{ "TutorialTickets", "10" },
		{ "EmptyTrashCost", "5" },
		{ "TrashCollectRewardXP", "1" },
		{ "TrashCollectRewardCash", "5" },
		{ "RestockCost", "20" },
		{ "RestockRewardCash", "40" },
		{ "RestockRewardXP", "2" },
		{ "RepairCost", "20" },
		{ "RepairRewardCash", "40" },
		{ "RepairRewardXP", "2" },
		{ "PukeCleanUpRewardCash", "10" },
		{ "PukeCleanUpRewardXP", "1" },
		{ "HireAdvisorSTCost", "5,10,15,20,25,30,35,40,45,50,55,60,65,70,75,80,85,90" },
		{ "InteractionRewardTime", "3600" },
		{ "DailyBonusCash", "100,200,300,400,500,600,700" },
		{ "DailyBonusSuperTickets", "0,0,0,0,0,0,1" },
		{ "DailyBonusBuyBack", "1,1,1,1,1,1,1" },
		{ "DailyBonusVoucher", "0,0,0,0,0,0,0" },
	};

	/** ThemeUser's fields, in the order they are sent. */
	public final Map<String, String> user = new LinkedHashMap<String, String>();
	/** WorldInstance elements (placed buildings) by localId, each its fields. */
	public final Map<Integer, Map<String, String>> worldInstances = new LinkedHashMap<Integer, Map<String, String>>();
	/** StaffMember: positionId to employeeId (a friend's id, or "-1" for a paid hire). */
	public final Map<String, String> staff = new LinkedHashMap<String, String>();
	/** Quest: localQuestID to questState. */
	public final Map<String, String> quests = new LinkedHashMap<String, String>();
	/** Quest: localQuestID to its rule counters { param1, param2, param3 }. */
	public final Map<String, String[]> questParams = new LinkedHashMap<String, String[]>();
	/** ThemeStatue: localId to { slotId, entityId }. */
	public final Map<String, String[]> themeStatues = new LinkedHashMap<String, String[]>();
	/** SlotLicense: localSlotId to isThemeSlot (1 or 0, as the copies read it). */
	public final Map<String, String> slotLicenses = new LinkedHashMap<String, String>();
	/** EntityLicense: { entityId, instanceType }. */
	public final List<String[]> entityLicenses = new ArrayList<String[]>();
	/** OneTimePurchase: { oneTimePurchaseId, entityId }. */
	public final List<String[]> oneTimePurchases = new ArrayList<String[]>();
	/** SavedScript: { scriptData, offset, paused, pauseType, pauseData, time, param } per script. */
	public final List<String[]> savedScripts = new ArrayList<String[]>();

	Park(String userId) {
		user.put("userId", userId);
		user.put("themeUserId", userId);
		reset();
	}

	/** No park yet: xpLevel 0 tells the game to start a new one. */
	void reset() {
		user.put("xpLevel", "0");
		user.put("xpProgress", "0");
		user.put("cash", "0");
		user.put("superTickets", "0");
		user.put("parkOfficeString", "");
		user.put("scriptVariables", "null");
		user.put("unlockStates", "0");
		user.put("musicVolume", "80");
		user.put("sfxVolume", "80");
		user.put("remainingFriendInvites", "10");
		user.put("userDaysInARow", "1");
		user.put("dailyBonusCash", "0");
		user.put("dailyBonusSuperTickets", "0");
		user.put("dailyBonusVoucher", "0");
		user.put("userLastLogin", String.valueOf(System.currentTimeMillis() / 1000));
		user.put("userLastLvlUp", "0");
		user.remove("friendInteractionDataString");
		worldInstances.clear();
		staff.clear();
		quests.clear();
		questParams.clear();
		themeStatues.clear();
		slotLicenses.clear();
		entityLicenses.clear();
		oneTimePurchases.clear();
		savedScripts.clear();
	}

	/**
	 * A new game: level 1 with the starting cash and tickets, and a licence for each entity of the
	 * catalogue (its <Entity> elements) that unlocks by itself (autoUnlock 1).
	 */
	void start(String entities) {
		reset();
		user.put("xpLevel", "1");
		user.put("cash", config("StartingGrindCurrency"));
		user.put("superTickets", config("TutorialTickets"));
		for (String entity : entityElements(entities)) {
			if ("1".equals(field(entity, "autoUnlock"))) {
				entityLicenses.add(new String[] { field(entity, "entityId"), field(entity, "entityType") });
			}
		}
	}

	/** The contents of each <Entity> element of a catalogue, in order. */
	static List<String> entityElements(String catalogue) {
		List<String> found = new ArrayList<String>();
		Matcher m = Pattern.compile("<Entity>(.*?)</Entity>", Pattern.DOTALL).matcher(catalogue);
		while (m.find()) {
			found.add(m.group(1));
		}
		return found;
	}

	/** The text of the element tag in xml, or null. */
	static String field(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	boolean exists() {
		return Integer.parseInt(user.get("xpLevel")) > 0;
	}

	void add(String field, int amount) {
		user.put(field, String.valueOf(Integer.parseInt(user.get(field)) + amount));
	}

	/**
	 * Adds xp to the level's progress, as the copies count it (none at the LevelCap). The XPTable's
	 * first two entries are skipped, and the next one at level - 1 is the xp that ends that level:
	 * it is used up, the level goes up and gives TicketsPerLevel tickets.
	 */
	void addXp(int amount) {
		String[] table = config("XPTable").split(",");
		int level = Integer.parseInt(user.get("xpLevel"));
		if (level >= Integer.parseInt(config("LevelCap"))) {
			return;
		}
		add("xpProgress", amount);
		int xp = Integer.parseInt(user.get("xpProgress"));
		while (level + 2 < table.length && xp >= Integer.parseInt(table[level + 1])) {
			xp -= Integer.parseInt(table[level + 1]);
			level++;
			add("superTickets", Integer.parseInt(config("TicketsPerLevel")));
			user.put("userLastLvlUp", String.valueOf(System.currentTimeMillis() / 1000));
		}
		user.put("xpProgress", String.valueOf(xp));
		user.put("xpLevel", String.valueOf(level));
	}

	Map<String, String> instance(int localId) {
		return worldInstances.get(localId);
	}

	Map<String, String> newInstance(int localId, String slotId, String instanceType, String entityId) {
		Map<String, String> instance = new LinkedHashMap<String, String>();
		instance.put("localId", String.valueOf(localId));
		instance.put("slotId", slotId);
		instance.put("instanceType", instanceType);
		instance.put("entityId", entityId);
		instance.put("nurtureClicks", "0");
		instance.put("objectState", "0");
		instance.put("upgradeLevel", "0");
		instance.put("buildTime", "-1");
		instance.put("nurtureTime", "-1");
		instance.put("upgradeTime", "-1");
		worldInstances.put(localId, instance);
		return instance;
	}

	/** Game time moves on by seconds: every running timer comes that much closer to its end. */
	void passTime(long seconds) {
		for (Map<String, String> instance : worldInstances.values()) {
			for (String timer : new String[] { "buildTime", "nurtureTime", "upgradeTime" }) {
				long left = Long.parseLong(instance.get(timer));
				if (left > 0) {
					instance.put(timer, String.valueOf(Math.max(0, left - seconds)));
				}
			}
		}
	}

	static String config(String name) {
		for (String[] c : CONFIG) {
			if (c[0].equals(name)) {
				return c[1];
			}
		}
		return null;
	}

	/** The ThemeUser element. */
	String themeUserXml() {
		StringBuilder sb = new StringBuilder("<ThemeUser>");
		fields(sb, user);
		return sb.append("</ThemeUser>").toString();
	}

	/**
	 * The whole park: settings, the entity catalogue (entities: the <Entity> elements), placed
	 * buildings, staff, quests, statues, licences, purchases and scripts.
	 */
	String fullParkXml(String entities) {
		StringBuilder sb = new StringBuilder("<Resources>");
		for (String[] c : CONFIG) {
			sb.append("<ConfigKeyValue><configName>").append(c[0]).append("</configName><configValue>")
					.append(c[1]).append("</configValue></ConfigKeyValue>");
		}
		sb.append(entities);
		for (Map<String, String> instance : worldInstances.values()) {
			sb.append("<WorldInstance>");
			fields(sb, instance);
			sb.append("</WorldInstance>");
		}
		for (Map.Entry<String, String> s : staff.entrySet()) {
			sb.append("<StaffMember><positionId>").append(s.getKey()).append("</positionId><employeeId>")
					.append(s.getValue()).append("</employeeId></StaffMember>");
		}
		for (Map.Entry<String, String> q : quests.entrySet()) {
			sb.append("<Quest><localQuestID>").append(q.getKey()).append("</localQuestID><questState>")
					.append(q.getValue()).append("</questState>");
			String[] params = questParams.get(q.getKey());
			for (int i = 0; params != null && i < params.length; i++) {
				sb.append("<param").append(i + 1).append('>').append(params[i]).append("</param").append(i + 1).append('>');
			}
			sb.append("</Quest>");
		}
		for (Map.Entry<String, String[]> t : themeStatues.entrySet()) {
			sb.append("<ThemeStatue><localId>").append(t.getKey()).append("</localId><slotId>").append(t.getValue()[0])
					.append("</slotId><entityId>").append(t.getValue()[1]).append("</entityId></ThemeStatue>");
		}
		for (Map.Entry<String, String> s : slotLicenses.entrySet()) {
			sb.append("<SlotLicense><localSlotId>").append(s.getKey()).append("</localSlotId><isThemeSlot>")
					.append(s.getValue()).append("</isThemeSlot><isTaken>0</isTaken></SlotLicense>");
		}
		for (String[] e : entityLicenses) {
			sb.append("<EntityLicense><entityId>").append(e[0]).append("</entityId><instanceType>").append(e[1])
					.append("</instanceType></EntityLicense>");
		}
		for (String[] o : oneTimePurchases) {
			sb.append("<OneTimePurchase><oneTimePurchaseId>").append(o[0]).append("</oneTimePurchaseId><entityId>")
					.append(o[1]).append("</entityId></OneTimePurchase>");
		}
		String[] names = { "scriptData", "offset", "paused", "pauseType", "pauseData", "time", "param" };
		for (String[] s : savedScripts) {
			sb.append("<SavedScript>");
			for (int i = 0; i < names.length && i < s.length; i++) {
				sb.append('<').append(names[i]).append('>').append(s[i]).append("</").append(names[i]).append('>');
			}
			sb.append("</SavedScript>");
		}
		return sb.append("</Resources>").toString();
	}

	private static void fields(StringBuilder sb, Map<String, String> fields) {
		for (Map.Entry<String, String> f : fields.entrySet()) {
			sb.append('<').append(f.getKey()).append('>').append(escape(f.getValue())).append("</").append(f.getKey()).append('>');
		}
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
