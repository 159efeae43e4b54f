/*
 * Turns a resources XML document and a user XML document into a ParkState. The static per-type
 * lists and caches are reset, and each Resources child element is routed by its tag name into one
 * of them. ConfigKeyValue entries write tuning values straight into GameConfig. After the loop the
 * lists are snapshotted into arrays, and ThemeUser fields fill the player values or update static
 * GameConfig and GameProgress state. The resources document must be processed first, because
 * attraction names are resolved from the entity definitions it produces.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.xml.XmlElement;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.skeleton.util.StringUtils;

/**
 * Holds one park's loaded content and player values; parse fills it from two XML documents, and
 * many settings go into static GameConfig and GameProgress fields instead.
 */
public final class ParkState {

    public WorldInstance[] worldInstances;
    public EntityRecord[] quests;
    public AttractionInfo[] entityDefinitions;
    public ToggleOptions[] slotLicenses;
    public MapMarker[] themeStatues;
    public StringPair[] oneTimePurchases;
    public ResponseData[] entityLicenses;
    public NamedId[] staffMembers;
    public ScriptPauseEntry[] savedScripts;
    public String[] attractionNames;
    /**
     * cash, superTickets, xpLevel, xpProgress and the two volumes stay 0 when the user document
     * lacks the matching field.
     */
    public int cash;
    public int superTickets;
    public int xpLevel;
    public int xpProgress;
    public String parkOfficeString;
    /**
     * Holds one byte per comma-separated entry of the user's scriptVariables; entries written as
     * "null" stay 0.
     */
    public byte[] scriptVariables;
    /**
     * The four unlockBit fields mirror bits 1, 2, 4 and 8 of unlockStates and are rewritten
     * whenever that field is present.
     */
    public boolean unlockBit1;
    public boolean unlockBit2;
    public boolean unlockBit4;
    public boolean unlockBit8;
    public int musicVolume;
    public int sfxVolume;

