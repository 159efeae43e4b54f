/*
 * Shows eighteen advisor slots, in six groups of three, as panels in a carousel, and handles
 * hiring them for money or with a friend. The slot state lives in the static advisorList, which
 * reset builds and release drops, so every static helper depends on reset having run. Tapping a
 * slot stores it in selectedIndex and opens the friends list in friend mode. The hire paths
 * (hireAdvisor, hireFriendAdvisor) then fill the slot through setAdvisorName and send a server
 * request. A group unlocks only once every slot of the previous group is hired, and
 * refreshAdvisors reapplies that rule whenever listDirty is set.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.tasks.EmptyTask;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.NullSafeComparer;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.leaderboard.PlayerSlot;
import large.dk.progressivemedia.skeleton.leaderboard.PlayerSlotPanel;
import large.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MutableInt;
import large.dk.progressivemedia.skeleton.requests.HireStaffJob;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.RemoveStaffMemberRequest;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;

public final class AdvisorScreen extends TextDialog {

    /**
     * One string id per slot, indexed by group * 3 + position; advisorGroupIds holds one id per
     * group, and reset reads both when it builds the slots.
     */
    public static int[] advisorNameIds = {1966080, 1966081, 1966082, 1966083, 1966084, 1966085, 1966086, 1966087, 1966088, 1966089,
            1966090, 1966091, 1966092, 1966093, 1966094, 1966095, 1966096, 1966097};
    public static int[] advisorGroupIds = {2031616, 2031617, 2031618, 2031619, 2031620, 2031621};
    /**
     * Built by reset and cleared to null by release; the static helpers index into it directly and
     * do no null check.
     */
    private static ObjectList advisorList;
    /**
     * Slot chosen in pollAction, or -1 when none is chosen; it also indexes
     * GameConfig.hireAdvisorStCost, so the hire methods need a valid 0..17 value here.
     */
    public static int selectedIndex = -1;
    /**
     * Set when a slot changes and consumed in pollAction, which runs refreshAdvisors once on the
     * next poll instead of on every change.
     */
    public static boolean listDirty;
    private static EmptyTask cachedImages = null;

    /**
     * Writes the slot's message: null for a paid hire, or the friend's mayhemId. It compares the
     * group's completeness before and after the write, so unlock work runs only on the change that
     * completes a group. A false triggerEvent also plays a sound, flags the list for refresh and
     * refreshes the in-game display.
     */
    public static void setAdvisorName(int id, String name, boolean triggerEvent) {
        // Maps slot to a 1-based group: id 4 gives 4 / 3 + 1 = 2, which isGroupComplete checks
        // against slots 3, 4 and 5.
        int groupId = (id / 3) + 1;
        // The groupId < 6 test keeps the last group from unlocking slots 18 to 20, which do not
        // exist.
        boolean groupComplete = isGroupComplete(groupId) && groupId < 6;
        PlayerSlot elem = (PlayerSlot) advisorList.get(id);
        if (name == null) {
            elem.setMessage(null);
        } else {
            elem.setMessage(name);
        }
        boolean groupCompleted = isGroupComplete(groupId) && groupId < 6;
        // Filling the last slot of a group unlocks the next group
        if (!groupComplete && groupCompleted) {
            // Enables the three slots of the next group; for groupId 2 that is slots 6, 7 and 8.
            // Existing panels are refreshed so the unlock shows at once.
            for (int i = 0; i < 3; i++) {
                PlayerSlot next = toSlot((groupId * 3) + i);
                next.enabled = true;
                if (next.panel != null) {
                    next.panel.refresh();
                }
                SoundManager.loadSlot(84);
            }
        }
        if (!triggerEvent) {
            SoundManager.loadSlot(95);
            listDirty = true;
            StateInGame.refreshDisplay();
        }
    }

    /**
     * Starts an asynchronous HireStaffJob for the slot, sending "-1" as the user for a paid hire.
     * It then reports the new hired count, padded to two digits, as a custom analytics event.
     */
    private static void sendHireEvent(int position, EASocialUser user) {
        String usernm = user != null ? user.mayhemId : "-1";
        MayhemClient client = ScriptQueue.getSession();
        String sessionState = ScriptQueue.getSessionState();
        StringResult request = new StringResult();
        request.setCallback(new HireStaffJob(client, sessionState, position, usernm));
        request.start();
        PMiPSP.EventCustom(1441, 15, "0", 15, CommonUtils.padTwoDigits(countHired(false)));
    }

    /**
     * Refuses a friend who already fills any slot, matched by mayhemId, and shows a message
     * instead. Otherwise the friend goes into the selected slot. Unlike hireAdvisor, selectedIndex
     * is left unchanged.
     */
    public static void hireFriendAdvisor(EASocialUser user) {
        for (int i = 0; i < advisorList.size(); i++) {
            PlayerSlot slot = toSlot(i);
            if (slot.message != null && slot.message.equals(user.mayhemId)) {
                DialogQueue.showDialog(StringTable.getString(720973), StringTable.getString(720934), null, -1, 0, false, false);
                return;
            }
        }
        setAdvisorName(selectedIndex, user.mayhemId, false);
        sendHireEvent(selectedIndex, user);
    }

    /**
     * groupId is 1-based for slots, so group 1 covers slots 0 to 2; group 0 always counts as
     * complete, so the first group is never locked.
     */
    public static boolean isGroupComplete(int groupId) {
        if (groupId == 0) {
            return true;
        }
        for (int i = 0; i < 3; i++) {
            if (!isHired(((groupId - 1) * 3) + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With skipCheck the cost check and the deduction are both skipped. Otherwise the slot's cost
     * is taken from the player's balance before the slot is filled. selectedIndex is cleared only
     * on success.
     */
    public static boolean hireAdvisor(boolean skipCheck) {
        if (skipCheck || Progression.getMoneyPoints(true) >= GameConfig.hireAdvisorStCost[selectedIndex]) {
            if (!skipCheck) {
                Progression.addXp(-GameConfig.hireAdvisorStCost[selectedIndex]);
                PMiPSP.EventSpentPaidCredits(GameConfig.hireAdvisorStCost[selectedIndex], "Hired Advisor", Progression.getLevel());
            }
            setAdvisorName(selectedIndex, null, false);
            sendHireEvent(selectedIndex, null);
            selectedIndex = -1;
            return true;
        }
        // The shortfall is cost minus balance: a cost of 10 with 4 available passes 6 to the
        // panel.
        DialogQueue.showPanel(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(GameConfig.hireAdvisorStCost[selectedIndex] - Progression.getMoneyPoints(true)), 0, true, 85);
        return false;
    }

    /**
     * Counts only slots that are both enabled and active, so an active slot in a locked group is
     * left out.
     */
    public static int countHired(boolean skipCheck) {
        int count = 0;
        for (int i = 0; i < advisorList.size(); i++) {
            PlayerSlot slot = (PlayerSlot) advisorList.get(i);
            if (slot.enabled && slot.active) {
                count++;
            }
        }
        return count;
    }

    public static boolean isHired(int position) {
        return toSlot(position).active;
    }

    public static boolean isFriendHired(EASocialUser friend) {
        if (friend != null) {
            for (int i = 0; i < advisorList.size(); i++) {
                PlayerSlot slot = toSlot(i);
                if (slot.message != null && NullSafeComparer.compareNullSafe(slot.message, friend.mayhemId) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Panel item ids start at 3 (see reset), so action 5 maps to slot 2; lower ids and ids past
     * the last panel return -1.
     */
    private int toListIndex(int item) {
        if (item < 3 || item >= this.transition.getItemCount() + 3) {
            return -1;
        }
        return item - 3;
    }

    private static PlayerSlot toSlot(int item) {
        return (PlayerSlot) advisorList.get(item);
    }

    /**
     * Slot 0 gets its own message and flags. Any other slot fills the first placeholder of its
     * template with that slot's hire cost.
     */
    public static void showHireDialog() {
        String message;
        int flags;
        int index = selectedIndex;
        if (index == 0) {
            flags = 26;
            message = StringTable.getString(65538);
        } else {
            flags = 3;
            message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(720975), "" + GameConfig.hireAdvisorStCost[index]);
        }
        DialogQueue.showDialog(message, StringTable.getString(720971), GameScreen.panelId(9), flags, 0, true, true);
    }

    public static int getSlotCount() {
        return 18;
    }

    /**
     * Reads the static name given to the selected slot at construction, not the hired friend, so
     * selectedIndex must be valid.
     */
    public static String getSelectedName() {
        return ((PlayerSlot) advisorList.get(selectedIndex)).name;
    }

    /**
     * Runs only after reset has built the panels, because the gating pass refreshes every slot's
     * panel. The friend passes run only when social users are available.
     */
    private static void refreshAdvisors() {
        EASocialUser[] users = AccountStore.getSocialUsers(false);
        if (users != null) {
            for (int i = 0; i < advisorList.size(); i++) {
                PlayerSlot slot = toSlot(i);
                // First clears the linked user of every active, non-ready slot, so the next pass
                // can relink them from scratch.
                if (slot.active && !slot.isReady()) {
                    slot.player = null;
                }
            }
            // Relinks each such slot to the social user whose mayhemId equals the slot's message;
            // slots left unlinked are released below.
            for (int k = 0; k < users.length; k++) {
                for (int j = 0; j < advisorList.size(); j++) {
                    PlayerSlot slot2 = toSlot(j);
                    if (slot2.active && !slot2.isReady() && NullSafeComparer.compareNullSafe(users[k].mayhemId, slot2.message) == 0) {
                        slot2.player = users[k];
                    }
                }
            }
            // Release friend advisors whose friend is no longer in the social list
            for (int j = 0; j < advisorList.size(); j++) {
                PlayerSlot slot = toSlot(j);
                if (slot.active && !slot.isReady() && slot.player == null) {
                    slot.message = null;
                    slot.player = null;
                    slot.active = false;
                    MayhemClient client = ScriptQueue.getSession();
                    String sessionState = ScriptQueue.getSessionState();
                    StringResult request = new StringResult();
                    request.setCallback(new RemoveStaffMemberRequest(client, sessionState, j));
                    request.start();
                }
            }
        }
        // A group stays locked until every slot of the previous group is hired
        boolean initGate = true;
        // initGate carries whether the previous group was fully hired. Group 0 is always enabled;
        // if slot 4 is not active, group 1 stays enabled but groups 2 to 5 are gated by their own
        // predecessors.
        for (int gid = 0; gid < 6; gid++) {
            boolean groupHired = true;
            for (int pos = 0; pos < 3; pos++) {
                PlayerSlot slot = toSlot((gid * 3) + pos);
                slot.enabled = initGate;
                if (!slot.active) {
                    groupHired = false;
                }
                slot.panel.refresh();
            }
            initGate = groupHired;
        }
    }

    @Override
    public final void reset() {
        // Rebuilds the carousel and all eighteen slots from the string tables, so it discards any
        // earlier slot state.
        super.show(StringTable.getString(524294));
        this.transition = new CarouselView(0xffffff, 0, 0, this.scrollArea.getWidth(), this.scrollArea.getHeight(), 6);
        this.transition.setViewBand(524288);
        this.transition.disableScaling(false);
        this.scrollArea.addChild(this.transition);
        advisorList = new ObjectList();
        for (int i = 0; i < 6; i++) {
            String groupName = StringTable.getString(advisorGroupIds[i]);
            for (int j = 0; j < 3; j++) {
                String name = StringTable.getString(advisorNameIds[(i * 3) + j]);
                PlayerSlot slot = new PlayerSlot((i * 3) + j, name, groupName);
                advisorList.push(slot);
            }
        }
        // Each panel is 30% of the design width; item spacing below is one sixteenth of that.
        int panelWidth = (int) (TextRenderer.designWidth * 0.3f);
        for (int i2 = 0; i2 < advisorList.size(); i2++) {
            PlayerSlot playerSlot = toSlot(i2);
            playerSlot.enabled = isGroupComplete(i2 / 3);
            // Item id i2 + 3 is what pollAction receives when this panel is tapped, and
            // toListIndex undoes the offset.
            PlayerSlotPanel panel = new PlayerSlotPanel(playerSlot, panelWidth, this.transition.getHeight(), i2 + 3, 2);
            // Earlier slots get higher depth, from 128 down to 111.
            panel.setDepth(128 - i2);
            playerSlot.panel = panel;
            this.transition.addItem(panel, i2 != advisorList.size() - 1);
        }
        this.transition.setItemSpacing(panelWidth >> 4);
        if (this.transition.getItemCount() > 0) {
            this.transition.scrollToItem(0, true, true);
        }
    }

    @Override
    public final void release() {
        // Breaks the links from slots to panels and users before dropping the list.
        this.transition.dispose();
        for (int i = 0; i < advisorList.size(); i++) {
            PlayerSlot slot = (PlayerSlot) advisorList.get(i);
            slot.panel = null;
            slot.player = null;
        }
        advisorList.clear();
        advisorList = null;
        cachedImages = null;
        super.release();
    }

    @Override
    public final int pollAction() {
        // Runs a pending refresh before handling input, so the list is current before any action
        // is handled.
        int action = super.pollAction();
        if (listDirty) {
            refreshAdvisors();
            listDirty = false;
        }
        switch (this.state) {
            case 2:
                if (!GameMain.isPaused()) {
                    if (action == 2) {
                        // Action 2 opens an information dialog rather than selecting a slot.
                        DialogQueue.showDialog(StringTable.getString(524293), StringTable.getString(524292), null, -1, 0, false, true);
                        break;
                    }
                    if (toListIndex(action) != -1) {
                        selectedIndex = toListIndex(action);
                        GameScreen.switchPanel(5, 2);
                        // The friends screen reads this flag to pick a friend for the chosen slot,
                        // instead of choosing whose game to visit.
                        FriendsScreen.friendMode = true;
                    }
                }
                break;
            default:
                break;
        }
        return action;
    }

    @Override
    public final void setupPanel() {
        refreshAdvisors();
    }

    @Override
    public final void tick() {
        super.tick();
    }

    @Override
    public final void onAction() {
        GameScreen.switchPanel(7, -1);
    }

    /**
     * Points the tutorial arrow at the first slot's icon; if that icon does not exist yet, it asks
     * the tutorial scheduler to refresh its jobs instead.
     */
    public final void pointAtFirstIcon() {
        PlayerSlotPanel panel = (PlayerSlotPanel) this.transition.getItem(0);
        if (panel == null || panel.icon == null) {
            ActionScheduler.refreshJobs();
        } else {
            panel.icon.showArrow(PointerArrow.TYPE_TOP);
        }
    }

    public final void pointAtScrollBar() {
        this.scrollBar.showArrow(PointerArrow.TYPE_TOP, true);
    }
}
