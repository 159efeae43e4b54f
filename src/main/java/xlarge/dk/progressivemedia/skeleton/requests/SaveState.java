/*
 * Turns two server XML texts into a SaveState. The full park text fills entity, quest, script,
 * staff, slot, voucher and purchase data plus global tuning values, and the theme user text fills
 * currency, level, volume and flag fields. The full park text is parsed first: it resets the
 * static parser helpers, feeds them child nodes, and then collects their arrays into the state.
 * Many values are not stored in the returned object but written straight into static fields of
 * GameConfig, Progression and ParkSession, so those writes remain even when load later returns
 * null.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;

/**
 * Plain holder filled by load. Fields that the XML does not set keep Java defaults (0, false,
 * null).
 */
public final class SaveState {
    public int cash;
    public int superTickets;
    public int xpLevel;
    public int xpProgress;
    public String parkOfficeString;
    /**
     * Bits 0x1, 0x2, 0x4 and 0x8 of the unlockStates value; each is set true or false on every
     * unlockStates tag.
     */
    public boolean flagBit1;
    public boolean flagBit2;
    public boolean flagBit4;
    public boolean flagBit8;
    public int musicVolume;
    public int sfxVolume;
    public SaveRecord[] saveRecords;
    /**
     * One byte per comma-separated entry of scriptVariables. Entries written as "null" stay 0, and
     * larger numbers wrap through the byte cast, so 200 becomes -56.
     */
    public byte[] scriptVariables;
    public EntityDefinition[] entityDefinitions;
    public EntityInstance[] entityInstances;
    public ScriptState[] scriptStates;
    public ResultHolder[] resultHolders;
    public StateFlags[] stateFlags;
    public String[] attractionNames;
    public StringPair[] stringPairs;
    public TaggedValue[] taggedValues;
    public NamedValue[] namedValues;

