/*
 * Starts building a world instance by posting slot, instance type, entity id and voucher flag as a
 * form-style body to build/start/worldinstance/{id}. It stores the reply or its formatted error on
 * the task. For a matching building with the progression reward flag set, it also requests a timer
 * pause through the session state. Base URL and headers come from the owning ParkService when
 * execute runs.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.territory.Building;

public final class StartWorldInstanceRequest
implements TaskBody {

    /**
     * May be null, in which case the timer-pause step is skipped.
     */
    private Building building;
    private ParkService owner = null;
    public boolean usingVoucher = false;
    public String name = null;
    public String entityId = null;
    public int slotId = 0;
    public int instanceType = 0;
    public int worldInstanceId = 0;

    public StartWorldInstanceRequest(ParkService owner, String name, int worldInstanceId, int slotId, int instanceType, String entityId, boolean usingVoucher, Building building) {
        this.owner = owner;
        this.name = name;
        this.worldInstanceId = worldInstanceId;
        this.slotId = slotId;
        this.instanceType = instanceType;
        this.entityId = entityId;
        this.usingVoucher = usingVoucher;
        this.building = building;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        String path = "build/start/worldinstance/" + this.worldInstanceId;
        // E.g. slotId 2, instanceType 5, entityId "e1" and no voucher give
        // "slotID=2&instanceType=5&entityID=e1&usingvoucher=false".
        String params = "slotID=" + this.slotId + "&";
        params = params + "instanceType=" + this.instanceType + "&";
        params = params + "entityID=" + this.entityId + "&";
        String body = params + "usingvoucher=" + (this.usingVoucher ? "true" : "false");
        AsyncTask2 response = HttpRequests.postString(this.owner.baseUrl + path, body, ContentTypes.contentTypePlain, this.owner.sessionParams);
        response.dispatch();
        if (!response.isSucceeded()) {
            int errorCode = response.getResultCode();
            String errorMessage = response.getMessage();
            task.finish(errorCode, errorMessage);
        } else {
            String result = response.text;
            if (!owner.applyError(result, task, null)) {
                task.text = result;
            }
            // This check runs whether or not the reply carried an error node, and before succeed,
            // so the pauseTimers call is made before the task is marked successful. The object id
            // is passed as a decimal string.
            if (building != null && building.matchesType(Building.isBuilding()) && Progression.rewardFlag) {
                TaskQueue.getSessionState().pauseTimers(true, building.getObjectId() + "");
            }
            task.succeed();
        }
    }

}
