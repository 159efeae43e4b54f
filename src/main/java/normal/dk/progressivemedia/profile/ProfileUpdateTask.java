package normal.dk.progressivemedia.profile;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.Task;

/**
 * Keeps a better score already stored, else records the new one, starts handler tasks, waits for
 * them, then saves.
 */
public final class ProfileUpdateTask implements Completion {
    ProfileItem item;
    long score;
    ProfileSource[] handlers;

    public ProfileUpdateTask(ProfileSource[] handlers, ProfileItem item, long score) {
        this.item = item;
        this.score = score;
        this.handlers = handlers;
    }

    @Override
    public final void onFinished(Task task) {
        ProfileItem item;
        Task requests[];
        item = this.item;
        long score = this.score;
        boolean skip = false;
        // order 1 keeps the larger stored score and order 0 the smaller; a non-dirty item always
        // takes the new score.
        if(item.dirty) {
            // With order 1, stored 500 and new 400, the update is applied; with new 600 it is
            // skipped.
            if(item.order == 1 && score > item.score) skip = true;
            if(item.order == 0 && score < item.score) skip = true;
        }
        // Skipped updates still complete the task so callers waiting on it are not blocked.
        if(skip) {
            task.complete();
            return;
        }
        item.score = this.score;
        item.dirty = true;

        // Entries stay null for handlers with no task or that are not logged in.
        requests = new Task[handlers.length];
        for(int i = 0; i < handlers.length; i += 1)
        {
            if(handlers[i].task == null) continue;
            if(!handlers[i].authenticator.isLoggedIn()) continue;

            requests[i] = handlers[i].task.newTask();
            // All requests are started before any is awaited, so they run at the same time.
            requests[i].start();
        }

        for(int i = 0; i < handlers.length; i += 1)
        {
            if(requests[i] != null) requests[i].await();
        }
        // Saves only after every request finishes, and the task completes only after the save.
        ProfileManager.saveProfiles();
        task.complete();
        return;
    }
}
