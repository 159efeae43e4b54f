/*
 * Builds a park snapshot from two server XML documents. The full-park document fills a set of
 * static stores plus global GameConfig values. The theme-user document fills the player's own
 * fields and some GameConfig and Progression state. loadPark resets the stores, routes each
 * Resources child to its store, then copies every store's contents into the new object, so the
 * stores serve as shared scratch space between parsing and copying. The instance fields are plain
 * public data that callers read after loading.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.xml.XmlParser;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.TextUtils2;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;

public final class ParkData {
    /**
     * Parses the full-park XML first, then the theme-user XML, into a new ParkData, writing global
     * state along the way. It returns null when Resources or ThemeUser is missing or a
     * ConfigKeyValue has no children. A non-numeric value in a numeric field throws
     * NumberFormatException out of this method.
     */
    public static ParkData loadPark(String themeUserXml, String fullParkXml) {
        // Assigned only after the ThemeUser element has been read through, so every early exit
        // returns null.
        ParkData result = null;
        ParkData park = new ParkData();

        // With no Resources element the else branch at the end runs: nothing is reset and only a
        // dialog is queued.
        XmlParser resourcesParser = XmlParser.findElement(new XmlParser(fullParkXml), "Resources");
        if (resourcesParser != null) {
            XmlParser child = resourcesParser.getChild();

            // Each store is reset before elements are parsed into it and read back with getAll
            // after the loop, so this reset, parse, read order has to hold.
            EntityDefStore.reset();
            WorldInstanceList.reset();
            QuestStateStore.reset();
            InstanceStore.reset();
            PositionRecordList.reset();
            ThemeSlotStore.reset();
            ScriptRecordList.reset();
            PurchaseStore.reset();
            AttractionIndexes.reset();
            SlotStore.reset();

            // Each top-level child of Resources is routed by element name to the store that parses
            // its children. Names not listed here are skipped.
            while (child.advance()) {
                String name = child.getName();
                if (name.equals("Entity")) {
                    EntityDefStore.parse(child.getChild());
                } else if (name.equals("Quest")) {
                    QuestStateStore.parse(child.getChild());
                } else if (name.equals("EntityLicense")) {
                    InstanceStore.parse(child.getChild());
                } else if (name.equals("SavedScript")) {
                    ScriptRecordList.load(child.getChild());
                } else if (name.equals("WorldInstance")) {
                    WorldInstanceList.load(child.getChild());
                } else if (name.equals("StaffMember")) {
                    PositionRecordList.load(child.getChild());
                } else if (name.equals("ThemeStatue")) {
                    SlotStore.parse(child.getChild());
                } else if (name.equals("SlotLicense")) {
                    ThemeSlotStore.parse(child.getChild());
                } else if (name.equals("AttractionVoucher")) {
                    // Vouchers are kept as indexes here and turned into names only after the loop,
                    // against the parsed entities.
                    AttractionIndexes.loadIndexes(child.getChild());
                } else if (name.equals("OneTimePurchase")) {
                    PurchaseStore.parse(child.getChild());
                } else if (name.equals("ConfigKeyValue")) {
                    // configName and configValue both default to empty. If either appears twice,
                    // the last occurrence wins.
                    XmlParser configChild = child.getChild();
                    boolean skip;
                    // A ConfigKeyValue with no children leaves skip false. The still-null result
                    // is then returned, so later Resources children and all ThemeUser fields are
                    // never read.
                    if (configChild == null) {
                        skip = false;
                    } else {
                        String configName = "";
                        String configValue = "";
                        while (configChild.advance()) {
                            if (configChild.getName().equals("configName")) {
                                configName = configChild.getContent();
                            } else if (configChild.getName().equals("configValue")) {
                                configValue = configChild.getContent();
                            }
                        }
                        // A configName that matches none of the branches below is ignored but
                        // still counts as a valid entry.
                        if (configName.equals("XPTable")) {
                            // The first two entries are not part of the table
                            String[] arr = XmlParser.splitCommas(configValue);
                            // The value needs at least two entries, otherwise the array size is
                            // negative. For example, "a,b,10,20" gives xpTable {10, 20}.
                            GameConfig.xpTable = new int[arr.length - 2];
                            // The two leading entries are skipped by starting at index 2 and
                            // shifting each value down by two.
                            for (int i = 2; i < arr.length; i++) {
                                GameConfig.xpTable[i - 2] = XmlParser.parseInt(arr[i]);
                            }
                        } else if (configName.equals("TicketsPerLevel")) {
                            // Integer.parseInt throws on a non-numeric string. That includes the
                            // empty default when a configValue child is absent.
                            GameConfig.ticketsPerLevel = Integer.parseInt(configValue);
                        } else if (configName.equals("StartingGrindCurrency")) {
                            GameConfig.startingGrindCurrency = Integer.parseInt(configValue);
                        } else if (configName.equals("EmptyTrashCost")) {
                            GameConfig.emptyTrashCost = Integer.parseInt(configValue);
                        } else if (configName.equals("TrashCollectRewardXP")) {
                            GameConfig.trashCollectRewardXp = Integer.parseInt(configValue);
                        } else if (configName.equals("TrashCollectRewardCash")) {
                            GameConfig.trashCollectRewardCash = Integer.parseInt(configValue);
                        } else if (configName.equals("RestockCost")) {
                            GameConfig.restockCost = Integer.parseInt(configValue);
                        } else if (configName.equals("RestockRewardCash")) {
                            GameConfig.restockRewardCash = Integer.parseInt(configValue);
                        } else if (configName.equals("HireAdvisorSTCost")) {
                            // Unlike XPTable, every entry is kept. For example, "5,10" gives {5,
                            // 10}.
                            String[] arr = XmlParser.splitCommas(configValue);
                            GameConfig.hireAdvisorStCost = new int[arr.length];
                            for (int i = 0; i < arr.length; i++) {
                                GameConfig.hireAdvisorStCost[i] = XmlParser.parseInt(arr[i]);
                            }
                        } else if (configName.equals("RestockRewardXP")) {
                            GameConfig.restockRewardXp = Integer.parseInt(configValue);
                        } else if (configName.equals("RepairCost")) {
                            GameConfig.repairCost = Integer.parseInt(configValue);
                        } else if (configName.equals("RepairRewardCash")) {
                            GameConfig.repairRewardCash = Integer.parseInt(configValue);
                        } else if (configName.equals("RepairRewardXP")) {
                            GameConfig.repairRewardXp = Integer.parseInt(configValue);
                        } else if (configName.equals("PukeCleanUpRewardCash")) {
                            GameConfig.pukeCleanUpRewardCash = Integer.parseInt(configValue);
                        } else if (configName.equals("PukeCleanUpRewardXP")) {
                            GameConfig.pukeCleanUpRewardXp = Integer.parseInt(configValue);
                        } else if (configName.equals("TutorialTickets")) {
                            GameConfig.tutorialTickets = Integer.parseInt(configValue);
                        } else if (configName.equals("InteractionRewardTime")) {
                            // The int product overflows for values above 2147483. A value of 30 is
                            // stored as 30000.
                            GameConfig.interactionRewardTime = 1000 * Integer.parseInt(configValue);
                        } else if (configName.equals("LevelCap")) {
                            GameConfig.levelCap = Integer.parseInt(configValue);
                        } else if (configName.equals("TerritoryUnlockPricesV3")) {
                            // Kept as the raw string; it is not split here.
                            GameConfig.territoryUnlockPrices = configValue;
                        } else if (configName.equals("DailyBonusCash")) {
                            // The daily-bonus lists split with TextUtils2.splitOnDelimiter and
                            // Integer.parseInt, while XPTable and HireAdvisorSTCost use
                            // XmlParser's helpers. For example, "100,200,300" gives {100, 200,
                            // 300}.
                            String[] arr = TextUtils2.splitOnDelimiter(configValue, ",");
                            GameConfig.dailyBonusCash = new int[arr.length];
                            for (int i = 0; i < arr.length; i++) {
                                GameConfig.dailyBonusCash[i] = Integer.parseInt(arr[i]);
                            }
                        } else if (configName.equals("DailyBonusSuperTickets")) {
                            String[] arr = TextUtils2.splitOnDelimiter(configValue, ",");
                            GameConfig.dailyBonusSuperTickets = new int[arr.length];
                            for (int i = 0; i < arr.length; i++) {
                                GameConfig.dailyBonusSuperTickets[i] = Integer.parseInt(arr[i]);
                            }
                        } else if (configName.equals("DailyBonusBuyBack")) {
                            String[] arr = TextUtils2.splitOnDelimiter(configValue, ",");
                            GameConfig.dailyBonusBuyBack = new int[arr.length];
                            for (int i = 0; i < arr.length; i++) {
                                GameConfig.dailyBonusBuyBack[i] = Integer.parseInt(arr[i]);
                            }
                        } else if (configName.equals("DailyBonusVoucher")) {
                            String[] arr = TextUtils2.splitOnDelimiter(configValue, ",");
                            GameConfig.dailyBonusVoucher = new int[arr.length];
                            for (int i = 0; i < arr.length; i++) {
                                GameConfig.dailyBonusVoucher[i] = Integer.parseInt(arr[i]);
                            }
                        }
                        // Any entry with children lets the loop continue, whether or not its name
                        // was recognised.
                        skip = true;
                    }
                    // An empty config entry aborts loading
                    if (!skip) return result;
                }
            }

            // Store contents are read only after the whole Resources list is parsed, because
            // elements of one kind may appear anywhere in it.
            park.entities = EntityDefStore.getAll();
            park.entityLicenses = WorldInstanceList.getAll();
            park.quests = QuestStateStore.getAll();
            park.entityLicenseList = InstanceStore.getAll();
            park.staffMembers = PositionRecordList.getAll();
            park.slotLicenses = ThemeSlotStore.getAll();
            park.savedScripts = ScriptRecordList.getAll();
            park.oneTimePurchases = PurchaseStore.getAll();
            // Resolving voucher indexes needs park.entities, so that assignment must come first.
            park.attractionVouchers = AttractionIndexes.resolveNames(park.entities);
            park.themeStatues = SlotStore.getAll();

            // If the ThemeUser element is missing, result stays null, even though the stores and
            // GameConfig have already been changed.
            XmlParser userParser = XmlParser.findElement(new XmlParser(themeUserXml), "ThemeUser");
            if (userParser != null) {
                XmlParser userField = userParser.getChild();
                // Each recognised user field overwrites its target, so a repeated element keeps
                // its last value. A missing element leaves the Java default in the park field or
                // the prior global value.
                while (userField.advance()) {
                    String childName = userField.getName();
                    if (childName.equals("cash")) {
                        park.cash = Integer.parseInt(userField.getContent());
                    } else if (childName.equals("userId")) {
                        // The trimmed userId content is stored in GameConfig.lastMessage.
                        GameConfig.lastMessage = userField.getContent().trim();
                    } else if (childName.equals("superTickets")) {
                        park.superTickets = Integer.parseInt(userField.getContent());
                    } else if (childName.equals("xpLevel")) {
                        park.xpLevel = Integer.parseInt(userField.getContent());
                    } else if (childName.equals("xpProgress")) {
                        park.xpProgress = Integer.parseInt(userField.getContent());
                    } else if (childName.equals("parkOfficeString")) {
                        park.parkOfficeString = userField.getContent();
                    } else if (childName.equals("scriptVariables")) {
                        // Entries are trimmed before parsing. An entry reading "null" leaves 0 at
                        // that index. Each value is cast to byte, so "200" is stored as -56.
                        String[] vars = XmlParser.splitCommas(userField.getContent());
                        if (vars != null) {
                            park.scriptVariables = new byte[vars.length];
                            for (int i = 0; i < vars.length; i++) {
                                String varStr = vars[i].trim();
                                if (!varStr.equals("null")) {
                                    park.scriptVariables[i] = (byte) Integer.parseInt(varStr);
                                }
                            }
                        }
                    } else if (childName.equals("unlockStates")) {
                        // Bit field: the low bits go to this park, the rest to global state
                        int unlockFlags = Integer.parseInt(userField.getContent());
                        // Bits 1, 2, 4 and 8 map to the four park flags and are set or cleared
                        // every time.
                        if ((unlockFlags & 1) != 0) {
                            park.unlockFlagOne = true;
                        } else {
                            park.unlockFlagOne = false;
                        }
                        if ((unlockFlags & 2) != 0) {
                            park.unlockFlagTwo = true;
                        } else {
                            park.unlockFlagTwo = false;
                        }
                        if ((unlockFlags & 4) != 0) {
                            park.unlockFlagFour = true;
                        } else {
                            park.unlockFlagFour = false;
                        }
                        if ((unlockFlags & 8) != 0) {
                            park.unlockFlagEight = true;
                        } else {
                            park.unlockFlagEight = false;
                        }
                        // Bit 128 can only turn entities on. A clear bit leaves the current
                        // setting untouched.
                        if ((unlockFlags & 128) != 0) {
                            StateInGame.setEntitiesEnabled(true);
                        }
                        // Each else branch clears only the matching bit: -257 is ~256, -2097153 is
                        // ~2097152, and so on. Bits 256, 2097152 and 8388608 go to spareCounterN;
                        // bits 512, 4194304 and 16777216 go to spareCounterM.
                        if ((unlockFlags & 256) != 0) {
                            Progression.spareCounterN |= 0x100;
                        } else {
                            Progression.spareCounterN &= -257;
                        }
                        if ((unlockFlags & 2097152) != 0) {
                            Progression.spareCounterN |= 0x200000;
                        } else {
                            Progression.spareCounterN &= -2097153;
                        }
                        if ((unlockFlags & 8388608) != 0) {
                            Progression.spareCounterN |= 0x800000;
                        } else {
                            Progression.spareCounterN &= -8388609;
                        }
                        if ((unlockFlags & 512) != 0) {
                            Progression.spareCounterM |= 0x200;
                        } else {
                            Progression.spareCounterM &= -513;
                        }
                        if ((unlockFlags & 4194304) != 0) {
                            Progression.spareCounterM |= 0x400000;
                        } else {
                            Progression.spareCounterM &= -4194305;
                        }
                        if ((unlockFlags & 16777216) != 0) {
                            Progression.spareCounterM |= 0x1000000;
                        } else {
                            Progression.spareCounterM &= -16777217;
                        }
                        // Bit 67108864 sets pausedFlag directly, true or false, with no separate
                        // clear step.
                        Progression.pausedFlag = (unlockFlags & 67108864) != 0;
                    } else if (!GameConfig.soundMuted && childName.equals("userDaysInARow") && !TutorialScript.tutorialOn) {
                        // The sign bit is a separate flag; the remaining value wraps at 28
                        GameConfig.gameMode = Integer.parseInt(userField.getContent());
                        // This branch runs only while GameConfig.soundMuted is false and the
                        // tutorial is off; otherwise the element matches nothing below and is
                        // skipped. Example: -2147483600 has the sign bit, and subtracting
                        // MIN_VALUE leaves 48, which the loop reduces to 20. Values of 28 and
                        // below stay unchanged.
                        if ((GameConfig.gameMode & Integer.MIN_VALUE) != 0) {
                            GameConfig.paused = true;
                            GameConfig.gameMode -= Integer.MIN_VALUE;
                        }
                        while (GameConfig.gameMode > 28) {
                            GameConfig.gameMode -= 28;
                        }
                    } else if (!GameConfig.soundMuted && childName.equals("dailyBonusCash")) {
                        // The three dailyBonus elements are read only while soundMuted is false,
                        // into tutorialStep, unlocked and selectedSlot respectively.
                        GameConfig.tutorialStep = Integer.parseInt(userField.getContent());
                    } else if (!GameConfig.soundMuted && childName.equals("dailyBonusSuperTickets")) {
                        GameConfig.unlocked = Integer.parseInt(userField.getContent());
                    } else if (!GameConfig.soundMuted && childName.equals("dailyBonusVoucher")) {
                        GameConfig.selectedSlot = Integer.parseInt(userField.getContent());
                    } else if (childName.equals("remainingFriendInvites")) {
                        GameConfig.cursor = Integer.parseInt(userField.getContent());
                    } else if (childName.equals("musicVolume")) {
                        park.musicVolume = Integer.parseInt(userField.getContent());
                    } else if (childName.equals("sfxVolume")) {
                        park.sfxVolume = Integer.parseInt(userField.getContent());
                    } else if (childName.equals("userLastLvlUp")) {
                        // Seconds are converted to milliseconds. The product is computed as a long.
                        GameConfig.elapsed = Integer.parseInt(userField.getContent()) * 1000L;
                    } else if (childName.equals("friendInteractionDataString") && !TutorialScript.tutorialOn) {
                        // Skipped while the tutorial is on, so playerName keeps its previous
                        // value.
                        GameConfig.playerName = userField.getContent();
                    }
                }
                // Cleared only after the whole ThemeUser element has been read, so the soundMuted
                // gates above applied to the state on entry.
                GameConfig.soundMuted = false;
                result = park;
            }
        } else {
            // Neither the stores nor GameConfig are changed on this path, and null is returned.
            DialogQueue.showDialog(StringTable.getString(720991), StringTable.getString(720964), null, 0, -1, false, true);
        }
        return result;
    }

    /**
     * The values below come from the ThemeUser XML, and the arrays come from the stores' getAll
     * results.
     */
    public int cash;
    public int superTickets;
    public String parkOfficeString;
    public byte[] scriptVariables;
    public boolean unlockFlagOne;
    public boolean unlockFlagTwo;
    public boolean unlockFlagFour;
    public boolean unlockFlagEight;
    public int musicVolume;
    public int sfxVolume;
    public int xpLevel;
    public int xpProgress;
    public ParkUpdate[] entities;
    public PlacementData[] entityLicenses;
    public String[] attractionVouchers;
    public SlotLayout[] quests;
    public NameCountPair[] entityLicenseList;
    public ErrorInfo[] staffMembers;
    public OfferInfo[] themeStatues;
    public ScriptState[] savedScripts;
    public StatusFlags[] slotLicenses;
    public StringPair[] oneTimePurchases;
}