    /**
     * Returns null without a partial state in three cases: the Resources node is missing (after
     * showing a dialog), a ConfigKeyValue element has no children, or the ThemeUser node is
     * missing. A numeric tag whose content is not a plain integer makes Integer.parseInt throw
     * NumberFormatException out of this method.
     */
    public static SaveState load(String themeUserText, String fullParkText) {
        SaveState state = new SaveState();

        XmlParser fullPark = new XmlParser(fullParkText);
        fullPark = XmlParser.findNode(fullPark, "Resources");
        if (fullPark == null) {
            // The dialog is built from two string-table entries and shown before returning; none
            // of the helpers below has been reset at that point.
            GameState.createWidgetSimple(StringTable.getString(720991), StringTable.getString(720964), null, 0, -1, false, true);
            return null;
        }

        XmlParser child = fullPark.getChild();

        // Each helper is reset or cleared before the loop below feeds it children, and its result
        // is collected only after that loop.
        EntityListParser.reset();
        EntityInstanceParser.reset();
        QuestList.clear();
        EntityList.clear();
        EmployeeParser.reset();
        ThemeSlotParser.reset();
        ScriptStateParser.reset();
        PurchaseList.clear();
        AttractionCache.reset();
        SlotOccupantParser.reset();

        // Tags are matched exactly, and tags not listed here are skipped. The same tag may appear
        // many times, and each occurrence hands its child node to the matching helper.
        while (child.advance()) {
            String tag = child.getTagName();
            if (tag.equals("Entity")) {
                EntityListParser.load(child.getChild());
            } else if (tag.equals("Quest")) {
                QuestList.add(child.getChild());
            } else if (tag.equals("EntityLicense")) {
                EntityList.add(child.getChild());
            } else if (tag.equals("SavedScript")) {
                ScriptStateParser.load(child.getChild());
            } else if (tag.equals("WorldInstance")) {
                EntityInstanceParser.load(child.getChild());
            } else if (tag.equals("StaffMember")) {
                EmployeeParser.load(child.getChild());
            } else if (tag.equals("ThemeStatue")) {
                SlotOccupantParser.load(child.getChild());
            } else if (tag.equals("SlotLicense")) {
                ThemeSlotParser.load(child.getChild());
            } else if (tag.equals("AttractionVoucher")) {
                AttractionCache.loadIndices(child.getChild());
            } else if (tag.equals("OneTimePurchase")) {
                PurchaseList.add(child.getChild());
            } else if (tag.equals("ConfigKeyValue")) {
                // configName and configValue may come in any order. If either is absent it stays
                // empty, and an empty name matches none of the checks below. A repeated child of
                // the same name keeps the last content.
                XmlParser cfgNode = child.getChild();
                if (cfgNode == null) {
                    return null;
                }

                String configName = "";
                String configValue = "";
                while (cfgNode.advance()) {
                    if (cfgNode.getTagName().equals("configName")) {
                        configName = cfgNode.getContent();
                    } else if (cfgNode.getTagName().equals("configValue")) {
                        configValue = cfgNode.getContent();
                    }
                }

                // These checks are separate if statements rather than else-if, but a name can
                // match at most one of them. A later ConfigKeyValue with the same name overwrites
                // the earlier value in GameConfig.
                if (configName.equals("XPTable")) {
                    // the first two entries of the table are skipped
                    String[] levels = XmlParser.splitCsv(configValue);
                    GameConfig.xpTable = new int[levels.length - 2];
                    for (int i = 2; i < levels.length; ++i) {
                        GameConfig.xpTable[i - 2] = XmlParser.parseInt(levels[i]);
                    }
                }
                if (configName.equals("TicketsPerLevel")) {
                    // Scalar values go through Integer.parseInt, so a configValue with surrounding
                    // whitespace or a non-numeric value throws.
                    GameConfig.ticketsPerLevel = Integer.parseInt(configValue);
                }
                if (configName.equals("StartingGrindCurrency")) {
                    GameConfig.startingGrindCurrency = Integer.parseInt(configValue);
                }
                if (configName.equals("EmptyTrashCost")) {
                    GameConfig.emptyTrashCost = Integer.parseInt(configValue);
                }
                if (configName.equals("TrashCollectRewardXP")) {
                    GameConfig.trashCollectRewardXp = Integer.parseInt(configValue);
                }
                if (configName.equals("TrashCollectRewardCash")) {
                    GameConfig.trashCollectRewardCash = Integer.parseInt(configValue);
                }
                if (configName.equals("RestockCost")) {
                    GameConfig.restockCost = Integer.parseInt(configValue);
                }
                if (configName.equals("RestockRewardCash")) {
                    GameConfig.restockRewardCash = Integer.parseInt(configValue);
                }
                if (configName.equals("HireAdvisorSTCost")) {
                    // Unlike XPTable, every entry is kept: "10,20,30" gives a three-element array.
                    String[] levels = XmlParser.splitCsv(configValue);
                    GameConfig.hireAdvisorCosts = new int[levels.length];
                    for (int i = 0; i < levels.length; ++i) {
                        GameConfig.hireAdvisorCosts[i] = XmlParser.parseInt(levels[i]);
                    }
                }
                if (configName.equals("RestockRewardXP")) {
                    GameConfig.restockRewardXp = Integer.parseInt(configValue);
                }
                if (configName.equals("RepairCost")) {
                    GameConfig.repairCost = Integer.parseInt(configValue);
                }
                if (configName.equals("RepairRewardCash")) {
                    GameConfig.repairRewardCash = Integer.parseInt(configValue);
                }
                if (configName.equals("RepairRewardXP")) {
                    GameConfig.repairRewardXp = Integer.parseInt(configValue);
                }
                if (configName.equals("PukeCleanUpRewardCash")) {
                    GameConfig.pukeCleanUpRewardCash = Integer.parseInt(configValue);
                }
                if (configName.equals("PukeCleanUpRewardXP")) {
                    GameConfig.pukeCleanUpRewardXp = Integer.parseInt(configValue);
                }
                if (configName.equals("TutorialTickets")) {
                    GameConfig.tutorialTickets = Integer.parseInt(configValue);
                }
                if (configName.equals("InteractionRewardTime")) {
                    // Stored in milliseconds: a value of 30 becomes 30000.
                    GameConfig.interactionRewardTime = Integer.parseInt(configValue) * 1000;
                }
                if (configName.equals("LevelCap")) {
                    GameConfig.levelCap = Integer.parseInt(configValue);
                }
                if (configName.equals("TerritoryUnlockPricesV3")) {
                    // Kept as the raw string; it is not split or parsed here.
                    GameConfig.territoryUnlockPrices = configValue;
                }
                if (configName.equals("DailyBonusCash")) {
                    // The four DailyBonus tables are split with TextUtils2 and each entry is
                    // parsed with Integer.parseInt, unlike the XmlParser helpers used for XPTable
                    // and HireAdvisorSTCost. An entry that is not a plain integer throws.
                    String[] values = TextUtils2.splitByDelimiter(configValue, ",");
                    GameConfig.dailyBonusCashTable = new int[values.length];
                    for (int i = 0; i < values.length; i++) {
                        GameConfig.dailyBonusCashTable[i] = Integer.parseInt(values[i]);
                    }
                }
                if (configName.equals("DailyBonusSuperTickets")) {
                    String[] values = TextUtils2.splitByDelimiter(configValue, ",");
                    GameConfig.dailyBonusSuperTicketsTable = new int[values.length];
                    for (int i = 0; i < values.length; i++) {
                        GameConfig.dailyBonusSuperTicketsTable[i] = Integer.parseInt(values[i]);
                    }
                }
                if (configName.equals("DailyBonusBuyBack")) {
                    String[] values = TextUtils2.splitByDelimiter(configValue, ",");
                    GameConfig.dailyBonusBuyBackTable = new int[values.length];
                    for (int i = 0; i < values.length; i++) {
                        GameConfig.dailyBonusBuyBackTable[i] = Integer.parseInt(values[i]);
                    }
                }
                if (configName.equals("DailyBonusVoucher")) {
                    String[] values = TextUtils2.splitByDelimiter(configValue, ",");
                    GameConfig.dailyBonusVoucherTable = new int[values.length];
                    for (int i = 0; i < values.length; i++) {
                        GameConfig.dailyBonusVoucherTable[i] = Integer.parseInt(values[i]);
                    }
                }
            }
        }

        // Collected only after the whole Resources loop, since the helpers gather data across many
        // tags. attractionNames comes after entityDefinitions because it is resolved from them.
        state.resultHolders = EntityList.toArray();
        state.entityInstances = EntityInstanceParser.getInstances();
        state.saveRecords = QuestList.toArray();
        state.scriptStates = ScriptStateParser.getScriptStates();
        state.namedValues = EmployeeParser.getEmployees();
        state.stateFlags = ThemeSlotParser.getThemeSlots();
        state.entityDefinitions = EntityListParser.getEntities();
        state.stringPairs = PurchaseList.toArray();
        state.attractionNames = AttractionCache.resolveNames(state.entityDefinitions);
        state.taggedValues = SlotOccupantParser.getSlotOccupants();

        // The theme user text is parsed only after the full park data is stored in state. A
        // missing ThemeUser node therefore discards that work but leaves the resets and GameConfig
        // values already written.
        XmlParser themeUser = new XmlParser(themeUserText);
        themeUser = XmlParser.findNode(themeUser, "ThemeUser");
        if (themeUser == null) {
            return null;
        }

        child = themeUser.getChild();
        while (child.advance()) {
            String tag = child.getTagName();
            String content;

            if (tag.equals("cash")) {
                state.cash = Integer.parseInt(child.getContent());
            } else if (tag.equals("userId")) {
                content = child.getContent();
                // The user id is trimmed and kept in GameConfig, not in the returned state.
                GameConfig.userId = content.trim();
            } else if (tag.equals("superTickets")) {
                state.superTickets = Integer.parseInt(child.getContent());
            } else if (tag.equals("xpLevel")) {
                state.xpLevel = Integer.parseInt(child.getContent());
            } else if (tag.equals("xpProgress")) {
                state.xpProgress = Integer.parseInt(child.getContent());
            } else if (tag.equals("parkOfficeString")) {
                state.parkOfficeString = child.getContent();
            } else if (tag.equals("scriptVariables")) {
                // When splitCsv returns null, scriptVariables stays null.
                String[] vars = XmlParser.splitCsv(child.getContent());
                if (vars != null) {
                    state.scriptVariables = new byte[vars.length];
                    for (int i = 0; i < vars.length; ++i) {
                        String trimmed = vars[i].trim();
                        if (!trimmed.equals("null")) {
                            state.scriptVariables[i] = (byte) Integer.parseInt(trimmed);
                        }
                    }
                }
            } else if (tag.equals("unlockStates")) {
                // Example: a value of 5 (0x1 | 0x4) sets flagBit1 and flagBit4 true and flagBit2
                // and flagBit8 false.
                int flags = Integer.parseInt(child.getContent());

                if ((flags & 0x1) != 0) {
                    state.flagBit1 = true;
                } else {
                    state.flagBit1 = false;
                }
                if ((flags & 0x2) != 0) {
                    state.flagBit2 = true;
                } else {
                    state.flagBit2 = false;
                }
                if ((flags & 0x4) != 0) {
                    state.flagBit4 = true;
                } else {
                    state.flagBit4 = false;
                }
                if ((flags & 0x8) != 0) {
                    state.flagBit8 = true;
                } else {
                    state.flagBit8 = false;
                }
                if ((flags & 0x80) != 0) {
                    // This only ever sets the frozen state; a cleared 0x80 bit leaves ParkSession
                    // unchanged.
                    ParkSession.setFrozen(true);
                }
                // Each of these bits is copied into the same bit of Progression.pendingEnds or
                // pendingStarts: set when present, cleared when absent. Other bits of those fields
                // are left alone.
                if ((flags & 0x100) != 0) {
                    Progression.pendingEnds |= 0x100;
                } else {
                    Progression.pendingEnds &= ~0x100;
                }
                if ((flags & 0x200000) != 0) {
                    Progression.pendingEnds |= 0x200000;
                } else {
                    Progression.pendingEnds &= ~0x200000;
                }
                if ((flags & 0x800000) != 0) {
                    Progression.pendingEnds |= 0x800000;
                } else {
                    Progression.pendingEnds &= ~0x800000;
                }
                if ((flags & 0x200) != 0) {
                    Progression.pendingStarts |= 0x200;
                } else {
                    Progression.pendingStarts &= ~0x200;
                }
                if ((flags & 0x400000) != 0) {
                    Progression.pendingStarts |= 0x400000;
                } else {
                    Progression.pendingStarts &= ~0x400000;
                }
                if ((flags & 0x1000000) != 0) {
                    Progression.pendingStarts |= 0x1000000;
                } else {
                    Progression.pendingStarts &= ~0x1000000;
                }
                if ((flags & 0x4000000) != 0) {
                    Progression.debugMode = true;
                } else {
                    Progression.debugMode = false;
                }
            } else if (!GameConfig.dailyBonusLoaded && tag.equals("userDaysInARow") && !TutorialScript.tutorialActive) {
                GameConfig.userDaysInARow = Integer.parseInt(child.getContent());
                // the sign bit carries a separate flag
                if ((GameConfig.userDaysInARow & Integer.MIN_VALUE) != 0) {
                    GameConfig.streakBroken = true;
                    // Subtracting Integer.MIN_VALUE clears the sign bit: 0x80000005 becomes 5.
                    GameConfig.userDaysInARow = (GameConfig.userDaysInARow - Integer.MIN_VALUE);
                }
                // Reduces any count above 28 in steps of 28: 30 becomes 2, 57 becomes 1, and 28
                // stays 28.
                while (GameConfig.userDaysInARow > 28) {
                    GameConfig.userDaysInARow = (GameConfig.userDaysInARow - 28);
                }
            } else if (!GameConfig.dailyBonusLoaded && tag.equals("dailyBonusCash")) {
                GameConfig.dailyBonusCash = Integer.parseInt(child.getContent());
            } else if (!GameConfig.dailyBonusLoaded && tag.equals("dailyBonusSuperTickets")) {
                GameConfig.dailyBonusSuperTickets = Integer.parseInt(child.getContent());
            } else if (!GameConfig.dailyBonusLoaded && tag.equals("dailyBonusVoucher")) {
                GameConfig.dailyBonusVoucher = Integer.parseInt(child.getContent());
            } else if (tag.equals("remainingFriendInvites")) {
                GameConfig.remainingFriendInvites = Integer.parseInt(child.getContent());
            } else if (tag.equals("musicVolume")) {
                state.musicVolume = Integer.parseInt(child.getContent());
            } else if (tag.equals("sfxVolume")) {
                state.sfxVolume = Integer.parseInt(child.getContent());
            } else if (tag.equals("userLastLvlUp")) {
                // Converted to milliseconds; the product is computed as a long.
                GameConfig.lastLevelUpTime = Integer.parseInt(child.getContent()) * 1000L;
            } else if (tag.equals("friendInteractionDataString")) {
                // friendInteractionData is left unchanged while a tutorial is active.
                if (!TutorialScript.tutorialActive) {
                    content = child.getContent();
                    GameConfig.friendInteractionData = content;
                }
            }
        }

        // Cleared after every completed load, so the next load reads the daily bonus tags again
        // unless the flag is set in between.
        GameConfig.dailyBonusLoaded = false;
        return state;
    }
}
