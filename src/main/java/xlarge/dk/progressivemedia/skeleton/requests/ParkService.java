/*
 * Holds the server address and session headers that the park request jobs read, and creates the
 * asynchronous tasks for those requests. refreshSessionParams builds baseUrl and a six-header
 * array from PMiPSP and Clock. Jobs receive this instance and read both fields only when they
 * execute, so a refresh affects every request that runs after it. The action methods bind a job to
 * a new AsyncTask2 through setExecutor, and most register it with TaskQueue under a fixed name
 * before handing the task back. applyError and parseError read an error node from a response, pad
 * its code to three digits and log it; applyError also writes the formatted message onto the task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncRequest;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.http.HttpHeader;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.NetworkMessage;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.xml.XmlParser;

public final class ParkService {

    /**
     * Sent as the themeuserid header, but only refreshSessionParams copies it into the headers, so
     * a new value reaches requests after the next refresh.
     */
    public String themeUserId = "";
    /**
     * Jobs append their relative path straight onto this value, e.g. baseUrl + "slotlicense/7/".
     */
    public String baseUrl;
    /**
     * Stays null until refreshSessionParams runs; jobs pass it as the header array of every post.
     */
    public HttpHeader[] sessionParams = null;

    public ParkService() {
        // With account state 2 the refresh is skipped, leaving baseUrl and sessionParams null
        // until refreshSessionParams is called explicitly.
        if (PMiPSP.getAccountState() != 2) this.refreshSessionParams();
    }

    /**
     * Returns null when the response has no error node. Otherwise it returns an ErrorInfo whose
     * code is zero-padded and whose description falls back from the field attribute to the type
     * attribute. Unlike applyError, it changes no task and checks no known-message list.
     */
    public static ErrorInfo parseError(String response, boolean unused) {
        ErrorInfo info = null;
        XmlParser error = XmlParser.findNode(new XmlParser(response), "error");
        if (error != null) {
            info = new ErrorInfo();
            info.code = error.getAttribute("code");
            // Left-pads to at least three characters, e.g. "7" becomes "007" and "42" becomes
            // "042"; longer codes are kept as they are.
            while (info.code.length() < 3) {
                info.code = "0" + info.code;
            }
            info.description = error.getAttribute("field");
            if (info.description == null || info.description.equals("")) {
                info.description = error.getAttribute("type");
            }
        }
        if (info != null) {
            String logText = "Error Code: " + info.code + "\nReason: " + info.description;
            LogEntry entry = new LogEntry(4096L, logText);
            GameLog.log(entry);
        }
        return info;
    }

    /**
     * Wraps a ThemeUserFetchRequest in an AsyncRequest and returns it without registering it with
     * TaskQueue, unlike the action methods below.
     */
    public final AsyncRequest createRequest(String path, boolean flag, boolean unused) {
        AsyncRequest request = new AsyncRequest();
        ThemeUserFetchRequest job = new ThemeUserFetchRequest(this, path, flag, false);
	    request.setExecutor(job);
        return request;
    }

    public final AsyncTask2 redeemSuperticketVoucher(String voucher) {
        // Pattern shared by the action methods: the job gets this service so it reads baseUrl and
        // sessionParams at run time. setExecutor binds the job to the task, and TaskQueue.enqueue
        // registers the pair under a fixed operation name before the same task is returned.
        AsyncTask2 task = new AsyncTask2();
        RedeemVoucherJob job = new RedeemVoucherJob(this, voucher);
	    task.setExecutor(job);
        TaskQueue.enqueue("RedeemSuperticketVoucher", task, job);
        return task;
    }

    public final AsyncTask2 modifyXp(int amount) {
        AsyncTask2 task = new AsyncTask2();
        XpProgressJob job = new XpProgressJob(this, amount);
	    task.setExecutor(job);
        TaskQueue.enqueue("ModifyXP", task, job);
        return task;
    }

    public final AsyncTask2 completeNurture(int id, float value, String entityId) {
        AsyncTask2 task = new AsyncTask2();
        NurtureCompleteRequest job = new NurtureCompleteRequest(this, id, value, entityId);
	    task.setExecutor(job);
        TaskQueue.enqueue("CompleteNurture", task, job);
        return task;
    }

    public final AsyncTask2 moveAttraction(int id, int position) {
        AsyncTask2 task = new AsyncTask2();
        MoveToJob job = new MoveToJob(this, id, position);
	    task.setExecutor(job);
        TaskQueue.enqueue("MoveAttraction", task, job);
        return task;
    }

    public final AsyncTask2 finishNurture(int id, String entityId) {
        AsyncTask2 task = new AsyncTask2();
        NurtureFinishRequest job = new NurtureFinishRequest(this, id, entityId);
	    task.setExecutor(job);
        TaskQueue.enqueue("FinishNurture", task, job);
        return task;
    }

    public final AsyncTask2 lockAttraction(int id, boolean locked, int value) {
        AsyncTask2 task = new AsyncTask2();
        UnlockRequest job = new UnlockRequest(this, id, locked, value);
	    task.setExecutor(job);
        TaskQueue.enqueue("LockAttraction", task, job);
        return task;
    }

    public final AsyncTask2 modifyCash(String entityId, int amount) {
        AsyncTask2 task = new AsyncTask2();
        CashJob job = new CashJob(this, entityId, amount);
	    task.setExecutor(job);
        TaskQueue.enqueue("ModifyCash", task, job);
        return task;
    }

    public final AsyncTask2 setBroken(String entityId, int value, boolean broken) {
        AsyncTask2 task = new AsyncTask2();
        SetBrokeJob job = new SetBrokeJob(this, entityId, value, broken);
	    task.setExecutor(job);
        TaskQueue.enqueue("SetBroken", task, job);
        return task;
    }

    public final AsyncTask2 unlockSlots(String slotName, String licenseId) {
        AsyncTask2 task = new AsyncTask2();
        SlotLicenseRequest job = new SlotLicenseRequest(this, slotName, licenseId, false);
	    task.setExecutor(job);
        TaskQueue.enqueue("UnlockSlots", task, job);
        return task;
    }

    public final AsyncTask2 pauseTimers(boolean pause, String objectId) {
        AsyncTask2 task = new AsyncTask2();
        // The flag becomes the action string the job sends: true gives "pause", false gives
        // "resume".
        String action = pause ? "pause" : "resume";
        TimersJob job = new TimersJob(this, action, objectId);
	    task.setExecutor(job);
        TaskQueue.enqueue("PauseTimers", task, job);
        return task;
    }

    /**
     * The job is bound to the task but not passed to TaskQueue.enqueue.
     */
    public final AsyncTask2 queueAd(boolean enabled, String id, String name, String target) {
        AsyncTask2 task = new AsyncTask2();
        DynamicImageJob job = new DynamicImageJob(this, true, id, name, target);
	    task.setExecutor(job);
        return task;
    }

    public final AsyncTask2 modifyAttractions(Unit[] units) {
        // Builds a comma-separated list of unit types, e.g. types 3, 8 and 12 give "3,8,12"; an
        // empty array gives "".
        String ids = "";
        for (int i = 0; i < units.length; ++i) {
            if (i != 0) {
                ids = ids + ",";
            }
            ids = ids + units[i].getUnitType();
        }

        // The session id goes in as the slot name and the type list as the license id, so the list
        // ends up in a slotlicense path, e.g. "slotlicense/3,8,12/".
        return unlockSlots(TaskQueue.getSessionId(), ids);
    }

    public final void refreshSessionParams() {
        this.baseUrl = PMiPSP.GetMayhemURL();
        // Header order is uid, session key, device id, client version, account type and theme user
        // id, and all six slots are filled before the field is assigned.
        HttpHeader[] headers = new HttpHeader[6];
        HttpHeader header = new HttpHeader("mh_uid", PMiPSP.GetMayhemID());
        headers[0] = header;
        header = new HttpHeader("mh_session_key", PMiPSP.GetSessionID());
        headers[1] = header;
        header = new HttpHeader("deviceID", PMiPSP.GetDeviceID());
        headers[2] = header;
        int[] version = Clock.getVersionNumbers();
        // The client version is the platform name, "_themepark_" and three version numbers joined
        // by dots, e.g. platform P with version {1, 4, 2} gives "P_themepark_1.4.2".
        String clientVersion = "";
        clientVersion = clientVersion + Clock.getPlatformName();
        clientVersion = clientVersion + "_themepark_";
        clientVersion = clientVersion + version[0];
        clientVersion = clientVersion + ".";
        clientVersion = clientVersion + version[1];
        clientVersion = clientVersion + ".";
        clientVersion = clientVersion + version[2];
        header = new HttpHeader("mh_client_version", clientVersion);
        headers[3] = header;
        // Account state 4 selects one accounttype value; every other state sends the other.
        if (PMiPSP.getAccountState() == 4) {
            header = new HttpHeader("accounttype", "origin");
            headers[4] = header;
        } else {
            header = new HttpHeader("accounttype", "udid");
            headers[4] = header;
        }
        header = new HttpHeader("themeuserid", this.themeUserId);
        headers[5] = header;
        this.sessionParams = headers;
    }

    public final boolean applyErrorDefault(String response, AsyncTask2 task) {
        // Passes no known-message list, so any error node is written to the task and true is
        // returned.
        return this.applyError(response, task, null);
    }

    /**
     * Stores a formatted error message on the task if the response holds an error node.
     * Messages in the given list may replace the reason for a code or mark the error as ignored.
     */
    public final boolean applyError(String response, AsyncTask2 task, ObjectList messages) {
        // Stays null when there is no error node, which leads to the false return with task.text
        // untouched.
        String message = null;
        XmlParser error = XmlParser.findNode(new XmlParser(response), "error");
        if (error != null) {
            String code = error.getAttribute("code");
            // The numeric value is taken before padding, so "7" and "007" both match code 7. An
            // empty code counts as 0, and a non-numeric one throws NumberFormatException from
            // Integer.parseInt.
            int codeValue = code.length() == 0 ? 0 : Integer.parseInt(code);
            while (code.length() < 3) {
                code = "0" + code;
            }
            String reason = error.getAttribute("field");
            if (reason == null || reason.equals("")) {
                reason = error.getAttribute("type");
            }
            String logText = "Error Code: " + code + "\nReason: " + reason;
            LogEntry entry = new LogEntry(4096L, logText);
            GameLog.log(entry);
            // The first entry whose code matches decides the outcome, and later entries are not
            // checked. With flag false, its text replaces the reason. With flag true, the error is
            // logged as ignored and false is returned, leaving task.text unchanged.
            if (messages != null) {
                for (int i = 0; i < messages.size(); ++i) {
                    NetworkMessage known = (NetworkMessage) messages.get(i);
                    if (known.code == codeValue) {
                        if (!known.flag) {
                            reason = known.text;
                            break;
                        }
                        entry = new LogEntry(4096L, (logText + " was ignored."));
                        GameLog.log(entry);
                        return false;
                    }
                }
            }
            // Covers an error with neither field nor type, and a matched message whose text is
            // empty, by using a StringTable entry.
            if (reason == null || reason.equals("")) {
                reason = StringTable.getString(720931);
            }

            // E.g. code "42" with field "name" gives "042: name".
            message = code + ": " + reason;
        }
        // True means task.text now holds the error message; the request jobs use this result to
        // decide whether to store the raw response instead.
        if(message != null) {
            task.text = message;
            return true;
        }
        return false;
    }

    public final AsyncTask2 getPurchasedItems() {
        AsyncTask2 task = new AsyncTask2();
        FreePurchasesJob job = new FreePurchasesJob(this);
	    task.setExecutor(job);
        TaskQueue.enqueue("GetPurchasedItems", task, job);
        return task;
    }

    public final AsyncTask2 interactedWithFriend(String friendId, int value) {
        AsyncTask2 task = new AsyncTask2();
        SetFriendInteractionJob job = new SetFriendInteractionJob(this, friendId, value);
	    task.setExecutor(job);
        // The only call here that passes the extra true argument to TaskQueue.enqueue.
        TaskQueue.enqueue("InteractedWithFriend", task, job, true);
        return task;
    }

    public final AsyncTask2 modifyParkOffice(String officeId, String value) {
        AsyncTask2 task = new AsyncTask2();
        SetParkOfficeJob job = new SetParkOfficeJob(this, officeId, value);
	    task.setExecutor(job);
        TaskQueue.enqueue("ModifyParkOffice", task, job);
        return task;
    }
}
