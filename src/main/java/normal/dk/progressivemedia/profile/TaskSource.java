/*
 * Makes a new Task on each call; ProfileUpdateTask starts one for each logged-in handler and waits
 * for it.
 */
package normal.dk.progressivemedia.profile;

import normal.dk.progressivemedia.tasks.Task;

public interface TaskSource {

    Task newTask();
}