    /**
     * Returns null in three cases: Resources is missing (a popup is shown), a ConfigKeyValue
     * element has no child, or ThemeUser is missing. In the last two cases the static lists and
     * GameConfig have already been changed.
     */
    public static ParkState parse(String userXml, String resourcesXml) {
        // result stays null until ThemeUser has been read, and every early exit returns it as it
        // stands.
        ParkState result = null;
        ParkState p = new ParkState();
        XmlElement resources = XmlElement.findElement(new XmlElement(resourcesXml), "Resources");
        if (resources != null) {
            XmlElement node = resources.getChild();
            // Resetting before the loop keeps entries from an earlier parse out of this one; the
            // snapshot calls after the loop read only what this loop adds.
            EntityDefinitionList.reset();
            WorldInstanceCache.clear();
            QuestStateList.reset();
            EntityInstanceList.reset();
            EmployeePositionCache.clear();
            ThemeSlotList.reset();
            ScriptPauseCache.clear();
            OneTimePurchaseList.reset();
            AttractionCache.reset();
            SlotList.reset();

            while (node.parseNext()) {
                String name = node.getName();
                if (name.equals("Entity")) {
                    // Tags not named in this chain are skipped without error.
                    EntityDefinitionList.add(node.getChild());
                } else if (name.equals("Quest")) {
                    QuestStateList.add(node.getChild());
                } else if (name.equals("EntityLicense")) {
                    EntityInstanceList.add(node.getChild());
                } else if (name.equals("SavedScript")) {
                    ScriptPauseCache.add(node.getChild());
                } else if (name.equals("WorldInstance")) {
                    WorldInstanceCache.add(node.getChild());
                } else if (name.equals("StaffMember")) {
                    EmployeePositionCache.add(node.getChild());
                } else if (name.equals("ThemeStatue")) {
                    // ThemeStatue feeds SlotList and SlotLicense feeds ThemeSlotList; the snapshot
                    // below keeps the same pairing (themeStatues from SlotList, slotLicenses from
                    // ThemeSlotList).
                    SlotList.add(node.getChild());
                } else if (name.equals("SlotLicense")) {
                    ThemeSlotList.add(node.getChild());
                } else if (name.equals("AttractionVoucher")) {
                    // Vouchers are not added as records. loadIndexes stores them for the later
                    // resolveNames call against the entity definitions.
                    AttractionCache.loadIndexes(node.getChild());
                } else if (name.equals("OneTimePurchase")) {
                    OneTimePurchaseList.add(node.getChild());
                } else if (name.equals("ConfigKeyValue")) {
                    XmlElement config = node.getChild();
                    boolean configParsed;
                    // An empty ConfigKeyValue stops the whole parse and returns null, leaving the
                    // lists filled only up to this point.
                    if (config == null) {
                        configParsed = false;
                    } else {
                        String configName = "";
                        String configValue = "";

                        // If a name or value appears more than once, the last one wins. A missing
                        // configName stays "" and matches no branch, and unknown names are ignored
                        // but still count as parsed.
                        while (config.parseNext()) {
                            if (config.getName().equals("configName")) {
                                configName = config.getText();
                            } else if (config.getName().equals("configValue")) {
                                configValue = config.getText();
                            }
                        }

                        if (configName.equals("XPTable")) {
                            // Example: "a,b,10,25,60" gives xpTable [10, 25, 60].
                            String[] parts = XmlElement.splitCommas(configValue);
                            // the first two entries are skipped
                            GameConfig.xpTable = new int[parts.length - 2];

                            for (int index = 2; index < parts.length; ++index) {
                                GameConfig.xpTable[index - 2] = XmlElement.parseInt(parts[index]);
                            }
                        } else if (configName.equals("TicketsPerLevel")) {
                            // Integer.parseInt throws NumberFormatException on a non-numeric
                            // value, and nothing here catches it, so the exception leaves parse.
                            GameConfig.ticketsPerLevel = Integer.parseInt(configValue);
                        } else if (configName.equals("StartingGrindCurrency")) {
                            GameConfig.startingCash = Integer.parseInt(configValue);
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
                            // Unlike XPTable, every entry is kept here, so "5,10" gives
                            // hireAdvisorCosts [5, 10].
                            String[] parts = XmlElement.splitCommas(configValue);
                            GameConfig.hireAdvisorCosts = new int[parts.length];

                            for (int index = 0; index < parts.length; ++index) {
                                GameConfig.hireAdvisorCosts[index] = XmlElement.parseInt(parts[index]);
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
                            // Seconds are stored as milliseconds, so "30" becomes 30000; the
                            // multiply is int arithmetic.
                            GameConfig.interactionRewardTime = Integer.parseInt(configValue) * 1000;
                        } else if (configName.equals("LevelCap")) {
                            GameConfig.levelCap = Integer.parseInt(configValue);
                        } else if (configName.equals("TerritoryUnlockPricesV3")) {
                            // Kept as the raw string, with no splitting at this point.
                            GameConfig.territoryUnlockPrices = configValue;
                        } else if (configName.equals("DailyBonusCash")) {
                            // The daily bonus tables split with StringUtils and Integer.parseInt;
                            // "5,10,20" gives [5, 10, 20].
                            String[] parts = StringUtils.splitString(configValue, ",");
                            GameConfig.dailyBonusCashTable = new int[parts.length];

                            for (int index = 0; index < parts.length; ++index) {
                                GameConfig.dailyBonusCashTable[index] = Integer.parseInt(parts[index]);
                            }
                        } else if (configName.equals("DailyBonusSuperTickets")) {
                            String[] parts = StringUtils.splitString(configValue, ",");
                            GameConfig.dailyBonusSuperTicketTable = new int[parts.length];

                            for (int index = 0; index < parts.length; ++index) {
                                GameConfig.dailyBonusSuperTicketTable[index] = Integer.parseInt(parts[index]);
                            }
                        } else if (configName.equals("DailyBonusBuyBack")) {
                            String[] parts = StringUtils.splitString(configValue, ",");
                            GameConfig.dailyBonusBuyBackTable = new int[parts.length];

                            for (int index = 0; index < parts.length; ++index) {
                                GameConfig.dailyBonusBuyBackTable[index] = Integer.parseInt(parts[index]);
                            }
                        } else if (configName.equals("DailyBonusVoucher")) {
                            String[] parts = StringUtils.splitString(configValue, ",");
                            GameConfig.dailyBonusVoucherTable = new int[parts.length];

                            for (int index = 0; index < parts.length; ++index) {
                                GameConfig.dailyBonusVoucherTable[index] = Integer.parseInt(parts[index]);
                            }
                        }

                        configParsed = true;
                    }

                    if (!configParsed) {
                        return result;
                    }
                }
            }

            // The snapshots run only after every Resources child has been routed, so each array
            // holds the full list for this parse.
            p.entityDefinitions = EntityDefinitionList.toArray();
            p.worldInstances = WorldInstanceCache.getAll();
            p.quests = QuestStateList.toArray();
            p.entityLicenses = EntityInstanceList.toArray();
            p.staffMembers = EmployeePositionCache.getAll();
            p.slotLicenses = ThemeSlotList.toArray();
            p.savedScripts = ScriptPauseCache.getAll();
            p.oneTimePurchases = OneTimePurchaseList.toArray();
            // This must follow the entityDefinitions assignment, because that array is its
            // argument.
            p.attractionNames = AttractionCache.resolveNames(p.entityDefinitions);
            p.themeStatues = SlotList.toArray();
            // If ThemeUser is missing, result stays null even though the resources and config have
            // been applied.
            XmlElement themeUser = XmlElement.findElement(new XmlElement(userXml), "ThemeUser");
            if (themeUser != null) {
                XmlElement field = themeUser.getChild();

                while (field.parseNext()) {
                    String fieldName = field.getName();
                    if (fieldName.equals("cash")) {
                        p.cash = Integer.parseInt(field.getText());
                    } else if (fieldName.equals("userId")) {
                        // The id is trimmed before it is stored globally.
                        GameConfig.playerId = field.getText().trim();
                    } else if (fieldName.equals("superTickets")) {
                        p.superTickets = Integer.parseInt(field.getText());
                    } else if (fieldName.equals("xpLevel")) {
                        p.xpLevel = Integer.parseInt(field.getText());
                    } else if (fieldName.equals("xpProgress")) {
                        p.xpProgress = Integer.parseInt(field.getText());
                    } else if (fieldName.equals("parkOfficeString")) {
                        p.parkOfficeString = field.getText();
                    } else if (fieldName.equals("scriptVariables")) {
                        // Example: "1, null,3" gives [1, 0, 3], since each entry is trimmed and
                        // "null" leaves its slot at 0.
                        String[] values = XmlElement.splitCommas(field.getText());
                        if (values != null) {
                            p.scriptVariables = new byte[values.length];

                            for (int index = 0; index < values.length; ++index) {
                                String value = values[index].trim();
                                if (!value.equals("null")) {
                                    // The cast keeps only the low 8 bits, so 200 is stored as -56.
                                    p.scriptVariables[index] = (byte) Integer.parseInt(value);
                                }
                            }
                        }
                    } else if (fieldName.equals("unlockStates")) {
                        // the low bits belong to this park, the higher bits to global flags
                        int flags = Integer.parseInt(field.getText());
                        // Example: flags 5 set unlockBit1 and unlockBit4 to true and unlockBit2
                        // and unlockBit8 to false.
                        if ((flags & 1) != 0) {
                            p.unlockBit1 = true;
                        } else {
                            p.unlockBit1 = false;
                        }

                        if ((flags & 2) != 0) {
                            p.unlockBit2 = true;
                        } else {
                            p.unlockBit2 = false;
                        }

                        if ((flags & 4) != 0) {
                            p.unlockBit4 = true;
                        } else {
                            p.unlockBit4 = false;
                        }

                        if ((flags & 8) != 0) {
                            p.unlockBit8 = true;
                        } else {
                            p.unlockBit8 = false;
                        }

                        // Bit 128 can only pause the timers; when it is clear, the timer
                        // state stays as it was.
                        if ((flags & 128) != 0) {
                            normal.dk.progressivemedia.skeleton.flow.GameConfig.setTimersPaused(true);
                        }

                        // Each global bit is set or cleared on its own, so other bits of
                        // spinCounter and tierCounter are kept.
                        if ((flags & 256) != 0) {
                            // Bits 256, 2097152 and 8388608 go to spinCounter, and bits 512,
                            // 4194304 and 16777216 go to tierCounter. Each clearing mask is the
                            // complement of its bit, so -257 is ~256.
                            GameProgress.spinCounter |= 256;
                        } else {
                            GameProgress.spinCounter &= -257;
                        }

                        if ((flags & 2097152) != 0) {
                            GameProgress.spinCounter |= 2097152;
                        } else {
                            GameProgress.spinCounter &= -2097153;
                        }

                        if ((flags & 8388608) != 0) {
                            GameProgress.spinCounter |= 8388608;
                        } else {
                            GameProgress.spinCounter &= -8388609;
                        }

                        if ((flags & 512) != 0) {
                            GameProgress.tierCounter |= 512;
                        } else {
                            GameProgress.tierCounter &= -513;
                        }

                        if ((flags & 4194304) != 0) {
                            GameProgress.tierCounter |= 4194304;
                        } else {
                            GameProgress.tierCounter &= -4194305;
                        }

                        if ((flags & 16777216) != 0) {
                            GameProgress.tierCounter |= 16777216;
                        } else {
                            GameProgress.tierCounter &= -16777217;
                        }

                        if ((flags & 67108864) != 0) {
                            // Bit 67108864 is copied straight into dirtyFlag, set or cleared.
                            GameProgress.dirtyFlag = true;
                        } else {
                            GameProgress.dirtyFlag = false;
                        }
                    } else if (!GameConfig.isReady && fieldName.equals("userDaysInARow") && !TutorialScript.tutorialActive) {
                        GameConfig.daysInARow = Integer.parseInt(field.getText());
                        // the sign bit carries a separate flag
                        if ((GameConfig.daysInARow & -2147483648) != 0) {
                            GameConfig.isLocked = true;
                            // Subtracting Integer.MIN_VALUE wraps around and removes the sign bit;
                            // for example, a parsed value of -2147483643 becomes 5.
                            GameConfig.daysInARow -= Integer.MIN_VALUE;
                        }

                        // Folds the count into 1..28: 30 becomes 2 and 56 stays 28, while 0 and
                        // negative values pass through unchanged.
                        while (GameConfig.daysInARow > 28) {
                            GameConfig.daysInARow -= 28;
                        }
                    } else if (!GameConfig.isReady && fieldName.equals("dailyBonusCash")) {
                        GameConfig.dailyBonusCash = Integer.parseInt(field.getText());
                    } else if (!GameConfig.isReady && fieldName.equals("dailyBonusSuperTickets")) {
                        GameConfig.dailyBonusSuperTickets = Integer.parseInt(field.getText());
                    } else if (!GameConfig.isReady && fieldName.equals("dailyBonusVoucher")) {
                        GameConfig.dailyBonusVoucher = Integer.parseInt(field.getText());
                    } else if (fieldName.equals("remainingFriendInvites")) {
                        GameConfig.remainingFriendInvites = Integer.parseInt(field.getText());
                    } else if (fieldName.equals("musicVolume")) {
                        p.musicVolume = Integer.parseInt(field.getText());
                    } else if (fieldName.equals("sfxVolume")) {
                        p.sfxVolume = Integer.parseInt(field.getText());
                    } else if (fieldName.equals("userLastLvlUp")) {
                        // The value is in seconds and stored in milliseconds. The multiply is
                        // done in long arithmetic.
                        GameConfig.lastLevelUpTime = Integer.parseInt(field.getText()) * 1000L;
                    } else if (fieldName.equals("friendInteractionDataString") && !TutorialScript.tutorialActive) {
                        GameConfig.friendInteractionData = field.getText();
                    }
                }

                // isReady is cleared only on this successful path; the early returns leave it as
                // it was.
                GameConfig.isReady = false;
                result = p;
            }

            return result;
        } else {
            // When Resources is missing, the popup is shown and null is returned before any list
            // is reset.
            PopupManager.createSimplePopup(StringTable.getString(720991), StringTable.getString(720964), null, 0, -1, false, true);
            return result;
        }
    }
}
